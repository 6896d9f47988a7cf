/*
 * Turns a list of timed readings into stored entries whose values are zero or negative, then
 * answers window queries over them. init picks one of two builds by the constructor flag: keep
 * each reading with its sign forced negative, or store the change between consecutive readings.
 * list() and getSumMinus keep only entries whose time is after the window start and at or before
 * its end.
 */
package frontoffice.Database.Reporting.Customer.Saller.Schicht;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;

public class SumBuffer {
	
	ArrayList<TimeValue> list=new ArrayList();
	ArrayList<RangeValue> rangeList = new ArrayList();
	long from=0;
	long till=0;
	double toleranz=0;
	boolean not_calc_dif=false;
	
	public SumBuffer(boolean not_calc_dif,double toleranz){
		this.not_calc_dif=not_calc_dif;
		this.toleranz=toleranz;
	}
	
	public void init(ArrayList<TimeValue> initList,long from,long till ){
		
		if (not_calc_dif){
			initDefault( initList, from, till );
		}
		else{
			initCalcDif( initList, from, till );
		}
	}
	/**
	 * Stores the caller's TimeValue objects themselves, so flipping a positive value also changes
	 * the input list; zero and negative values pass unchanged.
	 */
	public void initDefault(ArrayList<TimeValue> initList,long from,long till){
		this.from=from;
		this.till=till;
		list.clear();
		TimeValue t=null;
		for (int i=0;i<initList.size();i++){
			t=initList.get(i);
			//daten liegen bei mengen immer negativ vor
			if (t.getValue()>0){
				t.setValue(t.getValue()*(-1));
			}
			list.add(t);
		}
	}

	/**
	 * Yields one entry per reading after the first, so fewer than two readings leave the list
	 * empty. With toleranz 1 and readings 100, 97, 97.5, the drop of -3 is kept as -3, and the
	 * rise of 0.5 becomes value 0 with 0.5 as second value; a drop of -0.5 would become 0.
	 */
	public void initCalcDif(ArrayList<TimeValue> initList,long from,long till){
		this.from=from;
		this.till=till;
		list.clear();
		
		if (initList.size()>1){
			
			TimeValue t=null;
			TimeValue entry=null;
			double before=0.0;
			double dif=0.0;
			for (int i=0;i<initList.size();i++){
				t=initList.get(i);
				if (i>0){
					dif=t.getValue()-before;
					if (dif<0){
						if (dif<-toleranz){
							entry=new TimeValue(t.getTime(), dif);
						}
						else{
							entry=new TimeValue(t.getTime(),0.0);
						}
						Debug.println(Toolbox.getTimeString(entry.getTime()) + " " + entry.getValue() + "  " + toleranz + " dif: " + dif);
						list.add(entry);
					}
					else{
						entry=new TimeValue(t.getTime(),0.0);
						entry.setSecValue(dif);
						list.add(entry);
					}
				}
				before=t.getValue();
			}			
		}
		return;
	}

	
	/**
	 * Returns a new list, but it holds the same entry objects as the buffer.
	 */
	public ArrayList<TimeValue> list(){
		ArrayList<TimeValue> ret=new ArrayList<TimeValue>();
		for (TimeValue t:list){
			if (t.getTime()>from && t.getTime()<=till){
				ret.add(t);
			}
		}
		return ret;
	}
	
	/**
	 * Negates the sum so stored drops come out positive; entries -3 and -2 inside the window give
	 * 5.
	 */
	public double getSumMinus(long start, long end) {
		double ret=0;
		for (TimeValue t:list){
			if (t.getTime()>start && t.getTime()<=end){				
				ret-=t.getValue();
			}
		}
		return ret;
	}

	public ArrayList<RangeValue> ranges(){
		return this.rangeList;
	}
	
}
