/*
 * Builds forecast TimeValues that look ahead from the reference time calcFrom. Without a curve it
 * projects measured history forward a week at a time. calc folds up to four past weeks into a
 * weighted average for each time-of-week slot and scales it by the trend between the two latest
 * weeks. calcValuesWithoutCurve then reruns calc on its own output until till is reached. With a
 * curve, the curve is expanded over the requested range and scaled so its sum matches recently
 * measured values. calcValues picks one of the two paths and can then apply the power factor.
 */
package frontoffice.Database.Curve;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

public class CalcPrognose {
	/**
	 * Holds the history last read by calcValuesWithoutCurve.
	 */
	ArrayList<TimeValue> basicList=null;
	Curve curve=null;
	TimeValueInterface timeValueInterface=null;
	/**
	 * Reference time that every history lookup counts back from.
	 */
	long calcFrom=0;
	
	public CalcPrognose(Curve curve,TimeValueInterface timeValueInterface,long calcFrom){
		this.curve=curve;
		this.timeValueInterface=timeValueInterface;
		this.calcFrom=calcFrom;
	}
	/**
	 * Needs at least one value, and callers pass more than two. The first and last entries are
	 * rounded in place. Returns null unless the two latest weeks both held values and their counts
	 * differ by less than 10%.
	 */
	private ArrayList<TimeValue> calc(ArrayList<TimeValue> basicList){
		ArrayList<TimeValue> resultList=null;
		TimeValue first=basicList.get(0);
		first.round15Min();
		TimeValue last=basicList.get(basicList.size()-1);
		last.round15Min();
		
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(last.getTime());
		long from=0,till=0;
		
		CalcSum calcSum=null;
		long time=0;
		TreeMap<Long, CalcSum> map = new TreeMap<Long, CalcSum>();
		// Weight 4 is the latest week and 1 is the fourth week back; index 0 stays unused.
		int w=4;
		double trend[]=new double[w+1];
		int count[]=new int[w+1];
		// Go back week by week; more recent weeks get a higher weight w
		while((c.getTimeInMillis()>first.getTime())&&(w>0)){
			trend[w]=0;
			count[w]=0;
			till=c.getTimeInMillis();
			c.add(Calendar.WEEK_OF_YEAR, -1);
			from=c.getTimeInMillis();
			for(TimeValue v:basicList){
				if ((v.getTime()>from)&&(v.getTime()<=till)){
					v.round15Min();
					// The offset lies in (0, one week]. Values at the same offset in different
					// weeks share one CalcSum.
					time=v.getTime()-from;
					calcSum=map.get(time);
					if (calcSum==null){
						calcSum=new CalcSum();
						map.put(time, calcSum);
					}
					calcSum.add(w,v.getValue());
					trend[w]+=v.getValue();
					count[w]++;
				}
			} // End for v
			w--;
		} // End while
		// w below 3 means weeks 4 and 3 were both scanned.
		if ((w<3)&&(count[3]>0)&&(count[4]>0)){
			double p=(double)count[4]/(double)count[3];
			Debug.println("Count:"+count[4]+" / "+count[3]+" P:"+p);
			if ((p>0.9)&&(p<1.1)){
				// Trend between the latest week and the one before, e.g. sums of 1050 and 1000
				// give 1.05.
				double f=trend[4]/trend[3];
				Debug.println("Faktor:"+f);
				TimeValue avg=null;
				resultList=new ArrayList<TimeValue>();
				for(Long t:map.keySet()){
					// The weighted slot average is scaled by the trend and moved past the last
					// measured time. For example, 10, 12, 8 and 6 with weights 4..1 give 98/10 =
					// 9.8, and 9.8 times 1.05 gives 10.29.
					avg=new TimeValue(t+last.getTime(),map.get(t).getAVG()*f);
					resultList.add(avg);
				} // End for t
				TimeValue.sortByTime(resultList);
				if (resultList.size()>2){
					// Averages the first forecast value with the last measurement so the two
					// series join smoothly.
					resultList.get(0).setValue((resultList.get(0).getValue()+last.getValue())/2.0);
				}
			} // End if p
		} // End if count
		return resultList;
	}
	public ArrayList<TimeValue> calcValues(boolean power,int period,long from,long till){
		ArrayList<TimeValue> list=null;
		if (this.curve==null){
			list=calcValuesWithoutCurve(from,till);
		}else{
			list=calcValuesWithCurve(period,from,till);
		}
		
		if (power){
			double f=timeValueInterface.getPowerFactor();
			for(TimeValue t:list){
				// Keeps the unscaled corrected value in sum before value and corrected value are
				// multiplied by the factor.
				t.setSum(t.getCorrectedValue());
				t.setCorrectedValue(t.getCorrectedValue()*f);
				t.setValue(t.getValue()*f);
			}
			return list;
		}else{
			return list;
		}
	}
	public ArrayList<TimeValue> calcValuesWithoutCurve(long from,long till){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(this.calcFrom);
		c.add(Calendar.MONTH, -1);
		
		// Reading starts one month before calcFrom, which covers the four weeks calc looks back
		// over.
		this.basicList=timeValueInterface.timeValues(c.getTimeInMillis(),till);
		
		ArrayList<TimeValue> startList=null;
		if ((this.basicList!=null)&&(this.basicList.size()>2)){
			startList=calc(this.basicList);
			if (startList!=null){
				ArrayList<TimeValue> bufferList=new ArrayList<TimeValue>(startList);
				ArrayList<TimeValue> myList=new ArrayList<TimeValue>();
				myList.addAll(basicList);
				// Each pass appends the previous forecast to the history so calc can project one
				// more week from it. The loop stops when a pass returns null or the forecast
				// reaches till.
				while((bufferList!=null)&&(startList.get(startList.size()-1).getTime()<till)){
					myList.addAll(bufferList);
					bufferList=calc(myList);
					if (bufferList!=null){
						startList.addAll(bufferList);
					}
				}
				// Keep only the values inside (from, till]
				myList.clear();
				for(TimeValue t:startList){
					if ((t.getTime()>till)||(t.getTime()<=from)){
						myList.add(t);
					}
				}
				startList.removeAll(myList);
			}else{
				startList=new ArrayList<TimeValue>();
			}
		}else{
			startList=new ArrayList<TimeValue>();
		}
		return startList;
	}
	public ArrayList<TimeValue> calcValuesWithCurve(int period,long from,long till){
		ArrayList<TimeValue> myList=new ArrayList<TimeValue>();
		ArrayList<TimeValue> basicList=getBasicList(period);
		
		Debug.println("From:"+Toolbox.getTimeString(from)+" "+Toolbox.getTimeString(till)+" "+basicList.size());
		
		if (basicList.size()>0){
			// Starts one period before the first measured stamp; period is in seconds, so it is
			// multiplied by 1000.
			long myFrom=basicList.get(0).getTime()-(long)period*1000;
			long myTill=basicList.get(basicList.size()-1).getTime();

			double mySum=0;
			for(TimeValue t:basicList){
				mySum+=t.getValue();
			}
	
			ArrayList<TimeValue> curveList=CurveExpandHandler.expand(curve, myFrom, myTill,period);
			double curveSum=0;
			for(TimeValue t:curveList){
				curveSum+=t.getValue();
			}
			
			Debug.println("mySum:"+mySum+" curveSum:"+curveSum);

			// Scale the curve so that it matches the measured sum
			myList=CurveExpandHandler.expand(curve, from, till,period);
			// For example, a measured sum of 500 against a curve sum of 400 gives 1.25.
			double f=mySum/curveSum;
			for(TimeValue t:myList){
				t.setValue(t.getValue()*f);
			}
		} // Ende If basicList>0
		return myList;
	}
	/**
	 * Steps back from calcFrom and fetches again until enough values return or nine fetches have
	 * been made, and each fetch replaces the list. After the first one-unit window, every window
	 * spans two units and lies two units further back, e.g. days [T-1,T], [T-3,T-1], [T-5,T-3].
	 * The minimum counts are 90 for day types, 500 for week types, 800 for month types and 100 for
	 * all others.
	 */
	public ArrayList<TimeValue> getBasicList(int period){
		long myTill=this.calcFrom;
		Calendar c=Calendar.getInstance();
		ArrayList<TimeValue> basicList=new ArrayList<TimeValue>();
		c.setTimeInMillis(this.calcFrom);
		
		
		int tryCount=0;
		if ((this.curve.getType()==Curve.TYPE_DAY_15MIN)||(this.curve.getType()==Curve.TYPE_DAY_HOUR)){
			while((basicList.size()<90)&&(++tryCount<10)){
				c.add(Calendar.DAY_OF_YEAR, -1);
				basicList=this.timeValueInterface.timeValues(period,c.getTimeInMillis(),myTill);
				myTill=c.getTimeInMillis();
				c.add(Calendar.DAY_OF_YEAR, -1);
			}
		}else{
			if ((this.curve.getType()==Curve.TYPE_WEEK_15MIN)||(this.curve.getType()==Curve.TYPE_WEEK_HOUR)||(this.curve.getType()==Curve.TYPE_WEEK_DAY)){
				while((basicList.size()<500)&&(++tryCount<10)){
					c.add(Calendar.WEEK_OF_YEAR, -1);
					basicList=this.timeValueInterface.timeValues(period,c.getTimeInMillis(),myTill);
					myTill=c.getTimeInMillis();
					c.add(Calendar.WEEK_OF_YEAR, -1);
				}
			}else{
				if ((this.curve.getType()==Curve.TYPE_MONTH_15MIN)||(this.curve.getType()==Curve.TYPE_MONTH_HOUR)||(this.curve.getType()==Curve.TYPE_MONTH_DAY)){
					while((basicList.size()<800)&&(++tryCount<10)){
						c.add(Calendar.MONTH, -1);
						basicList=this.timeValueInterface.timeValues(period,c.getTimeInMillis(),myTill);
						myTill=c.getTimeInMillis();
						c.add(Calendar.MONTH, -1);
					}
				}else{
					while((basicList.size()<100)&&(++tryCount<10)){
						c.add(Calendar.MONTH, -1);
						basicList=this.timeValueInterface.timeValues(period,c.getTimeInMillis(),myTill);
						myTill=c.getTimeInMillis();
						c.add(Calendar.MONTH, -1);
					}
				}
			}
		}
		return basicList;
	}
	public static void main(String[] args) {

    }
}
