/*
 * Static helpers that round a double half-up to a given number of decimals. The format methods
 * then print it with the default locale's NumberFormat, using exactly that many fraction digits.
 */
package frontoffice.Util;

import java.text.NumberFormat;

public class FOFormat {

	/**
	 * Shared by all callers; setDefaultDigit changes it for every later formatNumber(double) call.
	 */
	private static int defaultDigit=2;	

	public static void setDefaultDigit(int digit) {
		defaultDigit=digit;
	}

	synchronized public static String formatNumber(double n) {
		NumberFormat nf=NumberFormat.getInstance();
		nf.setMaximumFractionDigits(defaultDigit);
		nf.setMinimumFractionDigits(defaultDigit);
		nf.setGroupingUsed(false);
		// Rounds before formatting: with 2 digits, 3.14159 becomes round(314.159)/100 = 3.14,
		// printed as 3.14 or 3,14 depending on the locale.
		double f=Math.pow(10, defaultDigit);
		return nf.format(Math.round(n*f)/f);
	}

	synchronized public static String formatNumber(double n,int digit) {
		NumberFormat nf=NumberFormat.getInstance();
		nf.setMaximumFractionDigits(digit);
		nf.setMinimumFractionDigits(digit);
		nf.setGroupingUsed(false);
		double f=Math.pow(10, digit);
		return nf.format(Math.round(n*f)/f);
	}
	
	synchronized public static String formatNumberGroup(double n,int digit) {
		NumberFormat nf=NumberFormat.getInstance();
		nf.setMaximumFractionDigits(digit);
		nf.setMinimumFractionDigits(digit);
		// Same as formatNumber except that grouping separators are used, so 1234.5 with 2 digits
		// prints as 1,234.50 in an English locale.
		nf.setGroupingUsed(true);
		double f=Math.pow(10, digit);
		return nf.format(Math.round(n*f)/f);
	
	}
	
	synchronized public static double round(double n,int digit) {
		double f=Math.pow(10, digit);
		return Math.round(n*f)/f;	
	}


	
	
}
