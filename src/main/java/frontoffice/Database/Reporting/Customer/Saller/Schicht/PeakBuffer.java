/*
 * Smooths a series by pulling each point onto the dominant level around it. list() visits each
 * point, and getAVG groups up to 16 neighbouring values into bands and averages the fullest band.
 * Points within the tolerance of that average become new points holding it, and all others pass
 * through unchanged.
 */
package frontoffice.Database.Reporting.Customer.Saller.Schicht;

import frontoffice.Database.Debug;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;
import java.util.HashMap;

public class PeakBuffer
	{
	ArrayList<TimeValue> list=null;
	double toleranz=0;
	boolean valid=false;
	boolean validBefore=false;
	
	public PeakBuffer(ArrayList<TimeValue> list,double toleranz) 
		{
		this.list=list;
		this.toleranz=toleranz;
		}
	// groups the values around index into buckets and averages the largest bucket
	private Double getAVG(int index)
		{
		Double ret=null;
		ArrayList<TimeValue> myList=new ArrayList<TimeValue>();
		// The window runs from 7 before index to 8 after and is shifted back near the end, e.g.
		// index 3 of 10 points covers 0 to 9.
		int startIndex=index-7;
		if (startIndex<0) startIndex=0;
		int endIndex=startIndex+15;
		if (endIndex>=list.size())
			{
			endIndex=list.size()-1;
			startIndex=endIndex-15;
			if (startIndex<0) startIndex=0;
			}
		HashMap<Integer,ArrayList<TimeValue> > map=new HashMap<Integer,ArrayList<TimeValue> >();
		ArrayList<TimeValue> tvList=null;
		TimeValue tv=null;
		int key=0;
		for (int i=startIndex;i<=endIndex;i++)
			{
			tv=list.get(i);
			// Bands are 2*toleranz wide: with tolerance 5, 123 gives 12.3 and key 12, the band for
			// 120 to 129.
			key=(int)((Math.round(tv.getValue())/toleranz)/2.0);
			tvList=map.get(key);
			if (tvList==null)
				{
				tvList=new ArrayList<TimeValue>();
				map.put(key,tvList);
				}
			tvList.add(tv);
			}
		int maxSize=0;
		tvList=null;
		for (Integer k:map.keySet())
			{
			// Ties keep whichever band the HashMap yields first.
			if (map.get(k).size()>maxSize)
				{
				maxSize=map.get(k).size();
				tvList=map.get(k);
				}
			}
		double sum=0;
		if ((tvList!=null)&&(tvList.size()>0))
			{
			for (TimeValue t:tvList) sum+=t.getValue();
			ret=sum/tvList.size();
			return ret;
			}
		if (myList.size()>0)
			{
			for (TimeValue t:myList) sum+=t.getValue();
			ret=sum/myList.size();
			return ret;
			}
		return ret;
		}
	public boolean isOK(double o,double d)
	{
	boolean ret=false;
	// Inclusive: o 100 with tolerance 5 accepts 95 to 105.
	if ((d>=o-toleranz)&&(d<=o+toleranz)) ret=true;
	return ret;
	}
	public boolean isValid() { return valid; }
	public void setValid(boolean valid) { this.valid=valid; }
	public ArrayList<TimeValue> list()
		{
		Thread.dumpStack();
		ArrayList<TimeValue> myList=new ArrayList<TimeValue>();
		TimeValue tv;
		Double avg=null;
		int index=0;
		for (TimeValue t:list)
			{
			tv=t;
			avg=getAVG(index);
			Debug.println("avg:"+avg);
			if ((avg!=null)&&(isOK(avg,tv.getValue()))) myList.add(new TimeValue(tv.getTime(),avg.doubleValue()));
			else myList.add(tv);
			index++;
			}
		return myList;
		}
	public void setList(ArrayList<TimeValue> list) { this.list=list; }
	}
