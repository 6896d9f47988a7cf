/*
 * Stores a main user name and password in a serialized MainLoginObject, kept in a file named
 * fomainlogin.dat. getDefault creates one shared instance. The no-argument version finds the
 * file's folder through getUserHome. init reads the file and falls back to the built-in defaults
 * when the file is missing or cannot be read. setMainPassword writes the object back to the file
 * and records the caller's stack trace in MainLogin.txt in the same folder.
 */
package frontoffice.Util;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MainLogin {

	File file = null;
	static MainLogin mainLogin = null;
	MainLoginObject mainLoginObject = null;
	/**
	 * The built-in defaults, used when no stored object can be read. init replaces mainUser with
	 * the stored user.
	 */
	public String mainUser = "web";
	public String mainPassword = "web";
	public static final String FILE_NAME = "fomainlogin.dat";
	
	public MainLogin() {
		initFile();
		init();
	}

	public MainLogin(File file) {
		this.file = file;
		init();
	}

	/**
	 * If read fails, init builds a new object holding the defaults; in both cases mainUser then
	 * takes the object's user. init writes nothing, so the file is first created by
	 * setMainPassword.
	 */
	public void init() {	
		boolean readOk = read();
		if (!readOk) {		
			mainLoginObject = new MainLoginObject();
			mainLoginObject.setMainUser(mainUser);
			mainLoginObject.setMainPassword(mainPassword);
		}
		
		mainUser = mainLoginObject.getMainUser();
	}

	public String getMainUser() {
		return mainUser;
	}

	public void setMainPassword(String password) {
		
		// Writes when the password changes or when the file does not exist yet, so passing the
		// current password still creates a missing file.
		if ((!mainLoginObject.getMainPassword().equals(password)) || !file.exists()) {
			mainLoginObject.setMainPassword(password);			
			write();
		}
	
	}

	public String getMainPassword() {			
		return mainLoginObject.getMainPassword();
	}

	/**
	 * Creates the instance on the first call only. Later calls to either getDefault return that
	 * same instance and ignore any file argument.
	 */
	public static MainLogin getDefault() {
		if (mainLogin == null) {
			mainLogin = new MainLogin();
		}
		return mainLogin;
	}

	public static MainLogin getDefault(File file) {
		if (mainLogin == null) {
			mainLogin = new MainLogin(file);
		}
		return mainLogin;
	}

	/**
	 * Returns false when there is no file, the file does not exist, or reading or casting the
	 * object fails. On a read failure, mainLoginObject keeps its previous value.
	 */
	protected boolean read() {
		boolean ret = true;

		try {
			if (file != null && file.exists()) {

				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				mainLoginObject = (MainLoginObject) in.readObject();
				in.close();

			} else {
				ret = false;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Serializes the whole object over the file, then records the call stack. Errors are printed
	 * and dropped.
	 */
	private void write() {
		try {
			if (file != null && mainLoginObject != null) {
				// Prints the current stack trace to standard error before the file is written.
				Thread.dumpStack();
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
				out.writeObject(mainLoginObject);
				out.flush();
				out.close();
				writeLog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Overwrites MainLogin.txt in the data file's folder with this call's stack, one frame per
	 * line separated by CRLF. When write calls it, the frames show which caller changed the
	 * password.
	 */
	public void writeLog() {
		try {
			FileOutputStream out = new FileOutputStream(new File(file.getParent() + File.separator + "MainLogin.txt"));

			String text = "";
			StackTraceElement[] trace = new Throwable().getStackTrace();
			
			if (trace != null && trace.length > 0) {
				for (int i = 0; i < trace.length; i++) {
					text += trace[i].toString() + "\r\n";
				}
				out.write(text.getBytes());
				out.flush();
			}
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void deleteLog() {

		File f = new File(file.getParent() + File.separator + "MainLogin.txt");
		if (f.exists()) {
			f.delete();
		}

	}

	/**
	 * If fomainlogin.dat already exists in getUserHome and is writable, that file is used. If not,
	 * and the folder exists, the same path is still chosen and a default object is built ahead of
	 * time; init replaces it if read succeeds.
	 */
	public void initFile() {
		String fileName = null;

		String userHome = getUserHome();
		
		if(new File(userHome).exists()) {
			fileName = userHome + File.separator + "fomainlogin.dat";
		}
		
		boolean ok = false;
		if (fileName != null && fileName.length() > 0) {
			File f = new File(fileName);
			if (f.exists() && f.canWrite()) {
				ok = true;
			}
		}
		
		if (ok) {
			file = new File(fileName);
		} else {
			Debug.println("userHome:" + userHome);
			if(new File(userHome).exists()) {
				fileName = userHome + File.separator + "fomainlogin.dat";
				file = new File(fileName);
				mainLoginObject = new MainLoginObject();
				mainLoginObject.setMainUser(mainUser);
				mainLoginObject.setMainPassword(mainPassword);
			}
		}

		Debug.println("fileName:" + fileName + " OK: " + ok);

	}

	public String getUserHome() {
		// userHome starts as null, so the first candidate is always checked.
		String userHome = null;

	
		// Tries candidates in order, keeping the first folder that exists and can be read and
		// written: two Windows folders, two Unix folders, user.home, Toolbox.getCurrentPath and
		// the C drive. Returns null if none of them qualifies.
		if (userHome == null) {
			userHome = "c:\\web\\frontoffice";
			File test = new File(userHome);
			Debug.p("userHome:" + userHome + " " + test.canWrite());
			if (!test.exists() || !test.canWrite() || !test.canRead()) {
				userHome = null;
			}
		}

		if (userHome == null) {
			userHome = "d:\\web\\frontoffice";
			File test = new File(userHome);
			Debug.p("userHome:" + userHome + " " + test.canWrite());
			if (!test.exists() || !test.canWrite() || !test.canRead()) {
				userHome = null;
			}
		}

		if (userHome == null) {
			userHome = "/web/FrontOffice";
			File test = new File(userHome);
			Debug.p("userHome:" + userHome + " " + test.canWrite());
			if (!test.exists() || !test.canWrite() || !test.canRead()) {
				userHome = null;
			}
		}
		
		
		
		if (userHome == null) {
			userHome = "/web";
			File test = new File(userHome);
			Debug.p("userHome:" + userHome + " " + test.canWrite());
			if (!test.exists() || !test.canWrite() || !test.canRead()) {
				userHome = null;
			}
		}

		
		
		if (userHome == null) {
			userHome = System.getProperty("user.home");
			File test = new File(userHome);
			Debug.p("userHome:" + userHome + " " + test.canWrite());
			if (!test.exists() || !test.canWrite() || !test.canRead()) {
				userHome = null;
			}
		}

		if (userHome == null) {
			userHome = Toolbox.getCurrentPath();
			File test = new File(userHome);
			Debug.p("userHome:" + userHome + " " + test.canWrite());
			if (!test.exists() || !test.canWrite() || !test.canRead()) {
				userHome = null;
			}
		}

		if (userHome == null) {
			userHome = "c:";
			File test = new File(userHome);
			Debug.p("userHome:" + userHome + " " + test.canWrite());
			if (!test.exists() || !test.canWrite() || !test.canRead()) {
				userHome = null;
			}
		}

		// Removes one trailing separator so callers can add File.separator and a file name without
		// doubling it.
		if (userHome != null && userHome.endsWith(File.separator)) {
			userHome = userHome.substring(0, userHome.length() - 1);
		}

		return userHome;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Manual check: saves the default password through the shared instance and prints the password
	 * read back.
	 */
	public static void main(String[] args) {

		MainLogin login = MainLogin.getDefault();
		login.setMainPassword("web");
		Debug.println("Password:" + login.getMainPassword());
		
	}

}
