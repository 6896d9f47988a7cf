/*
 * Holds one report row for a meter channel as preformatted strings: display name, medium,
 * consumption value, the start and end reading times, the start and end readings, and the sum for
 * the row's medium. The name comes from the constructor, and the report engine reads the other
 * fields through the getters.
 */
package frontoffice.Database.Reporting.MeterCount;

public class MeterCountBean{

  private String name=null;
  private String medium=null;
  /**
   * value, sumValue and both readings start as empty strings, while medium and the two time
   * strings stay null until a setter is called.
   */
  private String value="";
  private String fromShort=null;
  private String tillShort=null;
  private String sumValue="";
  private String meterCountStart="";
  private String meterCountEnd="";
  
  public MeterCountBean(String name){
    this.name=name;
  }
  
  public String getName(){ 
    return name; 
  }
  
  public void setName(String name){ 
    this.name=name; 
  }
  
  public String getMedium(){ 
    return medium; 
  }
  
  public void setMedium(String medium){
    this.medium=medium; 
  }
  
  public String getValue(){
    return value;
  }
  
  public void setValue(String value){
    this.value=value;
  }
    
  public String getFromShort(){
    return fromShort;
  }
  
  public void setFromShort(String fromShort){
    this.fromShort=fromShort;
  }
  
  public String getTillShort(){
    return tillShort;
  }
  
  public void setTillShort(String tillShort){
    this.tillShort=tillShort;
  }
  
  public String getSumValue(){
    return sumValue;
  }
  
  public void setSumValue(String sum){
    this.sumValue=sum;
  }
  
  public String getMeterCountStart(){
    return meterCountStart;
  }
  
  public void setMeterCountStart(String meterCountStart){
    this.meterCountStart=meterCountStart;
  }
  
  public String getMeterCountEnd(){
    return meterCountEnd;
  }
  
  public void setMeterCountEnd(String meterCountEnd){
    this.meterCountEnd=meterCountEnd;
  }
  
}
