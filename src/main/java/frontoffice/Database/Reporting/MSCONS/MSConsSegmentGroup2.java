/*
 * Builds the party section of an MSCONS message as segment strings: a sender NAD, a recipient NAD,
 * a third NAD for the network operator only when it differs from the sender, and the UNS section
 * separator. createParts rebuilds partList from scratch on each call. Each NAD getter throws an
 * Exception when the party it checks is null, instead of emitting a segment.
 */
package frontoffice.Database.Reporting.MSCONS;

public class MSConsSegmentGroup2 extends MSConsSegment
{

	String nadMS = null;
	String nadMR = null;
	String nadDDE = null;
	String uns = null;
	
	String netzBetreiber = null;
	String empfaenger = null;
	String sender = null;

	public MSConsSegmentGroup2(MSConsDocument document,String sender,String empfaenger, String netzBetreiber)
	{
		super(document);
		this.netzBetreiber = netzBetreiber;
		this.empfaenger = empfaenger;
		this.sender = sender;
	}


	/**
	 * Throws when getNetzBetreiber() is null, while the segment text itself takes its identifier
	 * from getSender(), with code list 293.
	 */
	public String getNadMS() throws Exception
	{
		if(getNetzBetreiber()!=null)
		{
			nadMS = "NAD+MS+"+getSender()+"::293";
		}
		else
		{
			throw new Exception("Error: getNetzBetreiber() null");
		}
		


		return nadMS;
	}
	
	
	public String getNadMR() throws Exception
	{
		if(getEmpfaenger()!=null)
		{
			nadMR = "NAD+MR+"+getEmpfaenger()+"::9";
		}
		else
		{
			throw new Exception("Error: getLieferant() null");
		}
		return nadMR;
	}
	

	public String getNadDDE() throws Exception
	{
		if(getNetzBetreiber()!=null)
		{
			nadDDE = "NAD+DDE+"+getNetzBetreiber()+"::9";
		}
		else
		{
			throw new Exception("Error: getNetzBetreiber() null");
		}
		return nadDDE;
	}

	
	public String getUns()
	{
		uns = "UNS+D";
		return uns;
	}
	

	
	public String getNetzBetreiber()
	{
		return netzBetreiber;
	}



	public void setNetzBetreiber(String netzBetreiber)
	{
		this.netzBetreiber = netzBetreiber;
	}





	public String getEmpfaenger()
	{
		return empfaenger;
	}



	public void setEmpfaenger(String empfaenger)
	{
		this.empfaenger = empfaenger;
	}





	@Override
	public void createParts() throws Exception
	{
		partList.clear();

		partList.add(getNadMS());
		partList.add(getNadMR());
		
			// The comparison ignores case, so an operator equal to the sender in any spelling adds
			// no DDE segment. A null sender throws NullPointerException here.
			if(!getSender().equalsIgnoreCase(getNetzBetreiber()))
			{
				partList.add(getNadDDE());
			}
		partList.add(getUns());
	}


	public String getSender() {
		return sender;
	}


	public void setSender(String sender) {
		this.sender = sender;
	}


	
}
