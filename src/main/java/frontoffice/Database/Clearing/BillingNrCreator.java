/*
 * Makes a numeric billing number from the current time string; if parsing fails, it prints the
 * stack trace and returns 0.
 */
package frontoffice.Database.Clearing;

import frontoffice.Database.Toolbox;

public class BillingNrCreator
{
    public static long getBillingNr()
    {
    	long ret = 0;
    	
    	try
    	{
    		ret = Long.parseLong(Toolbox.getCurrentTimeString("yyyyMMyyyyHHmmss"));
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return ret;
    }
}
