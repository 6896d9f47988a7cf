/*
 * Draws the time values of several data sources as a JFreeChart bar chart into an image. getChart
 * first gathers every in-range timestamp of all sources in a sorted map. It then adds one series
 * per source to a category dataset: each series is seeded with nulls for all labels and then
 * filled with the source's own values. The type picks stacked or grouped bars, the range picks the
 * label pattern through getPattern, and each source's object gives the unit and the series colour.
 */
package frontoffice.Gui.Analysis.BarChart;

import frontoffice.Util.TimeValue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Bar chart of one or more BarChartDataSources, one bar per value and source, drawn with
 * JFreeChart. The bars are labelled with the day (range 3, "dd.MM."), the month (range 4,
 * "MM.yyyy") or else with date and time. Type 2 stacks the sources, any other type puts their bars
 * side by side. Only values within [from, till] are drawn.
 */
public class BarChart {

	/**
	 * Values for type and range; any other range value falls through to the date-and-time pattern
	 * in getPattern.
	 */
	static final int TYPE_BARS = 1;
	static final int TYPE_STACKED = 2;
	static final int RANGE_DAY = 3;
	static final int RANGE_MONTH = 4;

	JFrame frame = null;
	int type = TYPE_BARS;
	int range = RANGE_DAY;
	long from = 0;
	long till = 0;
	ArrayList<BarChartDataSource> sourceList = new ArrayList<BarChartDataSource>();

	/**
	 * @param frame owner window, null when the chart is only drawn into an image
	 */
	public BarChart(JFrame frame, int type, int range, long from, long till) {
		this.frame = frame;
		this.type = type;
		this.range = range;
		this.from = from;
		this.till = till;
	}

	public void addDataSource(BarChartDataSource source) {
		sourceList.add(source);
	}

	String getPattern() {
		if (range == RANGE_MONTH) return "MM.yyyy";
		if (range == RANGE_DAY) return "dd.MM.";
		return "dd.MM.yyyy HH:mm";
	}

	/**
	 * The image is drawn anew on every call from the current source list, so sources added later
	 * show up on the next call.
	 */
	public BufferedImage getChart(int width, int height) {
		SimpleDateFormat format = new SimpleDateFormat(getPattern());
		// all times of all sources in order, one category per label
		TreeMap<Long, String> times = new TreeMap<Long, String>();
		for (BarChartDataSource source : sourceList) {
			if (source.values == null) continue;
			for (TimeValue t : source.values) {
				if (t.getTime() >= from && t.getTime() <= till) {
					times.put(t.getTime(), format.format(new Date(t.getTime())));
				}
			}
		}
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String unit = null;
		ArrayList<String> keys = new ArrayList<String>();
		for (BarChartDataSource source : sourceList) {
			String key = source.name == null ? "" : source.name;
			// Series keys must differ. With three sources all named "A", the keys are "A", "A (2)"
			// (keys.size() is 1) and "A (3)".
			if (keys.contains(key)) key = key + " (" + (keys.size() + 1) + ")";
			keys.add(key);
			// The value axis takes the unit of the first source that has an object.
			if (unit == null && source.object != null) unit = source.object.getUnit();
			for (String label : times.values()) {
				// empty first, so the categories keep their time order
				dataset.addValue(null, key, label);
			}
			if (source.values == null) continue;
			for (TimeValue t : source.values) {
				if (t.getTime() >= from && t.getTime() <= till) {
					// Within one series, a second value with the same label replaces the first, so
					// only the last value of a day or month is drawn.
					dataset.addValue(t.getValue(), key, format.format(new Date(t.getTime())));
				}
			}
		}
		JFreeChart chart = null;
		if (type == TYPE_STACKED) {
			chart = ChartFactory.createStackedBarChart(null, null, unit, dataset, PlotOrientation.VERTICAL, true, false, false);
		} else {
			chart = ChartFactory.createBarChart(null, null, unit, dataset, PlotOrientation.VERTICAL, true, false, false);
		}
		chart.setBackgroundPaint(Color.white);
		CategoryPlot plot = chart.getCategoryPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setRangeGridlinePaint(Color.lightGray);
		// The count is of distinct timestamps, not labels. With more than 12 of them the category
		// labels are turned upright.
		if (times.size() > 12) {
			plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		}
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setBarPainter(new StandardBarPainter());
		renderer.setShadowVisible(false);
		// the objects' colours; a colour already taken keeps the chart's default colour
		ArrayList<Color> used = new ArrayList<Color>();
		// Series index i matches sourceList index i because the series were added in list order
		// above.
		for (int i = 0; i < sourceList.size(); i++) {
			try {
				Color color = sourceList.get(i).object != null ? sourceList.get(i).object.getColor(i) : null;
				if (color != null && !used.contains(color)) {
					renderer.setSeriesPaint(i, color);
					used.add(color);
				}
			} catch (Exception e) {
				// keep the default colour
			}
		}
		return chart.createBufferedImage(width, height);
	}
}
