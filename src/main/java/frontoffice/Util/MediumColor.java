/*
 * Picks a colour for each object drawn in one chart. A counter per medium cycles the colour
 * position through 1, 2 and 3, and the object's own colour for that position wins over the
 * medium's.
 */
package frontoffice.Util;

import frontoffice.Database.Measure.Medium;

import java.awt.Color;
import java.util.HashMap;

/**
 * Hands out the series colours of one chart. Objects of the same medium get the colour positions
 * 1, 2 and 3 in turn (the object's own colour, else the medium's colour for that position), so
 * several curves of one medium can be told apart.
 */
public class MediumColor {

	HashMap<Medium,Integer> countMap=new HashMap<Medium,Integer>();


	public MediumColor() {
		super();
	}

	public Color getColor(TimeValueInterface object) {
		Medium medium=object.getMedium();
		// Objects with a null medium share one counter, since HashMap accepts a null key. The 4th
		// object of a medium reads count 3, so pos=(3%3)+1=1 and the cycle starts again.
		Integer count=countMap.get(medium);
		if (count == null) {
			count=0;
		}
		countMap.put(medium, count+1);
		// positions 1, 2, 3, 1, ...
		int pos=(count % 3)+1;
		Color color=object.getColor(pos);
		if (color == null && medium != null) {
			color=medium.getColor(pos);
		}
		return color;
	}

}
