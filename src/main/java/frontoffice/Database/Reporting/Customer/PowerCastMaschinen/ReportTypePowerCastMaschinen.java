/*
 * Registers ReportPowerCastMaschinen with the reporting framework. Its getters return fixed
 * identifiers and flags that allow only Excel output, set one-file output and disable period
 * selection. executeReport checks the report directory, then constructs the report, attaches the
 * listener and runs it. main exercises the Excel path by hand.
 */
package frontoffice.Database.Reporting.Customer.PowerCastMaschinen;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;
import frontoffice.Database.TestFactory;
import frontoffice.Util.MyProcess;

import java.awt.Desktop;
import java.io.File;
import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypePowerCastMaschinen extends ReportType {
	
	private static final long serialVersionUID = 6289561758349648616L;

	public ReportTypePowerCastMaschinen(DBFactory factory) throws Exception{
		super(factory);
	}

	public int getType(){ return 67; }
	public int getSelectPanelType(){ return 10; }
	public int getParaPanelType(){ return 0;}
	
	public String getName(){
		return "PowerCast-Gießmaschinen";
	}
	public String getDemoName(){
		return "DemoPowerCastMaschinen";
	}
		
	public BasicReport executeReport(ReportListener listener,Report report) throws Exception{
		ReportPowerCastMaschinen r=null;
		checkDir(report);
		r=new ReportPowerCastMaschinen(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}
	
	/**
	 * Unlike executeReport, this makes no directory check, and any exception is only printed, so
	 * the caller gets no sign of failure.
	 */
	public void printReport(ReportListener listener,Report report,Writer writer){
		try{
			ReportPowerCastMaschinen r=new ReportPowerCastMaschinen(report);
			r.setReportListener(listener);
			r.print(writer);
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * No table view is provided: the method returns null and prints the current call stack to
	 * standard error.
	 */
	public JTable getJTable(ReportListener listener,Report report){
		JTable ret=null;
		Thread.dumpStack();
		return ret;
	}
	
	public boolean canHTML(){return false;}
	public boolean canEXCEL(){ return true; }
	// nur Excel für den Moment
	public boolean enableOneFile(){return false;}
	public boolean canRTF(){return false;}
	public boolean canPDF(){return false;}
	public boolean canCSV(){return false;}
	
	public JDialog check(JFrame frame,Report report){ return null;}

	// Disable periode select
	public boolean disablePeriodSelect(){ return true; }

	public boolean setOneFile(){ return true; }
	
	
	public static void main(String[] arg){
		try{
			Debug.init();
			DBFactory factory = TestFactory.getFactory();
			Report report = Report.find(factory,"PowerCastGießMaschinen1");
			
			ReportPowerCastMaschinen r=new ReportPowerCastMaschinen(report);
			
			File file = new File(report.getDirName()+System.getProperty("file.separator")+report.getName()+".xlsx");
			
			// Forcibly ends every running Excel process on Windows, then waits 1100 ms before the
			// workbook is written.
			MyProcess p = new MyProcess("taskkill","/f","/IM","excel.exe");
			p.runOnce();
			java.lang.Thread.sleep(1100);
			
			// The File returned by createExcel, not the one built above, is the one opened for
			// editing.
			file=r.createExcel(file);
			
			Desktop.getDesktop().edit(file);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
