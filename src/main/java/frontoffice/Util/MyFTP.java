/*
 * Wraps one FTPClient for one host: connect() must come first, as it creates the client and
 * records the start directory that setFolder and list(dir) resolve names against. After that the
 * caller lists the current folder and downloads entries from it, and close() ends the session. The
 * client and the start directory are shared state, so a new connect() replaces both.
 */
package frontoffice.Util;

import frontoffice.Database.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP client for one host (commons-net, passive mode, binary transfer). The folder is taken
 * relative to the directory the login starts in; "" is that directory.
 */
public class MyFTP {

	String host=null;
	int port=21;
	String user=null;
	String password=null;
	String folder="";
	String homeDir=null;
	FTPClient ftp=null;


	/**
	 * A port of 0 or less means the FTP port 21.
	 */
	public MyFTP(String host,int port,String user,String password) {
		super();
		this.host=host;
		if (port > 0) {
			this.port=port;
		}
		this.user=user;
		this.password=password;
	}

	/**
	 * Connects and logs in; throws an IOException when the server refuses either.
	 */
	public void connect() throws IOException {
		ftp=new FTPClient();
		// Connection attempts give up after 30000 ms instead of waiting for the system default.
		ftp.setConnectTimeout(30000);
		ftp.connect(host, port);
		// The socket can open while the server answers with a refusal code, so the reply code is
		// checked on its own; close() releases the socket before the exception is thrown.
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			close();
			throw new IOException("FTP server refused connection: "+host+":"+port);
		}
		if (!ftp.login(user, password)) {
			close();
			throw new IOException("FTP login failed: "+user+"@"+host);
		}
		// Passive mode lets the server open the data port, and binary type keeps the downloaded
		// bytes unchanged; both apply to every later transfer.
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		homeDir=ftp.printWorkingDirectory();
		Debug.println("FTP connected:"+host+":"+port+" "+homeDir);
	}

	/**
	 * Changes to folder below the start directory. If the folder does not exist, the start
	 * directory stays the current one.
	 */
	public void setFolder(String folder) throws IOException {
		this.folder=(folder == null) ? "" : folder;
		if (homeDir != null) {
			// Going back to the start directory first makes every folder name relative to it,
			// never to the folder chosen before.
			ftp.changeWorkingDirectory(homeDir);
		}
		if (this.folder.length() > 0 && !ftp.changeWorkingDirectory(this.folder)) {
			Debug.println("FTP no folder:"+this.folder);
		}
	}

	/**
	 * The entries of the current folder.
	 */
	public FTPFile[] list() throws IOException {
		return ftp.listFiles();
	}

	/**
	 * The entries of the sub folder dir; dir becomes the current folder.
	 */
	public FTPFile[] list(FTPFile dir) throws IOException {
		// Because setFolder starts from the start directory, dir is resolved below that directory,
		// not below the current folder.
		setFolder(dir.getName());
		return ftp.listFiles();
	}

	/**
	 * Downloads file from the current folder to target. False when the server did not send it.
	 */
	public boolean download(FTPFile file,File target) throws IOException {
		boolean ret=false;
		// The target file is created or emptied before the transfer, so after false or an
		// exception it may be left empty or partial.
		OutputStream out=new FileOutputStream(target);
		try {
			ret=ftp.retrieveFile(file.getName(), out);
		} finally {
			out.close();
		}
		return ret;
	}

	/**
	 * Logs out and disconnects; errors are only printed.
	 */
	public void close() {
		try {
			if (ftp != null && ftp.isConnected()) {
				try {
					// logout sits in try/finally, so the socket is disconnected even when logout
					// throws.
					ftp.logout();
				} finally {
					ftp.disconnect();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
