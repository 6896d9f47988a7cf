/*
 * Builds an energy balance report over the measure positions of a report definition. For each
 * position it fetches a range value between the report's from and till times, then outputs sum,
 * min, average and max power scaled by the MPParser factor, plus the time of the maximum. The
 * constructor picks the output target. execute either writes one HTML or CSV file and hands it to
 * checkWriteMail, or writes one small HTML file per position into the folder. getJTable gives the
 * same rows as a Swing table, and every row builder sets the shared MPParser per position before
 * reading unit and factor.
 */
package frontoffice.Database.Reporting.MeasureRange;

import frontoffice.Database.DBObjectList;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MPRangeValue;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JTable;

public class ReportMPRange extends BasicReport {
    /**
     * Target of single-file output, set by initFile only when a folder is given and the report
     * asks for one file; when it stays null, execute falls back to executeDir.
     */
    File file = null;
    File dir = null;
    String dateFormat = "dd.MM.yyyy HH:mm:ss";
    String fileDateFormat = "ddMMyyyyHHmmss";

    String typeName = "";
    String reportDateFormat = "MMMMMMMMMM yyyy";
    /**
     * Measure positions for the rows; filled by execute, getObjectList or getJTable and null until
     * one of them runs.
     */
    DBObjectList<MeasurePos> objectList = null;
    
    public ReportMPRange(Report report) throws Exception {
        super(report);
        
        // For a period of 2592000, 604800 or 86400 the date format keeps only the day and drops
        // the time of day.
        if (report.getPeriod()==2592000 || report.getPeriod()==604800 
                || report.getPeriod()==86400 ) {
          dateFormat = "dd.MM.yyyy";
        }

        // Picks a heading name and date pattern per time type; any other type keeps the month
        // defaults from the field initialisers.
        if (report.getTimeType() == Report.TIMETYPE_DAY || report.getTimeType() == Report.TIMETYPE_LASTDAY) {
          typeName = "Tagesprotokoll";
          reportDateFormat = "dd.MM.yyyy";
        }
        else if (report.getTimeType() == Report.TIMETYPE_WEEK || report.getTimeType() == Report.TIMETYPE_LASTWEEK) {
          typeName = "Wochenprotokoll";
          reportDateFormat = "ww / yyyy";
        }
        else if (report.getTimeType() == Report.TIMETYPE_MONTH || report.getTimeType() == Report.TIMETYPE_LASTMONTH) {
          typeName = "Monatsprotokoll";
          reportDateFormat = "MMMMMMMMMM yyyy";
        }
        else if (report.getTimeType() == Report.TIMETYPE_YEAR || report.getTimeType() == Report.TIMETYPE_LASTYEAR) {
          typeName = "Jahressprotokoll";
          reportDateFormat = "yyyy";
        }
        // A null or empty folder name leaves both dir and file null, so execute writes nothing; a
        // named folder that does not exist aborts construction.
        if(report.getDirName()!=null && report.getDirName().length()>0){
            dir = new File(report.getDirName());
            if (!dir.exists()) {
              throw new Exception("Folder: "+report.getDirName() + " not exists");
            }
            if(report.oneFile()) initFile();
        }
    }

    private void initFile(){
        // The extension follows the file type: HTML gives .html and every other type gives .csv,
        // matching the dispatch in writeAll.
        if(report.getFileType()==Report.FILETYPE_HTML)
            file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(
            fileDateFormat) + ".html");
        else 
            file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(
            fileDateFormat) + ".csv");
    }

    public void execute(){
        OutputStreamWriter fw = null;
        // A failure to load or sort is only printed; the code below then works with whatever
        // objectList holds.
        try {
            // Positions with bracketed sort numbers are ordered by them, the rest by name; see
            // sortByDescription.
            objectList = report.userMeasurePosObjects();
            sortByDescription(objectList);
        }catch(Exception e){
            e.printStackTrace();
        }
        if(file!=null){
            try{
                fw = Toolbox.getFileWriter(file);

            }catch(IOException ex){
                ex.printStackTrace();
            }
            writeAll(fw);
            try {
                ArrayList<File> fileList = new ArrayList<File>();
                if(file!=null)
                    fileList.add(file);
                // After writing, the single file is passed on in a one-element list for mailing.
                checkWriteMail(report, fileList);
            } catch (Exception e) {
                e.printStackTrace();
            }         
        }else if(dir!=null){
            executeDir();
        }
    }

    public DBObjectList<MeasurePos> getObjectList(){
        try{
            objectList = report.userMeasurePosObjects();
        }catch(Exception e){
            e.printStackTrace();
        }

        return objectList;
    }

    /**
     * Dispatches on file type the same way initFile picks the extension, so content and extension
     * agree.
     */
    public void writeAll(Writer fw){
        if(report.getFileType()==Report.FILETYPE_HTML){
            writeAllHTML(fw);          
        }else{
            writeAllCSV(fw);          
        }
    }
        
    @Override
    public void writeAllPrint(Writer fw) {
      writeAllHTML(fw);
    }

    @Override
    public void writeAllHTML(Writer fw){        
        try{
            fw.write("<HTML><BODY>\r\n");

            long myFrom = 0;
            long myTill = 0;
            
            myFrom = report.getFromTime();
            myTill = report.getTillTime();
                        
            MPRangeValue t = null;
            int nr = 0;
            fw.write("Messstellenprotokoll f\u00fcr Zeitraum "
              + Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime())
              + " bis "
              + Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()) + " \r\n");
            fw.write("<BR><BR>\r\n");
            fw.write("<TABLE BORDER=1>\r\n");
            fw.write("<TR>"+
                     "<TD>Nr.</TD>"+
                     "<TD>Kontoname</TD>"+
                     "<TD>Einheit</TD>"+
                     "<TD>Summe [Einh.*h] Arbeit</TD>"+
                     "<TD>Leistung Min</TD>"+
                     "<TD>Leistung Mittel</TD>"+
                     "<TD>Leistung Max</TD>"+
                     "<TD>1. Max</TD></TR>\r\n");
            
            String ts = "";
            // getObjectList reloads objectList from the report here, so the loop below walks that
            // reloaded list and the progress maximum is its size.
            setMax(getObjectList().size());
            MPParser mpParser = MPParser.getDefault();
            for(MeasurePos measurePos:objectList){
                // Must come before the getters below, since the shared parser otherwise still
                // holds the previous position's unit and factor.
                mpParser.setMeasurePos(measurePos);
                nr ++;
                reportProgress(nr);

                t = measurePos.getMPRangeValue(myFrom,myTill);

                // A max time at or below 3600*1000 ms counts as no maximum and leaves the "1. Max"
                // cell empty.
                if(t.getMaxTime()>3600*1000){
                    ts = Toolbox.getTimeString("dd.MM.yyyy HH:mm",t.getMaxTime());
                }else{
                    ts = "";
                }                

                // Every measured figure is multiplied by the parsed factor: with factor 0.001 a
                // sum of 2500 is written as 2.5, formatted by FOFormat.
                fw.write("<TR>"+
                    "<TD>"+nr+"</TD>" +
                    "<TD>"+measurePos.getName()+"</TD>" +
                    "<TD>"+mpParser.getPowerUnit()+"</TD>" +
                    "<TD>"+FOFormat.formatNumber(t.getSum()*mpParser.getFactor())+"</TD>"+
                    "<TD>"+FOFormat.formatNumber(t.getMinPower()*mpParser.getFactor())+"</TD>"+
                    "<TD>"+FOFormat.formatNumber(t.getAVGPower()*mpParser.getFactor())+"</TD>"+
                    "<TD>"+FOFormat.formatNumber(t.getMaxPower()*mpParser.getFactor())+"</TD>"+
                    "<TD>"+ts+"</TD>"+                                    
                "</TR>\r\n");
            }

            fw.write("</TABLE>\r\n");

            fw.write("</BODY></HTML>\r\n");
            // Closes the writer it was given, so nothing more can be written to it after this
            // returns.
            fw.close();
        }catch(Exception ex){
          addError(this,ex);
          ex.printStackTrace();
        }

    }

    public void writeAllCSV(Writer fw){        
        try{

            Calendar fromCalendar = Calendar.getInstance();

            long myFrom = 0;
            long myTill = 0;

            fromCalendar.setTimeInMillis(report.getFromTime());
            round(fromCalendar);

            myFrom = report.getFromTime();
            myTill = report.getTillTime();
                        
            MPRangeValue t = null;
            int nr = 0;

            setMax(getObjectList().size());
            // The time range is spread across CSV cells after empty leading cells; a blank line
            // and the eight column titles follow.
            fw.write("Messstellenprotokoll ; ; ; ; "
              + Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime())
              + "; - ;"
              + Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()) + " \r\n");
            fw.write("\r\n");
            fw.write("Nr.;Kontoname;Einheit;Summe [Einh.*h] Arbeit;Leistung Min;Leistung Mittel;Leistung Max;1. Max\r\n");
            String ts = "";
                        
            MPParser mpParser = MPParser.getDefault();
            for(MeasurePos measurePos:objectList){
                mpParser.setMeasurePos(measurePos);
                nr ++;
                reportProgress(nr);

                t = measurePos.getMPRangeValue(myFrom,myTill);

                if(t.getMaxTime()>3600*1000){
                    ts = Toolbox.getTimeString("dd.MM.yyyy HH:mm",t.getMaxTime());
                }else{
                    ts = "";
                }                

                // Cells are joined with semicolons in the same eight-column order as the title
                // row.
                fw.write(
                    nr+";" +
                    measurePos.getName()+";" +
                    mpParser.getPowerUnit()+";" +
                    FOFormat.formatNumber(t.getSum()*mpParser.getFactor())+";"+
                    FOFormat.formatNumber(t.getMinPower()*mpParser.getFactor())+";"+
                    FOFormat.formatNumber(t.getAVGPower()*mpParser.getFactor())+";"+
                    FOFormat.formatNumber(t.getMaxPower()*mpParser.getFactor())+";"+
                    ts+
                "\r\n");
                
            }
            fw.close();
        }catch(Exception ex){
          addError(this,ex);
          ex.printStackTrace();
        }
    }

    /**
     * Writes one HTML file per measure position, named through report.getFileName with the
     * position name and the compact timestamp pattern.
     */
    public void executeDir(){
        File file = null;
        ArrayList<File> fileList = new ArrayList<File>();
        try{
            for(MeasurePos measurePos:objectList){
                file = new File(report.getDirName() + System.getProperty("file.separator") +
                                  report.getFileName(measurePos.getName(),
                                      fileDateFormat)
                                   + ".html");
                          createFile(file, measurePos);                
                          // Only files that exist after createFile are collected, so a position
                          // whose file could not be written is left out of the list.
                          if (file != null && file.exists()){
                              fileList.add(file);
                          }
            }
            // checkWriteMail receives both the positions and the files created for them.
            checkWriteMail(report, objectList, fileList);
        }catch(Exception ex){
          addError(this,ex);
          ex.printStackTrace();
        }
    }

    /**
     * The per-position file holds only today's date and the position and net names, not the range
     * figures.
     */
    public void createFile(File file,MeasurePos measurePos){
        try{
            OutputStreamWriter fw = Toolbox.getFileWriter(file);           
            fw.write("<HTML><BODY>\r\n");
            fw.write("Datum: " +  Toolbox.getCurrentTimeString("dd.MM.yyyy") + "<BR>\r\n");
            fw.write("<BR>\r\n");
            fw.write("<FONT size=4>Report f\u00fcr die Messstelle: "+measurePos.getName()+" aus dem Netz: "+measurePos.getNet().getName() + "\r\n");           
            fw.write("</FONT><BR><BR>\r\n");

            fw.write("</BODY></HTML>\r\n");

            fw.close();
        }catch(Exception e){
            addError(this,"Fehler: "+ e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Moves the calendar to the start of its period. It goes to day 1 of the month for period
     * 2592000 and to Calendar.SUNDAY for 604800, then to FODate's day start hour, with minutes,
     * seconds and milliseconds zeroed.
     */
    public void round(Calendar calendar){
        if (report.getPeriod()==2592000 ) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }else if(report.getPeriod()==604800 ){
            calendar.set(Calendar.DAY_OF_WEEK, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Returns the end of the period that starts at the given calendar without changing it. A copy
     * is moved on one month for period 2592000, one week for 604800 and one day otherwise, so a 1
     * March start gives 1 April for a monthly period.
     */
    public long getTillX(Calendar calendar){
        Calendar c = Calendar.getInstance();
        c.setTime(calendar.getTime());
        if (report.getPeriod()==2592000 ) {
            c.add(Calendar.MONTH, 1);
        }else if(report.getPeriod()==604800 ){
            c.add(Calendar.WEEK_OF_YEAR, 1);
        }else{
            c.add(Calendar.DAY_OF_YEAR, 1);
        }

        return c.getTimeInMillis();
    }

    /**
     * Sorts in place by sort number when both positions have one above zero, otherwise by name
     * with null names treated as empty. For example, sort numbers 3 and 5 give -2 so 3 comes
     * first, while 3 against 0 falls back to comparing names.
     */
    public static synchronized void sortByDescription(ArrayList<MeasurePos> list){

        Comparator<MeasurePos> myComparator = new Comparator<MeasurePos>() {
          @Override
          public int compare(MeasurePos o1, MeasurePos o2) {
              int result = 0;
              // Each comparison overwrites the shared parser, so after sorting it holds the last
              // compared position; the row writers call setMeasurePos again for every row.
              MPParser mpParser = MPParser.getDefault(); 
              mpParser.setMeasurePos(o1);
              int s1 =mpParser.getSortNr(); 
              mpParser.setMeasurePos(o2);
              int s2 = mpParser.getSortNr(); 
              if(s1>0 && s2>0){
                  result = s1-s2;
              }else{
                  result =  nvl(o1.getName()).compareTo(nvl(o2.getName()));                  
              }
              return result;
          }
        };

        Collections.sort(list, myComparator);
    }

    /**
     * Maps null to an empty string so compareTo never receives a null name.
     */
    public static String nvl(String t) {
      if (t == null)
        return "";
      return t;
    }

    public JTable getJTable(){
        // Loads positions only when none are cached; a list left by an earlier execute is reused
        // in its existing order.
        if(objectList==null){
            try{
                objectList = report.userMeasurePosObjects();
            }catch(Exception e){
                e.printStackTrace();
            }            
        }
        Calendar fromCalendar = Calendar.getInstance();

        long myFrom = 0;
        long myTill = 0;

        fromCalendar.setTimeInMillis(report.getFromTime());
        round(fromCalendar);

        myFrom = report.getFromTime();
        myTill = report.getTillTime();
        
        // One row of eight string cells per position; row index nr - 1 keeps rows in list order.
        String [][] rowData = new String [objectList.size()][8];
        String [] columnNames = {
            "Nr.",
            "Kontoname",
            "Einh.",
            "Summe Arbeit",
            "Leistung Min.",
            "Leistung Mittel",
            "Leistung Max",
            "1.Max"};

        MPRangeValue t = null;
        String ts = null; 
        int nr = 0;
        int i = 0;
        setMax(objectList.size());
        MPParser mpParser = MPParser.getDefault();
        for(MeasurePos measurePos:objectList){
            mpParser.setMeasurePos(measurePos);
            nr ++;
            reportProgress(nr);

            t = measurePos.getMPRangeValue(myFrom,myTill);

            if(t.getMaxTime()>3600*1000){
                // The table uses a shorter pattern without the year for the time of the maximum.
                ts = Toolbox.getTimeString("dd.MM HH:mm",t.getMaxTime());
            }else{
                ts = "";
            }
            i = nr-1;
            rowData[i][0] = ""+nr;
            rowData[i][1] = measurePos.getName();
            rowData[i][2] = mpParser.getPowerUnit();
            rowData[i][3] = FOFormat.formatNumber(t.getSum()*mpParser.getFactor());
            rowData[i][4] = FOFormat.formatNumber(t.getMinPower()*mpParser.getFactor());
            rowData[i][5] = FOFormat.formatNumber(t.getAVGPower()*mpParser.getFactor());
            rowData[i][6] = FOFormat.formatNumber(t.getMaxPower()*mpParser.getFactor());
            rowData[i][7] = ts;                                
        }
        return new JTable(rowData, columnNames);
    }
}
