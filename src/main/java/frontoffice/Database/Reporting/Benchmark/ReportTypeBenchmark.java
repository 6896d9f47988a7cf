/*
 * Defines a report type that only groups other report types: it marks itself as a main group and
 * lazily supplies five child types, while its own report hooks return null or do nothing. childs
 * builds the list once and caches it, so every later call returns the same list.
 */
package frontoffice.Database.Reporting.Benchmark;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Benchmark.CompareYearMonth.ReportTypeCYM;
import frontoffice.Database.Reporting.Benchmark.FlopTrend.ReportTypeFlopTrend;
import frontoffice.Database.Reporting.Benchmark.MaxEnergy.ReportTypeMaxEnergy;
import frontoffice.Database.Reporting.Benchmark.TopConsumptionYear.ReportTypeTCY;
import frontoffice.Database.Reporting.Benchmark.TopTrend.ReportTypeTopTrend;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeBenchmark extends ReportType {
	private static final long serialVersionUID = -4295037929140575185L;
	ArrayList<ReportType> childList = null;
	public ReportTypeBenchmark(DBFactory dbFactory) throws Exception {
		super(dbFactory);
		setMainGroup(true);
	}
	
	/**
	 * Fixed identifier of this report type.
	 */
	@Override
	public int getType() {return 991001;}


	@Override
	public int getParaPanelType() {return 0;}

	@Override
	public int getSelectPanelType() {return 0;}

	@Override
	public String getName() {return "Benchmark";}

	@Override
	public String getDemoName() {return "Benchmark";}

	/**
	 * This type makes no report of its own, so the Jasper hook, printing and executeReport produce
	 * nothing.
	 */
	@Override
	public IJasperReport getJasperReport(Report report) throws Exception {return null;}

	@Override
	public void printReport(ReportListener listener, Report report,Writer out) {
	}

	@Override
	public JTable getJTable(ReportListener listener, Report report) {
		// Prints the current stack trace to standard error and returns null, so any caller gets no
		// table.
		JTable ret=null;Thread.dumpStack();
		return ret;
	}


	/**
	 * These format flags offer HTML, Excel, PDF and RTF output but not CSV.
	 */
	@Override
	public boolean canHTML() {return true;}
	@Override
	public boolean canCSV() {return false;}
	@Override
	public boolean canEXCEL() {return true;}
	@Override
	public boolean canPDF() {return true;}
	@Override
	public boolean canRTF() {return true;}
	@Override
	public boolean enableOneFile() {return false;}
	@Override
	public boolean isJasperReport() {return true;}
	@Override
	public boolean disablePeriodSelect() {return false;}
	@Override
	public boolean setOneFile() {return false;}

	@Override
	public BasicReport executeReport(ReportListener listener, Report report)
			throws Exception {
		return null;
	}

	@Override
	public ArrayList<ReportType> childs() {
		// The list is built on the first call only, and every child type shares this type's
		// DBFactory.
		if (childList==null) {
			childList = new ArrayList<ReportType>();
			try {
				childList.add(new ReportTypeCYM(getDBFactory()));
				childList.add(new ReportTypeTCY(getDBFactory()));
				childList.add(new ReportTypeMaxEnergy(getDBFactory()));
				childList.add(new ReportTypeTopTrend(getDBFactory()));
				childList.add(new ReportTypeFlopTrend(getDBFactory()));
			} catch (Exception e) {
				// If a child constructor throws, the stack trace is printed and the list keeps the
				// children added before it. Because the list is already non-null, later calls do
				// not retry.
				e.printStackTrace();
			}
		}
		return childList;
	}

	@Override
	public JDialog check(JFrame frame, Report report) {
		return null;
	}

}
