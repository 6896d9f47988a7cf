/*
 * Holds the data of one bar series: the legend name, the object that supplies unit and colour, a
 * time range and the value list. BarChart reads the fields directly and skips a source whose
 * values are null.
 */
package frontoffice.Gui.Analysis.BarChart;

import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;

/**
 * One row of bars in a BarChart: a named list of (already aggregated) time values of one object
 * over [from, till].
 */
public class BarChartDataSource {

	String name = null;
	TimeValueInterface object = null;
	long from = 0;
	long till = 0;
	ArrayList<TimeValue> values = null;

	public BarChartDataSource(String name, TimeValueInterface object, long from, long till, ArrayList<TimeValue> values) {
		this.name = name;
		this.object = object;
		this.from = from;
		this.till = till;
		this.values = values;
	}
}
