/*
 * Draws a line chart comparing a previous calendar year with the following one, month by month,
 * from values fetched through a TimeValueInterface. The constructor derives both year ranges from
 * the von timestamp and loads one value list per year. createChart then builds a category dataset
 * in which each year is a series and each month abbreviation is a category, so both lines share
 * one x-axis. getChart, store and print all reuse the chart built once in the constructor. The
 * click handler and updateCross draw crosshair annotations on the xyplot field and can notify a
 * TimeChangeListener of the clicked time.
 */
package frontoffice.Database.Reporting.Benchmark.CompareYearMonth;

import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Toolbox;
import frontoffice.Gui.Tools.TimeChangeListener;
import frontoffice.Util.FOFormat;
import frontoffice.Util.MediumColor;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.chart.util.ShapeUtils;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;

public class CYMChart extends JPanel implements ChartMouseListener{

  int NO_SUCH_PAGE = 1;
  int PAGE_EXISTS  = 0;
  XYPointerAnnotation annotation1=null;
  XYPointerAnnotation annotation2=null;
	private static final long serialVersionUID = -3858274809953145386L;
  JFreeChart jfreechart = null;
  XYPlot xyplot = null;
  TimeSeriesCollection  timeSeriesCollection = null;
  int coloredLineNumber = 0;
  XYItemRenderer xyitemrenderer = null;
  BorderLayout borderLayout1 = new BorderLayout();
  long firstDate=0;
  String unit=null;
  ChartPanel chartpanel = null;
  /**
   * Current-year values. updateCross also scans this list for the next sample after a clicked
   * time.
   */
  ArrayList<TimeValue> valueList=null;
  Medium medium=null;
  MediumColor mediumColor=null;
  long period=0;
  TimeChangeListener timeChangeListener=null;
  ArrayList<TimeValue> myValueList=null;
  /**
   * Previous-year values, added to the dataset first so that their months fix the category order.
   */
  ArrayList<TimeValue> lastYearValueList=null;
  ArrayList<TimeValue> myProgValueList=null;
  double valueCount=0,sumValue=0 ;
  TimeSeries timeseries=null;
  /**
   * Series names of the form "Jahr " plus the year, also shown in the legend.
   */
  String lableVorjahr="",lableAktuellesJahr="";
	Font font = new Font("Arial", Font.BOLD, 13);
	Font titleFont = new Font("Arial", Font.BOLD, 15);
	
  public CYMChart(TimeValueInterface tvi,long von)
  {
  	mediumColor = new MediumColor();
  	Calendar c = Calendar.getInstance();
  	c.setTimeInMillis(von);
  	// Start of the previous year
  	c.add(Calendar.YEAR, -1);
  	c.set(Calendar.MONTH, 0); //Auf Januar
  	c.set(Calendar.DAY_OF_MONTH, 1);
  	c.set(Calendar.HOUR_OF_DAY, 0);
  	c.set(Calendar.MINUTE, 0);
  	c.set(Calendar.SECOND, 0);
  	c.set(Calendar.MILLISECOND, 0);
  	long from = c.getTimeInMillis();
  	lableVorjahr="Jahr "+c.get(Calendar.YEAR);
  	c.add(Calendar.YEAR, 1);
  	// The start of year Y ends the previous-year range and becomes the start of the current-year
  	// range.
  	long till = c.getTimeInMillis();
  	lastYearValueList=tvi.timeValues(2592000, from, till);
  	from = till;
  	lableAktuellesJahr="Jahr "+c.get(Calendar.YEAR);
  	c.add(Calendar.YEAR, 1);
  	// The start of year Y+1 ends the current-year range. Both fetches pass the same first
  	// argument, so the two lists are requested alike.
  	till = c.getTimeInMillis();
  	valueList=tvi.timeValues(2592000, from, till);

  	medium=tvi.getMedium();
    unit=medium.getPowerUnit();
    // The long literal makes the multiplication use long arithmetic.
    period=tvi.getPeriod()*1000L;
    setLayout(borderLayout1);
    // createChart reads unit for the axis label, so it must run after unit is set.
    createChart();
    // The second argument turns off the panel's off-screen buffer.
    chartpanel = new ChartPanel(jfreechart, false);
    chartpanel.setPreferredSize(new Dimension(500, 300));
    add(chartpanel, BorderLayout.CENTER);
  }


  public TimeChangeListener getTimeChangeListener() {
		return timeChangeListener;
	}


	public void setTimeChangeListener(TimeChangeListener timeChangeListener) {
		this.timeChangeListener = timeChangeListener;
	}


	private CategoryDataset createCategoryDataset() {
  	DefaultCategoryDataset dataset = new DefaultCategoryDataset();
  	Calendar c = Calendar.getInstance();
  	String monthText="";
  	for (TimeValue v:lastYearValueList) {
  		c.setTimeInMillis(v.getTime());
  		// Each timestamp is moved back one month before formatting, so a value stamped on the
  		// first of February is labelled January.
  		c.add(Calendar.MONTH, -1);
  		monthText=Toolbox.getTimeString("MMM",c.getTime());
  		// The month abbreviation is the category key, so both years land on the same x positions.
  		// A repeated month within one list updates the earlier value instead of adding a point.
  		dataset.addValue(v.getValue(), lableVorjahr, monthText);
  	}
  	for (TimeValue v:valueList) {
  		c.setTimeInMillis(v.getTime());
  		c.add(Calendar.MONTH, -1);
  		monthText=Toolbox.getTimeString("MMM",c.getTime());
  		dataset.addValue(v.getValue(), lableAktuellesJahr, monthText);
  	}
  	
  	return dataset;
  }
  
  private void createChart() {
  	// Legend and tooltips on, no URLs, and the y-axis is labelled with the medium's power unit.
  	jfreechart= ChartFactory.createLineChart(
  			"Jahresvergleich", "", unit,
  			createCategoryDataset(),
      PlotOrientation.VERTICAL, true, true, false);
  	
  	jfreechart.setBackgroundPaint(Color.white);
    jfreechart.setTitle(new TextTitle("Jahresvergleich", titleFont));
  	
  	
  	CategoryPlot plot = (CategoryPlot) jfreechart.getPlot();
  	
  	jfreechart.setBackgroundPaint(Color.white);
  	plot.setBackgroundPaint(Color.white);
  	plot.setDomainGridlinePaint(Color.black);
  	plot.setRangeGridlinePaint(Color.black);
    plot.setRangeGridlinePaint(Color.white);
  	
    NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
    rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
   	
  	// createLineChart installs a LineAndShapeRenderer, which this cast relies on. By insertion
  	// order, series 0 is the previous year and series 1 the current year.
  	LineAndShapeRenderer r = (LineAndShapeRenderer) plot.getRenderer();
  	r.setSeriesShapesVisible(0, true);
  	
  	r.setSeriesOutlineStroke(0, new BasicStroke(6.5F));
  	r.setSeriesOutlineStroke(1, new BasicStroke(6.5F));
  	r.setSeriesStroke(0, new BasicStroke(3.5F));
  	r.setSeriesStroke(1, new BasicStroke(3.5F));
  	r.setSeriesShapesVisible(1, true);
  	
  	r.setSeriesShapesVisible(2, true);
    r.setSeriesLinesVisible(2, false);
    r.setSeriesShape(2, ShapeUtils.createDiamond(4));
    // Outlines drawn over a white default fill show each point marker as a white shape with a
    // coloured border.
    r.setDrawOutlines(true);
    r.setUseFillPaint(true);
    r.setDefaultFillPaint(Color.white);

  	rangeAxis.setLabelFont(font);
  	plot.getRangeAxis().setLabelFont(font);
  	plot.getRangeAxis().setTickLabelFont(font);
  	plot.getRangeAxis().setTickLabelPaint(Color.black);
  	plot.getDomainAxis().setTickLabelFont(font);
  	plot.getDomainAxis().setTickLabelPaint(Color.black);
  	jfreechart.getLegend().setItemFont(font);
  	jfreechart.getLegend().setItemPaint(Color.black);
  	
  }

  public BufferedImage getChart(int w,int h) {
  	BufferedImage img = jfreechart.createBufferedImage(w, h);
  	return img;
  }

  public void store(String imageName) throws Exception {
    try {
      // Saves at the panel's current on-screen size, so calling this before the panel is laid out
      // passes a zero width and height. Any failure is rethrown as a plain Exception carrying only
      // the path and the original message.
      ChartUtils.saveChartAsJPEG(new File(imageName), jfreechart, getWidth(), getHeight());
    } catch (Exception ex) {
      throw new Exception("\nError: Image storing to '"+imageName+"' failed: "+ex.getMessage());
    }
  }

  public void print() {
    // Lets ChartPanel open its print dialog and print the chart.
    chartpanel.createChartPrintJob();
  }

  MouseEvent tr;
  public void chartMouseClicked(ChartMouseEvent chartmouseevent) {
  	
  	// Waits one second on a separate thread before updating the crosshair, so updateCross runs
  	// outside the Swing event thread.
  	Thread t = new Thread("TVCMClicked") {
  		public void run() {
  			try {
  				sleep(1000);
  			} catch (InterruptedException e) {
  				e.printStackTrace();
  			};
  			updateCross();
  		}
  	};
  	t.start();
  }


	public void updateCross() {
		// Label text for the value under the horizontal crosshair, with two decimals.
		String v=""+FOFormat.formatNumber(xyplot.getRangeCrosshairValue(),2);
		String t=null;
		// A domain crosshair above this bound is treated as a millisecond timestamp. Smaller
		// values get no time label and no listener call.
		if (this.xyplot.getDomainCrosshairValue()>100000000) {
	    	long time = (long) xyplot.getDomainCrosshairValue();
		  	TimeSeriesDataItem item=null;
		  	String tillT="";
	    	if (timeseries!=null) {
	    		item= timeseries.getDataItem(new FixedMillisecond(time));
	    		if (item!=null) {
	    			TimeValue vx=null;
	    			// Finds the first current-year value stamped more than ten seconds after the
	    			// clicked time. If it lies less than 4600000 ms ahead, its HH:mm is appended
	    			// as the end of the interval.
	    			for (TimeValue tx:valueList) {
	    				if (tx.getTime()>(time+10000)) {
	    					vx=tx;
	    					break;
	    				}
	    			}
	    			if (vx!=null) {
	    				if ((vx.getTime()-time)<4600000) {
	    					tillT="-"+Toolbox.getTimeString("HH:mm",vx.getTime());
	    				}
	    			}
	    		}
	    	}
		    t=Toolbox.getTimeString("dd.MM.yyyy HH:mm", time)+tillT;
		    if (timeChangeListener!=null) timeChangeListener.timeHasChanged(time);
		}
		
		// Earlier annotations are removed first, so each click leaves only one set of labels.
		if (annotation!=null) xyplot.removeAnnotation(annotation);
		
		if (annotation1!=null) xyplot.removeAnnotation(annotation1);
		if (annotation2!=null) xyplot.removeAnnotation(annotation2);

        this.xyplot.setDomainCrosshairPaint(Color.red);
        this.xyplot.setRangeCrosshairPaint(Color.red);

        double dif = xyplot.getRangeAxis().getRange().getUpperBound()-xyplot.getRangeAxis().getRange().getLowerBound();
        double difLR = xyplot.getDomainAxis().getRange().getUpperBound()-xyplot.getDomainAxis().getRange().getLowerBound();
        
        // oben means the crosshair is in the top 20% of the value range, and rechts means it is in
        // the right 15% of the time range. With a value range of 0 to 100, a value of 85 is oben;
        // with a domain of 0 to 1000, a position of 900 is rechts.
        boolean oben = (xyplot.getRangeCrosshairValue()-xyplot.getRangeAxis().getRange().getLowerBound())>dif*0.8;
        boolean rechts = (xyplot.getDomainCrosshairValue()-xyplot.getDomainAxis().getRange().getLowerBound())>difLR*0.85;
        // The pointer angle and text anchor depend on that corner, with right-anchored text near
        // the right edge so the label stays inside the plot.
        if (oben) {
        	if (rechts) {
        		annotation1 = new XYPointerAnnotation(v, this.xyplot.getDomainCrosshairValue(), this.xyplot.getRangeCrosshairValue(),-3.9269908169872414);
        		annotation1.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
        	} else {
        		annotation1 = new XYPointerAnnotation(v, this.xyplot.getDomainCrosshairValue(), this.xyplot.getRangeCrosshairValue(),Math.PI/4.0);
        		annotation1.setTextAnchor(TextAnchor.BOTTOM_LEFT);
        	}
        } else {
        	if (rechts) {
        		annotation1 = new XYPointerAnnotation(v, this.xyplot.getDomainCrosshairValue(), this.xyplot.getRangeCrosshairValue(),-2.356194490192345);
        		annotation1.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
        	} else {
        		annotation1 = new XYPointerAnnotation(v, this.xyplot.getDomainCrosshairValue(), this.xyplot.getRangeCrosshairValue(),Math.PI/4.0);
        		annotation1.setTextAnchor(TextAnchor.BOTTOM_LEFT);
        	}
        }
        annotation1.setPaint(Color.blue);
        annotation1.setArrowPaint(Color.blue);
        xyplot.addAnnotation(annotation1);
        if (t!=null) {
        	// The time label sits at the crosshair's x position just above the bottom of the value
        	// axis, raised by 5% of the axis centre. It anchors right once it is past the
        	// horizontal middle.
        	annotation = new XYTextAnnotation(t,this.xyplot.getDomainCrosshairValue(), xyplot.getRangeAxis().getRange().getLowerBound()+xyplot.getRangeAxis().getRange().getCentralValue()*0.05);
        	if (xyplot.getDomainCrosshairValue()>xyplot.getDomainAxis().getRange().getCentralValue()) {
        		annotation.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
        	} else {
        		annotation.setTextAnchor(TextAnchor.BOTTOM_LEFT);
        	}
        	annotation.setPaint(Color.blue);
        	xyplot.addAnnotation(annotation);
        }
	}

	XYTextAnnotation annotation=null;
  public void chartMouseMoved(ChartMouseEvent chartmouseevent) {
  }

}
