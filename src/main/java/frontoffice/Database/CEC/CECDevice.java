package frontoffice.Database.CEC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CECDevice {

	CECFactory factory = null;
	String name = null;

	public CECDevice(CECFactory factory, String name) {
		this.factory = factory;
		this.name = name;
	}
	public String getName() {
		return name;
	}
	@Override
	public String toString() {
		return name;
	}

	public CECFactory getFactory() {
		return factory;
	}
	/**
	 * Sorts the factory's list in place before returning it.
	 */
	public ArrayList<CECChannel> cecChannels() throws Exception {
		ArrayList<CECChannel> list = factory.cecChannels(this);
		CECDevice.sortByName(list);
		return list;
	}
	public static synchronized void sortByName(
			ArrayList<CECChannel> list) {
		// A dot after the first character means names compare first on the text ending two
		// characters before the dot, e.g. "AB1.x" uses "AB"; dotless names compare on their full
		// name, and ties fall back to full-name order.
		Comparator<CECChannel> myComparator = new Comparator<CECChannel>() {
			@Override
			public int compare(CECChannel o1, CECChannel o2) {
				int result = 0;
				int p1 = o1.getName().indexOf(".");
				int p2 = o2.getName().indexOf(".");
				String s1 = p1>0 ? o1.getName().substring(0,p1-1) : o1.getName();
				String s2 = p2>0 ? o2.getName().substring(0,p2-1) : o2.getName();
				result = s1.compareTo(s2);
				if(result == 0) {
					result = o1.getName().compareTo(o2.getName());			
				}
				return result;
			}
		};
		Collections.sort(list, myComparator);
	}
}
