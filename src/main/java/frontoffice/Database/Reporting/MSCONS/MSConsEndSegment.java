/*
 * Renders the closing UNT and UNZ lines. UNT carries a segment count of 0 until setCountCRC
 * rewrites it. That call replaces the first entry of partList, so createParts must have run before
 * it; a later createParts rebuilds the lines from unt and keeps the count.
 */
package frontoffice.Database.Reporting.MSCONS;

public class MSConsEndSegment extends MSConsSegment {

	String unt = "UNT+0+294424-1";
	String unz = "UNZ+1+294424";

	int countCRC = 0;

	public MSConsEndSegment(MSConsDocument document) {
		super(document);
	}

	public void setCountCRC(int count) {
		this.unt = "UNT+" + count + "+294424-1";
		partList.set(0, unt);
	}

	public String getUnt() {
		return unt;
	}

	public void setUnt(String unt) {
		this.unt = unt;
	}

	public String getUnz() {
		return unz;
	}

	public void setUnz(String unz) {
		this.unz = unz;
	}

	@Override
	public void createParts() throws Exception {
		partList.clear();
		partList.add(getUnt());
		partList.add(getUnz());
	}

}
