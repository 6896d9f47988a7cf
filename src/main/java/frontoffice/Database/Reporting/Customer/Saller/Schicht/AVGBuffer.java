/*
 * Turns a series of time points into flat level ranges. init smooths the input through PeakBuffer
 * and flags every step under 10 as stable. Points in stable runs of at least 31 get the run's
 * average and all other points get zero. Equal nonzero stretches become RangeValue spans, which
 * are merged, widened over gaps and clipped to the from–till window. list() and ranges() only read
 * what init leaves in the fields, so init must run first.
 */
package frontoffice.Database.Reporting.Customer.Saller.Schicht;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;

public class AVGBuffer
	{		
	/**
	 * Derived points from init; the first input point has no predecessor, so it never gets a copy
	 * here.
	 */
	ArrayList<TimeValue> list=new ArrayList<TimeValue>();
	ArrayList<RangeValue> rangeList=new ArrayList<RangeValue>();
	/**
	 * Window bounds: list() keeps times in (from, till], and the kept ranges are clipped to [from,
	 * till].
	 */
	long from=0;
	long till=0;
	
	public AVGBuffer() 
		{
		}

	
	
	/**
	 * An empty list comes back as is; otherwise the tolerance follows the mean, e.g. a mean of
	 * 2000 gives 20 and a mean of 8000 gives 80, which becomes 50.
	 */
	public static ArrayList<TimeValue> removePeaks(ArrayList<TimeValue> initList)
	{
	    if (initList.size()>0)
	    {
		double sum=0;
		for (TimeValue t:initList) sum+=t.getValue();
		double avg=sum/initList.size();
		// tolerance is 1% of the average, capped at 50
		double toleranz=avg/100.0;
		if (toleranz>50) toleranz=50;
		PeakBuffer peaks=new PeakBuffer(initList,toleranz);
		return peaks.list();
	    }
	    else return initList;
	}
	
	public void init(ArrayList<TimeValue> initList,long from,long till)
		{	
		this.from=from;
		this.till=till;
		list.clear();
		// With zero or one point no flags or ranges are built, and list just holds the input.
		if (initList.size()>1)
			{
		    initList=removePeaks(initList);
		    
			TimeValue t=null;
			TimeValue point=null;
			double before=0;
			double diff=0;
			// mark points whose change from the previous value is below 10 as stable
			for (int i=0;i<initList.size();i++)
				{
				t=initList.get(i);
				if (i>0) 
					{
					diff=Math.abs(t.getValue()-before);
					if (diff<10) diff=1; else diff=0;
					point=new TimeValue(t.getTime(),t.getValue());
					point.setSecValue(diff);
					list.add(point);
					}
				before=t.getValue();
				}
			TimeValue t1=null;
			int count=0;
			int k=0,last=0;
			double sum=0;
			for (int i=0;i<list.size();i++)
				{
				t1=list.get(i);
				if (t1.getSecValue()>0)
					{
					count++;
					sum+=t1.getValue();
					// Writes the running count and average back over the whole current run, so
					// when a run ends all its points carry its full length and mean; e.g. 100,
					// 102, 101 all end with count 3 and average 101.
					for (k=i;k>=last;k--)
						{
						list.get(k).setSumCount(count);
						list.get(k).setSum(sum/count);
						}
					}
				else
					{
					count=0;
					sum=0;
					t1.setSumCount(0);
					// An unstable point starts the next run after itself; its count of 0 makes the
					// next pass zero it.
					last=i+1;
					}
				}
			// only stable runs of at least 31 points keep their average value
			for (int i=0;i<list.size();i++)
				{
				t1=list.get(i);
				if (t1.getSumCount()<31)
					{
					t1.setValue(0);
					}
				else t1.setValue(t1.getSum());
				}
			TimeValue beforeTV=null;
			RangeValue rangeValue=null;
			for (int i=0;i<list.size();i++)
				{
				t1=list.get(i);
				if (beforeTV!=null)
					{
					// A range opens only after a nonzero point and stays open while values match
					// exactly, which holds inside a run because its points share one average.
					if (rangeValue==null)
					    if (beforeTV.getValue()>0)
						{
						rangeValue=new RangeValue(beforeTV.getTime(),t1.getTime(),beforeTV.getValue());
						rangeList.add(rangeValue);
						}
					if (rangeValue!=null)
						{
						if (t1.getValue()!=rangeValue.getValue()) rangeValue=null;
						else rangeValue.setEndTime(t1.getTime());
						}
					}
				beforeTV=t1;
				}	
			// merge neighbouring ranges whose values differ by less than 5
			RangeValue rvBefore=null,r=null;
			for (int i=1;i<rangeList.size();i++)
				{
				rvBefore=rangeList.get(i-1);
				r=rangeList.get(i);
				if ((rvBefore.getValue()-5<r.getValue())&&(rvBefore.getValue()+5>r.getValue()))
				    {
				    double avg=(rvBefore.getValue()+r.getValue())/2.0;
				    rvBefore.setEndTime(r.getEndTime());
				    rvBefore.setValue(avg);
				    rangeList.remove(i);
				    // Stepping back compares the merged range with the next one too: 100 and 103
				    // give 101.5, which then merges with 106 into 103.75.
				    i--;
				    }
				Debug.println("t2:"+r.getValue()+" >"+Toolbox.getTimeString(r.getStartTime())+" - "+Toolbox.getTimeString(r.getEndTime()));
				}
			// close gaps between ranges by splitting them in the middle
			long deltaTime=0;
			long half=0;
			for (int i=1;i<rangeList.size();i++)
				{
				rvBefore=rangeList.get(i-1);
				r=rangeList.get(i);
				deltaTime=r.getStartTime()-rvBefore.getEndTime();
				if (deltaTime>1000)
					{
					// Both sides move by half the gap, e.g. 4000 moves each edge 2000; an odd gap
					// like 1001 leaves 1 uncovered.
					half=deltaTime/2;
					r.setStartTime(r.getStartTime()-half);
					rvBefore.setEndTime(rvBefore.getEndTime()+half);
					}
				}
			ArrayList<RangeValue> rangeListTemp=new ArrayList<RangeValue>();
			int index=0;
			for (RangeValue rv:rangeList)
			    {
			    if ((rv.getEndTime()>from)&&(rv.getStartTime()<till))
				{
				if (index>0)
				    {
				    // index counts every range, so sum is the step from the directly preceding
				    // range even if that range lies outside the window.
				    rv.setSum(rv.getValue()-rangeList.get(index-1).getValue());
				    }
				rangeListTemp.add(rv);
				}
			    index++;
			    }
			rangeList=rangeListTemp;
			if (rangeList.size()>0)
				{
				if (rangeList.get(0).getStartTime()<from) rangeList.get(0).setStartTime(from);
				if (rangeList.get(rangeList.size()-1).getEndTime()>till) rangeList.get(rangeList.size()-1).setEndTime(till);
				}
			}
		else list.addAll(initList);
		}
	public ArrayList<TimeValue> list()
		{
		ArrayList<TimeValue> ret=new ArrayList<TimeValue>();
		for (TimeValue t:list)
			{
			if ((t.getTime()>from)&&(t.getTime()<=till)) ret.add(t);
			}
		return ret;
		}
	/**
	 * Returns the field itself, not a copy.
	 */
	public ArrayList<RangeValue> ranges() { return rangeList; }
	}
