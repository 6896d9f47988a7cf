package frontoffice.Database;

import java.io.Serializable;
import java.sql.SQLException;

public class DBKeyGenerator implements Serializable {
	
	
	static final long serialVersionUID = -6160644461492544456L;

	private String tableName;
	private long currentKey = 0;
	private long maxKey = 0;
	private DBFactory iFactory = null;

	public DBKeyGenerator(DBFactory f,DBObject o) {
		tableName = o.getMainTable();
		iFactory = f;
	}
	
	public DBKeyGenerator(DBFactory f,String key) {
		tableName = key;
		iFactory = f;
	}
	
	long lastKey = 0;
	public synchronized Long getNext() {

			do
			{
				try {
					currentKey++;
					if (maxKey == 0 || currentKey >= maxKey) {
						maxKey = getNextSeq(iFactory,tableName);
						currentKey = maxKey - 10;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (currentKey <= lastKey); 
			lastKey = currentKey;
			return new Long(currentKey);
	}

	public static long getNextSeq(DBFactory iFactory,String table) throws Exception {
		return iFactory.getSelectID(table);
	}	
	public long getCurrent() throws SQLException {
		return this.currentKey;
	}
}
