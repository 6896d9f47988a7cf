/*
 * Emits the single NAD+DP segment naming the metering point, with code list 60, as the only entry
 * of partList.
 */
package frontoffice.Database.Reporting.MSCONS;

public class MSConsSegmentGroup5 extends MSConsSegment
{
	
	String nad = null;
	String meterAddress = null;
	
	public MSConsSegmentGroup5(MSConsDocument document, String meterAddress)
	{
		super(document);
		this.meterAddress = meterAddress;
	}
	
	
	/**
	 * Throws on a null address, so createParts fails rather than emitting an empty group.
	 */
	private String getNad() throws Exception
	{
		if(getMeterAddress()!=null)
		{
			nad = "NAD+DP+"+getMeterAddress()+"::60";
		}
		else
		{
			throw new Exception("Error: getAddress() null");
		}
		return nad;
	}


	public String getMeterAddress()
	{
		return meterAddress;
	}


	public void setMeterAddress(String address)
	{
		this.meterAddress = address;
	}


	@Override
	public void createParts() throws Exception
	{
		partList.clear();
		if(getNad()!=null)
		{
			partList.add(getNad());
		}
	}
}
