/*
 * Holds the host-wide section of ipconfig output and lazily derives its DNS suffix. It prefers a
 * non-empty primary suffix and falls back to the first non-empty search-list entry.
 */
package frontoffice.Util.IPConfig;

import java.util.ArrayList;

public class MyIPConfigBlock {
	ArrayList<MyIPData> list = new ArrayList<MyIPData>();
	String dnsSuffix = null;
	boolean isInit = false;

	public void add(MyIPData d) {
		list.add(d);
	}

	public void init() {
		for (MyIPData m : list) {
			if (m.isDNSSuffix() && m.getValue() != null&&	m.getValue().length()>0) {
				dnsSuffix = m.getValue();
			}
			else if (dnsSuffix == null && m.isDNSSuffixSearch()&& m.getValue() != null&&	m.getValue().length()>0) {
				dnsSuffix = m.getValue();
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

}
