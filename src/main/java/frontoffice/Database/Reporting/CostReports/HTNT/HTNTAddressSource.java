/*
 * Report source with the same behaviour as HTNTClearingSource, built either empty or from a
 * billing and footer text.
 */
package frontoffice.Database.Reporting.CostReports.HTNT;

import frontoffice.Database.Clearing.Billing;

public class HTNTAddressSource extends HTNTClearingSource  {
  

  public HTNTAddressSource() {
    super();
  }	


	
  public HTNTAddressSource(Billing billing, String footer) {
    super(billing,footer);    
  }		

}
