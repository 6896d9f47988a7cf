/*
 * Builds a monthly energy report for each time-value object selected in the report and exports
 * each one to the file type the report asks for. The produced files are then passed to a single
 * write/mail step. The constructor picks the date pattern and prepares the output directory.
 * execute() fills objectList, loads the compiled template once, and for each object fills the
 * template from a SitechEnergyMonthSource with parameters for the logo, display name, unit, chart
 * and month. execute(int) does the same fill for one object without exporting, so objectList must
 * already be filled through objectList() or getObjectCount().
 */
package frontoffice.Database.Reporting.Customer.Sitech.Month;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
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

public class ReportSitechEnergyMonth extends BasicReport implements IJasperReport {

	File file = null;
	File dir = null;
	/**
	 * Pattern for displayed timestamps; the constructor shortens it to date only for three
	 * specific period values.
	 */
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * Pattern passed to report.getFileName, so each object's file name carries a timestamp in this
	 * compact form.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";
	/**
	 * Shared by execute(), objectList() and execute(int); it stays null until one of the first two
	 * fills it.
	 */
	ArrayList<TimeValueInterface> objectList = null;

	public ReportSitechEnergyMonth(Report r) throws Exception {
		super(r);
		// For these three period values only, the time part is dropped, e.g. "dd.MM.yyyy HH:mm"
		// becomes "dd.MM.yyyy"; every other period keeps hours and minutes.
		if ((report.getPeriod() == 2592000) || (report.getPeriod() == 604800) || (report.getPeriod() == 86400)) {
			dateFormat = "dd.MM.yyyy";
		}
		checkDir(r);
		dir = new File(report.getDirName());
	}

	/**
	 * Only prints the current stack trace and writes nothing to fw; output for this report is
	 * produced by execute().
	 */
	public void writeAll(Writer fw) {
		Thread.dumpStack();
	}

	public void writeAllPrint(Writer fw) {
		Thread.dumpStack();
	}

	public void execute() {
		// This local shadows the field of the same name and holds the file exported for the
		// current object.
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();
		
		long from_long = report.getFromTime();
		long till_long = report.getTillTime();		

		try {
			// Rebuilt on every run, so a repeated execute() reflects the report's current user
			// objects rather than an earlier list.
			objectList = new ArrayList<TimeValueInterface>();
			for (DBObject o : report.userObjects()) {
				if (o instanceof TimeValueInterface) {
					objectList.add((TimeValueInterface) o);
				}
			}

			// Progress runs from 1 to the object count, one step per object, reported before that
			// object is processed.
			setMax(objectList.size());
			int pos = 0;
			
			URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(SitechEnergyMonthSource.class));
			

			// Loaded once and reused for every object in the loop.
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
			File folder = null;
			String fileName = null;
			Map<String, Object> params = null;

			String objectName = null;
			Picture picture = null;
			
			for (TimeValueInterface object : objectList) {
				pos++;
				reportProgress(pos);
				// A failure for one object is printed and recorded through addError, and the loop
				// moves on to the next object.
				try {
				
				// Each object gets its own subfolder under the report directory, named from
				// getValidFileName(object.getName()); mkdirs also creates missing parents.
				folder = new File(report.getDirName() + System.getProperty("file.separator") + getValidFileName(object.getName()));
				if (!folder.exists()) {
					folder.mkdirs();
				}

				SitechEnergyMonthSource peakSource = new SitechEnergyMonthSource(object, from_long, till_long);
				params = new HashMap<String, Object>();
				
				// Uses the report's own picture as the logo when one is set, otherwise the bundled
				// "report_fo" image.
				picture = report.getPicture();
				if (picture != null) {
					ImageIcon ico = new ImageIcon(picture.getData());
					params.put("logo", ico.getImage());
				} else {
					params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
				}
				
				// The heading shows the device name for a Channel, the structure name for a
				// StructureDataSource, and the object's own name otherwise; the folder and file
				// names still use object.getName().
				objectName = object.getName();
				if (object instanceof Channel) {
					objectName =  ((Channel) object).getDevice().getName();
				} else if (object instanceof StructureDataSource) {
					objectName = ((StructureDataSource) object).getStructure().getName();
				}				
				
				params.put("pObjectName", objectName);
				// Wraps the unit in brackets, e.g. "kWh" becomes "[kWh]".
				params.put("pUnit", "[" + object.getUnit() + "]");
				params.put("bild", peakSource.getChart(object, from_long, till_long));
				// Only the start time is used, so a period that crosses a month boundary is
				// labelled with its first month.
				params.put("pMonth", getMonth(from_long));

				// The source keeps the parameters, and the fill reads them back through getParams,
				// together with the data source built by create().
				peakSource.setParams(params);
				JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
				// Has no extension yet; each export branch below appends the one that matches its
				// format.
				fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName(object.getName(), fileDateFormat);
				// file types: 3 = PDF, 4 = RTF, 2 = Excel, otherwise HTML
				if (report.getFileType() == Report.FILETYPE_PDF) {
					file = new File(fileName + ".pdf");
					JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf");
				} else if (report.getFileType() == Report.FILETYPE_RTF) {
					JRRtfExporter exporter = new JRRtfExporter();
					exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
					file = new File(fileName + ".rtf");
					exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
					exporter.exportReport();
				} else if (report.getFileType() == Report.FILETYPE_EXCEL) {
					JRXlsExporter exporter = new JRXlsExporter();
					exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
					file = new File(fileName + ".xls");
					exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
					exporter.exportReport();
				} else {
					file = new File(fileName + ".html");
					JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName + ".html");
				}
				if (file != null && file.exists()) {
					fileList.add(file);
				}
				} catch (Exception e) {
					e.printStackTrace();
					addError(this, e);
				}
			}

			// Runs once after all objects. An exception for one object is reported and that object
			// gets no file; the other objects are still exported and mailed.
			checkWriteMailTimeValueInterface(report, objectList, fileList);

		} catch (Exception ex) {
			// Reached only by failures outside the per-object try, such as a failed template load;
			// such failures are printed, and then no files are written or mailed.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fills the list lazily. If userObjects() throws, the partly filled list is kept and is not
	 * rebuilt on later calls, because it is no longer null.
	 */
	public ArrayList<TimeValueInterface> objectList() {
		if (objectList == null) {
			objectList = new ArrayList<TimeValueInterface>();
			try {
				for (DBObject o : report.userObjects()) {
					if (o instanceof TimeValueInterface) {
						objectList.add((TimeValueInterface) o);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return objectList;
	}

	public int getObjectCount() {
		return objectList().size();
	}

	/**
	 * index must lie within objectList. Unlike execute(), this also passes pFrom and pTill, and it
	 * loads the template on every call. Any exception is printed, and the method returns null.
	 */
	public JasperPrint execute(int index) {
		JasperPrint jasperPrint = null;
		Map<String, Object> params = null;
		try {
			String objectName = null;
			TimeValueInterface object = objectList.get(index);
			Calendar cal = Calendar.getInstance();
			
			long from2 = report.getFromTime();
			long till2 = report.getTillTime();

			SitechEnergyMonthSource peakSource = new SitechEnergyMonthSource(object, from2, till2);

			// Parameter zur Übergabe
			params = new HashMap<String, Object>();
			Picture picture = report.getPicture();
			if (picture != null) {
				ImageIcon ico = new ImageIcon(picture.getData());
				params.put("logo", ico.getImage());
			} else {
				params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
			}
			
			objectName = object.getName();
			if (object instanceof Channel) {
				objectName =  ((Channel) object).getDevice().getName();
			} else if (object instanceof StructureDataSource) {
				objectName = ((StructureDataSource) object).getStructure().getName();
			}				
			
			params.put("pObjectName", objectName);
			params.put("pUnit", "[" + object.getUnit() + "]");
			params.put("bild", peakSource.getChart(object, from2, till2));
			params.put("pFrom", Toolbox.getTimeString("dd.MM.yyyy", from2));
			params.put("pTill", Toolbox.getTimeString("dd.MM.yyyy", till2));
			params.put("pMonth", getMonth(from2));

			peakSource.setParams(params);

			URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(SitechEnergyMonthSource.class));
			

			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
			jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jasperPrint;
	}
	
	/**
	 * Formats the given time with the pattern "MMMMMM" through Toolbox and is used for the pMonth
	 * parameter.
	 */
	public String getMonth(long value) {
		return Toolbox.getTimeString("MMMMMM", value);
	}	
	
	@Override
	public URL getJRXML() {
		URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(SitechEnergyMonthSource.class));
		return u;
	}
	

}
