package frontoffice.Database.Monitoring.Difference;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Registers the difference monitor as monitoring type 17 with a display name and a tooltip.
 * execute builds a MonitorDifference for the given monitoring, attaches the listener and runs it.
 * check offers no dialog and returns null.
 */
public class MonitoringTypeDifference extends MonitoringType implements Serializable {

	private static final long serialVersionUID = -3919607345746871257L;

	
	public MonitoringTypeDifference(DBFactory factory) {
		super(factory);
	}

	
	public int getType(){
		return 17;
	}
	
	public String getName(){
		return "Messtyp-Differenz";
	}
	
	
	public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception {
		MonitorDifference monitor = new MonitorDifference(monitoring);
		monitor.setListener(listener);
		monitor.execute();		
	}

	public JDialog check(JFrame parent, Monitoring monitoring) {
		return null;
	}


	@Override
	public String getToolTip() {
		return "Überwacht die Differenz zweier Lastprofile";
	
	}
	
	

}
