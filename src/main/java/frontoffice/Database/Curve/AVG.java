/*
 * Keeps a running sum and count, seeded by the first value, and returns their mean.
 */
package frontoffice.Database.Curve;

class AVG {
	double sum=0;
	int count=0;
	
	public AVG(double value){
		this.sum=value;
		this.count=1;
	}
	public void add(double value){
		this.sum+=value;
		this.count++;
	}
	public double getAvg(){
		return sum/((double)count);
	}
}
