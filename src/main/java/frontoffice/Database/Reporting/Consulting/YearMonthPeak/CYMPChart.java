/*
 * Builds a Swing panel holding a JFreeChart step chart of one object's power values between two
 * times. The constructor loads the values, unit and period, then createChart sets up the plot.
 * createChart calls addValues, which inserts empty points into gaps so the line breaks there, and
 * then checkTime, which pins the time axis and title to the first and last timestamps. The same
 * chart can also be rendered to an image.
 */
package frontoffice.Database.Reporting.Consulting.YearMonthPeak;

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

public class CYMPChart extends JPanel {
	XYPointerAnnotation annotation1 = null;
	XYPointerAnnotation annotation2 = null;
	private static final long serialVersionUID = -3858274809953145386L;
	JFreeChart jfreechart = null;
	XYPlot xyplot = null;
	TimeSeriesCollection timeSeriesCollection = null;
	int coloredLineNumber = 0;
	BorderLayout borderLayout1 = new BorderLayout();
	String unit = null;
	ChartPanel chartpanel = null;
	ArrayList<TimeValue> valueList = null;
	Medium medium = null;
	MediumColor mediumColor = null;
	/**
	 * Sampling period in milliseconds, used to find gaps between consecutive values.
	 */
	long period = 0;
	TimeChangeListener timeChangeListener = null;
	ArrayList<TimeValue> myValueList = null;
	TimeValueInterface object  = null;
	TimeSeries timeseries = null;
	Font font = new Font("Arial",Font.BOLD, 13);
	Font titleFont = new Font("Arial",Font.BOLD, 15);
	String title = "Jahreslastgang";
	
	public CYMPChart(TimeValueInterface object, long from, long till) {
		mediumColor = new MediumColor();
		this.object = object;
		valueList = object.powerTimeValues(from, till);
		medium = object.getMedium();
		unit = medium.getPowerUnit();
		// getPeriod is multiplied by 1000 here and divided again in addValues, where the result is
		// compared to 86400, the seconds in a day.
		period = object.getPeriod() * 1000L;
	    setLayout(borderLayout1);
	    // Must follow the field setup above, since createChart reads unit, valueList and period.
	    // The ChartPanel can only wrap the chart once it exists.
	    createChart();
	    chartpanel = new ChartPanel(jfreechart, false);
	    chartpanel.setPreferredSize(new Dimension(500, 300));
	    add(chartpanel, BorderLayout.CENTER);
	}

	private void createChart() {
		timeSeriesCollection = new TimeSeriesCollection();
		
		jfreechart = ChartFactory.createTimeSeriesChart("",
				       "Zeit", unit, timeSeriesCollection, true, true, false);
		
		if (title != null) {
			jfreechart.setTitle(title);
		}
		jfreechart.setBackgroundPaint(Color.white);
		
		xyplot = (XYPlot)jfreechart.getPlot();
		xyplot.setBackgroundPaint(Color.white);
		xyplot.setDomainGridlinePaint(Color.black);
		xyplot.setRangeGridlinePaint(Color.black);
		xyplot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
		xyplot.setDomainCrosshairVisible(true);
		xyplot.setRangeCrosshairVisible(true);
		xyplot.setRangeZeroBaselineVisible(true);
	
		// Holds each value flat until the next point instead of drawing slopes between them.
		XYStepRenderer renderer = new XYStepRenderer();
		xyplot.setRenderer(renderer);
	    NumberAxis numberaxis = (NumberAxis)xyplot.getRangeAxis();
		numberaxis.setAutoRangeIncludesZero(true);
		addValues();
		checkTime();
	}
	
	public void addValues() {
		
		ArrayList<TimeValue> myValueList = new ArrayList<TimeValue>();
        TimeSeries timeseries = null;
       	timeseries = new TimeSeries(object.getName());
		TimeValue last = null;
		
		for (TimeValue t : valueList) {
			// fill gaps of up to one day per period with hole values
			if (last != null && period > 0 && period / 1000 <= 86400) {
				// Expects values in ascending time order. For example, with a 15 minute period, a
				// last value at 10:00 and a next value at 10:45 add holes at 10:15 and 10:30,
				// while a next value at 10:15 adds none.
				long time = last.getTime() + period;
				while (time < t.getTime()) {
					myValueList.add(new TimeValue(time, 0.0, true)); 
					time += period;
				}
			}
			myValueList.add(t);
			last = t;
		}
		
		for (TimeValue t : myValueList) {
			try {
				if (t.isHoleValue) {
					// A null value makes JFreeChart leave a gap in the line instead of drawing
					// zero.
					timeseries.addOrUpdate(new FixedMillisecond(new Date(t.getTime())), null);
				}
				else {
					timeseries.add(new FixedMillisecond(new Date(t.getTime())), t.getValue());
				}
				
			}
			catch (Exception ex) {
				// TimeSeries.add rejects a second value for an existing timestamp. The exception
				// is printed and that value skipped, so later entries still go in.
				ex.printStackTrace();
			}
		}
		timeseries.setDomainDescription(title);
		timeSeriesCollection.addSeries(timeseries);
	}

	public void checkTime() {
		String s = "";
		// With no values, the title set in createChart and the automatic axis range stay as they
		// are.
		if (valueList.size() > 0) {
			Date dMin = new Date(valueList.get(0).getTime());
			Date dMax = new Date(valueList.get(valueList.size() - 1).getTime());
			s = Toolbox.getTimeString("dd.MM.yyyy HH:mm", dMin.getTime()) + " - " + Toolbox.getTimeString("dd.MM.yyyy HH:mm", dMax.getTime());
			jfreechart.setTitle(new TextTitle(title + " " + s, getFont()));
			DateAxis a = (DateAxis)xyplot.getDomainAxis(0);
			// Auto range is turned off so the axis spans exactly from the list's first entry to
			// its last.
			a.setAutoRange(false);
			a.setMinimumDate(dMin);
			a.setMaximumDate(dMax);
		}
	}
	  
		  /**
		   * Renders the same chart at w by h pixels, independent of the panel's size.
		   */
		  public BufferedImage getChart(int w, int h) {
			  BufferedImage img = jfreechart.createBufferedImage(w, h);
			  return img;
		  }
}
