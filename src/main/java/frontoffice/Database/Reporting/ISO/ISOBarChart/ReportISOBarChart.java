/*
 * Builds a one-page bar chart report for the report's time range and writes it as a PDF, RTF,
 * Excel or HTML file. An ISOFreeBarChart drawn from an ISOBarChartSource is rendered to SVG by
 * getSVG. That SVG, the logos, the titles and the date lines go into a compiled Jasper template.
 * execute() fills and exports the file and passes it to checkWriteMail, while execute(int) only
 * returns the filled print. Both methods build the same parameter map, so a new template parameter
 * must be added to both.
 */
package frontoffice.Database.Reporting.ISO.ISOBarChart;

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

public class ReportISOBarChart extends BasicReport implements IJasperReport
{
    File file = null;
    File dir = null;
    String dateFormat = "dd.MM.yyyy HH:mm";
    /**
     * Pattern handed to report.getFileName, so the output file name carries a timestamp in this
     * form.
     */
    String fileDateFormat = "ddMMyyyyHHmmss";
    /**
     * Cached by execute() and by objectList(); the same list is passed to checkWriteMail.
     */
    DBObjectList<DBObject> objectList = null;

    public ReportISOBarChart(Report report) throws Exception
    {
	super(report);
	// month, week or day period: no time of day in the date format
	if(report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400)
	    this.dateFormat = "dd.MM.yyyy";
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

    public BatikRenderer getSVG(ISOFreeBarChart chart)
    {
	BatikRenderer ret = null;
	try
	{
	    // The chart is laid out inside this fixed 700 by 370 rectangle, so its fonts and bar
	    // widths are sized against that canvas.
	    int width = 700;
	    int height = 370;
	    SVGGraphics2D g2 = new SVGGraphics2D(width, height);
	    Rectangle r = new Rectangle(0, 0, width, height);
	    chart.getJFreeChart().draw(g2, r);
	    ret = BatikRenderer.getInstanceFromText(g2.getSVGDocument());
	}
	catch (Exception e)
	{
	    // On failure the method returns null, and that null is what execute stores under pChart.
	    e.printStackTrace();
	}
	return ret;
    }


    public void execute()
    {
	File file = null;
	ArrayList<File> fileList = new ArrayList<File>();

	try
	{
	    objectList = report.userObjects();
	    // getObjectCount is fixed at 1, so the single reportProgress(1) call below completes the
	    // progress range.
	    setMax(getObjectCount());
	    int pos = 0;
	    // Loads the compiled template from the resource located through ISOBarChartSource's class;
	    // getJRXML points at the source form of the same template.
	    URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOBarChartSource.class));
	    JasperReport jasperReport = (JasperReport)JRLoader.loadObject(u);
	    File folder = null;
	    String fileName = null;
	    Map<String,Object> params = null;
	    ISOFreeBarChart chart = null;

	    pos++;
	    reportProgress(pos);
	    // Creates the target folder, including any missing parents, before the export writes into
	    // it.
	    folder = new File(report.getDirName());
	    if (!folder.exists())
		folder.mkdirs();

	    ISOBarChartSource peakSource = new ISOBarChartSource(report, report.getFromTime(), report.getTillTime());
	    params = new HashMap<String,Object>();
	    chart = new ISOFreeBarChart(peakSource);
	    // Each logo uses the report's stored picture bytes when present and otherwise the bundled
	    // "report_fo" image, so both logo parameters are always set.
	    Picture picture = report.getPicture();
	    if (picture != null)
	    {
		ImageIcon ico = new ImageIcon(picture.getData());
		params.put("pLogo", ico.getImage());
	    }
	    else
		params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));

	    Picture secPicture = report.getSecPicture();
	    if (secPicture != null)
	    {
		ImageIcon ico = new ImageIcon(secPicture.getData());
		params.put("pLogoFooter", ico.getImage());
	    }
	    else
		params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));

	    params.put("pChart", getSVG(chart));
	    params.put("pTitle", report.getTitle());
	    params.put("pSubTitle", report.getSubTitle());
	    params.put("pFooter", report.getFooter());
	    // Both ends are formatted to the day whatever dateFormat holds, joined by the literal "
	    // bis ".
	    params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()) + " bis "
		    + Toolbox.getTimeString("dd.MM.yyyy",report.getTillTime()) );

	    params.put("pDate","Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy", System.currentTimeMillis()));
	    // The fill below reads its parameters back through getParams rather than from this local
	    // map.
	    peakSource.setParams(params);
	    JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
	    // Only the page at index 1 is removed, so a three-page result keeps its first and third
	    // pages.
	    if(jasperPrint.getPages().size() > 1)
		jasperPrint.removePage(1);

	    // The full path is the absolute folder, the platform separator and the timestamped name;
	    // each branch below appends its own extension.
	    fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName(fileDateFormat);
	    // Any file type other than PDF, RTF or Excel falls through to the HTML branch.
	    if (report.getFileType() == Report.FILETYPE_PDF)
	    {
		file = new File(fileName + ".pdf");
		JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf");
	    }
	    else if (report.getFileType() == Report.FILETYPE_RTF)
	    {
		// RTF and Excel go through exporter objects configured with JASPER_PRINT and OUTPUT_FILE,
		// while PDF and HTML use the JasperExportManager helpers.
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

	    // Only a file that exists on disk is listed; if the export wrote nothing, checkWriteMail
	    // receives an empty list.
	    if (file != null && file.exists())
		fileList.add(file);
	    checkWriteMail(report, objectList, fileList);
	}
	catch (Exception ex)
	{
	    // Any failure from loading, filling or exporting ends up here, and the mail step is
	    // skipped.
	    ex.printStackTrace();
	}
    }

    public DBObjectList<DBObject> objectList()
    {
	// Loads the list on first use; if loading throws, the field stays null and the next call tries
	// again.
	if(objectList == null)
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
	// One object means one print per report, which execute(int) builds.
	return 1;
    }

    @Override
    public JasperPrint execute(int index)
    {
	// Builds the same parameters and fill as execute() but keeps every page, writes no file and
	// reports no progress; index is not read, and null is returned on failure.
	JasperPrint jasperPrint = null;
	Map<String,Object> params = null;
	ISOFreeBarChart chart = null;

	try
	{
	    ISOBarChartSource peakSource = new ISOBarChartSource(report, report.getFromTime(), report.getTillTime());
	    params = new HashMap<String,Object>();
	    chart = new ISOFreeBarChart(peakSource);
	    Picture picture = report.getPicture();
	    if (picture != null)
	    {
		ImageIcon ico = new ImageIcon(picture.getData());
		params.put("pLogo", ico.getImage());
	    }
	    else
		params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));

	    Picture secPicture = report.getSecPicture();
	    if (secPicture != null)
	    {
		ImageIcon ico = new ImageIcon(secPicture.getData());
		params.put("pLogoFooter", ico.getImage());
	    }
	    else
		params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));

	    params.put("pChart", getSVG(chart));
	    params.put("pTitle", report.getTitle());
	    params.put("pSubTitle", report.getSubTitle());
	    params.put("pFooter", report.getFooter());
	    params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()) + " bis "
		    + Toolbox.getTimeString("dd.MM.yyyy",report.getTillTime()) );

	    params.put("pDate","Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy", System.currentTimeMillis()));
	    peakSource.setParams(params);
	    URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOBarChartSource.class));
	    JasperReport jasperReport = (JasperReport)JRLoader.loadObject(u);
	    jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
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
	// Returns the editable template source, unlike the compiled resource that the execute methods
	// load.
	URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(ISOBarChartSource.class));
	return u;
    }

}
