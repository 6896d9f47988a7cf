/*
 * Builds a Swing panel with a JFreeChart step chart of one object's power values over a given
 * interval. The constructor loads the values, unit and period, then createChart sets up the plot
 * and calls addValues and then checkTime. addValues fills gaps and feeds a single time series, and
 * checkTime pins the date axis and title to the first and last sample. getChart renders the same
 * chart to an image of any requested size.
 */
package frontoffice.Database.Reporting.Consulting.MonthDayPeak;

import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Toolbox;
import frontoffice.Gui.Tools.TimeChangeListener;
import frontoffice.Util.MediumColor;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Chart des Monatslastgangs
 **/

public class CMDPChart extends JPanel{
	XYPointerAnnotation 				annotation1 				= null;
	XYPointerAnnotation 				annotation2 				= null;
	private static final long 			serialVersionUID 			= -3858274809953145386L;

	JFreeChart 							jfreechart 					= null;
	XYPlot 								xyplot 						= null;
	TimeSeriesCollection 				timeSeriesCollection		= null;
	int 								coloredLineNumber 			= 0;
	BorderLayout 						borderLayout1 				= new BorderLayout();
	String								unit 						= null;
	ChartPanel 							chartpanel 					= null;
	/**
	 * Raw power values as loaded; addValues plots them and checkTime takes its axis bounds from
	 * them.
	 */
	ArrayList<TimeValue>				valueList					= null;
	Medium 								medium 						= null;
	MediumColor							mediumColor 				= null;
	
	/**
	 * Sampling period in milliseconds, derived from the object's period in seconds.
	 */
	long 								period 						= 0;
	TimeChangeListener                  timeChangeListener			= null;	
	ArrayList<TimeValue> 				myValueList 				= null;
	TimeValueInterface 					object 						= null;
	TimeSeries							 timeseries 				= null;
	Font 								font 						= new Font("Arial", Font.BOLD, 12);
	Font 								titleFont 					= new Font("Arial", Font.BOLD, 14);
	/**
	 * Base title; checkTime appends the covered date range when values exist.
	 */
	String 								title 						= "Monatslastgang";
	
//---------------------------------------------------------------------------------------------------------------------	
	public CMDPChart(TimeValueInterface object, long from, long till){	
		mediumColor = new MediumColor();
		this.object = object;
		// Must be loaded before createChart, because addValues and checkTime both read valueList.
		valueList = object.powerTimeValues(from, till);	
		medium = object.getMedium();
		unit = medium.getPowerUnit();
		// Seconds become milliseconds here and addValues divides back, e.g. 900 s gives 900000 ms
		// and then 900 again.
		period = object.getPeriod() * 1000l;
		setLayout(borderLayout1);
		createChart();
		// The second argument turns off the panel's off-screen buffer.
		chartpanel = new ChartPanel(jfreechart, false);			
		chartpanel.setPreferredSize(new Dimension(500,300));
		add(chartpanel, BorderLayout.CENTER);
	}
//---------------------------------------------------------------------------------------------------------------------		
	/**
	 * erzeugt Chart
	 */
	 private void createChart (){
		timeSeriesCollection = new TimeSeriesCollection();
		// Empty title and domain label, range axis labelled with the unit, no legend, tooltips on,
		// no URLs.
		jfreechart = ChartFactory.createTimeSeriesChart ("", "" ,unit, timeSeriesCollection, false, true, false);
		if(title != null){
			jfreechart.setTitle(new TextTitle(title, titleFont));
		}		
		jfreechart.setBackgroundPaint (Color.white);

		xyplot = (XYPlot)jfreechart.getPlot();

		xyplot.setBackgroundPaint(Color.white);
		xyplot.setDomainGridlinePaint(Color.black);
		xyplot.setRangeGridlinePaint(Color.black);
		xyplot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
		xyplot.setDomainCrosshairVisible(true);
		xyplot.setRangeCrosshairVisible(true);
		xyplot.setRangeZeroBaselineVisible(true);
		// A step renderer holds each value as a flat level until the next sample, which suits
		// interval power readings.
		XYStepRenderer renderer = new XYStepRenderer(); 
		xyplot.setRenderer(renderer);	
		
		xyplot.getDomainAxis().setTickLabelFont(font);
		xyplot.getRangeAxis().setTickLabelFont(font);
		xyplot.getRangeAxis().setLabelPaint(Color.black);
		xyplot.getDomainAxis().setLabelPaint(Color.black);		
		renderer.setDefaultItemLabelFont(font);
		renderer.setDefaultLegendTextFont(font);
		renderer.setDefaultItemLabelFont(font);
		
	    NumberAxis axis2 = (NumberAxis) xyplot.getRangeAxis();
	    // The auto range always reaches zero, so small swings are shown against the zero baseline.
	    axis2.setAutoRangeIncludesZero(true);

		
	    // addValues must run before checkTime so the series exists when the axis bounds and the
	    // new title are set.
	    addValues();
	    checkTime();
	}
	 
	/**
	 * Neue Daten für Chart hinzufügen
	 */
	public void addValues(){
		ArrayList<TimeValue> 	myValueList = new ArrayList<TimeValue>();
		TimeSeries 				timeseries 	= null;
		 
		timeseries = new TimeSeries(object.getName());
		// The filled list may contain entries flagged isHoleValue where samples are missing, using
		// the period in seconds.
		myValueList = TimeValue.fillHoleValues(valueList, (int) (period / 1000));
		for(TimeValue t : myValueList){
	        try{
				if(t.isHoleValue){
					// Holes are added with a null value, so no level is drawn there. addOrUpdate
					// accepts a timestamp that is already present.
					timeseries.addOrUpdate(new FixedMillisecond(new Date(t.getTime())), null);
				}else{				      
			        // add throws on a duplicate timestamp. That point is then only logged by the
			        // catch and skipped.
			        timeseries.add(new FixedMillisecond(new Date(t.getTime())), t.getValue());
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}		
		timeseries.setDomainDescription(title);
		// The collection is already attached to the chart, so adding the series updates it.
		timeSeriesCollection.addSeries(timeseries);
	}
	
	/**
	 *	Zeit an xyplot setzen
	 */
	public void checkTime(){
		
		Date d_min = null;
		Date d_max = null;
		String s = "";
		
		// With no values, the axis stays auto-ranged and the title keeps only its base text.
		if(valueList.size() > 0){
			d_min = new Date(valueList.get(0).getTime());
			// The first and last entries serve as the bounds, so the list has to be in time order.
			d_max = new Date(valueList.get(valueList.size() - 1).getTime());
			// The title gets both ends in day.month.year hour:minute form, joined by " - ".
			s = Toolbox.getTimeString("dd.MM.yyyy HH:mm", d_min.getTime()) + " - " + Toolbox.getTimeString("dd.MM.yyyy HH:mm", d_max.getTime());
			jfreechart.setTitle(new TextTitle(title + " " + s, titleFont));
			DateAxis dateAxis = (DateAxis)(xyplot.getDomainAxis(0));
		    // Auto range is switched off so the axis ends exactly at the first and last sample.
		    dateAxis.setAutoRange(false);
		    dateAxis.setMinimumDate(d_min);
		    dateAxis.setMaximumDate(d_max);
		}
	}
	/**
	 * Bild des Charts
	 */
	public BufferedImage getChart(int w, int h){
		// Renders at the given pixel size, independent of the panel's on-screen size.
		BufferedImage img = jfreechart.createBufferedImage(w, h);
		return img;
	}
}
