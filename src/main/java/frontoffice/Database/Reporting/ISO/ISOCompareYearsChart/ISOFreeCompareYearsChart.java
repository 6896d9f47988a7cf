/*
 * Draws the compare-years rows of an ISOCompareYearsChartSource as a grouped bar chart in a Swing
 * panel, with one bar series per year and a line of averages laid over it. The constructor takes
 * the range label, the value-label switch and the bean list from the source. It then builds the
 * bar dataset before the chart, because building the dataset records the colours and the longest
 * name that the chart styling reads. The finished chart can be shown in the panel, saved as a JPEG
 * or drawn into an image.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareYearsChart;

import frontoffice.Util.FOFormat;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class ISOFreeCompareYearsChart extends JPanel
{
	
	private static final long serialVersionUID = 4405883843825114978L;
	JFreeChart jfreechart = null;
	JPanel chartpanel = null;
	ArrayList<ISOCompareYearsChartBean> myList = null;
	ISOCompareYearsChartSource isoBarChartSource = null;
	long from = 0;
	long till = 0;
	Font font = new Font("SansSerif ", Font.BOLD, 18);
	
	String rangeLabel = null;
	
	/**
	 * Length of the longest month name, set by createDataset; above 20 the category labels use a
	 * smaller font.
	 */
	int maxLength = 0;
	
	boolean showChartValues = false;
	
	/**
	 * Copied from the first bean by createDataset; they stay null when the list is empty.
	 */
	Color color1 = null;
	Color color2 = null;
	Color color3 = null;
	
	
	public ISOFreeCompareYearsChart(ISOCompareYearsChartSource isoBarChartSource) 
	{
		this.isoBarChartSource = isoBarChartSource;
		
		rangeLabel = isoBarChartSource.getRangeLable();
	
		
		// A non-blank Y-label parameter overrides the source's range label.
		if (isoBarChartSource.getYLabel() != null)
			rangeLabel = isoBarChartSource.getYLabel();
		
		
		showChartValues = isoBarChartSource.showChartValues();
		
	
		try
		{			
			myList = isoBarChartSource.createList();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		from = isoBarChartSource.getReportFrom();
		till = isoBarChartSource.getReportTill();

		// Must run before createChart, which reads color1 to color3 and maxLength set here.
		CategoryDataset categoryDataset = createDataset();

		createChart(categoryDataset);

		chartpanel = new ChartPanel(jfreechart);
		
		add(chartpanel, BorderLayout.CENTER);
	}

	private CategoryDataset createDataset() 
	{

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		int index = 0;
		
		for (ISOCompareYearsChartBean v : myList) 
		{
			if (index == 0)
			{
				color1 = v.getColor1();
				color2 = v.getColor2();
				color3 = v.getColor3();				
			}
				
			try 
			{
				// Series keys are the year labels and categories the month names, e.g. a Januar
				// bean with 100 for 2015 puts 100 in row 2015, column Januar.
				dataset.addValue( v.getWert1(), v.getWert1Zeit(), v.getName() );
				dataset.addValue( v.getWert2(), v.getWert2Zeit(), v.getName() );
				dataset.addValue( v.getWert3(), v.getWert3Zeit(), v.getName() );
				
				if (v.getName().length() > maxLength)
					maxLength = v.getName().length();
				
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			index++;
		}

		return dataset;
	}
	
	private CategoryDataset createLineDataset()
	{
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		double avg = 0;
		
		for (ISOCompareYearsChartBean v : myList)
		{	
			// Only the first two years enter the mean, e.g. 100 and 90 give 95 for that month,
			// which is then rounded through FOFormat.round.
			avg = (v.getWert1() + v.getWert2()) / 2;
			avg = FOFormat.round(avg, 1);
			dataset.addValue(avg, "Mittelwert", v.getName());

		}

		return dataset;
	}

	private void createChart(CategoryDataset dataset) 
	{
		// No title or category-axis label; legend and tooltips on, URLs off.
		jfreechart = ChartFactory.createBarChart(null, null, rangeLabel, dataset,
				PlotOrientation.VERTICAL, true, true, false);

		jfreechart.setBackgroundPaint(Color.white);
		jfreechart.getPlot().setOutlinePaint(null);

		CategoryPlot plot = jfreechart.getCategoryPlot();
		plot.setRangeGridlinePaint(Color.white);
		plot.setBackgroundPaint(Color.white);

		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setDefaultItemLabelsVisible(true);
		renderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());

		CategoryAxis categoryAxis = plot.getDomainAxis();
		
		categoryAxis.setCategoryMargin(0.2); // 20 Prozent Abstand
		
		categoryAxis.setUpperMargin(0.03);
		categoryAxis.setLowerMargin(0.04);

		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();		

		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.11); 

		// The three year series put their value labels inside the bar at the 3 o'clock anchor; any
		// further series would use the outside default set below.
		renderer.setSeriesPositiveItemLabelPosition(0, new ItemLabelPosition(
				ItemLabelAnchor.INSIDE3,TextAnchor.CENTER_RIGHT));
		
		renderer.setSeriesPositiveItemLabelPosition(1, new ItemLabelPosition(
				ItemLabelAnchor.INSIDE3,TextAnchor.CENTER_RIGHT));
		
		renderer.setSeriesPositiveItemLabelPosition(2, new ItemLabelPosition(
				ItemLabelAnchor.INSIDE3,TextAnchor.CENTER_RIGHT));
		
		renderer.setDefaultPositiveItemLabelPosition(new ItemLabelPosition(
				ItemLabelAnchor.OUTSIDE3, TextAnchor.CENTER_LEFT));

		// Overrides the true set earlier, so value labels appear only when PARA_SHOW_CHART_VALUES
		// is set.
		renderer.setDefaultItemLabelsVisible(showChartValues);	
			
		
		font = new Font("SansSerif ", Font.BOLD, 13);
		Font font2 = new Font("SansSerif ", Font.BOLD, 10);

		// Month names longer than 20 characters switch the category tick labels to 10 point.
		if (maxLength > 20)		
			plot.getDomainAxis().setTickLabelFont(font2);
		else
			plot.getDomainAxis().setTickLabelFont(font);

		plot.getRangeAxis().setTickLabelFont(font);
		plot.getRangeAxis().setLabelPaint(Color.black);
		
		plot.getDomainAxis().setLabelPaint(Color.black);
		renderer.setDefaultItemLabelFont(font);
		renderer.setDefaultLegendTextFont(font);
		// Replaces the 13 point item-label font set two lines above, so value labels are drawn at
		// 10 point.
		renderer.setDefaultItemLabelFont(font2);
		
		// Series indices follow the order in which createDataset first added each year label, so
		// index 0 is the first bean's first year.
		renderer.setSeriesPaint(0, color1);
		renderer.setSeriesPaint(1, color2);
		renderer.setSeriesPaint(2, color3);

		// Mittelwert-Linie als zweiter Datensatz
		jfreechart.getCategoryPlot().setDataset(1, createLineDataset() );
		
		// The average line is dataset 1 with its own renderer, drawn as a 3-pixel line with
		// white-filled circles of 10 pixels diameter centred on each point.
		LineAndShapeRenderer lineandshaperenderer2 = new LineAndShapeRenderer();
		
		jfreechart.getCategoryPlot().setRenderer(1, lineandshaperenderer2);
		
		lineandshaperenderer2.setDefaultShapesVisible(true);
		lineandshaperenderer2.setDrawOutlines(true);
		lineandshaperenderer2.setUseFillPaint(true);
		lineandshaperenderer2.setDefaultFillPaint(Color.white);
		
		lineandshaperenderer2.setSeriesStroke(0, new BasicStroke(3.0f) );
		lineandshaperenderer2.setSeriesOutlineStroke(0, new BasicStroke(2.0f) );
		
		lineandshaperenderer2.setSeriesShape( 0, new Ellipse2D.Double(-5, -5, 10, 10));
	}

	public void store(String imageName, int w, int h) throws Exception 
	{
		try 
		{
			ChartUtils.saveChartAsJPEG(new File(imageName), jfreechart, w, h);
		} 
		catch (Exception ex) 
		{
			// Any save failure is rethrown with the target path and the cause's message.
			throw new Exception("\nError: Image storing to '" + imageName + "' failed: "+ ex.getMessage());
		}
	}

	public BufferedImage getChart(int w, int h) 
	{
		BufferedImage img = jfreechart.createBufferedImage(w, h);
		return img;
	}


	public JFreeChart getJFreeChart()
	{
		return jfreechart;
	}
}
