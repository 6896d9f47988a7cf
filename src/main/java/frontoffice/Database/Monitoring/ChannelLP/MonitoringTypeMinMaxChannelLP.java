/*
 * Registers the load-profile min/max check as a monitoring type, supplying its type code, display
 * name and tooltip; execute runs a fresh MonitorMinMaxChannelLP with the given listener attached.
 */
package frontoffice.Database.Monitoring.ChannelLP;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeMinMaxChannelLP extends MonitoringType implements Serializable{
	private static final long serialVersionUID = -2174960887698196369L;
	
	public MonitoringTypeMinMaxChannelLP(DBFactory factory){
		super(factory);
		
	}
	
	public int getType(){
		return 7;
	}
	public String getName(){		
		return   "MinMax LP Kanal";
	}
	public void execute(Monitoring monitoring,MonitoringListener listener) throws Exception{
		// A new monitor per call, so no lastEvent state carries over between executions.
		MonitorMinMaxChannelLP monitor = new MonitorMinMaxChannelLP(monitoring);		
		monitor.setListener(listener);
		monitor.execute();
	}
	/**
	 * No configuration dialog is offered; callers get null.
	 */
	public JDialog check(JFrame frame,Monitoring monitoring){
		
		return null;
	}
	public String getToolTip(){
		return "\u00dcerwacht die Abweichung von mittleren Lastprofil";
	}
	
}
