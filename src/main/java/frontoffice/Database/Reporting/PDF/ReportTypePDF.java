package frontoffice.Database.Reporting.PDF;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

/**
 * ReportType fuer PDF-Reports
 *
 */
public class ReportTypePDF extends ReportType {

	private static final long serialVersionUID = 6289461758349648616L;

	public ReportTypePDF(DBFactory factory) throws Exception {
		// Constructor exceptions from ReportType are passed on to the caller.
		super(factory);
	}

	/**
	 * Returns the unique type index for the report type, defined by the superclass
	 */
	@Override
	public int getType() {
		// Must stay unique among report types, as the superclass defines the index.
		return 51;
	}

	/**
	 * Returns the type index for the corresponding SelectPanel for the ReportPanel
	 */
	@Override
	public int getSelectPanelType() {
		return 2;
	}

	/**
	 * Returns the type index for the corresponding ParaPanel for the ReportPanel
	 */
	@Override
	public int getParaPanelType() {
		return 21;
	}

	/**
	 * Returns the name string for the internal data base and file name handling
	 */
	@Override
	public String getName() {
		return "PDF";
	}
	
	/**
	 * Returns the unique demo name for the corresponding demo report, defined by the superclass
	 */
	@Override
	public String getDemoName() {
		return "DemoPDF";
	}

	/**
	 * Ausfuerung des PDF-Reports unter Anwednung der übergebenen Paramater, aus dem Report objekt werden
	 * 
	 */
	@Override
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
		ReportPDF pdfReport = null;
		// ReportPDF's constructor calls checkDir again.
		checkDir(report);
		pdfReport = new ReportPDF(report);
		pdfReport.setReportListener(listener);
		// Runs synchronously. Errors inside execute() are only printed, so only constructor
		// failures reach the caller.
		pdfReport.execute();
		return pdfReport;
	}

	/**
	 * Ausgabe der erstellten Reportdatencontainer in einen BufferWriter
	 * (Druckimplementierung, keine Anwendung für PDF-Reports)
	 */
	@Override
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
			// Any exception, including one from the constructor, is only printed, and the writer
			// gets nothing.
			ReportPDF pdfReport = new ReportPDF(report);
			pdfReport.setReportListener(listener);
			pdfReport.print(writer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Ausgabe des HTML als Table
	 * (nicht implementiert, keine Verwendung für PDF-Reports)
	 */
	@Override
	public JTable getJTable(ReportListener listener, Report report) {
		JTable ret = null;
		Thread.dumpStack();
		// Always null; callers must handle the missing table.
		return ret;
	}

	/**
	 * Ausgabemedien fuer die Reportgenerierung (HMTL, CSV, PDF, etc)
	 */
	@Override
	public boolean canHTML() {
		return false;
	}

	@Override
	public boolean canCSV() {
		return false;
	}

	@Override
	public boolean canEXCEL() {
		return false;
	}

	@Override
	public boolean canPDF() {
		// PDF is the only output medium this type reports.
		return true;
	}

	@Override
	public boolean canRTF() {
		return false;
	}

	@Override
	public boolean enableOneFile() {
		// One file per object, matching ReportPDF.execute().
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
	public JDialog check(JFrame frame, Report report) {
		// No check dialog is shown for PDF reports.
		return null;
	}

}
