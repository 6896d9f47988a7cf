package frontoffice.Database.HEXIS;

import java.util.Date;

/**
 * One measured value of a channel at a point in time; the fields are set only in the constructor.
 */
public class HEXISData 
{

	
	/**
	 * Der HEXISChannel, an dem eine Mess-Information ist.<br>
	 */
	HEXISChannel hexisChannel=null;
	
	/**
	 * Der Zeitstempel der Mess-Information.<br>
	 */
	long timeStamp=0l;
	
	/**
	 * Der Messwert.<br>
	 */
	double value=0d;
		

	/**
	 * Es wird eine neue Mess-Information erzeugt als Instanz der Klasse HEXISData.<br>
	 *
	 * @param hexisChannel HEXISChannel (Der HEXISChannel, an dem eine Mess-Information ist.)
	 * @param timeStamp long (Der Zeitstempel der Mess-Information.)
	 * @param value double (Der Messwert.)
	 */
	public HEXISData(HEXISChannel hexisChannel,long timeStamp,double value)
	{
		// The time stamp is 0 when the database column was NULL, see HEXISFactory.getDATE.
		this.timeStamp=timeStamp;
		this.value=value;
		this.hexisChannel=hexisChannel;
	}	

	/**
	 * Es wird der HEXISChannel, an den eine Mess-Information haengt, geliefert.<br>
	 *
	 * @return HEXISChannel (Liefert den HEXISChannel, an den eine Mess-Information haengt.)
	 */
	public HEXISChannel getHEXISChannel()
	{
		return hexisChannel;
	}
	
	/**
	 * Es wird der Zeitstempel der Mess-Information als absolute Uhrzeit in Millisekunden seit dem 1.1.1970 geliefert.<br>
	 *
	 * @return long (Der Zeitstempel der Mess-Information.)
	 */
	public long getTimeStamp()
	{
		return timeStamp;
	}
	
	/**
	 * Es wird der Messwert der Mess-Information geliefert.<br>
	 *
	 * @return double (Der Messwert der Mess-Information.)
	 */
	public double getValue()
	{
		return value;
	}

	/**
	 * Es wird ein String-Representat der Mess-Information geliefert.<br>
	 *
	 * @return String
	 */
	public String toString()
	{
		// Date renders in the JVM's default time zone, not in the GMT+01:00 used when reading.
		return ""+new Date(timeStamp)+" : "+value; 
	}
}
