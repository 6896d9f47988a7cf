/*
 * Holds the cells of one table row in a TreeMap keyed by column index, so iteration runs in
 * ascending column order. Each createMyColumn overload builds a MyColumn tied to this row and
 * replaces any cell already at that index. Cells can be looked up by number or by a single
 * spreadsheet letter, and getText renders the row as a debug string based on each cell's type.
 */
package frontoffice.Util.Table;

import frontoffice.Database.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Die Klasse MyRow
 * 
 *
 */
public class MyRow {
	/**
	 * Row position within the owning table, also its key in MyTable's map.
	 */
	int index=0;
	MyTable myTable=null;
	/**
	 * Column index to cell; positions with no cell simply have no entry.
	 */
	TreeMap<Integer,MyColumn>map=new TreeMap<Integer,MyColumn>();
	
	public MyRow(MyTable myTable, int index) {
		this.myTable=myTable;
		this.index=index;
	}
	
	public TreeMap<Integer,MyColumn> getMap(){
		return map;
	}
	
	/**
	 * Returns a new list, so callers can reorder it without touching the row.
	 */
	public ArrayList<MyColumn> list() {
		ArrayList<MyColumn> l=new ArrayList<MyColumn>(map.values());
		MyRow.sortByIndex(l);
		return l;
	}

	public MyColumn createMyColumn(int index, String value) {
		MyColumn myColumn=new MyColumn(this, index, value);
		map.put(index, myColumn);
		return myColumn;
	}

	public MyColumn createMyColumn(int index, double value) {
		MyColumn myColumn=new MyColumn(this, index, value);
		map.put(index, myColumn);
		return myColumn;
	}

	public MyColumn createMyColumn(int index, int value) {
		MyColumn myColumn=new MyColumn(this, index, value);
		map.put(index, myColumn);
		return myColumn;
	}

	public MyColumn createMyColumn(int index, boolean value) {
		MyColumn myColumn=new MyColumn(this, index, value);
		map.put(index, myColumn);
		return myColumn;
	}

	public MyColumn createMyColumn(int index, String value, boolean isDate) {
		MyColumn myColumn=new MyColumn(this, index, value, isDate);
		map.put(index, myColumn);
		return myColumn;
	}

	public MyColumn createMyColumn(int index, Date value) {
		MyColumn myColumn=new MyColumn(this, index, value);
		map.put(index, myColumn);
		return myColumn;
	}

	public int getCount() {
		return map.size();
	}

	/**
	 * Returns null when no cell exists at index, e.g. a missing Excel cell.
	 */
	public MyColumn getMyColumn(int index) {
		return map.get(index);
	}

	/**
	 * Letter names cover only A to Z, mapped to 0 to 25; two-letter names such as AA are not
	 * found.
	 */
	static String[] excelCol= {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z" };
  	/**
  	 * Matching ignores case, so "c" gives index 2. An unknown name prints the current stack and
  	 * returns null; a known letter with no cell also returns null, but without output.
  	 */
  	public MyColumn getMyColumn(String name) {
		int index=-1;
		for (int i=0;i <excelCol.length;i++) {
			if (name.equalsIgnoreCase(excelCol[i])) {
				index=i;
				break;
			}	
		}
		if (index >= 0) {
			return map.get(index);
		}else {
			Thread.dumpStack();
			return null;
		}	
		
	}

	/**
	 * A missing cell is replaced by a new empty text column that is not added to the map; for an
	 * unknown letter that column's index is -1.
	 */
	public MyColumn getMyColumnEmptyOK(String name) {
		MyColumn ret=null;
		int index=-1;
		for (int i=0;i <excelCol.length;i++) {
			if (name.equalsIgnoreCase(excelCol[i])) {
				index=i;
				break;
			}	
		}
		if (index >= 0) {
			ret=map.get(index);
		}
		if (ret==null) {
			ret=new MyColumn(this, index, "");
		}
		return ret;
	}

	/**
	 * sort elements by index	
	 * 
	 * @param list
	 */
	public static synchronized void sortByIndex(ArrayList<MyColumn> list) {
		Comparator<MyColumn> myComparator=new Comparator<MyColumn>() {
			public int compare(MyColumn o1, MyColumn o2) {
				// Orders ascending by column index.
				return o1.getIndex()-o2.getIndex();
			}	
		};
		Collections.sort(list, myComparator);
	}


	public int getIndex() {
		return index;
	}

	/**
	 * Builds entries such as "[0] V:3.5;[1] S:abc;" in key order; int columns have no branch of
	 * their own and are shown with S:.
	 */
	public String getText() {
		String ret="";
		MyColumn c=null;
		Iterator<Integer> it=map.keySet().iterator();
		int key=0;
		while (it.hasNext()) {
			key=it.next();
			c=map.get(key);
			if (c.isDouble()) {
				ret+="["+key+"] V:"+c.getDouble()+";";
			}else if (c.isBoolean()) {
				ret+="["+key+"] B:"+c.getBoolean()+";";
			}else if (c.isDate()) {
				ret+="["+key+"] D:"+Toolbox.getTimeString("dd.MM.yyyy HH:mm:ss",c.getDate())+";";
				} else {
					ret+="["+key+"] S:"+c.getString()+";";
			}
		}
		return ret;
	}
}
