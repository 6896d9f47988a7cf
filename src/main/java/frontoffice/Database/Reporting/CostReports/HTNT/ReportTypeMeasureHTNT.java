/*
 * Describes the measure position cost report with fixed type and panel codes, display names and
 * its output settings. It offers HTML only and enables the one-file option. executeReport and
 * printReport each build a new ReportMeasureHTNT from the given Report, and executeReport
 * additionally runs checkDir first and then execute. check looks at each selected measure position
 * and records one "Kein Vertrag" entry when the position has no contract relation at the report's
 * from time. The result is an ErrorDialog listing those entries, or null when there are none.
 */
package frontoffice.Database.Reporting.CostReports.HTNT;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.ErrorCheck.ErrorDialog;
import frontoffice.Database.Reporting.ErrorCheck.ErrorObject;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

/**
 * Report type for measure position costs.
 * 
 *
 */
public class ReportTypeMeasureHTNT extends ReportType {

	private static final long serialVersionUID = -5069283891350283781L;

   /**
    * Constructs new measure point cost report type
    * @param factory
    * @throws Exception
    */
	public ReportTypeMeasureHTNT(DBFactory factory) throws Exception {		
		// Forwards the factory to ReportType; any exception it throws propagates.
		super(factory);		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getType()
	 */
	public int getType(){
		// Type code 9; the address and clearing cost types use 10 and 11.
		return 9;
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getSelectPanelType()
	 */
	public int getSelectPanelType(){
		// Selection panel code 8 and parameter panel code 0.
		return 8;
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getParaPanelType()
	 */
	public int getParaPanelType(){
		return 0;      
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getName()
	 */
	public String getName(){ 		
		return "Messstellen-Kosten";		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getDemoName()
	 */
	public String getDemoName(){ 		
		return "DemoMessstellenKosten";		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#executeReport(frontoffice.Database.Reporting.ReportListener, frontoffice.Database.Reporting.Report)
	 */
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception { 		
		ReportMeasureHTNT r = null;		
		// checkDir comes first, so the report is constructed only if it completes without
		// throwing.
		checkDir(report);
		r = new ReportMeasureHTNT(report);
		// The listener must be attached before execute so that it is present during the run.
		r.setReportListener(listener);
		r.execute();		
		return r;		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#printReport(frontoffice.Database.Reporting.ReportListener, frontoffice.Database.Reporting.Report, java.io.Writer)
	 */
	public void printReport(ReportListener listener, Report report, Writer writer) {
    	// Failures in construction or printing are caught and printed rather than rethrown, so
    	// callers see a normal return.
    	try {
			ReportMeasureHTNT r = new ReportMeasureHTNT(report);				
    	   r.setReportListener(listener);
    	   r.print(writer);
    	   
		} catch (Exception ex) {
			ex.printStackTrace();
        }
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getJTable(frontoffice.Database.Reporting.ReportListener, frontoffice.Database.Reporting.Report)
	 */
	public JTable getJTable(ReportListener listener, Report report){
		JTable ret = null;
		Thread.dumpStack();		
		return ret;		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#canHTML()
	 */
	public boolean canHTML() { return true; };
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#canCSV()
	 */
	public boolean canCSV() { return false; };
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#canEXCEL()
	 */
	public boolean canEXCEL() { return false; };
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#canPDF()
	 */
	public boolean canPDF() { return false; };
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#canRTF()
	 */
	public boolean canRTF() { return false; };
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#enableOneFile()
	 */
	public boolean enableOneFile() { return true; };
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#setOneFile()
	 */
	public boolean setOneFile() { return false; };
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#disablePeriodSelect()
	 */
	public boolean disablePeriodSelect() { return false; };	

	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#check(javax.swing.JFrame, frontoffice.Database.Reporting.Report)
	 */
   public JDialog check(JFrame frame, Report report) {        
       // Collects at most one entry per selected measure position.
       ArrayList<ErrorObject> objectList = new ArrayList<ErrorObject>();       
       JDialog dialog = null;       
       try {
           ErrorObject errorObject = null;
           MeasurePos measurePos = null;           
           DBObject u;
           // Check selected measure points for valid contracts
           for (Iterator it = report.userObjects().iterator(); it.hasNext();) {
        	   u = (DBObject)it.next();
        	   if (u instanceof MeasurePos) {
	    		   measurePos = (MeasurePos)u;
	    		   // Measure positions are checked directly rather than through data sources. For
	    		   // example, with two selected positions where only one has a contract relation
	    		   // at getFromTime(), the list ends with one "Kein Vertrag" entry.
	    		   if (measurePos.mpContractRels(report.getFromTime()).size() == 0) {
           	        	  errorObject = new ErrorObject(measurePos, "Kein Vertrag");
           	        	  objectList.add(errorObject);
	    		   } 	
        	   }
           }
           // A dialog is built only when at least one entry was collected; otherwise null is
           // returned.
           if (objectList.size() > 0) {               
              dialog = new ErrorDialog(frame, objectList);
           }           
           return dialog;  
       }
	   catch(Exception e) {
  		  // An exception drops any collected entries and yields null, the same result as a check
  		  // that found no problems.
  		  e.printStackTrace();
  		  return dialog = null;
	   }   
   }	
	   
}
