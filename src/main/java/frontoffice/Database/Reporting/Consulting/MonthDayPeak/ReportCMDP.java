/*
 * Builds one JasperReports document for each selected object. Each document shows the summed work
 * and cost, the dates of the work peak and the maximum peak, and a 600x300 chart, all taken from
 * CMDPSource and CMDPChart over the report's time window. execute() runs the batch: it loads the
 * compiled template once, then for each TimeValueInterface object it creates a subfolder, fills
 * the template, exports a file in the report's file type, and finally passes every written file to
 * checkWriteMail. getObjectCount() and execute(int) let a caller render one object at a time. Both
 * share the objectList field with execute(), so that list must be filled before execute(int) runs.
 */
package frontoffice.Database.Reporting.Consulting.MonthDayPeak;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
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

/**
 * A report bound to one Report configuration. The constructor reads the period to pick a date
 * pattern and makes sure the output directory exists.
 */
public class ReportCMDP extends BasicReport implements IJasperReport
{         
    File file = null;
    File dir = null;
    /**
     * Pattern that includes the time. The constructor swaps it for a date-only pattern for month,
     * week and day periods.
     */
    String dateFormat = "dd.MM.yyyy HH:mm";
    /**
     * Timestamp pattern of digits only, handed to report.getFileName when each exported file is
     * named.
     */
    String fileDateFormat = "ddMMyyyyHHmmss";    
    /**
     * Cached selection of objects. execute() or objectList() sets it, and execute(int) reads it
     * directly without loading it.
     */
    DBObjectList<DBObject> objectList = null;
       
	public ReportCMDP(Report report) throws Exception 
    {
		super(report);
               
		// month, week or day period: date without time
		if ((report.getPeriod() == 2592000)||
            (report.getPeriod() == 604800) ||
			(report.getPeriod() == 86400))
        {
            dateFormat = "dd.MM.yyyy";
		}               
        // Runs the inherited directory check before the directory File is built from
        // report.getDirName().
        checkDir(report);   
        dir = new File(report.getDirName());
    }

	public void writeAll(Writer fw) 
    {
		Thread.dumpStack();		
	}
    @Override
    public void writeAllPrint(Writer fw) 
    {
        Thread.dumpStack();       
    }
	/**
	 * Batch run that writes one export per object, then passes the collected files on. Any
	 * exception stops the remaining objects, skips checkWriteMail and is only printed.
	 */
	public void execute() 
    {
            // This local shadows the file field, so a run leaves the field unchanged.
            File file = null;
            ArrayList<File> fileList = new ArrayList<File>(); 
            
            try
            {                    
                // The selection is reloaded on every run, replacing any list that objectList()
                // cached earlier.
                objectList = report.userObjects();
                
                // Progress advances once per object, skipped ones included; for example, 3 objects
                // report 1, 2 and 3 against a maximum of 3.
                this.setMax(objectList.size());
                	
                int pos = 0;
                
                // The compiled template is loaded once here and reused for every object, unlike
                // execute(int), which loads it on each call.
                URL  u = Loader.getDefault().loadResource(ReportSource.getJasperURL(CMDPSource.class));
                JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
                File folder = null;
                String fileName = null;
                Map<String,Object> params = null;
                CMDPChart chart = null;
                TimeValueInterface object = null;
                for (DBObject o : objectList)
                {
                    pos++;
                    this.reportProgress(pos);
                    
                    if (o instanceof TimeValueInterface)
                    {
                        object = (TimeValueInterface) o;
                        // Each object gets a subfolder named by getValidFileName of its name.
                        // Objects whose names map to the same valid name share one folder, and
                        // their files land side by side.
                        folder = new File(report.getDirName() + System.getProperty("file.separator") + getValidFileName(object.getName()));
                        if (!folder.exists())
                        {
                            folder.mkdirs();
                        }
                        // set the target folder                        
                        if ((o.getReportObject() != null) && ((o.getReportObject().getTargetFolder() == null) || (o.getReportObject().getTargetFolder().equals(folder.getAbsolutePath()))))
                        {                            
                            // The folder is written only when none is stored yet or the stored one
                            // already equals this path. A different folder already stored on the
                            // report object is kept, and store() persists the value.
                            o.getReportObject().setTargetFolder(folder.getAbsolutePath());
                            o.getReportObject().store();
                        }
                        
                        // CMDPSource computes the peak figures and the data rows for the window
                        // from report.getFromTime() to report.getTillTime().
                        CMDPSource peakSource = new CMDPSource(object,report.getFromTime(),report.getTillTime());                                               
                            
                        params = new HashMap<String,Object>();  
                        chart = new CMDPChart(object,report.getFromTime(),report.getTillTime()); 
                                                    
                        // The report's own picture becomes the logo when one is set; otherwise the
                        // bundled report_fo PNG is loaded.
                        Picture picture =  report.getPicture();
                        if (picture != null)
                        {
                            ImageIcon ico = new ImageIcon(picture.getData());
                            params.put("logo", ico.getImage());
                        }
                        else
                        {                            
                            params.put("logo",Loader.getDefault().loadPngImage("report_fo"));
                        }                   
                        
                        String name = null;
                        // Channels are labelled device/name and measure positions net/name; for
                        // example, device D with channel K gives D/K. Any other object uses its
                        // bare name.
                        if ((object instanceof Channel))
                        {
                            name = ((Channel) object).getDevice().getName()+"/"+object.getName();
                        }                           
                        else if ((object instanceof MeasurePos))
                        {
                            name = ((MeasurePos) object).getNet().getName()+"/"+object.getName();
                        }                    
                        else name = object.getName();
                                                   
                        params.put("pObjectName",name);
                        
                        params.put("pSummeArbeit", peakSource.getSummeArbeit());
                        params.put("pSummeKosten", peakSource.getSummeKosten());  
                        params.put("pDatumArbeitPeak", peakSource.getDatumArbeitPeak());  
                        params.put("pDatumMaximumPeak", peakSource.getDatumMaximumPeak());                 
                        params.put("pChart",chart.getChart(600, 300));                
                        // The map is stored on the source, and fillReport reads it back through
                        // getParams() together with the data source from create(jasperReport).
                        peakSource.setParams(params); 
                 
                        JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,peakSource.getParams(),peakSource.create(jasperReport));
                            
                        // Name without an extension; the branch below appends the suffix that
                        // matches the chosen file type.
                        fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName(object.getName(),fileDateFormat);
                            
                        // 3 = PDF, 4 = RTF, 2 = XLS, otherwise HTML
                        if (report.getFileType() == Report.FILETYPE_PDF)
                        {
                            file = new File(fileName + ".pdf");
                            JasperExportManager.exportReportToPdfFile(jasperPrint,fileName + ".pdf");
                        }
                        else if (report.getFileType() == Report.FILETYPE_RTF)
                        {
                            JRRtfExporter exporter = new JRRtfExporter();
                            exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);
                            file = new File(fileName + ".rtf");
                            exporter.setParameter(JRExporterParameter.OUTPUT_FILE,file);        
                            exporter.exportReport();   
                        }
                        else if (report.getFileType() == Report.FILETYPE_EXCEL)
                        {
                            JRXlsExporter exporter = new JRXlsExporter();
                            exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);
                            file = new File(fileName + ".xls");
                            exporter.setParameter(JRExporterParameter.OUTPUT_FILE,file);        
                            exporter.exportReport();   
                        }                            
                        else              
                        {
                            file = new  File(fileName + ".html");
                            JasperExportManager.exportReportToHtmlFile(jasperPrint,fileName + ".html");   
                        }

                        // Only a file that exists after export is collected, so a file the
                        // exporter did not create is left out of the list.
                        if ((file != null) && (file.exists()))
                        {
                            fileList.add(file);         
                        }
                    }         
                }                
                // Runs once after the loop, handing the whole selection and all collected files to
                // checkWriteMail in a single call.
                checkWriteMail(report,objectList,fileList); 
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
	}

    /**
     * Loads the selection lazily the first time. On failure the error is printed and null is
     * returned, and the next call tries again.
     */
    public DBObjectList<DBObject> objectList()
    {
        if (objectList == null)
        {
            try
            {
                objectList = report.userObjects();
            }
            catch(Exception e){e.printStackTrace();}
        } 
        return objectList;    
    }

    /**
     * Counts every selected object, including those for which execute(int) returns null because
     * they are not TimeValueInterface.
     */
    @Override
    public int getObjectCount()
    {
        return objectList().size();
    }

    /**
     * Renders the object at index into a JasperPrint without writing a file, using the same
     * parameters as the batch run. It returns null for a non-TimeValueInterface object or when any
     * step throws. Because it reads the objectList field directly, call getObjectCount() or
     * objectList() first.
     */
    @Override
    public JasperPrint execute(int index)
    {        
        JasperPrint jasperPrint = null;
        Map<String,Object> params = null;
        CMDPChart chart = null;
        try
        {
            DBObject o = objectList.get(index);
            
            if (o instanceof TimeValueInterface)
            {
                TimeValueInterface object = (TimeValueInterface) o;                    
                CMDPSource peakSource = new CMDPSource(object,report.getFromTime(),report.getTillTime());                                              
                    
                params = new HashMap<String,Object>();  
                chart = new CMDPChart(object,report.getFromTime(),report.getTillTime());
                
                String name = null;
                if ((object instanceof Channel))
                {
                    name = ((Channel) object).getDevice().getName()+"/"+object.getName();
                }                           
                else if ((object instanceof MeasurePos))
                {
                    name = ((MeasurePos) object).getNet().getName()+"/"+object.getName();
                }                    
                else name = object.getName();
                
                params.put("pObjectName",name);                
                Picture picture =  report.getPicture();
                if (picture != null)
                {
                    ImageIcon ico = new ImageIcon(picture.getData());
                    params.put("logo", ico.getImage());
                }
                else
                {                            
                    params.put("logo",Loader.getDefault().loadPngImage("report_fo"));
                }            
                params.put("pChart",chart.getChart(600, 300));                
                params.put("pSummeArbeit", peakSource.getSummeArbeit());
                params.put("pSummeKosten", peakSource.getSummeKosten());  
                params.put("pDatumArbeitPeak", peakSource.getDatumArbeitPeak());  
                params.put("pDatumMaximumPeak", peakSource.getDatumMaximumPeak());
                peakSource.setParams(params); 
         
                // Here the compiled template is loaded again on every call.
                URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(CMDPSource.class));
                JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
                
                jasperPrint = JasperFillManager.fillReport(jasperReport,peakSource.getParams(),peakSource.create(jasperReport));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }        
        return jasperPrint;
    }
    /**
     * Returns the location of the source template for CMDPSource, whereas execute loads the
     * compiled template.
     */
    @Override
    public URL getJRXML()
    {
        URL  u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(CMDPSource.class));
        return u;
    }
}
