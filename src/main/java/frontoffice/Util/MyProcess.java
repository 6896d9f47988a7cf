/*
 * Runs a command with standard error merged into standard output and reads every line until the
 * stream ends, then waits for the exit value. Each line goes to the listener or, when there is
 * none, to Debug.
 */
package frontoffice.Util;

import frontoffice.Database.Debug;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs an operating system command. start() runs it in its own thread and hands every output line
 * and the exit value to the listener; runOnce() runs it in the calling thread and waits for it.
 */
public class MyProcess extends Thread {

	MyProcessListener listener=null;
	String[] command=null;


	public MyProcess(MyProcessListener listener,String[] command) {
		super();
		this.listener=listener;
		this.command=command;
	}

	public MyProcess(String... command) {
		this(null, command);
	}

	@Override
	public void run() {
		// start() reaches this in the new thread, so the lines and the exit value reach the
		// listener from that thread.
		runOnce();
	}

	/**
	 * Returns the exit value of the command, or -1 when it could not be started.
	 */
	public int runOnce() {
		int exitValue=-1;
		try {
			ProcessBuilder builder=new ProcessBuilder(command);
			builder.redirectErrorStream(true);
			Process process=builder.start();
			// The output is read to its end before waitFor, so the process never stalls on a full
			// output pipe.
			BufferedReader in=new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line=null;
			while ((line=in.readLine()) != null) {
				if (listener != null) {
					listener.myLine(line);
				} else {
					Debug.println(line);
				}
			}
			in.close();
			exitValue=process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener gets the exit value even after a failure, in which case it is -1.
		if (listener != null) {
			listener.myExitValue(exitValue);
		}
		return exitValue;
	}

}
