/*
 * Represents one kind of measured quantity as a database record: a numeric type code, an energy
 * unit, a power unit, a flag saying whether values may be summed, and three optional hex colour
 * strings. Rows are read through init(ResultSet) or init(JSONObject) and written back by insert
 * and update, whose parameter arrays line up with the static SQL strings. Static finders look
 * media up by id, type, name or unit. Child nets and contract groups load lazily on first access,
 * and reload drops them. findMediumAndFactor and findMediumAndFactorAlt turn a unit name and a
 * period into a medium, a scaling factor and a channel type.
 */
package frontoffice.Database.Measure;

import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.ContractGroup;
import frontoffice.Database.Balance.Balance;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * The main Class that represents a Medium. 
 * <p>A Medium holds as Properties if it's electric, gas fluid and so on.<br>
 * An additional Property is the Unit that this Medium is using for measuring. <p>
 * 
 */
public class Medium extends DBObject {

	static final long serialVersionUID = -8684335682576392770L;

  /**
   * Type codes kept in the Type column; getColor picks default colours from them and
   * findMediumAndFactorAlt looks media up by them through get(DBFactory, int).
   */
  public static final int STROM=1;
  public static final int GAS=2;
  public static final int WASSER=3;
  public static final int TEMPERATURE=4;
  public static final int DRUCKLUFT=5;
  public static final int DAMPF=6;
  public static final int WEDNESS=7;
  public static final int OEL=8;
  public static final int VOLT=9;
  public static final int AMPERE=10;
  public static final int BLINDARBEIT=11;
  public static final int ONOFF=12;
  public static final int STUNDE=13;
  public static final int DRUCK=14;
  public static final int GESCHWINDIGKEIT=15;
  public static final int RICHTUNG=16;
  public static final int GRADTAGZAHL=17;
  public static final int GAS_KWH=18;
  public static final int FREQUENZ=19;
  public static final int KELVIN=20;
  public static final int SCHEINARBEIT = 21;
  public static final int NUMMER=22;
  public static final int MASSE=23;
  public static final int METER=24;
  public static final int MINUTE=25;

  /**
   * 7777 is above 999, so a medium of this type passes the type check in store();
   * findMediumAndFactorAlt creates it when it is missing.
   */
  public static final int MBYTE=7777;
  
  /**
   * Null until nets() first loads it; reload() sets it back to null, and subList() includes it as
   * it stands.
   */
  private DBObjectList<Net> netList = null;    
  private DBObjectList<ContractGroup> contractGroupList = null;    

  int type=0;
  String unit=null;
  String powerUnit=null;
  boolean canSum=true;
  String color1=null;
  String color2=null;
  String color3=null;
  
  /**
   * Set only by the two-argument constructor; when true, store() writes the row only if the store
   * action is 2.
   */
  boolean isTempMedium = false;
  
  /**
   * Static, so every Medium instance shares one generator; getKeyGenerator creates it on first use
   * from the first caller's factory.
   */
  protected static DBKeyGenerator keyGenerator = null; 
  
  /**
   * Looked up in init(ResultSet) to replace a medium's stored name with a localised one when the
   * bundle has a matching key.
   */
  static ResourceBundle res = ResourceBundle.getBundle("frontoffice.Database.Measure.Res");
  
  public static String mainTable = "medium";
  
  public Medium(DBFactory f) throws Exception {
  	super(f);
  }

  public Medium(DBFactory f, boolean isTempMedium) throws Exception {
    	super(f);
      this.isTempMedium = isTempMedium;
    }

  public DBKeyGenerator getKeyGenerator() {
		// Built lazily, so the factory of whichever instance calls first is the one the shared
		// generator keeps.
		if(keyGenerator==null) keyGenerator=new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator;
	}

  public int getObjectType() {
		// Written as "dbobjecttype" by getJSON.
		return 4;
	}

  public String getMainTable() {
    return mainTable;
  }
  
  /**
   * 
   * Type 
   * 1 - Strom
   * 2 - Gas
   * 3 - Wasser
   * 4 - Temperatur
   * 5 - Druckluft
   * 
   */
  public int getType() {
    return type;
  }
  
  /**
   * 1 - Strom
   * 2 - Gas
   * 3 - Wasser
   * 4 - Temperatur
   * 5 - Druckluft
   * 
   * @param type
   */
  public void setType(int type) {
    this.type = set(this.type, type);
  }

  /**
   * If the Value of this Medium Can be summed over time or not.<p>
   * <ul>
	 * <li>true - Sum can be used - i.e. for energy</li>
	 * <li>false - Avg must be used - i.e power power, temperature</li>
	 * </ul>

   * @return
   */
  public boolean canSum() {
    return canSum;
  }
  
  public void setCanSum(boolean canSum) {
    this.canSum = set(this.canSum, canSum);
  }
  
  /**
   * The Unit abbreviation, i.e: kWh (displayed without space)
   * @return Unit abbreviation
   */
  public String getUnit() {
    // unit must be non-null here, since equals is called on it; caret notation is turned into a
    // superscript, e.g. "m^3" becomes "m³", and any other unit is returned unchanged.
    if(unit.equals("Nm^3")) return("Nm³");
    if(unit.equals("m^3")) return("m³");
    return(unit);
  }
  
  public void setUnit(String unit) {
    this.unit = set(this.unit, unit);
  }
  
  /**
   * The PowerUnit abbreviation, i.e: kW (displayed without space)
   * @return PowerUnit abbreviation
   */
  public String getPowerUnit() {
  	// With no power unit, the raw unit is returned without the superscript conversion getUnit
  	// applies.
  	if(powerUnit!=null) {
  		if(powerUnit.equals("Nm^3/h"))  return("Nm³/h");
      // "m^3/" is shown as "m³/h" as well.
      if(powerUnit.equals("m^3/h")||powerUnit.equals("m^3/"))  return("m³/h");
      return(powerUnit);
  	}
  	else {
      return(unit);
  	}
  }
  
  public void setPowerUnit(String powerUnit) {
    this.powerUnit = set(this.powerUnit, powerUnit);
  }
  
  public String getColor1() {
    return(color1);
  }
  
  public void setColor1(String color1) {
    this.color1 = setNullOK(this.color1, color1);
  }
  public String getColor2() {
    return(color2);
  }
  
  public void setColor2(String color2) {
    this.color2 = setNullOK(this.color2, color2);
  }
  public String getColor3() {
    return(color3);
  }
  
  public void setColor3(String color3) {
    this.color3 = setNullOK(this.color3, color3);
  }
  
  /**
   * For pos 1 to 3, takes the matching colour string with spaces removed and reads its first six
   * characters as RRGGBB hex, e.g. "FF 80 00" gives red 255, green 128, blue 0. Strings of five
   * characters or fewer, and any other pos, fall back to the defaults by type. A non-hex string
   * throws NumberFormatException.
   */
  public Color getColor(int pos) {
    Color color = null;
    String t = null;
    if(pos==1&&getColor1()!=null&&getColor1().length()>0){
      t = Toolbox.removeChar(getColor1(), ' ');
    }
    else if(pos==2&&getColor2()!=null&&getColor2().length()>0){
      t = Toolbox.removeChar(getColor2(), ' ');
    }
    else if(pos==3&&getColor3()!=null&&getColor3().length()>0){
      t = Toolbox.removeChar(getColor3(), ' ');
    }
    if(t!=null) {
      t = t.trim();
      if(t.length()>5) {
        int r = Integer.parseInt(t.substring(0,2), 16);
        int g = Integer.parseInt(t.substring(2,4), 16);
        int b = Integer.parseInt(t.substring(4,6), 16);
        color = new Color(r,g,b);
      }
    }
    // Types without their own branch, including MBYTE and unknown codes, get blue.
    if(color==null) {
      if(getType()==Medium.GAS) {
        color = getDefaulColor(Color.yellow, pos);
      }      
      else if(getType()==Medium.STROM) {
        color = getDefaulColor(Color.red, pos);
      }
      else if(getType()==Medium.WASSER) {
        color = getDefaulColor(Color.blue, pos);
      }
      else if(getType()==Medium.AMPERE) {
        color = getDefaulColor(Color.red, pos);
      }
      else if(getType()==Medium.OEL) {
        color = getDefaulColor(Color.orange, pos);
      }
      else if(getType()==Medium.DAMPF) {
        color = getDefaulColor(Color.LIGHT_GRAY, pos);
      }
      else if(getType()==Medium.BLINDARBEIT) {
        color = getDefaulColor(Color.red, pos);
      }
      else if(getType()==Medium.DRUCKLUFT) {
        color = getDefaulColor(Color.DARK_GRAY, pos);
      }
      else if(getType()==Medium.TEMPERATURE) {
        color = getDefaulColor(Color.red, pos);
      }
      else if(getType()==Medium.KELVIN) {
        color = getDefaulColor(Color.red, pos);
      }
      else if(getType()==Medium.FREQUENZ) {
        color = getDefaulColor(Color.red, pos);
      }
      else if(getType()==Medium.NUMMER) {
        color = getDefaulColor(Color.blue, pos);
      }
      else if(getType()==Medium.SCHEINARBEIT) {
        color = getDefaulColor(Color.blue, pos);
      }
      else {
        color = getDefaulColor(Color.blue, pos);
      }
    }
      
    
    return(color);
  }
  
  /**
   * pos 2 and 3 give a second and a third shade of each base colour that getColor passes. pos 1,
   * any other pos, or a base colour not listed here returns the base colour itself.
   */
  private Color getDefaulColor(Color baseColor, int pos) {
    Color ret=baseColor;
    if(pos==2) {
      if(baseColor.equals(Color.red)){
        ret=new Color(204,0,102);
      }
      else if(baseColor.equals(Color.blue)){
        ret=new Color(102,255,255);
      }
      else if(baseColor.equals(Color.yellow)){
        ret=new Color(204,204,0);
      }
      else if(baseColor.equals(Color.orange)){
        ret=new Color(255,255,204);
      }
      else if(baseColor.equals(Color.DARK_GRAY)){
        ret=new Color(204,204,204);
      }
      else if(baseColor.equals(Color.LIGHT_GRAY)){
        ret=new Color(200,200,200);
      }
    }
    else if(pos==3) {
      if(baseColor.equals(Color.red)){
        ret=new Color(255,150,150);
      }
      else if(baseColor.equals(Color.blue)){
        ret=new Color(150,100,255);
      }
      else if(baseColor.equals(Color.yellow)){
        ret=new Color(150,150,0);
      }
      else if(baseColor.equals(Color.orange)){
        ret=new Color(255,200,0);
      }
      else if(baseColor.equals(Color.DARK_GRAY)){
        ret=new Color(155,155,155);
      }
      else if(baseColor.equals(Color.LIGHT_GRAY)){
        ret=new Color(210,210,222);
      }
    }
    return ret;
  }
  
  public String getNameAndUnit() {
    // e.g. a medium named Gas with unit "m^3" gives "Gas [m³]".
    return(getName()+" ["+getUnit()+"]");
  }

	/**
	 * Returns an empty Medium bound to the same factory; if the constructor throws SQLException or
	 * DBException, the trace is printed and null is returned.
	 */
	public DBObject getNew() throws Exception {
    Medium medium=null;
    try {medium = new Medium(getDBFactory());}
    catch(SQLException e) {e.printStackTrace();}
    catch(DBException e) {e.printStackTrace();}
    return(medium);
  }
  
  public void init(ResultSet rs) throws Exception {
  	// Must run first: it fills name, which the bundle lookup below reads.
  	super.init(rs);
    type=rs.getInt("Type");
    unit=rs.getString("Unit");
    powerUnit=rs.getString("PowerUnit");
    canSum=rs.getBoolean("CanSum");
    color1=rs.getString("Color1");
    color2=rs.getString("Color2");
    color3=rs.getString("Color3");

    
    // The bundle key is the lowercased name with spaces and slashes turned into underscores, e.g.
    // "Hot Water/Steam" becomes "hot_water/steam" and then "hot_water_steam". A missing key
    // throws, which is caught, and the name from the row is kept.
    String ret=null;
    try { 
    	ret = res.getString(name.toLowerCase().replace(' ', '_').replace('/', '_'));
    	if(ret != null) this.name = ret;
    }
    catch(Exception e) {
    	ret = null;
    }

  }

  /**
   * Eleven placeholders; their order must match the parameter arrays built in insert and
   * getInsertPara.
   */
  static String insertStmnt = "INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp" +
      ",Type,CanSum,Unit,PowerUnit,Color1,Color2,Color3)"+
      " VALUES (?,?,?,?,?, ?,?,?,?,?, ?)";

  /**
   * The timestamp is the current date rather than the timeStamp field; type is boxed so it can go
   * in the Object array.
   */
  public long insert() throws Exception {
    String stmnt = insertStmnt;
    Object[] param = new Object[11];
    param[0] = id;
    param[1] = name;
    param[2] = description;
    param[3] = getCurrentDate();
    param[4] = new Integer(type);
    param[5] = canSum;
    param[6] = unit;
    param[7] = powerUnit;
    param[8] = color1;
    param[9] = color2;
    param[10] = color3;
    return(executeInsert(stmnt, param));
  }
  
	public String getInsertStmnt() throws DBException,RemoteException {
		return(insertStmnt);
	}
	
	/**
	 * Builds the same array as insert, so the two must change together with insertStmnt.
	 */
	public Object[] getInsertPara() throws DBException,RemoteException {
	    Object[] param = new Object[11];
	    param[0] = id;
	    param[1] = name;
	    param[2] = description;
	    param[3] = getCurrentDate();
	    param[4] = new Integer(type);
	    param[5] = canSum;
	    param[6] = unit;
	    param[7] = powerUnit;
	    param[8] = color1;
	    param[9] = color2;
	    param[10] = color3;
		return(param);
	}

  /**
   * id is bound last for the WHERE clause, so the update array ends with it.
   */
  static String updateStmnt = "UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? " +
      ",Type=?,CanSum=?,Unit=?,PowerUnit=?,Color1=?,Color2=?,Color3=?"+
      " WHERE "+mainTable+"ID=?";

  /**
   * Unlike insert, this writes the timeStamp field as it is instead of the current date.
   */
  public int update() throws Exception {
    String stmnt = updateStmnt;
    Object[] param = new Object[11];
    param[0] = name;
    param[1] = description;
    param[2] = new Date(timeStamp);
    param[3] = new Integer(type);
    param[4] = canSum;
    param[5] = unit;
    param[6] = powerUnit;
    param[7] = color1;
    param[8] = color2;
    param[9] = color3;
    param[10] = id;
    return(executeUpdate(stmnt, param));
  }
  
  /**
   * The list comes back ordered by the database and is then re-sorted in Java with
   * String.compareTo, so the final order is case-sensitive whatever collation the database used.
   */
  public static DBObjectList<Medium> getAll(DBFactory factory) throws Exception {
  	// Vorselektion in DB
    String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+" ORDER BY name";
    Object[] param = new Object[0];
    DBObjectList<Medium> list = factory.getSelect(Medium.class, new Medium(factory), stmnt, param);
    sortByName(list);
    return(list);
  }

  //Sortieren
  public synchronized static void sortByName(ArrayList<Medium> list) {
    Comparator<Medium> myComparator = new Comparator<Medium>() {
      @Override
			public int compare(Medium o1, Medium o2) {
        int result = 0;
          if(o1.getName()!=null) {
            result = o1.getName().compareTo(o2.getName());
          }
        return(result);
      }
    };
    Collections.sort(list, myComparator);
  }
  
  /**
   * A long argument selects this overload by primary key; an int argument selects get(DBFactory,
   * int), which matches the type column instead.
   */
  public static Medium get(DBFactory factory, long pId) throws Exception {
    String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE MediumID=?";
    Object[] param = new Object[1];
    param[0] = new Long(pId);
    return (Medium) factory.getSelectObject(new Medium(factory), stmntGet, param);
  }

  /**
   * Matches with LIKE and upper on both sides, so the comparison ignores case and % or _ in the
   * argument act as wildcards.
   */
  public static Medium find(DBFactory factory, String name) throws Exception {
    String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE upper(name) like upper(?)";
    Object[] param = new Object[1];
    param[0] = name;
    return (Medium) factory.getSelectObject(new Medium(factory), stmntGet, param);
  }
  
  public static Medium findByUnit(DBFactory factory, String name) throws Exception {
    String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE upper(unit) like upper(?)";
    Object[] param = new Object[1];
    param[0] = name;
    Medium m = (Medium) factory.getSelectObject(new Medium(factory), stmntGet, param);
    // When no unit matches, "m3" or "m 3" in any case (e.g. "M3") falls back to the medium whose
    // type is WASSER; the int constant picks the lookup by type, not by id.
    if(m == null && name!=null) {
    	if(name.equalsIgnoreCase("m3")||name.equalsIgnoreCase("m 3")) {
    		m = Medium.get(factory, Medium.WASSER); // Fallback auf den Typ Wasser
    	}
    }
    return(m);
  }
  
  public static Medium findByPowerUnit(DBFactory factory, String name) throws Exception {
    String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE upper(powerunit) like upper(?)";
    Object[] param = new Object[1];
    param[0] = name;
    return (Medium) factory.getSelectObject(new Medium(factory), stmntGet, param);
  }
  
  /**
   * Looks up by the type code, e.g. Medium.GAS, through the type column.
   */
  public static Medium get(DBFactory factory, int type) throws Exception {
    String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE type=?";
    Object[] param = new Object[1];
    param[0] = new Integer(type);
    return (Medium) factory.getSelectObject(new Medium(factory), stmntGet, param);
  }
  
	/**
	 * Goes through nets(), so the stored nets are loaded before the new one is appended to the
	 * cached list.
	 */
	public Net createNet() throws Exception {
    Net net = new Net(this);
    nets().add(net);
    return(net);
  }
  
  public DBObjectList<Net> nets() throws Exception {
    if(netList==null) {
      netList = Net.getAll(this);
    }
    return(netList);
  }

  /**
   * Returns the first net whose name equals the argument exactly, or null if none does.
   */
  public Net getNet(String name) throws Exception {
    Net net = null;
    Iterator<Net> it = nets().iterator();
    while(it.hasNext()&&net==null) {
      net = it.next();
      if(!net.getName().equals(name))net=null;
    }
    
    return(net);
  }

  /**
   * Builds a new list on each call: every top-level net followed by what allSubNets returns for
   * it.
   */
  public DBObjectList<Net> allNets() throws Exception {
    DBObjectList<Net> list = new DBObjectList();
    for(Net net : nets()) {
    	list.add(net);
    	list.addAll(net.allSubNets());
    }
    return(list);
  }

	/**
	 * Goes through contractGroups(), so stored groups are loaded before the new one is appended.
	 */
	public ContractGroup createContractGroup() throws Exception {
    ContractGroup contractGroup = new ContractGroup(this);
    contractGroups().add(contractGroup);
    return(contractGroup);
  }
  
  public DBObjectList<ContractGroup> contractGroups() throws Exception {
    if(contractGroupList==null) {
      contractGroupList = ContractGroup.getAll(this);
    }
    return(contractGroupList);
  }

  /**
   * Returns the first group whose name equals the argument exactly, or null if none does.
   */
  public ContractGroup getContractGroup(String name) throws Exception {
    ContractGroup contractGroup = null;
    Iterator<ContractGroup> it = contractGroups().iterator();
    while(it.hasNext()&&contractGroup==null) {
      contractGroup = it.next();
      if(!contractGroup.getName().equals(name)) contractGroup=null;
    }
    
    return(contractGroup);
  }

  /**
   * Checks each group's own contracts for one flagged as default and, while none has been found
   * directly, also the contracts of its sub-groups. Once ready is true it stays true, so later
   * groups are searched only directly. The outer loop walks every group, so a match in a later
   * group replaces an earlier one; null comes back if nothing is flagged.
   */
  public Contract getDefaultContract() throws Exception {
  	Contract contract = null;
  	boolean ready = false;
    for(ContractGroup g : contractGroups()) {
    	for(Contract c : g.contracts()) {
    		if(c.getIsDefault()) {
    			contract = c;
    			ready = true;
    			break;
    		}
    	}
    	if(!ready) {
    		for(ContractGroup s : g.allSubContractGroups()) {
    			for(Contract c : s.contracts()) {
    				if(c.getIsDefault()) {
    					contract = c;
    					break;
    				}
    			}
    		}
    	}
    }
  	
  	return(contract);
  }

  /*
   * The Medium is stored only if it is not a temporary Medium and its type is above 999,
   * or if the StoreAction is 2.
   */
  public void store() throws Exception {
  	// Built-in media with type codes up to 999 are left unwritten by a plain store, while MBYTE
  	// (7777) passes the check.
  	if((!isTempMedium && getType()>999)||getStoreAction()==2) {
  		super.store();
  	}
  }
  
	/**
	 * Rebuilt on each call from the child lists as currently cached, so lists never loaded are
	 * still null here.
	 */
	public DBObjectList<DBObject> subList() {
    subList = new DBObjectList<DBObject>();
    subList.addSub(netList);
    subList.addSub(contractGroupList);
    return(subList);
  }

  public void reload() throws Exception {
    // Clearing the caches makes nets() and contractGroups() fetch fresh children on their next
    // call.
    netList = null;
    contractGroupList = null;
    super.reload();
  }

  /**
   * Always the inverse of canSum: values that cannot be summed are averaged.
   */
  public boolean canAvg() {
    return(!canSum);
  }
  
  public String toString() {
		String ret = getName();
    return(ret);
  }

  /**
   * This createst a new Balance attached to the Medium. <br></br>
   * @return Balance
   * @throws Exception
   */
	public Balance createBalance() throws Exception {
    // The new balance is not added to any cached list here; balances() queries afresh on every
    // call.
    Balance balance = new Balance(this);
    return(balance);
  }

  public DBObjectList<Balance> balances() throws Exception {
    return(Balance.getAll(this));
  }

  public Balance getLastBalance() throws Exception {
    return(Balance.getLast(this));
  }

  @SuppressWarnings("unchecked")
	public Medium copy(DBFactory targetFactory) throws Exception {
    Medium ret = new Medium(targetFactory);
    super.copy(ret, targetFactory);
    Field[] f = Medium.class.getDeclaredFields();
    Object object1 = null;
    for(int i = 0; i<f.length; i++) {
      if(!Modifier.isStatic(f[i].getModifiers())) {
        object1 = f[i].get(this);
        if(object1 instanceof String ||
            object1 instanceof Integer ||
            object1 instanceof Long ||
            object1 instanceof Boolean ||
            object1 instanceof BigDecimal ||
            object1 instanceof Double ||
            object1 instanceof Float ||
            object1 instanceof byte[]) {
          f[i].set(ret, object1);
        }
      }
    }
    ret.setStoreActionInsertForCopy();
    ret.setDirty();
    return(ret);
  }
  
  @SuppressWarnings("unchecked")
	public Medium copyTemp() {
  	Medium ret = null;
  	try {
	    ret = new Medium(getDBFactory(), true);
	    super.copy(ret, getDBFactory());
	    Field[] f = Medium.class.getDeclaredFields();
	    Object object1 = null;
	    for(int i = 0; i<f.length; i++) {
	      if(!Modifier.isStatic(f[i].getModifiers())) {
	        object1 = f[i].get(this);
	        if(object1 instanceof String ||
	            object1 instanceof Integer ||
	            object1 instanceof Long ||
	            object1 instanceof Boolean ||
	            object1 instanceof BigDecimal ||
	            object1 instanceof Double ||
	            object1 instanceof Float ||
	            object1 instanceof byte[]) {
	          f[i].set(ret, object1);
	        }
	      }
	    }
	    ret.setDirty(false);
  	}
  	catch(Exception e) {
  		e.printStackTrace();
  	}
    return(ret);
  }

  /**
   * Unit data comes from MyUnit. For power units the factor is multiplied by period/3600, e.g.
   * period 900 gives 0.25, so a unit factor of 2 becomes 0.5. A period of zero or less keeps the
   * multiplier at 1.
   */
  public static MediumAndFactor findMediumAndFactor(DBFactory factory, String unitName, int period) throws Exception {
  	MediumAndFactor m = null;
  	MyUnit myUnit = MyUnit.find(factory, unitName);
  	double powerFactor = 1.0;
		if(period>0) powerFactor = period/3600.0;
		if(myUnit.isPower()) {
  	 	m = new MediumAndFactor(myUnit.getMedium(), myUnit.getFactor()*powerFactor, myUnit.getChannelType()); 		
		}
		else {
  	 	m = new MediumAndFactor(myUnit.getMedium(), myUnit.getFactor(), myUnit.getChannelType()); 		
		}
  	return(m);
  }

  /**
   * A null unit name is treated as "kWh". channelType starts at 1, and the branches below set it
   * to 0 for power, temperature, count, frequency and similar non-summing units. powerFactor is
   * period/3600, e.g. 900 gives 0.25, so "kW" with a stored medium yields factor 0.25 and channel
   * type 0.
   */
  public static MediumAndFactor findMediumAndFactorAlt(DBFactory factory, String unitName, int period) throws Exception {
  	MediumAndFactor m = null;
  	Medium medium = null;
  	double factor = 1.0;
  	int channelType = 1;  // Anstieg
  	double powerFactor = 1.0;
  	if(unitName==null) unitName = "kWh";
		if(period>0) powerFactor = period/3600.0;
  	
  	medium = findByUnit(factory, unitName);
  	// This chain runs only when a medium with that unit exists; it sets the factor and channel
  	// type but keeps the medium found.
  	if(medium!=null) {  	
    	if(unitName.equalsIgnoreCase("No")) {factor = 1.0; channelType = 0;}
    	else if(unitName.equalsIgnoreCase("Hz")) {factor = 1.0; channelType = 0;}
    	else if(unitName.equalsIgnoreCase("kvarh")) {factor = 1.0;}
    	else if(unitName.equalsIgnoreCase("kVAh")) {factor = 1.0;}
    	else if(unitName.equals("kVA")) {factor = 1.0*powerFactor;  channelType = 0;}
			else if(unitName.equals("VA")) {factor = 0.001*powerFactor;  channelType = 0;}
			else if(unitName.equals("Mvar")) {factor = 1.0*1000*powerFactor; channelType = 0;}
			else if(unitName.equalsIgnoreCase("mwh")) {factor = 1000.0;}
			else if(unitName.equalsIgnoreCase("mw")) {factor = 1.0*1000*powerFactor; channelType = 0;}
			else if(unitName.equalsIgnoreCase("kw")) {factor = 1.0*powerFactor; channelType = 0;}
			else if(unitName.equalsIgnoreCase("wh")) {factor = 1.0*0.001;}
			else if(unitName.equalsIgnoreCase("w")) {factor = 1.0*0.001*powerFactor; channelType = 0;}
			
			else if(unitName.equalsIgnoreCase("Nm3")) {factor = 1;}
			else if(unitName.equalsIgnoreCase("Nm³")) {factor = 1;}
			else if(unitName.equalsIgnoreCase("Nm3/h")) {factor = powerFactor; channelType = 0;}
			else if(unitName.equalsIgnoreCase("Nm³/h")) {factor = powerFactor; channelType = 0;}
			else if(unitName.equalsIgnoreCase("m3/h")) {factor = powerFactor; channelType = 0;}
			else if(unitName.equalsIgnoreCase("m³/h")) {factor = powerFactor; channelType = 0;} 

			else if(unitName.equalsIgnoreCase("°C")) {factor = 1.0; channelType = 0;}
			else if(unitName.toUpperCase().endsWith("C")) {factor = 1.0; channelType = 0;}
			else if(unitName.equalsIgnoreCase("MByte")) {factor = 1.0; channelType = 0;} 
    }
  	// Sonderfall bei power
  	if(medium!=null) {
    	// For a summable medium whose power unit equals the name, ignoring case, the factor
    	// becomes plain powerFactor and channelType stays as set above.
    	if(medium.canSum() && unitName.equalsIgnoreCase(medium.getPowerUnit())) {
    		factor = powerFactor;
    	}  		
  	}
  	
  	// With no medium found by unit, the name alone selects a type code and factor. For example "W"
  	// with period 60 gives powerFactor of about 0.01667, factor of about 0.0000167, the STROM
  	// medium and channel type 0. Any name ending in C or c is treated as temperature; a name
  	// matching no branch gets STROM with factor 1 and channel type 1.
  	if(medium == null) {
  		// Electro
    	if(unitName.equals("Mwh")) {medium=Medium.get(factory, Medium.STROM); factor= 1000;}
    	else if(unitName.equalsIgnoreCase("mwh")) {medium=Medium.get(factory, Medium.STROM); factor= 1000;}
    	else if(unitName.equalsIgnoreCase("Mw")) {medium=Medium.get(factory, Medium.STROM); factor= 1000*powerFactor; channelType = 0;}
			else if(unitName.equalsIgnoreCase("mw")) {medium=Medium.get(factory, Medium.STROM); factor= 1000*powerFactor; channelType = 0;}
    	else if(unitName.equalsIgnoreCase("kw")) {medium=Medium.get(factory, Medium.STROM); factor= 1.0*powerFactor; channelType = 0;}
    	else if(unitName.equalsIgnoreCase("wh")) {medium=Medium.get(factory, Medium.STROM); factor= 1.0*0.001;}
    	else if(unitName.equalsIgnoreCase("w")) {medium=Medium.get(factory, Medium.STROM); factor= 1.0*0.001*powerFactor; channelType = 0;}
			
    	else if(unitName.equalsIgnoreCase("Nm3")) {medium=Medium.get(factory, Medium.GAS); factor= 1;}
    	else if(unitName.equalsIgnoreCase("Nm³")) {medium=Medium.get(factory, Medium.GAS); factor= 1;}
    	else if(unitName.equalsIgnoreCase("Nm3/h")) {medium=Medium.get(factory, Medium.GAS); factor= powerFactor; channelType = 0;}
			else if(unitName.equalsIgnoreCase("Nm³/h")) {medium=Medium.get(factory, Medium.GAS); factor= powerFactor; channelType = 0;}

			else if(unitName.equalsIgnoreCase("m3")) {medium=Medium.get(factory, Medium.WASSER); factor= 1;}
			else if(unitName.equalsIgnoreCase("m³")) {medium=Medium.get(factory, Medium.WASSER); factor= 1;}
			else if(unitName.equalsIgnoreCase("m3/h")) {medium=Medium.get(factory, Medium.WASSER); factor= powerFactor; channelType = 0;}
			else if(unitName.equalsIgnoreCase("m³/h")) {medium=Medium.get(factory, Medium.WASSER); factor= powerFactor; channelType = 0;} 
			
			else if(unitName.equalsIgnoreCase("°C")) {medium=Medium.get(factory, Medium.TEMPERATURE); factor= 1.0; channelType = 0;}
			else if(unitName.toUpperCase().endsWith("C")) {medium=Medium.get(factory, Medium.TEMPERATURE); factor= 1.0; channelType = 0;}
    	
    	else if(unitName.equalsIgnoreCase("No")) {medium=Medium.get(factory, Medium.NUMMER); factor= 1.0; channelType = 0;}
			else if(unitName.equalsIgnoreCase("Hz")) {medium=Medium.get(factory, Medium.FREQUENZ); factor= 1.0; channelType = 0;}
			
			else if(unitName.equals("Mvarh")) {medium=Medium.get(factory, Medium.BLINDARBEIT); factor= 1000;}
    	else if(unitName.equals("varh")) {medium=Medium.get(factory, Medium.BLINDARBEIT); factor= 1.0*0.001;}
    	else if(unitName.equals("VAh")) {medium=Medium.get(factory, Medium.SCHEINARBEIT); factor= 1.0*0.001;}

    	else if(unitName.equals("Mvarh")) {factor= 1000;}
			else if(unitName.equals("Mvar")) {medium=Medium.get(factory, Medium.BLINDARBEIT); factor= 1.0*1000*powerFactor; channelType = 0;}
			else if(unitName.equals("var")) {medium=Medium.get(factory, Medium.BLINDARBEIT); factor= 1.0*0.001*powerFactor; channelType = 0;}

			else if(unitName.equalsIgnoreCase("MByte")) {
				// Looked up by type code; if absent, it is created and stored so later calls find
				// it.
				medium=Medium.get(factory, Medium.MBYTE); 
				Debug.p("unitName:"+unitName+" "+medium);
				if(medium==null) {
		  		medium = factory.createMedium(Medium.MBYTE);
		  		medium.setName("MByte");
		  		medium.setUnit("MByte");  		
		  		medium.setPowerUnit("MByte/h");  		
		  		medium.setCanSum(true);  		
		  		medium.store();
					}
				factor = 1.0;
				channelType = 0;
			}
			
			else {
    		medium=Medium.get(factory, Medium.STROM);
			}
  	}
  	// medium can still be null here when Medium.get finds no row with the chosen type.
  	m = new MediumAndFactor(medium, factor, channelType);
  	return(m);
  }
 
	/**
	 * Keys mirror those written by getJSON. On any exception the trace is printed, and fields set
	 * before the failing key keep their new values.
	 */
	public void init(JSONObject j) {
			try {
				setStoreActionNotChecked(j.getIntNull("storeaction"));
				id = j.getLong("id");
				name = j.getString("name");
				description = j.getString("description");
				timeStamp = j.getDate("timestamp").getTime();

				type=j.getIntNull("type");
				unit = j.getStringNull("unit");
				powerUnit = j.getStringNull("powerunit");
				canSum = j.getBooleanNull("cansum");
				color1 = j.getStringNull("color1");
				color2 = j.getStringNull("color2");
				color3 = j.getStringNull("color3");
			}
			catch(Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * unit and powerunit are written in display form through getUnit and getPowerUnit, so "m^3"
	 * goes out as "m³". getUnit needs a non-null unit; if it throws, the exception is caught and
	 * the object built so far is returned.
	 */
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
	    j.put("dbobjecttype", getObjectType());
  	    j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));

			j.put("type", getType());
			j.putNull("unit", getUnit());
			j.putNull("powerunit", getPowerUnit());
			j.put("cansum", canSum);
			j.putNull("color1", getColor1());
			j.putNull("color2", getColor2());
			j.putNull("color3", getColor3());
			j.put("cansum", canSum());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return(j);
	}
	
}
