/*
 * Sums added values and counts them; getAvgValue returns the mean, or 0 if none.
 */
package frontoffice.Database.Communication;

class MyValue {
int count=0;
double value=0;

public MyValue() {
	super();
}
public void addValue(double v)
{ 
	count++;
	value+=v;
}

public double getAvgValue ()
{
	if (count>0)
	{
  return value/count; 
	}
	else
	{
		return 0;
	}
}
  


}
