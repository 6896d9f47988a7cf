/*
 * Registers the value-range monitor as monitoring type 15, named "Wert/Zeitraum". It runs the
 * monitor by building a MonitorValueRange for the given monitoring, attaching the listener and
 * calling execute().
 */
package frontoffice.Database.Monitoring.ValueRange;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeValueRange extends MonitoringType {

	private static final long serialVersionUID = 697597262506971181L;

	public MonitoringTypeValueRange(DBFactory factory) {
		super(factory);
	}

	@Override
	public int getType() {
		return 15;
	}

	@Override
	public String getName() {
		return "Wert/Zeitraum";
	}

	@Override
	public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception {
		MonitorValueRange r = new MonitorValueRange(monitoring);
		r.setListener(listener);
		r.execute();
	}

	@Override
	public JDialog check(JFrame frame, Monitoring monitoring) {
		// This type offers no dialog, so null is returned.
		return null;
	}

	@Override
	public String getToolTip() {
		return "Erstellt ein Ereignis, beim Über-oder Unterschreiten eines vorgegebenen Grenzwertes";
	}

}
