/*
 * Builds a JFreeChart XY plot over a date axis in the constructor and adds lines to it with
 * addValues. Lines are grouped by unit: every new unit gets its own number axis, dataset and
 * renderer, all at the same index. getChart wraps the plot in a chart and draws it into an image.
 * seriesCount, keys and usedColors span all units, so names and colours stay unique across the
 * whole chart.
 */
package frontoffice.Gui.Communication.Chart;

import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Line chart of time value lists over a date axis, drawn with JFreeChart. Each addValues call adds
 * one line (value times factor); lines with the same unit share a value axis, each further unit
 * gets its own axis on the right. getChart draws the chart into an image of the given size.
 */
public class TimeValueChart {

	boolean step = true;
	String title = null;
	float lineWidth = 1.0f;

	XYPlot plot = null;
	/** unit -> index of its axis and dataset in the plot */
	HashMap<String, Integer> unitMap = new HashMap<String, Integer>();
	/**
	 * Counts the lines over all units. It feeds the name suffix and the colour index, unlike the
	 * per-dataset series index s.
	 */
	int seriesCount = 0;
	HashSet<String> keys = new HashSet<String>();
	HashSet<Color> usedColors = new HashSet<Color>();
	/**
	 * Becomes true once any line has a non-empty name; only then does getChart show a legend.
	 */
	boolean hasNames = false;

	/**
	 * @param step true draws each value as a step held over its period (interval values), false as
	 *             straight lines between the points
	 * @param title chart title, none when empty
	 */
	public TimeValueChart(boolean step, String title) {
		this(step, title, 1.0f);
	}

	/**
	 * @param lineWidth line width in points
	 */
	public TimeValueChart(boolean step, String title, float lineWidth) {
		this.step = step;
		this.title = title;
		this.lineWidth = lineWidth;
		// A 1 % margin on each end keeps the first and last points off the plot border.
		DateAxis dateAxis = new DateAxis();
		dateAxis.setLowerMargin(0.01);
		dateAxis.setUpperMargin(0.01);
		plot = new XYPlot();
		plot.setDomainAxis(dateAxis);
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setRangeGridlinePaint(Color.lightGray);
	}

	/**
	 * Adds one line.
	 *
	 * @param name   name of the line in the legend (no legend while all names are empty)
	 * @param object the source of the values, gives the line colour
	 * @param unit   unit of the values, labels the value axis
	 * @param factor every value is multiplied by it
	 * @param values the values, in time order
	 */
	public void addValues(String name, TimeValueInterface object, String unit, double factor, ArrayList<TimeValue> values) {
		String key = name == null ? "" : name;
		if (key.length() > 0) hasNames = true;
		if (unit == null) unit = "";
		// keys must be unique within a chart
		if (keys.contains(key)) key = key + " (" + (seriesCount + 1) + ")";
		keys.add(key);
		TimeSeries series = new TimeSeries(key);
		if (values != null) {
			for (TimeValue t : values) {
				// addOrUpdate lets a repeated timestamp overwrite the earlier point. With factor
				// 0.001, a value of 2500 is plotted as 2.5.
				series.addOrUpdate(new FixedMillisecond(t.getTime()), t.getValue() * factor);
			}
		}
		Integer index = unitMap.get(unit);
		if (index == null) {
			// A new unit's index is the number of units so far: the first unit gets 0, the next
			// gets 1, and so on.
			index = unitMap.size();
			unitMap.put(unit, index);
			NumberAxis axis = new NumberAxis(unit);
			axis.setAutoRangeIncludesZero(true);
			plot.setRangeAxis(index, axis);
			plot.setDataset(index, new TimeSeriesCollection());
			// Ties the dataset to the axis with the same index, so each unit's lines are scaled on
			// their own axis.
			plot.mapDatasetToRangeAxis(index, index);
			XYItemRenderer renderer = step ? new XYStepRenderer() : new XYLineAndShapeRenderer(true, false);
			plot.setRenderer(index, renderer);
		}
		TimeSeriesCollection dataset = (TimeSeriesCollection) plot.getDataset(index);
		dataset.addSeries(series);
		XYItemRenderer renderer = plot.getRenderer(index);
		// Renderer series indices count within this unit's dataset, so the stroke and colour are
		// set at s, not at seriesCount.
		int s = dataset.getSeriesCount() - 1;
		renderer.setSeriesStroke(s, new BasicStroke(lineWidth));
		Color color = null;
		try {
			// A failing getColor only costs the custom colour; the line still gets a default one.
			color = object != null ? object.getColor(seriesCount) : null;
		} catch (Exception e) {
			color = null;
		}
		// a colour already taken keeps the chart's default colour
		if (color != null && !usedColors.contains(color)) {
			renderer.setSeriesPaint(s, color);
			usedColors.add(color);
		}
		seriesCount++;
	}

	public BufferedImage getChart(int width, int height) {
		// With no line added there is no value axis yet, so an empty chart gets a plain one.
		if (plot.getRangeAxis() == null) {
			plot.setRangeAxis(new NumberAxis());
		}
		JFreeChart chart = new JFreeChart(title == null || title.length() == 0 ? null : title, JFreeChart.DEFAULT_TITLE_FONT, plot, hasNames);
		chart.setBackgroundPaint(Color.white);
		return chart.createBufferedImage(width, height);
	}
}
