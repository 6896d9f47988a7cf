/*
 * Registers the mail-gap monitor as monitoring type 1002 under its display name. execute creates a
 * MonitorEWEMail for the monitoring, attaches the listener and runs it. check returns no dialog,
 * and the tooltip is empty.
 */
package frontoffice.Database.Monitoring.EWEMail;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeEWEMail extends MonitoringType implements Serializable{
	
	
	private static final long serialVersionUID = 6947514220429309482L;
	
	public MonitoringTypeEWEMail(DBFactory factory){
		super(factory);
	}
	

	
	public int getType(){
		return 1002;
	}
	
	public String getName(){
		return "EWE-Mail";
	}

	
	public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception {
		MonitorEWEMail monitor = new MonitorEWEMail(monitoring);
		monitor.setListener(listener);
		monitor.execute();		
	}

	public JDialog check(JFrame parent, Monitoring monitoring) {
		return null;
	}



	@Override
	public String getToolTip() {
		return "";
	}


}
