/*
 * Builds a Swing panel holding a 3D JFreeChart pie of the beans an ISOPieChartSource produces. The
 * constructor pulls the bean list and report range from the source, turns each bean into a
 * labelled slice in createDataset, then styles the plot in createChart. That order matters because
 * createChart reads the allColorsEqual flag and the myList that createDataset leaves behind.
 * getChart and getJFreeChart hand out the finished chart for image or vector rendering.
 */
package frontoffice.Database.Reporting.ISO.ISOPieChart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PieLabelLinkStyle;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.DefaultPieDataset;

public class ISOPieChart extends JPanel {
	private static final long serialVersionUID = 4405883843825114978L;

	JFreeChart jfreechart = null;
	JPanel chartpanel = null;
	ArrayList <ISOPieChartBean> myList = null;
	ISOPieChartSource isoBarChartSource = null;
	long from = 0;
	long till = 0;
	Font font = new Font("SansSerif ", Font.BOLD, 18);
	
	public ISOPieChart(ISOPieChartSource isoBarChartSource) {
		this.isoBarChartSource=isoBarChartSource;
		
		// load the values...
		try {
			// If createList throws, myList stays null and the stack trace is only printed.
			myList = isoBarChartSource.createList();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		from = isoBarChartSource.getReportFrom();
		till = isoBarChartSource.getReportTill();
		
		// create a dataset...
		DefaultPieDataset categoryDataset = createDataset();
		
		// create a chart...
		createChart(categoryDataset);
		
		chartpanel=new ChartPanel(jfreechart);
		add(chartpanel,BorderLayout.CENTER);
	}
	/**
	 * Field initializers run before the constructor body despite this position, so createDataset
	 * starts with true and a null oldColor; the flag turns false once any two consecutive beans
	 * carry different colors.
	 */
	boolean allColorsEqual = true; 
	Color oldColor = null;
	
	private DefaultPieDataset createDataset() {
		DefaultPieDataset dataset=new DefaultPieDataset();
		
		for(ISOPieChartBean v : myList) {
			try {
				// The key combines name and percent label, for example Gas [33%]; setValue on a
				// key already present replaces its value instead of adding a second slice.
				dataset.setValue(v.getName()+" ["+v.getPercent()+"]", v.getWert());
				if (oldColor != null && ! oldColor.equals(v.getColor())) allColorsEqual = false;
				oldColor = v.getColor();
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return dataset;
	}

	private void createChart(final DefaultPieDataset dataset) {
		jfreechart = ChartFactory.createPieChart3D("",dataset,false,true,false);
		PiePlot3D plot=(PiePlot3D)jfreechart.getPlot();
		plot.setStartAngle(270);
		
		plot.setBackgroundPaint(Color.white);
		plot.setLabelBackgroundPaint(Color.white);
		plot.setLabelOutlinePaint(Color.white);
		// use the medium colors only if they differ, otherwise keep the default section colors
		if (!allColorsEqual) {
			int i = 0;
			for(ISOPieChartBean v : myList) {
				// Section indices follow myList order, which is the order the beans were added to
				// the dataset.
				plot.setSectionPaint(i++,v.getColor());
			}
		}
		plot.setForegroundAlpha(0.50f);
        Font font = new Font("Arial", Font.BOLD, 13);
        plot.setLabelFont(font);
        
		jfreechart.setBorderVisible(false);
		plot.setShadowPaint(Color.white);
		plot.setLabelShadowPaint(Color.white);
		plot.setOutlinePaint(Color.white);
		plot.setInteriorGap(0.02);
		plot.setMaximumLabelWidth(0.2);
		plot.setLabelLinkStyle(PieLabelLinkStyle.STANDARD);
	}
	
	/**
	 * Renders the chart built in the constructor to a w by h image, so it needs a constructed
	 * instance.
	 */
	public BufferedImage getChart(int w, int h) {
		BufferedImage img = jfreechart.createBufferedImage(w,h);
		return(img);
	}
	
	public JFreeChart getJFreeChart() {
		return(jfreechart);
	}
}
