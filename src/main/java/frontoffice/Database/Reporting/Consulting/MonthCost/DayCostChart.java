/*
 * Builds a line chart of daily costs from a DaySource, with one series per week and the days of
 * the week as categories. The constructor runs createDataset, then createChart, then wraps the
 * chart in a ChartPanel. That order matters because createDataset fills min, max and count, which
 * createChart reads for the axis range and the series styling. The finished chart can be drawn to
 * an image or saved as a JPEG.
 */
package frontoffice.Database.Reporting.Consulting.MonthCost;

import frontoffice.Database.Debug;

import java.awt.BasicStroke;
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
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/** 
 * DayCostChart
 *
 * description: line chart of the daily costs per week.
 */

public class DayCostChart extends javax.swing.JPanel 
{
    private static final long serialVersionUID = 4405883843825114978L;
    
    
    JFreeChart jfreechart = null;
    JPanel chartpanel = null;
    
    long from = 0;
    long till = 0;
    Font font = new Font("SansSerif ", Font.BOLD, 12);
    String intervall = null;
    int maxLength = 0;
    /**
     * These start at the extremes so the first real cost replaces both; they stay there if no week
     * has data.
     */
    double min = Double.MAX_VALUE;
    double max = -Double.MAX_VALUE;
    
    DaySource daySource = null;
    /**
     * Read by createChart to decide how many series get strokes and colors.
     */
    int count = 0;
    
	/**
	 * Series 0, the week 1 row, is blue; a series at index 5 would wrap back to blue.
	 */
	Color[] colors = new Color[] {Color.BLUE,Color.RED,Color.BLACK,Color.GREEN,Color.ORANGE};

	
    /** 
     * DayCostChart
     * @param DaySource
     */
    public DayCostChart(DaySource daySource)
    {
        this.daySource = daySource;

        
		CategoryDataset dataset = createDataset();
        createChart(dataset);
        chartpanel = new ChartPanel(jfreechart);
        add(chartpanel, BorderLayout.CENTER);

    }


    private CategoryDataset createDataset()
    {

        
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        String series = null;
        ArrayList<DayCost> list = null;
        ArrayList<DayCost> list2 = null;
        
        // 1. woche
        list2 = daySource.getList(2);
        if (list2!=null)
        {
            series = "1. Woche";
            for (DayCost t:list2)
        	{
            	Debug.println("t.getDayName():"+t.getDayName());
            	dataset.addValue(0, series, t.getDayName()); 	// Tag;  	
        	}
        }
        
        // alle anderen
        for (int i=2;i<=daySource.getWeekCount();i++)
        {
        	// Weeks 2 up to getWeekCount() go in with their real costs; a week without entries
        	// adds no series and isn't counted.
        	series = i+". Woche";

        	Debug.println("week:"+i);
        	list = daySource.getList(i);
        	if (list!=null)
        	{
        		// count tallies series that carry data; colors are reused when the series
        		// outnumber them.
        		count++;
	        	for (DayCost t:list)
	        	{
	            	Debug.println("t.getDayName():"+t.getDayName());
	            	
	            	dataset.addValue(t.getCostDouble(), series, t.getDayName()); 	// Tag;  	

	            	// Only real costs feed min and max; the zero placeholders do not.
	            	if (t.getCostDouble()<min)
	                	min = t.getCostDouble();
	            	if (t.getCostDouble()>max)
		            	max = t.getCostDouble();
	        	}
        	}
        }

        // Week 1 is handled last so its placeholder values can be trimmed before its real costs
        // overwrite them.
        int i = 1;
    	series = i+". Woche";

    	Debug.println("week:"+i);
    	list = daySource.getList(i);
    	boolean ok = false;
    	if (list!=null)
    	{
    		// ermittel  maximal anzahl im vergleich zum Vormonat
    		if (list2!=null)
    		{
    			int x = 0;
            	// Each week 2 day is looked up in week 1 by getDay(). For example, if week 1 holds
            	// only Thursday to Sunday, the placeholders for Monday to Wednesday are removed,
            	// so the week 1 line has no zero points on those days.
            	for (DayCost t:list2)
            	{
            		ok = false;
            		for (DayCost l:list)
            		{
            			if (t.getDay()==l.getDay())
            			{
            				ok = true;
            				break;
            			}
                	}
            		// entferne Elemente aus Chart,die nicht im aktuellen Monat enthalten sind
            		if (!ok)
            		{
            			Debug.println("remove t.getDayName():"+t.getDayName());
            			dataset.removeValue(series, t.getDayName()); 
            		}
            	}
    		}
    		
    		count++;
        	for (DayCost t:list)
        	{
            	Debug.println("t.getDayName():"+t.getDayName());

	        	// addValue on an existing row and column replaces the zero placeholder with the
	        	// real cost.
	        	dataset.addValue(t.getCostDouble(), series, t.getDayName()); 	// Tag;  	

            	if (t.getCostDouble()<min)
                	min = t.getCostDouble();
            	if (t.getCostDouble()>max)
                	max = t.getCostDouble();
        	}
    	}
                
        return dataset;
    }

    private JFreeChart createChart(CategoryDataset dataset)
    {
        String yLabel = "Euro";
        // The legend is on and tooltips and URLs are off; the title is set further down, and
        // intervall, still null here, becomes the domain axis label.
        jfreechart = ChartFactory.createLineChart(null, intervall, yLabel, dataset, 
                                                  PlotOrientation.VERTICAL, true, false, false);
        jfreechart.setBackgroundPaint(Color.white);

        CategoryPlot plot = (CategoryPlot) jfreechart.getPlot();
        plot.setBackgroundPaint(Color.white);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.lightGray);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.setBackgroundPaint(Color.white);

        plot.setAxisOffset(new RectangleInsets(0D, 0D, 0D, 0D));
        

        
        ((NumberAxis)plot.getRangeAxis()).setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // With costs from 20 to 120, range is 100 and the axis runs from 10 to 130. If max is not
        // above min, as when no data arrived, auto range stays on.
        double range = Math.abs(max - min);
        if (max > min)
        {
            ((NumberAxis)plot.getRangeAxis()).setAutoRange(false);
            ((NumberAxis)plot.getRangeAxis()).setRange(min-range*0.1, max+range*0.1);
        }
          
        // createLineChart installs a LineAndShapeRenderer, which this cast relies on; the shapes
        // are filled white and outlined in the series color.
        LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
        renderer.setDefaultShapesVisible(true); //enable shapes
        renderer.setDrawOutlines(true); //default behaviour
        renderer.setUseFillPaint(true); //default behaviour
        renderer.setDefaultFillPaint(Color.white);
        // Only the first count series are styled; these indexes match the dataset rows, with week
        // 1 at index 0.
        for (int i=0;i<count;i++)
        {
        	renderer.setSeriesOutlineStroke(i, new BasicStroke(5.0f));
        	renderer.setSeriesStroke(i, new BasicStroke(3.0f));
            // TODO farben festlegen
            renderer.setSeriesPaint(i, colors[i % colors.length]); 
        }
        
        Font font2 = new Font("SansSerif ", Font.BOLD, 10);

        // Domain labels drop to the 10pt font once maxLength exceeds 20, and otherwise use the
        // 12pt field font.
        if (maxLength>20)
            plot.getDomainAxis().setTickLabelFont(font2);
        else
            plot.getDomainAxis().setTickLabelFont(font);
        
        plot.getRangeAxis().setTickLabelFont(font);
        plot.getRangeAxis().setLabelPaint(Color.black);
        plot.getDomainAxis().setLabelPaint(Color.black);

        
        renderer.setDefaultItemLabelFont(font);
        renderer.setDefaultLegendTextFont(font);
        renderer.setDefaultItemLabelFont(font);

        
        Font titleFont = new Font("Arial", Font.BOLD, 18);
        jfreechart.setTitle(new TextTitle("Tageskosten",titleFont));

        return jfreechart;
    }
    
    /**
     * Renders the chart afresh into a new image of w by h pixels on every call.
     */
    public BufferedImage getChart(int w, int h)
    {
    	BufferedImage img = jfreechart.createBufferedImage(w, h);
    	return img;
    }

    public void store(String imageName,int w, int h) throws Exception
    {
        // Any failure is rethrown as a plain Exception naming the file and carrying only the
        // cause's message.
        try 
        {
            ChartUtils.saveChartAsJPEG(new File(imageName), jfreechart, w, h);
        } 
        catch (Exception ex) 
        {
            throw new Exception("\nError: Image storing to '" + imageName + "' failed: " + ex.getMessage());
        }
    }

}
