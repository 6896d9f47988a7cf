/*
 * Two-argument formula function. Both operands are converted to double, and the MeasurePos
 * supplied at construction computes the result through addStorage, which is pushed as the value.
 */
package frontoffice.Database.Measure.Formula;

import frontoffice.Database.Measure.MeasurePos;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class Pve extends PostfixMathCommand {
    
    double value[] = null;
    MeasurePos measurePos = null;
    
    public Pve(MeasurePos measurePos) {
    	this.measurePos = measurePos;
        numberOfParameters = 2;
    }
    
    public void run(Stack inStack) throws ParseException {
    	double result = 0;
        checkStack(inStack);// check the stack
        // The arguments come off the stack in reverse, so the second becomes verbrauch and the
        // first becomes pvAnlage before both go to addStorage.
        double verbrauch = getValue(inStack.pop());
        double pvAnlage = getValue(inStack.pop());
        
        result = measurePos.addStorage(pvAnlage,verbrauch);
        inStack.push(result);
     }// end run
     
     public double getValue (Object o) throws ParseException {
    	 	double ret = 0;
         // Integer operands are widened to double; anything else raises ParseException.
         if (o instanceof Double) {
             ret = ((Double) o).doubleValue();
         } else if (o instanceof Integer) {
             ret = ((Integer) o).doubleValue();
         } else {
             throw new ParseException("Invalid parameter type");
         }
         return ret;
     }
}// end class
