/*
 * Maps one row of the visualelement table to a positioned, sized element with colours, optional
 * text and optional picture bytes that belongs to a parent Structure. Instances are filled from a
 * JDBC ResultSet by init, from JSON by init(JSONObject), or through setters. insert and update
 * then write all fourteen columns with positional parameters, whose order must match the static
 * SQL strings. Static finders build SELECT statements and hand them with a new instance to the
 * DBFactory. The parent is cached lazily from structureID, and copy and getJSON carry the same
 * field set to another factory or to JSON.
 */
package frontoffice.Database.Structure;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.BitTool;

import java.awt.Color;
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

public class VisualElement extends DBObject implements Serializable {
	static final long serialVersionUID = 8014238123802433112L;

	/**
	 * Values meant for type; setType stores any int without checking it against them.
	 */
	public static final int VISUAL_TYPE_PICTURE = 1;
	public static final int VISUAL_TYPE_TEXT = 2;

	public static String mainTable = "visualelement";
	/**
	 * Static, so it is shared by every VisualElement and created once by getKeyGenerator from the
	 * factory of the first instance that asks.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	protected int posX = 0;
	protected int posY = 0;

	protected int width = 0;
	protected int height = 0;
	protected int type = 0;

	/**
	 * When set through the String setters these hold packed ints from java.awt.Color.getRGB, so
	 * the top byte is alpha 0xFF.
	 */
	protected int bgColor	= 0;
	protected int textColor	= 0;
	protected String textValue	= null;

	/**
	 * The whole picture is held in memory; it is filled from a file, a byte array, the data column
	 * or JSON, and written back as the data column.
	 */
	protected byte[] pictureData = null;
	InputStream pictureIn = null;
	OutputStream pictureOut = null;

	protected long structureID = 0; //foreign key
	/**
	 * Cached parent; when null, getStructure loads it from structureID on demand.
	 */
	protected Structure iStructure = null;
	
	/*-------------------------------------------------------------------------------------------------------------------------------
	 * Constructor
	 *-------------------------------------------------------------------------------------------------------------------------------
	 */
	public VisualElement (Structure structure) throws Exception {
		super (structure.getDBFactory());
		iStructure = structure;
		structureID = readID(iStructure);
	}
	/**
	 * Leaves the parent unset; structureID stays 0 until init fills it.
	 */
	public VisualElement (DBFactory f) throws Exception {
		super (f);
	}
		
	/*-------------------------------------------------------------------------------------------------------------------------------
	 * Method implements abstract from parent 
	 *-------------------------------------------------------------------------------------------------------------------------------
	 */
	public DBKeyGenerator getKeyGenerator () {
		if (keyGenerator == null)
			keyGenerator = new DBKeyGenerator (this.getDBFactory(), getMainTable());
		return keyGenerator;
	}
	/**
	 * The same number is written as dbobjecttype by getJSON.
	 */
	public int getObjectType () {return 88;}
	public String getMainTable () {return mainTable;}
	/**
	 * Builds an empty instance tied to the same parent when one is cached, otherwise to the same
	 * factory; if construction fails with SQLException or DBException the trace is printed and
	 * null is returned.
	 */
	public DBObject getNew () throws Exception {
		VisualElement visualElement = null;
		try {
			if (iStructure != null)
				 visualElement = new VisualElement (this.iStructure);
			else visualElement = new VisualElement (this.getDBFactory());
		} catch (SQLException e) {e.printStackTrace();
		} catch (DBException e)  {e.printStackTrace();}
		return visualElement;
	}
	
	/*-------------------------------------------------------------------------------------------------------------------------------
	 * Method pertaining to the parent structure
	 *-------------------------------------------------------------------------------------------------------------------------------
	 */
	public Structure getStructure () {
		if (iStructure == null)
			try {
				iStructure = Structure.get(getDBFactory(), structureID);
			} catch (Exception e) {e.printStackTrace();}
		return iStructure;
	}
	
	/*-------------------------------------------------------------------------------------------------------------------------------
	 * Method pertaining to nativ 
	 *-------------------------------------------------------------------------------------------------------------------------------
	 */
	public void setPosX (int posX) {
		this.posX = this.set(this.posX, posX);
	}
	public int getPosX () {return posX;}
	
	public void setPosY (int posY) {
		this.posY = this.set(this.posY, posY);
	}
	public int getPosY () {return posY;}

	public void setWidth (int width) {
		this.width = this.set(this.width, width);
	}
	public int getWidth () {return width;}

	public void setHeight (int height) {
		this.height = this.set(this.height, height);
	}
	public int getHeight () {return height;}

	public void setType (int type) {
		this.type = this.set( this.type, type);
	}
	public int getType () {return type;}
	

	/**
	 * Spaces are removed and the first six characters are read as RR GG BB hex, e.g. "FF 80 00"
	 * becomes "FF8000", r=255, g=128, b=0, stored as 0xFFFF8000 with full alpha. Fewer than six
	 * characters leaves the colour unchanged, and non-hex text throws NumberFormatException.
	 */
	public void setBGColor (String  bgColorText) {
		bgColorText = Toolbox.removeChar(bgColorText, ' ');
		String t = bgColorText.trim();
		if (t.length() > 5) {
			
			int r =	Integer.parseInt(t.substring(0,2), 16);
			int g =	Integer.parseInt(t.substring(2,4), 16);
			int b =	Integer.parseInt(t.substring(4,6), 16);
		
			Debug.println (t.substring(0,2) + "   " + t.substring(2,4) + " R:" + r + " G:" + g + "      "  + t.substring(4,6) + " B:" + b);

			Color color = new Color (r, g, b);
			// Delegates to the int setter, so a parsed colour goes through the same set call as a
			// numeric one.
			this.setBGColor (color.getRGB());
		}
	}
	public void setBGColor (int bgColor) {
		this.bgColor = this.set(this.bgColor, bgColor);
	}
	public int getBGColor () {return bgColor;}
	/**
	 * Reverses the String setter: the three channel parts from BitTool.getHex are joined by
	 * spaces, which setBGColor(String) strips again; alpha is not included.
	 */
	public String getBGColorText () {
			Color color = new Color (this.bgColor);
			return
				BitTool.getHex(color.getRed()) + " " + BitTool.getHex(color.getGreen()) + " " + BitTool.getHex(color.getBlue());
	}    

	
	/**
	 * Same parsing as setBGColor(String): fewer than six characters after removing spaces leaves
	 * the colour unchanged.
	 */
	public void setTextColor (String  colorText) {
		colorText = Toolbox.removeChar(colorText, ' ');
		String t = colorText.trim();
		if (t.length() > 5) {
			
			int r =	Integer.parseInt(t.substring(0,2), 16);
			int g =	Integer.parseInt(t.substring(2,4), 16);
			int b =	Integer.parseInt(t.substring(4,6), 16);
			
			Color color = new Color (r, g, b);
			this.setTextColor (color.getRGB());
		}
	}
	public void setTextColor (int textColor) {
		this.textColor = this.set(this.textColor, textColor);
	}
	public int getTextColor () {return textColor;}
	public String getTextColorText () {
		Color color = new Color (this.textColor);
		return
		BitTool.getHex(color.getRed()) + " " + BitTool.getHex(color.getGreen()) + " " + BitTool.getHex(color.getBlue());
	}
	
	public void setTextValue (String textValue) {
		this.textValue = this.set(this.textValue, textValue);
	}
	public String getTextValue () {return this.textValue;}
	
	/**
	 * Stores a private copy, so later changes to the caller's array do not affect this element; a
	 * null array throws NullPointerException.
	 */
	public void setPictureData (byte[] data) {
		pictureData = new byte[data.length];
		System.arraycopy(data,0,pictureData,0,data.length);
		this.setDirty();
	}
	/**
	 * Reads the file in 8 KB chunks and grows the array to exactly the bytes read so far. An empty
	 * file leaves pictureData null, and if opening fails the previous picture stays. An
	 * IOException is printed rather than thrown, and the element is marked dirty in every case.
	 */
	public void setPictureData (File dataFile) {
		FileInputStream input = null;
		byte[] buff = new byte[1024*8];
		int pos = 0;
		int read = 0;
		try {
			input = new FileInputStream (dataFile);
			// replace any previous picture instead of writing over its start
			pictureData = null;
			while ((read = input.read (buff)) > 0) {
				if (pictureData == null)
					pictureData = new byte[read];
				else {
					// Example: a 10000-byte file read as 8192 and then 1808 bytes first allocates
					// 8192, then grows to 10000 before the second copy.
					if (pictureData.length < pos + read) {
						byte[] pDat = new byte[pos + read];
						System.arraycopy(pictureData,0,pDat,0,pictureData.length);
						pictureData = pDat;
					}
				}
				System.arraycopy(buff, 0,pictureData, pos, read);
				pos += read;
			}
			input.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.setDirty();
	}
	/**
	 * Returns the internal array itself, not a copy.
	 */
	public byte[] getPictureData() {
		return pictureData;
	}
	
	/**
	 * Returns null when there is no picture or it is empty, so callers must check before drawing.
	 */
	public ImageIcon getImageIcon () {
		ImageIcon icon = null;
        if (pictureData != null && pictureData.length > 0)
        	icon = new ImageIcon (this.getPictureData());
		return icon;
	}

	/**
	 * Reads the base columns through the parent first, then this table's columns by name; these
	 * names must match those used in insertStmnt and updateStmnt.
	 */
	public void init (ResultSet rs) throws Exception {
		super.init(rs);
		//---User defined fields
		structureID		= rs.getLong("StructureID");
		posX			= rs.getInt ("PosX");
		posY			= rs.getInt ("PosY");
		height			= rs.getInt ("Height");
		width			= rs.getInt ("Width");
		type			= rs.getInt ("Type");
		textColor		= rs.getInt	("TextColor");
		bgColor			= rs.getInt ("BGColor");		
		textValue		= rs.getString ("TextValue");
		
		int pos = 0;
		int read = 0;
		// Streams the data column with the same chunked growth as setPictureData(File); a null
		// stream, which JDBC returns for SQL NULL, leaves pictureData as it was, and an
		// IOException is printed rather than thrown.
		pictureIn = rs.getBinaryStream("data");
		if (pictureIn != null) {
			byte[] buff = new byte[1024*8];
			try {
				while ((read = pictureIn.read (buff)) > 0) {
					if (pictureData == null)
						 pictureData = new byte[read];
					else {
						if (pictureData.length < pos + read) {
							byte[] pDat = new byte[pos + read];
							System.arraycopy(pictureData,0,pDat,0,pictureData.length);
							pictureData = pDat;
						}
					}
					System.arraycopy(buff, 0,pictureData, pos, read);
					pos += read;
				}
				pictureIn.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The column order here fixes the index of each entry in the param array that insert builds.
	 */
	static String insertStmnt = 
		"INSERT INTO " + mainTable + " ("
 			+mainTable+"ID"
			+",Name"
			+",Description"
			+",TimeStamp"
			+",PosX"
			+",PosY"
			+",Width"
			+",Height"
			+",StructureID"
			+",Type"
			+",BGColor"
			+",TextColor"
			+",TextValue"
			+",data"
			+") VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)"; 
	/**
	 * Stamps the current date rather than the stored timeStamp; the structure key comes from
	 * readID with the cached parent and structureID. Returns the result of executeInsert.
	 */
	public long insert () throws Exception {
		Object[] param = new Object[14];
		param[0] = this.id;
		param[1] = this.name;
		param[2] = this.description;
		param[3] = this.getCurrentDate();
		param[4] = this.posX;
		param[5] = this.posY;
		param[6] = this.width;
		param[7] = this.height;
		param[8] = readID(iStructure, structureID);
		param[9] = this.type;
		param[10] = this.bgColor;
		param[11] = this.textColor;
		param[12] = this.textValue;
		
		param[13] = this.pictureData;
		
		return this.executeInsert (insertStmnt, param);
	}
	

	/**
	 * The key comes last because the WHERE placeholder follows the thirteen SET placeholders.
	 */
	static String updateStmnt = 
		"UPDATE " + mainTable + " SET "
		+"NAME=?,"
		+"DESCRIPTION=?,"
		+"TimeStamp=? "
		+",PosX=?"
		+",PosY=?"
		+",Width=?"
		+",Height=?"
		+",StructureID=?"
		+",Type=?"
		+",BGColor=?"
		+",TextColor=?"
		+",TextValue=?"
		+",data=? " 
		+"WHERE "+mainTable+"ID=?";
	/**
	 * Unlike insert, this keeps the stored timeStamp; param[13] is the id for the WHERE clause.
	 */
	public int update () throws Exception {
		Object[] param = new Object[14];
		param[0] = this.name;
		param[1] = this.description;
		param[2] = new Date(this.timeStamp);
		param[3] = this.posX;
		param[4] = this.posY;
		param[5] = this.width;
		param[6] = this.height;
		param[7] = readID(iStructure, structureID);
		param[8] = this.type;
		param[9] = this.bgColor;
		param[10] = this.textColor;
		param[11] = this.textValue;
		param[12] = this.pictureData;
		param[13] = this.id;
		return this.executeUpdate(updateStmnt, param);
	}
	
	/**
	 * Selects every row of the schema's table, sorted by name.
	 */
	public static DBObjectList<VisualElement> getAll (DBFactory factory) throws Exception {
		String stmnt = "SELECT * FROM " + factory.getSchema()+"."+mainTable
		+ " order by name";
		Object[] param = new Object[0]; 
		
		return factory.getSelect(VisualElement.class, new VisualElement(factory), stmnt, param);
	}
	/**
	 * Selects only rows whose structureid equals the given structure's ID, sorted by name.
	 */
	public static DBObjectList<VisualElement> getAll (Structure structure) throws Exception {
		DBFactory factory = structure.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema()+"."+mainTable
			+ " where structureid=? order by name";
		Object[] param = new Object[1]; 
		param[0] = structure.getID();
		return factory.getSelect(VisualElement.class, new VisualElement(factory), stmnt, param);
	}
	
	/**
	 * Uses LIKE, so wildcards in name match as patterns; which of several matches is returned
	 * depends on getSelectObject.
	 */
	public static VisualElement find (DBFactory factory, String name) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema()+"."+mainTable
		 	+ " WHERE name like ?";
		Object[] param = new Object[1]; 
		param[0] = name; 
		return (VisualElement) factory.getSelectObject(new VisualElement(factory), stmntGet, param);
	}
	
	/**
	 * Looks up a single element by primary key.
	 */
	public static VisualElement get (DBFactory factory, long pId) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema()+"."+mainTable
		 	+ " WHERE VisualElementID=?";
		Object[] param = new Object[1]; 
		param[0] = new Long(pId); 

		return (VisualElement) factory.getSelectObject(new VisualElement(factory), stmntGet, param);
	}

	/**
	 * Replaces the inherited subList with a new empty list on each call, since this element has no
	 * children.
	 */
	public DBObjectList<DBObject> subList () {
		subList = new DBObjectList<> (); //has no childs
		return subList;
	}
	/**
	 * After the inherited copy, it copies each non-static field declared here whose value is a
	 * String, boxed number, Boolean, BigDecimal or byte array. Primitive fields arrive boxed, so
	 * positions, sizes, colours, type and structureID are copied, while null values, the cached
	 * parent and the streams are skipped. pictureData is shared with the copy rather than cloned,
	 * and the copy is marked for insertion and dirty so it is stored as a new row.
	 */
	public VisualElement copy (DBFactory targetFactory) throws Exception {
		VisualElement ret = new VisualElement (targetFactory);
		super.copy(ret, targetFactory);
		//---User defined fields
		Field[] fields = VisualElement.class.getDeclaredFields ();
		Object value = null;
		for (int i = 0; i < fields.length; i++) {
			if (!Modifier.isStatic(fields[i].getModifiers())) {
				value = fields[i].get (this);
				if (value instanceof String || value instanceof Integer 	 || value instanceof Long ) {
					fields[i].set (ret, value);
				}else if (value instanceof Boolean || value instanceof BigDecimal || 
						value instanceof Double 	 || value instanceof Float) {
					fields[i].set (ret, value);
				} else if (value instanceof byte[]) { 
					fields[i].set (ret, value);
				}
			}
		}
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}

	/**
	 * Reads the keys written by getJSON except dbobjecttype; on any exception the trace is
	 * printed, and fields read before the failure keep their new values.
	 */
	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction")); 
			id = j.getLong("id");
			name = j.getString("name"); 
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			
			posX = j.getIntNull("posx");
			posY = j.getIntNull("posy");
			width = j.getIntNull("width");
			height = j.getIntNull("height");
			type = j.getIntNull("type");
			bgColor = j.getIntNull("bgcolor");
			textColor = j.getIntNull("textcolor");
			textValue = j.getStringNull("textvalue"); 
			pictureData = j.getBinary("picturedata"); 
			
			structureID = j.getLongNull("structureid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Name, description, text and picture go through putNull and the others through put; the
	 * structure key is resolved the same way as in insert.
	 */
	public JSONObject getJSON() {
		JSONObject j = new JSONObject ();
		try {
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction()); 
			j.put("id", getID()); 
			j.putNull("name", getName()); 
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			
			j.put("posx", getPosX());
			j.put("posy", getPosY());
			j.put("width", getWidth());
			j.put("height", getHeight());
			j.put("type", getType());
			j.put("bgcolor", getBGColor());
			j.put("textcolor", getTextColor());
			j.putNull("textvalue", getTextValue()); 
			j.putNull("picturedata", getPictureData()); 
			
			j.put("structureid", readID(iStructure, structureID));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
}
