/*
 * Sorts power values into equal-width value classes and hands them to JasperReports as ScatterBean
 * rows. The full constructor stores the span and class width, then builds the list at once through
 * createList, which caches it. create wraps that list in a JRBeanCollectionDataSource, or wraps a
 * random list from createTestList when the no-argument constructor was used. When no width is
 * given, getPart and getKomma derive one from the value range and adjust it once if the range
 * would give fewer than 7 or more than 14 classes.
 */
package frontoffice.Database.Reporting.Consulting.Scatter;

import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class ScatterSource extends ReportSource{

 
 ArrayList<ScatterBean> list = null;
 
 Map<String, Object> params = new HashMap<String, Object>();
 
 TimeValueInterface object = null;
 
 
 /**
  * When true, create builds random test rows instead of using real values.
  */
 boolean isTest = true;
 
 
 long reportFrom = 0;
 long reportTill = 0;
 
 String unit = "kW";
 
 /**
  * Class width. Values up to 0.01 make createList choose a width with getPart.
  */
 double rangePart = 0 ;
 
 public ScatterSource(){
  super(ScatterBean.class);
  isTest = true;
  
 }
 
 
 public ScatterSource(TimeValueInterface object, long reportFrom, long reportTill, double rangePart){
  super(ScatterBean.class);
  this.rangePart = rangePart;
  this.reportFrom = reportFrom;
  this.reportTill = reportTill;
  isTest = false;
  this.object = object;
  unit = object.getPowerUnit();
  
  try{
   // Filling the list here means later createList calls, including the one from ScatterPieChart,
   // return this cached list.
   createList();
  }catch (Exception e) {
   e.printStackTrace();
  }
  
  
 }
 @Override
 public JRDataSource create(JasperReport report) throws JRException {
  if (isTest){
   // The test list is rebuilt on every create call, so each report gets new random numbers.
   createTestList();
  }
  JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);
  return ret;
   }
 
 public void createTestList(){
  list = new ArrayList<ScatterBean>();
  
  ScatterBean p = null;
  double vFrom = 0;
  double vTill = 0;
  int vCount = 0;
  double vPercent = 0;
  double rest = 100d;
  for (int i=0; i<10; i++){
   vFrom = i*1000;
   vTill = (i+1)*1000;
   // Each share is a random part of what is left of 100, so the ten shares together stay below
   // 100. The count is the share times 200.
   vPercent= Math.random()*rest;
   rest = rest -vPercent;
   vCount= (int)(vPercent*200.0);
   
   p = new ScatterBean(i+1);
   
   p.setValueFrom(FOFormat.formatNumber(vFrom, 0));
   p.setValueTill(FOFormat.formatNumber(vTill, 0));
   p.setValueCount(FOFormat.formatNumber(vCount, 0));
   p.setValuePercent(FOFormat.formatNumber(vPercent, 0));
   list.add(p);
   
        }
  
  
 }

 public ArrayList<ScatterBean> createList() throws Exception{
  
  // Computes only on the first call. Later calls return the same list even if the fields have
  // changed since.
  if (list==null){
  
  list = new ArrayList<ScatterBean>();
  
  Debug.p("O1:");
  
  Calendar c = Calendar.getInstance();
  
  c = Calendar.getInstance();

  c.setTimeInMillis(reportFrom);
  // Moves the start back to midnight of the first day, in the default time zone. The end time is
  // used unchanged.
  c.set(Calendar.HOUR_OF_DAY, 0);
  c.set(Calendar.MINUTE, 0);
  c.set(Calendar.SECOND, 0);
  c.set(Calendar.MILLISECOND, 0);
  
  long from = c.getTimeInMillis();
  long till = reportTill;
  
  ScatterBean scatterBean = null;
  
  double maxValue = Double.MIN_VALUE;
  double minValue = Double.MAX_VALUE;
  
     
  ArrayList<TimeValue> valueList = object.powerTimeValues(from, till);
  
  for(TimeValue tv : valueList) {
   if (tv.getValue()< minValue){
    minValue = tv.getValue();
   }
   if (tv.getValue()> maxValue){
    maxValue = tv.getValue();   
         }
  }
  
  double range = maxValue - minValue;
  
  // A given width wins unless it is 0.01 or less. For example, rangePart 0 with range 1450 gives
  // getPart's width 100.
  double part = rangePart;
  
  if (part <= 0.01) {
         part = getPart(range);


 }
  
  double rest = 0;
  double min =0;
  
  // Starts the classes on a multiple of part, strictly below the smallest value. With width 10: 37
  // gives 30, 40 gives 30 (leaving an empty first class), and -37 gives -37 - (10 + -7) = -40,
  // since Java's % keeps the sign of the dividend.
  if (minValue >= 0){
   rest = minValue % part;
   if (rest ==0){
    rest = part;
   }
   min = minValue - rest;
  }else
   if (minValue < 0){
    min = minValue - (part+ (minValue % part));
     
   }
  
  int i =0;
  double vt = 0;
  int countGes= 0;
  // Classes [v, v + part) from min while v <= maxValue; positions run 1, 2, ... in creation order.
  for(double v = min; v<= maxValue; v+=part){
   vt = v + part;
   scatterBean = new ScatterBean(++i);
   // Whole-number bounds are printed without decimals, and all other bounds with one decimal.
   if (v == (int)v){
   scatterBean.setValueFrom(FOFormat.formatNumber(v, 0));
   scatterBean.setValueTill(FOFormat.formatNumber(vt, 0));
   } else{
    scatterBean.setValueFrom(FOFormat.formatNumber(v, 1));
      scatterBean.setValueTill(FOFormat.formatNumber(vt, 1));
    
   }
   
   // Each class scans all values. Because the interval is half-open, every value falls into at
   // most one class, and countGes ends up as the number of values classified.
   for(TimeValue tv : valueList) {
    if (tv.getValue() >= v && tv.getValue() < vt){
     scatterBean.setCount(scatterBean.getCount()+1);
     countGes++;
    }
   }
   list.add(scatterBean);
   
  }
  
  
  // Drops at most one empty class at each end, such as the empty first class that appears when the
  // minimum is itself a multiple of part.
  if (list.size()>0 && list.get(list.size()-1).getCount()==0 ){
   list.remove(list.size()-1);
  }
  if (list.size()>0 && list.get(0).getCount()==0 ){
   list.remove(0);
  }
  
  double percent = 0;
  for(ScatterBean b : list){
   // Shares are taken of all classified values. For example, 5 of 40 gives 12.5, formatted with
   // one decimal.
   percent = (double) b.getCount() /  (double) countGes *   100 ;
   b.setValuePercent(FOFormat.formatNumber(percent, 1));
  }
  
  
  
  }
  
  return list;
 }
 
 
 
 public static synchronized void sortByPosition( ArrayList<ScatterBean> list ){
  
  Comparator<ScatterBean> myComparator = new Comparator<ScatterBean>() {
   public int compare(ScatterBean o1, ScatterBean o2){
     // Sorts ascending by position. Positions are the small creation numbers set in createList, so
     // the subtraction stays in int range.
     return o1.getPosition()-o2.getPosition();
    }
   };
   
   Collections.sort(list, myComparator);
  
 }
 
 
 @Override
 public void dispose(JRDataSource dataSource) throws JRException {
  
 }
 
 @Override
 public Map<String, Object> getParams(){
  // Returns the map itself, so changes made by the caller show up in this source.
  return params;
 }
 public void setParams(Map<String, Object> params){
  this.params= params;
  
 }
 
 
 
 
 /**
  * Returns the decimal exponent of the absolute value of v.
  */
 public static synchronized int  getKomma( double v){
  int k = 0;
  
  if (v < 0){
    v = v * (-1d);
   }  
  
  // 1234 becomes 0.1234 with k 4, and 0.004 becomes 0.4 with k -2; zero and values from 0.1 to 1 give 0.
  if (v > 1.0){
    while (v > 1.0)
    {
     v = v / 10.0;
     k  ++;
    };
  }else
  if (v < 1.0 && v > 0){
   while (v < 0.1)
   {
    v = v * 10.0;
    k  --;
   };
  }
   
  return k;
  
  
  
 }
 
 /**
  * Chooses the width of a value class for the given range.
  */
 public static double getPart(double range){
  double part = 0;
  int k = getKomma(range);
  // After getKomma, myRange lies in (0.1, 1] for ranges above 1. For example, 1450 gives k 4 and
  // myRange 0.145.
  double myRange = range/ Math.pow((double)10, (double)k);
  double factor = 0;
  
  
  // The base width is a fraction of the range's power of ten. For example, 1450 has myRange 0.145,
  // which gives factor 0.01 and part 0.01 * 10^4 = 100, so count 14 needs no change.
  if (myRange <= 0.1){
   factor = 0.01;
  }else
   if (myRange <= 0.15){
    factor = 0.01;
  }else
   if (myRange <= 0.3){
    factor = 0.02;
  }else
   if (myRange <= 0.4){
    factor = 0.05; 
  }else
   if (myRange <= 0.5){
    factor = 0.05;
  }else
   if (myRange <= 0.6){
    factor = 0.05; 
  }else
   if (myRange <= 0.7){
    factor = 0.05;
  }else
   if (myRange <=0.8){
    factor = 0.05;
  }else
   if (myRange <= 0.9){
    factor = 0.05;
   }
  else{
   factor = 0.1;
   
  }
  part= factor *  Math.pow(10d, k);
         int count = (int)(range/part);
         // Too few classes makes the width smaller. For example, range 320 has factor 0.05 and
         // part 50, giving count 6; the factor becomes 0.025, so part 25 and count 12. A range of
         // 0 gives part 0.01, then 0.005.
         if (count< 7){
          Debug.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Count:"+count+" factor1:"+factor);
          // The exact == tests work because factor only ever holds these literal values.
          if (factor ==  0.01){
          factor = 0.005;
          }else
           if (factor ==    0.02){
          factor = 0.01;
         }else
          if (factor  ==  0.05){
          factor = 0.025;
         }else
         if (factor  == 0.1){
          factor = 0.05;
          }
         part= factor *  Math.pow((double)10, (double)k);
  }else
  if (count> 14 ){
   Debug.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Count:"+count+" factor1:"+factor);
   if (factor ==  0.01){
    factor = 0.02;
   }else
   if (factor ==    0.02){
    factor = 0.05;
   }else
   if (factor  ==  0.05){
    factor = 0.1;
   } else
   if (factor  == 0.1){
    factor = 0.2;
   }
   Debug.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Count:"+count+" factor2:"+factor);
   part= factor *  Math.pow((double)10, (double)k);
          
  }

  return part;
 }
 
 
 

 
 
 
 
 
 
 /**
  * Runs getPart and the createList start-point logic on random ranges between about 0 and 2000 and
  * prints the results. It ends the JVM as soon as a class count falls below 6 or above 15.
  */
 public static void main(String[] args) {
  
  double minValue= 0;
  double maxValue = 0;
  double min = 0;
  double rest =0;
  
  double range = 0;
  
  double part = 0;
  int count = 0;
  int x = 0;
  
  do{
   
   for (int i=0 ;i<10; i++){
    minValue = FOFormat.round(Math.random()*500d, 2);
    maxValue = FOFormat.round(500d + Math.random()*1500d, 2);
    
    range = FOFormat.round(maxValue - minValue, 2);
    
    part = getPart(range);
    
    
    
    if (minValue >=0){
     rest = minValue % part;
     if (rest ==0){
      rest = part;
     }
     min = minValue - rest;
    }else
     if (minValue < 0){
      min = minValue - (part+ (minValue % part));
     }
    
    
    
    count = (int)(range/part);
    Debug.println(x+" Range "+range+" count:"+count+" minValue:"+minValue+" min:"+min+"Part:"+part+"  Komma: "+getKomma(range));
    if ((count <6 )||( count >15)){
     System.exit(0);
     break;
    }
    
    
        
   }
  
  }while(x++ < 100);
    
 }
 
 
 public String getUnit() {
  return unit;
 }
 public void setUnit(String unit) {
  this.unit = unit;
 }
 
 
}
