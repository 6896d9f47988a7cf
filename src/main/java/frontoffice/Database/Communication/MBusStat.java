/*
 * Stores the result of one device's M-Bus status evaluation in four fields that start at zero. The
 * builder sets them after counting; nothing in this type computes, checks or combines the values.
 * Both counters are int, and the times are longs like the range bounds they come from.
 */
package frontoffice.Database.Communication;

/**
 * M-Bus status statistics of a device over a time range, built by Device.getMBusStat from its
 * device errors: the first and last error time, the summed status errors and the retries. From
 * stays 0 when fewer than two errors fall in the range.
 */
public class MBusStat
{
	long from = 0;
	long till = 0;
	int statusCount = 0;
	int retryCount = 0;

	public long getFrom()
	{
		return from;
	}

	public void setFrom(long from)
	{
		this.from = from;
	}

	public long getTill()
	{
		return till;
	}

	public void setTill(long till)
	{
		this.till = till;
	}

	public int getStatusCount()
	{
		return statusCount;
	}

	public void setStatusCount(int statusCount)
	{
		this.statusCount = statusCount;
	}

	public int getRetryCount()
	{
		return retryCount;
	}

	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}
}
