/*
 * Collects the parsed lines of one adapter section of ipconfig output. On first access it lazily
 * picks that section's DNS suffix and its IPv4 address.
 */
package frontoffice.Util.IPConfig;

import java.util.ArrayList;

public class MyAdapterBlock {

	ArrayList<MyIPData> list = new ArrayList<MyIPData>();
	String dnsSuffix = null;
	boolean isInit = false;
	String ip = null;

	public void add(MyIPData d) {
		list.add(d);
	}

	/**
	 * Every primary or connection DNS suffix line overwrites the result. A search-list value is
	 * taken only while no suffix is set, and only the first IPv4 line counts.
	 */
	public void init() {
		for (MyIPData m : list) {
			if (m.isDNSSuffix()) {
				dnsSuffix = m.getValue();
			}
			else if (dnsSuffix == null && m.isDNSSuffixSearch()) {
				dnsSuffix = m.getValue();
			}
			else if (ip == null && m.isIP4Address()) {
				ip = m.getValue();
			}
		}
		isInit = true;
	}

	public String getDNSSuffix() {
		if (!isInit) {
			init();
		}
		return dnsSuffix;
	}

	public String getIP() {
		if (!isInit) {
			init();
		}
		return ip;
	}
}
