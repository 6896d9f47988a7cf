/*
 * Pairs one report with one device and a timestamp, and builds slash-separated display paths for
 * both.
 */
package frontoffice.Database.Reporting.Validation;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Reporting.Report;

public class ReportDevice {
	
	Report report = null;
	Device device = null;
	/**
	 * Stays 0 until set; ReportValidator fills it with the device's last time stamp.
	 */
	long lastTime = 0;
	
	public ReportDevice(Report report, Device device) {
		this.report = report;
		this.device = device;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}


	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	
	
	/**
	 * Builds type/parent/group/name with at most two group levels, and checks the parent only when
	 * a group exists. Example: report "Daily" in group "North" under "Sites" of type "Objekte"
	 * gives "Objekte/Sites/North/Daily".
	 */
	public String getReportPath() {
		String ret = report.getName();
		if (getReport().getReportGroup() != null) {
			ret = getReport().getReportGroup().getName() + "/" + ret;
			if (getReport().getReportGroup().getParent() != null) {
				ret = getReport().getReportGroup().getParent().getName() + "/" + ret;
			}
		}
		ret = getReport().getReportType().getName() + "/" + ret;
		return ret;
	}
	
	/**
	 * Builds parent/location/name with no type prefix. With no location, the result is just the
	 * device name.
	 */
	public String getDevicePath() {
		String ret = device.getName();
		if (getDevice().getDeviceLocation() != null) {
			ret = getDevice().getDeviceLocation().getName() + "/" + ret;
			if (getDevice().getDeviceLocation().getParent() != null) {
				ret = getDevice().getDeviceLocation().getParent().getName() + "/" + ret;
			}
		}
		return ret;
	}

}
