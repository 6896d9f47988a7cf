/*
 * Produces the weekly energy report for each of the report's user objects that implements
 * TimeValueInterface, one file per object. execute() collects those objects and fixes a week
 * window from Monday 06:00 to Sunday 18:00 around the report's start time. For each object it
 * builds a SitechEnergyWeekSource, fills the compiled Jasper template and exports the result in
 * the report's file type into a per-object folder. It then hands the written files to
 * checkWriteMailTimeValueInterface. execute(int) repeats the fill for one object and returns the
 * JasperPrint instead of writing a file, with objectList() and getObjectCount() supplying the
 * indexed list.
 */
package frontoffice.Database.Reporting.Customer.Sitech.Week;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.util.JRLoader;

public class ReportSitechEnergyWeek extends BasicReport implements IJasperReport{
	File file = null;
	File dir = null ;
	String dateFormat = "dd.MM.yyyy HH:mm";
	String fileDateFormat = "ddMMyyyyHHmmss";
	/**
	 * Filled by execute() or lazily by objectList(); execute(int) reads the field directly.
	 */
	ArrayList<TimeValueInterface> objectList = null;
	/**
	 * Whole-day periods drop the time of day from dateFormat; checkDir runs before dir is taken
	 * from the report's directory name.
	 */
	public ReportSitechEnergyWeek(Report report)throws Exception {
		super(report);
		// month, week or day period in seconds
		if(report.getPeriod() == 2592000 	||
			report.getPeriod() == 604800 	||
			report.getPeriod() == 86400){
			dateFormat = "dd.MM.yyyy";
		}
		checkDir(report);
		dir = new File(report.getDirName());
	}
	/**
	 * Produces no output; it only prints the current stack trace.
	 */
	public void writeAll(Writer fw) {
	  Thread.dumpStack();
	}
	@Override
	public void writeAllPrint(Writer fw) {
	  Thread.dumpStack();
	}
	
	/**
	 * One try covers the whole loop, so any exception skips the remaining objects and the mail
	 * step, while files already exported stay on disk.
	 */
	public void execute(){
		File file = null;
		ArrayList <File> fileList = new ArrayList<File>();
		long from = 0,till = 0;
		try {
      this.objectList = new ArrayList<TimeValueInterface>();
      for (DBObject o : this.report.userObjects()) {
        if(o instanceof TimeValueInterface)
            this.objectList.add((TimeValueInterface)o);
      }
      // Progress advances by one per object, from 1 up to this maximum.
      this.setMax(this.objectList.size());
        
      // Setting DAY_OF_WEEK stays within the calendar week holding the start time: a Wednesday
      // 14:30 start gives Monday 06:00 of that week, and adding six days and twelve hours gives
      // till, Sunday 18:00. Where the default locale starts weeks on Sunday, a Sunday start picks
      // the following Monday; milliseconds are not zeroed.
      Calendar c = Calendar.getInstance();
			c.setTimeInMillis(report.getFromTime());
			c.set(Calendar.SECOND,0);
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.HOUR_OF_DAY,6);
			c.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
			from = c.getTimeInMillis();
			String week = null;
			// The week number is read after the move to Monday, so it belongs to from.
			week = c.get(Calendar.WEEK_OF_YEAR) + "";
			week = c.get(Calendar.WEEK_OF_YEAR) + "";
			c.add(Calendar.DAY_OF_YEAR,6);
			c.add(Calendar.HOUR,12);
			till = c.getTimeInMillis();
			int pos =0;
			// The compiled template is loaded once and reused for every object.
			URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(SitechEnergyWeekSource.class)); 
	  	  JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
        File folder = null;
        String fileName = null;
        Map<String,Object> params = null;
        String objectName = null;
        for(TimeValueInterface object:this.objectList){
          pos++;
          this.reportProgress(pos);
          
          // Each object gets its own subfolder named after the object, created on demand.
          folder = new File(this.report.getDirName()+System.getProperty("file.separator")+object.getName());
          if(!folder.exists())
              folder.mkdirs();
          SitechEnergyWeekSource peakSource = new SitechEnergyWeekSource(object,from,till);
          params = new HashMap<String,Object>();
      		Picture picture = this.report.getPicture();
      		if(picture !=null){
      			ImageIcon ico = new ImageIcon(picture.getData());
      			params.put("logo", ico.getImage());
      		}else{
      			params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
      		}
      		
      		objectName = object.getName();
      		// The title name comes from the channel's device or the structure, falling back to the
      		// object's own name.
      		if(object instanceof Channel){
      			objectName = ((Channel)object).getDevice().getName();
      		}else if(object instanceof StructureDataSource){
      			objectName = ((StructureDataSource)object).getStructure().getName();
      		}
        	params.put("pObjectName",objectName);
          params.put("pUnit",	"["+object.getUnit()+"]");
          params.put("bild", peakSource.getChart(object,from,till));
          params.put("pFrom",Toolbox.getTimeString("dd.MM.yyyy", from));
          params.put("pTill",Toolbox.getTimeString("dd.MM.yyyy", till));
          params.put("pWeek",week);	
          peakSource.setParams(params);
			    // create() builds the data rows, while the parameters, including the chart under
			    // bild, come from getParams().
			    JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
          // The base name comes from the report and the object name with fileDateFormat; the
          // extension is added per file type, and any unlisted type value is written as HTML.
          fileName = folder.getAbsolutePath()+System.getProperty("file.separator")+this.report.getFileName(object.getName(), this.fileDateFormat);
          if(this.report.getFileType()==Report.FILETYPE_PDF) {
            file = new File(fileName+".pdf");
            JasperExportManager.exportReportToPdfFile(jasperPrint,fileName+".pdf");
          }
          else if(this.report.getFileType()==Report.FILETYPE_RTF) {
            JRRtfExporter exporter  = new JRRtfExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);
            file = new File(fileName+".rtf");
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            exporter.exportReport();
          }
          else if(this.report.getFileType()==Report.FILETYPE_EXCEL) {
            JRXlsExporter exporter  = new JRXlsExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);
            file = new File(fileName+".xls");
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            exporter.exportReport();
          }
          else {
            file = new File(fileName+".html");
            JasperExportManager.exportReportToHtmlFile(jasperPrint,fileName+".html");
          }
          // Only files that exist after the export are passed on.
          if(file!=null&&file.exists())
              fileList.add(file);
        }
        this.checkWriteMailTimeValueInterface(this.report,this.objectList,fileList);
        
			}
			catch(Exception ex){
					ex.printStackTrace();
			}
		}
  /**
   * Builds the list once; if reading the user objects fails partway, the partial list is kept and
   * never rebuilt.
   */
  public ArrayList<TimeValueInterface> objectList(){
    if(this.objectList==null) {
      this.objectList = new ArrayList<TimeValueInterface>();
      try {
        for (DBObject o : this.report.userObjects()) {
          if(o instanceof TimeValueInterface)
            this.objectList.add((TimeValueInterface)o);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    return this.objectList;
  }

  @Override
  public int getObjectCount() {
    return this.objectList().size();
  }

  @Override
  public JasperPrint execute(int index){
    JasperPrint jasperPrint = null;
    Map<String,Object> params = null;
    try{
      String objectName = null;
      String week = null;
      TimeValueInterface object = this.objectList.get(index);
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(this.report.getFromTime());
      c.set(Calendar.SECOND,0);
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.HOUR_OF_DAY,6);
      c.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
      long from = c.getTimeInMillis();
      week = c.get(Calendar.WEEK_OF_YEAR) + "";
      c.add(Calendar.DAY_OF_YEAR,6);
      c.add(Calendar.HOUR,12);
      long till = c.getTimeInMillis();

      SitechEnergyWeekSource peakSource = new SitechEnergyWeekSource(object,from,till);
      params = new HashMap<String,Object>();
      Picture picture = this.report.getPicture();
      if(picture !=null){
          ImageIcon ico = new ImageIcon(picture.getData());
          params.put("logo", ico.getImage());
      }else{
          params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
      }

          objectName = object.getName();
          if(object instanceof Channel){
              objectName = ((Channel)object).getDevice().getName();
          }else if(object instanceof StructureDataSource){
              objectName = ((StructureDataSource)object).getStructure().getName();
          }
          params.put("pObjectName",objectName);
      params.put("pUnit",	"["+object.getUnit()+"]");
      params.put("bild", peakSource.getChart(object,from,till));
      params.put("pFrom",Toolbox.getTimeString("dd.MM.yyyy", from));
      params.put("pTill",Toolbox.getTimeString("dd.MM.yyyy", till));
      params.put("pWeek",week);	
      peakSource.setParams(params);
      URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(SitechEnergyWeekSource.class)); 
      JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
      jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
    }
    catch(Exception ex){
      ex.printStackTrace();
    }    
    return jasperPrint;
  }

  @Override
  public URL getJRXML() {
    URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(SitechEnergyWeekSource.class)); 
    return u;
  }

}
