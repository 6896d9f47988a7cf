package frontoffice.Database.Reporting;

/**
 * Listener für ein Report
 */
public interface ReportListener
{
	/**
	 * Callbacks a running report uses to pass status text and progress.
	 */
	public void reportMessage(String msg);
	public void reportProgress(int progress);

}
