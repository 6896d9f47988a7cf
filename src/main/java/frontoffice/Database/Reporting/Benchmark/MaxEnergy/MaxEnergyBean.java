package frontoffice.Database.Reporting.Benchmark.MaxEnergy;

import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;

/**
 * This class stores the values for one of the rows in the MaxEnergy Report.
 */
public class MaxEnergyBean
{
  /** The name of the structure. */
  public String filiale = null;

  /** the cost per square meter formatted for output. */
  public String kostenFlaeche = null;
  /** the cost per square meter as a numeric value. */
  double kostenFlaecheDouble = 0;
  
  /** the cost per staff formatted for output. */
  public String kostenMA = null;
  /** the cost per staff as a numeric value. */
  double kostenMADouble = 0;

  /** the number of slots above the monitor curve formatted for output. */
  public String summeAlarme = null;
  /** the number of slots above the monitor curve as a numeric value. */
  double summeAlarmeDouble = 0;

  /** the cost per hour open formatted for output. */
  public String kostenStunde = null;
  /** the cost per hour open as a numeric value. */
  double kostenStundeDouble = 0;

  /**
   * Only the name is set here. The formatted strings stay null, and the string getters pass them
   * through Toolbox.nvl. The numeric values stay 0.
   */
  public MaxEnergyBean(String kFiliale)
  {
    this.filiale = kFiliale;
  }
  
  /**
   * Creates a row with all values and their formatted strings.
   * @param kFiliale
   * @param kFlaeche
   * @param kMa
   * @param summeAlarme
   * @param kStunde
   */
  public MaxEnergyBean(String kFiliale, double kFlaeche, double kMa, double summeAlarme,double kStunde)
  {
    // The doubles are kept beside the strings because sorting and averaging in MaxEnergySource
    // read the numeric values, never the formatted text.
    this.filiale = kFiliale;
    this.kostenFlaecheDouble = kFlaeche;
    this.kostenMADouble = kMa;
    this.summeAlarmeDouble = summeAlarme;
    this.kostenStundeDouble = kStunde;
    
    // initialize strings with formatted values
    this.kostenFlaeche = FOFormat.formatNumber(kFlaeche);
    // These strings carry no unit suffix, unlike the average strings that MaxEnergySource builds
    // for the total row.
    this.kostenMA = FOFormat.formatNumber(kMa);
    this.summeAlarme = FOFormat.formatNumber(summeAlarme);
    this.kostenStunde = FOFormat.formatNumber(kStunde);
  }

  /**
   * @return The filiale
   */
  public String getFiliale()
  {
    return filiale;
  }
  /**
   * if all fields in the bean should be reinitialized...
   * @param filiale The new name
   */
  public void setFiliale(String filiale)
  {
    this.filiale = filiale;
  }
  /**
   * @return The formatted string for the cost per square meter.
   */
  public String getKostenFlaeche()
  {
    // The string getters go through Toolbox.nvl. getFiliale returns the raw field instead.
    return Toolbox.nvl(kostenFlaeche);
  }

  /**
   * @param kostenFlaeche to set
   */
  public void setKostenFlaeche(String kostenFlaeche)
  {
    // The string and double setters are independent. Setting one never updates the other, so
    // callers must keep both in step themselves.
    this.kostenFlaeche = kostenFlaeche;
  }
  
  /**
   * @return The cost per square meter as nummeric value.
   */
  public double getKostenFlaecheDouble()
  {
    return kostenFlaecheDouble;
  }

  /**
   * @param kostenFlaecheDouble to set
   */
  public void setKostenFlaecheDouble(double kostenFlaecheDouble)
  {
    this.kostenFlaecheDouble = kostenFlaecheDouble;
  }
  
  /**
   * @return The cost per staff member as formatted string.
   */
  public String getKostenMA()
  {
    return Toolbox.nvl(kostenMA);
  }

  /**
   * @param kostenMA to set
   */
  public void setKostenMA(String kostenMA)
  {
    this.kostenMA = kostenMA;
  }
  
  /**
   * @return The cost per staff member as numeric value.
   */
  public double getKostenMADouble()
  {
    return kostenMADouble;
  }
  
  /**
   * @param kostenMADouble to set
   */
  public void setKostenMADouble(double kostenMADouble)
  {
    this.kostenMADouble = kostenMADouble;
  }
  /**
   * @return The number of alarms formatted
   */
  public String getSummeAlarme()
  {
    return Toolbox.nvl(summeAlarme);
  }
  /**
   * @param summeAlarme to set
   */
  public void setSummeAlarme(String summeAlarme)
  {
    this.summeAlarme = summeAlarme;
  }
  /**
   * @return The number of alarms as numeric value
   */
  public double getSummeAlarmeDouble()
  {
    return summeAlarmeDouble;
  }
  /**
   * @param summeAlarme The number of alarmes counted
   */
  public void setSummeAlarmeDouble(double summeAlarme)
  {
    this.summeAlarmeDouble = summeAlarme;
  }

  /**
   * @return The cost per hour formatted
   */
  public String getKostenStunde()
  {
    return Toolbox.nvl(kostenStunde);
  }

  /**
   * @param kostenStunde The cost per hour formatted
   */
  public void setKostenStunde(String kostenStunde)
  {
    this.kostenStunde = kostenStunde;
  }

  /**
   * @return The cost per hour as numeric value
   */
  public double getKostenStundeDouble()
  {
    return kostenStundeDouble;
  }

  /**
   * @param kostenStundeDouble The cost per hour as numeric value
   */
  public void setKostenStundeDouble(double kostenStundeDouble)
  {
    this.kostenStundeDouble = kostenStundeDouble;
  }
}
