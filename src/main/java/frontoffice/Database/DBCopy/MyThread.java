/*
 * Gives the copy threads a shared stop flag and a success flag; subclasses poll active in their
 * loops and set isValid themselves.
 */
package frontoffice.Database.DBCopy;

/**
 * Base of the copy steps that DBCopyMain runs one after another. A step sets isValid when its
 * copy returned without an exception; its loops end when active is cleared by stopIt().
 */
public class MyThread extends Thread {
	/**
	 * Volatile, so a stopIt call from another thread is seen by the running loop.
	 */
	volatile boolean active=true;
	boolean isValid=false;

	public MyThread() {
		super();
	}

	public MyThread(String name) {
		super(name);
	}

	public boolean isValid() {
		return isValid;
	}

	public void stopIt() {
		active=false;
	}
}
