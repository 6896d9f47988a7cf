/*
 * Draws one step-line time series of cumulative values from an ISOProgressionChartSource, with a
 * dashed red marker at the source's limit value. The constructor takes the value list and interval
 * from the source, builds the chart once in createChart and wraps it in a ChartPanel. getChart and
 * getJFreeChart then hand out that same chart. The source must already have its values, unit, date
 * format and report range set, because createChart reads all of them.
 */
package frontoffice.Database.Reporting.ISO.ISOProgression;

import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.ui.LengthAdjustmentType;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class ISOProgressionChart extends JPanel{

	private static final long serialVersionUID = 4405883843825114978L;
	JFreeChart jfreechart = null;
	JPanel chartpanel = null;
	XYPlot plot = null;
	/**
	 * Points computed by the source and read once in the constructor; stays null if the source's
	 * list() throws.
	 */
	ArrayList<TimeValue> myList = null;
	ISOProgressionChartSource isoProgressionSource = null;
	long from = 0;
	long till = 0;
	Font font = new Font("SansSerif ",Font.BOLD, 12);
	String intervall = null;
	
	
	int maxLength = 0;
	
	double min = Double.MAX_VALUE;
	double max = 0;
	
	
	/**
	 * The chart is built here, so later changes to the source do not show until a new instance is
	 * created.
	 */
	public ISOProgressionChart(ISOProgressionChartSource isoProgressionSource){
		this.isoProgressionSource = isoProgressionSource;
		try {
			this.myList = isoProgressionSource.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.intervall = isoProgressionSource.getIntervall();
		
		
		createChart();
		chartpanel = new ChartPanel(jfreechart);
		this.add(chartpanel,BorderLayout.CENTER);
	}
	
	
	/**
	 * Stores the built chart in jfreechart and plot as well as returning it, so the constructor
	 * can ignore the return value.
	 */
	private JFreeChart createChart(){
		
		
		
		// y label
		
		String yLabel = isoProgressionSource.getYLabel();
		// A null y label from the source falls back to the unit text, which already carries the
		// interval suffix.
		if (yLabel == null )yLabel = isoProgressionSource.getUnit();
		
		TimeSeriesCollection timeseriescollection = new TimeSeriesCollection();		
		TimeSeries timeseries = null;
		timeseries = new TimeSeries(isoProgressionSource.getName());
		TimeValue t = null;
		int i = 0;
		
		// Starts at the limit and is raised below to the largest plotted value, so the range axis
		// covers both the marker and the data.
		double maxValue = isoProgressionSource.getMaxValue();
		
		
		for (TimeValue t2: myList){
			i++;
			try {
				
				t = t2;
				// Hole values enter as null, which leaves a gap in the step line instead of a drop
				// to zero. addOrUpdate replaces any earlier entry at the same millisecond, so a
				// duplicate time keeps the last value.
				if ( t.isholeValue()){
					timeseries.addOrUpdate(new FixedMillisecond(new Date(t.getTime())), null);
				}else{
					timeseries.addOrUpdate(new FixedMillisecond(new Date(t.getTime())), t.getValue());
					
					// the range axis must also cover values above the limit
					if ( t.getValue() > maxValue) maxValue = t.getValue();
					
				}
			} catch (Exception ex) {
				// A failing point is printed and skipped, and the loop carries on with the rest.
				ex.printStackTrace();
			}
		}
		
		
		timeseriescollection.addSeries(timeseries);
		
		jfreechart = ChartFactory.createTimeSeriesChart("", "", yLabel, timeseriescollection, true, true, false);
		plot = (XYPlot) jfreechart.getPlot();
		DateAxis dateAxis = new DateAxis();
		
		dateAxis.setDateFormatOverride(new SimpleDateFormat(isoProgressionSource.getDateFormat()));
		
		
		dateAxis.setAutoRange(false);
		// The axis ends one second before the report end, so a range ending at midnight at the
		// start of the next month stops at 23:59:59 of the last day instead of reaching the next
		// period.
		dateAxis.setRange(new Date(isoProgressionSource.getFrom()), new Date(isoProgressionSource.getTill() - (1000 * 1)));
		
		plot.setDomainAxis(dateAxis);
		
		
		jfreechart.setBackgroundPaint(Color.white);
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.black);
		plot.setDomainGridlinesVisible(false);
		plot.setRangeGridlinePaint(Color.black);
		plot.setRangeGridlinesVisible(false);
		plot.setDomainCrosshairVisible(false);
		plot.setDomainMinorGridlinesVisible(false);
		plot.setDomainZeroBaselineVisible(false);
		plot.setOutlineVisible(false);
		plot.setDomainGridlinePaint(Color.black);
		plot.setRangeGridlinePaint(Color.black);
		plot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));		
		plot.setDomainCrosshairVisible(true);
		plot.setRangeCrosshairVisible(true);
		plot.setRangeZeroBaselineVisible(true);
		
		
		
		
		// The step renderer holds each cumulative total flat until the next point, drawn as series
		// 0 with a dark red line of width 2.
		XYStepRenderer renderer = new XYStepRenderer();
		renderer.setSeriesStroke(0, new BasicStroke(2F));
		
		Color c = new Color(149,36,46);
		renderer.setSeriesPaint(0, c);
		plot.setRenderer(renderer);
		
		
			
		// This local Arial font shadows the SansSerif field of the same name for the rest of the
		// method.
		Font font = new Font("Arial",Font.BOLD, 12);
		plot.getRangeAxis().setLabelFont(font);
		plot.getRangeAxis().setTickLabelFont(font);
		plot.getRangeAxis().setTickLabelPaint(Color.black);
		plot.getDomainAxis().setLabelFont(font);
		plot.getDomainAxis().setTickLabelFont(font);
		
		plot.getDomainAxis().setTickLabelPaint(Color.black);
		plot.setBackgroundPaint(Color.white);
		plot.getDomainAxis().setLabelFont(font);
		plot.getRangeAxis().setLabelFont(font);
		
		
		ValueAxis rangeAxis =plot.getRangeAxis();
		rangeAxis.setAutoRange(false);
		// The axis always starts at 0 and has 7% headroom for the marker label. For example, a top
		// of 1000 gives an axis ending at 1070. Without a positive top the range stays as it is.
		if (maxValue > 0)
			rangeAxis.setRange(0, maxValue * 1.07);
		
		
			Marker marker = null;
			
			
			// The marker label prefix comes from the report parameter MAX_NAME, with a default
			// when the parameter is missing or empty.
			String maxName = isoProgressionSource.getReport().getPara("MAX_NAME");
			if (maxName == null || maxName.length() == 0) maxName = "Genehmigungswert";
			
			// dashed line at the limit value
			marker = new ValueMarker(isoProgressionSource.getMaxValue());
			marker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
			marker.setPaint(Color.red);
			
			// Width 2 with round caps and joins, and a dash pattern of 6 on and 6 off.
			marker.setStroke(new BasicStroke(2, 
					BasicStroke.CAP_ROUND, 
					BasicStroke.JOIN_ROUND, 
					1.0f, 
					new float[] {6.0f, 6.0f}, 
					0.0f));

			// The marker uses the source's own limit, not the raised maxValue, so it stays at the
			// permitted value even when the data exceed it. The unit text includes the interval,
			// for example "kWh / Monat".
			marker.setLabel(maxName + ": " + FOFormat.formatNumber(isoProgressionSource.getMaxValue()) + " " + isoProgressionSource.getUnit());
			marker.setLabelFont(new Font("SansSerif", Font.BOLD, 12));
			marker.setLabelPaint(Color.black);
			
			// Anchoring the label box top-left and its text bottom-left puts the label just above
			// the line at the left edge.
			marker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
			marker.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);
			
			plot.addRangeMarker(marker);
		
		
		
		
		
		Font font2 = new Font("SansSerif ",Font.BOLD, 10);
		// Date ticks use the 10-point font when maxLength exceeds 20; otherwise they use the
		// 12-point Arial font.
		if ( maxLength > 20)	plot.getDomainAxis().setTickLabelFont(font2);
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
	 * Renders the already built chart at the given size, independent of the panel's size.
	 */
	public BufferedImage getChart(int w,int h){
		BufferedImage img = jfreechart.createBufferedImage(w, h);
		return img;
				
	}
	
	
	/**
	 * This is the same chart instance the panel shows, so changes made to it also appear in the
	 * panel.
	 */
	public JFreeChart getJFreeChart(){
		return jfreechart;
		
				
	}
	
	
	
}
