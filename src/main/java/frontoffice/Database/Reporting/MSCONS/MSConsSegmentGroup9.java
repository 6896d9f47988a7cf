/*
 * Produces the LIN and PIA segments that open one day's line item. LIN carries the running number,
 * and PIA carries the OBIS code with code list SRW.
 */
package frontoffice.Database.Reporting.MSCONS;

public class MSConsSegmentGroup9 extends MSConsSegment
{
	String lin = null;
	String pia = null;
	
	
	int laufendeNr = 0;
	
	String obis = null;


	public MSConsSegmentGroup9(MSConsDocument document, int laufendeNr,String obis)
	{
		super(document);
		this.laufendeNr = laufendeNr;
		this.obis = obis;
	}
	
	
	private String getLin()
	{
		lin = "LIN+"+getLaufendeNr();
		return lin;
	}
	
	
	private String getPia() throws Exception
	{
		if(getObis()!=null)
		{
			// replaceAll treats ":" as a regex and turns the replacement \\?: into a literal ?:,
			// escaping each colon with the EDIFACT release character. For example, 1-1:1.29.0
			// becomes PIA+5+1-1?:1.29.0:SRW.
			pia = "PIA+5+"+getObis().replaceAll(":", "\\?:")+":SRW";
		}
		else
		{
			throw new Exception("Error: getObis() null");
		}
		return pia;
	}


	
	public int getLaufendeNr()
	{
		return laufendeNr;
	}


	public void setLaufendeNr(int laufendeNr)
	{
		this.laufendeNr = laufendeNr;
	}


	private String getObis()
	{
		return obis;
	}


	public void setObis(String obis)
	{
		this.obis = obis;
	}




	@Override
	public void createParts() throws Exception
	{
		partList.clear();
		
		partList.add(getLin());
		partList.add(getPia());

	}
}
