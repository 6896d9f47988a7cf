/*
 * Parses one data row of an export table. The date comes from the text before the first space of
 * column 0 and the time from the text after the first space of column 1. Together they are read as
 * "dd.MM.yyyy HH:mm:ss" into UTC milliseconds. The value comes from column 2 and the unit from
 * column 3. Any exception is logged with the row index and leaves the row invalid.
 */
package frontoffice.Database.Service.ImportZEM;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Util.Table.MyRow;

public class ZEMRow {
	String date = "";
	String time = "";
	double value = 0;
	long dateTime = 0;
	
	String unit = null;
	boolean valid = false;
	MyRow row = null;
	
	public ZEMRow(MyRow row){
		this.row = row;
		init();
	}
	public void init(){
		try{
			date = row.getMyColumn(0).getString();
			time = row.getMyColumn(1).getString();
	
			// A cell without a space makes indexOf return -1, so substring throws and the row
			// stays invalid.
			date = date.substring(0, date.indexOf(" ")).trim();
			time = time.substring(time.indexOf(" ")).trim();
			Debug.p("date: "+date+" time: "+time);
			dateTime = Toolbox.getUTC(date+" "+time, "dd.MM.yyyy HH:mm:ss");
			value = row.getMyColumn(2).getDouble();
			unit = row.getMyColumn(3).getString();
			// valid is assigned last, so a failure at any earlier step leaves it false. A parsed
			// time must also exceed 360000000 ms.
			valid = (dateTime > 360000000);
		}catch(Exception e){
			Debug.println("Error Row:"+row.getIndex()+" "+e.getMessage());
		}
	}
	public boolean isValid() {
		return valid;
	}
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	@Override
	public String toString(){
		String ret = Toolbox.getTimeString(dateTime)+" "+value;
		return ret;
	}
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}
	public long getDateTime() {
		return dateTime;
	}
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
}
