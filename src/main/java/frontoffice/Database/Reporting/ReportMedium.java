/*
 * Stores one row of the reportmedium table, which links a report to a medium and carries a unit, a
 * power unit and a numeric factor. The static queries (getAll, get, find) pass a prototype
 * instance to the factory, and init(ResultSet) fills each loaded object. insert and update write
 * the same columns back through positional parameter arrays. The linked Report and Medium are each
 * held as an id and as an object loaded on demand, and getJSON and init(JSONObject) map the same
 * fields under matching lower-case keys.
 */
package frontoffice.Database.Reporting;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class ReportMedium extends DBObject 
{
		static final long serialVersionUID = 8573108545628757460L;

		/**
		 * The field is static, so all ReportMedium instances share one key generator.
		 * getKeyGenerator creates it on first use, using the factory of whichever instance asks
		 * first.
		 */
		protected static DBKeyGenerator keyGenerator = null;	
		
		/**
		 * Each link is held twice: as the id read from the row and as a cached object loaded on
		 * demand. readID is given both whenever the id is written out.
		 */
		protected long reportID = 0;
		protected Report iReport = null;
		
		protected long mediumID = 0;
		protected Medium iMedium = null;

		String unit = null;
		
		String powerUnit = null;
		
		protected double factor = 0.0;
	
		public static String	mainTable = "reportmedium";
		
		/*---------------------------------------------------------------------*/
	   public ReportMedium(DBFactory pFactory) throws Exception
	   {
		   // This form leaves reportID and mediumID at 0 and is the prototype used by get and
		   // find.
		   super(pFactory);
	   }

	   /*---------------------------------------------------------------------*/
	   public ReportMedium(Report pReport) throws Exception
	   {
		   super(pReport.getDBFactory());
		   // The report is cached and its id is copied, so getReport needs no lookup for an object
		   // built this way.
		   iReport = pReport;
		   reportID = readID(iReport);
	   }

		/*---------------------------------------------------------------------*/
		public DBKeyGenerator getKeyGenerator()
		{
			if (keyGenerator == null)
				keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
			
			return keyGenerator;
		}

		/*---------------------------------------------------------------------*/
		public int getObjectType()
		{
			// Fixed object-type code for this class; getJSON writes it as dbobjecttype.
			return 82;
		}
		
		/*---------------------------------------------------------------------*/
		//--- getFactor ---------------------------------------------
		public double getFactor()
		{
			return this.factor;
		}
	
		//--- setFactor ---------------------------------------------
		public void setFactor(double factor)
		{
			this.factor = set(this.factor, factor);
		}
		
		//--- Unit ---------------------------------------------
		public String getUnit()
		{
			return this.unit;
		}
	
		public void setUnit(String pUnit)
		{
			this.unit = setNullOK(this.unit, pUnit);
		}
		
		public String getPowerUnit()
		{
			return this.powerUnit;
		}
	
		public void setPowerUnit(String pPowerUnit)
		{
			this.powerUnit = setNullOK(this.powerUnit, pPowerUnit);
		}
		
		//--- getReport ---------------------------------------------
		public Report getReport()
		{
			// Loads the report by reportID only when none is cached. If loading throws, the stack
			// trace is printed and null is returned, so callers must handle null.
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
		
		/**
		 * Builds an empty object of the same class, bound to the same Report when this one has
		 * one. SQLException and DBException from the constructor are printed and give null; any
		 * other exception propagates.
		 */
		public DBObject getNew() throws Exception
		{
			ReportMedium reportObject = null;

			try
			{
				if (iReport != null)
					reportObject = new ReportMedium(iReport);
				else
					reportObject = new ReportMedium(getDBFactory());
			}
			catch(SQLException sqle)
			{sqle.printStackTrace();}
			catch(DBException dbe)
			{dbe.printStackTrace();}
			
			return reportObject;
		}
	
		public Medium getMedium()
		{
			// Unlike getReport, this queries only for a positive mediumID, so an unset medium (id
			// 0) returns null without touching the database. A failed load also returns null.
			if ((iMedium == null) && (mediumID > 0))
				try
				{
					iMedium = Medium.get(getDBFactory(), mediumID);						
				}
				catch(Exception e)
				{e.printStackTrace();}
			
			return iMedium;			
		}
		
		public void setMedium(Medium pMedium)
		{
			// The object is stored first and mediumID is then read from it, so the id and the
			// object agree after this call.
			iMedium = set(iMedium, pMedium);
			mediumID = readID(iMedium);
		}
		
		public void init(ResultSet rs) throws Exception
		{
		   // The superclass reads the base columns first; the column names below must match the
		   // table exactly.
		   super.init(rs);
		   
		   reportID = rs.getLong("ReportID");
		   mediumID = rs.getLong("MediumID");
		   
		   this.unit = rs.getString("Unit"); 
		   this.powerUnit = rs.getString("PowerUnit"); 
			this.factor = rs.getDouble("Factor");
		}
		
	   /**
	    * This column list fixes the parameter order used in insert, with nine placeholders from
	    * the row id through Factor.
	    */
	   static String insertStmnt =   "INSERT INTO " + mainTable + 
	   										" (" + mainTable + "ID,Name,Description,TimeStamp" +
	    						         ",ReportID,MediumID,Unit,PowerUnit,Factor)"  +
	    						  	      " VALUES (?,?,?,?,?, ?,?,?,?)";
	   
	   //---- Insert ----------------------------------------------------------
	   public long insert() throws Exception
	   {
	   	String stmnt = insertStmnt;
	   	Object param[] = new Object[9];

	   	param[0] = this.id;
	   	param[1] = this.name;
	   	param[2] = this.description;
	   	// insert stamps the row with the current date, whereas update writes the stored timeStamp
	   	// back.
	   	param[3] = getCurrentDate();

	   	param[4] = readID(iReport, reportID);
	   	param[5] = readID(iMedium, mediumID);
	   	param[6] = this.unit;
	   	param[7] = this.powerUnit;
			param[8] = factor;

	      return executeInsert(stmnt, param);
	   }

	   /**
	    * Parameters follow the SET list and the row id comes last for the WHERE clause, so in
	    * update id sits at index 8 of the nine-element array.
	    */
	   static String updateStmnt = 
	   			"UPDATE " + mainTable + 
			      " SET NAME=?,DESCRIPTION=?,TimeStamp=? " + 
			      ",ReportID=?,MediumID=?," +
						 "Unit=?,PowerUnit=?,Factor=?" +
			      " WHERE " + 
			      mainTable + "ID=?";

	   //---- Update ----------------------------------------------------------
	   public int update() throws Exception
	   {
			 String stmnt = updateStmnt;

		    Object param[] = new Object[9];

		    param[0] = this.name;
		    param[1] = this.description;
		    param[2] = new java.util.Date(this.timeStamp);

		    param[3] = readID(iReport, reportID); 
		    param[4] = readID(iMedium, mediumID);
			 param[5] = this.unit;
			 param[6] = this.powerUnit;
		    param[7] = this.factor;

		    param[8] = this.id;

		    return executeUpdate(stmnt, param);
	   }
		
		/**
		 * Returns all rows of one report, sorted by name. The prototype is built from pReport, so
		 * the factory query starts from an object linked to that report.
		 */
		public static DBObjectList<ReportMedium> getAll(Report pReport)
	   		throws Exception
	   {
			DBFactory factory = pReport.getDBFactory();
	   
			String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable +
								" where ReportID=?" +
								" order by name";

			Object[] param = new Object[1];
			param[0] = pReport.getID();
	   
	   	return factory.getSelect(ReportMedium.class,
	   																			new ReportMedium(pReport),
	   																			stmnt, param);
	   }
	
		public static ReportMedium get(DBFactory pFactory, long pID)
    		throws Exception
    {
        String stmntGet = "SELECT * FROM " + pFactory.getSchema() + "." + mainTable +
    				          " WHERE ReportMediumID=?";
        Object param[] = new Object[1];

        param[0] = new Long(pID);

        ReportMedium reportMedium = (ReportMedium)pFactory.getSelectObject(
        															new ReportMedium(pFactory), stmntGet, param);
        
        return reportMedium;
    }

    /**
     * Matches with SQL LIKE, so % and _ in pName act as wildcards. getSelectObject returns a
     * single object.
     */
    public static ReportMedium find(DBFactory pFactory, String pName)
      	throws Exception
   {
       String stmntGet = "SELECT * FROM " + pFactory.getSchema() + "." + mainTable +
   				          " WHERE name like ?";
       
       Object param[] = new Object[1];
       param[0] = pName;

		return (ReportMedium)pFactory.getSelectObject(
																new ReportMedium(pFactory), stmntGet, param);
	}
	
   /*---------------------------------------------------------------------*/
	public DBObjectList<DBObject> subList()
	{
		// Replaces subList with a new empty list on every call, so this object reports no
		// children.
		subList = new DBObjectList<DBObject>();
		
		return subList;
	}
	
    
   /*---------------------------------------------------------------------*/
   public ReportMedium copy(DBFactory pFactory) throws Exception
   {
		ReportMedium ret = new ReportMedium(pFactory);
		
		super.copy(ret, pFactory);
		
		// getDeclaredFields returns only fields declared in this class; super.copy above handles
		// the inherited ones.
		Field[] fields = ReportMedium.class.getDeclaredFields();
		Object fieldValue = null;
		
		for(int i=0;i<fields.length;i++)
		{
			if (Modifier.isStatic(fields[i].getModifiers()))
				continue;

			// Field.get boxes primitives, so the long, int and double fields pass the type check
			// below and are copied. The cached iReport and iMedium objects fail the check and are
			// not copied, but their ids are.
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
		
	   // The copy is marked for insert and dirty, so storing it creates a new row rather than
	   // updating the source row.
	   ret.setStoreActionInsertForCopy();
	   ret.setDirty();
	   
		return ret;
	}
	
	/*---------------------------------------------------------------------*/
	public void init(JSONObject j)
	{
		try
		{
			// All fields are assigned in order inside one try. If an exception occurs partway, the
			// earlier fields keep their new values, the later ones stay unchanged, and the error
			// is only printed.
			setStoreActionNotChecked(j.getIntNull("storeaction"));

			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			reportID = j.getLongNull("reportid");

			mediumID = j.getLongNull("mediumid");
			unit = j.getStringNull("unit");
			powerUnit = j.getStringNull("powerunit");
			factor = j.getDoubleNull("factor");
		}
		catch(Exception e) 
		{e.printStackTrace();}
	}
	
	public JSONObject getJSON()
	{
		JSONObject j = new JSONObject();
		
		try
		{
			// These keys are the lower-case names that init(JSONObject) reads, so both methods
			// must change together. The timestamp is written as a Date built from the stored
			// milliseconds.
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			
			j.put("reportid", readID(iReport, reportID));
			
			j.put("mediumid", readID(iMedium, mediumID));
			j.putNull("unit", getUnit());		
			j.putNull("powerunit", getPowerUnit());
			j.put("factor", getFactor());		
		}
		catch(Exception e) 
		{e.printStackTrace();}
		
		return j;
	}
}
