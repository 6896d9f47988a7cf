/*
 * Holds one timestamp and a fixed-size array of Double slots, all null until the caller sets them.
 */
package frontoffice.Database.Communication;

public class DataTableRow
{
	long time=0;

public long getTime()
{
	return time;
}

public void setTime(long time)
{
	this.time=time;
}

public Double[] getValue()
{
	return value;
}

public void setValue(Double[] value)
{
	this.value=value;
}

Double [] value=null;

public DataTableRow(long time,int size)
{
	this.time=time;
	// The size is fixed here, and each slot starts as null.
	value=new Double[size];
}

}
