/*
 * Colours each bar of a bar chart by its column index: set stores red for day value 1 or 7 and
 * green for any other, and both paint lookups return black for columns never set.
 */
package frontoffice.Database.Reporting.Peak;

import java.awt.Color;
import java.awt.Paint;
import java.util.HashMap;

import org.jfree.chart.renderer.category.BarRenderer;

class CustomBarRenderer3D extends BarRenderer {

	private static final long serialVersionUID = -4896775849279273289L;

	HashMap<Integer,Color> map = new HashMap<Integer,Color>();

	public CustomBarRenderer3D() {
		super();
	}
	
	public void set(int column, int day) {
		if (day == 1 || day == 7) {
			map.put(column, Color.red);
		} else {
			map.put(column, Color.green);
		}
	}
	
	public Paint getItemPaint(int row, int column) {
		Color c = map.get(column);
		if (c == null) c = Color.BLACK;
		return c;
	}
	
	public Paint getItemFillPaint(int row, int column) {
		Color c = map.get(column);
		if (c == null) c = Color.BLACK;
		return c;
	}
	

}
