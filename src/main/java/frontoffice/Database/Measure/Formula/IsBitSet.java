/*
 * Two-argument formula function that tests a bit index of a value with BitTool.isSet. It pushes
 * 1.0 when isSet reports the bit set and 0.0 otherwise, so the result works as a numeric flag in
 * further arithmetic.
 */
package frontoffice.Database.Measure.Formula;

import frontoffice.Util.BitTool;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class IsBitSet extends PostfixMathCommand {
    
    double value[] = null;
    
    public IsBitSet() {
        numberOfParameters = 2;//init the number of parameters
    }
    
    public void run(Stack inStack) throws ParseException {
    	double result = 0;
        checkStack(inStack);// check the stack
        // The index argument is on top of the stack, so it is popped before the value argument.
        Object param2 = inStack.pop();
        Object param1 = inStack.pop();
        int value = 0;
        int index = 0;
        if (param1 instanceof Double) {
            // intValue truncates toward zero, so a value of 5.9 is tested as 5 and -1.5 as -1. The
            // index is truncated the same way below.
            value = ((Double) param1).intValue();
        } else if (param1 instanceof Integer) {
            value = ((Integer) param1).intValue();
        } else {
            throw new ParseException("Invalid parameter type");
        }
        if (param2 instanceof Double) {
            index = ((Double) param2).intValue();
        } else if (param2 instanceof Integer) {
            index = ((Integer) param2).intValue();
        } else {
            throw new ParseException("Invalid parameter type");
        }
        if (BitTool.isSet(value, index))
        	result = 1.0;
        inStack.push(result);
     }// end run
     
}// end class
