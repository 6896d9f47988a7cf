/*
 * Persists a link from an address to one data source and serves that source's time series together
 * with the address's view settings. The type code picks the source: a measure position, a channel,
 * another address, a clearing point or an M-Bus channel; the matching setter stores the object,
 * its id and the type, and copies the medium where the source has one. Each reference is kept as
 * an id, read from the table or from JSON, and resolved lazily through the database factory.
 * Series, sums and periods are delegated to the selected source, and peakValues and
 * monthPeakValues walk day or month windows over timeValues(from,till) to collect count, min, max,
 * sum and average. init, insert, update and getJSON must stay in step with the same set of
 * columns.
 */
package frontoffice.Database.AddressBook;

import frontoffice.Database.Clearing.CPDataSource;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.MBusChannel;
import frontoffice.Database.Communication.MBusDevice;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.DayValue;
import frontoffice.Util.MonatsWert;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddressDataSource extends DBObject implements TimeValueInterface
{

  /**
   * Selects how a channel source (type 3) delivers its series: VIEW_TYPE_METERCOUNT makes
   * timeValues(from,till) return the channel's M-Bus meter counts, and any other value returns its
   * regular time values.
   */
  public final static int VIEW_TYPE_DEFAULT=0;
  public final static int VIEW_TYPE_METERCOUNT=1;
  
  static final long serialVersionUID=-6079184714714608017L;

  /**
   * Shared by all instances and created on the first getKeyGenerator call, using the factory of
   * whichever instance asks first.
   */
  protected static DBKeyGenerator keyGenerator=null;
  
  /**
   * Each reference is held twice: as an id that is loaded from or written to the table, and as an
   * object that is loaded lazily. A getter loads the object from its id only while the object
   * field is still null.
   */
  protected long addressID=0;
  protected Address iAddress=null;
  
  protected long sourceAddressID=0;
  protected Address iSourceAddress=null;
  
  protected long measurePosID=0;
  protected MeasurePos iMeasurePos=null;

  protected long channelID=0;
  protected Channel iChannel=null;

  protected long clearingPointID=0;
  protected ClearingPoint iClearingPoint=null;

  /**
   * The M-Bus channel itself is not stored. Only the device id and mBusType are persisted, and
   * getMBusChannel rebuilds the channel by asking the device for the channel of that value type.
   */
  protected MBusDevice iMBusDevice=null;
  protected MBusChannel mBusChannel=null;
  protected long mBusDeviceID=0;
  protected int mBusType=0;

  
  /**
   * A medium id of 0 or less means there is no medium. getMedium then does not query, and unit,
   * power unit, summing and colour fall back to their defaults.
   */
  protected long mediumID=0;
  protected Medium iMedium=null;
  
  // source type: 3 channel, 6 measure point, 12 source address, 14 clearing point, 49 M-Bus
  protected int type=0;
  protected int viewType=0;
  /**
   * Validity bounds are held as milliseconds and written to the table as dates.
   */
  protected long validFrom=0;
  protected long validTill=0;
  protected String viewUnit=null;
  /**
   * A stored factor of 0 is read back as 1 by getViewFactor, so an unset factor means no scaling.
   */
  protected double viewFactor=0d;
  
  public static String mainTable="addressdatasource";

  /**
   * @param factory
   * @throws Exception
   */
  public AddressDataSource(DBFactory factory) throws Exception
  {
    super(factory);
  }

  /**
   * @param a
   * @throws Exception
   */
  public AddressDataSource(Address a) throws Exception
  {
    // Binds the new source to the address and takes the address id from it, so getAll and getNew
    // can build prototypes tied to one address.
    super(a.getDBFactory());
    iAddress=a;
    addressID=readID(iAddress);
  }
  
  /**
   * @return the keyGenerator
   */
  public DBKeyGenerator getKeyGenerator()
  {
    if (keyGenerator==null) {
      keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
    }
    return keyGenerator;
  }

  public int getObjectType()
  {
    // Type code 48 identifies this object kind and is exported as dbobjecttype in getJSON.
    return 48;
  }

  public Address getAddress()
  {
    // The object is loaded once. A failed load is printed and leaves the field null, so the caller
    // gets null and the next call tries again; the other lazy getters behave the same way.
    if (iAddress==null) {
      try {
        iAddress=Address.get(getDBFactory(),addressID);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return iAddress;
  }
  
  

  public Address getSourceAddress()
  {
    if (iSourceAddress==null) {
      try {
        iSourceAddress=Address.get(getDBFactory(),sourceAddressID);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return iSourceAddress;
  }

  public void setSourceAddress(Address a)
  {
    // Switches the source kind to source address. The ids of any previously set measure position,
    // channel or other target stay in their fields and are still written on insert and update.
    iSourceAddress=set(iSourceAddress,a);
    sourceAddressID=readID(iSourceAddress);
    setType(12);
  }

  public MeasurePos getMeasurePos()
  {
    if (iMeasurePos==null) {
      try {
        iMeasurePos=MeasurePos.get(getDBFactory(),measurePosID);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return iMeasurePos;
  }
  
  public void setMeasurePos(MeasurePos mp)
  {
    // mp must not be null, because its medium is read right after. The medium copied here replaces
    // any medium set earlier.
    iMeasurePos=set(iMeasurePos,mp);
    setType(6);
    measurePosID=readID(iMeasurePos);
    iMedium=iMeasurePos.getMedium();
    mediumID=readID(iMedium);
  }

  public Channel getChannel()
  {
    if (iChannel==null) {
      try {
        iChannel=Channel.get(getDBFactory(),channelID);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return iChannel;
  }
  
  public void setChannel(Channel c)
  {
    // As with a measure position, c must not be null, and the channel's medium replaces the
    // current one.
    iChannel=set(iChannel,c);
    setType(3);
    channelID=readID(iChannel);
    iMedium=iChannel.getMedium();
    mediumID=readID(iMedium);
  }
  
  public MBusDevice getMBusDevice()
  {
    if (iMBusDevice==null) {
      try {
        iMBusDevice=MBusDevice.get(getDBFactory(),mBusDeviceID);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return iMBusDevice;
  }

  public void setMBusDevice(MBusDevice mbd)
  {
    // Only the device is set here. The cached channel and mBusType are left as they were, so
    // getMBusChannel may still answer with a channel of the old value type.
    iMBusDevice=set(iMBusDevice,mbd);
    setType(49);
    mBusDeviceID=readID(iMBusDevice);
  }
  
  public MBusChannel getMBusChannel()
  {
    if (mBusChannel==null) {
      if (getMBusDevice()!=null) {
        try {
          mBusChannel=getMBusDevice().getMBusChannel(mBusType);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return mBusChannel;
  }

  public void setMBusChannel(MBusChannel mbc)
  {
    // Takes the device, the value type and the medium from the channel, so one call sets
    // everything getMBusChannel needs to rebuild it after a reload.
    iMBusDevice=set(iMBusDevice,mbc.getMBusDevice());
    
    mBusDeviceID=readID(iMBusDevice);
    setType(49);
    mBusChannel=mbc;
    mBusType=mbc.getMBusValueType().getType();
    iMedium=mBusChannel.getMedium();
    mediumID=readID(iMedium);
    
  }
  
  public ClearingPoint getClearingPoint()
  {
    if (iClearingPoint==null) {
      try {
        iClearingPoint=ClearingPoint.get(getDBFactory(),clearingPointID);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return iClearingPoint;
  }
  
  public void setClearingPoint(ClearingPoint cp)
  {
    iClearingPoint=set(iClearingPoint,cp);
    setType(14);
    clearingPointID=readID(iClearingPoint);
  }
  

  public String getName()
  {
    // ok is true only when no non-blank name is stored. Only then is the name taken from the
    // source selected by type and written into the name field, so a stored non-blank name is
    // always returned unchanged.
    boolean ok=name==null||name.trim().length()==0;
    if (type==6&&ok) {
      MeasurePos mp=getMeasurePos();
      if (mp!=null) {
        if (name==null||!name.equals(mp.getName())) {
          name=mp.getName();
        }
      }
    } else if (type==3&&ok) {
      Channel c=getChannel();
      if (c!=null) {
        if (name==null||!name.equals(c.getName())) {
          name=c.getName();
        }
      }
    } else if (type==12&&ok) {
      Address a=getSourceAddress();
      if (a!=null) {
        if (name==null||!name.equals(a.getName())) {
          name=a.getName();
        }
      }
    } else if (type==14&&ok) {
      ClearingPoint cp=getClearingPoint();
      if (cp!=null) {
          if (name==null||!name.equals(cp.getName())) {
            name=cp.getName();
          }
      }
    } else if (type==49&&ok) {
      MBusChannel mbc=getMBusChannel();
      if (mbc!=null) {
        if (name==null||!name.equals(mbc.getName())) {
          name=mbc.getName();
        }
      }
    } 
    return name;
  }
  
  public String getNameAlt()
  {
    // Unlike getName, this overwrites a stored name with the source's current name, but only when
    // a name is already stored; a null name stays null. Example: stored "Hall A" with type 6 and a
    // measure position now named "Hall B" returns and stores "Hall B".
    if (type==6&&name!=null) {
      MeasurePos mp=getMeasurePos();
      if (mp!=null) {
        if (!name.equals(mp.getName())) {
          name=mp.getName();
        }
      }
    } else if (type==3&&name!=null) {
      Channel c=getChannel();
      if (c!=null) {
        if (!name.equals(c.getName())) {
          name=c.getName();
        }
      }
    } else if (type==12&&name!=null) {
      Address a=getSourceAddress();
      if (a!=null) {
        if (!name.equals(a.getName())) {
          name=a.getName();
        }
      }
    } else if (type==14&&name!=null) {
      ClearingPoint cp=getClearingPoint();
      if (cp!=null) {
          if (!name.equals(cp.getName())) {
            name=cp.getName();
          }
      }
    } else if (type==49&&name!=null) {
      MBusChannel mbc=getMBusChannel();
      if (mbc!=null) {
        if (!name.equals(mbc.getName())) {
          name=mbc.getName();
        }
      }
    } 
    return name;
  }
  
  /**
   * @return the medium
   */
  public Medium getMedium()
  {
    // Loads only for a positive id, so a source without a medium never queries and returns null.
    if (iMedium==null && mediumID>0) {
      try {
        iMedium=Medium.get(getDBFactory(),mediumID);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return iMedium;
  }

  public void setMedium(Medium m)
  {
    iMedium=set(iMedium,m);
    mediumID=readID(iMedium);
  }

  public int getType()
  {
    return type;
  }
  
  

  public void setType(int type)
  {
    this.type=set(this.type,type);
  }

  public int getViewType()
  {
    return viewType;
  }
  
  public void setViewType(int v)
  {
    viewType=set(viewType,v);
  }

  public double getViewFactor()
  {
    // Example: a stored factor of 0 returns 1, and a stored 2.5 returns 2.5.
    if (viewFactor!=0) {
      return viewFactor;
    } else {
      return 1;
    }
  }
  
  public void setViewFactor(double vf)
  {
    viewFactor=set(viewFactor,vf);
  }

   public String getViewUnit()
  {
    // A null or empty stored unit falls back to the medium's unit, or "kWh", via getUnit.
    if (viewUnit!=null&&viewUnit.length()>0) {
      return viewUnit;
    } else {
      return getUnit();
    }
  }

  public void setViewUnit(String unit)
  {
    viewUnit=setNullOK(viewUnit,unit);
  }
  
  public long getValidFrom()
  {
    return validFrom;
  }

  public void setValidFrom(long validFrom)
  {
    this.validFrom=set(this.validFrom,validFrom);
  }

  public long getValidTill()
  {
    return validTill;
  }

  public void setValidTill(long validTill)
  {
    this.validTill=set(this.validTill,validTill);
  }

  
  


  public String getMainTable()
  {
    return mainTable ;
  }

  /**
   * Erzeugt ein neues, leeres Objekt derselben Adresse
   * @return neues Objekt
   */
  public DBObject getNew() throws Exception
  {
    // The new object keeps the address only when this object has it loaded. An SQLException or
    // DBException while building it is printed, and null is returned.
    AddressDataSource a=null;
	try {
	  if (iAddress!=null) {
	    a=new AddressDataSource(iAddress);
	  } else {
	    a=new AddressDataSource(getDBFactory());
	  }
	} catch (SQLException e) {
	  e.printStackTrace();
	} catch (DBException e) {
	  e.printStackTrace();
	}
	return a;
  }

  /**
   * Initialisiert das Objekt mit den Werten aus einem ResultSet
   */
  public void init(ResultSet rs) throws Exception
  {
    // Base fields are read first by DBObject. A NULL numeric column comes back from JDBC as 0,
    // which the lazy getters treat as an id to look up and getMedium treats as no medium.
    super.init(rs);
    addressID=rs.getLong("AddressID");
    sourceAddressID=rs.getLong("SourceAddressID");
    measurePosID=rs.getLong("MeasurePosID");
    channelID=rs.getLong("ChannelID");
    mediumID=rs.getLong("MediumID");
    clearingPointID=rs.getLong("ClearingPointID");
    type=rs.getInt("Type");
    validFrom=getDBTool().getDATE(rs,"ValidFrom");
    validTill=getDBTool().getDATE(rs,"ValidTill");
    viewType=rs.getInt("ViewType");
    viewFactor=rs.getDouble("ViewFactor");
    viewUnit=rs.getString("ViewUnit");
    mBusDeviceID=rs.getLong("MBusDeviceID");
    mBusType=rs.getInt("MBusType");
  }
  
  
  /**
   * Statement fuer insert wird gebildet
   */
  
  static String insertStmnt="INSERT INTO "+mainTable
  +" ("+mainTable+"ID"+",Name,Description,TimeStamp"
      +",AddressID,SourceAddressID,"
      +"Type,ValidFrom,ValidTill,MediumId,ClearingPointID,MeasurePosID,ChannelID,"
      +"ViewType,ViewUnit,ViewFactor,MBusDeviceID,MBusType)"
  +" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?)";

  /* (non-Javadoc)
   * @see frontoffice.Database.DBObject#insert()
   */
  public long insert() throws Exception
  {
        // The values must follow the column order of insertStmnt, 18 in all. The time stamp is the
        // current date, not the stored one.
        String stmnt=insertStmnt;
        Object[] param=new Object[]{id,name,description,getCurrentDate(),
        readID(iAddress,addressID),readID(iSourceAddress,sourceAddressID),
        new Integer(type),new Date(validFrom),new Date(validTill),readID(iMedium,mediumID),
        readID(iClearingPoint,clearingPointID),readID(iMeasurePos,measurePosID),readID(iChannel,channelID),
        new Integer(viewType),viewUnit,new Double(viewFactor),
        readID(iMBusDevice,mBusDeviceID),mBusType};
        return executeInsert(stmnt, param);
  }

  static String updateStmnt=
  "UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "
      +",AddressID=?,SourceAddressID=?, "
      +"Type=?,ValidFrom=?,ValidTill=?,MediumId=?,ClearingPointID=?,MeasurePosID=?,ChannelID=?,"
      +"ViewType=?,ViewUnit=?,ViewFactor=?,MBusDeviceID=?,MBusType=?"
  +" WHERE "+mainTable+"ID=?";

  /* (non-Javadoc)
  * @see frontoffice.Database.DBObject#update()
  */
public int update() throws Exception
  {
        // Same order as updateStmnt, with id last for the WHERE clause. Here the stored time stamp
        // is written back unchanged.
        String stmnt=updateStmnt;
        Object[] param=new Object[]{name,description,new Date(timeStamp),
        readID(iAddress,addressID),readID(iSourceAddress,sourceAddressID),
        new Integer(type),new Date(validFrom),new Date(validTill),readID(iMedium,mediumID),
        readID(iClearingPoint,clearingPointID),readID(iMeasurePos,measurePosID),readID(iChannel,channelID),
        new Integer(viewType),viewUnit,new Double(viewFactor),
        readID(iMBusDevice,mBusDeviceID),mBusType,id};
        return executeUpdate(stmnt, param);
  }
  
  /**
   * Holt die gesamte Liste der Objekte einer Adresse
   * @param a Adresse
   * @return Liste der Objekte aus der Datenbank
   */
  public static DBObjectList<AddressDataSource> getAll(Address a) throws Exception
  {
        DBFactory factory=a.getDBFactory();
	// The address id is bound as the only parameter, and rows come back sorted by name.
	String stmnt= "SELECT * FROM "+factory.getSchema()+"."+mainTable+" where AddressID=?"+
    " order by name";
	Object[] param=new Object[]{a.getID()};
	DBObjectList<AddressDataSource> list=
	factory.getSelect(AddressDataSource.class,new AddressDataSource(a),stmnt,param);
	return list;
  }

  /**
   * Unterliste auslesen
   * Liste der untergeordneten Objekte wird geladen 
   */
  public DBObjectList<DBObject> subList() {
	// There are no child objects: each call replaces subList with a new empty list.
	subList=new DBObjectList<DBObject>();
	return subList;
  }
  
  
  /**
   * Holt das Object aus der Datenbank
   * @param factory
   * @param pId
   * @return AddressDataSource
   * @throws Exception
   */
  public static AddressDataSource get(DBFactory factory,long pId) 
  throws Exception {
	// Returns whatever the factory's single-object select yields for the id, cast to this class.
	String stmntGet= "SELECT * FROM "+factory.getSchema()+"."+mainTable+
	" WHERE AddressDataSourceID=?";
	Object[] param=new Object[]{new Long(pId)};
	AddressDataSource a=(AddressDataSource) factory.getSelectObject
      (new AddressDataSource(factory),stmntGet,param);
	return a;
  }

  /**
   * Speichern des Objektes 
   * @throws Exception
   */
  public void store() throws Exception
  { 
    super.store();
  }
  
  // period in seconds
  protected Calendar initStartTime(int period,long time)
  {
    // Returns the end of the period that contains time, that is, its aligned start plus one
    // period, with milliseconds cleared; period is in seconds. Example for 900: 10:37:12 becomes
    // minute 30, seconds 0, then plus 900 s gives 10:45:00. For 7200 at 13:20 the hour becomes 12
    // and the result is 14:00.
    Calendar c=Calendar.getInstance();
    c.setTime(new Date(time));
    c.set(Calendar.MILLISECOND,0);
    if (period==2592000) 
    {
      // Month alignment keeps the day of month: 15 March at 10:00 becomes 15 April at the day
      // start hour.
      c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.SECOND,0);
      c.add(Calendar.MONTH,1);
    } 
    else if (period==604800)
    {
      // Moves to the calendar's first weekday within the same week before adding one week.
      c.set(Calendar.DAY_OF_WEEK,c.getFirstDayOfWeek());
      c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.SECOND,0);
      c.add(Calendar.WEEK_OF_YEAR,1);
    } 
    else if (period==86400)
    {
      c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.SECOND,0);
      c.add(Calendar.DAY_OF_YEAR,1);
    } 
    else if (period==7200)
    {
      // Rounds the hour down to an even number, so two-hour periods start at 0, 2, 4 and so on.
      c.set(Calendar.HOUR_OF_DAY,c.get(Calendar.HOUR_OF_DAY)-c.get(Calendar.HOUR_OF_DAY)%2);
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.SECOND,0);
      c.add(Calendar.HOUR_OF_DAY,2);      
    } 
    else if (period==3600) 
    {
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.SECOND,0);
      c.add(Calendar.HOUR_OF_DAY,1);
    } 
    else if (period==300)
    {
      int s=c.get(Calendar.MINUTE);
      s-=(s%5);
      c.set(Calendar.MINUTE,s);
      c.set(Calendar.SECOND,0);
      c.add(Calendar.MINUTE,5);      
    } 
    else if (period==60)
    {
      c.set(Calendar.SECOND,0);
      c.add(Calendar.MINUTE,1);
    } 
    else if (period==1800)
    {
      int s=c.get(Calendar.MINUTE);
      if (s<30) {
        c.set(Calendar.MINUTE,0);
      }
      else{
        c.set(Calendar.MINUTE,30);
      }
      c.set(Calendar.SECOND,0);
      c.add(Calendar.SECOND,1800);
    } 
    else if (period==900)
    {
      int s=c.get(Calendar.MINUTE);
      if (s<15) {
        c.set(Calendar.MINUTE,0);
      }
      else{
        if (s<30) {
          c.set(Calendar.MINUTE,15);
        }
        else {
          if (s<45) {
            c.set(Calendar.MINUTE,30);
          }
          else {
            c.set(Calendar.MINUTE,45);
          }
        }
      }
      c.set(Calendar.SECOND,0);
      c.add(Calendar.SECOND,900);
    } 
    // Any period not listed leaves the time unchanged apart from the cleared milliseconds.
    return c;
  }
  
  protected void stepTime(int period,Calendar c)
  {
    // Advances c in place by one period, using the same set of periods as initStartTime. For an
    // unlisted period c does not move, so a loop that steps until it passes a bound needs a listed
    // period.
    if (period==2592000) 
    {
      c.add(Calendar.MONTH,1);
    } 
    else if (period==604800)
    {
      c.add(Calendar.WEEK_OF_YEAR,1);
    } 
    else if (period==86400)
    {
      c.add(Calendar.DAY_OF_YEAR,1);
    } 
    else if (period==7200)
    {
      c.add(Calendar.HOUR_OF_DAY,2);      
    } 
    else if (period==3600) 
    {
      c.add(Calendar.HOUR_OF_DAY,1);
    } 
    else if (period==300)
    {
      c.add(Calendar.MINUTE,5);      
    } 
    else if (period==60)
    {
      c.add(Calendar.MINUTE,1);
    } 
    else if (period==1800)
    {
      c.add(Calendar.MINUTE,30);
    } 
    else if (period==900)
    {
      c.add(Calendar.MINUTE,15);
    } 

  }

  /* (non-Javadoc)
   * @see frontoffice.Util.TimeValueInterface#timeValues(int, long, long, int)
   */
  public ArrayList<TimeValue> timeValues(int period,long from,long till,int offset)
  {
    // period and offset are ignored; the result depends only on type and range.
    return timeValues(from,till);
  }

  /* (non-Javadoc)
   * @see frontoffice.Util.TimeValueInterface#timeValues(int, long, long)
   */
  public ArrayList<TimeValue> timeValues(int period,long from,long till)
  {
    return timeValues(from,till);
  }

  /* (non-Javadoc)
   * @see frontoffice.Util.TimeValueInterface#timeValues(long, long)
   */
  public ArrayList<TimeValue> timeValues(long from,long till)
  {
    // Dispatches on type. Measure position values come as a copy via the Medium overload, and
    // channels and M-Bus channels return their own lists. Source address and clearing point
    // sources get an empty list here, although the Medium overload serves them.
    if (type==6) {
      return timeValues(null,from,till);
    } else if (type==3) {

      if (getViewType()==VIEW_TYPE_METERCOUNT) {
        return getChannel().mBusMeterCounts(from, till);
      } else {
        return getChannel().timeValues(null,from,till);
      }
      
    } else if (type==49) {
      return this.getMBusChannel().timeValues(from, till);
    } else {
      return new ArrayList<TimeValue>();
    }
  }

  public double getSum(long from,long till) throws Exception {
    // Clearing points and source addresses have no sum: a stack trace is printed and 0 is
    // returned.
    if (type==6) {
      return getMeasurePos().getSum(from,till);
    } else if (type==3) {
      return getChannel().getSum(from,till);
    } else if (type==49) {
      return getMBusChannel().getSum(from,till  );
    } else {
      Thread.dumpStack(); // getSum nicht fuer CLEARINGPOINT und SOURCEADDRESS
      return 0d;
    }
  }
  public double getAVG(long from,long till) throws Exception
  {
    double avg=0; 
    // A plain mean of the raw values. Example: 2, 4 and 6 give 4; an empty range gives 0.
    ArrayList<TimeValue> l=timeValues(from, till);
    for (TimeValue t:l) {
      avg+=t.getValue();
    }
    if (l.size()>0) {
      avg/=l.size();
    }
    return avg;
  }
  
  /**
   * Get timeValues of the source for the medium
   * @return list of time values, null for unsupported source types
   */
  public ArrayList<TimeValue> timeValues(Medium medium,long from,long till)
  {
    // Each result is a shallow copy: the list is new, but the TimeValue elements are the ones the
    // source returned.
    ArrayList<TimeValue> list=null;
    // medium is ignored for a measure position. An unlisted type returns null, not an empty list.
    if (type==6) {
      list=new ArrayList<TimeValue>(getMeasurePos().timeValues(from,till));
    } else if (type==3) {
      list=new ArrayList<TimeValue>(getChannel().timeValues(medium,from,till));
    } else if (type==12) {
      list=new ArrayList<TimeValue>(getSourceAddress().timeValues(medium,from,till));
    } else if (type==14) {
      list=new ArrayList<TimeValue>(getClearingPoint().timeValues(medium,from,till));
    } else if (type==49) {
      list=new ArrayList<TimeValue>(getMBusChannel().timeValues(medium,from,till));
    }
    return list;
  }
  
  
  public String getUnit()
  {
    String unit="kWh";
    if (getMedium()!=null) unit=getMedium().getUnit();
    return unit;
  }
  
  public int getPeriod()
  {
    // The period is in seconds, defaults to 900 (15 minutes), and is kept as it stands when any
    // lookup throws.
    int period=900;
    try {
      if (type==6) {
        period=getMeasurePos().getPeriod();
      } else if (type==3) {
        period=getChannel().getPeriod();
        // A channel period of 0 means unset, so the period of the channel's device is used
        // instead.
        if (period==0) {
          period=getChannel().getDevice().getPeriod();
        }
      } else if (type==49) {
        // no period known for M-Bus sources
        period=0;
      } else if (type==14) {
        // The largest period among the clearing point's data sources wins, but never less than the
        // starting 900. Example: periods 300 and 3600 give 3600, while 60 and 300 give 900.
        ArrayList<CPDataSource> cpdsList=getClearingPoint().cpDataSources();
        for (CPDataSource cpds:cpdsList) {
          if (cpds.getPeriod()>period) {
            period=cpds.getPeriod(); 
          }
        }
      } else {
        // Any other type, including 0, takes the largest period of the source address's own data
        // sources, computed recursively through their getPeriod, again no less than 900.
        ArrayList<AddressDataSource> adsList=getSourceAddress().addressDataSources();
        for (AddressDataSource ads:adsList) {
          if (ads.getPeriod()>period) {
            period=ads.getPeriod(); 
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return period;
  }
  
  public double getPowerFactor()
  {
    double powerFactor=1;
    // Converts energy per interval into a value per hour as 3600 divided by the period. Example: a
    // period of 900 gives 4, so 2.5 in a quarter hour becomes 10. A period of 0, or a medium that
    // cannot be summed, keeps the factor at 1.
    if (getPeriod()>0) {
      powerFactor=60d*60d*1d/getPeriod();
      if (!canSum()) {
          powerFactor=1;
      }
    }
    return powerFactor;
  }

  public ArrayList<TimeValue> powerTimeValues(long from,long till)
  {
    // Raw and corrected values are scaled in place. Whatever the type, the TimeValue objects are
    // the source's own, since the list copy made for some types is shallow.
    ArrayList<TimeValue> list=timeValues(from,till);
    double f=getPowerFactor();
    for (TimeValue t:list) {
      t.setCorrectedValue(t.getCorrectedValue()*f);
      t.setValue(t.getValue()*f);
    }
    return list;
  }
  
  public ArrayList<DayValue> peakValues(long from,long till) 
  {
    ArrayList<DayValue> list=new ArrayList<DayValue>();
    // Day windows start at the day start hour on the date of from. If from is earlier in the day
    // than that hour, the first window begins after from.
    Calendar c=Calendar.getInstance();
    c.setTimeInMillis(from);
    c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
    c.set(Calendar.MINUTE,0);
    c.set(Calendar.SECOND,0);
    c.set(Calendar.MILLISECOND,0);
    
    long myFrom=c.getTimeInMillis();
    long myTill=0;
    ArrayList<TimeValue> dayList=null;
    DayValue t=null;
    double min=0;
    double max=0;
    double sum=0;
    double avg=0;
    Calendar time=Calendar.getInstance();
    Calendar ctmp=Calendar.getInstance();
    // The do-while always yields at least one day, even when from is not before till. Each window
    // runs from myFrom up to one calendar day later.
    do {
      c.add(Calendar.DAY_OF_YEAR,1);
      myTill=c.getTimeInMillis();      
      dayList=timeValues(myFrom,myTill);
      if (dayList.size()>0) {
        min=dayList.get(0).getCorrectedValue();  // Wir nehmen den ersten Wert auf dem korrigierten Wert
        max=dayList.get(0).getCorrectedValue()-1;  // One below the first value, so the first value sets the peak time
      } else {
        // An empty day yields count 0 with min, max, sum and avg all 0, stamped at the window
        // start.
        min=0;
        max=0; 
      }
      // The peak time defaults to the window start and is replaced by the time of each value that
      // exceeds the running max.
      time.setTimeInMillis(myFrom);
      sum=0;
      avg=0;
      for (TimeValue tv:dayList) {
        // Date, hour and minute are taken from the largest value; on ties the earliest value is
        // kept.
        if (tv.getCorrectedValue()>max) {
          ctmp.setTimeInMillis(tv.getTime());
          time.set(ctmp.get(Calendar.YEAR),ctmp.get(Calendar.MONTH),ctmp.get(Calendar.DATE));
          time.set(Calendar.HOUR_OF_DAY,ctmp.get(Calendar.HOUR_OF_DAY)); // Wir nehmen den Stundenanteil des Wertes auf dem korrigierten Wert
          time.set(Calendar.MINUTE,ctmp.get(Calendar.MINUTE)); // Wir nehmen den Minutenanteil des Wertes auf dem korrigierten Wert
          max=tv.getCorrectedValue();
        }
        if (tv.getCorrectedValue()<min) {
          min=tv.getCorrectedValue();
        }
        sum+=tv.getCorrectedValue();
      }
      if (dayList.size()>0) {
        avg=sum/dayList.size();
      }
      // Values here are corrected values, with no power factor applied.
      t=new DayValue(time.getTimeInMillis(),dayList.size(),min,max,sum,avg);
      list.add(t);
      myFrom=myTill;
    } while (myFrom<till);
    return list;
  }
  
  public ArrayList<MonatsWert> monthPeakValues(long from,long till) 
  {
    ArrayList<MonatsWert> list=new ArrayList<MonatsWert>();
    Calendar c=Calendar.getInstance();
    c.setTimeInMillis(till);
    // Only the milliseconds of till are dropped. The result bounds both the loop and the peak
    // times accepted below.
    c.set(Calendar.MILLISECOND,0);
    till=c.getTimeInMillis();
    c.setTimeInMillis(from);
    c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
    c.set(Calendar.MINUTE,0);
    c.set(Calendar.SECOND,0);
    c.set(Calendar.MILLISECOND,0);
    
    // Month windows start on from's day of month at the day start hour, and each spans one
    // calendar month.
    long myFrom=c.getTimeInMillis();
    long myTill=0;
    ArrayList<TimeValue> dayList=null;
    MonatsWert t=null;
    double min=0;
    double max=0;
    double sum=0;
    double avg=0;
    double factor=getPowerFactor();
    Calendar time=Calendar.getInstance();
    Calendar ctmp=Calendar.getInstance();
    do {
      c.add(Calendar.MONTH,1);
      myTill=c.getTimeInMillis();      
      dayList=timeValues(myFrom,myTill);
      if (dayList.size()>0) {
        // Starting min one above and max one below the first value makes the first value set both
        // of them, and the peak time as well.
        min=dayList.get(0).getCorrectedValue()+1;
        max=dayList.get(0).getCorrectedValue()-1;
      } else {
        min=0;
        max=0; 
      }
      time.setTimeInMillis(myFrom);
      sum=0;
      avg=0;
      for (TimeValue tv:dayList) {
        if (tv.getCorrectedValue()>max) {
          ctmp.setTimeInMillis(tv.getTime());
          time.set(ctmp.get(Calendar.YEAR),ctmp.get(Calendar.MONTH),ctmp.get(Calendar.DATE));
          time.set(Calendar.HOUR_OF_DAY,ctmp.get(Calendar.HOUR_OF_DAY)); // Wir nehmen den Stundenanteil des Wertes auf dem korrigierten Wert
          time.set(Calendar.MINUTE,ctmp.get(Calendar.MINUTE)); // Wir nehmen den Minutenanteil des Wertes auf dem korrigierten Wert
          max=tv.getCorrectedValue();
        }
        if (tv.getCorrectedValue()<min) {
          min=tv.getCorrectedValue();
        }
        sum+=tv.getCorrectedValue();
      }
      if (dayList.size()>0) {
        avg=sum/dayList.size();
      }
      // A month is reported only when it has data and its peak time is not after till.
      if (time.getTimeInMillis()<=till&&dayList.size()>0) {
        // Min, max and average are scaled by the power factor. Summable media report the unscaled
        // sum; otherwise the scaled average also fills the sum slot. Example with factor 4: a
        // corrected max of 25 becomes 100.
        if (canSum()) {
          t=new MonatsWert(time.getTimeInMillis(),dayList.size(),min*factor,max*factor,sum,avg*factor);
        } else {
          t=new MonatsWert(time.getTimeInMillis(),dayList.size(),min*factor,max*factor,avg*factor,avg*factor);
        }
        list.add(t);
      }
      myFrom=myTill;
    } while (myFrom<till);
    return list;
  }
  

  /* (non-Javadoc)
   * @see frontoffice.Util.TimeValueInterface#getPowerUnit()
   */
  public String getPowerUnit()
  {
    // The default power unit is "kW" when no medium is known.
    String unit="kW";
    if (getMedium()!=null) unit=getMedium().getPowerUnit();
    return unit;
  }

  /* (non-Javadoc)
   * @see frontoffice.Util.TimeValueInterface#canSum()
   */
  public boolean canSum()
  {
    // Without a medium, summing is allowed, and canAvg below likewise allows averaging.
    if (getMedium()!=null) {
      return getMedium().canSum();
    } else { 
      return true;
    }
  }

  public boolean canAvg()
  {
    if (getMedium()!=null) {
      return getMedium().canAvg();
    } else { 
      return true;
    }
  }

  public TimeValue getLastValue()
  {
    // Not supported for this class: a stack trace is printed and a zero TimeValue is returned.
    Thread.dumpStack();
    return new TimeValue(0,0);
  }
  
  // ----------------------------------------------------------------------------
  public AddressDataSource copy(DBFactory targetFactory) throws Exception
  {
        AddressDataSource ret=new AddressDataSource(targetFactory);
        super.copy(ret,targetFactory);
        // Only fields declared in this class are walked; inherited ones are handled by super.copy.
        // Primitive fields come back boxed, so ids, type, view settings and validity bounds are
        // copied. Loaded objects such as iAddress, and fields that are null, are not copied, so
        // the copy reloads its references by id.
        Field[] f=AddressDataSource.class.getDeclaredFields();
        Object object=null;
        for (int i=0;i<f.length;i++) {
          if (!Modifier.isStatic(f[i].getModifiers())) {
                object=f[i].get(this);
                if (object instanceof java.lang.String ||
                object instanceof java.lang.Integer ||
                object instanceof java.lang.Long ||
                object instanceof java.lang.Boolean ||
                object instanceof BigDecimal ||
                object instanceof java.lang.Double ||
                object instanceof java.lang.Float ||
                object instanceof byte[]) {
                  f[i].set(ret,object);
                }
          }
        }
        // The copy is marked for insertion and as changed before it is returned.
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;
  }
  
    /* (non-Javadoc)
     * @see frontoffice.Database.DBObject#init(frontoffice.Database.json.JSONObject)
     */
    public void init(JSONObject j)
    {
	try {
      // Keys are lower-case column names. An exception on any key is printed, and the fields after
      // it keep their previous values.
      setStoreActionNotChecked(j.getIntNull("storeaction"));
	  id=j.getLong("id"); 
      name=j.getString("name");
      description=j.getString("description");
      timeStamp=j.getDate("timestamp").getTime();
      addressID=j.getLongNull("addressid");
      sourceAddressID=j.getLongNull("sourceaddressid");
      measurePosID=j.getLongNull("measureposid");
      channelID=j.getLongNull("channelid");
      clearingPointID=j.getLongNull("clearingpointid");
      mBusDeviceID=j.getLongNull("mbusdeviceid");
      mBusType=j.getIntNull("mbustype");
      mediumID=j.getLongNull("mediumid");
      type=j.getIntNull("type");
      viewType=j.getIntNull("viewtype");
      validFrom=j.getLongNull("validfrom");
      validTill=j.getLongNull("validtill");
      viewUnit=j.getStringNull("viewunit");
      viewFactor=j.getDoubleNull("viewfactor");
	} catch (Exception e) {
	  e.printStackTrace();
	}
    }
    
    /* (non-Javadoc)
     * @see frontoffice.Database.DBObject#getJSON()
     */
    public JSONObject getJSON()
    {
	JSONObject j=new JSONObject();
	try {
	  j.put("dbobjecttype",getObjectType());
	  j.put("storeaction",getStoreAction());
	  j.put("id",getID());
	  // name and viewUnit are exported through their getters. A blank name may be filled from the
	  // source, an unset view unit is exported as the medium's unit, and an unset view factor is
	  // exported as 1.
	  j.putNull("name",getName());
	  j.putNull("description",getDescription());
	  j.put("timestamp",new Date(getTimeStamp()));
	  j.put("addressid",readID(iAddress,addressID));
	  j.put("sourceaddressid",readID(iSourceAddress,sourceAddressID));
	  j.put("measureposid",readID(iMeasurePos,measurePosID));
	  j.put("channelid",readID(iChannel,channelID));
	  j.put("clearingpointid",readID(iClearingPoint,clearingPointID));
	  j.put("mbusdeviceid",readID(iMBusDevice,mBusDeviceID));
	  j.put("mbustype",mBusType);
	  j.put("mediumid",readID(iMedium,mediumID));
	  j.put("type",getType());
	  j.put("viewtype",getViewType());
	  j.put("validfrom",getValidFrom());
	  j.put("validtill",getValidTill());
	  j.putNull("viewunit",getViewUnit());
	  j.put("viewfactor",getViewFactor());
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return j;
    }
    
    /* (non-Javadoc)
     * @see frontoffice.Util.TimeValueInterface#getColor(int)
     */
    public Color getColor(int pos)
    {
      // Without a medium (clearing point or source address) there is no color, as for Meter.
      return getMedium()==null ? null : getMedium().getColor(pos);
    }

    /* (non-Javadoc)
     * @see frontoffice.Util.TimeValueInterface#getMeasureType()
     */
    public MeasureType getMeasureType()
    {
      MeasureType ret=null;
      // The channel is preferred whenever it loads, whatever the type. The measure position is
      // tried only when no channel is available.
      if (getChannel()!=null) { 
        ret=getChannel().getMeasureType(); 
      } else if (getMeasurePos()!=null) {
        ret=getMeasurePos().getMeasureType();
      }
      return ret;
    }

}
