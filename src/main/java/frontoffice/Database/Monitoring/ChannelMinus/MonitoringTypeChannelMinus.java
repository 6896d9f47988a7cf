/*
 * Registers the negative-value check as a monitoring type, giving its type code, name and tooltip;
 * execute builds a new MonitorChannelMinus for each call, attaches the listener and runs it.
 */
package frontoffice.Database.Monitoring.ChannelMinus;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeChannelMinus extends MonitoringType implements Serializable{
	private static final long serialVersionUID = -2174960887698196369L;
	
	public MonitoringTypeChannelMinus(DBFactory factory){
		super(factory);
		
	}
	
	public int getType(){
		return 21;
	}
	public String getName(){
		return "Kanalwert negativ";
	}
	public void execute(Monitoring monitoring,MonitoringListener listener) throws Exception{
		MonitorChannelMinus monitor = new MonitorChannelMinus(monitoring);
		monitor.setListener(listener);
		monitor.execute();
	}
	/**
	 * Returns null, so this type offers no configuration dialog.
	 */
	public JDialog check(JFrame frame,Monitoring monitoring){		
		return null;
	}
	public String getToolTip(){
		return "Ereignis bei negativen Werten";
	}
	
}
