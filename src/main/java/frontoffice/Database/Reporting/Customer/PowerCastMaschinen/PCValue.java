/*
 * Holds one named series of monthly doubles built from TimeValue readings, each filed under the
 * month before its timestamp, and returns them per month or as a twelve-month total.
 */
package frontoffice.Database.Reporting.Customer.PowerCastMaschinen;

import frontoffice.Util.TimeValue;

import java.util.Calendar;

public class PCValue {

	String name=null;
	/**
	 * add and addSum write only indexes 0 to 11, January to December, and getSum reads the same
	 * range.
	 */
	double values[]=new double[13];
		
	public PCValue(String name){
		this.name=name;
	}
	
	/**
	 * Overwrites the slot: a March reading lands in values[1], and a January reading rolls back to
	 * December and lands in values[11].
	 */
	public void add(TimeValue tv){
		// Calendar.getInstance uses the default time zone, which decides the month for readings
		// near a month boundary.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(tv.getTime());
		
		// Der Wert wird dem Vormonat zugeordnet
		c.add(Calendar.MONTH, -1);
		
		int month = c.get(Calendar.MONTH);
		if (month==Calendar.JANUARY) values[0]=tv.getCorrectedValue();
		else if (month==Calendar.FEBRUARY) values[1]=tv.getCorrectedValue();
		else if (month==Calendar.MARCH) values[2]=tv.getCorrectedValue();
		else if (month==Calendar.APRIL) values[3]=tv.getCorrectedValue();
		else if (month==Calendar.MAY) values[4]=tv.getCorrectedValue();
		else if (month==Calendar.JUNE) values[5]=tv.getCorrectedValue();
		else if (month==Calendar.JULY) values[6]=tv.getCorrectedValue();
		else if (month==Calendar.AUGUST) values[7]=tv.getCorrectedValue();
		else if (month==Calendar.SEPTEMBER) values[8]=tv.getCorrectedValue();
		else if (month==Calendar.OCTOBER) values[9]=tv.getCorrectedValue();
		else if (month==Calendar.NOVEMBER) values[10]=tv.getCorrectedValue();
		else if (month==Calendar.DECEMBER) values[11]=tv.getCorrectedValue();
	}
	/**
	 * Adds instead of overwriting, so several readings that fall in the same prior month are
	 * summed.
	 */
	public void addSum(TimeValue tv){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(tv.getTime());
		
		// Der Wert wird dem Vormonat zugeordnet
		c.add(Calendar.MONTH, -1);
		
		int month = c.get(Calendar.MONTH);
		if (month==Calendar.JANUARY) values[0]+=tv.getCorrectedValue();
		else if (month==Calendar.FEBRUARY) values[1]+=tv.getCorrectedValue();
		else if (month==Calendar.MARCH) values[2]+=tv.getCorrectedValue();
		else if (month==Calendar.APRIL) values[3]+=tv.getCorrectedValue();
		else if (month==Calendar.MAY) values[4]+=tv.getCorrectedValue();
		else if (month==Calendar.JUNE) values[5]+=tv.getCorrectedValue();
		else if (month==Calendar.JULY) values[6]+=tv.getCorrectedValue();
		else if (month==Calendar.AUGUST) values[7]+=tv.getCorrectedValue();
		else if (month==Calendar.SEPTEMBER) values[8]+=tv.getCorrectedValue();
		else if (month==Calendar.OCTOBER) values[9]+=tv.getCorrectedValue();
		else if (month==Calendar.NOVEMBER) values[10]+=tv.getCorrectedValue();
		else if (month==Calendar.DECEMBER) values[11]+=tv.getCorrectedValue();
	}
	
	/**
	 * A col outside 0 to 12 throws ArrayIndexOutOfBoundsException.
	 */
	public double getValue(int col){
		return values[col];
	}
	
	public double getSum(){
		double sum=0;
		for (int i=0;i<12;i++) sum=sum+values[i];
		return sum;
	}
	
	public String getName(){
		// When a dot follows at least one character, "abc. 3" becomes "M3"; the result is stored
		// back in the field, so later calls start from it.
		int pos = name.indexOf(".");
		if (pos>0) name="M"+(name.substring(pos+1).trim());
		return name;
	}

}
