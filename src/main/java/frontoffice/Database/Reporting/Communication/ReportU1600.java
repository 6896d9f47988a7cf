/*
 * Builds an energy-consumption report for three meters. It picks them from the user's selected
 * devices, sums each needed channel over the report's from/till window, and writes the result as
 * an HTML table or as an Excel sheet. The constructor fixes the window, the two channel-name lists
 * and the output target. execute then loads the devices and either writes one HTML file directly
 * or goes through executeDir, which picks Excel or HTML by file type and passes the result to
 * checkWriteMail. writeAll and createFileEXCEL select devices the same way and pair channelList1
 * with channelList2 row by row, summing the pairs in three groups of eight. The workbook, sheet
 * and cf fields are set in createFileEXCEL and read by setText, so setText works only after that
 * setup.
 */
package frontoffice.Database.Reporting.Communication;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Service.JobException;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ReportU1600 extends BasicReport {

	/**
	 * Set only by initFile when the report asks for one file; execute takes the direct HTML path
	 * whenever this is non-null.
	 */
	File file = null;
	/**
	 * Output folder, non-null only when the report has a non-empty dir name; it is the fallback
	 * target in execute.
	 */
	File dir = null;
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * Timestamp pattern passed to report.getFileName for every generated file name.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";
	/**
	 * workbook, sheet and cf belong to the Excel path: createFileEXCEL creates them and setText
	 * writes through them.
	 */
	WritableWorkbook workbook = null;
	WritableSheet sheet = null;
	WritableCellFormat cf = null;

	/**
	 * Filled by execute and refreshed by every getObjectList call.
	 */
	DBObjectList<Device> objectList = null;

	/**
	 * from and till are the report window handed to every Channel.getSum call.
	 */
	long from = 0;
	long till = 0;

	/**
	 * Names looked up on the w1600 device; the entry at the same index in channelList2 is looked
	 * up on u1600, so both lists must stay the same length (24 each) for channelList2.get(i-1) to
	 * succeed.
	 */
	ArrayList<String> channelList1 = new ArrayList<String>();
	ArrayList<String> channelList2 = new ArrayList<String>();

	public ReportU1600(Report report) throws Exception {
		super(report);

		this.from = report.getFromTime();
		this.till = report.getTillTime();

		channelList1.add("L103w");
		channelList1.add("L103b");
		channelList1.add("L105");
		
		channelList1.add("L107");
		channelList1.add("L108");
		channelList1.add("L109");
		
		channelList1.add("L110");
		channelList1.add("L112");
		channelList1.add("L113");
		
		channelList1.add("L114");
		channelList1.add("L115");
		channelList1.add("L116");
		
		channelList1.add("L117");
		channelList1.add("L118");
		channelList1.add("L120");
		
		channelList1.add("L121");
		channelList1.add("L122");
		channelList1.add("L123");
		
		channelList1.add("L124");
		channelList1.add("L125");
		channelList1.add("L126");
		
		channelList1.add("L127");
		channelList1.add("L128");
		channelList1.add("L129");
		
		channelList2.add("L203w");
		channelList2.add("L203b");
		channelList2.add("L205");
		
		channelList2.add("L207");
		channelList2.add("L208");
		channelList2.add("L209");
		
		channelList2.add("L210");
		channelList2.add("L212");
		channelList2.add("L213");
		
		channelList2.add("L214");
		channelList2.add("L215");
		channelList2.add("L216");
		
		channelList2.add("L217");
		channelList2.add("L218");
		channelList2.add("L220");
		
		channelList2.add("L221");
		channelList2.add("L222");
		channelList2.add("L223");
		
		channelList2.add("L224");
		channelList2.add("L225");
		channelList2.add("L226");
		
		channelList2.add("L227");
		channelList2.add("L228");
		channelList2.add("L229");

		// month, week or day period (in seconds)
		if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400) {
			dateFormat = "dd.MM.yyyy";
		}

		// Without a non-empty dir name neither file nor dir is set, so execute loads devices and
		// then writes nothing.
		if (report.getDirName() != null && report.getDirName().length() > 0) {
			dir = new File(report.getDirName());
			if (!dir.exists()) {
				// A mkdirs failure is only printed; the second exists check turns a folder that
				// still doesn't exist into an exception.
				try {
					dir.mkdirs();
				} catch (Exception ex1) {
					ex1.printStackTrace();
				}
			}
			if (!dir.exists()) {
				throw new Exception("Folder: " + report.getDirName() + " not exists");
			}
			// The single-file name is computed here, so its timestamp is the construction time,
			// not the execution time.
			if (report.oneFile()) {
				initFile();
			}
		}
	}

	private void initFile() {
		// Path is dir + platform separator + report.getFileName(fileDateFormat) + ".html".
		file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".html");
	}

	public void execute() throws Exception {
		OutputStreamWriter fw = null;

		try {
			objectList = report.userDeviceObjects();
			// An empty selection stops the job with a JobException; the other failures are printed
			// and rethrown unchanged.
			if (objectList.size() == 0) {
				throw new JobException("no device selected");
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (DBException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		}

		// The one-file target takes precedence over the folder. writeAll closes fw itself on
		// success.
		if (file != null) {
			try {
				fw = Toolbox.getFileWriter(file);
			} catch (IOException ex1) {
				ex1.printStackTrace();
				throw ex1;
			}
			writeAll(fw);
		} else if (dir != null) {
			executeDir();
		}

	}

	@Override
	public void writeAllPrint(Writer fw) {
		writeAll(fw);
	}

	/**
	 * Re-queries the device list on every call; on failure it prints the error and returns the
	 * previous objectList, which may still be null.
	 */
	public DBObjectList<Device> getObjectList() {
		try {
			objectList = report.userDeviceObjects();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return objectList;
	}

	/**
	 * All three meters must be found; if one is missing, its later getName call throws, the catch
	 * at the end only prints it, and the output stops partway. Progress is reported as 1 after
	 * selection, 2 at the end, then max.
	 */
	public void writeAll(Writer fw) {
		try {

			fw.write("<HTML><BODY>\r\n");
			fw.write("<TABLE BORDER=1>\r\n");
			setMax(getObjectList().size());
			int pos = 0;
			Device u1601 = null;
			Device w1600 = null;
			Device u1600 = null;
			// take the first matching device for each meter
			for (Device device : objectList) {
				if (u1601 == null && (device.channels().size() == 4 || device.getName().equalsIgnoreCase("u1601") || device.getShortName().equalsIgnoreCase("u1601"))) {
					u1601 = device;
				} else if (w1600 == null && (device.getName().equalsIgnoreCase("w1600") || device.getShortName().equalsIgnoreCase("w1600"))) {
					w1600 = device;
				} else if (u1600 == null && (device.getName().equalsIgnoreCase("u1600") || device.getShortName().equalsIgnoreCase("u1600"))) {
					u1600 = device;
				}
			}
			pos++;
			reportProgress(pos);

			fw.write("<TABLE BORDER=1>\r\n");

			// 2592000 s is the 30-day period, shown as month name and year; any other period shows
			// from - till.
			if (report.getPeriod() == 2592000) {
				fw.write("<TR><TD>" + Toolbox.getTimeString("MMMMM", from) + "</TD><TD>" + Toolbox.getTimeString("yyyy", from) + "</TD><TD> </TD></TR>\r\n");
			}
			else {
				fw.write("<TR><TD>" + Toolbox.getTimeString("dd.MM.yyyy HH:mm", from) + "</TD><TD> -</TD><TD>" + Toolbox.getTimeString("dd.MM.yyyy HH:mm", till) + "</TD></TR>\r\n");
			}
			fw.write("<TR><TD> </TD><TD> </TD></TR>\r\n");
			// The total counts only u1601 channels whose names start with "W"; see getSumU1601.
			fw.write("<TR><TD>Gesammt:</TD><TD>" + FOFormat.formatNumber(getSumU1601(u1601), 0) + "</TD><TD>kWh </TD></TR>\r\n");
			fw.write("<TR><TD> </TD><TD> </TD><TD> </TD></TR>\r\n");
			fw.write("<TR><TD> </TD><TD> </TD><TD> </TD></TR>\r\n");
			fw.write("<TR><TD>E:" + u1601.getName() + "</TD><TD> </TD><TD> </TD></TR>\r\n");
			for (Channel channel : u1601.channels()) {
				// This value is written unformatted, unlike the zero-decimal values elsewhere.
				fw.write("<TR><TD>" + channel.getName() + "+ </TD><TD>" + channel.getSum(from, till) + "</TD><TD>kWh</TD></TR>\r\n");
			}
			fw.write("</TABLE>\r\n");

			fw.write("<TABLE BORDER=1>\r\n");
			fw.write("<TR><TD>E1:" + w1600.getName() + "</TD><TD> </TD><TD> </TD><TD> </TD><TD>E2:" + u1600.getName() + "</TD></TR>");
			Channel channel = null;
			double sum1_8_1 = 0;
			double sum1_8_2 = 0;
			double sum9_16_1 = 0;
			double sum9_16_2 = 0;
			double sum17_24_1 = 0;
			double sum17_24_2 = 0;
			double v1 = 0;
			double v2 = 0;
			int i = 0;
			// i is a 1-based row counter that pairs channelList1[i-1] with channelList2[i-1].
			for (String name: channelList1) {
				i++;
				fw.write("<TR>");
				channel = w1600.getChannel(name);
				v1 = channel.getSum(from, till);
				fw.write("<TD>" + channel.getName() + "</TD><TD>" +FOFormat.formatNumber(v1, 0) + "</TD>");
				fw.write("<TD>kWh</TD></TD><TD></TD>");
				name = channelList2.get(i-1);
				channel = u1600.getChannel(name);
				v2 = channel.getSum(from, till);
				fw.write("<TD>" + channel.getName() + "</TD><TD>" +FOFormat.formatNumber(v2, 0) + "</TD>");
				fw.write("<TD>kWh</TD></TD>");
				fw.write("</TR>\r\n");
				// Groups are i 1–8, 9–16 and 17–24. For example, L112 is the 8th name and goes
				// into the first sum, while L113, the 9th, starts the second. Entries beyond 24
				// would still be printed but not summed.
				if (i <= 8) {
					sum1_8_1 = sum1_8_1 + v1;
					sum1_8_2 = sum1_8_2 + v2;
				} else if (i <= 16) {
					sum9_16_1 = sum9_16_1 + v1;
					sum9_16_2 = sum9_16_2 + v2;
				} else if (i <= 24) {
					sum17_24_1 = sum17_24_1 + v1;
					sum17_24_2 = sum17_24_2 + v2;
				}
			}
			fw.write("<TR><TD>Summe1-8</TD><TD>" + FOFormat.formatNumber(sum1_8_1, 0) + "</TD><TD>kWh</TD><TD> </TD>");
			fw.write("<TD>Summe1-8</TD><TD>" + FOFormat.formatNumber(sum1_8_2, 0) + "</TD><TD>kWh</TD></TR>\r\n");
			fw.write("<TR><TD>Summe9-16</TD><TD>" + FOFormat.formatNumber(sum9_16_1, 0) + "</TD><TD>kWh</TD><TD> </TD>");
			fw.write("<TD>Summe9-16</TD><TD>" + FOFormat.formatNumber(sum9_16_2, 0) + "</TD><TD>kWh</TD></TR>\r\n");
			fw.write("<TR><TD>Summe17-24</TD><TD>" + FOFormat.formatNumber(sum17_24_1, 0) + "</TD><TD>kWh</TD><TD> </TD>");
			fw.write("<TD>Summe17-24</TD><TD>" + FOFormat.formatNumber(sum17_24_2, 0) + "</TD><TD>kWh</TD></TR>\r\n");
			fw.write("</TABLE>\r\n");


			fw.write("</BODY></HTML>\r\n");
			pos++;
			reportProgress(pos);
			// Forces progress to completion no matter how many steps were counted.
			reportProgress(max);
			// Closes the writer it was given, so callers hand over ownership of fw.
			fw.close();
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
	}

	/**
	 * Adds getSum over the window for channels whose names start with an uppercase "W" (a
	 * case-sensitive check). Example: channels W1=10, W2=5 and B1=7 give 15; with no match the
	 * result is 0. device must be non-null.
	 */
	public double getSumU1601(Device device) throws Exception {
		double ret = 0;
		for (Channel channel : device.channels()) {
			if (channel.getName().startsWith("W")) {
				ret = ret + channel.getSum(from, till);
			}
		}
		return ret;
	}

	public void executeDir() {
		// This local shadows the file field, so the one-file target is untouched.
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();
		try {
			int pos = 0;
			pos++;
			reportProgress(pos);

			// 2 = Excel, 0 = HTML
			if (report.getFileType() == Report.FILETYPE_EXCEL) {
				file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".xls");
				createFileEXCEL(file);
			} else if (report.getFileType() == Report.FILETYPE_HTML) {
				file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".html");
				createFileHTML(file);
			}
			// Only files that exist are passed on; createFileEXCEL deletes its file on failure, so
			// a failed sheet is not attached.
			if (file != null && file.exists()) {
				fileList.add(file);
			}
			checkWriteMail(report, this.objectList, fileList);

		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
	}

	/**
	 * writeAll closes the writer, so nothing is left open here on success.
	 */
	public void createFileHTML(File file) {
		try {
			OutputStreamWriter fw = Toolbox.getFileWriter(file);
			writeAll(fw);

		} catch (Exception exe) {
			exe.printStackTrace();
		}

	}

	public void createFileEXCEL(File file) {
		boolean failed = false;
		try {
			setMax(getObjectList().size());
			int pos = 0;
			Device u1601 = null;
			Device w1600 = null;
			Device u1600 = null;
			// take the first matching device for each meter
			for (Device device: objectList) {
				if (u1601 == null && (device.channels().size() == 4 || device.getName().equalsIgnoreCase("u1601") || device.getShortName().equalsIgnoreCase("u1601"))) {
					u1601 = device;
				} else if (w1600 == null && (device.getName().equalsIgnoreCase("w1600") || device.getShortName().equalsIgnoreCase("w1600"))) {
					w1600 = device;
				} else if (u1600 == null && (device.getName().equalsIgnoreCase("u1600") || device.getShortName().equalsIgnoreCase("u1600"))) {
					u1600 = device;
				}
			}
			pos++;
			reportProgress(pos);


			workbook = Workbook.createWorkbook(file);
			// The sheet is named after the current date, not the report window.
			sheet = workbook.createSheet(getValidSheetName(Toolbox.getCurrentTimeString("dd.MM.yyyy")), 0);

			WritableFont wf = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD);
			cf = new WritableCellFormat(wf);
			cf.setWrap(false);
			Label l = null;
			int row = 0;
			int col = 0;

			// Row 0 holds the period header, in month/year form for the 30-day period and von/bis
			// form otherwise.
			if (report.getPeriod() == 2592000) {
				setText(col++,row,Toolbox.getTimeString("MMMMM", from));
				setText(col,row,Toolbox.getTimeString("yyyy", from));
			}
			else {
				setText(col++,row,"von:");
				setText(col++,row,Toolbox.getTimeString("dd.MM.yyyy HH:mm", from));
				setText(col++,row,"bis");
				setText(col++,row,Toolbox.getTimeString("dd.MM.yyyy HH:mm", till));
			}

			// The total goes on row 2 and the u1601 label on row 5, followed by its channels from
			// row 6.
			row = row + 2;
			col = 0;
			setText(col++,row,"Gesammt:");
			setText(col++,row,getSumU1601(u1601));
			setText(col++,row,"kWh");

			row = row + 3;
			col = 0;
			if (u1601.getName().equalsIgnoreCase(u1601.getShortName())) {
				setText(col++,row,"E:" + u1601.getName());
			}
			else {
				setText(col++,row,"E:" + u1601.getName() + "/" + u1601.getShortName());
			}
			row = row + 1;

			int i = 0;
			// row is not advanced inside this loop; each channel lands on row + i, so four
			// channels fill rows 6–9.
			for (Channel channel : u1601.channels()) {
				col = 0;
				setText(col++,row + i,channel.getName());
				setText(col++,row + i,channel.getSum(from, till));
				setText(col++,row + i,"kWh");
				i++;
			}

			// W1600

			i = 0;
			// From row 6, +4 gives row 10 for the E1/E2 header, directly below four u1601
			// channels.
			row = row + 4;
			col = 0;
			if (w1600.getName().equalsIgnoreCase(w1600.getShortName())) {
				setText(col++,row,"E1:" + w1600.getName());
			}
			else {
				setText(col++,row,"E1:" + w1600.getName() + "/" + w1600.getShortName());
			}
			// Moves E2 to column 4, matching the u1600 columns 4–6 used for the channel pairs
			// below.
			col = col + 3;
			if (u1600.getName().equalsIgnoreCase(u1600.getShortName())) {
				setText(col++,row,"E2:" + u1600.getName());
			}
			else {
				setText(col++,row,"E2:" + u1600.getName() + "/" + u1600.getShortName());
			}
			// Pair rows are row + i with i from 1 to 24, so rows 12–35.
			row = row + 1;
			Channel channel = null;
			double sum1_8_1 = 0;
			double sum1_8_2 = 0;
			double sum9_16_1 = 0;
			double sum9_16_2 = 0;
			double sum17_24_1 = 0;
			double sum17_24_2 = 0;
			double v1 = 0;
			double v2 = 0;
			i = 0;
			for (String name: channelList1) {
				i++;
				
				channel = w1600.getChannel(name);
				v1 = channel.getSum(from, till);
				col = 0;
				setText(col++,row + i,channel.getName());
				setText(col++,row + i,FOFormat.formatNumber(v1, 0));
				setText(col++,row + i,"kWh");
				
				name = channelList2.get(i-1);
				channel = u1600.getChannel(name);
				v2 = channel.getSum(from, till);
				// Skips column 3 as a gap, so the u1600 entries start at column 4.
				col = col + 1;
				setText(col++,row + i,channel.getName());
				setText(col++,row + i,FOFormat.formatNumber(v2, 0));
				setText(col++,row + i,"kWh");
				
				if (i <= 8) {
					sum1_8_1 = sum1_8_1 + v1;
					sum1_8_2 = sum1_8_2 + v2;
				} else if (i <= 16) {
					sum9_16_1 = sum9_16_1 + v1;
					sum9_16_2 = sum9_16_2 + v2;
				} else if (i <= 24) {
					sum17_24_1 = sum17_24_1 + v1;
					sum17_24_2 = sum17_24_2 + v2;
				}

			}
			// 11 + 25 = 36, the row just after the last pair on row 35; the three sums fill rows
			// 36–38.
			row = row + 25;
			col = 0;
			setText(col++,row,"Summe1-8");
			setText(col++,row,FOFormat.formatNumber(sum1_8_1, 0));
			setText(col++,row,"kWh");
			col = col + 1;
			setText(col++,row,"Summe1-8");
			setText(col++,row,FOFormat.formatNumber(sum1_8_2, 0));
			setText(col++,row,"kWh");

			row = row + 1;
			col = 0;
			setText(col++,row,"Summe9-16");
			setText(col++,row,FOFormat.formatNumber(sum9_16_1, 0));
			setText(col++,row,"kWh");
			col = col + 1;
			setText(col++,row,"Summe9-16");
			setText(col++,row,FOFormat.formatNumber(sum9_16_2, 0));
			setText(col++,row,"kWh");

			row = row + 1;
			col = 0;
			setText(col++,row,"Summe17-24");
			setText(col++,row,FOFormat.formatNumber(sum17_24_1, 0));
			setText(col++,row,"kWh");
			col = col + 1;
			setText(col++,row,"Summe17-24");
			setText(col++,row,FOFormat.formatNumber(sum17_24_2, 0));
			setText(col++,row,"kWh");


		}
		catch (Exception ex) {
			ex.printStackTrace();
			failed = true;
		}
		finally {
			// Runs even after a failure, so the workbook is written and closed either way. Any
			// error sets failed, and the partial file is then deleted.
			reportProgress(max);
			try {
				workbook.write();
			} catch (Exception ex3) {
				ex3.printStackTrace();
				failed = true;
			}

			try {
				workbook.close();
			} catch (Exception ex4) {
				ex4.printStackTrace();
				failed = true;
			}
			if (failed) {
				file.delete();
			}
		}
	}

	/**
	 * Formats with zero decimals and stores the result as a text label, not as a numeric cell.
	 */
	public void setText(int col, int row, double v) {
		setText(col, row, FOFormat.formatNumber(v, 0));
	}

	/**
	 * Requires sheet and cf from createFileEXCEL. A failed addCell is only printed, so that cell
	 * is skipped and the caller carries on.
	 */
	public void setText(int col, int row, String text) {
		Label l = new Label(col, row, text, cf);
		try {
			sheet.addCell(l);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

}
