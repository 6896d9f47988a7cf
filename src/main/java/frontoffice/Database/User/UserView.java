/*
 * Stores and edits one saved user view, a row of the userview table with a name, a type, an owning
 * user location, a picture, a title, a time setting and a string of semicolon-separated NAME=VALUE
 * parameters. That string is parsed into a list of UserViewPara entries by initPara after every
 * load or setPara(String), and the typed getters and setters work on the list. getPara rebuilds
 * the string from the list before each insert, update and JSON export, so the string and the list
 * stay in step. The view's members are UserObject rows, loaded lazily and cached by userObjects;
 * dbObjects resolves them into the database objects they point to. Static finders, JSON read and
 * write, and a reflective copy round out the class, and store, reload and resetUserObjects drop
 * the cached member lists so the next access reloads them.
 */
package frontoffice.Database.User;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Common.ObjectInfo;
import frontoffice.Database.Common.Picture;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Communication.OPCVariable;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.Security.DBUserLocation;
import frontoffice.Database.Security.DBUserLocationRel;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.SysPara;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class UserView extends DBObject {
	static final long serialVersionUID = 1412575947561119748L;

	public static final String PARA_MIN_VALUE= "MIN_VALUE";
	public static final String PARA_MAX_VALUE= "MAX_VALUE";
	public static final String PARA_KUMULIERT= "KUMULIERT";
	
	
    /**
     * Cached member rows, filled on the first userObjects call and set back to null by store,
     * reload, reloadObjectList and resetUserObjects.
     */
    private DBObjectList<UserObject> userObjectList = null;
    /**
     * Shared by every UserView instance because it is static; getKeyGenerator creates it on first
     * use.
     */
    protected static DBKeyGenerator keyGenerator = null;
    private DBObjectList<ObjectInfo> objectInfoList = null;

    public static String mainTable = "userview";

    /**
     * Typ der UserView
     */
    protected int type = 0;


	public static final int TIMETYPE_LASTDAY = 1;
	public static final int TIMETYPE_LASTWEEK = 2;
	public static final int TIMETYPE_LASTMONTH = 3;
	public static final int TIMETYPE_LASTYEAR = 4;

	public static final int TIMETYPE_DAY = 5;
	public static final int TIMETYPE_WEEK = 6;
	public static final int TIMETYPE_MONTH = 7;
	public static final int TIMETYPE_YEAR = 8;
	public static final int TIMETYPE_QUARTER = 9;

	public static final int TIMETYPE_YEAR_BACK = 10;
	
	
	/**
	 * Chosen from the TIMETYPE_ constants above. A new view starts with TIMETYPE_LASTMONTH.
	 */
	protected int timeType = TIMETYPE_LASTMONTH;
	/**
	 * Aktuelle Periode
	 */
	protected int period = 0;

	

	
	/**
     * Parameter, zB MIN=1;MAX=1;
     */
    protected String para=null;
    /**
     * Parsed form of para. Lookups take the first entry whose name matches, ignoring case.
     */
    private ArrayList<UserViewPara> paraList = new ArrayList<UserViewPara>();


    UserViewType userViewType = null;

    long pictureID=0;
    Picture iPicture = null;
    
    boolean isActive = true;
    String title = null;
    String subTitle = null;
    
    private DBUserLocation iDBUserLocation = null;

    /**
     * Location ID as read from the row or JSON; getDBUserLocation uses it to load iDBUserLocation
     * when that is still null.
     */
    long dbUserLocationID = 0;
	
	/**
	 * Creates a view with no type or location preset, as used by getAll(DBFactory), get and find.
	 */
	public UserView(DBFactory factory) throws Exception {		
		super(factory);
	}

	/**
	 * Presets the type so getUserViewType does not need to look it up.
	 */
	public UserView(UserViewType userViewType) throws Exception {
		super(userViewType.getDBFactory());
    	this.userViewType = userViewType; 
	}

	/**
	 * Presets both the location object and its ID, so insert and update write this location
	 * without loading it again.
	 */
	public UserView(DBUserLocation dbUserLocation) throws Exception {
		super(dbUserLocation.getDBFactory());
    	dbUserLocationID = dbUserLocation.getid();
    	this.iDBUserLocation = dbUserLocation; 
	}

    
    /**
     * initialisiert den KeyGenerator
     *
     * @return KeyGenerator
     */
    public DBKeyGenerator getKeyGenerator() {
        // The first call fixes the generator to this view's factory and table. Later calls on any
        // view reuse it.
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        }
        return keyGenerator;
    }

    public int getObjectType() {
    	return 114;
    }

    /**
     * Loads the location on first use. If loading fails, the error is printed and null is
     * returned, and the field stays null, so the next call tries again.
     */
    public DBUserLocation getDBUserLocation() {
    	if (iDBUserLocation == null) {
    		try {
    	    	iDBUserLocation = DBUserLocation.get(getDBFactory(), dbUserLocationID);
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
    	return iDBUserLocation;
    }

    public void setDBUserLocation(DBUserLocation parent) {
    	// set is given the old and new values so the base class can compare them, which likely
    	// decides whether the object becomes dirty.
    	this.iDBUserLocation = set(this.iDBUserLocation, parent);
    }

   
    /**
     * Loads the picture lazily from pictureID. A load error is printed and null is returned.
     */
    public Picture getPicture() {
    	if (iPicture == null) {
    		try {
				iPicture = Picture.get(getDBFactory(), pictureID);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
		return iPicture;    	
    }

    public void setPicture(Picture picture) {
    	this.iPicture = set(this.iPicture, picture);
    	// Keeps pictureID in step with the object, so a later insert or update writes the new
    	// picture even when the object is dropped.
    	pictureID = readID(picture);
    }

    
    /**
     * Liefert Typ
     */
    public int getType() {
        return this.type;
    }

    public String getMainTable() {
        return mainTable;
    }
    
    /**
     * erzeugt eine Instanz neuer UserView
     *
     * @return UserView
     */
    public frontoffice.Database.DBObject getNew() throws Exception {
        UserView report = null;
        try {
			if (this.iDBUserLocation != null) {
	            report = new UserView(this.iDBUserLocation);
			} else {
				if (userViewType == null) {
		            report = new UserView(this.getDBFactory());
				} else {
		            report = new UserView(userViewType);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
        return report;
    }

    /**
     * Scans the members in order and returns the first with exactly this name, case-sensitive, or
     * null if none matches. Calling it loads the member cache, which may renumber and store rows.
     */
    public UserObject getUserObject(String name) throws Exception {
    	UserObject reportObject = null;
    	Iterator it = userObjects().iterator(); 
    	while (it.hasNext() && reportObject == null) {
    		reportObject = (UserObject)it.next();
    		if (!reportObject.getName().equals(name)) {
    			reportObject = null;
    		}
    	}
    	return reportObject;    	
    }
    
    

    /**
     * Initialisiert die Klasse UserView
     *
     * @param rs ResultSet
     * @throws Exception Datenbank Fehler/no connection Fehler
     */
    public void init(ResultSet rs) throws Exception {
        // Reads this class's own columns after the base class has read its columns. initPara must
        // run last so paraList matches the Para column.
        super.init(rs);
        type = rs.getInt("type");
        para = rs.getString("Para");
        pictureID = rs.getLong("PictureID");         
        dbUserLocationID = rs.getLong("dbUserLocationID");
        title = rs.getString("Title");
        subTitle = rs.getString("SubTitle");
        isActive = rs.getBoolean("IsActive");
        timeType = rs.getInt("TimeType");
        period = rs.getInt("Period");
        initPara(); 
    }

    /**
     * Parses para into paraList. For "MIN=1;MAX=2", a ";" is appended first, which gives segments
     * "MIN=1" (end 5) and "MAX=2" (end 11); the next indexOf returns -1 and the loop stops. Empty
     * segments such as ";;" are skipped, and so is any segment whose "=" is missing or comes
     * first, such as "=5". A null para leaves the list as it was.
     */
    public void initPara() { 
    	if (para != null) {
    		paraList.clear();
    		// Without a closing ";" the last segment would have no end index and would be dropped.
    		if (!para.endsWith(";")) {
    			para+=";";
    		}
            int index = 0;
            int endIndex = para.indexOf(";", index);            
            String value = null;
            do {
    	    	if (endIndex > index) {
                    value = para.substring(index, endIndex);
                    if (value.indexOf("=") > 0) {
                        paraList.add(new UserViewPara(value));
                    }            		
    	    	}
                index = endIndex+1;
                endIndex = para.indexOf(";", index);            
            } while (endIndex > 0);
       		
    	}
    }

    /**
     * Overwrites para with the list's current form: each entry's string form followed by ";". An
     * empty list gives "".
     */
    public String getPara() { 
    	para = "";
    	for (UserViewPara p:paraList) {
    		para += p+";";
    	}
    	return para;
    }

    /**
     * Replaces every parameter. initPara clears the list before it parses the new string.
     */
    public void setPara(String aPara) {
    	para = aPara; 
    	initPara();
    }

    /**
     * Returns "" when the name is missing, so callers cannot tell a missing entry from an empty
     * value.
     */
    public String getPara(String name) { 
    	String ret = "";
    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			ret = p.getValue();
    			break;
    		}
    	} 
    	return ret;
    }

    /**
     * Returns 0 when the name is missing. Use getParaDoubleOrNull to tell missing apart from an
     * actual 0.
     */
    public double getParaDouble(String name) { 
    	double ret = 0;
    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			ret = p.getDoubleValue();
    			break;
    		}
    	} 
    	return ret;
    }

    /**
     * Returns null only when no entry matches. getMinValue and getMaxValue use this to decide
     * whether the parameter overrides the object's own limit.
     */
    public Double getParaDoubleOrNull(String name) { 
    	Double ret = null;
    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			ret = p.getDoubleValue();
    			break;
    		}
    	} 
    	return ret;
    }
    
    /**
     * Both a missing name and a value the entry cannot turn into an int give 0. A conversion error
     * is printed first.
     */
    public int getParaInt(String name) { 
    	int ret = 0;
    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			try {
        			ret = p.getIntValue();
    			} catch (Exception e) {
    				e.printStackTrace();
    				ret = 0;
    			}
    			break;
    		}
    	} 
    	return ret;
    }

    /**
     * Same rules as getParaInt, but for long values.
     */
    public long getParaLong(String name) { 
    	long ret = 0;
    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			try {
    				ret = p.getLongValue();
    			} catch (Exception e) {
    				e.printStackTrace();
    				ret = 0;
    			}
    			break;
    		}
    	} 
    	return ret;
    }

    /**
     * Returns false when the name is missing.
     */
    public boolean getParaBoolean(String name) { 
    	boolean ret = false;
    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			ret = p.getBooleanValue();
    			break;
    		}
    	} 
    	return ret;
    }

    /**
     * The default is used only when no entry matches. A matching entry always decides the result
     * through getBooleanValue.
     */
    public boolean getParaBoolean(String name, boolean defaultValue) { 
    	boolean ret = defaultValue;
    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			ret = p.getBooleanValue();
    			break;
    		}
    	} 
    	return ret;
    }
    
    /**
     * Returns null when the name is missing or the entry gives no color.
     */
    public Color getParaColor(String name) {
    	Color ret = null;
    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			ret = p.getColorValue();
    			break;
    		}
    	} 
    	return ret;
    }

    /**
     * Falls back to the default both when the name is missing and when the entry gives no color.
     */
    public Color getParaColor(String name, Color defaulValue) {
    	Color ret = null;
    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			ret = p.getColorValue();
    			break;
    		}
    	} 
    	if (ret == null) {
    		ret = defaulValue;
    	}
    	return ret;
    }
   

    /**
     * Uses the view's own parameter first, then the system parameter "USER_VIEW_" + name, then the
     * default. For example, a system value of "FF 80 00" has its spaces removed to give "FF8000";
     * it is longer than 5 characters, so the color is (255, 128, 0).
     */
    public Color getParaColorDefaultSys(String name, Color defaulValue) {
    	Color ret = null;
    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			ret = p.getColorValue();
    			break;
    		}
    	} 
    	if (ret == null) {
    		try {
    			String c = SysPara.getStringValue(getDBFactory(), "USER_VIEW_"+name);
    			if (c != null && c.length() > 1) { 
    				String t = Toolbox.removeChar(c, ' ');
    				t = t.trim();
    				// Needs at least six hex digits. Any characters after the sixth are ignored,
    				// and a parse error is caught below so the default is used.
    				if (t.length() > 5) {
    					int r = Integer.parseInt(t.substring(0,2), 16);
    					int g = Integer.parseInt(t.substring(2,4), 16);
    					int b = Integer.parseInt(t.substring(4,6), 16);
    					ret = new Color(r,g,b);
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		if (ret == null) {
    			ret = defaulValue;
    		}
    	}
    	return ret;
    }

    /**
     * Returns six upper-case hex digits with no spaces, for example "FF0000" for pure red. The
     * default must be non-null when the name may be missing.
     */
    public String getParaColorHEX(String name, Color defaulValue) {
    	Color ret = null;
    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			ret = p.getColorValue();
    			break;
    		}
    	} 
    	if (ret == null) {
    		ret = defaulValue;
    	}
    	return getHex(ret.getRed())+ getHex(ret.getGreen())+ getHex(ret.getBlue());
    }

      
    /**
     * Updates the first entry whose name matches, ignoring case, or adds a new entry at the end.
     * The view becomes dirty only if the rebuilt string differs from para as it stood before. A
     * null para, as on a new view, always counts as a change.
     */
    public void setPara(String name, String value) {
    	UserViewPara m = null;
    	
    	String oldPara = para;
    	
    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			m = p;
    			break;
    		}
    	} 
    	if (m == null) {
			m = new UserViewPara(name+"="+value);
			paraList.add(m);
    	} else {
    		m.setValue(value);    		
    	}

    	// getPara rebuilds and stores para, so this comparison also refreshes the string that
    	// insert and update will write.
    	if (!getPara().equals(oldPara)) {
    		setDirty(true);
    	}
	}
    
    /**
     * Stores the value with Java's double-to-string form, so 5 becomes "5.0". The rest works as in
     * setPara(String, String).
     */
    public void setPara(String name, double value) {
    	UserViewPara m = null;
    	
    	String oldPara = para;

    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			m = p;
    			break;
    		}
    	} 
    	if (m == null) {
			m = new UserViewPara(name+"="+value);
			paraList.add(m);
    	} else {
    		m.setValue(value+"");    		
    	}
    	

    	if (!getPara().equals(oldPara)) {
    		setDirty(true);
    	}
	}
    
    /**
     * Same matching and dirty check as setPara(String, String). The value is stored in decimal
     * form.
     */
    public void setPara(String name, long value) {
    	UserViewPara m = null;
    	
    	String oldPara = para;

    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			m = p;
    			break;
    		}
    	} 
    	if (m == null) {
			m = new UserViewPara(name+"="+value);
			paraList.add(m);
    	} else {
    		m.setValue(value+"");    		
    	}
    	
    	if (!getPara().equals(oldPara)) {
    		setDirty(true);
    	}
	}
    
    /**
     * Stores "true" or "false". The rest works as in setPara(String, String).
     */
    public void setPara(String name, boolean value) {
    	UserViewPara m = null;
    	
    	String oldPara = para;

    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			m = p;
    			break;
    		}
    	} 
    	if (m == null) {
			m = new UserViewPara(name+"="+value);
			paraList.add(m);
    	} else {
    		m.setValue(value+"");    		
    	}
    	
    	if (!getPara().equals(oldPara)) {
    		setDirty(true);
    	}
	}
    
    /**
     * Pads to at least two upper-case digits: 10 gives "0A" and 255 gives "FF". Color components
     * are 0 to 255, so they always give exactly two digits.
     */
    public String getHex(int v) {
    	String ret = Integer.toHexString(v);
     	ret = ret.toUpperCase();
    	if (ret.length() < 2) {
    		ret = "0"+ret;
    	}
    	return ret;
    }
    
    
    /**
     * Stores the color as three space-separated hex pairs, for example "FF 80 00", which is the
     * form getParaColorDefaultSys also accepts once the spaces are removed.
     */
    public void setPara(String name, Color value) {
    	UserViewPara m = null;
    	
    	String oldPara = para;

    	for (UserViewPara p:paraList) {
    		if (p.getName().equalsIgnoreCase(name)) {
    			m = p;
    			break;
    		}
    	} 
    	if (m == null) {
			m = new UserViewPara(name+"="+getHex(value.getRed())+" "+ getHex(value.getGreen())+" "+ getHex(value.getBlue()));
			paraList.add(m);
    	} else {
    		m.setValue(getHex(value.getRed())+" "+ getHex(value.getGreen())+" "+ getHex(value.getBlue()));    		
    	}

    	if (!getPara().equals(oldPara)) {
    		setDirty(true);
    	}

	}
    
    /**
     * Thirteen placeholders. insert fills its param array in this column order.
     */
    static String insertStmnt = "INSERT INTO " + mainTable + " ("+
			mainTable+"ID," +
			"Name," +
			"Description," +
			"TimeStamp"+
			",Type,"+
			"DBUserLocationID,"+
			"Para,"+
			"PictureID," +
			"Title,"+			
			"IsActive,"+
			"TimeType,"+
			"Period,"+		
			"SubTitle)" +
            " VALUES " + "(?,?,?,?,?, ?,?,?,?,?, ?,?,?)";

    
    /**
     * Fuehrt ein Insert aus
     *
     * @throws Exception SQLException
     * @return zuletzt inserte Zeile (ID)
     */
    public long insert() throws Exception {
        // getUserViewType must resolve to a type, because its type number is written to the Type
        // column. The timestamp is the current date, not the field.
        String stmnt = insertStmnt;
        Object[] param = new Object[13];
        param[0] = new Long(id);
        param[1] = name;
        param[2] = description;
        param[3] = getCurrentDate();
        param[4] = new Integer(getUserViewType().getType());
        // readID is given both the loaded location and the stored ID, so the row is written even
        // when the location was never loaded.
        param[5] = readID(iDBUserLocation, dbUserLocationID);
        // getPara also rewrites the para field from paraList before it is written.
        param[6] = getPara();
        param[7] = readID(iPicture, pictureID);
        param[8] = title;        
        param[9] = new Boolean(isActive);
        param[10] = new Integer(timeType);
        param[11] = new Integer(period);
        param[12] = subTitle;
        return executeInsert(stmnt, param);
    }

     /**
      * The ID goes in the last placeholder, after the twelve SET values.
      */
     static String updateStmnt = "UPDATE " + mainTable + " SET "+
			"NAME=?,"+
			"DESCRIPTION=?,"+
			"TimeStamp=? "+
            			",type=?,"+
			"DBUserLocationID=?,"+
			"Para=?,"+
			"PictureID=?," +
			"Title=?," +
			"IsActive=?,"+
			"TimeType=?,"+
			"Period=?,"+			
			"SubTitle=?" +
			" WHERE "+
			mainTable+"ID=?";
    /**
     * Fuehrt ein Update aus
     *
     * @throws Exception SQLException
     * @return Anzahl geaenderter Zeilen
     */
    public int update() throws Exception {
        // Parameters follow updateStmnt's order, with the ID last for the WHERE clause. Unlike
        // insert, this writes the existing timeStamp field.
        String stmnt = updateStmnt;
        Object[] param = new Object[13];

        param[0] = name;
        param[1] = description;
        param[2] = new Date(timeStamp);
        param[3] = new Integer(getUserViewType().getType());
        param[4] = readID(iDBUserLocation, dbUserLocationID);
        param[5] = getPara();
        param[6] = readID(iPicture, pictureID);
        param[7] = title;        
        param[8] = new Boolean(isActive);
        param[9] = new Integer(timeType);
        param[10] = new Integer(period);
        param[11] = subTitle;
        param[12] = new Long(id);
        return executeUpdate(stmnt, param);
    }

    /**
     * Every view in the schema, ordered by name. new UserView(factory) serves as the template for
     * each row read.
     */
    public static DBObjectList<UserView> getAll(DBFactory factory) throws Exception {
        String stmnt = "SELECT * FROM " + factory.getSchema() + "." + UserView.mainTable + " order by name";
        Object[] param = new Object[0];

        return factory.getSelect(UserView.class, new UserView(factory), stmnt, param);
    }

    /**
     * Only views of this type. Each row read uses a template that carries the type object.
     */
    public static DBObjectList<UserView> getAll(UserViewType userViewType) throws Exception {
    	DBFactory factory = userViewType.getDBFactory();
        String stmnt = "SELECT * FROM " + factory.getSchema() + "." + UserView.mainTable + " where type=? order by name";
        Object[] param = new Object[1];
        param[0] = new Integer(userViewType.getType());

        return factory.getSelect(UserView.class, new UserView(userViewType), stmnt, param);
    }

    /**
     * Only views of this location. The template carries the location, so getDBUserLocation on the
     * results needs no extra query.
     */
    public static DBObjectList<UserView> getAll(DBUserLocation dbUserLocation) throws Exception {
    	DBFactory factory = dbUserLocation.getDBFactory();
        String stmnt = "SELECT * FROM " + factory.getSchema() + "." + UserView.mainTable + " where dbUserLocationID=? order by name";
        Object[] param = new Object[1];
        param[0] = dbUserLocation.getID();

        return factory.getSelect(UserView.class, new UserView(dbUserLocation), stmnt, param);
    }
    
    
    /**
     * Liefert die UserViews der Location, die der angemeldete Benutzer sehen darf:
     * eigene, alle bei einer Relation ohne UserView, sonst nur die per Relation freigegebenen.
     */
    public static DBObjectList<UserView> getAllForUser(DBUserLocation dbUserLocation) throws Exception {
    	// Loads every view of the location, then filters them for the factory's current user. If
    	// any of the user's location relations names no view, every view is returned. Otherwise a
    	// view is kept when its location belongs to the user, or when some relation names that
    	// view.
    	DBFactory factory = dbUserLocation.getDBFactory();
        String stmnt = "SELECT * FROM " + factory.getSchema() + "." + UserView.mainTable + " where dbUserLocationID=? order by name";
        Object[] param = new Object[1];
        param[0] = dbUserLocation.getID();

        DBObjectList<UserView> listAll = factory.getSelect(UserView.class, new UserView(dbUserLocation), stmnt, param);
        
        DBObjectList<UserView> list = new DBObjectList<UserView>();
        
        DBUser user =  factory.getDBUser();
        
        
        DBObjectList<DBUserLocationRel> relList = user.dbUserLocationRels();
        
        boolean all = false;
        
        Debug.println("RelUserView user:"+user.getName());
        for (DBUserLocationRel r:relList) {
            Debug.println("RelUserView r:"+r.getName()+"   "+r.getUserView());
        	// A relation without a view grants all views, so the scan stops at the first one.
        	if (r.getUserView() == null) {
        		all = true;
        		break;
        	}
        } 
        
        for (UserView v: listAll) {
            Debug.println("xUserView:"+v.getName()+" "+all+" "+v.getDBUserLocation().getDBUser().equals(user)+"   "+v.getDBUserLocation().getDBUser().getName()+"="+user.getName());
        	// For each view this loads its location and that location's user, which can mean extra
        	// queries per view.
        	if (all || v.getDBUserLocation().getDBUser().equals(user)) {
        		list.add(v);
        	} else {
        		// This branch runs only when all is false, so every relation here names a view.
        		for (DBUserLocationRel r:relList) {
        			if (r.getUserView().equals(v)) {
        				list.add(v);
        				Debug.println("ADD: "+r.getName()+"   "+r.getUserView().getName()+" "+r.getUserView().isActive());
        				break;
        			}
        		} 
        	}
        	
        }

        
        return list;
    }
    
    
    
    /**
     * Filters on both location and type number, ordered by name.
     */
    public static DBObjectList<UserView> getAll(DBUserLocation dbUserLocation, UserViewType userViewType) throws Exception {
    	DBFactory factory = dbUserLocation.getDBFactory();
        String stmnt = "SELECT * FROM " + factory.getSchema() + "." + UserView.mainTable + " where dbUserLocationID=? and type=? order by name";
        Object[] param = new Object[2];
        param[0] = dbUserLocation.getID();
        param[1] = userViewType.getType();

        return factory.getSelect(UserView.class, new UserView(dbUserLocation), stmnt, param);
    }

      
    /**
     * Holt zu übergebener ID eine UserView
     *
     * @param pId ID
     * @return gefundene Zeile
     * @throws Exception Datenbank Fehler
     */
    public static UserView get(DBFactory factory, long pId) throws Exception {
        // Returns at most the object that getSelectObject gives for the row with this ID.
        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + UserView.mainTable + " WHERE UserViewID=?";
        Object[] param = new Object[1];
        param[0] = new Long(pId);

        UserView a = (UserView) factory.getSelectObject(new UserView(factory), stmntGet, param);

        return a;
    }

    /**
     * Looks up the view of one location by its raw type number. The template carries the location.
     */
    public static UserView get(DBUserLocation dbUserLocation, int userViewType) throws Exception {
    	DBFactory factory = dbUserLocation.getDBFactory();
        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + UserView.mainTable + " WHERE DBUserLocationID=? and type=?";
        Object[] param = new Object[2];
        param[0] = dbUserLocation.getID();
        param[1] = userViewType;

        UserView a = (UserView) factory.getSelectObject(new UserView(dbUserLocation), stmntGet, param);

        return a;
    }

    
    public static UserView find(DBFactory factory, String name) throws Exception {
        // Matches with SQL LIKE, so a name that contains % or _ acts as a pattern.
        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + UserView.mainTable + " WHERE name like ?";
        Object[] param = new Object[1];
        param[0] = name;

        return (UserView) factory.getSelectObject(new UserView(factory), stmntGet, param);
    }

      
    /**
     * Erzeugt ein neues UserObject
     *
     * @return neues UserObject
     * @throws Exception Datenbank Fehler
     */
    public UserObject createUserObject() throws Exception {
        // Adds the new member to the cached list, loading the list first if needed. Nothing is
        // written until store.
        UserObject a = new UserObject(this);
        userObjects().add(a);
        return a;
    }

    /**
     * Prüft das UserObject auf Existenz
     *
     * @param userObject UserObject
     * @return Ergebnis wahr oder falsch
     * @throws Exception Datenbank Fehler
     */
    public boolean containsUserObject(UserObject userObject) throws Exception {
        // Compares with equals against each cached member and stops at the first match.
        boolean ret = false;

        Iterator it = userObjects().iterator();
        UserObject d = null;

        while (it.hasNext() && !ret) {
            d = (UserObject) it.next();

            if (d.equals(userObject)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Keys of the form "objectTypeID/objectID" for each member. containsDBObject builds it on
     * first use, and store, reload and resetUserObjects clear it.
     */
    ArrayList<String> checkListUserObject  = null;  
    
    
    /**
     * Checks whether a database object is a member of this view by building its "type/id" key, for
     * example type 114 with id 7 gives "114/7", and looking that key up in the cached list. A
     * member added after the cache was built is not seen until the cache is cleared.
     */
    public boolean containsDBObject(DBObject dbObject) throws Exception {
        boolean ret = false;

        if (checkListUserObject == null) {
        	checkListUserObject  = new ArrayList<String>();
        	for (UserObject o:userObjects()) {
        		checkListUserObject.add(o.getObjectTypeID()+"/"+o.getObjectID());
        		Debug.println(o.getObjectTypeID()+"/"+o.getObjectID());
        	}
        }
        ret = checkListUserObject.contains(dbObject.getObjectType()+"/"+dbObject.getid()); 

        return ret;
    }

    
    /**
     * Clears both caches, so the next userObjects and containsDBObject calls reload from the
     * database.
     */
    public void resetUserObjects() throws Exception {
    	checkListUserObject = null;
    	userObjectList = null;
    }
    
    /**
     * Holt alle UserObjects und nummeriert deren Sortierung neu
     *
     * @return Liste mit UserObjects (leer wenn nichts gefunden)
     * @throws Exception Datenbank Fehler
     */
    public DBObjectList<UserObject> userObjects() throws Exception {
        // On the first load, sort numbers are rewritten to run 1, 2, 3 in load order. For example,
        // members with 2, 5, 7 become 1, 2, 3, and each changed row is stored at once. check then
        // copies the current target name onto each member.
        if (userObjectList == null) {
            userObjectList = UserObject.getAll(this);
            
            int no = 1; 
            for (UserObject o:userObjectList) {
            	if (o.getSortNo() != no) {
            		o.setSortNo(no);
            		o.store();
            	}
            	check(o);
            	no++;
            }
        }
        

        return userObjectList;
    }
    
    /**
     * Keeps the member's stored name equal to its target object's name and stores the member only
     * when the two differ. A failure is printed and does not stop the caller's loop.
     */
    public void check(UserObject o) {
    	try {
			DBObject dbObject = o.getDBObject();
			if (dbObject != null && !o.getName().equals(dbObject.getName())) {
				o.setName(dbObject.getName());
				o.store();
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}        	
    }
    
    /**
     * Queries members of one object type directly each time, skipping the cache and the
     * renumbering in userObjects.
     */
    public DBObjectList<UserObject> userObjects(int dbObjectType) throws Exception {
        DBObjectList<UserObject> list = UserObject.getAll(this, dbObjectType);
        return list;
    }
    
    /**
     * Resolves each member to its target object and links the two with setUserObject. Members
     * whose target no longer loads are marked for delete and removed from the database together at
     * the end. The local list here is a new list, not the cached member field.
     */
    public DBObjectList<DBObject> dbObjects() throws Exception {
        DBObjectList<DBObject> userObjectList = new DBObjectList<DBObject>();
        UserObject reportObject = null;
    	Iterator it = userObjects().iterator(); 
        DBObject o = null;
        
        DBObjectList<DBObject> toDelete = new DBObjectList<DBObject>();
        
    	while (it.hasNext()) {
    		reportObject = (UserObject)it.next();
    		o = reportObject.getDBObject();
    		
    		if (o != null) {
    			o.setUserObject(reportObject);
    			userObjectList.add(o);
    		} else {
    			reportObject.deleteOnStore();
    			toDelete.add(reportObject);
    		}
    			
    	}
    	toDelete.store();    	
    	
        return userObjectList;    	
    }

    /**
     * Like the other user...Objects methods, this filters dbObjects by class, so each call
     * resolves every member again and may delete members whose target is gone.
     */
    public DBObjectList<DeviceLocation> userDeviceLocationObjects() throws Exception {
    	DBObjectList<DeviceLocation> list = new DBObjectList<DeviceLocation>();
    	
    	for (DBObject o:dbObjects()) {
    		if (o instanceof DeviceLocation) {
    			list.add((DeviceLocation)o);
    		}
    	}
    	
    	return list;    	
    }

    public DBObjectList<Device> userDeviceObjects() throws Exception {
    	DBObjectList<Device> list = new DBObjectList<Device>();
    	
    	for (DBObject o:dbObjects()) {
    		if (o instanceof Device) {
    			list.add((Device)o);
    		}
    	}
    	
    	return list;    	
    }


    public DBObjectList<Structure> userStructureObjects() throws Exception {
    	DBObjectList<Structure> list = new DBObjectList<Structure>();
    	
    	for (DBObject o:dbObjects()) {
    		if (o instanceof Structure) {
    			list.add((Structure)o);
    		}
    	}
    	
    	return list;    	
    }
    public DBObjectList<StructureDataSource> userStructureDataSourceObjects() throws Exception {
    	DBObjectList<StructureDataSource> list = new DBObjectList<StructureDataSource>();
    	
    	for (DBObject o:dbObjects()) {
    		if (o instanceof StructureDataSource) {
    			list.add((StructureDataSource)o);
    		}
    	}
    	
    	return list;    	
    }


    public DBObjectList<Channel> userChannelObjects() throws Exception {
    	DBObjectList<Channel> list = new DBObjectList<Channel>();
    	
    	for (DBObject o:dbObjects()) {
    		if (o instanceof Channel) {
    			list.add((Channel)o);
    		}
    	}
    	
    	return list;    	
    }

    public DBObjectList<MeasurePos> userMeasurePosObjects() throws Exception {
    	DBObjectList<MeasurePos> list = new DBObjectList<MeasurePos>();
    	
    	for (DBObject o:dbObjects()) {
    		if (o instanceof MeasurePos) {
    			list.add((MeasurePos)o);
    		}
    	}
    	
    	return list;    	
    }

    public DBObjectList<Address> userAddressObjects() throws Exception {
    	DBObjectList<Address> list = new DBObjectList<Address>();
    	
    	for (DBObject o:dbObjects()) {
    		if (o instanceof Address) {
    			list.add((Address)o);
    		}
    	}
    	
    	return list;    	
    }

    public DBObjectList<ClearingPoint> userClearingPointObjects() throws Exception {
    	DBObjectList<ClearingPoint> list = new DBObjectList<ClearingPoint>();
    	
    	for (DBObject o:dbObjects()) {
    		if (o instanceof ClearingPoint) {
    			list.add((ClearingPoint)o);
    		}
    	}
    	
    	return list;    	
    }

    public DBObjectList<OPCVariable> userOPCVariableObjects() throws Exception {
    	DBObjectList<OPCVariable> list = new DBObjectList<OPCVariable>();
    	
    	for (DBObject o:dbObjects()) {
    		if (o instanceof OPCVariable) {
    			list.add((OPCVariable)o);
    		}
    	}
    	
    	return list;    	
    }
    
    
    /**
     * Only the member list is cleared. The containsDBObject key cache is kept.
     */
    public void reloadObjectList() throws Exception {
    	userObjectList = null;
    }
    
    /**
     * Clears all three caches before the base class reloads the row itself.
     */
    public void reload() throws Exception {
    	userObjectList = null;
    	objectInfoList = null;
    	checkListUserObject = null;
    	super.reload();
    }
    
    /**
     * Collects the child lists, member rows and object infos, presumably so the base class can
     * handle them together. A list that was never loaded is passed as null.
     */
    public DBObjectList<DBObject> subList() {
    	subList = new DBObjectList<DBObject>();
    	subList.addSub(userObjectList);
    	subList.addSub(objectInfoList);
    	return subList;
    }


    /**
     * Looks up the type from the type number on first use, and caches the result.
     */
    public UserViewType getUserViewType() {
    	if (userViewType == null) {
    		userViewType = UserViewType.get(getDBFactory(), type);
    	}
    	return userViewType;
    }

    public void setUserViewType(UserViewType userViewType) {
    	this.userViewType = userViewType;
    	if (userViewType != null) {
    		// The type number is updated only for a non-null type. A null argument clears the
    		// cached object but keeps the number.
    		type = set(type, userViewType.getType()); 
    	}
    }

    
    /**
     * Kopiert die einfachen, nicht statischen Felder in eine neue UserView der Zielfactory
     */
    public UserView copy(DBFactory targetFactory) throws Exception {
    	UserView ret = new UserView(targetFactory);  
    	super.copy(ret, targetFactory);
    	Field[] f = UserView.class.getDeclaredFields();
    	Object object1 = null;
		for (int i=0; i < f.length; i++) {
    		// Static fields such as mainTable, keyGenerator and the SQL strings are shared and
    		// must not be set per instance.
    		if (!Modifier.isStatic(f[i].getModifiers())) {
				object1 = f[i].get(this);
				if (object1 instanceof String
						|| object1 instanceof Integer
						|| object1 instanceof Long						
						|| object1 instanceof Boolean
	    				|| object1 instanceof BigDecimal
						|| object1 instanceof Double
						|| object1 instanceof Float
						|| object1 instanceof byte[]
						) {
					f[i].set(ret, object1);
				}
				
				
    		}
    	}
		
		ret.initPara();
		ret.setStoreActionInsertForCopy();
    	ret.setDirty();
    	return ret;
    }

    /**
     * The MIN_VALUE parameter wins whenever it is set. Otherwise the limit comes from a Channel,
     * MeasurePos or StructureDataSource, and otherwise it is 0. For example, MIN_VALUE=5 gives 5
     * even for a channel whose own minimum is 10.
     */
    public double getMinValue(Object object) {
		Double minValue = getParaDoubleOrNull(PARA_MIN_VALUE);
		if (minValue == null) {
	    	if (object instanceof Channel) {
	    		minValue = ((Channel)object).getMinValue();
	    	} else if (object instanceof MeasurePos) {
	    		minValue = ((MeasurePos)object).getMinValue();
	    	} else if (object instanceof StructureDataSource) {	    		
	    		minValue = ((StructureDataSource)object).getMinValue();
	    	} 
			if (minValue == null) {
				minValue = 0d;
			}
		}
		return minValue;
    }

    /**
     * Same order as getMinValue: the MAX_VALUE parameter, then the object's own maximum, then 0.
     */
    public double getMaxValue(Object object) {
		Double maxValue = getParaDoubleOrNull(PARA_MAX_VALUE);
		if (maxValue == null) {
	    	if (object instanceof Channel) {
	    		maxValue = ((Channel)object).getMaxValue();
	    	} else if (object instanceof MeasurePos) {
	    		maxValue = ((MeasurePos)object).getMaxValue();
	    	} else if (object instanceof StructureDataSource) {	    		
	    		maxValue = ((StructureDataSource)object).getMaxValue();
	    	} 
			if (maxValue == null) {
				maxValue = 0d;
			}
		}
		return maxValue;
    }

    	
    /**
     * A creation error is printed and null is returned.
     */
    public Picture createPicture() {
    	Picture picture = null;
    	try {
			picture = new Picture(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return picture;
    }

    public DBObjectList<Picture> pictures() throws Exception {
		return Picture.getAll(this);
	}


	/**
	 * Reads the same fields as getJSON writes, using lower-case keys, then parses para. Any error
	 * is printed and leaves the fields set so far in place.
	 */
	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
	        dbUserLocationID = j.getLongNull("dbuserlocationid");
	        type = j.getIntNull("type");
	        para = j.getStringNull("para");
	        pictureID = j.getLongNull("pictureid");
	        title = j.getStringNull("title");
	        subTitle = j.getStringNull("subtitle");
	        isActive = j.getBooleanNull("isactive");
	        timeType = j.getIntNull("timetype");
	        period = j.getIntNull("period");
	        
	        initPara(); 
	        Debug.println("ParaInit:"+j.getString("para")+" Name:"+j.getString("name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the object type, store action and every persisted field. Both IDs go through readID,
	 * so a loaded location or picture is preferred. An error is printed and the JSON built so far
	 * is returned.
	 */
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {			
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new java.util.Date(getTimeStamp()));
			j.put("dbuserlocationid", readID(iDBUserLocation, dbUserLocationID));
			j.put("type", getType());
	        j.putNull("para", getPara());
	        j.putNull("title", getTitle());
	        j.putNull("subtitle", getSubTitle());
	        j.putNull("isactive", isActive());
	        j.putNull("timetype", timeType);
	        j.putNull("period", period);
	        
	        j.put("pictureid", readID(iPicture, pictureID));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return j;
	}

	/**
	 * Clears the member caches after saving, so members marked for delete and renumbered rows are
	 * reloaded fresh next time.
	 */
	public void store() throws Exception {
		super.store();
		userObjectList = null;
		checkListUserObject = null;
	}
	 
	/**
	 * Returns the smallest sort number from 1 upward that no member uses. After each hit the scan
	 * restarts from the first member; for example, members using 1, 2 and 4 give 3.
	 */
	public int getNextFreeSortNo() throws Exception {
		int ret = 1;
		boolean ok = true;
		do {
			ok = true;
			for (UserObject o:userObjects()) {
				if (o.getSortNo() == ret) {
					ret++;
					ok = false;
					break;
				}
			}
		} while (!ok);
			
		return ret;
	} 
	
	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean active) {
		this.isActive = set(this.isActive, active);
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// setNullOK accepts null, so the title can be cleared.
		this.title = setNullOK(this.title , title);
	}
	
	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = setNullOK(this.subTitle, subTitle);
	}

	public int getTimeType() {
		return timeType;
	}

	public void setTimeType(int timeType) {
		this.timeType = set(this.timeType, timeType);
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = set(this.period, period);
	}
}
