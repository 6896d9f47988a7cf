/*
 * Stores a tree of report groups in the table named by mainTable, where each row holds a report
 * type and an optional parent group ID. Groups are loaded through the DBFactory select helpers.
 * Each group's child groups and reports are fetched lazily on first access and cached until reload
 * clears them. The parent and the report type are each held both as an object link and as a plain
 * ID: getters resolve the object from the ID on demand, and setters update both.
 */
package frontoffice.Database.Reporting;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class ReportGroup extends DBObject {

	static final long serialVersionUID = -7966192011489711790L;

	//Links
	private ReportGroup iParent = null;
	/**
	 * Cached report and child-group lists stay null until reports() or childs() first queries
	 * them, and reload resets them to null.
	 */
	private DBObjectList<Report> reportList = null;
	private DBObjectList<ReportGroup> groupList = null;

	int reportTypeID = 0;
	ReportType reportType = null;
	/**
	 * A value of 0 means no parent is known, so getParent only queries when the value is positive.
	 */
	long parentID = 0;
	/**
	 * Static, so every ReportGroup shares one generator, built with the factory of whichever
	 * instance asks for it first.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	public static String mainTable = "reportgroup";

	public ReportGroup(DBFactory f) throws Exception {
		super(f);
	}

	public ReportGroup(ReportType reportType) throws Exception {
		super(reportType.getDBFactory());
		this.reportType = reportType;
		reportTypeID = reportType.getType();
	}

	public ReportGroup(ReportGroup parent) throws Exception {
		super(parent.getDBFactory());
		this.iParent = parent;
		// A child built from a parent records the parent's ID, so insert and update write it as
		// ParentID.
		this.parentID = readID(parent);
	}

	public int getObjectType() {
		return 112;
	}

	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator == null)
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator;
	}

	public ReportGroup getParent() {
		// On a load failure the stack trace is printed and null is returned, the same as for a
		// top-level group.
		if (iParent == null && parentID > 0)
			try {
				iParent = get(parentID);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		return iParent;
	}
	
	public void setParent(ReportGroup parent){
		this.iParent=set(this.iParent, parent);
		this.parentID = readID(parent);
	}

	
	
	public String getMainTable() {
		return mainTable;
	}

	public int getReportTypeID() {
		return reportTypeID;
	}

	public ReportType getReportType() {
		// Resolved once from reportTypeID and then cached; setReportType replaces both the cache
		// and the ID.
		if (reportType == null)
			reportType = ReportType.get(getDBFactory(), reportTypeID);
		return reportType;
	}

	public void setReportType(ReportType reportType) {
		this.reportType=reportType;
		if (reportType != null ) 
			this.reportTypeID = reportType.getType(); 
		else
			this.reportTypeID=0;
	}

	public DBObject getNew() throws Exception {
		ReportGroup dbGroup = null;
		try {
			// The new instance keeps this group's parent link when there is one, so it lands under
			// the same parent.
			if (iParent == null)
				dbGroup = new ReportGroup(getDBFactory());
			else
				dbGroup = new ReportGroup(iParent);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return dbGroup;
	}

	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		// JDBC getInt and getLong return 0 for SQL NULL, so a top-level group ends up with
		// parentID 0 and reportTypeID 0 if the column is empty.
		reportTypeID = rs.getInt("ReportType");
		parentID = rs.getLong("ParentID");
	}

	/**
	 * The six placeholders bind in column order: the ID, Name, Description, TimeStamp, ParentID,
	 * ReportType.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " ("+mainTable
	+ "ID,Name,Description,TimeStamp"
	+ ",ParentID,ReportType)"
	+ " VALUES (?,?,?,?,?, ?)";
	public long insert() throws Exception {
		String stmnt = insertStmnt;
		Object[] param = new Object[] { id, name, description,
				getCurrentDate(), readID(iParent, parentID),
				new Integer(getReportType().getType()) };
		return executeInsert(stmnt, param);
	}

	static String updateStmnt = "UPDATE " + mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
	+ ",ReportType=?,ParentID=?" + " WHERE "+mainTable+"ID=?";
	public int update() throws Exception {
		String stmnt = updateStmnt;
		// The order here differs from insert: ReportType comes before ParentID, and id is last
		// because it fills the WHERE clause.
		Object[] param = new Object[] { name, description,
				new Date(timeStamp), new Integer(getReportType().getType()),
				(readID(iParent, parentID)),id };
		return executeUpdate(stmnt, param);
	}

	static public DBObjectList<ReportGroup> getAll(DBFactory factory)
	throws Exception {
		// Selects only top-level groups, those whose parentid is null, sorted by name.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "."
		+ mainTable + " where parentid is null order by name";
		Object[] param = new Object[] {};
		return factory.getSelect(ReportGroup.class, new ReportGroup(factory),
				stmnt, param);
	}

	static public DBObjectList<ReportGroup> getAll(ReportType reportType)
	throws Exception {
		DBFactory factory = reportType.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "."
		+ mainTable + " where reporttype=? and parentid is null order by name";
		Object[] param = new Object[] { new Integer(reportType.getType()) };
		return factory.getSelect(ReportGroup.class,
				new ReportGroup(reportType), stmnt, param);
	}

	/**
	 * Lists the direct children of this group, using this instance as the select template.
	 */
	public DBObjectList<ReportGroup> getAll() throws Exception {
		String stmnt = "SELECT * FROM " + getDBFactory().getSchema() + "."
		+ mainTable + " where parentid is not null and parentID=?"
		+ " order by name";
		Object[] param = new Object[] { new Long(getID()) };
		return getDBFactory().getSelect(ReportGroup.class, this, stmnt, param);
	}

	static public ReportGroup get(DBFactory factory, long pId)
	throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema()
		+ "." + mainTable
		+ " WHERE ReportGroupID=?";
		Object[] param = new Object[] { new Long(pId) };
		ReportGroup g = (ReportGroup) factory.getSelectObject(
				new ReportGroup(factory), stmntGet, param);
		return g;
	}

	public ReportGroup get(long pId) throws Exception {
		String stmntGet = "SELECT * FROM " + getDBFactory().getSchema()
		+ "." + mainTable
		+ " WHERE ReportGroupID=?";
		Object[] param = new Object[] { new Long(pId) };
		return (ReportGroup) getDBFactory().getSelectObject(this, stmntGet,
				param);
	}

	static public ReportGroup find(DBFactory factory, String name)
	throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema()
		+ "." + mainTable
		+ " WHERE upper(name) like upper(?)";
		Object[] param = new Object[] { name };
		return (ReportGroup) factory.getSelectObject(new ReportGroup(factory),
				stmntGet, param);
	}

	public DBObjectList<ReportGroup> childs() throws Exception {
		if (groupList == null)
			groupList = getAll();
		return groupList;
	}

	public Report createReport() throws Exception {
		// The new report is added to reports(), which first loads the cached list from the
		// database if needed.
		Report report = getReportType().createReport();
		report.setReportGroup(this);
		reports().add(report);
		return report;
	}

	public DBObjectList<Report> reports() throws Exception {
		if (reportList == null)
			reportList = Report.getAll(this);
		return reportList;
	}

	public void reloadReports() throws Exception{
		reportList=Report.getAll(this);
	}
	
	public ReportGroup createChild() throws Exception {
		// The child inherits this group's report type and is appended to the cached child list,
		// but it is not stored here.
		ReportGroup child = new ReportGroup(this);
		child.setReportType(getReportType());
		childs().add(child);
		return child;

	}

	public boolean containsReport(Report report) throws Exception {
		boolean ret = false;
		Iterator it = reports().iterator();
		Report current = null;
		// A linear scan with equals that stops at the first match.
		while (it.hasNext() && !ret) {
			current = (Report) it.next();
			if (current.equals(report))
				ret = true;
		}
		return ret;
	}
	
	
	public ArrayList<ReportGroup> allSubGroups() throws Exception{
		// Depth-first pre-order that excludes this group. For example, with children B (which has
		// child C) and D, the result is [B, C, D].
		ArrayList<ReportGroup> list=new ArrayList<ReportGroup>();
		ReportGroup g=null;
		Iterator it=childs().iterator();
		while(it.hasNext()){
			g=(ReportGroup)it.next();
			list.add(g);
			list.addAll(g.allSubGroups());
		}
		return list;
	}
	
	public ArrayList<ReportGroup> parentGroups(){
		ArrayList<ReportGroup> list=new ArrayList<ReportGroup>();
		// Walks from this group up to the root. For example, C under B under A gives [C, B, A].
		list.add(this);
		if (getParent()!=null) list.addAll(getParent().parentGroups());
		return list;
	}
	
	
	/**
	 * Combines only the lists already cached: it never triggers a load, so unloaded children or
	 * reports are left out.
	 */
	public DBObjectList<DBObject> subList() {
		subList = new DBObjectList<DBObject>();
		subList.addSub(groupList);
		subList.addSub(reportList);
		return subList;
	}

	// groups with ids 1 to 3 are never stored
	public void store() throws Exception{
		// New objects with id 0 are stored. An id of 2 is skipped, while 4 is stored.
		if (getid()==0 || getid()>3) super.store();
	}
	
	public void storeCopy() throws Exception{
		// Bypasses the id guard in store.
		super.store();
	}
	
	
	public void reload() throws Exception {
		groupList = null;
		reportList = null;
		super.reload();
	}
	
	public ReportGroup copy(DBFactory targetFactory) throws Exception {
		ReportGroup ret = new ReportGroup(targetFactory);
		super.copy(ret, targetFactory);

		// copy the non-static simple value fields by reflection
		Field[] fields = ReportGroup.class.getDeclaredFields();
		Object value = null;
		for (int i = 0; i < fields.length; i++) {
			value = fields[i].get(this);
			if (!Modifier.isStatic(fields[i].getModifiers())
					&& ((value instanceof String) || (value instanceof Integer)
							|| (value instanceof Long)
							|| (value instanceof Boolean)
							|| (value instanceof BigDecimal)
							|| (value instanceof java.lang.Double) || (value instanceof java.lang.Float)))
				fields[i].set(ret, value);
		}
		// The copy is marked for insertion and as dirty, so storing it writes a new row through
		// the target factory.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}

	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			this.id = j.getLong("id");
			this.name = j.getString("name");
			this.description = j.getString("description");
			this.timeStamp = j.getDate("timestamp").getTime();
			
			this.reportTypeID = j.getIntNull("reporttype");
			this.parentID = j.getLongNull("parentid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));

			j.put("reporttype", getReportType().getType());
			// Writes the same parent ID that insert and update would send.
			j.put("parentid", readID(iParent, parentID));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}

	public boolean hasReports() throws Exception{
		
		// True if this group or any descendant has at least one report. The search stops at the
		// first group that has one.
		boolean ret=false;
		if(reports().size()>0) ret=true;
		if(!ret){
			ReportGroup g=null;
			Iterator iterator = childs().iterator();
			while(iterator.hasNext() && !ret){
				g=(ReportGroup)iterator.next();
				ret=g.hasReports();
			}
			
		}
		return ret;
	}
	
}
