/*
 * Pairs a channel number with a double value and sorts lists of such pairs by channel number.
 */
package frontoffice.Database.Communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChannelRow
{
	int channelNr = 0;
	double value = 0;
	
	public ChannelRow(int channelNr, double value){
		this.channelNr = channelNr;
		this.value = value;

	}
	
	/**
	 * @return the channelNr
	 */
	public int getChannelNr() {
		return channelNr;
	}
	/**
	 * @param channelNr the channelNr to set
	 */
	public void setChannelNr(int channelNr) {
		this.channelNr = channelNr;
	}
	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(double value) {
		this.value = value;
	}
	
	/**
	 * Sorts the list in place in ascending channel order, for example channels 3, 1, 2 become 1,
	 * 2, 3; Collections.sort is stable, so rows with equal numbers keep their relative order.
	 */
	public static synchronized void sortByChannelNr(ArrayList<ChannelRow> list)
	{		
		java.util.Comparator<ChannelRow> myComparator = new Comparator<ChannelRow>() {
			public int compare(ChannelRow o1, ChannelRow o2)
			{
				return o1.getChannelNr() - o2.getChannelNr();
			}
		};
 
		Collections.sort(list, myComparator);		
	}


}
