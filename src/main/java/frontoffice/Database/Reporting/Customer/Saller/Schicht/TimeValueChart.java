/*
 * Swing panel drawing a JFreeChart step chart of up to three time series: the value list and calc
 * list on a kg axis, and the work list on a separate Nm3 axis. The constructor builds the plot,
 * then adds each supplied series. getTimeseriescollection maps a unit to a dataset index and range
 * axis, creating them on first use, with the first unit taking over the plot's primary axis.
 * checkTime then pins the time axis to the span of the value list. The field timeseries keeps the
 * last series added, and updateCross reads it with the crosshair position to redraw its labels.
 */
package frontoffice.Database.Reporting.Customer.Saller.Schicht;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;

public class TimeValueChart extends JPanel{
	XYPointerAnnotation annotation1=null;
	  XYPointerAnnotation annotation2=null;
	/** Serial Version UID*/
	  private static final long serialVersionUID = -3858274809953145386L;
	  JFreeChart jfreechart = null;
	  XYPlot xyplot = null;
	  int coloredLineNumber = 0;
	  XYItemRenderer renderer = null;
	  BorderLayout borderLayout1 = new BorderLayout();
	  
	  long firstDate = 0;
	  ChartPanel chartpanel = null;
	  ArrayList<TimeValue> valueList = null;
	  ArrayList<TimeValue> calcList = null;
	  ArrayList<TimeValue> workList = null;
	  		  
	  /**
	   * Holds the series built by the last add method that ran; updateCross looks up crosshair
	   * times in it.
	   */
	  TimeSeries timeseries = null;
	  boolean isWork =false;
	  double maxCalc=0;
	  
	  /**
	   * Highest range-axis and dataset slot in use; createAxis advances it before registering a
	   * new axis, so index 0 stays with the first unit.
	   */
	  int currentAxis=0;
	  /**
	   * Unit name in upper case to its dataset, so kg and KG share one collection.
	   */
	  HashMap<String,TimeSeriesCollection> map=new HashMap();
	  /**
	   * Unit name to axis and renderer index, keyed with the unit exactly as passed, so lookups
	   * such as mapR.get("Nm3") must use the same spelling.
	   */
	  HashMap<String,Integer> mapR=new HashMap();
	  /**
	   * True until the first getTimeseriescollection call, which binds that call's unit to axis 0.
	   */
	  boolean isFirst=true;
	  
	public TimeValueChart(ArrayList<TimeValue> list, ArrayList<TimeValue> calcList, ArrayList<TimeValue> workList){
		this.calcList = calcList;
		valueList = list;
		this.workList = workList;
		
		this.setLayout(borderLayout1);
		// createChart must run before the ChartPanel is built, since the panel wraps the chart it
		// creates.
		createChart();

		chartpanel=new ChartPanel(jfreechart,false);
		chartpanel.setPreferredSize(new java.awt.Dimension(500, 300));
		// Enables drag zoom on both the time and the value axis.
		chartpanel.setMouseZoomable(true, true);
		this.add(chartpanel, BorderLayout.CENTER);
		
	}
	private void createChart()
	    {
		
	    TimeSeriesCollection dataset = new TimeSeriesCollection();
	    
	    
	    // Starts with an empty collection at dataset 0; the first getTimeseriescollection call
	    // puts a new collection in that slot.
	    jfreechart = ChartFactory.createTimeSeriesChart("", "Zeit",
	                                                    "", dataset,
	                                                    true, true, false);
	    
	    
	    jfreechart.setTitle("Vorschau");
	    jfreechart.setBackgroundPaint(java.awt.Color.white);

	    xyplot = (XYPlot)jfreechart.getPlot();
		xyplot.setBackgroundPaint(java.awt.Color.white);
		xyplot.setDomainGridlinePaint(java.awt.Color.black);
		xyplot.setRangeGridlinePaint(java.awt.Color.black);
		xyplot.setAxisOffset(new RectangleInsets(5.0D, 5D, 5D, 5D));
		xyplot.setDomainCrosshairVisible(true);
		xyplot.setRangeCrosshairVisible(true);
		
		xyplot.setRangeZeroBaselineVisible(true);
		XYStepRenderer renderer=new XYStepRenderer();
		xyplot.setRenderer(renderer);
		
		
		((NumberAxis)xyplot.getRangeAxis()).setAutoRangeIncludesZero(true);
		// This order places the value list at series 0 and the calc list at series 1 of the kg
		// dataset, the indices the colour settings in the add methods rely on.
		if (valueList!=null){
			addValues();					
		}
		if (calcList!=null){
			addCalcValues();
		}
		if (workList !=null && workList.size()>0){
			addWorkValues();
		}
		checkTime();
		
		
	    }
	  /**
	   * True while an add method is filling a series; reset in finally even when the loop throws.
	   */
	  boolean load=false;
	  MouseEvent tr;
	  
	  public synchronized void addValues(){
		load=true;
		try{
		timeseries = new TimeSeries("Orginal");
		TimeValue lastTimeValue=null;
		
		int x=0;
		for (TimeValue t: valueList){
			try{
				// Consecutive entries with the same time are logged and skipped, keeping the
				// first; lastTimeValue only advances on added entries.
				if (lastTimeValue!=null && t.getTime()==lastTimeValue.getTime()){
					Debug.println("new java.util.Date(t.getTime())" + new java.util.Date(t.getTime()) + " v:" + t.getValue() );
				}
				else{
					// A hole entry is stored with a null value, which leaves a gap in the drawn
					// line.
					if (t.isHoleValue){
						timeseries.addOrUpdate(new FixedMillisecond(new java.util.Date(t.getTime())), null);
					}
					else{
						timeseries.add(new FixedMillisecond(new java.util.Date(t.getTime())), t.getValue());
					}
					lastTimeValue=t;
				}
			}
			catch(Exception ex){
				Debug.p("Doppelt:" + Toolbox.getTimeString(t.getTime()));
			}
		}
		timeseries.setDomainDescription("Orginal");
		TimeSeriesCollection cx=getTimeseriescollection("kg"); 
		
		cx.addSeries(timeseries);
		// Series 0 of renderer 0 is this series because it is the first added to the kg collection
		// on dataset 0.
		xyplot.getRenderer(0).setSeriesPaint(0, Color.red );
		}
		finally{
			load=false;
		}
	  }
	  /**
	   * Returns the collection for a unit, creating dataset, axis and renderer on first use. The
	   * first call relabels axis 0 with its unit and records index 0; since the map starts empty,
	   * c is still null and a new collection is set at dataset 0 on that axis. A later new unit
	   * such as Nm3 finds no axis with its label, so createAxis raises currentAxis to 1 and the
	   * collection becomes dataset 1, mapped to range axis 1 with its own step renderer.
	   */
	  public TimeSeriesCollection getTimeseriescollection(String unit){
		  TimeSeriesCollection c=null;
		  c = map.get(unit.toUpperCase());
		  if (isFirst){
			  c = map.get("KW");
			  map.remove("KW");
			  map.put(unit.toUpperCase(), c);
			  xyplot.getRangeAxis(0).setLabel(unit);
			  mapR.put(unit, 0);
			  isFirst=false;
		  }
		  if (c==null){
			  c =new TimeSeriesCollection();
			  getAxis(unit);
			  
			  xyplot.setDataset(currentAxis, c);
			  XYStepRenderer renderer=new XYStepRenderer();
			  xyplot.setRenderer(currentAxis, renderer);
			  xyplot.mapDatasetToRangeAxis(currentAxis, currentAxis);
			  map.put(unit.toUpperCase(), c);
		  }
		 return c;
	  }
	  
	  /**
	   * Matches an existing range axis by label ignoring case and creates one only when none
	   * matches; every range axis is cast to NumberAxis.
	   */
	  public NumberAxis getAxis(String unit){
		  NumberAxis axis=null;
		  NumberAxis n=null;
		  int count = xyplot.getRangeAxisCount();
		  for (int i=0;i<count;i++){
			  n =  ((NumberAxis)xyplot.getRangeAxis(i));
			  if (n.getLabel().equalsIgnoreCase(unit)){
				  axis = n;
				  break;
			  }
		  }
	      if (axis==null){
	    	  axis=createAxis(unit);
	      }
	    	  
	    return axis;
	  }
	  
	  /**
	   * Puts the new axis on the bottom-or-right side at the next free index and records that
	   * index in mapR; when called from getTimeseriescollection, the renderer set here is replaced
	   * right after by a step renderer.
	   */
	  public NumberAxis createAxis(String unit){
		  NumberAxis numberaxis = new NumberAxis(unit);
		  numberaxis.setFixedDimension(10D);
		  numberaxis.setAutoRangeIncludesZero(true);
		  numberaxis.setLabelPaint(java.awt.Color.black);
		  numberaxis.setTickLabelPaint(java.awt.Color.black);
		  currentAxis++;
		  xyplot.setRangeAxis(currentAxis, numberaxis);
		  xyplot.setRangeAxisLocation(currentAxis, org.jfree.chart.axis.AxisLocation.BOTTOM_OR_RIGHT);		 
		  org.jfree.chart.renderer.xy.StandardXYItemRenderer standardxyitemrenderer = new org.jfree.chart.renderer.xy.StandardXYItemRenderer();
		  xyplot.setRenderer(currentAxis,standardxyitemrenderer);
		  mapR.put(unit, currentAxis);
		return numberaxis;
	  }
	  public synchronized void addCalcValues(){
			load=true;
			try{
			timeseries = new TimeSeries("Entnahmen");
			TimeValue lastTimeValue=null;
			
			int x=0;
			for (TimeValue t: calcList){
				try{
					if (lastTimeValue!=null && t.getTime()==lastTimeValue.getTime()){
						Debug.println("new java.util.Date(t.getTime())" + new java.util.Date(t.getTime()) + " v:" + t.getValue() );
					}
					else{
						if (t.isHoleValue){
							timeseries.addOrUpdate(new FixedMillisecond(new java.util.Date(t.getTime())), null);
						}
						else{
							// maxCalc keeps the largest calc value across calls, starting from 0,
							// so it stays 0 when every value is negative.
							if (t.getValue()>maxCalc) maxCalc=t.getValue();
							timeseries.add(new FixedMillisecond(new java.util.Date(t.getTime())), t.getValue());
							
						}
						lastTimeValue=t;
					}
				}
				catch(Exception ex){
					Debug.p("Doppelt:" + Toolbox.getTimeString(t.getTime()));
				}
			}
			timeseries.setDomainDescription("Entnahmen");
			TimeSeriesCollection cx=getTimeseriescollection("kg");
			cx.addSeries(timeseries);
			// Styles series 1 of renderer 0, which is the calc series only when the value series
			// occupies index 0.
			xyplot.getRenderer(0).setSeriesPaint(1, Color.blue);
			xyplot.getRenderer(0).setSeriesStroke(1,new BasicStroke(2.0f));
			}
			finally{
				load=false;
			}
		  }
	  public synchronized void addWorkValues(){
			load=true;
			try{
			timeseries = new TimeSeries("Verbrauch");
			TimeValue lastTimeValue=null;
			
			int x=0;
			double max=0;
			for (TimeValue t: workList){
				if (t.getValue()>max) max=t.getValue();
			}
			for (TimeValue t: workList){
				try{
					if (lastTimeValue!=null && t.getTime()==lastTimeValue.getTime()){
						Debug.println("new java.util.Date(t.getTime())" + new java.util.Date(t.getTime()) + " v:" + t.getValue() );
					}
					else{
						if (t.isHoleValue){
							timeseries.addOrUpdate(new FixedMillisecond(new java.util.Date(t.getTime())), null);
						}
						else{
							timeseries.add(new FixedMillisecond(new java.util.Date(t.getTime())), t.getValue());
							
						}
						lastTimeValue=t;
					}
				}
				catch(Exception ex){
					Debug.p("Doppelt:" + Toolbox.getTimeString(t.getTime()));
				}
			}
			timeseries.setDomainDescription("Verbrauch");
			TimeSeriesCollection cx=getTimeseriescollection("Nm3");
			
			cx.addSeries(timeseries);
			// Finds the renderer index for Nm3 in mapR and colours the last series of its
			// collection, the one just added.
			xyplot.getRenderer(mapR.get("Nm3")).setSeriesPaint(cx.getSeriesCount()-1, Color.gray );
			    
			}
			finally{
				load=false;
			}
		  }
	  
	 
	  /**
	   * Renders at the panel's current width and height and rethrows any failure as a plain
	   * Exception naming the file and the cause's message.
	   */
	  public void store(String imageName) throws Exception{
			try{
				ChartUtils.saveChartAsJPEG(new File(imageName), jfreechart, this.getWidth(),this.getHeight());
				
			}
			catch(Exception ex){
				throw new Exception("\nError: Image storing to '" + imageName + "' failed: " + ex.getMessage());
			}
					
		}
	  /**
	   * Takes the first and last value-list entries as the time bounds, so the list must be
	   * ordered by time; if either time is 0, including an empty or null list, title and axis keep
	   * their defaults.
	   */
	  public void checkTime(){
		  String s="";
		  java.util.Date dMin = null;
		  java.util.Date dMax = null;
		  long min=0;
		  long max=0;
		  if (valueList!=null && valueList.size()>0){
			  min=valueList.get(0).getTime();
			  max=valueList.get(valueList.size()-1).getTime();
		  }
		  if (min>0 && max>0){
			  dMin = new java.util.Date(min);
			  dMax = new java.util.Date(max);
			  s= Toolbox.getTimeString("dd.MM.yyyy HH:mm", dMin.getTime()) + " - " + Toolbox.getTimeString("dd.MM.yyyy HH:mm", dMax.getTime());
			  
			  
			  // Replaces the title with Vorschau followed by both bounds in dd.MM.yyyy HH:mm form,
			  // using the panel's font.
			  jfreechart.setTitle(new org.jfree.chart.title.TextTitle("Vorschau " + s, getFont()));
			  DateAxis axis=(DateAxis)xyplot.getDomainAxis(0);
			  // Fixes the time axis to exactly these bounds instead of fitting it to the data.
			  axis.setAutoRange(false);
			  axis.setMinimumDate(dMin);
			  axis.setMaximumDate(dMax);
		  }
	  }
	  public void print(){
		  this.chartpanel.createChartPrintJob();
	  }
	  
	  /**
	   * Redraws the crosshair labels: a blue pointer showing the value to two decimals at the
	   * crosshair point and, when the crosshair holds a time, a date label near the bottom of the
	   * range axis. Earlier labels are removed first so only one set shows.
	   */
	  public void updateCross(){
		  String v="" + FOFormat.formatNumber(xyplot.getRangeCrosshairValue(),2);
		  String t=null;
		  // Only crosshair x values above 100000000 are formatted as a date; smaller ones leave t
		  // null and no time label is drawn.
		  if (this.xyplot.getDomainCrosshairValue()>100000000){
			  long time=(long)this.xyplot.getDomainCrosshairValue();
			  TimeSeriesDataItem item=null;
			  String tillT="";
			  if (this.timeseries!=null){
				 // An end time is only added when the crosshair sits exactly on a data item of the
				 // last-added series.
				 item = this.timeseries.getDataItem(new FixedMillisecond(time));
				 if (item!=null && this.valueList!=null){
					 TimeValue vx=null;
					 for (TimeValue tx:this.valueList){
						 // Takes the first value-list entry more than 10 seconds after the
						 // crosshair time, so an entry at that time itself is skipped.
						 if (tx.getTime()>time + 10000){
							 vx=tx;
							 break;
						 }
					 }
					 if (vx!=null){
						 // 46*100*1000 is 4,600,000 ms, so the end time appears only when that
						 // entry lies less than 76 min 40 s later; a next entry 15 minutes on
						 // gives a label ending in -HH:mm of that entry.
						 if (vx.getTime()-time <46*100*1000){
							 tillT="-" + Toolbox.getTimeString("HH:mm", vx.getTime());
						 }
					 }
				 }
			  }
			  t= Toolbox.getTimeString("dd.MM.yyyy HH:mm",time) + tillT;
			  
		  }
		  if (this.annotation!=null){
			  this.xyplot.removeAnnotation(annotation);
		  }
		  if (this.annotation1!=null){
			  this.xyplot.removeAnnotation(annotation1);
		  }
		  if (this.annotation2!=null){
			  this.xyplot.removeAnnotation(annotation2);
		  }
		  xyplot.setDomainCrosshairPaint(Color.red);
		  xyplot.setRangeCrosshairPaint(Color.red);
		  // oben is true when the crosshair y lies in the top fifth of the visible value range,
		  // rechts when x lies in the right 15 % of the visible time range; on a 0..100 value
		  // axis, y = 85 gives oben.
		  double dif=xyplot.getRangeAxis().getRange().getUpperBound()-xyplot.getRangeAxis().getRange().getLowerBound();
		  double difLR=xyplot.getDomainAxis().getRange().getUpperBound()-xyplot.getDomainAxis().getRange().getLowerBound();
		  boolean oben=(xyplot.getRangeCrosshairValue()-xyplot.getRangeAxis().getRange().getLowerBound())>dif*0.8;
		  boolean rechts = (xyplot.getDomainCrosshairValue()-xyplot.getDomainAxis().getRange().getLowerBound())>difLR*0.85;
		  // Picks arrow angle and text anchor from these flags; on the right edge the text is
		  // anchored bottom-right, elsewhere bottom-left.
		  if (oben){
			  if (rechts){
				  annotation1=new XYPointerAnnotation(v, xyplot.getDomainCrosshairValue(), xyplot.getRangeCrosshairValue(), -5*Math.PI/4);
				  annotation1.setTextAnchor(org.jfree.chart.ui.TextAnchor.BOTTOM_RIGHT);
			  }
			  else{	  
				  annotation1=new XYPointerAnnotation(v, xyplot.getDomainCrosshairValue(), xyplot.getRangeCrosshairValue(), Math.PI/4);
				  annotation1.setTextAnchor(org.jfree.chart.ui.TextAnchor.BOTTOM_LEFT);
			  }
		  }
		  else{
			  if (rechts){
				  annotation1=new XYPointerAnnotation(v, xyplot.getDomainCrosshairValue(), xyplot.getRangeCrosshairValue(), -3*Math.PI/4);
				  annotation1.setTextAnchor(org.jfree.chart.ui.TextAnchor.BOTTOM_RIGHT);
			  }
			  else{
				  annotation1=new XYPointerAnnotation(v, xyplot.getDomainCrosshairValue(), xyplot.getRangeCrosshairValue(), Math.PI/4);
				  annotation1.setTextAnchor(org.jfree.chart.ui.TextAnchor.BOTTOM_LEFT);
			  }
		  }
		  annotation1.setPaint(Color.blue);
		  annotation1.setArrowPaint(Color.blue);
		  this.xyplot.addAnnotation(annotation1);
		  if (t!=null){
			  // The y position is the axis lower bound plus 5 % of the axis centre value, not of
			  // its span; a 0..100 axis puts the label at 2.5.
			  annotation=new XYTextAnnotation(t,xyplot.getDomainCrosshairValue(), xyplot.getRangeAxis().getRange().getLowerBound()+xyplot.getRangeAxis().getRange().getCentralValue()*0.05);		  
			  // On the right half the text ends at the crosshair line, on the left half it starts
			  // there.
			  if (xyplot.getDomainCrosshairValue()>xyplot.getDomainAxis().getRange().getCentralValue()){
				  annotation.setTextAnchor(org.jfree.chart.ui.TextAnchor.BOTTOM_RIGHT);
			  }
			  else{
				  annotation.setTextAnchor(org.jfree.chart.ui.TextAnchor.BOTTOM_LEFT);
			  }
			  annotation.setPaint(Color.blue);
			  this.xyplot.addAnnotation(annotation);
		  }
	  }
	   
	  XYTextAnnotation annotation=null;
	  /**
	   * Reports whether an add method is currently filling a series.
	   */
	  public boolean isLoad() {
		  return load;
	  }
	public void setLoad(boolean load) {
		this.load = load;
	}

}
