/*
 * Collects the counts for one channel and time range in plain fields that all start at zero. The
 * fields are package-private, so classes of this package can update them directly as well as
 * through the setters. Nothing here checks that the counts agree with each other or that from lies
 * before till.
 */
package frontoffice.Database.Communication;

/**
 * Error statistics of a channel over a time range, built by Channel.getErrorStat: the first and
 * last timestamp found, the number of values, of type errors (including gaps) and of corrected
 * values. From stays 0 when the range holds no values.
 */
public class ErrorStat
{
	long from = 0;
	long till = 0;
	int countGes = 0;
	int countType = 0;
	int countCorrectedType = 0;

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

	public int getCountGes()
	{
		return countGes;
	}

	public void setCountGes(int countGes)
	{
		this.countGes = countGes;
	}

	public int getCountType()
	{
		return countType;
	}

	public void setCountType(int countType)
	{
		this.countType = countType;
	}

	public int getCountCorrectedType()
	{
		return countCorrectedType;
	}

	public void setCountCorrectedType(int countCorrectedType)
	{
		this.countCorrectedType = countCorrectedType;
	}
}
