/*
 * Holds one name=value parameter parsed from text and returns its value as a string, number or
 * boolean. When a numeric parse fails with NumberFormatException, the error is printed and 0 is
 * returned.
 */
package frontoffice.Database.Reporting;

import frontoffice.Database.Debug;

import java.io.Serializable;

public class ReportPara implements Serializable 
{
	private static final long serialVersionUID = -702911817733784523L;
	
	private String name = null;
	private String value = null;
	
	public ReportPara(String pText)
	{
		// Splits at the first '='. The name is trimmed and upper-cased, and the value is kept as
		// written. Text with no '=', or that starts with '=', leaves both fields null; for
		// example, " max =10" gives MAX and 10.
		int pos = pText.indexOf("=");
		if (pos > 0)
		{
			this.name = pText.substring(0, pos).trim().toUpperCase();
			this.value = pText.substring(pos+1);
		}
	}
		
	//----- setValue -----------------------------------------------
	public void setValue(String pValue)
	{
		this.value = pValue;
	}
	
	//----- setValue -----------------------------------------------
	public void setValue(long pValue)
	{
		this.value = ""+pValue;
	}
	
	//----- getDoubleValue --------------------------------------------------
	public double getDoubleValue()
	{
		double ret = 0.0;
		
		try
		{
			ret = Double.parseDouble(this.value); 
		}
		catch(NumberFormatException ex) 
		{ex.printStackTrace();}
		
		return ret;
	}
	
	//----- getIntValue --------------------------------------------------
	public int getIntValue()
	{
		int ret = 0;
		
		try
		{
			// Parses as a double and truncates, so "3.9" gives 3. getLongValue cannot parse "3.9"
			// and returns 0.
			ret = (int)Double.parseDouble(this.value); 
		}
		catch(NumberFormatException ex) 
		{ex.printStackTrace();}
		
		return ret;
	}

	//----- getLongValue --------------------------------------------------
	public long getLongValue()
	{
		long ret = 0;
		
		try
		{
			ret = Long.parseLong(this.value); 
		}
		catch(NumberFormatException ex) 
		{ex.printStackTrace();}
		
		return ret;
	}

	//----- getBooleanValue --------------------------------------------------
	public boolean getBooleanValue()
	{
		boolean ret = false;
		
		try
		{
			// parseBoolean does not throw: any value other than a case-insensitive "true",
			// including null, gives false.
			ret = Boolean.parseBoolean(this.value); 
		}
		catch(NumberFormatException ex) 
		{ex.printStackTrace();}
		
		return ret;
	}

	//----- getValue --------------------------------------------------
	public String getValue()
	{
		return this.value;
	}
	
	//----- getName --------------------------------------------------
	public String getName()
	{
		return this.name;
	}
	
	//----- toString --------------------------------------------------
	public String toString()
	{
		return this.name+"="+this.value;
	}
	
	//----- equals --------------------------------------------------
	public boolean equals(ReportPara p)
	{
		// Compares names only, ignoring case and value.
		return this.name.equalsIgnoreCase(p.getName());
	}
	
	//----- Test --------------------------------------------------
	public static void main(String[] args)
	{
		// "max=" gives the name MAX and an empty value, printed as "MAX=".
		ReportPara para = new ReportPara("max=");
		
		Debug.println("reportpara:"+para);

	}

}
