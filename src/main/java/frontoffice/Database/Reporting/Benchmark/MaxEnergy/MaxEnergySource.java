package frontoffice.Database.Reporting.Benchmark.MaxEnergy;

import frontoffice.Database.Curve.Curve;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.Ratio;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;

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

/**
 * JasperReports Datasource for the benchmark MaxEnergy Report.
 */
public class MaxEnergySource extends ReportSource
{
  // holds the values as MaxEnergyBeans
  ArrayList<MaxEnergyBean> list = null;

  // Holds the image and fields for the Jasper Report
  Map<String, Object> params = new HashMap<String, Object>();

  // A datetime long value with the start date
  long reportFrom = 0;
  // A datetime long with the end date.
  long reportTill = 0;
  // Flag to make a report with fixed test values.
  boolean isTest = true;

  // A list of the structure data sources to compare
  ArrayList<StructureDataSource> objectList = null;

  /** the cost per square meter formatted for output. */
  public String kostenFlaecheAVG = null;
  /** the cost per square meter as a numeric value. */
  double kostenFlaecheDoubleAVG = 0;
  
  /** the cost per staff formatted for output. */
  public String kostenMAAVG = null;
  /** the cost per staff as a numeric value. */
  double kostenMADoubleAVG = 0;

  /** the number of slots above the monitor curve formatted for output. */
  public String summeAlarmeAVG = null;
  /** the number of slots above the monitor curve as a numeric value. */
  double summeAlarmeDoubleAVG = 0;

  /** the cost per hour open formatted for output. */
  public String kostenStundeAVG = null;
  /** the cost per hour open as a numeric value. */
  double kostenStundeDoubleAVG = 0;
  
  /**
   * Constructor for the design mode
   */
  public MaxEnergySource()
  {
    // Design mode: isTest makes create() and list() serve the fixed rows from createTestList
    // instead of reading the database.
    super(MaxEnergyBean.class);
    isTest = true;
  }

  /**
   * The rows and the four AVG strings are computed here. Callers can read the AVG getters right
   * after construction, before create() is called. Any exception is only printed.
   */
  public MaxEnergySource( ArrayList<StructureDataSource> objectList, long reportFrom, long reportTill)
  {
    super(MaxEnergyBean.class);

    this.reportFrom = reportFrom;
    this.reportTill = reportTill;
    this.isTest = false;
    this.objectList = objectList;
    try
    {
      createList();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      list = null;
    }
  }

  /**
   * refer to ReportSource for details.
   */
  public JRDataSource create(JasperReport report) throws JRException
  {
    // createTestList builds rows only while list is still null, so repeated calls keep the first
    // test list.
    if (isTest)
      createTestList();
    
    JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);
    return ret;
  }

  /**
   * Creates fake test data for design.
   * @return An ArrayList of MaxEnergyBeans
   */
  public ArrayList<MaxEnergyBean> createTestList()
  {
    if (list == null)
    {
      list = new ArrayList<MaxEnergyBean>();
      
      // the Beam we building...
      MaxEnergyBean p = null;
      for (int i=1;i<=10;i++)      
      {
        // With i=1 the row is 69, 18, 14, 11. With i=10 it is 87, 27, 5, 20.
        p = new MaxEnergyBean("Kino "+i,67+i*2,17+i,15-i,10+i);
        list.add(p);
      }
      
      // set values of the "total" row.
      kostenFlaecheAVG = "42€/m²";
      // The total row uses fixed strings, not values derived from the ten test rows.
      kostenMAAVG = "12€/MA";
      summeAlarmeAVG = "10";
      kostenStundeAVG = "11€/h";
      
      sortByKostenFlaeche(list);
    }
    return list;
  }
  
  /**
   * Retrieve values from DB drop it into a list of rows.
   * 
   * @return the loaded list
   * @throws Exception to be able to throw Exeptions to the Thread
   */
  public ArrayList<MaxEnergyBean> list() throws Exception
  {
    if (isTest)
      return createTestList();
    else
      return createList();
  }

  /**
   * Retrieve values from DB drop it into a list of rows.
   * 
   * @return the loaded list
   * @throws Exception to be able to throw Exeptions to the Thread
   */
  public ArrayList<MaxEnergyBean> createList() throws Exception
  {
    // The list is built once. Later calls return the cached rows, even if reportFrom, reportTill
    // or objectList change afterwards.
    if (list == null)
    {
      list = new ArrayList<MaxEnergyBean>();

      // the Beam we are building...
      MaxEnergyBean cymBean = null;
        
      new HashMap<String, Object>();

      Debug.p("From: " + Toolbox.getTimeString(reportFrom) + " " + Toolbox.getTimeString(reportTill));
      // other vars
      double ratioFlaeche = 0;
      double ratioMA = 0;
      double ratioStunden = 0;
      double ratioKosten = 0;
      double verbrauch = 0;
      double kostenFlaeche = 0;
      double kostenMA = 0;
      double summeAlarme = 0;
      double kostenStunde = 0;
      
      Calendar cf = Calendar.getInstance();
      cf.setTimeInMillis(reportFrom);
      Calendar ct = Calendar.getInstance();
      ct.setTimeInMillis(reportTill);
      // Days on the local clock, with fractions: a span of 36 hours gives 1.5, March 1 to April 1
      // gives 31 although the clock change makes it an hour short.
      double days = (reportTill + ct.get(Calendar.DST_OFFSET) - reportFrom - cf.get(Calendar.DST_OFFSET)) / (1000.0*60*60*24);
      Debug.p("Days:" + days);

      Structure structure = null;

      ArrayList<TimeValue> hourValues = null;
      ArrayList<TimeValue> monitorValues = null;
      HashMap<Long, Double> valueMap = new HashMap<Long, Double>();
      Curve curve = null;
      Double mValue = null;

      // Iterate over the structure data sources
      for ( StructureDataSource source : objectList)
      {
        // reset
        summeAlarme = 0;
        
        // get structure
        structure = source.getStructure();
          
        // Get Ratios
        ratioFlaeche = structure.getStructureRatioRel(Ratio.TYPE_AREA_SIZE).getValue(reportTill);
        // All ratios are read at reportTill, not over the period. A change within the period is
        // not reflected.
        ratioMA = structure.getStructureRatioRel(Ratio.TYPE_STAFF_COUNT).getValue(reportTill);
        ratioStunden = structure.getStructureRatioRel(Ratio.TYPE_OPEN_HOURS).getValue(reportTill);
        ratioKosten = structure.getStructureRatioRel(Ratio.TYPE_COST_PER_KWH).getValue(reportTill);

        //get sum of this tuple between reportFrom and reportTill
        verbrauch = source.getSum(reportFrom, reportTill);
          
        // Example: verbrauch 5000, area 250 and cost 0.2 give 5000 / 250 * 0.2 = 4. With 10 open
        // hours and 30 days, kostenStunde is 5000 / 10 / 30 * 0.2 ≈ 3.33.
        kostenFlaeche = verbrauch / ratioFlaeche * ratioKosten;
        kostenMA = verbrauch / ratioMA * ratioKosten;
        kostenStunde = verbrauch / ratioStunden / days * ratioKosten;
        
        // get AlarmeCurve
        curve = source.getMonitorCurve();

        // get curve and count...
        if (curve != null)
        {
          hourValues = source.timeValues(60*60,reportFrom,reportTill);
          monitorValues = curve.timeValues(60*60, reportFrom, reportTill);
        
          // build map of monitor values
          valueMap.clear();
          for (TimeValue v : monitorValues)
          {
            // The key is rounded to 15 minutes, so hourly source values and monitor values line up
            // even if their timestamps differ slightly.
            valueMap.put(v.round15Min(), v.getCorrectedValue());
          }

          // count...
          for(TimeValue vt : hourValues)  
          {
            // Only strictly higher values count. An hour with no monitor value never counts as an
            // alarm.
            mValue = valueMap.get(vt.round15Min());
            
            // add one if energy value > monitor value
            if ((mValue != null)&&(vt.getCorrectedValue() > mValue))
            {
              summeAlarme+=1 ;
            }
          }  
        }
        
        // create and add list-entry
        cymBean = new MaxEnergyBean(structure.getName(), kostenFlaeche, kostenMA, summeAlarme, kostenStunde);
        list.add(cymBean);
      }

      // sort
      sortByKostenFlaeche(list);

      // reduce list to show only 10 entries
      while (list.size()> 10)
      {
        // This runs after the sort, so it keeps the ten rows with the highest cost per square
        // meter. The averages below cover only these rows.
        list.remove(list.size()-1);
      }

      // set...
      double kostenFlaecheDoubleAVG = 0;
      double kostenMADoubleAVG = 0;
      double summeAlarmeDoubleAVG = 0;
      double kostenStundeDoubleAVG = 0;

      double kostenFlaecheDoubleSUM = 0;
      double kostenMADoubleSUM = 0;
      double summeAlarmeDoubleSUM = 0;
      double kostenStundeDoubleSUM = 0;
      
      // We use a new loop here.... The JasperSource will use a loop which needs
      // the whole list so we just compute between this two Iterates...
      for (MaxEnergyBean b : list)
      {
        kostenFlaecheDoubleSUM+=b.getKostenFlaecheDouble();
        kostenMADoubleSUM+=b.getKostenMADouble();
        summeAlarmeDoubleSUM+=b.getSummeAlarmeDouble();
        kostenStundeDoubleSUM+=b.getKostenStundeDouble();
      }

      // These averages are taken over the trimmed list. With 12 structures, only the top 10 enter
      // the sum.
      kostenFlaecheDoubleAVG = kostenFlaecheDoubleSUM / list.size();
      kostenMADoubleAVG = kostenMADoubleSUM / list.size();
      summeAlarmeDoubleAVG = summeAlarmeDoubleSUM / list.size();
      kostenStundeDoubleAVG = kostenStundeDoubleSUM / list.size();

      // set values of the "total" row.
      kostenFlaecheAVG = FOFormat.formatNumber(kostenFlaecheDoubleAVG,2)+" €/m²";
      kostenMAAVG = FOFormat.formatNumber(kostenMADoubleAVG,2)+" €/MA";
      summeAlarmeAVG = FOFormat.formatNumber(summeAlarmeDoubleAVG,2);
      kostenStundeAVG = FOFormat.formatNumber(kostenStundeDoubleAVG,2)+" €/h";
      
    }
    return list;
  }

  /**
   * an static method to sort a list by it's cost/m2 value, highest first.
   * @param list to be sorted.
   */
  public static synchronized void sortByKostenFlaeche( ArrayList<MaxEnergyBean> list)
  {
    // Highest first: o1 with the lower value returns 1. Equal values return 0, and
    // Collections.sort is stable, so tied rows keep their input order. A NaN difference also
    // returns 0.
    Comparator<MaxEnergyBean> myComparator = new Comparator<MaxEnergyBean>() {
      public int compare(MaxEnergyBean o1, MaxEnergyBean o2)
      {
        double diff = o1.getKostenFlaecheDouble()-o2.getKostenFlaecheDouble();
        int ret=0;
        if (diff<0)
          ret=1;
        else
        if (diff>0)
          ret=-1;
        return ret;
      }
    };
    Collections.sort(list, myComparator);
  }
  
  public void dispose(JRDataSource dataSource) throws JRException
  {}

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, Object> getParams()
  {
    return params;
  }

  /**
   * @param params the parameters for the Jasper Report
   */
  public void setParams(Map<String, Object> params)
  {
    this.params = params;
  }

  
  /**
   * @return The cost per square meter formatted string
   */
  public String getKostenFlaecheAVG()
  {
    return this.kostenFlaecheAVG;
  }

  /**
   * @param kostenFlaecheAVG The cost per square meter formatted string
   */
  public void setKostenFlaecheAVG(String kostenFlaecheAVG)
  {
    this.kostenFlaecheAVG = kostenFlaecheAVG;
  }
  
  /**
   * @return The cost per staff member formatted string
   */
  public String getKostenMAAVG()
  {
    return this.kostenMAAVG;
  }

  /**
   * @param kostenMAAVG The cost per staff member formatted string
   */
  public void setKostenMAAVG(String kostenMAAVG)
  {
    this.kostenMAAVG = kostenMAAVG;
  }
  
  
  /**
   * @return the sum of alarms formatted
   */
  public String getSummeAlarmeAVG()
  {
    return this.summeAlarmeAVG;
  }

  /**
   * @param nrAlarmeAVG set the sum of alarms formatted.
   */
  public void setSummeAlarmeAVG(String nrAlarmeAVG)
  {
    this.summeAlarmeAVG = nrAlarmeAVG;
  }

  /**
   * @return The cost per hour formatted.
   */
  public String getKostenStundeAVG()
  {
    return this.kostenStundeAVG;
  }

  /**
   * @param kostenStundeAVG set the cost per hour avg formatted.
   */
  public void setKostenStundeAVG(String kostenStundeAVG)
  {
    this.kostenStundeAVG = kostenStundeAVG;
  }
}
