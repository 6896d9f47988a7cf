/*
 * A Swing panel showing a stacked bar chart built from an ISOBarStackChartSource. Each measure
 * object becomes one series, and each of its time values becomes a stacked segment under a
 * category label derived from that value's time. The constructor must build the dataset before the
 * chart, because createDataset records the longest series length that createChart uses to choose
 * the axis font. The finished chart is embedded in a ChartPanel and is also available as a bitmap
 * through getChart or directly through getJFreeChart.
 */
package frontoffice.Database.Reporting.ISO.ISOBarStackChart;

import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class ISOBarStackChart extends javax.swing.JPanel
{
    private static final long serialVersionUID = 4405883843825114978L;
    JFreeChart jfreechart = null;
    JPanel chartpanel = null;
    ISOBarStackChartSource isoBarStackChartSource = null;
    long from = 0;
    long till = 0;
    Font font = new Font("SansSerif ", Font.BOLD, 12);
    String intervall = null;
    /**
     * Length of the longest series, set by createDataset; any value above 7 switches the category
     * labels to the 8-point font.
     */
    int maxLength = 0;
    double min1 = Double.MAX_VALUE;
    double max1 = Double.MIN_VALUE;
    double min2 = Double.MAX_VALUE;
    double max2 = Double.MIN_VALUE;
    /**
     * Copied from the source; it decides whether numeric labels are drawn on the bars.
     */
    boolean showChartValues = false;

    public ISOBarStackChart(ISOBarStackChartSource isoBarChartSource)
    {
	isoBarStackChartSource = isoBarChartSource;
	intervall = MeasurePos.getPeriodName(isoBarChartSource.getPeriod());
	showChartValues = isoBarChartSource.showChartValues();
	CategoryDataset dataset = createDataset();
	createChart(dataset);
	chartpanel = new ChartPanel(jfreechart);
	add(chartpanel, BorderLayout.CENTER);
    }

    private CategoryDataset createDataset()
    {
	DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	ArrayList<TimeValue> list = null;
	int digits=1;
	String d = null;
	// drop the decimal digit when any rounded value gets too long
	for (MeasureObject measureObject : isoBarStackChartSource.measureObjects())
	{
	    list = measureObject.values();
	    for(TimeValue t:list)
	    {
		// For example, 12345.67 rounds to 12345.7, giving "12345.7" of length 7, so the whole
		// chart drops to whole numbers. The break leaves only the inner loop, but digits cannot
		// return to 1.
		d = ""+FOFormat.round(t.getValue(),1);
		if(d.length() > 6)
		{
		    digits=0;
		    break;
		}
	    }
	}

	for (MeasureObject measureObject : isoBarStackChartSource.measureObjects())
	{
	    list = measureObject.values();
	    if (list.size() > maxLength)
		maxLength = list.size();

	    for (TimeValue t : list)
	    {
		Debug.p("Time:" + t.getTime() + " ret:" + Toolbox.getTimeString(measureObject.getFrom()));
		// Row key is the series name and column key the time label, so a second value with the
		// same name and label replaces the first instead of stacking. The time is cast to int
		// before labelling.
		dataset.addValue(FOFormat.round(t.getValue(),digits), measureObject.getName(), getText((int) t.getTime()));
	    }
	}
	return dataset;
    }

    public String getText(int time)
    {
	String ret = time + "";
	Calendar c = Calendar.getInstance();
	int timeType = isoBarStackChartSource.getTimeType();
	// For a daily period whose time type is week-of-year or day-of-week, the raw number is used as
	// the label.
	if (isoBarStackChartSource.getPeriod() == 86400 && (timeType == Calendar.WEEK_OF_YEAR || timeType == Calendar.DAY_OF_WEEK))
	    ret = time + "";
	else if (isoBarStackChartSource.getPeriod() == 86400)
	{
	    // The time is read as a Calendar weekday, where 2 is Calendar.MONDAY, and formatted as the
	    // short day name of the default locale.
	    c.set(Calendar.DAY_OF_WEEK, time);
	    ret = Toolbox.getTimeString("EEE", c.getTime());
	}
	else if (isoBarStackChartSource.getPeriod() == 604800)
	{
	    ret = "Woche " + time;
	}
	else if (isoBarStackChartSource.getPeriod() == 2592000)
	{
	    // The day of the month is set to 1 first so that a lenient calendar sitting on the 31st
	    // cannot roll a shorter month into the next one. Months are zero-based, so a time of 0
	    // gives January.
	    c.set(Calendar.DAY_OF_MONTH, 1);
	    c.set(Calendar.MONTH, time);
	    ret = Toolbox.getTimeString("MMM", c.getTime());
	}
	return ret;
    }

    public BufferedImage getChart(int w, int h)
    {
	// Renders the chart into a new w by h bitmap on each call.
	BufferedImage img = jfreechart.createBufferedImage(w, h);
	return img;
    }

    private JFreeChart createChart(CategoryDataset dataset)
    {
	String yLabel = isoBarStackChartSource.getYLabel();
	// Without an explicit label the axis reads as the unit, then " pro ", then the period name.
	if (yLabel == null)
	    yLabel = isoBarStackChartSource.getUnit() + " pro " + MeasurePos.getPeriodName(isoBarStackChartSource.getPeriod());

	// No title and an empty category-axis label; the legend and tooltips are on and URLs are off.
	jfreechart = ChartFactory.createStackedBarChart(null,"",yLabel,dataset,PlotOrientation.VERTICAL,true, true, false);
	jfreechart.setBackgroundPaint(Color.white);
	jfreechart.setBackgroundPaint(Color.white);
	CategoryPlot plot = (CategoryPlot) jfreechart.getPlot();

	plot.setBackgroundPaint(Color.lightGray);
	plot.setRangeGridlinePaint(Color.white);
	plot.setBackgroundPaint(Color.white);

	plot.setDomainGridlinePaint(Color.white);
	plot.setRangeGridlinePaint(Color.white);
	plot.setRangeGridlinePaint(Color.white);
	plot.setBackgroundPaint(Color.white);
	plot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));

	StackedBarRenderer renderer = (StackedBarRenderer) plot.getRenderer();
	renderer.setDrawBarOutline(false);
	renderer.setDefaultItemLabelsVisible(showChartValues);
	jfreechart.setPadding(new RectangleInsets(0,0,0,0));

	for(int i=0;i<isoBarStackChartSource.measureObjects().size();i++)
	{
	   // Gives each series index, counted by the number of measure objects, a standard generator
	   // so the item labels have text when showChartValues enables them.
	   renderer.setSeriesItemLabelGenerator(i, new StandardCategoryItemLabelGenerator());
	}

	Font font2 = new Font("Arial ", Font.PLAIN, 8);
	plot.getDomainAxis().setLowerMargin(0.03);
	plot.getDomainAxis().setUpperMargin(0.03);


	// More than seven categories in the longest series switches to the smaller 8-point tick font
	// so the labels fit.
	if (maxLength > 7)
	    plot.getDomainAxis().setTickLabelFont(font2);
	else
	    plot.getDomainAxis().setTickLabelFont(font);

	plot.getRangeAxis().setTickLabelFont(font);
	plot.getRangeAxis().setLabelPaint(Color.black);
	plot.getDomainAxis().setLabelPaint(Color.black);

	renderer.setDefaultItemLabelFont(font);
	// This later call replaces the one above, so item labels use the 8-point font.
	renderer.setDefaultItemLabelFont(font2);
	return jfreechart;
    }

    public JFreeChart getJFreeChart()
    {
	return jfreechart;
    }
}
