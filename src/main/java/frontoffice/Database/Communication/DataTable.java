package frontoffice.Database.Communication;

import frontoffice.Database.DBObjectList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Rows are held in a map keyed by Long; list() returns them ordered by time.
 */
public class DataTable
{
	
HashMap<Long,DataTableRow> map=new HashMap<Long,DataTableRow>();

public HashMap<Long, DataTableRow> getMap()
{
	return map;
}

public void setMap(HashMap<Long, DataTableRow> map)
{
	this.map=map;
}

DBObjectList<Channel> channelList=null;

public DataTable(DBObjectList<Channel> channelList)
{
	this.channelList=channelList;
}

public ArrayList<DataTableRow> list() 
{
	ArrayList<DataTableRow> list=new ArrayList<DataTableRow>(map.values());
	sortByTime(list);
	return list;
}

public synchronized static void sortByTime(ArrayList<DataTableRow> list)
{
	Comparator<DataTableRow> myComparator = new Comparator<DataTableRow>() {
		@Override
		public int compare(DataTableRow o1, DataTableRow o2)
		{
			// Compares the full time values, so rows are ordered by time; rows with equal
			// times keep their order, since Collections.sort is stable.
			return Long.compare(o1.getTime(), o2.getTime());
		}
	};
	Collections.sort(list, myComparator);
}


}
