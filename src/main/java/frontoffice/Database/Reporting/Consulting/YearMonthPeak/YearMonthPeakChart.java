/*
 * Draws a monthly chart for one TimeValueInterface object between two timestamps. Bars show each
 * month's work on the left kWh axis, and a black line shows that month's maximum power on a second
 * kW axis. The constructor must run createChart() before setDataSource(), because the latter fills
 * the plot, renderer, datasets and title that createChart() sets up. The chart sits in a
 * ChartPanel for on-screen use, getChart() renders it as an image for ReportCYMP, and store() and
 * print() send it to a JPEG file or a printer.
 */
package frontoffice.Database.Reporting.Consulting.YearMonthPeak;

import frontoffice.Database.Toolbox;
import frontoffice.Gui.Common.PrintableImg;
import frontoffice.Util.MonatsWert;
import frontoffice.Util.TimeValueInterface;

import java.awt.BasicStroke;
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

public class YearMonthPeakChart extends JPanel
{
    int NO_SUCH_PAGE = 1;
    int PAGE_EXISTS = 0;
	
    private static final long serialVersionUID = -3858264809953145381L;

    protected ArrayList<Object> sourceObjectList = null;
    
    JFrame frame = null;
    JFreeChart jfreechart = null;
    CategoryPlot xyplot = null;
    /**
     * Bar values on plot index 0 against the left axis; dataset1 holds the line values on index 1.
     */
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    CustomBarRenderer3D renderer = null;
    BorderLayout borderLayout1 = new BorderLayout();


    String title = null;
    String xLabel = null;
    ChartPanel chartpanel = null;
    DefaultCategoryDataset dataset1 = null;
    
    TimeValueInterface object = null;
    long reportFrom = 0;
    long reportTill = 0;
    
    public YearMonthPeakChart(TimeValueInterface object, long reportFrom, long reportTill) 
    {
    	this.object = object;
    	this.reportFrom = reportFrom;
    	this.reportTill = reportTill;
		setLayout(borderLayout1);
        createChart();
        setDataSource();
        chartpanel = new ChartPanel(jfreechart, false);
        chartpanel.setPreferredSize(new Dimension(500, 300));
        chartpanel.setMouseZoomable(true, true);
        add(chartpanel,BorderLayout.CENTER);
    }
    

    private void createChart() 
    {
        title = "Jahresauswertung";
        this.xLabel = "Monat";
        
        // Legend off, tooltips on, URLs off; the dataset starts empty and is filled later by
        // setDataSource().
        jfreechart = ChartFactory.createBarChart(title, xLabel, "Wert", dataset,
	                                               PlotOrientation.VERTICAL, false, true, false);

        xyplot = jfreechart.getCategoryPlot();
        xyplot.setBackgroundPaint(Color.white);
        xyplot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        xyplot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        xyplot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        xyplot.setBackgroundPaint(Color.white);
        xyplot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
        
        CategoryAxis categoryAxis = xyplot.getDomainAxis();
        // 30% of the axis length is shared out as gaps between month columns, with 2% left free at
        // each end.
        categoryAxis.setCategoryMargin(0.3);
        categoryAxis.setUpperMargin(0.02D);
        categoryAxis.setLowerMargin(0.02D);


        renderer = new CustomBarRenderer3D();
        renderer.setBarPainter(new StandardBarPainter());
        xyplot.setRenderer(renderer);

        renderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        renderer.setDefaultItemLabelsVisible(false);
        renderer.setItemLabelAnchorOffset(2D);
        renderer.setDefaultPositiveItemLabelPosition(new ItemLabelPosition(
                ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER));
        // Both the text and the green paint are overridden later: the paint becomes black below,
        // and setDataSource() replaces the text with "kWh".
        xyplot.getRangeAxis(0).setLabel("Summenarbeit [kWh]");
        xyplot.getRangeAxis(0).setLabelPaint(Color.green);

        // second axis for the monthly maximum power line
        NumberAxis rangeAxis = new NumberAxis();
        
        rangeAxis.setLabel("Maximum [kW]");
        // The 15% margins above and below keep the line's highest and lowest points away from the
        // plot edges.
        rangeAxis.setLowerMargin(0.15D);
        rangeAxis.setUpperMargin(0.15D);
        xyplot.setRangeAxis(1, rangeAxis);

        LineAndShapeRenderer renderer2 = new LineAndShapeRenderer();
        dataset1 = new DefaultCategoryDataset();
        xyplot.setRenderer(1, renderer2);
        xyplot.setDataset(1, dataset1);
        // Dataset 1 is mapped to axis 1 so that maximum power is scaled apart from the work bars;
        // FORWARD order draws dataset 0 first, so the line appears on top of the bars.
        xyplot.mapDatasetToRangeAxis(1, 1);
        xyplot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

        renderer2.setSeriesPaint(0, Color.BLACK);
        renderer2.setSeriesStroke(0, new BasicStroke(4.0F));
        renderer2.setSeriesOutlineStroke(0, new BasicStroke(6.0F));
	    Font font = new Font("Arial",Font.BOLD,20);
	    Font fontTime = new Font("Arial",Font.BOLD,20);
	    Font titleFont = new Font("Arial",Font.BOLD,28);

	    rangeAxis.setLabelFont(titleFont);
	    xyplot.getRangeAxis(0).setLabelFont(titleFont);

	    xyplot.getDomainAxis(0).setTickLabelFont(fontTime);
	    xyplot.getDomainAxis(0).setLabelFont(titleFont);
	    xyplot.getRangeAxis(0).setTickLabelFont(font);
	    xyplot.getRangeAxis(0).setLabelPaint(Color.black);
	    
	    xyplot.getRangeAxis(1).setTickLabelFont(font);
	    xyplot.getRangeAxis(1).setLabelPaint(Color.black);

	    xyplot.getDomainAxis().setLabelPaint(Color.black);
	    
	    renderer.setDefaultItemLabelFont(font);
	    renderer.setDefaultLegendTextFont(font);
	    
        renderer.setSeriesItemLabelFont(0, font);
        renderer.setDefaultItemLabelFont(font);
        renderer.setDefaultLegendTextFont(font);

	    renderer2.setDefaultItemLabelFont(font);
	    renderer2.setDefaultLegendTextFont(font);
	    
        renderer2.setSeriesItemLabelFont(0, font);
        renderer2.setDefaultItemLabelFont(font);
        renderer2.setDefaultLegendTextFont(font);

    }

    public void setDataSource()
    {
		ArrayList<MonatsWert> list = object.monthPeakValues(reportFrom, reportTill);
		xyplot.getRangeAxis().setLabel("kWh");
		
		// Clearing both datasets lets this method run again without piling up values in existing
		// columns.
		dataset.clear();
		dataset1.clear();
		
		Calendar ca = Calendar.getInstance();
		Calendar ct = Calendar.getInstance();

        int month = 0;
		String cat = "";
		int col = 0;
		
		// The title becomes the report range as two dd.MM.yyyy dates joined by " - ", replacing
		// the initial "Jahresauswertung".
		title = Toolbox.getTimeString("dd.MM.yyyy",reportFrom) + " - " + Toolbox.getTimeString("dd.MM.yyyy",reportTill);
		// monthly work as bars, monthly maximum power as line
		for (MonatsWert tv : list)
		{
			String columnKey = "";
			ca.setTimeInMillis(tv.getTime());
			// The month abbreviation is the column key in both datasets, so each bar and its line
			// point share one column. Two entries with the same abbreviation fall into one column,
			// and the later value replaces the earlier one.
			columnKey = Toolbox.getTimeString("MMM",tv.getTime());
			// Calendar.MONTH is zero-based, so January passes 0 to the renderer together with the
			// running column index.
			month = ca.get(Calendar.MONTH);
			renderer.set(col, month);
			
			// The empty row key puts all values of each dataset into a single series.
			this.dataset.addValue(tv.getWork(),cat,columnKey);
			ct.setTimeInMillis(tv.getTime());
			dataset1.addValue(tv.getMaxPower(),cat,columnKey);
			col++;
		}
		Font titleFont = new Font("Arial",Font.BOLD,28);
		jfreechart.setTitle(new TextTitle(title,titleFont));

    }

    /**
     * Truncates toward zero at three decimals: 12.34567 scales to 12345 and divides back to
     * 12.345, while -1.2349 gives -1.234.
     */
    public double r(double v) 
    {
      int v1 = (int)(v * 1000D);
      return v1 / 1000D;
    }

    /**
     * Writes a JPEG of the given size; any failure is rethrown as a plain Exception whose message
     * names the target file and the original error.
     */
    public void store(String imageName,int w, int h) throws Exception 
    {
		try {
		    ChartUtils.saveChartAsJPEG( new File(imageName),jfreechart, w, h); 
		} catch (Exception ex) {
		    throw new Exception("\nError: Image storing to '" + imageName + "' failed: " + ex.getMessage());
		}
    }
    
    /**
     * Renders a new image at the requested size on each call; ReportCYMP requests 1200 by 800.
     */
    public BufferedImage getChart(int w, int h) 
    {
		BufferedImage img = jfreechart.createBufferedImage(w,h);
		return img;
    }
    
    /**
     * The printed image takes the panel's current size. A landscape print dialog is shown, and
     * printing happens only if the user confirms it; printer errors are only written to the error
     * stream.
     */
    public void print() {
		PrinterJob printJob = PrinterJob.getPrinterJob();
		BufferedImage img = jfreechart.createBufferedImage(this.getWidth(),this.getHeight());

		PrintableImg printMan = new PrintableImg(img);
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(OrientationRequested.LANDSCAPE);
		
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
