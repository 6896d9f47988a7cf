/*
 * Receives the log text that MailSender.write passes on, instead of printing it.
 */
package frontoffice.Util;

public interface MailListener {

	public void writeMailLog(String text);

}
