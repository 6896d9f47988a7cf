/*
 * Stores one row of the reportobject table, which places an arbitrary database object in a report
 * by its type code and id, with a sort number, a target folder and a percent value. The static
 * queries load a report's rows through a prototype, ordered by sortNo then name, and
 * init(ResultSet) fills each one. insert and update write the same columns back. getDBObject
 * resolves the referenced object, and getParentName uses that object's type to choose a parent
 * name for display. getJSON and init(JSONObject) exchange the same fields, together with lastTime,
 * under matching lower-case keys.
 */
package frontoffice.Database.Reporting;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class ReportObject extends DBObject 
{
		static final long serialVersionUID = 8573108545628757460L;

		/**
		 * Static, so all ReportObject instances share one generator, created on first use by
		 * getKeyGenerator.
		 */
		protected static DBKeyGenerator keyGenerator = null;	
		
		protected long reportID = 0;
		/**
		 * objectTypeID and objectID together identify the referenced object of any kind;
		 * getDBObject resolves the pair and setDBObject fills it.
		 */
		protected int objectTypeID = 0;
		protected long objectID = 0;
		protected Report iReport = null;
		protected int sortNo = 0;
		/**
		 * lastTime is handled only through its setter and JSON; neither init(ResultSet) nor the
		 * SQL statements read or write it.
		 */
		protected long lastTime = 0;
		
		protected String targetFolder = null;
		
		public static String	mainTable = "reportobject";

		double percentValue = 0.0;
		
	   //--- ReportObject ------------------------------------------------
	   public ReportObject(DBFactory pFactory) throws Exception
	   {
		   super(pFactory);
	   }

	   public ReportObject(Report pReport) throws Exception
	   {
		   super(pReport.getDBFactory());
		   // The report is cached and its id is copied, so getReport needs no query for objects
		   // built this way.
		   iReport = pReport;
		   reportID = readID(iReport);
	   }

	   public DBKeyGenerator getKeyGenerator()
		{
			if (keyGenerator == null)
				keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
			
			return keyGenerator;
		}

		public int getObjectType()
		{
			return 29;
		}

		public DBObject getDBObject() throws Exception
		{
			// Looks up the referenced object through the generic DBObject lookup, using the stored
			// type code and id.
			DBObject o = DBObject.getDBObject(getDBFactory(), objectTypeID, objectID);
			return o;
		}
		
		public void setDBObject(DBObject pDBObject)
		{
			// Takes the type code and id straight from the given object and marks this one dirty.
			// pDBObject must not be null.
			objectTypeID = pDBObject.getObjectType();
			objectID = pDBObject.getid();
			setDirty();
		}
		
		//--- SortNo -------------------------------------------
		public int getSortNo()
		{
			return sortNo;
		}
		
		public void setSortNo(int pSortNo)
		{
			sortNo = set(sortNo, pSortNo);
		}
		
		//--- percent -------------------------------------------
		public double getPercent()
		{
			return percentValue;
		}
		
		//--- percent -------------------------------------------
		public void setPercent(double pPercent)
		{
			percentValue = set(percentValue, pPercent);
		}
		
		//--- objecttypeid -------------------------------------------
		public int getObjectTypeID()
		{
			return objectTypeID;
		}
		
		public void setObjectTypeID(int pObjectTypeID)
		{
			objectTypeID = set(objectTypeID, pObjectTypeID);
		}
		
		//--- objectid -------------------------------------------
		public long getObjectID()
		{
			return objectID;
		}
		
		public void setObjectID(long pObjectID)
		{
			objectID = set(objectID, pObjectID);
		}

		//--- lastTime -------------------------------------------
		public long getLastTime()
		{
			return this.lastTime;
		}
		
		public void setLastTime(long pTimeStamp)
		{
			// Marks the object dirty on every call, even when the value does not change.
			setDirty();
			lastTime = pTimeStamp;
		}

		//--- targetFolder ---------------------------------------------
		public String getTargetFolder()
		{
			return targetFolder;
		}
	
		public void setTargetFolder(String pTargetFolder)
		{
			targetFolder = set(targetFolder, pTargetFolder);
		}

		//--- getReport ---------------------------------------------
		public Report getReport()
		{
			// Queries only when no report is cached. A failed load is printed and returns null.
			if (iReport == null)
				try
				{
					iReport = Report.get(getDBFactory(), reportID);						
	      	}
	      	catch(Exception e)
	      	{e.printStackTrace();}
	      	
			return iReport;
		}
	
		public String getMainTable()
		{
			return mainTable;
		}
		
		public DBObject getNew() throws Exception
		{
			ReportObject reportObject = null;

			try
			{
				// The new object is bound to the same report when this one has one. SQLException
				// and DBException are printed and give null; other exceptions propagate.
				if (iReport != null)
					reportObject = new ReportObject(iReport);
				else
					reportObject = new ReportObject(getDBFactory());
			}
			catch(SQLException sqle)
			{sqle.printStackTrace();}
			catch(DBException dbe)
			{dbe.printStackTrace();}
			
			return reportObject;
		}
	
		public void init(ResultSet rs) throws Exception
		{
		   // The superclass reads the base columns first; the names below must match the table's
		   // columns.
		   super.init(rs);
		   
		   reportID = rs.getLong("ReportID");
		   sortNo = rs.getInt("SortNo");
		   objectTypeID = rs.getInt("ObjectTypeID");
		   objectID = rs.getLong("ObjectID");
		   targetFolder = rs.getString("targetFolder");
		   percentValue = rs.getDouble("percentvalue");
		}
		
	   static String insertStmnt =   "INSERT INTO " + mainTable + 
	   										" (" + mainTable + "ID,Name,Description,TimeStamp" +
	    						         ",ReportID,ObjectTypeID,ObjectID,SortNo,TargetFolder,PercentValue)"  +
	    						  	      " VALUES (?,?,?,?,?, ?,?,?,?,?)";
	   
	   //---- Insert ----------------------------------------------------------
	   public long insert() throws Exception
	   {
	   	String stmnt = insertStmnt;
	   	Object param[] = new Object[10];

	   	param[0] = this.id;
	   	param[1] = this.name;
	   	param[2] = this.description;
	   	param[3] = getCurrentDate();

	   	param[4] = readID(iReport, reportID);
	   	// Primitives are boxed for the parameter array. The order must follow insertStmnt's column
	   	// list, ending with PercentValue.
	   	param[5] = new Integer(objectTypeID);
	   	param[6] = new Long(objectID);
	   	param[7] = new Integer(sortNo);
	   	param[8] = this.targetFolder;
			param[9] = this.percentValue;

	      return executeInsert(stmnt, param);
	   }

	   static String updateStmnt = 
	   			"UPDATE " + mainTable + 
			      " SET NAME=?,DESCRIPTION=?,TimeStamp=? " + 
			      ",ReportID=?,ObjectTypeID=?," +
			      "ObjectID=?,SortNo=?,TargetFolder=?,PercentValue=?" +
			      " WHERE " + 
			      mainTable + "ID=?";

	   //---- Update ----------------------------------------------------------
	   public int update() throws Exception
	   {
			 String stmnt = updateStmnt;

		    Object param[] = new Object[10];

		    param[0] = this.name;
		    param[1] = this.description;
		    param[2] = new java.util.Date(this.timeStamp);

		    param[3] = readID(iReport, reportID); 
		    param[4] = new Integer(objectTypeID);
		    param[5] = new Long(objectID);
		    param[6] = new Integer(sortNo);
		    param[7] = this.targetFolder;
		    param[8] = this.percentValue;
		    // id fills the WHERE placeholder after the nine SET values.
		    param[9] = this.id;

		    return executeUpdate(stmnt, param);
	   }
		
		public static DBObjectList<ReportObject> getAll(Report pReport)
	   		throws Exception
	   {
			DBFactory factory = pReport.getDBFactory();
	   
			// Sorted by sortno and then by name, so sortNo controls the order and name only breaks
			// ties; for example, sortNo 1 named "B" comes before sortNo 2 named "A".
			String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable +
								" where ReportID=?" +
								" order by sortno,name";

			Object[] param = new Object[1];
			param[0] = pReport.getID();
	   
	   	return factory.getSelect(ReportObject.class,
	   																			new ReportObject(pReport),
	   																			stmnt, param);
	   }
	   
		/**
		 * Same as getAll(Report), but returns only rows whose objecttypeid equals pDBObjectType.
		 */
		public static DBObjectList<ReportObject> getAll(Report pReport, int pDBObjectType)
    		throws Exception
    {
			DBFactory factory = pReport.getDBFactory();
	   
			String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable +
								" where ReportID=? and objecttypeid=?" +
								" order by sortNo,name";

			Object[] param = new Object[2];
			param[0] = pReport.getID();
			param[1] = pDBObjectType;
	   
			return factory.getSelect(ReportObject.class,
																			new ReportObject(pReport),
																			stmnt, param);
		}
		
		public static ReportObject get(DBFactory pFactory, long pID)
    		throws Exception
    {
        String stmntGet = "SELECT * FROM " + pFactory.getSchema() + "." + mainTable +
    				          " WHERE ReportObjectID=?";
        Object param[] = new Object[1];

        param[0] = new Long(pID);

        ReportObject reportObject = (ReportObject)pFactory.getSelectObject(
        																new ReportObject(pFactory), stmntGet, param);
        
        return reportObject;
    }

    /**
     * Matches with SQL LIKE, so wildcards in pName apply; a single object is returned.
     */
    public static ReportObject find(DBFactory pFactory, String pName)
      	throws Exception
   {
       String stmntGet = "SELECT * FROM " + pFactory.getSchema() + "." + mainTable +
   				          " WHERE name like ?";
       
       Object param[] = new Object[1];
       param[0] = pName;

		return (ReportObject)pFactory.getSelectObject(
																new ReportObject(pFactory), stmntGet, param);
	}
	
   /*---------------------------------------------------------------------*/
	public DBObjectList<DBObject> subList()
	{
		// A new empty list on every call, so this object reports no children.
		subList = new DBObjectList<DBObject>();
		
		return subList;
	}
	
    
   /*---------------------------------------------------------------------*/
   public ReportObject copy(DBFactory pFactory) throws Exception
   {
		ReportObject ret = new ReportObject(pFactory);
		
		super.copy(ret, pFactory);
		
		// Only fields declared here are copied in this loop. Field.get boxes the primitives, so
		// ids, sortNo, lastTime and percentValue pass the check, while the cached iReport does
		// not.
		Field[] fields = ReportObject.class.getDeclaredFields();
		Object fieldValue = null;
		
		for(int i=0;i<fields.length;i++)
		{
			if (Modifier.isStatic(fields[i].getModifiers()))
				continue;

			fieldValue = fields[i].get(this);

			if (	(fieldValue instanceof String) ||
					(fieldValue instanceof Integer) ||
					(fieldValue instanceof Long) ||
					(fieldValue instanceof Boolean) ||
					(fieldValue instanceof BigDecimal) ||						
					(fieldValue instanceof Double) ||
					(fieldValue instanceof Float) ||
					(fieldValue instanceof byte[]) )						
			{
				fields[i].set(ret, fieldValue);
			}
		}
		
	   // Marked for insert and dirty, so storing the copy adds a new row.
	   ret.setStoreActionInsertForCopy();
	   ret.setDirty();
	   
		return ret;
	}
	
	public String getParentName()
	{
		// ret starts empty, so an unresolved reference, an unmatched type or any exception
		// (printed by the catch) gives "".
		String ret = "";
		
		try
		{
			DBObject o = this.getDBObject();
			
			if (o != null)
			{
				// The type checks run in this order and the first match decides the result.
				if (o instanceof Channel)
				{
					// For a channel in a CHANNEL_METERCOUNT report that uses device location, the
					// result is location and device joined by a slash; for example, "Hall" and
					// "M1" give "Hall/M1". Otherwise it is just the device name.
					if ((getReport().getReportType().getType() == ReportType.CHANNEL_METERCOUNT) && getReport().isUseDeviceLocation())
						ret = ((Channel)o).getDevice().getDeviceLocation().getName() + "/" + ((Channel)o).getDevice().getName();
					else
						ret = ((Channel)o).getDevice().getName();
				}
				else if (o instanceof StructureDataSource)
				{
					ret = ((StructureDataSource)o).getStructure().getName();
				}
				else if (o instanceof Device)
					ret = ((Device)o).getDeviceLocation().getName();
				else if (o instanceof Structure)
				{
					Structure s = (Structure)o;
					// A structure without a parent keeps the empty result.
					if (s.getParent() != null)
						ret = s.getParent().getName();
				}
				else if (o instanceof MeasurePos)
				{
					MeasurePos m = (MeasurePos)o;
					// Uses the first one present of the position's structure, net and address.
					if (m.getStructure() != null)
						ret = m.getStructure().getName();
					else if (m.getNet() != null)
						ret = m.getNet().getName();
					else if (m.getAddress() != null)
						ret = m.getAddress().getName();
				}
			}
		}
		catch(Exception e)
		{e.printStackTrace();}
		
		return ret;
	}
	
	/*---------------------------------------------------------------------*/
	public void init(JSONObject j)
	{
		try
		{ 
			// Fields are assigned in order inside one try. An exception partway leaves later
			// fields unchanged and is only printed.
			setStoreActionNotChecked(j.getIntNull("storeaction"));

			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			
			reportID = j.getLongNull("reportid");
			
			objectTypeID = j.getIntNull("objecttypeid");
			objectID = j.getLongNull("objectid");
			sortNo = j.getIntNull("sortno");
			
			// lasttime and percentvalue are read with getDate and getDouble rather than the Null
			// variants used for the other fields here.
			lastTime = j.getDate("lasttime").getTime();
			targetFolder = j.getStringNull("targetfolder");
			percentValue = j.getDouble("percentvalue");
		}
		catch(Exception e) 
		{e.printStackTrace();}
	}
	
	public JSONObject getJSON()
	{
		JSONObject j = new JSONObject();
		
		try
		{
			// The keys match those read by init(JSONObject), so both methods must change together.
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.putNull("targetfolder", getTargetFolder());
			j.put("timestamp", new Date(getTimeStamp()));
			
			j.put("reportid", readID(iReport, reportID));

			j.put("objecttypeid", getObjectTypeID());
			j.put("objectid", getObjectID());
			j.put("sortno", getSortNo());
			
			// lastTime is written as a Date, which init(JSONObject) turns back into milliseconds.
			j.put("lasttime", new Date(getLastTime()));
			j.put("percentvalue", getPercent());
		}
		catch(Exception e) 
		{e.printStackTrace();}
		
		return j;
	}
}
