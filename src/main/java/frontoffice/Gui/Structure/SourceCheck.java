/*
 * One SourceCheck per DBFactory is created on first request and kept in a static map. add and
 * remove keep each source id under at most one channel id. Static access locks the class and
 * instance access locks the instance, so lookups and changes run one at a time.
 */
package frontoffice.Gui.Structure;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Structure.StructureDataSource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps, per database, which structure sources read which channel (channel id -> source ids).
 * StructureDataSource registers itself here when it is stored and leaves when it is deleted.
 */
public class SourceCheck {

	static HashMap<DBFactory, SourceCheck> defaults = new HashMap<DBFactory, SourceCheck>();

	HashMap<Long, Set<Long>> channelSources = new HashMap<Long, Set<Long>>();

	public static synchronized SourceCheck getDefault(DBFactory factory) {
		SourceCheck ret = defaults.get(factory);
		if (ret == null) {
			ret = new SourceCheck();
			defaults.put(factory, ret);
		}
		return ret;
	}

	public synchronized void add(StructureDataSource source) {
		// Removing first means that re-adding a source after its channel changed moves it instead
		// of listing it twice.
		remove(source);
		long channelID = source.getChannel().getid();
		Set<Long> set = channelSources.get(channelID);
		if (set == null) {
			set = new HashSet<Long>();
			channelSources.put(channelID, set);
		}
		set.add(source.getid());
	}

	/**
	 * Removes the source from every channel, so a source moved to another channel is not left
	 * behind under the old one.
	 */
	public synchronized void remove(StructureDataSource source) {
		for (Set<Long> set : channelSources.values()) {
			// Sets that become empty stay in the map.
			set.remove(source.getid());
		}
	}
}
