/*
 * Writes HTML peak-load reports that show, for each measuring position, one table row per month,
 * week or day with the highest values in that period and their times. The constructor picks the
 * output mode. A one-file report gets a single file from initFile, and execute fills it through
 * writeAll. A directory without one-file mode takes executeDir, which writes one file per position
 * through createFile. Both writers walk the periods from the report's from time to its till time
 * using round, getTill and MeasurePos.stepTime, and the files they produce are passed to
 * checkWriteMail.
 */
package frontoffice.Database.Reporting.MeasurePeak;

import frontoffice.Database.DBObjectList;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;

public class ReportMeasurePeak extends BasicReport{
    
    /**
     * Set only by initFile. When it is non-null, execute takes the single-file path instead of the
     * per-position directory path.
     */
    File file = null;
    File dir = null;
    String dateFormat = "dd.MM.yyyy HH:mm:ss";
    String fileDateFormat = "ddMMyyyyHHmmss";
    /**
     * Number of peak columns per row, and the count asked of MeasurePos.peaks; the constructor
     * sets it to 2.
     */
    int peakCount = 0;
    DBObjectList<MeasurePos> objectList = null;
    
    
    public ReportMeasurePeak(Report report) throws Exception{
        super(report);
        // Without this assignment the header would get no peak columns and peaks would be asked
        // for zero values.
        peakCount = 2;
        
        // month, week or day period
        if(report.getPeriod() == 2592000 || 
           report.getPeriod() == 604800 || 
           report.getPeriod() == 86400 )
            
            dateFormat = "dd.MM.yyyy HH:mm:ss";

        // When no directory name is given, neither file nor dir is set, so execute writes nothing.
        if(report.getDirName() != null && report.getDirName().length() > 0){
            dir = new File(report.getDirName());
            if(!dir.exists())
                throw new Exception("Folder: " + report.getDirName() + " not exists");
            // In one-file mode the file name is fixed here, once, using the timestamp pattern in
            // fileDateFormat.
            if(report.oneFile())
                initFile();
        }
    }
    
    private void initFile(){
        file = new File(report.getDirName() +
                        System.getProperty("file.separator") + 
                        report.getFileName(fileDateFormat) + ".html");
    }
    
    public void execute(){
        OutputStreamWriter fw = null;
        // The position list is loaded here so that executeDir can iterate it. A failure is only
        // printed and leaves objectList as it was.
        try{ objectList = report.userMeasurePosObjects(); }catch(Exception e){ e.printStackTrace(); }
        if(file != null){
            // If the writer cannot be opened, fw stays null and the first write in writeAll
            // throws; that exception is recorded through addError.
            try{ fw = Toolbox.getFileWriter(file); }catch(IOException ex){ ex.printStackTrace(); }
            writeAll(fw);
            try{
                ArrayList<File> fileList = new ArrayList<File>();
                if(file != null) fileList.add(file);
                checkWriteMail(report , fileList);
            }catch(Exception e){ e.printStackTrace(); }
        }else if(dir != null){
            executeDir();
        }
    }
    
    public DBObjectList<MeasurePos> getObjectList(){
        // Reloads the list on every call, so writeAll, and through it writeAllPrint, gets
        // positions even when execute was never run.
        try{ objectList = report.userMeasurePosObjects(); }catch(Exception e){ e.printStackTrace(); }
        return objectList;
    }
    
    @Override
    public void writeAllPrint(Writer fw){
        writeAll(fw);
    }
    
    /**
     * Closes the writer at the end, so the caller must not write to it afterwards. Any exception
     * stops the rest of the document and is recorded through addError.
     */
    public void writeAll(Writer fw){
        try{
        ArrayList<TimeValue> list = null;
        fw.write("<HTML><BODY>\r\n");
        fw.write("Datum: " + Toolbox.getCurrentTimeString("dd.MM.yyyy") + "\r\n<BR>\r\n");
        fw.write("Vom: " + Toolbox.getTimeString("dd.MM.yyyy" , report.getFromTime()) + 
                 " bis: " + Toolbox.getTimeString("dd.MM.yyyy" , report.getTillTime()) + "\r\n");
        // The progress maximum is the number of positions; reportProgress then reports 1 through
        // n, one step per position.
        this.setMax(getObjectList().size());
        Calendar fromCalendar = Calendar.getInstance();
        long myFrom = 0l;
        long myTill = 0l;
        String periodFormat = "MM.yyyy";
        int pos = 0;
        for(MeasurePos measurePos : objectList){
            pos++;
            reportProgress(pos);
            // Every position restarts from the rounded report start, so all tables cover the same
            // periods.
            fromCalendar.setTimeInMillis(report.getFromTime());
            round(fromCalendar);
            fw.write("<BR>\r\n");
            fw.write("<font style=\"font-family: Arial; font-size:17pt\">"+
                     "Spitzenlasten f\u00fcr die Messstelle: " + 
                     measurePos.getName() +  
                     " aus dem Netz: " + 
                     measurePos.getNet().getName() + "\r\n");
            fw.write("</font>\r\n");
            fw.write("<BR>\r\n");
            fw.write("<TABLE BORDER=1>\r\n");
            fw.write("<TR>");
            // Periods are in seconds: 2592000 is 30 days and 604800 is 7 days. Any other value is
            // labelled and stepped as a day.
            if(report.getPeriod() == 2592000)
                fw.write("<TD>Monat</TD>");
            else if(report.getPeriod() == 604800){
                fw.write("<TD>Woche</TD>");
                periodFormat = "ww / yyyy";
            }else{
                fw.write("<TD>Tag</TD>");
                periodFormat = "dd.MM.yyyy";
            }
            for(int i = 1;i <= peakCount; i++)
                fw.write("<TD>" + i + ". Zeit</TD><TD>" + i + ". Maxwert" + 
                         " [" + measurePos.getPowerUnit() + "] </TD>");
            fw.write("</TR>\r\n");
            myFrom = fromCalendar.getTimeInMillis();
            // Each row covers the range from myFrom up to the end given by getTill. For example, a
            // monthly report from 15.03 rounds to 01.03 and the first row ends at 01.04. The loop
            // stops once stepTime has moved fromCalendar to or past the till time.
            while(myFrom < report.getTillTime()){
                fw.write("<TR>");
                myTill = getTill(fromCalendar);
                // Week rows take the week number from the period end (myTill), while other rows
                // format the period start.
                if(periodFormat.equals("ww / yyyy"))
                    fw.write("<TD>KW " + Toolbox.getTimeString(periodFormat , myTill) + "</TD>");
                else
                    fw.write("<TD>" + Toolbox.getTimeString(periodFormat , myFrom) + "</TD>");
                list = measurePos.peaks(myFrom,myTill,peakCount);
                for(TimeValue t : list){
                    fw.write("<TD>" + Toolbox.getTimeString(dateFormat,t.getTime()) + "</TD>" + 
                             "<TD>" + format(t.getCorrectedValue()) + "</TD>");
                }
                // Pads missing peaks with empty cells so every row has as many cells as the
                // header.
                for(int i = list.size(); i < 2; i++)
                    fw.write("<TD>&#160;</TD><TD>&#160;</TD>");
                fw.write("</TR>\r\n");
                MeasurePos.stepTime(report.getPeriod() , fromCalendar);
                myFrom = fromCalendar.getTimeInMillis();
            }
            fw.write("</TABLE>\r\n");
        }
        fw.write("</BODY></HTML>\r\n");
        fw.close();
        }catch(Exception ex){ this.addError(this,ex); ex.printStackTrace(); }
    }
    
    /**
     * Aligns the start to a period boundary. Monthly snaps to the 1st, weekly to DAY_OF_WEEK 1,
     * and daily keeps the date. In all cases the time becomes the day start hour with zero
     * minutes, seconds and millis; for example, 15.03 10:20 monthly with start hour 6 gives 01.03
     * 06:00:00.000.
     */
    public void round(Calendar calendar){
        if(report.getPeriod() == 2592000)
            calendar.set(Calendar.DAY_OF_MONTH , 1);
        else if(report.getPeriod() == 604800)
            calendar.set(Calendar.DAY_OF_WEEK , 1);
        calendar.set(Calendar.HOUR_OF_DAY , FODate.getDayStartHour());
        calendar.set(Calendar.MINUTE , 0);
        calendar.set(Calendar.SECOND , 0);
        calendar.set(Calendar.MILLISECOND , 0);
    }
    
    /**
     * Adds one period on a copy, so the caller's calendar is not moved; advancing it is left to
     * stepTime.
     */
    public long getTill(Calendar calendar){
        Calendar c = Calendar.getInstance();
        c.setTime(calendar.getTime());
        if(report.getPeriod() == 2592000)
            c.add(Calendar.MONTH , 1);
        else if(report.getPeriod() == 604800)
            c.add(Calendar.WEEK_OF_YEAR , 1);
        else
            c.add(Calendar.DAY_OF_YEAR, 1);        
        return c.getTimeInMillis();
    }
    
    
    /**
     * Writes one file per position, named after the position. Only files that exist afterwards are
     * listed, so a position whose file could not be created is left out of checkWriteMail.
     */
    public void executeDir(){
        File file = null;
        ArrayList<File> fileList = new ArrayList<File>();
        try{
        for(MeasurePos measurePos : objectList){
            file = new File(report.getDirName() +
                            System.getProperty("file.separator") + 
                            report.getFileName(measurePos.getName() , fileDateFormat) + ".html");
            createFile(file , measurePos);
            if(file != null && file.exists()) fileList.add(file);
        
        }
        checkWriteMail(report , objectList , fileList);
       }catch(Exception ex){ this.addError(this,ex); ex.printStackTrace(); }     
    }
    
    /**
     * Builds the same table as writeAll for a single position. Exceptions are only printed, so a
     * failure can leave a partial file that executeDir still lists if it exists.
     */
    public void createFile(File file , MeasurePos measurePos){
        ArrayList<TimeValue> list = null;
        try{
        String periodFormat = "MM.yyyy";
        OutputStreamWriter fw = Toolbox.getFileWriter(file);
        fw.write("<HTML><BODY>\r\n");
        fw.write("Datum: " + Toolbox.getCurrentTimeString("dd.MM.yyyy") + "\r\n<BR>\r\n");
        fw.write("Vom: " + Toolbox.getTimeString("dd.MM.yyyy" , report.getFromTime()) + 
                 " bis: " + Toolbox.getTimeString("dd.MM.yyyy" , report.getTillTime()) + "\r\n");
        fw.write("<BR>\r\n");
        fw.write("<FONT size=4>"+
                 "Spitzenlasten f\u00fcr die Messstelle: " + 
                 measurePos.getName() +  
                 " aus dem Netz: " + 
                 measurePos.getNet().getName() + "\r\n");
        fw.write("</FONT>\r\n");
        fw.write("<BR><BR>\r\n");
        Calendar fromCalendar = Calendar.getInstance();
        long myFrom = 0l;
        long myTill = 0l;
        fromCalendar.setTimeInMillis(report.getFromTime());
        round(fromCalendar);
        fw.write("<TABLE BORDER=1>\r\n");
        fw.write("<TR>");
        if(report.getPeriod() == 2592000)
            fw.write("<TD>Monat</TD>");
        else if(report.getPeriod() == 604800){
            fw.write("<TD>Woche</TD>");
            periodFormat = "ww / yyyy";
        }else{
            fw.write("<TD>Tag</TD>");
            periodFormat = "dd.MM.yyyy";
        }
        for(int i = 1;i <= peakCount; i++)
            fw.write("<TD>" + i + ". Zeit</TD><TD>" + i + ".Maxwert" + 
                     " [" + measurePos.getPowerUnit() + "] </TD>");
        fw.write("</TR>\r\n");
        myFrom = fromCalendar.getTimeInMillis();
        while(myFrom < report.getTillTime()){
            fw.write("<TR>");
            myTill = getTill(fromCalendar);
            if(periodFormat.equals("ww / yyyy"))
                fw.write("<TD>KW " + Toolbox.getTimeString(periodFormat , myTill) + "</TD>");
            else
                fw.write("<TD>" + Toolbox.getTimeString(periodFormat , myFrom) + "</TD>");
            list = measurePos.peaks(myFrom,myTill,peakCount);
            for(TimeValue t : list){
                fw.write("<TD>" + Toolbox.getTimeString(dateFormat,t.getTime()) + "</TD>" + 
                         "<TD>" + format(t.getCorrectedValue()) + "</TD>");
            }
            for(int i = list.size(); i < 2; i++)
                fw.write("<TD>&#160;</TD><TD>&#160;</TD>");
            fw.write("</TR>\r\n");
            MeasurePos.stepTime(report.getPeriod() , fromCalendar);
            myFrom = fromCalendar.getTimeInMillis();
        }
        fw.write("</TABLE>\r\n");
        fw.write("</BODY></HTML>\r\n");
        fw.close();
       }catch(Exception e){ e.printStackTrace(); }     
    }
}
