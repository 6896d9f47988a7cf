/*
 * Registers the channel-state monitor as monitoring type 4. execute builds a MonitorChannelState
 * for the given monitoring, attaches the listener and runs it.
 */
package frontoffice.Database.Monitoring.ChannelState;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeChannelState extends MonitoringType {
	private static final long serialVersionUID = -3894604757304481192L;

	public MonitoringTypeChannelState(DBFactory factory) {
		super(factory);
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public String getName() {
		return "Statuswechsel Kanal";
	}

	@Override
	public void execute(Monitoring monitoring, MonitoringListener listener)
			throws Exception {
		MonitorChannelState r = new MonitorChannelState(monitoring);
		r.setListener(listener);
		r.execute();
	}

	@Override
	public JDialog check(JFrame frame, Monitoring monitoring) {
		return null;
	}

	@Override
	public String getToolTip() {
		return "Überwacht den Wechsel von \"On/Off\"";
	}

}
