/*
 * Registers the OVE export as report type 32, creating a ReportOVECSV to run or print it and
 * offering only CSV and Excel output.
 */
package frontoffice.Database.Reporting.Customer.OVE;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeOVECSV extends ReportType{


	private static final long serialVersionUID = -4012292183636203005L;
	
	public ReportTypeOVECSV(DBFactory factory)throws Exception{
		super(factory);
	}
	
	public int getType(){
		return 32;
	}

	public int getSelectPanelType(){
		return 3;
	}

	public int getParaPanelType(){
		return 23;
	}

	public String getName(){
		return "OVE-Export";
	}

	public String getDemoName(){
		return null;
	}
	
	
	/**
	 * The listener is attached before execute, so progress and errors reach it during the run. The
	 * returned report carries any recorded errors.
	 */
	public BasicReport executeReport(ReportListener listener, Report report)throws Exception{
		ReportOVECSV r = null;
		
		checkDir(report);
		
		r = new ReportOVECSV(report);
		r.setReportListener(listener);		
		r.execute();
		
		return r;
	}
	
	/**
	 * Failures while constructing or printing are only printed.
	 */
	public void printReport(ReportListener listener, Report report, Writer writer){
		try{
			ReportOVECSV r = new ReportOVECSV(report);
			r.setReportListener(listener);
			r.print(writer);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	
	/**
	 * No table view: this prints a stack trace to standard error and returns null.
	 */
	public JTable getJTable(ReportListener listener, Report report){
		JTable ret = null;
		Thread.dumpStack();
		return ret;
	}

	public boolean canHTML(){
		return false;
	};
	public boolean canCSV(){
		return true;
	};
	public boolean canEXCEL(){
		return true;
	};
	public boolean canPDF(){
		return false;
	};
	public boolean canRTF(){
		return false;
	};
	public boolean enableOneFile(){
		return false;
	}
	public boolean setOneFile(){
		return false;
	}
	
  public boolean disablePeriodSelect() { 
    return false;
  }

  public JDialog check(JFrame frame, Report report){
  	return null;
  }
}
