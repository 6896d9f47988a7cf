/*
 * Holds one display row of the clearing report. It has the same fields, formatting and totals
 * logic as HTNTBean. In the contract-based constructors the contract name is added to the medium
 * name and the tax rate comes from the contract, with a decimal comma. HTNTClearingSource creates
 * one row per billing source and then calls set() on every row of a contract with that contract's
 * totals, so all rows of a contract carry the same total figures.
 */
package frontoffice.Database.Reporting.CostReports.HTNT;

import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.HTNTValue;

import java.text.NumberFormat;

public class HTNTClearingBean  {

 
  String name  = null;
  HTNTValue htntValue = null;
  
  private String mediumName = null;
  private String preisHT = null;
  private String preisNT = null;
  private String preisHTGes = null;
  private String preisNTGes = null;  
  private String preisGes = null;  
  private String preisGesMWS = null;   
  private String fromTill = null;
  private String costHT = null;
  private String costNT = null;
  /**
   * Read by formatValue, so each constructor assigns it before any consumption value is formatted.
   */
  private String unit = "";
  private String summe = "";
  private String valueHT = "";
  private String valueNT = "";
  private String valueGesHT = "";
  private String valueGesNT = "";  

  /**
   * Display form of the tax rate; the contract constructors replace the decimal point with a
   * comma, giving for example "19,0 %".
   */
  String mwst = null;
  protected NumberFormat nfPrice, nfValue;
  /**
   * Numeric tax percentage that set() adds on top of the net sum.
   */
  double mWST = 0.0;
  
  
  /**
   * Builds an HTNTValue from raw figures; HTNTClearingSource.createTestList uses this form for its
   * sample rows. Costs are formatted with formatValue and so end with the unit.
   */
  public HTNTClearingBean(String name, long from, long till, String mediumName, String unit, double mwst, double vHT, double vNT, double pHT, double pNT, double cHT, double cNT) {
    this.name = name;
    this.fromTill = Toolbox.getTimeString("dd.MM.yyyy",from) + " - " + Toolbox.getTimeString("dd.MM.yyyy",till);
    htntValue = new HTNTValue(till,vHT, vNT, pHT, pNT, cHT, cNT);
    
    this.mediumName = mediumName;
    this.unit = unit;
    this.preisHT = formatPrice(htntValue.getPriceHT());
    this.preisNT = formatPrice(htntValue.getPriceNT());

    this.valueHT = formatValue(htntValue.getValueHT());
    this.valueNT= formatValue(htntValue.getValueNT());
     
     
    this.costHT = formatValue(htntValue.getCostHT());
    this.costNT = formatValue(htntValue.getCostNT());    
     
    
    this.mWST = mwst;
    this.mwst = mwst + " %";     
    
  }    

  
  /**
   * The medium label becomes "<medium name> (Vertrag: <contract name>)". The unit comes from the
   * Medium and the tax from the contract, so medium, contract and htntValue must all be non-null.
   */
  public HTNTClearingBean(String name, long from, long till, HTNTValue htntValue, Medium medium, Contract contract) {
    this.name = name;
    this.fromTill = Toolbox.getTimeString("dd.MM.yyyy",from) + " - " + Toolbox.getTimeString("dd.MM.yyyy",till);
    this.htntValue = htntValue;    
    this.mediumName = medium.getName() + " (Vertrag: " + contract.getName() + ")";
    this.unit = medium.getUnit();
    
    this.preisHT = formatPrice(htntValue.getPriceHT());
    this.preisNT = formatPrice(htntValue.getPriceNT());
    
    this.valueHT = formatValue(htntValue.getValueHT());
    this.valueNT = formatValue(htntValue.getValueNT());
    
    // Cost is shown as a price per unit: the euro amount, then " / ", then the unit.
    this.costHT = formatPrice(htntValue.getCostHT()) + " / " + unit;
    this.costNT = formatPrice(htntValue.getCostNT()) + " / " + unit;
    
    this.mWST = contract.getTax();
    this.mwst = mWST + " %";
    // Converts, for example, 19.0 into "19.0 %" and then into "19,0 %"; every '.' in the string is
    // replaced.
    this.mwst=this.mwst.replace('.',',');
    
  }

  
    
  /**
   * Formats the given figures directly without building an HTNTValue, so htntValue stays null for
   * rows made this way. HTNTClearingSource.createList calls this with consumption and prices
   * already multiplied by the source's factor.
   */
  public HTNTClearingBean(String name, long from, long till, double vHT, double vNT, double pHT, double pNT, double cHT, double cNT, Medium medium, Contract contract) {
    this.name = name;
    this.fromTill = Toolbox.getTimeString("dd.MM.yyyy",from) + " - " + Toolbox.getTimeString("dd.MM.yyyy",till);
    this.mediumName = medium.getName() + " (Vertrag: " + contract.getName() + ")";
    this.unit = medium.getUnit();
    
    this.preisHT = formatPrice(pHT);
    this.preisNT = formatPrice(pNT);
    
    this.valueHT = formatValue(vHT);
    this.valueNT = formatValue(vNT);
    
    this.costHT = formatPrice(cHT) + " / " + unit;
    this.costNT = formatPrice(cNT) + " / " + unit;
    
    // The contract's tax becomes the rate set() will apply to this row's totals.
    this.mWST = contract.getTax();
    this.mwst = mWST + " %";
    this.mwst=this.mwst.replace('.',',');
    
  }
  

  /**
   * Stores the contract's summed consumption and prices as strings. The consumption sum becomes
   * summe, and the gross total is derived from mWST.
   */
  public void set(double valueGesHT, double valueGesNT, double preisHTGes, double preisNTGes) {
    summe = formatValue(valueGesHT + valueGesNT);
    this.preisHTGes = formatPrice(preisHTGes); 
    this.preisNTGes = formatPrice(preisNTGes);    
    this.valueGesHT = formatValue(valueGesHT); 
    this.valueGesNT = formatValue(valueGesNT); 
    double p = preisHTGes + preisNTGes;
    preisGes = formatPrice(p);    
    // For example, a net total of 173.5 with a contract tax of 7 gives 173.5 * 107 / 100 = 185.645
    // before formatting.
    double sumPriceMwst = (p * (100.0+mWST)) / 100.0;
    preisGesMWS = formatPrice(sumPriceMwst); 
  }

  public String formatPrice(double price) {
    return FOFormat.formatNumber(price,2) + " "  + "\u20ac" ;
    
  }

  /**
   * Uses the unit assigned by the constructor, or a later setUnit value.
   */
  public String formatValue(double value) {
    return FOFormat.formatNumber(value,2) + " " + unit;
  }



  public String getMedium() {
    return mediumName;
  }


  public void setMedium(String medium) {
    this.mediumName = medium;
  }


  public String getPreisHT() {
    return preisHT;
  }


  public void setPreisHT(String preis) {
    this.preisHT = preis;
  }


  public String getPreisNT() {
    return preisNT;
  }


  public void setPreisNT(String preis) {
    this.preisNT = preis;
  }


  public String getPreisGesMWS() {
    return preisGesMWS;
  }


  public void setPreisGesMWS(String preisGesMWS) {
    this.preisGesMWS = preisGesMWS;
  }


  public String getSumme() {
    return summe;
  }


  public void setSumme(String summe) {
    this.summe = summe;
  }


  public String getValueHT() {
    return valueHT;
  }


  public void setValueHT(String value) {
    this.valueHT = value;
  }


  public String getValueNT() {
    return valueNT;
  }


  public void setValueNT(String value) {
    this.valueNT = value;
  }


  public String getFromTill() {
    return fromTill;
  }


  public void setFromTill(String fromTill) {
    this.fromTill = fromTill;
  }


  public String getPreisGes() {
    return preisGes;
  }


  public void setPreisGes(String preisGes) {
    this.preisGes = preisGes;
  }


  public String getMwst() {
    return mwst;
  }


  public void setMwst(String mwst) {
    this.mwst = mwst;
  }


  public String getCostHT() {
    return costHT;
  }


  public void setCostHT(String costHT) {
    this.costHT = costHT;
  }


  public String getCostNT() {
    return costNT;
  }


  public void setCostNT(String costNT) {
    this.costNT = costNT;
  }


  public String getUnit() {
    return unit;
  }


  public void setUnit(String unit) {
    this.unit = unit;
  }


  public String getPreisHTGes() {
    return preisHTGes;
  }


  public void setPreisHTGes(String preisHTGes) {
    this.preisHTGes = preisHTGes;
  }


  public String getPreisNTGes() {
    return preisNTGes;
  }


  public void setPreisNTGes(String preisNTGes) {
    this.preisNTGes = preisNTGes;
  }


  public String getValueGesHT() {
    return valueGesHT;
  }


  public void setValueGesHT(String valueGesHT) {
    this.valueGesHT = valueGesHT;
  }


  public String getValueGesNT() {
    return valueGesNT;
  }


  public void setValueGesNT(String valueGesNT) {
    this.valueGesNT = valueGesNT;
  }


  public String getName() {
    return name;
  }


  public void setName(String name) {
    this.name = name;
  }

  
  
    
}
