/*
 * Holds one load channel's row values, which are filled through setters after the channel has been
 * built with its device. loadNr is stored exactly as given, so any offset is added by the caller
 * before setLoadNr. toString returns the name, which is null while unset.
 */
package frontoffice.Database.PeakControl;

/**
 * A load channel of a PeakControl device (table loadchannel). When filled by PCPFactory, loadNr is
 * the database LoadNr plus 10.
 */
public class PCPLoadChannel {

	PCPDevice pcpDevice = null;
	long id = 0;
	String name = null;
	String description = null;
	int loadNr = 0;
	int period = 0;

	public PCPLoadChannel(PCPDevice pcpDevice) {
		this.pcpDevice = pcpDevice;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLoadNr() {
		return loadNr;
	}

	public void setLoadNr(int loadNr) {
		this.loadNr = loadNr;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	@Override
	public String toString() {
		return name;
	}
}
