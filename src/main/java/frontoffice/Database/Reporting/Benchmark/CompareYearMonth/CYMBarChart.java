/*
 * Renders twelve monthly values as a vertical bar chart inside a Swing panel, colouring each bar
 * green when its value is negative and red otherwise. The constructor stores the title and the
 * array. createDataset then cuts the values in place to two decimals and fills the shared myPaint
 * array. createChart hands that array to CustomRenderer, which looks up each month's colour by
 * column index, so createDataset must run before createChart. createChart also keeps the chart in
 * the jfreechart field, so getChart draws whichever chart was built last.
 */
package frontoffice.Database.Reporting.Benchmark.CompareYearMonth;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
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
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class CYMBarChart extends JPanel {
	/**
	 * The caller's array is kept by reference, and createDataset overwrites its entries with the
	 * cut values.
	 */
	double [] value = null;
	JFreeChart jfreechart = null;
	Font font = new Font("Arial", Font.BOLD, 12);
	/**
	 * Holds one colour per month, filled by createDataset and shared with the renderer. With only
	 * twelve slots, an input longer than twelve fails in the colouring loop.
	 */
	Paint [] myPaint = new Paint[12];
	String title = null;
	public CYMBarChart(String title, double [] value) {
		this.value = value;
		this.title = title;
		CategoryDataset dataset = createDataset();
		JFreeChart chart = createChart(dataset);
		ChartPanel chartPanel = new ChartPanel(chart);
		add(chartPanel, BorderLayout.CENTER);
	}

	private CategoryDataset createDataset() {
		final String series1 = "First";
		final String category1 = "Januar";
		final String category2 = "Februar";
		final String category3 = "März";
		final String category4 = "April";
		final String category5 = "Mai";
		final String category6 = "Juni";
		final String category7 = "Juli";
		final String category8 = "August";
		final String category9 = "September";
		final String category10 = "Oktober";
		final String category11 = "November";
		final String category12 = "Dezember";

		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		// value needs exactly twelve entries: fewer makes a later addValue index past the end, and
		// more overruns myPaint. Zero counts as non-negative and gets red.
		for (int i=0;i<value.length;i++) {
			value[i]=round(value[i]);
			if (value[i]<0) {
				myPaint[i]=Color.GREEN;
			} else {
				myPaint[i]=Color.RED;
			}
		}
		
		// All months go into the single series "First", so the order of these calls fixes the
		// category order from January to December.
		dataset.addValue(value[0], series1, category1);
		dataset.addValue(value[1], series1, category2);
		dataset.addValue(value[2], series1, category3);
		dataset.addValue(value[3], series1, category4);
		dataset.addValue(value[4], series1, category5);
		dataset.addValue(value[5], series1, category6);
		dataset.addValue(value[6], series1, category7);
		dataset.addValue(value[7], series1, category8);
		dataset.addValue(value[8], series1, category9);
		dataset.addValue(value[9], series1, category10);
		dataset.addValue(value[10], series1, category11);
		dataset.addValue(value[11], series1, category12);
		return dataset;
	}

	/**
	 * Cuts off after two decimals toward zero instead of rounding: 12.349 gives 1234 and then
	 * 12.34, and -1.239 gives -123 and then -1.23.
	 */
	public double round (double v) {
		double ret = (int)(v*100); ret/=100;
		return ret;
	}
	
	static class CustomRenderer extends BarRenderer {

		/** The colors. */
		private Paint[] colors;

		/**
		 * Creates a new renderer.
		 * 
		 * @param colors
		 *            the colors.
		 */
		public CustomRenderer(final Paint[] colors) {
			this.colors = colors;
		}

		/**
		 * Returns the paint for an item.
		 * 
		 * @param row
		 *            the series.
		 * @param column
		 *            the category.
		 * 
		 * @return The item color.
		 */
		@Override
		public Paint getItemPaint(final int row, final int column) {
			// The colour depends only on the category (month) column, never on the series row, and
			// the modulo wraps indices past the array length.
			return this.colors[column % this.colors.length];
		}
	}
	
	private JFreeChart createChart(final CategoryDataset dataset) {
		// No legend since there is only one series, tooltips on, no URLs, and an empty x-axis
		// label.
		jfreechart = ChartFactory.createBarChart(title, "", "Value", dataset,
				PlotOrientation.VERTICAL, false, true, false);
		jfreechart.setBackgroundPaint(Color.white);
		final Font titleFont = new Font("Arial", Font.BOLD, 24);
		final CategoryPlot plot = jfreechart.getCategoryPlot();
		plot.setBackgroundPaint(Color.WHITE);
		plot.setRangeGridlinePaint(Color.white);

		final CategoryItemRenderer renderer = new CustomRenderer(this.myPaint);
		renderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setDefaultItemLabelsVisible(true);
		new ItemLabelPosition(
				ItemLabelAnchor.CENTER, TextAnchor.CENTER,
				TextAnchor.CENTER, 45.0);

		plot.setRenderer(renderer);

		final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
	
		// Integer tick units keep the axis labels whole even though bar values carry two decimals.
		// The 20% margins above and below leave room for the value labels on the bars, including
		// negative ones.
		rangeAxis.setStandardTickUnits(NumberAxis
				.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.20);
		rangeAxis.setLabelFont(titleFont);
		rangeAxis.setLowerMargin(0.20);
		rangeAxis.setTickLabelFont(titleFont);


		renderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setDefaultItemLabelFont(titleFont);

		// Series 0 is the only series, so this turns on value labels for every bar.
		renderer.setSeriesItemLabelsVisible(0, Boolean.TRUE);

		final CategoryAxis domainAxis = plot.getDomainAxis();
		// Month names are slanted 45 degrees so that twelve long labels fit under the bars.
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		domainAxis.setLabelFont(titleFont);
		domainAxis.setTickLabelFont(titleFont);



		return jfreechart;
	}



	public JPanel createDemoPanel()
	{
		// Builds a fresh dataset and chart, which also replaces the jfreechart field used by
		// getChart, and wraps the chart in a new ChartPanel apart from the one added in the
		// constructor.
		JFreeChart chart = createChart(createDataset());
		return new ChartPanel(chart);
	}

	public BufferedImage getChart(int w,int h) {
		// Draws the chart off-screen at the requested size, whatever the panel's current size.
		BufferedImage img = jfreechart.createBufferedImage(w, h);
		return img;
	}
}
