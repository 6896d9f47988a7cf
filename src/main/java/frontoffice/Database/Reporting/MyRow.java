/*
 * Each row holds one cell per column as typed MyData objects, plus the timestamp that MyTable uses
 * as its key and sort order. Setters wrap a value in a MyData of the matching type. getValue and
 * getValueKomma turn a cell into text: doubles use a digit count from the row or the owning table,
 * and dates use the table's date format. isNumber, isValidNumber and getValueDouble read cells
 * numerically for sums and checks.
 */
package frontoffice.Database.Reporting;

import java.util.Date;

public class MyRow {

	/**
	 * Every digits entry starts at -1, which getDigits reads as "no per-column setting" and
	 * replaces with the table's digit.
	 */
	public MyRow(MyTable table, long time, int size){
		this.time = time;
		this.table = table;
		row = new MyData[size];
		digits = new int[size];
		for( int i=0; i<digits.length; i++)
			digits[i] = -1;
	}
	
	public void setValue(int index, int value){
		MyData d = new MyData(value);
		row[index] = d;
	}

	public void setValue(int index, long value){
		MyData d = new MyData(value);
		row[index] = d;
	}
	
	public void setValue(int index, double value){
		MyData d = new MyData(value);
		row[index] = d;
	}
	
	/**
	 * Only this overload records a per-column digit count; the other setters leave digits at -1 or
	 * at an earlier value.
	 */
	public void setValue(int index, double value, int digit){
		MyData d = new MyData(value);
		row[index] = d;
		digits[index] = digit;
	}
	
	public void setValue(int index, boolean value){
		MyData d = new MyData(value);
		row[index] = d;
	}
	/**
	 * Wrapping the milliseconds in a Date makes the cell TYPE_DATE, so getValue formats it with
	 * the table's date format.
	 */
	public void setDate(int index, long value){
		setValue( index, new Date(value));
	}
	
	public void setValue(int index, Date value){
		MyData d = new MyData(value);
		row[index] = d;
	}
	
	public void setValue(int index, String value){
		MyData d = new MyData(value);
		row[index] = d;		
	}
	
	public boolean isNumber(int index){
		boolean ret = false;
		if( index < row.length){
			MyData d = row[index];
			if( d != null ){
				if( d.getType() == MyData.TYPE_LONG ){
					ret = true;
				}else if( d.getType() == MyData.TYPE_DOUBLE ){
					ret = true;
				}else if( d.getType() == MyData.TYPE_INT ){
					ret = true;
				}	
			}
		}
		return ret;
	}

	/**
	 * Unlike isNumber, a double cell holding NaN counts as invalid here; long and int cells always
	 * pass.
	 */
	public boolean isValidNumber(int index){
		boolean ret = false;
		if( index < row.length){
			MyData d = row[index];
			if( d != null ){
				if( d.getType() == MyData.TYPE_LONG ){
					ret = true;
				}else if( d.getType() == MyData.TYPE_DOUBLE ){
					if( !Double.isNaN(d.getValueDouble()) )
						ret = true;
				}else if( d.getType() == MyData.TYPE_INT ){
					ret = true;
				}	
			}
		}
		return ret;
	}

	/**
	 * This is like getValue, but if the value contains a single dot, this is replaced with a ','.
	 * In this case no 1,000 character exists.
	 * @param index
	 * @return
	 */
	public String getValueKomma(int index){
		// The '∞' character becomes a space first. A value with exactly one dot, such as "3.14",
		// returns "3,14". Values with no dot, or with two or more such as "1.2.3", are returned
		// unchanged.
		String v = getValue(index);
		if( v != null ){
			v = v.replace('∞', ' ');
			int firstDot = v.indexOf(".");
			if( firstDot >= 0 ){
				int secondDot = v.indexOf(".", firstDot+1 );
				if(secondDot < 0 ){
		        	// we contain only one single dot, we replace it with a komma
					// to get the value for excel
		        	return v.replace( '.', ',');
		        }
			}
		}
		return v;
	}
	
	/**
	 * Returns "" when the index is at or past the row length or the cell was never set. Double
	 * cells are formatted with getDigits(index), and date cells with the owning table's date
	 * format.
	 */
	public String getValue(int index){
		String ret = "";
		if( index < row.length){
			MyData d = row[index];
			if( d != null ){
				if( d.getType() == MyData.TYPE_STRING ){
					ret = d.getValueString();
				}else if( d.getType() == MyData.TYPE_BOOLEAN ){
					ret = d.getValueString();
				}else if( d.getType() == MyData.TYPE_LONG ){
					ret = d.getValueString();
				}else if( d.getType() == MyData.TYPE_DOUBLE ){
					ret = d.getValueDouble(getDigits(index));
				}else if( d.getType() == MyData.TYPE_DATE ){
					ret = d.getValueDate(table.getDateFormat());
				}else if( d.getType() == MyData.TYPE_INT ){
					ret = d.getValueString();
				}
			}
		}
		return ret;
	}

	/**
	 * For example, with table.digit 2 a column never set through the digit overload gives 2, and
	 * one set with digit 4 gives 4.
	 */
	public int getDigits( int index){
		int ret = table.digit;
		if( digits[index] >= 0)
			ret = digits[index];
		return ret;
	}
	
	/**
	 * Returns 0.0 for an index past the end or an unset cell, so getSum treats missing cells as
	 * zero.
	 */
	public double getValueDouble(int index){
		double ret = 0.0;
		if( index < row.length){
			MyData d = row[index];
			if( d != null ){
				ret = d.getValueDouble();
			}
		}
		return ret;
	}	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int size() {
		return row.length;
	}
	
	/**
	 * Back-reference used for the default digit count and the date format when formatting cells.
	 */
	MyTable table = null;
	long time = 0l;
	MyData[] row = null;
	int[] digits = null;

	
}
