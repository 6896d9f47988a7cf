/*
 * A plain serializable bean with two string properties, both null until set. The fixed
 * serialVersionUID keeps stored files readable as long as the fields stay compatible.
 */
package frontoffice.Util;

import java.io.Serializable;

/**
 * The main database user and password as MainLogin stores them in its file.
 */
public class MainLoginObject implements Serializable {

	private static final long serialVersionUID = 6127310538426447716L;

	String mainUser=null;
	String mainPassword=null;


	public String getMainUser() {
		return mainUser;
	}

	public void setMainUser(String mainUser) {
		this.mainUser = mainUser;
	}

	public String getMainPassword() {
		return mainPassword;
	}

	public void setMainPassword(String mainPassword) {
		this.mainPassword = mainPassword;
	}

}
