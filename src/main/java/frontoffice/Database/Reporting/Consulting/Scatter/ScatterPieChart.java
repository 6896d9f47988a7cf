/*
 * Shows a JFreeChart pie of the value classes from a ScatterSource, one slice per ScatterBean,
 * sized by its count and labelled with its range and percentage. The constructor gets the list
 * from createList, builds the dataset and then the chart, and only then wraps the chart in a
 * ChartPanel. Slice colours come from getColor, which cycles through 13 colours.
 */
package frontoffice.Database.Reporting.Consulting.Scatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PieLabelLinkStyle;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

public class ScatterPieChart  extends JPanel {
 
 private static final long serialVersionUID = 4405883843825114978L;
 
 JFreeChart jfreechart= null;
  
    JPanel  chartpanel = null;
 
 ArrayList<ScatterBean> myList = null;
 
 ScatterSource isoBarChartSource = null;
 
 Font font = new Font("SansSerif ", Font.BOLD, 18);
 
 
 public ScatterPieChart(ScatterSource isoBarChartSource){
  this.isoBarChartSource = isoBarChartSource;
  // An exception from createList is printed and not rethrown, so construction continues.
  try{
   myList = isoBarChartSource.createList();
  }catch (Exception e) {
   e.printStackTrace();
  }
  DefaultPieDataset  categoryDataset = createDataset();
   createChart(categoryDataset);
   chartpanel = new ChartPanel(jfreechart);
   this.add(chartpanel, BorderLayout.CENTER);
   
  }
 
 boolean allColorsEqual = true;
 Color oldColor  = null;
    private DefaultPieDataset createDataset() {
    
     DefaultPieDataset dataset = new DefaultPieDataset();
     for(ScatterBean v: myList){
      try{
    
    // The label plus percent is the dataset key. For example, "10-20 [25.0%]" for a bean with
    // count 5. Two beans with the same label and percent would share one key, and the later value
    // overwrites the earlier.
    dataset.setValue(v.getName()+" ["+v.getValuePercent()+"%]",v.getCount());
    
      }catch (Exception e) {
    e.printStackTrace();
   }
     }

    
     return dataset;
 
    }
    
    
    
 private void createChart(DefaultPieDataset dataset) {
     jfreechart = ChartFactory.createPieChart("",dataset,false,true,false);
     
     
     PiePlot plot = (PiePlot)jfreechart.getPlot();
     
     plot.setStartAngle(270);
     plot.setBackgroundPaint( Color.white);
     plot.setLabelBackgroundPaint(Color.white);
    plot.setLabelOutlinePaint(Color.white);
     
    
    int i = 0;
     
     for(ScatterBean v: myList){
      
      // The first argument is evaluated before getColor, so it receives the old i while getColor
      // receives the incremented one. Index 0 is paired with getColor(1), which is yellow.
      plot.setSectionPaint(i++,getColor(i));
     }
     // Draws the slices half transparent.
     plot.setForegroundAlpha((float)0.5);
     Font font = new Font("Arial", Font.BOLD, 13);
     plot.setLabelFont(font);
     jfreechart.setBorderVisible(false);
     
     plot.setShadowPaint(Color.white);
     plot.setLabelShadowPaint(Color.white);
     plot.setOutlinePaint(Color.white);
     
     plot.setInteriorGap(0.02);
     // Caps the label width at 0.2 of the plot width.
     plot.setMaximumLabelWidth(0.2);
 plot.setLabelLinkStyle(PieLabelLinkStyle.STANDARD);
    
  }
 
 
    
    public Color getColor(int i){
     Color ret = Color.yellow;
  // Colours repeat every 13 indices, so 14 gives 1 and yellow. A negative i gives a negative
  // remainder, matches no case and keeps yellow.
  int x = i%13;
  
  switch (x){
  case 0: ret = Color.orange;     
   break;
  case 1:ret = Color.yellow;   
   break;
  case 2:ret = Color.red;      
   break;   
  case 3:ret = Color.green;      
   break;
  case 4: ret = new Color(226, 105, 12);      
   break;  
  case 5:ret = Color.blue;      
   break;
  case 6: ret = Color.cyan;      
   break;
  case 7: ret = Color.magenta;      
   break;
  case 8: ret = Color.lightGray;      
   break;
  case 9: ret = Color.pink;      
   break;
  case 10: ret = Color.gray;      
   break;
  case 11: ret = new Color(191,205,219 );            
   break;
  case 12: ret = new Color(224,96,28 );            
   break;
  
  }
  
  
  return ret;
 
    }
 
    /**
     * Return a buffered image of the chart.
     * @param w
     * @param h
     * Pixel
     * @return Image
     */

    public BufferedImage  getChart(int w, int h){
      
  java.awt.image.BufferedImage img = jfreechart.createBufferedImage(w,h);

  return img;
    }
    
    

}
