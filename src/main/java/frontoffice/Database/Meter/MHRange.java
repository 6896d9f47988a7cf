/*
 * Holds a value that applies over the half-open time range from to till; with from=10 and till=20,
 * valid(10) is true and valid(20) is false.
 */
package frontoffice.Database.Meter;

public class MHRange
{
	long from=0;
	long till=0;
	double value=0;
	
	public MHRange(long from, long till, double value)
	{
		this.from=from;
		this.till=till;
		this.value=value;
	}	
	public void setTill( long till) { this.till = till;}
	public boolean valid(long time)
	{
		boolean ret=false;
		if(time>=from && time<till)
		{ ret=true; }
		return ret;
	}
	public double getValue(){return value;}

	public long getFrom(){return from;}
	public long getTill(){return till;}
}
