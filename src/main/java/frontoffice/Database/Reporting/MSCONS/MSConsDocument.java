/*
 * Assembles an MSCONS document as a list of segments, each of which renders itself into text
 * lines. Channel data is added first with addChannelData, which splits each series into calendar
 * days and wraps every day in its own group 6 segment. create then puts the header, group 2, group
 * 5, the day segments and the end segment in order, renders them and sets the message segment
 * count. print, saveToFile and write only read the rendered lines, so calling them before create
 * outputs nothing.
 */
package frontoffice.Database.Reporting.MSCONS;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;

public class MSConsDocument {

	File file = null;

	MSConsHeaderSegment msConsHeaderSegment = null;

	MSConsSegmentGroup2 msConsSegmentGroup2 = null;

	MSConsSegmentGroup5 msConsSegmentGroup5 = null;

	MSConsSegmentGroup6 msConsSegmentGroup6 = null;

	MSConsEndSegment msConsEndSegment = null;

	String sender = null;

	String empfaenger = null;

	String netzBetreiber = null;

	String nachrichtenNr = null;

	String meterAddress = null;

	long startTime = 0;

	int period = 0;
	long periodLong = 0;

	int dataType = 0;

	/**
	 * Set once any day segment has been added; stays false if every series passed in is empty.
	 */
	boolean containsData = false;

	/**
	 * Output order of the whole document; filled only by create.
	 */
	ArrayList<MSConsSegment> segmentList = new ArrayList<MSConsSegment>();
	ArrayList<MSConsSegmentGroup6> segment6List = new ArrayList<MSConsSegmentGroup6>();

	public MSConsDocument(File file, String sender, String empfaenger,
			String netzBetreiber, String meterAddress, int dataType,
			String nachrichtenNr) {
		super();
		this.file = file;
		this.sender = sender;
		this.empfaenger = empfaenger;
		this.netzBetreiber = netzBetreiber;
		this.meterAddress = meterAddress;
		this.nachrichtenNr = nachrichtenNr;
		this.dataType = dataType;

	}

	/**
	 * Empty series are skipped, which also keeps splitToDayParts from reading the first element of
	 * an empty list. Example: 192 quarter-hour values from 00:15 on one day up to 00:00 two days
	 * later give two day lists, so two group 6 segments.
	 */
	public void addChannelData(String location, String obis,int period, ArrayList<TimeValue> dataList) throws Exception {
		if (dataList.size() > 0) {
			ArrayList<ArrayList<TimeValue>> splitList = splitToDayParts(dataList);
			for (ArrayList<TimeValue> list : splitList) {
				MSConsSegmentGroup6 segment6 = new MSConsSegmentGroup6(this,dataType, list, location, period,obis);
				containsData = true;
				segment6List.add(segment6);
			}
		}
	}

	/**
	 * Values must be in ascending time order. Each day is the interval (midnight, next midnight],
	 * so a value stamped exactly at midnight closes the previous day. A gap of several days is
	 * crossed one day at a time, and reaching 500 steps raises an exception.
	 */
	public ArrayList<ArrayList<TimeValue>> splitToDayParts(
			ArrayList<TimeValue> dataList) throws Exception {
		ArrayList<ArrayList<TimeValue>> splitList = new ArrayList<ArrayList<TimeValue>>();

		TimeValue firstTV = null;
		firstTV = dataList.get(0);

		Calendar c = Calendar.getInstance();
		// Subtracting 1 ms puts a first value at exactly midnight into the day before, matching
		// the (from, till] test below. Example: a first value at 00:00 on day 2 gives from 00:00
		// on day 1 and till 00:00 on day 2.
		c.setTimeInMillis(firstTV.getTime() - 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long from = c.getTimeInMillis();
		c.add(Calendar.DAY_OF_YEAR, 1);
		long till = c.getTimeInMillis();

		ArrayList<TimeValue> dayValues = new ArrayList<TimeValue>();

		double factor = 60.0 / period;

		DayPart dayPart = null;

		int laufendeNr=0;
		for (TimeValue tv : dataList) {
			if (tv.getTime() > from && tv.getTime() <= till) {
				dayValues.add(tv);
			} else {
				// The finished day is stored before moving on; the day holding the last value is
				// added after the loop.
				splitList.add(dayValues);

				// advance day by day until the value falls into (from, till]
				int count = 0;
				do {
					count++;
					from = till;
					c.add(Calendar.DAY_OF_YEAR, 1);
					till = c.getTimeInMillis();
				}while(tv.getTime() > till && (count < 500));
				if (count >= 500) {
					throw(new Exception("Error: createDayParts() " + Toolbox.getTimeString(tv.getTime())));
				}
				dayValues = new ArrayList<TimeValue>();
				if (tv.getTime() > from && tv.getTime() <= till) {
					dayValues.add(tv);
				}

			}
		}
		if(dayValues.size()>0) {
			splitList.add(dayValues);
		}
		return(splitList);
	}

	/**
	 * The order of the additions below is the order of the output. Each segment renders its lines
	 * through createParts, and count sums them all. segmentList is only appended to, so a second
	 * call adds every segment again.
	 */
	public void create() throws Exception {
		msConsHeaderSegment = new MSConsHeaderSegment(this, sender, empfaenger,
				nachrichtenNr);
		segmentList.add(msConsHeaderSegment);

		msConsSegmentGroup2 = new MSConsSegmentGroup2(this, sender, empfaenger,
				netzBetreiber);
		segmentList.add(msConsSegmentGroup2);

		msConsSegmentGroup5 = new MSConsSegmentGroup5(this, meterAddress);
		segmentList.add(msConsSegmentGroup5);

		for (MSConsSegmentGroup6 s : segment6List) {
			segmentList.add(s);
		}

		msConsEndSegment = new MSConsEndSegment(this);
		segmentList.add(msConsEndSegment);

		int count = 0;
		for(MSConsSegment segment:segmentList){
			segment.createParts();
			count += segment.parts().size();
		}

		// Subtracts the three lines that lie outside the message, UNA and UNB from the header and
		// UNZ from the end segment. It must follow createParts, because setCountCRC replaces the
		// end segment's first line.
		msConsEndSegment.setCountCRC(count-3);
		Debug.println("count:" + count);
	}

	/**
	 * Debug output only; each line is shown with a trailing ' here.
	 */
	public void print() {
		Debug.println("PRINT:");
		for(MSConsSegment segment:segmentList){
			for(String s:segment.parts()){
				Debug.println(s + "'");
			}
		}
	}

	/**
	 * Writes every rendered line followed by CRLF through Toolbox.getFileWriter; errors are
	 * printed and rethrown. The path comes from the argument, not from the file field.
	 */
	public void saveToFile(String fileName) throws Exception {
		try {
			OutputStreamWriter fw = Toolbox.getFileWriter(new File(fileName));
			for(MSConsSegment segment:segmentList){
				for(String s:segment.parts()){
					fw.write(s+"\r\n");
				}
			}
			fw.close();
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Like saveToFile but with a caller-chosen separator after each line. The writer is closed
	 * here, so the caller cannot write to it afterwards.
	 */
	public void write(Writer fw, String delemiter) throws Exception {
		try {
			for(MSConsSegment segment:segmentList){
				for(String s:segment.parts()){
					fw.write(s+delemiter);
				}
			}
			fw.close();
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Demo run: two channels of 192 quarter-hour values, starting 15 minutes after midnight, are
	 * split into two days each, rendered, saved to a fixed path and printed. Calendar months count
	 * from 0.
	 */
	public static void main(String[] args) {
		String sender = "Mysender";
		String empfaenger = "MyEmpfaenger";
		String netzBetreiber = "MyNetzBetreiber";
		String meterAddress = "MyMeterAddress";
		String nachrichtenNr = "NachrichtenNr";

		int period = 15;

		String obis1 = "1-1:1.9.0";
		String obis2 = "1-1:2.9.0";

		int dataType = MSConsSegmentGroup10.TYPE_SIMPLE;

		ArrayList<TimeValue> dataList1 = new ArrayList<TimeValue>();
		ArrayList<TimeValue> dataList2 = new ArrayList<TimeValue>();

		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2007);
		c.set(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);

		TimeValue tv = null;
		for (int i = 0; i < 192; i++) {
			c.add(Calendar.MINUTE, 15);
			tv = new TimeValue(c.getTimeInMillis(), i, i);
			dataList1.add(tv);
			tv = new TimeValue(c.getTimeInMillis(), i, i);
			dataList2.add(tv);
		}

		MSConsDocument msConsDocument = new MSConsDocument(null, sender,
				empfaenger, netzBetreiber, meterAddress, dataType,
				nachrichtenNr);
		try {
			msConsDocument.addChannelData("ChannelLocation1", obis1, period, dataList1);
			msConsDocument.addChannelData("ChannelLocation2", obis2, period, dataList2);
			msConsDocument.create();
			msConsDocument.saveToFile("c:\\temp\\mscons.txt");
		}catch(Exception e) {
			e.printStackTrace();
		}
		msConsDocument.print();
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

}
