/*
 * Describes the clearing point cost report with fixed type and panel codes, display names and the
 * formats it offers: HTML, Excel, PDF and RTF, not CSV. executeReport, getJasperReport and
 * printReport each wrap the given Report in a new ReportClearingHTNT, and only executeReport calls
 * checkDir and execute on it. check inspects the selected clearing points and their data sources,
 * looking for a missing source or a source with no contract relation at the report's start time.
 * If it finds any, it returns an ErrorDialog listing them; otherwise it returns null.
 */
package frontoffice.Database.Reporting.CostReports.HTNT;

import frontoffice.Database.Clearing.CPDataSource;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.ErrorCheck.ErrorDialog;
import frontoffice.Database.Reporting.ErrorCheck.ErrorObject;
import frontoffice.Database.Reporting.IJasperReport;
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
 * Report type for clearing point costs.
 * 
 *
 */
public class ReportTypeClearingHTNT extends ReportType {

	private static final long serialVersionUID = -4295037929140575185L;

   /**
    * Constructs new clearing point cost report type
    * @param factory
    * @throws Exception
    */
	public ReportTypeClearingHTNT(DBFactory factory) throws Exception {		
		// Passes the factory to ReportType unchanged; constructor exceptions propagate.
		super(factory);		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getType()
	 */
	public int getType(){
		// Type code 11, distinct from 9 and 10 used by the measure and address cost types.
		return 11;
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getSelectPanelType()
	 */
	public int getSelectPanelType(){
		// Selection panel code 4 with parameter panel code 0, unlike the address type, which uses
		// 1 for both.
		return 4;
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
		return "Kostenstellen";		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getDemoName()
	 */
	public String getDemoName(){ 		
		return "DemoKostenstelle";		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#executeReport(frontoffice.Database.Reporting.ReportListener, frontoffice.Database.Reporting.Report)
	 */
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception { 		
		ReportClearingHTNT r = null;		
		// Called before the report is constructed, so a failure here stops the run before any
		// report work starts.
		checkDir(report);
		r = new ReportClearingHTNT(report);
		// Setting the listener before execute lets it observe the whole run.
		r.setReportListener(listener);
		r.execute();		
		return r;		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getJasperReport(frontoffice.Database.Reporting.Report)
	 */
	public IJasperReport getJasperReport(Report report) throws Exception { 		
		// Returns a fresh report that has not been executed, without checkDir or a listener.
		ReportClearingHTNT r = new ReportClearingHTNT(report);			
		return r;		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#printReport(frontoffice.Database.Reporting.ReportListener, frontoffice.Database.Reporting.Report, java.io.Writer)
	 */
	public void printReport(ReportListener listener, Report report, Writer writer) {
    	// Errors while building or printing are only printed to standard error, and the method
    	// returns normally either way.
    	try {
			ReportClearingHTNT r = new ReportClearingHTNT(report);				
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
	public boolean canEXCEL() { return true; };
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#canPDF()
	 */
	public boolean canPDF() { return true; };
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#canRTF()
	 */
	public boolean canRTF() { return true; };
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#enableOneFile()
	 */
	public boolean enableOneFile() { return false; };
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#setOneFile()
	 */
	public boolean setOneFile() { return false; };
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#isJasperReport()
	 */
	public boolean isJasperReport() { return true; };
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#disablePeriodSelect()
	 */
	public boolean disablePeriodSelect() { return false; };	
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#check(javax.swing.JFrame, frontoffice.Database.Reporting.Report)
	 */
   public JDialog check(JFrame frame, Report report) {        
       // Holds every problem found; one clearing point may add several entries.
       ArrayList<ErrorObject> objectList = new ArrayList<ErrorObject>();       
       JDialog dialog = null;       
       try {
           ErrorObject errorObject = null;
           ClearingPoint clearingPoint = null;           
           DBObject u;
		   ArrayList list;
           // Check selected clearing points for valid datasources and contracts
           for (Iterator it = report.userObjects().iterator(); it.hasNext();) {
        	   u = (DBObject)it.next();
        	   if (u instanceof ClearingPoint) {
	    		   clearingPoint = (ClearingPoint)u;
	    		   // The sources list is untyped and is cast to CPDataSource elements in the loop
	    		   // below.
	    		   list = clearingPoint.cpDataSources(); 	
	    		   // A clearing point with no sources gets one "Keine Quellen" entry and no
	    		   // per-source contract checks.
	    		   if (list.size() == 0) {
	           	      errorObject = new ErrorObject(clearingPoint, "Keine Quellen");
	           	      objectList.add(errorObject);	    			   
	    		   } else {
	    			   for (CPDataSource s : (ArrayList<CPDataSource>)list) {
		    			   // If a source has a measure position, only that position's contracts
		    			   // count; its channel is then not examined.
		    			   if (s.getMeasurePos() != null) {
		    				  // Contract relations are taken at report.getFromTime(). For example,
		    				  // three sources whose positions or channels have zero relations at
		    				  // that time produce three entries for the same clearing point.
		    				  if (s.getMeasurePos().mpContractRels(report.getFromTime()).size() == 0) {
				           	         errorObject = new ErrorObject(clearingPoint, "Kein Vertrag f\u00fcr " + s.getName());
				           	         objectList.add(errorObject);
		    				  }
		    			   } else if (s.getChannel() != null){
		    				  // The channel is checked only when no measure position is set; a
		    				  // source with neither is silently accepted.
		    				  if (s.getChannel().channelContractRels(report.getFromTime()).size() == 0) {
		   	               	     errorObject = new ErrorObject(clearingPoint, "Kein Vertrag f\u00fcr " + s.getName());
			               	     objectList.add(errorObject);
		    				  }	    				  
		    			   }
	    			   }
	    		   }
        	   }
           }
           // An ErrorDialog is built only when at least one problem was recorded.
           if (objectList.size() > 0) {               
              dialog = new ErrorDialog(frame, objectList);
           }           
           return dialog;  
       }
	   catch(Exception e) {
  		  // On any exception, the stack trace is printed and null is returned, which the caller
  		  // cannot tell apart from a check that found nothing.
  		  e.printStackTrace();
  		  return dialog = null;
	   }   
   }	
	   
}
