package frontoffice.Database.Reporting.Consulting.YearMonthPeak;

import java.awt.Color;
import java.awt.Paint;
import java.util.HashMap;

import org.jfree.chart.renderer.category.BarRenderer;

/**
 * Used to assign custom colors to individual bars.
 */
class CustomBarRenderer3D extends BarRenderer {

	private static final long serialVersionUID = -4896775849279273289L;
	
	HashMap<Integer,Color> map = new HashMap<Integer,Color>();

	public CustomBarRenderer3D() {
	}

	/**
	 * Marks a category column with a light blue. Calling again for the same column overwrites the
	 * entry.
	 */
	public void set(int column, int day) {
		map.put(column, new Color(189,237,255));
	}
	
	/**
	 * Returns the paint for an item.  Ignores the row (series) index.
	 *
	 * @param row  the series.
	 * @param column  the category.
	 *
	 * @return The item color.
	 */
	public Paint getItemPaint(final int row, final int column) {
		// Row is ignored, so every series in a column shares the color. Unmarked columns are
		// black.
		Color c = map.get(column);
		if (c == null) {
			c = Color.BLACK;
		}
		return c;
	}
	
	@Override
	public Paint getItemFillPaint(int row, int column) {
		Color c = map.get(column);
		if (c == null) {
			c = Color.BLACK;
		}
		return c;
	}
}
