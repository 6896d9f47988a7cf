/*
 * Holds one timestamped row of doubles, one per name. isOK is true once setValue has been called
 * as many times as there are names, with repeated indexes counted too.
 */
package frontoffice.Database.Measure;

import java.util.Date;

class MPValue
{
	long time=0;
	double[] value=null;
	String[] name=null;
	int size=0;
	int count=0;
	
	MPValue(long time,String[] name)
	{
		this.time=time;
		this.name=name;
		this.size=name.length;
		value=new double[size];
	}
	public void setValue(int index,double v)
	{
		value[index]=v;
		count++;
	}
	public boolean isOK()
	{
		if(size==count)
		{
			return true;
		}
		return false;
	}

	public String toString()
	{
		String ret=new Date(time).toString();
		for(int i=0;i<name.length;i++)
		{
			ret=ret+" "+name[i]+"="+value[i];
		}
		return ret;
	}
}
