/*
 * Splits a "name=value" text into a trimmed, upper-cased name and a raw value, then converts the
 * value on demand to double, int, long or boolean. Numeric getters return 0 when the value is
 * null, empty or unparsable, printing the stack trace instead of throwing. Two parameters are
 * compared by name only, ignoring case.
 */
package frontoffice.Database.Monitoring;

import frontoffice.Database.Debug;

import java.io.Serializable;

/**
 * Parameter im Format Name=Wert
 */
public class MonitoringPara implements Serializable
{
	private static final long serialVersionUID = -702912810733784523l;
	private String name = null;  // Name des Parameters
	private String value = null;  // Wert des Parameters

public MonitoringPara(String text)
{
	int pos = text.indexOf("=");
	// Only a '=' after the first character sets the fields; "=5" or "max" leaves both name and
	// value null.
	if (pos>0)
	{
		name = text.substring(0,pos).trim().toUpperCase();
		value = text.substring(pos+1);
	}
}

/**
 * setzt Value
 * @param value String
 */
public void setValue(String value)
{
	this.value = value;
}

public double getDoubleValue()
{
	double ret = 0;
	if (value!=null
	&&  value.length()>0)
	{
		try
		{
			// Commas become dots, so "1,5" yields 1.5.
			ret = Double.parseDouble(value.replace(',','.'));
		}
		catch(NumberFormatException ex)
		{
			ex.printStackTrace();
		}
	}
	return ret;
}

public int getIntValue()
{
	int ret = 0;
	if (value!=null
	&&  value.length()>0)
	{
		try
		{
			ret = Integer.parseInt(value);
		}
		catch(NumberFormatException ex)
		{
			try
			{
				// The fallback truncates toward zero, so "2.9" yields 2; a comma is not replaced
				// here, so "2,9" yields 0.
				ret = (int)Double.parseDouble(value);
			}
			catch(NumberFormatException ex2)
			{
				ex.printStackTrace();
			}
		}
	}
	return ret;
}

public long getLongValue()
{
	long ret = 0;
	if (value!=null
	&&  value.length()>0)
	{
		try
		{
			ret = Long.parseLong(value);
		}
		catch(NumberFormatException ex)
		{
			try
			{
				ret = (long)Double.parseDouble(value);
			}
			catch(NumberFormatException ex2)
			{
				ex.printStackTrace();
			}
		}
	}
	return ret;
}

public boolean getBooleanValue()
{
	boolean ret = false;
	try
	{
		ret = Boolean.parseBoolean(value);
	}
	catch(NumberFormatException ex)
	{
		ex.printStackTrace();
	}
	return ret;
}

public String getValue()
{
	return value;
}
public String getName()
{
	return name;
}

public String toString()
{
	return new StringBuilder().append(name).append("=").append(value).toString();
}

/**
 * Vergleich MonitoringPara mit MonitoringPara ueber den Namen
 */
public boolean equals(MonitoringPara p)
{
	return name.equalsIgnoreCase(p.getName());
}

public static void main(String[] args)
{
	// "max=" gives name "MAX" and an empty value.
	MonitoringPara monitoringpara = new MonitoringPara("max=");
	Debug.println("monitoringpara:"+monitoringpara);
}

}
