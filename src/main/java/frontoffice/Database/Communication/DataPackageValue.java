/*
 * Carries one channel's measured and corrected reading inside a package row. Every value field
 * starts at 0 and is filled through its setter after the value has been created for its row.
 */
package frontoffice.Database.Communication;

/**
 * The value of one channel in a DataPackageRow: the measured value with its type, and the
 * corrected value with its correction type.
 */
public class DataPackageValue implements java.io.Serializable
{
	static final long serialVersionUID = 1L;
	/**
	 * The owning row, fixed at construction; no setter replaces it.
	 */
	DataPackageRow row = null;
	/**
	 * Stays 0 until setChannelNr is called, so an unset value reads the same as channel 0.
	 */
	int channelNr = 0;
	double value = 0;
	int type = 0;
	double correctedValue = 0;
	int correctedType = 0;

	public DataPackageValue(DataPackageRow row)
	{
		this.row = row;
	}

	public int getChannelNr()
	{
		return channelNr;
	}

	public void setChannelNr(int channelNr)
	{
		this.channelNr = channelNr;
	}

	public double getValue()
	{
		return value;
	}

	public void setValue(double value)
	{
		this.value = value;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public double getCorrectedValue()
	{
		return correctedValue;
	}

	public void setCorrectedValue(double correctedValue)
	{
		this.correctedValue = correctedValue;
	}

	public int getCorrectedType()
	{
		return correctedType;
	}

	public void setCorrectedType(int correctedType)
	{
		this.correctedType = correctedType;
	}
}
