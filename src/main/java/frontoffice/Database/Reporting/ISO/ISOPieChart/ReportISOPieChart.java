/*
 * Produces the ISO pie chart report as a JasperReports document, either written to a file in the
 * report folder or returned as a JasperPrint. Both execute methods take the same path: build an
 * ISOPieChartSource for the report's time range, draw an ISOPieChart from it, render that chart to
 * SVG, gather logos, titles and date strings into the parameter map, and fill the compiled report
 * with the source's beans. execute then exports by file type and hands the file to checkWriteMail,
 * while execute(int) only returns the filled print. Failures are printed and swallowed, leaving no
 * file or a null print.
 */
package frontoffice.Database.Reporting.ISO.ISOPieChart;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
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

public class ReportISOPieChart extends BasicReport implements IJasperReport {

	File file = null;
	File dir = null;
	String dateFormat = "dd.MM.yyyy HH:mm";
	String fileDateFormat= "ddMMyyyyHHmmss";
	DBObjectList<DBObject> objectList = null;
	
	/**
	 * Throws when a configured folder does not exist; a null or empty folder name passes.
	 */
	public ReportISOPieChart(Report report) throws Exception {
		super(report);
		
		// monthly, weekly or daily period in seconds
		if(	report.getPeriod() == 2592000 ||
				report.getPeriod() == 604800 ||
				report.getPeriod() == 86400) {
				dateFormat = "dd.MM.yyyy";
			}
		
		if (report.getDirName() != null && report.getDirName().length() > 0) {
			dir = new File(report.getDirName());
			if (!dir.exists()) throw new Exception("Folder: "+report.getDirName()+" not exists");
		}
	}
	
	public void writeAll(Writer fw) {
		// Only prints the current stack trace; nothing is written to fw.
		Thread.dumpStack();
	}
	
	@Override
	public void writeAllPrint(Writer fw) {
		Thread.dumpStack();
	}
	
	/**
	 * Draws the chart onto a fixed 620 by 370 SVG canvas and wraps the SVG text for JasperReports;
	 * returns null if drawing or wrapping fails.
	 */
	public BatikRenderer getSVG(ISOPieChart chart) {
		BatikRenderer ret = null;
		try {
			int width = 620;
			int height = 370;
			SVGGraphics2D g2 = new SVGGraphics2D(width, height);
			Rectangle r = new Rectangle(0, 0, width, height);
			chart.getJFreeChart().draw(g2,r);
			
			ret=net.sf.jasperreports.renderers.BatikRenderer.getInstanceFromText(g2.getSVGDocument());
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public void execute() {
		File file = null;
		ArrayList <File> fileList = new ArrayList<File>();
		try {	
			objectList = report.userObjects();
			// getObjectCount is 1, so the single progress step reported below completes the run.
			setMax(getObjectCount());

			
			int pos=0;
			
			// Loads the compiled report registered for ISOPieChartSource through the application
			// loader.
			URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOPieChartSource.class));
			// create a report...
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
			

			File folder = null;
			String fileName = null;
			Map <String,Object> params = null;
			ISOPieChart chart = null;

			pos++;
			reportProgress(pos);
			// A null folder name becomes the empty path; a missing folder is created here.
			folder = new File(report.getDirName() != null ? report.getDirName() : "");
			if (!folder.exists()) folder.mkdirs();
			// This constructor builds and caches the bean list, so the chart and the filled report
			// below share one list.
			ISOPieChartSource peakSource = new ISOPieChartSource(report, report.getFromTime(),  report.getTillTime());
			
			params = new HashMap <String,Object>();
			chart = new ISOPieChart(peakSource);
			Picture picture = report.getPicture();
			// A stored report picture becomes the header logo, otherwise the bundled report_fo
			// image is used; the footer logo follows the same rule.
			if (picture != null) {
				ImageIcon ico = new ImageIcon(picture.getData());
				params.put("pLogo", ico.getImage());
			} else {
				params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));
			}
	
			Picture secPicture = report.getSecPicture();
			if (secPicture != null) {
				ImageIcon ico = new ImageIcon(secPicture.getData());
				params.put("pLogoFooter", ico.getImage());
			} else {
				params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));
			}
			
			params.put("pChart", getSVG(chart));
			params.put("pTitle", report.getTitle());
			params.put("pSubTitle", report.getSubTitle());
			params.put("pFooter", report.getFooter());
			// The period label joins the start and end dates at day precision with bis, and pDate
			// prefixes today's date with Erstellt.
			params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime())+" bis "+Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
			params.put("pDate", "Erstellt: "+Toolbox.getTimeString("dd.MM.yyyy", System.currentTimeMillis()));
			peakSource.setParams(params);
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
			
			// Only the page at index 1 is removed, so a fill of three pages keeps its first and
			// third.
			if (jasperPrint.getPages().size() > 1) jasperPrint.removePage(1);
			
			
			// The base name comes from the report formatted with fileDateFormat; the extension is
			// added per file type below.
			fileName = folder.getAbsolutePath()+System.getProperty("file.separator")+report.getFileName(fileDateFormat);
			
			if (report.getFileType() == Report.FILETYPE_PDF) {
				file = new File(fileName+".pdf");
				JasperExportManager.exportReportToPdfFile(jasperPrint, fileName+".pdf");
			} else if (report.getFileType() == Report.FILETYPE_RTF) {
				JRRtfExporter exporter = new JRRtfExporter(); 
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);  
				file = new File(fileName+".rtf");  
				exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);  
				exporter.exportReport();
			} else if (report.getFileType() == Report.FILETYPE_EXCEL) {
				JRXlsExporter exporter = new JRXlsExporter();
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		        file = new File(fileName+".xls");
		        exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
				exporter.exportReport();
			} else {
				file = new File(fileName+".html");
				JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName+".html");
			}
			// Only a file that exists on disk is passed on to checkWriteMail.
			if (file != null && file.exists()) fileList.add(file);
			
			checkWriteMail(report,objectList,fileList);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	

	/**
	 * Loads the user objects once; on failure it prints the error and returns null until a later
	 * call succeeds.
	 */
	public DBObjectList<DBObject> objectList() {
		if (objectList == null) {
			try {
				objectList = report.userObjects();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return (objectList);
	}
	

	@Override
	public int getObjectCount() {
		return 1;
	}
	
	@Override
	public JasperPrint execute(int index) {
		JasperPrint jasperPrint = null;
		Map <String,Object> params = null;
		ISOPieChart chart = null;
		
		try {
		ISOPieChartSource peakSource = new ISOPieChartSource(report, report.getFromTime(),  report.getTillTime());
		
		params = new HashMap <String,Object>();
		chart = new ISOPieChart(peakSource);

		Picture picture = report.getPicture();
		if (picture != null) {
			ImageIcon ico = new ImageIcon(picture.getData());
			params.put("pLogo", ico.getImage());
		} else {
			params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));
		}
		Picture secPicture = report.getSecPicture();
		if (secPicture != null) {
			ImageIcon ico = new ImageIcon(secPicture.getData());
			params.put("pLogoFooter", ico.getImage());
		} else {
			params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));
		}
		
		params.put("pChart", getSVG(chart));
		params.put("pTitle", report.getTitle());
		params.put("pSubTitle", report.getSubTitle());
		params.put("pFooter", report.getFooter());
		params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime())+" bis "+Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
		params.put("pDate", "Erstellt: "+Toolbox.getTimeString("dd.MM.yyyy", System.currentTimeMillis()));

		
		peakSource.setParams(params);
		
		URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOPieChartSource.class));
		// create a report...
		JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
		
		jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));

		if (jasperPrint.getPages().size() > 1) jasperPrint.removePage(1);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return(jasperPrint);
	}
	

	@Override
	public URL getJRXML() {
		URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(ISOPieChartSource.class));
		return(u);
	}
}
