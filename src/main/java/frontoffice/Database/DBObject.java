package frontoffice.Database;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.AddressBook.AddressDataSource;
import frontoffice.Database.AddressBook.SourceGroup;
import frontoffice.Database.AddressBook.SourceObject;
import frontoffice.Database.Agreement.CO2Value;
import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.ContractGroup;
import frontoffice.Database.Agreement.ContractTariffRel;
import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.Agreement.MeterContractRel;
import frontoffice.Database.Agreement.Price;
import frontoffice.Database.Agreement.Tariff;
import frontoffice.Database.Agreement.TariffGroup;
import frontoffice.Database.Agreement.TariffTime;
import frontoffice.Database.Balance.Balance;
import frontoffice.Database.Balance.BalanceObject;
import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Clearing.BillingSource;
import frontoffice.Database.Clearing.CPDataSource;
import frontoffice.Database.Clearing.ClearingGroup;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Common.Analyses;
import frontoffice.Database.Common.AnalysesData;
import frontoffice.Database.Common.Bookmark;
import frontoffice.Database.Common.DBCalendar;
import frontoffice.Database.Common.DBCalendarDay;
import frontoffice.Database.Common.DBChart;
import frontoffice.Database.Common.DBChartObject;
import frontoffice.Database.Common.DBNetFile;
import frontoffice.Database.Common.FODocument;
import frontoffice.Database.Common.FODocumentVersion;
import frontoffice.Database.Common.MailLog;
import frontoffice.Database.Common.MarkFile;
import frontoffice.Database.Common.ObjectInfo;
import frontoffice.Database.Common.Picture;
import frontoffice.Database.Common.Template;
import frontoffice.Database.Common.TemplateData;
import frontoffice.Database.Common.Wohnung;
import frontoffice.Database.Common.WohnungOPC;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.ChannelMBusRel;
import frontoffice.Database.Communication.ChannelMeterRel;
import frontoffice.Database.Communication.ClearingData;
import frontoffice.Database.Communication.ClearingSet;
import frontoffice.Database.Communication.Computer;
import frontoffice.Database.Communication.DBModem;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Communication.DevicePara;
import frontoffice.Database.Communication.DevicePicture;
import frontoffice.Database.Communication.DeviceState;
import frontoffice.Database.Communication.LastData;
import frontoffice.Database.Communication.MBusData;
import frontoffice.Database.Communication.MBusDevice;
import frontoffice.Database.Communication.MonthValue;
import frontoffice.Database.Communication.OPCVariable;
import frontoffice.Database.Communication.SV9PollData;
import frontoffice.Database.Communication.SV9State;
import frontoffice.Database.Communication.TwincatLog;
import frontoffice.Database.Communication.ViterraTime;
import frontoffice.Database.Communication.WMZDaten;
import frontoffice.Database.Curve.Curve;
import frontoffice.Database.Curve.CurveData;
import frontoffice.Database.Curve.CurveGroup;
import frontoffice.Database.Licence.DBLicence;
import frontoffice.Database.Measure.MPCache;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MPFormula;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Measure.Net;
import frontoffice.Database.Meter.CheckDate;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Meter.MeterData;
import frontoffice.Database.Meter.MeterType;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringLP;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Monitoring.TimeRange;
import frontoffice.Database.Online.OnlineGroup;
import frontoffice.Database.Online.OnlineSource;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportGroup;
import frontoffice.Database.Reporting.ReportItem;
import frontoffice.Database.Reporting.ReportMedium;
import frontoffice.Database.Reporting.ReportObject;
import frontoffice.Database.Reporting.ReportType;
import frontoffice.Database.Security.DBGroup;
import frontoffice.Database.Security.DBProperty;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.Security.DBUserFolder;
import frontoffice.Database.Security.DBUserLocation;
import frontoffice.Database.Security.DBUserLocationRel;
import frontoffice.Database.Security.NameRight;
import frontoffice.Database.Security.WebSession;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobLog;
import frontoffice.Database.Service.JobObject;
import frontoffice.Database.Service.JobRequest;
import frontoffice.Database.Service.JobRequestPara;
import frontoffice.Database.Structure.FactorData;
import frontoffice.Database.Structure.FactorGroup;
import frontoffice.Database.Structure.GradTag;
import frontoffice.Database.Structure.GradTagData;
import frontoffice.Database.Structure.Ratio;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Structure.StructureFODocumentRel;
import frontoffice.Database.Structure.StructureRatioRel;
import frontoffice.Database.Structure.StructureRatioValue;
import frontoffice.Database.Structure.StructureValue;
import frontoffice.Database.Structure.VisualElement;
import frontoffice.Database.User.UserObject;
import frontoffice.Database.User.UserView;
import frontoffice.Database.User.UserViewType;
import frontoffice.Database.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * this is the abstract super type for all db objects
 *
 */
public abstract class DBObject implements Comparable<Object>, Serializable, NameInterface 
{

  /**
   * Base of all stored objects. It tracks a store action (none, insert, update, delete) with dirty
   * and valid flags, and identity is main table plus id. The fixed serialVersionUID keeps earlier
   * serialized instances readable.
   */
  static private final long serialVersionUID = -6539170679196342481L;
 
  //Name to identify
  protected String name = null;
  //name description
  protected String description = null;
  //time stamp and date
  protected long timeStamp = 0;
  /**
   * reference to the db tool
   */
  protected static DBTool dbTool = null;
    
  //-----------------------------------------------
  //object type codes
  /**
   * device location object type
   */
  public static final int DEVICELOCATION = 1;
  /**
   * device object type
   */
  public static final int DEVICE = 2;
  /**
   * channel object type
   */
  public static final int CHANNEL = 3;
  /**
   * medium object type
   */
  public static final int MEDIUM = 4;
  /**
   * net object type
   */
  public static final int NET = 5;
  /**
   * meas pos object type
   */
  public static final int MEASUREPOS = 6;
  /**
   * online group object type
   */
  public static final int ONLINEGROUP = 7;
  /**
   * online source object type
   */
  public static final int ONLINESOURCE = 8;
  /**
   * measure point data source object type
   */
  public static final int MPDATASOURCE = 9;
  /**
   * group object type
   */
  public static final int DBGROUP = 10;
  /**
   * db user object type
   */
  public static final int DBUSER = 11;
  /**
   * address object type
   */
  public static final int ADDRESS = 12;
  /**
   * clearing group object type
   */
  public static final int CLEARINGGROUP = 13;  
  /**
   * clearing point object type
   */
  public static final int CLEARINGPOINT = 14;
  /**
   * clearing point data source object type
   */
  public static final int CPDATASOURCE = 15;
  /**
   * measure pos formula object type
   */
  public static final int MPFORMULA = 16;
  /**
   * meter type object type
   */
  public static final int METERTYPE = 17;
  /**
   * meter object type
   */
  public static final int METER = 18;
  /**
   * meter data object type
   */
  public static final int METERDATA = 19;
  /**
   * contract group object type
   */
  public static final int CONTRACTGROUP = 20;
  /**
   * contract object type
   */
  public static final int CONTRACT = 21;
  /**
   * price object type
   */
  public static final int PRICE = 22;
  /**
   * tariff group object type
   */
  public static final int TARIFFGROUP = 23;
  /**
   * tariff object type
   */
  public static final int TARIFF = 24;
  /**
   * tariff time object type
   */
  public static final int TARIFFTIME = 25;
  /**
   * measure pos contract rel object type
   */
  public static final int MPCONTRACTREL = 26;
  /**
   * contract tariff rel object type
   */
  public static final int CONTRACTTARIFFREL = 27;
  /**
   * report object type
   */
  public static final int REPORT = 28;
  /**
   * report object object type
   */
  public static final int REPORTOBJECT = 29;
  /**
   * computer object type
   */
  public static final int COMPUTER = 30;
  /**
   * job object type
   */
  public static final int JOB = 31;
  /**
   * job log object type
   */
  public static final int JOBLOG = 32;
  /**
   * dbcalendar object type
   */
  public static final int DBCALENDAR = 33;
  /**
   * dbcalenday day
   */
  public static final int DBCALENDARDAY = 34;
  /**
   * name right
   */
  public static final int NAMERIGHT = 35;
  /**
   * monitoring
   */
  public static final int MONITORING = 36;
  /**
   * monitoring object
   */
  public static final int MONITORINGOBJECT = 37;
  /**
   * monitoring event
   */
  public static final int MONITORINGEVENT = 38;
  /**
   * ChannelContractRel
   */
  public static final int CHANNELCONTRACTREL = 39;
  /**
   * object info
   */
  public static final int OBJECTINFO = 40;
  /**
   * db chart
   */
  public static final int DBCHART = 41;
  /**
   * db chart object
   */
  public static final int DBCHARTOBJECT = 42;
  /**
   * source group
   */
  public static final int SOURCEGROUP = 43;
  /**
   * source object
   */
  public static final int SOURCEOBJECT = 44;
  /**
   * MBus device
   */
  public static final int MBUSDEVICE = 45;
  /**
   * device para
   */
  public static final int DEVICEPARA = 46;
  /**
   * channel MBus rel
   */
  public static final int CHANNELMBUSREL = 47;
  /**
   * AddressDataSource
   */
  public static final int ADDRESSDATASOURCE = 48;
  /**
   * dbMBusChannel is not longer available
   */
  public static final int MBUSCHANNEL = 49;
  /**
   * DeviceState
   */
  public static final int DEVICESTATE = 50;
  /**
   * template
   */
  public static final int TEMPLATE = 51;
  /**
   * template data
   */
  public static final int TEMPLATEDATA = 52;
  /**
   * analyses
   */
  public static final int ANALYSES = 53;
  /**
   * analyses data
   */
  public static final int ANALYSESDATA = 54;
  /**
   * opc variable
   */
  public static final int OPCVARIABLE = 55;
  /**
   * db modem
   */
  public static final int DBMODEM = 56;
  /**
   * DBUserFolder
   */
  public static final int DBUSERFOLDER = 57;
  /**
   * DBStructure
   */
  public static final int STRUCTURE = 58;
  /**
   * DBStructureDataSource
   */
  public static final int STRUCTUREDATASOURCE = 59;
  /**
   * DBFactorGroup
   */
  public static final int FACTORGROUP = 60;
  /**
   * DBFactorData
   */
  public static final int FACTORDATA = 61;
  /**
   * DBPicture
   */
  public static final int PICTURE = 62;
  /**
   * DBJobRequest
   */
  public static final int JOBREQUEST = 63;
  /**
   * DBJobRequestPara
   */
  public static final int JOBREQUESTPARA = 64;
  /**
   * DBMeterContractRel
   */
  public static final int METERCONTRACTREL = 65;
  /**
   * DBCurveGroup
   */
  public static final int CURVEGROUP = 66;
  /**
   * DBCurve
   */
  public static final int CURVE = 67;
  /**
   * DBCurveData
   */
  public static final int CURVEDATA = 68;
  /**
   * DBBilling
   */
  public static final int BILLING = 69;
  /**
   * DBBillingSource
   */
  public static final int BILLINGSOURCE = 70;
  /**
   * DBBalance
   */
  public static final int BALANCE = 71;
  /**
   * DBBalanceObject
   */
  public static final int BALANCEOBJECT = 72;
  /**
   * MailLog
   */
  public static final int MAILLOG = 73;
  /**
   * TimeRange
   */
  public static final int TIMERANGE = 74;
  /**
   * Ratio for structure
   */
  public static final int RATIO = 75;
  /**
   * Structure Ratio Relation
   */
  public static final int STRUCTURERATIOREL = 76;
  /**
   * Structure Ratio Value
   */
  public static final int STRUCTURERATIOVALUE = 77;
  /**
   * Bookmark
   */
  public static final int BOOKMARK = 78;
  /**
   * Import Job
   */
  public static final int IMPORTJOB = 79;
  /**
   * JobObject
   */
  public static final int JOBOBJECT = 80;
  /**
   * ChannelMeterRel
   */
  public static final int CHANNELMETERREL = 81;
  /**
   * ReportMedium
   */
  public static final int REPORTMEDIUM = 82;
  /**
   * Measure Type
   */
  public static final int MEASURETYPE = 83;
  /**
   * GradTag
   */
  public static final int GRADTAG = 84;
  /**
   * GradTagData
   */
  public static final int GRADTAGDATA = 85;
  /**
   * DBLicence
   */
  public static final int DBLICENCE = 86;
  /**
   * MPCache
   */
  public static final int MPCACHE = 87;
  /**
   * These codes are switched on by createByType, getClassByType and getDBObject, and are read from
   * "dbobjecttype" in JSON, so existing numbers must keep their meaning.
   */
  public static final int VISUALELEMENT = 88;
  public static final int WMZDATEN = 89;
  public static final int WEBSESSION = 90;
  public static final int TWINCATLOG = 91;
  public static final int WOHNUNG = 92;
  public static final int FODOCUMENT = 93;
  public static final int FODOCUMENTVERSION = 94;
  public static final int STRUCTUREFODOCUMENTREL = 95;
  public static final int CO2VALUE = 96;
  public static final int WOHNUNGOPC = 97;
  public static final int LASTOPTION = 98;
  public static final int SYSPARA = 99;
  public static final int CHANNELDATA = 100;
  public static final int CLEARINGDATA = 101;
  public static final int CLEARINGSET = 102;
  public static final int DATASET = 103;
  public static final int LASTDATA = 104;
  public static final int MBUSDATA = 105;
  public static final int SV9POOLDATA = 106;
  public static final int SV9STATE = 107;
  public static final int VITERRATIME = 108;
  public static final int MONITORINGLP = 109;
  public static final int REPORTTYPE = 110;
  public static final int EVENTTYPE = 111;
  public static final int REPORTGROUP = 112;
  public static final int MARKFILE = 113;
  public static final int USERVIEW = 114;
  public static final int USEROBJECT = 115;
  public static final int USERVIEWTYPE = 116;
  public static final int DBUSERLOCATION = 117;
  public static final int DBUSERLOCATIONREL = 118;
  public static final int MONTHVALUE = 119;
  public static final int REPORTITEM = 120;
  public static final int DBPROPERTY = 121;
  public static final int STRUCTUREVALUE = 122;
  public static final int DEVICEPICTURE = 123;
  public static final int DBNETFILE = 124;
  public static final int CHECKDATE = 125;
  public static final int MPFACTOR = 126;
  public static final int DBWATCH = 127;
  public static final int DEVICEERROR = 128;
  /**
   * None of the three type switches here handles these codes.
   */
  public static final int INOUTOBJECT = 999;
  public static final int CPMEDIUM = 1000;
  public static final int SRUCTURETEMPSOURCE = 1001;
  
  //-----------------------------------------------
  /**
   * No action
   */
  public static final int ACTION_NONE = 0;
  /**
   * Inser into data base by the first store
   */
  public static final int ACTION_INSERT = 1;
  /**
   * Update into the data base
   */
  public static final int ACTION_UPDATE = 2;
  /**
   * Delete object from the data base by the store
   */
  public static final int ACTION_DELETE = 3;
  /**
   * action code string
   */
  private static final String[] ACTIONS = {"ACTION_NONE","ACTION_INSERT","ACTION_UPDATE","ACTION_DELETE"};
  //the action currently active
  private int storeAction           = ACTION_NONE;
  //database schema set on init of each instance
  public String schema = null;
  //sub tables
  /**
   * list of sub objects
   */
  protected DBObjectList<DBObject> subList = null;
  /**
   * list of objects to be pre stored
   */
  protected DBObjectList<DBObject> preList = null;

  //data currently valid ?
  private boolean isValid      = true;
  //data in cache changed ?
  private boolean isDirty      = false;
  //item removed (delete)
  private boolean removed      = false;
  /**
   * precalculated hashcode
   */
  protected int hashCode  = 0;
  /**
   * data base access; not serialized: the side that reads the object sets its own
   */
  protected transient DBFactory iFactory = null;
  /**
   * main table id of the object
   */
  protected Long id   = new Long(0);
  /**
   * State listener
   */
  List<IFStateListener> listeners = null;
  protected boolean nameChanged = false;
  /**
   * view dbuserid
   */
  protected long dbUserID = 0;

  /**
   * Not carried over by copy(), which skips DBObject-valued fields.
   */
  ReportObject reportObject = null;
  UserObject userObject = null;

  /**
   * constructor for new objects
   *
   * @param factory is the data base access object
   * @exception Exception in the case of a data base or a parsing error
   */
  protected DBObject(DBFactory factory) throws Exception {
    //store the factory in the instance
    iFactory = factory;
    // schema is always null at this point, because field initializers run first. A failure is only
    // printed and leaves schema null.
    try {
      //get all necessary information from the factory
      if (schema == null) schema = iFactory.getSchema();
    } 
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * sets the db factory into the object
   * @param fac
   */
  public void setDBFactory(DBFactory fac){
    iFactory = fac;
  }

  /**
   * sets null to the db tool
   */
  public static void delDBTool(){
    // Clears the tool shared by all instances. getDBTool fetches it again from the factory.
    dbTool = null;
  }

  /**
   * delete it self from the database
   *
   * @return number of delete objects
   * @exception Exception the exception description
   */
  public int delete() throws Exception 
  {
    // The id column is named after the table, for example table METER gives "DELETE FROM
    // <schema>.METER WHERE METERID=?".
    String deleteStmnt = "DELETE FROM "+schema+"."+ getMainTable() + " WHERE " + getMainTable() + "ID=?";
    Object param[] = new Object[1];
    param[0] = id;
    return executeUpdate(deleteStmnt, param);
  }

  /**
   * returns the specific object type
   *
   * @return the object type
   */
  public abstract int getObjectType();

  /**
   * Standard constructor
   *
   * @exception Exception in case of DB error
   */
  protected DBObject() throws Exception {
  }

  /**
   * Method loads the data base tool instance
   *
   * @return data base tool
   */
  public DBTool getDBTool() 
  {
    try {
      // Overwrites the static tool shared by all instances. If the factory throws, the previous
      // shared value is returned.
      dbTool = iFactory.getDBTool();
    } 
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return dbTool;
  }

  /**
   * Method delivers the data base factory
   *
   * @return the data base manager
   */
  public DBFactory getDBFactory() {
    return iFactory;
  }
  /**
   * Method returns the name string
   *
   * @return the name of the object
   */
  public String getName() 
  {
    // Rewrites the field itself: null becomes "", every '¬' becomes '€', and surrounding blanks
    // are removed. So the stored name changes on first read.
    if(name != null){
      name = name.replace('¬', '€').trim();
    }
    else {
      name = "";
    }
    return name;
  }
  /**
   * Method sets the object name
   *
   * @param name the object name
   */
  public void setName(String name) {
    // nameChanged is set only when a non-null name is replaced by a different non-null one. It is
    // cleared by store().
    if(this.name != null && name != null){
      if(!this.name.equals(name)){
        nameChanged = true;
      }
    }
    this.name = setNullOK(this.name, name);
  }

  /**
   * returns the saved description
   *
   * @return object description
   */
  public String getDescription() {
    // Replaces '¬' with '€' in the field itself. Unlike getName, null is returned as is and the
    // value is not trimmed here.
    if(description != null) {
      description = description.replace('¬', '€');
    }
    return description;
  }
  /**
   * set the description
   *
   * @param description object descriptio
   */
  public void setDescription(String description) {
    this.description = setNullOK(this.description, description);
  }

  /**
   * Method returns true if the object exists in the dase (update or delete)
   *
   * @return true in the case the object exists
   */
  public boolean exists() 
  {
    // A DELETE object still counts as existing because its row is there until the store. INSERT
    // and NONE do not count.
    if(storeAction == ACTION_UPDATE || storeAction == ACTION_DELETE) {
      return true;
    } 
    else {
      return false;
    }
  }

  /**
   * add a state listener to the object
   * the state listener is called every time the state on the store of the object changed
   *
   * @param listener state listener object
   */
  public synchronized void addStateListener(IFStateListener listener) {
    // The list is created on first use and dropped when empty, so notification is skipped while no
    // listener is registered.
    if (listeners == null)
      listeners = Collections.synchronizedList(new ArrayList<IFStateListener>());
    listeners.add(listener);
  }
  /**
   * removes an existing state listener from the object's listener list
   *
   * @param listener
   */
  public synchronized void removeStateListener(IFStateListener listener) {
    if (listeners != null) {
      listeners.remove(listener);
      if (listeners.isEmpty())
        listeners = null;
    }
  }

  /**
   * get the id for the data base
   *
   * @return long data base id
   */
  public long getid() {
    // The Long id is unboxed here, so it must not be null.
    return id;
  }

  /**
   * get the id for the data base
   *
   * @return Long data base id
   */
  public Long getID() {
    return id;
  }

  /**
   * set object id
   *
   * @param id new object id value
   */
  public void setID(long id) {
    this.id = new Long(id);
  }
  /**
   * @param id
   */
  public void setID(Long id) {
    this.id = id;
  }

  /**
   * set to delete and store the item
   */
  public void forceDelete() throws Exception 
  {
    // setStoreAction throws if the object is already in DELETE state. After it succeeds, exists()
    // reports true for DELETE, so storeDelete runs.
    setStoreAction(ACTION_DELETE);
    if(exists()){
      storeDelete();
    }
  }

  /**
   * method is called to change the current state to delete
   */
  public void deleteOnStore() throws DBActionStateException
  {
    // Sets DELETE directly, without the transition rules and without notifying listeners.
    storeAction = ACTION_DELETE;
  }

  /**
   * method is called to change the current state to update
   */
  public void setStoreActionUpdate(){
    // Bypasses the transition rules and listeners.
    storeAction = ACTION_UPDATE;
  }
  
  /**
   * method is called to change the current state of the action
   *
   * @param action new action for the object
   * @exception DBActionStateException in the case of a invalid action state
   */
  synchronized protected void setStoreAction(int action)
      throws DBActionStateException
  {
    //current store action state
    switch (storeAction) {
    //--------------
    case ACTION_INSERT:
      //change to delete ?
      if (action == ACTION_DELETE) {
        //then the item is removed
        removed = true;
      } else
        //no other change allowed
        throw new DBActionStateException(
            "changing action state ACTION_INSERT not allowed");
      break;

      //--------------
    case ACTION_UPDATE:
      //change to delete ?
      if (action == ACTION_DELETE) {
      } else
        //no change to a insert action allowed !
      if (getid() > 0) {
        // ACTIONS is indexed by the action code, so only codes 0 to 3 can be reported here. Note
        // that UPDATE to UPDATE with a positive id also ends up here.
        throw new DBActionStateException(
            "changing action state ACTION_UPDATE to " +
            ACTIONS[action] + " not allowed");
      }
      break;

      //--------------
    case ACTION_DELETE:
      //no other change allowed
      throw new DBActionStateException(
          "changing action state ACTION_DELETE not allowed");

    default:
      break;
    }
    //set the new action in all other cases
    storeAction = action;
    // Event code 1 marks a change of store action. commit sends code 2 for "stored".
    if(listeners != null){
    //create event
      StateEvent e = new StateEvent(this, 1);
      //notify the listeners
      for (IFStateListener listener : listeners) {
        listener.stateChanged(e);
      }
    }
  }

  /**
   * sets the action to insert
   *
   * @exception DBActionStateException the exception description
   */
  public void setStoreActionInsert() throws DBActionStateException 
  {
    // The id is reset so createID draws a new key on the next synStore. No transition check and no
    // listener call are made here.
    setID(0);
    storeAction = ACTION_INSERT;
  }

  /**
   * sets the action to insert
   *
   * @exception DBActionStateException the exception description
   */
  public void setStoreActionInsertForCopy() throws DBActionStateException {
    // Keeps the current id. createID only assigns a key while the id is 0 or less, so a positive
    // id is written as is.
    storeAction = ACTION_INSERT;
  }

  /**
   * get the current action
   *
   * @return store action
   */
  synchronized public int getStoreAction() {
    return storeAction;
  }
  
  /**
   * puts the object in the store list
   */
  public void store() throws Exception {
    synStore();
    // commit already moved inserts to UPDATE. This repeats that for this object and clears the
    // name change flag after a successful store.
    isDirty = false;
    if (storeAction == ACTION_INSERT) {
      storeAction = ACTION_UPDATE;
    }
    nameChanged = false;
  }

  public void storeDelete() throws Exception {
    iFactory.synStoreDelete(this);
  }

  /**
   * final store for the object
   *
   * @exception Exception in case of a data base error
   */
  public void realStore() throws Exception 
  {
    // Clears the cached hash so it is recomputed from the id the insert may have assigned.
    hashCode = 0;
    //check valid state
    if (isValid) {
      String text = getMainTable() +".";
      try {

        //current store action state
        switch (storeAction) {
        //-------------
        case ACTION_INSERT:
          text += "ACTION_INSERT";
          // Insert and update are executed only for dirty objects. An untouched object in INSERT
          // or UPDATE state writes nothing.
          if(isDirty) {
            //do the insert
            this.insert();
          }
          break;

          //-------------
        case ACTION_UPDATE:
          text += "ACTION_UPDATE";
          if(isDirty) {
            this.update();
          }
          break;

          //-------------
        case ACTION_DELETE:
          text += "ACTION_DELETE";
          //if the item was not removed before
          if (!removed){
            //delete the data base entry
            this.delete();
          }
          // A deleted object becomes invalid, so any later realStore call does nothing.
          isValid = false;
          break;

        default:
          //no other change allowed
          throw new DBActionStateException(getMainTable() + ": unknown action state " + storeAction + " " + this.hashCode() );
        }
        isDirty = false;
      } 
      catch (DBException e) {
        // A unique-constraint violation leaves the connection marked usable. Any other DBException
        // marks the factory connection as not ok. Both are rethrown.
        if (e.getID() != DBException.UNIQUE) {
          iFactory.setConnectOk(false);
        }
        throw e;
      }
    }
  }

  /**
   * change the valid state of the object
   *
   * @param flag valid state
   */
  protected void setValid(boolean flag) {
    isValid = flag;
  }

  /**
   * method checks if the current type is valid or not
   *
   * @return true if the type is valid
   */
  public boolean isValid() {
    return isValid;
  }

  /**
   * method is called to change the state to modified to set the object into a dirty mode
   */
  synchronized public void setDirty()
  {
    // The first change to a new object, still in NONE, turns it into an insert. Objects read
    // through init are already in UPDATE, so their changes become updates.
    if (storeAction == ACTION_NONE){
      try {
        setStoreAction(ACTION_INSERT);
      }
      catch (Exception actionEx) {
        actionEx.printStackTrace();
      }
    }
    setDirty(true);
  }
  /**
   * method sets the dirty flag of the object
   * @param dirty
   */
  synchronized public void setDirty(boolean dirty){
    isDirty = dirty;
  }

  /**
   * method delivers the current dirty state of the table
   *
   * @return dirty state
   */
  public boolean isDirty() {
    return isDirty;
  }

  /**
   * method is called in the case the store was ok and the collection items
   * are in stored state and the object is stored in to the data base
   *
   * @exception DBActionStateException the exception description
   */
  synchronized public void commit() throws DBActionStateException {
    //working depending on the current action state and change it to the new action
    switch (storeAction) {
    //---------
    case ACTION_INSERT:
      //set the update after insert
      storeAction = ACTION_UPDATE;
      break;

      //---------
    case ACTION_UPDATE:
      break;

      //---------
    case ACTION_DELETE:
      isValid = false;
      break;

    // NONE cannot be committed, because such an object was never scheduled for storing.
    default:
      throw new DBActionStateException(this + " commit : unknown action state");
    }
    isDirty = false;
    // Listeners are told about the stored state only after the flags have been updated.
    if(listeners != null){
      StateEvent e = new StateEvent(this, 2);
      for (IFStateListener listener : listeners) {
        listener.objStored(e);
      }
    }
  }

  /**
   * method reloads the data set based on the ID of the object
   *
   * @throws Exception in the case of a data base error
   */
  public void reload() throws Exception {
    // Only objects with a row (UPDATE or DELETE) are reloaded. The schema is read from the factory
    // here, not from the field.
    if (exists()) {
      //reload the object data from the data base
      String stmntGet = 
          "SELECT * FROM " + getDBFactory().getSchema() + "." + getMainTable() + " WHERE " +
          getMainTable() + "ID=?";
      getDBFactory().reload(this, stmntGet, getID());
    }
  }

  /**
   * returns the hash code
   * if the data are not saved in to the data base
   * the hash code is the hashcode of the object
   *
   * @return has code
   */
  public int hashCode() {
    // A hash of 0 means "not yet computed". Once an id exists the hash is the hash of table name
    // plus id, for example "METER" + 42 gives "METER42".hashCode(). So two instances loaded for
    // the same row hash, and therefore compare, equal. An object hashed before it had an id keeps
    // its identity hash until realStore clears the cache, so its hash code can change across a
    // store.
    if (hashCode == 0) {
      if (getid() > 0) {
        hashCode = (getMainTable() + getID()).hashCode();
      } else {
        hashCode = super.hashCode();
      }
    }
    return hashCode;
  }

  /**
   * defines the equal method of the class based on the hash code
   *
   * @param o the other object
   * @return true if the data are equal
   */
  public boolean equals(Object o) 
  {
    // Equality is "same hash code" via compareTo. Two saved objects are equal when table and id
    // match. Unsaved objects are equal only when their identity hashes coincide.
    boolean ret = compareTo(o) == 0;
    return ret;
  }

  /**
   * method compares this value with another object
   *
   * @param o object to compare
   * @return difference between
   */
  public int compareTo(Object o) 
  {
    // A null argument gives -1. Otherwise the result has the sign of the hash difference, and 0
    // only for equal hash codes.
    int ret = -1;
    if (o != null) {
      ret = Integer.compare(hashCode(), o.hashCode());
    }
    return ret;
  }

  /**
   * method sets a new id
   */
  public void createID() {
    // Keeps any positive id, so it can be called repeatedly. Only an id of 0 or less draws the
    // next key, from the database of this object's own factory.
    if (this.id <= 0 ) {
      this.setID(this.getKeyGenerator().forFactory(getDBFactory()).getNext());
    }
  }

  /**
   * method executes the update sql statement
   *
   * @param sqlStatement sql statement string
   * @param paramArray array of parameters of the object
   * @return number of execute statements
   * @throws java.lang.Exception exception description
   */
  public int executeUpdate(final String sqlStatement, final Object[] paramArray)
      throws Exception {
    // A successful statement clears the dirty flag. An exception leaves it set.
    int count = iFactory.executeUpdate(sqlStatement, paramArray);
    isDirty = false;
    return count;
  }

  /**
   * method executes the update sql statement with blob data
   *
   * @param sqlStatement sql statement string
   * @param paramArray array of parameters of the object
   * @return number of execute statements
   * @throws java.lang.Exception exception description
   */
  public int executeUpdateBlob(final String sqlStatement, final Object[] paramArray)
    throws Exception 
  {
    int count = iFactory.executeUpdateBlob(this,sqlStatement, paramArray);
    isDirty = false;
    return count;
  }

  /**
   * method executes the insert sql statement
   *
   * @param sqlStatement sql statement string
   * @param paramArray array of parameters of the object
   * @return if successfull it delivers the new generated id
   * @throws java.lang.Exception exception description
   */
  public long executeInsert(final String sqlStatement, final Object[] paramArray)
      throws Exception 
  {
    // The id returned by the factory becomes this object's id, and the object counts as clean.
    long i = iFactory.executeInsert(this, sqlStatement, paramArray);
    isDirty = false;
    setID(i);
    return i;
  }

  /**
   * method returns the main table of the current object
   *
   * @return string for the main table
   */
  abstract public String getMainTable();

  /**
   * method to insert the object into the dbtable
   *
   * @return the new generated id
   * @throws Exception in the case of a data base error
   */
  abstract public long insert() throws Exception;

  /**
   * updates or inserts the object into the database
   *
   * @return Returns a count of the entries commited to the database
   * @throws Exception
   */
  abstract public int update() throws Exception;

  /**
   * method transfers the objects stored in the sublist
   *
   * @return the stored sublist items
   */
  public abstract DBObjectList<DBObject> subList();
  
  /**
   * method transfers the objects from the preList
   * @return
   * @throws DBException
   */
  protected DBObjectList<DBObject> preList() throws DBException {
    // null means there are no objects to store before this one. synStore calls this twice.
    return null;
  }

  /**
   * method generates a new instance of the dbobject but not put in to the sql
   * 
   * @return new instance of the dbobject
   * @throws Exception in case of a database fault
   */
  abstract public DBObject getNew() throws Exception;

  /**
   * @param c class type of the requested object type
   */
  @SuppressWarnings("unchecked")
  public <T extends DBObject> T getInstance(Class<T> c) throws Exception {
    // The runtime type is whatever getNew() builds. The cast is unchecked, so a mismatch surfaces
    // as ClassCastException where the caller assigns the result.
    T o = (T)getNew();
    return o;
  }

  /**
   * method loads the data 
   * 
   * @param rs result set from the data base access
   * @throws Exception in the case of a datatbase error
   */
  public void init(ResultSet rs) throws Exception {
    // Expects the columns <main table>ID, NAME, DESCRIPTION and TimeStamp. A time stamp of 0, or a
    // failed read, is replaced by the current time. The object then counts as stored (UPDATE, not
    // dirty).
    id = new Long(rs.getLong(getMainTable() + "ID"));
    name = rs.getString("NAME");
    description = rs.getString("DESCRIPTION");
    try {
      timeStamp = getDBTool().getDATE(rs, "TimeStamp");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    if(timeStamp==0){
      timeStamp=System.currentTimeMillis();
    }
    // Marks the row as existing so later changes produce an UPDATE rather than an INSERT.
    setStored();
  }

  /**
   * returns the time stamp
   *
   * @return long time stamp
   */
  public long getTimeStamp() {
    return timeStamp;
  }

  /**
   * returns the time stamp rounded to the nearest full minute
   * @return
   */
  public long getTimeRoundMin(){
    long ret = timeStamp;
    // Rounds half up to the minute. 90,000 ms leaves m = 30,000 and gives 120,000, while 89,999 ms
    // gives 60,000. Negative time stamps leave m negative and are returned unchanged.
    long m = timeStamp % 60000;
    if(m > 0){
      if(m<30000){
        ret = ret-m;
      }
      else{
        ret = ret + 60000 - m;
      }
    }
    return ret;
  }

  /**
   * makes a substring of the name if it is longer then the allowed name length
   */
  public void checkName(){
    if(name != null){
      // Names longer than 200 characters are cut to their first 200.
      if(name.length()>200){
        name = name.substring(0, 200);
      }
    }
  }

  /**
   * set time stamp
   *
   * @param timeStamp
   */
  public void setTimeStamp(long timeStamp) {
    // Marks the object dirty even when the value does not change.
    setDirty();
    this.timeStamp = timeStamp;
  }

  /**
   * deleted all sub objects
   */
  public void delSubList(){
    subList = null;
  }

  /**
   * method loads the main id
   *
   * @param rs
   * @param mainID
   * @throws Exception
   */
  protected void init(ResultSet rs, String mainID) throws Exception{
    id = new Long(rs.getLong(mainID));
    setStored();
  }

  /**
   * return the list off all sub objekts, each followed by its own sub objects
   * @return
   */
  public DBObjectList<DBObject> allSubObjects() {
    // Pre-order, depth first. If A has sub objects B, with its own C and D, and E, the result is
    // [B, C, D, E]. A itself is not included.
    DBObjectList<DBObject> list = new DBObjectList<DBObject>();
    DBObject o = null;
    Iterator<DBObject> it  = this.subList().iterator();
    while(it.hasNext()){
      o=it.next();
      if(o.subList().size()>0){
        list.add(o);
        list.addAll(o.allSubObjects());
      }
      else {
        list.add(o);
      }
    }
    return list;
  }

  /**
   * returns the default unique name of the object
   * @return
   */
  public String getUniqueName(String basicName) {
    int i = 1;
    try {
      // The name is matched with LIKE, case-insensitive, so % and _ in basicName act as wildcards.
      // The result always has a number appended: a free "Meter" gives "Meter 1" unless that is taken too, and with "Meter"
      // and "Meter 2" taken the result is "Meter 3". On a database error the current counter is
      // returned.
      String stmntGet = "SELECT * FROM " + getDBFactory().getSchema() + "." + getMainTable()  + " WHERE upper(Name) like upper(?)";
      Object param[] = new Object[1];
      param[0] = basicName;
      if (getDBFactory().getSelectString(stmntGet,param) != null) {
        i = 2;
      }
      param[0] = basicName + " " + i;
      while (getDBFactory().getSelectString(stmntGet,param) != null) {
        param[0] = basicName + " "+ ++i;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return basicName+" "+i;
  }

  //---------------------------------------------------------------------------
  /**
   * returns the id of the object if the object exists
   *
   * @param obj data base object
   * @return long id value
   */
  public static long readID(DBObject obj) {
    long ret = 0;
    if (obj != null) {
      ret = obj.getID();
    }
    return ret;
  }

  /**
   * returns the id of the object if the object exists or the other id value
   *
   * @param obj data base object
   * @param id other id value
   * @return Long object id
   */
  public static Long readID(DBObject obj, long id) {
    // Returns null when obj is null and id is 0 or less.
    Long ret = null;
    if (obj != null) {
      ret = obj.getID();
    }
    else
    if (id > 0) {
      ret = new Long(id);
    }
    return ret;
  }

  /**
   * returns the id of the object if the object exists or the other id value
   *
   * @param obj data base object
   * @param id other id value
   * @return long object id
   */
  public static long readIDLong(DBObject obj, long id) {
    // Like readID but returns 0 instead of null.
    long ret = 0;
    if (obj != null) {
      ret = obj.getID();
    }
    else
    if (id > 0) {
      ret = id;
    }
    return ret;
  }

  protected BigDecimal getBigDeci(double value){
    // 0 is stored as null. Non-finite values (NaN, infinity) also give null. Otherwise the exact
    // binary value is scaled to 8 decimals; 4 is BigDecimal.ROUND_HALF_UP, so 0.1 becomes
    // 0.10000000.
    if(value==0)return null;
    if(!Double.isFinite(value) || Double.isNaN(value) ){
      return null;
    }
    else{
      BigDecimal myDec = new BigDecimal(value);
      myDec = myDec.setScale(8, 4);
      return  myDec;
    }
  }

  protected BigDecimal getBigDeci(int value){
    // 0 is stored as null.
    if(value==0)return null;
    BigDecimal myDec = new BigDecimal(value);
    return myDec;
  }

  /**
   * short print out text string
   */
  public static void p(String t) {
    Debug.println(t);
  }

  /**
   * prints a time stamp in a test line
   * @param t
   */
  public static void pt(long t) {
    Debug.println(t + " = " + new Date(t));
  }

  /**
   * Returns the raw field, so unlike getName it may be null or untrimmed.
   */
  public String toString() {
    return name;
  }
  /* BEGIN ---------- transaction support */
  /**
   * method is called to get a key generator for the current obeject
   * @return key generator object
   */
  abstract public DBKeyGenerator getKeyGenerator();
  
  /**
   * method sets the action state to stored
   * this action is only possible by the store() method
   */
  protected synchronized void setStored(){
    storeAction = ACTION_UPDATE;
    isDirty = false;
  }
  
  /**
   * method sends the object into the transaction cache
   * @throws Exception in the case of an error
   */
  public void synStore() throws Exception{
    // Objects are handed to the factory in a fixed order: the preList objects, then this object,
    // then every sub object depth first. Each INSERT object (store action 1) gets its key before
    // the factory call, so the whole set carries ids up front. Nothing is committed if the factory
    // throws.
    ArrayList<DBObject> transactionSet = new ArrayList<DBObject>();
    DBObject o = null;
    if(preList()!=null){
      Iterator<DBObject> itp = preList().iterator();
      while(itp.hasNext()){
        o = itp.next();
        if(o.getStoreAction()==ACTION_INSERT){
          o.createID();
        }
        transactionSet.add(o);
      }
    }
    if(this.getStoreAction()==DBObject.ACTION_INSERT)this.createID();
    //send object it self
    transactionSet.add(this);
    Iterator<DBObject> it  = allSubObjects().iterator();
    while(it.hasNext()){
      o=it.next();
      if(o.getStoreAction()==ACTION_INSERT){
        o.createID();
      }
      transactionSet.add(o);
    }
    getDBFactory().synStore(transactionSet);
    //commit
    Iterator <DBObject> db = transactionSet.iterator();
    while(db.hasNext()){
      o = db.next();
      // Commit runs only after the whole set was stored, and in the same order. It moves inserts
      // to UPDATE and invalidates deleted objects.
      o.commit();
    }
    // The cached sub list is dropped so the next store rebuilds it from subList().
    delSubList();
  }
  /* END ---------- transaction support */

  protected static long t1 = 0;
  protected static long t2 = 0;

  /**
   * t1 and t2 are shared by all threads. timing(text) prints the milliseconds since the previous
   * call and restarts the clock.
   */
  public static void timing(){
    t1=System.currentTimeMillis();
  }

  public static void timing(String text){
    t2=System.currentTimeMillis();
    p(text+" "+(t2-t1));
    t1=System.currentTimeMillis();
  }

  /**
   * method compares the current with the old value of a string for changes
   * @param old previous value
   * @param current new string
   * @return new value
   */
  protected String set (String old, String current){
    // The comparison uses the untrimmed value and the result is trimmed, so "abc" to " abc" marks
    // dirty even though the stored value is unchanged.
    if(old != null && ! old.equals(current)){
      setDirty();
    }
    else if(current != null && ! current.equals(old)){
      setDirty();
    }
    old = current;
    if(old!=null){
      old = old.trim();
    }
    return old;
  }

  /**
   * method compares the current with the old value of a string for changes
   * @param old previous value
   * @param current new string
   * @return new value
   */
  protected String setNullOK (String old, String current){
    // Going from null to "" is not treated as a change, but "" is still stored. The comparison
    // uses the untrimmed value while the trimmed value is stored, so "abc" to "abc " marks the
    // object dirty and still keeps "abc".
    if(old == null && current != null && current.equals("")){
      //do nothing
    }
    else if(old != null && ! old.equals(current)){
      setDirty();
    }
    else if(current != null && ! current.equals(old)){
      setDirty();
    }
    old = current;
    if(old!=null){
      old = old.trim();
    }
    return old;
  }

  /**
   * method compares the current with the old value of a object for changes
   * @param old previous value
   * @param current new Object
   * @return new value Object
   */
  protected <T extends DBObject> T set (T old, T current){
    // Uses the hash-based equals, so two instances of the same saved row count as unchanged.
    if(old != null && ! old.equals(current)){
      setDirty();
    }
    else if(current != null && ! current.equals(old)){
      setDirty();
    }
    old = current;
    return old;
  }

  /**
   * method compares the current with the old value of a object for changes
   * @param old previous value
   * @param current new Locale
   * @return new value Locale
   */
  protected Locale set (Locale old, Locale current){
    if(old != null && ! old.equals(current)){
      setDirty();
    }
    else if(current != null && ! current.equals(old)){
      setDirty();
    }
    old = current;
    return old;
  }

  /**
   * method compares the current with the old value of a BigDecimal for changes
   * @param old previous value
   * @param current new BigDecimal
   * @return new value BigDecimal
   */
  protected BigDecimal set (BigDecimal old, int current){
    // The int is converted with scale 0, and BigDecimal.equals is scale-sensitive, so an old value
    // of 5.00 against 5 marks the object dirty. 0 is always stored as null; null to 0 is not a
    // change, while 7 to 0 marks dirty and returns null.
    BigDecimal temp = new BigDecimal(String.valueOf(current));
    if(old == null && current == 0){
      old = null;
    }
    else{
      if(old != null && ! old.equals(temp)){
        setDirty();
      }
      else if(! temp.equals(old)){
        setDirty();
      }
      if(current != 0){
        old = temp;
      }
      else{
        old = null;
      }
    }
    return old;
  }

  /**
   * method compares the current with the old value of a BigDecimal for changes
   * @param old previous value
   * @param current new BigDecimal
   * @return new value BigDecimal
   */
  protected BigDecimal set (BigDecimal old, BigDecimal current){
    if(old != null && ! old.equals(current)){
      setDirty();
    }
    else if(current != null && ! current.equals(old)){
      setDirty();
    }
    old = current;
    return old;
  }

  /**
   * method compares the current with the old value of a boolean for changes
   * @param old previous value
   * @param current new boolean
   * @return new value boolean
   */
  protected boolean set (boolean old, boolean current){
    if(old!=current){
      setDirty();
    }
    old = current;
    return old;
  }

  /**
   * method compares the current with the old value of an int for changes
   * @param old previous value
   * @param current new int
   * @return new value int
   */
  protected int set (int old, int current){
    if(old!=current){
      setDirty();
    }
    old = current;
    return old;
  }

  /**
   * method compares the current with the old value of an Integer for changes
   * @param old previous value
   * @param current new Integer
   * @return new value Integer
   */
  protected Integer set (Integer old, Integer current){
    if(old != null && current == null){
      setDirty();
    }
    else if(old == null && current != null){
      setDirty();
    }
    else if(old != null && current != null){
      if(!old.equals(current)){
        setDirty();
      }
    }
    old = current;
    return old;
  }

  /**
   * method compares the current with the old value of a long for changes
   * @param old previous value
   * @param current new long
   * @return new value long
   */
  protected long set (long old, long current){
    if(old!=current){
      setDirty();
    }
    old = current;
    return old;
  }

  /**
   * method compares the current with the old value of a double for changes
   * @param old previous value
   * @param current new double
   * @return new value double
   */
  protected double set (double old, double current){
    // NaN never equals itself, so setting NaN over NaN always marks the object dirty.
    if(old!=current){
      setDirty();
    }
    old = current;
    return old;
  }

  /**
   * method delivers the current date
   * 
   * @return current date (date not during initial)
   */
  public Date getCurrentDate(){
    // Any time stamp below 10,000,000 ms (under three hours after the epoch) counts as unset. It
    // is replaced by the current time in the field itself, without marking the object dirty.
    if(timeStamp < 10000000){
      timeStamp = System.currentTimeMillis();
    }
    return new Date(timeStamp);
  }

  /**
   * Only the listed types are resolved. An id of 0 or any other type code gives null, and other
   * codes also print the code and a stack trace. The method is static synchronized, so all lookups
   * through it run one at a time.
   */
  public static synchronized DBObject getDBObject (DBFactory factory, int objectTypeID, long objectID) throws Exception 
  {
    DBObject o = null;
    if(objectID==0)return o;
    switch (objectTypeID) {
      //----------------
      case DEVICELOCATION:
        o = DeviceLocation.get(factory, objectID);
        break;
      //----------------
      case DEVICE:
        o = Device.get(factory, objectID);
        break;
      //----------------
      case CHANNEL:
        o = Channel.get(factory, objectID);
        break;
      //----------------
      case MEDIUM:
        o = Medium.get(factory, objectID);
        break;
      //----------------
      case NET:
        o = Net.get(factory, objectID);
        break;
      //----------------
      case MEASUREPOS:
        o = MeasurePos.get(factory, objectID);
        break;
      //----------------
      case MONITORING:
        o = Monitoring.get(factory, objectID);
        break;
      //----------------
      case ADDRESS:
        o = Address.get(factory, objectID);
        break;
      //----------------
      case CLEARINGGROUP:
        o = ClearingGroup.get(factory, objectID);
        break;
      //----------------
      case CLEARINGPOINT:
        o = ClearingPoint.get(factory, objectID);
        break;
      //----------------
      case CONTRACTGROUP:
        o = ContractGroup.get(factory, objectID);
        break;
      //----------------
      case CONTRACT:
        o = Contract.get(factory, objectID);
        break;
      //----------------
      case CPDATASOURCE:
        o = CPDataSource.get(factory, objectID);
        break;
      //----------------
      case METERTYPE:
        o = MeterType.get(factory, objectID);
        break;
      //----------------
      case METER:
        o = Meter.get(factory, objectID);
        break;
      //----------------
      case STRUCTUREDATASOURCE:
        o = StructureDataSource.get(factory, objectID);
        break;
      //----------------
      case STRUCTURE:
        o = Structure.get(factory, objectID);
        break;
      //----------------
      case OPCVARIABLE:
        o = OPCVariable.get(factory, objectID);
        break;
      //----------------
      case PICTURE:
        o = Picture.get(factory, objectID);
        break;
      //----------------
      case REPORTITEM:
        o = ReportItem.get(factory, objectID);
        break;
      //----------------
      case STRUCTUREVALUE:
        o = StructureValue.get(factory, objectID);
        break;
      //----------------
      case CLEARINGDATA:
        o = ClearingData.get(factory, objectID);
        break;
      //----------------
      case RATIO:
        o = Ratio.get(factory, objectID);
        break;
      //----------------
      case MEASURETYPE:
        o = MeasureType.get(factory, objectID);
        break;
      //----------------
      default:
        p("ObjectType:"+objectTypeID);
        Thread.dumpStack();
    }
    return o;
  }

  /**
   * main method for copy option
   * copies all primitive data of an object to a new one
   *
   * @param ret is the new object
   * @param targetFactory is the target data base
   * @return the new object copy with new data base parameter
   * @throws java.lang.Exception
   */
  public DBObject copy(DBObject ret, DBFactory targetFactory) throws Exception{
    ret.setDBFactory(targetFactory);
    // Only fields declared in DBObject itself are copied, never subclass fields. Field.get boxes
    // primitives, so id, store action, the valid, dirty and removed flags, the cached hash code,
    // nameChanged and dbUserID are copied too, together with name, description and schema. Null
    // values, static fields, DBObject references and lists are skipped.
    Field[] f = DBObject.class.getDeclaredFields();
    Object object = null;
    for (int i=0;i<f.length;i++){
      object = f[i].get(this);
      if(Modifier.isStatic(f[i].getModifiers()) ||
         object instanceof DBObject ||
         object instanceof byte[]){

      }
      else{
        if (object instanceof String ||
            object instanceof Integer ||
            object instanceof Long ||
            object instanceof Boolean ||
            object instanceof BigDecimal ||
            object instanceof Double ||
            object instanceof Float){

          f[i].set(ret,f[i].get(this));
        }
      }
    }
    return ret;
  }

  /**
   * returns the names of all non static fields holding simple values
   *
   * @return
   * @throws java.lang.Exception
   */
  public ArrayList<String> listModifier() throws Exception 
  {
    ArrayList<String> list = new ArrayList<String>();
    // Only the runtime class's own declared fields are listed, not inherited ones. Primitive
    // fields count because Field.get returns them boxed, and null values are left out.
    Field f[] = getClass().getDeclaredFields();
    Object object = null;
    for (int i = 0; i < f.length; i++) {
      try {
        f[i].setAccessible(true);
        object = f[i].get(this);
        if (Modifier.isStatic(f[i].getModifiers()) ||
            object instanceof DBObject ||
            object instanceof byte[]) {
          //do nothing
        }
        else {
          if (object instanceof String ||
              object instanceof Integer ||
              object instanceof Long ||
              object instanceof Boolean ||
              object instanceof BigDecimal ||
              object instanceof Double ||
              object instanceof Float) {

            list.add(f[i].getName().toString());
          }
        }
      } 
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    return list;
  }
  /**
   * method returns the insert sql statement
   *
   * @return string of the sql statement
   * @throws DBException in the case of an error
   */
  public String getInsertStmnt() throws DBException,RemoteException{
    // The default provides no statement, only null.
    return null;
  }
  /**
   * method returns the parameters for the sql statement
   *
   * @return parameter array
   * @throws DBException in the case of an error
   */
  public Object[] getInsertPara() throws DBException,RemoteException{
    return null;
  }

  /**
   * method fill the data from the result set
   * @param rs
   */
  public void fillData(final ResultSet rs){
    // The default only prints a stack trace and reads nothing from the result set.
    Thread.dumpStack();
  }

  /**
   * method changes a single parameter
   * @param columnName column name
   * @param value new volue
   * @return number of changed entries or 0 in the case of an error
   */
  public int updateDirect(final String columnName, final Object value)
  {
    // The table is qualified with the schema. columnName becomes part of the SQL text. Errors are printed and
    // reported as 0. The dirty state is left untouched.
    String sqlStatement = 
        "UPDATE " +
        schema + "." + getMainTable() +
        " SET " +
        columnName + "=?" +
        " WHERE " +
        getMainTable() + "ID=?";
    Object[] paramArray = {value,id};
    int count = 0;
    try{
      count =  iFactory.executeUpdate(sqlStatement, paramArray);
    }
    catch(Exception e){
      e.printStackTrace();
    }
    return count;
  }

  /**
   *
   * @param f
   * @param j
   * @return
   * @throws Exception
   */
  public static DBObject createFromJSON(DBFactory f, JSONObject j) throws Exception {
    DBObject ret = null;
    // createByType returns null for unhandled codes and REPORTTYPE, and init is then called on
    // null, which throws a NullPointerException.
    int type = j.getInt("dbobjecttype");
    ret = createByType(f,type);
    ret.init(j);
    return ret;
  }

  /**
   *
   * @param o
   * @param j
   * @return
   * @throws Exception
   */
  public static DBObject createFromJSON(DBObject o, JSONObject j) throws Exception {
    DBObject ret = null;
    // The type code is read but not used. The concrete class comes from o.getNew().
    j.getInt("dbobjecttype");
    ret = o.getNew();
    ret.init(j);
    return ret;
  }

  /**
   * returns a sub class by type code
   * @param f
   * @param type
   * @return
   * @throws Exception
   */
  public static DBObject createByType(DBFactory f, int type) throws Exception {
    // Codes without a case here, such as MBUSCHANNEL, MPFACTOR, DBWATCH, DEVICEERROR, INOUTOBJECT,
    // CPMEDIUM and SRUCTURETEMPSOURCE, return null after a printed message.
    DBObject ret = null;
    switch (type) {
      case DEVICELOCATION:
        ret = new DeviceLocation(f);
        break;
      case DEVICE:
        ret = new Device(f);
        break;
      case CHANNEL:
        ret = new Channel(f);
        break;
      case MEDIUM:
        ret = new Medium(f);
        break;
      case NET:
        ret = new Net(f);
        break;
      case MEASUREPOS:
        ret = new MeasurePos(f);
        break;
      case ONLINEGROUP:
        ret = new OnlineGroup(f);
        break;
      case ONLINESOURCE:
        ret = new OnlineSource(f);
        break;
      case MPDATASOURCE:
        ret = new MPDataSource(f);
        break;
      case DBGROUP:
        ret = new DBGroup(f);
        break;
      case DBUSER:
        ret = new DBUser(f);
        break;
      case ADDRESS:
        ret = new Address(f);
        break;
      case CLEARINGGROUP:
        ret = new ClearingGroup(f);
        break;
      case CLEARINGPOINT:
        ret = new ClearingPoint(f);
        break;
      case CPDATASOURCE:
        ret = new CPDataSource(f);
        break;
      case MPFORMULA:
        ret = new MPFormula(f);
        break;
      case METERTYPE:
        ret = new MeterType(f);
        break;
      case METER:
        ret = new Meter(f);
        break;
      case METERDATA:
        ret = new MeterData(f);
        break;
      case CONTRACTGROUP:
        ret = new ContractGroup(f);
        break;
      case CONTRACT:
        ret = new Contract(f);
        break;
      case PRICE:
        ret = new Price(f);
        break;
      case TARIFFGROUP:
        ret = new TariffGroup(f);
        break;
      case TARIFF:
        ret = new Tariff(f);
        break;
      case TARIFFTIME:
        ret = new TariffTime(f);
        break;
      case MPCONTRACTREL:
        ret = new MPContractRel(f);
        break;
      case CONTRACTTARIFFREL:
        ret = new ContractTariffRel(f);
        break;
      case REPORT:
        ret = new Report(f);
        break;
      case REPORTOBJECT:
        ret = new ReportObject(f);
        break;
      case COMPUTER:
        ret = new Computer(f);
        break;
      case JOB:
        ret = new Job(f);
        break;
      case JOBLOG:
        ret = new JobLog(f);
        break;
      case DBCALENDAR:
        ret = new DBCalendar(f);
        break;
      case DBCALENDARDAY:
        ret = new DBCalendarDay(f);
        break;
      case NAMERIGHT:
        ret = new NameRight(f);
        break;
      case MONITORING:
        ret = new Monitoring(f);
        break;
      case MONITORINGOBJECT:
        ret = new MonitoringObject(f);
        break;
      case MONITORINGEVENT:
        ret = new MonitoringEvent(f);
        break;
      case CHANNELCONTRACTREL:
        ret = new ChannelContractRel(f);
        break;
      case OBJECTINFO:
        ret = new ObjectInfo(f);
        break;
      case DBCHART:
        ret = new DBChart(f);
        break;
      case DBCHARTOBJECT:
        ret = new DBChartObject(f);
        break;
      case SOURCEGROUP:
        ret = new SourceGroup(f);
        break;
      case SOURCEOBJECT:
        ret = new SourceObject(f);
        break;
      case MBUSDEVICE:
        ret = new MBusDevice(f);
        break;
      case DEVICEPARA:
        ret = new DevicePara(f);
        break;
      case CHANNELMBUSREL:
        ret = new ChannelMBusRel(f);
        break;
      case ADDRESSDATASOURCE:
        ret = new AddressDataSource(f);
        break;
      case DEVICESTATE:
        ret = new DeviceState(f);
        break;
      case TEMPLATE:
        ret = new Template(f);
        break;
      case TEMPLATEDATA:
        ret = new TemplateData(f);
        break;
      case ANALYSES:
        ret = new Analyses(f);
        break;
      case ANALYSESDATA:
        ret = new AnalysesData(f);
        break;
      case OPCVARIABLE:
        ret = new OPCVariable(f);
        break;
      case DBMODEM:
        ret = new DBModem(f);
        break;
      case DBUSERFOLDER:
        ret = new DBUserFolder(f);
        break;
      case STRUCTURE:
        ret = new Structure(f);
        break;
      case STRUCTUREDATASOURCE:
        ret = new StructureDataSource(f);
        break;
      case FACTORGROUP:
        ret = new FactorGroup(f);
        break;
      case FACTORDATA:
        ret = new FactorData(f);
        break;
      case PICTURE:
        ret = new Picture(f);
        break;
      case JOBREQUEST:
        ret = new JobRequest(f);
        break;
      case JOBREQUESTPARA:
        ret = new JobRequestPara(f);
        break;
      case METERCONTRACTREL:
        ret = new MeterContractRel(f);
        break;
      case CURVEGROUP:
        ret = new CurveGroup(f);
        break;
      case CURVE:
        ret = new Curve(f);
        break;
      case CURVEDATA:
        ret = new CurveData(f);
        break;
      case BILLING:
        ret = new Billing(f);
        break;
      case BILLINGSOURCE:
        ret = new BillingSource(f);
        break;
      case BALANCE:
        ret = new Balance(f);
        break;
      case BALANCEOBJECT:
        ret = new BalanceObject(f);
        break;
      case MAILLOG:
        ret = new MailLog(f);
        break;
      case TIMERANGE:
        ret = new TimeRange(f);
        break;
      case RATIO:
        ret = new Ratio(f);
        break;
      case STRUCTURERATIOREL:
        ret = new StructureRatioRel(f);
        break;
      case STRUCTURERATIOVALUE:
        ret = new StructureRatioValue(f);
        break;
      case BOOKMARK:
        ret = new Bookmark(f);
        break;
      case IMPORTJOB:
        ret = new ImportJob(f);
        break;
      case JOBOBJECT:
        ret = new JobObject(f);
        break;
      case CHANNELMETERREL:
        ret = new ChannelMeterRel(f);
        break;
      case REPORTMEDIUM:
        ret = new ReportMedium(f);
        break;
      case MEASURETYPE:
        ret = new MeasureType(f);
        break;
      case GRADTAG:
        ret = new GradTag(f);
        break;
      case GRADTAGDATA:
        ret = new GradTagData(f);
        break;
      case DBLICENCE:
        ret = new DBLicence(f);
        break;
      case MPCACHE:
        ret = new MPCache(f);
        break;
      case VISUALELEMENT:
        ret = new VisualElement(f);
        break;
      case WMZDATEN:
        ret = new WMZDaten(f);
        break;
      case WEBSESSION:
        ret = new WebSession(f);
        break;
      case TWINCATLOG:
        ret = new TwincatLog(f);
        break;
      case WOHNUNG:
        ret = new Wohnung(f);
        break;
      case FODOCUMENT:
        ret = new FODocument(f);
        break;
      case FODOCUMENTVERSION:
        ret = new FODocumentVersion(f);
        break;
      case STRUCTUREFODOCUMENTREL:
        ret = new StructureFODocumentRel(f);
        break;
      case CO2VALUE:
        ret = new CO2Value(f);
        break;
      case WOHNUNGOPC:
        ret = new WohnungOPC(f);
        break;
      case LASTOPTION:
        ret = new LastOption(f);
        break;
      case SYSPARA:
        ret = new SysPara(f);
        break;
      case CHANNELDATA:
        ret = new ChannelData(f);
        break;
      case CLEARINGDATA:
        ret = new ClearingData(f);
        break;
      case CLEARINGSET:
        ret = new ClearingSet(f);
        break;
      case DATASET:
        ret = new DataSet(f);
        break;
      case LASTDATA:
        ret = new LastData(f);
        break;
      case MBUSDATA:
        ret = new MBusData(f);
        break;
      case SV9POOLDATA:
        ret = new SV9PollData(f);
        break;
      case SV9STATE:
        ret = new SV9State(f);
        break;
      case VITERRATIME:
        ret = new  ViterraTime(f);
        break;
      case MONITORINGLP:
        ret = new  MonitoringLP(f);
        break;
      case REPORTTYPE:
        // No instance is created for REPORTTYPE. A stack trace is printed and null is returned,
        // although getClassByType does map this code.
        Thread.dumpStack();
        break;
      case EVENTTYPE:
        ret = new  EventType(f);
        break;
      case REPORTGROUP:
        ret = new  ReportGroup(f);
        break;
      case MARKFILE:
        ret = new  MarkFile(f);
        break;
      case USERVIEW:
        ret = new UserView(f);
        break;
      case USEROBJECT:
        ret = new UserObject(f);
        break;
      case USERVIEWTYPE:
        ret = new UserViewType(f);
        break;
      case DBUSERLOCATION:
        ret = new DBUserLocation(f);
        break;
      case DBUSERLOCATIONREL:
        ret = new DBUserLocationRel(f);
        break;
      case MONTHVALUE:
        ret = new MonthValue(f);
        break;
      case REPORTITEM:
        ret = new ReportItem(f);
        break;
      case DBPROPERTY:
        ret = new DBProperty(f);
        break;
      case STRUCTUREVALUE:
        ret = new StructureValue(f);
        break;
      case DEVICEPICTURE:
        ret = new DevicePicture(f);
        break;
      case DBNETFILE:
        ret = new DBNetFile(f);
        break;
      case CHECKDATE:
        ret = new CheckDate(f);
        break;
      default:
        p("ERROR: NOT FOUND createByType Type:"+type);
    }
    return ret;
  }

  /**
   * returns the class by the given type
   * @param type
   * @return
   * @throws Exception
   */
  public static Class getClassByType(int type) throws Exception {
    // Unhandled codes print a message and return null.
    Class ret = null;
    switch (type) {
      case DEVICELOCATION:
        ret = DeviceLocation.class;
        break;
      case DEVICE:
        ret = Device.class;
        break;
      case CHANNEL:
        ret = Channel.class;
        break;
      case MEDIUM:
        ret = Medium.class;
        break;
      case NET:
        ret = Net.class;
        break;
      case MEASUREPOS:
        ret = MeasurePos.class;
        break;
      case ONLINEGROUP:
        ret = OnlineGroup.class;
        break;
      case ONLINESOURCE:
        ret = OnlineSource.class;
        break;
      case MPDATASOURCE:
        ret = MPDataSource.class;
        break;
      case DBGROUP:
        ret = DBGroup.class;
        break;
      case DBUSER:
        ret = DBUser.class;
        break;
      case ADDRESS:
        ret = Address.class;
        break;
      case CLEARINGGROUP:
        ret = ClearingGroup.class;
        break;
      case CLEARINGPOINT:
        ret = ClearingPoint.class;
        break;
      case CPDATASOURCE:
        ret = CPDataSource.class;
        break;
      case MPFORMULA:
        ret = MPFormula.class;
        break;
      case METERTYPE:
        ret = MeterType.class;
        break;
      case METER:
        ret = Meter.class;
        break;
      case METERDATA:
        ret = MeterData.class;
        break;
      case CONTRACTGROUP:
        ret = ContractGroup.class;
        break;
      case CONTRACT:
        ret = Contract.class;
        break;
      case PRICE:
        ret = Price.class;
        break;
      case TARIFFGROUP:
        ret = TariffGroup.class;
        break;
      case TARIFF:
        ret = Tariff.class;
        break;
      case TARIFFTIME:
        ret = TariffTime.class;
        break;
      case MPCONTRACTREL:
        ret = MPContractRel.class;
        break;
      case CONTRACTTARIFFREL:
        ret = ContractTariffRel.class;
        break;
      case REPORT:
        ret = Report.class;
        break;
      case REPORTOBJECT:
        ret = ReportObject.class;
        break;
      case COMPUTER:
        ret = Computer.class;
        break;
      case JOB:
        ret = Job.class;
        break;
      case JOBLOG:
        ret = JobLog.class;
        break;
      case DBCALENDAR:
        ret = DBCalendar.class;
        break;
      case DBCALENDARDAY:
        ret = DBCalendarDay.class;
        break;
      case NAMERIGHT:
        ret = NameRight.class;
        break;
      case MONITORING:
        ret = Monitoring.class;
        break;
      case MONITORINGOBJECT:
        ret = MonitoringObject.class;
        break;
      case MONITORINGEVENT:
        ret = MonitoringEvent.class;
        break;
      case CHANNELCONTRACTREL:
        ret = ChannelContractRel.class;
        break;
      case OBJECTINFO:
        ret = ObjectInfo.class;
        break;
      case DBCHART:
        ret = DBChart.class;
        break;
      case DBCHARTOBJECT:
        ret = DBChartObject.class;
        break;
      case SOURCEGROUP:
        ret = SourceGroup.class;
        break;
      case SOURCEOBJECT:
        ret = SourceObject.class;
        break;
      case MBUSDEVICE:
        ret = MBusDevice.class;
        break;
      case DEVICEPARA:
        ret = DevicePara.class;
        break;
      case CHANNELMBUSREL:
        ret = ChannelMBusRel.class;
        break;
      case ADDRESSDATASOURCE:
        ret = AddressDataSource.class;
        break;
      case DEVICESTATE:
        ret = DeviceState.class;
        break;
      case TEMPLATE:
        ret = Template.class;
        break;
      case TEMPLATEDATA:
        ret = TemplateData.class;
        break;
      case ANALYSES:
        ret = Analyses.class;
        break;
      case ANALYSESDATA:
        ret = AnalysesData.class;
        break;
      case OPCVARIABLE:
        ret = OPCVariable.class;
        break;
      case DBMODEM:
        ret = DBModem.class;
        break;
      case DBUSERFOLDER:
        ret = DBUserFolder.class;
        break;
      case STRUCTURE:
        ret = Structure.class;
        break;
      case STRUCTUREDATASOURCE:
        ret = StructureDataSource.class;
        break;
      case FACTORGROUP:
        ret = FactorGroup.class;
        break;
      case FACTORDATA:
        ret = FactorData.class;
        break;
      case PICTURE:
        ret = Picture.class;
        break;
      case JOBREQUEST:
        ret = JobRequest.class;
        break;
      case JOBREQUESTPARA:
        ret = JobRequestPara.class;
        break;
      case METERCONTRACTREL:
        ret = MeterContractRel.class;
        break;
      case CURVEGROUP:
        ret = CurveGroup.class;
        break;
      case CURVE:
        ret = Curve.class;
        break;
      case CURVEDATA:
        ret = CurveData.class;
        break;
      case BILLING:
        ret = Billing.class;
        break;
      case BILLINGSOURCE:
        ret = BillingSource.class;
        break;
      case BALANCE:
        ret = Balance.class;
        break;
      case BALANCEOBJECT:
        ret = BalanceObject.class;
        break;
      case MAILLOG:
        ret = MailLog.class;
        break;
      case TIMERANGE:
        ret = TimeRange.class;
        break;
      case RATIO:
        ret = Ratio.class;
        break;
      case STRUCTURERATIOREL:
        ret = StructureRatioRel.class;
        break;
      case STRUCTURERATIOVALUE:
        ret = StructureRatioValue.class;
        break;
      case BOOKMARK:
        ret = Bookmark.class;
        break;
      case IMPORTJOB:
        ret = ImportJob.class;
        break;
      case JOBOBJECT:
        ret = JobObject.class;
        break;
      case CHANNELMETERREL:
        ret = ChannelMeterRel.class;
        break;
      case REPORTMEDIUM:
        ret = ReportMedium.class;
        break;
      case MEASURETYPE:
        ret = MeasureType.class;
        break;
      case GRADTAG:
        ret = GradTag.class;
        break;
      case GRADTAGDATA:
        ret = GradTagData.class;
        break;
      case DBLICENCE:
        ret = DBLicence.class;
        break;
      case MPCACHE:
        ret = MPCache.class;
        break;
      case VISUALELEMENT:
        ret = VisualElement.class;
        break;
      case WMZDATEN:
        ret = WMZDaten.class;
        break;
      case WEBSESSION:
        ret = WebSession.class;
        break;
      case TWINCATLOG:
        ret = TwincatLog.class;
        break;
      case WOHNUNG:
        ret = Wohnung.class;
        break;
      case FODOCUMENT:
        ret = FODocument.class;
        break;
      case FODOCUMENTVERSION:
        ret = FODocumentVersion.class;
        break;
      case STRUCTUREFODOCUMENTREL:
        ret = StructureFODocumentRel.class;
        break;
      case CO2VALUE:
        ret = CO2Value.class;
        break;
      case WOHNUNGOPC:
        ret = WohnungOPC.class;
        break;
      case LASTOPTION:
        ret = LastOption.class;
        break;
      case SYSPARA:
        ret = SysPara.class;
        break;
      case CHANNELDATA:
        ret = ChannelData.class;
        break;
      case CLEARINGDATA:
        ret = ClearingData.class;
        break;
      case CLEARINGSET:
        ret = ClearingSet.class;
        break;
      case DATASET:
        ret = DataSet.class;
        break;
      case LASTDATA:
        ret = LastData.class;
        break;
      case MBUSDATA:
        ret = MBusData.class;
        break;
      case SV9POOLDATA:
        ret = SV9PollData.class;
        break;
      case SV9STATE:
        ret = SV9State.class;
        break;
      case VITERRATIME:
        ret = ViterraTime.class;
        break;
      case MONITORINGLP:
        ret = MonitoringLP.class;
        break;
      case REPORTTYPE:
        ret = ReportType.class;
        break;
      case EVENTTYPE:
        ret = EventType.class;
        break;
      case REPORTGROUP:
        ret = ReportGroup.class;
        break;
      case MARKFILE:
        ret = MarkFile.class;
        break;
      case USERVIEW:
        ret = UserView.class;
        break;
      case USEROBJECT:
        ret = UserObject.class;
        break;
      case USERVIEWTYPE:
        ret = UserViewType.class;
        break;
      case DBUSERLOCATION:
        ret = DBUserLocation.class;
        break;
      case DBUSERLOCATIONREL:
        ret = DBUserLocationRel.class;
        break;
      case MONTHVALUE:
        ret = MonthValue.class;
        break;
      case REPORTITEM:
        ret = ReportItem.class;
        break;
      case DBPROPERTY:
        ret = DBProperty.class;
        break;
      case STRUCTUREVALUE:
        ret = StructureValue.class;
        break;
      case DEVICEPICTURE:
        ret = DevicePicture.class;
        break;
      case DBNETFILE:
        ret = DBNetFile.class;
        break;
      case CHECKDATE:
        ret = CheckDate.class;
        break;
      default:
        p("ERROR: NOT FOUND getClassByType Type:"+type);
    }
    return ret;
  }

  public abstract JSONObject getJSON();

  abstract public void init(JSONObject j);

  public void setData(byte[] data) {
    // The default ignores the data and only prints a stack trace.
    Thread.dumpStack();
  }

  public byte [] getData(){
    // The default prints a stack trace and returns null.
    Thread.dumpStack();
    return null;
  }

  /**
   * Sets any code without the transition rules and without notifying listeners.
   */
  public void setStoreActionNotChecked(int storeAction) {
    this.storeAction=storeAction;
  }

  public ReportObject getReportObject() {
    return reportObject;
  }

  public void setReportObject(ReportObject reportObject) {
    this.reportObject = reportObject;
  }

  public UserObject getUserObject() {
    return userObject;
  }

  public void setUserObject(UserObject userObject) {
    this.userObject = userObject;
  }
}
