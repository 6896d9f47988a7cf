/*
 * Holds the data of one licence as a serializable bean: name, description, contract number, expiry
 * date, channel count (40 by default), customer and type ids, and web and demo flags.
 * LicenceUpdateCheck hashes the name, so an update code is bound to it. Any date in the first
 * three hours after the epoch counts as no date, both when set and when read. getOrt, getStrasse
 * and getFirma read labelled values out of the free-text description.
 */
package frontoffice.Database.Licence;

import java.io.Serializable;
import java.util.Date;

public class LicenceObject implements Serializable{

	private static final long serialVersionUID = -5497676886485478106L;
	private String name = null;
	private String description = null;
	private String contractNr = null;
	private Date validTill = null;
	private int channelCount = 40;
	private int customerID = 0;
	private int foTypeID = 0;
	private boolean webActive = false;
	private boolean isDemo = false;
	public LicenceObject() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setValidTill(Date validTill) {
		// 1000*60*60*3 is 10,800,000 ms, three hours past the epoch, so an earlier date such as
		// one stored as zero is kept as null.
		if (validTill!=null && validTill.getTime()<(1000*60*60*3)){
			this.validTill = null;
		} else
			this.validTill = validTill;
	}

	public Date getValidTill() {
		// Applies the setter's rule to a value that reached the field some other way, clearing the
		// field as well as returning null.
		if (validTill!=null && validTill.getTime()<(1000*60*60*3)){
			validTill=null;
		}
		return validTill;
	}

	public int getCustomerID() {
		return customerID;
	}
	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}
	public boolean isWebActive() {
		return webActive;
	}
	public void setWebActive(boolean webActive) {
		this.webActive = webActive;
	}
	public boolean isDemo() {
		return isDemo;
	}
	public void setDemo(boolean isDemo) {
		this.isDemo = isDemo;
	}
	public int getChannelCount() {
		return channelCount;
	}
	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public String getContractNr() {
		return contractNr;
	}
	
	public void setContractNr(String contractNr) {
		this.contractNr = contractNr;
	}
	public int getFOTypeID() {
		return foTypeID;
	}
	public void setFOTypeID(int foTypeID) {
		this.foTypeID = foTypeID;
	}

	
	
	/**
	 * Returns the text after "Ort: " up to the next carriage return, trimmed. For example, "Ort:
	 * Bern \r\n" gives "Bern". It returns null when the description is null, lacks the label, or
	 * has no "\r" after it, so a label on the final line with no trailing "\r" gives null.
	 */
	public String getOrt(){
		String ret = null;
		if (description!=null){
			String search = "Ort: ";
			int i = description.indexOf(search);
			if (i>=0){
				int e = description.indexOf("\r", i);
				if (e>0) ret = description.substring(i+search.length(), e).trim();
			}
		}
		return ret;
	}

	/**
	 * Same lookup as getOrt, for the label "Strasse: ".
	 */
	public String getStrasse(){
		String ret = null;
		if (description!=null){
			String search = "Strasse: ";
			int i = description.indexOf(search);
			if (i>=0){
				int e = description.indexOf("\r", i);
				if (e>0) ret = description.substring(i+search.length(), e).trim();
			}
		}
		return ret;
	}

	/**
	 * Same lookup as getOrt, for the label "Firma: ".
	 */
	public String getFirma(){
		String ret = null;
		if (description!=null){
			String search = "Firma: ";
			int i = description.indexOf(search);
			if (i>=0){
				int e = description.indexOf("\r", i);
				if (e>0) ret = description.substring(i+search.length(), e).trim();
			}
		}
		return ret;
	}

	
}
