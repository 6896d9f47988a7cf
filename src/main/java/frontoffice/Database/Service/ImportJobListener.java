/*
 * Callbacks an import uses to report its start, percent progress and completion.
 */
package frontoffice.Database.Service;

public interface ImportJobListener
{
	public void importStared();
	public void importProgress(int percent);
	public void importReady();
}
