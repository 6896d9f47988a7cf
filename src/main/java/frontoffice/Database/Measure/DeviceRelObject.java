package frontoffice.Database.Measure;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBObject;

import java.util.ArrayList;

/**
 * Tree node around a DBObject. level only holds a value after allChilds() has run on an ancestor.
 */
public class DeviceRelObject{
	DeviceRelObject parent = null;
	DBObject dbObject = null;
	ArrayList<DeviceRelObject> childList = new ArrayList<DeviceRelObject>();
	boolean isLeaf = false;
	int level = 0;
	
	public DeviceRelObject () {}
	public DeviceRelObject(DeviceRelObject parent,DBObject dbObject) {
		this.parent = parent;
		this.dbObject = dbObject;
	}
	
	
	/**
	 * Returns the live child list, so additions through it change the tree.
	 */
	public ArrayList<DeviceRelObject> childs(){
		return childList;
	}
	/**
	 * Legt fuer das DBObject ein neues Blatt an und haengt es an.
	 * @param child
	 * @return das neue Kind
	 */
	public DeviceRelObject addChild(DBObject child){
		DeviceRelObject ret = new DeviceRelObject(this, child); 
		ret.setLeaf(true);
		childs().add(ret);
		return ret;
	}
	/**
	 * @param child
	 */
	public void addChild(DeviceRelObject child){
		// Does not set the child's parent; the caller has to do that, as addChild(DBObject,
		// Device) does.
		childs().add(child);
	}
	/**
	 * Gleich den richtigen Pfad mit rein nehmen, damit man nicht alles neu aufbauen muss.
	 * @param child
	 * @param device
	 */
	public void addChild(DBObject child, Device device){
		DeviceRelObject r =  addChild(child);
		r.setLeaf(false);//enthaelt Messstellen/Kanaele, die von unten dazukommen 
		// Only a source measure pos or a formula measure pos gets a subtree. A source that has no
		// measure pos stays without children.
		if (child instanceof MPDataSource){
			//Pfad der Messstelle bauen, von wo her die Quelle gespeist wird
			MPDataSource m = (MPDataSource)child;
			if (m.getSourceMeasurePos() != null){
				DeviceRelObject c = m.getSourceMeasurePos().getDevicePath(device);
				c.setParent(r);//neuer Parent ist die Quelle
				//dann kommt der echt Pfad von der Messstelle
				r.addChild(c);
			}
		}else if (child instanceof MPFormula){
			//Pfad der Messstelle bauen, von wo her die Quelle gespeist wird
			MPFormula m = (MPFormula)child;
			if (m.getMeasurePos() != null){
				DeviceRelObject c = m.getMeasurePos().getDevicePath(device);
				c.setParent(r);//neuer Parent ist die Quelle
				//dann kommt der echt Pfad von der Messstelle
				r.addChild(c);
			}
		}		
	}
	public DeviceRelObject getParent() {
		return parent;
	}
	public void setParent(DeviceRelObject parent) {
		this.parent = parent;
	}
	public DBObject getDBObject() {
		return dbObject;
	}
	public void setDBObject(DBObject dbObject) {
		this.dbObject = dbObject;
	}
	public boolean isLeaf() {
		return isLeaf;
	}
	public void setLeaf(boolean isLeaf) {
		this.isLeaf = isLeaf;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public ArrayList<DeviceRelObject> allChilds(){
		return allChilds(0);
	}
	/**
	 * Rekursiv alle Kinder sammeln und deren Ebene setzen.
	 * @param ebene
	 * @return
	 */
	public ArrayList<DeviceRelObject> allChilds(int ebene){
		// Depth-first: each node is directly followed by its descendants. Direct children get
		// level 0 and grandchildren 1, and the levels are written into the nodes themselves.
		ArrayList<DeviceRelObject> list = new ArrayList<DeviceRelObject>();
		for (DeviceRelObject o:childs()){
			o.setLevel(ebene);
			list.add(o);
			for (DeviceRelObject c:o.allChilds(ebene+1)){
				list.add(c);//Rekursiv
			}
		}
		return list;
	}

	/**
	 * @return Bezeichnung der Art des Objekts
	 */
	public String getTypeName(){
		// "x" is returned when the object matches no case or has neither a channel nor a measure
		// pos. A channel is checked before a measure pos.
		String ret = "x";
		if (dbObject instanceof MPDataSource){
			MPDataSource m = (MPDataSource)dbObject;
			if (m.getChannel() != null) ret="Quelle Kanal";
			else if (m.getSourceMeasurePos() != null) ret="Quelle Messstelle";
		}else if (dbObject instanceof MPFormula){
			MPFormula m = (MPFormula)dbObject;
			if (m.getChannel() != null) ret="Formel Kanal";
			else if (m.getMeasurePos() != null) ret="Formel Messstelle";
		}else if (dbObject instanceof Channel){
			Channel m = (Channel)dbObject;
			ret = "Kanal";
		}
		else if (dbObject instanceof MeasurePos){
			MeasurePos m = (MeasurePos)dbObject;
			ret = "Messstelle";
		}
		return ret;
	}	
	
	/**
	 * @return Pfad und Name des Objekts
	 */
	public String getObjectName(){
		// Channels give device path/device name/channel name, and measure positions give
		// path/name. "x" is returned as in getTypeName().
		String ret = "x";
		if (dbObject instanceof MPDataSource){
			MPDataSource m = (MPDataSource)dbObject;
			if (m.getChannel() != null) ret=m.getChannel().getDevice().getPath()+"/"+m.getChannel().getDevice().getName()+"/"+m.getChannel().getName();
			else if (m.getSourceMeasurePos() != null) ret=m.getSourceMeasurePos().getPath()+"/"+m.getSourceMeasurePos().getName() ;
		}else if (dbObject instanceof MPFormula){
			MPFormula m = (MPFormula)dbObject;
			if (m.getChannel() != null) ret=m.getChannel().getDevice().getPath()+"/"+m.getChannel().getDevice().getName()+"/"+m.getChannel().getName();
			else if (m.getMeasurePos() != null) ret=m.getMeasurePos().getPath()+"/"+m.getMeasurePos().getName();
		}else if (dbObject instanceof Channel){
			Channel m = (Channel)dbObject;
			ret = m.getDevice().getPath()+"/"+m.getDevice().getName()+"/"+m.getName();
		}
		else if (dbObject instanceof MeasurePos){
			MeasurePos m = (MeasurePos)dbObject;
			ret = m.getPath()+"/"+m.getName();
		}
		return ret;
	}
}
