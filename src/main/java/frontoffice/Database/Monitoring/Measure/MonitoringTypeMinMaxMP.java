/*
 * Registers the min/max measuring-position check as monitoring type 3, running MonitorMinMaxMP on
 * execute. check collects positions whose min and max are both exactly zero and returns a
 * MeasureMinMaxErrorDialog for them when there is at least one; otherwise, or on error, it returns
 * null.
 */
package frontoffice.Database.Monitoring.Measure;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Monitoring.MonitoringType;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeMinMaxMP extends MonitoringType implements Serializable
{
	private static final long serialVersionUID = 1278572044930974027L;

	public MonitoringTypeMinMaxMP(DBFactory factory)
	{
		super(factory);

	}

	public int getType()
	{
		return 3;
	}

	public String getName()
	{
		return "MinMax Messstellen";
	}

	public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception
	{
		MonitorMinMaxMP r=new MonitorMinMaxMP(monitoring);
		r.setListener(listener);
		r.execute();
	}	
	
	public JDialog check(JFrame frame, Monitoring monitoring)
	{
		JDialog dialog=null;
		try
		{
		DBObjectList<MeasurePos> channelList = new DBObjectList<MeasurePos>();
		for (MonitoringObject mo: monitoring.monitoringObjects())
		{
			if (mo.getMeasurePos()!=null)
			{
				// Exact zero test, unlike the monitor, which treats limits under 0.001 in size as
				// unset; e.g. min 0.0005 with max 0 is not listed here but is skipped by the
				// monitor.
				if ((mo.getMeasurePos().getMinValue()==0 && mo.getMeasurePos().getMaxValue() == 0))
					channelList.add(mo.getMeasurePos());	
			}
		}
		if (channelList.size()>0)
		{
			dialog=new MeasureMinMaxErrorDialog(frame,channelList);
		}
		}
		catch (Exception e)  {e.printStackTrace();}
		// Null means there is nothing to report.
		return dialog;
	}

	public String getToolTip()
	{
		return "Überwacht die in den Messstellen eingetragenen Grenzwerte";
	}		
	
	
}
