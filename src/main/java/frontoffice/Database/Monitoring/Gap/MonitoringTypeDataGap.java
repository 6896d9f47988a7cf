/*
 * Registers the data gap check as monitoring type 1, with a German display name and tooltip, and
 * runs it by creating a new MonitorDataGap for the given monitoring, attaching the listener and
 * executing it.
 */
package frontoffice.Database.Monitoring.Gap;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeDataGap extends MonitoringType
{
	private static final long serialVersionUID = -8484089786795649093L;

	public MonitoringTypeDataGap(DBFactory factory)
	{
		super(factory);
	}
	
	@Override
	public int getType()
	{
		return 1;
	}
	
	@Override
	public String getName()
	{
		return "Datenlücken";
	}
	
	@Override
	public void execute(Monitoring monitoring,MonitoringListener listener)
	throws Exception
	{
		MonitorDataGap r=new MonitorDataGap(monitoring);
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
		return "Überwacht und korrigiert Datenlücken im Lastprofil";
	}
}
