/*
 * Defines the abstract base for monitoring kinds, each identified by an integer type code and a
 * display name, and keeps a lazily built static cache holding one instance per available kind.
 * list() fills that cache once, choosing kinds by licence checks, debug mode and the listAll flag,
 * then sorts it by name on every call. get() looks a kind up by its code in that cache. Each
 * instance keeps its own monitorings loaded from the database for five seconds, and
 * createMonitoring, getMonitoring and store all work on that per-kind list, while subclasses
 * supply the dialog, execution logic, code, name and tool tip.
 */
package frontoffice.Database.Monitoring;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Licence.LicenceCheck;
import frontoffice.Database.Monitoring.Channel.MonitoringTypeMinMaxChannel;
import frontoffice.Database.Monitoring.Channel.MonitoringTypeSensorChannel;
import frontoffice.Database.Monitoring.ChannelLP.MonitoringTypeMinMaxChannelLP;
import frontoffice.Database.Monitoring.ChannelMinus.MonitoringTypeChannelMinus;
import frontoffice.Database.Monitoring.ChannelState.MonitoringTypeChannelState;
import frontoffice.Database.Monitoring.Correct.MonitoringTypeChannelPeak;
import frontoffice.Database.Monitoring.Correct.MonitoringTypeChannelZero;
import frontoffice.Database.Monitoring.Correct.MonitoringTypeDevicePeak;
import frontoffice.Database.Monitoring.Correct.MonitoringTypeDeviceZero;
import frontoffice.Database.Monitoring.Difference.MonitoringTypeDifference;
import frontoffice.Database.Monitoring.EWEMail.MonitoringTypeEWEMail;
import frontoffice.Database.Monitoring.Gap.MonitoringTypeDataGap;
import frontoffice.Database.Monitoring.Gathering.MonitoringTypeGathering;
import frontoffice.Database.Monitoring.Measure.MonitoringTypeMinMaxMP;
import frontoffice.Database.Monitoring.MeasureLP.MonitoringTypeMinMaxMeasureLP;
import frontoffice.Database.Monitoring.OPC.MonitoringTypeOPCVariable;
import frontoffice.Database.Monitoring.Prognose.MonitoringTypePrognose;
import frontoffice.Database.Monitoring.ReCollection.MonitoringTypeReCollection;
import frontoffice.Database.Monitoring.Relation.MonitoringTypeRelation;
import frontoffice.Database.Monitoring.Structure.MonitoringTypeMinMaxStructure;
import frontoffice.Database.Monitoring.ValueRange.MonitoringTypeValueRange;
import frontoffice.Database.Monitoring.Wohnung.MonitoringTypeWohnung;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Base class for monitoring types.
 *
 */
public abstract class MonitoringType implements Serializable
{
	/**
	 * Shared by all callers: the first call to list() builds it with that call's factory, and
	 * every later call returns the same instances whatever factory or listAll it passes.
	 */
	public static ArrayList<MonitoringType> list = null;
	/**
	 * Null until monitorings() first loads it; each reload assigns a fresh list, so entries held
	 * only in the old list are not carried over.
	 */
	public ArrayList<Monitoring> monitoringList = null;
	
	/**
	 * Codes returned by getType() and matched by get(); EWEDEVICE and EWEMAIL sit outside the
	 * contiguous range 1 to 21.
	 */
	public static final int DATAGAP = 1;
	public static final int MIN_MAX_CHANNEL = 2;
	public static final int MIN_MAX_MEASURE = 3;
	public static final int CHANNEL_STATE = 4;
	public static final int DEVICE_PEAK = 5;
	public static final int DEVICE_GATHERING = 6;
	public static final int MIN_MAX_LP_CHANNEL = 7;
	public static final int MIN_MAX_LP_MEASURE = 8;
	public static final int CHANNEL_PEAK = 9;
	public static final int SENSOR_CHANNEL = 10;
	public static final int MIN_MAX_STRUCTURE=11;
	public static final int OPC_VARIABLE=12;
	public static final int RECOLLECTION=13;
	public static final int PROGNOSE=14;
	public static final int VALUERANGE=15;
	public static final int DEVICE_STRUCTURE_RELATION=16;
	public static final int DEVICE_STRUCTURE_DIFFERENCE = 17;
	public static final int DEVICE_ZERO = 18;
	public static final int CHANNEL_ZERO = 19;
	public static final int WOHNUNG = 20;
	public static final int CHANNEL_MINUS=21;
	public static final int EWEDEVICE=1001;
	public static final int EWEMAIL=1002;

	DBFactory factory = null;
	
	public MonitoringType(DBFactory factory)
	{
		this.factory = factory;
	}
	
	/**
	 * listAll, the licence and Debug.show() only matter on the call that builds the cache. For
	 * example, a first call list(false, f) without an active measure licence leaves out
	 * MonitoringTypeMinMaxMP, and a later get(f, MIN_MAX_MEASURE) still returns null even though
	 * get passes listAll true.
	 */
	public static ArrayList<MonitoringType> list(boolean listAll, DBFactory factory)
	{
		if (list == null)
		{
			LicenceCheck check = LicenceCheck.getDefault(factory);
			list = new ArrayList<MonitoringType>();
			list.add(new MonitoringTypeGathering(factory));
			list.add(new MonitoringTypeDataGap(factory));
			list.add(new MonitoringTypeDevicePeak(factory));
			list.add(new MonitoringTypeDeviceZero(factory));
			// The EWE mail kind is included only for listAll, an EWE licence or debug mode.
			if (listAll  
				|| LicenceCheck.getDefault(factory).isEWE()
				|| Debug.show())
				list.add(new MonitoringTypeEWEMail(factory));
			list.add(new MonitoringTypeChannelPeak(factory));
			list.add(new MonitoringTypeChannelZero(factory));
			list.add(new MonitoringTypeSensorChannel(factory));
			list.add(new MonitoringTypeMinMaxChannel(factory));
			list.add(new MonitoringTypeMinMaxChannelLP(factory));
			list.add(new MonitoringTypeChannelMinus(factory));
			// The two measure min/max kinds are included only when the licence reports measures as
			// active.
			if (check.measureActive())
			{
				list.add(new MonitoringTypeMinMaxMP(factory));
				list.add(new MonitoringTypeMinMaxMeasureLP(factory));
		
			}
			list.add(new MonitoringTypeChannelState(factory));
			list.add(new MonitoringTypeMinMaxStructure(factory));
			list.add(new MonitoringTypeReCollection(factory));
			list.add(new MonitoringTypePrognose(factory));
			list.add(new MonitoringTypeValueRange(factory));
			list.add(new MonitoringTypeRelation(factory));
			// The Wohnung type is added for listAll, or if it already has at least one monitoring
			// when the cache is built. Calling monitorings() here reads them from the database.
			MonitoringTypeWohnung monitoringTypeWohnung = new MonitoringTypeWohnung(factory);
			if (listAll || monitoringTypeWohnung.monitorings().size() > 0)
				list.add(monitoringTypeWohnung);
			list.add(new MonitoringTypeDifference(factory));
			// The OPC variable kind is included only for listAll or debug mode.
			if (listAll
				|| Debug.show())
				list.add(new MonitoringTypeOPCVariable(factory));
			
		}
		// Runs on every call, so the shared cached list is reordered in place each time, not only
		// when it is built.
		sortByName(list);
		return list;
	}
	
	/**
	 * Sort the parameter by typename in alphabetical order
	 *
	 * @param list MonitoringType-List which will be sorted by name
	 */
	public static synchronized void sortByName(ArrayList<MonitoringType> list)
	{
		Comparator<MonitoringType> myComparator = new Comparator<MonitoringType>()
		{
			public int compare(MonitoringType o1, MonitoringType o2)
			{
				// String.compareTo is case-sensitive, so an upper-case name sorts before a
				// lower-case one: "Zero" comes before "abc". A null name throws
				// NullPointerException.
				return o1.getName().compareTo(o2.getName());
			}
		};
		Collections.sort(list, myComparator);
	}

	/**
	 * Linear search of the cache; returns the first kind whose getType() equals type, or null when
	 * the cache holds no such kind.
	 */
	public static MonitoringType get(DBFactory factory, int type)
	{
		MonitoringType monitoringType = null;
		
		Iterator<MonitoringType> it = MonitoringType.list(true, factory).iterator();
		while (it.hasNext() && monitoringType == null)
		{
			monitoringType = it.next();
			if (monitoringType.getType() != type)
				monitoringType = null;
		}
		
		return monitoringType;
	}

	public abstract JDialog check(JFrame controller, Monitoring monitoring);
	public abstract int getType();
	public abstract String getName();
	
	/**
	 * Executes the Monitoring Task.
	 * 
	 * @param monitoring MonitoringExec
	 * @throws Exception 
	 */
	public abstract void execute(Monitoring monitoring, MonitoringListener listener) throws Exception;
	
	/**
	 * Creates a new Monitoring assinged to this MonitoringType
	 * 
	 * @return New Monitoring
	 * @throws Exception
	 */
	public Monitoring createMonitoring() throws Exception
	{
		// Nothing is written to the database here; the new monitoring only joins the cached list,
		// and a later store() on this kind stores every monitoring in that list.
		Monitoring r = new Monitoring(factory);
		r.setType(getType());
		monitorings().add(r);
		return r;
	}
	
	/**
	 * Time in milliseconds of the last successful load; it is left unchanged on failure, so the
	 * next call tries again.
	 */
	long lastMonitoringLoad = 0;
	
	public ArrayList<Monitoring> monitorings()
	{
		// Reloads when nothing is cached or the last load is more than 5 s (1000 * 5 ms) old.
		// Example: loaded at 10 000, a call at 15 001 reloads because 10 000 < 10 001. If the load
		// throws, the trace is printed and the previous list, possibly null, is returned.
		if (monitoringList == null
			|| lastMonitoringLoad < System.currentTimeMillis() - 1000 * 5)
		{
			try
			{
				monitoringList = Monitoring.getAll(factory, getType());
				lastMonitoringLoad = System.currentTimeMillis();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return monitoringList;
	}
	
	/**
	 * Returns the first cached monitoring with a matching source job ID, or null; going through
	 * monitorings() may trigger a reload first.
	 */
	public Monitoring getMonitoring(long sourceJobID)
	{
		Monitoring monitoring = null;
		Iterator<Monitoring> it = monitorings().iterator();
		while(it.hasNext())
		{
			Monitoring m = it.next();
			if (m.getSourceJobID() == sourceJobID)
			{
				monitoring = m;
				break;
			}
		}
		return monitoring;
	}
	
	public void store()
	{
		// The cached list is used directly when present, so no reload replaces in-memory changes
		// before they are written; monitorings() is called only when nothing is cached.
		Iterator<Monitoring> it = (monitoringList != null ? monitoringList : monitorings()).iterator();
		while (it.hasNext())
		{
			Monitoring monitoring = it.next();
			// Each monitoring is stored separately; a failure is printed and the remaining ones
			// are still stored.
			try
			{
				monitoring.store();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public String toString()
	{
		return getName();
	}
	
	public abstract String getToolTip();
}
