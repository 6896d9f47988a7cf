package frontoffice.Database.Reporting.ISO.ISOMultiChart;

import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Util.FOFormat;
import frontoffice.Util.MediumColor;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Zeitreihendiagramm mit einer Achse je Einheit
 * 
 * 
 */
public class ISOMultiChart extends JPanel {

	private static final long serialVersionUID = 4405883843825114978L;

	/**
	 * jfreechart
	 */
	JFreeChart jfreechart = null;

	/**
	 * Panel
	 */
	JPanel chartpanel = null;

	/**
	 * XYPlot
	 */
	XYPlot xyplot = null;

	/**
	 * Liste der ValueInterface
	 */
	ArrayList<TimeValueInterface> myList = null;

	/**
	 * Source
	 */
	ISOMultiChartSource isoProgressionSource = null;

	/**
	 * start
	 */
	long from = 0;

	/**
	 * Ende
	 */
	long till = 0;

	/**
	 * font
	 */
	Font font = new Font("SansSerif ", Font.BOLD, 12);

	/**
	 * intervall
	 */
	String intervall = null;

	/**
	 * maxlänge der zeitachse
	 */
	int maxLength = 0;

	/**
	 * minimaler y wert
	 */
	double min = Double.MAX_VALUE;

	/**
	 * maximaler y wert
	 */
	double max = 0;

	/**
	 * renderer für den plot
	 */
	XYItemRenderer renderer = null;

	/**
	 * zerolinevisible
	 */
	boolean zeroLine = false;

	/**
	 * Timeseries für jede Int-Source
	 */
	HashMap<String, TimeSeriesCollection> map = new HashMap<String, TimeSeriesCollection>();

	/**
	 * Speichert den dem timeseriesCollection-Key zugeordneten Renderer
	 */
	HashMap<String, Integer> mapR = new HashMap<String, Integer>();

	/**
	 * Speichert den dem timeseriesCollection-key zugeordnete Anzahl der Series
	 */
	HashMap<String, Integer> mapS = new HashMap<String, Integer>();

	/**
	 * mediumColor
	 */
	MediumColor mediumColor = null;

	/**
	 * erstes aufrufen
	 */
	boolean isFirst = true;

	/**
	 * Zählt die Anzahl der Achsen, byrderline for new Axis
	 */
	int currentAxis = 0;

	/**
	 * konstruktor
	 */
	public ISOMultiChart(ISOMultiChartSource isoProgressionSource) {

		this.isoProgressionSource = isoProgressionSource;

		try {
			myList = isoProgressionSource.list();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Mediumcolor für die Kurvenund Achsenfarben
		this.mediumColor = new MediumColor();

		// Das Intervall für den Zeitraum
		this.intervall = isoProgressionSource.getIntervall();

		// Von
		this.from = isoProgressionSource.getFrom();

		// Bis
		this.till = isoProgressionSource.getTill();

		// jfreechart erzeugen
		createChart();

		// Das Panel für das Diagramm erzeugen
		chartpanel = new ChartPanel(jfreechart);

		// Das Diagramm-Panel in die Mitte setzen
		add(chartpanel, BorderLayout.CENTER);

	}

	/**
	 * creates the jfreechart
	 * 
	 */
	private void createChart() {

		// Placeholder key: on the first series, getTimeseriescollection moves this collection,
		// dataset 0 and axis 0 over to that series' own unit.
		String unit = "KW";

		TimeSeriesCollection timeseriescollection = new TimeSeriesCollection();

		// Speichere mit der Unit als Key ab
		map.put(unit, timeseriescollection);

		// Speichere den Zugehörigen Renderer ab
		mapR.put(unit, 0);

		// Legend and tooltips on, URLs off. The range axis label starts as the placeholder unit
		// until the first series relabels it.
		jfreechart = ChartFactory.createTimeSeriesChart("",

				"Zeit", unit, timeseriescollection, true, true, false);

		jfreechart.setBackgroundPaint(Color.white);

		jfreechart.setPadding(new RectangleInsets(5, 0, 0, 20));

		// Colorize the chart
		xyplot = (XYPlot) jfreechart.getPlot();

		xyplot.setBackgroundPaint(Color.white);

		xyplot.setDomainGridlinePaint(Color.black);

		xyplot.setRangeGridlinePaint(Color.black);

		xyplot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));

		xyplot.setDomainCrosshairVisible(true);

		xyplot.setRangeCrosshairVisible(true);

		xyplot.setRangeZeroBaselineVisible(true);

		renderer = xyplot.getRenderer();

		// This local XYStepRenderer hides the field of the same name. Dataset 0 is drawn as steps,
		// like the datasets from createAxis.
		XYStepRenderer renderer = new XYStepRenderer();

		xyplot.setRenderer(0, renderer);

		((NumberAxis) xyplot.getRangeAxis()).setAutoRangeIncludesZero(false);

		int myPeriod = 0;
		ArrayList<TimeValue> list = null;
		String name = null;
		// The report period applies to every series. If it is 0, each series uses its own period.
		for (TimeValueInterface o : myList) {
			// Bestimme die Perioden
			myPeriod = isoProgressionSource.getPeriod();

			// Wenn es auf Null steht, dann hole Expizit
			if (myPeriod == 0)
				myPeriod = o.getPeriod();

			// Errechne die Kurve
			list = o.timeValues(myPeriod, from, till);
			name = o.getName();
			// A factor of 1 means values are plotted unscaled.
			addValues(name, o, o.getUnit(), 1, list, myPeriod, o.canSum());
		}

	}

	/**
	 * Fügt die Werte als Zeitserie in das Diagramm ein
	 */
	public void addValues(String sourceName,

			TimeValueInterface object, String unit, double factor,
			ArrayList<TimeValue> list, int period, boolean canSum) {

		object.getMedium();

		// Copies are made so that the time shift below leaves the caller's list unchanged.
		ArrayList<TimeValue> myValueList = new ArrayList<TimeValue>();
		double sum = 0;
		for (TimeValue t : list) {
			myValueList.add(new TimeValue(t.getTime(), t.getValue(), t
					.isholeValue()));
			// Hole values are left out of the sum, and the sum ignores factor. For example, 10, 20
			// and a hole give 30.
			if (!t.isHoleValue)
				sum += t.getValue();
		}

		// The legend name gets the sum and unit appended, so the sum shows in the legend.
		if (canSum)
			sourceName += " Sum: " + FOFormat.formatNumber(sum) + " " + unit;

		// Aligniere die Werte nach der Periode
		if (period > 0) {

			// Verschiebe zuerst alle Aufnahmen um einen Versatz von period
			if (myValueList.size() > 0) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(myValueList.get(0).getTime());
				for (TimeValue t : myValueList) {
					// Every point moves back one period, so with the step renderer each value is
					// drawn as a step ending at its original timestamp.
					c.setTimeInMillis(t.getTime());
					MeasurePos.stepTimeBack(period, c);
					t.setTime(c.getTimeInMillis());
				}

				// Mache ganz am ende Überschuss, damit der Bereich
				// gerechnet
				// wird und keine Überlagerungsprobleme entstehen
				c.setTimeInMillis(myValueList.get(myValueList.size() - 1)
						.getTime());
				// Extra point one period after the last, repeating its value and hole flag.
				// Without it the step renderer would give the final value no width.
				MeasurePos.stepTime(period, c);
				TimeValue nt = new TimeValue(c.getTimeInMillis(), myValueList
						.get(myValueList.size() - 1).getValue(), myValueList
						.get(myValueList.size() - 1).isholeValue());
				myValueList.add(nt);

			}
		}

		TimeSeries timeseries = null;

		// Erzeuge die Zeitserie
		timeseries = new TimeSeries(sourceName);

		// Bereits eingetragene Zeitpunkte
		ArrayList<Long> tl = new ArrayList<Long>();

		// Setze Addiere alle Elemente in die Serie
		for (TimeValue t : myValueList) {
			// Es darf kein Doppelter Wert vorhanden sein, der die
			// Funktion
			// stört
			if (!tl.contains(t.getTime())) {
				// The first value for a timestamp wins. TimeSeries.add rejects a repeated period,
				// and tl.contains is a linear scan per point.
				try {
					// A null value leaves a gap in the line instead of drawing 0.
					if (t.isHoleValue)
						timeseries.add(new FixedMillisecond(
								new java.util.Date(t.getTime())),
								(java.lang.Number) null);
					else
						timeseries
								.add(new FixedMillisecond(new java.util.Date(
										t.getTime())), t.getValue() * factor);
				} catch (Exception ex) {
					// A failed add is only printed. The timestamp is still recorded, so later
					// duplicates are skipped too.
					ex.printStackTrace();
				}

				tl.add(t.getTime());

			}

		}

		// Als Beschreibung
		timeseries.setDomainDescription(sourceName);

		// Hole dir die Zugehörige Unit
		TimeSeriesCollection timeSeriesCollection = getTimeseriescollection(unit);

		// Hole dir die Seriennummer
		Integer seriesPos = mapS.get(unit);
		// Counts series per unit, starting at 0 for the first series of a unit.
		if (seriesPos == null)
			seriesPos = 0;
		else
			seriesPos++;

		// Speichere die Nummer ab
		mapS.put(unit, seriesPos);

		// Hole dir die Serienfarbe
		Color color = mediumColor.getColor(object);
		// Add before reading getSeriesCount: the new series is the last index, and its colour is
		// set on the renderer stored in mapR for this unit.
		timeSeriesCollection.addSeries(timeseries);

		// Serienfarbe im zugehörigen Renderer setzen
		xyplot.getRenderer(mapR.get(unit.toUpperCase())).setSeriesPaint(
				timeSeriesCollection.getSeriesCount() - 1, color);
	}

	/**
	 * Ermittelt den Zugehörigen TS-Collection
	 * 
	 * @param unit
	 * @return
	 */
	public TimeSeriesCollection getTimeseriescollection(String unit) {
		TimeSeriesCollection timeseriescollection = null;

		// Hole dir den eintrag nach der unit
		timeseriescollection = map.get(unit.toUpperCase());

		// Beim ersten Mal überschreibe den Eintrag kw den Eintrag bei der
		// ersten Unit
		if (isFirst) {
			// Only on the first call: the collection built in createChart is taken over and
			// renamed to this unit, replacing the lookup above.
			timeseriescollection = map.get("KW");
			map.remove("KW");
			map.put(unit.toUpperCase(), timeseriescollection);

			// Setze die Aktuelle Achse auf unit
			xyplot.getRangeAxis(0).setLabel(unit);

			// Beschreibe den Renderer für diesen Eintrag
			mapR.put(unit.toUpperCase(), 0);
			isFirst = false;

		}

		// A new unit gets a new dataset at index currentAxis, mapped to the axis of the same
		// index. This relies on getAxis having just incremented currentAxis.
		if (timeseriescollection == null) {
			timeseriescollection = new TimeSeriesCollection();

			// Erzeuge die Achse
			getAxis(unit);

			// Das Dataset verweist auf die Achse
			xyplot.setDataset(currentAxis, timeseriescollection);

			// Verlinke die Achse mit dem timeseries
			xyplot.mapDatasetToRangeAxis(currentAxis,

			currentAxis);
			map.put(unit.toUpperCase(), timeseriescollection);
		}

		return timeseriescollection;
	}

	/**
	 * Liefert die Achse zurück bzw. erzuegt eine neue
	 * 
	 * @param unit
	 * @return
	 */
	public NumberAxis getAxis(String unit) {
		NumberAxis numberAxis = null;
		NumberAxis n = null;
		int count = xyplot.getRangeAxisCount();
		for (int i = 0; i < count; i++) {
			n = (NumberAxis) xyplot.getRangeAxis(i);
			// Matches axis labels ignoring case. No new axis is created if an existing label
			// equals the unit.
			if (n.getLabel().equalsIgnoreCase(unit)) {
				numberAxis = n;
				break;
			}
		}
		// wenn noch keine da ist, dann erzeuge eine
		if (numberAxis == null)
			numberAxis = createAxis(unit);
		return numberAxis;
	}

	/**
	 * Erzeuge die Achse
	 */
	public NumberAxis createAxis(String unit) {
		// Erzeuge die Energie-Einheitenachse

		NumberAxis numberaxis = null;
		numberaxis = new NumberAxis(unit);
		// A fixed width keeps several right-hand axes from resizing each other.
		numberaxis.setFixedDimension(10D);
		// zeroLine is false, so auto range does not force 0 into these axes.
		numberaxis.setAutoRangeIncludesZero(zeroLine);
		numberaxis.setLabelPaint(Color.blue);
		numberaxis.setTickLabelPaint(Color.blue);

		// erzeuge die letze Achse
		currentAxis++;
		xyplot.setRangeAxis(currentAxis, numberaxis);
		xyplot
				.setRangeAxisLocation(currentAxis,
						AxisLocation.BOTTOM_OR_RIGHT);

		XYStepRenderer renderer = new XYStepRenderer();

		// The renderer index equals the axis and dataset index, and mapR records it for colouring
		// series of this unit.
		xyplot.setRenderer(currentAxis, renderer);

		mapR.put(unit.toUpperCase(), currentAxis);

		return numberaxis;

	}

	/**
	 * liefert das gerenderete Bild
	 * 
	 * @param w
	 * @param h
	 * @return
	 */
	public BufferedImage getChart(int w, int h) {
		// Renders off-screen at the given size, independent of the panel's size.
		BufferedImage img = jfreechart.createBufferedImage(w, h);

		return img;
	}

	/**
	 * liefert den JFreeChart
	 * 
	 * @return
	 */
	public JFreeChart getJFreeChart() {
		return jfreechart;
	}

}
