/*
 * Holds one row read from an import file: location text, label, measured value, unit and
 * timestamp, plus a device ID. readDocument fills each row, and importFile turns it into device,
 * channel and value data.
 */
package frontoffice.Database.Service.ImortEWESAP;

public class EWESAPRow
{
	String technischerPlatz = null;
	String bezeichnung = null;
	double messWert = 0.0;
	String einheit = null;
	
	long geraeteID = 0;
	/**
	 * sortByTime compares this value in whole seconds, and readDocument keeps a row only if it is
	 * above 9999999. It stays 0 until set.
	 */
	long time = 0;
	
	public String getTechnischerPlatz()
	{
		return technischerPlatz;
	}
	public void setTechnischerPlatz(String technischerPlatz)
	{
		this.technischerPlatz = technischerPlatz;
	}
	public String getBezeichnung()
	{
		return bezeichnung;
	}
	public void setBezeichnung(String bezeichnung)
	{
		this.bezeichnung = bezeichnung;
	}
	public double getMessWert()
	{
		return messWert;
	}
	public void setMessWert(double messWert)
	{
		this.messWert = messWert;
	}
	public String getEinheit()
	{
		return einheit;
	}
	public void setEinheit(String einheit)
	{
		this.einheit = einheit;
		//replace a broken leading character by the degree sign
		if( this.einheit != null && this.einheit.startsWith("\ufffd") )
		{
			this.einheit = "\u00b0"+this.einheit.substring(1);
		}
	}
	public long getGeraeteID()
	{
		return geraeteID;
	}
	public void setGeraeteID(long geraeteID)
	{
		this.geraeteID = geraeteID;
	}
	public long getTime()
	{
		return time;
	}
	public void setTime(long time)
	{
		this.time = time;
	}
}
