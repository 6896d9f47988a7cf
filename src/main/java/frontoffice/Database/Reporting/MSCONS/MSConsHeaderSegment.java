/*
 * Renders the opening lines of the document in the order UNA, UNB, UNH, BGM and DTM. The UNB line
 * embeds the sender and the recipient, the BGM line the message number, and the DTM line the
 * current time from getDate(). Each getter rebuilds its text on every call, so changing sender or
 * recipient before createParts changes the output.
 */
package frontoffice.Database.Reporting.MSCONS;

public class MSConsHeaderSegment extends MSConsSegment {

	String unaText = null;

	String unbText = null;

	String unhText = null;

	String bgmText = null;

	String dtmText = null;

	String cuxText = null;

	String sender = null;

	String empfaenger = null;

	String nachrichtenNr = null;

	public MSConsHeaderSegment(MSConsDocument document, String sender,
			String empfaenger, String nachrichtenNr) {
		super(document);
		this.sender = sender;
		this.empfaenger = empfaenger;
		this.nachrichtenNr = nachrichtenNr;

	}

	private String getUnaText() {

		unaText = "UNA:+,?";
		return(unaText);
	}

	/**
	 * Both parties are required: a null sender or recipient raises an exception, which also stops
	 * MSConsDocument.create.
	 */
	private String getUnbText() throws Exception {
		if((getSender() == null) || (getEmpfaenger() == null)) {
			throw(new Exception("Error: getSender():" + getSender() + " getEmpfaenger():" + getEmpfaenger()));
		}
		unhText = "UNB+UNOC:3+" + getSender() + ":14+" + getEmpfaenger() + ":ZZ+070917:0910+294424++LG++1";

		return(unhText);
	}

	private String getUnhText() {
		unhText = "UNH+294424-1+MSCONS:D:04B:UN:2.0c";
		return(unhText);
	}

	private String getBgmText() {
		bgmText = "BGM+7+" + nachrichtenNr + "+9";
		return(bgmText);
	}

	private String getDtmText() {
		dtmText = "DTM+137:" + getDate() + ":203";
		return(dtmText);
	}

	public String getCuxText() {
		return cuxText;
	}

	/**
	 * Clears the list first, so repeated calls do not duplicate lines.
	 */
	@Override
	public void createParts() throws Exception {
		partList.clear();
		partList.add(getUnaText());
		partList.add(getUnbText());
		partList.add(getUnhText());
		partList.add(getBgmText());
		partList.add(getDtmText());

	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getEmpfaenger() {
		return empfaenger;
	}

	public void setEmpfaenger(String empfaenger) {
		this.empfaenger = empfaenger;
	}

}
