/*
 * Turns one list of time-stamped readings into MSCONS segment strings in partList. Each value gets
 * one QTY segment, plus a status segment or a start and end DTM pair, depending on the type chosen
 * at construction. createParts clears partList and dispatches on that type, and every variant
 * formats its quantities through format, which shares one lazily built NumberFormat.
 */
package frontoffice.Database.Reporting.MSCONS;

import frontoffice.Util.TimeValue;

import java.text.NumberFormat;
import java.util.ArrayList;

public class MSConsSegmentGroup10 extends MSConsSegment
{
	public static int TYPE_SIMPLE = 1;
	public static int TYPE_WITH_STATE = 2;
	public static int TYPE_WITH_FROM_TILL = 3;
	
	NumberFormat nf = null;
	
	int type = 0;
	ArrayList<TimeValue> valueList = null;
	
	int period = 0;
	String unit = null;


	/**
	 * Copies the list into a new ArrayList holding the same TimeValue objects, so later adds or
	 * removes on the caller's list do not reach it. It also uppercases unit, which must not be
	 * null; for example, kWh becomes KWH.
	 */
	public MSConsSegmentGroup10(MSConsDocument document, int type,String unit,int period,ArrayList<TimeValue> list)
	{
		super(document);
		this.type = type;
		this.period = period;
		this.unit = unit.toUpperCase();
		valueList = new ArrayList<TimeValue>(list);
	}
	
	
	public void setValues(ArrayList<TimeValue> list)
	{
		valueList = new ArrayList<TimeValue>(list);
	}
	
	
	@Override
	public void createParts()  throws Exception
	{
		// A type that matches none of the three constants leaves partList empty.
		partList.clear();
		if(type == TYPE_SIMPLE)
		{
			createPartsSimple();
		}
		else
			if(type == TYPE_WITH_STATE)
			{
				createPartsWithState();
			}
			else
				if(type == TYPE_WITH_FROM_TILL)
				{
					createPartsWithFromTill();
				}
	}
	
	
	
	public NumberFormat getNF()
	{
		if(nf == null)
		{
			// Built once per instance with the default locale's symbols, exactly three decimals
			// and no grouping separators.
			nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(3);
			nf.setMinimumFractionDigits(3);
			nf.setGroupingUsed(false);
		}
		return nf;
	}
	
	
	public void createPartsSimple() throws Exception
	{
		for(TimeValue t : valueList)
		{
			partList.add("QTY+46:"+format(t.getCorrectedValue())+":"+unit);
		}
	}
	
	
	public void createPartsWithState() throws Exception
	{
		for(TimeValue t : valueList)
		{
			partList.add("QTY+46:"+format(t.getCorrectedValue())+":"+unit);
			partList.add("STS+6+"+t.getCorrectedType()+":293");
		}
	}
	
	
	
	public String format(double value)
	{
		String ret = getNF().format(value);
		// Example: 1234.5 gives 1234.500 in a locale that uses a dot, which ends as 1234,500. A
		// locale that already uses a comma passes through unchanged.
		ret = ret.replace('.', ',');
		return ret;
	}
	
	
	public void createPartsWithFromTill() throws Exception
	{
		// The period is in minutes. Zero or a negative value would put each start at or after its
		// end, so it is rejected before any segment is added.
		if(getPeriod()<=0)
		{
			throw new Exception("Error: getPeriodLong() 0");
		}
		// Cast to long before multiplying so a large period cannot overflow int; 15 minutes gives
		// 900000 ms.
		long periodLong = ((long)getPeriod()*60*1000);
		for(TimeValue t : valueList)
		{
			partList.add("QTY+46:"+format(t.getCorrectedValue())+":"+unit);
			// Each value's time marks its interval end, so the start lies one period earlier; getDate
			// already ends with the released offset.
			partList.add("DTM+163:"+getDate(t.getTime()-periodLong)+":303");
			partList.add("DTM+164:"+getDate(t.getTime())+":303");
		}
	}




	public int getPeriod() {
		return period;
	}


	public void setPeriod(int period) {
		this.period = period;
	}
	
}
