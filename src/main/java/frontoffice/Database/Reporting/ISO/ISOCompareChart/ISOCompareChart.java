/*
 * Builds a line chart that compares the series held by an ISOCompareChartSource, either shown in a
 * Swing panel or rendered to an image. The constructor first scans every source list for the
 * largest raw value. createDataset then turns each list into one series keyed by getText labels
 * and records the longest list length. createChart uses both results to choose the number
 * precision and the category tick font. The series data, names, colours, period and axis labels
 * all come from the source, whose lists must be filled before this constructor runs.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareChart;

import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class ISOCompareChart extends JPanel {
	private static final long serialVersionUID = 4405883843825114978L;
	
	JFreeChart jfreechart=null;
	JPanel chartpanel=null;
	/**
	 * Receives the source's placeholder bean list; the chart itself draws only from dataLists().
	 */
	ArrayList<ISOCompareChartBean> myList = null;
	ISOCompareChartSource isoBarChartSource = null;
	CategoryPlot plot= null;
	long from=0;
	long till=0;
	Font font = new Font("Arial ", Font.BOLD, 10);
	String intervall = null;
	/**
	 * Largest number of points in any series, set by createDataset; above 20, createChart switches
	 * the category tick font.
	 */
	int maxLength=0;
	/**
	 * Largest raw value across all series. It starts very low so any real value replaces it, and
	 * it is clamped to zero afterwards, so empty or all-negative data counts as 0.
	 */
	double maxValue=-999999999;
	
	public ISOCompareChart(ISOCompareChartSource isoBarChartSource){
		this.isoBarChartSource=isoBarChartSource;
		try{
			// Exceptions from list creation or the scan are printed, and construction goes on with
			// whatever maxValue had been reached.
			myList = isoBarChartSource.createList();
			
			// Scans getValue while createDataset plots getCorrectedValue; for running totals the
			// source has already set both to the same sum.
			for(ArrayList<TimeValue> list:isoBarChartSource.dataLists()){
				for(TimeValue t:list)
					if(t.getValue()>maxValue)
						maxValue=t.getValue();
			}
			if(maxValue<0) maxValue=0;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		intervall = MeasurePos.getPeriodName(isoBarChartSource.getPeriod());
		// createDataset must run before createChart, because it sets the maxLength that
		// createChart reads.
		CategoryDataset dataset = createDataset();
		createChart(dataset);
		chartpanel= new ChartPanel(jfreechart);
	
		this.add(chartpanel, BorderLayout.CENTER);
	}
	
	
	/**
	 * Adds one series per source list, named by getName with the same index, so nameList and
	 * dataLists must stay in step. Each point's category is getText of its time cast to int, so
	 * points of different series with the same label share one category, e.g. hour 13 of each of
	 * three days.
	 */
	private CategoryDataset createDataset() {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String series = null;
		int i=0;
		for(ArrayList<TimeValue> list:isoBarChartSource.dataLists()){
			series=isoBarChartSource.getName(i);
			if(maxLength<list.size())
				maxLength=list.size();
			
			for(TimeValue t:list)
				dataset.addValue(t.getCorrectedValue(),series,getText((int)t.getTime()));
			i++;
		}
		return dataset;
	}
	
	/**
	 * Turns the bucket index that roundLists stored as a point's time into an axis label. For
	 * period 86400 it gives a weekday name (Calendar numbering, 1 = Sunday), for 604800 "Woche"
	 * plus the index, and for 2592000 a month name (0 = January). Any other period shows the bare
	 * number, e.g. hour 13 as "13".
	 */
	public String getText(int time){
		String ret=time+"";
		
		Calendar c=Calendar.getInstance();
		// Moving to day 1 first keeps the MONTH set below from rolling over, because setting
		// February while on the 31st would give March.
		c.set(Calendar.DAY_OF_MONTH,1);
		if(isoBarChartSource.getPeriod()==86400){
			c.set(Calendar.DAY_OF_WEEK,time);
			ret=Toolbox.getTimeString("EEE",c.getTime());
		}
		else if(isoBarChartSource.getPeriod()==604800)
			ret="Woche "+time;
		else if(isoBarChartSource.getPeriod()==2592000){
			c.set(Calendar.MONTH,time);
			ret=Toolbox.getTimeString("MMM",c.getTime());
		}
	
		return ret;
	}
	
	private JFreeChart createChart(CategoryDataset dataset) {
		
		String yLabel = isoBarChartSource.getYLabel();
		
		if(yLabel==null)
			yLabel=isoBarChartSource.getUnit();
		
		// No title; the category axis is labelled with the period name, legend and tooltips are
		// on, and URLs are off.
		jfreechart = ChartFactory.createLineChart(
			null,
			intervall,
			yLabel,
			dataset,
			PlotOrientation.VERTICAL,
			true,
			true,
			false);
			
		jfreechart.setBackgroundPaint(Color.white);
		
		 plot = (CategoryPlot) jfreechart.getPlot();
		
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		plot.setBackgroundPaint(Color.white);
		
		plot.setAxisOffset(new RectangleInsets(0D, 0D, 0D, 0D));

		// Series indexes follow dataLists order, so colour 1 marks the current period and colours
		// 2 and 3 mark the earlier ones.
		plot.getRenderer().setSeriesPaint(0,isoBarChartSource.getColor1());
		plot.getRenderer().setSeriesPaint(1,isoBarChartSource.getColor2());
		plot.getRenderer().setSeriesPaint(2,isoBarChartSource.getColor3());

		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		
		rangeAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits(Locale.GERMAN));
		NumberFormat nf=NumberFormat.getNumberInstance(Locale.GERMAN);
		
		// Decimal places follow the largest value: 7.5 gives two places (7,50 in German format),
		// 250 gives one, and 1500 gives none. Grouping is off, so 1500 is not shown as 1.500.
		if(maxValue<10){
			nf.setMaximumFractionDigits(2);
	        nf.setMinimumFractionDigits(2);
		}else if(maxValue<1000){
			nf.setMaximumFractionDigits(1);
	        nf.setMinimumFractionDigits(1);
		}else{
			nf.setMaximumFractionDigits(0);
	        nf.setMinimumFractionDigits(0);
		}
		nf.setGroupingUsed(false);
		rangeAxis.setNumberFormatOverride(nf);
		
		LineAndShapeRenderer renderer=(LineAndShapeRenderer)plot.getRenderer();
		renderer.setDefaultShapesVisible(true);  
		renderer.setDefaultShapesFilled(true);  
		renderer.setDrawOutlines(true); 
		
		int i=0;
		
		// Gives each series a thin outline and a thicker line; the loop uses the lists only to
		// count them.
		for(ArrayList<TimeValue> list:isoBarChartSource.dataLists()){
			renderer.setSeriesOutlineStroke(i,new BasicStroke(1.0f));  
			renderer.setSeriesStroke(i,new BasicStroke(2.0f));    
			i++;
		}
		
		Font font2 = new Font("Arial", Font.BOLD, 10);
		Font fontLabel = new Font("Arial", Font.BOLD, 12);

		if(maxLength>20)
			plot.getDomainAxis().setTickLabelFont(font2);
		else
			plot.getDomainAxis().setTickLabelFont(font);
		
		plot.getRangeAxis().setTickLabelFont(font);
		plot.getRangeAxis().setLabelPaint(Color.black);
		plot.getRangeAxis().setLabelFont(fontLabel);
		plot.getDomainAxis().setLabelFont(fontLabel);
		plot.getDomainAxis().setLabelPaint(Color.black);

		renderer.setDefaultItemLabelFont(font);
		renderer.setDefaultLegendTextFont(font);
		renderer.setDefaultItemLabelFont(font);
		Font font3 = new Font("Arial", Font.BOLD, 14);
		// Legend and item label fonts are set for the first three series indexes only.
		renderer.setLegendTextFont(0, font3);
		renderer.setLegendTextFont(1, font3);
		renderer.setLegendTextFont(2, font3);
		renderer.setSeriesItemLabelFont(0,font3);
		renderer.setSeriesItemLabelFont(1,font3);
		renderer.setSeriesItemLabelFont(2,font3);
				
		return jfreechart;
	}

	/**
	 * Renders the already built chart at the given pixel size, separately from the panel on
	 * screen.
	 */
	public BufferedImage getChart(int w, int h) {
		BufferedImage img = jfreechart.createBufferedImage(w,h);
		return img;
	}
	
	public JFreeChart getJFreeChart(){
		return jfreechart;
	}
	
	
}
