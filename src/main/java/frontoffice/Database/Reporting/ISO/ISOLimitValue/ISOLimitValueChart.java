/*
 * Builds a Swing panel that holds a JFreeChart step chart of one measured series against a
 * horizontal limit line. The constructor takes the time values and the interval from an
 * ISOLimitValueChartSource, then createChart turns each value into a point on a single TimeSeries;
 * gap entries go in with a null value. The time axis is pinned to the source's report window. When
 * the result is positive, the value axis runs from zero up to the larger of the limit and the
 * highest reading. The limit is drawn as a dashed red range marker with a label, and the finished
 * chart is kept in a field so it can be shown in the panel or rendered to an image.
 */
package frontoffice.Database.Reporting.ISO.ISOLimitValue;

import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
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

public class ISOLimitValueChart extends JPanel {
	private static final long serialVersionUID = 4405883843825114978L;
	/**
	 * Assigned by createChart during construction; getChart and getJFreeChart both read it.
	 */
	JFreeChart jfreechart = null;
	JPanel chartpanel = null;
	XYPlot plot = null;
	ArrayList<TimeValue> myList = null;
	ISOLimitValueChartSource isoLimitValueSource = null;
	long from = 0, till = 0;
	Font font = new Font("SansSerif ", Font.BOLD, 12);
	String intervall = null;
	int maxLength = 0;
	double min = Double.MAX_VALUE;
	double max = 0.0;

	public ISOLimitValueChart(ISOLimitValueChartSource isoLimitValueSource) {
		this.isoLimitValueSource = isoLimitValueSource;
		try {
			// Returns the value list the source loaded when it was constructed; an exception here
			// is only printed.
			myList = isoLimitValueSource.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		intervall = isoLimitValueSource.getIntervall();

		// Must run before the ChartPanel is built, because it assigns jfreechart; its return value
		// is not used here.
		createChart();
		chartpanel = new ChartPanel(jfreechart);
		add(chartpanel, BorderLayout.CENTER);
	}

	private JFreeChart createChart() {
		// create a dataset...
		String yLabel = isoLimitValueSource.getYLabel();
		// The fallback text from getUnit already carries the period suffix, e.g. "unit / 15min".
		if (yLabel == null)
			yLabel = isoLimitValueSource.getUnit();

		// Name
		TimeSeriesCollection timeseriescollection = new TimeSeriesCollection();
		TimeSeries timeseries = null;
		timeseries = new TimeSeries(isoLimitValueSource.getName());

		int i = 0;
		// Starts at the configured limit and is raised by any higher non-gap reading, so the axis
		// bound set below covers both the limit line and the peak.
		double maxValue = isoLimitValueSource.getMaxValue();
		for (TimeValue t : myList) {
			i++;
			try {
				// A gap keeps its time slot in the series but has no value to plot.
				if (t.isholeValue()) { // Lücke
					// addOrUpdate replaces an entry with the same millisecond instead of failing,
					// so for duplicate times the last value wins.
					timeseries.addOrUpdate(new FixedMillisecond(new Date(t.getTime())), null);
				} else {
					timeseries.addOrUpdate(new FixedMillisecond(new Date(t.getTime())), t.getValue());
					if (t.getValue() > maxValue)
						maxValue = t.getValue();
				}
			} catch (Exception ex) {
				// A failing entry is printed and skipped; the remaining values are still added.
				ex.printStackTrace();
			}
		}
		timeseriescollection.addSeries(timeseries);

		// Diagramm erzeugen
		jfreechart = ChartFactory.createTimeSeriesChart("", "", yLabel, timeseriescollection, true, true, false);

		// now customize the chart...
		plot = (XYPlot) jfreechart.getPlot();
		DateAxis dateAxis = new DateAxis();
		dateAxis.setAutoRange(false);
		// The axis is fixed to the report window and ends 1000 ms before the till time, instead of
		// fitting the data.
		dateAxis.setRange(new Date(isoLimitValueSource.getFrom()), new Date(isoLimitValueSource.getTill() - 1000));
		// Replaces the axis that ChartFactory created, so the domain axis formatting further down
		// applies to this new axis.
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

		// Comes after the earlier false setting, so the domain crosshair ends up visible.
		plot.setDomainCrosshairVisible(true);
		plot.setRangeCrosshairVisible(true);
		plot.setRangeZeroBaselineVisible(true);

		// Each value is drawn as a horizontal step held until the next timestamp, not as a sloped
		// line between points.
		XYStepRenderer renderer = new XYStepRenderer();
		renderer.setSeriesStroke(0, new BasicStroke(2.0F));
		Color c = new Color(149, 36, 46);
		renderer.setSeriesPaint(0, c);

		plot.setRenderer(renderer);

		Font font = new Font("Arial", Font.BOLD, 12);
		plot.getRangeAxis().setLabelFont(font);
		plot.getRangeAxis().setTickLabelFont(font);
		plot.getRangeAxis().setTickLabelPaint(Color.black);
		plot.getDomainAxis().setLabelFont(font);
		plot.getDomainAxis().setTickLabelFont(font);
		plot.getDomainAxis().setTickLabelPaint(Color.black);
		plot.setBackgroundPaint(Color.white);
		plot.getDomainAxis().setLabelFont(font);
		plot.getRangeAxis().setLabelFont(font);

		ValueAxis rangeAxis = plot.getRangeAxis();
		if (maxValue > 0) {
			rangeAxis.setAutoRange(false);
			// The lower bound is fixed at 0. The upper bound adds 7 % headroom, e.g. limit 100 and
			// peak 120 give 128.4. Without a positive upper value the axis keeps its auto range.
			rangeAxis.setRange(0.0, maxValue * 1.07D);
		}

		// Grenzwerte
		String maxName = isoLimitValueSource.getReport().getPara("MAX_NAME");
		// A missing or empty MAX_NAME report parameter falls back to the label "Grenzwert".
		if (maxName == null || maxName.length() == 0)
			maxName = "Grenzwert";
		// The marker sits at the configured limit, not at maxValue, so it stays at the limit even
		// when readings exceed it.
		Marker maxMarker = new ValueMarker(isoLimitValueSource.getMaxValue());
		maxMarker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
		maxMarker.setPaint(Color.red);
		// Width 2 with round caps and joins (the codes 1, 1), drawn as 6-pixel dashes separated by
		// 6-pixel gaps.
		maxMarker.setStroke(new BasicStroke(2.0F, 1, 1, 1.0F, new float[] { 6F, 6F }, 0.0F));
		// The label joins the name, the formatted limit and the unit text from getUnit, which
		// already ends in the period suffix.
		maxMarker.setLabel(maxName + ": " + FOFormat.formatNumber(isoLimitValueSource.getMaxValue()) + " " + isoLimitValueSource.getUnit());

		maxMarker.setLabelFont(new Font("SansSerif", Font.BOLD, 12));
		maxMarker.setLabelPaint(Color.black);
		// With a top-left anchor and a bottom-left text anchor, the label sits just above the line
		// at the plot's left side.
		maxMarker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
		maxMarker.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);
		plot.addRangeMarker(maxMarker);

		Font font2 = new Font("SansSerif ", Font.BOLD, 10);
		// Tick labels use the 10-point font only when maxLength exceeds 20; otherwise they use the
		// 12-point Arial font.
		if (maxLength > 20)
			plot.getDomainAxis().setTickLabelFont(font2);
		else
			plot.getDomainAxis().setTickLabelFont(font);
		plot.getRangeAxis().setTickLabelFont(font);

		plot.getRangeAxis().setLabelPaint(Color.black);
		plot.getDomainAxis().setLabelPaint(Color.black);
		renderer.setDefaultItemLabelFont(font);
		renderer.setDefaultLegendTextFont(font);
		renderer.setDefaultItemLabelFont(font);

		return jfreechart;
	}

	/**
	 * Renders the chart built in the constructor at w by h pixels, regardless of the panel's
	 * on-screen size.
	 */
	public BufferedImage getChart(int w, int h) {
		BufferedImage img = jfreechart.createBufferedImage(w, h);
		return img;
	}

	public JFreeChart getJFreeChart() {
		return jfreechart;
	}
}
