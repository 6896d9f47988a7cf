/*
 * Hands out increasing long keys for one table, in blocks fetched through DBFactory.getSelectID,
 * and keeps one generator per other factory for the same table.
 */
package frontoffice.Database;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.IdentityHashMap;
import java.util.Map;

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
	
	private Map<DBFactory, DBKeyGenerator> otherFactories = new IdentityHashMap<DBFactory, DBKeyGenerator>();

	/**
	 * this generator when it belongs to factory f (or f is null), else the one of the same table for f
	 */
	public synchronized DBKeyGenerator forFactory(DBFactory f) {
		if (f == null || f == iFactory)
			return this;
		DBKeyGenerator generator = otherFactories.get(f);
		if (generator == null) {
			generator = new DBKeyGenerator(f, tableName);
			otherFactories.put(f, generator);
		}
		return generator;
	}
	
	long lastKey = 0;
	/**
	 * Each fetch of sequence value N sets currentKey to N-10, so N=100 yields 90 through 99, and
	 * the next fetch comes when currentKey reaches 100. The loop skips any value not above
	 * lastKey, which keeps keys strictly increasing even when a new block overlaps keys already
	 * given out. A failed fetch surfaces as a RuntimeException.
	 */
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
					throw new RuntimeException(e);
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
