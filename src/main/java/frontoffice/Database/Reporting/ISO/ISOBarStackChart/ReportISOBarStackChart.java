/*
 * Produces one stacked bar chart report file and passes it on to checkWriteMail. execute loads the
 * Jasper template, builds an ISOBarStackChartSource over the report and renders its chart to SVG.
 * It fills the template with that image plus logos, title, subtitle, footer, date range and
 * creation date, then exports the result as PDF, RTF, Excel or HTML into the report folder.
 * execute(int) runs the same fill without exporting and returns the JasperPrint. The constructor
 * requires any configured folder to exist.
 */
package frontoffice.Database.Reporting.ISO.ISOBarStackChart;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;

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

public class ReportISOBarStackChart extends BasicReport implements IJasperReport {

	File file = null;
	File dir = null;
	/**
	 * Narrowed to date only for day, week and month periods in the constructor.
	 */
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * Pattern passed to report.getFileName to stamp the names of output files.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";
	
	DBObjectList<DBObject> objectList = null;

	/**
	 * Throws when a folder name is given but that folder does not exist; an empty or null name is
	 * allowed.
	 */
	public ReportISOBarStackChart(Report report) throws Exception {
		super(report);
		if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400){
			dateFormat = "dd.MM.yyyy";
		}
		if (report.getDirName() != null && report.getDirName().length() > 0) {
			dir = new File(report.getDirName());
			if (!dir.exists()){
				throw new Exception("Folder: "+report.getDirName()+" not exists");
			}	
		}	
	}

	/**
	 * Writes nothing and only prints the current stack trace; writeAllPrint behaves the same way.
	 */
	public void writeAll(Writer writer) {
		Thread.dumpStack();		
	}

	public void writeAllPrint(Writer writer) {
		Thread.dumpStack();
	}
	
	/**
	 * Draws the chart on a 620 by 370 canvas into an SVG document and wraps that SVG text in a
	 * BatikRenderer. Returns null if drawing fails, and that null is what execute then stores as
	 * pChart.
	 */
	public BatikRenderer getSVG(ISOBarStackChart chart) {
		BatikRenderer ret = null;
		try {
			int width = 620;
	        int height = 370;
			SVGGraphics2D graphics = new SVGGraphics2D(width, height);			
			Rectangle bounds = new Rectangle(0, 0, width, height);			
			chart.getJFreeChart().draw(graphics, bounds);			
			ret = BatikRenderer.getInstanceFromText(graphics.getSVGDocument());
		} catch (Exception ex){
			ex.printStackTrace();
		}		
		return ret;
	}

	public void execute() {
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();
		
		try {
			objectList = report.userObjects();
			// The progress maximum comes from getObjectCount, which always returns 1, and two
			// progress steps are reported below.
			setMax(getObjectCount());
			int pos = 0;
			URL url = Loader.getDefault().loadResource(ISOBarStackChartSource.getJasperURL(ISOBarStackChartSource.class));
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(url);
			
			File folder = null;
			String fileName = null;
			Map<String, Object> params = null;
			ISOBarStackChart chart = null;
			// With no user objects nothing is filled or exported, but checkWriteMail still runs
			// with an empty file list.
			if (objectList.size() > 0) {
				pos++;
				reportProgress(pos);					
				pos++;
				reportProgress(pos);
				// A null folder name becomes the empty path, which getAbsolutePath later resolves
				// against the working directory.
				folder = new File(report.getDirName() != null ? report.getDirName() : "");				
				if (!folder.exists()) {
					folder.mkdirs();
				}
				
				
				// The source groups its data in its constructor, so it must exist before the chart
				// that reads it.
				ISOBarStackChartSource peakSource = new ISOBarStackChartSource(report);																
							
				params = new HashMap<String, Object>();				
				chart = new ISOBarStackChart(peakSource);
				
				// A report picture becomes the header logo, otherwise the bundled report_fo image
				// is loaded; the footer logo follows the same rule.
				Picture picture = report.getPicture();
				if (picture != null) {
					ImageIcon ico  = new javax.swing.ImageIcon(picture.getData());
					params.put("pLogo",ico.getImage());
				} else {
					params.put("pLogo",Loader.getDefault().loadPngImage("report_fo"));
				}
				//Picture2
				Picture secPicture = report.getSecPicture();
				if (secPicture != null) {
					ImageIcon ico  = new javax.swing.ImageIcon(secPicture.getData());
					params.put("pLogoFooter",ico.getImage());
				} else {
					params.put("pLogoFooter",Loader.getDefault().loadPngImage("report_fo"));
				}						
				
				params.put("pChart", getSVG(chart));
				
				params.put("pTitle", report.getTitle());
				params.put("pSubTitle", peakSource.getSubTitle());
				params.put("pFooter", report.getFooter());				
				// Both ends of the range use a date-only pattern, whatever dateFormat holds.
				params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy",report.getFromTime())+ " bis " + Toolbox.getTimeString("dd.MM.yyyy",report.getTillTime()));
				params.put("pDate", "Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy",System.currentTimeMillis()));
			
				// The parameters are handed to the source and read back from it for the fill.
				peakSource.setParams(params);
				JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
				// Only the page at index 1, the second page, is removed; a third or later page
				// stays.
				if (jasperPrint.getPages().size() > 1) {
					jasperPrint.removePage(1);
				}
				fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName(fileDateFormat);								
				// Any file type other than PDF, RTF or Excel falls through to HTML; each branch
				// appends its extension to the same base name.
				if (report.getFileType() == Report.FILETYPE_PDF) {
					file = new File(fileName+".pdf");
					JasperExportManager.exportReportToPdfFile(jasperPrint, fileName+".pdf");
				} else if (report.getFileType() == Report.FILETYPE_RTF) {					
					JRRtfExporter exporter = new JRRtfExporter(); 
				    exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint); 
				    file = new File(fileName+".rtf");
				    exporter.setParameter(JRExporterParameter.OUTPUT_FILE,file); 
				    exporter.exportReport();
				} else if (report.getFileType() == Report.FILETYPE_EXCEL) {
					JRXlsExporter exporter = new JRXlsExporter (); 
					exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint); 
				    file = new File(fileName+".xls");
					exporter.setParameter(JRExporterParameter.OUTPUT_FILE,file); 
					exporter.exportReport();
				} else {
					file = new File(fileName+".html");
					JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName+".html");
				}
				// Only a file that exists after export is passed on, so a failed export yields an
				// empty list for checkWriteMail.
				if (file != null && file.exists()) {
	       			fileList.add(file);
	       		}			
			}			
	       // Skipped when any earlier step throws, since the exception jumps straight to the
	       // catch.
	       checkWriteMail(report,objectList,fileList);			
		} catch (Exception ex) {
			ex.printStackTrace();
		}				
	}
	
	/**
	 * Loads the user objects on first use and caches them; if loading fails the field stays null.
	 */
	public DBObjectList<DBObject> objectList() {
		if (objectList == null) {
			try {
				objectList = report.userObjects();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return objectList; 
	}

	public int getObjectCount() {
		return 1;
	}

	/**
	 * The index is not used; each call builds a fresh source, chart and template. Returns null
	 * when there are no user objects or when any step fails.
	 */
	public JasperPrint execute(int index) {
		
		JasperPrint jasperPrint = null;
	
		Map<String, Object> params = null;
		ISOBarStackChart chart = null;
		try {
			
			if (objectList().size() > 0) {	
				
				ISOBarStackChartSource peakSource = new ISOBarStackChartSource(report);																			
				
				params = new HashMap<String, Object>();				
				chart = new ISOBarStackChart(peakSource);
				
				Picture picture = report.getPicture();
				if (picture != null) {
					ImageIcon ico  = new javax.swing.ImageIcon(picture.getData());
					params.put("pLogo",ico.getImage());
				} else {
					params.put("pLogo",Loader.getDefault().loadPngImage("report_fo"));
				}
				//Picture2
				Picture secPicture = report.getSecPicture();
				if (secPicture != null) {
					ImageIcon ico  = new javax.swing.ImageIcon(secPicture.getData());
					params.put("pLogoFooter",ico.getImage());
				} else {
					params.put("pLogoFooter",Loader.getDefault().loadPngImage("report_fo"));
				}						
				
				params.put("pChart", getSVG(chart));
				
				params.put("pTitle", report.getTitle());
				params.put("pSubTitle", peakSource.getSubTitle());
				params.put("pFooter", report.getFooter());				
				params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy",report.getFromTime())+ " bis " + Toolbox.getTimeString("dd.MM.yyyy",report.getTillTime()));
				params.put("pDate", "Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy",System.currentTimeMillis()));
			
				peakSource.setParams(params);
				
				// Loaded after the parameters are built, whereas execute loads it before anything
				// else.
				URL url = Loader.getDefault().loadResource(ISOBarStackChartSource.getJasperURL(ISOBarStackChartSource.class));
				JasperReport jasperReport = (JasperReport) JRLoader.loadObject(url);
				jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
				if (jasperPrint.getPages().size() > 1) {
					jasperPrint.removePage(1);
				}
			}						
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jasperPrint;		
	}

	/**
	 * Locates the JRXML template resource named for the ISOBarStackChartSource class.
	 */
	public URL getJRXML() {		
		URL url = Loader.getDefault().loadResource(ISOBarStackChartSource.getJrxmlURL(ISOBarStackChartSource.class));
		return url;
	}
}
