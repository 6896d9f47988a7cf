/*
 * The ISO_BAR_CHART view kind, listed by UserViewType.list under the name "Verbraucher Ranking",
 * with source bounds 2 and 10.
 */
package frontoffice.Database.User;

import frontoffice.Database.DBFactory;

public class UvtISOBarChart extends UserViewType {

  public UvtISOBarChart(DBFactory factory) throws Exception {
    super(factory);
  }

  public int getType() {
    return ISO_BAR_CHART;
  } // getType

  public String getName() {
    return "Verbraucher Ranking";
  } // getName
  
  public int getMinSourceCount() {
  	return 2;
  }
  
  public int getMaxSourceCount() {
    return 10;
  }
  
} // UvtISOBarChart
