package frontoffice.Database.Activity;

/**
 * Running call count and summed time for one name; DBWatchJob.save() takes off what it wrote.
 */
public class DBWatchObject {
	long time = 0;
	long count = 0;
	
	public DBWatchObject(int pCount, long pTime) {
		time = pTime;
		count = pCount;
	}
	public long getTime() {
		return time;
	}
	
	public void addTime(long pTime) {
		time += pTime;
	}
	public long getCount() {
		return count;
	}
	
	public void addCount(long pCount) {
		count += pCount;
	}
	
	public void setTime(long pTime) {
		time = pTime;
	}
	public void setCount(long pCount) {
		count = pCount;
	}
	
}
