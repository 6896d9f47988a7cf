/*
 * Renders template-based PDF reports through DesignPDFCreator. It writes one PDF per selected
 * time-value object into that object's subfolder, or a single PDF without an object when nothing
 * is selected. execute records each object's folder on its report object, collects the PDFs that
 * exist and hands them with objectList to checkWriteMail. getFileForPrint renders into a temp file
 * instead. Template, time type and from/till times all come from the Report.
 */
package frontoffice.Database.Reporting.Design;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Gui.Reporting.Design.DesignPDFCreator;
import frontoffice.Gui.Reporting.Design.Para.DesignTimeRange;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

public class ReportDesign extends BasicReport {
  File dir  = null;
  String dateFormat = "dd.MM.yyyy HH:mm";
  String fileDateFormat = "ddMMyyyyHHmmss";

  public ReportDesign(Report report) throws Exception {
    super(report);
    // month, week or day period in seconds
    if (report.getPeriod() == 2592000 ||
        report.getPeriod() == 604800 ||
        report.getPeriod() == 86400
        ) {
      dateFormat = "dd.MM.yyyy";
    }
    checkDir(report);
    dir = new File(report.getDirName());
  }

  public void execute() {
    File file = null;
    ArrayList<File> fileList = new ArrayList<File>();
    try {
      // Selected objects are reloaded on every run, replacing any list loaded by objectList().
      objectList = report.userObjects();
      setMax(objectList.size());
      int pos = 0;
      File folder = null;
      String fileName = null;
      if (objectList.size()>0) {
        TimeValueInterface object = null;
        Iterator<DBObject> i = objectList.iterator();
        // Objects that are not TimeValueInterface are skipped but still advance progress.
        while (i.hasNext()) {
          pos++;
          reportProgress(pos);
          DBObject o = i.next();
          if (o instanceof TimeValueInterface) {
            object = (TimeValueInterface) o;
            folder = new File(report.getDirName()+System.getProperty("file.separator")+getValidFileName(object.getName()));
            if (!folder.exists()) {
              folder.mkdirs();
            }
            // The target folder is written only when it is unset or already equal to this folder,
            // so a folder set elsewhere is kept. Matching report objects are stored on every run.
            if (o.getReportObject()!=null) {
              if (
                  (o.getReportObject().getTargetFolder()==null) ||
                  (o.getReportObject().getTargetFolder().equals(folder.getAbsolutePath()))
                  ) {
                o.getReportObject().setTargetFolder(folder.getAbsolutePath());
                o.getReportObject().store();
              }
            }
            String name = null;
            // File names carry the owning device or net name before the object's name, then a
            // yyyyMMddHHmmss timestamp, all passed through getValidFileName.
            if (object instanceof Channel) {
              name = ((Channel)object).getDevice().getName()+"/"+object.getName();
            }
            else if (object instanceof MeasurePos) {
              name = ((MeasurePos)object).getNet().getName()+"/"+object.getName();
            }
            else {
              name = object.getName();
            }
            fileName = folder.getAbsolutePath()+
                       System.getProperty("file.separator")+
                       getValidFileName(name+"_"+Toolbox.getTimeString("yyyyMMddHHmmss",System.currentTimeMillis()));
            file = new File(fileName +".pdf");
            // writeAllPDF catches its own exceptions, so the exists check below keeps failed
            // renders out of the mail list.
            writeAllPDF(file, (DBObject)object);
            if (file!=null) {
              if (file.exists()) {
                fileList.add(file);
              }
            }
          }
        }
      }
      else {
        // With no selected objects, one PDF without an object goes straight into the report
        // directory, named by getFileName.
        folder = new File(report.getDirName());
        if (!folder.exists()) {
          folder.mkdirs();
        }
        fileName = folder.getAbsolutePath()+
                   System.getProperty("file.separator")+
                   report.getFileName("yyyyMMddHHmmss");
        file = new File(fileName +".pdf");
        writeAllPDF(file, null);
        if (file!=null) {
          if (file.exists()) {
            fileList.add(file);
          }
        }
      }
      checkWriteMail(report,objectList,fileList);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Loads the selected objects lazily. If loading throws, the field stays null and null is
   * returned, so the next call tries again.
   */
  public DBObjectList<DBObject> objectList() {
    if (objectList==null) {
      try {
        this.objectList = report.userObjects();
      }
      catch (Exception e) {
        e.printStackTrace();

      }
    }
    return this.objectList;
  }


  public void writeAll(Writer fw) {
    Thread.dumpStack();
  }

  public void writeAllPrint(Writer fw) {
    Thread.dumpStack();
  }

  /**
   * Renders into a new temp file for the first selected object, or for no object if the list is
   * empty. The file is returned even if rendering failed, possibly empty; only a failing
   * createTempFile gives null.
   */
  public File getFileForPrint() {
    File pdfFile = null;
    try {
      pdfFile = File.createTempFile("mail",".pdf");
      DesignPDFCreator designPDFCreator = new DesignPDFCreator();
      DBObject dbObject = null;
      objectList = report.userObjects();
      if (objectList.size()>0) {
        dbObject = objectList.get(0);
      }
      designPDFCreator.createPdf(report.getDBFactory(), report.getTemplateFile(), pdfFile.getAbsolutePath(), report.getFromTime(), report.getTillTime(), DesignTimeRange.get(report.getTimeType()), dbObject);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
   return pdfFile;
  }


  /**
   * Renders the design template for the report's from/till times and time type into the given
   * path; dbObject may be null.
   */
  public void writeAllPDF(File file, DBObject dbObject) {
    try {
      DesignPDFCreator designPDFCreator = new DesignPDFCreator();
      designPDFCreator.createPdf(report.getDBFactory(), report.getTemplateFile(), file.getAbsolutePath(), report.getFromTime(), report.getTillTime(), DesignTimeRange.get(report.getTimeType()), dbObject);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

}
