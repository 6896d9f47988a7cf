/*
 * Holds one time range in milliseconds with a constant level value and a step value. All fields
 * are plain mutable state, set through the constructor and the setters.
 */
package frontoffice.Database.Reporting.Customer.Saller.Schicht;

/**
 * A time range with a constant (averaged) level value. sum holds the step of this level against
 * the range before it.
 */
public class RangeValue
	{
	long startTime=0;
	long endTime=0;
	double value=0;
	double sum=0;
	
	/**
	 * sum is not a constructor argument, so it stays 0 until setSum is called.
	 */
	public RangeValue(long startTime,long endTime,double value)
		{
		this.startTime=startTime;
		this.endTime=endTime;
		this.value=value;
		}
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime=startTime; }
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime=endTime; }
	public double getValue() { return value; }
	public void setValue(double value) { this.value=value; }
	public void setSum(double sum) { this.sum=sum; }
	/**
	 * Length of the range in milliseconds.
	 */
	public long getTimeDif() { return endTime-startTime; }
	}
