/*
 * Carries a job's last run time and its period in milliseconds; both stay 0 when no active job is
 * found.
 */
package frontoffice.Database.Monitoring.ReCollection;

class JobInfo {

	long lastTime=0;
	long jobPeriod=0;
	public JobInfo() {
		
	}
	public long getLastTime() {
		return lastTime;
	}
	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	public long getJobPeriod() {
		return jobPeriod;
	}
	public void setJobPeriod(long jobPeriod) {
		this.jobPeriod = jobPeriod;
	}
		
}
