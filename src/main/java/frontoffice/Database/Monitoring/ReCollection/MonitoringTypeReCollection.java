/*
 * Registers re-collection as monitoring type 13. execute wraps the given monitoring in a
 * MonitorReCollection, attaches the listener and runs it.
 */
package frontoffice.Database.Monitoring.ReCollection;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeReCollection extends MonitoringType {

	private static final long serialVersionUID = 697597262506971181L;

	public MonitoringTypeReCollection(DBFactory factory) {
		super(factory);
      
	}
	@Override
	public int getType() {
	 	return 13;
	}

	@Override
	public String getName() {
		return "Nacherfassung";
	}
	
	
	
	@Override
	public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception {
		MonitorReCollection r = new MonitorReCollection(monitoring);
		r.setListener(listener);
		r.execute();
	}
	
	@Override
	public JDialog check(JFrame frame, Monitoring monitoring) {
		// This type has no check dialog, so callers always receive null.
		return null;
	}
	
	@Override
	public String getToolTip() {
		return "Automatische Nacherfassung" ;
	}

}
