package frontoffice.Database.Balance;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Measure.Net;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.json.JSONObject;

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

/**
 * @generated
 */
public class Balance extends DBObject {

	/**
	 * @generated
	 */
	static final long serialVersionUID = 5744084325751630643L;

	/**
	 * @generated
	 */
	private DBObjectList<BalanceObject> balanceObjectList = null;
	private DBObjectList<Balance> childList = null;
	private ArrayList<BalanceMedium> balanceMediumList = null;

	/**
	 * @generated
	 */
	protected static DBKeyGenerator keyGenerator = null;

	/**
	 * @generated
	 */
	public static String mainTable = "balance";

	/**
	 * @generated
	 */
	long structureID = 0;
	Structure iStructure = null;


	/**
	 * @generated
	 */
	long mediumID = 0;
	Medium iMedium = null;


	/**
	 * @generated
	 */
	long netID = 0;
	Net iNet = null;


	/**
	 * @generated
	 */
	long parentID = 0;
	Balance iParent = null;


	/**
	 * @generated
	 */
	int type = 0;

	/**
	 * @generated
	 */
	protected long fromTime = 0;

	/**
	 * @generated
	 */
	protected long tillTime = 0;

	/**
	 * @generated
	 */
	public Balance(DBFactory factory) throws Exception{
		super(factory);
	}

	/**
	 * @generated
	 */
	public Balance(Structure structure) throws Exception{
		super(structure.getDBFactory());
		iStructure = structure;
		iParent = null;
		structureID=readID(structure);
	}

	/**
	 * @generated
	 */
	public Balance(Balance parent,Structure structure) throws Exception{
		super(structure.getDBFactory());
		iStructure = structure;
		iParent = parent;
		parentID=readID(parent);
		structureID=readID(structure);
	}

	/**
	 * @generated
	 */
	public Balance(Medium medium) throws Exception{
		super(medium.getDBFactory());
		iMedium = medium;
		iParent = null;
		mediumID=readID(medium);
	}

	/**
	 * @generated
	 */
	public Balance(Balance parent,Medium medium) throws Exception{
		super(medium.getDBFactory());
		iMedium = medium;
		iParent = parent;
		parentID=readID(parent);
		mediumID=readID(medium);
	}

	/**
	 * @generated
	 */
	public Balance(Net net) throws Exception{
		super(net.getDBFactory());
		iNet = net;
		iParent = null;
		netID=readID(net);
	}

	/**
	 * @generated
	 */
	public Balance(Balance parent,Net net) throws Exception{
		super(net.getDBFactory());
		iNet = net;
		iParent = parent;
		parentID=readID(parent);
		netID=readID(net);
	}

	public Balance(Balance parent) throws Exception{
		super(parent.getDBFactory());
		iParent = parent;
		parentID=readID(parent);
	}	
	
	/**
	 * @generated
	 */
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator == null) {
			keyGenerator = new DBKeyGenerator(this.getDBFactory(), getMainTable());
		}
		return keyGenerator;
	}

	/**
	 * @generated
	 */
	public Balance getParent() {
		if (iParent == null) {
			try {
				iParent=get(this.getDBFactory(), parentID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iParent;
	}

	/**
	 * @generated
	 */
	public void setParent(Balance parent) {
		iParent = this.set(iParent,parent);
		parentID=readID(parent);
	}

	/**
	 * @generated
	 */
	public Structure getStructure() {
		if (iStructure == null) {
			try {
				iStructure=Structure.get(this.getDBFactory(), structureID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iStructure;
	}

	/**
	 * @generated
	 */
	public void setStructure(Structure structure) {
		iStructure = this.set(iStructure,structure);
		structureID=readID(structure);
	}

	/**
	 * @generated
	 */
	public Medium getMedium() {
		if (iMedium == null) {
			try {
				iMedium=Medium.get(this.getDBFactory(), mediumID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iMedium;
	}

	/**
	 * @generated
	 */
	public void setMedium(Medium medium) {
		iMedium = this.set(iMedium,medium);
		mediumID=readID(medium);
	}

	/**
	 * @generated
	 */
	public Net getNet() {
		if (iNet == null) {
			try {
				iNet=Net.get(this.getDBFactory(), netID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iNet;
	}

	/**
	 * @generated
	 */
	public void setNet(Net net) {
		iNet = this.set(iNet,net);
		netID=readID(net);
	}

	/**
	 * @generated
	 */
	public int getObjectType() {
		return 71;
	}

	/**
	 * @generated
  	 */
	public int getType() {
		return type;
	}

	/**
  	 * @generated
	 */
	public void setType(int type) {
		this.type = set(this.type, type);
	}

	/**
	 * @generated
  	 */
	public long getFromTime() {
		return fromTime;
	}

	/**
  	 * @generated
	 */
	public void setFromTime(long fromTime) {
		this.fromTime = set(this.fromTime, fromTime);
	}

	/**
	 * @generated
  	 */
	public long getTillTime() {
		return tillTime;
	}

	/**
  	 * @generated
	 */
	public void setTillTime(long tillTime) {
		this.tillTime = set(this.tillTime, tillTime);
	}

	/**
	 * @generated
	 */
	public String getMainTable() {
		return mainTable;
	}

	/**
	 * @generated
	 */
	public DBObject getNew() throws Exception {
		Balance balance = null;
		try {
			if (iStructure != null && iParent != null) {
				balance = new Balance(iParent, iStructure);
			} else if (iMedium != null && iParent != null) {
				balance = new Balance(iParent, iMedium);
			} else if (iNet != null && iParent != null) {
				balance = new Balance(iParent, iNet);
			} else if (iStructure != null) {
				balance = new Balance(iStructure);
			} else if (iMedium != null) {
				balance = new Balance(iMedium);
			} else if (iNet != null) {
				balance = new Balance(iNet);
			} else if (iParent != null) {
				balance = new Balance(iParent);
			} else {
				balance = new Balance(getDBFactory());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return balance;
	}

	/**
	 * @generated
	 */
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		parentID=rs.getLong("ParentID");
		structureID=rs.getLong("StructureID");
		mediumID=rs.getLong("MediumID");
		netID=rs.getLong("NetID");
		type = rs.getInt("Type");
		fromTime = getDBTool().getDATE(rs, "FromTime");
		tillTime = getDBTool().getDATE(rs, "TillTime");
	}
	/**
	 * @generated
	 */
	static String insertStmnt = new StringBuilder("INSERT INTO ")
	.append(Balance.mainTable).append(" (").append(Balance.mainTable).append("ID,Name,Description,TimeStamp")
	.append(",parentID,type,FromTime,TillTime,StructureID,MediumID,NetID)")
	.append(" VALUES (?,?,?,?,?, ?,?,?,?,?, ?)").toString();
	/**
	 * @generated
	 */
	public long insert() throws Exception {
		Object[] param = new Object[11];
		param[0] = id;
		param[1] = name;
		param[2] = description;
		param[3] = getCurrentDate();
		param[4] = readID(iParent,parentID);
		param[5] = type;
		param[6] = new Date(fromTime);
		param[7] = new Date(tillTime);
		param[8] = readID(iStructure,structureID);
		param[9] = readID(iMedium,mediumID);
		param[10] = readID(iNet,netID);
		return executeInsert(insertStmnt, param);
	}

	/**
	 * @generated
	 */
	static String updateStmnt = new StringBuilder("UPDATE ")
	.append(Balance.mainTable).append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ")
	.append(",ParentID=?,type=?,FromTime=?,TillTime=?,StructureID=?,MediumID=?,NetID=? ").append(" WHERE ").append(Balance.mainTable).append("ID=?").toString();
	/**
	 * @generated
	 */
	public int update() throws Exception {
		Object[] param = new Object[11];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = readID(iParent,parentID);
		param[4] = type;
		param[5] = new Date(fromTime);
		param[6] = new Date(tillTime);
		param[7] = readID(iStructure,structureID);
		param[8] = readID(iMedium,mediumID);
		param[9] = readID(iNet,netID);
		param[10] = id;
		return executeUpdate(updateStmnt, param);
	}

	/**
	 * @generated
	 */

	public static DBObjectList<Balance> getAll(DBFactory factory) throws Exception {
		String stmnt = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" where parentid is null order by name").toString();
		Object[] param = new Object[0];
		return factory.getSelect(Balance.class, new Balance(factory), stmnt, param);
	}

	/**
	 * @generated
	 */

	public static Balance get(DBFactory factory, long pId) throws Exception {
		String stmntGet = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" WHERE BalanceID=?").toString();
			Object [] param = new Object[1];
			param[0] = new Long(pId);
			Balance balance = (Balance)factory.getSelectObject(new Balance(factory), stmntGet, param);
			return balance;
	}

	/**
	 * @generated
	 */

	public DBObjectList<Balance> getAll() throws Exception {
		String stmnt = new StringBuilder("SELECT * FROM ").append(this.getDBFactory().getSchema()).append(".").append(mainTable).append(" where parentid is not null and parentID=?").toString();
			Object [] param = new Object[1];
			param[0] = getID();
		return getDBFactory().getSelect(Balance.class, new Balance(this), stmnt, param);
	}

	/**
	 * @generated
	 */

	public static DBObjectList<Balance> getAll(Structure structure) throws Exception {
		DBFactory factory = structure.getDBFactory();
		String stmnt = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" where parentid is null and structureID=?").toString();
			Object [] param = new Object[1];
			param[0] = structure.getid();
		return factory.getSelect(Balance.class, new Balance(structure), stmnt, param);
	}

	/**
	 * @generated
	 */

	public static DBObjectList<Balance> getAll(Medium medium) throws Exception {
		DBFactory factory = medium.getDBFactory();
		String stmnt = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" where parentid is null and mediumID=?").toString();
			Object [] param = new Object[1];
			param[0] = medium.getid();
		return factory.getSelect(Balance.class, new Balance(medium), stmnt, param);
	}

	/**
	 * @generated
	 */

	public static DBObjectList<Balance> getAll(Net net) throws Exception {
		DBFactory factory = net.getDBFactory();
		String stmnt = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" where parentid is null and netID=?").toString();
			Object [] param = new Object[1];
			param[0] = net.getid();
		return factory.getSelect(Balance.class, new Balance(net), stmnt, param);
	}

	/**
	 * @generated
	 */

	public static Balance find(DBFactory factory, String name) throws Exception {
			String stmntGet = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" WHERE upper(name) like upper(?)").toString();
			Object [] param = new Object[1];
			param[0] = name;
			Balance balance = (Balance)factory.getSelectObject( new Balance(factory), stmntGet, param);
			return balance;
	}

	/**
	 * @generated
	 */

	public static Balance getLast(Structure structure) throws Exception {
		DBFactory factory = structure.getDBFactory();
			String stmntGet = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" WHERE  structureid=? order by Timestamp desc").toString();
			Object [] param = new Object[1];
			param[0] = structure.getID();
			Balance balance = (Balance)factory.getSelectObject( new Balance(structure), stmntGet, param);
			return balance;
	}

	/**
	 * @generated
	 */

	public static Balance getLast(Medium medium) throws Exception {
		DBFactory factory = medium.getDBFactory();
			String stmntGet = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" WHERE  mediumid=? order by Timestamp desc").toString();
			Object [] param = new Object[1];
			param[0] = medium.getID();
			Balance balance = (Balance)factory.getSelectObject( new Balance(medium), stmntGet, param);
			return balance;
	}

	/**
	 * @generated
	 */


	public static Balance getLast(Net net) throws Exception {
		DBFactory factory = net.getDBFactory();
			String stmntGet = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" WHERE  netid=? order by Timestamp desc").toString();
			Object [] param = new Object[1];
			param[0] = net.getID();
			Balance balance = (Balance)factory.getSelectObject( new Balance(net), stmntGet, param);
			return balance;
	}

	/**
	 * @generated
	 */

	public BalanceObject createBalanceObject() throws Exception {
		BalanceObject balanceObject = new BalanceObject(this);
		balanceObjects().add(balanceObject);
		balanceMediumList=null;
		return balanceObject;
	}

	public boolean containsBalanceObjects(BalanceObject balanceObject) throws Exception {
		boolean ret=false;
		for(BalanceObject d:balanceObjects()) {
			if(d.equals(balanceObject)) {
				ret=true;
				break;
			}
		}
		return ret;
	}

	
	
	/**
	 * @generated
	 */

	public DBObjectList<BalanceObject> balanceObjects() throws Exception{

		if (balanceObjectList == null) {
			balanceObjectList = BalanceObject.getAll(this);
			sortByMedium( balanceObjectList );
		}
		return balanceObjectList;
	}

	protected static void sortByMedium(ArrayList<BalanceObject> list) {
		// Sortierung nach Medium-Typ, danach nach Typ
		Comparator<BalanceObject> myComparator = new Comparator<BalanceObject>() {
			public int compare(BalanceObject o1, BalanceObject o2) {
			int result = 0;
			result = o1.getMedium().getType() - o2.getMedium().getType();
			if (result == 0) {
				result = o1.getType() - o2.getType();
			}
			return result;
			}
		};
		Collections.sort(list, myComparator);
	}
	
	/**
	 * @generated
	 */
	
	public DBObjectList<BalanceObject> balanceObjects(int type) throws Exception{

		DBObjectList<BalanceObject> list = new DBObjectList<BalanceObject>();
		for(BalanceObject b:balanceObjects()) {
			if(b.getType()==type) {
				list.add(b);
			}
		}
		return list;
	}

	/**
	 * @generated
	 */
	
	public DBObjectList<BalanceObject> balanceObjects(Medium medium,int type) throws Exception{

		DBObjectList<BalanceObject> list = new DBObjectList<BalanceObject>();
		for(BalanceObject b:balanceObjects()) {
			if(b.getMedium().getType()==medium.getType() && b.getType()==type ) {
				list.add(b);
			}
		}
		return list;
	}
	

	
	/**
	 * @generated
	 */

	public DBObjectList<Balance> childs() throws Exception{

		if (childList == null) {
			childList = getAll();
		}
		return childList;
	}

	/**
	 * @generated
	 */

	public DBObjectList<Balance> allChilds() throws Exception{

		DBObjectList<Balance> list = new DBObjectList<Balance>();
		list.addAll(childs());
		for(Balance c:childs()) {
			list.addAll(c.allChilds());
		}
		return list;
	}

	
	/**
	 * @generated
	 */

	public Balance createChild() throws Exception{

		Balance child = new Balance(this);
		child.setType(getType());
		childs().add(child);
		return child;
	}

	
	
	public ArrayList<BalanceMedium> balanceMediums() throws Exception{

		if(balanceMediumList==null) {
			BalanceMedium m=null;
			balanceMediumList = new ArrayList<BalanceMedium>();
			ArrayList<Integer> l=new ArrayList<Integer>();
			for(BalanceObject b:balanceObjects()) {
				if(!l.contains(b.getMedium().getType())) {
					l.add(b.getMedium().getType());
					m=new BalanceMedium(this, b.getMedium(), 1);
					balanceMediumList.add(m);
					m=new BalanceMedium(this, b.getMedium(), 2);
					balanceMediumList.add(m);
					m=new BalanceMedium(this, b.getMedium(), 3);
					balanceMediumList.add(m);
				}
			}
			calculateBalanceMediums();
		}
		return balanceMediumList;
	}
	
	public void calculateBalanceMediums() throws Exception{

		HashMap<String, BalanceMedium> map = new HashMap<String, BalanceMedium>();
		BalanceMedium balanceMedium = null;
		for(BalanceMedium bm:balanceMediums()) {
			map.put(bm.getMedium().getType()+"_"+bm.getType(),bm);
			bm.setValue(0.0);
			bm.setCorrectedValue(0.0);
		}
		for(BalanceObject b:balanceObjects()) {
			if(b.getStructureDataSource()!=null) {
				if(b.getType()==1) {
					balanceMedium=map.get(b.getMedium().getType() + "_" + 1);
					balanceMedium.setValue(balanceMedium.getValue()+b.getValue());
					balanceMedium.setCorrectedValue(balanceMedium.getCorrectedValue()+b.getCorrectedValue());
					balanceMedium=map.get(b.getMedium().getType() + "_" + 3);
					balanceMedium.setValue(balanceMedium.getValue()+b.getValue());
					balanceMedium.setCorrectedValue(balanceMedium.getCorrectedValue()+b.getCorrectedValue());
				} else if(b.getType()==2) {
					balanceMedium=map.get(b.getMedium().getType() + "_" + 2);
					balanceMedium.setValue(balanceMedium.getValue()+b.getValue());
					balanceMedium.setCorrectedValue(balanceMedium.getCorrectedValue()+b.getCorrectedValue());
					balanceMedium=map.get(b.getMedium().getType() + "_" + 3);
					balanceMedium.setValue(balanceMedium.getValue()-b.getValue());
					balanceMedium.setCorrectedValue(balanceMedium.getCorrectedValue()-b.getCorrectedValue());
				}
			} else if(b.getMeasurePos()!=null) {
				if(b.getType()==1) {
					balanceMedium=map.get(b.getMedium().getType() + "_" + 1);
					balanceMedium.setValue(balanceMedium.getValue()+b.getValue());
					balanceMedium.setCorrectedValue(balanceMedium.getCorrectedValue()+b.getCorrectedValue());
					balanceMedium=map.get(b.getMedium().getType() + "_" + 3);
					balanceMedium.setValue(balanceMedium.getValue()+b.getValue());
					balanceMedium.setCorrectedValue(balanceMedium.getCorrectedValue()+b.getCorrectedValue());
				} else {
					balanceMedium=map.get(b.getMedium().getType() + "_" + 2);
					balanceMedium.setValue(balanceMedium.getValue()+b.getValue());
					balanceMedium.setCorrectedValue(balanceMedium.getCorrectedValue()+b.getCorrectedValue());
					balanceMedium=map.get(b.getMedium().getType() + "_" + 3);
					balanceMedium.setValue(balanceMedium.getValue()-b.getValue());
					balanceMedium.setCorrectedValue(balanceMedium.getCorrectedValue()-b.getCorrectedValue());
				}
			}
		}
		for(Balance b:childs()) {
			b.calculateBalanceMediums();
		}
		

	}
	
	
	/**
	 * @generated
	 */
	
	public ArrayList<Medium> mediums() throws Exception{

		ArrayList<Medium> mediumList = new ArrayList<Medium>();
		ArrayList<Integer> l=new ArrayList<Integer>();
		for(BalanceObject b:balanceObjects()) {
			if(!l.contains(b.getMedium().getType())) {
				l.add(b.getMedium().getType());
				mediumList.add(b.getMedium());
			}
		}
		return mediumList;
	}
	

	/**
	 * @generated
	 */
	
	public double getSum(Medium medium) throws Exception{

		double sum=0.0;
		for(BalanceObject object:balanceObjects()) {
			if(object.getMedium().getType()==medium.getType()) {
				if(object.getType()==1) {
					sum+=object.getValue();
				} else {
					sum-=object.getValue();
				}
			}
		}
		return sum;
	}
	
	/**
	 * @generated
	 */
	
	public double getSumIn(Medium medium) throws Exception{

		double sum=0.0;
		for(BalanceObject object:balanceObjects()) {
			if(object.getMedium().getType()==medium.getType() && object.getType()==1) {
				sum+=object.getValue();
			}
		}
		return sum;
	}
	
	/**
	 * @generated
	 */
	
	public double getSumOut(Medium medium) throws Exception{

		double sum=0.0;
		for(BalanceObject object:balanceObjects()) {
			if(object.getMedium().getType()==medium.getType() && object.getType()==2) {
				sum+=object.getValue();
			}
		}
		return sum;
	}

	/**
	 * @generated
	 */
	
	public double getSumCorrected(Medium medium) throws Exception{

		double sum=0.0;
		for(BalanceObject object:balanceObjects()) {
			if(object.getMedium().getType()==medium.getType()) {
				if(object.getType()==1) {
					sum+=object.getCorrectedValue();
				} else {
					sum-=object.getCorrectedValue();
				}
			}
		}
		return sum;
	}
	
	/**
	 * @generated
	 */
	
	public double getSumInCorrected(Medium medium) throws Exception{

		double sum=0.0;
		for(BalanceObject object:balanceObjects()) {
			if(object.getMedium().getType()==medium.getType() && object.getType()==1) {
				sum+=object.getCorrectedValue();
			}
		}
		return sum;
	}
	
	/**
	 * @generated
	 */
	
	public double getSumOutCorrected(Medium medium) throws Exception{

		double sum=0.0;
		for(BalanceObject object:balanceObjects()) {
			if(object.getMedium().getType()==medium.getType() && object.getType()==2) {
				sum+=object.getCorrectedValue();
			}
		}
		return sum;
	}

	/**
	 * @generated
	 */
	
	public double getSumCalc(Medium medium) throws Exception{

		double sum=0.0;
		for(BalanceObject object:balanceObjects()) {
			if(object.getMedium().getType()==medium.getType()) {
				if(object.getType()==1) {
					sum+=object.getCalcValue();
				} else {
					sum-=object.getCalcValue();
				}
			}
		}
		return sum;
	}
	
	/**
	 * @generated
	 */
	
	public double getSumInCalc(Medium medium) throws Exception{

		double sum=0.0;
		for(BalanceObject object:balanceObjects()) {
			if(object.getMedium().getType()==medium.getType() && object.getType()==1) {
				sum+=object.getCalcValue();
			}
		}
		return sum;
	}
	
	/**
	 * @generated
	 */
	
	public double getSumOutCalc(Medium medium) throws Exception{

		double sum=0.0;
		for(BalanceObject object:balanceObjects()) {
			if(object.getMedium().getType()==medium.getType() && object.getType()==2) {
				sum+=object.getCalcValue();
			}
		}
		return sum;
	}

	/**
	 * @generated
	 */
	public DBObjectList<DBObject> subList(){
		subList = new DBObjectList<DBObject>();
		subList.addSub(balanceObjectList);
		return subList;
	}

	/**
	 * @generated
	 */
	public void store() throws Exception{
		super.store();
	}

	/**
	 * @generated
	 */
	public void reload() throws Exception{
		balanceObjectList=null;
		super.reload();
	}

	
	/**		 
 	 * Bestimmt, ob die Bilanz keine Unterbilanzen hat
	 * @generated
	 */
	public boolean isLeaf(){
		boolean ret=false;
		try {
			ret=childs().size()==0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public void allocate() throws Exception {

		double sumOutParent=0.0;
		double sumInChild=0.0;
		double sumInChildGes=0.0;
		
		for(Medium medium:mediums()) {
			sumInChildGes=0.0;
			sumOutParent=getSumOutCorrected(medium);
			for(Balance child:childs()) {
				sumInChild=child.getSumIn(medium);
				sumInChildGes=sumInChildGes+sumInChild;
			}
			for(Balance child:childs()) {
				for(BalanceObject balanceObject:child.balanceObjects(medium,1)) {
					balanceObject.setCorrectedValue(balanceObject.getValue()/sumInChildGes*sumOutParent);
					balanceObject.setCalcValue(balanceObject.getCorrectedValue());
				}
				child.calculateBalanceMediums();
			}
				
		}
		
	}

	
	/**
	 * @generated
  	 */
	public Balance copy(DBFactory targetFactory) throws Exception {
		Balance ret = new Balance(targetFactory);
		super.copy(ret, targetFactory);

		Field[] fields  = Balance.class.getDeclaredFields();
		Object value    = null;
		for ( int i=0; i < fields.length; i++) {
			if (!Modifier.isStatic(fields[i].getModifiers())) {
				value = fields[i].get(this);
				if(value instanceof String || value instanceof Integer ||
						value instanceof Long || value instanceof Boolean ||
						value instanceof BigDecimal || value instanceof Double ||
						value instanceof Float || value instanceof byte[] ) {
					fields[i].set(ret, value);
				}
			}
		}
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}

	/**
	 * @generated
  	 */
	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			structureID = j.getLongNull("structureid");
			mediumID = j.getLongNull("mediumid");
			netID = j.getLongNull("netid");
			parentID = j.getLongNull("parentid");
			type = j.getIntNull("type");
			fromTime = j.getDate("fromtime").getTime();
			tillTime = j.getDate("tilltime").getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @generated
  	 */
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype",getObjectType());
			j.put("storeaction",getStoreAction());
			j.put("id",getID());
			j.putNull("name",getName());
			j.putNull("description",getDescription());
			j.put("timestamp",new Date(getTimeStamp()));
			j.put("structureid",readID(iStructure,structureID));
			j.put("mediumid",readID(iMedium,mediumID));
			j.put("netid",readID(iNet,netID));
			j.put("parentid",readID(iParent,parentID));
			j.put("type",getType());
			j.put("fromtime",new Date(getFromTime()));
			j.put("tilltime",new Date(getTillTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
}
