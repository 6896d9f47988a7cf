/*
 * Holds one user and password pair for a mail session.
 */
package frontoffice.Util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the SMTP user and password to the mail session when the server asks for a login.
 */
public class MailAuthenticator extends Authenticator {

	String user=null;
	String password=null;


	public MailAuthenticator(String user,String password) {
		super();
		this.user=user;
		this.password=password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// JavaMail calls this when the server asks for a login; each call returns a new
		// PasswordAuthentication with the same pair.
		return new PasswordAuthentication(user, password);
	}

}
