/*
 * Registers the load-profile deviation check as monitoring type 8; execute runs
 * MonitorMinMaxMeasureLP with the given listener.
 */
package frontoffice.Database.Monitoring.MeasureLP;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeMinMaxMeasureLP extends MonitoringType implements Serializable
{
	private static final long serialVersionUID = -2174961887691196369L;

	public MonitoringTypeMinMaxMeasureLP(DBFactory factory)
	{
		super(factory);

	}

	public int getType()
	{
		return 8;
	}

	public String getName()
	{
		return "MinMax LP Messstellen";
	}

	public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception
	{
		MonitorMinMaxMeasureLP r=new MonitorMinMaxMeasureLP(monitoring);
		r.setListener(listener);
		r.execute();
	}
	
	
	public JDialog check(final JFrame frame, Monitoring monitoring)
	{
		// No pre-check dialog is offered for this type; callers always get null.
		return null;
	}
	
	public String getToolTip()
	{
		return "Üerwacht die Abweichung von mittleren Lastprofil";
	}	




}
