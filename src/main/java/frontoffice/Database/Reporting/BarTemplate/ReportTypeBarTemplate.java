package frontoffice.Database.Reporting.BarTemplate;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

/**
* Die Klasse ReportTypeBarTemplate ist für die Generierung eines Balkendiagramm-Reports
* mit Hilfe von Jasper-Vorlagen zuständig.
*/
public class ReportTypeBarTemplate extends ReportType {
	private static final long serialVersionUID = -4295037929140575185L;

	/**
	 * Der Konstruktor, der alles ableitet
	 * @throws Exception Alles.
	 */
	public ReportTypeBarTemplate(DBFactory factory) throws Exception {
		super(factory);
	}

	/**
	 * Liefert den Typ des Reports.
	 * @return der ReportTyp
	 */
	@Override
	public int getType(){
		// Fixed type code that getType() reports for this report type.
		return 31;
	}
	
	/**
	 * Gibt den Typ des Auswahl-Panels zurück.
	 */
	@Override
	public int getSelectPanelType(){
		return 2;
	}

	/**
	 * Gibt den Typ des Parameter-Panels zurück.
	 */
	@Override
	public int getParaPanelType(){
		return 9;
	}

	/**
	 * Gibt den Namen des ReportTyp zurück.
	 * Zum Anzeigen im Dialog.
	 * @return Name des ReportTyp.
	 */
	@Override
	public String getName(){
		return "BarChart";
	}

	/**
	 * Gibt den Namen im Demo-Modus zurück.
	 * Zum Anzeigen im Dialog.
	 * @return Name im Demo-Modus.
	 */
	@Override
	public String getDemoName(){
		return "DemoBarChart";
	}

	
	/**
	 * Führt den Report aus dem ReportThread heraus aus. Über den ReportListener
	 * wird der Report gleichzeitig benachrichtigt.
	 * @param listener über den der auszuführende Thread kommuniziert.
	 * @param report auszuführende Report
	 * @return der ausgeführte Report.
	 * @throws Exception 
	 */
	@Override
	public BasicReport executeReport(ReportListener listener,Report report) throws Exception{
		ReportBarTemplate r=null;
		
		// The ReportBarTemplate constructor runs checkDir again on the same report.
		checkDir(report);
		r=new ReportBarTemplate(report);
		r.setReportListener(listener);
		// execute() catches its own errors, so the report is returned even when no file was
		// written.
		r.execute();
		return r;
	}

	/**
	 * Erzeugt den Jasper-basierten Report für den übergebenen Report.
	 * @param report auszuführende Report
	 * @return der Jasper-Report.
	 * @throws Exception 
	*/
	@Override
	public IJasperReport getJasperReport(Report report) throws Exception{
		// The report is only constructed here. The caller drives it through getObjectCount() and
		// execute(int), without a listener.
		ReportBarTemplate r=new ReportBarTemplate(report);
		return r;
	}

	@Override
	public void printReport(ReportListener listener,Report report,Writer writer){
		try{
			ReportBarTemplate r=new ReportBarTemplate(report);
			r.setReportListener(listener);
			// Errors from construction or printing are only printed.
			r.print(writer);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public JTable getJTable(ReportListener listener,Report report){
		JTable ret=null;
		// A table view is not offered. The method prints the stack and returns null.
		Thread.dumpStack();
		return ret;
	}

	/**
	 * Ist HTML für diesen Report verfügbar, kann er mit <CODE>executeReport</CODE> ausgeführt werden.
	 * @return true, wenn HTML verfügbar.
	 */
	@Override
	public boolean canHTML(){
		return true;
	}

	/**
	 * Ist CSV für diesen Report verfügbar.
	 * @return true, wenn CSV verfügbar.
	 */
	@Override
	public boolean canCSV(){
		// Matches execute(), which has no CSV branch; an unknown file type ends up as HTML.
		return false;
	}

	/**
	 * Ist Excel für diesen Report verfügbar, kann er mit <CODE>executeReport</CODE> ausgeführt werden.
	 * @return true, wenn Excel verfügbar.
	 */
	@Override
	public boolean canEXCEL(){
		return true;
	}

	/**
	 * Ist PDF für diesen Report verfügbar, kann er mit <CODE>executeReport</CODE> ausgeführt werden.
	 * @return true, wenn PDF verfügbar.
	 */
	@Override
	public boolean canPDF(){
		return true;
	}

	/**
	 * Ist RTF für diesen Report verfügbar, kann er mit <CODE>executeReport</CODE> ausgeführt werden.
	 * @return true, wenn RTF verfügbar.
	 */
	@Override
	public boolean canRTF(){
		return true;
	}

	/**
	 * Soll die Auswahl für alle Objekte in einem File erlaubt werden?
	 * @return false bei diesem ReportTyp
	 */
	@Override
	public boolean enableOneFile(){
		// Stays false in line with setOneFile(), which also returns false.
		return false;
	}

	/**
	 * Sollen die Perioden bei der Auswahl ausgegraut werden?
	 * @return false bei diesem ReportTyp
	 */
	@Override
	public boolean disablePeriodSelect(){
		return false;
	}

	/**
	 * Gibt abhängig von der Auswahl das OneFile-Flag zurück.
	 * @return false bei diesem ReportTyp.
	 */
	@Override
	public boolean setOneFile(){
		return false;
	}

	/**
	 * Ist dies Klasse für die Generierung Jasperbasierter Reports vorgesehen?
	 * @return true bei Jasperbasierten Reports.
	 */
	@Override
	public boolean isJasperReport(){
		return true;
	}
	
	@Override
	public JDialog check(JFrame frame,Report report){
		// No check dialog is shown for this report type.
		return null;
	}
	
}
