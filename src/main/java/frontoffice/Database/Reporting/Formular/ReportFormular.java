/*
 * Produces one filled PDF form per Structure chosen for a report. The constructor picks the
 * display date pattern and resolves the output directory. execute walks the report's objects,
 * creates a subfolder for each structure, fills a copy of the report's template through createPDF,
 * and finally passes the files it produced to checkWriteMail. getFileForPrint instead fills a
 * single temporary PDF from the first object.
 */
package frontoffice.Database.Reporting.Formular;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportItem;
import frontoffice.Database.Structure.Structure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Map;

public class ReportFormular extends BasicReport {
	File dir = null;
	String dateFormat = "dd.MM.yyyy HH:mm";
	String fileDateFormat = "ddMMyyyyHHmmss";

	public ReportFormular(Report report) throws Exception {
		super(report);
		// periods of 30 days, one week or one day are shown without time
		if (report.getPeriod() == 2592000 || report.getPeriod() == 604800
				|| report.getPeriod() == 86400) {
			dateFormat = "dd.MM.yyyy";
		}
		checkDir(report);
		dir = new File(report.getDirName());
	}

	/**
	 * Progress counts every object, including ones that are not Structures and are skipped, so it
	 * reaches the list size. Only files that exist after createPDF are collected. An exception in
	 * the loop stops it and skips checkWriteMail.
	 */
	public void execute() {
		File file = null;
		ArrayList<File> fileList = new ArrayList<>();
		try {
			objectList = report.userObjects();
			setMax(objectList.size());
			int pos = 0;
			File folder = null;
			String fileName = null;
			if (objectList.size() > 0) {
				Structure structure = null;
				for (DBObject o : objectList) {
					pos++;
					reportProgress(pos);
					if (o instanceof Structure) {
						structure = (Structure) o;
						// Each structure gets its own folder under the report directory, named
						// from the result of getValidFileName on the structure's name. For
						// example, report directory D and structure S give D, the separator, then
						// getValidFileName(S).
						folder = new File(report.getDirName() + System.getProperty("file.separator")
								+ getValidFileName(structure.getName()));
						if (!folder.exists()) {
							folder.mkdirs();
						}
						// The report object's target folder is stored only when it has none yet or
						// already points at this folder. A different stored folder is kept as it
						// is.
						if (o.getReportObject() != null)
							if ((o.getReportObject().getTargetFolder() == null)
									|| (o.getReportObject().getTargetFolder().equals(folder.getAbsolutePath()))) {
								o.getReportObject().setTargetFolder(folder.getAbsolutePath());
								o.getReportObject().store();
							}
						String name = null;
						name = structure.getName();

						// The report's own naming builds the name with a yyyyMMddHHmmss stamp
						// pattern, and ".pdf" is appended afterwards.
						fileName = folder.getAbsolutePath() + System.getProperty("file.separator")
								+ super.report.getFileName(name, "yyyyMMddHHmmss");
						file = new File(fileName + ".pdf");
						createPDF(structure, file);
						if (file != null && file.exists()) {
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
	 * Loads the objects once and caches them. If the first load fails, the error is printed and
	 * null is returned, with nothing cached.
	 */
	public DBObjectList<DBObject> objectList() {
		if (objectList == null) {
			try {
				objectList = super.report.userObjects();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return objectList;
	}

	public void writeAll(Writer fw) {
		Thread.dumpStack();
	}

	public void writeAllPrint(Writer fw) {
		Thread.dumpStack();
	}

	/**
	 * Returns the temp file even when nothing was written into it. With no objects the file stays
	 * empty, and if the first object is not a Structure the cast fails and the error is printed.
	 * Only the first object is rendered.
	 */
	public File getFileForPrint() {
		File pdfFile = null;
		try {
			pdfFile = File.createTempFile("pdftemp", ".pdf");

			DBObject dbObject = null;
			objectList = super.report.userObjects();
			if (objectList.size() > 0) {
				dbObject = objectList.get(0);
				createPDF((Structure) dbObject, pdfFile);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pdfFile;
	}

	/**
	 * Each template field whose name matches a report item gets that item's value for the
	 * structure, while unmatched fields keep the template's content. The template is read again on
	 * every call, so one template serves many output files.
	 */
	public void createPDF(Structure structure, File file) {
		try {
			PdfReader reader = new PdfReader(new FileInputStream(super.report.getTemplateFile()));
			PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(file));
			AcroFields form = stamper.getAcroFields();

			Map<String, AcroFields.Item> map = form.getFields();
			ReportItem reportItem = null;
			for (String s : map.keySet()) {
				Debug.p("S:" + s);
				reportItem = super.report.getReportItem(s);
				if (reportItem != null) {
					form.setField(s, reportItem.getValue(structure));
				}
			}
			stamper.close();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
