/*
 * Builds a two-line category chart from an ISOCompareTwoChartSource and shows it in a Swing panel
 * or renders it to an image. The constructor gets the period name for the domain axis label and
 * turns the source's first data list into dataset 0. createChart then builds the line chart and
 * adds the second list as dataset 1 on a second value axis. Both datasets use category labels made
 * by getText from each value's rounded time number, so equal numbers share one x position. Line
 * colors, names and units come from the source by index 0 and 1.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareTwo;

import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.awt.BasicStroke;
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
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class ISOCompareTwoChart  extends JPanel {
	private static final long serialVersionUID = 4405883843825114978L;


	JFreeChart jfreechart = null;
	JPanel chartpanel = null;
	
	/**
	 * Filled from the source's createList in the constructor; a failure there is printed and
	 * leaves it null, and chart creation still goes on.
	 */
	ArrayList<ISOCompareTwoChartBean> myList= null;
	ISOCompareTwoChartSource isoBarChartSource = null;
	
	long from = 0;
	long till = 0;
	Font font = new Font("SansSerif ", Font.BOLD, 12);	
	String intervall=null;
	/**
	 * Largest list length seen across both datasets. createChart reads it only after
	 * createDataset2 has run, so it covers both series; above 20 it selects the smaller tick label
	 * font.
	 */
	int maxLength = 0;	
	/**
	 * Running extremes of the first series' corrected values, updated in createDataset; min2 and
	 * max2 do the same for the second series in createDataset2.
	 */
	double min1 = Double.MAX_VALUE;
	double max1 = Double.MIN_VALUE;	
	double min2 = Double.MAX_VALUE;
	double max2 = Double.MIN_VALUE;	


	public ISOCompareTwoChart(ISOCompareTwoChartSource isoBarChartSource) {
		this.isoBarChartSource = isoBarChartSource;
		try {
			myList = isoBarChartSource.createList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		intervall = MeasurePos.getPeriodName(isoBarChartSource.getPeriod());

		
		// createDataset must run before createChart, which takes this dataset as dataset 0 and
		// builds dataset 1 itself.
		CategoryDataset dataset =  createDataset();
		createChart(dataset);


		chartpanel = new ChartPanel(jfreechart);
		add(chartpanel, BorderLayout.CENTER);
	}




	
	/**
	 * Builds dataset 0 from dataLists().get(0) under the name at index 0, putting each value in
	 * the column labelled by getText of its rounded time. DefaultCategoryDataset.addValue replaces
	 * a value whose series and label already exist, so two entries rounding to the same label keep
	 * only the later one.
	 */
	private CategoryDataset createDataset() {
		DefaultCategoryDataset dataset =  new DefaultCategoryDataset();
		String series = null;
		ArrayList<TimeValue> list = isoBarChartSource.dataLists().get(0);
		series =  isoBarChartSource.getName(0);
		if(maxLength < list.size()){
			maxLength = list.size();;
		}
			
		for(TimeValue t : list){
			// The int cast keeps the small whole numbers that roundLists stored as times, e.g.
			// hour 14 or month 3.
			dataset.addValue(t.getCorrectedValue(), series, getText((int)t.getTime()));
			if(t.getCorrectedValue() < min1){
				min1 = t.getCorrectedValue();
			}
			if(t.getCorrectedValue() > max1){
				max1 = t.getCorrectedValue();
			}				
		}
		
			
		return dataset;
	}

	/**
	 * Same steps as createDataset for the second list and the name at index 1, tracking min2 and
	 * max2; it is called from createChart, not from the constructor.
	 */
	private CategoryDataset createDataset2() {
		DefaultCategoryDataset dataset =  new DefaultCategoryDataset();
		String series = null;
		ArrayList<TimeValue> list = isoBarChartSource.dataLists().get(1);

		series =  isoBarChartSource.getName(1);	
		if(maxLength < list.size()){
			maxLength = list.size();;
		}		
		for(TimeValue t : list){
			dataset.addValue(t.getCorrectedValue(), series, getText((int)t.getTime()));
			if(t.getCorrectedValue() < min2){
				min2 = t.getCorrectedValue();
			}
			if(t.getCorrectedValue() > max2){
				max2 = t.getCorrectedValue();
			}				

		}
			
		return dataset;
	}

	


	/**
	 * Turns a rounded time number into its category label. Weekday numbers follow
	 * Calendar.DAY_OF_WEEK, where 1 is Sunday, and are set inside the current week; week numbers
	 * (Calendar.WEEK_OF_YEAR) give "KW 06". Other periods
	 * fall through to the plain number, e.g. hour 14 gives "14".
	 */
	public String getText(int time) {
		String ret = ""+time;
		Calendar c = Calendar.getInstance();
		int timeType = isoBarChartSource.getTimeType();
		// Weekday labels apply only to daily periods with time type 6 or 2, the same case in which
		// the source's roundLists stored DAY_OF_WEEK numbers; other daily values are days of the
		// month and keep the plain number.
		if(isoBarChartSource.getPeriod() == 86400 && (timeType == 6 || timeType == 2)){
			c.set(Calendar.DAY_OF_WEEK, time);
			ret = Toolbox.getTimeString("EEE", c.getTime());
		}else if(isoBarChartSource.getPeriod() == 604800){
			c.set(Calendar.WEEK_OF_YEAR, time);
			ret = "KW "+Toolbox.getTimeString("ww", c.getTime());
		}else if(isoBarChartSource.getPeriod() == 2592000){
			// Setting day 1 first stops the month from rolling over: on the 31st, setting February
			// would land in March in a lenient Calendar. roundLists stores months as 1 to 12, so
			// time - 1 gives the zero-based Calendar month, e.g. 3 gives March.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, time - 1);
			ret = Toolbox.getTimeString("MMM", c.getTime());
		} 
		return ret;
	}

	
	
	/**
	 * Renders the chart built in the constructor to an image of w by h pixels, for use outside the
	 * Swing panel.
	 */
	public BufferedImage getChart(int w, int h){
			BufferedImage img = jfreechart.createBufferedImage(w, h);

			return img;

	}
	
	/**
	 * Uses the period name as the domain label and the first unit as the label of value axis 0,
	 * then attaches the second dataset and styles both.
	 */
	private JFreeChart createChart(
			CategoryDataset dataset) {

		
		jfreechart = ChartFactory.createLineChart(
				null, intervall, 
				isoBarChartSource.getUnit1(), 
				dataset, PlotOrientation.VERTICAL, true, true, false);
		jfreechart.setBackgroundPaint(Color.white);
	
		CategoryPlot plot =  (CategoryPlot)jfreechart.getPlot();
		plot.setBackgroundPaint(Color.white);

		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		plot.setBackgroundPaint(Color.white);
		plot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 0.0));		
		plot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		plot.setRangeAxisLocation(AxisLocation.TOP_OR_LEFT);
        
		
        // Dataset 1 is mapped to range axis 1, so the second series is scaled on its own axis with
        // its own unit.
        CategoryDataset dataset2 = createDataset2();
       
        ValueAxis axis2 = new NumberAxis(isoBarChartSource.getUnit2());
        
        plot.setRangeAxis(1, axis2);
        
        plot.setDataset(1, dataset2);
        plot.mapDatasetToRangeAxis(1, 1);
        
        // One renderer per dataset lets series 0 of each take its own color from the source.
        LineAndShapeRenderer renderer1 = new LineAndShapeRenderer();
        LineAndShapeRenderer renderer2 = new LineAndShapeRenderer();

        plot.setRenderer(0, renderer1);
        plot.setRenderer(1, renderer2);

        
        
        renderer1.setSeriesPaint(0, isoBarChartSource.getColor(0));
        renderer1.setSeriesOutlineStroke(0, new BasicStroke(5));
        renderer1.setSeriesStroke( 0, new BasicStroke(3));
        renderer1.setDrawOutlines(true);
        renderer1.setDefaultOutlinePaint(isoBarChartSource.getColor(0));
        renderer1.setUseFillPaint(true);
        	
        
        renderer2.setSeriesPaint(0, isoBarChartSource.getColor(1));
        renderer2.setSeriesOutlineStroke(0, new BasicStroke(5));
        renderer2.setSeriesStroke( 0, new BasicStroke(3));
        renderer2.setDrawOutlines(true);

        // REVERSE draws the higher dataset index first, so the first series is painted over the
        // second.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
		
		Font font2 = new Font("SansSerif ", Font.BOLD, 10);
		// More than 20 categories, e.g. 24 hourly values, switch the domain tick labels to the 10
		// point font.
		if(maxLength > 20){		
			plot.getDomainAxis().setTickLabelFont(font2);
			Debug.p("maxLength:"+maxLength);
		}else{
			plot.getDomainAxis().setTickLabelFont(font);
		}
		plot.getDomainAxis().setLabelPaint(Color.black);	
		plot.getRangeAxis().setTickLabelFont (font);
		// Each value axis label takes the color of its line, which tells the two axes apart.
		plot.getRangeAxis().setLabelPaint(isoBarChartSource.getColor(0));
		plot.getRangeAxis(1).setTickLabelFont (font);
		plot.getRangeAxis(1).setLabelPaint(isoBarChartSource.getColor(1));
		plot.getRangeAxis(1).setLabelFont(font);

		

         
         
         renderer1.setDefaultItemLabelFont(font);
         renderer1.setDefaultItemLabelFont(font);
         renderer1.setDefaultItemLabelFont(font);
         renderer2.setDefaultItemLabelFont(font);

         
		return jfreechart;
	} 
	
	
	/**
	 * Returns the chart built in the constructor, for callers that render or embed it themselves.
	 */
	public JFreeChart getJFreeChart(){
		return jfreechart;
	}
	
}
