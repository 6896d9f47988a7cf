package frontoffice.Database.Reporting.MSCONS;

import frontoffice.Database.Toolbox;

import java.util.ArrayList;

/**
 * Base class for message segments. createParts must be called before parts() is read, because the
 * list starts empty.
 */
public abstract class MSConsSegment {
	public MSConsDocument document = null;

	protected ArrayList<String> partList = new ArrayList<String>();

	public MSConsSegment(MSConsDocument document) {
		this.document = document;
	}

	public ArrayList<String> parts() {
		return(partList);
	}

	public String getDate() {
		return(Toolbox.getCurrentTimeString("yyyyMMddHHmm"));
	}

	/**
	 * A positive zone offset's "+" is escaped as "?+", and the text is cut to 16 characters. Example:
	 * "200101011200+0100" becomes "200101011200?+0100" and then "200101011200?+01".
	 */
	public String getDate(long time) {
		String t =  Toolbox.getTimeString("yyyyMMddHHmmZ",time);
		t = t.replaceAll("\\+","\\?\\+");
		return(t.substring(0, 16));
	}

	public abstract void createParts() throws Exception;
}
