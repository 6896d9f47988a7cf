/*
 * Adds up weighted values and total weight, and getAVG returns their weighted mean.
 */
package frontoffice.Database.Curve;

class CalcSum {
	int count=0;
	double sum=0;
	public CalcSum(){}
	public void add(int weight,double value){
		count+=weight;
		sum+=value*(double)weight;
	}
	public double getAVG(){
		// Zero weight, whether from no add calls or weights that add to 0, yields 0 instead of a
		// division by zero.
		if (count>0){
			return sum/(double)count;
		}else{
			return 0;
		}
	}
}
