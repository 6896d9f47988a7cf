/*
 * Maps one row of the dbmodem table to an object holding serial or modem port settings and the
 * computer it belongs to. The settings are port name, baud, data bits, parity, handshake flags and
 * init strings. The static get, find and getAll queries pass a fresh instance to the factory's
 * select methods, and init(ResultSet) reads the same column names that insert and update write.
 * insert and update send positional parameter arrays whose order must match the static SQL
 * strings. The owning computer is kept both as an object and as an id, and getComputer loads the
 * object lazily from the id. getJSON and init(JSONObject) carry the same fields under lowercase
 * keys.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DBModem extends frontoffice.Database.DBObject implements java.io.Serializable
{
    /**
     * The type field defaults to 0, which matches none of these three values.
     */
    public static final int TYPE_ONLY_READ  = 5;
    public static final int TYPE_ONLY_WRITE = 6;
    public static final int TYPE_READ_WRITE = 7;

    /**
     * portType defaults to PORT_SERIAL.
     */
    public static final int PORT_SERIAL  = 1;
    public static final int PORT_MODEM   = 2;

    static final long serialVersionUID = -4663790717883183711L;
    /**
     * portName and fileName start as null, while the init strings and ownTelephone start empty.
     * portName is changed through set, and the other strings through setNullOK.
     */
    String portName = null;
    String fileName = null;
    String firstInit = "";
    String secInit = "";
    String thirdInit = "";
    String ownTelephone = "";
    int portType = PORT_SERIAL;
    int baud = 9600;
    int bit = 8;
    int parity = 0;
    int type = 0;
    boolean isActive = true;
    boolean useDSR = false;
    boolean useRTS = true;

    /**
     * iComputer and computerID describe the same owner: either may be filled while the other is
     * not, so readers go through getComputer or readID.
     */
    Computer iComputer = null;
    long computerID=0;
  /**
   * Shared by every DBModem instance and created on the first getKeyGenerator call, using the
   * factory of whichever instance asks first.
   */
  protected static frontoffice.Database.DBKeyGenerator keyGenerator = null;
  public static String mainTable = "dbmodem";


  public DBModem(DBFactory factory) throws Exception
  {
    super(factory);
  }

  /**
   * The computer must not be null: its factory becomes this object's factory and its id is copied
   * into computerID.
   */
  public DBModem(Computer computer) throws Exception
  {
    super(computer.getDBFactory());
    iComputer = computer;
    computerID = computer.getid();
  }

  @Override
  public frontoffice.Database.DBKeyGenerator getKeyGenerator()
  {
      if (keyGenerator == null)
      {
          keyGenerator = new frontoffice.Database.DBKeyGenerator(getDBFactory(), getMainTable());
      }
      return keyGenerator;
  }

  /**
   * The same code is written as dbobjecttype by getJSON.
   */
  public int getObjectType()
  {
    return 56;
  }

    public int getPortType()
    {
        return portType;
    }

    public void setPortType(int portType)
    {
        this.portType = set(this.portType, portType);
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = set(this.type, type);
    }

    public boolean isActive()
  {
    return isActive;
  }

  public void setActive(boolean isActive)
  {
    this.isActive = set(this.isActive, isActive);
  }

  public Computer getComputer()
  {
    // Loads only when no object is held and the id is positive. On failure the trace is printed
    // and null is returned; because iComputer stays null, the next call tries again.
    if (iComputer == null && computerID > 0)
    try
    {
      iComputer = Computer.get(getDBFactory(), computerID);
    } catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return iComputer;
  }

  public void setComputer(Computer computer)
  {
    // The object is assigned first so that the id is read from the value actually stored.
    iComputer = this.set(this.iComputer, computer);
    computerID  = this.readID(iComputer);
  }

    public int getBaud()
    {
        return baud;
    }

    public void setBaud(int baud)
    {
        this.baud = set(this.baud, baud);
    }

    public int getBit()
    {
        return bit;
    }

    public void setBit(int bit)
    {
        this.bit = set(this.bit, bit);
    }

    public int getParity()
    {
        return parity;
    }

    public void setParity(int parity)
    {
        this.parity = set(this.parity, parity);
    }

    public boolean isUseDSR()
    {
        return useDSR;
    }

    public void setUseDSR(boolean useDSR)
    {
        this.useDSR = set(this.useDSR, useDSR);
    }

    public boolean isUseRTS()
    {
        return useRTS;
    }

    public void setUseRTS(boolean useRTS)
    {
        this.useRTS = set(this.useRTS, useRTS);
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = set(this.portName, portName);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = setNullOK(this.fileName, fileName);
    }


    public String getFirstInit() {
        return firstInit;
    }

    public void setFirstInit(String firstInit) {
        this.firstInit = setNullOK(this.firstInit, firstInit);
    }

    public String getSecInit() {
        return secInit;
    }

    public void setSecInit(String secInit) {
        this.secInit = setNullOK(this.secInit, secInit);
    }

    public String getThirdInit() {
        return thirdInit;
    }

    public void setThirdInit(String thirdInit) {
        this.thirdInit = setNullOK(this.thirdInit, thirdInit);
    }

    public String getOwnTelephone() {
        return ownTelephone;
    }

    public void setOwnTelephone(String ownTelephone) {
        this.ownTelephone = setNullOK(this.ownTelephone, ownTelephone);
    }

    public String getMainTable()
  {
    return mainTable;
  }


  @Override
  public frontoffice.Database.DBObject getNew() throws Exception
  {
    // The new instance keeps this one's computer if it has one. A SQLException or DBException
    // prints its trace and null is returned; other exceptions propagate.
    DBModem dbModem = null;
    try
    {
      if (iComputer != null)
        dbModem = new DBModem(iComputer);
      else
        dbModem = new DBModem(getDBFactory());
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    catch (DBException e)
    {
      e.printStackTrace();
    }
    return dbModem;
  }

  public void init(ResultSet rs) throws Exception
  {
    // The base init runs first, then each modem column is read by name. Per JDBC, a SQL NULL reads
    // as 0 for the int and long columns and as false for the boolean ones.
    super.init(rs);
    portName = rs.getString("PortName");
    fileName = rs.getString("FileName");
    firstInit = rs.getString("FirstInit");
    secInit = rs.getString("SecInit");
    thirdInit = rs.getString("ThirdInit");
    ownTelephone = rs.getString("OwnTelephone");
    type = rs.getInt("Type");
    portType = rs.getInt("PortType");
    baud = rs.getInt("Baud");
    bit = rs.getInt("Bit");
    parity = rs.getInt("Parity");
    isActive = rs.getBoolean("IsActive");
    useDSR = rs.getBoolean("UseDSR");
    useRTS = rs.getBoolean("UseRTS");
    computerID = rs.getLong("ComputerID");
  }

  /**
   * Built once when the class loads, so it uses the mainTable value at that moment. The 19 columns
   * line up one to one with the 19 placeholders and with param[0..18] in insert.
   */
  static String insertStmnt = new StringBuilder("INSERT INTO ").append(mainTable).append(" (").append(mainTable).append("ID,Name,Description,TimeStamp")
          .append(",PortName,FileName,")
          .append("FirstInit,SecInit,ThirdInit,OwnTelephone,")
          .append("PortType,Baud,Bit,Parity,IsActive,Type,ComputerID,UseDSR,UseRTS)").append(" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?,?,?,?,?)").toString();

  public long insert() throws Exception
  {
    String stmnt = insertStmnt;
    Object[] param = new Object[19];
    param[0] = new Long(id);
    param[1] = name;
    param[2] = description;
    // insert stamps the current date, while update writes the stored timeStamp.
    param[3] = getCurrentDate();
    param[4] = portName;
    param[5] = fileName;
    param[6] = firstInit;
    param[7] = secInit;
    param[8] = thirdInit;
    param[9] = ownTelephone;
    param[10] = new Integer( portType );
    param[11] = new Integer( baud );
    param[12] = new Integer( bit );
    param[13] = new Integer( parity );
    param[14] = new Boolean(isActive);
    param[15] = new Integer(type);
    // The computer id comes from readID over both the object and the stored id, the same way
    // update and getJSON obtain it.
    param[16] = readID(iComputer,computerID);
    param[17] = useDSR;
    param[18] = useRTS;
    return executeInsert(stmnt, param);
  }

  /**
   * The SET list takes 18 parameters and the WHERE key takes the last one, which is why the id
   * sits at param[18] in update.
   */
  static String updateStmnt = new StringBuilder("UPDATE ").append(mainTable)
          .append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ")
          .append(",PortName=?,FileName=?,")
          .append("FirstInit=?,SecInit=?,ThirdInit=?,OwnTelephone=?,")
          .append("PortType=?,Baud=?,Bit=?,Parity=?,IsActive=?,Type=?,ComputerID=?,UseDSR=?,UseRTS=?")
          .append(" WHERE ").append(mainTable).append("ID=?").toString();

  public int update() throws Exception
  {
    Object[] param = new Object[19];
    param[0] = name;
    param[1] = description;
    param[2] = new java.util.Date(timeStamp);
    param[3] = portName;
    param[4] = fileName;
    param[5] = firstInit;
    param[6] = secInit;
    param[7] = thirdInit;
    param[8] = ownTelephone;
    param[9] = new Integer(portType);
    param[10] = new Integer(baud);
    param[11] = new Integer(bit);
    param[12] = new Integer(parity);
    param[13] = new Boolean(isActive);
    param[14] = new Integer(type);
    param[15] = readID(iComputer,computerID);
    param[16] = useDSR;
    param[17] = useRTS;
    param[18] = new Long(id);
    return executeUpdate(updateStmnt, param);
  }

  static public DBObjectList<DBModem> getAll(DBFactory factory) throws Exception
  {
    // Table name is qualified with the factory's schema and results are ordered by name; no
    // parameters are bound.
    String stmnt = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" order by name").toString();
    Object[] param = new Object[0];
    return factory.getSelect(DBModem.class, new DBModem(factory), stmnt, param);
  }

  static public DBObjectList<DBModem> getAll(Computer computer) throws Exception
  {
      DBFactory factory = computer.getDBFactory();
      // Only modems whose computerid equals the given computer's id are selected, ordered by name.
      String stmnt = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" where computerid=? order by name").toString();
      Object[] param = new Object[1];
      param[0] = computer.getid();
      return factory.getSelect(DBModem.class, new DBModem(computer), stmnt, param);
  }

  static public DBModem get(frontoffice.Database.DBFactory factory, long pId) throws Exception
  {
    // Looks up a single row by its primary key.
    String stmntGet = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" WHERE DBModemID=?").toString();
    Object[] param = new Object[1];
    param[0] = new Long(pId);
    DBModem a = (DBModem) factory.getSelectObject(new DBModem(factory), stmntGet, param);
    return a;
  }


  static public DBModem find(frontoffice.Database.DBFactory factory, String name) throws Exception
  {
    // Case-insensitive LIKE, so a name without wildcards matches regardless of case, and % or _
    // inside the name act as patterns.
    String stmntGet = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" WHERE upper(name) like upper(?)").toString();
    Object[] param = new Object[1];
    param[0] = name;
    DBModem a = (DBModem) factory.getSelectObject(new DBModem(factory), stmntGet, param);
    return a;
  }


  public frontoffice.Database.DBObjectList<DBObject> subList()
  {
    // Replaces the inherited subList with a new empty list on every call, so the result is always
    // empty.
    subList = new frontoffice.Database.DBObjectList<>();
    return subList;
  }


  public DBModem copy(frontoffice.Database.DBFactory targetFactory) throws Exception
  {
    DBModem ret = new DBModem(targetFactory);
    super.copy(ret,targetFactory);
    // Copies every non-static field whose value is a boxed String, Integer, Long, Boolean,
    // BigDecimal, Double or Float, which covers the int, long and boolean fields once Field.get
    // boxes them. A null value fails instanceof and is skipped. For example, a null firstInit
    // leaves the copy's default "" in place, and iComputer is never copied.
    java.lang.reflect.Field[] f = DBModem.class.getDeclaredFields();
    Object fieldValue = null;
    for (int i = 0; i < f.length; i++)
    {
      fieldValue = f[i].get(this);
      if (!java.lang.reflect.Modifier.isStatic(f[i].getModifiers()) && (fieldValue instanceof String ||
              fieldValue instanceof Integer || fieldValue instanceof Long || fieldValue instanceof Boolean ||
              fieldValue instanceof java.math.BigDecimal ||
              fieldValue instanceof Double ||
              fieldValue instanceof Float))
      {
        f[i].set(ret, fieldValue);
        Debug.p(new StringBuilder(String.valueOf(i)).append(".  ").append(f[i].getName()).append(":").append(f[i].get(this)).append(" ").append(f[i].get(ret)).toString());
      }
    }
    // Marks the copy for insertion into the target and as changed.
    ret.setStoreActionInsertForCopy();
    ret.setDirty();
    return ret;
  }

  public void init(frontoffice.Database.json.JSONObject j)
  {
    try
    {
      // Any exception stops reading at that key and prints its trace, leaving later fields at
      // their previous values.
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      id=j.getLong("id");
      name=j.getString("name");
      description=j.getString("description");
      timeStamp = j.getDate("timestamp").getTime();
      portName = j.getStringNull("portname");
      fileName = j.getStringNull("filename");
      firstInit = j.getStringNull("firstinit");
      secInit = j.getStringNull("secinit");
      thirdInit = j.getStringNull("thirdinit");
      ownTelephone = j.getStringNull("owntelephone");
      portType = j.getIntNull("porttype");
      baud = j.getIntNull("baud");
      bit = j.getIntNull("bit");
      parity = j.getIntNull("parity");
      type = j.getIntNull("type");
      isActive = j.getBooleanNull("isactive");
      computerID = j.getLongNull("computerid");
      useDSR = j.getBooleanNull("usedsr");
      useRTS = j.getBooleanNull("userts");

    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public frontoffice.Database.json.JSONObject getJSON()
  {
    // Keys mirror init(JSONObject), except dbobjecttype, which is only written.
    frontoffice.Database.json.JSONObject j = new frontoffice.Database.json.JSONObject();
    try
    {
      j.put("dbobjecttype",getObjectType());
      j.put("storeaction",getStoreAction());
      j.put("id",getID());
      j.putNull("name",getName());
      j.putNull("description",getDescription());
      j.put("timestamp",new java.util.Date(getTimeStamp()));
      j.putNull("portname",getPortName());
      j.putNull("filename",getFileName());
      j.putNull("firstinit",getFirstInit());
      j.putNull("secinit",getSecInit());
      j.putNull("thirdinit",getThirdInit());
      j.putNull("owntelephone",getOwnTelephone());
      j.put("porttype",getPortType());
      j.put("baud",getBaud());
      j.put("bit",getBit());
      j.put("parity",getParity());
      j.put("type",getType());
      j.put("isactive",isActive);
      j.put("computerid",readID(iComputer,computerID));
      j.put("usedsr",isUseDSR());
      j.put("userts",isUseRTS());
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return j;
  }
}
