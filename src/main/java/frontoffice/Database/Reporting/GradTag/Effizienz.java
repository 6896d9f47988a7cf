/*
 * A plain holder pairing a computed efficiency factor with the weight it carries in a weighted
 * mean.
 */
package frontoffice.Database.Reporting.GradTag;

class Effizienz {

	/**
	 * Weighted-mean inputs: ReportGradTag sets factor to an efficiency value and gewichtung to
	 * that month's consumption.
	 */
	double factor = 0.0;
	double gewichtung = 0.0;

	public Effizienz(double pFactor, double pGewichtung) {
		factor = pFactor;
		gewichtung = pGewichtung;
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	public double getGewichtung() {
		return gewichtung;
	}

	public void setGewichtung(double gewichtung) {
		this.gewichtung = gewichtung;
	}

}
