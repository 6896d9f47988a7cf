/*
 * Makes sensor line-break monitoring available as monitoring type 10. execute runs a
 * MonitorSensorChannel with the given listener. check always returns null, because this type has
 * no settings dialog to show.
 */
package frontoffice.Database.Monitoring.Channel;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeSensorChannel extends MonitoringType implements Serializable {
	private static final long serialVersionUID = -2174960887618196369L;
	
	public MonitoringTypeSensorChannel(DBFactory factory) {
		super(factory);
	}

	public int getType() {
		return 10;
	}

	public String getName() {
		return "Leitungsbruch";
	}

	public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception{
		// A new monitor is created for every call, so no event state carries over between runs.
		MonitorSensorChannel r = new MonitorSensorChannel(monitoring);
		r.setListener(listener);
		r.execute();
	}

	/*
	 * (non-Javadoc)
	 * @see frontoffice.Database.Monitoring.MonitoringType#check()
	 */
	public JDialog check(JFrame frame, Monitoring monitoring) {
		// No channel settings are checked for this type.
		return null;
	}
	public String getToolTip() {
		return("Erkennung vom Leitungsbruch bei Sensoren wie 4-20mA");
	}
}
