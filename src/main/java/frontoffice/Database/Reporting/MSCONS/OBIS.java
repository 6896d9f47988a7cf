/*
 * Parses an OBIS code of the form A-B:C.D.E into five integers and maps some of them to German
 * labels and units. The constructor does all the parsing. getMessGroesse and getMediumUnit both
 * switch on the third field, while getMessArt and isPower switch on the fourth. Setters change
 * single fields without touching the others or the stored text.
 */
package frontoffice.Database.Reporting.MSCONS;

import frontoffice.Database.Debug;
import frontoffice.Util.MyTokenizer;

public class OBIS
{
	/**
	 * Codes for the first field, the value held in medium. Nothing in this class compares against
	 * them; getMedium returns the raw int.
	 */
	public static final int MEDIUM_ABSTRAKT = 0;
	public static final int MEDIUM_ELEKTIZITAET1 = 1;
	public static final int MEDIUM_ELEKTIZITAET2 = 2;
	public static final int MEDIUM_ELEKTIZITAET3 = 3;
	public static final int MEDIUM_WAERME_COST = 4;
	public static final int MEDIUM_KAELTE = 5;
	public static final int MEDIUM_WAERME = 6;
	public static final int MEDIUM_GAS = 7;
	public static final int MEDIUM_WASSER_KALT = 8;
	public static final int MEDIUM_MASSER_WARM = 9;
	
	
	/**
	 * Fields in code order: medium is A, channelNr is B, messGroesseInt is C, artType is D and
	 * tariffNr is E.
	 */
	int medium = 0;
	int channelNr = 0;
	int messGroesseInt = 0;
	int artType = 0;
	int tariffNr = 0;
	
	String text = null;
	
	
	public OBIS(String text) throws Exception
	{
		this.text = text;
		
		// Splits at the first colon. Without a colon, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		int pos = text.indexOf(":");
		
		String part1 = text.substring(0, pos);
		String part2 = text.substring(pos+1);
		
		// Example 1-1:1.9.0: part1 is 1-1, giving medium 1 and channel 1, and part2 is 1.9.0,
		// giving messGroesseInt 1, artType 9 and tariffNr 0. A token that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		MyTokenizer m = new MyTokenizer(part1,"-");
		
		medium = Integer.parseInt(m.values().get(0));
		channelNr = Integer.parseInt(m.values().get(1));
		
		MyTokenizer m2 = new MyTokenizer(part2,".");
		
		messGroesseInt = Integer.parseInt(m2.values().get(0));
		artType = Integer.parseInt(m2.values().get(1));
		tariffNr = Integer.parseInt(m2.values().get(2));
	}
	
	/**
	 * Labels the measured quantity from the third field. Codes 1 to 10, 13 and 14 are totals, and
	 * 21 to 33, 41 to 53 and 61 to 73 are the same kinds of quantity for phases L1, L2 and L3.
	 * Current and voltage appear only per phase. Codes not listed, such as 11 or 20, return an
	 * empty string.
	 */
	public String getMessGroesse()
	{
		String ret = "";
		
		switch (messGroesseInt)
		{
		case 1: ret = "Wirkleistung +";break;
		case 2: ret = "Wirkleistung -";break;
		case 3: ret = "Blindleistung +";break;
		case 4: ret = "Blindleistung -";break;
		case 5: ret = "Blindleistung Q";break;
		case 6: ret = "Blindleistung Q";break;
		case 7: ret = "Blindleistung Q";break;
		case 8: ret = "Blindleistung Q";break;
		case 9: ret = "Scheinleistung";break;
		case 10: ret = "Scheinleistung";break;
		
		case 13: ret = "Leistungsfaktor";break;
		case 14: ret = "Frequenz";break;
		
		case 21: ret = "L1 Wirkleistung +";break;
		case 22: ret = "L1 Wirkleistung -";break;	
		case 23: ret = "L1 Blindleistung +";break;
		case 24: ret = "L1 Blindleistung -";break;
		case 25: ret = "L1 Blindleistung Q";break;
		case 26: ret = "L1 Blindleistung Q";break;
		case 27: ret = "L1 Blindleistung Q";break;
		case 28: ret = "L1 Blindleistung Q";break;
		case 29: ret = "L1 Scheinleistung";break;
		case 30: ret = "L1 Scheinleistung";break;
		case 31: ret = "L1 Strom";break;
		case 32: ret = "L1 Spannung";break;
		case 33: ret = "L1 Leistungsfaktor";break;
		
		case 41: ret = "L2 Wirkleistung +";break;
		case 42: ret = "L2 Wirkleistung -";break;	
		case 43: ret = "L2 Blindleistung +";break;
		case 44: ret = "L2 Blindleistung -";break;
		case 45: ret = "L2 Blindleistung Q";break;
		case 46: ret = "L2 Blindleistung Q";break;
		case 47: ret = "L2 Blindleistung Q";break;
		case 48: ret = "L2 Blindleistung Q";break;
		case 49: ret = "L2 Scheinleistung";break;
		case 50: ret = "L2 Scheinleistung";break;
		case 51: ret = "L2 Strom";break;
		case 52: ret = "L2 Spannung";break;
		case 53: ret = "L2 Leistungsfaktor";break;
		
		case 61: ret = "L3 Wirkleistung +";break;
		case 62: ret = "L3 Wirkleistung -";break;	
		case 63: ret = "L3 Blindleistung +";break;
		case 64: ret = "L3 Blindleistung -";break;
		case 65: ret = "L3 Blindleistung Q";break;
		case 66: ret = "L3 Blindleistung Q";break;
		case 67: ret = "L3 Blindleistung Q";break;
		case 68: ret = "L3 Blindleistung Q";break;
		case 69: ret = "L3 Scheinleistung";break;
		case 70: ret = "L3 Scheinleistung";break;
		case 71: ret = "L3 Strom";break;
		case 72: ret = "L3 Spannung";break;
		case 73: ret = "L3 Leistungsfaktor";break;
		}
		
		return ret;
	}
	
	
	/**
	 * Gives the unit for the same third field, using the same ranges as getMessGroesse. Active
	 * quantities give kWh, reactive ones kVAr and apparent ones kVA; per-phase current gives A,
	 * voltage V and power factor %. Codes 13 and 14 return the label text, and unlisted codes
	 * return an empty string, which MSConsSegmentGroup10 places into its QTY segment unchanged.
	 */
	public String getMediumUnit()
	{
		String ret = "";
		
		switch (messGroesseInt)
		{
		case 1: ret = "kWh";break;
		case 2: ret = "kWh";break;
		case 3: ret = "kVAr";break;
		case 4: ret = "kVAr";break;
		case 5: ret = "kVAr";break;
		case 6: ret = "kVAr";break;
		case 7: ret = "kVAr";break;
		case 8: ret = "kVAr";break;
		case 9: ret = "kVA";break;
		case 10: ret = "kVA";break;
		
		case 13: ret = "Leistungsfaktor";break;
		case 14: ret = "Frequenz";break;
		
		case 21: ret = "kWh";break;
		case 22: ret = "kWh";break;	
		case 23: ret = "kVAr";break;
		case 24: ret = "kVAr";break;
		case 25: ret = "kVAr";break;
		case 26: ret = "kVAr";break;
		case 27: ret = "kVAr";break;
		case 28: ret = "kVAr";break;
		case 29: ret = "kVA";break;
		case 30: ret = "kVA";break;
		case 31: ret = "A";break;
		case 32: ret = "V";break;
		case 33: ret = "%";break;
		
		case 41: ret = "kWh";break;
		case 42: ret = "kWh";break;	
		case 43: ret = "kVAr";break;
		case 44: ret = "kVAr";break;
		case 45: ret = "kVAr";break;
		case 46: ret = "kVAr";break;
		case 47: ret = "kVAr";break;
		case 48: ret = "kVAr";break;
		case 49: ret = "kVA";break;
		case 50: ret = "kVA";break;
		case 51: ret = "A";break;
		case 52: ret = "V";break;
		case 53: ret = "%";break;
		
		case 61: ret = "kWh";break;
		case 62: ret = "kWh";break;	
		case 63: ret = "kVAr";break;
		case 64: ret = "kVAr";break;
		case 65: ret = "kVAr";break;
		case 66: ret = "kVAr";break;
		case 67: ret = "kVAr";break;
		case 68: ret = "kVAr";break;
		case 69: ret = "kVA";break;
		case 70: ret = "kVA";break;
		case 71: ret = "A";break;
		case 72: ret = "V";break;
		case 73: ret = "%";break;
		}
		
		return ret;
	}
	
	/**
	 * Labels the fourth field, the kind of value, such as cumulative minimum, mean or time
	 * integral. Unlisted codes return an empty string.
	 */
	public String getMessArt()
	{
		String ret = "";
		
		switch (artType)
		{
		case 1: ret = "Kumulativ-Minimum 1";break;
		case 2: ret = "Kumulativ-Maximum 1";break;
		case 3: ret = "Minimum 1 2 Tarif 2";break;
		case 4: ret = "Aktueller Mittelwert 3";break;
		case 5: ret = "Letzter Mittelwert 4";break;
		case 6: ret = "Maximum 5";break;
		case 7: ret = "Momentanwert";break;
		case 8: ret = "Zeitintegral 1";break;
		case 9: ret = "Zeitintegral 2";break;
		case 10: ret = "Zeitintegral 3";break;
		case 11: ret = "Kumulativ-Minimum 2";break;
		case 12: ret = "Kumulativ-Maximum 2";break;
		case 13: ret = "Minimum 2";break;
		case 14: ret = "Aktueller Mittelwert 2";break;
		case 15: ret = "Letzter Mittelwert 2";break;
		case 16: ret = "Maximum";break;
		case 21: ret = "Kumulativ-Minimum 3";break;
		case 22: ret = "Kumulativ-Maximum 3";break;
		case 23: ret = "Minimum 3";break;
		case 24: ret = "Aktueller Mittelwert 3";break;
		case 25: ret = "Letzter Mittelwert 3";break;
		case 26: ret = "Maximum 3";break;
		case 29: ret = "Zeitintegral 5";break;
		case 55: ret = "Prüfmittelwert";break;
		case 58: ret = "Prüf-Zeitintegral";break;
		}
		
		return ret;
	}
	
	
	/**
	 * Returns false only for artType 8, 9 and 29, which getMessArt labels as time integrals. Every
	 * other artType, unlisted ones included, returns true; the demo code 1-1:1.9.0 gives false.
	 */
	public boolean isPower()	
	{
		boolean ret = true;
		
		if(artType ==29  || artType == 8 || artType == 9)	
		{
			ret = false;
		}
		
		return ret;
	}


	/**
	 * Parses 1-1:1.9.0 and prints its medium, channel, labels and tariff through Debug. A parse
	 * error is printed as a stack trace.
	 */
	public static void main(String[] args)
	{
		String o = "1-1:1.9.0";
		
		OBIS obis;
		try
		{
			obis = new OBIS(o);
			Debug.println("M:"+obis.getMedium());
			Debug.println("C:"+obis.getChannelNr());
			Debug.println("G:"+obis.getMessGroesse());
			Debug.println("A:"+obis.getMessArt());
			Debug.println("T:"+obis.getTariffNr());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}


	public int getMedium()
	{
		return medium;
	}


	public void setMedium(int medium)
	{
		this.medium = medium;
	}


	public int getChannelNr()
	{
		return channelNr;
	}


	public void setChannelNr(int channelNr)
	{
		this.channelNr = channelNr;
	}


	public int getTariffNr()
	{
		return tariffNr;
	}


	public void setTariffNr(int tariffNr)
	{
		this.tariffNr = tariffNr;
	}


	public String getText()
	{
		return text;
	}


	/**
	 * Replaces only the stored text; the parsed fields keep the values the constructor set.
	 */
	public void setText(String text)
	{
		this.text = text;
	}


	public int getMessGroesseInt()
	{
		return messGroesseInt;
	}


	/**
	 * Changing this field also changes what both getMessGroesse and getMediumUnit return.
	 */
	public void setMessGroesseInt(int messGroesseInt)
	{
		this.messGroesseInt = messGroesseInt;
	}
	
	
	
}
