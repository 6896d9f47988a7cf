/*
 * Two-argument formula function that returns 1.0 when the first operand is strictly less than the
 * second and 0.0 otherwise, so a comparison yields a number usable in arithmetic.
 */
package frontoffice.Database.Measure.Formula;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class IsLessThan extends PostfixMathCommand {
    
    double value[] = null;
    
    public IsLessThan() {
        numberOfParameters = 2;//init the number of parameters
    }
    
    public void run(Stack inStack) throws ParseException {
    	double result = 0;
        checkStack(inStack);// check the stack
        // The arguments sit on the stack in call order, so the top element is the second argument
        // and must be popped first.
        Object param2 = inStack.pop();
        Object param1 = inStack.pop();
        double value1 = 0.0;
        double value2 = 0.0;
        if (param1 instanceof Double) {
        	value1 = ((Double) param1).doubleValue();
        } else if (param1 instanceof Integer) {
        	value1 = ((Integer) param1).doubleValue();
        } else {
            throw new ParseException("Invalid parameter type");
        }
        if (param2 instanceof Double) {
            value2 = ((Double) param2).doubleValue();
        } else if (param2 instanceof Integer) {
        	value2 = ((Integer) param2).doubleValue();
        } else {
            throw new ParseException("Invalid parameter type");
        }
        // Equal operands give 0.0, e.g. (3, 3), and so does any comparison involving NaN. (2.5, 3)
        // gives 1.0.
        if (value1 < value2)
        	result = 1.0;
        inStack.push(result);
     }// end run
     
}// end class
