/*
 * Caches one DBFactory for each combination of server, instance, user and password, and closes the
 * ones that go unused. getFactory creates a factory on a miss, stamps its last use and keeps one
 * CheckExtern thread running; check closes and removes factories idle longer than
 * CheckExtern.MAXTIME. Every method that touches the map synchronizes on the one instance, so two
 * of them never change it at the same time.
 */
package frontoffice.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ExternFactory {
	static ExternFactory externFactory = null;
	HashMap<String,DBFactory> map = new HashMap<String,DBFactory>();
	static CheckExtern checkExtern = null;
	
    private ExternFactory(){
    	
    }

	public static ExternFactory getDefault() {
		if (externFactory == null) {
			externFactory = new ExternFactory();
		}
		return externFactory;
	}
	
	private static String keyPart(String s) {
		// String.valueOf turns null into "null", so a null argument still gives a key part,
		// 4:null.
		String v = String.valueOf(s);
		// The length prefix keeps joined keys distinct: server ab with instance c gives 2:ab1:c,
		// while a with bc gives 1:a2:bc.
		return v.length() + ":" + v;
	}

	public synchronized DBFactory getFactory(String server, String instance, String user, String password) 
	throws Exception {
		DBFactory factory = null;
		
		// The cache key joins all four arguments, each prefixed with its length.
		String name = keyPart(server) + keyPart(instance) + keyPart(user) + keyPart(password);
		factory = map.get(name);

		try {
			if (factory == null) {
				factory = DBCallCenter.getExternFactory(
                				        server, instance, user, password);
				map.put(name, factory);
			}

			factory.setLastUse(System.currentTimeMillis());
			// A checker thread that is still alive only has its wait time reset; otherwise a new
			// checker thread is started for this cache.
			if (checkExtern != null && checkExtern.isAlive()) {
			    checkExtern.setWaitTime(CheckExtern.WAITTIME);
			} else {
			    checkExtern = new CheckExtern(this);
			    checkExtern.start();
			}
		} catch (Exception e) {
		    // On failure the entry for this key is dropped, so the next call creates a fresh
		    // factory, and the exception is rethrown.
		    if (factory != null ) {
		        map.remove(name);
		    }
		    throw e;
		}
		return factory;
	}
	
	public synchronized void check() {
		try {
            // The keys are copied first because entries are removed inside the loop.
            ArrayList<String> keys = new ArrayList<String>();
            keys.addAll(map.keySet());
            for (String server : keys) {
    			DBFactory factory = map.get(server);
    			if (factory != null && factory.getLastUse()<(System.currentTimeMillis()
					- CheckExtern.MAXTIME)) {
    				try {
    				    // If closing fails, the entry stays in the map and the next check tries it
    				    // again.
    				    factory.closeAllConnections();
    				    map.remove(server);
    				    factory = null;
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void closeAll() {
        // iterate over a copy of the keys, entries are removed from the map inside the loop
        Iterator<String> it = new ArrayList<String>(map.keySet()).iterator();
        while (it.hasNext()) {
            String server = it.next();
			DBFactory factory = map.get(server);
			if (factory != null) {
				try {
                    factory.closeAllConnections();
                    map.remove(server);
                    factory = null;
                } catch (Exception e) {
                	e.printStackTrace();
                } 
			}
        }
	}
}
