/*
 * Bar renderer that colors bars per column, not per series: set() stores one of two blues for a
 * column, and both paint lookups return it, or black if the column was never set.
 */
package frontoffice.Database.Reporting.Consulting.MonthCost;

import java.awt.Color;
import java.awt.Paint;
import java.util.HashMap;

import org.jfree.chart.renderer.category.BarRenderer;

/**
 * A custom renderer that returns a different color for each item in a single series.
 */
class CustomBarRenderer3D extends BarRenderer
{
	private static final long serialVersionUID = -4896775849279273289L;
	HashMap<Integer, Color> map = new HashMap<Integer, Color>(); 

	public CustomBarRenderer3D()
    {}

    public void set(int column, int day)
    {
    	// A day value of 1 or 7 picks the lighter blue; calling set() again for the same column
    	// overwrites its color.
    	if (day == 1 || day == 7)
    		map.put(column, new Color(189,237,255));
    	else
    		map.put(column, new Color(153,180,209));	
    }
    
    /**
     * The row is ignored, so every series shares its column's color.
     */
    public Paint getItemPaint(final int row, final int column)
    {
    	Color c = map.get(column);
    	if (c == null)
    		c = Color.BLACK;

    	return c;
    }
    
    public Paint getItemFillPaint(final int row, final int column)
    {
    	Color c = map.get(column);
    	if (c == null)
    		c = Color.BLACK;

    	return c;
    }
}
