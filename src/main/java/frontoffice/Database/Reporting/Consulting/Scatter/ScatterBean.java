/*
 * Holds one value class of the scatter report: its bounds as formatted text, its position in
 * creation order, how many values fell into it, and its formatted percentage share. ScatterSource
 * fills these beans, and ScatterPieChart and the report read the name, percent and count from
 * them.
 */
package frontoffice.Database.Reporting.Consulting.Scatter;

public class ScatterBean {
 String valueFrom = "";
 String valueTill = "";
 String valueCount = "";
 String valuePercent = "";
 int position = 0;
 int count = 0;
 
 
 public ScatterBean(int position){
  this.position=position;
  
 }
 
 
 public String getValueFrom() {
  return valueFrom;
 }
 public void setValueFrom(String valueFrom) {
  
  this.valueFrom = valueFrom;
 }
 
 public String getName(){
  // Joins the two bounds with a dash, so bounds "10" and "20" give the label "10-20".
  return this.valueFrom+"-"+this.valueTill;
 }
 
 public String getValueTill() {
  return valueTill;
 }
 public void setValueTill(String valueTill) {
  this.valueTill = valueTill;
 }
 public String getValueCount() {
  // Reports the int count as text, not the valueCount string held by setValueCount.
  return ""+this.count;
 }
 public void setValueCount(String valueCount) {
  this.valueCount = valueCount;
  
 }
 public String getValuePercent() {
  return valuePercent;
 }
 public void setValuePercent(String valuePercent) {
  this.valuePercent = valuePercent;
 }
 public int getPosition() {
  return position;
 }
 public void setPosition(int position) {
  this.position = position;
 }


public int getCount() {
 return count;
}


public void setCount(int count) {
 this.count = count;
}
 
 
 
}
