/*
 * A background thread that walks the device's data gaps in [from, till] and hands each one to the
 * monitor's fillAVG in turn. Each gap is logged through Debug before it is filled.
 */
package frontoffice.Gui.CheckData.Gap;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Debug;
import frontoffice.Database.Monitoring.Gap.MonitorDataGap;
import frontoffice.Util.DataGap;

/**
 * Fills the data gaps of one device in [from, till] in the background. Every gap longer than the
 * device period is filled by the monitor's fillAVG (interpolated data sets, channel data type 4).
 * When done, successful or not, the monitor is told through fillReady.
 */
public class FillDataThread extends Thread {

	MonitorDataGap monitor = null;
	Device device = null;
	long from = 0;
	long till = 0;

	public FillDataThread(MonitorDataGap monitor, Device device, long from, long till) {
		super("FillDataThread");
		this.monitor = monitor;
		this.device = device;
		this.from = from;
		this.till = till;
	}

	public void run() {
		try {
			for (DataGap dataGap : device.dataGaps(from, till)) {
				Debug.p("Fill " + device.getName() + " " + new java.util.Date(dataGap.getFrom()) + " - " + new java.util.Date(dataGap.getTill()));
				monitor.fillAVG(device, dataGap);
			}
		} catch (Exception e) {
			// The first failing gap stops the loop, so the remaining gaps stay unfilled in this
			// run.
			e.printStackTrace();
		} finally {
			// Called exactly once per run, whether the loop finished or failed, with this thread
			// as argument.
			monitor.fillReady(this);
		}
	}
}
