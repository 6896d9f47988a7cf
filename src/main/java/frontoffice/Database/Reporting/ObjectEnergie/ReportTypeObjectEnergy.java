/*
 * Defines the energy consumption and CO2 report type: its fixed identifiers, the output formats it
 * offers, and the flags marking it as a per-object Jasper report. The run, preview and print entry
 * points each create a ReportObjectEnergy from the Report. check() applies the same contract
 * lookup that the calculation uses and lists every selected object that would get no row,
 * returning an error dialog or null.
 */
package frontoffice.Database.Reporting.ObjectEnergie;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.ErrorCheck.ErrorDialog;
import frontoffice.Database.Reporting.ErrorCheck.ErrorObject;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;
import frontoffice.Database.Structure.StructureDataSource;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeObjectEnergy extends ReportType {

    private static final long serialVersionUID = -4295037929140575185L;

    public ReportTypeObjectEnergy(DBFactory factory) throws Exception {
        super(factory);
    }

    public int getType() {
        return 35;
    }

    public int getSelectPanelType() {
        return 2;
    }

    public int getParaPanelType() {
        return 9;
    }

    public String getName() {
        return "Energie Verbrauch/CO²";
    }

    public String getDemoName() {
        return "DemoEnergieVerbrauch";
    }

    /**
     * Runs synchronously, so all files are written, and the mail step has run, before the report
     * object is returned.
     */
    public BasicReport executeReport(ReportListener listener, Report report) throws Exception {

        ReportObjectEnergy r = null;
        if (report.getDirName() != null && report.getDirName().length() > 0 && !new File(report.getDirName()).exists()) {
            throw new Exception("Folder: " + report.getDirName() + " not exists");
        }
        // The constructor repeats the directory check above and also sets the date format.
        r = new ReportObjectEnergy(report);
        r.setReportListener(listener);
        r.execute();
        return r;
    }

    /**
     * The report is not executed here; the caller drives it through getObjectCount() and
     * execute(int).
     */
    public IJasperReport getJasperReport(Report report) throws Exception {

        ReportObjectEnergy r = new ReportObjectEnergy(report);
        return r;
    }

    /**
     * Errors are printed and not passed to the caller.
     */
    public void printReport(ReportListener listener, Report report, Writer writer) {
        try {
            ReportObjectEnergy r = new ReportObjectEnergy(report);
            r.setReportListener(listener);
            r.print(writer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always returns null after printing a stack trace; no table view exists for this type.
     */
    public JTable getJTable(ReportListener listener, Report report) {
        JTable ret = null;
        Thread.dumpStack();
        return ret;
    }

    /**
     * The format flags match the export branches in ReportObjectEnergy.execute: HTML, Excel, PDF
     * and RTF; CSV is not offered.
     */
    public boolean canHTML() {
        return true;
    }

    public boolean canCSV() {
        return false;
    }

    public boolean canEXCEL() {
        return true;
    }

    public boolean canPDF() {
        return true;
    }

    public boolean canRTF() {
        return true;
    }

    /**
     * Single-file output is not offered, since execution always writes one file per object.
     */
    public boolean enableOneFile() {
        return false;
    }

    public boolean setOneFile() {
        return false;
    }

    public boolean disablePeriodSelect() {
        return false;
    }

    public boolean isJasperReport() {
        return true;
    }


    /**
     * Flags the same cases for which createList adds no row: no contract relation at the report
     * start time. A structure entry is checked through its measurement position first, and through
     * its channel only without one. Objects of other types are not checked. Returns null when
     * nothing is missing or when an exception occurs.
     */
    public JDialog check(JFrame frame, Report report) {
        ArrayList<ErrorObject> objectList = new ArrayList<ErrorObject>();
        JDialog dialog = null;
        try {
            ErrorObject errorObject = null;
            Channel channel = null;
            MeasurePos measurePos = null;
            StructureDataSource structureDataSource = null;
            for (DBObject o : report.userObjects()) {
                if (o instanceof Channel) {
                    channel = (Channel) o;
                    if (channel.channelContractRels(report.getFromTime()).size() == 0) {
                        errorObject = new ErrorObject(channel, "Kein Vertrag");
                        objectList.add(errorObject);
                    }
                } else if (o instanceof MeasurePos) {
                    measurePos = (MeasurePos) o;
                    if (measurePos.mpContractRels(report.getFromTime()).size() == 0) {
                        errorObject = new ErrorObject(measurePos, "Kein Vertrag");
                        objectList.add(errorObject);
                    }
                } else if (o instanceof StructureDataSource) {
                    structureDataSource = (StructureDataSource) o;
                    if (structureDataSource.getMeasurePos() != null) {
                        if (structureDataSource.getMeasurePos().mpContractRels(report.getFromTime()).size() == 0) {
                            errorObject = new ErrorObject(structureDataSource.getMeasurePos(), "Kein Vertrag");
                            objectList.add(errorObject);
                        }
                    } else if (structureDataSource.getChannel() != null) {
                        if (structureDataSource.getChannel().channelContractRels(report.getFromTime()).size() == 0) {
                            errorObject = new ErrorObject(structureDataSource.getChannel(), "Kein Vertrag");
                            objectList.add(errorObject);
                        }
                    }
                }
            }


            // A dialog is built only when at least one object lacks a contract.
            if (objectList.size() > 0) {

                dialog = new ErrorDialog(frame, objectList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }


}
