/*
 * Background thread that counts waitTime down in 10-second sleeps and then calls check() once on
 * its ExternFactory.
 */
package frontoffice.Database;

class CheckExtern extends Thread {

	public static long WAITTIME = 4000000;
	public static long MAXTIME = 1000*60*60;  // 1 hour
	
	ExternFactory factory = null;
	long waitTime = WAITTIME;
	
	public CheckExtern(ExternFactory f)
	{
		super("CheckExtern");
		factory = f;
	}

	public void run()
	{
		// With the default of 4000000 ms this is 400 sleeps. An interrupt does not end the wait,
		// and setWaitTime changes the remaining time while the loop runs.
		while (waitTime > 0)
		{
			waitTime -= 10000;
			try
			{
				sleep(10000);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		factory.check();
	}
	
	public long getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(long waitTime) {
		this.waitTime = waitTime;
	}
}
