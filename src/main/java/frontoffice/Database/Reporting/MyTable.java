/*
 * Collects report data as a table: column headers with parallel lists of footer text and Excel
 * widths, rows keyed by timestamp, and display settings. getRow creates one row per timestamp and
 * puts the date in column 0. rows() returns those rows sorted by time. getResult turns footer
 * entries marked "true" into column sums, taken from getSum over the sorted rows.
 */
package frontoffice.Database.Reporting;

import frontoffice.Util.FOFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MyTable {

	/**
	 * Used as the source of the file name when nameForFile is empty.
	 */
	String nameObject = "";
	String nameForFile = "";
	// the title
	String title="";
	// the text showing the name of the date column
	String titleDate="";
	String dateFrom = "";	
	String dateTill = "";
	String headerText1 = null;
	String headerText2 = null;
	// if true, it shows the sum of the values, otherwise only the date
	boolean showSum = true;
	// show total sum
	boolean showSumGes = false;
	
	// if true, show intervall from till
	boolean showFromTill = false;
	
	/**
	 * header, result and excelSizeList are parallel: every addHeader and addHeaderSum call appends
	 * to all three, so one index names the same column in each list.
	 */
	ArrayList<String> header = new ArrayList<String>();
	/**
	 * A "true" entry (any case) marks a column whose footer getResult replaces with its formatted
	 * sum. Any other text is shown as it is.
	 */
	ArrayList<String> result = new ArrayList<String>();
	/** size in the excel file */
	ArrayList<Integer> excelSizeList = new ArrayList<Integer>();
	// number of digits to show after komma
	int digit = 2;
	// format of date values
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * One row per timestamp: addRow with a time already present replaces the earlier row.
	 */
	HashMap<Long, MyRow> data = new HashMap<Long, MyRow>();
	// show date row
	boolean showDate = true;
	
	public ArrayList<String> getHeader() {
		return header;
	}

	/**
	 * Set after the first getResult call, so the "true" markers are replaced only once. Later
	 * calls return the stored strings and do not recompute sums for rows added since.
	 */
	boolean resultOK = false;
	public ArrayList<String> getResult() {
		if( !resultOK){
			for( int i=0; i<result.size(); i++)
				if( result.get(i).equalsIgnoreCase("true"))
					result.set(i, FOFormat.formatNumber(getSum(i),digit));
			resultOK = true;
		}
		return result;
	}
	
	/**
	 * Adds getSum for every column index in result, whether or not it is marked "true", and
	 * formats the total with the table's digit count.
	 */
	public String getResultGes(){
		String r = "";
		double s = 0.0;
		for( int i=0; i<result.size(); i++)
			s += getSum(i);
		r = FOFormat.formatNumber(s, digit);
		return r;
	}

	public void addHeaderSum(String text){
		header.add( text );
		result.add("true");
		excelSizeList.add(0);
	}
	
	public void addHeaderSum(String text, int excelSize){
		header.add( text );
		result.add("true");
		excelSizeList.add(excelSize);
	}
	
	public void addHeader(String text, String resultText ){
		header.add( text );
		result.add( resultText);
		excelSizeList.add(0);
	}
	
	public void addHeader(String text, String resultText, int excelSize ){
		header.add( text );
		result.add( resultText);
		excelSizeList.add(excelSize);
	}
	
	public void addHeader(String text){
		header.add( text );
		result.add("");
		excelSizeList.add(0);
	}
	
	public void addHeader(String text, int excelSize){
		header.add( text );
		result.add("");
		excelSizeList.add(excelSize);
	}
	
	public void setResult(int index, String text ){
		result.set(index, text);
	}
	
	
	public int getHeaderSize(){
		return header.size();
	}
	
	  public ArrayList<MyRow> rows(){
		ArrayList<MyRow> list = new ArrayList<MyRow>(data.values()); 
		sortByTime( list );
		return list;
	}  
	  
	/**
	 * The comparator returns only the sign of the time difference: times 100 and 250 give -1, so
	 * the earlier row comes first. Because the method is static and synchronized, all tables share
	 * one lock for it.
	 */
	public static synchronized void sortByTime(ArrayList<MyRow> list ){
		
		Comparator<MyRow> myComparator = new Comparator<MyRow>() {
			public int compare( MyRow o1, MyRow o2) {
				int result = 0;
				long l = o1.getTime()-o2.getTime();
				if( l < 0 )
					result = -1;
				else if( l > 0 )
					result = 1;
				return result;
			}
		}; 
		Collections.sort(list, myComparator);
		
	}  
	
	public void addRow( MyRow row){
		data.put(row.getTime(), row );
	}
	
	/**
	 * A new row gets column 0 set to its own time as a date, so size must count that column. An
	 * existing row is returned as it is, and size is then ignored.
	 */
	public MyRow getRow( long time, int size){
		MyRow row = data.get(time);
		if( row == null ){
			row = new MyRow(this, time, size);
			data.put(time,row);
			row.setDate(0, time);
		}
		return row;
	}

	public String getNameObject() {
		return nameObject;
	}
	public void setNameObject(String nameObject) {
		this.nameObject = nameObject;
	}
	/**
	 * Falls back to nameObject when nameForFile is null or empty. Both slash kinds become
	 * underscores, so "Dev/Ch\1" gives "Dev_Ch_1".
	 */
	public String getNameForFile() {
		String ret="";
		if( nameForFile == null || nameForFile.length() == 0 )
			ret = nameObject.replace('\\','_').replace('/','_');
		else
			ret = nameForFile.replace('\\','_').replace('/','_');
		return ret;
	}
	public void setNameForFile(String nameForFile) {
		this.nameForFile = nameForFile;
	}
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitleDate() {
		return titleDate;
	}
	public void setTitleDate(String titleDate) {
		this.titleDate = titleDate;
	}
	public String getDateFrom() {
		return dateFrom;
	}
	public void setDateFrom(String dateFrom) {
		this.dateFrom = dateFrom;
	}
	public String getDateTill() {
		return dateTill;
	}
	public void setDateTill(String dateTill) {
		this.dateTill = dateTill;
	}
	public int getDigit() {
		return digit;
	}
	public void setDigit(int digit) {
		this.digit = digit;
	}
	public String getDateFormat() {
		return dateFormat;
	}
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	
	/**
	 * get the sum of all values for the given column index.
	 * @param index
	 * @return
	 */
	public double getSum( int index ){
		// Each pass calls rows(), which copies and sorts all rows; NaN cells are skipped, and
		// unset cells add 0.0.
		double ret = 0.0;
		double v = 0.0;
		for( MyRow r : rows() ){
			v = r.getValueDouble(index);
			if( !Double.isNaN(v)){
				ret += v;
			}
		}
		return ret;
	}

	public boolean isShowSum() {
		return showSum;
	}

	public void setShowSum(boolean showSum) {
		this.showSum = showSum;
	}

	public boolean isShowFromTill() {
		return showFromTill;
	}

	public void setShowFromTill(boolean showFromTill) {
		this.showFromTill = showFromTill;
	}

	/**
	 * Columns added without an Excel size hold 0. An index past the header count throws, because
	 * ArrayList.get checks bounds.
	 */
	public int getExcelSize(int index) {
		return excelSizeList.get(index);
	}

	public String getHeaderText1() {
		return headerText1;
	}

	public void setHeaderText1(String headerText) {
		this.headerText1 = headerText;
	}
	public String getHeaderText2() {
		return headerText2;
	}

	public void setHeaderText2(String headerText2) {
		this.headerText2 = headerText2;
	}

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	public boolean isShowSumGes() {
		return showSumGes;
	}

	public void setShowSumGes(boolean showSumGes) {
		this.showSumGes = showSumGes;
	}

}
