/*
 * Stores a named group of contracts as a row of the contractgroup table; groups form a tree
 * through ParentID and are tied to a Medium through MediumID. The parent and the medium are each
 * held both as an ID and as an object that is loaded only when getParent or getMedium is first
 * called. Child groups and contracts are queried on first use of contractGroups() or contracts()
 * and cached until reload() clears them. insert and update write the row with prebuilt SQL whose
 * parameter order must match the placeholders, and getJSON and init(JSONObject) move the same
 * columns to and from JSON under matching keys.
 */
package frontoffice.Database.Agreement;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class ContractGroup extends DBRightObject {

  static final long serialVersionUID = 9126455542031893892L;

  // associations
  private DBObjectList<Contract> contractList = null;
  /**
   * Cached child groups; null means not loaded yet, and reload() sets it back to null so the next
   * contractGroups() call queries again.
   */
  private DBObjectList<ContractGroup> contractGroupList = null;


  // general attributes
  protected static DBKeyGenerator keyGenerator = null;

  // attributes
  protected long parentID = 0;
  /**
   * Loaded parent object; it may be null while parentID is set, as after init(ResultSet), which
   * fills only the IDs.
   */
  protected ContractGroup iParent = null;
  /**
   * Medium ID, kept in step with iMedium through readID in the constructors and in setMedium.
   */
  protected long mediumID = 0;
  protected Medium iMedium = null;

  /**
   * Also forms the key column name, e.g. "contractgroup" + "ID". The static insert and update
   * statements are built from this value once, when the class is initialized.
   */
  public static String mainTable = "contractgroup";

  public ContractGroup(DBFactory factory) throws Exception {
    super(factory);
  }

  /**
   * The new group takes the medium's factory and records the medium's ID at once.
   */
  public ContractGroup(Medium medium) throws Exception {
    super(medium.getDBFactory());
    iMedium = medium;
    mediumID = readID(iMedium);
  }

  /**
   * Builds a child group: it records the parent and also takes over the parent's medium, so a
   * child sits under the same medium as its parent.
   */
  public ContractGroup(ContractGroup contractGroup) throws Exception {
    super(contractGroup.getDBFactory());
    iParent = contractGroup;
    parentID = readID(iParent);
    iMedium = contractGroup.getMedium();
    mediumID = readID(iMedium);
  }

  // methods which must be implemented
  /**
   * getKeyGenerator
   *
   * @return DBKeyGenerator - key generator for this DBConcreteObject
   */
  public DBKeyGenerator getKeyGenerator() {
    // The generator is static and shared by all instances, so it is created with the factory of
    // the first instance that asks and then reused.
    if (keyGenerator == null) {
      keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
    }
    return keyGenerator;
  }

  /**
   * getObjectType
   *
   * @return int - returns the type-ID of this DBObject
   * @see DBObject
   */
  public int getObjectType() {
    // Fixed type-ID, also written as "dbobjecttype" by getJSON.
    return 20;
  }

  public ContractGroup getParent() {
    // Loads only when an ID is known. A failed load is printed and null is returned, so callers
    // cannot tell a failure from a group that has no parent.
    if (iParent == null && parentID > 0) {
      try {
        iParent = get(getDBFactory(), parentID);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return iParent;
  }

  public void setParent(ContractGroup contractGroup) {
    // After the object is replaced, the ID is derived again from the result so the two never
    // disagree.
    iParent = set(iParent, contractGroup);
    parentID = readID(iParent);
  }

  public Medium getMedium() {
    if (iMedium == null && mediumID > 0) {
      try {
        iMedium = Medium.get(getDBFactory(), mediumID);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return iMedium;
  }

  public void setMedium(Medium medium) {
    iMedium = set(iMedium, medium);
    mediumID = readID(iMedium);
  }

  /**
   * getMainTable
   *
   * @return String - the corresponding database table
   */
  public String getMainTable() {
    return mainTable;
  }

  /**
   * returns a new instance of the this class; just like clone() would do
   * @return DBObject
   * @throws Exception
   */
  public DBObject getNew() throws Exception {
    ContractGroup contractGroup = null;
    try {
      // The medium takes precedence: a group with both a medium and a parent gets a new instance
      // that has only the medium, not the parent. Exceptions other than SQLException and
      // DBException propagate.
      if (iMedium != null) {
        contractGroup = new ContractGroup(iMedium);
      }
      else if (iParent != null) {
        contractGroup = new ContractGroup(iParent);
      }
      else {
        contractGroup = new ContractGroup(getDBFactory());
      }
    }
    catch (SQLException ex) {
      ex.printStackTrace();
    }
    catch (DBException ex) {
      ex.printStackTrace();
    }
    return contractGroup;
  }


  /**
   * find a contract with a given name among all contracts of this
   * contract group
   *
   * @param name String
   * @return Contract
   * @throws Exception
   */
  public Contract getContract(String name) throws Exception {
    Contract contract = null;
    // Goes through contracts(), so the first call may load the list; returns the first contract
    // whose name matches, or null if none does.
    for (Contract c : contracts()) {
      if (c.getName().equals(name)) {
        contract = c;
        break;
      }
    }
    return contract;
  }


  // methods which must be implemented for super-types
  /**
   * init
   *
   * @param xiResultSet ResultSet - a query-result to be read in
   * @throws Exception
   * @see DBObject
   */
  public void init(ResultSet xiResultSet) throws Exception {
    super.init(xiResultSet);
    // Only the IDs are read here; the parent and medium objects are loaded later on demand.
    parentID = xiResultSet.getLong("ParentID");
    mediumID = xiResultSet.getLong("MediumID");
  }


  // inserts
  static String insertStmnt = new StringBuilder("INSERT INTO ").
      append(mainTable).
      append(" (").
      append(mainTable).
      append("ID,Name,Description,TimeStamp").
      append(",ParentID,MediumID,DBUserID)").
      append(" VALUES (?,?,?,?,?, ?,?)").toString();

  /**
   * Fügt diese Contractgroup auf DB-Seite ein.
   * @return long
   * @throws Exception
   */
  public long insert() throws Exception {
    // The order must match the column list: ID, Name, Description, TimeStamp, ParentID, MediumID,
    // DBUserID. Each relation is passed to readID as its object together with its stored ID. The
    // timestamp is the current date, while update writes the stored timeStamp.
    Object[] param = { id, name, description, getCurrentDate(),
        readID(iParent, parentID),
        readID(iMedium, mediumID),
        readID(owner, dbUserID)};

    return executeInsert(insertStmnt, param);
  }

  // updates
  static String updateStmnt = new StringBuilder("UPDATE ").
      append(mainTable).
      append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ").
      append(",ParentID=?,MediumID=?,DBUserID=? ").
      append(" WHERE ").
      append(mainTable).
      append("ID=?").toString();

  /**
   * Ändere die zu dieser Contractgroup gehörigen Daten auf DB-Seite
   * @return int
   * @throws Exception
   */
  public int update() throws Exception {
    // id comes last because its placeholder is in the WHERE clause, after the SET placeholders.
    Object[] param = { name, description, new Date(timeStamp),
        readID(iParent, parentID),
        readID(iMedium, mediumID),
        readID(owner, dbUserID), id};
    return executeUpdate(updateStmnt, param);
  }

  // select all top-level ContractGroups (without parent), ordered by name
  /**
   * @return DBObjectList
   * @throws Exception
   */
  public static DBObjectList<ContractGroup> getAll(DBFactory factory) throws Exception {
    // Schema-qualified query for top-level groups only, those whose ParentID is null.
    String stmnt = new StringBuilder("SELECT * FROM ").
        append(factory.getSchema()).append(".").
        append(mainTable).
        append(" where ParentID is null").
        append(" order by name").toString();

    Object[] param = {};

    return factory.getSelect(ContractGroup.class, new ContractGroup(factory), stmnt, param);
  }

  // select all ContractGroup which belong to the given Group
  /**
   * @return DBObjectList
   * @throws Exception
   */
  public static DBObjectList<ContractGroup> getAll(ContractGroup contractGroup) throws Exception {
    DBFactory factory = contractGroup.getDBFactory();
    String stmnt = new StringBuilder("SELECT * FROM ").
        append(factory.getSchema()).append(".").
        append(mainTable).
        append(" where ParentID is not null").
        append(" and ParentID=?").
        append(" order by name").toString();

    Object[] param = {contractGroup.getID()};
    // The prototype is built from the parent, so it carries the parent and the parent's medium.
    return factory.getSelect(ContractGroup.class, new ContractGroup(contractGroup), stmnt, param);
  }

  // select all top-level ContractGroups which belong to the given Medium
  /**
   * @return DBObjectList
   * @throws Exception
   */
  public static DBObjectList<ContractGroup> getAll(Medium medium) throws Exception {
    DBFactory factory = medium.getDBFactory();
    // Subgroups are excluded here because of the ParentID null condition, even when they have the
    // same MediumID.
    String stmnt = new StringBuilder("SELECT * FROM ").
        append(factory.getSchema()).append(".").
        append(mainTable).
        append(" where ParentID is  null").
        append(" and MediumID=?").
        append(" order by name").toString();

    Object[] param = {medium.getID()};
    return factory.getSelect(ContractGroup.class, new ContractGroup(medium), stmnt, param);
  }

  /**
   * Selektiere die ContractGroup mit der gegebenen ID
   * @return ContractGroup
   * @throws Exception
   */

  public static ContractGroup get(DBFactory factory, long groupId) throws Exception {
    String stmntGet = new StringBuilder("SELECT * FROM ").
        append(factory.getSchema()).append(".").
        append(mainTable).
        append(" WHERE ContractGroupID=?").toString();

    Object[] param = new Object[1];
    // A single bound parameter for the key column.
    param[0] = new Long(groupId);

    return (ContractGroup) factory.getSelectObject(new ContractGroup(factory), stmntGet, param);
  }


  /**
   * Selektiere eine ContractGroup, deren Name dem gegebenen Muster entspricht
   * @return ContractGroup
   * @throws Exception
   */

  public static ContractGroup find(DBFactory factory, String name) throws Exception {
    // Uses LIKE and passes the name unchanged, so % and _ in it act as wildcards.
    String stmntGet = new StringBuilder("SELECT * FROM ").
        append(factory.getSchema()).append(".").
        append(mainTable).
        append(" WHERE name like ?").toString();

    Object[] param = { name };


    return (ContractGroup) factory.getSelectObject(new ContractGroup(factory), stmntGet, param);
  }

  public ContractGroup createContractGroup() throws Exception {
    // The new child is only added to the cached list, which is loaded first if needed; nothing is
    // written to the database here.
    ContractGroup contractGroup = new ContractGroup(this);
    contractGroups().add(contractGroup);
    return contractGroup;
  }

  public DBObjectList<ContractGroup> contractGroups() throws Exception {
    if (contractGroupList == null) {
      contractGroupList = ContractGroup.getAll(this);
    }
    return contractGroupList;
  }

  public ArrayList<ContractGroup> allSubContractGroups() throws Exception {
    ArrayList<ContractGroup> list = new ArrayList<ContractGroup>();
    // Depth-first in pre-order: each child is followed by all of its descendants. For example, A
    // with children B (which has child D) and C gives [B, D, C]. Each group queries its own
    // children on first access.
    for (ContractGroup contractGroup : contractGroups()) {
      list.add(contractGroup);
      list.addAll(contractGroup.allSubContractGroups());
    }
    return list;
  }

  /**
   * creates a new contract belonging to this contractgroup
   * and adds the new contract to the contractList
   * @return Contract
   * @throws Exception
   */
  public Contract createContract() throws Exception {
    // As with createContractGroup, the contract is only added to the list and is not stored here.
    Contract contract = new Contract(this);
    contracts().add(contract);
    return contract;
  }

  /**
   * look if given contract is in contractList
   * @return boolean
   * @throws Exception
   */
  public boolean containsContract(Contract contract) throws Exception {
    boolean ret = false;
    for (Contract d : contracts()) {
      // Uses Contract.equals, not identity, and stops at the first match.
      if (d.equals(contract)) {
        ret = true;
        break;
      }
    }
    return ret;
  }

  public DBObjectList<Contract> contracts() throws Exception {
    if (contractList == null) {
      // On the first load, the first contract with a null or blank name is force-deleted. Because
      // of the break, at most one is deleted per load.
      contractList = Contract.getAll(this);
      // delete the first contract without a name
      for (Contract c : contractList) {
        if (c.getName() == null || c.getName().trim().length() == 0) {
          c.forceDelete();
          break;
        }
      }
    }
    return contractList;
  }


  public DBObjectList<DBObject> subList() {
    // Rebuilt on every call from the cached fields directly rather than through contracts() or
    // contractGroups(), so no loading happens here.
    subList = new DBObjectList<DBObject> ();
    subList.addSub(contractList);
    subList.addSub(contractGroupList);
    return subList;
  }


  public void store() throws Exception {
    super.store();
  }

  /**
   * reload
   *
   * @throws Exception
   * @see DBObject
   */
  public void reload() throws Exception {
    // Clearing both caches makes the next contracts() or contractGroups() call query again.
    contractList = null;
    contractGroupList = null;
    super.reload();
  }


  public ContractGroup copy(DBFactory targetFactory) throws Exception {
    ContractGroup ret = new ContractGroup(targetFactory);
    super.copy(ret, targetFactory);
    // Copies only the non-static fields declared in this class whose values are strings, boxed
    // numbers, booleans, BigDecimal or byte arrays. parentID and mediumID box to Long and are
    // copied; iParent, iMedium and both lists are not, so the copy loads those from the target
    // factory when needed.
    Field[] fields = ContractGroup.class.getDeclaredFields();
    Object value = null;
    for (int i = 0; i < fields.length; i++) {
      if (!Modifier.isStatic(fields[i].getModifiers())) {
        value = fields[i].get(this);
        if (value instanceof String ||
            value instanceof Integer ||
            value instanceof Long ||
            value instanceof Boolean ||
            value instanceof BigDecimal ||
            value instanceof Double ||
            value instanceof Float ||
            value instanceof byte[]) {
          fields[i].set(ret, value);
        }
      }
    }
    // Marks the copy so that the next store inserts it as a new row.
    ret.setStoreActionInsertForCopy();
    ret.setDirty();
    return ret;
  }

  public void init (JSONObject j) {
    try {
      // The keys mirror getJSON. Any exception stops reading and is printed, and fields set before
      // it keep their new values.
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      id = j.getLong("id");
      name = j.getString("name");
      description = j.getString("description");
      // Stored as milliseconds, the same form update turns back into a Date.
      timeStamp = j.getDate("timestamp").getTime();
      dbUserID = j.getLongNull("dbuserid");
      parentID = j.getLongNull("parentid");
      mediumID = j.getLongNull("mediumid");
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public JSONObject getJSON() {
    JSONObject j  = new JSONObject();
    try {
      j.put("dbobjecttype", getObjectType());
      j.put("storeaction", getStoreAction());
      j.put("id", getID());
      j.putNull("name", getName());
      j.putNull("description", getDescription());
      j.put("timestamp", new Date(getTimeStamp()));
      // IDs are resolved through readID in the same way as in insert, so an object set but not yet
      // reflected in its ID field is still exported.
      j.put("dbuserid", readID(owner, dbUserID));
      j.put("parentid",readID(iParent,parentID));
      j.put("mediumid", readID(iMedium,mediumID));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return j;
  }


}
