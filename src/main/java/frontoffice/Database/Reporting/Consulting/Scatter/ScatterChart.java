/*
 * Builds a Swing panel holding a JFreeChart scatter plot that places each power value at its time
 * of day, rounded down to the quarter hour. The constructor fetches the values for the requested
 * span and reads the power unit from the medium. It then calls createChart, which draws its points
 * from createDataset, and finally wraps that chart in a ChartPanel. checkTime and getChart work on
 * the chart built in the constructor.
 */
package frontoffice.Database.Reporting.Consulting.Scatter;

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
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Scatter chart of power values over the time of day.
 */
public class ScatterChart extends JPanel {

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

    long period = 0;

    TimeChangeListener timeChangeListener = null;

    ArrayList<TimeValue> myValueList = null;

    TimeValueInterface object = null;

    TimeSeries timeseries = null;

    Font font = new Font("Arial", Font.BOLD, 12);

    Font titleFont = new Font("Arial", Font.BOLD, 14);

    String title = "Streugrafik";

    /**
     * Constructor.
     * 
     * @param object
     *            source of the power values
     * @param from
     *            start time in milliseconds
     * @param till
     *            end time in milliseconds
     * 
     */

    public ScatterChart(TimeValueInterface object, long from, long till) {
        mediumColor = new MediumColor();

        this.object = object;

        // Kept in a field because both createDataset and checkTime read it after the constructor
        // returns.
        valueList = object.powerTimeValues(from, till);
        medium = object.getMedium();
        // Must be set before createChart, which puts the unit into the range axis label.
        unit = medium.getPowerUnit();
        period = object.getPeriod() * 1000L;

        setLayout(borderLayout1);

        // Has to run before the ChartPanel is created, because jfreechart is still null until
        // then.
        createChart();

        // The second argument turns off the panel's off-screen buffer.
        chartpanel = new ChartPanel(jfreechart, false);
        chartpanel.setPreferredSize(new Dimension(500, 300));

        add(chartpanel, BorderLayout.CENTER);
    }

    /**
     * Create dataset.
     * 
     * @return data of the chart
     * 
     */

    private ScatterDataset createDataset() {
        ScatterDataset dataset = new ScatterDataset();

        // Counts only the points actually added, so indices stay consecutive from 0 and match what
        // ScatterDataset.getItemCount expects.
        int item = 0;
        int hour = 0;
        int min = 0;
        for (TimeValue t : valueList) {
            // Uses the default time zone, so the hour and minute are local clock time.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(t.getTime());
            hour = c.get(Calendar.HOUR_OF_DAY);
            // Integer division gives the quarter hour, 0 to 3. For example, 14:40 gives hour 14
            // and quarter 2, so x = 14 + 2 * 0.25 = 14.5.
            min = c.get(Calendar.MINUTE) / 15;

            // Hole values are skipped without advancing item, which leaves no gaps in the dataset
            // keys.
            if (!t.isHoleValue) {
                dataset.setX(item, new Double(hour) + new Double(min) * .25);
                dataset.setY(item++, t.getValue());
            }
        }

        return dataset;
    }

    /**
     * Create the chart.
     * 
     */

    private void createChart() {
        timeSeriesCollection = new TimeSeriesCollection();
        // The arguments set no legend, tooltips on and no URLs. The title passed here is replaced
        // a few lines below.
        jfreechart = ChartFactory.createScatterPlot("Streugrafik", "Zeit", "Leistung [" + unit + "]", createDataset(),
                PlotOrientation.VERTICAL, false, true, false);

        xyplot = (XYPlot) jfreechart.getPlot();
        xyplot.setNoDataMessage("NO DATA");
        // The cast relies on createScatterPlot installing an XYLineAndShapeRenderer. Only series 0
        // exists, so only it gets a black outline.
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) xyplot.getRenderer();
        renderer.setSeriesOutlinePaint(0, Color.black);
        renderer.setUseOutlinePaint(true);

        NumberAxis domainAxis = (NumberAxis) xyplot.getDomainAxis();
        // Lets the time axis cover just the hours that occur, instead of stretching it back to 0.
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setTickMarkInsideLength(0.0F);
        domainAxis.setTickMarkOutsideLength(2.0F);

        NumberAxis rangeAxis = (NumberAxis) xyplot.getRangeAxis();
        rangeAxis.setTickMarkInsideLength(0.0F);
        rangeAxis.setTickMarkOutsideLength(2.0F);

        // A single tick unit of 1.0 forces one domain tick per hour.
        TickUnits units = new TickUnits();
        units.add(new NumberTickUnit(1.0));
        domainAxis.setStandardTickUnits(units);

        // title is initialised here and never cleared, so the title is always replaced with one
        // using the larger titleFont.
        if (title != null) {
            jfreechart.setTitle(new TextTitle(title, titleFont));
        }
        jfreechart.setBackgroundPaint(Color.white);

        xyplot = (XYPlot) jfreechart.getPlot();
        xyplot.setBackgroundPaint(Color.white);
        xyplot.setDomainGridlinePaint(Color.black);
        xyplot.setRangeGridlinePaint(Color.black);
        xyplot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
        xyplot.setDomainCrosshairVisible(true);
        xyplot.setRangeCrosshairVisible(true);
        xyplot.setRangeZeroBaselineVisible(true);

        /* y-Axis */
        xyplot.getRangeAxis(0).setTickLabelFont(font);
        /* y-Axis */
        xyplot.getRangeAxis(0).setLabelPaint(Color.black);
        /* x-Axis */
        xyplot.getDomainAxis().setLabelPaint(Color.black);

        renderer.setDefaultItemLabelFont(font);
        renderer.setDefaultLegendTextFont(font);
        renderer.setSeriesItemLabelFont(0, font);
        renderer.setDefaultItemLabelFont(font);

    }

    /**
     * Set the title, and the range of a date domain axis, from the first and last time value.
     * 
     */
    public void checkTime() {
        String s = "";

        // With no values, the title and axis are left as createChart set them.
        if (valueList.size() > 0) {

            // Takes the first and last entries as the bounds, so these are the earliest and latest
            // times only when the list is ordered by time.
            Date dMin = new Date(valueList.get(0).getTime());
            Date dMax = new Date(valueList.get(valueList.size() - 1).getTime());
            s = Toolbox.getTimeString("dd.MM.yyyy HH:mm", dMin.getTime()) + " - "
                    + Toolbox.getTimeString("dd.MM.yyyy HH:mm", dMax.getTime());

            jfreechart.setTitle(new TextTitle(title + " " + s, titleFont));

            // The range is fixed to these dates only when the domain axis is a DateAxis.
            if (xyplot.getDomainAxis(0) instanceof DateAxis) {
                DateAxis dateAxis = (DateAxis) xyplot.getDomainAxis(0);

                dateAxis.setAutoRange(false);
                dateAxis.setMinimumDate(dMin);
                dateAxis.setMaximumDate(dMax);
            }
        }

    }

    /**
     * Return a buffered image of the chart.
     * 
     * @param w
     * @param h
     *            Pixel
     * @return Image
     */

    public BufferedImage getChart(int w, int h) {
        // Renders the chart at the requested pixel size, independent of the panel's own size.
        java.awt.image.BufferedImage img = jfreechart.createBufferedImage(w, h);
        return img;
    }

}
