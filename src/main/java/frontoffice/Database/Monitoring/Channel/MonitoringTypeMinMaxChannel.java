/*
 * Makes min/max channel monitoring available as monitoring type 2. execute runs a
 * MonitorMinMaxChannel with the given listener. check gathers every monitored channel whose min
 * and max are both exactly 0.0 and returns a ChannelMinMaxErrorDialog listing them. It returns
 * null when no channel qualifies or when an exception occurs.
 */
package frontoffice.Database.Monitoring.Channel;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Monitoring.MonitoringType;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeMinMaxChannel extends MonitoringType implements Serializable {
	private static final long serialVersionUID = -2174960887698196369L;
	
	public MonitoringTypeMinMaxChannel(DBFactory factory) {
		super(factory);
	}

	public int getType() {
		return 2;
	}

	public String getName() {
		return "MinMax Kanal";
	}

	public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception{
		// A new monitor is created for every call, so its lastEvent state never carries over
		// between runs.
		MonitorMinMaxChannel r = new MonitorMinMaxChannel(monitoring);
		r.setListener(listener);
		r.execute();
	}

	/*
	 * (non-Javadoc)
	 * @see frontoffice.Database.Monitoring.MonitoringType#check()
	 */
	public JDialog check(JFrame frame, Monitoring monitoring) {
		JDialog dialog = null;
		try {

			DBObjectList <Channel> channelList=new DBObjectList<Channel>();
			for (MonitoringObject monitoringObject:monitoring.monitoringObjects()) {
				// Monitoring objects without a channel are passed over.
				if (monitoringObject.getChannel()!=null) {
					// The comparison is exact, so a limit of 0.0004 is not treated as zero here.
					if ( monitoringObject.getChannel().getMinValue()==0.0 && 	monitoringObject.getChannel().getMaxValue()==0.0) {
						channelList.add(monitoringObject.getChannel() );
					}
				}
			}
			// Without any unset channels, no dialog is built and null is returned.
			if (channelList.size()>0) {
				dialog=new ChannelMinMaxErrorDialog(frame,channelList);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}
	public String getToolTip() {
		return("Überwacht die in den Kanaleinstellungen eingetragenen Grenzwerte");
	}


}
