/*
 * Checked exception that carries a numeric id and an optional wrapped original exception. The id
 * stays 0 unless the (String, int) constructor sets it, and callers such as DBCallCenter test
 * getID against the constants below.
 */
package frontoffice.Database;

public class DBException extends Exception {
	
	private static final long serialVersionUID = 4242240760084848987L;
	
	
	protected int id = 0;
	public static int UNKNOWN = 9999990;
	public static int VERSION = 9999991;
	public static int NOT_CONFIRMED = 9999992;
	public static int USER_EXISTS = 9999993;
	public static int PARENT_NOT_FOUND = 2291;
	public static int UNIQUE = 1;
	public static int WORK = 9999994;
	public static int NODRIVER = 9999995;
	public static int WRONG_PASSWORD = 9999996;
	public static int INVALID_USER = 9999997;
	public static int STORE_TIMEOUT = 9999998;
	public static int STORE_EMPTY_DATASET = 9999910;
	public static int STORE_DATASET_NOT_VALID = 9999911;
	
	protected String tableName = null;
	protected String pTableName = null;
	
	protected Exception orgException = null;
	
	public DBException() {
		super();
	}

	public DBException(String s) {
		super(s);
	}
	
	protected String getConstraint(String error) {
		String lRet = "";
		int start,end;
		
		// Returns the text between "constraint (lic." and the next ")". start+16 skips that
		// 16-character prefix. A match at index 0, or no closing parenthesis, gives an empty
		// string.
		start = error.indexOf("constraint (lic.");
		if ( start > 0 ) {
			end = error.indexOf(")",start);
			if ( end > 0 )
				lRet = error.substring(start+16,end);
		}
		return lRet;
	}

	public DBException(String s, int newId) {
		super(s);
		this.id = newId;
	}	
	
	public DBException(String s, Exception originalException) {
		// The original message is appended after a newline; a null originalException throws
		// NullPointerException here.
		super(s+"\n"+originalException.getMessage());
		this.orgException = originalException;
	}	
	
	public int getID() {
		return this.id;
	}

	public String getTableName() {
		return this.tableName;
	}
	public String getParentTableName() {
		return this.pTableName;
	}

	public void setOriginalException(Exception e) {
		this.orgException = e;
	}
	
	public Exception getOriginalException() {
		return orgException;
	}
}
