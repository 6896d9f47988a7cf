/*
 * Keeps one shared map of FOFunction entries keyed by id, built from FOFunction.list() when the
 * instance is created, and answers whether each function is switched on for this system. Whether a
 * function is active is read once, on first request, from a SysPara named after the function, and
 * the result is cached on the FOFunction itself. Activation codes come from getCodeForFunction,
 * which packs a time value, a four-digit id and random filler into 16 decimal digits, reorders
 * them with code() and writes them as hex. setFunctionActive reverses this with deCode and stores
 * a SysPara. A demo licence forces ids 1 and 2 on.
 */
package frontoffice.Database.Security;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Licence.LicenceCheck;
import frontoffice.Database.SysPara;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;

import java.util.Calendar;
import java.util.HashMap;

public class FunctionManager
{

    /**
     * Created by the first getDefault call and reused for every later call.
     */
    static FunctionManager functionManager = null;
    DBFactory factory = null;
    HashMap<Integer,FOFunction> map = new HashMap<Integer,FOFunction>();
    /**
     * Set from the licence check in the constructor; it stays false if that check throws.
     */
    boolean demo=false;

    /**
     * Creates a new instance of FunctionManager
     */
    protected FunctionManager(DBFactory f)
    {
        factory = f;
        try
        {
        	LicenceCheck lc =LicenceCheck.getDefault(f);
        	demo=lc.isDemo();
        }
        catch (Exception ex) {ex.printStackTrace();}

        // The map is filled after the licence check; if two entries share an id, the later one
        // replaces the earlier.
        java.util.List<FOFunction> l = FOFunction.list();
        for (FOFunction f2 : l)
        {
            map.put(f2.getId(),f2);
        }
    }

    /**
     * Gets the shared FunctionManager, creating it on first use.
     */
    public static FunctionManager getDefault(DBFactory l)
    {
        // The factory argument is only used on the first call; later calls return the instance
        // built with the first factory, whatever factory they pass.
        if(functionManager == null)
            functionManager = new FunctionManager(l);
        return functionManager;
    }


    /**
     * Mtehode to check if a function is active for this system
     */
    public boolean isFunctionActive(int id)
    {
        boolean active = false;
        //Always true on demo licence for id's 1 and 2
        if(demo && (id==1 || id==2)) return true; 
        // An id that is not in the map yields false.
        FOFunction f = map.get(id);
        if(f!=null)
        {
            try
            {
                // If SysPara.get throws, the read flag is never set, so the next call tries again.
                // A missing parameter still sets the flag and leaves the FOFunction's current
                // active value in place.
                if(!f.hasRead())
                {
                    SysPara para = SysPara.get(factory,f.getName());
                    f.setHasRead(true);
                    if(para != null)
                    {
                        f.setActive(para.getBooleanValue());
						
						Debug.println("f2:" + f.getId() + " n:" + f.getName());
                    }
                }
            }
            catch (Exception ex)
            {ex.printStackTrace();}
            active = f.isActive();
        }
        return active;
    }


    /**
     * Set a function to active with a valif code
     */
    public FOFunction setFunctionActive(String code) throws Exception
    {
		// deCode yields 16 digits: the first 8 are a time in units of 100000 ms and the next 4 are
		// the function id. For example, leading digits 12345678 give time 1234567800000 ms.
		String decoded=deCode(code);
        long time= Long.parseLong(decoded.substring(0,8));
			time*=100000;
		
	Toolbox.getTimeString(time);

        int id = Integer.parseInt(decoded.substring(8,12));

        FOFunction f = map.get(id);
		// A code is accepted only if its time lies within the last year and its id is known;
		// otherwise f is returned as it is (null for an unknown id) and nothing is activated.
		Calendar c=Calendar.getInstance();
		c.add(Calendar.YEAR,-1);
        if(f != null && time>c.getTimeInMillis())
        {
            SysPara para = SysPara.get(factory,f.getName());
            // An existing parameter is left untouched, yet the function still becomes active in
            // memory. A new one records the id, the code itself and the database version.
            if(para == null)
            {
                SysPara newPara= SysPara.createNew(factory);
                newPara.setName(f.getName());
                newPara.setBooleanValue(true);
                newPara.setIntValue(f.getId());
                newPara.setDescription(code);
                newPara.setStringValue(""+factory.getDBVersionFirst());
                newPara.store();
            }
            f.setActive(true);
            return f;
        }

        return f;
    }

    /**
     * Scrambles a 16 digit string and returns it as hex, split by a dash after 6 chars.
     */
    public static String code(String code)
    {
        String result = "";
        // The input must be exactly 16 digits: the table indexes positions up to 15, and getHex
        // parses the result as a long. Each step swaps the characters at direction[k] and
        // direction[k+1], walking forward through the table.
        int[]direction = new int[16];
        direction[0] = 13;direction[1] = 1;direction[2] = 11;direction[3] = 15;direction[4] = 2;direction[5] = 5;direction[6] = 8;direction[7] = 3;
        direction[8] = 12;direction[9] = 10;direction[10] = 14;direction[11] = 7;direction[12] = 0;direction[13] = 9;direction[14] = 4;direction[15] = 6;

        String[]codesplit = new String[code.length()];
        for(int i = 0; i < code.length(); i++)
            codesplit[i] = ""+code.charAt(i);

        String help = null;
        for(int k = 0; k < direction.length - 1; k++)
        {
            help = codesplit[direction[k]];
            codesplit[direction[k]] = codesplit[direction[k + 1]];
            codesplit[direction[k + 1]] = help;
        }
        for(int i = 0; i < codesplit.length; i++)
            result += codesplit[i];


        result = getHex(result);
        // The largest 16-digit number is 14 hex digits long. The dash goes after the sixth
        // character, so the hex must have at least six characters.
        result=result.substring(0,6)+"-"+result.substring(6);
        return result;

    }

    public static synchronized String getHex(String str)
    {
        String hexstr;
        long help = Long.parseLong(str);

        hexstr = Long.toHexString(help);
        hexstr = hexstr.toUpperCase();

        // Pads only to two characters; leading zeros of longer values are not restored here but by
        // deCode.
        if(hexstr.length() == 1)
            hexstr = "0" + hexstr;

        return hexstr;
    }

    /**
     * Reverses code(): parses the hex value and undoes the digit scrambling.
     */
    public static String deCode(String code)
    {
		// Removing the dash and parsing the hex gives back the number. Padding it to 16 decimal
		// digits puts back the leading zeros that the long conversion dropped.
		code=code.replaceAll("-","");
        long help_long = Long.parseLong(code,16);
        code = "" + help_long;
        while(code.length() < 16)
            code = "0" + code;

        String result = "";
        int[]direction = new int[16];
        direction[0] = 13;direction[1] = 1;direction[2] = 11;direction[3] = 15;direction[4] = 2;direction[5] = 5;direction[6] = 8;direction[7] = 3;
        direction[8] = 12;direction[9] = 10;direction[10] = 14;direction[11] = 7;direction[12] = 0;direction[13] = 9;direction[14] = 4;direction[15] = 6;
        String[]codesplit = new String[code.length()];
        for(int i = 0; i < code.length(); i++)
            codesplit[i] = ""+code.charAt(i);

        String help = null;




        // Runs the same swaps in reverse order, which restores the digits that code() started
        // with.
        for(int k = direction.length - 1; k > 0; k--)
        {
            help = codesplit[direction[k]];
            codesplit[direction[k]] = codesplit[direction[k - 1]];
            codesplit[direction[k - 1]] = help;
        }

        for(int i = 0; i < codesplit.length; i++)
            result += codesplit[i];

        return result;
    }

    public static final String getCodeForFunction(int id)
    {
        String codez = null;
        // The time is divided by 100000 to match the multiplication in setFunctionActive, which
        // reads it from the first eight digits.
        String dat = "" + System.currentTimeMillis() / 100000;

        String tab = "" + id;

        // Pads the id to four digits, so ids above 9999 would shift the fixed offsets that
        // setFunctionActive reads.
        while(tab.length() < 4)
            tab = "0" + tab;


        codez = dat + tab;

        while(codez.length() < 16)
            codez += (int)(Math.random() * 9.0);

        codez = code(codez);
		return codez;
    }


    public static void main(String[]args)
    {
        // Round-trips a code for id 1 and prints whether that function is active.
        String s=getCodeForFunction(1);
        Debug.println("Code:" + s + "  " + deCode(s));
        try
        {
            FunctionManager functionManager=getDefault(TestFactory.getFactory());
            Debug.println("IsActive:" + s + "  " + functionManager.isFunctionActive(1));
        }
        catch(Exception f)
        {f.printStackTrace();}
    }

}
