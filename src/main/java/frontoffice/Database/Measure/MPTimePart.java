/*
 * Holds one from..till span; only till can change after construction, so a builder can extend a
 * part it has already created.
 */
package frontoffice.Database.Measure;

/**
 * One active part of a measuring point's time range, from and till in milliseconds, as
 * MeasurePos.timeParts splits it.
 */
public class MPTimePart
{
	long from = 0;
	long till = 0;

	public MPTimePart(long from, long till)
	{
		this.from = from;
		this.till = till;
	}

	public long getFrom()
	{
		return from;
	}

	public long getTill()
	{
		return till;
	}

	public void setTill(long till)
	{
		this.till = till;
	}
}
