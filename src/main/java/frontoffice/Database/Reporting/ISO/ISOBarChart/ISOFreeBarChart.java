/*
 * A Swing panel that draws an ISO bar-chart source as a horizontal JFreeChart bar chart. The
 * constructor reads the range label, with the Y label taking priority, the show-values flag and
 * the bean list from the source. It then builds the dataset and then the chart, and adds the chart
 * in a ChartPanel. createDataset must run before createChart, because it records the longest
 * category name, which picks the axis font size. getChart and getJFreeChart expose the finished
 * chart for rendering elsewhere.
 */
package frontoffice.Database.Reporting.ISO.ISOBarChart;

import frontoffice.Database.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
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

public class ISOFreeBarChart extends JPanel {
	private static final long serialVersionUID = 4405883843825114978L;
	JFreeChart jfreechart = null; 
	JPanel chartpanel 		= null;
	ArrayList<ISOBarChartBean> myList=null; 
	ISOBarChartSource isoBarChartSource=null; 
	long from=0l,till=0l;
	Font font = new Font("SansSerif ", Font.BOLD,18);   
	String rangeLabel = null;
	/**
	 * Length of the longest bean name. It is written by createDataset and read by createChart.
	 */
	int maxLength = 0; 
	boolean showChartValues = false; 
	public ISOFreeBarChart(ISOBarChartSource isoBarChartSource) {
		super();
		this.isoBarChartSource = isoBarChartSource;
		// A non-blank Y label from the report replaces the computed range label.
		rangeLabel = isoBarChartSource.getRangeLable();
		if (isoBarChartSource.getYLabel() != null)
			rangeLabel = isoBarChartSource.getYLabel();
		showChartValues = isoBarChartSource.showChartValues();
		try {
			myList = isoBarChartSource.createList();
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		from = isoBarChartSource.getReportFrom(); 
		till= isoBarChartSource.getReportTill();  
        // Order matters: createDataset sets maxLength before createChart reads it.
        CategoryDataset categoryDataset = createDataset( );
        createChart( categoryDataset );
        chartpanel = new ChartPanel( jfreechart );
        add( chartpanel, BorderLayout.CENTER );
	}

	
    /**
     * All bars share a single series with an empty key, and each bean name is a category, so a
     * later bean with the same name overwrites the earlier value.
     */
    private CategoryDataset createDataset(){
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (ISOBarChartBean v : myList){
        	try {
        		dataset.addValue(v.getWert(),"",v.getName()); 
        		if (v.getName().length() > maxLength)
        			maxLength = v.getName().length();
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }
        return dataset;
    }

    private void createChart( CategoryDataset dataset ) { 
        // No title and no domain label, no legend, tooltips on and URLs off. With HORIZONTAL,
        // names run down the vertical axis and values along the horizontal one.
        jfreechart = ChartFactory.createBarChart(null,null,rangeLabel,dataset,PlotOrientation.HORIZONTAL,false,true,false); 
        jfreechart.setBackgroundPaint(Color.white);
        jfreechart.getPlot().setOutlinePaint(null);
        CategoryPlot plot = jfreechart.getCategoryPlot();
        plot.setRangeGridlinePaint(Color.white);
        plot.setBackgroundPaint(Color.white);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        // The cast relies on createBarChart installing a BarRenderer.
        BarRenderer renderer = ((BarRenderer) plot.getRenderer());
        renderer.setDefaultItemLabelsVisible(true); 
        renderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());

        CategoryAxis categoryAxis = plot.getDomainAxis(); 
        categoryAxis.setCategoryMargin(0.2);
        categoryAxis.setUpperMargin(0.03);
        categoryAxis.setLowerMargin(0.04);
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis(); 
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis.setUpperMargin(0.25);
        // The one series takes the colour of the first bean, which is the largest after sorting.
        // An empty list keeps the default colour.
        if (myList.size() > 0 )
        	plot.getRenderer().setSeriesPaint(0, myList.get(0).getColor());

        // Value labels sit just past the end of each bar and are left-aligned.
        renderer.setSeriesPositiveItemLabelPosition(0, new ItemLabelPosition(ItemLabelAnchor.OUTSIDE3, TextAnchor.CENTER_LEFT));
        renderer.setDefaultPositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE3, TextAnchor.CENTER_LEFT));
        // The report flag decides the final visibility, replacing the true set above.
        renderer.setDefaultItemLabelsVisible(showChartValues);

        font = new Font("SansSerif ", Font.BOLD,13);
        Font font2 = new Font("SansSerif ", Font.BOLD,10);
        Font font3 = new Font("SansSerif ", Font.PLAIN,8);


        Debug.println("maxLength:"+maxLength); 
        // Names longer than 20 characters switch the category tick labels to 10 pt; e.g. a
        // 25-character name gives 10 pt, while a 12-character one keeps 13 pt.
        if (maxLength > 20){
        	(plot).getDomainAxis().setTickLabelFont(font2);
        	(plot).getDomainAxis().setLabelFont(font2);
        }
        else{
        	(plot).getDomainAxis().setTickLabelFont(font);
        	(renderer).setDefaultItemLabelFont(font);
        }
        if (myList.size()>12){
        	(renderer).setDefaultItemLabelFont(font3);        	
        }
   
            
        (plot).getRangeAxis().setTickLabelFont(font);
        (plot).getRangeAxis().setLabelPaint(Color.black);
        (plot).getDomainAxis().setLabelPaint(Color.black);
        (renderer).setDefaultItemLabelFont(font);
        (renderer).setDefaultLegendTextFont(font);
    }

	/**
	 * Renders the current chart at w by h pixels, independent of the panel's own size.
	 */
	public BufferedImage getChart(int w, int h){
		BufferedImage img = jfreechart.createBufferedImage(w, h);
		return img;
	}

	public JFreeChart getJFreeChart(){
		return jfreechart;
	}

}
