/*
 * Produces the trend flop report with JasperReports. Both execute variants take the report's user
 * objects, keep the StructureDataSource ones and build a FlopTrendSource for the report's from and
 * till times. They then fill the compiled report with the bean list and a parameter map. The map
 * holds a logo, the formatted period, and the month, year and unit labels that the source computed
 * during its construction. execute() exports the filled report to a file in the chosen format and
 * passes the file to checkWriteMail, while execute(int) returns the JasperPrint without writing
 * anything.
 */
package frontoffice.Database.Reporting.Benchmark.FlopTrend;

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

/**
 * 
 * Report
 * 
 * Trend-Flopliste: Vergleich der Verbräuche der Zählpunkte im Vormonat mit
 * dem gleichen Monat des Vorjahres.
 * 
 */
public class ReportFlopTrend extends BasicReport implements IJasperReport {
	java.io.File file = null;
	File dir = null;
	String dateFormat = "dd.MM.yyyy HH:mm";
	String fileDateFormat = "ddMMyyyyHHmmss";
	/**
	 * Filled from report.userObjects by execute, or lazily by objectList().
	 */
	DBObjectList<DBObject> objectList = null;

	public ReportFlopTrend(Report report) throws Exception {
		super(report);
		// Perioden Monat, Woche, Tag (in Sekunden) ohne Uhrzeit
		if (report.getPeriod() == 2592000
				|| report.getPeriod() == 604800
				|| report.getPeriod() == 86400) {
			dateFormat = "dd.MM.yyyy";
		}
		this.checkDir(report);
		this.dir = new File(report.getDirName());
	}

	/**
	 * Nicht unterstützt, gibt nur den Stacktrace aus.
	 */
	public void writeAll(Writer fw) {
		Thread.dumpStack();
	}

	/**
	 * Nicht unterstützt, gibt nur den Stacktrace aus.
	 */
	@Override
	public void writeAllPrint(Writer fw) {
		Thread.dumpStack();
	}

	/** Report erstellen */
	public void execute() {
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();
		try {

			// Reloaded on every run, which replaces any list cached by objectList().
			this.objectList = this.report.userObjects();
			this.setMax(1);
			// The compiled layout is found from the FlopTrendSource class through
			// ReportSource.getJasperURL.
			URL u = Loader.getDefault().loadResource(
					ReportSource.getJasperURL(FlopTrendSource.class));
			JasperReport jasperReport = (JasperReport) JRLoader
					.loadObject(u);
			JasperPrint jasperPrint = null;
			File folder = null;
			String fileName = null;
			Map<String, Object> params = null;
			FlopTrendSource peakSource = null;
			ArrayList<StructureDataSource> list = new ArrayList<StructureDataSource>();
			// Objects of any other type are skipped. If none remain, the report has no rows.
			for (DBObject o : this.objectList) {
				if (o instanceof StructureDataSource)
					list.add((StructureDataSource) o);
			}

			folder = new File(report.getDirName());
			if (!folder.exists()) {
				// mkdirs also creates any missing parent folders.
				folder.mkdirs();
			}

			// The constructor already builds the list and sets the month and year labels that the
			// params below read. Reading them before this point would give null.
			peakSource = new FlopTrendSource(list, this.report.getFromTime(),
					this.report.getTillTime());
			params = new HashMap<String, Object>();
			Picture picture = this.report.getPicture();
			// A picture stored with the report replaces the built-in logo, and ImageIcon decodes
			// its bytes.
			if (picture != null) {
				ImageIcon ico = new ImageIcon(picture.getData());
				params.put("logo", ico.getImage());
			} else {
				params.put("logo",
						Loader.getDefault().loadPngImage("report_fo"));
			}
			params.put("pFrom", Toolbox.getTimeString("dd.MM.yyyy",
					this.report.getFromTime()));
			params.put("pTill", Toolbox.getTimeString("dd.MM.yyyy",
					this.report.getTillTime()));
			params.put("pMonat", peakSource.getMonat());
			params.put("pAktuellesJahr", peakSource.getAktuellesJahr());
			params.put("pVorJahr", peakSource.getVorJahr());
			params.put("pUnit", peakSource.getUnit());
			peakSource.setParams(params);

			// create returns a bean collection data source over the source's list, so each
			// FlopTrendBean becomes one detail row.
			jasperPrint = JasperFillManager.fillReport(jasperReport,
					peakSource.getParams(),
					peakSource.create(jasperReport));
			// The path joins the report folder with report.getFileName, using the
			// seconds-precision pattern fileDateFormat. The extension is added per format below.
			fileName = folder.getAbsolutePath()
					+ System.getProperty("file.separator")
					+ report.getFileName(fileDateFormat);
			// Type => PDF
			if (this.report.getFileType() == Report.FILETYPE_PDF) {
				file = new java.io.File(fileName + ".pdf");
				JasperExportManager.exportReportToPdfFile(jasperPrint, fileName
						+ ".pdf");
			}
			// Type => RTF
			else if (this.report.getFileType() == Report.FILETYPE_RTF) {
				JRRtfExporter exporter = new JRRtfExporter();
				exporter.setParameter(JRExporterParameter.JASPER_PRINT,
						jasperPrint);
				file = new java.io.File(fileName + ".rtf");
				exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
				exporter.exportReport();
			}
			// Type => Excel
			else if (this.report.getFileType() == Report.FILETYPE_EXCEL) {
				JRXlsExporter exporter = new JRXlsExporter();
				exporter.setParameter(JRExporterParameter.JASPER_PRINT,
						jasperPrint);
				file = new java.io.File(fileName + ".xls");
				exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
				exporter.exportReport();
			}
			// Type => HTML
			else {
				// Any file type other than PDF, RTF or Excel is written as HTML.
				file = new java.io.File(fileName + ".html");
				JasperExportManager.exportReportToHtmlFile(jasperPrint,
						fileName + ".html");
			}
			// Only a file that exists after the export is added to the list.
			if ((file != null) && (file.exists())) {
				fileList.add(file);
			}
			this.checkWriteMail(this.report, objectList, fileList);
		} catch (Exception ex) {
			// Any failure is printed, and execute returns normally without passing a file on.
			ex.printStackTrace();
		}
	}

	public DBObjectList<DBObject> objectList() {
		// Loads the user objects once. After a failed load the field stays null, so the next call
		// tries again.
		if (this.objectList == null) {
			try {
				this.objectList = this.report.userObjects();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return objectList;
	}

	@Override
	public int getObjectCount() {
		// Reports a single object, since all sources go into one print.
		return 1;
	}

	/** Report erstellen */
	@Override
	public JasperPrint execute(int index) {
		// index is not used, so every call builds the same report from all user objects. The
		// method returns null if any step throws.
		JasperPrint jasperPrint = null;
		Map<String, Object> params = null;
		try {
			ArrayList<StructureDataSource> list = new ArrayList<StructureDataSource>();
			for (DBObject o : this.objectList()) {
				if (o instanceof StructureDataSource)
					list.add((StructureDataSource) o);
			}
			FlopTrendSource peakSource = new FlopTrendSource(list, this.report.getFromTime(),
					this.report.getTillTime());
			params = new HashMap<String, Object>();
			Picture picture = this.report.getPicture();
			if (picture != null) {
				ImageIcon ico = new ImageIcon(picture.getData());
				params.put("logo", ico.getImage());
			} else {
				params.put("logo",
						Loader.getDefault().loadPngImage("report_fo"));
			}
			params.put("pFrom", Toolbox.getTimeString("dd.MM.yyyy",
					this.report.getFromTime()));
			params.put("pTill", Toolbox.getTimeString("dd.MM.yyyy",
					this.report.getTillTime()));
			params.put("pMonat", peakSource.getMonat());
			params.put("pAktuellesJahr", peakSource.getAktuellesJahr());
			params.put("pVorJahr", peakSource.getVorJahr());
			params.put("pUnit", peakSource.getUnit());
			peakSource.setParams(params);

			URL u = Loader.getDefault().loadResource(
					ReportSource.getJasperURL(FlopTrendSource.class));
			JasperReport jasperReport = (JasperReport) JRLoader
					.loadObject(u);
			jasperPrint = JasperFillManager.fillReport(jasperReport,
					peakSource.getParams(),
					peakSource.create(jasperReport));
			return jasperPrint;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jasperPrint;
	}

	@Override
	public URL getJRXML() {
		// Locates the jrxml layout for FlopTrendSource, the counterpart of the compiled resource
		// that execute loads.
		URL u = Loader.getDefault().loadResource(
				ReportSource.getJrxmlURL(FlopTrendSource.class));
		return u;
	}

}
