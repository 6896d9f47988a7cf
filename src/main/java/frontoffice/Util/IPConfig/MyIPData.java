/*
 * Parses one trimmed "name : value" line into a normalized name and value, and classifies the line
 * by name for English or German ipconfig output.
 */
package frontoffice.Util.IPConfig;

public class MyIPData {

	// One "name . . . : value" line of "ipconfig /all" output (German or English)

	String line = null;
	boolean valid = false;
	String name = null;
	String value = null;
	int block = 0;

	public MyIPData(int block, String line) {
		this.block = block;
		this.line = line;
		init();
	}

	public void init() {
		try {
			// Splits at the first colon, so any further colons stay inside the value.
			if (line.indexOf(":") > 0) {
				int p = line.indexOf(":");
				// Dots are removed and the replacement character becomes '_' before lowercasing.
				// For example, "Host Name . . . " becomes "host name".
				name = line.substring(0, p).replaceAll("\\.", "").replace('\uFFFD',
						'_').trim().toLowerCase();

				if (line.length() > p + 1) {
					value = line.substring(p + 1, line.length()).trim();
					p = value.indexOf("(");
					if (p > 0) {
						value = value.substring(0, p).trim();
					}
				}
				// A line with a colon is valid even when nothing follows it, in which case value
				// stays null.
				valid = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isHostName() {
		boolean ret = false;
		if (name != null
				&& (name.equalsIgnoreCase("hostname") || name.equalsIgnoreCase("Host Name")))
		{
			ret = true;
		}
		return ret;
	}

	public boolean isIP4Address() {
		boolean ret = false;
		if (name != null
				&& (name.equalsIgnoreCase("IPv4-Adresse") || name.equalsIgnoreCase("IPv4 Address"))
				&& value != null && value.indexOf(".") > 0)
		{
			ret = true;
		}
		return ret;
	}

	public boolean isDNSSuffixSearch() {
		boolean ret = false;
		if (name != null
				&& (name.equalsIgnoreCase("DNS Suffix Search") || name.equalsIgnoreCase("DNS Suffix Search List") || name.equalsIgnoreCase("DNS-Suffixsuchliste"))
				&& value != null && value.length() > 0) {
			ret = true;
		}
		return ret;
	}

	public boolean isDNSSuffix() {
		boolean ret = false;
		if (name != null
				&& (name.indexOf("dns-suffix") >= 0 || name.indexOf("dns suffix") >= 0)
				&& (name.indexOf("verbindungssp") >= 0 || name.indexOf("connection") >= 0 || name.indexOf("pri") >= 0)
				&& value != null && value.length() > 0
				)
		{
			ret = true;
		}
		return ret;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getBlock() {
		return block;
	}

}
