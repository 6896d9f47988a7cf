/*
 * Stores a picture record, meaning its position, size and image bytes, with optional links to a
 * report, user view, group or device. A picture is loaded from a ResultSet through init. Its image
 * bytes are not read there; getData fetches them on first use, and fillData reads them from a
 * binary column. insert and update write the same fields in a fixed parameter order. getJSON and
 * init(JSONObject) carry the same lower-case keys, and copy duplicates a record into another
 * factory so that it is stored there as an insert.
 */
package frontoffice.Database.Common;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Security.DBGroup;
import frontoffice.Database.User.UserView;
import frontoffice.Database.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.swing.ImageIcon;

public class Picture extends DBObject implements Serializable {
	static final long serialVersionUID = 8014238123802433112L;
	
	public static String mainTable = "picture";
	
	/**
	 * Shared by every Picture instance and built lazily with the factory of whichever picture
	 * first asks for it.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	protected int posX = 0;
	protected int posY = 0;
	protected int width = 0;
	protected int height = 0;
	protected byte[] data = null;
	InputStream pictureIn = null;
	OutputStream pictureOut = null;
	
	protected long reportID 		= 0;
	Report iReport 					= null;

	protected long userViewID 		= 0;
	UserView iUserView 				= null;

	protected long dbGroupID 		= 0;
	DBGroup iDBGroup 				= null;

	protected long deviceID 		= 0;
	Device iDevice 					= null;

	/**
	 * Creates a picture with no owner link; all four owner IDs stay 0.
	 */
	public Picture(DBFactory factory) throws Exception {
		super(factory); 
	}
	
	/**
	 * Binds the picture to a report: keeps the object and its ID so that insert, update and JSON
	 * output can write the link.
	 */
	public Picture(Report report) throws Exception {
		super(report.getDBFactory());
		iReport = report;
		reportID    = readID(iReport);
	}

	public Picture(UserView userView) throws Exception {
		super(userView.getDBFactory());
		iUserView = userView;
		userViewID    = readID(iUserView);
	}

	public Picture(DBGroup dbGroup) throws Exception {
		super(dbGroup.getDBFactory());
		iDBGroup = dbGroup;
		dbGroupID    = readID(iDBGroup);
	}

	public Picture(Device device) throws Exception {
		super(device.getDBFactory());
		iDevice = device;
		deviceID    = readID(iDevice);
	}
	
	@Override
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return keyGenerator;
	}

	/**
	 * Fixed type code written as "dbobjecttype" in getJSON.
	 */
	@Override
	public int getObjectType() {
		return 62;
	}

	@Override
	public String getMainTable() {
		return mainTable;
	}
		
	@Override
	public DBObject getNew() throws Exception {
		Picture picture = null;
		try {
			if (iReport!=null) {
				picture = new Picture(iReport);
			} else if (iUserView!=null) {
				picture = new Picture(iUserView);
			} else if (iDBGroup!=null) {
				picture = new Picture(iDBGroup);
			} else if (iDevice!=null) {
				picture = new Picture(iDevice);
			} else {
				picture = new Picture(getDBFactory());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return picture;
	}
	
	public Report getReport() {
		// Lazily loads the report by stored ID; on failure the trace is printed and null is
		// returned.
		if (iReport==null) {
			try {
				iReport = Report.get(getDBFactory(),reportID);
			} catch (Exception e ) {
				e.printStackTrace();
			}
		}
		return iReport;
	}

	public UserView getUserView() {
		if (iUserView==null) {
			try {
				iUserView = UserView.get(getDBFactory(), userViewID);
			} catch (Exception e ) {
				e.printStackTrace();
			}
		}
		return iUserView;
	}

	public void setPosX(int posX) {
		this.posX = set(this.posX, posX);
	}

	public int getPosX() {
		return posX;
	}

	public void setPosY(int posY) {
		this.posY = set(this.posY, posY);
	}

	public int getPosY() {
		return posY;
	}

	public void setWidth(int width) {
		// A zero width is still stored, but it is logged and the current stack is printed so the
		// caller can be traced.
		if (width==0) {
			Debug.p("setWidth: "+width);
			Thread.dumpStack();
		}
		this.width = set(this.width, width);
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = set(this.height, height);
	}

	public int getHeight() {
		return height;
	}

	@Override
	public void setData(byte[] data) {
		// Keeps its own copy of the array, so later changes to the caller's array do not reach
		// this picture; a null argument throws.
		this.data = new byte[data.length];
		System.arraycopy(data, 0, this.data, 0, data.length);
		setDirty();
	}
	
	/**
	 * Reads the whole file in 8192-byte chunks into data. For example, a 10000-byte file first
	 * yields 8192 bytes into a fresh array, then 1808 bytes, which grows it to 10000. On the first
	 * chunk (pos 0) any earlier data is replaced. An empty file leaves data unchanged, and IO
	 * errors are printed, but the object is marked dirty in every case.
	 */
	public void setData(File dataFile) {
		FileInputStream io = null;
		byte[] buff = new byte[8192];
		int pos = 0;
		int read = 0;
		try {
			io = new FileInputStream(dataFile);
			while ((read=io.read(buff))>0) {
				if (data==null || pos==0) {
					data = new byte[read];
				} else
				if (data.length < pos+read) {
					byte[] bx = new byte[pos+read];
					System.arraycopy(data, 0, bx, 0, data.length);
					data = bx;
				}
				System.arraycopy(buff, 0, data, pos, read);
				pos+=read;
			}
			io.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		setDirty();
	}
	
	@Override
	public byte[] getData() {
		// Image bytes are not read in init(ResultSet), so a null here triggers a reload through
		// the factory; errors are printed and the result may still be null.
		if (data==null) {
			try {
				getDBFactory().reloadData(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	@Override
	public void fillData(ResultSet rs) {
		int pos = 0;
		int read = 0;
		byte[] buff = new byte[8192];
		try {
			this.pictureIn = rs.getBinaryStream("data");
			if (pictureIn!=null) {
				while ((read=this.pictureIn.read(buff))>0) {
					if (data==null) {
						data = new byte[read];
					} else 
					if (data.length < pos+read) {
						byte[] bx = new byte[pos+read];
						System.arraycopy(data, 0, bx, 0, data.length);
						data = bx;
					}
					System.arraycopy(buff, 0, data, pos, read);
					pos+=read;
				}
				this.pictureIn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ImageIcon getImageIcon() {
		ImageIcon icon = null;
		// getData is called first so the lazy load fills the field before its length is checked;
		// no data or zero bytes gives a null icon.
		if (getData()!=null
		&&	data.length>0) {
			icon = new ImageIcon(getData());
		}
		return icon;
	}
	
	@Override
	public void init(ResultSet rs) throws Exception {
		// Reads the common columns through the parent, then position, size and owner IDs; the
		// image column is left for getData.
		super.init(rs);
		posX 	= rs.getInt("PosX");
		posY 	= rs.getInt("PosY");
		height 	= rs.getInt("Height");
		width 	= rs.getInt("Width");
		int pos = 0;
		int read = 0;
		
		reportID 		= rs.getLong("ReportID");
		userViewID 		= rs.getLong("UserViewID");
		dbGroupID 		= rs.getLong("DBGroupID");
		deviceID 		= rs.getLong("DeviceID");
		
	}

	/**
	 * Thirteen columns and thirteen placeholders; insert builds its parameter array in exactly
	 * this order.
	 */
	static String insertStmnt = 
		"INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp" +
										",PosX,PosY,Width,Height"+
										",ReportID,UserViewID,DBGroupID,DeviceID,data)" +
				" VALUES (?,?,?,?,?, ?,?,?,?,?,?, ?,?)";
	@Override
	public long insert() throws Exception {
		// Owner IDs go through readID with both the linked object and the stored ID, and getData
		// may load the bytes from the database before they are written.
		Object[] param = {	id, name, description, getCurrentDate(), 
							posX, posY, width, height,
							readID(iReport,reportID),readID(iUserView,userViewID),readID(iDBGroup,dbGroupID),readID(iDevice,deviceID),
							getData() 
							};
		return executeInsert(insertStmnt,param);
	}

	/**
	 * Twelve SET values followed by the key in the WHERE clause, so update puts id last.
	 */
	static String updateStmnt = 
		"UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? " +
										",PosX=?,PosY=?,Width=?,Height=?" +
										",ReportID=?,UserViewID=?,DBGroupID=?,DeviceID=?,data=? " +
				"WHERE "+mainTable+"ID=?";
	@Override
	public int update() throws Exception {
		// Writes the object's own timeStamp rather than the current date used by insert.
		Object[] param = {	name, description, new Date(timeStamp), 
							posX, posY, width, height,
							readID(iReport,reportID),readID(iUserView,userViewID),readID(iDBGroup,dbGroupID),readID(iDevice,deviceID),
							getData(),
							id
							};
		return executeUpdate(updateStmnt,param);
	}

	public static DBObjectList<Picture> getAll(DBFactory factory) throws Exception {
		String stmnt =
			"SELECT * FROM "+factory.getSchema()+"."+mainTable+
			" order by name";
		Object[] param = {};
		// The factory fills copies of the blank picture passed here, one per row, sorted by name.
		return factory.getSelect(Picture.class,new Picture(factory),stmnt,param);
	}
	
	public static DBObjectList<Picture> getAll(Report report) throws Exception {
		DBFactory factory = report.getDBFactory();
		String stmnt =
			"SELECT * FROM "+factory.getSchema()+"."+mainTable+
			" where reportid=?"+
			" order by name";
		Object[] param = {report.getID()};
		// The template picture is bound to the report, so each result carries the report link as
		// well as its ID.
		return factory.getSelect(Picture.class,new Picture(report),stmnt,param);
	}
	
	public static DBObjectList<Picture> getAll(Device device) throws Exception {
		DBFactory factory = device.getDBFactory();
		String stmnt =
			"SELECT * FROM "+factory.getSchema()+"."+mainTable+
			" where deviceid=?"+
			" order by name";
		Object[] param = {device.getID()};
		return factory.getSelect(Picture.class,new Picture(device),stmnt,param);
	}
	
	public static DBObjectList<Picture> getAll(UserView userView) throws Exception {
		DBFactory factory = userView.getDBFactory();
		String stmnt =
			"SELECT * FROM "+factory.getSchema()+"."+mainTable+
			" where userViewid=?"+
			" order by name";
		Object[] param = {userView.getID()};
		return factory.getSelect(Picture.class,new Picture(userView),stmnt,param);
	}
	
	/**
	 * Uses LIKE, so wildcards in name are matched as patterns; the factory returns a single
	 * object.
	 */
	public static Picture find(DBFactory factory,String name) throws Exception {
		String stmntGet =   "SELECT * FROM "+factory.getSchema()+"."+mainTable+
				" WHERE name like ?";
		Object[] param = {name};
		return (Picture)factory.getSelectObject(new Picture(factory), stmntGet, param);
	}

	public static Picture get(DBFactory factory,long pId) throws Exception {
		String stmntGet =   "SELECT * FROM "+factory.getSchema()+"."+mainTable+
						" WHERE PictureID=?";
		Object[] param = {new Long(pId)};
		return (Picture)factory.getSelectObject(new Picture(factory), stmntGet, param);
	}

	@Override
	public DBObjectList<DBObject> subList() {
		subList = new DBObjectList<DBObject>();
		return subList;
	}

	public Picture copy(DBFactory targetFactory) throws Exception {
		Picture ret = new Picture(targetFactory);
		super.copy(ret,targetFactory);
		
		// Copies each non-static field whose boxed value is a string, number, boolean or byte
		// array. Primitive ints and longs arrive boxed from Field.get, so position, size and owner
		// IDs are copied. Linked objects and streams do not match and stay unset in the copy. The
		// image array is assigned by reference, so both pictures hold the same array.
		Field[] fields = Picture.class.getDeclaredFields();
        Object fieldValue = null;
        for (int i = 0; i < fields.length; i++) {
    		if (!Modifier.isStatic(fields[i].getModifiers())) {
	        	fieldValue = fields[i].get(this);
	            if (fieldValue instanceof String
	            ||  fieldValue instanceof Integer
	            ||  fieldValue instanceof Long
	            ||  fieldValue instanceof Boolean
	            ||  fieldValue instanceof BigDecimal
	            ||  fieldValue instanceof Double
	            ||  fieldValue instanceof Float
	            ||  fieldValue instanceof byte[]) {
	            		fields[i].set(ret, fieldValue);
	            }
    		}
        }

        // The copy is marked for insertion into the target factory and flagged dirty so that a
        // later store writes it.
        ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	
	@Override
	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id 					= j.getLong("id");
			name 				= j.getString("name");
			description 		= j.getString("description");
			timeStamp 			= j.getDate("timestamp").getTime();
			posX 				= j.getIntNull("posx");
			posY 				= j.getIntNull("posy");
			width 				= j.getIntNull("width");
			height 				= j.getIntNull("height");
			data 				= j.getBinary("data");
			reportID			= j.getLongNull("reportid");
			userViewID			= j.getLongNull("userviewid");
			dbGroupID			= j.getLongNull("dbgroupid");
			deviceID			= j.getLongNull("deviceid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype",getObjectType());
			j.put("storeaction",getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("posx",getPosX());
			j.put("posy",getPosY());
			j.put("width",getWidth());
			j.put("height",getHeight());
			// Goes through getData, so exporting a picture whose bytes were never loaded triggers
			// a database reload.
			j.putNull("data",getData());
			
			j.put("reportid",readID(iReport,reportID));
			j.put("userviewid",readID(iUserView,userViewID));
			j.put("dbgroupid",readID(iDBGroup,dbGroupID));
			j.put("deviceid",readID(iDevice,deviceID));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}

}
