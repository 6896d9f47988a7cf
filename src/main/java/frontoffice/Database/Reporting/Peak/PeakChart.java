/*
 * Draws per-period peak values as a bar chart, with a second series drawn as a black line on its
 * own time-of-day axis showing when each peak occurred. The constructor builds the chart for
 * period 86400 (daily titles) and wraps it in a zoomable ChartPanel. setDataSource then fills both
 * datasets from a PeakChartDataSource with matching column keys, so each bar and its time point
 * share a column, and tells the shared renderer which colour each column gets. The finished chart
 * can be saved as JPEG, rendered to an image or sent to a printer in landscape.
 */
package frontoffice.Database.Reporting.Peak;

import frontoffice.Database.Toolbox;
import frontoffice.Gui.Common.PrintableImg;
import frontoffice.Util.DayValue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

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
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.Minute;

/**
 * Spitzenlast Tag/Monat Diagramm als JFreeChart, dieses Diagramm kann auf ein PrinterObejekt ausgegeben werden
 * und ist als JPanel fuer eine Oberflaeche implementiert.
 *
 */
public class PeakChart extends JPanel {

	int NO_SUCH_PAGE = Printable.NO_SUCH_PAGE;
	int PAGE_EXISTS = Printable.PAGE_EXISTS;
	private static final long serialVersionUID = -3858264809953145381L;
	protected ArrayList<Object> sourceObjectList = null;
	JFrame frame = null;
	PeakChartDataSource peakChartDataSource = null;
	JFreeChart jfreechart = null;
	CategoryPlot xyplot = null;
	/**
	 * Bar values (dataset index 0), one column per DayValue.
	 */
	DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	/**
	 * Created in createChart and fed per-column colours in setDataSource, so both must use this
	 * same instance.
	 */
	CustomBarRenderer3D renderer = null;
	BorderLayout borderLayout1 = new BorderLayout();
	String title = null;
	String xLabel = null;
	ChartPanel chartpanel = null;
	/**
	 * Peak times as milliseconds of 1 January 1970, plotted against the secondary date axis.
	 */
	DefaultCategoryDataset dataset1 = null;
	
	/**
	 * 86400 selects day labels and weekday colouring; any other value selects month labels.
	 */
	int period = 0;
	
	/**
	 *  Standard Konstruktor, als Paramater das darstellende Parent-Element, dieses Panel wird auf das übergebene
	 *  Parent gepainted
	 *  
	 * @param frame
	 */
	public PeakChart(JFrame frame) {
		this.frame = frame;
		setLayout(borderLayout1);
		// The chart must exist before the ChartPanel below wraps it.
		createChart(86400);
	    chartpanel = new ChartPanel(jfreechart,false);
		chartpanel.setPreferredSize(new Dimension(500, 300));
		chartpanel.setMouseZoomable(true, true);
		add(chartpanel, java.awt.BorderLayout.CENTER);
	}

	private void createChart(int period) {
		this.period = period;
		if ( period == 86400) {
			title = "Tageshöchstwerte";
			xLabel = "Tag";
		} else {
			title = "Monatshöchstwerte";
			xLabel = "Monat";
		}
		// Arguments turn the legend off, tooltips on and URLs off.
		jfreechart = ChartFactory.createBarChart(title,xLabel,"Wert",dataset,PlotOrientation.VERTICAL,false, true, false);
		xyplot = jfreechart.getCategoryPlot();
		
		// Replacing the default renderer makes bar colours come from the column map filled by
		// setDataSource.
		renderer = new CustomBarRenderer3D();
		xyplot.setRenderer(renderer);
		renderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setDefaultItemLabelsVisible(true);
		renderer.setItemLabelAnchorOffset(2.0);
		renderer.setDefaultPositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER));

    	DateAxis rangeAxis = new DateAxis("Zeit des Maximums");
    	rangeAxis.setAutoRange(false);
    	// Date(0) is midnight UTC while time() works in the default zone; in a UTC+1 zone a peak
    	// at 00:00 becomes -3,600,000 ms, exactly this lower bound.
    	rangeAxis.setRange(new Date(0-1000*60*60),new Date(0+1000*60*60*24));
    	rangeAxis.setLowerMargin(0.15);
    	rangeAxis.setUpperMargin(0.15);
    	// Pattern "kk" counts hours 1 to 24, so midnight reads 24:00.
    	rangeAxis.setDateFormatOverride(new SimpleDateFormat("kk:mm"));

		xyplot.setRangeAxis(1,rangeAxis);
		LineAndShapeRenderer lineRenderer = new LineAndShapeRenderer();
        dataset1 = new DefaultCategoryDataset();

		xyplot.setRenderer(1,lineRenderer);
		xyplot.setDataset(1,dataset1);
		// Links dataset1 to axis 1; without it the times would be scaled on the value axis.
		xyplot.mapDatasetToRangeAxis(1, 1);
		// FORWARD draws the bars (index 0) first, so the time line stays on top.
		xyplot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		lineRenderer.setSeriesPaint(0, Color.BLACK);

	}

	/**
	 * Setzen der Datenquelle, es können nur Daten mit Ref-Objekten der Klasse Channel ausgegeben werden
	 * 
	 * @param source
	 */
	public void setDataSource(PeakChartDataSource source) {
		peakChartDataSource = source;
		ArrayList<DayValue> list = source.values();
		xyplot.getRangeAxis().setLabel(source.getYLable());
		// Clearing both datasets makes a repeated call replace the chart contents instead of
		// adding to them.
		dataset.clear();
		dataset1.clear();
		int day = 0;
		Calendar dayCal = Calendar.getInstance();
		Calendar timeCal = Calendar.getInstance();
		// A single empty row key puts every value in one series, the series 0 coloured black
		// above.
		String cat = "";
		String columnKey;
		// col follows the order columns are added, so it matches the dataset's column index as
		// long as each columnKey is new.
		int col = 0;
		title = source.getTitle();
		for (DayValue tv : list) {
			columnKey = "";
			if (period == 86400) {
				dayCal.setTimeInMillis(tv.getTime());
				columnKey += new SimpleDateFormat("dd.MM").format(tv.getTime());
				// Calendar numbers Sunday as 1 and Saturday as 7, so weekend bars are red.
				day = dayCal.get(Calendar.DAY_OF_WEEK);
				renderer.set(col,day);
			} else {
				columnKey += new SimpleDateFormat("dd MMM").format(tv.getTime());
				// 2 matches neither 1 nor 7, so every month bar is green.
				renderer.set(col,2);
				CategoryAxis domainAxis = xyplot.getDomainAxis();
				domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
			}
	        dataset.addValue(tv.getMaxPower(), cat, columnKey);
	        timeCal.setTimeInMillis(tv.getTime());
	        // Only hour and minute are kept, so a peak at 14:30 on any day lands on the same axis
	        // point.
	        dataset1.addValue(time(timeCal.get(Calendar.HOUR_OF_DAY), timeCal.get(Calendar.MINUTE)), cat, columnKey);
	        col++;
		}
		// Range comes from the first and last values of the source; an empty list gives 0 for
		// both.
		String subtitle = Toolbox.getTimeString("dd.MM.yyyy",source.getMinTime())+" - "+Toolbox.getTimeString("dd.MM.yyyy", source.getMaxTime());
		jfreechart.setTitle(new TextTitle(title+" "+subtitle, getFont()));
	}

	/**
	 * Uhrzeit als Millisekunden am 01.01.1970
	 * 
	 * @param hour
	 * @param min
	 * @return
	 */
	private static Long time(int hour, int min) {
		Minute m = new Minute(min, hour, 1, 1, 1970);
		return new Long(m.getFirstMillisecond());
	}
	
	/**
	 * Truncates toward zero to three decimals through an int cast, e.g. 1.23456 gives 1.234 and
	 * -1.23456 gives -1.234.
	 */
	public double r(double v) {
		int truncated = (int)(v * 1000);
		return truncated / (double)1000;
	}
	
	public void store(String imageName) throws Exception {
		try {
			// Uses the panel's current on-screen size, not a fixed one.
			ChartUtils.saveChartAsJPEG(new File(imageName), jfreechart,getWidth(),getHeight());
		} catch (Exception ex) {
			// Rethrows with only the target path and the original message.
			throw new Exception("\nError: Image storing to '"+imageName + "' failed: "+ex.getMessage());
		}
	}
	
	public BufferedImage getChart(int w, int h) {
		BufferedImage img = jfreechart.createBufferedImage(w,h); 
		return img;
	}

	/**
	 * Oeffnen des Druckerauswahldialogs und ausgabe des Charts/Diagramms in den ausgewahlten
	 * Drucker.
	 */
	public void print() {
		PrinterJob printJob = PrinterJob.getPrinterJob();
		// The image is captured at panel size before the dialog opens.
		BufferedImage img = jfreechart.createBufferedImage(getWidth(),getHeight());
		PrintableImg printMan = new PrintableImg(img);
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(OrientationRequested.LANDSCAPE);
		// A cancelled dialog returns false and nothing is printed.
		if (printJob.printDialog(aset)) {
			printJob.setPrintable(printMan);
			try {
				printJob.print(aset);
			} catch (PrinterException e) {
				e.printStackTrace();
			}
		}
	}

	
}
