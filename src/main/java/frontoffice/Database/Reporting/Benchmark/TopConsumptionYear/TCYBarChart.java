/*
 * Draws the vertical grouped bar chart used as an image in the yearly comparison report. The
 * constructor reads every TCYBean from the TCYSource into a category dataset. That dataset has one
 * category per Filiale and two series, keyed by the getVorjahr and getAktuellesJahr values. From
 * it the constructor builds a styled JFreeChart, keeps it in the jfreechart field and also places
 * it in a ChartPanel inside this panel. getChart renders that stored chart to an image, which is
 * how ReportTCY uses it.
 */
package frontoffice.Database.Reporting.Benchmark.TopConsumptionYear;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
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

public class TCYBarChart extends JPanel
{

    TCYSource tcySource = null;
    JFreeChart jfreechart = null;
    Font font = new Font("Arial", Font.BOLD, 12);    

    public TCYBarChart(TCYSource tcySource)
    {
        this.tcySource = tcySource;
        CategoryDataset dataset = createDataset();
        JFreeChart chart = createChart(dataset);
        ChartPanel chartPanel = new ChartPanel(chart);        
        add(chartPanel, "Center");
    }

    /**
     * If reading the source throws, the dataset is returned with the rows added so far, so the
     * chart may show partial data. A second bean with the same Filiale replaces the earlier values
     * for that category, because DefaultCategoryDataset keeps one value per row and column key.
     */
    private CategoryDataset createDataset()
    {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();        
        try
        {
            for (TCYBean b : tcySource.list())
            {
                dataset.addValue(b.getWertVorjahrDouble(), tcySource.getVorjahr(), b.getFiliale());
                dataset.addValue(b.getWertAktuellDouble(), tcySource.getAktuellesJahr(), b.getFiliale());                
            }
            return dataset;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return dataset;
    }

    /**
     * Truncates toward zero to two decimals rather than rounding: 3.459 becomes 345.9, then 345,
     * then 3.45, and -1.239 becomes -1.23. The int cast caps inputs beyond about 21 million.
     */
    public double round(double v)
    {
        double ret = ((int) (v * 100)) / 100.0;
        return ret;
    }

    /**
     * Assigns the field as well as returning the chart, so each call replaces the chart that
     * getChart renders. The title is Vergleich followed by both year values joined by a slash. The
     * legend is off, tooltips are on and URLs are off.
     */
    private JFreeChart createChart(CategoryDataset dataset)
    {
        jfreechart = ChartFactory.createBarChart(
                "Vergleich " + tcySource.getVorjahr() + "/" + tcySource.getAktuellesJahr(), "",
                "Verbrauch [" + tcySource.getUnit() + "]", dataset,
                PlotOrientation.VERTICAL, false, true, false);        
        
        jfreechart.setBackgroundPaint(Color.white);
        final Font titleFont = new Font("Arial",Font.BOLD , 24);
        final Font lableFont = new Font("Arial",Font.BOLD , 14);
        final CategoryPlot plot = (CategoryPlot) jfreechart.getPlot();
        plot.setBackgroundPaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);

        final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        // Integer tick units keep fractional steps off the value axis, and the 20 percent margins
        // pad the axis range at both ends.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        rangeAxis.setUpperMargin(0.20);
        rangeAxis.setLabelFont(titleFont);
        rangeAxis.setLowerMargin(0.20);
        rangeAxis.setTickLabelFont(titleFont);

        BarRenderer renderer = (BarRenderer) plot.getRenderer(); 
        // Every bar is labelled with its series key rather than its value.
        renderer.setDefaultItemLabelGenerator(new LabelGenerator());             
        renderer.setDefaultItemLabelsVisible(true);         
        renderer.setItemMargin(0.05);
        ItemLabelPosition position1 = new ItemLabelPosition(
                    ItemLabelAnchor.INSIDE12, TextAnchor.CENTER_RIGHT,
                    TextAnchor.CENTER_RIGHT, -Math.PI / 2.0);
       renderer.setDefaultItemLabelFont(lableFont);

        final CategoryAxis domainAxis = plot.getDomainAxis();
        // Category names are drawn at 45 degrees so that long Filiale names do not overlap.
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
        domainAxis.setLabelFont(titleFont);
        domainAxis.setTickLabelFont(titleFont);
        
        return jfreechart;
    }

    // Labels each bar with its series name (the year)
    static class LabelGenerator extends StandardCategoryItemLabelGenerator
    {
        /**
         * Ignores the category and the value, and returns the text of the series key added in
         * createDataset.
         */
        public String generateLabel(CategoryDataset dataset, int series, int category)
        {
            return dataset.getRowKey(series).toString();
        }
    }
    
     /**
      * Calls createChart again, so the returned panel and any later getChart call use a new chart
      * built from a freshly read dataset.
      */
     public JPanel createDemoPanel() 
    {
        JFreeChart chart = createChart(createDataset());
        return new ChartPanel(chart);
    }
     
     /**
      * Renders the chart held in jfreechart, which the constructor sets, at the given pixel size.
      */
     public BufferedImage getChart(int w,int h)
     {
        BufferedImage img = jfreechart.createBufferedImage(w, h);      
        return img;
     }
}
