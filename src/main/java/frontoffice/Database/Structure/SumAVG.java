/*
 * Accumulates a running sum and count; getAVG returns their quotient, or 0 when nothing was added.
 */
package frontoffice.Database.Structure;

class SumAVG {
	int count = 0;
	double sum = 0;
	public SumAVG () {
	}
	public void add (double value) {
		sum += value;
		count++;
	}
	public double getAVG () {
		double ret = 0;
		if (count > 0)
			ret = sum / count;
		return ret;
	}
}
