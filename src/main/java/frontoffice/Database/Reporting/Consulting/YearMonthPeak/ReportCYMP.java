/*
 * Builds a year/month peak report for each selected object. execute() walks the report's user
 * objects, and for each object implementing TimeValueInterface it computes annual figures through
 * CYMPSource and renders a YearMonthPeakChart image. It then fills the compiled Jasper template
 * and exports the result into a per-object subfolder of the report directory. Files that were
 * actually written are handed to checkWriteMail at the end. execute(int) fills the same template
 * for one object and returns the print without writing a file; it reads the object list cached by
 * execute() or objectList(), so one of those must run first.
 */
package frontoffice.Database.Reporting.Consulting.YearMonthPeak;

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

public class ReportCYMP extends BasicReport implements IJasperReport
{				
	File		file = null;
	File		dir = null;
	String   	dateFormat = "dd.MM.yyyy HH:mm";
	String   	fileDateFormat = "ddMMyyyyHHmmss";
	/**
	 * Cached user objects of the report, filled by execute() or lazily by objectList() and indexed
	 * by execute(int).
	 */
	DBObjectList<DBObject> objectList = null;
	
	public ReportCYMP(Report report) throws Exception
	{
		super(report);
		// month, week or day periods are shown without time of day
		if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400)
		{
			dateFormat = "dd.MM.yyyy";
		}
		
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
	 * Writes one exported file per qualifying object. The loop and checkWriteMail share one try
	 * block, so any exception stops the remaining objects and skips the mail step; the trace is
	 * printed and nothing is rethrown.
	 */
	public void execute()
	{
		File file = null;
		// Only files that exist after export go in here, and this list, not the object list, is
		// what checkWriteMail receives.
		ArrayList<File> fileList = new ArrayList<File>();
		try {

			
			this.objectList = report.userObjects();
			// Progress counts from 1 up to the object count, and every object advances it,
			// including those skipped below.
			setMax(objectList.size());
			int pos = 0;
			
				// The compiled template is loaded once and reused for every object in the loop.
				URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(CYMPSource.class));
				JasperReport jasperReport = (JasperReport)JRLoader.loadObject(u);
				JasperPrint jasperPrint;
				File folder = null;
				String fileName = null;
				Map<String,Object> params = null;
				
				for (DBObject o : this.objectList)
				{
					pos++;
					reportProgress(pos);
					if (o instanceof TimeValueInterface)
					{
						TimeValueInterface object = (TimeValueInterface) o;
						// Each object gets its own subfolder directly under the report directory,
						// named after the object's name passed through getValidFileName; mkdirs
						// also creates missing parent directories.
						folder = new File(report.getDirName() + System.getProperty("file.separator") + getValidFileName(object.getName()));
						
						if (!folder.exists()) folder.mkdirs();
						// The stored target folder is written only when it is still empty or
						// already equals this folder, so a folder set to another path is left
						// untouched.
						if (
								(o.getReportObject() != null)&& 
								((o.getReportObject().getTargetFolder() == null) || (o.getReportObject().getTargetFolder().equals(folder.getAbsolutePath())))
								)
						{
							o.getReportObject().setTargetFolder(folder.getAbsolutePath());
							o.getReportObject().store();
						}
						
						CYMPSource peakSource = new CYMPSource(object,report.getFromTime(),report.getTillTime());
						params = new HashMap<String,Object>();
						YearMonthPeakChart chart = new YearMonthPeakChart(object,report.getFromTime(),report.getTillTime());
						
						Picture picture = report.getPicture();
						// A report-specific logo is decoded from the picture's bytes; without one,
						// the built-in "report_fo" PNG is used.
						if (picture != null)
						{
						    ImageIcon ico = new ImageIcon(picture.getData());
						    params.put("logo", ico.getImage());	
						}
						else
						{
							params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
						}
						String name = null;
						// Channels and measure positions are prefixed with their parent's name,
						// e.g. device "D1" and channel "K2" give "D1/K2"; any other object uses
						// its own name.
						if (object instanceof Channel)
						{
							name = ((Channel)object).getDevice().getName() + "/" + object.getName();
						}
						else if (object instanceof MeasurePos)
						{
							name = ((MeasurePos)object).getNet().getName() + "/" + object.getName();
						}
						else
						{
							name = object.getName();
						}
						params.put("pObjectName",name);
						
						params.put("pJahresArbeit", peakSource.getJahresArbeit());
						params.put("pJahresMaximum", peakSource.getJahresMaximum());
						params.put("pVollBenutzerstunden", peakSource.getVollBenutzerstunden());
						params.put("pZeitJahresMaximum", peakSource.getZeitJahresMaximum());
					    params.put("pChart", chart.getChart(1200, 800));
						
						// params is handed to the source and read back through getParams(), while
						// create() supplies the data source for the fill.
						peakSource.setParams(params);
						jasperPrint = JasperFillManager.fillReport(jasperReport,peakSource.getParams(),peakSource.create(jasperReport));
						// Base path without extension; the export branch below appends .pdf, .rtf,
						// .xls or .html to it.
						fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName(object.getName(),this.fileDateFormat);

						// 3 = PDF, 4 = RTF, 2 = Excel, otherwise HTML
						if (report.getFileType() == Report.FILETYPE_PDF)
						{
							file = new File(fileName + ".pdf");
							JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf");
						}
						else if (report.getFileType() == Report.FILETYPE_RTF)
						{
		
							JRRtfExporter exporter = new JRRtfExporter();
							exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
							file = new File(fileName + ".rtf");
							exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
							exporter.exportReport();
						}
						else if (report.getFileType() == Report.FILETYPE_EXCEL)
						{
							JRXlsExporter exporter = new JRXlsExporter();
							exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
							file = new File(fileName + ".xls");
							exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
							exporter.exportReport();
						}
						else
						{
							file = new File(fileName + ".html");
							JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName + ".html");
						}
		
						
						// Skips an export that returned without producing the file, so only real
						// output is listed for mailing.
						if (file != null && file.exists())
						{
							fileList.add(file);
						}
							
					}
				}
			
			checkWriteMail(report,objectList,fileList);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Loads and caches the user objects on the first call; if loading throws, the trace is
	 * printed, null is returned, and the next call tries again.
	 */
	public DBObjectList<DBObject> objectList()
	{
		if (objectList == null)
		{
			try {
				objectList = report.userObjects();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return objectList;
	}
	
	@Override
	public int getObjectCount() 
	{
		return objectList().size();
	}

	/**
	 * Fills the template for one object by its position in the cached list and returns the print
	 * without writing any file. It returns null when the object does not implement
	 * TimeValueInterface or when anything fails, including an out-of-range index or a list that
	 * was never loaded. Unlike execute(), it reloads the compiled template on every call.
	 */
	@Override
	public JasperPrint execute(int index) 
	{
		JasperPrint jasperPrint = null;
		Map<String,Object> params = null;
		YearMonthPeakChart chart = null;
		try {
			DBObject o = objectList.get(index);
		
			if (o instanceof TimeValueInterface)
			{
				TimeValueInterface object = (TimeValueInterface) o;
				CYMPSource peakSource = new CYMPSource(object,report.getFromTime(),report.getTillTime());
				params = new HashMap<String,Object>();
				chart = new YearMonthPeakChart(object,report.getFromTime(),report.getTillTime());

				String name = null;
				if (object instanceof Channel)
				{
					name = ((Channel)object).getDevice().getName() + "/" + object.getName();
				}
				else if (object instanceof MeasurePos)
				{
					name = ((MeasurePos)object).getNet().getName() + "/" + object.getName();
				}
				else
				{
					name = object.getName();
				}
				params.put("pObjectName",name);

				Picture picture = report.getPicture();
				if (picture != null)
				{
				    ImageIcon ico = new ImageIcon(picture.getData());
				    params.put("logo", ico.getImage());	
				}
				else
				{
					params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
				}
				params.put("pChart", chart.getChart(1200, 800));
				
				params.put("pJahresArbeit", peakSource.getJahresArbeit());
				params.put("pJahresMaximum", peakSource.getJahresMaximum());
				params.put("pVollBenutzerstunden", peakSource.getVollBenutzerstunden());
				params.put("pZeitJahresMaximum", peakSource.getZeitJahresMaximum());		

				peakSource.setParams(params);
				URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(CYMPSource.class));
				JasperReport jasperReport = (JasperReport)JRLoader.loadObject(u);
				jasperPrint = JasperFillManager.fillReport(jasperReport,peakSource.getParams(),peakSource.create(jasperReport));
			}
            
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jasperPrint;
	}

	/**
	 * Returns the uncompiled JRXML counterpart of the template, found through CYMPSource just like
	 * the compiled one loaded in execute().
	 */
	@Override
	public URL getJRXML() 
	{
		URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(CYMPSource.class));
		return u;
	}

}
