/*
 * Base for the chart kinds a user view can be built from; the kinds are not stored in a table, so
 * insert and update return 0 and the main table is null. list builds new instances of the ISO
 * chart subclasses after a licence check, sorts them by name and keeps them in the static list,
 * and get searches a freshly built list by type number. Subclasses supply getType, getName and the
 * source-count bounds, and the id of each kind is its type number. create makes and stores a new
 * UserView of this kind for a user location.
 */
package frontoffice.Database.User;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Licence.LicenceCheck;
import frontoffice.Database.Reporting.ReportType;
import frontoffice.Database.Security.DBUserLocation;
import frontoffice.Database.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Benutzer defninierte statistischen Werte mit Diagrammen
 */
public class UserViewType extends DBObject implements Serializable {

	/**
	 * Replaced by each call to list(DBFactory).
	 */
	public static ArrayList<UserViewType> list = null;
	public ArrayList<UserView> reportList = null;

  /**
   * Type numbers returned by the subclasses' getType, e.g. UvtISOBarChart returns ISO_BAR_CHART.
   */
  public static final int ISO_BAR_CHART = 3001;
  public static final int ISO_PIE_CHART = 3002;
  public static final int ISO_COMPARE_CHART = 3003;
  public static final int ISO_COMPARE_MIN_MAX_CHART = 3004;
  public static final int ISO_COMPARE_TWO_CHART = 3005;
  public static final int ISO_BAR_STACK_CHART = 3006;
  public static final int ISO_COMPARE_BAR_CHART = 3007;
  public static final int ISO_PROGRESSION_CHART = 3008;
  public static final int ISO_LIMIT_VALUE_CHART = 3009;
  public static final int ISO_MULTI_CHART = 3010;
  public static final int ISO_COMPARE_YEARS_CHART = 3011;
  
  public static final int CONSULTING_YEAR_MONTH_PEAK = 4001;
  public static final int CONSULTING_MONTH_DAY_PEAK = 4002;
  public static final int CONSULTING_MONTH_COST = 4003;
  public static final int CONSULTING_SCATTER = 4004;

	boolean isActive = true;
	static int local = 0;
	
	/** main group, no grouping necessary */
	boolean isMainGroup = false;
	
	
  public UserViewType(DBFactory factory) throws Exception  {
    super(factory);
  } // UserViewType

  /**
   * Kinds are not created through getNew; it returns null.
   */
  public DBObject getNew()  {
    return null;
  }

  public int getObjectType()  {
    return 116;
  }

  /**
   * The base version logs through Debug.pe, dumps the stack and returns -1, so each subclass
   * overrides it.
   */
  public int getType()  {
    Debug.pe("Nich überschrieben");
    Thread.dumpStack();
    return -1;
  }

  public String getMainTable()  {
    return null;
  } // getMainTable

  public long insert() throws Exception  {
    return 0;
  } // insert

  public int update() throws Exception  {
    return 0;
  } // update

  public DBObjectList<DBObject> subList()  {
    return null;
  }

  public DBKeyGenerator getKeyGenerator()  {
    return null;
  }

	/**
	 * If LicenceCheck.getDefault throws, the static list is not reassigned and the previous list
	 * is sorted and returned; if a constructor throws, the partly filled new list is returned.
	 */
	public static ArrayList<UserViewType> list(DBFactory factory) {
		try {
			LicenceCheck.getDefault(factory);
			list = new ArrayList<UserViewType>();
			list.add(new UvtISOBarChart(factory));
			list.add(new UvtISOPieChart(factory));
			
			list.add(new UvtISOLimitValueChart(factory));
			list.add(new UvtISOCompareBarChart(factory));
			list.add(new UvtISOCompareYearsChart(factory));
			list.add(new UvtISOCompareMinMaxChart(factory));
			list.add(new UvtISOCompareChart(factory));
			list.add(new UvtISOCompareTwoChart(factory));
			list.add(new UvtISOStackBarChart(factory));
			list.add(new UvtISOMultiChart(factory));
		} catch(Exception e) {
			e.printStackTrace();
		}
		sortByName(list);
		return list;
	} // list
	
	/**
	 * Sorts by getName, which the subclasses override with fixed strings.
	 */
	public static synchronized void sortByName(ArrayList<UserViewType> list) {
		Comparator<UserViewType> myComparator = new Comparator<UserViewType>() {
			public int compare(
					UserViewType o1, UserViewType o2) {
				return o1.getName().
				compareTo(o2.getName());
			}
		};
		Collections.sort(list, myComparator);
	}	
	
	/**
	 * Rebuilds the list on each call, so a new instance is returned every time; it is the first
	 * with a matching type, or null.
	 */
	public static UserViewType get(DBFactory factory, int type) {
		UserViewType reportType = null;
		for (UserViewType r : list(factory))
			if (r.getType() == type) {
				reportType = r;
				break;
			}
		return reportType;
	} // get

  public String toString() {
    return getName();
  }

  /**
   * Both ids come from getType, so an id read by init(JSONObject) is not what getid and getID
   * return.
   */
  public long getid() {
    return new Long(getType());
  }

  public Long getID() {
    return new Long(getType());
  }

  // ------------------------------------
  // JSON-Interface
  // ------------------------------------
  public void init(JSONObject j) {
    try {
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      id = j.getLong("id");
      name = j.getString("name");
      description = j.getString("description");
      timeStamp = j.getDate("timestamp").getTime();
      isActive = j.getBooleanNull("isactive");
      isMainGroup = j.getBooleanNull("ismaingroup");
    } catch(Exception e) {
      e.printStackTrace();
    }
  } // init

  public JSONObject getJSON() {
    JSONObject j = new JSONObject();
    try {
      j.put("dbobjecttype", getObjectType());
      j.put("storeaction", getStoreAction());
      j.put("id", getID()) ;
      j.putNull("name", getName());
      j.putNull("description", getDescription());
      j.put("timestamp", new java.util.Date(getTimeStamp()));
      j.put("isactive", isActive);
      j.put("ismaingroup", isMainGroup);
    } catch(Exception e) {
      e.printStackTrace();
    }
    return j;
  } // getJSON
  
  
  /**
   * The new view takes this kind's name as name and title, starts inactive with the last-month
   * time range, and is stored at once.
   */
  public UserView create(DBUserLocation dbUserLocation) throws Exception {
    UserView userView = new UserView(dbUserLocation);
    userView.setUserViewType(this);
    userView.setName(getName());
    userView.setTitle(getName());
    userView.setActive(false);
    userView.setTimeType(UserView.TIMETYPE_LASTMONTH);
    userView.store();
    return userView;
  } // create
  
  public DBObjectList<UserView> userViews(DBUserLocation dbUserLocation) throws Exception  {
    DBObjectList<UserView> list = UserView.getAll(dbUserLocation, this);
    return list;
  }

  /**
   * Uses currentDBUserLocation, which stays null until setCurrentDBUserLocation is called.
   */
  public DBObjectList<UserView> userViews() throws Exception  {
    DBObjectList<UserView> list = UserView.getAll(getCurrentDBUserLocation(), this);
    return list;
  }
  
  String demoName = null;
  /**
   * Takes the demo name of the ReportType with the same type number and caches it; while none is
   * found it stays null and the lookup repeats on each call.
   */
  public String getDemoName() {
    if (demoName == null) {
      ReportType r = ReportType.get(getDBFactory(), getType());
      if (r != null) {
        demoName = r.getDemoName();
      } // if r != null
    } // if demoName
    return demoName;
  } // getDemoName
  
  /**
   * The base returns -1 for both bounds; UvtISOBarChart returns 2 and 10.
   */
  public int getMinSourceCount() {
    return -1;
  }
  
  public int getMaxSourceCount() {
    return -1;
  }
  
  public DBUserLocation getCurrentDBUserLocation() {
    return currentDBUserLocation;
  } // getCurrentDBUserLocation
  
  public void setCurrentDBUserLocation(DBUserLocation currentDBUserLocation) {
    this.currentDBUserLocation = currentDBUserLocation;
  } // setCurrentDBUserLocation
  
  DBUserLocation currentDBUserLocation = null;
  
} // UserViewType
