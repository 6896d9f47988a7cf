/*
 * Registers the measure type condition check as monitoring type 16. execute wraps the given
 * monitoring in a MonitorRelation, attaches the listener and runs it, which writes events when the
 * chosen measure types meet their configured conditions.
 */
package frontoffice.Database.Monitoring.Relation;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeRelation extends MonitoringType implements Serializable {

	private static final long serialVersionUID = -3919607345746871257L;

	public MonitoringTypeRelation(DBFactory factory) {
		super(factory);
      
	}
	@Override
	public int getType() {
	 	return 16;
	}

	@Override
	public String getName() {
		return "Messtyp-Bedingung";
	}
	
	
	
	@Override
	public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception {
		MonitorRelation r = new MonitorRelation(monitoring);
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
		return "Erstellt ein Ereignis beim Auftretten bestimmter Bedingungen der gewählten Messtypen " ;
	}

}
