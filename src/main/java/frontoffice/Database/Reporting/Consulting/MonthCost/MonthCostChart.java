/*
 * Shows a bar-and-line chart of daily work and maximum power for one object over a time range,
 * inside a Swing panel. The constructor stores the object and range, calls createChart, then calls
 * setDataSource, which reads peakValues and fills both datasets. createChart builds the plot, its
 * renderers and dataset1, and setDataSource depends on all of them, so the two calls must stay in
 * that order. The built chart can then be shown, saved as a JPEG, rendered to an image, or printed
 * in landscape.
 */
package frontoffice.Database.Reporting.Consulting.MonthCost;

import frontoffice.Database.Toolbox;
import frontoffice.Gui.Common.PrintableImg;
import frontoffice.Util.DayValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.category.DefaultCategoryDataset;

public class MonthCostChart extends JPanel {

	
	int NO_SUCH_PAGE = 1;
	
	int PAGE_EXISTS = 0;

	private static final long serialVersionUID = -3858264809953145381L;

	protected ArrayList<Object> sourceObjectList=null;
	
	/** frame */
	JFrame frame=null;
	
	/** jfreechart */
	JFreeChart jfreechart=null;
	
	/** xyplot */	
	CategoryPlot xyplot=null;

	/** Dataset */
	DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	
	/** Renderer */
	CustomBarRenderer3D renderer=null;

	/** Layout */
	BorderLayout borderLayout1 = new BorderLayout();
	
	/** Title */
	String title=null;
	
	/** X Label */
	String xLabel=null;
	
	ChartPanel chartpanel=null;
	
	/**
	 * Maximum-power values, drawn as a line against range axis 1; stays null until createChart
	 * creates it.
	 */
	DefaultCategoryDataset dataset1=null;
	
	TimeValueInterface object = null;
	
	/**
	 * Millisecond bounds of the report, passed to peakValues and formatted into the chart title.
	 */
	long reportFrom = 0;
	
	long reportTill = 0;
	
	public MonthCostChart(TimeValueInterface object, long reportFrom, long reportTill) {
		
		this.object = object;
		this.reportFrom = reportFrom;
		this.reportTill = reportTill;

		setLayout(borderLayout1);

		// Must run before setDataSource, which uses xyplot, renderer and dataset1; those are
		// assigned only here, so the reverse order fails with a NullPointerException.
		createChart();

		setDataSource();
		
		// The false argument turns off the panel's off-screen buffer.
		chartpanel = new ChartPanel (jfreechart, false);
		
		chartpanel.setPreferredSize (new Dimension (500, 300));
		chartpanel.setMouseZoomable (true, true);
		add (chartpanel, BorderLayout.CENTER);
	}
	
	/**
	 * Creates the Chart
	 */
	private void createChart() {
				
		title="Monatsauswertung";
		xLabel="Tag";
		
		// Arguments after the orientation: no legend, tooltips on, no URLs; the bars come from
		// dataset, which becomes plot dataset 0.
		jfreechart = ChartFactory.createBarChart (
							title,
							xLabel,
							"Wert",
							dataset,
							PlotOrientation.VERTICAL,
							false,
							true,
							false);

		xyplot = jfreechart.getCategoryPlot();
		xyplot.setBackgroundPaint(Color.white);

		xyplot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		xyplot.setRangeGridlinePaint(Color.LIGHT_GRAY);

		xyplot.setRangeGridlinePaint(Color.LIGHT_GRAY);

		xyplot.setBackgroundPaint(Color.white);

		// abstand ora
		xyplot.setAxisOffset (new RectangleInsets (0D, 0D, 0D, 0D));
	
		//Needed for space between the bars vertices
		CategoryAxis categoryAxis = xyplot.getDomainAxis();
		// The category margin gives 20% of the axis width to the gaps between bars; the lower and
		// upper margins leave 2% at each end.
		categoryAxis.setCategoryMargin(0.2);
		categoryAxis.setUpperMargin(0.02);
		categoryAxis.setLowerMargin(0.02);
		
		
		renderer = new CustomBarRenderer3D();
		
		// StandardBarPainter draws flat bars instead of the default gradient.
		renderer.setBarPainter(new StandardBarPainter());
		
		xyplot.setRenderer(renderer);
		
		// Item labels are configured but hidden; once made visible, positive values sit above
		// their bar, 2 pixels off.
		renderer.setDefaultItemLabelGenerator (new StandardCategoryItemLabelGenerator ());     
		renderer.setDefaultItemLabelsVisible(false);
		
		renderer.setItemLabelAnchorOffset (2D);

		renderer.setDefaultPositiveItemLabelPosition (new ItemLabelPosition (ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER));

		// setDataSource replaces this label with "kWh" on every refill, and the green paint is set
		// back to black further down.
		xyplot.getRangeAxis(0).setLabel("Summenarbeit [kWh]");
		xyplot.getRangeAxis(0).setLabelPaint(Color.green);
		
		// Secondary axis at index 1, so the kW maxima get their own scale with 10% headroom above
		// and below.
		NumberAxis rangeAxis = new NumberAxis();
		rangeAxis.setLabel("Maximum [kW]");
		rangeAxis.setLowerMargin(0.1);
		rangeAxis.setUpperMargin(0.1);
		
		xyplot.setRangeAxis(1, rangeAxis);
		
		 LineAndShapeRenderer renderer2 = new LineAndShapeRenderer();
		 
		 dataset1 = new DefaultCategoryDataset();
		 
		 xyplot.setRenderer(1, renderer2);
	     xyplot.setDataset(1, dataset1);
	     // Binds dataset 1 to range axis 1; FORWARD draws dataset 0 first, so the line is painted
	     // over the bars.
	     xyplot.mapDatasetToRangeAxis(1, 1);
	     xyplot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
	     
	     renderer2.setSeriesPaint(0, Color.BLACK);
		//-----------------------------------------------------------------
		// Setze Font Eigenschaften
		//-----------------------------------------------------------------
		
		Font font = new Font("Arial",Font.BOLD,16);
		
		Font fontTime= new Font("Arial",Font.BOLD,9);
		new Font("Arial",Font.BOLD,24);
		
		xyplot.getDomainAxis(0).setTickLabelFont(fontTime);
		
		//-----------------------------------------------------------------		
		
		xyplot.getRangeAxis(0).setTickLabelFont(font);
		
		xyplot.getRangeAxis(0).setLabelPaint(Color.black);
		
		xyplot.getRangeAxis(1).setTickLabelFont(font);
		
		xyplot.getRangeAxis(1).setLabelPaint(Color.black);
		
		xyplot.getDomainAxis().setLabelPaint(Color.black);
		
		//-----------------------------------------------------------------
		
		renderer.setDefaultItemLabelFont(font);
		renderer.setDefaultLegendTextFont(font);
		renderer.setSeriesItemLabelFont(0, font);
		renderer.setDefaultItemLabelFont(font);
		
		renderer2.setDefaultItemLabelFont(font);
		renderer2.setDefaultLegendTextFont(font);
		renderer2.setSeriesItemLabelFont(0, font);
		renderer2.setDefaultItemLabelFont(font);
		
	}
	
	public void setDataSource() {
	
		ArrayList<DayValue> list = object.peakValues(reportFrom, reportTill);
		// getRangeAxis() with no index returns axis 0, the bar axis.
		xyplot.getRangeAxis().setLabel("kWh");
		
		// Clearing both datasets lets setDataSource be called again to refill the chart without
		// columns left over from the previous range.
		dataset.clear();
		dataset1.clear();
		Calendar ca = Calendar.getInstance();
		Calendar ct = Calendar.getInstance();
		// Tag (1=So, 2=Mo, 3=di, 4=Mi, 5=Do, 6=Fr, 7=Sa)
		int day = 0;
		// One empty row key for every value, so each dataset holds a single series: series 0,
		// which renderer2 paints black.
		String cat = "";
		int col = 0;
		
		// Replaces the fixed title with the range, for example "01.03.2024 - 31.03.2024".
		title = Toolbox.getTimeString("dd.MM.yyyy",reportFrom)+" - "+Toolbox.getTimeString("dd.MM.yyyy",reportTill);

		for(DayValue tv:list) {
			String columnKey="";
			ca.setTimeInMillis(tv.getTime());

			// Columns are keyed by day and month, so a span over a month boundary keeps every day.
			columnKey = columnKey + Toolbox.getTimeString("dd.MM",tv.getTime());
			day =  ca.get(Calendar.DAY_OF_WEEK);

			// col counts entries in list order and matches the column index as long as every key
			// is new.
			renderer.set(col, day);
			// Two entries with the same day and month share one column, and the later value
			// replaces the earlier one.
			dataset.addValue(tv.getWork(), cat, columnKey);

			ct.setTimeInMillis(tv.getTime());
			dataset1.addValue(tv.getMaxPower(), cat, columnKey);
			
			col++;
			
		}
		
		// Uses the panel's own font for the new title.
		jfreechart.setTitle(new TextTitle(title, getFont()));
	}

	
			
	/**
	 * Schneidet den Wert auf 3 Nachkommastellen ab.
	 * 
	 * @param 	v Wert
	 * @return 	auf 3 Stellen abgeschnittener Wert
	 */
	public double r(double v) {

		// Truncates toward zero: 1.23456 becomes 1234, then 1.234; -1.2349 becomes -1.234. Results
		// beyond about ±2147483.647 saturate at the int limits.
		int v1 = (int) (v * 1000);
		return (v1 / 1000d);
	}

	/**
	 * Stores the chart as jpeg image to the specified file.
	 * 
	 * @param imageName
	 * @param w
	 * @param h
	 * @throws Exception
	 */
	public void store(String imageName, int w, int h) throws Exception {

		try {
			// Any failure, such as an unwritable path, is rethrown as a plain Exception carrying
			// the file name and the cause's message only.
			ChartUtils.saveChartAsJPEG (new File(imageName), jfreechart, w, h);
			
		} catch (Exception ex) {
			throw new Exception(("\nError: Image storing to '"+imageName+"' failed: "+ex.getMessage()));
			
		}
	}

    /**
     * Return a chart.
     * 
     * @param w
     * @param h
     * @return BufferedImage
     */
	public BufferedImage getChart(int w, int h) {
				
        // Renders off-screen at the requested size, independent of the panel's size.
        BufferedImage img = jfreechart.createBufferedImage(w, h);

        return img;
	}

	public void print() {
		PrinterJob printJob = PrinterJob.getPrinterJob();

		// The image takes the panel's current size, so the panel needs a layout before print is
		// called.
		BufferedImage img = jfreechart.createBufferedImage (this.getWidth(), this.getHeight());
			
		PrintableImg printMan = new PrintableImg(img);

		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();

		aset.add(OrientationRequested.LANDSCAPE);

		
	    // printDialog returns false when the user cancels, and then nothing is printed. The same
	    // attribute set goes to both calls, so choices made in the dialog apply to the job.
	    if (printJob.printDialog(aset)) {
	        printJob.setPrintable(printMan);
			
	        try {
				printJob.print(aset);
				
			} catch (PrinterException e) {
				// Printer errors are only written to standard error; callers are not told.
				e.printStackTrace();
				
			}
	    }
	}

}
