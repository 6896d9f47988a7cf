/*
 * Finds the devices behind reports whose last time stamp is older than a cutoff. validate picks
 * reports by whether their job is active. It then resolves each report's devices through the
 * overloaded getDeviceList methods, which descend from report objects through structures,
 * structure data sources, measure positions and channels. Each stale report and device pair is
 * recorded and logged. One shared instance comes from getDefault, list returns the pairs from the
 * most recent validate run, and an optional listener receives progress counts.
 */
package frontoffice.Database.Reporting.Validation;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportObject;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;

public class ReportValidator {
	public static final int ALL = 0;
	public static final int ONLY_ACTIVE = 1;
	public static final int ONLY_INACTIVE = 2;
	
	/**
	 * Shared instance. The factory given on the first getDefault call is kept, and factories
	 * passed on later calls are ignored.
	 */
	static ReportValidator reportValidator = null;
	/**
	 * Null until validate first runs, so list returns null before then.
	 */
	ArrayList<ReportDevice> reportDevicelist = null;
	DBFactory factory = null;
	int type = ALL;
	ReportValidatorListener listener = null;
	
	private ReportValidator(DBFactory factory) {
		this.factory = factory;
	}
	
	public static ReportValidator getDefault(DBFactory factory) {
		if (reportValidator == null) {
			reportValidator = new ReportValidator(factory);
		}
		return reportValidator;
	}
	
	public void validate(int type, long minTime) {
		try {
			this.type = type;
			// A fresh list on each run keeps results from piling up. If an exception occurs part
			// way through, the list holds the pairs found up to that point.
			reportDevicelist = new ArrayList<ReportDevice>();
			DBObjectList<Device> list = null;
			ReportDevice reportDevice = null;
			DBObjectList<Report> reportList = new DBObjectList<Report>();
			for (Report r  : Report.getAll(factory)) {
				// Reports without a job are left out in every mode and are only logged.
				if (r.getJob() != null) {
					// A type value other than the three constants matches no report, so the result
					// is empty.
					if (type == ALL || (type == ONLY_ACTIVE && r.getJob().isActive() ) || (type == ONLY_INACTIVE && !r.getJob().isActive() )) {
						reportList.add(r);
					}
				}
				else {
					if (r.getJob() == null) {
						Debug.p("INACTIVE: " + r.getName() + " " + r.getJob());
					}
				}
			}
			if (listener != null) {
				// Progress is reported as (0, total) first, then (count, total) after each report,
				// so the last call has count equal to total.
				listener.reportValidatorStatus(0, reportList.size());
			}
			int count = 0;
			for (Report r : reportList) {
				count++;
				for (Device d : getDeviceList(r)) {
					// The comparison is strict, so a device stamped exactly at minTime is not
					// reported. One pair is added per report, so a device shared by two reports
					// appears twice.
					if ( d.getLastTimeStamp() < minTime) {
						reportDevice = new ReportDevice(r, d);
						reportDevice.setLastTime(d.getLastTimeStamp());
						reportDevicelist.add(reportDevice);
					}
				}
				if (listener != null) {
					listener.reportValidatorStatus(count, reportList.size());
				}
			}
			for (ReportDevice rd : reportDevicelist) {
				Debug.p(Toolbox.getTimeString(rd.getLastTime()) + " Report: " + rd.getReportPath() + " Device: " +  rd.getDevicePath()) ;
			}
	
					
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<ReportDevice> list() {
		return reportDevicelist;
	}
	
	/**
	 * Takes the distinct union over all report objects, so a device reached through several
	 * objects is listed once for this report.
	 */
	public DBObjectList<Device> getDeviceList(Report report) {
		DBObjectList<Device> list = new DBObjectList<Device>();
		try {
			for (ReportObject o : report.reportObjects()) {
				list.addAllDistinct(getDeviceList(o));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * The first matching instanceof branch handles the object. A null object, or one of another
	 * type, gives an empty list.
	 */
	public DBObjectList<Device> getDeviceList(ReportObject reportObject) {
		DBObjectList<Device> list = new DBObjectList<Device>();
		try {
			DBObject o = reportObject.getDBObject();
			if (o != null) {
				if (o instanceof MeasurePos) {
					MeasurePos measurePos = (MeasurePos)o;
					list.addAllDistinct(getDeviceList(measurePos));
				}
				else 	if (o instanceof StructureDataSource) {
					StructureDataSource structureDataSource = (StructureDataSource)o;
					list.addAllDistinct(getDeviceList(structureDataSource));
				}
				else if (o instanceof Structure) {
					Structure structure = (Structure)o;
					list.addAllDistinct(getDeviceList(structure));
				}
				else 	if (o instanceof Device) {
					list.addDistinct((Device)o);
				}
				else 	if (o instanceof Channel) {
					list.addDistinct(((Channel)o).getDevice());
				}
			}	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	

	
	/**
	 * A data source's channel takes precedence over its source measure position. Source positions
	 * are followed recursively through chains of measure positions.
	 */
	public DBObjectList<Device> getDeviceList(MeasurePos measurePos) {
		DBObjectList<Device> list = new DBObjectList<Device>();
		try {
			for (MPDataSource m : measurePos.mpDataSources()) {
				if (m.getChannel() != null) {
					list.addDistinct(m.getChannel().getDevice());
				}
				else if (m.getSourceMeasurePos() != null) {
					list.addAllDistinct(getDeviceList(m.getSourceMeasurePos()));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * A channel wins over a measure position. If neither is set, the list is empty.
	 */
	public DBObjectList<Device> getDeviceList(StructureDataSource structureDataSource) {
		DBObjectList<Device> list = new DBObjectList<Device>();
		try {
			if (structureDataSource.getChannel() != null) {
				list.addDistinct(structureDataSource.getChannel().getDevice());
			}
			else if (structureDataSource.getMeasurePos() != null) {
				list.addAllDistinct(getDeviceList(structureDataSource.getMeasurePos()));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Distinct union of the devices from every data source of the structure.
	 */
	public DBObjectList<Device> getDeviceList(Structure structure) {
		DBObjectList<Device> list = new DBObjectList<Device>();
		try {
			for (StructureDataSource s : structure.structureDataSources()) {
				list.addAllDistinct(getDeviceList(s));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	

	/**
	 * Runs a check of all reports with a cutoff of one month before now.
	 */
	public static void main(String[] args) {
		Debug.init();
		try {
			DBFactory factory = TestFactory.getFactory();
			ReportValidator v = ReportValidator.getDefault(factory);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.add(Calendar.MONTH, -1);
			v.validate(ALL, c.getTimeInMillis());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ReportValidatorListener getListener() {
		return listener;
	}
	
	public void setListener(ReportValidatorListener listener) {
		this.listener = listener;
	}
	

}
