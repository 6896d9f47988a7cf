/*
 * Builds one JasperReports document for each selected object. Each document holds a 600x300 time
 * chart from ScatterChart, a pie chart computed from ScatterSource, from and till labels carrying
 * the source's unit, and the report's date span. The RANGE report parameter is read once in the
 * constructor and handed to every ScatterSource, while ScatterChart works on the object and the
 * time window alone. execute() exports one file per TimeValueInterface object and passes all the
 * files to checkWriteMail. execute(int) renders a single object on demand and needs objectList
 * filled first by objectList() or execute().
 */
package frontoffice.Database.Reporting.Consulting.Scatter;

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
import frontoffice.Database.Toolbox;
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

public class ReportScatter extends BasicReport implements IJasperReport
{        
    File file = null;
    File dir = null;
    String dateFormat = "dd.MM.yyyy HH:mm";
    String fileDateFormat = "ddMMyyyyHHmmss";    
    /**
     * Key of the report parameter that is read as a double into range.
     */
    public static final String RANGE = "RANGE";
    /**
     * Stays 0.0 when the parameter cannot be read, because the constructor prints that exception
     * and carries on.
     */
    double range = 0.0;
    DBObjectList<DBObject> objectList = null;
    
	public ReportScatter(Report report) throws Exception 
    {
		super(report);
        try
        {
            // The value is passed unchanged to every ScatterSource that this report builds.
            range = report.getParaDouble(RANGE);            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
		// month, week or day period: date without time
		if ((report.getPeriod() == 2592000)||
            (report.getPeriod() == 604800) ||
			(report.getPeriod() == 86400))
        {
            // The period values are seconds: 30 days, 7 days and 1 day of 86400 s each.
            dateFormat = "dd.MM.yyyy";
		}               
        // The directory check runs before the directory File is built from report.getDirName().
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
	 * Batch run; any exception stops the remaining objects, skips checkWriteMail and is only
	 * printed.
	 */
	public void execute() 
    {
            File file = null;
            ArrayList<File> fileList = new ArrayList<File>(); 
            
            try
            {                    
                // The selection is reloaded on every run, replacing any list that objectList()
                // cached.
                objectList = report.userObjects();
                
                // Progress advances once per object, including objects skipped below; for example,
                // 4 objects report 1 through 4.
                this.setMax(objectList.size());                	
                int pos = 0;
                
                // The compiled template is loaded once and reused for each object, whereas
                // execute(int) reloads it on every call.
                URL  u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ScatterSource.class));
                JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
                File folder = null;
                String fileName = null;
                Map<String,Object> params = null;
                ScatterChart chart = null;
                ScatterPieChart pieChart = null;
                TimeValueInterface object = null;
                for (DBObject o : objectList)
                {
                    pos++;
                    reportProgress(pos);
                    
                    if (o instanceof TimeValueInterface)
                    {
                        object = (TimeValueInterface) o;
                        // Each object writes into its own subfolder named by getValidFileName.
                        // Names that map to the same valid name share a folder.
                        folder = new File(report.getDirName() + System.getProperty("file.separator") + getValidFileName(object.getName()));
                        if (!folder.exists())
                        {
                            folder.mkdirs();
                        }
                        // set the target folder                        
                        if ((o.getReportObject() != null) && ((o.getReportObject().getTargetFolder() == null) || (o.getReportObject().getTargetFolder().equals(folder.getAbsolutePath()))))
                        {                            
                            // The folder is stored only when none is set or the stored one equals
                            // this path, so a different folder kept on the report object is left
                            // alone.
                            o.getReportObject().setTargetFolder(folder.getAbsolutePath());
                            o.getReportObject().store();
                        }
                        
                        // The source is built before the charts because ScatterPieChart is
                        // computed from it, whereas ScatterChart reads the object and the window
                        // directly.
                        ScatterSource source = new ScatterSource(object,report.getFromTime(),report.getTillTime(),range);                                               
                            
                        params = new HashMap<String,Object>();  
                        chart = new ScatterChart(object,report.getFromTime(),report.getTillTime()); 
                        pieChart = new ScatterPieChart(source);
                        Picture picture =  report.getPicture();
                        if (picture != null)
                        {
                            ImageIcon ico = new ImageIcon(picture.getData());
                            params.put("logo", ico.getImage());
                        }
                        else
                        {                            
                            // Without a report picture, the bundled report_fo PNG serves as the
                            // logo.
                            params.put("logo",Loader.getDefault().loadPngImage("report_fo"));
                        }                   
                        
                        String name = null;
                        // Channels show as device/name and measure positions as net/name; for
                        // example, net N with position P gives N/P.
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
                        
                        params.put("pChart",chart.getChart(600, 300));                
                        params.put("pPieChart",pieChart.getChart(600, 300));
                        
                        // The labels embed the source's unit; for example, a unit of kWh gives Von
                        // [kWh] and Bis [kWh].
                        params.put("pFromText", "Von ["+source.getUnit()+"]");                          
                        params.put("pTillText", "Bis [" +source.getUnit()+"]");                          
                      
                        // The span text joins the formatted from time and till time with " - ",
                        // using the same pattern for both ends.
                        String fromTill = Toolbox.getTimeString("dd.MM.yyy", report.getFromTime()) + " - " + 
                            Toolbox.getTimeString("dd.MM.yyy", report.getTillTime());                        
                        params.put("pFromTill", fromTill);
                        
                        // fillReport reads the map back through getParams(), together with the
                        // rows from create(jasperReport).
                        source.setParams(params); 
                 
                        JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,source.getParams(),source.create(jasperReport));
                            
                        // Name without an extension; each export branch below appends its own
                        // suffix.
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

                        // Only files present after export are added to the list handed to
                        // checkWriteMail.
                        if ((file != null) && (file.exists()))
                        {
                            fileList.add(file);         
                        }
                    }         
                }                
                // Runs once after the loop with the whole selection and every collected file.
                checkWriteMail(report,objectList,fileList); 
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
	}

    /**
     * Loads the selection once on first use. A failure is printed and yields null, and a later
     * call tries again.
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
     * Counts every selected object, including any that execute(int) would render as null.
     */
    @Override
    public int getObjectCount()
    {
        return objectList().size();
    }

    /**
     * Renders the object at index into a JasperPrint with the same parameters as the batch run,
     * but writes no file. It returns null for a non-TimeValueInterface object or when any step
     * throws. It reads the objectList field directly, so objectList() or getObjectCount() must run
     * first.
     */
    @Override
    public JasperPrint execute(int index)
    {        
        JasperPrint jasperPrint = null;
        Map<String,Object> params = null;
        ScatterChart chart = null;
        ScatterPieChart pieChart = null;
        
        try
        {
            DBObject o = objectList.get(index);
            
            if (o instanceof TimeValueInterface)
            {
                TimeValueInterface object = (TimeValueInterface) o;                    
                ScatterSource source = new ScatterSource(object,report.getFromTime(),report.getTillTime(),range);                                              
                    
                params = new HashMap<String,Object>();  
                chart = new ScatterChart(object,report.getFromTime(),report.getTillTime());
                pieChart = new ScatterPieChart(source);
                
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
                params.put("pPieChart",pieChart.getChart(600, 300));
                
                params.put("pFromText", "Von ["+source.getUnit()+"]");                          
                params.put("pTillText", "Bis [" +source.getUnit()+"]");                          
              
                String fromTill = Toolbox.getTimeString("dd.MM.yyy", report.getFromTime()) + " - " + 
                    Toolbox.getTimeString("dd.MM.yyy", report.getTillTime());                        
                params.put("pFromTill", fromTill);
                
                source.setParams(params); 
         
                // The template is loaded again on each call.
                URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ScatterSource.class));
                JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);                
                jasperPrint = JasperFillManager.fillReport(jasperReport,source.getParams(),source.create(jasperReport));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }        
        return jasperPrint;
    }
    /**
     * Returns the location of the source template for ScatterSource, unlike the compiled one used
     * for filling.
     */
    @Override
    public URL getJRXML()
    {
        URL  u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(ScatterSource.class));
        return u;
    }
}
