/*
 * Wraps one JDBC Connection taken from a Factory, with a FREE/USED status and age tracking, so
 * callers can decide when to replace it. hasToReload reports true once the connection is older
 * than EXPIRE (10 hours), or when a validity probe fails; that probe runs at most every 10
 * minutes. reloadConnection then closes the connection, asks the factory for a fresh one and
 * restarts the age clock.
 */
package frontoffice.Database;

import java.sql.Connection;
import java.sql.SQLException;

public class DBConnection {

	public static final long EXPIRE = 1000*60*60*10; // 10 Stunden
	public static final int FREE = 1;
	public static final int USED = 2;
	
	private int status = 0;
	private Connection connection = null;
	private long lastUse = 0;
	private long created = 0;
	String remark = null;
	Factory factory = null;
	
	public DBConnection(Factory f,Connection con) {
		factory = f;
		this.connection = con;
		this.status = FREE;
		this.created = System.currentTimeMillis();
		this.lastUse = System.currentTimeMillis();
	}
	
	public String getStatusText() {
		if ( this.status == FREE )
			return "FREE";
		else if ( this.status == USED )
			return "USED";
		else
			return "UNKNOWN";
	}
	
	public long getLastUse() {
		return lastUse;
	}

	public void setLastUse(long lastUse) {
		this.lastUse = lastUse;
	}
	
	public boolean isExpired() {
		if ( ( System.currentTimeMillis() - this.created ) > EXPIRE ) 
			return true;
		else 
			return false;
	}
	
	int testCount = 0;
	/**
	 * Uses Connection.isValid with a 10-second timeout. If that call throws, a successful
	 * getAutoCommit counts as valid.
	 */
	public boolean isValid() {
		boolean ret = false;

		try {
			ret = this.connection.isValid(10);
		}
		catch (Exception t ) {
			try {
				this.connection.getAutoCommit();
				ret = true;
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}

		return ret;
	}
	
	long lastCheck = 0;
	public boolean hasToReload() {
		boolean ret = isExpired();
		if (!ret) {
			// lastCheck starts at 0, so the first call always probes.
			if ((System.currentTimeMillis() - lastCheck) > 1000*60*10) {
				ret = !isValid();
				lastCheck = System.currentTimeMillis();
			}
		}
		return ret;
		
	}
	
	public void reloadConnection() {
		try {
			this.connection.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If this fails, the closed connection stays in place and created is not reset.
		try {
			this.connection = this.factory.getNewConnection();
			this.created = System.currentTimeMillis();
		} catch (Exception ex1) {
			ex1.printStackTrace();
		}
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int i) {
		status = i;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}
	
	/**
	 * Returns the remark.
	 * @return String
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * Sets the remark.
	 * @param remark The remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
