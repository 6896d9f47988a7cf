/*
 * Registers the data gathering check as monitoring type 6, with a German display name and tooltip;
 * each call to execute builds a new MonitorGathering, attaches the listener and runs it.
 */
package frontoffice.Database.Monitoring.Gathering;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeGathering extends MonitoringType
{
	private static final long serialVersionUID = 697597262506971181L;

	public MonitoringTypeGathering(DBFactory factory)
	{
		super(factory);
	}
	
	@Override
	public int getType()
	{
		return 6;
	}
	
	@Override
	public String getName()
	{
		return "Datenerfassung";
	}
	
	@Override
	public void execute(Monitoring monitoring,MonitoringListener listener)
	throws Exception
	{
		MonitorGathering r=new MonitorGathering(monitoring);
		r.setListener(listener);
		r.execute();
	}
	
	@Override
	public JDialog check(JFrame owner,Monitoring monitoring)
	{
		// This type has no check dialog, so callers get null.
		return null;
	}
	
	@Override
	public String getToolTip()
	{
		return "Überwacht die Datenerfassung";
	}
}
