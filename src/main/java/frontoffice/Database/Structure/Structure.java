/*
 * Maps rows of the structure table to a tree of Structure nodes, each linked to its parent through
 * parentID and a parent object loaded on demand. A node attaches channels, measure positions and
 * meters through StructureDataSource records. Most aggregation methods (sums, time series, meter
 * counts, HT/NT values, contracts, devices, events) walk those sources, and some also recurse into
 * child nodes. Related lists are loaded on first access and cached in fields until reload or a
 * clear method resets them, and some getters also write to the database. Persistence uses fixed
 * insert and update statements whose parameter order matches their column lists, plus JSON
 * conversion and a reflective copy into another factory.
 */
package frontoffice.Database.Structure;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.Balance.Balance;
import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Common.FODocument;
import frontoffice.Database.Common.ObjectInfo;
import frontoffice.Database.Common.Picture;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.DataRow;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.DataCollector;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MPFormula;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.HTNTValue;
import frontoffice.Util.MeterCountValue;
import frontoffice.Util.TimeValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Beschreibung: Schnittstellenbeschreibung zu structure
 **/
public class Structure extends DBRightObject {

	/**
	 * Cache behind structureDataSources(); null means not loaded yet. It is reset by reload, and
	 * subList hands it on as it stands without loading it.
	 */
	private DBObjectList<StructureDataSource> structureDataSourceList = null;

	/**
	 * Cache of the direct children returned by getAll(); null means not loaded. clearChilds and
	 * reload reset it, and createChild appends to it.
	 */
	private DBObjectList<Structure> childList = null;

	/**
	 * Cache filled by visualElements() and appended to by createVisualElement; reload does not
	 * reset this field.
	 */
	private DBObjectList<VisualElement> visualElementList = null;

	private DBObjectList<StructureRatioRel> structureRatioRelList = null;

	private DBObjectList<StructureFODocumentRel> structureFODocumentRelList = null;

	/**
	 * The contact fields start as empty strings, but init(ResultSet) assigns getString results
	 * directly, so they become null when the column is SQL NULL.
	 */
	protected String street = "";

	protected String city = "";

	protected String postalCode = "";

	protected String state = "";

	protected String telephone = "";

	protected String fax = "";

	protected String email = "";

	protected String firstName = "";

	protected String lastName = "";

	protected String firma = "";

	protected int visualType = 0;

	/**
	 * Package-private flag, stored in the Visible column and exported as "visible" in JSON.
	 */
	boolean visible = false;

	/**
	 * Static, so every Structure shares one generator, built lazily with the factory of whichever
	 * instance first calls getKeyGenerator.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	static final long serialVersionUID = 5747084325751630643L;

	public static String mainTable = "structure";

	// CONTRUCTORS AND KEY GENERATOR

	public Structure(DBFactory f) throws Exception {
		super(f);
	}

	/**
	 * Records the parent both as an object and as its id, so insert and update write the right
	 * ParentID even before the parent is reloaded.
	 */
	public Structure(Structure parent) throws Exception {
		super(parent.getDBFactory());
		iParent = parent;
		parentID = readID(parent);
	}

	/**
	 * Lazy creation without synchronisation; later calls reuse the first generator whatever their
	 * own factory is.
	 */
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator == null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		}
		return keyGenerator;
	}

	// ----------
	// ------ ATTRIBUTES
	// ----------

	private String importName = null;

	/**
	 * Numeric type code that createChild copies from parent to child.
	 */
	int type = 0;

	/**
	 * The id loaded from the row; the matching object iGradTag is loaded only when getGradTag
	 * needs it, and both are passed to readID when writing.
	 */
	long gradTagID = 0;

	GradTag iGradTag = null;

	/**
	 * Default of 15 * 60 = 900, which insert and update write unless setPeriod or a loaded row
	 * changes it.
	 */
	int period = 15 * 60;

	int posX = 0;

	int posY = 0;

	String reportHead = null;

	String reportFeed = null;

	String webURL = null;

	boolean showGradTag = false;

	// ----------
	// ------ SOME GET AND SET METHODES
	// ----------

	public String getImportName() {
		// A null or blank import name falls back to the structure name, and that name is written
		// back into the field, so a later insert or update stores it.
		if ((importName == null) || (importName.trim().length() == 0)) {
			importName = name;
		}
		return importName;
	}

	public void setImportName(String importName) {
		this.importName = setNullOK(this.importName, importName);
	}
	/**
	 * @return the webURL
	 */
	public String getWebURL() {
		// Normalises null or whitespace-only values to "" and keeps that in the field, so callers
		// never get null here.
		if ((webURL == null) || (webURL.trim().length() == 0)) {
			webURL = "";
		}
		return webURL;
	}
	/**
	 * @param webURL the webURL to set
	 */
	public void setWebURL(String webURL) {
		this.webURL = setNullOK(this.webURL, webURL);
	}

	// PARENT

	long parentID = 0;

	Structure iParent = null;

	/**
	 * 
	 * @return Structure
	 */
	public Structure getParent() {
		// Loads the parent by parentID on first use; a failed lookup is printed and null is
		// returned, and the next call tries the lookup again.
		if (iParent == null) {
			try {
				iParent = Structure.get(getDBFactory(), parentID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iParent;
	}

	public DBRightObject getParentRightObject() {
		return getParent();
	}

	/**
	 * 
	 * @param parent
	 */
	public void setParent(Structure parent) {
		// Both the cached object and the id are replaced; readID supplies the id for the new
		// parent.
		iParent = this.set(this.iParent, parent);
		parentID = this.readID(parent);
	}

	/**
	 * @return the reportHead
	 */
	public String getReportHead() {
		return reportHead;
	}

	/**
	 * @param reportHead the reportHead to set
	 */
	public void setReportHead(String reportHead) {
		this.reportHead = setNullOK(this.reportHead, reportHead);
	}

	/**
	 * @return the reportFeed
	 */
	public String getReportFeed() {
		return reportFeed;
	}

	/**
	 * @param reportFeed
	 *            the reportFeed to set
	 */
	public void setReportFeed(String reportFeed) {
		this.reportFeed = setNullOK(this.reportFeed, reportFeed);
	}

	// IMAGE

	long pictureID = 0;

	Picture iPicture = null;
	
	/**
	 * 
	 * @return Picture
	 */
	public Picture getPicture() {
		// Same lazy pattern as getParent: the picture is loaded by pictureID on first call and
		// errors leave the cache null.
		if (iPicture == null) {
			try {
				iPicture = Picture.get(getDBFactory(), pictureID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iPicture;
	}

	/**
	 * Setting the picture to null deletes the previous picture.
	 */
	public void setPicture(Picture picture) {
		// The old picture must be fetched before pictureID is cleared, because getPicture loads by
		// that id; after the reset it could no longer be found to be deleted.
		Picture p = null;
		if(picture==null){
			p = getPicture();
		}
		iPicture = this.set(this.iPicture, picture);
		pictureID = this.readID(picture);
		// Only a null argument triggers deletion; replacing one picture with another leaves the
		// old picture record in place.
		if((picture == null)&&(p!=null)){
			try {
				p.forceDelete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * @return the gradTag
	 */
	public GradTag getGradTag() {
		// Loads this node's own grad tag lazily, then falls back up the parent chain when none is
		// set. For example, a child with no tag under a parent with tag G returns G.
		if(iGradTag == null){
			try {
				iGradTag = GradTag.get(getDBFactory(), gradTagID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if((iGradTag==null)&&(getParent()!=null)){
			return getParent().getGradTag();
		}else{
			return iGradTag;
		}
	}
	/**
	 * @param gradTag the gradTag to set
	 */
	public void setGradTag(GradTag gradTag) {
		this.iGradTag = this.set(this.iGradTag, gradTag);
		gradTagID = this.readID(gradTag);
	}
	/**
	 * @return the showGradTag
	 */
	public boolean isShowGradTag() {
		return showGradTag;
	}
	/**
	 * @param showGradTag the showGradTag to set
	 */
	public void setShowGradTag(boolean showGradTag) {
		this.showGradTag = set(this.showGradTag, showGradTag);
	}
	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}
	/**
	 * @param visible the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = set(this.visible, visible);
	}

	long subPictureID = 0;

	Picture iSubPicture = null;

	/**
	 * 
	 * @return Picture
	 */
	public Picture getSubPicture() {
		if (iSubPicture == null) {
			try {
				iSubPicture = Picture.get(getDBFactory(), subPictureID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iSubPicture;
	}

	/**
	 * 
	 * @param picture
	 */
	public void setSubPicture(Picture picture) {
		this.iSubPicture = this.set(this.iSubPicture, picture);
		subPictureID = this.readID(picture);
	}

	// end IMAGE

	/**
	 * @return the visualType
	 */
	public int getVisualType() {
		return visualType;
	}

	/**
	 * @param visualType
	 *            the visualType to set
	 */
	public void setVisualType(int visualType) {
		this.visualType = set(this.visualType, visualType);
	}

	// ----------
	// ------ DBOBJECT ROUTINES
	// ----------
	/**
	 * Implement common type key for right manager object.
	 */
	public int getObjectType() {
		return 58;
	}

	/**
	 * 
	 * @return String
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * 
	 * @param street
	 */
	public void setStreet(String street) {
		this.street = set(this.street, street);
	}

	/**
	 * 
	 * @return String
	 */
	public String getEMail() {
		return email;
	}

	/**
	 * 
	 * @param pEMail
	 */
	public void setEMail(String pEMail) {
		this.email = set(this.email, pEMail);
	}

	/**
	 * 
	 * @return String
	 */
	public String getFirma() {
		return firma;
	}

	/**
	 * 
	 * @param firma
	 */
	public void setFirma(String firma) {
		this.firma = set(this.firma, firma);
	}

	/**
	 * 
	 * @return String
	 */
	public String getPostalCode() {
		return postalCode;
	}

	/**
	 * 
	 * @param postalCode
	 */
	public void setPostalCode(String postalCode) {
		this.postalCode = set(this.postalCode, postalCode);
	}

	/**
	 * 
	 * @return String
	 */
	public String getCity() {
		return city;
	}

	/**
	 * 
	 * @param city
	 */
	public void setCity(String city) {
		this.city = set(this.city, city);
	}

	/**
	 * 
	 * @return String
	 */
	public String getFax() {
		return fax;
	}

	/**
	 * 
	 * @param fax
	 */
	public void setFax(String fax) {
		this.fax = set(this.fax, fax);
	}

	/**
	 * 
	 * @return String
	 */
	public String getTelephone() {
		return telephone;
	}

	/**
	 * 
	 * @param telephone
	 */
	public void setTelephone(String telephone) {
		this.telephone = set(this.telephone, telephone);
	}

	/**
	 * 
	 * @return String
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * 
	 * @param firstName
	 */
	public void setFirstName(String firstName) {
		this.firstName = set(this.firstName, firstName);
	}

	/**
	 * 
	 * @return String
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * 
	 * @param lastName
	 */
	public void setLastName(String lastName) {
		this.lastName = set(this.lastName, lastName);
	}

	/**
	 * 
	 * @return int
	 */
	public int getType() {
		return type;
	}

	/**
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = set(this.type, type);
	}

	/**
	 * 
	 * @return int
	 */
	public int getPeriod() {
		return period;
	}

	/**
	 * 
	 * @param period
	 */
	public void setPeriod(int period) {
		this.period = set(this.period, period);
	}

	/**
	 * 
	 * @return int
	 */
	public int getPosX() {
		return posX;
	}

	/**
	 * 
	 * @param posX
	 */
	public void setPosX(int posX) {
		this.posX = set(this.posX, posX);
	}

	/**
	 * 
	 * @return int
	 */
	public int getPosY() {
		return posY;
	}

	/**
	 * 
	 * @param posY
	 */
	public void setPosY(int posY) {
		this.posY = set(this.posY, posY);
	}

	// ----------
	// ------ DATA METHODES
	// ----------

	public String getMainTable() {
		return mainTable;
	}

	/**
	 * Returns a fresh instance with the same parent object as this one, or a parentless instance
	 * on the same factory. SQLException and DBException are printed and yield null, while other
	 * exceptions propagate.
	 */
	public DBObject getNew() throws Exception {
		Structure structure = null;
		try {
			if (iParent != null) {
				structure = new Structure(iParent);
			} else {
				structure = new Structure(getDBFactory());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return structure;
	}

	/**
	 * Column names must match the structure table. getString and getLong turn SQL NULL into null
	 * and 0 respectively, so a root node gets parentID 0.
	 */
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		street = rs.getString("Street");
		city = rs.getString("City");
		postalCode = rs.getString("PostalCode");
		state = rs.getString("State");
		telephone = rs.getString("Telephone");
		fax = rs.getString("Fax");
		email = rs.getString("Email");
		firstName = rs.getString("FirstName");
		lastName = rs.getString("LastName");
		firma = rs.getString("Firma");
		parentID = rs.getLong("ParentID");
		pictureID = rs.getLong("PictureID");
		subPictureID = rs.getLong("SubPictureID");
		period = rs.getInt("Period");
		type = rs.getInt("type");
		posX = rs.getInt("PosX");
		posY = rs.getInt("PosY");
		visualType = rs.getInt("VisualType");
		visible = rs.getBoolean("Visible");
		reportHead = rs.getString("ReportHead");
		reportFeed = rs.getString("ReportFeed");
		importName = rs.getString("ImportName");
		gradTagID = rs.getLong("GradTagID");
		showGradTag = rs.getBoolean("ShowGradTag");
		webURL = rs.getString("WebURL");
	}

	/**
	 * Thirty columns and thirty placeholders, written in six groups of five; the order here fixes
	 * the order of the param array in insert.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable
			+ "ID," + "Name," + "Description," + "TimeStamp," + "Street,"
			+ "City," + "PostalCode," + "State," + "TelePhone," + "Fax,"
			+ "EMail," + "FirstName," + "LastName," + "DBUserID," + "Firma,"
			+ "parentID," + "type,"  + "period," + "PictureID,"
					+ "PosX," + "PosY," + "SubPictureID," + "VisualType,"
					+ "Visible," + "ReportHead," + "ReportFeed," + "ImportName,"	+ "GradTagID,"	+ "ShowGradTag,"+ "WebURL)"
					+ " VALUES (?,?,?,?,?," + " ?,?,?,?,?," + " ?,?,?,?,?,"
					+ " ?,?,?,?,?," + " ?,?,?,?,?," + " ?,?,?,?,?)";

	/**
	 * Param index i binds column i of insertStmnt, so adding a column means growing the array and
	 * keeping both lists in step.
	 */
	public long insert() throws Exception {
		String stmnt = insertStmnt;
		Object[] param = new Object[30];
		param[0] = new Long(id);
		param[1] = name;
		param[2] = description;
		// Insert stamps the row with the current date, whereas update writes the timeStamp value
		// held in the object.
		param[3] = getCurrentDate();
		param[4] = street;
		param[5] = city;
		param[6] = postalCode;
		param[7] = state;
		param[8] = telephone;
		param[9] = fax;
		param[10] = email;
		param[11] = firstName;
		param[12] = lastName;
		// readID gets both the loaded object and the stored id for each reference column, here the
		// owner; the same pattern binds parent, pictures and grad tag.
		param[13] = readID(owner, dbUserID);
		param[14] = firma;
		param[15] = this.readID(iParent, parentID);
		param[16] = new Integer(type);
		param[17] = new Integer(period);
		param[18] = this.readID(iPicture, pictureID);
		param[19] = new Integer(posX);
		param[20] = new Integer(posY);
		param[21] = this.readID(iSubPicture, subPictureID);
		param[22] = new Integer(visualType);
		param[23] = new Boolean(visible);
		param[24] = reportHead;
		param[25] = reportFeed;
		param[26] = importName;
		param[27] = this.readID(iGradTag, gradTagID);
		param[28] = new Boolean(showGradTag);
		param[29] = webURL;
		return executeInsert(stmnt, param);
	}

	/**
	 * Twenty-nine SET columns followed by the WHERE id, giving thirty parameters; unlike the
	 * insert, the id is the last parameter and not the first.
	 */
	static String updateStmnt = "UPDATE " + mainTable
			+ " SET NAME=?,DESCRIPTION=?,TimeStamp=? " + ",Street=?,City=?,"
			+ "PostalCode=?,State=?" + ","
			+ "TelePhone=?,Fax=?,EMail=?,FirstName=?,"
			+ "LastName=?,DBUserID=?,Firma=?,ParentID=?," + "type=?," + "period=?," + "PictureID=?," + "PosX=?,PosY=?,"
			+ "SubPictureID=?,VisualType=?,Visible=?,ReportHead=?,ReportFeed=?,ImportName=?,GradTagID=?,ShowGradTag=?,WebURL=?" + " WHERE " + mainTable
					+ "ID=?";

	public int update() throws Exception {
		String stmnt = updateStmnt;
		Object[] param = new Object[30];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = street;
		param[4] = city;
		param[5] = postalCode;
		param[6] = state;
		param[7] = telephone;
		param[8] = fax;
		param[9] = email;
		param[10] = firstName;
		param[11] = lastName;
		param[12] = readID(owner, dbUserID);
		param[13] = firma;
		param[14] = readID(iParent, parentID);
		param[15] = new Integer(type);
		param[16] = new Integer(period);
		param[17] = readID(iPicture, pictureID);
		param[18] = new Integer(posX);
		param[19] = new Integer(posY);
		param[20] = readID(iSubPicture, subPictureID);
		param[21] = new Integer(visualType);
		param[22] = new Boolean(visible);
		param[23] = reportHead;
		param[24] = reportFeed;
		param[25] = importName;
		param[26] = readID(iGradTag, gradTagID);
		param[27] = new Boolean(showGradTag);
		param[28] = webURL;
		// The last parameter binds the WHERE clause, so it must remain the final entry.
		param[29] = new Long(this.id);
		return executeUpdate(stmnt, param);
	}

	public static DBObjectList<Structure> getAll(DBFactory factory)
	throws Exception {
		// Returns root structures only (parentid is null), sorted by name, last name, first name
		// and city, loaded through getSelect.
		String stmnt = "SELECT * FROM " +factory.getSchema()+"."+ mainTable
		+ " where parentid is null "  + "order by name,lastName,FirstName,city";
		Object[] param = new Object[0];
		return factory.getSelect(
				Structure.class, new Structure(factory), stmnt,
				param);
	}

	public static DBObjectList<Structure> getAllList(DBFactory factory)
	throws Exception {
		String stmnt = "SELECT * FROM " +factory.getSchema()+"."+ mainTable + " order by name,lastName,FirstName,city";
		Object[] param = new Object[0];
		return factory.getSelect(
				Structure.class, new Structure(factory), stmnt,
				param);
	}

	/**
	 * Same root query as getAll(DBFactory), but loaded through the factory's getSelectAll instead
	 * of getSelect.
	 */
	public static DBObjectList<Structure> getAllRoot(DBFactory factory)
	throws Exception {
		String stmnt = "SELECT * FROM " +factory.getSchema()+"."+ mainTable
		+ " where parentid is null "  + "order by name,lastName,FirstName,city";
		Object[] param = new Object[0];
		return factory.getSelectAll(
				Structure.class, new Structure(factory), stmnt,
				param);
	}

	public static DBObjectList<Structure> getAllRel(Device device)
	throws Exception {
		DBFactory factory = device.getDBFactory();
		// Joins structure to structuredatasource and channel to find every structure that has a
		// data source on any channel of the device. distinct removes repeats when several sources
		// match.
		String stmnt = "SELECT distinct a.* FROM "+factory.getSchema()+"."
		+ mainTable
		+ " a,"+
		factory.getSchema()+"."+"structuredatasource ad,"+factory.getSchema()+"."+"channel c"
		+ " where c.deviceid=? "
		+ " and c.channelid=ad.channelid "
		+ " and ad.structureid=a.structureid"
		+ " order by a.name,a.lastName,a.FirstName,a.city";
		Object[] param = new Object[1];
		param[0] = device.getID();
		return factory.getSelect(
				Structure.class, new Structure(factory), stmnt,
				param);
	}

	public static DBObjectList<Structure> getAllRel(Channel channel)
	throws Exception {
		DBFactory factory = channel.getDBFactory();
		// Structures with at least one data source on the given channel; the channel join only
		// checks that the channel exists.
		String stmnt = "SELECT distinct a.* FROM "+factory.getSchema()+"."
		+ mainTable
		+ " a,"+
		factory.getSchema()+"."+"structuredatasource ad,"+factory.getSchema()+"."+"channel c"
		+ " where c.channelid=? "
		+ " and c.channelid=ad.channelid "
		+ " and ad.structureid=a.structureid"
		+ " order by a.name,a.lastName,a.FirstName,a.city";
		Object[] param = new Object[1];
		param[0] = channel.getID();
		
		return factory.getSelect(Structure.class, new Structure(factory), stmnt, param);
	}
	
	public static DBObjectList<Structure> getAllRel(MeasurePos measurePos)
	throws Exception {
		DBFactory factory = measurePos.getDBFactory();
		// Structures that have a data source on the given measure position, matched directly on
		// structuredatasource.measureposid.
		String stmnt = "SELECT distinct a.* FROM "+factory.getSchema()+"."
		+ mainTable
		+ " a,"+
		factory.getSchema()+"."+"structuredatasource ad"
		+ " where ad.measureposid=? "
		+ " and ad.structureid=a.structureid"
		+ " order by a.name,a.lastName,a.FirstName,a.city";
		
		Object[] param = new Object[1];
		param[0] = measurePos.getID();
		
				return factory.getSelect(
						Structure.class, new Structure(factory), stmnt,
						param);
	}

	public static DBObjectList<Structure> getAll(Channel channel)
	throws Exception {
		DBFactory factory = channel.getDBFactory();
		// Same rows as getAllRel(Channel), with the joins written in a different order.
		String stmnt = "SELECT distinct a.* FROM "+factory.getSchema()+"."
		+ mainTable
		+ " a"+","
		+factory.getSchema()+"."+"channel c"+","
		+factory.getSchema()+"."+"structuredatasource s"
		+ " where a.structureid=s.structureid "
		+ " and s.channelid=c.channelid"
		+ " and c.channelid=?" 
	    + " order by a.name,a.lastName,a.FirstName,a.city";
		Object[] param = new Object[1];
		param[0] = channel.getID();
		
		return factory.getSelect(
						Structure.class, new Structure(factory), stmnt,
						param);
	}
	
	public static DBObjectList<Structure> getAll(MeasurePos measurePos)
	throws Exception {
		DBFactory factory = measurePos.getDBFactory();
		// Structures linked to the measure position through a data source, joined through the
		// measurePos table.
		String stmnt = "SELECT distinct a.* FROM "+factory.getSchema()+"."
		+ mainTable
		+ " a"+","
		+factory.getSchema()+"."+"measurePos c"+","
		+factory.getSchema()+"."+"structuredatasource s"
		+ " where a.structureid=s.structureid "
		+ " and s.measurePosid=c.measurePosid"
		+ " and c.measurePosid=?" 
	    + " order by a.name,a.lastName,a.FirstName,a.city";
		
		Object[] param = new Object[1];
		param[0] = measurePos.getID();
		
		return factory.getSelect(
						Structure.class, new Structure(factory), stmnt,
						param);
	}

	public static Structure get(DBFactory factory, long pId) throws Exception {
		// Looks up a single structure by primary key through getSelectObject.
		String stmntGet = "SELECT * FROM " +factory.getSchema()+"."
		+ mainTable +" WHERE StructureID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		Structure structure = (Structure) factory.getSelectObject(
				new Structure(factory), stmntGet, param);
		return structure;
	}

	public DBObjectList<Structure> getAll() throws Exception {
		// Direct children of this node. The template is built with this as parent, and getNew on
		// such a template produces instances that share this parent object.
		String stmnt2 = "SELECT * FROM " +getDBFactory().getSchema()+"."
		+ mainTable
		+ " where parentid is not null and parentID=?"
		+ " order by name,lastName,FirstName,city";
		Object[] param2 = new Object[1];
		param2[0] = getID();
		 DBObjectList<Structure> list = getDBFactory().getSelect(
								Structure.class, new Structure(this), stmnt2,
								param2);
		return list;
	} 

	public DBObjectList<Structure> getAllIgnoreRight() throws Exception {
		// Same child query as getAll(), loaded through getSelectAll; allChilds uses it to walk the
		// subtree.
		String stmnt2 = "SELECT * FROM " +getDBFactory().getSchema()+"."
		+ mainTable
		+ " where parentid is not null and parentID=?"
		+ " order by name,lastName,FirstName,city";
		Object[] param2 = new Object[1];
		param2[0] = getID();
		return getDBFactory()
		.getSelectAll(Structure.class, new Structure(this),
				stmnt2, param2);
	}

	public DBObjectList<Structure> getAllIgnoreRight(Channel channel)
	throws Exception {
		// Structures having a data source on the given channel; this instance is passed as the
		// template, so getNew gives results this node's parent.
		String stmnt2 = "SELECT s.* FROM " +getDBFactory().getSchema()+"."
		+ mainTable
		+ " s,"+
		getDBFactory().getSchema()+"."+"structuredatasource d"
		+ " where s.structureID= d.structureid "
		+ " and (d.channelid is not null and d.channelid=?)"
		+ " order by name,lastName,FirstName,city";
		Object[] param2 = new Object[1];
		param2[0] = channel.getID();
		DBObjectList<Structure> list = getDBFactory()
		.getSelectAll(Structure.class, this,
				stmnt2, param2);
		return list;
	}

	public ArrayList<Integer> contractTypes() throws Exception {
		// Distinct contract types reachable from this structure's data sources, either through
		// channel-contract relations or through measure-position-contract relations. UNION merges
		// the two halves without duplicates, and both placeholders take this structure's id.
		String stmntGet = "select distinct c.type from structuredatasource s,channelcontractrel cr,contract c "
		+ " where s.channelid=cr.channelid " + " and cr.contractid=c.contractid "
		+ " and s.structureid=?"
		+" union " 
			+ " select distinct c.type from structuredatasource s,mpcontractrel mr,contract c "
			+ " where s.measureposid=mr.measureposid " 
		    + " and s.structureid=?"
			+ " and mr.contractid=c.contractid";
		Object[] param = new Object[2];
		param[0] = getID();
		param[1] = getID();
		ArrayList<Integer> ret = getDBFactory().getIntegerSelect(stmntGet,
				param);
		return ret;
	}

	public static Structure find(DBFactory factory, String name) throws Exception {
		// Case-insensitive LIKE, so % and _ in the argument act as wildcards; getSelectObject
		// yields a single structure.
		String stmntGet = "SELECT * FROM " +factory.getSchema()+"."
		+ mainTable +
		" WHERE upper(name) like upper(?)";
		Object[] param = new Object[1];
		param[0] = name;
		Structure structure = (Structure) factory.getSelectObject(
				new Structure(factory), stmntGet, param);
		return structure;
	}

	public static Structure findByImportName(DBFactory factory, String importName)
	throws Exception {
		// Same case-insensitive LIKE match as find, applied to the importName column.
		String stmntGet = "SELECT * FROM " +factory.getSchema()+"."
		+ mainTable + " WHERE upper(importName) like upper(?)";
		Object[] param = new Object[1];
		param[0] = importName;
		return (Structure) factory.getSelectObject(
				new Structure(factory), stmntGet, param);
	}

	/**
	 * 
	 * @param factory
	 * @return Structure
	 * @throws Exception
	 */
	public static Structure getDefault(DBFactory factory) throws Exception {
		// Looks up the structure whose name matches the literal Default through LIKE.
		String stmntGet = "SELECT * FROM " +factory.getSchema()+"."
		+ mainTable
		+ " WHERE Name like ?";
		Object[] param = new Object[1];
		param[0] = new String("Default");
		Structure structure = (Structure) factory.getSelectObject(
				new Structure(factory), stmntGet, param);
		return structure;
	}

	// FACTORY --------------Measurepos, StructureDataSource, Strat tree
	// -----------------------

	/**
	 * 
	 * @return MeasurePos
	 * @throws Exception
	 */
	public MeasurePos createMeasurePos(Medium medium) throws Exception {
		// The new measure position is not added to any list here, and measurePosList stays as it
		// is.
		MeasurePos measurePos = new MeasurePos(this, medium);
		return measurePos;
	}

	/**
	 * Cache for measurePoss(); createStructureDataSource, reload and reloadMeasurePoss set it back
	 * to null.
	 */
	DBObjectList<MeasurePos> measurePosList = null;
	
	public DBObjectList<MeasurePos> measurePoss() throws Exception {
		// On first call, builds the distinct list of measure positions referenced by this node's
		// data sources, then checks every position that MeasurePos.getAll returns for this
		// structure. Positions no data source references are deleted or reassigned, so this getter
		// can change the database.
		if(measurePosList == null){
			measurePosList = new DBObjectList<MeasurePos>();
			for(StructureDataSource s:structureDataSources()){
				if((s.getMeasurePos()!=null)&&(!this.measurePosList.contains(s.getMeasurePos()))) {
					measurePosList.add(s.getMeasurePos());
				}			
			}
			// Positions owned by this structure but used by no data source; each is handled once
			// and removed from the list.
			DBObjectList<MeasurePos> toDelete = new DBObjectList<MeasurePos>();
			for(MeasurePos m: MeasurePos.getAll(this)) {
				if(!measurePosList.contains(m)){
					Debug.p("TO DELETE "+m.getName());
					toDelete.add(m);
				}
			}
			MeasurePos measurePos = null;
			while(toDelete.size()>0){
				measurePos = toDelete.get(0);
				// Decision order: with no related objects the position is deleted; otherwise it
				// moves to its first related structure, or else to its first related address, or
				// else to the net of its first related measure position.
				if(measurePos.relObjects().size() == 0){
					measurePos.forceDelete();
				}else if(measurePos.relStructures().size()>0){
					measurePos.setStructure(measurePos.relStructures().get(0));
					measurePos.store();
				}else if(measurePos.relAddresses().size()>0){
					measurePos.setStructure(null);
					measurePos.setAddress(measurePos.relAddresses().get(0));
					measurePos.store();
				}else if(measurePos.relMeasurePoss().size()>0){
					measurePos.setStructure(null);
					measurePos.setNet(measurePos.relMeasurePoss().get(0).getNet());
					measurePos.store();
				}
				toDelete.remove(measurePos);
			}
		}
		return measurePosList;
	}

	/**
	 * 
	 * @return StructureDataSource
	 * @throws Exception
	 */
	public StructureDataSource createStructureDataSource() throws Exception {
		// Drops the measure position cache, because the new data source may reference a position
		// the cached list does not hold.
		measurePosList = null;
		StructureDataSource structureDataSource = new StructureDataSource(this);
		// Loads the source list first if needed, then appends the unsaved source so that later
		// reads see it.
		structureDataSources().add(structureDataSource);
		return structureDataSource;
	}

	/**
	 * 
	 * @param structureDataSource
	 * @return boolean
	 * @throws Exception
	 */
	public boolean containsStructureDataSources(
			StructureDataSource structureDataSource) throws Exception {
		// Matches by equals over the loaded sources; false if this node cannot be read, since the
		// list is then empty.
		boolean ret = false;
		for (StructureDataSource d : structureDataSources()) {
			if (d.equals(structureDataSource)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * 
	 * @return DBObjectList
	 * @throws Exception
	 */
	public DBObjectList<StructureDataSource> structureDataSources()
	throws Exception {
		if (this.structureDataSourceList == null) {
			// Without read permission an empty list is cached, so later calls return nothing until
			// reload.
			if(this.canRead()){
				this.structureDataSourceList = StructureDataSource.getAll(this);
				// Renumbers positions 1..n in load order and stores only those that change. Loaded
				// positions 1, 3, 4 become 1, 2, 3, and the second and third sources are stored.
				int position = 0;
				for(StructureDataSource d:this.structureDataSourceList){
					position++;
					if(d.getPosition()!=position){
						d.setPosition(position);
						d.store();
					}
				}
			}else{
				this.structureDataSourceList = new DBObjectList<StructureDataSource>();
			}
		}
		return structureDataSourceList;
	}

	public DBObjectList<StructureDataSource> structureDataSources(Medium medium) throws Exception {
		DBObjectList<StructureDataSource> list = new DBObjectList<StructureDataSource>();
		for(StructureDataSource s: structureDataSources()){
			// Sources without a medium are skipped; a null argument therefore matches nothing.
			if((s.getMedium()!=null)&&(s.getMedium().equals(medium))){
				list.add(s);
			}
		}
		return list;
	}

	public DBObjectList<StructureDataSource> structureDataSources(MeasureType measureType) throws Exception {
		DBObjectList<StructureDataSource> list = new DBObjectList<StructureDataSource>();
		for(StructureDataSource s: structureDataSources()){
			// Same filter as the medium variant, keyed on measure type; sources with no measure
			// type are skipped.
			if((s.getMeasureType()!=null)&&(s.getMeasureType().equals(measureType))){
				list.add(s);
			}
		}
		return list;
	}

	// CHILD FACTORY ----------------------------
	/**
	 * 
	 * @return DBObjectList
	 * @throws Exception
	 */
	public DBObjectList<Structure> childs() throws Exception {
		// First call runs getAll() and caches the result until clearChilds or reload.
		if (this.childList == null) {
			childList = getAll();
		}
		return childList;
	}

	public Structure getChild(String name) throws Exception {
		Structure ret = null;
		for(Structure c: childs()){
			// Exact, case-sensitive match on the loaded children; the first hit wins, and null is
			// returned if none match.
			if((c.getName()!=null)&&(c.getName().equals(name))){
				ret = c;
				break;
			}
		}
		return ret;
	}

	public void clearChilds() {
		this.childList = null;
	}
	/**
	 * Depth-first, parent-before-child list of the whole subtree, queried fresh through
	 * getAllIgnoreRight and not cached. For A → B → C, A.allChilds() returns [B, C].
	 */
	public DBObjectList<Structure> allChilds() throws Exception {
		DBObjectList<Structure> list = new DBObjectList<Structure>();
		this.getAllIgnoreRight();
		for(Structure c: this.getAllIgnoreRight()){
			list.add(c);
			list.addAll(allChilds(c));
		}
		return list;
	}

	/**
	 * Recursive helper that adds each child of parent followed by that child's own descendants.
	 */
	public DBObjectList<Structure> allChilds(Structure parent) throws Exception {
		DBObjectList<Structure> list = new DBObjectList<Structure>();
		for(Structure c: parent.getAllIgnoreRight()){
			list.add(c);
			list.addAll(allChilds(c));
		}
		return list;
	}

	/**
	 * 
	 * @return Structure
	 * @throws Exception
	 */
	public Structure createChild() throws Exception {
		// The child gets this node as parent and inherits its type; it is only added to the cached
		// list, not stored.
		Structure child = new Structure(this);
		child.setType(getType());
		childs().add(child);
		return child;
	}

	public DBObjectList<Medium> mediums() throws Exception {
		DBObjectList<Medium> list = new DBObjectList<Medium>();
		for(StructureDataSource source: structureDataSources()) {
			if(source.getMedium() != null){
				// addDistinct keeps each medium once, even when several sources share it.
				list.addDistinct(source.getMedium());
			}
		}
		return list;
	}

	/**
	 * Media of this node's sources plus, recursively, those of all cached children, without
	 * repeats.
	 */
	public DBObjectList<Medium> allMediums() throws Exception {
		DBObjectList<Medium> list = new DBObjectList<Medium>();
		for(StructureDataSource source: structureDataSources()) {
			if(source.getMedium() != null){
				list.addDistinct(source.getMedium());
			}
		}
		for(Structure child : childs()) {
			for(Medium m: child.allMediums()) {
				list.addDistinct(m);
			}
		}
		return list;
	}

	/**
	 * 
	 * @param ratio
	 * @return StructureRatioRel
	 * @throws Exception
	 */
	public StructureRatioRel createStructureRatioRel(Ratio ratio)
	throws Exception {
		StructureRatioRel structureRatioRel = new StructureRatioRel(this, ratio);
		// The relation takes the ratio's name and uses this structure's name as its description.
		structureRatioRel.setName(ratio.getName());
		structureRatioRel.setDescription(getName());
		structureRatioRels().add(structureRatioRel);
		return structureRatioRel;
	}

	/**
	 * 
	 * @return DBObjectList
	 * @throws Exception
	 */
	public DBObjectList<StructureRatioRel> structureRatioRels() throws Exception {
		if (this.structureRatioRelList == null) {
			this.structureRatioRelList = StructureRatioRel.getAll(this);
		}
		return this.structureRatioRelList;
	}

	/**
	 * 
	 * @param ratioType
	 * @return StructureRatioRel
	 * @throws Exception
	 */
	public StructureRatioRel getStructureRatioRel(int ratioType)
	throws Exception {
		StructureRatioRel structureRatioRel = null;
		for (StructureRatioRel rel : structureRatioRels()) {
			// Returns the first loaded relation whose ratio has the given type, or null if none
			// does.
			if (rel.getRatio().getType() == ratioType) {
				structureRatioRel = rel;
				break;
			}
		}
		return structureRatioRel;
	}

	/**
	 * 
	 * @param foDocument
	 * @return StructureFODocumentRel
	 * @throws Exception
	 */
	public StructureFODocumentRel createStructureFODocumentRel(
			FODocument foDocument) throws Exception {
		// Like createStructureRatioRel: the name comes from the document and the description from
		// this structure, and the relation joins the cached list.
		StructureFODocumentRel structureFODocumentRel = new StructureFODocumentRel(
				this, foDocument);
		structureFODocumentRel.setName(foDocument.getName());
		structureFODocumentRel.setDescription(getName());
		structureFODocumentRels().add(structureFODocumentRel);
		return structureFODocumentRel;
	}

	/**
	 * 
	 * @return DBObjectList
	 * @throws Exception
	 */
	public DBObjectList<StructureFODocumentRel> structureFODocumentRels()
	throws Exception {
		if (this.structureFODocumentRelList == null) {
			this.structureFODocumentRelList = StructureFODocumentRel
			.getAll(this);
		}
		return this.structureFODocumentRelList;
	}

	public DBObjectList<Contract> contracts() throws Exception {
		DBObjectList<Contract> list = new DBObjectList<Contract>();
		for(StructureDataSource source: structureDataSources()) {
			// A source with a measure position uses its contract relations; the channel is
			// consulted only when there is no measure position. addDistinct drops contracts
			// reached more than once.
			if(source.getMeasurePos()!= null){
				for(MPContractRel m: source.getMeasurePos().mpContractRels()){
					list.addDistinct(m.getContract());
				}
			}else if(source.getChannel() != null) {
				for(ChannelContractRel m: source.getChannel().channelContractRels()){
					list.addDistinct(m.getContract());
				}
			}
		}
		return list;
	}

	/**
	 * Same walk as contracts(), but each relation lookup is given from; autoCreate is not read
	 * here.
	 */
	public DBObjectList<Contract> contracts(long from, boolean autoCreate) throws Exception {
		DBObjectList<Contract> list = new DBObjectList<Contract>();
		for(StructureDataSource source: structureDataSources()) {
			if(source.getMeasurePos()!= null){
				for(MPContractRel m: source.getMeasurePos().mpContractRels(from)){
					list.addDistinct(m.getContract());
				}
			}else if(source.getChannel() != null) {
				for(ChannelContractRel m: source.getChannel().channelContractRels(from)){
					list.addDistinct(m.getContract());
				}
			}
		}
		return list;
	}

	public DBObjectList<DBObject> subList()  {
		// Rebuilt on every call from the three cached lists as they stand; lists not loaded yet
		// are passed as null and are not loaded here.
		subList = new DBObjectList<DBObject>();
		subList.addSub(structureDataSourceList);
		subList.addSub(objectInfoList);
		subList.addSub(visualElementList);
		return subList;
	}

	/**
	 * Distinct units in source order; a failure is printed and the units found so far are
	 * returned.
	 */
	public ArrayList<String> units() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			for(StructureDataSource source: structureDataSources()) {
				if (!list.contains(source.getUnit()))
					list.add(source.getUnit());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @param medium 
	 * @param from 
	 * @param till 
	 * @return
	 */
	public ArrayList<TimeValue> timeValues(Medium medium, long from, long till) {
		TimeValue t = null;

		// TreeMap keyed by timestamp, so the result comes out in ascending time with one entry per
		// timestamp.
		TreeMap<Long, TimeValue> map = new TreeMap<Long, TimeValue>();

		try {
			TimeValue sum = null;
			double vn = 0;
			long myFrom = 0;
			long myTill = 0;
			for (StructureDataSource source : structureDataSources(medium)) {
				// Clamps the query window to the source's validity. For from=100, till=500 and a
				// source valid 200–400, the source is queried for 200–400.
				if (source.getValidFrom() > from)
					myFrom = source.getValidFrom();
				else
					myFrom = from;
				if (source.getValidTill() < till)
					myTill = source.getValidTill();
				else
					myTill = till;
				for (TimeValue v : source.timeValues(medium, myFrom, myTill)) {
					vn = v.getValue();
					Long key = new Long(v.getTime());
					sum = map.get(key);
					// The first value at a timestamp creates the sum entry; later values at the
					// same time are added. Each contribution raises the entry's sum count by one.
					if (sum == null) {
						t = new TimeValue(v.getTime(), vn);
						sum = t;
						map.put(key, sum);
					} else {
						sum.setValue(sum.getValue() + vn);
					}
					sum.setSumCount(sum.getSumCount() + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<TimeValue> list = new ArrayList<TimeValue>(map.values());
		// For media that cannot be summed, each total is divided by its sum count, so 10 and 20 at
		// one time with a count of 2 give 15.
		if (!medium.canSum()) {
			for (TimeValue t1 : list) {
				t1.setValue(t1.getValue() / t1.getSumCount());
			}
		}

		return list;
	}

	/**
	 * @param medium 
	 * @param period 
	 * @param from 
	 * @param till 
	 * @return
	 */
	public ArrayList<TimeValue> timeValues(Medium medium, int period,
			long from, long till) {
		// Resamples the merged series to the given period through DataCollector; medium.canSum()
		// is passed along for the aggregation.
		DataCollector c = new DataCollector(period, timeValues(medium, from,
				till), medium.canSum());
		ArrayList<TimeValue> list = c.dataList(from, till);

		return list;
	}

	public double getSumAll(Medium medium, long from, long till) throws Exception {
		double sum = getSum(medium, from, till);
		// Adds this node's total to that of every descendant from allChilds, each computed from
		// its own sources only.
		for(Structure child: allChilds()) {
			sum = sum + child.getSum(medium, from, till);
		}
		return sum;
	}


	public double getSumAll(Medium medium, long from, long till, boolean in) throws Exception {
		double sum = getSum(medium, from, till, in);
		for(Structure child: allChilds()) {
			sum = sum + child.getSum(medium, from, till, in);
		}
		return sum;
	}

	/**
	 * @param medium 
	 * @param from 
	 * @param till 
	 * @return
	 */
	public double getSum(Medium medium, long from, long till) {
		double sum = 0;
		double count = 0;
		try {
			long myFrom = 0;
			long myTill = 0;
			for(StructureDataSource source: structureDataSources(medium)) {
				if (source.getValidFrom() > from)
					myFrom = source.getValidFrom();
				else
					myFrom = from;
				if (source.getValidTill() < till)
					myTill = source.getValidTill();
				else
					myTill = till;
				// Summable media add each source's sum; otherwise the source averages are added
				// and counted, so the AVG values 10 and 30 give 20.
				if (medium.canSum()) {
						sum = sum + source.getSum(myFrom, myTill);
				} else {
					count++;
					sum = sum + source.getAVG(myFrom, myTill);
				}
			}
			// count rises only in the averaging branch, so summable totals are never divided.
			if (count > 0)
				sum = sum / count;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sum;
	}

	
	/**
	 * Adds source sums for the measure type without checking canSum; errors are printed and the
	 * partial sum is returned.
	 */
	public double getSum(MeasureType measuretype, long from, long till) {
		double sum = 0;
		try {
			long myFrom = 0;
			long myTill = 0;
			for(StructureDataSource source: structureDataSources(measuretype)) {
				if (source.getValidFrom() > from)
					myFrom = source.getValidFrom();
				else
					myFrom = from;
				if (source.getValidTill() < till)
					myTill = source.getValidTill();
				else
					myTill = till;
						sum = sum + source.getSum(myFrom, myTill);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * @param medium 
	 * @param from 
	 * @param till 
	 * @param in 
	 * @return
	 */
	public double getSum(Medium medium, long from, long till, boolean in) {
		double sum = 0;
		try {
			long myFrom = 0;
			long myTill = 0;
			for(StructureDataSource source: structureDataSources(medium)) {
				if (source.getValidFrom() > from)
					myFrom = source.getValidFrom();
				else
					myFrom = from;
				if (source.getValidTill() < till)
					myTill = source.getValidTill();
				else
					myTill = till;
				// Only summable media contribute; with in set, only sources of balance type 1 are
				// added, and a medium that cannot be summed gives 0.
				if (medium.canSum()) {
					if (in && (source.getBalanceType() == 1)) {
						sum = sum + source.getSum(myFrom, myTill);
					} else if (!in) {
						sum = sum + source.getSum(myFrom, myTill);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * @param medium 
	 * @param from 
	 * @param till 
	 * @return
	 */
	public ArrayList<TimeValue> powerTimeValues(Medium medium, long from,
			long till) {
		ArrayList<TimeValue> list = timeValues(medium, from, till);
		if (medium.canSum()) {
			// The first entry uses the fixed factor 4; each later entry uses 3600000 divided by
			// the gap to the previous entry. A gap of 900000 also gives 4, and a gap of 1800000
			// gives 2.
			double f = getPowerFactor();
			TimeValue tb = null;
			for (TimeValue t : list) {
				if (tb != null) {
					// Gaps are positive because timeValues returns one entry per distinct time in
					// ascending order.
					f = (3600000.0) / (t.getTime() - tb.getTime());
				}
				t.setCorrectedValue(t.getCorrectedValue() * f);
				t.setValue(t.getValue() * f);
				tb = t;
			}
		}
		return list;
	}

	public double getPowerFactor() {
		double powerFactor = 4;

		return powerFactor;
	}

	/**
	 * @param medium
	 * @param from
	 * @param till
	 * @return
	 * @throws Exception
	 */
	public ArrayList<MeterCountValue> getMeterCountValues(Medium medium,
			long from, long till) throws Exception {
		ArrayList<MeterCountValue> list = new ArrayList<MeterCountValue>();
		MeterCountValue tv = null;
		// 1000*60*60*24*4 = 345,600,000, which still fits in an int; it sets how far from and till
		// may lie from the chosen readings.
		long toleranz = 1000 * 60 * 60 * 24 * 4;
		double dif = 0;
		int i = 0;
		for (StructureDataSource source : structureDataSources()) {
			if ((source.getChannel() != null)
					&& (source.getChannel().getMedium().equals(medium))) {
				Debug.println("source c:" + source.getChannel().getName());
				if (source.getChannel().getType() == 1) {
					// Channels of type 1 with a period of at least 60*60*24*7 = 604,800, or with
					// period 0, use readings near from and till within the tolerance; other type 1
					// channels use the start and end readings inside from–till.
					if ((source.getChannel().getPeriod() >= (60 * 60 * 24 * 7))||(source.getChannel().getPeriod() == 0)) {
						ChannelDataSet fromChannelDataSet = source.getChannel().getChannelDataSet(from, from - toleranz, from + toleranz);
						ChannelDataSet tillChannelDataSet = source.getChannel().getChannelDataSet(till, till - toleranz, till + toleranz);
						Debug.println("till:" + Toolbox.getTimeString(till) + " till t:" + Toolbox.getTimeString(till - toleranz));
						if ((fromChannelDataSet != null)
								&& (tillChannelDataSet != null)) {
							// The meter count is the change in corrected value between the two
							// readings; if either reading is missing the source adds nothing.
							dif = tillChannelDataSet.getCorrectedValue()
							- fromChannelDataSet.getCorrectedValue();
							Debug.println("fromChannelDataSet:"
									+ Toolbox.getTimeString(fromChannelDataSet
											.getTimeStamp())
									+ " tillChannelDataSet:"
									+ Toolbox.getTimeString(tillChannelDataSet
											.getTimeStamp()));
							tv = new MeterCountValue(source.getChannel(),
									fromChannelDataSet.getTimeStamp(),
									tillChannelDataSet.getTimeStamp(), dif);
							tv.setFromChannelDataSet(fromChannelDataSet);
							tv.setTillChannelDataSet(tillChannelDataSet);
							list.add(tv);
						}
					} else {
						ChannelDataSet fromChannelDataSet = source
						.getChannel().getChannelDataSetStart(from, till);
						ChannelDataSet tillChannelDataSet = source
						.getChannel().getChannelDataSetEnd(from, till);
						if ((fromChannelDataSet != null)
								&& (tillChannelDataSet != null)) {
							dif = tillChannelDataSet.getCorrectedValue()
							- fromChannelDataSet.getCorrectedValue();
							Debug.println("fromChannelDataSet:"
									+ Toolbox.getTimeString(fromChannelDataSet
											.getTimeStamp())
									+ " tillChannelDataSet:"
									+ Toolbox.getTimeString(tillChannelDataSet
											.getTimeStamp()));
							tv = new MeterCountValue(source.getChannel(),
									fromChannelDataSet.getTimeStamp(),
									tillChannelDataSet.getTimeStamp(), dif);
							tv.setFromChannelDataSet(fromChannelDataSet);
							tv.setTillChannelDataSet(tillChannelDataSet);
							list.add(tv);
						}
					}
				} else {
					// Channels of any other type report their summed value over from–till instead
					// of a reading difference.
					Debug.println("source n:" + source.getChannel().getName());
					dif = source.getChannel().getSum(from, till);
					tv = new MeterCountValue(source.getChannel(), from, till,dif);
					list.add(tv);
				}
			} else if ((source.getMeasurePos() != null)
					&& (source.getMeasurePos().getMedium().equals(medium))) {
				// A source without a channel but with a matching measure position reports that
				// position's sum.
				dif = source.getMeasurePos().getSum(from, till);
				tv = new MeterCountValue(source.getMeasurePos(), from, till,
						dif);
				list.add(tv);
			}
		}
		return list;
	}

	/**
	 * @param medium 
	 * @param from 
	 * @param till 
	 * @return 
	 * @throws Exception 
	 */
	public ArrayList<HTNTValue> htntValues(Medium medium, long from, long till) throws Exception {
		ArrayList<HTNTValue> list = new ArrayList<HTNTValue>();
		return list;
	}

	/**
	 * @param from 
	 * @param till 
	 * @param medium 
	 * @param period 
	 * @return 
	 * @throws Exception 
	 */
	public ArrayList<HTNTValue> htntValues(Medium medium, int period, long from, long till) throws Exception {
		ArrayList<HTNTValue> list = new ArrayList<HTNTValue>();
		HTNTValue t = null;
		HTNTValue sum = null;

		// HashMap keyed by timestamp merges entries from all sources; the map has no order, so the
		// result is sorted afterwards.
		HashMap<Long, HTNTValue> map = new HashMap<Long, HTNTValue>();

		double valueHT = 0;
		double valueNT = 0;
		double priceHT = 0;
		double priceNT = 0;

		long myFrom = 0;
		long myTill = 0;
		for(StructureDataSource source: structureDataSources()) {
			if (source.getValidFrom() > from)
				myFrom = source.getValidFrom();
			else
				myFrom = from;
			if (source.getValidTill() < till)
				myTill = source.getValidTill();
			else
				myTill = till;
			// Each source gives values through at most one path: its measure position, else its
			// meter, else a channel of the medium that has contract relations.
			if( (source.getMeasurePos() != null ) && (source.getMeasurePos().getMedium().equals(medium))){
				for(HTNTValue v: source.getMeasurePos().htntValues(period, myFrom, myTill) ) {
					valueHT = v.getValueHT();
					valueNT = v.getValueNT();
					priceHT = v.getPriceHT();
					priceNT = v.getPriceNT();
					Long key = new Long(v.getTime());
					sum = map.get(key);
					if(sum == null){
						// The first entry for a timestamp copies all fields; later entries add
						// HT/NT values and prices, while the cost fields keep the first entry's
						// values.
						t = new HTNTValue(v.getTime(), valueHT, valueNT, priceHT, priceNT, v.getCostHT(), v.getCostNT());
						sum = t;
						map.put(key, sum);
					}else{
						sum.setValueHT(sum.getValueHT() + valueHT);
						sum.setValueNT(sum.getValueNT() + valueNT);
						sum.setPriceHT(sum.getPriceHT() + priceHT);
						sum.setPriceNT(sum.getPriceNT() + priceNT);
					}
				}
			}else if( (source.getMeter() != null ) && (source.getMeter().getMedium().equals(medium))){
				for(HTNTValue v: source.getMeter().htntValues(period, myFrom, myTill) ) {
					valueHT = v.getValueHT();
					valueNT = v.getValueNT();
					priceHT = v.getPriceHT();
					priceNT = v.getPriceNT();
					Long key = new Long(v.getTime());
					sum = map.get(key);
					if(sum == null){
						t = new HTNTValue(v.getTime(), valueHT, valueNT, priceHT, priceNT, v.getCostHT(), v.getCostNT());
						sum = t;
						map.put(key, sum);
					}else{
						sum.setValueHT(sum.getValueHT() + valueHT);
						sum.setValueNT(sum.getValueNT() + valueNT);
						sum.setPriceHT(sum.getPriceHT() + priceHT);
						sum.setPriceNT(sum.getPriceNT() + priceNT);
					}
				}
			}else if( (source.getChannel() != null) && (source.getChannel().getMedium().equals(medium)) && (source.getChannel().channelContractRels().size()>0)) {
				Debug.println("source.getChannel():"+source.getChannel().getName()+" "+Toolbox.getTimeString(myFrom));
				for(HTNTValue v: source.getChannel().htntValues(period, myFrom, myTill) ) {
				Long key = new Long(v.getTime());
				sum = map.get(key);
				valueHT = v.getValueHT();
				valueNT = v.getValueNT();
				priceHT = v.getPriceHT();
				priceNT = v.getPriceNT();
					if(sum == null){
						t = new HTNTValue(v.getTime(), valueHT, valueNT, priceHT, priceNT, v.getCostHT(), v.getCostNT());
						sum = t;
						map.put(key, sum);
					}else{
						sum.setValueHT(sum.getValueHT() + valueHT);
						sum.setValueNT(sum.getValueNT() + valueNT);
						sum.setPriceHT(sum.getPriceHT() + priceHT);
						sum.setPriceNT(sum.getPriceNT() + priceNT);
					}
				}
			}
		}
		list = new ArrayList<HTNTValue>( map.values());
		HTNTValue.sortByTime(list);
		return list;
	}

	public void reload() throws Exception {
		// Clears the cached child, data source, ratio relation, object info and measure position
		// lists before the inherited reload, so the next access queries them again.
		childList = null;
		structureDataSourceList = null;
		structureRatioRelList = null;
		objectInfoList = null;
		measurePosList = null;
		super.reload();
	}

	public void reloadMeasurePoss() {
		measurePosList = null;
	}
	protected static void sortByTime(ArrayList<DataRow> list){
		// Orders rows by ascending time.
		Comparator<DataRow> myComparator = new Comparator<DataRow>() {   
			public int compare(DataRow o1, DataRow o2) {   
				// Long.compare orders times without the overflow risk of subtracting two longs.
				return Long.compare(o1.getTime(), o2.getTime());
			}   
		};   
		Collections.sort(list, myComparator);
	}
	/**
	 * @param period 
	 * @param from 
	 * @param till 
	 * @return 
	 * @throws Exception 
	 */
	public ArrayList<DataRow> dataRows(int period, long from, long till) throws Exception {
		// Builds one row per timestamp with one column per data source, the column being the
		// source's index in structureDataSources(). Rows are sorted by time before returning.
		ArrayList<DataRow> list = null;
		DataRow r = null;
		int minPeriod = Integer.MAX_VALUE;
		int size = structureDataSources().size();
		int index = 0;
		HashMap<Long, DataRow> map = new HashMap<Long, DataRow>();
		for(StructureDataSource source: structureDataSources()) {
			if(source.getPeriod()<minPeriod){
				minPeriod = source.getPeriod();
			}
			for(TimeValue d: source.timeValues(period, from, till)){
				r = map.get(d.getTime());
				if(r == null){
					r = new DataRow(d.getTime(), size);
					map.put(d.getTime(), r);
				}
				// The value of source number index goes into column index of the row for that
				// time.
				r.setValue(index, d.getCorrectedValue());
			}
			index++;
		}
		list = new ArrayList<DataRow>(map.values());
		sortByTime(list);
		return list;
	}

	public boolean isLeaf() {
		boolean ret = false;
		try {
			// True when the cached child list is empty; if loading children fails the error is
			// printed and false is returned.
			ret = childs().size() == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private DBObjectList<ObjectInfo> objectInfoList = null;

	public ObjectInfo createObjectInfo() throws Exception {
		// Loads the existing infos first, so the new unsaved info joins the cached list that
		// reload clears.
		if(this.objectInfoList == null) objectInfoList = ObjectInfo.getAll(this);
		ObjectInfo objectInfo = new ObjectInfo(this);
		objectInfoList.add(objectInfo);
		return objectInfo;
	}

	public DBObjectList<ObjectInfo> objectInfos() throws Exception {
		// Without a cache, returns a fresh query result and does not store it, so repeated calls
		// query again.
		if(this.objectInfoList == null){
			return ObjectInfo.getAll(this);
		} else {
			return objectInfoList;
		}
	}

	//--------- OVERRIDES OF NAME FROM DBRIGHTOBJECT ---------------------------

	public boolean canReadName() {
		// A node's name is readable if the node itself is readable or if any cached descendant's
		// name is, checked recursively.
		if (canRead())
			return true;
		boolean r = false;
		try {
			for (Structure c : childs()) {
				if (c.canReadName()) {
					r = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Read permission is inherited: failing its own check, a node asks its parent, and so on up to
	 * the root.
	 */
	public boolean canRead() {
		if (super.canRead())
			return true;
		if (getParent() != null)
			return getParent().canRead();
		return false;
	}

	/**
	 * Distinct devices behind the sources: a channel's device, else an external channel's device,
	 * else the devices of a measure position.
	 */
	public DBObjectList<Device> sourceDevices() throws Exception {
		DBObjectList<Device> list = new  DBObjectList<Device>();
		for(StructureDataSource d : this.structureDataSources()){
			if(d.getChannel()!=null){
				if(!list.contains(d.getChannel().getDevice())){
					list.add(d.getChannel().getDevice());
				}
			}else if(d.getExternChannel()!=null){
				if(!list.contains(d.getExternChannel().getDevice())){
					list.add(d.getExternChannel().getDevice());
				}
			}else if(d.getMeasurePos()!=null){
				list.addAllDistinct(d.getMeasurePos().sourceDevices());
			}
		}
		return list;
	}

	public void store() throws Exception{
		// store action 3 deletes the object, its pictures go with it
		if(getStoreAction()==3) {
			if(this.getPicture() != null){
				this.getPicture().forceDelete();
			}
			if(this.getSubPicture() != null){
				this.getSubPicture().forceDelete();
			}
		}
		super.store();
	}

	public Billing createBilling() throws Exception {
		// The billing is created for this structure but is neither stored nor cached here.
		Billing billing = new Billing(this);
		return billing;
	}

	public DBObjectList<Billing> billings() throws Exception {
		return Billing.getAll(this);
	}

	public Billing getLastBilling() throws Exception{
		return Billing.getLast(this);
	}

	public Balance createBalance() throws Exception {
		Balance balance = new Balance(this);
		return balance;
	}

	public DBObjectList<Balance> balances() throws Exception {
		return Balance.getAll(this);
	}

	public Balance getLastBalance() throws Exception {
		return Balance.getLast(this);
	}

	/**
	 * 
	 * @return VisualElement
	 * @throws Exception
	 */
	public VisualElement createVisualElement() throws Exception {
		VisualElement visualElement = new VisualElement(this);
		visualElements().add(visualElement);
		return visualElement;
	}

	/**
	 * 
	 * @return DBObjectList
	 * @throws Exception
	 */
	public DBObjectList<VisualElement> visualElements() throws Exception {
		if (this.visualElementList == null) {
			this.visualElementList = VisualElement.getAll(this);
		}
		return this.visualElementList;
	}


	/**
	 * Returns the first non-null event from this node's sources in list order; only if none has
	 * one are cached children searched, depth-first.
	 */
	public MonitoringEvent getLastOPCEvent() throws Exception {
		MonitoringEvent event = null;
		for(StructureDataSource s: structureDataSources()){
			event = s.getLastOPCEvent();
			if(event!=null){ 
				break;
			}
		}
		if(event==null){
			for(Structure st: childs()){
				event = st.getLastOPCEvent();
				if(event!=null){ 
					break;
				}
			}
		}
		return event;
	}

	/**
	 * Same search order as getLastOPCEvent, using each source's and child's getLastEvent.
	 */
	public MonitoringEvent getLastEvent() throws Exception {
		MonitoringEvent event = null;
		for(StructureDataSource s: structureDataSources()){
			event = s.getLastEvent();
			if(event!=null){ 
				break;
			}
		}
		if(event==null){
			for(Structure st: childs()){
				event = st.getLastEvent();
				if(event!=null){ 
					break;
				}
			}
		}
		return event;
	}

	/**
	 * Climbs the parent chain, loading each parent as it goes; a node without a parent is its own
	 * root.
	 */
	public Structure getRootStructure() {
		Structure ret = null; 
		if(this.getParent()!= null){
			Structure p = this.getParent();
			while(p.getParent() != null){
				p = p.getParent();
			}
			ret = p;
		}else{
			ret = this;
		}
		return ret;
	}

	/**
	 * @param channel
	 * @return
	 * @throws Exception 
	 */
	public boolean containsChannel(Channel channel) throws Exception {
		// Checks this node's sources first, then each cached child recursively, stopping at the
		// first match.
		boolean ret = false;
		for(StructureDataSource c : structureDataSources()){
			if(c.containsChannel(channel)){
				ret = true;
				break;
			}
		}
		if(!ret){
			for(Structure st: childs()){
				if(st.containsChannel(channel)){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	/**
	 * @param measurePos
	 * @return
	 * @throws Exception 
	 */
	public boolean containsMeasurePos(MeasurePos measurePos) throws Exception {
		// Same recursive search as containsChannel, for a measure position.
		boolean ret = false;
		for(StructureDataSource c : structureDataSources()){
			if(c.containsMeasurePos(measurePos)){
				ret = true;
				break;
			}
		}
		if(!ret){
			for(Structure st: childs()){
				if(st.containsMeasurePos(measurePos)){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	/**
	 * @throws Exception 
	 */
	public void deleteAllChilds() throws Exception {
		// Children are cleared first, recursively, so deletion runs bottom-up from the deepest
		// level.
		for(Structure st: childs()){
			st.deleteAllChilds();
		}
		DBObjectList<DBObject> toDelete = new DBObjectList<DBObject>();
		for(StructureDataSource so : structureDataSources()){
			if(so.getMeasurePos() != null){
				// A measure position is deleted only when this structure owns it. Its formulas are
				// queued before their data source, and the data sources before the position, after
				// its measure-position relations have been removed.
				if((so.getMeasurePos().getStructure() != null)&&(so.getMeasurePos().getStructure().equals(this))){
					so.getMeasurePos().relMeasurePoss().removeAll();
					for(MPDataSource mp: so.getMeasurePos().mpDataSources()){
						for(MPFormula f: mp.mpFormulas()){
							toDelete.add(f);
						}
						toDelete.add(mp);
					}
					toDelete.add(so.getMeasurePos());
				}
			}
			// Each structure data source is queued after its measure position's dependents, and
			// the direct children are queued after all sources.
			toDelete.add(so);

		}
		for(Structure st: childs()){
			toDelete.add(st);
		}

		// The loop runs once per queued item and always deletes the item at index 0.
		int i = toDelete.size();
		while(i>0){
			i--;
			toDelete.get(0).forceDelete();
		}
		toDelete.clear();
		// Second pass: every measure position still assigned to this structure has its relations
		// removed and is deleted the same way.
		for(MeasurePos m: MeasurePos.getAll(this)){
			m.relMeasurePoss().removeAll();
			toDelete.add(m);
		}
		i = toDelete.size();
		while(i>0){
			i--;
			Debug.p("2."+"toDelete"+toDelete.size()+toDelete.get(0).getName()+" "+toDelete.get(0).getid());
			toDelete.get(0).forceDelete();
		}
	}
	/**
	 * @param targetFactory
	 * @return
	 * @throws Exception 
	 */
	public Structure copy(DBFactory targetFactory) throws Exception {
		Structure ret = new Structure(targetFactory);
		super.copy(ret, targetFactory);

		// Copies this class's own non-static fields when their value is a String, a boxed number
		// or Boolean, a BigDecimal or a byte[]. Primitive fields are boxed by Field.get and so are
		// copied, including the id fields such as parentID. Object references, cached lists and
		// null values are not copied; super.copy handles inherited fields.
		Field[] fields = Structure.class.getDeclaredFields();
		Object value = null;
		for(int i=0; i<fields.length;i++){
			if(!Modifier.isStatic(fields[i].getModifiers())){
				value = fields[i].get(this);
				if((value instanceof String)
						||(value instanceof Integer)
						||(value instanceof Long)
						||(value instanceof Boolean)
						||(value instanceof BigDecimal)
						||(value instanceof Double)
						||(value instanceof Float)
						||(value instanceof byte[])){
					fields[i].set(ret, value);
				}
			}
		}

		// Marks the copy for insertion and as dirty, so storing it through the target factory
		// inserts a new row.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	/**
	 * @param measureType
	 * @return
	 */
	public StructureDataSource getStructureDataSource(MeasureType measureType) throws Exception {
		// Prefers a source that has both a measure position and the given measure type; if none
		// exists, any source with that measure type is accepted.
		StructureDataSource ret = null;
		for(StructureDataSource s: structureDataSources()){
			if((s.getMeasurePos()!=null)&&(s.getMeasureType()!=null)){
				if(s.getMeasureType().equals(measureType)){
					ret = s;
					break;
				}
			}
		}
		if(ret==null){
			for(StructureDataSource s: structureDataSources()){
				if(s.getMeasureType()!=null){
					if(s.getMeasureType().equals(measureType)){
						ret = s;
						break;
					}
				}
			}
			
		}
		return ret;
	}
	/**
	 * @param channel
	 * @return
	 */
	public StructureDataSource findStructureDataSource(Channel channel)  throws Exception{
		StructureDataSource ret = null;
		for(StructureDataSource s: structureDataSources()){
			if((s.getChannel()!=null)&&(s.getChannel().equals(channel))){
				ret = s;
				break;
			}
		}
		return ret;
	}
	/**
	 * @param name
	 * @return
	 */
	public Structure findStructure(String name) throws Exception{
		Structure ret = null;
		for(Structure s: childs()){
			if(s.getName().equals(name)){
				ret = s;
				break;
			}
		}
		return ret;
	}
	/**
	 * @param name
	 * @return
	 */
	public StructureDataSource findStructureDataSource(String name)  throws Exception{
		StructureDataSource ret = null;
		for(StructureDataSource s: structureDataSources()){
			// Compares trimmed names without regard to case; the name argument must not be null.
			if(s.getName()!=null&&(s.getName().trim().equalsIgnoreCase(name.trim()))){
				ret = s;
				break;
			}
		}
		return ret;
	}
	
	public ArrayList<StructureTempSource> structureTempSources() throws Exception {
		ArrayList<StructureTempSource> list = new ArrayList<StructureTempSource>();
		// getGradTag also looks at ancestors, so an inherited grad tag is enough to yield the
		// single source, built with 60*60*24*30 = 2,592,000.
		if(this.getGradTag() != null){
			StructureTempSource s = StructureTempSource.create(1, this, "GradTagZahl", 60*60*24*30);
			list.add(s);
		}
		return list;
	}
	
	public ArrayList<MeasureType> measureTypes() throws Exception {
		ArrayList<MeasureType> list = new ArrayList<MeasureType>();
		for(StructureDataSource c: this.structureDataSources()){
			if(c.getMeasureType()!=null){
				if(!list.contains(c.getMeasureType())){
					list.add(c.getMeasureType());
				}
			}
		}
		return list;
	}
	
	public void init(JSONObject j){
		try{
			// Reads the lower-case keys written by getJSON. The first failing key stops the
			// import, leaving later fields unchanged, and the error is printed.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			dbUserID = j.getLongNull("dbuserid");
			street = j.getStringNull("street");
			city = j.getStringNull("city");
			postalCode = j.getStringNull("postalcode");
			state = j.getStringNull("state");
			telephone = j.getStringNull("telephone");
			fax =  j.getStringNull("fax");
			email =  j.getStringNull("email");
			firstName =  j.getStringNull("firstname");
			lastName =  j.getStringNull("lastname");
			firma = j.getStringNull("firma");
			visualType = j.getIntNull("visualtype");
			visible = j.getBooleanNull("visible");
			parentID = j.getLongNull("parentid");
			pictureID = j.getLongNull("pictureid");
			subPictureID =j.getLongNull("subpictureid");
			importName = j.getStringNull("importname");
			type = j.getIntNull("type");
			gradTagID = j.getLongNull("gradtagid");
			period = j.getIntNull("period");
			posX = j.getIntNull("posx");
			posY = j.getIntNull("posy");
			reportHead = j.getStringNull("reporthead");
			reportFeed = j.getStringNull("reportfeed");
			webURL = j.getStringNull("weburl");
			showGradTag = j.getBoolean("showgradtag");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public JSONObject getJSON(){
		JSONObject j = new JSONObject();
		try{
			// The key names here must match those read by init(JSONObject); reference ids go
			// through readID, so a loaded object wins over a stale id.
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp",  new Date(getTimeStamp()));
			j.put("dbuserid", readID(owner,dbUserID));
			j.putNull("street", getStreet());
			j.putNull("city", getCity());
			j.putNull("postalcode", getPostalCode());
			j.putNull("state", this.state);
			j.putNull("telephone", getTelephone());
			j.putNull("fax", getFax());
			j.putNull("email", getEMail());
			j.putNull("firstname", getFirstName());
			j.putNull("lastname", getLastName());
			j.putNull("firma", getFirma());
			j.put("visualtype", getVisualType());
			j.put("visible", isVisible());
			j.put("parentid", this.readID(iParent, parentID));
			j.put("pictureid", this.readID(iPicture, pictureID));
			j.put("subpictureid", this.readID(iSubPicture, subPictureID));
			j.putNull("importname", getImportName());
			j.put("type", getType());
			j.put("gradtagid", readID(iGradTag, gradTagID));
			j.put("period", getPeriod());
			j.put("posx", getPosX());
			j.put("posy", getPosY());
			j.putNull("reporthead", getReportHead());
			j.putNull("reportfeed", getReportFeed());
			j.put("showgradtag", isShowGradTag());
			j.putNull("weburl", getWebURL());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}

	public void checkCache() {
		try {
			// Passes the cache check on to each measure position reached through this node's
			// sources; children are not visited.
			for(StructureDataSource s: structureDataSources()){
				if(s.getMeasurePos() != null){
					s.getMeasurePos().checkCache();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
