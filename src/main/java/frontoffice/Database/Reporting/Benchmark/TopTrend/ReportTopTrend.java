/*
 * Produces the trend ranking report with JasperReports. It picks the StructureDataSource objects
 * among the report's user objects and hands them, with the report's from and till times, to
 * TopTrendSource. It then fills the compiled template with a parameter map: logo, date range,
 * month and year labels, and unit. execute writes the result as a file in the chosen format and
 * passes it to checkWriteMail. execute(int) builds the same parameters and returns the filled
 * print instead. The objectList field is shared: execute always reloads it, while objectList()
 * loads it only when it is still null.
 */
package frontoffice.Database.Reporting.Benchmark.TopTrend;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;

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

public class ReportTopTrend extends BasicReport implements IJasperReport
{
	File file = null;
	File dir = null;
	/**
	 * Keeps the time part by default; the constructor drops it for month, week and day periods.
	 */
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * Timestamp pattern handed to report.getFileName when building the output file name.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";
	DBObjectList<DBObject> objectList = null;

	public ReportTopTrend(Report report) throws Exception
	{
		super(report);
		// month, week or day period in seconds
		if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400)
		{
			// Any other period length keeps the hour and minute in this format.
			dateFormat = "dd.MM.yyyy";
		}

		checkDir(report);
		dir = new File(report.getDirName());
	}

	public void writeAll(Writer fw)
	{
		// Not supported for this report: it prints the current call stack to standard error and
		// writes nothing to fw.
		Thread.dumpStack();
	}

	@Override
	public void writeAllPrint(Writer fw)
	{
		Thread.dumpStack();
	}

	public void execute()
	{
		File file = null; 
		ArrayList<File> fileList = new ArrayList<File>();
		try
		{
			// Always reloaded here, unlike objectList(), which reuses an earlier load.
			objectList = report.userObjects();

			setMax(1);

			// The compiled template is located by the TopTrendSource class.
			URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(TopTrendSource.class));
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
			File folder = null;
			String fileName = null;
			Map<String, Object> params = null;
			
			ArrayList<StructureDataSource> list = new ArrayList<StructureDataSource>();
			// Objects of any other type are left out of the trend data.
			for (DBObject o : objectList)
				if (o instanceof StructureDataSource)
					list.add((StructureDataSource) o);
			folder = new File(report.getDirName());
			if (!folder.exists())
				folder.mkdirs();

			TopTrendSource peakSource = new TopTrendSource(list, report.getFromTime(), report.getTillTime());

			params = new HashMap<String, Object>();
			Picture picture = report.getPicture();
			// A picture stored on the report wins; otherwise the bundled default logo image is
			// used.
			if (picture != null)
			{
				ImageIcon ico = new ImageIcon(picture.getData());
				params.put("logo", ico.getImage());
			} else
			{
				params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
			}

			// pFrom and pTill are always date-only, whatever dateFormat holds.
			params.put("pFrom", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()));
			params.put("pTill", Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
			params.put("pMonat", peakSource.getMonat());
			params.put("pAktuellesJahr", peakSource.getAktuellesJahr());
			params.put("pVorJahr", peakSource.getVorJahr());
			params.put("pUnit", peakSource.getUnit());

			// The map is stored on the source and read back through getParams for the fill.
			peakSource.setParams(params);

			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));

			// Folder path, platform separator and the timestamped report name; each branch below
			// adds the extension.
			fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName(fileDateFormat);

			// PDF, RTF and Excel each get their own branch; any other file type falls through to
			// HTML.
			if (report.getFileType() == Report.FILETYPE_PDF)
			{
				file = new File(fileName + ".pdf");
				JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf");
			} else if (report.getFileType() == Report.FILETYPE_RTF)
			{
				JRRtfExporter exporter = new JRRtfExporter();

				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
				file = new File(fileName + ".rtf");
				exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);

				exporter.exportReport();
			} else if (report.getFileType() == Report.FILETYPE_EXCEL)
			{

				JRXlsExporter exporter = new JRXlsExporter();

				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);

				file = new File(fileName + ".xls");

				exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);

				exporter.exportReport();

			} else
			{
				file = new File(fileName + ".html");
				JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName + ".html");
			}
			
			// Only a file that actually exists is passed on for mailing.
			if( file != null && file.exists())
				fileList.add(file);
		
			checkWriteMail( report , objectList, fileList );
			
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	public DBObjectList<DBObject> objectList()
	{
		// Loads once. On failure it returns null, and the next call tries again.
		if (objectList == null)
		{
			try
			{
				objectList = report.userObjects();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return objectList;
	}

	@Override
	public int getObjectCount()
	{
		// The whole report is a single print, so index is ignored by execute(int).
		return 1;
	}

	@Override
	public JasperPrint execute(int index)
	{
		// Builds the same parameters as execute but writes no file. It returns null when anything
		// throws, including a null objectList().
		JasperPrint jasperPrint = null;
		Map<String, Object> params = null;
		try
		{
			ArrayList<StructureDataSource> list = new ArrayList<StructureDataSource>();
			for (DBObject o : objectList())
				if (o instanceof StructureDataSource)
					list.add((StructureDataSource) o);

			TopTrendSource peakSource = new TopTrendSource(list, report.getFromTime(), report.getTillTime());

			params = new HashMap<String, Object>();
			Picture picture = report.getPicture();
			if (picture != null)
			{
				ImageIcon ico = new ImageIcon(picture.getData());
				params.put("logo", ico.getImage());
			} else
			{
				params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
			}
			params.put("pFrom", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()));
			params.put("pTill", Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));

			params.put("pMonat", peakSource.getMonat());
			params.put("pAktuellesJahr", peakSource.getAktuellesJahr());
			params.put("pVorJahr", peakSource.getVorJahr());
			params.put("pUnit", peakSource.getUnit());

			peakSource.setParams(params);

			URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(TopTrendSource.class));
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
			jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
			return jasperPrint;
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return jasperPrint;
	}

	@Override
	public URL getJRXML()
	{
		// Points to the source template, whereas both fill paths load the compiled one through
		// getJasperURL.
		URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(TopTrendSource.class));
		return u;
	}
}
