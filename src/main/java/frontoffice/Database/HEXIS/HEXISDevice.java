package frontoffice.Database.HEXIS;

import frontoffice.Database.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A component backed by one table of the same name; its channels are the distinct FISVAR values in
 * that table.
 */
public class HEXISDevice 
{

	/**
	 * Die Factory<br>
	 */
	HEXISFactory factory=null;
	
	/**
	 * Der Name der Komponente<br>
	 */
	String name=null;
	
	/**
	 * Es wird eine neue Komponente erzeugt als Instanz der Klasse HEXISDevice.<br>
	 *
	 * @param factory HEXISFactory (Die Factory)
	 * @param name String (Der Name der Komponente)
	 */
	public HEXISDevice(HEXISFactory factory,String name)
	{
		this.factory=factory;
		this.name=name;
	}
	
	/**
	 * Es wird der Name der Komponente geliefert.<br>
	 *
	 * @return String (Der Name der Komponente)
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Es wird der Name der Komponente geliefert.<br>
	 *
	 * @return String (Der Name der Komponente)
	 */
	public String toString()
	{
		return name;
	}

	/**
	 * Es wird die Factory dieser Komponente geliefert.<br>
	 *
	 * @return HEXISFactory (Die Factory dieser Komponente)
	 */
	public HEXISFactory getFactory()
	{
		return factory;
	}

	/**
	 * Es wird die in der Datenbank verwendete Nummer der Komponente geliefert, gezaehlt ab 0.<br>
	 *
	 * @return int (Nummer der Komponente, gezaehlt ab 0)
	 */
	public int getDeviceNr()
	{
		int ret=0;
		int p=0;
		try
		{
			// A null name throws here; it is logged and treated as having no number.
			p=name.lastIndexOf("Value");
		}
		catch (Exception ex1)
		{
			Debug.println("NAME: "+name);
			p=0;
		}
		if(p>0)
		{
			// The text after "Value" (5 characters) is the number, so "XValue12" gives 12; a
			// non-numeric tail is printed and gives 0.
			String s=name.substring(p+5);
			try
			{
				ret=Integer.parseInt(s);
			}
			catch (NumberFormatException ex)
			{
				ex.printStackTrace();
			}
		}
		return ret;
	}	

	
	/**
	 * Es wird eine ArrayList mit den Kanaelen geliefert, die an dieser Komponente haengen.<br>
	 *
	 * @return ArrayList (Eine Liste der Kanaele, die an dieser Komponente haengen)
	 * @throws Exception the exception
	 */
	public ArrayList<HEXISChannel>hexisChannels() throws Exception
	{
		// The factory returns channels in query order; the sort puts them in channel-number order.
		ArrayList<HEXISChannel> list=factory.ogpChannels(this);
		sortByTime(list);
		return list;
	}

		
	/**
	 * Die Kanaele der ArrayList werden nach ihrer Nummer sortiert.<br>
	 *
	 * @param list ArrayList (ArrayList, die sortiert werden soll)
	 */
	public static synchronized void sortByTime(ArrayList<HEXISChannel> list) 
	{
		Comparator<HEXISChannel> myComparator = new Comparator<HEXISChannel>()
		{
			public int compare(HEXISChannel o1, HEXISChannel o2)
			{
				int result =0;
				// Ascending by channel number; the sort is stable, so equal numbers, such as
				// several unnumbered channels at 0, keep their query order.
				result =o1.getChannelNr() -o2.getChannelNr();
				return result;
			}
		};
		Collections.sort(list,myComparator);
	}

}
