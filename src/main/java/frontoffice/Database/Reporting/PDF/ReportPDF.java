package frontoffice.Database.Reporting.PDF;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Gui.Reporting.PDF.MyPDFCreator;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Implementation der Reportfunktionalitaet, Ausgabe der Report-Datencontainer als PDF-Ausgabe
 *
 */
public class ReportPDF extends BasicReport {

	File dir = null;
	
	String dateFormat = "dd.MM.yyyy HH:mm";
	
	String fileDateFormat = "ddMMyyyyHHmmss";
	
	/**
	 * Listrekonstrukor fuer einen Report. Wenn im Report-Objekt alle Daten gesetzt sind, kann
	 * uebder execute() das Report-Objekt ausgeführt werden und ein PDF-Dokument erstellt werden
	 */
	public ReportPDF(Report report ) throws Exception {
		super(report);
		// These three periods are 30 × 86400, 7 × 86400 and 86400; for them the time of day is
		// left out of report dates.
		if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400) {
			dateFormat = "dd.MM.yyyy";
		}
		// checkDir gets the report before the directory File is built from report.getDirName().
		checkDir(report);
		dir = new File(report.getDirName());
	}

	/**
	 * Reportausfuehrung, aus der vorgegebenen Liste der Benutzerobjekte wird der 
	 * Report generiert.
	 */
	public void execute() {
		File file = null;
		String fileName;
		ArrayList<File> fileList = new ArrayList<File>();
		try {
			// The object list is reloaded on every run, replacing any list cached by objectList().
			objectList = report.userObjects();
			setMax(objectList.size());
			int pos = 0;
			File folder = null;
			if (objectList.size() > 0) {
				TimeValueInterface object = null;
				// Each object gets its own PDF in a subfolder named after it. Objects that are not
				// TimeValueInterface still advance the progress count but produce no file.
				for (DBObject o : objectList ) {
					pos++;
					reportProgress(pos);
					if (o instanceof TimeValueInterface) {
						object = (TimeValueInterface)o;
						folder = new File(report.getDirName() + System.getProperty("file.separator") + getValidFileName(object.getName()));
						if (!folder.exists()) folder.mkdirs();
						// The target folder is stored only when none is set or it already equals
						// this folder. A report object pointing elsewhere keeps its folder.
						if (o.getReportObject() != null  && 
								(o.getReportObject().getTargetFolder() == null || o.getReportObject().getTargetFolder().equals(folder.getAbsolutePath()))) {
							o.getReportObject().setTargetFolder(folder.getAbsolutePath());
							o.getReportObject().store();
						}
						String name = null;
						// Channels and measure positions are prefixed with their device or net
						// name, so equal object names under different parents give different file
						// names.
						if (object instanceof Channel) {
							name = ((Channel)object).getDevice().getName()+ "/" + object.getName();
						} else if (object instanceof MeasurePos) {
							name = ((MeasurePos)object).getNet().getName() + "/" + object.getName();
						}else {
							name = object.getName();
						}
						fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + 
								report.getFileName(name,"yyyyMMddHHmmss");
						file = new File(fileName+".pdf");
						writeAllPDF(file,(DBObject) object);
						// writeAllPDF only prints its errors, so a file that was not created is
						// left out of the mail list here.
						if (file != null && file.exists())  {
							fileList.add(file);
						}
					}
				}
			} else {
				// With no user objects, one PDF for a null object is written straight into the
				// report directory.
				folder = new File(report.getDirName());
				if (!folder.exists()) folder.mkdirs();
				fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + 
							report.getFileName("yyyyMMddHHmmss"); 
				file = new File(fileName+".pdf");
				writeAllPDF(file,null);
				if (file != null && file.exists())
					fileList.add(file);
			}
			
			// Runs after all files are written and may receive an empty file list.
			checkWriteMail(report,objectList,fileList);
		} catch (Exception ex ) {
			// An exception ends the loop; files already written stay on disk, but checkWriteMail
			// is not reached.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Liste der Reportobjekte
	 * 
	 * @return
	 */
	public DBObjectList<DBObject> objectList() {
		// Loaded lazily. If loading fails, null is returned and the next call tries again.
		if (objectList == null ) {
			try {
				objectList = report.userObjects();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return objectList;
	}
	
	/**
	 * Ausgabe des kompletten Reports in einen BufferWriter
	 * (Implementierung unnötig, Druck in PDF)
	 */
	public void writeAll(Writer writer) {
		Thread.dumpStack();
	}

	/**
	 * Ausgabe des kompletten Reports in einen BufferWriter
	 * (Implementierung unnötig)
	 */
	@Override
	public void writeAllPrint(Writer writer) {
		Thread.dumpStack();
	}
	
	/**
	 * Erzeugt eine temporaere PDF-Datei fuer das erste Reportobjekt
	 * 
	 * @return
	 */
	public File getFileForPrint() {
		File pdfFile = null;
		try {
			// The temp file exists before the PDF is written. A later failure still returns it,
			// while a failure here returns null.
			pdfFile = File.createTempFile("mail",".pdf");
			DBObject dbObject = null;
			objectList = report.userObjects();
			// With no user objects the PDF is created for a null object.
			if (objectList.size() > 0) {
				dbObject = objectList.get(0);
			}
		MyPDFCreator.createPDF(report.getDBFactory(), dbObject, pdfFile, report.getFromTime(), report.getTillTime(),
									new String(report.getData()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pdfFile;
	}
	
	/**
	 * Pdf-Dateien pro Tag, Woche, Monat aus den Daten generieren
	 * 
	 * @param file
	 * @param object
	 */
	public void writeAllPDF(File file, DBObject object) {
		try {
			// Errors are only printed; callers detect failure by checking whether the file exists.
			MyPDFCreator.createPDF(report.getDBFactory(), object, file, report.getFromTime(), report.getTillTime(),
			new String(report.getData()));
		} catch (Exception ex ) {
			ex.printStackTrace();
		}
	}
	
}
