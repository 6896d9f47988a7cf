/*
 * Turns one numeric argument into a value from a fixed 289-entry table by truncating the argument
 * to an index and returning that entry without interpolation. The constructor sets the parameter
 * count and fills the table through init, so run can be called straight after construction.
 * Arguments from 0.0 up to, but not including, 289.0 select an entry. Any other numeric argument
 * yields 0.0, and a non-Double argument stops evaluation with ParseException.
 */
package frontoffice.Database.Measure.Formula;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class TankNau extends PostfixMathCommand {
    
    /**
     * Table read by run. Its length of 289 must match the literal upper bound in run's range
     * check, which does not consult value.length.
     */
    double value[] = null;
    
    public TankNau() {
        numberOfParameters = 1;//init the number of parameters
        init();//init the Kennlinie
    }
    
    /**
     * Builds a new array on every call and writes each index from 0 to 288 exactly once, so no
     * slot is left at Java's default 0.0.
     */
    public void init() {
        // Changing this size also requires changing 289.0 in run. Otherwise a larger table has
        // unreachable entries, and a smaller one throws ArrayIndexOutOfBoundsException for high
        // inputs.
        value = new double[289];
        // Values rise from 0.0 here to 99982.2 at index 288, with one decimal place each.
        value[ 0] = 0.0;
        // Gaps between neighbours start small, 33.5 from index 0 to 1 and 61.2 from 1 to 2, then
        // widen toward the middle.
        value[ 1] = 33.5;
        value[ 2] = 94.7;
        value[ 3] = 173.8;
        value[ 4] = 267.3;
        value[ 5] = 373.3;
        value[ 6] = 490.4;
        value[ 7] = 617.5;
        value[ 8] = 753.9;
        value[ 9] = 898.9;
        value[ 10] = 1052.1;
        value[ 11] = 1212.9;
        value[ 12] = 1380.9;
        value[ 13] = 1555.9;
        value[ 14] = 1737.5;
        value[ 15] = 1925.5;
        value[ 16] = 2119.6;
        value[ 17] = 2319.6;
        value[ 18] = 2525.3;
        value[ 19] = 2736.5;
        value[ 20] = 2953.1;
        value[ 21] = 3174.8;
        value[ 22] = 3401.6;
        value[ 23] = 3633.2;
        value[ 24] = 3869.6;
        value[ 25] = 4110.7;
        value[ 26] = 4356.7;
        value[ 27] = 4606.2;
        value[ 28] = 4860.4;
        value[ 29] = 5118.9;
        value[ 30] = 5381.5;
        value[ 31] = 5648.1;
        value[ 32] = 5918.6;
        value[ 33] = 6193.0;
        value[ 34] = 6471.2;
        value[ 35] = 6752.9;
        value[ 36] = 7038.3;
        value[ 37] = 7327.3;
        value[ 38] = 7619.7;
        value[ 39] = 7915.6;
        value[ 40] = 8214.8;
        value[ 41] = 8517.2;
        value[ 42] = 8822.9;
        value[ 43] = 9131.8;
        value[ 44] = 9443.7;
        value[ 45] = 9758.7;
        value[ 46] = 10076.6;
        value[ 47] = 10397.5;
        value[ 48] = 10721.3;
        value[ 49] = 11047.9;
        value[ 50] = 11377.3;
        value[ 51] = 11709.5;
        value[ 52] = 12044.3;
        value[ 53] = 12381.7;
        value[ 54] = 12721.8;
        value[ 55] = 13064.4;
        value[ 56] = 13409.5;
        value[ 57] = 13757.1;
        value[ 58] = 14107.1;
        value[ 59] = 14459.5;
        value[ 60] = 14814.3;
        value[ 61] = 15171.3;
        value[ 62] = 15530.6;
        value[ 63] = 15892.2;
        value[ 64] = 16255.9;
        value[ 65] = 16621.8;
        value[ 66] = 16989.8;
        value[ 67] = 17359.8;
        value[ 68] = 17731.9;
        value[ 69] = 18106.1;
        // By this point a step is 376.1: 18482.2 here minus 18106.1 at index 69.
        value[ 70] = 18482.2;
        value[ 71] = 18860.2;
        value[ 72] = 19240.2;
        value[ 73] = 19622.0;
        value[ 74] = 20005.8;
        value[ 75] = 20391.1;
        value[ 76] = 20778.4;
        value[ 77] = 21167.4;
        value[ 78] = 21558.1;
        value[ 79] = 21950.5;
        value[ 80] = 22344.5;
        value[ 81] = 22740.2;
        value[ 82] = 23137.4;
        value[ 83] = 23536.3;
        value[ 84] = 23936.6;
        value[ 85] = 24338.5;
        value[ 86] = 24741.8;
        value[ 87] = 25146.6;
        value[ 88] = 25552.8;
        value[ 89] = 25960.4;
        value[ 90] = 26369.4;
        value[ 91] = 26779.7;
        value[ 92] = 27191.3;
        value[ 93] = 27604.2;
        value[ 94] = 28018.3;
        value[ 95] = 28433.7;
        value[ 96] = 28850.3;
        value[ 97] = 29268.0;
        value[ 98] = 29686.9;
        value[ 99] = 30106.9;
        value[ 100] = 30528.0;
        value[ 101] = 30950.2;
        value[ 102] = 31373.5;
        value[ 103] = 31797.7;
        value[ 104] = 32222.9;
        value[ 105] = 32649.2;
        value[ 106] = 33076.3;
        value[ 107] = 33504.4;
        value[ 108] = 33933.3;
        value[ 109] = 34363.2;
        value[ 110] = 34793.9;
        value[ 111] = 35225.4;
        value[ 112] = 35657.7;
        value[ 113] = 36090.7;
        value[ 114] = 36524.8;
        value[ 115] = 36959.1;
        value[ 116] = 37394.3;
        value[ 117] = 37830.2;
        value[ 118] = 38266.8;
        value[ 119] = 38704.0;
        value[ 120] = 39141.8;
        value[ 121] = 39580.2;
        value[ 122] = 40019.1;
        value[ 123] = 40458.6;
        value[ 124] = 40898.6;
        value[ 125] = 41339.1;
        value[ 126] = 41780.0;
        value[ 127] = 42221.4;
        value[ 128] = 42663.2;
        value[ 129] = 43105.4;
        value[ 130] = 43547.9;
        value[ 131] = 43990.8;
        value[ 132] = 44434.1;
        value[ 133] = 44877.6;
        value[ 134] = 45321.4;
        value[ 135] = 45765.5;
        value[ 136] = 46209.8;
        value[ 137] = 46654.3;
        value[ 138] = 47099.0;
        value[ 139] = 47543.9;
        // Around the middle, neighbouring entries differ by about 445; 47988.9 here is 445.0 above
        // 47543.9 at index 139.
        value[ 140] = 47988.9;
        value[ 141] = 48434.0;
        value[ 142] = 48879.3;
        value[ 143] = 49324.6;
        value[ 144] = 49769.9;
        value[ 145] = 50393.4;
        value[ 146] = 50838.8;
        value[ 147] = 51284.1;
        value[ 148] = 51729.4;
        value[ 149] = 52174.5;
        value[ 150] = 52619.6;
        value[ 151] = 53064.5;
        value[ 152] = 53509.2;
        value[ 153] = 53953.8;
        value[ 154] = 54398.2;
        value[ 155] = 54842.3;
        value[ 156] = 55286.2;
        value[ 157] = 55729.8;
        value[ 158] = 56173.1;
        value[ 159] = 56616.1;
        value[ 160] = 57058.8;
        value[ 161] = 57501.1;
        value[ 162] = 57943.0;
        value[ 163] = 58384.5;
        value[ 164] = 58825.6;
        value[ 165] = 59266.2;
        value[ 166] = 59706.3;
        value[ 167] = 60146.0;
        value[ 168] = 60585.1;
        value[ 169] = 61023.6;
        value[ 170] = 61461.6;
        value[ 171] = 61898.9;
        value[ 172] = 62335.7;
        value[ 173] = 62771.8;
        value[ 174] = 63207.2;
        value[ 175] = 63641.9;
        value[ 176] = 64076.0;
        value[ 177] = 64509.2;
        value[ 178] = 64941.7;
        value[ 179] = 65373.4;
        value[ 180] = 65804.3;
        value[ 181] = 66234.4;
        value[ 182] = 66663.6;
        value[ 183] = 67091.9;
        value[ 184] = 67519.3;
        value[ 185] = 67945.7;
        value[ 186] = 68371.2;
        value[ 187] = 68795.6;
        value[ 188] = 69219.1;
        value[ 189] = 69641.5;
        value[ 190] = 70062.9;
        value[ 191] = 70493.1;
        value[ 192] = 70902.3;
        value[ 193] = 71320.2;
        value[ 194] = 71737.0;
        value[ 195] = 72152.7;
        value[ 196] = 72567.0;
        value[ 197] = 72980.2;
        value[ 198] = 73392.0;
        value[ 199] = 73802.5;
        value[ 200] = 74211.7;
        value[ 201] = 74619.6;
        value[ 202] = 75026.0;
        value[ 203] = 75431.0;
        value[ 204] = 75834.5;
        value[ 205] = 76236.6;
        value[ 206] = 76637.2;
        value[ 207] = 77036.2;
        value[ 208] = 77433.7;
        value[ 209] = 77829.5;
        value[ 210] = 78223.8;
        value[ 211] = 78616.3;
        value[ 212] = 79007.2;
        value[ 213] = 79396.3;
        value[ 214] = 79783.7;
        value[ 215] = 80169.4;
        value[ 216] = 80553.1;
        value[ 217] = 80935.1;
        value[ 218] = 81315.1;
        value[ 219] = 81693.3;
        value[ 220] = 82069.4;
        value[ 221] = 82443.6;
        value[ 222] = 82815.8;
        value[ 223] = 83185.9;
        value[ 224] = 83553.9;
        value[ 225] = 83919.8;
        value[ 226] = 84283.5;
        value[ 227] = 84645.0;
        value[ 228] = 85004.2;
        value[ 229] = 85361.2;
        value[ 230] = 85715.8;
        value[ 231] = 86068.1;
        value[ 232] = 86417.9;
        value[ 233] = 86765.4;
        value[ 234] = 87110.3;
        value[ 235] = 87452.7;
        value[ 236] = 87792.5;
        value[ 237] = 88129.6;
        value[ 238] = 88464.1;
        value[ 239] = 88795.9;
        // Past the middle the gaps narrow again: 89124.9 here is 329.0 above index 239.
        value[ 240] = 89124.9;
        value[ 241] = 89451.1;
        value[ 242] = 89774.4;
        value[ 243] = 90094.9;
        value[ 244] = 90412.3;
        value[ 245] = 90726.7;
        value[ 246] = 91038.0;
        value[ 247] = 91346.1;
        value[ 248] = 91651.1;
        value[ 249] = 91952.8;
        value[ 250] = 92251.2;
        value[ 251] = 92546.1;
        value[ 252] = 92837.6;
        value[ 253] = 93125.6;
        value[ 254] = 93410.0;
        value[ 255] = 93690.7;
        value[ 256] = 93967.6;
        value[ 257] = 94240.7;
        value[ 258] = 94509.9;
        value[ 259] = 94775.1;
        value[ 260] = 95036.2;
        value[ 261] = 95293.0;
        value[ 262] = 95545.6;
        value[ 263] = 95793.8;
        value[ 264] = 96037.5;
        value[ 265] = 96276.5;
        value[ 266] = 96510.8;
        value[ 267] = 96740.2;
        value[ 268] = 96964.6;
        value[ 269] = 97183.6;
        value[ 270] = 97397.6;
        value[ 271] = 97606.0;
        value[ 272] = 97808.7;
        value[ 273] = 98005.5;
        value[ 274] = 98196.2;
        value[ 275] = 98380.5;
        value[ 276] = 98558.2;
        value[ 277] = 98729.1;
        value[ 278] = 98892.6;
        value[ 279] = 99048.6;
        value[ 280] = 99196.4;
        value[ 281] = 99335.7;
        value[ 282] = 99465.8;
        value[ 283] = 99586.0;
        value[ 284] = 99695.2;
        value[ 285] = 99792.2;
        value[ 286] = 99875.1;
        value[ 287] = 99940.8;
        // The last gap is 41.4, from 99940.8 at index 287 to 99982.2 here at index 288, the
        // highest index run can reach.
        value[ 288] = 99982.2;
    }
    
    /**
     * Pops the one argument and pushes the entry at its whole-number part. For 140.6, i is 140 and
     * 47988.9 is pushed; 140.0 gives the same value.
     */
    public void run(Stack inStack) throws ParseException {
        checkStack(inStack);// check the stack
        // The single argument is taken from the top of the stack, where the evaluator left it.
        Object param = inStack.pop();
        // An Integer argument is not converted here; it ends in the ParseException branch below.
        if (param instanceof Double) {
            double r = ((Double)param).doubleValue();
            
            // Bounds are checked on the double before casting, so a huge value cannot saturate the
            // int cast into some index. 288.99 passes and reads index 288, while 289.0, -0.1 and
            // NaN fail.
            if (r >= 0.0 && r < 289.0) {
                // Truncation toward zero equals floor for the non-negative values that reach this
                // line.
                int i = (int)r;
                // push autoboxes the double into a Double, so later functions that test for Double
                // accept the result.
                inStack.push(value[i]);//liefert den Wert des Kennliniensegmentes zurück
            } else {
                // Out-of-range and NaN arguments read as 0.0, which the result cannot distinguish
                // from an argument in [0, 1) selecting index 0.
                inStack.push(0.0);
            }
        } else {
            // Reached for any non-Double operand, Integer included, and it aborts the whole
            // evaluation.
            throw new ParseException("Invalid parameter type");
        }
    }
}// end class
