/*
 * Console logging that appends the caller's file name and line number. p and pe print only when
 * show is set, either by init finding a .project file in the working directory or by setShow.
 * println and timing always print. Both timing methods share one static start time.
 */
package frontoffice.Database;

import java.io.File;

public class Debug {
	
	static boolean show = false;
	
	public static void init() {
		File f=new File(".project");
		if (f.exists()) {
			show=true;
		}
	}

	public static boolean show() {
		return show;
	}
	
	public static void p(String text) {
		if (show) {
			System.out.println(text+" ["+getCurrentLine()+"]");
		}
	}

	public static void pe(String text) {
		if (show) {
			System.err.println(text+" ["+getCurrentLine()+"]");
		}
	}

	public static void println(String text) {
		System.out.println(text+" ["+getCurrentLine()+"]");
	}

	public static void print(String text) {
		System.out.print(text);
	}

	
	
	public static void println() {
		System.out.println("["+getCurrentLine()+"]");
	}

	/**
	 * trace[0] is this method and trace[1] the Debug method that called it, so trace[2] is the
	 * logging code. A frame such as "(DBTool.java:264)" becomes "DBTool:264", cut to its last 26
	 * characters.
	 */
	public static String getCurrentLine() {
		String ret = "";
		try {
			StackTraceElement[] trace = new Throwable().getStackTrace();
			ret = trace[2].toString();
			int i1 = ret.indexOf("(");
			int i2 = ret.indexOf(")");
			if (i1 > 0 && i2 > 0) {
				ret = ret.substring(i1+1,i2);
				ret = ret.replaceAll("\\.java","");
				if (ret.length()>26) {
					ret = ret.substring(ret.length()-26);
				}
			} else {
				if (ret.length()>30) {
					ret = ret.substring(ret.length()-30);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	protected static long t1 = 0;
	protected static long t2 = 0;
	
	public static void timing() {
		t1=System.nanoTime();
	}
	
	/**
	 * Prints the milliseconds since the last timing call and restarts the clock; all threads share
	 * the static start time.
	 */
	public static void timing(String text) {
		t2=System.nanoTime();
		System.out.println(text +" "+((t2-t1)/1000000)+" "+getCurrentLine());
		t1=System.nanoTime();
	}

	public static void main(String[] args) {
		new Debug();
	}

	public static void setShow(boolean show) {
		Debug.show = show;
	}

}
