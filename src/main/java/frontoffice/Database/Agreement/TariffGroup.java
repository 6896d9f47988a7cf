package frontoffice.Database.Agreement;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * A tariff group holds tariffs and child tariff groups. The link to its parent is kept both as an
 * object (iParent) and as a number (parentID), and parentID 0 means the group is at top level.
 */
public class TariffGroup extends DBRightObject {

	static final long serialVersionUID = -8104717632066167161L;
	
	/**
	 * Contains the tariffs of this tariff group
	 * 
	 *  @serial
	 */
	private DBObjectList<Tariff> tariffList = null;
	
	/**
	 * Contains the tariff subgroups of this tariff group
	 * 
	 * @serial
	 */
	private DBObjectList<TariffGroup> tariffGroupList = null;
	
	
	/**
	 * Key generator for the table of the TariffGroup class.
	 * It is used for creating the primary key of the table.
	 * 
	 * @serialField
	 */
	protected static DBKeyGenerator keyGenerator = null;
	
	/**
	 * The respective ID of the parent tariff group. 
	 * TariffGroup may have tariff groups as children, so TariffGroup is thereby a kind of composite pattern. 

	 */
	protected long parentID = 0;
	/**
	 * The parent respectively the container tariff group for this tariff group, if there is one
	 *  
	 */
	protected TariffGroup iParent = null;

	
	
	
	/**
	 * The database main table of TariffGroup
	 * 
	 */
	public static String mainTable = "tariffgroup";
	
	
	/**
	 * Create a tariffgroup. 
	 * 
	 * @param 		sFactory
	 * 				Session-factory
	 * 
	 * @throws		Exception -	By initialization of the object
	 * 								 
	 */
	public TariffGroup (DBFactory sFactory) throws Exception
	{
		super(sFactory);
	}
	
	/**
	 * Create a tariffgroup using a parent object. 
	 * 
	 * @param 		tariffGroup 
	 * 				Tariff group 
	 * 
	 * @throws		Exception -	By initialization of the object
	 * 								 
	 */
	public TariffGroup (TariffGroup tariffGroup) throws Exception
	{
		super(tariffGroup.getDBFactory());
		iParent = tariffGroup;
		// Take the ID now so that a group built with a parent writes a ParentID on insert even
		// before getParent is called. readID(iParent,parentID) later falls back to this number.
		parentID = readID(iParent);
	}
	
	
	
	
	/**
	 * Key generator for the table of the TariffGroup class. It is used for creating a primary key for the table.
	 * 
	 * 
	 * @return 		the key generator of the class 
	 * 
	 */
	public DBKeyGenerator getKeyGenerator() {
		// The generator is static, so every TariffGroup shares it. It is built with the factory
		// and table of the first instance that asks for it; an instance of another factory gets
		// that factory's generator.
		if (keyGenerator==null)
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator.forFactory(getDBFactory());
	}
	
	
	/**
	 * Get the object type of this object.
	 * 
	 * @return 		the object type 
	 * 
	 */
	public int getObjectType() {
		// This number is written to JSON as "dbobjecttype" to tag a TariffGroup.
		return 	23;
	}	
	
		
	/**
	 * Get the parent tariff group  - if exist - of this tariff group.
	 * 
	 * @return 		the parent tariff group 
	 * 
	 */
	public TariffGroup getParent()
	{
		// Load only when a positive parentID is known. On failure the stack trace is printed and
		// null is returned; iParent stays null, so the next call tries again.
		if ((iParent==null)&&(parentID>0)){
			try {iParent = get(getDBFactory(), parentID);}catch (Exception e) {e.printStackTrace();}
		}
		return iParent;		
	}
	
	/**
	 * Set the parent tariff group  of this tariff group.
	 * 
	 * @param 	pTariffGroup 
	 * 
	 */
	public void setParent(TariffGroup pTariffGroup) {
		// Whatever set() returns becomes the parent. parentID is then read from it so the ID and
		// the object stay in step.
		iParent = set(iParent,pTariffGroup);
		parentID = readID(iParent);
	}
	
	
	
	/**
	 * Get the name of the database table of this class
	 * 
	 * @return 		the name of the database table
	 * 
	 */
	public String getMainTable() 
	{
		return mainTable;
	}
	
	/**
	 * Create a new tariffgroup with parent tariff group - if exist - tokeep the hierarchie.
	 * 
	 * @return 		new TariffGroup
	 * @throws Exception
	 * 
	 */
	public DBObject getNew() throws Exception
	{
		TariffGroup tariffGroup = null;
		try {
			// The new group gets the same parent, so it stays on the same level of the hierarchy.
			// On SQLException or DBException the trace is printed and null is returned; other
			// exceptions propagate.
			if (iParent!=null) tariffGroup = new TariffGroup(iParent); else tariffGroup = new TariffGroup(getDBFactory());
		} catch (SQLException e) {e.printStackTrace();
		} catch (DBException e) {e.printStackTrace();}
		return tariffGroup;		
	}
	
	
	/**
	 * Get a tariff referenced by name.
	 * 
	 * @param 		pName
	 * 				name of the tariff 
	 * @return 		tariff
	 * @throws Exception
	 * 
	 */
	public Tariff getTariff(String pName) throws Exception
	{
		Tariff tariff    = null;
		Tariff iTariff = null;
		
		// Linear search over the loaded tariffs, using case-sensitive equals. The first match wins
		// and null is returned if none matches. The first call loads the tariff list from the
		// database.
		for (Iterator<Tariff> it=tariffs().iterator(); it.hasNext(); ) {
	      iTariff = it.next();
	      if (iTariff.getName().equals(pName)) {
	      	tariff = iTariff;
	      	break;
	      }
	    }			
		return tariff;
	}	
	
	
	
	/**
	 * Initialize a tariffgroup using a result set.
	 * 
	 * @param	rs
	 * 				result set
	 * @throws		java.lang.Exception 
	 * 
	 * @see 		DBObject#DBObject(ResultSet)
	 * 
	 */
	public void init(ResultSet rs) throws Exception {		
		super.init(rs);	
		// getLong returns 0 for SQL NULL, so a top-level row gets parentID 0, which getParent
		// treats as having no parent.
		parentID      = rs.getLong("ParentID");	
	}
	
	

	
	
	/**
	 * Sql statement to insert a new tariffgroup into the database. 
	 *  
	 */	
	static String insertStmnt = new StringBuilder("INSERT INTO ")
					.append(mainTable)
					.append(" (").append(mainTable).append("ID,Name,Description,TimeStamp")
				    .append(",ParentID,DBUserID)")
					.append(" VALUES (?,?,?,?,?,")
					.append(" ?)").toString();


	/**
	 * Insert the tariffgroup into the database. 
	 * 
	 * @return 		the key
	 * @throws java.lang.Exception
	 * 
	 */
	public long insert() throws Exception
	{
        // The order must match the column list of insertStmnt: ID, Name, Description, TimeStamp,
        // ParentID, DBUserID. Insert stamps the current date, while update writes the stored
        // timeStamp.
        Object[] param = new Object[6];
        param[0] = new Long(id);
        param[1] = name;
        param[2] = description;
        param[3] = getCurrentDate();
        param[4] = readID(iParent,parentID); 
        param[5] = readID(owner,dbUserID); 
		
		return executeInsert(insertStmnt,param);
	}

	/**
	 * Sql statement to update the tariffgroup in the database. 
	 * 
	 */	
	static String updateStmnt = new StringBuilder("UPDATE ")
					.append(mainTable)
					.append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ")
					.append(",ParentID=?,DBUserID=? ")
					.append(" WHERE ").append(mainTable).append("ID=?").toString();

	/**
	 * Update the tariffgroup in the database. 
	 * 
	 * @return 		the number of updated rows
	 * @throws java.lang.Exception
	 * 
	 */
	public int update() throws Exception
	{
        // The order must match the SET clause, with the ID last for the WHERE clause.
        Object[] param = new Object[6];
        param[0] = name;
        param[1] = description;
        param[2] = new Date(timeStamp);
        param[3] = readID(iParent,parentID); 
        param[4] = readID(owner,dbUserID);         
        param[5] = new Long(id);

		return executeUpdate(updateStmnt, param);
	}
	
	
	
	/**
	 * Select all top-level tariffgroups of this database 
	 * 
	 * @param factory
	 * 
	 * @return 		list with all top-level tariffgroups 
	 * @throws java.lang.Exception
	 * 
	 */
	public static DBObjectList<TariffGroup> getAll(DBFactory factory)
    throws Exception 
    {	        
		// Only groups whose ParentID is SQL NULL are returned, sorted by name.
		String stmnt = new StringBuilder("SELECT * FROM ")
							.append(factory.getSchema())
							.append(".").append(mainTable)
							.append(" where ParentID is null")
							.append(" order by name").toString();
		Object[] param = new Object[0];
		
		return factory.getSelect(TariffGroup.class, new TariffGroup(factory), stmnt, param);		
	}	
	/**
	 * Direct children of the given group, sorted by name. The prototype is built with that group
	 * as parent, and getNew passes that parent on to every group it creates.
	 */
	public static DBObjectList<TariffGroup> getAll(TariffGroup pTariffGroup)
		    throws Exception 
		    {	        
				TariffGroup tariffGroup = pTariffGroup;
				DBFactory factory = tariffGroup.getDBFactory();
				String stmnt = new StringBuilder("SELECT * FROM ")
									.append(factory.getSchema())
									.append(".").append(mainTable)
									.append(" where ParentID is not null")
									.append(" and ParentID=?")
									.append(" order by name").toString();
				Object[] param = new Object[1];
				param[0]          = tariffGroup.getID();
				
				return factory.getSelect(TariffGroup.class, new TariffGroup(tariffGroup), stmnt, param);	
		    }	
	
	
	
	/**
	 * Get a unique tariffgroup using the id.
	 * 
	 * @param  factory
	 * 				factory 
	 * @param  pId
	 * 				the tariffgroup's id
	 * @return 		tariffgroup 
	 * @throws java.lang.Exception
	 * 
	 */
	public static  TariffGroup get(DBFactory factory, long pId) throws Exception 
	{
		String stmntGet = new StringBuilder("SELECT * FROM ")
					.append(factory.getSchema()).append(".")
					.append(mainTable)
					.append(" WHERE TariffGroupID=?").toString();
	        
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		TariffGroup tariffGroup = (TariffGroup)factory.getSelectObject(new TariffGroup(factory), stmntGet, param);

		return tariffGroup;
	}	
	
	/**
	 * Search/get a unique tariffgroup using the name.
	 * 
	 * @param factory
	 * 				factory 
	 * @param name
	 * 				name of the tariffgroup 
	 * @return 		tariffgroup 
	 * @throws java.lang.Exception
	 * 
	 */
	public static  TariffGroup find(DBFactory factory, String name) throws Exception 
	{
		// The name is matched with LIKE, so % and _ inside it act as wildcards.
		String stmntGet = new StringBuilder("SELECT * FROM ")
						.append(factory.getSchema()).append(".")
						.append(mainTable)
						.append(" WHERE name like ?").toString();
	    Object[]  param = new Object[1];
	    param[0]        = name;

	    return (TariffGroup)factory.getSelectObject(new TariffGroup(factory), stmntGet, param);
	}
	
	
	/**
	 * Add a new Tariffgroup to this Tariffgroup
	 * 
	 * @return 		tariff group 
	 * @throws java.lang.Exception
	 * 
	 */
	public TariffGroup createTariffGroup() throws Exception
	{
		// tariffGroups() loads the stored children first, so the new group is appended to the list
		// read from the database.
		TariffGroup tariffgroup = new TariffGroup(this);
		tariffGroups().add(tariffgroup);
		return tariffgroup;
	}
	
	
	
	/**
	 * Get the tariffgroups of this tariffgroup
	 * 
	 * @return 		list of all tariffgroups
	 * @throws java.lang.Exception
	 * 
	 */
	public DBObjectList<TariffGroup> tariffGroups() throws Exception 
	{
		// Loaded once and then cached. reload() clears the cache.
		if (tariffGroupList==null){
			tariffGroupList = getAll(this);
		}
		return tariffGroupList;
	}
	
	/**
	 * Get array with all subtariffgroups.
	 * 
	 * @return 	ArrayList
	 * @throws java.lang.Exception
	 * 
	 */
	public ArrayList<TariffGroup> allSubTariffGroups() throws Exception{
		
		ArrayList<TariffGroup> list  = new ArrayList<TariffGroup>();
		
		DBObjectList<TariffGroup> groups = tariffGroups();
		TariffGroup tariffGroup = null;
		// Depth first, with each child followed by all of its descendants. Example: A has children
		// B and C, and B has child D; A.allSubTariffGroups() returns [B, D, C]. Each level queries
		// the database on first access. This relies on the parent links having no cycle.
		for (Iterator<TariffGroup> it = groups.iterator(); it.hasNext(); ){
			tariffGroup = it.next();
			list.add(tariffGroup);
			list.addAll(tariffGroup.allSubTariffGroups());
		}
		return list;
	}
	
	
	/**
	 * Add a new Tariff to this Tariffgroup
	 * 
	 * @return 		tariff 
	 * @throws java.lang.Exception
	 * 
	 */
	public Tariff createTariff() throws Exception
	{
		Tariff tariff = new Tariff(this);
		tariffs().add(tariff);
		return tariff;
	}
	
	
	/**
	 * Are there tariffs assigned which have been added so far or once being saved to the database.  
	 * 
	 * @param 		tariff
	 * 				tariff
	 * 				
	 * @return 		true, if the tariff has been found in this list
	 * @throws 		Exception 
	 * 
	 */
	public boolean containsTariff(Tariff tariff) throws Exception
	{
		boolean ret = false;
		Tariff    iTariff  = null;
		for (Iterator<Tariff> it=tariffs().iterator(); it.hasNext(); )
	    {
	      iTariff = it.next();
	      if (iTariff.equals(tariff))
	        {
	      	 ret = true;
	      	 break;
	        }
	    }			
		return ret;			
	}
	
	
	
	/**
	 * Get the tariffs of this tariffgroup
	 * 
	 * @return 		list of all tariffs
	 * @throws java.lang.Exception
	 * 
	 */
	public DBObjectList<Tariff> tariffs() throws Exception 
	{
		if (tariffList==null){
			tariffList = Tariff.getAll(this);
		}
		return tariffList;
	}
	
	
	/**
	 * Get list with all sublists. If sublist query is needed, 
	 * the respective sublist  has to be added to the super list. 
	 * 
	 * @return 		superlist 
	 * 
	 */
	public DBObjectList<DBObject> subList(){
		// The fields are used directly, so lists not loaded yet are not fetched here.
		subList = new DBObjectList<DBObject>();
		subList.addSub(tariffList);
		subList.addSub(tariffGroupList);
		return subList;
	}
	
	
	/**
	 * Store the object data in the database.
	 * If the object not exists in the database it will be inserted otherwise it will be updated 
	 * 
	 * @throws java.lang.Exception
	 * 
	 */
	public void store() throws Exception{
		super.store();		
	}
	
	/**
	 * Reload the object
	 * 
	 * @throws java.lang.Exception
	 * 
	 */
	public void reload() throws Exception{
		// Clear the cached lists before reloading, so the next tariffs() or tariffGroups() call
		// reads them again from the database.
		tariffList      = null;
		tariffGroupList = null;
		super.reload();
	}

	
	/**
	 * Create a copy of a TariffGroup for another factory.
	 * 
	 * @param 	targetFactory
	 * 						 Factory
	 * @return 				new tariffgroup
	 * @throws java.lang.Exception
	 * 
	 */
	public TariffGroup copy(DBFactory targetFactory) throws Exception{
		
		TariffGroup ret =  new TariffGroup(targetFactory);
		
		super.copy(ret,targetFactory);
		
		// Only non-static fields declared in TariffGroup are copied, and only those whose value is
		// a String, boxed number, Boolean, BigDecimal or byte[]. parentID comes back as a Long and
		// is copied. tariffList, tariffGroupList and iParent are not copied.
		Field[] fields 	      = TariffGroup.class.getDeclaredFields() ;
		Object  fieldValue    = null;
		for (int i=0;i<fields.length;i++) {      
			// Die statischen Felder nicht mitnehmen
			if (!Modifier.isStatic(fields[i].getModifiers())){
				fieldValue = fields[i].get(this);
				if ((fieldValue instanceof String)       || 
					(fieldValue instanceof Integer)      ||
					(fieldValue instanceof Long)         ||
					(fieldValue instanceof Boolean)      ||
					(fieldValue instanceof BigDecimal)	 ||
					(fieldValue instanceof Double)       || 
					(fieldValue instanceof Float)        || 
					(fieldValue instanceof byte[])) fields[i].set(ret,fieldValue);				
			}			
		}	
		
		// Mark the copy for insertion and as dirty, so storing it writes it through the target
		// factory.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;		
	}
	
	
//	 -- JSON

	/**
	 * Initialize tariffgroup with JSON object 
	 * 
	 */
	public void init(JSONObject j) {
		try{
			// Any exception is printed and stops the assignments at that point, so the fields
			// after it keep their old values.
			setStoreActionNotChecked(j.getIntNull ("storeaction"));
			id            = j.getLong   ("id");
			name          = j.getString ("name");
			description   = j.getString ("description");
			timeStamp     = j.getDate   ("timestamp").getTime();
			dbUserID      = j.getLongNull("dbuserid");
			parentID      = j.getLongNull("parentid");			
		}catch (Exception e){e.printStackTrace();}
	}

	/**
	 * Create JSON object with values of the object 
	 * 
	 */
	public JSONObject getJSON() {
	
		JSONObject j = new JSONObject();
		try{
			// The keys must match those read in init(JSONObject).
			j.put ("dbobjecttype"      , getObjectType ());
			j.put ("storeaction"       , getStoreAction());
			j.put ("id"                , getID());
			j.putNull ("name", getName());
			j.putNull("description", getDescription());
			j.put ("timestamp" , new Date(getTimeStamp()));
			j.put ("dbuserid"         , readID(owner, dbUserID));  
			j.put ("parentid"  , readID(iParent,parentID));
		}catch (Exception e){e.printStackTrace();}
		return j;
	}	
}
