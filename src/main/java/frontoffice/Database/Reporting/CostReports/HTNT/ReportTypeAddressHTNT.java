/*
 * Describes the address cost report to the reporting framework with fixed type and panel codes,
 * display names and the output formats it offers: HTML, Excel, PDF and RTF, but not CSV.
 * executeReport, getJasperReport and printReport each build a new ReportAddressHTNT from the given
 * Report, and only executeReport runs checkDir and execute. check goes through the report's
 * selected objects and records each address that has no data sources, or whose sources lack a
 * contract relation at the report's start time. It then returns an ErrorDialog listing those
 * problems, or null.
 */
package frontoffice.Database.Reporting.CostReports.HTNT;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.AddressBook.AddressDataSource;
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
 * Report type for address costs.
 * 
 *
 */
public class ReportTypeAddressHTNT extends ReportType {

	private static final long serialVersionUID = -4295037929140575185L;

   /**
    * Constructs new address cost report type
    * @param factory
    * @throws Exception
    */
	public ReportTypeAddressHTNT(DBFactory factory) throws Exception {		
		// Only forwards the factory to ReportType, so any exception thrown there reaches the
		// caller.
		super(factory);		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getType()
	 */
	public int getType(){
		// Fixed type code; the three cost report types in this package return 9, 10 and 11, one
		// each.
		return 10;
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getSelectPanelType()
	 */
	public int getSelectPanelType(){
		// Selection panel code 1; the clearing type returns 4 and the measure type 8.
		return 1;
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getParaPanelType()
	 */
	public int getParaPanelType(){
		return 1;      
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getName()
	 */
	public String getName(){ 		
		return "Adresse Kosten";		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getDemoName()
	 */
	public String getDemoName(){ 		
		return "DemoAdresseKosten";		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#executeReport(frontoffice.Database.Reporting.ReportListener, frontoffice.Database.Reporting.Report)
	 */
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception { 		
		ReportAddressHTNT r = null;		
		// checkDir runs before the report object exists, so if it throws, nothing is built or
		// executed.
		checkDir(report);
		r = new ReportAddressHTNT(report);			
		// The listener is attached before execute so that it is already in place while the report
		// runs.
		r.setReportListener(listener);
		r.execute();		
		return r;		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#getJasperReport(frontoffice.Database.Reporting.Report)
	 */
	public IJasperReport getJasperReport(Report report) throws Exception { 		
		// Unlike executeReport, this skips checkDir, attaches no listener and does not execute, so
		// the caller gets an unfilled report.
		ReportAddressHTNT r = new ReportAddressHTNT(report);			
		return r;		
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.Reporting.ReportType#printReport(frontoffice.Database.Reporting.ReportListener, frontoffice.Database.Reporting.Report, java.io.Writer)
	 */
	public void printReport(ReportListener listener, Report report, Writer writer) {
    	// Any exception from building or printing is caught and printed to standard error, so the
    	// caller gets no exception and the writer may receive partial output or none.
    	try {
			ReportAddressHTNT r = new ReportAddressHTNT(report);				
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
       // Gathers one ErrorObject per problem; an address can contribute several entries, one per
       // failing source.
       ArrayList<ErrorObject> objectList = new ArrayList<ErrorObject>();       
       JDialog dialog = null;       
       try {
           ErrorObject errorObject = null;
           Address address = null;           
           DBObject u;
           ArrayList list;           
           // Check selected address for valid datasources and contracts
           for (Iterator it = report.userObjects().iterator(); it.hasNext();) {
        	   u = (DBObject)it.next();
        	   if (u instanceof Address) {
	    		   address = (Address)u;
	    		   list = address.addressDataSources(); 	
	    		   // An address with no data sources yields a single "Keine Quellen" entry, and
	    		   // its contract checks are skipped.
	    		   if (list.size() == 0) {
	           	      errorObject = new ErrorObject(address, "Keine Quellen");
	           	      objectList.add(errorObject);	    			   
	    		   } else {
	    			   for (AddressDataSource s : (ArrayList<AddressDataSource>)list) {	    				   
		    			   // The measure position takes precedence, and the channel is consulted
		    			   // only when there is no measure position; a source with neither adds no
		    			   // entry.
		    			   if (s.getMeasurePos() != null) {
		    				  // Contracts are looked up at the report's from time only. For
		    				  // example, an address with two sources, one measure position with no
		    				  // contract relation and one channel with a relation, yields exactly
		    				  // one "Kein Vertrag für" entry naming the first source.
		    				  if (s.getMeasurePos().mpContractRels(report.getFromTime()).size() == 0) {
				           	         errorObject = new ErrorObject(address, "Kein Vertrag f\u00fcr " + s.getName());
				           	         objectList.add(errorObject);
		    				  }
		    			   } else if (s.getChannel() != null){
		    				  if (s.getChannel().channelContractRels(report.getFromTime()).size() == 0) {
		   	               	     errorObject = new ErrorObject(address, "Kein Vertrag f\u00fcr " + s.getName());
			               	     objectList.add(errorObject);
		    				  }	    				  
		    			   }
	    			   }
	    		   }
        	   }
           }
           // The dialog is created only when at least one problem was found; otherwise null means
           // the check passed.
           if (objectList.size() > 0) {               
              dialog = new ErrorDialog(frame, objectList);
           }           
           return dialog;  
       }
	   catch(Exception e) {
  		  // Any exception discards the collected entries and returns null, the same result as when
  		  // no problems were found.
  		  e.printStackTrace();
  		  return dialog = null;
	   }   
   }	
	
   
}
