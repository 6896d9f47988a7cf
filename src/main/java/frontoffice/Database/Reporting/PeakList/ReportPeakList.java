/*
 * Builds a peak-list report. For every selected object that provides time values, it totals
 * consumption over the report period and finds the highest power value and its time, laying these
 * out as rows of one table. Construction reads the display flags and checks the output folder.
 * execute must run generateTables before any writer, because writeAll and executeDir only emit
 * tables already in tableList. Output goes to one HTML, Excel or CSV file, or to one file per
 * table, and checkWriteMail then receives the written files, while writeAllPrint renders HTML to a
 * caller's writer instead.
 */
package frontoffice.Database.Reporting.PeakList;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ReportPeakList extends BasicReport 
{
	public static final String SHOW_MIN_MAX="SHOW_MIN_MAX";
	/**
	 * Parameter key whose boolean value, read in the constructor, makes generateTables order rows
	 * by descending peak value.
	 */
	public static final String SORT_BY_PEAK="SORT_BY_PEAK";
	File dir=null;
	String dateFormat="dd.MM.yyyy HH:mm";
	/**
	 * Timestamp pattern appended to every generated file name, so repeated runs write separately
	 * named files.
	 */
	String fileDateFormat="ddMMyyyyHHmmss";
	boolean showSum=false;
	boolean showFromTill=false;
	boolean showMinMax=false;
	boolean sortByPeak=false;
	
	public ReportPeakList(Report report) throws Exception
	{
		super(report);
		
		this.showSum=report.getParaBoolean("SHOW_SUM");
		this.showFromTill=report.getParaBoolean("SHOW_FROM_TILL");
		sortByPeak=report.getParaBoolean(SORT_BY_PEAK);
		// periods of 30 days, 7 days or 1 day (in seconds) show the date only
		if (report.getPeriod()==2592000||report.getPeriod()==604800||report.getPeriod()==86400)
			dateFormat="dd.MM.yyyy";
		
		// A null or empty folder name leaves dir null, which makes execute skip per-table output
		// when oneFile is false.
		if (report.getDirName()!=null&&report.getDirName().length()>0)
		{
			dir=new File(report.getDirName());
			if (!dir.exists()) throw new Exception("Folder: "+report.getDirName()+" not exists");
		}
	}
    
	/**
	 * With oneFile false and no folder configured, tables are generated but no file is written and
	 * no mail check runs.
	 */
	public void execute() throws Exception
	{
		generateTables();
		if(report.oneFile())
		{
			writeAll();
		}else
		{
			if(dir!=null){
				executeDir();
			}
		}
	}
	 
	@Override
	public void writeAllPrint(final Writer fw)
	{
		generateTables();
		writeAllHTML(fw);
	}
	
	public void writeAll()
	{
		File file=null;
		// file types: 0 = HTML, 2 = Excel, 1 = CSV
		if(report.getFileType()==Report.FILETYPE_HTML)
		{
			// HTML names are built from report.getName() directly, while Excel and CSV go through
			// report.getFileName; write failures are only printed, and the mail check below still
			// runs.
			file=new File(report.getDirName()+System.getProperty("file.separator")+report.getName()+"_"+Toolbox.getCurrentTimeString(fileDateFormat)+".html");
			try{
				OutputStreamWriter fw=Toolbox.getFileWriter(file);
				writeAllHTML(fw);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		else if(report.getFileType()==Report.FILETYPE_EXCEL)
		{
			file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".xls");
			writeAllExcel(file);
		}
		else if(report.getFileType()==Report.FILETYPE_CSV)
		{
			file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".csv");
			writeAllCSV(file);
		}
		
		// If the file type matched none of the three branches, file stays null and checkWriteMail
		// receives an empty list.
		try
		{
			ArrayList<File> fileList=new ArrayList<File>();
			if(file!=null) fileList.add(file);
			checkWriteMail(report,fileList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void executeDir() throws Exception
	{
		File file=null;
		ArrayList<File> fileList=new ArrayList<File>();
		int pos=0;
		// Progress is counted in tables here, while generateTables counts it in objects.
		this.setMax(tableList.size());
		for(MyTable table:tableList)
		{
			pos++;
			reportProgress(pos);
			if(report.getFileType()==Report.FILETYPE_EXCEL)
			{
				file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(),fileDateFormat)+".xls");
				createFileEXCEL(file,table);
			}
			else if(report.getFileType()==Report.FILETYPE_CSV)
			{
				file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(),fileDateFormat)+".csv");
				createFileCSV(file,table);
			}
			else{
				file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(),fileDateFormat)+".html");
				createFileHTML(file,table);
			}
			if(file!=null) fileList.add(file);
		}
		checkWriteMail(report,objectList,fileList);
	}
	
	/**
	 * Builds one table and appends it to tableList; tableList is not cleared, so each call adds
	 * another table. Objects that do not implement TimeValueInterface get no row. Any exception is
	 * recorded through addError and swallowed, leaving whatever rows were filled so far.
	 */
	public void generateTables(){
		try{
			DBObject object=null;
			objectList=report.userObjects();
			this.setMax(objectList.size());
			TimeValueInterface myObject=null;
			Iterator<DBObject> it = objectList.iterator();
			int pos=0;
			MyTable table=new MyTable();
			table.setShowSum(showSum);
			table.setShowFromTill(showFromTill);
			// The table is registered before it is filled, so it stays in tableList with its
			// headers even if a later object throws.
			tableList.add(table);
			table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
			table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
			table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
			table.setNameObject("PeakList");
			table.setTitle("");
			if(this.showSum)
			{
				table.addHeader("Name", "Summe:" ,35);
				table.addHeaderSum("Verbrauch", 15);
			}else
			{
				table.addHeader("Name", 35);
				table.addHeader("Verbrauch",15);
			}
			table.addHeader("Einheit ",10);
			table.addHeader("Leistung Peak",15);
			table.addHeader("Einheit",10);
			table.addHeader("Datum Peak",22);
			
			MyRow row=null;
			long index=0;
			int rowSize=table.getHeaderSize();
			TimeValue peakCurrent=null;
			String name=null;
			PeakRow peakRow = null;
			ArrayList<PeakRow> peakRowList = new ArrayList<PeakRow>();
			while(it.hasNext())
			{
				pos++;
				reportProgress(pos);
				object=it.next();
				if(object instanceof TimeValueInterface)
				{
					myObject=(TimeValueInterface)object;
					Debug.println("myObject:"+myObject.getName());
					// Channels get a slash-joined path of location, device and channel name; other
					// objects use their own name.
					if(myObject instanceof Channel)
					{
						Channel channel=(Channel)myObject;
						name=channel.getDevice().getDeviceLocation().getName()+"/"+channel.getDevice().getName()+"/"+channel.getName();
					}
					else
					{
						name=myObject.getName();
					}
					peakCurrent=getPeak(myObject,report.getFromTime(),report.getTillTime());
					peakRow = new PeakRow(name,myObject.getSum(report.getFromTime(), report.getTillTime()),myObject.getUnit(),peakCurrent.getValue(),myObject.getPowerUnit(),peakCurrent.getTime());
					peakRowList.add(peakRow);
					index++;
				}
			}
			// Rows are numbered afresh in the final list order, so after sorting row 0 holds the
			// highest peak.
			index=0;
			if(sortByPeak){
				Collections.sort(peakRowList, new Comparator<PeakRow>(){
					public int compare(PeakRow o1, PeakRow o2) {
						// Arguments are swapped for descending order: peaks 5.0 and 12.0 come out
						// as 12.0, then 5.0.
						return Double.compare(o2.getPeakValue(), o1.getPeakValue());
					}
				});
			}
			for (PeakRow r : peakRowList) {
					row=table.getRow(index,rowSize);
					row.setValue(0, r.getName());
					row.setValue(1, FOFormat.round(r.getValue(),3));
					row.setValue(2, r.getUnit());
					row.setValue(3, FOFormat.round(r.getPeakValue(),3));
					row.setValue(4, r.getPowerUnit());
					row.setValue(5, Toolbox.getTimeString(r.getTime()));
					index++;
			}
		}
		catch(Exception ex)
		{
			addError(this,ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sorts by value descending; the difference is scaled by 1000 and truncated to int, so values
	 * closer than 0.001 compare equal. For example, 2.0005 against 2.0 gives (int)0.5 = 0, and
	 * their order is kept.
	 */
	public static synchronized void sortByValue(ArrayList<PeakRow> list)
	{
		Comparator<PeakRow> myComparator = new Comparator<PeakRow>()
		{
			public int compare(PeakRow o1, PeakRow o2) {
				return (int) ((o2.getValue()-o1.getValue())*1000);
			}
		};
		
		Collections.sort(list, myComparator);
	}
	
	/**
	 * Scans power values rather than timeValues. Starting from (0, 0.0) means an empty list, or
	 * one with only negative values, yields time 0 and value 0.0. Because the test is >=, ties go
	 * to the last entry, so values 3, 5, 5 return the time of the second 5.
	 */
	public TimeValue getPeak(TimeValueInterface o,long from,long till){
		TimeValue ret=new TimeValue(0,0.0);
		ArrayList<TimeValue> list=o.powerTimeValues(from, till);
		for(TimeValue v:list){
			if(v.getValue()>=ret.getValue())
			{
				ret.setValue(v.getValue());
				ret.setTime(v.getTime());
			}
				
		}
		
		return ret;
	}
	
	/**
	 * Orders ascending by value: when o1 is smaller, d is positive and o1 sorts first.
	 */
	public static synchronized void sortByTimeValue(ArrayList<TimeValue> list){
		Comparator<TimeValue> myComparator = new Comparator<TimeValue>(){
			public int compare(TimeValue o1, TimeValue o2) {
				
				int result=0;
				double d=o2.getValue()-o1.getValue();
				if (d>0 ) result = -1;
				else if(d<0) result=1;
				return result;
			}
		};
		Collections.sort(list,myComparator);
	}
	
	
	
	/**
	 * Reads timeValues rather than power values and only evaluates lists with more than 100
	 * entries; shorter lists return (0, 0.0).
	 */
	public TimeValue getMaxValue(TimeValueInterface o,long from,long till){
		TimeValue ret=new TimeValue(0,0.0);
		ArrayList<TimeValue> list=o.timeValues(from, till);
		boolean ok=false;
		if(list.size()>100){
			try{
				sortByTimeValue(list);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			// drop the lowest and highest 5 % as outliers
			int r=(int)(list.size()*0.05);
			for(int i=0;i<r;i++){
				list.remove(0);
			}
			for(int i=0;i<r;i++){
				list.remove(list.size()-1);
			}
			
			// After the ascending sort, this scan ends on the largest remaining value, provided it
			// is not negative.
			for(TimeValue v:list){
				if(v.getValue()>=ret.getValue())
				{
					ret.setValue(v.getValue());
					ret.setTime(v.getTime());
					if(v.getValue()>=1)
						ok=true;
				}
			}
		}
		return ret;
		
	}
	

}
