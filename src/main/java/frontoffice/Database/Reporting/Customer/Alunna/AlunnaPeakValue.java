/*
 * Computes the min, max and average power and the raw sum over a time range for one time-value
 * source, for use as one ranking row. The constructor stores the source and the range and runs
 * init straight away, so the getters already hold the figures for that range. getName puts the
 * owning structure or device name in front of the source name.
 */
package frontoffice.Database.Reporting.Customer.Alunna;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;

public class AlunnaPeakValue {
	TimeValueInterface object = null;
	double minValue = 0;
	double maxValue = 0;
	double avgValue = 0;
	double sum = 0;
	long from = 0;
	long till = 0;
	public AlunnaPeakValue(TimeValueInterface object,long from,long till) {
		this.object = object;
		this.from = from;
		this.till = till;
		init();
		
	}
	
	/**
	 * Min, max and average are the raw values times the source's power factor, while sum stays
	 * unscaled. With values 2 and 4 and a factor of 1000, this gives min 2000, max 4000, average
	 * 3000 and sum 6. An empty range leaves every figure at 0.
	 */
	public void init() {
		ArrayList<TimeValue> list = object.timeValues(from, till);
		if (list.size()>0) {
			double powerFactor =  object.getPowerFactor();
			minValue = list.get(0).getValue()*powerFactor;
			maxValue = minValue;
			sum = 0;
			double v = 0;
			double sumPower = 0;
			for(TimeValue t:object.timeValues(from, till)) {
				v = t.getValue()*powerFactor;
				if (v  < minValue) {
					minValue = v;
				}
				if (v > maxValue) {
					maxValue = v;
				}
				sum = sum + t.getValue();
				sumPower = sumPower + v;
			}

			avgValue = sumPower / list.size();
		}
	}
	public TimeValueInterface getObject() {
		return object;
	}
	public String getName() {
		String ret = object.getName();
		if (object instanceof StructureDataSource) {
			StructureDataSource s = (StructureDataSource) object;
			ret =  s.getStructure().getName()+"/"+s.getName();
		}else if (object instanceof Channel){
			Channel s = (Channel) object;
			ret =  s.getDevice().getName()+"/"+s.getName();			
		}
		return ret;
	}
	public String getPowerUnit() {
		return object.getPowerUnit();
	}
	public String getUnit() {
		return object.getUnit();
	}
	
	/**
	 * Only replaces the source; the stored figures are not recomputed until init runs again.
	 */
	public void setObject(TimeValueInterface object) {
		this.object = object;
	}
	public double getMinValue() {
		return minValue;
	}
	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}
	public double getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}
	public double getAvgValue() {
		return avgValue;
	}
	public void setAvgValue(double avgValue) {
		this.avgValue = avgValue;
	}

	public double getSum() {
		return sum;
	}
	public void setSum(double sum) {
		this.sum = sum;
	}
}
