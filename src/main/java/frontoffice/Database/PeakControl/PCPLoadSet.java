/*
 * Groups the load values recorded at one timestamp together with their period; pcpLoadSets creates
 * one set per timestamp and adds values in query order.
 */
package frontoffice.Database.PeakControl;

import java.util.ArrayList;

public class PCPLoadSet {

	ArrayList<PCPLoadData> loadDataList=new ArrayList<PCPLoadData>();
	long time=0;
	int period=0;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public void addLoadData(PCPLoadData pcpLoadData){
		loadDataList.add(pcpLoadData);
	}

	public ArrayList<PCPLoadData> loadData(){
		return loadDataList; 
	}

	/**
	 * Linear search by load number that returns the first match, or null if there is none.
	 */
	public PCPLoadData getPCPLoadData(int channelNr){
		PCPLoadData ret=null;
			for(PCPLoadData d:loadDataList){
				if(d.getLoadNr()==channelNr){
					ret=d;
					break;
				}
			}
		return ret;
	}

}
