/*
 * Provides a one-argument function for the JEP expression parser that maps a number to an entry of
 * a fixed 161-entry lookup table. The constructor declares the argument count and fills the table
 * through init. Each call to run pops the argument, truncates it to an index and pushes the
 * matching entry, or 0.0 when the argument lies outside the table.
 */
package frontoffice.Database.Measure.Formula;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class TankTenRichter extends PostfixMathCommand
{

	/**
	 * Stays null until init runs; the constructor calls init, so run always finds the table
	 * filled.
	 */
	double[] value =null;
	public TankTenRichter()
	{
		// checkStack in run compares the stack against this count, so JEP rejects calls with any
		// other number of arguments.
		numberOfParameters = 1;
		init();
	}
	
	public void init()
	{
		// Indices 0 to 160. The entries never decrease, and the last two are equal, so indices 159
		// and 160 give the same result.
		value = new double[161];
		value[0]=0.0;
		value[1]=8.0;
		value[2]=23.0;
		value[3]=41.0;
		value[4]=64.0;
		value[5]=90.0;
		value[6]=117.0;
		value[7]=148.0;
		value[8]=181.0;
		value[9]=216.0;
		value[10]=253.0;
		value[11]=292.0;
		value[12]=332.0;
		value[13]=375.0;
		value[14]=418.0;
		value[15]=462.0;
		value[16]=508.0;
		value[17]=557.0;
		value[18]=606.0;
		value[19]=656.0;
		value[20]=708.0;
		value[21]=761.0;
		value[22]=815.0;
		value[23]=870.0;
		value[24]=926.0;
		value[25]=983.0;
		value[26]=1041.0;
		value[27]=1100.0;
		value[28]=1160.0;
		value[29]=1221.0;
		value[30]=1283.0;
		value[31]=1346.0;
		value[32]=1409.0;
		value[33]=1473.0;
		value[34]=1537.0;
		value[35]=1601.0;
		value[36]=1667.0;
		value[37]=1735.0;
		value[38]=1803.0;
		value[39]=1872.0;
		value[40]=1941.0;
		value[41]=2011.0;
		value[42]=2081.0;
		value[43]=2152.0;
		value[44]=2224.0;
		value[45]=2296.0;
		value[46]=2369.0;
		value[47]=2443.0;
		value[48]=2517.0;
		value[49]=2591.0;
		value[50]=2665.0;
		value[51]=2740.0;
		value[52]=2815.0;
		value[53]=2891.0;
		value[54]=2968.0;
		value[55]=3045.0;
		value[56]=3122.0;
		value[57]=3199.0;
		value[58]=3277.0;
		value[59]=3355.0;
		value[60]=3434.0;
		value[61]=3513.0;
		value[62]=3592.0;
		value[63]=3671.0;
		value[64]=3750.0;
		value[65]=3830.0;
		value[66]=3910.0;
		value[67]=3990.0;
		value[68]=4070.0;
		value[69]=4150.0;
		value[70]=4231.0;
		value[71]=4312.0;
		value[72]=4393.0;
		value[73]=4474.0;
		value[74]=4555.0;
		value[75]=4636.0;
		value[76]=4717.0;
		value[77]=4798.0;
		value[78]=4879.0;
		value[79]=4960.0;
		value[80]=5041.0;
		value[81]=5122.0;
		value[82]=5203.0;
		value[83]=5284.0;
		value[84]=5365.0;
		value[85]=5446.0;
		value[86]=5527.0;
		value[87]=5608.0;
		value[88]=5689.0;
		value[89]=5770.0;
		value[90]=5851.0;
		value[91]=5931.0;
		value[92]=6011.0;
		value[93]=6091.0;
		value[94]=6171.0;
		value[95]=6251.0;
		value[96]=6330.0;
		value[97]=6409.0;
		value[98]=6488.0;
		value[99]=6567.0;
		value[100]=6646.0;
		value[101]=6724.0;
		value[102]=6802.0;
		value[103]=6879.0;
		value[104]=6956.0;
		value[105]=7033.0;
		value[106]=7110.0;
		value[107]=7186.0;
		value[108]=7261.0;
		value[109]=7336.0;
		value[110]=7410.0;
		value[111]=7484.0;
		value[112]=7558.0;
		value[113]=7632.0;
		value[114]=7705.0;
		value[115]=7777.0;
		value[116]=7849.0;
		value[117]=7920.0;
		value[118]=7990.0;
		value[119]=8060.0;
		value[120]=8129.0;
		value[121]=8198.0;
		value[122]=8266.0;
		value[123]=8334.0;
		value[124]=8400.0;
		value[125]=8464.0;
		value[126]=8528.0;
		value[127]=8592.0;
		value[128]=8655.0;
		value[129]=8718.0;
		value[130]=8780.0;
		value[131]=8841.0;
		value[132]=8901.0;
		value[133]=8960.0;
		value[134]=9018.0;
		value[135]=9075.0;
		value[136]=9131.0;
		value[137]=9186.0;
		value[138]=9240.0;
		value[139]=9293.0;
		value[140]=9345.0;
		value[141]=9395.0;
		value[142]=9444.0;
		value[143]=9493.0;
		value[144]=9539.0;
		value[145]=9583.0;
		value[146]=9626.0;
		value[147]=9669.0;
		value[148]=9709.0;
		value[149]=9748.0;
		value[150]=9785.0;
		value[151]=9820.0;
		value[152]=9853.0;
		value[153]=9884.0;
		value[154]=9911.0;
		value[155]=9937.0;
		value[156]=9960.0;
		value[157]=9978.0;
		value[158]=9993.0;
		value[159]=10001.0;
		value[160]=10001.0;
	}
	
	public void run(Stack inStack) throws ParseException
	{
		// check the stack
		checkStack(inStack);
		Object param = inStack.pop();
		// Only Double arguments are accepted; any other type on the stack raises ParseException
		// instead of being converted.
		if(!(param instanceof Double )) throw new ParseException("Invalid parameter type");
		double r = ((Double)param).doubleValue();
		// Arguments from 0.0 up to but not including 161.0 are looked up; for example 160.9 still
		// maps to index 160, while 161.0 or -0.5 push 0.0 rather than failing. NaN fails both
		// comparisons and reaches the else branch, where it casts to index 0.
		if(r<0.0 ||r >=value.length)
		{
			inStack.push(new Double(0.0));
		}
		else
		{
			// The cast truncates without interpolation, so 2.9 gives index 2 and pushes 23.0, the
			// same result as 2.0.
			int i =(int)r;
			inStack.push(new Double(value[i]));
		}
	}

}
