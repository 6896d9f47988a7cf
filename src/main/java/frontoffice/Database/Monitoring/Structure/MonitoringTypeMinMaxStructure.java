/*
 * Registers min/max limit monitoring as monitoring type 11. Each execution runs a fresh
 * MonitorMinMaxStructure. Before the monitoring is used, check builds a dialog that lists the data
 * sources whose min and max limits are both zero.
 */
package frontoffice.Database.Monitoring.Structure;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Monitoring.MonitoringType;
import frontoffice.Database.Structure.StructureDataSource;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeMinMaxStructure extends MonitoringType implements Serializable {

	private static final long serialVersionUID = 1278572044930974027L;
	
	public MonitoringTypeMinMaxStructure(DBFactory currentFactory) {
		super(currentFactory);
	}

	@Override
	public int getType() {
		return 11;
	}

	@Override
	public String getName() {
		return "MinMax Objekte";
	}
	
	@Override
	public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception {
		// A new monitor for each run, so its lastEvent state is never shared between executions.
		MonitorMinMaxStructure r = new MonitorMinMaxStructure(monitoring);
		r.setListener(listener);
		r.execute();
	}
	
	@Override
	public 	JDialog	check(JFrame frame, Monitoring monitoring)
	{
		JDialog dialog=null;
		StructureDataSource structureDataSource = null;
		try {
			DBObjectList<StructureDataSource> sourcePosList = new DBObjectList<StructureDataSource>();

			
			for (MonitoringObject monitoringObject : monitoring.monitoringObjects()) {
				structureDataSource = monitoringObject.getStructureDataSource();
				// Uses exact zero, unlike the monitor's 0.0001 truncation, so a limit such as
				// 0.00005 is skipped by the monitor but not listed here.
				if (structureDataSource!=null)
					if (structureDataSource.getMinValue()==0) 
						if (structureDataSource.getMaxValue()==0)
						sourcePosList.add(structureDataSource);
			}
			
			// Returns null when no source qualifies or when an exception occurs while collecting
			// the sources.
			if (sourcePosList.size()>0)
				dialog = new StructureMinMaxErrorDialog(frame,sourcePosList);
		} catch (Exception e) { e.printStackTrace(); }
		return dialog;
	}
	
	public String getToolTip() {
		return "Überwacht die in den Objektquellen eingetragenen Grenzwerte";
	}

}
