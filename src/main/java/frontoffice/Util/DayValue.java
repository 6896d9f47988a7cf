/*
 * A serializable record of six day statistics, set once in the constructor and read back by
 * getters, with a fixed serialVersionUID. It computes nothing itself, so avg is not checked
 * against work and count; they are only as consistent as the caller makes them.
 */
package frontoffice.Util;

import java.io.Serializable;

/**
 * Peak values of one day: the time of the highest value, the number of values, the lowest and the
 * highest power, the work (sum) and the average of the day.
 */
public class DayValue implements Serializable {

	private static final long serialVersionUID = 3907522934716391284L;

	long time=0;
	int count=0;
	double minPower=0d;
	double maxPower=0d;
	double work=0d;
	double avg=0d;


	public DayValue(long time,int count,double minPower,double maxPower,double work,double avg) {
		super();
		this.time=time;
		this.count=count;
		this.minPower=minPower;
		this.maxPower=maxPower;
		this.work=work;
		this.avg=avg;
	}

	public long getTime() {
		return time;
	}

	public int getCount() {
		return count;
	}

	public double getMinPower() {
		return minPower;
	}

	public double getMaxPower() {
		return maxPower;
	}

	public double getWork() {
		return work;
	}

	public double getAvg() {
		return avg;
	}

}
