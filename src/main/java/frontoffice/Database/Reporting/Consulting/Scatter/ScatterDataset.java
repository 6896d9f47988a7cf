/*
 * Provides a single-series XY dataset for JFreeChart, backed by two maps keyed by item index, one
 * for x and one for y. getItemCount is the number of x keys, so callers must set x and y for the
 * same consecutive indices starting at 0. getX and getY ignore the series argument.
 */
package frontoffice.Database.Reporting.Consulting.Scatter;

import java.util.HashMap;

import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.XYDataset;

public class ScatterDataset  extends  AbstractXYDataset implements XYDataset {

 HashMap<Integer, Double> mapX = new HashMap<Integer, Double>();
HashMap<Integer, Double> mapY = new HashMap<Integer, Double>();

  public ScatterDataset() {
  
   }

  public void setX(int item, double value) {
      mapX.put(item, value);
  }
  
  public void setY(int item, double value) {
      mapY.put(item, value);
  }

  public Number getX(int series, int item) {
      return   mapX.get(item);
  }

  public Number getY(int series, int item) {
      return  mapY.get(item);
  }

  public int getSeriesCount() {
      return 1;
  }

  public Comparable getSeriesKey(int series) {
      return "Series1";
  }

  public int getItemCount(int series) {
     return mapX.keySet().size();
  }



}
