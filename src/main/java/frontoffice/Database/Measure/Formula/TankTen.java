/*
 * Acts as a one-parameter JEP postfix function. run pops the height, computes the content with
 * getContent and pushes the result back as a Double, so the parser stack keeps its size. A
 * parameter that is not a Double is popped and then rejected with a ParseException.
 */
package frontoffice.Database.Measure.Formula;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * One-argument formula function "Tank10Tsd": maps the fill height of a 10 000 litre tank in cm to
 * its content in litres. Unlike the table-based tank functions, the Kennlinie is computed: the tank
 * is a lying cylinder of 160 cm inner diameter (the height range of Tank10TsdRichter), and the
 * content is the share of the circle area below the fill height times the nominal volume.
 */
public class TankTen extends PostfixMathCommand {

	static final double VOLUME = 10000.0;
	static final double DIAMETER = 160.0;

	public TankTen() {
		numberOfParameters = 1;//init the number of parameters
	}

	/**
	 * Content in litres for a fill height in cm from 0 to DIAMETER: 0 gives 0, 80 gives 5000 and
	 * 160 gives 10000.
	 */
	public double getContent(double h) {
		double r = DIAMETER / 2.0;
		// segment is the area of the circle segment below height h: r²·acos((r−h)/r) −
		// (r−h)·√(2rh−h²). At h = r = 80 it is π·80²/2, half the circle.
		double segment = r * r * Math.acos((r - h) / r) - (r - h) * Math.sqrt(2.0 * r * h - h * h);
		// Dividing by the full circle area πr² gives the filled share, which scales the nominal
		// volume; half the circle gives 5000 litres.
		return VOLUME * segment / (Math.PI * r * r);
	}

	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);// check the stack
		Object param = inStack.pop();
		// Only Double is accepted, as in the other tank functions.
		if (param instanceof Double) {
			double r = ((Double)param).doubleValue();
			// Negative, too-large and NaN heights return 0.0, as in the other tank functions.
			if (r >= 0.0 && r <= DIAMETER) {
				inStack.push(new Double(getContent(r)));
			} else {
				inStack.push(new Double(0.0));
			}
		} else {
			throw new ParseException("Invalid parameter type");
		}
	}
}// end class
