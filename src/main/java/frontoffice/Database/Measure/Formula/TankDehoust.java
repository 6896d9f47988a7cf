/*
 * Maps one numeric argument onto a fixed table of 160 entries by truncating the argument to an
 * index, with no interpolation between neighbouring entries. The constructor builds the table
 * through init, and run reads it on every evaluation. Arguments below 0, or at 160 and beyond,
 * yield 0.0 rather than an error. A non-Double argument aborts evaluation.
 */
package frontoffice.Database.Measure.Formula;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class TankDehoust extends PostfixMathCommand {
    
    /**
     * Lookup table indexed by the truncated argument. It stays null until init runs, and the
     * constructor calls init.
     */
    double value[] = null;
    
    public TankDehoust() {
        numberOfParameters = 1;//init the number of parameters
        init();//init the Kennlinie
    }
    
    /**
     * Allocates a fresh array on each call, so calling it again replaces the field with an
     * identical new table.
     */
    public void init() {
        // The length 160 also fixes the accepted range in run, which compares against
        // value.length, so adding entries widens that range automatically.
        value = new double[160];
        // Entries run from 0 here up to 5030 at index 159. The gaps between neighbours grow from 4
        // at the start to about 41 in the middle and shrink back to 4 at the end.
        value[ 0] = 0;
        value[ 1] = 4;
        value[ 2] = 11;
        value[ 3] = 20;
        value[ 4] = 31;
        value[ 5] = 43;
        value[ 6] = 57;
        value[ 7] = 72;
        value[ 8] = 88;
        value[ 9] = 105;
        value[ 10] = 123;
        value[ 11] = 142;
        value[ 12] = 161;
        value[ 13] = 182;
        value[ 14] = 203;
        value[ 15] = 225;
        value[ 16] = 248;
        value[ 17] = 272;
        value[ 18] = 296;
        value[ 19] = 321;
        value[ 20] = 346;
        value[ 21] = 372;
        value[ 22] = 399;
        value[ 23] = 427;
        value[ 24] = 455;
        value[ 25] = 483;
        value[ 26] = 511;
        value[ 27] = 541;
        value[ 28] = 571;
        value[ 29] = 601;
        value[ 30] = 631;
        value[ 31] = 661;
        value[ 32] = 692;
        value[ 33] = 724;
        value[ 34] = 757;
        value[ 35] = 790;
        value[ 36] = 824;
        value[ 37] = 858;
        value[ 38] = 892;
        value[ 39] = 926;
        value[ 40] = 961;
        value[ 41] = 996;
        value[ 42] = 1031;
        value[ 43] = 1067;
        value[ 44] = 1103;
        value[ 45] = 1140;
        value[ 46] = 1177;
        value[ 47] = 1214;
        value[ 48] = 1251;
        value[ 49] = 1288;
        value[ 50] = 1326;
        value[ 51] = 1364;
        value[ 52] = 1402;
        value[ 53] = 1441;
        value[ 54] = 1480;
        value[ 55] = 1519;
        value[ 56] = 1558;
        value[ 57] = 1597;
        value[ 58] = 1636;
        value[ 59] = 1676;
        value[ 60] = 1716;
        value[ 61] = 1756;
        value[ 62] = 1796;
        value[ 63] = 1836;
        value[ 64] = 1877;
        value[ 65] = 1918;
        value[ 66] = 1959;
        // Indices 67 through 77 step by exactly 41 each, from 2000 to 2410.
        value[ 67] = 2000;
        value[ 68] = 2041;
        value[ 69] = 2082;
        value[ 70] = 2123;
        value[ 71] = 2164;
        value[ 72] = 2205;
        value[ 73] = 2246;
        value[ 74] = 2287;
        value[ 75] = 2328;
        value[ 76] = 2369;
        value[ 77] = 2410;
        value[ 78] = 2452;
        value[ 79] = 2494;
        value[ 80] = 2536;
        value[ 81] = 2578;
        value[ 82] = 2620;
        value[ 83] = 2661;
        value[ 84] = 2702;
        value[ 85] = 2743;
        value[ 86] = 2784;
        value[ 87] = 2825;
        value[ 88] = 2866;
        value[ 89] = 2907;
        value[ 90] = 2948;
        value[ 91] = 2989;
        value[ 92] = 3030;
        value[ 93] = 3071;
        value[ 94] = 3112;
        value[ 95] = 3153;
        value[ 96] = 3194;
        value[ 97] = 3234;
        value[ 98] = 3274;
        value[ 99] = 3314;
        value[ 100] = 3354;
        value[ 101] = 3394;
        value[ 102] = 3433;
        value[ 103] = 3472;
        value[ 104] = 3511;
        value[ 105] = 3550;
        value[ 106] = 3589;
        value[ 107] = 3628;
        value[ 108] = 3666;
        value[ 109] = 3704;
        value[ 110] = 3742;
        value[ 111] = 3779;
        value[ 112] = 3816;
        value[ 113] = 3853;
        value[ 114] = 3890;
        value[ 115] = 3927;
        value[ 116] = 3963;
        value[ 117] = 3999;
        value[ 118] = 4034;
        value[ 119] = 4069;
        value[ 120] = 4104;
        value[ 121] = 4138;
        value[ 122] = 4172;
        value[ 123] = 4206;
        value[ 124] = 4240;
        value[ 125] = 4273;
        value[ 126] = 4306;
        value[ 127] = 4338;
        value[ 128] = 4369;
        value[ 129] = 4399;
        value[ 130] = 4429;
        value[ 131] = 4459;
        value[ 132] = 4489;
        value[ 133] = 4519;
        value[ 134] = 4547;
        value[ 135] = 4575;
        value[ 136] = 4603;
        value[ 137] = 4631;
        value[ 138] = 4658;
        value[ 139] = 4684;
        value[ 140] = 4709;
        value[ 141] = 4734;
        value[ 142] = 4758;
        value[ 143] = 4782;
        value[ 144] = 4805;
        value[ 145] = 4827;
        value[ 146] = 4848;
        value[ 147] = 4869;
        value[ 148] = 4888;
        value[ 149] = 4907;
        value[ 150] = 4925;
        value[ 151] = 4942;
        value[ 152] = 4958;
        value[ 153] = 4973;
        value[ 154] = 4987;
        value[ 155] = 4999;
        value[ 156] = 5010;
        value[ 157] = 5019;
        value[ 158] = 5026;
        value[ 159] = 5030;
    }
    
    /**
     * Pops the single argument and pushes the table entry at its truncated index. For 2.7, i is 2
     * and 11 is pushed; 2.0 and 2.99 also give 11.
     */
    public void run(Stack inStack) throws ParseException {
        checkStack(inStack);// check the stack
        Object param = inStack.pop();
        // Only Double is accepted here; an Integer operand falls to the ParseException branch.
        if (param instanceof Double) {
            double r = ((Double)param).doubleValue();
            
            // Checking the range before the cast keeps the index inside the array. Inputs of -0.5
            // or 160.0 push 0.0 instead of throwing, and NaN fails both comparisons and also gives
            // 0.0.
            if (r >= 0 && r < value.length) {
                // Since r is at least 0, the cast acts as a floor: 159.99 becomes 159 and pushes
                // 5030.
                int i = (int)r;
                inStack.push(new Double (value[i]));//liefert den Wert des Kennliniensegmentes zurück
            } else {
                // Out-of-range input reads as 0.0, the same as index 0, so the result alone cannot
                // tell the two cases apart.
                inStack.push(new Double (0.0));
            }
        } else {
            throw new ParseException("Invalid parameter type");
        }
    }
}// end class
