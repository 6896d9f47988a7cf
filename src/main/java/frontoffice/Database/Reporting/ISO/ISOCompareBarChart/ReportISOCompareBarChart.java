/*
 * Builds a Jasper report around one bar chart computed by ISOCompareBarChartSource over the
 * report's from/till range and exports it as PDF, RTF, Excel or HTML. The constructor reads the
 * three-time-range flag and rejects a directory name that does not exist. execute() loads the
 * compiled template, fills parameters (logos, the chart rendered to SVG by getSVG, titles, date
 * range), exports the print and passes the written file to checkWriteMail. execute(int) builds the
 * same print but returns it instead of writing a file.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareBarChart;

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

public class ReportISOCompareBarChart extends BasicReport implements IJasperReport
{
	/**
	 * Not assigned in the shown methods; execute() writes to a local variable of the same name
	 * instead.
	 */
	File						file			= null;

	/**
	 * Set by the constructor only when the report names a directory, and only after that directory
	 * has been found to exist.
	 */
	File						dir				= null;

	String						dateFormat		= "dd.MM.yyyy HH:mm";

	String						fileDateFormat	= "ddMMyyyyHHmmss";

	/**
	 * Loaded by execute() or lazily by objectList(); stays null if loading the user objects fails.
	 */
	DBObjectList<DBObject>	objectList		= null;

	/**
	 * Read once from the report parameter and passed to every ISOCompareBarChartSource built here,
	 * so changing the parameter later has no effect on this instance.
	 */
	boolean						threeTimeRanges	= false;

	public ReportISOCompareBarChart(Report report) throws Exception
	{
		super(report);
		// A missing or empty directory name skips the check, and execute() then writes relative to
		// the working directory.
		threeTimeRanges = this.report.getParaBoolean("PARA_THREE_TIMERANGES");
		// periods of 30 days, one week or one day (in seconds) show the date only
		if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400)
		{
			dateFormat = "dd.MM.yyyy";
		}
		if (report.getDirName() != null && report.getDirName().length() > 0)
		{
			dir = new File(report.getDirName());
			if (!dir.exists())
			{
				throw new Exception("Folder: "+report.getDirName()+" not exists");
			}
		}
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
	 * Renders the chart onto a fixed 700 by 370 SVG canvas and wraps the SVG text in a Batik
	 * renderer for the template's image parameter. Any failure is printed and yields null, which
	 * is then stored as pChart.
	 */
	public BatikRenderer getSVG(ISOFreeCompareBarChart chart)
	{
		BatikRenderer ret = null;
		try
		{
			int width = 700;
			int height = 370;
			SVGGraphics2D g2 = new SVGGraphics2D(width, height);
			Rectangle r = new Rectangle(0,0,width, height);
			chart.getJFreeChart().draw(g2, r);
			ret = BatikRenderer.getInstanceFromText(g2.getSVGDocument());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	public void execute()
	{
		int pos = 0;
		URL u;

		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();
		
		try
		{
			objectList = report.userObjects();
			// getObjectCount() returns 1, so the maximum is 1 and the single reportProgress(1)
			// below already reports the run as complete before the fill starts.
			setMax(getObjectCount());
			u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOCompareBarChartSource.class));
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
			File folder = null;
			String fileName = null;
			Map<String, Object> params = null;
			ISOFreeCompareBarChart chart = null;
			pos++;
			reportProgress(pos);
			// With no directory name this is the empty path, whose getAbsolutePath() below
			// resolves to the process working directory.
			folder = new File(report.getDirName() != null ? report.getDirName() : "");
			if (!folder.exists())
			{
				folder.mkdirs();
			}
			// The same source object supplies the chart data, carries the parameter map and
			// creates the data source for the fill, so setParams must run before getParams and
			// create.
			ISOCompareBarChartSource peakSource = new ISOCompareBarChartSource(report, report.getFromTime(), report.getTillTime(), threeTimeRanges);

			params = new HashMap<String, Object>();
			chart = new ISOFreeCompareBarChart(peakSource);
			Picture picture = report.getPicture();
			if (picture != null)
			{
				// ImageIcon decodes the stored picture bytes; without a picture the bundled
				// "report_fo" image is used, and the footer logo below follows the same rule.
				ImageIcon ico = new ImageIcon(picture.getData());
				params.put("pLogo", ico.getImage());
			}
			else
			{
				params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));
			}
			Picture secPicture = report.getSecPicture();
			if (secPicture != null)
			{
				ImageIcon ico = new ImageIcon(secPicture.getData());
				params.put("pLogoFooter", ico.getImage());
			}
			else
			{
				params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));
			}
			params.put("pChart", getSVG(chart));
			params.put("pTitle", report.getTitle());
			params.put("pSubTitle", report.getSubTitle());
			params.put("pFooter", report.getFooter());
			// Both ends of the range are printed as date only, whatever the period.
			params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime())+" bis "+Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
			params.put("pDate", "Erstellt: "+Toolbox.getTimeString("dd.MM.yyyy", System.currentTimeMillis()));
			peakSource.setParams(params);
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
			// Removes only the page at index 1, so a two-page print becomes one page while a
			// three-page print still keeps two.
			if (jasperPrint.getPages().size() > 1)
			{
				jasperPrint.removePage(1);
			}
			// The file name is built from the report with the timestamp pattern ddMMyyyyHHmmss,
			// and the extension is added per export type below.
			fileName = folder.getAbsolutePath()+System.getProperty("file.separator")+report.getFileName(fileDateFormat);
			// file types: 3 = PDF, 4 = RTF, 2 = Excel, otherwise HTML
			if (report.getFileType() == Report.FILETYPE_PDF)
			{
				file = new File(fileName+".pdf");
				JasperExportManager.exportReportToPdfFile(jasperPrint, fileName+".pdf");
			}
			else if (report.getFileType() == Report.FILETYPE_RTF)
			{
			    // Create a JRRtfExporter instance
				JRRtfExporter exporter = new JRRtfExporter();
			    // Here we assign the parameters jasperPrint and OutputFile to the exporter
			    exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
				file = new File(fileName+".rtf");
			    exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
			    exporter.exportReport();
			}
			else if (report.getFileType() == Report.FILETYPE_EXCEL)
			{
				JRXlsExporter exporter = new JRXlsExporter();
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
				file = new File(fileName+".xls");
				exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
				exporter.exportReport();
			}
		    else 
		    {
	        	file = new File(fileName+".html");
				JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName+".html");
		    }
	    	// Only a file that actually exists after export is listed, so checkWriteMail can
	    	// receive an empty list.
	    	if (file != null && file.exists())
	    	{
	    		fileList.add(file);
	    	}
			checkWriteMail(report, objectList, fileList);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the user objects on first call and caches them; returns null if loading throws.
	 */
	public DBObjectList<DBObject> objectList()
	{
		if (objectList == null)
		{
			try
			{
				objectList = report.userObjects();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return objectList;
	}

	@Override
	public int getObjectCount()
	{
		// One progress step and one print per run; execute(int) ignores its index for that reason.
		return 1;
	}
	@Override
	public JasperPrint execute(int index)
	{
		JasperPrint jasperPrint = null;
		Map<String, Object> params = null;
		ISOFreeCompareBarChart chart = null;
		try
		{
			ISOCompareBarChartSource peakSource = new ISOCompareBarChartSource(report, report.getFromTime(), report.getTillTime(), threeTimeRanges);
			params = new HashMap<String, Object>();
			chart = new ISOFreeCompareBarChart(peakSource);
			Picture picture = report.getPicture();
			if (picture != null)
			{
				ImageIcon ico = new ImageIcon(picture.getData());
				params.put("pLogo", ico.getImage());
			}
			else
			{
				params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));
			}
			Picture secPicture = report.getSecPicture();
			if (secPicture != null)
			{
				ImageIcon ico = new ImageIcon(secPicture.getData());
				params.put("pLogoFooter", ico.getImage());
			}
			else
			{
				params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));
			}
			params.put("pChart", getSVG(chart));
			params.put("pTitle", report.getTitle());
			params.put("pSubTitle", report.getSubTitle());
			params.put("pFooter", report.getFooter());
			params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime())+" bis "+Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
			params.put("pDate", "Erstellt: "+Toolbox.getTimeString("dd.MM.yyyy", System.currentTimeMillis()));
			peakSource.setParams(params);
			URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOCompareBarChartSource.class));
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
			jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
			if (jasperPrint.getPages().size() > 1)
			{
				jasperPrint.removePage(1);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return jasperPrint;
	}
	@Override
	public URL getJRXML()
	{
		URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(ISOCompareBarChartSource.class));
		return u;
	}
}
