/*
 * Sends plain-text mail over SMTP through JavaMail, either alone or with file attachments. The
 * server, sender address, user, password and port come from one of two places. If the object is
 * built with a DBFactory, init reads them from system parameters; otherwise the constructor takes
 * them directly. Each send builds a new Session from these fields and picks one of three
 * connection modes. It uses the licence's program name as the sender's display name when a factory
 * exists, then connects, sends and closes the Transport. The debug flag is copied into the
 * mail.debug property on every later send.
 */
package frontoffice.Util;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Licence.LicenceCheck;
import frontoffice.Database.SysPara;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender {

	MailListener listener = null;
	DBFactory factory = null;
	String mailServer = null;
	String mailEMailAddress = null;
	String mailUser = null;
	String mailPassword = null;
	/**
	 * The default port, replaced by init or by the direct constructor. Both send methods use it to
	 * choose the connection mode.
	 */
	int mailPort = 25;
	boolean debug = false;

	/*** Konstruktor mit Daten aus Systemparametern ***/
	public MailSender(MailListener listener, DBFactory factory) {
		this.listener = listener;
		this.factory = factory;
		init();
	}

	/*** Konstruktor mit direkter Übergabe ***/
	public MailSender(MailListener listener, String mailServer, String mailEMailAddress, String mailUser,
			String mailPassword, int mailPort) {
		this.listener = listener;
		this.mailServer = mailServer;
		this.mailEMailAddress = mailEMailAddress;
		this.mailUser = mailUser;
		this.mailPassword = mailPassword;
		this.mailPort = mailPort;
	}

	/**
	 * Loads the five settings from system parameters; the sender address is passed through
	 * Toolbox.nvl and trimmed. Any exception is printed and swallowed. Fields assigned before the
	 * failure keep their new values, and the rest keep their old ones, so a failed lookup can
	 * leave mailServer null.
	 */
	public void init() {

		try {

			mailServer = SysPara.getStringValue(factory, "EMAILSERVER");
			mailEMailAddress = Toolbox.nvl(SysPara.getStringValue(factory, "EMAILADDRESS")).trim();
			mailUser = SysPara.getStringValue(factory, "EMAILUSERNAME");
			mailPassword = SysPara.getStringValue(factory, "EMAILPASSWORD");
			mailPort = SysPara.getIntValue(factory, "EMAILPORT");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void send(String target, String subject, String text) throws Exception {

		// When no server is set, the text-only send just logs the target and subject and returns
		// without an error.
		if (mailServer != null && mailServer.length() > 0) {

			Properties props = new Properties();
			MimeMessage msg = null;
			InternetAddress iaFrom = null;
			Session session = null;
			Transport tr = null;
			boolean isSimpleConnect = false;

			props.put("mail.debug", debug);

			props.put("mail.smtp.host", mailServer);
			props.put("mail.smtp.port", mailPort + "");
			props.put("mail.smtp.submitter", mailEMailAddress);
			// Timeouts are in milliseconds: 10 seconds to connect and 60 seconds for each socket
			// read.
			props.put("mail.smtp.connectiontimeout", "10000");
			props.put("mail.smtp.timeout", "60000");

			// Mode one: a port above 25 with a non-blank password turns on STARTTLS and logs in
			// with the user and password. Port 587 with a password lands here, while port 25 with
			// a password falls through to mode two.
			if (mailPort > 25 && mailPassword != null && mailPassword.trim().length() > 0) {

				props.put("mail.smtp.starttls.enable", "true");
				props.put("mail.smtp.port", mailPort + "");
				isSimpleConnect = false;

				session = Session.getInstance(props, new MailAuthenticator(mailUser, mailPassword));

			} else if (mailUser != null && mailPassword != null && mailPassword.trim().length() > 0) {
				// Mode two: a user and a non-blank password on port 25 or lower turn on SMTP
				// authentication without STARTTLS.
				props.put("mail.smtp.auth", true);
				props.put("mail.smtp.starttls.enable", "false");

				props.put("mail.smtp.socketFactory.port", "25");
				props.put("mail.smtp.socketFactory.class", "");
				props.put("mail.smtp.socketFactory.fallback", "false");

				session = Session.getInstance(props, new MailAuthenticator(Toolbox.nvl(mailUser), Toolbox.nvl(mailPassword)));
				Debug.println("mailUser:" + mailUser);
				isSimpleConnect = false;

			} else {

				// Mode three: with no usable credentials, the session has no authenticator,
				// several login mechanisms are turned off, and the later connect passes no
				// credentials.
				isSimpleConnect = true;
				props.put("mail.smtp.starttls.enable", "false");
				props.put("mail.transport.protocol", "smtp"); 
				
				props.put("mail.imap.auth.plain.disable", "true");
				props.put("mail.imap.auth.ntlm.disable", "true");
				props.put("mail.smtp.auth.login.disable", "true");
				props.put("mail.smtp.auth.plain.disable", "true");
				props.put("mail.smtp.auth.digest-md5.disable", "true");

				Debug.println("SimpleConnect.");
				session = Session.getInstance(props);

			}

			Debug.println("mailUser:" + mailUser);
			Debug.println("mailEMailAddress:" + mailEMailAddress);
			tr = session.getTransport("smtp");

			msg = new MimeMessage(session);

			iaFrom = new InternetAddress(mailEMailAddress);

			String user = null;
			// The direct constructor leaves factory null, so the display name then comes from
			// mailUser.
			if (factory != null) {
				user = LicenceCheck.getDefault(factory).getProgramName();
			}
			if (user == null) {
				user = mailUser;
			}

			iaFrom.setPersonal(user);

			msg.setFrom(iaFrom);

			InternetAddress[] iaTo = { new InternetAddress(target) };
			msg.setRecipients(Message.RecipientType.TO, iaTo);
			// The subject and body are encoded as UTF-8 so non-ASCII text survives.
			msg.setSubject(subject, "UTF-8");
			msg.setHeader("Content-Type", "text/plain; charset=UTF-8");
			msg.setText(text, "UTF-8");

			// Mode three connects using only the session properties; the other two modes pass the
			// host, port and credentials explicitly.
			if (isSimpleConnect) {
				tr.connect();
			} else {
				tr.connect(mailServer, mailPort, mailUser, mailPassword);
			}

			// saveChanges updates the message headers before the send. sendMessage delivers to
			// every recipient set on the message, which here is just the target.
			msg.saveChanges();
			tr.sendMessage(msg, msg.getAllRecipients());
			tr.close();
		} else {
			Debug.println("Mailser null. Target: " + target + " subject: " + subject);
		}

	}

	/**
	 * Wraps the single file in a one-element list and passes it to the attachment version of send.
	 */
	public void send(String target, String subject, String text, File file) throws Exception {

		ArrayList<File> fileList = new ArrayList<File>();
		fileList.add(file);

		send(target, subject, text, fileList);

	}

	/**
	 * Builds its session in the same three modes as the text-only send. The message body is a
	 * multipart whose first part is the text.
	 */
	public void send(String target, String subject, String text, ArrayList<File> fileList) throws Exception {

		Properties props = new Properties();
		MimeMessage msg = null;
		InternetAddress iaFrom = null;
		Session session = null;
		Transport tr = null;
		boolean isSimpleConnect = false;

		props.put("mail.debug", debug);

		props.put("mail.smtp.host", mailServer);
		props.put("mail.smtp.port", mailPort + "");
		props.put("mail.smtp.submitter", mailEMailAddress);
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "60000");

		if (mailPort > 25 && mailPassword != null && mailPassword.trim().length() > 0) {

			props.put("mail.smtp.starttls.enable", "true");
			props.put("mail.smtp.port", mailPort + "");
			isSimpleConnect = false;

			session = Session.getInstance(props, new MailAuthenticator(mailUser, mailPassword));

		} else if (mailUser != null && mailPassword != null && mailPassword.trim().length() > 0) {
			props.put("mail.smtp.starttls.enable", "false");
			props.put("mail.smtp.auth", true);

			props.put("mail.smtp.socketFactory.port", "25");
			props.put("mail.smtp.socketFactory.class", "");
			props.put("mail.smtp.socketFactory.fallback", "false");

			session = Session.getInstance(props, new MailAuthenticator(Toolbox.nvl(mailUser), Toolbox.nvl(mailPassword)));
			isSimpleConnect = false;

		} else {

			isSimpleConnect = true;
			props.put("mail.smtp.starttls.enable", "false");
			props.put("mail.smtp.auth", "false");
			props.put("mail.transport.protocol", "smtp");

			props.put("mail.smtp.auth.login.disable", "true");
			props.put("mail.smtp.auth.plain.disable", "true");
			props.put("mail.smtp.auth.digest-md5.disable", "true");
			session = Session.getInstance(props);

		}

		String user = null;
		if (factory != null) {
			user = LicenceCheck.getDefault(factory).getProgramName();
		}
		if (user == null) {
			user = mailUser;
		}

		tr = session.getTransport("smtp");

		msg = new MimeMessage(session);

		Debug.p("mailEMailAddress:" + mailEMailAddress);
		iaFrom = new InternetAddress(mailEMailAddress);

		iaFrom.setPersonal(user);

		msg.setFrom(iaFrom);

		InternetAddress[] iaTo = { new InternetAddress(target) };
		msg.setRecipients(Message.RecipientType.TO, iaTo);
		msg.setSubject(subject);

		MimeBodyPart textPart = new MimeBodyPart();
		msg.setHeader("Content-Type", "text/plain; charset=UTF-8");
		textPart.setText(text, "UTF-8");

		Multipart mp = new MimeMultipart();
		mp.addBodyPart(textPart);

		// Each file becomes its own part, backed by a FileDataSource and named after the file. An
		// empty list gives a multipart that holds only the text.
		for (File file : fileList) {
			MimeBodyPart attachFilePart = new MimeBodyPart();
			FileDataSource fds = new FileDataSource(file);
			attachFilePart.setDataHandler(new DataHandler(fds));
			attachFilePart.setFileName(fds.getName());
			mp.addBodyPart(attachFilePart);
		}
		msg.setContent(mp);

		if (isSimpleConnect) {
			tr.connect();
		} else {
			tr.connect(mailServer, mailPort, mailUser, mailPassword);
		}

		msg.saveChanges();
		tr.sendMessage(msg, msg.getAllRecipients());
		tr.close();

	}

	/**
	 * Sends log text to the listener if one was given, otherwise to Debug.
	 */
	public void write(String text) {
		if (listener != null) {
			listener.writeMailLog(text);
		} else {
			Debug.println(text);
		}
	}

	public boolean isDebug() {
		return debug;
	}

	/**
	 * Takes effect on the next send, because each send copies this flag into a new Properties
	 * object.
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Manual test entry point. It builds a sender with the direct constructor, sends one message
	 * with an attachment, prints any failure and exits the JVM.
	 */
	public static void main(String[] args) {

		String mailServer = "smtp.1und1.de";
		String mailEMailAddress = "sender@mail.example";
		String mailUser = "sender@mail.example";
		String mailPassword = "<PASSWORD>";
		int mailPort = 25;

		try {

			File f = new File("c:\\temp\\test\u00E4\u00F6\u00FC\u00DF.txt");
			MailSender mailSender = new MailSender(null, mailServer, mailEMailAddress, mailUser, mailPassword, mailPort);

			mailSender.send("sender@mail.example", "Test \u00DF\u00E4\u00F6\u00FC MailSender", "Hall\u00F6", f);

		} catch (Exception e) {
			e.printStackTrace();
		}

		System.exit(0);

	}

}
