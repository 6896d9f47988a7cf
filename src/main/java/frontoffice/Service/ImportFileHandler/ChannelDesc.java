/*
 * Plain value holder: the constructor sets all seven fields and the getters read them back. The
 * initial values of factor and offset are always overwritten by the constructor.
 */
package frontoffice.Service.ImportFileHandler;

/**
 * Description of one value column of an import file header, e.g. "Wirkarbeit A+ [1|kWh|1|0|1]":
 * channel name, channel number, column index (0 = first value column), unit, factor, offset and
 * channel type.
 */
public class ChannelDesc
{
	String name = null;
	int channelNr = 0;
	/**
	 * There is no getter for index, so only code in this package can read it.
	 */
	int index = 0;
	String unit = null;
	double factor = 1d;
	double offset = 0d;
	int channelType = 0;

	public ChannelDesc(String name, int channelNr, int index, String unit, double factor, double offset, int channelType)
	{
		this.name = name;
		this.channelNr = channelNr;
		this.index = index;
		this.unit = unit;
		this.factor = factor;
		this.offset = offset;
		this.channelType = channelType;
	}

	public String getName()
	{
		return name;
	}

	public int getChannelNr()
	{
		return channelNr;
	}

	public String getUnit()
	{
		return unit;
	}

	public double getFactor()
	{
		return factor;
	}

	public double getOffset()
	{
		return offset;
	}

	public int getChannelType()
	{
		return channelType;
	}
}
