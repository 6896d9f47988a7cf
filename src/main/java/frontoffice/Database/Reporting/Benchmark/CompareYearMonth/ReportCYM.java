/*
 * Runs the year-comparison report for every object of a report definition, or builds a single
 * Jasper print on request. For each object that supplies time values, execute creates a CYMSource,
 * which computes its data on construction. It copies that source's year labels and totals into a
 * parameter map along with a logo, a line chart and a percentage bar chart. It then fills the
 * compiled template and exports one file per object, in the chosen format, into a folder for that
 * object. The files written are handed to checkWriteMail at the end; execute(int) repeats the fill
 * for one object without writing anything.
 */
package frontoffice.Database.Reporting.Benchmark.CompareYearMonth;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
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

public class ReportCYM extends BasicReport implements IJasperReport {
	File file = null;
	File dir = null;
	String dateFormat = "dd.MM.yyyy HH:mm";
	String fileDateFormat = "ddMMyyyyHHmmss";
	DBObjectList<DBObject> objectList = null;

	/**
	 * Three specific period values switch the date pattern to date only; any other period keeps
	 * hours and minutes.
	 */
	public ReportCYM(Report report) throws Exception {
		super(report);
		if (report.getPeriod() == 2592000
				|| report.getPeriod() == 604800
				|| report.getPeriod() == 86400) {
			dateFormat = "dd.MM.yyyy";
		}
		checkDir(report);
		dir = new File(report.getDirName());
	}

	public void writeAll(Writer fw) {
		Thread.dumpStack();
	}

	@Override
	public void writeAllPrint(Writer fw) {
		Thread.dumpStack();
	}

	/**
	 * Any exception aborts the whole run at that point. It is printed, the remaining objects are
	 * skipped and checkWriteMail is not reached.
	 */
	public void execute() {
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();
		try {
			objectList = report.userObjects();
			// Progress counts all objects, including those skipped below because they do not
			// supply time values.
			setMax(objectList.size());
			int pos = 0;

			// The compiled template is loaded once and reused for every object.
			URL u = Loader.getDefault().loadResource(
					ReportSource.getJasperURL(CYMSource.class));
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
			File folder = null;
			String fileName = null;
			Map<String, Object> params = null;
			CYMChart chart = null;
			TimeValueInterface object = null;

			for (DBObject o : objectList) {
				pos++;
				reportProgress(pos);
				if (o instanceof TimeValueInterface) {
					object = (TimeValueInterface) o;
					// One sub-folder per object under the report directory, named through
					// getValidFileName; mkdirs also creates missing parent folders.
					folder = new File(report.getDirName()
							+ System.getProperty("file.separator")
							+ getValidFileName(object.getName()));
					if (!folder.exists())
						folder.mkdirs();
					if (o.getReportObject() != null) {
						// The target folder is set and stored only when it is unset or already
						// equals this folder, so a different folder chosen earlier is kept.
						if (o.getReportObject().getTargetFolder() == null
								|| (o.getReportObject().getTargetFolder()
										.equals(folder.getAbsolutePath()))) {
							o.getReportObject().setTargetFolder(
									folder.getAbsolutePath());
							o.getReportObject().store();
						}
					}

					// The constructor has already built the monthly data, so the getters read
					// below return finished values.
					CYMSource peakSource = new CYMSource(object,
							report.getFromTime());
					params = new HashMap<String, Object>();
					chart = new CYMChart(object, report.getFromTime());
					Picture picture = report.getPicture();
					// A picture stored with the report is used as the logo; without one the
					// bundled "report_fo" image is used.
					if (picture != null) {
						ImageIcon ico = new ImageIcon(picture.getData());
						params.put("logo", ico.getImage());
					} else {
						params.put("logo", Loader.getDefault().loadPngImage(
								"report_fo"));
					}
					params.put("ObjectName", object.getName());
					params.put("pVorjahr", peakSource.getVorjahr());
					params.put("pAktuellesJahr", peakSource.getAktuellesJahr());
					params.put("pSumVorjahr", peakSource.getSumVorjahr());
					params.put("pSumAktuellesJahr",
							peakSource.getSumAktuellesJahr());
					params.put("bild", chart.getChart(1200, 800));
					CYMBarChart mychart = new CYMBarChart("Abweichung "
							+ peakSource.getVorjahr() + " zu "
							+ peakSource.getAktuellesJahr() + " in %",
							peakSource.getPercentValues());
					params.put("mychart", mychart.getChart(1200, 800));
					// The map is handed to the source and read back through getParams for the
					// fill.
					peakSource.setParams(params);
					JasperPrint jasperPrint = JasperFillManager.fillReport(
							jasperReport, peakSource.getParams(),
							peakSource.create(jasperReport));
					fileName = folder.getAbsolutePath()
							+ System.getProperty("file.separator")
							+ report.getFileName(object.getName(), fileDateFormat);
					// PDF and HTML go through JasperExportManager, while RTF and Excel go through
					// exporters given the print and the output file. Any file type other than the
					// three checked produces HTML.
					if (report.getFileType() == Report.FILETYPE_PDF) {
						file = new File(fileName + ".pdf");
						JasperExportManager.exportReportToPdfFile(jasperPrint,
								fileName + ".pdf");
					} else if (report.getFileType() == Report.FILETYPE_RTF) {

						JRRtfExporter exporter = new JRRtfExporter();
						exporter.setParameter(JRExporterParameter.JASPER_PRINT,
								jasperPrint);
						file = new File(fileName + ".rtf");
						exporter.setParameter(JRExporterParameter.OUTPUT_FILE,
								file);
						exporter.exportReport();
					} else if (report.getFileType() == Report.FILETYPE_EXCEL) {
						JRXlsExporter exporter = new JRXlsExporter();
						exporter.setParameter(JRExporterParameter.JASPER_PRINT,
								jasperPrint);
						file = new File(fileName + ".xls");
						exporter.setParameter(JRExporterParameter.OUTPUT_FILE,
								file);
						exporter.exportReport();
					} else {
						file = new File(fileName + ".html");
						JasperExportManager.exportReportToHtmlFile(jasperPrint,
								fileName + ".html");
					}
					// Only files that exist after export are passed on to mail handling.
					if (file != null) {
						if (file.exists()) {
							fileList.add(file);
						}
					}
				}
			}
			checkWriteMail(report, objectList, fileList);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the object list on first use. If loading fails, the exception is printed, null is
	 * returned and the next call tries again.
	 */
	public DBObjectList<DBObject> objectList() {
		if (objectList == null) {
			try {
				objectList = report.userObjects();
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
		Map<String, Object> params = null;
		CYMChart chart = null;
		try {
			DBObject o = objectList().get(index);

			if (o instanceof TimeValueInterface) {
				TimeValueInterface object = (TimeValueInterface) o;
				CYMSource peakSource = new CYMSource(object,
						report.getFromTime());
				params = new HashMap<String, Object>();
				chart = new CYMChart(object, report.getFromTime());
				params.put("ObjectName", object.getName());
				Picture picture = report.getPicture();
				if (picture != null) {
					ImageIcon ico = new ImageIcon(picture.getData());
					params.put("logo", ico.getImage());
				} else {
					params.put("logo", Loader.getDefault().loadPngImage(
							"report_fo"));
				}
				params.put("bild", chart.getChart(1200, 800));
				params.put("pVorjahr", peakSource.getVorjahr());
				params.put("pAktuellesJahr", peakSource.getAktuellesJahr());
				params.put("pSumVorjahr", peakSource.getSumVorjahr());
				params.put("pSumAktuellesJahr", peakSource.getSumAktuellesJahr());
				CYMBarChart mychart = new CYMBarChart("Abweichung "
						+ peakSource.getVorjahr() + " zu "
						+ peakSource.getAktuellesJahr() + " in %",
						peakSource.getPercentValues());
				params.put("mychart", mychart.getChart(1200, 800));
				peakSource.setParams(params);

				URL u = Loader.getDefault().loadResource(
						ReportSource.getJasperURL(CYMSource.class));
				JasperReport jasperReport = (JasperReport) JRLoader
						.loadObject(u);

				jasperPrint = JasperFillManager.fillReport(jasperReport,
						peakSource.getParams(), peakSource.create(jasperReport));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jasperPrint;
	}

	/**
	 * Returns the location of the source template, whereas the fills load the compiled one through
	 * getJasperURL.
	 */
	@Override
	public URL getJRXML() {
		URL u = Loader.getDefault().loadResource(
				ReportSource.getJrxmlURL(CYMSource.class));
		return u;
	}
}
