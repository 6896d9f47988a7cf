/*
 * Background thread that, after each read, sleeps for a randomized interval and reads
 * Win32IdleTime.getIdleTimeMillisWin32; whenever a reading falls below the previous one it calls
 * userAction. getDefaultx creates and starts one shared instance on first call, and stopIt ends
 * the loop.
 */
package frontoffice.Database.Activity;

import frontoffice.Database.Debug;

public class CPUWatch extends Thread {
    static CPUWatch cpuWatch = null;
	boolean active = true;
	long checkTime = 6000;

	private CPUWatch(long pCheckTime) {
		checkTime = pCheckTime;
	}
	
    public static CPUWatch getDefaultx(long pCheckTime) {
        if (cpuWatch == null) {
        	cpuWatch = new CPUWatch(pCheckTime);
        	cpuWatch.start();
        }
        return cpuWatch;
    }
	
	public void run() {
	    try {
	    	while (active) {
	    		read();
	    		// Each pause is checkTime plus a random 0 to 2000 ms, so with 10000 as in main it
	    		// lasts 10 to 12 seconds.
	    		sleep(checkTime + (long) (Math.random() * 2000));
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	long lastIdle = 0;
	
	public void read() {
	    try {
	    	int idle = Win32IdleTime.getIdleTimeMillisWin32();
	    	if (lastIdle > idle)
	    		userAction();
	    	lastIdle = idle;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	public void userAction() {
	  
	}
	
	public void stopIt() {
		active = false;
		// The interrupt wakes a sleeping run at once; the InterruptedException leaves the loop
		// through the catch.
		this.interrupt();
	}
	
    public static void main(String[] args) {
        Debug.init();
        try {
        	CPUWatch CPUTask = new CPUWatch(10000);
        	CPUTask.start();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

}
