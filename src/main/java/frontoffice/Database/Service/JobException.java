/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package frontoffice.Database.Service;

/**
 * Ends a running job with a message, e.g. a report without folder entry or a failed mail.
 * The message is what the job log shows.
 */
public class JobException extends Exception
{
	private static final long serialVersionUID = 1L;

	public JobException(String message)
	{
		super(message);
	}
}
