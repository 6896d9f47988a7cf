/*
 * Renders the rows of an ISOCompareBarChartSource as a horizontal JFreeChart bar chart inside a
 * Swing panel. Each object name gets one group of bars, and each time-range label is one series.
 * The constructor reads labels and flags from the source, takes its cached rows, builds the
 * dataset and then the chart, and adds a ChartPanel. The finished chart can be saved as a JPEG
 * file or rendered to an image of any size.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareBarChart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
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
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class ISOFreeCompareBarChart extends JPanel {

	private static final long serialVersionUID = 4405883843825114978L;

	JFreeChart jfreechart = null;
	JPanel chartpanel = null;
	ArrayList<ISOCompareBarChartBean> myList = null;
	ISOCompareBarChartSource isoBarChartSource = null;
	long from=0;
	long till=0;
	Font font =new Font("SansSerif ", Font.BOLD, 18);
	String rangeLabel=null;
	/**
	 * Length of the longest object name, set while the dataset is built; above 20 characters the
	 * category labels use a smaller font.
	 */
	int maxLength=0;
	boolean showChartValues = false;
	boolean threeTimeRanges = false;
	
	/**
	 * Series colors are taken from the first row only, so every object's bars use the colors of
	 * that row's medium.
	 */
	Color color1=null;
	Color color2=null;
	Color color3=null;

	/**
	 * The dataset must be built before the chart, because createDataset sets the colors and
	 * maxLength that createChart reads. A non-blank y label from the report replaces the source's
	 * range label.
	 */
	public ISOFreeCompareBarChart(ISOCompareBarChartSource isoBarChartSource) {
		this.isoBarChartSource = isoBarChartSource;

		rangeLabel=isoBarChartSource.getRangeLable();
		threeTimeRanges=isoBarChartSource.isThreeTimeRanges();
		if (isoBarChartSource.getYLabel()!=null){
			rangeLabel=isoBarChartSource.getYLabel();
		}
		showChartValues=isoBarChartSource.showChartValues();
		try{
			myList = isoBarChartSource.createList();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		from=isoBarChartSource.getReportFrom();
		till=isoBarChartSource.getReportTill();
		CategoryDataset categoryDataset = createDataset();
		createChart(categoryDataset);
		chartpanel=new ChartPanel(jfreechart);
		add(chartpanel, BorderLayout.CENTER);
	}

	/**
	 * Each value is added with its time label as row key and the object name as column key, so the
	 * rows become the series. If two labels are equal, or two objects share a name, the later
	 * addValue replaces the earlier value.
	 */
	private CategoryDataset createDataset() {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		int index=0;
		for (ISOCompareBarChartBean v : myList) {
			if (index==0){
				color1=v.getColor1();
				color2=v.getColor2();
				color3=v.getColor3();
			}
			try{
				// Aktuelle Zahl, laufenden Verbrauch
				dataset.addValue(v.getWert1(),v.getWert1Zeit(),v.getName());
				// Zahl vom Vortag bzw. des Vormonats bzw. der Vorwoche
				dataset.addValue(v.getWert2(),v.getWert2Zeit(),v.getName());
				// Zahl der vorletzten Periode
				if (threeTimeRanges){
					dataset.addValue(v.getWert3(),v.getWert3Zeit(),v.getName());
				}				
				if (v.getName().length()>this.maxLength){
					this.maxLength=v.getName().length();
					
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			index++;
		}

		return dataset;
	}

	private void createChart(CategoryDataset dataset) {

		// Title and category-axis label are left null; the legend and tooltips are on and URLs are
		// off. With horizontal orientation the categories run down the side and the values along
		// the bottom.
		jfreechart = ChartFactory.createBarChart(null, null, this.rangeLabel, dataset, PlotOrientation.HORIZONTAL, true, true, false);
		jfreechart.setBackgroundPaint(Color.white);
		jfreechart.getPlot().setOutlinePaint(null);
		CategoryPlot plot = jfreechart.getCategoryPlot();
		plot.setRangeGridlinePaint(Color.white);
		plot.setBackgroundPaint(Color.white);
		
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		// Labels are turned on here, but their final visibility is set from showChartValues
		// further down.
		renderer.setDefaultItemLabelsVisible(true);
		renderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());		
		
		// Achsenanpassungen		
		CategoryAxis categoryAxis=plot.getDomainAxis();
		categoryAxis.setCategoryMargin(0.2);
		categoryAxis.setUpperMargin(0.03); 
		categoryAxis.setLowerMargin(0.04);
		
		NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
		// Integer tick units keep value-axis ticks on whole numbers, and the 11% upper margin
		// leaves room beyond the longest bar.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.11); 
		
		myList.size();

		// Position der Chart Value Werte festlegen
		renderer.setSeriesPositiveItemLabelPosition(0, new ItemLabelPosition(ItemLabelAnchor.INSIDE3, TextAnchor.CENTER_RIGHT));
		renderer.setSeriesPositiveItemLabelPosition(1, new ItemLabelPosition(ItemLabelAnchor.INSIDE3, TextAnchor.CENTER_RIGHT));
		renderer.setSeriesPositiveItemLabelPosition(2, new ItemLabelPosition(ItemLabelAnchor.INSIDE3, TextAnchor.CENTER_RIGHT));
		renderer.setDefaultPositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE3, TextAnchor.CENTER_LEFT));
        renderer.setDefaultItemLabelsVisible(showChartValues);
		
		// Bold 13 pt is the normal size; 10 pt is used for long object names and for bar value
		// labels.
		font=new Font("SansSerif ", Font.BOLD, 13);
		Font font2=new Font("SansSerif ", Font.BOLD, 10);
        
        if (this.maxLength>20){
        	plot.getDomainAxis().setTickLabelFont(font2);
        }else{
        	plot.getDomainAxis().setTickLabelFont(font);
        }

        plot.getRangeAxis().setTickLabelFont(font);
        plot.getRangeAxis().setLabelPaint(Color.black);
        plot.getDomainAxis().setLabelPaint(Color.black);
        
        renderer.setDefaultItemLabelFont(font);
        renderer.setDefaultLegendTextFont(font);        
        // This second call takes effect, so value labels use the 10 pt font.
        renderer.setDefaultItemLabelFont(font2);
        
        
        // Series indexes follow the order in which the labels were first added: current period,
        // previous period, then the one before.
        renderer.setSeriesPaint(0, color1);
        renderer.setSeriesPaint(1, color2);
        renderer.setSeriesPaint(2, color3);        

	}

	/**
	 * Any failure is rethrown as a plain Exception that carries the file name and the original
	 * message but not the cause.
	 */
	public void store(String imageName,int w,int h) throws Exception {
		try {
			ChartUtils.saveChartAsJPEG(new File(imageName), jfreechart, w, h);

		} catch (Exception ex) {
			throw new Exception("\nError: Image storing to '" + imageName
					+ "' failed: " + ex.getMessage());
		}
	}

	/**
	 * Renders the chart anew at w by h pixels on each call.
	 */
	public BufferedImage getChart(int w, int h) {
		final BufferedImage img = jfreechart.createBufferedImage(w, h);
		return img;
	}
	
	public JFreeChart getJFreeChart(){
		return jfreechart;
	}
	

}
