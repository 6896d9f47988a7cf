/*
 * Implements Printable for a single image. print draws it only for page 0, moved to the page's
 * printable origin and shrunk by one factor until it fits.
 */
package frontoffice.Gui.Common;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Prints one image (e.g. a chart) on a single page. The image is scaled to fit the printable area
 * of the page, keeping its aspect ratio, and is never enlarged.
 */
public class PrintableImg implements Printable {

	BufferedImage img = null;

	public PrintableImg(BufferedImage img) {
		this.img = img;
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		// A null image gives no page at all, so nothing is printed.
		if (pageIndex > 0 || img == null) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D) g;
		double w = pf.getImageableWidth();
		double h = pf.getImageableHeight();
		// Example: an image of 1000×500 in a 451×697 area gives min(0.451, 1.394) = 0.451. A small
		// image gets min(1, ≥1) = 1, so it keeps its size.
		double scale = Math.min(1.0, Math.min(w / img.getWidth(), h / img.getHeight()));
		// The translation comes before the scaling, so the offset stays in page units and is not
		// shrunk.
		g2.translate(pf.getImageableX(), pf.getImageableY());
		g2.scale(scale, scale);
		g2.drawImage(img, 0, 0, null);
		return PAGE_EXISTS;
	}
}
