/*
 * Holds one display row of a cost report with separate HT and NT figures. Each constructor turns
 * the period, consumption, prices and costs into strings at once. Consumption is suffixed with the
 * unit and prices with the euro sign, both formatted through FOFormat.formatNumber(..., 2). set()
 * then adds the totals and the total including tax. The report reads only these stored strings
 * through the getters, and no setter recomputes any other field.
 */
package frontoffice.Database.Reporting.CostReports.HTNT;

import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.HTNTValue;

import java.text.NumberFormat;

public class HTNTBean  {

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
   * Appended by formatValue, so it must hold the medium's unit before any consumption value is
   * formatted.
   */
  private String unit = "";
  private String summe = "";
  private String valueHT = "";
  private String valueNT = "";
  private String valueGesHT = "";
  private String valueGesNT = "";  

  /**
   * Display form of the tax rate, such as "19.0 %"; the numeric rate used for calculation is kept
   * in mWST.
   */
  String mwst = null;
  protected NumberFormat nfPrice, nfValue;
  /**
   * Numeric tax rate in percent, set by the constructors and read by set() to compute the total
   * including tax.
   */
  double mWST = 0.0;
  
  
  /**
   * Builds an HTNTValue from the raw figures and formats its getters. Here the costs go through
   * formatValue, so they end with the unit rather than the euro sign.
   */
  public HTNTBean(String name, long from, long till, String mediumName, String unit, double mwst, double vHT, double vNT, double pHT, double pNT, double cHT, double cNT) {
    this.name = name;
    this.fromTill = Toolbox.getTimeString("dd.MM.yyyy",from) + " - " + Toolbox.getTimeString("dd.MM.yyyy",till);
    htntValue = new HTNTValue(till,vHT, vNT, pHT, pNT, cHT, cNT);
    
    this.mediumName = mediumName;
    // Assigned before the formatValue calls below; otherwise they would append the empty default
    // unit.
    this.unit = unit;
    this.preisHT = formatPrice(htntValue.getPriceHT());
    this.preisNT = formatPrice(htntValue.getPriceNT());

    this.valueHT = formatValue(htntValue.getValueHT());
    this.valueNT= formatValue(htntValue.getValueNT());
     
     
    this.costHT = formatValue(htntValue.getCostHT());
    this.costNT = formatValue(htntValue.getCostNT());    
     
    
    this.mWST = mwst;
    // A rate passed as 19 becomes the double 19.0, so the text reads "19.0 %".
    this.mwst = mwst + " %";     
    
  }    

  
  
  /**
   * Takes a finished HTNTValue and reads the name and unit from the Medium, so neither argument
   * may be null.
   */
  public HTNTBean(String name, long from, long till, HTNTValue htntValue, Medium medium, double mwst) {
    this.name = name;
    this.fromTill = Toolbox.getTimeString("dd.MM.yyyy",from) + " - " + Toolbox.getTimeString("dd.MM.yyyy",till);
    this.htntValue = htntValue;    
    this.mediumName = medium.getName();
    this.unit = medium.getUnit();
    
    this.preisHT = formatPrice(htntValue.getPriceHT());
    this.preisNT = formatPrice(htntValue.getPriceNT());
    
    this.valueHT = formatValue(htntValue.getValueHT());
    this.valueNT = formatValue(htntValue.getValueNT());
    
    // Shows the cost as a price per unit: the formatted euro amount, then " / ", then the unit.
    this.costHT = formatPrice(htntValue.getCostHT()) + " / " + unit;
    this.costNT = formatPrice(htntValue.getCostNT()) + " / " + unit;
    
    this.mWST = mwst;
    this.mwst = mwst + " %";

  }
  
  
  /**
   * Fills the totals fields from the summed HT and NT consumption and prices. The total including
   * tax depends on mWST from the constructor.
   */
  public void set(double valueGesHT, double valueGesNT, double preisHTGes, double preisNTGes) {
    summe = formatValue(valueGesHT + valueGesNT);
    this.preisHTGes = formatPrice(preisHTGes); 
    this.preisNTGes = formatPrice(preisNTGes);    
    this.valueGesHT = formatValue(valueGesHT); 
    this.valueGesNT = formatValue(valueGesNT); 
    double p = preisHTGes + preisNTGes;
    preisGes = formatPrice(p);    
    // Adds the tax percentage to the net sum. For example, 123.4 + 50.1 = 173.5 at 19 % gives
    // 173.5 * 119 / 100 = 206.465 before formatting.
    double sumPriceMwst = (p * (100.0+mWST)) / 100.0;
    preisGesMWS = formatPrice(sumPriceMwst); 
  }

  /**
   * Formats an amount with the euro sign; the result does not depend on the unit.
   */
  public String formatPrice(double price) {
    return FOFormat.formatNumber(price,2) + " "  + "\u20ac" ;
    
  }

  /**
   * Formats a consumption figure and appends the current unit, so its result changes if setUnit is
   * called first.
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
