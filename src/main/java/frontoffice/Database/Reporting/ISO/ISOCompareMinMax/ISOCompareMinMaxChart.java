/*
 * Builds a Swing panel holding a line chart of several series of time values, drawn against a
 * lower and an upper limit taken from its source. The constructor asks the source for its lists
 * and turns each list into one series of a category dataset, with categories labelled by getText.
 * It then styles the chart and draws horizontal Min and Max markers. createDataset must run before
 * createChart, because it fills the shared min, max and maxLength fields that set the value axis
 * range and the tick font. The finished chart is kept in jfreechart, shown through a ChartPanel
 * and also available as an image.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareMinMax;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.LengthAdjustmentType;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYDataset;

public class ISOCompareMinMaxChart extends JPanel {

	private static final long serialVersionUID = 4405883843825114978L;
	
	JFreeChart jfreechart = null;
	JPanel chartpanel = null;
	/**
	 * Filled from the source's createList but not read by the chart code; every series comes from
	 * dataLists() instead.
	 */
	ArrayList<ISOCompareMinMaxChartBean>myList = null;
	ISOCompareMinMaxChartSource isoBarChartSource = null;
	long from = 0;
	long till  = 0;
	Font font = new Font("SansSerif ",Font.BOLD,12);
	String intervall = null;
	/**
	 * Point count of the longest series; createChart switches to a smaller category label font
	 * when it is above 20.
	 */
	int maxLength = 0;
	/**
	 * Running extremes over all values and both limits. Because max starts at 0, the computed top
	 * is never below zero.
	 */
	double min = Double.MAX_VALUE;
	double max = 0;
	
	
  public ISOCompareMinMaxChart(ISOCompareMinMaxChartSource isoBarChartSource) {
      super();
      this.isoBarChartSource=isoBarChartSource;
      // A failing createList is only printed; construction still goes on and builds the chart from
      // dataLists().
      try {
			myList=isoBarChartSource.createList();
		} catch (Exception e) {

			e.printStackTrace();
		}
      this.intervall = isoBarChartSource.getIntervall();
      // Must come before createChart, which reads the min, max and maxLength values this step
      // computes.
      CategoryDataset dataset = createDataset();
      createChart(dataset);
      chartpanel = new ChartPanel(jfreechart);
      
      this.add(chartpanel,BorderLayout.CENTER);

  }

  private CategoryDataset createDataset() {
      DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      String series  = null;
      int i=0;
      int time = 0;
      int minTime=999999;
      int maxTime=0;
      
      // Each list becomes one series, named by getName with the list's position, and that position
      // is the series index that createChart later styles.
      for(ArrayList<TimeValue>list : isoBarChartSource.dataLists()){
      //Archivnamen
      series=isoBarChartSource.getName(i);
      if(maxLength <list.size()) maxLength=list.size();
      
      for (TimeValue t : list) {
    	  time=(int)t.getTime();
          // The category key is the period label of the time, so points from different series with
          // the same label share one x position. A second value for the same series and label
          // replaces the first in a DefaultCategoryDataset.
          dataset.addValue(t.getCorrectedValue(), series, getText(time) );
          if (t.getCorrectedValue() < min) min=t.getCorrectedValue();
          if (t.getCorrectedValue() > max) max=t.getCorrectedValue();
          
          if(time <minTime) minTime=time;
          if(time >maxTime) maxTime=time;
      }
      
    	
    i++;  
      }
      
      // Widens the extremes to include both limits, so the Min and Max markers stay inside the
      // padded axis range.
      if(isoBarChartSource.getMinValue() < min)min=isoBarChartSource.getMinValue();
      if(isoBarChartSource.getMaxValue() > max)max=isoBarChartSource.getMaxValue();
     
      
      return dataset;
  }

  /**
   * Turns a time number into an axis label chosen by the source's period in seconds. For example,
   * period 3600 and time 7 give the hour "07". Any other period leaves the plain number, such as
   * "7".
   */
  public String getText(int time) {
      String ret=""+time;
      // The calendar starts at the current date and time, and only the one field is changed; for a
      // month the day is set to 1 first, so a short month does not roll over.
      Calendar c = Calendar.getInstance();
      
      if(isoBarChartSource.getPeriod() == 3600){
        c.set(Calendar.HOUR_OF_DAY, time);
        ret = Toolbox.getTimeString("HH", c.getTime());
    	  
       }
      else if(isoBarChartSource.getPeriod()== 86400){
    	  // Calendar counts days of the week from 1 for Sunday, so time 2 gives a Monday label.
    	  c.set(Calendar.DAY_OF_WEEK,time);
    	  ret=Toolbox.getTimeString("EEE",c.getTime()); 
       }
        
      else if(isoBarChartSource.getPeriod()== 604800){ 
    	  ret=new StringBuilder("Woche ").append(time).toString();
       }
      else if(isoBarChartSource.getPeriod()== 2592000){
    	  c.set(Calendar.DAY_OF_MONTH,1);
    	  // Calendar months are zero-based, so time 0 gives January's short name and time 11 gives
    	  // December's.
    	  c.set(Calendar.MONTH,time);
    	  ret=Toolbox.getTimeString("MMM",c.getTime()); 
      	  Debug.p(new StringBuilder("Time:").append(time).append(" ret:").append(ret).toString());
      }
      return ret;
  }

  private JFreeChart createChart(CategoryDataset dataset) {
        String yLabel = isoBarChartSource.getYLabel();
        // With no y label from the source, the unit is shown instead.
        if(yLabel==null) yLabel=isoBarChartSource.getUnit();
        jfreechart = ChartFactory.createLineChart(null, intervall,yLabel,dataset,PlotOrientation.VERTICAL, true, true, false);
        
        jfreechart.setBackgroundPaint(Color.white);
        CategoryPlot plot =  jfreechart.getCategoryPlot();
        plot.setBackgroundPaint(Color.white);
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        plot.setBackgroundPaint(Color.white);
        plot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
        // Only the first three series get colours from the source; any further series keep the
        // renderer's default paints.
        plot.getRenderer().setSeriesPaint(0, isoBarChartSource.getColor1());
        plot.getRenderer().setSeriesPaint(1, isoBarChartSource.getColor2());
        plot.getRenderer().setSeriesPaint(2, isoBarChartSource.getColor3());

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Auto range is turned off so the padded range set below holds. When all values and limits
        // are equal, the range is not set here.
        rangeAxis.setAutoRange(false);
  
        double range=Math.abs(max-min);
        // Pads the range by 10% of the span on each side. For example, min 20 and max 80 give a
        // span of 60 and an axis from 14 to 86. Without a span the range stays as it is.
        if(range > 0)
            rangeAxis.setRange(min-(range *0.10), max+(range*0.10));
                
        
        
        LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
        renderer.setDefaultShapesVisible(true);
        renderer.setDrawOutlines(true);
        renderer.setUseFillPaint(true);
        renderer.setDefaultFillPaint(Color.white);
        int i=0;
        // Uses the same list order as createDataset, so stroke index i matches the series built
        // from list i.
        for(ArrayList<TimeValue>list : isoBarChartSource.dataLists()){
        	  renderer.setSeriesOutlineStroke(i, new BasicStroke(5.0f));  
              renderer.setSeriesStroke(i, new BasicStroke(3.0f));       
              i++;  
            }
        
        // Horizontal line at the source's lower limit, labelled above its left end; the Max marker
        // below is styled the same way.
        Marker threshold = new ValueMarker(isoBarChartSource.getMinValue());
	    threshold.setLabelOffsetType(LengthAdjustmentType.EXPAND);
	    threshold.setPaint(Color.black);
	    threshold.setStroke(new BasicStroke(2.0f));
	    threshold.setLabel("Min");
	    threshold.setLabelFont(new Font("SansSerif",Font.PLAIN,11));
	    threshold.setLabelPaint(Color.black);
	    threshold.setLabelAnchor(RectangleAnchor.TOP_LEFT);
	    threshold.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);
	    plot.addRangeMarker(threshold);
	    
	    Marker t = new ValueMarker(isoBarChartSource.getMaxValue());
	    t.setLabelOffsetType(LengthAdjustmentType.EXPAND);
	    t.setPaint(Color.black);
	    t.setStroke(new BasicStroke(2.0f));
	    t.setLabel("Max");
	    t.setLabelFont(new Font("SansSerif",Font.PLAIN,11));
	    t.setLabelPaint(Color.black);
	    t.setLabelAnchor(RectangleAnchor.TOP_LEFT);
	    t.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);
	    plot.addRangeMarker(t);
        
       
        //Schriftart der Achsenbeschriftung
        
        Font font2 = new Font("SansSerif ",Font.BOLD,10);
        // More than 20 points in the longest series gives a 10-point category label font, which
        // leaves room for the labels.
        if(maxLength >20) plot.getDomainAxis().setTickLabelFont(font2);
        else plot.getDomainAxis().setTickLabelFont(font); 
          
        
        plot.getRangeAxis().setTickLabelFont(font); 
        plot.getRangeAxis().setLabelPaint(Color.black);
        plot.getDomainAxis().setLabelPaint(Color.black);
        
        renderer.setDefaultItemLabelFont(font);
        renderer.setDefaultLegendTextFont(font);
        renderer.setDefaultItemLabelFont(font); 
        
        
        return jfreechart;
    }
    
    /**
     * XY variant with a numeric time axis, whose auto range may exclude zero. The constructor
     * builds its chart through createChart instead, and calling this replaces jfreechart.
     */
    private JFreeChart createChart1(XYDataset dataset){
    	  
        jfreechart = ChartFactory.createXYLineChart(null,"Zeit",isoBarChartSource.getUnit(),dataset, PlotOrientation.VERTICAL, true, true, false);
        jfreechart.setBackgroundPaint(Color.white);

        XYPlot plot = (XYPlot) jfreechart.getPlot();
        plot.setBackgroundPaint(Color.lightGray);
        plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        plot.setBackgroundPaint(Color.white);

        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
        renderer.setDefaultShapesVisible(true);
        renderer.setDefaultShapesFilled(true);
        int i=0;
        for(ArrayList<TimeValue> list : isoBarChartSource.dataLists()){
            renderer.setSeriesOutlineStroke(i, new BasicStroke(4.0f));        
            renderer.setSeriesStroke(i, new BasicStroke(2.0f));       
            i++;
          }

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());

        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        domainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        domainAxis.setAutoRange(true);
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setAutoRangeStickyZero(false);

        return jfreechart;
    }

    /**
     * Renders the chart at the given pixel size; jfreechart is always set once the constructor has
     * finished.
     */
    public BufferedImage getChart(int w,int h) {
        BufferedImage img = jfreechart.createBufferedImage(w,h);
        return img;
    }
    public JFreeChart getJFreeChart(){
    	return jfreechart;
    }
    
}
