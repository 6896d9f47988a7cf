/*
 * Produces the meter-count billing report as one exported file per structure the user may see.
 * execute loads the compiled template once, then for each structure builds a Billing over the
 * report's from/till times, wraps it in a StructureSource, fills the print and exports it into a
 * subfolder named after the structure, in the format set on the report. The files that reach disk
 * are collected and handed to checkWriteMail. getObjectCount and execute(int) serve the
 * IJasperReport interface one structure at a time and share the lazily loaded objectList with
 * execute().
 */
package frontoffice.Database.Reporting.CostReports.ObjectMeterCount;

import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Clearing.BillingCreator;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.Structure;

import java.io.File;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.util.JRLoader;

public class ReportObjectMeterCount extends BasicReport implements IJasperReport {

	File file = null;

	File dir = null;

	/**
	 * Display pattern for timestamps; the constructor reduces it to date only for whole-day, week
	 * or month periods.
	 */
	String dateFormat = "dd.MM.yyyy HH:mm";

	/**
	 * Timestamp pattern passed to report.getFileName, so file names carry no separators.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";

	/**
	 * Structures covered by the report; loaded by execute() or on first use of objectList().
	 */
	DBObjectList<Structure> objectList = null;

	public ReportObjectMeterCount(Report report) throws Exception {
		super(report);
		// month, week or day periods (in seconds) show the date only
		if (report.getPeriod() == 2592000
				|| report.getPeriod() == 604800
				|| report.getPeriod() == 86400) {
			dateFormat = "dd.MM.yyyy";
		}
		// Base directory under which each structure gets its own subfolder.
		this.dir = new File(report.getDirName());
		checkDir(report);
	}

	public void writeAll(Writer fw) {
		Thread.dumpStack();

	}

	@Override
	public void writeAllPrint(Writer fw) {
		Thread.dumpStack();

	}

	/**
	 * The compiled template is loaded once and reused for every structure. Any exception stops the
	 * loop and is thrown on: files already exported stay on disk, and checkWriteMail is not reached.
	 */
	public void execute() throws Exception {
		int pos = 0;

		File file = null;

		ArrayList<File> fileList = new ArrayList<File>();

		try {
			// Always reloads the list, replacing any copy cached earlier by objectList().
			objectList = report.userStructureObjects();

			// Progress runs from 1 to the structure count, since pos is raised before each
			// reportProgress call.
			setMax(objectList.size());

			URL u = Loader.getDefault().loadResource(
					ReportSource.getJasperURL(StructureSource.class));
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);

			File folder = null;
			String fileName = null;
			Billing billing = null;

			for (Structure structure : objectList) {
				pos++;

				reportProgress(pos);

				// Subfolder path is base directory, platform separator, then structure name; a
				// missing folder is created with its parents.
				folder = new File(report.getDirName()
						+ System.getProperty("file.separator")
						+ structure.getName());

				if (!folder.exists()) {
					folder.mkdirs();
				}
				
				// A fresh billing per structure over the report's whole time range.
				billing = BillingCreator.getDefault().create(structure,BillingCreator.TYPE_DEFAULT,report.getFromTime(),report.getTillTime());

				StructureSource structureSource = new StructureSource(billing,
						structure);

				JasperPrint jasperPrint = JasperFillManager.fillReport(
						jasperReport, structureSource.getParams(),
						structureSource.create(jasperReport));

				// Name without extension; each export branch appends its own extension.
				fileName = folder.getAbsolutePath()
						+ System.getProperty("file.separator")
						+ report.getFileName(structure.getName(), fileDateFormat);

				// 3 = PDF, 4 = RTF, 2 = Excel, otherwise HTML
				if (report.getFileType() == Report.FILETYPE_PDF) {
					file = new File(fileName + ".pdf");
					JasperExportManager.exportReportToPdfFile(jasperPrint,
							fileName + ".pdf");
				} else if (report.getFileType() == Report.FILETYPE_RTF) {
					JRRtfExporter exporter = new JRRtfExporter();
					exporter.setParameter(JRExporterParameter.JASPER_PRINT,
							jasperPrint);
					file = new File(fileName + ".rtf");
					exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);

					exporter.exportReport();
				} else if (report.getFileType() == Report.FILETYPE_EXCEL) {
					JRXlsExporter exporter = new JRXlsExporter();
					exporter.setParameter(JRExporterParameter.JASPER_PRINT,
							jasperPrint);
					file = new File(fileName + ".xls");
					exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);

					exporter.exportReport();
				} else {
					file = new File(fileName + ".html");
					JasperExportManager.exportReportToHtmlFile(jasperPrint,
							fileName + ".html");
				}
				// Only files present after export are listed for mailing.
				if (file != null && file.exists()) {
					fileList.add(file);
				}
			}

			checkWriteMail(report, objectList, fileList);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Loads the list on first call. If loading fails, the exception is printed and null is
	 * returned, so the next call tries again.
	 */
	public DBObjectList<Structure> objectList() {
		if (objectList == null) {
			try {
				objectList = report.userStructureObjects();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return objectList;
	}

	@Override
	public int getObjectCount() {
		return objectList().size();
	}

	@Override
	public JasperPrint execute(int index) {

		JasperPrint jasperPrint = null;

		try {

			Structure structure = objectList().get(index);
			
			Billing billing = BillingCreator.getDefault().create(structure,BillingCreator.TYPE_DEFAULT,report.getFromTime(),report.getTillTime());

			StructureSource structureSource = new StructureSource(
					billing, structure);

			URL u = Loader.getDefault().loadResource(
					ReportSource.getJasperURL(StructureSource.class));
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);

			jasperPrint = JasperFillManager.fillReport(
					jasperReport, structureSource.getParams(),
					structureSource.create(jasperReport));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return jasperPrint;
	}

	@Override
	public URL getJRXML() {
		URL u = Loader.getDefault().loadResource(
				ReportSource.getJrxmlURL(StructureSource.class));

		return u;
	}
}
