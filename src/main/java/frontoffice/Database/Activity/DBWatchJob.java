/*
 * Collects per-name call counts and summed times in memory and, on MySQL factories only,
 * periodically adds them to DBWatch rows. Callers report through the synchronized add, which tags
 * each name with the code from DBWatch.getIDCode. The run loop sleeps, then calls save, which
 * snapshots and writes each entry and then subtracts what was written. For other database types
 * run returns at once.
 */
package frontoffice.Database.Activity;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Factory;

import java.util.ArrayList;
import java.util.HashMap;

public class DBWatchJob extends Thread {
	Factory factory = null;
	HashMap<String, DBWatchObject> map = new HashMap<String, DBWatchObject>();
	boolean active = true;
	String idCode = null;
	
	public DBWatchJob(Factory pFactory) {
		factory = pFactory;
	}
	
	public void stopIt() {
		active = false;
		this.interrupt();
	}
	
	public void run() {
	    try {
	    	if (factory.getDBType() == DBFactory.MYSQL) {
	    		idCode = DBWatch.getIDCode();
		    	while (active) {
		    		// The pause is one minute under Debug.show and fifteen otherwise; save follows
		    		// the pause, so nothing is written before the first pause ends.
		    		if (Debug.show()) 
		    			sleep(60 * 1000);
		    		else
		    			sleep(15 * 60 * 1000);
		    		save();
		    	}
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	public void print() {
	    try {
	    	DBWatchObject m = null;
	    	ArrayList<String> l = new ArrayList<String>(map.keySet());
	    	for (String key : l) {
	    		m = map.get(key);
	    		Debug.p(key+"="+m.getCount()+" "+m.getTime());
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	public void save() {
	    try {
	    	DBWatchObject m = null;
	    	ArrayList<String> l = null;
	    	long count = 0;
	    	long time = 0;
	    	// The lock is not held while writing: freeing a connection reports here through add.
	    	synchronized (this) {
	    		l = new ArrayList<String>(map.keySet());
	    	}
	    	for (String key : l) {
	    		synchronized (this) {
	    			m = map.get(key);
	    			count = m.getCount();
	    			time = m.getTime();
	    		}
	    		// addValue adds the snapshot onto the stored row, creating the row if the name has
	    		// none.
	    		DBWatch.addValue(factory, key, count, time);
	    		// Take off what was written, so the next flush adds only what came in since.
	    		synchronized (this) {
	    			// If add ran during the write, say with a snapshot of 5 and a count now of 7,
	    			// then 2 remain.
	    			m.addCount(-count);
	    			m.addTime(-time);
	    		}
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	public synchronized void add(String name, long time) {
		if (name != null) {
			name += idCode;
			// Names of 1000 or more characters, suffix included, are cut to 950 plus "...", 953 in
			// all.
			if (name.length() >= 1000) {
				name = name.substring(0, 950)+"...";
			}
		    DBWatchObject m = map.get(name);
			if (m == null) {
		    	// The first report for a name starts its entry at count 1 with that call's time.
		    	m = new DBWatchObject(1, time);
		    	map.put(name, m);
		    } else {
		    	m.addCount(1);
		    	m.addTime(time);
		    }
		}
	}
	
    public static void main(String[] args) {
        Debug.init();
        System.exit(0);
	}
}
