package frontoffice.Database.Service.ImportKarlsruhe;

import frontoffice.Database.Debug;

public class KarlsruheLine {
	
	//10051050_TKOL_R_SONNE_HEI_VL_KOL_NORD_UMWT_VL_UV
	//Uhrzeit   Mittel Minimum Maximum Einheit .  2009  5.73             .  2009  5.18              .  2009  6.20              GRD C 
	
	//UID    Messort                        Einzelwerte
	//------ ------------------------------ -----------------------------------------------------------------------------------------------------------------------------
	//10051000_UMG/U1_ANLC STROM_L1_RE_WP_GV                            87648.00 KWH 
	boolean valid 				= false;
	String line 				= null;
	long time 					= 0;
	String messort 				= null;
	String device 				= null;
	String channel_nr			= null;
	String channel 				= null;
	double value 				= 0;
	String unit					= null;
	int channelNr				= 0;
	
	public KarlsruheLine(String line){
		this.line = line;
		parse();
	}
	
	/**
	 * Parses "<number>_<device>/<channel> <value> <unit>". For the line in main this gives channel
	 * number 10051006, device "STH", channel "H_RUF_MZ_ZAEH_HEIZ_HT/OST/STAT_HEIZUNG_KUECHE",
	 * value 87648.0 and unit "KWH".
	 */
	public void parse(){
		try{
			//10051000_UMG/U1_ANLC STROM_L1_RE_WP_GV                            87648.00 KWH 
			int pos1 = line.indexOf("_");
			if (pos1 > 0){
				// Every parsed line gets the same measuring location.
				messort = "Siclimat X";
				channel_nr = line.substring(0,pos1);
				// A non-numeric prefix before the first '_' throws here and leaves the line
				// invalid.
				channelNr = Integer.parseInt(channel_nr);
				int pos2 = line.indexOf("/", pos1+1);
				device = line.substring(pos1+1,pos2);
				pos1 = pos2 + 1;
				pos2 = line.indexOf(" ", pos2+1);
				while (pos2 > 0 && !startsWithNumber(line, pos2)) pos2 = line.indexOf(" ", pos2+1);
				if (pos2 > 0){
					channel = line.substring(pos1, pos2);
					//jetzt noch den Wert
					int i = pos2;
					while (line.charAt(i) == ' ') i++;
					if (i > pos1){
						pos2 = line.indexOf(" ", i);
						// The value is the last numeric token, followed only by the unit; the
						// channel may contain spaces. If no such token followed by a space exists,
						// the line stays invalid. A comma counts as the decimal point, so "56,00"
						// gives 56.0.
						value = Double.parseDouble(line.substring(i, pos2).replace(',', '.'));
						unit = line.substring(pos2).trim();
						// This is set last, so any earlier failure leaves the line invalid even
						// though some fields are already filled.
						valid = true;
					}					
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private static boolean startsWithNumber(String line, int pos){
		int i = pos;
		while (i < line.length() && line.charAt(i) == ' ') i++;
		int end = line.indexOf(" ", i);
		if (end < 0) return false;
		// Only the unit, which may hold a space as in "GRD C", follows the value: no later token is a number.
		for (String t : line.substring(end).trim().split(" +")) if (isNumber(t)) return false;
		return isNumber(line.substring(i, end));
	}

	private static boolean isNumber(String t){
		try{
			Double.parseDouble(t.replace(',', '.'));
			return true;
		}
		catch(NumberFormatException e){
			return false;
		}
	}

	public static void main(String[] args) {
		try{
			Debug.init();
			String line = "10051006_STH/H_RUF_MZ_ZAEH_HEIZ_HT/OST/STAT_HEIZUNG_KUECHE                              87648.00 KWH";
			KarlsruheLine l = new KarlsruheLine(line);

			Debug.println("Messort:"+l.getMessort());
			Debug.println("Device:"+l.getDevice());
			Debug.println("Channel:"+l.getChannel()+" "+l.getChannelNr());
			Debug.println("Value:"+l.getValue());
			Debug.println("Unit:"+l.getUnit());
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMessort() {
		return messort;
	}

	public void setMessort(String messort) {
		this.messort = messort;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getChannelNr() {
		return channelNr;
	}
	
}
