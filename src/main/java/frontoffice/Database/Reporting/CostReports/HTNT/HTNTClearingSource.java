/*
 * Provides a JasperReports bean data source and a parameter map for a clearing report built from a
 * Billing. The billing constructor fills the header parameters from the bill's address, clearing
 * point or structure, then calls createList(). createList() builds one HTNTClearingBean per
 * billing source, contract by contract, and stamps each row with its contract's totals. create()
 * wraps the list for the report engine. The no-argument constructor leaves the list null, so
 * create() falls back to three sample rows and fixed sample header values.
 */
package frontoffice.Database.Reporting.CostReports.HTNT;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Clearing.BillingSource;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.InitPara;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class HTNTClearingSource extends ReportSource {
  
  public static final int HTNT = 1;
  public static final int HT = 2;
  public static final int METERCOUNT = 3;
  InitPara p = null;
  long from=0;
  long till;
  String firma = null;
  String bank = null;
  
  /**
   * Stays null until createList or createTestList runs; create() uses that null to decide whether
   * to insert the sample rows.
   */
  ArrayList<HTNTClearingBean> list = null;
  
  /**
   * Report parameters read by name in the report; getParams hands out this same map object.
   */
  Map<String,Object> params = new HashMap<String,Object>();
  
  Billing billing = null;

  /**
   * Fills only fixed sample header values and leaves billing and list null. create() will
   * therefore build the sample rows.
   */
  public HTNTClearingSource() {
    super(HTNTClearingBean.class);
    
    params.put("P_Bank","Test Bank");
    params.put("P_Firma","Test Firma");
    params.put("P_Name","Test Name");
    params.put("P_Strasse","Test Strasse");
    params.put("P_Ort","Test Ort");
  }	
	
  /**
   * The footer text is stored in bank and also passed to the report as P_Bank.
   */
  public HTNTClearingSource(Billing billing, String footer) {
    super(HTNTClearingBean.class);
    
    this.billing = billing;
    
    bank = footer;
    String firstName = "";
    String lastName = "";
    String street = "";
    String postalCode = "";
    String city = "";
    String addressFirstLastName = "";
    String addressStreet = "";
    String addressPostalCity = "";    
    // The name and address come from the first of these that the billing has: its address, then
    // its clearing point, then its structure. With none of them the text fields stay empty and
    // firma stays null.
    if (billing.getAddress() != null) {
      Address address = billing.getAddress();
      firma = address.getFirma();
      firstName = address.getFirstName();
      lastName = address.getLastName();
      street = address.getStreet();
      postalCode = address.getPostalCode();
      city = address.getCity();
    }
    else if (billing.getClearingPoint() != null) {
      ClearingPoint clearingPoint = billing.getClearingPoint();
      firma = clearingPoint.getFirma();
      firstName = clearingPoint.getFirstName();
      lastName = clearingPoint.getLastName();
      street = clearingPoint.getStreet();
      postalCode = clearingPoint.getPostalCode();
      city = clearingPoint.getCity();  
    }
    else if (billing.getStructure() != null) {
      Structure structure = billing.getStructure();
      firma = structure.getFirma();
      firstName = structure.getFirstName();
      lastName = structure.getLastName();
      street = structure.getStreet();
      postalCode = structure.getPostalCode();
      city = structure.getCity();      
    }
    
    // Trimming drops the separator when a part is empty; for example, first name "" and last name
    // "Meier" give "Meier".
    addressFirstLastName = (firstName + " " + lastName).trim();
    addressStreet = street;
    addressPostalCity = (postalCode + " " + city).trim();
    
    from = billing.getFromTime();
    till = billing.getTillTime();
    
    params.put("P_Bank",footer);
    // firma can be null here, either because no address source exists or because its getter
    // returned null, so it goes through Toolbox.nvl.
    params.put("P_Firma",Toolbox.nvl(firma));
    params.put("P_Name",addressFirstLastName);
    params.put("P_Strasse",addressStreet);
    params.put("P_Ort",addressPostalCity);
    
    
    // The heading uses the clearing point's name when there is one, otherwise the structure's
    // name; an address bill has neither and no heading.
    if (billing.getClearingPoint() != null) {
      params.put("P_Ueberschrift",billing.getClearingPoint().getName());
    }
    else if (billing.getStructure() != null) {
      params.put("P_Ueberschrift",billing.getStructure().getName());
    }
    
    if (billing != null) {
			// Exceptions are printed and swallowed. createList sets list to an empty list before
			// anything can fail, so the report then gets no rows rather than the sample rows.
			try {
				createList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    
  }	
  
  
  /**
   * Falls back to sample rows only when no list was ever built; an empty list from a billing
   * without sources is passed on as is.
   */
  public JRDataSource create(JasperReport report) throws JRException {
    if (list == null) createTestList();
    JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);
    return ret;
  }
  

  /**
   * Builds three sample rows, two with the kWh unit and 19 % tax and one with the Nm2 unit and 7 %
   * tax, each already given its totals.
   */
  public void createTestList() {
       
    Calendar c1 = Toolbox.getCalendar(2008,1,1);
    Calendar c2 = Toolbox.getCalendar(2008,2,1);
        
    
    list = new ArrayList<HTNTClearingBean>();

    HTNTClearingBean p = null;

    p = new HTNTClearingBean("NameEins", c1.getTimeInMillis(),c2.getTimeInMillis(),"Strom","kWh",19,99881, 87771,123.4,50.1,0.23,0.21);
    // Gives the row summe 119762 + 175542 = 295304 and a net price total of 123.4 + 50.1 = 173.5.
    p.set(119762,175542,123.4,50.1);
    list.add(p);

    p = new HTNTClearingBean("NameZwei", c1.getTimeInMillis(),c2.getTimeInMillis(),"Strom","kWh",19,99881, 87771,123.4,50.1,0.23,0.21);
    p.set(119762,175542,123.4,50.1);
    list.add(p);
    
    p = new HTNTClearingBean("NameDrei", c1.getTimeInMillis(),c2.getTimeInMillis(),"Gas","Nm2",7,19981, 17771,123.4,50.1,0.23,0.21);
    p.set(19881,17771,123.4,50.1);
    list.add(p);

    

  }	  
  
  
  /**
   * Processes contracts in the order billing.contracts() returns them. Each billing source of a
   * contract gives one row, so the rows of a contract stay together in the output.
   */
  public void createList() throws Exception {
   
  
    HTNTClearingBean p = null;
    list = new ArrayList<HTNTClearingBean>();
    ArrayList<HTNTClearingBean> myList = new ArrayList<HTNTClearingBean>();
    ArrayList<HTNTClearingBean> tempList = new ArrayList<HTNTClearingBean>();
    
    for (Contract contract : billing.contracts()) {
      
      // Reusing tempList is possible because addAll below copies the row references into myList
      // before the next contract clears it.
      tempList.clear();
      for (BillingSource s : billing.billingSources(contract)) {
        // Consumption and prices are multiplied by the source's factor while costs are not. For
        // example, valueHT 100 with factor 2 becomes 200.
        p = new HTNTClearingBean(s.getName(),s.getFromTime(),s.getTillTime(),s.getValueHT()*s.getFactor(),s.getValueNT()*s.getFactor(), s.getPriceHT()*s.getFactor(), s.getPriceNT()*s.getFactor(), s.getCostHT() , s.getCostNT(), s.getMedium(), s.getContract());      
        tempList.add(p);
      }
      
      for (HTNTClearingBean pb : tempList) {
        // Every row of the contract gets the same totals, taken from the billing's calculated sums
        // for that contract.
        pb.set(billing.getValueHTCalc(contract),billing.getValueNTCalc(contract),billing.getPriceHTCalc(contract),billing.getPriceNTCalc(contract));  
      }
      
      myList.addAll(tempList);
    }
    // With no billing sources at all, list stays the empty list created above.
    if (billing.billingSources().size() > 0) {
      list = new ArrayList<HTNTClearingBean>(myList);
    }
        
    
    
    
  }  

  /**
   * Releases nothing, because the data source only wraps the in-memory list.
   */
  public void dispose(JRDataSource dataSource) throws JRException {  }
  
  
  /**
   * Returns the live map, so any changes a caller makes go into the report parameters.
   */
  @Override
  public Map<String,Object> getParams() {
    return params;
  }
  
  
  public void setParams(Map<String,Object> params) {
    this.params = params;
  }


  public Billing getBilling() {
    return billing;
  }


  /**
   * Only replaces the reference. The row list and the header parameters still come from the
   * billing passed to the constructor, since createList is not run again.
   */
  public void setBilling(Billing billing) {
    this.billing = billing;
  }
  
  
  

}
