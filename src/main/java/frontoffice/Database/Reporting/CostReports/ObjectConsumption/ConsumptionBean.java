/*
 * Holds one row of the object consumption report, with every value kept as a ready-formatted
 * string, so no arithmetic or formatting happens here. ConsumptionSource creates one bean per
 * billing source and fills it through the setters. The JasperReports bean data source then reads
 * the rows back through the getters, so getter names must match the report's field names.
 */
package frontoffice.Database.Reporting.CostReports.ObjectConsumption;

public class ConsumptionBean {
  private  String name = null;
  private  String medium = null;

  private  String preis = null;
  private String preisPerUnit = null;
  /**
   * Filled in createList with the whole medium's consumption plus its unit, so every row of one
   * medium carries the same text.
   */
  private  String sumValue = null;



  private String valueSource = null;

  /**
   * Set per medium after all its rows exist, never per source, so rows of one medium share this
   * value.
   */
  private String preisGes = null;


  private String fromShort= null;
  private String tillShort = null;
 
 /**
  * Only the name is set here; every other field stays null until its setter is called.
  */
 public ConsumptionBean(String name) {
   super();
   this.name = name;
 }
 public String getName() {
  return name;
}
public void setName(String name) {
  this.name = name;
} 

public String getMedium() {
  return medium;
}
public void setMedium(String medium) {
  this.medium = medium;
}
public String getPreis() {
  return preis;
}
public void setPreis(String preis) {
  this.preis = preis;
}
public String getValueSource() {
  return valueSource;
}
public void setValueSource(String valueSource) {
  this.valueSource = valueSource;
}
public String getPreisGes() {
  return preisGes;
}

 
public void setPreisGes(String preisGes) {
  this.preisGes = preisGes;
}


public String getFromShort() {
 return fromShort;
}
public void setFromShort(String fromShort) {
 this.fromShort = fromShort;
}
public String getTillShort() {
 return tillShort;
}
public void setTillShort(String tillShort) {
 this.tillShort = tillShort;
}



public String getPreisPerUnit() {
 return preisPerUnit;
}

public void setPreisPerUnit(String preisPerUnit) {
 this.preisPerUnit = preisPerUnit;
}
public String getSumValue() {
 return sumValue;
}

public void setSumValue(String sumValue) {
 this.sumValue = sumValue;
}
}
