/*
 * Persists one stored version of a document's binary content together with its file size, file
 * date, owning document and user, on top of the id, name, description and timestamp kept by
 * DBObject. Content is held in memory as a byte array. It is filled from a local file, from a
 * result set's "data" column, or lazily through the factory's reloadData on first request. insert
 * and update bind fields by position into fixed SQL built from mainTable, and the static finders
 * query by document, name or id. store clears the parent document's changed flag and rechecks it
 * after the base save.
 */
package frontoffice.Database.Common;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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

public class FODocumentVersion extends DBObject implements Serializable {

	static final long serialVersionUID = 8014238123802433112L;
	public static String mainTable = "fodocumentversion";
	/**
	 * Shared by all instances: created once with the first caller's factory, then adapted to each
	 * caller's factory through forFactory.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	
	
	/**
	 * Null means the content has not been loaded yet, which makes getData ask the factory to
	 * reload it.
	 */
	protected byte[] data = null;
	InputStream documentIn = null;
	OutputStream documentOut = null;
	/**
	 * Stored ID of the parent document; insert, update and getJSON pass it to readID together with
	 * the cached iFODocument.
	 */
	protected long foDocumentID = 0;
	protected FODocument iFODocument = null;
	long fileSize = 0;
	long fileDate = 0;
	long dbUserID = 0;
	DBUser iDBUser = null;

	
	public FODocumentVersion(DBFactory factory) throws Exception {
		super(factory);
	}
	
	public FODocumentVersion(FODocument foDocument) throws Exception {
		super(foDocument.getDBFactory());
		iFODocument=foDocument;
		foDocumentID=readID(foDocument);
	}

	

	

	public DBKeyGenerator getKeyGenerator() {
		if(keyGenerator == null)
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable()); 
		return keyGenerator.forFactory(getDBFactory());
	}

	
	public int getObjectType() {
		return 94;
	}
	
	public String getMainTable() { return mainTable; }
	
	
	/**
	 * Returns null if the constructor throws SQLException or DBException; any other exception
	 * propagates.
	 */
	public DBObject getNew() throws Exception {
		FODocumentVersion foDocumentVersion=null;
		try {
			foDocumentVersion=new FODocumentVersion(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return foDocumentVersion;
	}
	
	
	/**
	 * Looks the user up by dbUserID and falls back to the factory's default user when the lookup
	 * fails or yields null. The result is cached, so only setDBUser replaces it afterwards.
	 */
	public DBUser getDBUser() {
		if (iDBUser == null) {
			try {
				iDBUser = DBUser.get(getDBFactory(), dbUserID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(iDBUser==null)
				try {
					iDBUser=getDBFactory().getDefaultUser();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return iDBUser;
	}

	public void setDBUser(DBUser dbUser) {
		iDBUser = set(iDBUser, dbUser);
		dbUserID = readID(iDBUser);
	}
	
	public FODocument getFODocument() {
		if (iFODocument == null) { 
			try {
				iFODocument = FODocument.get(getDBFactory(), foDocumentID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iFODocument;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = set(this.fileSize, fileSize);
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileDate(long fileDate) {
		this.fileDate = set(this.fileDate, fileDate);
	}
	public long getFileDate() {
		return fileDate;
	}
	
	/**
	 * Copies the caller's array, so later changes to it do not reach this version; a null argument
	 * throws. Unlike the File variant, this does not mark the parent document as changed.
	 */
	public void setData(byte[] data)  {
		this.data = new byte[data.length];
		System.arraycopy(data, 0, this.data, 0, data.length);
		setDirty();
	}
	public void setData(File dataFile)  {
		FileInputStream input = null;
		byte[] buff=new byte[8192];
		byte[] content = null;
		int pos = 0;
		int read=0;

		try {
			input=new FileInputStream(dataFile);
			// Grows the array to exactly the bytes read so far. For example, a 10000-byte file
			// gives a first read of 8192 (array 8192), then 1808 more, which grows it to 10000.
			while((read=input.read(buff)) > 0) {
				if (content == null) {
					content = new byte[read];
				}
				else if (content.length < (pos + read)) {
					byte[] mem = new byte[pos + read];
					System.arraycopy(content, 0, mem, 0, content.length);
					content = mem;
				}
				System.arraycopy(buff, 0, content, pos, read);
				pos += read;
			}
			input.close();
		} catch (IOException e) {
			// An IOException returns before data or the dirty flag change, so the previous content
			// is kept.
			e.printStackTrace();
			return;
		}
		// An empty file yields a zero-length array rather than null, so getData will not try to
		// reload it.
		data = content != null ? content : new byte[0];
		setDirty();
		// Requires the parent document to resolve; it is flagged as changed until store clears the
		// flag.
		getFODocument().setHasChanged(true);
	}
	public byte[] getData() {
		if(data==null)
			try {
				getDBFactory().reloadData(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return data;
	}

	/**
	 * Writes the content to a temporary file deleted on JVM exit; returns null when there is no
	 * content or on an IO error.
	 */
	public File getFile() {
		File file=null;
		if(getData()!=null && data.length>0) {
			String prefix="";
			String suffix=".txt";
			// The name is split at its last dot, for example "a.pdf" gives prefix "a__" after
			// padding and suffix ".pdf". A name without a dot gives "___" and ".txt".
			int index=getName().lastIndexOf(".");
			if(index>=0) {
				prefix=getName().substring(0,index);
				suffix=getName().substring(index);
			}
			// File.createTempFile rejects prefixes shorter than three characters, hence the
			// underscore padding.
			while(prefix.length()<3)
				prefix+="_";
			try {
				file=File.createTempFile(prefix, suffix);
				file.setReadable(true);
				file.setWritable(true);
				file.deleteOnExit();
				FileOutputStream out=new FileOutputStream(file);
				out.write(getData());
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	
	/**
	 * Reads only the scalar columns; the binary content comes separately through fillData or
	 * getData.
	 */
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		
		dbUserID=rs.getLong("DBUserID");
		fileSize=rs.getLong("FileSize");
		fileDate=getDBTool().getDATE(rs,"FileDate");
		foDocumentID=rs.getLong("FODocumentID");
		
		foDocumentID=rs.getLong("FODocumentID");
	}
	
	/**
	 * A null stream leaves data untouched; errors are printed and swallowed.
	 */
	public void fillData(ResultSet rs)   {
		int pos=0;
		int read=0;
		byte[] buff=new byte[8192];
		

		try {
			documentIn = rs.getBinaryStream("data");
			if(documentIn!=null) {
				while ((read = documentIn.read(buff)) > 0) {
					if (data == null) {
						data = new byte[read];
					} else if (data.length < (pos + read)) {
						byte[] mem = new byte[pos + read];
						System.arraycopy(data, 0, mem, 0, data.length);
						data = mem;
					}
					System.arraycopy(buff, 0, data, pos, read);
					pos += read;
				}
				documentIn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * The nine placeholders must stay in the same order as the param array built in insert.
     */
    static String insertStmnt = new StringBuilder().append("INSERT INTO ").append(mainTable).append(" (")
                                                   .append(mainTable).append("ID,Name,Description,TimeStamp")
                                                   .append(",FileSize,FileDate,FODocumentID,DBUserID,data)")
                                                   .append(" VALUES (?,?,?,?,?, ?,?,?,?)").toString();

	/**
	 * TimeStamp is written as the current date rather than the timeStamp field.
	 */
	public long insert() throws Exception {
        Object[] param=new Object[9];
		param[0] = id;
		param[1] = name;
		param[2] = description;
		param[3] = getCurrentDate();
		param[4] = fileSize;
		// A file date of zero or less is replaced by the current date.
		if(fileDate > 0)
		    param[5] = new Date(fileDate);
		else
		    param[5] = getCurrentDate();
        
		param[6] = readID(iFODocument, foDocumentID);
		param[7] = readID(iDBUser, dbUserID);
		// getData may trigger a reload, so insert works even when the content was never loaded.
		param[8] = getData();
		
		return executeInsert(insertStmnt, param);
	}
	

    /**
     * DBUserID is not among the updated columns, so the user recorded at insert is kept.
     */
    static String updateStmnt = new StringBuilder().append("UPDATE ").append(mainTable)
                                                   .append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ")
                                                   .append(",FileSize=?,FileDate=?,FODocumentID=?,data=? ")
                                                   .append("WHERE ").append(mainTable).append("ID=?").toString();

	/**
	 * The parameter order follows updateStmnt, with the id last for the WHERE clause.
	 */
	public int update() throws Exception {
        Object[] param=new Object[8];
		
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		
		param[3] = fileSize;
		if(fileDate > 0)
		    param[4] = new Date(fileDate);
		else
		    param[4] = getCurrentDate();
        
		param[5] = readID(iFODocument, foDocumentID);
		param[6] = getData();

		param[7] = id;
		
		return executeUpdate(updateStmnt, param);
	}
	
	
	
	/**
	 * Lists every version of every document, oldest first.
	 */
	public static DBObjectList<FODocumentVersion> getAll(DBFactory factory) throws Exception {
		String stmnt = new StringBuilder().append("SELECT * FROM ").append(factory.getSchema())
		                                  .append(".").append(mainTable).append(" order by timestamp").toString();
		Object[] param = new Object[0];
		return factory.getSelect(FODocumentVersion.class, new FODocumentVersion(factory), stmnt, param);
	}
	
	/**
	 * Lists one document's versions oldest first; the prototype is built from the document itself.
	 */
	public static DBObjectList<FODocumentVersion> getAll(FODocument foDocument) throws Exception {
	    DBFactory factory=foDocument.getDBFactory();
		String stmnt = new StringBuilder().append("SELECT * FROM ").append(factory.getSchema())
                .append(".").append(mainTable).append(" where fodocumentid=? order by timestamp").toString();
		Object[] param = new Object[1];
		param[0]=foDocument.getID();
		return factory.getSelect(FODocumentVersion.class, new FODocumentVersion(foDocument), stmnt, param);
	}
	
	/**
	 * Sorts the document's versions newest first before taking one object.
	 */
	public static FODocumentVersion getLast(FODocument foDocument) throws Exception {
	    DBFactory factory=foDocument.getDBFactory();
		String stmnt = new StringBuilder().append("SELECT * FROM ").append(factory.getSchema())
                .append(".").append(mainTable).append("  where fodocumentid=? order by timestamp desc").toString();
		Object[] param = new Object[1];
		param[0]=foDocument.getID();
		return  (FODocumentVersion) factory.getSelectObject(new FODocumentVersion(factory), stmnt, param);
	}
	/**
	 * Same query order as getLast, but the factory reads only the timestamp.
	 */
	public static long getLastVersionDate(FODocument foDocument) throws Exception {
        DBFactory factory=foDocument.getDBFactory();
        String stmnt = new StringBuilder().append("SELECT timestamp FROM ").append(factory.getSchema())
                .append(".").append(mainTable).append("  where fodocumentid=? order by timestamp desc").toString();
        Object[] param = new Object[1];
        param[0]=foDocument.getID();
        return  factory.getSelectTime(stmnt, param);
    }
	
	/**
	 * Matches with LIKE, so % and _ in name act as wildcards.
	 */
	public static FODocumentVersion find(DBFactory factory, String name) throws Exception {
		String stmntGet = new StringBuilder().append("SELECT * FROM ").append(factory.getSchema()).append(".")
		                                     .append(mainTable).append(" WHERE name like ?").toString();
		
		Object[] param = new Object[1];
		param[0] = name;
		
		return  (FODocumentVersion) factory.getSelectObject(new FODocumentVersion(factory), stmntGet, param);
	}

	public static FODocumentVersion get(DBFactory factory, long pId) throws Exception {
		String stmntGet = new StringBuilder().append("SELECT * FROM ").append(factory.getSchema()).append(".")
		                                     .append(mainTable).append(" WHERE FODocumentVersionID=?").toString();
		
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		
		return  (FODocumentVersion) factory.getSelectObject(new FODocumentVersion(factory), stmntGet, param);
	}
	
	/**
	 * Versions have no children: each call replaces subList with a new empty list.
	 */
	public DBObjectList<DBObject> subList() {
		subList=new DBObjectList<DBObject>();
		return subList;
	}

    /**
     * After the base save the parent document is no longer flagged as changed and is revalidated.
     */
    public void store() throws Exception {
        super.store();
        getFODocument().setHasChanged(false);
        getFODocument().checkValid();
    }


	/**
	 * Loads the content first so the reflective copy below carries it.
	 */
	public FODocumentVersion copy(DBFactory targetFactory) throws Exception {
		FODocumentVersion ret = new FODocumentVersion(targetFactory);
		getData();
		
		super.copy(ret, targetFactory);
		Field[] fields = FODocumentVersion.class.getDeclaredFields();
		Object value=null;
		// Copies only non-static fields of this class whose values are strings, boxed numbers,
		// booleans or byte arrays. The long IDs and sizes come back boxed as Long and are copied.
		// The cached document, user and streams are skipped, and the byte array is shared, not
		// duplicated.
		for (int i=0; i < fields.length; i++) {
			if (Modifier.isStatic(fields[i].getModifiers()))
				continue;
			value = fields[i].get(this);
			if (value instanceof String || value instanceof Integer || value instanceof Long || value instanceof Boolean || value instanceof BigDecimal 
				|| value instanceof Double || value instanceof Float || value instanceof byte[])
				fields[i].set(ret, value);
		}
		
		// Marks the copy for insertion into the target factory rather than an update.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}


	/**
	 * Any exception stops the remaining assignments, so keys after the failing one leave their
	 * fields as they were.
	 */
	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id=j.getLong("id");
			name=j.getString("name");
			description=j.getString("description");
			timeStamp=j.getDate("timestamp").getTime();
			data=j.getBinary("data");

			foDocumentID=j.getLongNull("fodocumentid");
			fileSize=j.getLongNull("filesize");
			fileDate=j.getDate("filedate").getTime();
			dbUserID=j.getLongNull("dbuserid");
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Writes the same keys that init(JSONObject) reads, plus dbobjecttype; getData may reload the
	 * content first.
	 */
	public JSONObject getJSON() {
		JSONObject j=new JSONObject();
		
		try {
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.putNull("data", getData());

			j.put("fodocumentid", readID(iFODocument, foDocumentID));
			j.put("filesize", getFileSize());
			j.put("filedate", new Date(getFileDate()));
			j.put("dbuserid", readID(iDBUser, dbUserID));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
}
