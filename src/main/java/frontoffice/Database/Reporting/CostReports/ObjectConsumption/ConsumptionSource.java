/*
 * Builds the rows and header parameters for one structure's consumption report. The two-argument
 * constructor copies the billing period and the structure's address into the parameter map, then
 * runs createList. createList walks the billing's mediums and their sources and turns each source
 * into a ConsumptionBean of formatted strings, adding per-medium totals and a grand total. create
 * wraps the rows in a JasperReports bean data source, first building fixed sample rows when no
 * list exists, as with the no-argument constructor.
 */
package frontoffice.Database.Reporting.CostReports.ObjectConsumption;

import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Clearing.BillingSource;
import frontoffice.Database.InitPara;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 *<code>ConsumptionSource</code> is the data source of the <code>ReportObjectConsumption</code>.
 */
public class ConsumptionSource extends ReportSource {

  public static final int HTNT = 1;
  public static final int HT = 2;
  public static final int METERCOUNT = 3;
  protected NumberFormat nfPrice;
  protected NumberFormat nfValue;
  InitPara p = null;
  Structure structure = null;
  /**
   * Start and end of the billing period, copied from the billing in the constructor.
   */
  long from = 0;
  long till;
  String firma = null;
  String bank = null;
  /**
   * Rows handed to the report; it stays null until createList or createTestList runs, and create
   * uses that null to decide on sample rows.
   */
  ArrayList<ConsumptionBean> list = null;
  /**
   * Header parameters keyed by the names the report template reads; either list builder also adds
   * P_SumPriceGes here.
   */
  Map<String,Object> params = new HashMap<String,Object>();
  Billing billing = null;
  

/**
 * Constructor with test parameters.
 */
public ConsumptionSource() {
  // Billing and list stay null here, so the first create call falls back to createTestList.
  super(ConsumptionBean.class);
  params.put("P_Firma", "Test Firma");
  params.put("P_Name", "Test Name");
  params.put("P_Strasse", "Test Strasse");
  params.put("P_Ort", "Test Ort");
}
/**
 * Constructor.
 * @param billing
 * @param structure
 */
public ConsumptionSource(Billing billing, Structure structure) { 
  super(ConsumptionBean.class);
  this.structure = structure;
  this.billing = billing; 
  from = billing.getFromTime();
  till = billing.getTillTime();
  // P_Name and P_Ort each join two structure values with a single space; only the company name
  // goes through Toolbox.nvl.
  params.put("P_Firma", Toolbox.nvl(structure.getFirma()));
  params.put("P_Name", structure.getFirstName()+" "+structure.getLastName());
  params.put("P_Strasse", structure.getStreet());
  params.put("P_Ort", structure.getPostalCode()+" "+structure.getCity());
  
  if(structure!=null)
    try{
      createList();
    }
    catch(Exception e){
      e.printStackTrace();
    }    
}

    /**
     * Returns a fresh data source over the current rows; the report argument is not used. Sample
     * rows are built only when the list is null, so an empty list from createList gives an empty
     * report, not samples.
     */
    public JRDataSource create(JasperReport report) throws JRException {
      if(list==null)
        createTestList();
      JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);
      return ret ;
    }

    /**
     * Replaces the list with three fixed rows, two with medium Strom and one with Gas, and sets a
     * fixed grand total, so the layout can be previewed without a billing.
     */
    public void createTestList(){
      list = new ArrayList<ConsumptionBean>();
      ConsumptionBean p = null;
     
      p = new ConsumptionBean( "Objekt1");      
      p.setPreis("10");
      p.setPreisPerUnit("0,24€/kWh");
      p.setFromShort("22.05.2010");
      p.setTillShort("23.06.2010");
      p.setMedium("Strom");
      p.setPreisGes("101.12 |");  
      p.setSumValue("12345678.89");
      p.setValueSource("5614");   
      list.add(p);
      
      p = new ConsumptionBean( "Objekt2");
      p.setPreis("10");
      p.setPreisPerUnit("0,25€/kWh");
      p.setFromShort("22.05.2010");
      p.setTillShort("23.06.2010");
      p.setPreisGes("121.22 €");
      p.setSumValue("12345678.89");
      p.setValueSource("4564");
      p.setMedium("Strom");  
      list.add(p);  
      
      p = new ConsumptionBean("Objekt3");
      p.setPreis("115,23");    
      p.setPreisPerUnit("0,25€/kWh");
      p.setFromShort("22.05.2010");
      p.setTillShort("23.06.2010");
      p.setPreisGes("301.12 €");
      p.setSumValue("4235678.89");      
      p.setValueSource("3564");
      p.setMedium("Gas");    
      list.add(p);
      params.put("P_SumPriceGes", "123,45");
    }
    /**
     * Each medium's rows are first gathered in tempList, because the medium totals are written
     * into those rows only after the inner loop. tempList is cleared and reused per medium; addAll
     * copies the references into myList before the next clear.
     */
    public void createList() throws Exception{
      ConsumptionBean p = null;
      list = new ArrayList<ConsumptionBean>();
      
      ArrayList<ConsumptionBean> myList = new ArrayList<ConsumptionBean>();
      ArrayList<ConsumptionBean> tempList = new ArrayList<ConsumptionBean>();
      String unit ="";
      double priceHT = 0;
      double sumPriceGes = 0;
      
      for(Medium medium:billing.mediums()){
        tempList.clear();
        for(BillingSource s:billing.billingSources(medium)){
          // unit comes from the outer medium and is reused for the consumption total written
          // below.
          unit = medium.getUnit();
          p = new ConsumptionBean( s.getName());     
          p.setPreis(FOFormat.formatNumber(s.getPriceHT(), 2)+" €");
          p.setValueSource(FOFormat.formatNumber(s.getValueHT(), 2)+" "+unit);
          p.setMedium(s.getMedium().getName());
          
          // The cost per unit is written as number/unit, with the unit taken from the source's own
          // medium.
          p.setPreisPerUnit(FOFormat.formatNumber(s.getCostHT(), 2)+"/"+s.getMedium().getUnit());
          // Both period ends are shown as day.month.year dates, without time.
          p.setFromShort(Toolbox.getTimeString("dd.MM.yyyy", s.getFromTime()));           
          p.setTillShort(Toolbox.getTimeString("dd.MM.yyyy", s.getTillTime()));
          tempList.add(p);                    
        }        
        // The medium total, not a source's price; it is the same for every row of this medium.
        priceHT = billing.getPriceHTCalc(medium);
        // The grand total is summed from the unformatted doubles, before any formatting.
        sumPriceGes +=priceHT;
        for(ConsumptionBean pb:tempList){
          pb.setPreisGes(FOFormat.formatNumber(priceHT) + " €");
          pb.setSumValue(FOFormat.formatNumber(billing.getValueHTCalc(medium))+" "+unit);
        }
        
        myList.addAll(tempList);
      }
      // Stored under the same key createTestList uses, replacing any earlier value.
      params.put("P_SumPriceGes",FOFormat.formatNumber(sumPriceGes) + " €");
      // With no sources at all the list keeps the empty list made at the start; otherwise it
      // becomes a copy of all rows in medium order.
      if(billing.billingSources().size()>0)      
        list = new ArrayList<ConsumptionBean>(myList);    
    }    
    
    /**
     * Nothing to release: the data source only wraps the in-memory list.
     */
    public void dispose(JRDataSource dataSource) throws JRException {
    }
  
    @Override
    public Map<String,Object> getParams(){
      return params;
    }

    /**
     * Replaces the whole map, so the address parameters set by the constructor are gone unless the
     * new map has them.
     */
    public void setParams(Map<String, Object> params) {
      this.params = params;
    } 
  
}
