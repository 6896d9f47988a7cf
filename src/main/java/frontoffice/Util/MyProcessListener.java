package frontoffice.Util;

/**
 * Receives the output of a MyProcess started with start(), called from the process thread.
 */
public interface MyProcessListener {

	/**
	 * One line of the standard output (standard error merged in).
	 */
	public void myLine(String line);

	/**
	 * Called once after the last line, with the exit value of the process.
	 */
	public void myExitValue(int exitValue);

}
