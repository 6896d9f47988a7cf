/*
 * Registers the monthly energy/CO2 report with the reporting framework. It gives the type id,
 * panel types, names, supported output formats and file flags. executeReport builds a
 * ReportSitechEnergyMonth, attaches the listener and runs the full export at once. getJasperReport
 * returns an instance that has not been run, for per-object filling through IJasperReport, and
 * printReport calls print on a fresh instance. check() looks for selected objects that have no
 * contract at the report's start time and returns an error dialog that lists them.
 */
package frontoffice.Database.Reporting.Customer.Sitech.Month;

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

import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeSitechEnergyMonth extends ReportType {
	private static final long serialVersionUID = -4295037929140575185L;

	public ReportTypeSitechEnergyMonth(DBFactory factory) throws Exception {
		super(factory);
	}

	public int getType() {
		return 2002;
	}

	public int getSelectPanelType() {
		return 2;
	}

	public int getParaPanelType() {
		return 0;
	}

	public String getName() {
		return "Energie Verbrauch Monat/CO2";
	}

	public String getDemoName() {
		return "DemoSitechEnergieVerbrauchMonatCo2";
	}

	public BasicReport executeReport(ReportListener listener, Report _report) throws Exception {
		ReportSitechEnergyMonth r = null;
		// The ReportSitechEnergyMonth constructor calls checkDir again, so the directory is
		// checked twice before the export.
		checkDir(_report);
		r = new ReportSitechEnergyMonth(_report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}

	public IJasperReport getJasperReport(Report _report) throws Exception {
		ReportSitechEnergyMonth r = new ReportSitechEnergyMonth(_report);
		return r;
	}

	@Override
	public void printReport(ReportListener listener, Report _report, Writer writer) {
		try {

			ReportSitechEnergyMonth r = new ReportSitechEnergyMonth(_report);
			r.setReportListener(listener);
			r.print(writer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public JTable getJTable(ReportListener listener, Report _report) {
		JTable ret = null;
		Thread.dumpStack();
		return ret;
	}

	public boolean canHTML() {
		return true;
	}

	/**
	 * CSV is not offered; the export code handles PDF, RTF and Excel, and falls back to HTML for
	 * any other type.
	 */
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
	 * Both file flags are false, which fits execute() writing a separate file for each object.
	 */
	public boolean enableOneFile() {
		return false;
	}

	public boolean setOneFile() {
		return false;
	}

	public boolean isJasperReport() {
		return true;
	}

	public boolean disablePeriodSelect() {
		return false;
	}
	
	@Override
	public JDialog check(JFrame frame, Report report) {
		ErrorObject errorObject = null;
		Channel channel = null;
		MeasurePos measurePos = null;
		StructureDataSource structureDataSource = null;
		ArrayList<ErrorObject> objectList = new ArrayList<ErrorObject>();
		JDialog dialog = null;
		try  {
			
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
					if (structureDataSource.getMeasurePos() != null ) {
						if (structureDataSource.getMeasurePos().mpContractRels(report.getFromTime()).size() == 0) {
							errorObject = new ErrorObject(structureDataSource.getMeasurePos(), "Kein Vertrag");
							objectList.add(errorObject);
						}						
					} else if (structureDataSource.getChannel() != null) {
						if (structureDataSource.getChannel().channelContractRels(report.getFromTime()).size() == 0) {
							errorObject = new ErrorObject(structureDataSource.getChannel(), "Kein Vertrag");
							objectList.add(errorObject);
						}						
					} else if (structureDataSource.getExternChannel() != null) {
						if (structureDataSource.getExternChannel().channelContractRels(report.getFromTime()).size() == 0) {
							errorObject = new ErrorObject(structureDataSource.getExternChannel(), "Kein Vertrag");
							objectList.add(errorObject);
						}						
					} 
				}
			}
			// A dialog is created only when at least one object lacks a contract.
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
