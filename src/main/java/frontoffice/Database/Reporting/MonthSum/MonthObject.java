/*
 * Holds one labelled series of per-month values, each a month start time with a number, and
 * reduces the series to one figure for the report header.
 */
package frontoffice.Database.Reporting.MonthSum;

import java.util.ArrayList;

public class MonthObject{
	String name=null;
	ArrayList <MonthValue> values=new ArrayList<MonthValue>();
	boolean canSum = false;
	
	public MonthObject(String name, boolean canSum){
		this.name=name;
		this.canSum = canSum;
	}
	
	public void add(long date, double value){
		MonthValue m=new MonthValue(date, value);
		values.add(m);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList <MonthValue> values() {
		return values;
	}

	public void setValues(ArrayList <MonthValue> values) {
		this.values = values;
	}
	
	/**
	 * Adds up every value; when canSum is false the total is divided by the count, so 2, 4 and 6
	 * give 12 if summable and 4 otherwise, and an empty series gives 0.
	 */
	public double getSum(){
		double sum = 0;
		double count = 0;
		for(MonthValue m : values()){
			sum+=m.getValue();
			count++;
		}
		// values that cannot be summed are averaged instead
		if(!canSum && count>0)
			sum/=count;
		return sum;
	}
	
}
