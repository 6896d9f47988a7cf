/*
 * Builds an MBus status report: it collects every device of the MBus type whose status is not
 * inactive, across all device locations, sorts them, and fills one table with a row per device.
 * Each row holds the device's location path, name and connection text and, when statistics exist
 * for the report window, the first and last time, the status error count and the retry count.
 * generateTables must run before any writing step, because writeAll and executeDir only read the
 * tableList it appends to. Output is either one file of the configured type or one file per table,
 * and the written files are handed to checkWriteMail.
 */
package frontoffice.Database.Reporting.MBusStatus;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Communication.MBusStat;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ReportMBusStatus extends BasicReport {
	File dir = null;

	/**
	 * Default pattern includes the time of day; the constructor drops the time for day, week and
	 * month periods.
	 */
	String dateFormat = "dd.MM.yyyy HH:mm";

	/**
	 * Passed to report.getFileName, so each written file name carries a timestamp down to the
	 * second.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";

	WritableWorkbook workbook = null;

	WritableSheet sheet = null;

	boolean showSum = false;

	boolean showFromTill = false;

	public ReportMBusStatus(Report report) throws Exception {
		super(report);
		showSum = report.getParaBoolean("SHOW_SUM");
		showFromTill = report.getParaBoolean("SHOW_FROM_TILL");
		// month, week or day period in seconds
		if (report.getPeriod() == 2592000
				|| report.getPeriod() == 604800
				|| report.getPeriod() == 86400)
			dateFormat = "dd.MM.yyyy";

		// The report directory is checked before dir is built from its name.
		checkDir(report);
		dir = new File(report.getDirName());
	}

	/**
	 * Tables are generated first; with the one-file option everything goes into a single file,
	 * otherwise each table gets its own file.
	 */
	public void execute() {
		generateTables();
		if (report.oneFile()) {
			writeAll();
		} else if (dir != null) {
			executeDir();
		}
	}

	public void writeAllPrint(Writer fw) {
		generateTables();
		writeAllHTML(fw);
	}

	/**
	 * The extension follows the file type: .html, .xls or .csv under the report directory. For any
	 * other type no file is written and checkWriteMail receives an empty list. A write error is
	 * printed and the mail step still runs.
	 */
	public void writeAll() {
		File file = null;

		if (report.getFileType() == Report.FILETYPE_HTML) {
			file = new File(report.getDirName()
					+ System.getProperty("file.separator")
					+ report.getFileName(fileDateFormat) + ".html");
			OutputStreamWriter fw;
			try {
				fw = Toolbox.getFileWriter(file);
				writeAllHTML(fw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (report.getFileType() == Report.FILETYPE_EXCEL) {
			file = new File(report.getDirName()
					+ System.getProperty("file.separator")
					+ report.getFileName(fileDateFormat) + ".xls");
			writeAllExcel(file);
		} else if (report.getFileType() == Report.FILETYPE_CSV) {
			file = new File(report.getDirName()
					+ System.getProperty("file.separator")
					+ report.getFileName(fileDateFormat) + ".csv");
			writeAllCSV(file);
		}

		try {
			ArrayList<File> fileList = new ArrayList<File>();
			if (file != null)
				fileList.add(file);
			checkWriteMail(report, fileList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one file per table, named after the table's file name. Excel and CSV get their own
	 * writers, and every other type falls back to HTML. Progress runs from 1 to the number of
	 * tables. Because one catch wraps everything, any exception stops the loop and skips the mail
	 * step.
	 */
	public void executeDir() {
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();
		try {
			int pos = 0;
			setMax(tableList.size());
			Iterator<MyTable> it = tableList.iterator();
			MyTable table = null;
			while (it.hasNext()) {
				pos++;
				reportProgress(pos);
				table = it.next();

				if (report.getFileType() == Report.FILETYPE_EXCEL) {
					file = new File(report.getDirName()
							+ System.getProperty("file.separator")
							+ report.getFileName(table.getNameForFile(),
									fileDateFormat) + ".xls");
					createFileEXCEL(file, table);
				} else if (report.getFileType() == Report.FILETYPE_CSV) {
					file = new File(report.getDirName()
							+ System.getProperty("file.separator")
							+ report.getFileName(table.getNameForFile(),
									fileDateFormat) + ".csv");
					createFileCSV(file, table);
				} else {
					file = new File(report.getDirName()
							+ System.getProperty("file.separator")
							+ report.getFileName(table.getNameForFile(),
									fileDateFormat) + ".html");
					createFileHTML(file, table);
				}

				if (file != null)
					fileList.add(file);
			}
			checkWriteMail(report, objectList, fileList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Orders devices by location name, and by device name when the location names are equal; each
	 * name passes through Toolbox.nvl before compareTo. Being static synchronized, concurrent
	 * calls lock on the class.
	 */
	public static synchronized void sortByName(ArrayList<Device> list) {
		Comparator<Device> myComparator = new Comparator<Device>() {
			public int compare(Device o1, Device o2) {
				int result = 0;
				result = Toolbox.nvl(o1.getDeviceLocation().getName())
						.compareTo(Toolbox.nvl(o2.getDeviceLocation().getName()));
				if (result == 0) {
					result = Toolbox.nvl(o1.getName()).compareTo(
							Toolbox.nvl(o2.getName()));
				}
				return result;
			}
		};
		Collections.sort(list, myComparator);
	}

	/**
	 * Walks every device location and keeps devices of type TYPE_MSL4_MBUS whose status is not
	 * STATUS_INACTIVE. A failing add is printed and skipped; a failure while reading the locations
	 * returns the devices gathered so far, still sorted by sortByName.
	 */
	public DBObjectList<Device> deviceList() {
		DBObjectList<Device> list = new DBObjectList<Device>();
		try {
			for (DeviceLocation dl : report.getDBFactory()
					.allDeviceLocations()) {
				for (Device d : dl.devices()) {
					if (d.getType() == Device.TYPE_MSL4_MBUS
							&& d.getStatus() != Device.STATUS_INACTIVE) {
						try {
							list.add(d);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sortByName(list);
		return list;
	}

	/**
	 * Appends one more table to tableList on every call. The progress maximum is the device count,
	 * and rows are fetched with getRow(pos, rowSize), so the first device lands in row 1.
	 */
	public void generateTables() {
		try {
			Device device = null;
			DBObjectList<Device> list = deviceList();
			setMax(list.size());
			Iterator<Device> it = list.iterator();
			int pos = 0;
			MBusStat mBusStat = null;

			MyTable table = null;
			table = new MyTable();
			table.setShowSum(false);
			table.setNameForFile(report.getName());
			table.setNameObject("MBusStatus");

			table.setShowFromTill(showFromTill);
			tableList.add(table);
			table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
			table.setDateFrom(Toolbox.getTimeString(
					"dd.MM.yyyy HH:mm", report.getFromTime()));
			table.setDateTill(Toolbox.getTimeString(
					"dd.MM.yyyy HH:mm", report.getTillTime()));

			table.setTitle("MBus-Status");

			int index = 0;
			// Seven columns; rowSize is read from these headers, so the column indexes 0 to 6 used
			// for each row must follow this order.
			table.addHeader("Messort", "", 16);
			table.addHeader("Z\u00E4hler", "", 16);
			table.addHeader("Verbindung", "", 16);
			table.addHeader("Begin", "", 16);
			table.addHeader("Ende", "", 16);
			table.addHeader("Status-Fehler", "", 10);
			table.addHeader("Wiederholungen", "", 10);

			index = 0;
			int rowSize = table.getHeaderSize();
			MyRow myRow = null;

			String connection = null;
			while (it.hasNext()) {
				pos++;
				reportProgress(pos);
				device = it.next();
				connection = getConnection(device);

				// The statistics cover the report's from/till window.
				mBusStat = device.getMBusStat(report.getFromTime(),
						report.getTillTime());

				index = 0;
				myRow = table.getRow(pos, rowSize);
				myRow.setValue(index, device.getPath());
				index++;
				myRow.setValue(index, device.getName());
				index++;
				myRow.setValue(index, connection);
				index++;
				// Without a positive start time only location, device and connection are filled,
				// and the last four columns stay empty. Example: a device whose statistic has from
				// 0 gets a row with three values.
				if (mBusStat.getFrom() > 0) {
					myRow.setDate(index, mBusStat.getFrom());
					index++;
					myRow.setDate(index, mBusStat.getTill());
					index++;
					myRow.setValue(index, mBusStat.getStatusCount());
					index++;
					myRow.setValue(index, mBusStat.getRetryCount());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the connection text through Toolbox.nvl, or an empty string when reading it throws.
	 */
	public String getConnection(Device device) {
		String ret = "";
		try {
			ret = Toolbox.nvl(device.getDeviceConnection());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
