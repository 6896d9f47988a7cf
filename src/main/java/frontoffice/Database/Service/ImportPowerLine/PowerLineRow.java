/*
 * Parses one row of a file map into typed fields when constructed and records whether the row is
 * usable. init reads the columns in order, and any exception marks the row invalid and logs the
 * file name and row index. getCorrectedValue applies the factor but leaves the invalid-reading
 * marker untouched.
 */
package frontoffice.Database.Service.ImportPowerLine;

import frontoffice.Database.Debug;
import frontoffice.Database.Service.FileConverter.FileMapRow;

/**
 * One reading of a PowerLine export file. Columns:
 * 0 date ("dd.MM.yyyy", "dd.MM.yyyy HH:mm" or "dd.MM.yyyy HH:mm:ss", or an Excel date cell),
 * 1 name of the outlet or distribution board, 2 identifier (a whole number whose first digit is
 * the hall number, e.g. 1203 = hall 1), 3 COM port of the reading line, 4 meter value
 * (-9999 = no valid reading), 5 factor (empty or 0 = 1).
 * Example: "01.03.2014;Stromschiene 3;1203;4;12345,6;40"
 * A header line or any row whose date or identifier cannot be read is not valid.
 */
public class PowerLineRow
{
	FileMapRow row = null;
	String fileName = null;
	/**
	 * Milliseconds since 1970; stays 0 until the date column is parsed.
	 */
	long time = 0;
	String name = null;
	String identifier = null;
	int port = 0;
	double value = 0;
	double factor = 1;
	boolean valid = false;

	public PowerLineRow(FileMapRow row)
	{
		this.row = row;
		this.fileName = row.getFileMap().getFileName();
		init();
	}

	public void init()
	{
		try
		{
			String s = row.getString(0).trim();
			String format = "dd.MM.yyyy";
			// The format follows the text length: "01.03.2014 08:15" has 16 characters and takes
			// the minutes format, "01.03.2014 08:15:30" has 19 and takes the seconds format.
			if (s.length() > 16)
			{
				format = "dd.MM.yyyy HH:mm:ss";
			}
			else if (s.length() > 10)
			{
				format = "dd.MM.yyyy HH:mm";
			}
			time = row.getDate(0, format).getTime();
			name = row.getString(1).trim();
			identifier = "" + row.getLong(2);
			port = row.getInteger(3);
			value = row.getDouble(4);
			factor = row.getDouble(5);
			// A factor of 0 would turn every value into 0, so it is treated as 1.
			if (factor == 0)
			{
				factor = 1;
			}
			// The identifier must be a whole number and the date must lie after 1970.
			valid = time > 0 && name.length() > 0 && row.getLong(2) != null;
		}
		catch (Exception e)
		{
			// Fields read before the failing column keep their values, so callers must check
			// isValid before using any of them.
			valid = false;
			Debug.println("Error FileName:" + fileName + " Row:" + row.getIndex() + " " + e.getMessage());
		}
	}

	public boolean isValid()
	{
		return valid;
	}

	public String getName()
	{
		return name;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public int getPort()
	{
		return port;
	}

	public long getTime()
	{
		return time;
	}

	public double getValue()
	{
		return value;
	}

	/**
	 * value * factor; an invalid reading (-9999) is passed on unchanged.
	 */
	public double getCorrectedValue()
	{
		// Multiplying the marker would hide it: -9999 times a factor of 40 gives -399960, which no
		// longer matches.
		if (value == -9999)
		{
			return value;
		}
		return value * factor;
	}

	public double getFactor()
	{
		return factor;
	}
}
