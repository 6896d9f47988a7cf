/*
 * Plain holder pairing a Medium with a numeric factor and a channel type. Both default to 1,
 * though the only constructor sets all three fields.
 */
package frontoffice.Database.Measure;

public class MediumAndFactor
{
	double factor=1;
	Medium medium=null;
	int channelType=1; 
	
	public MediumAndFactor(Medium medium,double factor,int channelType)
	{
		this.medium=medium;
		this.factor=factor;
		this.channelType=channelType;
	}
	public double getFactor()
	{
		return factor;
	}
	public void setFactor(double factor)
	{
		this.factor = factor;
	}
	public Medium getMedium()
	{
		return medium;
	}
	public void setMedium(Medium medium)
	{
		this.medium = medium;
	}
	public int getChannelType()
	{
		return channelType;
	}
	public void setChannelType(int channelType)
	{
		this.channelType = channelType;
	}
}
