/*
 * Holds one shift interval. The shift number and start time are fixed at construction, while the
 * end time can still be moved through setEndTime.
 */
package frontoffice.Database.Reporting.Customer.Saller.Schicht;

/**
 * One interval of a shift: the shift number (1 to 3) with its start and end time in milliseconds.
 */
public class SchichtRange
	{
	int schichtNr=0;
	long startTime=0;
	long endTime=0;
	
	public SchichtRange(int schichtNr,long startTime,long endTime)
		{
		this.schichtNr=schichtNr;
		this.startTime=startTime;
		this.endTime=endTime;
		}
	public int getSchichtNr() { return schichtNr; }
	public long getStartTime() { return startTime; }
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime=endTime; }
	}
