/*
 * Holds one load value with its load number, which pcpLoadSets stores already shifted by
 * LOADNRDIF.
 */
package frontoffice.Database.PeakControl;

public class PCPLoadData {

	int loadNr=0;
	double value=0;

	public int getLoadNr() {
		return loadNr;
	}

	public void setLoadNr(int loadNr) {
		this.loadNr = loadNr;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

}
