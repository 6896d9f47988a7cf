/*
 * Registers the ISO progression chart as a report type. It fixes its numeric type and panel codes,
 * default job timing and supported output formats, and delegates building, Jasper access and
 * printing to a new ReportISOProgressionChart for each call.
 */
package frontoffice.Database.Reporting.ISO.ISOProgression;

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

public class ReportTypeISOProgressionChart extends ReportType{
	private static final long serialVersionUID = -4295037929140575185L;
	
	
	public ReportTypeISOProgressionChart(DBFactory factory) throws Exception{
		super(factory);
	}

	@Override
	public int getType(){
		return 3008;
	}
	
	@Override
	public int getSelectPanelType(){
		return 2;
	}
	
	@Override
	public int getParaPanelType(){
		return 27;
	}
	
	@Override
	public String getName(){
		return "ISO ProgressionChart";
	}
	
	@Override
	public String getDemoName(){
		return "DemoISOProgressionChart";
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
	public BasicReport executeReport(ReportListener listener,Report report) throws Exception {
			ReportISOProgressionChart r = null;
			if(report.getDirName()!= null && report.getDirName().length() > 0){
				File file = new File(report.getDirName());
				if(file.exists() == false){
					throw new Exception("Folder: " +report.getDirName() +" not exists");
				}
			}
			
			r = new ReportISOProgressionChart(report);
			r.setReportListener(listener);
			r.execute();
			return r;
	}
	
	@Override
	public IJasperReport getJasperReport(Report report) throws Exception{
		ReportISOProgressionChart r = new ReportISOProgressionChart(report);
		return r;
	}
	
	@Override
	public void printReport(ReportListener listener,Report report,Writer writer) {
		try{
		    ReportISOProgressionChart r = new ReportISOProgressionChart(report);
		    r.setReportListener(listener);
		    r.print(writer);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public JTable getJTable(ReportListener listener, Report report) {
		JTable ret = null;
		Thread.dumpStack();
		return ret;
	}
	
	@Override
	public boolean canHTML(){return true;}
	@Override
	public boolean canCSV(){return false;}
	@Override
	public boolean canEXCEL(){return true;}
	@Override
	public boolean canPDF(){return true;}
	@Override
	public boolean canRTF(){return true;}
	@Override
	public boolean enableOneFile(){return false;}
	@Override
	public boolean setOneFile(){return false;}
	@Override
	public boolean disablePeriodSelect(){return false;}
	@Override
	public boolean isJasperReport(){return true;}
	@Override
	public JDialog check(JFrame frame,Report report){return null;}
}
