/*
 * Produces one ISO multi-chart report from the report's user objects that implement
 * TimeValueInterface. Those objects are wrapped in an ISOMultiChartSource, drawn as an SVG chart,
 * and passed with logos, title, subtitle, footer, period and creation date as parameters into a
 * compiled Jasper template. execute() writes the filled print into the report's folder in the
 * configured format and passes the produced files to checkWriteMail. execute(int) returns the
 * filled print instead. execute() reloads the user objects every run, while objectList() loads
 * them only while the cache is null.
 */
package frontoffice.Database.Reporting.ISO.ISOMultiChart;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValueInterface;

import java.awt.Rectangle;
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
import net.sf.jasperreports.renderers.BatikRenderer;

import org.jfree.svg.SVGGraphics2D;

public class ReportISOMultiChart extends BasicReport implements IJasperReport
{

	File file = null;
	/**
	 * Set only when the report names a folder; the constructor throws before assigning it if that
	 * folder does not exist.
	 */
	File dir = null;
	/**
	 * Default pattern includes the time of day; the constructor switches it to a date-only pattern
	 * for three period values.
	 */
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * Passed to report.getFileName so each output file name carries a timestamp in this pattern.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";
	
	/**
	 * Cached user objects, assigned by execute() on every run or lazily by objectList().
	 */
	DBObjectList<DBObject> objectList = null;

	
	public ReportISOMultiChart(Report report) throws Exception
	{
		super(report);

		// Any of these three period values drops hours and minutes from the display pattern.
		if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400)
		{
			this.dateFormat = "dd.MM.yyyy";			
		}

		// A null or empty folder name skips the check; a named but missing folder aborts
		// construction, so no report object exists.
		if (report.getDirName() != null && report.getDirName().length() > 0)
		{
			this.dir = new File(report.getDirName());
			if (!this.dir.exists())
			{
				throw new Exception("Folder: " + report.getDirName() + " not exists");
			}							
		}	
	}
	
	
	/**
	 * Only prints a stack trace; nothing is written to fw.
	 */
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
	 * Draws the chart into a fixed 770x380 SVG canvas and wraps the SVG text in a Batik renderer
	 * for the template's image field; if drawing or parsing throws, the trace is printed and null
	 * is returned, so pChart becomes null.
	 */
	public BatikRenderer getSVG(ISOMultiChart chart)
	{
		BatikRenderer ret = null;
		
		try
		{
			int width = 770;
			int height = 380;
			
		    SVGGraphics2D g2 = new SVGGraphics2D(width, height);
		    Rectangle r = new Rectangle(0, 0, width, height);
		    chart.getJFreeChart().draw(g2, r);
		    ret = BatikRenderer.getInstanceFromText(g2.getSVGDocument());
		    		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	

	/**
	 * Exceptions anywhere are printed and swallowed, so callers get no failure signal; if no
	 * object qualifies, no file is written but mail handling still runs.
	 */
	public void execute()
	{
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();		
		
		try
		{
			this.objectList = this.report.userObjects();			
			// getObjectCount returns 1, so the progress maximum is 1 whatever the object count.
			this.setMax(this.getObjectCount());
			
			int pos = 0;
			URL u = null;
									
			u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOMultiChartSource.class));							
			JasperReport jasperReport = (JasperReport)JRLoader.loadObject(u);	

			File folder = null;
			String fileName = null;
			JasperPrint jasperPrint = null;
			
			Map<String, Object> params = null;
			ISOMultiChart chart = null;

			ArrayList<TimeValueInterface> myList = new ArrayList<TimeValueInterface>();
			TimeValueInterface object = null;
			
			for (DBObject o : this.objectList)
			{
				// Progress advances once per object and once more per TimeValueInterface object:
				// with three objects where only the first two qualify, positions run 1, 2, 3, 4,
				// 5.
				pos++;
				this.reportProgress(pos);
				
				if (o instanceof TimeValueInterface)
				{
					object = (TimeValueInterface)o;
					myList.add(object);
					
					pos++;
					this.reportProgress(pos);				
				}
			}
			
			if (myList.size() > 0)
			{
				// A null folder name falls back to an empty path, so getAbsolutePath later
				// resolves against the working directory.
				folder = new File(this.report.getDirName() != null ? this.report.getDirName() : "");
				if (!folder.exists())
				{		
					folder.mkdirs();						
				}

				ISOMultiChartSource peakSource = new ISOMultiChartSource(report, myList);
				params = new HashMap<String, Object>();
				
			    chart = new ISOMultiChart(peakSource);
			    
				// The report's own picture becomes the header logo; without one, the bundled
				// "report_fo" image is used.
				Picture picture = this.report.getPicture(); 
				if(picture != null)
				{
					ImageIcon ico = new ImageIcon(picture.getData());
					params.put("pLogo", ico.getImage());
				}			    
				else
				{
					params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));
				}

				// Same fallback for the footer logo.
				Picture secPicture = this.report.getSecPicture(); 
				if(secPicture != null)
				{
					ImageIcon ico = new ImageIcon(secPicture.getData());
					params.put("pLogoFooter", ico.getImage());
				}			    
				else
				{
					params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));
				}
			    
			    params.put("pChart", getSVG(chart));
			    params.put("pTitle", this.report.getTitle());
			    params.put("pSubTitle", peakSource.getSubTitle());
			    params.put("pFooter", this.report.getFooter());				
				// Both ends of the period are shown date-only and joined with " bis ".
				params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", this.report.getFromTime())  + " bis " + Toolbox.getTimeString("dd.MM.yyyy", this.report.getTillTime()));  
				params.put("pDate", "Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy", System.currentTimeMillis()));
				
				// The source keeps the map; the fill reads it back through getParams, and create
				// builds the data source from the compiled template.
				peakSource.setParams(params);

				jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
				// Only page index 1 is removed: a three-page print keeps its first and third
				// pages.
				if (jasperPrint.getPages().size() > 1)
				{
					jasperPrint.removePage(1);
				}

				
				// Absolute folder path, platform separator, then the timestamped report file name;
				// the extension is added per output type below.
				fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + this.report.getFileName(this.fileDateFormat);
				// file types: 3 = PDF, 4 = RTF, 2 = Excel, otherwise HTML
				if (this.report.getFileType() == Report.FILETYPE_PDF)
				{		
					file = new File(fileName + ".pdf");	
					JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf");	
				}
				else if (this.report.getFileType() == Report.FILETYPE_RTF)
				{
					JRRtfExporter exporter = new JRRtfExporter();
			        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			        			        			        
	        		file = new File(fileName + ".rtf");	 
			        exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
			        
			        exporter.exportReport();   
				}
				else if (this.report.getFileType() == Report.FILETYPE_EXCEL)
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
				
				// Only a file that exists after export is passed on for mailing.
				if (file != null && file.exists())
				{
					fileList.add(file);							
				}						
			} 
			
			// Runs even when fileList is empty.
			this.checkWriteMail(this.report, this.objectList, fileList);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return;
	}
	

	/**
	 * Loads the user objects once; if loading throws, the cache stays null, null is returned, and
	 * the next call tries again.
	 */
	public DBObjectList<DBObject> objectList()
	{
		if (objectList == null)
		{
			try
			{
				objectList = this.report.userObjects();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return objectList;
	}
	
	/**
	 * The whole selection renders as a single chart and print, so the count is fixed at 1.
	 */
	@Override
	public int getObjectCount()
	{
		return 1;
	}	
	
	/**
	 * The index is ignored. Builds the same parameters and fill as execute(), without progress,
	 * folder or export. Returns null when no object qualifies or any step throws.
	 */
	@Override
	public JasperPrint execute(int index)
	{
		JasperPrint jasperPrint = null;
		Map<String, Object> params = null;
		ISOMultiChart chart = null;

		try
		{		
			ArrayList<TimeValueInterface> myList = new ArrayList<TimeValueInterface>();
			TimeValueInterface object = null;
			
			for (DBObject o : this.objectList())
			{
				if (o instanceof TimeValueInterface)
				{
					object = (TimeValueInterface)o;
					myList.add(object);
				}
			}
			
			if (myList.size() > 0)
			{			
				ISOMultiChartSource peakSource = new ISOMultiChartSource(report, myList);
				params = new HashMap<String, Object>();
				
			    chart = new ISOMultiChart(peakSource);
			    
				Picture picture = this.report.getPicture(); 
				if(picture != null)
				{
					ImageIcon ico = new ImageIcon(picture.getData());
					params.put("pLogo", ico.getImage());
				}			    
				else
				{
					params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));
				}

				Picture secPicture = this.report.getSecPicture(); 
				if(secPicture != null)
				{
					ImageIcon ico = new ImageIcon(secPicture.getData());
					params.put("pLogoFooter", ico.getImage());
				}			    
				else
				{
					params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));
				}
			    
			    params.put("pChart", getSVG(chart));			    
			    params.put("pTitle", this.report.getTitle());
			    params.put("pSubTitle", peakSource.getSubTitle());
			    params.put("pFooter", this.report.getFooter());				
				params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", this.report.getFromTime())  + " bis " + Toolbox.getTimeString("dd.MM.yyyy", this.report.getTillTime()));  
				params.put("pDate", "Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy", System.currentTimeMillis()));
				
				peakSource.setParams(params);
																					
				URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOMultiChartSource.class));						
				JasperReport jasperReport = (JasperReport)JRLoader.loadObject(u);
				jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
				if (jasperPrint.getPages().size() > 1)
				{
					jasperPrint.removePage(1);
				}	

				return jasperPrint;
			} 
		}
		catch (Exception ex)
		{
			ex.printStackTrace();			
		}
		
		return jasperPrint;
	}	
	
	/**
	 * Locates the editable JRXML source of the same template whose compiled form the execute
	 * methods load.
	 */
	@Override
	public URL getJRXML()
	{
		URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(ISOMultiChartSource.class));
		
		return u;
	}
	
}
