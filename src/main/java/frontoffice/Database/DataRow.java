/*
 * Holds one timestamp and a growable array of doubles indexed from 0. Unset slots are NaN, and
 * size counts one past the highest index written, so the backing array can be longer than size.
 * toString prints the time and the first size values.
 */
package frontoffice.Database;

import frontoffice.Util.FOFormat;

import java.io.Serializable;

public class DataRow implements Serializable {

	private static final long serialVersionUID = 4744169906883852609L;


	private long time = 0;

	private double[] values = null;

	/**
	 * Anzahl der Werte
	 * 
	 */
	private int size = 0;
	
	/**
	 * Sets aside ten NaN slots while size stays 0.
	 */
	public DataRow(long time) {
	this.time=time;
	
	this.values=new double[10];

	this.size=0;
	
	for (int i=0;i<values.length;i++) {
		values[i]=Double.NaN;
		}
	}

	public int getSize() {
		return size;
	}


	
	/**
	 * The argument only sets capacity; size stays 0 until setValue writes a slot.
	 */
	public DataRow(long time, int size) {
		this.time=time;
		this.values=new double[size];
		for (int i=0;i<values.length;i++) {
		values[i]=Double.NaN;
		}
		}

	/**
	 * Copies v, so later changes to the caller's array do not reach the row; size becomes
	 * v.length.
	 */
	public DataRow(long time, double[] v) {
		this.time=time;
		this.values=new double[v.length];
		for (int i=0;i<values.length;i++) {
			values[i]=v[i];
		}
		this.size=v.length;
		}
	
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Werte holen
	 * 
	 * @return double[]
	 */
	public double[] getValues() {
		// Returns the backing array itself, which may have a NaN tail past size; writes through it
		// do not update size.
		return values;
	}

	/**
	 * Wert an Pos i setzen
	 * 
	 * @param index
	 *            Integer - 0. Index
	 * @param value
	 *            Double
	 */
	public void setValue(int index, double value) {
		// Grows to index+5: with length 10 and index 12 the array becomes 17 long, slots 10 to 16
		// start as NaN, and size becomes 13. A negative index throws.
		if (index>values.length-1) {
			double[] v = new double[index+5];
			System.arraycopy(values, 0, v , 0, values.length);
			for (int i=values.length;i<v.length;i++) {
				v[i]=Double.NaN;
			}
			values = v;
		}
		values[index]=value;
		if (index + 1 > size)
			size = index + 1;
	
	}

	/**
	 * Wert an Pos i holen
	 * 
	 * @param index
	 *            Integer - 0. Index
	 * @return Double
	 */
	public double getValue(int index) {
		return values[index];
	}

	/**
	 * Wert an Pos i holen oder Null wenn Index ausserhalb des Arrays liegt
	 * 
	 * @param index
	 *            Integer - 0. Index
	 * @return Double
	 */
	public double getValueZeroIfNotExists(int index) {
		// Only indexes beyond the array give 0; unset slots inside it still return NaN.
		if (index<values.length) {
			return values[index];
		} else {
			return 0;
		}
		
	}



	/**
	 * @return long
	 */
	public long getTime() {
		return time;
	}
	

	/**
	 * runden auf Minuten
	 */
	public long getTimeRoundMin() {
		long ret = time;
		// Rounds half up to the nearest minute: 89999 gives 60000 and 90000 gives 120000. For
		// negative times m is negative, so they are returned unrounded.
		long m = time%60000;
		
		
		if (m>0) {
			if (m<30000) {
				ret=ret-m;
			} else {
				ret=ret+60000-m;
			}
		}
		return ret;
	}
	
	
	@Override
	public String toString() {
		String ret = Toolbox.getTimeString(time);
		for (int i=0;i<size;i++) {
			ret+=";"+FOFormat.formatNumber(getValue(i),2);
		}
		return ret;
	}

}
