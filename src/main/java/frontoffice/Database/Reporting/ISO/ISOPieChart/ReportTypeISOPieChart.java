/*
 * Registers the ISO pie chart as a report type, giving its type code, panel and job defaults and
 * the output formats it offers. It creates ReportISOPieChart objects to run, print or supply as a
 * JasperReport. The format flags line up with the exports ReportISOPieChart.execute writes, HTML,
 * Excel, PDF and RTF, with CSV turned off.
 */
package frontoffice.Database.Reporting.ISO.ISOPieChart;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.File;
import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeISOPieChart extends ReportType  {
	
	private static final long serialVersionUID = -4295037929140575185L;

	public ReportTypeISOPieChart(DBFactory db) throws Exception {
		super(db);
	}

	@Override
	public int getType() {
		return(3002);
	}
	
	@Override
	public int getSelectPanelType() {
		return 2;
	}
	
	@Override
	public int getParaPanelType() {
		return 10;
	}
	
	@Override
	public String getName() {
		return("ISO PieChart");
	}
	
	@Override
	public String getDemoName() {
		return("DemoISOPieChart");
	}
	
	@Override
	public int getDefaultJobType() {
		return 3;
	}
	
	@Override
	public int getDefaultJobStartHour() {
		return 0;
	}
	
	@Override
	public int getDefaultJobStartMinute() {
		return 0;
	}
	
	@Override
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
		ReportISOPieChart r = null;
		if (	report.getDirName() == null || report.getDirName().length() == 0 ||
				new File(report.getDirName()).exists()
		) {
			r = new ReportISOPieChart(report);
			r.setReportListener(listener);
			r.execute();
		} else {
			throw new Exception("Folder: "+report.getDirName()+" not exists");
		}
		return r;
	}

	@Override
	public IJasperReport getJasperReport(Report report) throws Exception {
		ReportISOPieChart r = new ReportISOPieChart(report);
		return r;
	}
	
	@Override
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
			ReportISOPieChart r = new ReportISOPieChart(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public JTable getJTable(ReportListener listener, Report report){
		JTable ret = null;
		Thread.dumpStack();
		return ret;
	}
	
	@Override
	public boolean canHTML() {
		return(true);
	}
	
	@Override
	public boolean canCSV() {
		return false;
	}
	
	@Override
	public boolean canEXCEL() {
		return true;
	}
	
	@Override
	public boolean canPDF() {
		return(true);
	}
	
	@Override
	public boolean canRTF() {
		return(true);
	}
	
	@Override
	public boolean enableOneFile() {
		return false;
	}

	@Override
	public boolean setOneFile() {
		return false;
	}

	@Override
	public boolean disablePeriodSelect() {
		return false;
	}

	@Override
	public boolean isJasperReport() {
		return true;
	}
	@Override
	public JDialog check(JFrame frame, Report report) {
		return null;
	}

}
