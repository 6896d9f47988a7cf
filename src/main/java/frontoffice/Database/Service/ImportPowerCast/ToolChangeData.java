/*
 * Builds, per machine number, a newest-first list of tool change events read from CSV files in the
 * subfolders of a root folder, and answers which tool was on a machine at a given moment. init()
 * collects at most one file per subfolder whose name starts with "k", sorts the files by
 * modification time with the newest first, and reads each one with init(File). Each parsed row
 * gets the tool ID and weight of the ToolBase entry with the same tool number. Rows with no
 * ToolBase entry are dropped, and rows whose weight is zero or less are kept; both cases are
 * logged once per tool and machine pair through PCLogWriter. Because every list is sorted newest
 * first, getToolChangeRow can stop at the first row that is not later than the requested time.
 */
package frontoffice.Database.Service.ImportPowerCast;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Util.Table.MyRow;
import frontoffice.Util.Table.MyTable;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ToolChangeData {
	File fileRoot = null;
	MyTable table = null;
	
	/**
	 * Key is the machine number; the value holds that machine's rows from all files read so far,
	 * merged together and re-sorted newest first after each file.
	 */
	HashMap<Integer, ArrayList<ToolChangeRow>> rowMap = new HashMap<Integer, ArrayList<ToolChangeRow>>();
	ToolBase toolBase = null;
	
	long first = 0;
	
	/**
	 * Holds the instance most recently built by getDefault; getDefault never hands it back, it
	 * always replaces it.
	 */
	static ToolChangeData toolChangeData = null;
	
	public static ToolChangeData getDefault(File fileRoot){
		toolChangeData = new ToolChangeData(fileRoot);
		return toolChangeData;
	}
	
	/**
	 * Exceptions from ToolBase or init() are printed and swallowed, so the object can end up
	 * partly filled or empty rather than failing.
	 */
	private ToolChangeData(File fileRoot){
		this.fileRoot = fileRoot;
		if(fileRoot != null){
			try {
				toolBase = ToolBase.getDefault(fileRoot);
				init();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Debug.p("Root file null ");
		}
	}
	
	/**
	 * Returns the first entry whose lowercased name contains the tool change file name, or null if
	 * there is none or the folder cannot be listed.
	 */
	public File find(File folderKW){
		
		File ret = null;
		File f = null;
		File[] list = folderKW.listFiles();
		if(list != null){
			for(File z: list){
				f = z;
				if(f.getName().toLowerCase().indexOf("tool_change_werkzeugwechsel.csv")>=0){
					ret = f;
					return ret;
				}
			}
		}
		return ret;
	}
	
	public void init() throws Exception{
		
		// listFiles returns null when the root is not a readable directory, and then no file is
		// read.
		File[] list = fileRoot.listFiles();
		File f = null;
		File toolChangeFile = null;
		ArrayList<File> toolChangeFiles = new ArrayList<File>();
		//-----  sammeln der Dateien für Werkzeugwechsel ----
		if(list != null){
			for(File z: list){
				f = z;
					// Only entries starting with "k" or "K" are searched; the Werkzeugwechsel file
					// is preferred and tool_change.csv is the fallback, so each folder adds at
					// most one file.
					if(f.getName().toLowerCase().startsWith("k")){
						toolChangeFile = new File(f.getAbsolutePath()+File.separator+"tool_change_Werkzeugwechsel.csv");
						if(toolChangeFile.exists()){
							toolChangeFiles.add(toolChangeFile);
						}else{
							
							toolChangeFile = new File(f.getAbsolutePath()+File.separator+"tool_change.csv");
							if(toolChangeFile.exists()){
								toolChangeFiles.add(toolChangeFile);
							}
						}
					}
				
				
			}
		}
		//-----  sortieren der Dateien mit Werkzeugwechsel (von neu nach alt) ----
		sortByFilesDesc(toolChangeFiles);
		//--- nur die neuesten Dateien einlesen ----
		File t = null;
		// The post-increment compares the old count, so the loop breaks after the file read when
		// count was 21; that means at most the 22 newest files are read.
		int count = 0;
		for(File z: toolChangeFiles){
			t=z;
			init(t);
			if(count ++ > 20){
				break;
			}
		}
		
	}
	/**
	 * Static, so a tool and machine pair is logged only once per process, even across instances
	 * built by getDefault.
	 */
	static ArrayList<Integer> check = new ArrayList<Integer>();
	public void init(File file) throws Exception{
		Debug.p("File:"+file.getAbsolutePath());
		table = new MyTable(file, ",");
		ToolChangeRow toolChangeRow = null;
		ToolBaseRow toolBaseRow = null;
		ArrayList<ToolChangeRow> rowList = null;
		int myID = 0;
		for(MyRow r: table.list()){
			// The row with index 0 is skipped; columns 0, 1 and 2 are read as timestamp, machine
			// number and tool number, matching the constructor order time, machineNr, toolNr.
			if(r.getIndex() > 0){
				toolChangeRow = new ToolChangeRow(r.getMyColumn(0).getDateLong("yyyy-MM-dd HH:mm:ss"),r.getMyColumn(1).getInt(),r.getMyColumn(2).getInt());
				// Rows whose parsed time is not positive are dropped before any lookup.
				if(toolChangeRow.getTime() > 0)
				{
					toolBaseRow = toolBase.getByToolNr(toolChangeRow.getToolNr());
					if(toolBaseRow != null){
						toolChangeRow.setToolID(toolBaseRow.getToolID());
						toolChangeRow.setToolWeight(toolBaseRow.getToolWeight());
						rowList = rowMap.get(toolChangeRow.getMachineNr());
						if(rowList == null){
							rowList = new ArrayList<ToolChangeRow>();
							rowMap.put(toolChangeRow.getMachineNr(), rowList);
						}
						
						if(toolBaseRow.getToolWeight() <= 0){
							// Key for the pair; for example, tool 12 on machine 48 gives
							// 12*10000+48 = 120048. It stays distinct only while the machine
							// number is below 10000.
							myID = toolChangeRow.getToolNr()*10000+toolChangeRow.getMachineNr();
							Debug.p("toolChangeRow.getToolNr(): "+toolChangeRow.getToolNr()+" " +toolChangeRow.getMachineNr() +" null");
							if(!check.contains(myID)){
								check.add(myID);
								PCLogWriter.writeLog(""+toolChangeRow.getToolNr()+";"+toolChangeRow.getMachineNr()+";"+0);
							}
						}
						// The row is still stored even when its weight is zero or less; only the
						// log line differs from the missing-tool case.
						rowList.add(toolChangeRow);
						
					}else{
						// With no ToolBase entry the row is not stored, and the pair is logged
						// with NA instead of a weight.
						myID = toolChangeRow.getToolNr()*10000+toolChangeRow.getMachineNr();
						Debug.p("toolChangeRow.getToolNr(): "+toolChangeRow.getToolNr()+" " +toolChangeRow.getMachineNr() +" null");
						if(!check.contains(myID)){
							check.add(myID);
							PCLogWriter.writeLog(""+toolChangeRow.getToolNr()+";"+toolChangeRow.getMachineNr()+";NA");
						}
					}
				}
				
			}
		}
		// Every machine's list is re-sorted, not only those touched by this file, because rows
		// from older files are appended to the same lists.
		for(Integer k: rowMap.keySet()){
			sortByTimeDesc(rowMap.get(k));
		}
		
	}
	
	/**
	 * Because the lists are newest first, the first row whose time is at or before the given time
	 * is the last change up to that moment. Returns null for an unknown machine or when every
	 * change is later than the given time.
	 */
	public ToolChangeRow getToolChangeRow(int maschineNr , long time){
		ToolChangeRow ret = null;
		ArrayList<ToolChangeRow> rowList = rowMap.get(maschineNr);
		if(rowList != null){
			for(ToolChangeRow toolChangeRow: rowList){
				if(toolChangeRow.getMachineNr() == maschineNr){
					if(toolChangeRow.getTime() <= time){
						ret = toolChangeRow;
						break;
					}
				}
			}
		}
		
		return ret;
	}
	
	 
    public static synchronized void sortByFilesDesc(
           ArrayList<File> list){
        Comparator<File> myComparator = new Comparator<File>(){
          @Override
          public int compare( File o1, File o2 ){
        	  int result=0;
        	  
        	  // Compares in whole seconds, newest first; two files modified within the same second
        	  // compare equal.
        	  result =(int) ((o2.lastModified()-o1.lastModified())/1000);
              return result;
           }
        };
        Collections.sort( list, myComparator );
    }
    
    public static synchronized void sortByTimeDesc(
           ArrayList<ToolChangeRow> list){
        Comparator<ToolChangeRow> myComparator = new Comparator<ToolChangeRow>(){
          @Override
          public int compare( ToolChangeRow o1, ToolChangeRow o2 ){
        	  int result = 0;
        	  // Same ordering for event times: newest first, with times less than a second apart
        	  // treated as equal.
        	  result =(int) ((o2.getTime()-o1.getTime())/1000);
              return result;
           }
        };
        Collections.sort( list, myComparator );
    }
    
    public void writeLog(String text){
    	
    }
    
    public static void main(String[] args) {
    	Debug.init();
		try {
			File file = new File("c:\\web\\import\\MaschinenDaten\\2020");
			ToolChangeData toolChangeData = new ToolChangeData(file);
			Calendar c = Calendar.getInstance();
			// Calendar.set changes only year, month and day, so the time of day stays that of the
			// current clock.
			c.set(2019, Calendar.NOVEMBER, 3);
			ToolChangeRow toolChangeRow = null;
			
			toolChangeRow = toolChangeData.getToolChangeRow(48, c.getTimeInMillis());
				
			if(toolChangeRow != null){
				Debug.p(Toolbox.getTimeString(c.getTime())+" ID= "+toolChangeRow.getToolID() +" Nr= "+toolChangeRow.getToolNr()+" W= "+toolChangeRow.getToolWeight());
			}else{
				Debug.p(Toolbox.getTimeString(c.getTime())+" now entry");
			}
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		System.exit(0);
	}

	public long getFirst() {
		return first;
	}
    
    
}
