/*
 * Holds one numbered time span, its from and till times, and the values belonging to it. It is a
 * plain holder: the constructor stores the given list reference, and no setter checks that from
 * lies before till.
 */
package frontoffice.Database.Reporting.MSCONS;

import frontoffice.Util.TimeValue;

import java.util.ArrayList;

public class DayPart {
	ArrayList<TimeValue> dataList = null;

	long from = 0;

	long till = 0;

	int nr = 0;

	public DayPart(int nr, long from, long till, ArrayList<TimeValue> dataList) {
		this.nr = nr;
		this.from = from;
		this.till = till;
		this.dataList = dataList;
	}

	public ArrayList<TimeValue> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<TimeValue> dataList) {
		this.dataList = dataList;
	}

	public long getFrom() {
		return from;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public long getTill() {
		return till;
	}

	public void setTill(long till) {
		this.till = till;
	}

	public int getNr() {
		return nr;
	}

	public void setNr(int nr) {
		this.nr = nr;
	}

}
