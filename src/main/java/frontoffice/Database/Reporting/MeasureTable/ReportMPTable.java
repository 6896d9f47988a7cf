/*
 * Builds a measuring-position table report in which each row is one point in time, with a date
 * column, a time column and one value column per measuring position. The constructor picks the
 * output target. When report.oneFile() is set, it prepares a single HTML or CSV file in the report
 * folder. Otherwise only the folder is kept, and execute hands off to executeDir, which writes one
 * HTML file per position. getMPData collects each position's time values, scaled by its power
 * factor, into rows keyed by time, then sorts the times and flattens the rows into a String table;
 * writeAllHTML and writeAllCSV render that table plus a final consumption row. The objectList
 * field is shared state: execute loads and sorts it, and getObjectList reloads it each time the
 * writers and getMPData call it.
 */
package frontoffice.Database.Reporting.MeasureTable;

import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * If no value exits for a measuring position and a given time, a '-' is written into the table
 */

// ohne 'Ein File' wird eine Messtelle pro File geschrieben 


public class ReportMPTable extends BasicReport 
{
	/**
	 * Set only in one-file mode; execute checks whether it is non-null to choose the single-file
	 * path over executeDir.
	 */
	File file = null;
	/**
	 * Set whenever the report names a folder; the constructor has already checked that the folder
	 * exists.
	 */
	File dir = null;
	
	String dateFormat = "dd.MM.yyyy HH:mm:ss";
	/**
	 * Timestamp pattern handed to report.getFileName for both the single file and the per-position
	 * files; it has no separators, so it can go into a file name.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";

  	/**
  	 * Column order in getMPData follows this list: position i becomes data column i+2.
  	 */
  	DBObjectList<MeasurePos> objectList = null;  
		
	public ReportMPTable(Report report) throws Exception
	{
		super(report);
		// Monats-, Wochen- und Tagesperiode (in Sekunden): nur Datum
		if (report.getPeriod() == 2592000 || 
			report.getPeriod() == 604800 || report.getPeriod() == 86400)
		{
			dateFormat = "dd.MM.yyyy";
		} 
		if (report.getDirName() != null && report.getDirName().length() > 0)
		{
			dir = new File(report.getDirName());
			if (!dir.exists())
			{
				// A missing folder fails construction, so neither output path of execute is ever
				// reached.
				throw new Exception("Folder: " + report.getDirName() + " not exists");				
			}
			// baue File..
			if (report.oneFile())
			{
				// Only here is the file field set; without one-file mode it stays null and execute
				// writes per position instead.
				initFile();
			} 
		}		
	}
	
  /**
   * Just call if report.oneFile()
   */
  private void initFile()
  {
  	// HTML gets an .html name; every other type, CSV included, gets .csv, and writeAll then routes
  	// that type to writeAllCSV.
  	if (report.getFileType() == Report.FILETYPE_HTML)
  	{
    	file = new File(report.getDirName() + System.getProperty("file.separator") + 
    					report.getFileName(fileDateFormat) + ".html");  		
  	} else // Excel und CSV in ein File...
  	{
    	file = new File(report.getDirName() + System.getProperty("file.separator") + 
    					report.getFileName(fileDateFormat) + ".csv");  		  		
  	}  	
  }
  
	/**
	 * If neither file nor dir was set in the constructor, the list is loaded and sorted but
	 * nothing is written.
	 */
	public void execute()
	{					
		OutputStreamWriter fw = null;
		try
		{
			// get and sort the measuring positions
			objectList = report.userMeasurePosObjects();
			sortByDescription(objectList);
    	}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (file != null)
		{
			
			try
			{ 
				// The writer is not closed here because writeAllHTML and writeAllCSV close it
				// after their last write.
				fw = Toolbox.getFileWriter(file);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			writeAll(fw);
			try
			{
        ArrayList<File> fileList = new ArrayList<File>();                
				if (file != null)
        {
          fileList.add(file);
        }
        // The single file is handed to the base class's checkWriteMail together with the report.
        checkWriteMail(report, fileList);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			
		}
		else if (dir != null)
		{
			executeDir();
		}
	}
			
	/**
	 * Reloads instead of caching, so each call replaces objectList with a fresh list from the
	 * report; if loading throws, the previous list is returned.
	 */
	public DBObjectList<MeasurePos> getObjectList()
	{		
    	try
		{
      		objectList = report.userMeasurePosObjects();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return objectList;
	}
	
	/**
	 * Dispatches on file type: HTML goes to writeAllHTML and any other type goes to writeAllCSV.
	 */
	public void writeAll(Writer fw)
	{		
		if (report.getFileType() == Report.FILETYPE_HTML)
		{
			writeAllHTML(fw);
		}
		else
		{
			writeAllCSV(fw);
		}
	}
  	
	@Override
	public void writeAllPrint(Writer fw)
	{
		// Printing reuses the HTML layout unchanged.
		writeAllHTML(fw);		
	}

	
	@Override
	public void writeAllHTML(Writer fw)
	{				
		try
		{
			fw.write("<HTML><BODY><FONT SIZE=3>\r\n");						
			String text = "";
			// Only day, week and month types (current or last) get a heading word; other types
			// start directly with the time range.
			if (report.getTimeType() == Report.TIMETYPE_DAY || report.getTimeType() == Report.TIMETYPE_LASTDAY)
			{
				text = (text + "Tagesauswertung&#160;&#160;&#160;&#160;&#160;&#160;");
			}
			else if (report.getTimeType() == Report.TIMETYPE_WEEK || report.getTimeType() == Report.TIMETYPE_LASTWEEK)
			{
				text = (text + "Wochenauswertung&#160;&#160;&#160;&#160;&#160;&#160;");				
			}
			else if (report.getTimeType() == Report.TIMETYPE_MONTH || report.getTimeType() == Report.TIMETYPE_LASTMONTH)
			{
				text = (text + "Monatsauswertung&#160;&#160;&#160;&#160;&#160;&#160;");					
			}
			text = text + " " + Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()) +
				" - " + Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()) + " \r\n";
			fw.write(text);
			fw.write("<BR>Stromverteilung \r\n");	
			fw.write("<BR><BR>\r\n");	
			fw.write("<TABLE BORDER=1 cellspacing=2 cellpadding=3>\r\n");			
			fw.write("<TR bgcolor='#EFEFEF'>\r\n");
			fw.write("<TD>Datum</TD><TD>Zeit</TD>");
			String unit = null;
			// powerFactor je Spalte fuer die Umrechnung der Summenzeile
      		double[] powerFactor = new double[getObjectList().size()];
      		int ix = 0;
      		for (MeasurePos mp : objectList)
      		{
        		unit = mp.getPowerUnit();
        		powerFactor[ix] = mp.getPowerFactor();
        		// es wird immer die aktuelle Einheit ausgegeben
        		fw.write("<TD>" + mp.getName() + "<BR>[" + unit + "]</TD>");		                			  
       	 		ix++;
      		}
			fw.write("</TR>\r\n");
      		String[][] data = getMPData();
      		String s = null;
     		 // es wird fix eine Zeile mit dem berechneten Verbrauch ausgegeben:
			  // wir brauchen ein double array mit den Verbräuchen
			  double[] sum = null;
			  if (data.length > 0)
			  {
        			// Sized to the full row width, date and time included, so it can be indexed by
        			// the same column k; entries 0 and 1 stay unused.
        			sum = new double[data[0].length];
        			for (int i = 0; i < sum.length; i++)
        			{
					  sum[i] = 0;
        			}
			  }
      		double v = 0.0;			
			
			/**
			 * String[][]: <BR>
			 * date/time/Spalte 1/Spalte2/.../SpalteN
			 */      
			for (String[] element : data)
			{
				s = "<TR bgcolor='white'>";
				v = 0;
				for (int k = 0; k < element.length; k++)
				{
				  if (element[k] != null)
				  {
				    try { 
				      // Columns 0 and 1 hold date and time and are copied as text; from column 2
				      // on, values are parsed with a comma turned into a dot, so "1,5" becomes 1.5
				      // before formatting to three decimals.
				      if (k > 1)
				      {
					v = Double.parseDouble(element[k].replace(',', '.'));
					// auf sum aufaddieren fuer jeden Verbraucher:
					sum[k] += v;
					s = s + "<TD>" + FOFormat.formatNumber(v, 3) + "</TD>";
				      }
				      else
				      {		
					s = s + "<TD>" + element[k] + "</TD>";
				      }
				    }
				    catch (NumberFormatException e) {}; // ok
				  } 
				  else 
				  {
				    // A position with no value at this time keeps a null cell from getMPData,
				    // shown as '-'.
				    s = s + "<TD>-</TD>";
				  }
				}
				fw.write(s + "</TR>\r\n");
			}
			// wenn sum gefuellt ist: schreibe Verbrauch aus:
			if (sum != null)
			{
			  			s = "<TR><TD></TD><TD>Verbrauch in kWh:</TD>";						  
			  // Cells were multiplied by the power factor in getMPData, so dividing the sum by it
			  // returns the raw total. Example: factor 0.25 with raw 4 and 8 gives cells 1.0 and
			  // 2.0, sum 3.0, and 3.0 / 0.25 = 12.000.
			  for (int k = 2; k < sum.length; k++)
			  {
			    // Umrechnung in kWh per dividieren durch powerFactor!
			    	s = s + "<TD>" + FOFormat.formatNumber((sum[k] / powerFactor[k-2]), 3) + "</TD>";			 
			  }
			  fw.write(s + "</TR>\r\n");			
			}
			fw.write("</TABLE></FONT>");	
			fw.write("</BODY></HTML>\r\n");			
			// Closes the writer it was given, so the caller must not write to it afterwards.
			fw.close();	
		}
		catch(Exception ex)
		{
			// Records the failure on the report through the base class before printing the trace.
			addError(this, ex); 
			ex.printStackTrace(); 
		}
	}
	
	public void writeAllCSV(Writer fw)
	{
		try
		{		
			String text = "";
			if (report.getTimeType() == Report.TIMETYPE_DAY || report.getTimeType() == Report.TIMETYPE_LASTDAY)
			{
				text = (text + "Tagesauswertung");
			}
			else if (report.getTimeType() == Report.TIMETYPE_WEEK || report.getTimeType() == Report.TIMETYPE_LASTWEEK)
			{
				text = (text + "Wochenauswertung");				
			}
			else if (report.getTimeType() == Report.TIMETYPE_MONTH || report.getTimeType() == Report.TIMETYPE_LASTMONTH)
			{
				text = (text + "Monatsauswertung");					
			}
			text = text + " " + Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()) +
				" - " + Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()) + " \r\n";
			fw.write(text);
			fw.write("Stromverteilung \r\n");			
			// CSV output is uniformly ';'-separated; header cells are written with a trailing ';'
			// each.
			fw.write("Datum;Zeit;");
			String unit = null;
			String s = "";
      		double[] powerFactor = new double[getObjectList().size()];
      		int ix = 0;
      		for (MeasurePos mp : objectList)
      		{
        		unit = mp.getPowerUnit();
        		powerFactor[ix] = mp.getPowerFactor();
        		// es wird immer die aktuelle Einheit ausgegeben
        		fw.write(mp.getName() + " [" + (unit) + "];");		          			
        		ix++;
      		}					
			fw.write("\r\n");
			String[][] data = getMPData();
			s = "";
			// es wird fix eine Zeile mit dem berechneten Verbrauch ausgegeben:
			// wir brauchen ein double array mit den Verbräuchen
			double[] sum = null;
			if (data.length > 0)
			{
        			sum = new double[data[0].length];
        			for (int i = 0; i < sum.length; i++)
        			{
          				sum[i] = 0;
        			}
			}
			double v = 0.0;			
			/**
			 * String[][]: <BR>
			 * date/time/Spalte 1/Spalte2/.../SpalteN
			 */
			for (String[] element : data)
			{
				s = "";
				for (int k = 0; k < element.length; k++)
				{
					if (element[k] != null)
					{
						try
						{ 
              				if (k > 1)
              				{
								v = Double.parseDouble(element[k].replace(',', '.'));
                				sum[k] += v;
                				// Es wird einheitlich ;-Getrennt ausgegeben...
                				s = s + FOFormat.formatNumber(v, 3) + ";";                				
              				} else
              				{
                				s = s + element[k] + ";";  
              				}
						} catch (NumberFormatException e) {}; // ok
					} 
					else 
					{
						// Wert unbekannt: -
                				s = s + "-;";      	 				
					}
				}
				// hier wird letztes ";" geloescht!
				if (s.endsWith(";"))
				{
				  // Drops the separator after the last cell, so a row ends without an empty field.
				  s = s.substring(0, s.length() - 1);
				}
				fw.write(s + "\r\n");
			}
			// wenn sum gefuellt ist: schreibe Verbrauch aus:
		    	if (sum != null)
		    	{
		    		// The leading blank cell keeps the label under the Zeit column, so the sums
		    		// line up with their position columns.
		    		s = " ;Verbrauch in kWh:;";
		    		for (int k = 2; k < sum.length; k++)
		    		{
		  			// Umrechnung in kWh per dividieren durch powerFactor!
		      		s = s + FOFormat.formatNumber((sum[k] / powerFactor[k-2]), 3) + ";";		      				      		
		    		}
		    		fw.write(removeLast(s) + "\r\n");			
		    	}
			fw.close();			
		}
		catch(Exception ex)
		{
			addError(this, ex); 
			ex.printStackTrace(); 
		}
	}
	
	/**
	 * Removes at most one trailing ';': "a;b;" becomes "a;b" and "a;;" becomes "a;".
	 */
	public String removeLast(String s)
	{
		String ret = s;
		if (ret.endsWith(";"))
		{
			ret = ret.substring(0, ret.length() - 1);
		}		
		return ret;
	}
		
	/**
	 * Writes one HTML file per position from the list loaded in execute, named with the position
	 * name and fileDateFormat. Only files that exist afterwards are passed on to checkWriteMail.
	 */
	public void executeDir()
	{
		// This local variable shadows the file field, which stays null in this mode.
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();		
		try
		{
			for (MeasurePos mp : objectList)
			{	
				file = new File(report.getDirName() + System.getProperty("file.separator") + 
						report.getFileName(mp.getName(), fileDateFormat) + ".html");  				
				createFile(file, mp);
				if (file != null && file.exists())
				{
					fileList.add(file);
				}
			}	
      		// Uses the checkWriteMail overload that also receives the position list.
      		checkWriteMail(report, objectList, fileList);

		}
		catch(Exception ex)
		{
			addError(this, ex); 
			ex.printStackTrace(); 
		}
	}
	
	
	/**
	 * Writes a header page with today's date, the position name and the name of its net. An
	 * exception is only printed, and then the file may not exist, which executeDir's exists check
	 * skips.
	 */
	public void createFile(File file, MeasurePos mp)
	{
		try
		{
			OutputStreamWriter fw= Toolbox.getFileWriter(file);
			fw.write("<HTML><BODY>\r\n");
			fw.write("Datum: " + Toolbox.getCurrentTimeString("dd.MM.yyyy") + "<BR>\r\n");
			fw.write("<BR>\r\n");
			fw.write("<FONT size=4>Report f\u00fcr die Messstelle: " + mp.getName() + " aus dem Netz: " +
					mp.getNet().getName() + "\r\n");
			fw.write("</FONT><BR><BR>\r\n");
			
			fw.write("</BODY></HTML>\r\n");
			fw.close();	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 *
	 * You get Times ordered with data in the other columns
	 */
	protected String[][] getMPData() 
	{
		// Result layout is one row per distinct time: column 0 date, column 1 time, then one
		// column per position.
		String[][] s = null; // Data Array: 1:Date 2:Time 3-..:Data Attribute columns
		
		// Keyed by the integer time of each value, so values from different positions at the same
		// time end up in one row.
		HashMap<Integer, String[]> map = new HashMap<Integer, String[]>();
		int size = 1;
		try
		{			
			size = getObjectList().size(); 
			
      		// Progress runs from 0 to the number of positions, and reportProgress advances it once
      		// per position.
      		setMax(size);
			
			ArrayList<TimeValue> valueList = null;
			Iterator itV = null;
			String[] row = null;
			TimeValue dv = null;
			int m = 0;
		
			// extract a value for each object: HashMap
			Integer t = null;
			ArrayList<Integer> timeList = new ArrayList<Integer>();
      		double powerfactor = 0.0;
			
			for (MeasurePos mp : objectList)
			{
        		powerfactor = mp.getPowerFactor();
				// Values are requested for the report period between the report's from and till
				// times.
				valueList = mp.timeValues(report.getPeriod(), report.getFromTime(), report.getTillTime());
				itV = valueList.iterator();				
				// get value for this object for this time
				while (itV.hasNext())
				{
					dv = (TimeValue)itV.next();
      				t = dv.getTimeInt();
      				row = map.get(t);
      				if (row == null)
      				{
        				// neue row:
        				row = new String[size];
        				map.put(t, row);
        				// timeList gets each time only once, because times are added only when
        				// their row is first created.
        				timeList.add(t);
      				}
      				// value per column:
      				row[m] = "" + dv.getValue() * powerfactor;
				}
				m++;				
        		reportProgress(m);
			}
			
			String date = null;
			String time = null;
      		// Sortiere nach den Zeitpunkten:
			sortInteger(timeList);
			Iterator itT = timeList.iterator();				
			// size+2 columns: date, time, and one per position.
			s = new String[timeList.size()][size+2];			
			int i = 0;
      
			while (itT.hasNext())
			{
				// a time
				t = ((Integer)itT.next());
				// Date and time are both derived from the same integer time.
				date = Toolbox.getTimeString("dd.MM.yyyy", t.intValue());
				time = Toolbox.getTimeString("HH:mm", t.intValue());
				row = map.get(t);
				s[i][0] = date;
				s[i][1] = time;
				for (int k = 0; k < row.length; k++)
				{
					s[i][k+2] = row[k];
				}
				i++;
			}
			return s;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return s;
	}
	
	/**
	 * Sorts in ascending natural Integer order; the comparator's equals override only affects
	 * comparing comparators and plays no part in the sort.
	 */
	public static synchronized void sortInteger(ArrayList<Integer> list)
	{
		// Anonyme neue Comparator Klasse
		Comparator<Integer> myComparator = new Comparator<Integer>()
		{
			@Override
			public int compare(Integer o1, Integer o2)
			{
				int result = o1.compareTo(o2);
				return result;
			}
			@Override
			public boolean equals(Object o)
			{
				return false;
			}
		};

		Collections.sort(list, myComparator);
	}
  
  	/**
  	 * Null descriptions are treated as empty strings through nvl, so they sort first; the
  	 * comparison is String.compareTo, which is case-sensitive.
  	 */
  	public static synchronized void sortByDescription(ArrayList<MeasurePos> list)
	{
		// Anonyme neue Comparator Klasse
		Comparator<MeasurePos> myComparator = new Comparator<MeasurePos>()
		{
			@Override
			public int compare(MeasurePos o1, MeasurePos o2)
			{
				int result = 0;
				result = nvl(o1.getDescription()).compareTo(nvl(o2.getDescription()));
				return result;
			}
		};

		Collections.sort(list, myComparator);
	}
  
  	/**
  	 * Maps null to an empty string and returns any other value unchanged.
  	 */
  	public static String nvl(String t)
  	{
    	if (t == null)
    	{
      		return "";
    	} 
    	return t;
  	}	
}
