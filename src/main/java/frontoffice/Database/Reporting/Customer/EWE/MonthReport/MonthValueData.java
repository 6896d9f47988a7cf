/*
 * Holds one data source's values for the twelve calendar months, filled by add from monthly time
 * values. It offers their sum and average, and passes the source's name, unit, structure and
 * sum/average flags through.
 */
package frontoffice.Database.Reporting.Customer.EWE.MonthReport;

import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Util.TimeValue;

import java.util.Calendar;

public class MonthValueData {

	/**
	 * Slots 0 to 11 are January to December; add never writes slot 12.
	 */
	double [] values=new double[13];
	StructureDataSource source=null; 
	/**
	 * Counts every add call, including calls that overwrite a month already set.
	 */
	double count=0;
	
	
	public MonthValueData(StructureDataSource source) {
		this.source=source;
	}

	public void add(TimeValue tv) {
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(tv.getTime());
		// Time stamps are shifted back one month before the slot is chosen, so a value stamped on
		// the first of February lands in slot 0, January. Values from different years that fall in
		// the same month share one slot, and the later one overwrites the earlier.
		c.add(Calendar.MONTH, -1);
		int month=c.get(Calendar.MONTH);

		if (month==0) 		values[0]=tv.getCorrectedValue();
		else if (month==1) 	values[1]=tv.getCorrectedValue();
		else if (month==2) 	values[2]=tv.getCorrectedValue();
		else if (month==3) 	values[3]=tv.getCorrectedValue();
		else if (month==4) 	values[4]=tv.getCorrectedValue();
		else if (month==5) 	values[5]=tv.getCorrectedValue();
		else if (month==6) 	values[6]=tv.getCorrectedValue();
		else if (month==7) 	values[7]=tv.getCorrectedValue();
		else if (month==8) 	values[8]=tv.getCorrectedValue();
		else if (month==9) 	values[9]=tv.getCorrectedValue();
		else if (month==10) values[10]=tv.getCorrectedValue();
		else if (month==11) values[11]=tv.getCorrectedValue();
		count++;
	}
	
	public double getValue(int i) {
		return values[i];
	}

	public double getSum() {
		double sum=0;
		for (int i=0;i<12;i++)
			sum+=values[i];
		return sum;
	}

	public double getAVG() {
		double sum=0;
		for (int i=0;i<12;i++)
			sum+=values[i];
		// Divides by the number of add calls rather than by the months filled; with no calls, 0/0
		// gives NaN.
		return sum/count;
	}
	
	public String getName() {
		return source.getName();
	}

	public StructureDataSource getSource() {
		return source;
	}
	
	public String getUnit() {
		return source.getUnit();
	}

	public Structure getStructure() {
		return source.getStructure();
	}

	public boolean canSum() {
		return source.canSum();
	}

	public boolean canAVG() {
		return source.canAvg();
	}
}
