package frontoffice.Database.HEXIS;

import java.util.ArrayList;

/**
 * A measurement channel of one HEXISDevice; its name is the FISVAR value that selects its rows in
 * the device's table.
 */
public class HEXISChannel 
{
	
	/**
	 * Die Komponente, an der ein Kanal haengt.<br>
	 */
	HEXISDevice hexisDevice=null;
	
	/**
	 * Der Name des Kanals<br>
	 */
	String name=null;
		
	
	/**
	 * Es wird ein neuer Kanal erzeugt als Instanz der Klasse HEXISChannel.<br>
	 *
	 * @param hexisDevice HEXISDevice (Komponente, an der der Kanal haengt)
	 * @param name String (Name des Kanals)
	 */
	public HEXISChannel(HEXISDevice hexisDevice,String name)
	{
		this.name=name;
		this.hexisDevice=hexisDevice;
	}
	
	/**
	 * Es wird die Komponente geliefert, an der ein Kanal haengt.<br>
	 *
	 * @return HEXISDevice (Komponente, an der der Kanal haengt)
	 */
	public HEXISDevice getHEXISDevice()
	{
		return hexisDevice;
	}

	/**
	 * Es wird der Name des Kanals geliefert.<br>
	 *
	 * @return String (Der Name des Kanals)
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Es wird der Name des Kanals geliefert.<br>
	 *
	 * @return String (Der Name des Kanals)
	 */
	public String toString()
	{
		return name;
	}
		
	
	/**
	 * Es wird die in der Datenbank verwendete Nummer des Kanals geliefert, gezaehlt ab 1.<br>
	 *
	 * @return int (Nummer des Kanals, gezaehlt ab 1)
	 */
	public int getChannelNr()
	{
		int ret=0;
		int p=name.lastIndexOf("[");
		// Only a "[" after the first character counts, so names without one, or starting with it,
		// give 0.
		if(p>0)
		{
			int p2=name.lastIndexOf("]");
			String s=name.substring(p+1,p2);
			try
			{
				// The bracket content is zero-based, so "Temp[2]" gives 3; non-numeric content is
				// printed and gives 0.
				ret=Integer.parseInt(s)+1;
			}
			catch (NumberFormatException ex)
			{
				ex.printStackTrace();
			}
		}
		return ret;
	}	

	/**
	 * Zeitreihen in einem bestimmten Zeitbereich von diesem HEXISChannel.
	 *
	 * @param from Zeitbereich:von 
	 * @param till Zeitbereich:bis 
	 * @return ArrayList sortiert nach Datum:alt->neu
	 * @throws Exception the exception
	 */
	public ArrayList<HEXISData> hexisData(long from,long till) throws Exception
	{
		// Delegates to the factory of the device, which must therefore be set.
		return hexisDevice.getFactory().hexisData(this,from,till);
	}	

	/**
	 * Es werden alle Zeitreihen von diesem HEXISChannel geliefert.
	 *
	 * @return ArrayList
	 * @throws Exception the exception
	 */
	public ArrayList<HEXISData> hexisData() throws Exception
	{
		return hexisDevice.getFactory().hexisData(this);
	}

}
