/*
 * Builds one time-series cost table per selected clearing point and writes the tables as HTML,
 * Excel or CSV, either all in one file or one file per table, then passes the files to
 * checkWriteMail. The constructor reads the SHOW_SUM, SHOW_FROM_TILL and USE_START_PERIOD flags
 * and requires the report folder to exist. execute then runs generateTables, which fills the
 * inherited tableList, before writeAll or executeDir reads that list. Each row holds one time
 * stamp, with consumption and cost columns for every medium of the point. Each medium gets an
 * extra NT pair when any point has an HT/NT contract.
 */
package frontoffice.Database.Reporting.CostReports.Clearing;

import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Clearing.CPDataSource;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.HTNTValue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;

public class ReportClearing extends BasicReport
{
	File dir = null;
	/**
	 * Date pattern set by the constructor: date and time by default, and date only for the three
	 * period lengths tested there.
	 */
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * Pattern passed to report.getFileName, so each written file name carries a timestamp of this
	 * form.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";
	/**
	 * These flags are read in the constructor. showSum and showFromTill are copied onto every
	 * table, and useStartPeriod makes row times come from getDateBeforeLong of each value's time.
	 */
	boolean showSum = false;
	boolean showFromTill = false;
	boolean useStartPeriod = false;
	
	public ReportClearing(Report report) throws Exception
	{
		super(report);
		// month, week or day
		if(report.getPeriod() == 2592000 || 
				report.getPeriod() == 604800 || 
				report.getPeriod() == 86400)
			dateFormat = "dd.MM.yyyy";
		showSum = report.getParaBoolean("SHOW_SUM");
		showFromTill = report.getParaBoolean("SHOW_FROM_TILL");
		useStartPeriod = report.getParaBoolean("USE_START_PERIOD");
		// checkDir runs before the existence test, so the exception below is raised only when the
		// folder is still missing after it.
		checkDir(report);
		dir = new File(report.getDirName());
		if (!dir.exists())
			throw new Exception("Folder: " + report.getDirName() + " not exists");
	}
	
	public void execute()
	{
		// Tables must exist before either writer runs, since both read tableList.
		generateTables();
		if (report.oneFile())
			writeAll();
		else if (dir != null)
			executeDir();
	}
	
	@Override
	public void writeAllPrint(Writer fw)
	{
		// Printing builds the tables itself because the constructor does not.
		generateTables();
		writeAllHTML(fw);
	}
	
	public void generateTables()
	{
		try
		{
			MyTable table = null;
			ClearingPoint cp = null;
			long time = 0;
			Contract contract = null;
			boolean isHTNT = false;
			// isHTNT is computed over all points before any table is built. It becomes true if any
			// data source of any point has an HT/NT contract at the report start time, and it then
			// widens every table, not only that point's. The labeled continue skips the rest of a
			// point's sources once one matches.
			DBObjectList<ClearingPoint> cpList = report.userClearingPointObjects();
			// contract type 0 means HT/NT tariff
			nextClearingPoint:
				for (ClearingPoint c : cpList)
				{
					for (CPDataSource ds : c.cpDataSources())
					{
						contract = ds.getContract(report.getFromTime());
						if (contract != null && contract.getType() == Contract.TYPE_HTNT)
						{
							isHTNT = true;
							continue nextClearingPoint;
						}
					}
				}
			// The progress maximum is the number of points, and reportProgress is called once per
			// point.
			setMax(cpList.size());
			int pos = 0;
						
			for (ClearingPoint c : cpList)
			{
				pos++;
				reportProgress(pos);

				cp = c;
				table = new MyTable();
				table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
				table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
				table.setShowSum(showSum);
				table.setShowFromTill(showFromTill);
				tableList.add(table);
				table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
				table.setNameObject(cp.getName());
				table.setTitle("Report f\u00fcr die Kostenstelle: " + cp.getName());
				table.addHeader("Zeit", "Summe:");
				DBObjectList<Medium> mediumList = c.mediums();
				// Column 0 is the time, then each medium takes two columns (HT value, HT cost) or
				// four with HT/NT (HT value, HT cost, NT value, NT cost). For example, 3 media
				// give 7 columns, or 13 with HT/NT.
				int rowSize = 0;
				if (isHTNT)
					rowSize = mediumList.size() * 4 + 1;
				else
					rowSize = mediumList.size() * 2 + 1;
				MyRow myRow = null;
				// Position of the current medium, used below to compute its column offset.
				int mediumIndex = 0;
				for (Medium m : c.mediums())
				{
					// Kopfzeile erzeugen
					table.addHeaderSum(m.getName() + " [" + m.getUnit() + "] HT");
					table.addHeaderSum("Kosten [\u20ac]");
					if (isHTNT)
					{
						// NT headers are added only in HT/NT mode, matching the four-column layout
						// counted in rowSize.
						table.addHeaderSum(m.getName() + "[" + m.getUnit() + "] NT");
						table.addHeaderSum("Kosten [\u20ac]");
					}
					// Daten einfuegen
					for (HTNTValue htntValue : c.htntValues(m, report.getPeriod(), report.getFromTime(), report.getTillTime()))
					{
						if (useStartPeriod)
							time = getDateBeforeLong(htntValue.getTime());
						else
							time = htntValue.getTime();
						// The time value is the row key passed to getRow, so every medium writes
						// into the row for that time stamp.
						myRow = table.getRow(time, rowSize);
						// Only the first medium writes the date into column 0.
						if (mediumIndex == 0)
							myRow.setDate(0, time);
						if (isHTNT)
						{
							// With HT/NT, medium index 1 fills columns 5 to 8.
							myRow.setValue(mediumIndex * 4 + 1, htntValue.getValueHT());
							myRow.setValue(mediumIndex * 4 + 2, htntValue.getPriceHT());
							myRow.setValue(mediumIndex * 4 + 3, htntValue.getValueNT());
							myRow.setValue(mediumIndex * 4 + 4, htntValue.getPriceNT());
						}
						else
						{
							// Without HT/NT, medium index 1 fills columns 3 and 4, and NT values
							// are not written.
							myRow.setValue(mediumIndex * 2 + 1, htntValue.getValueHT());
							myRow.setValue(mediumIndex * 2 + 2, htntValue.getPriceHT());
						}
					}
					mediumIndex++;
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception ends table generation. Tables built so far stay in tableList, and the
			// error is recorded through addError.
			addError(this, ex);
			ex.printStackTrace();
		}
	}
	

	public void writeAll()
	{
		File file = null;
		// The file type picks the extension and the writer. For any other type no file is written,
		// and the mail step gets an empty list.
		if (report.getFileType() == Report.FILETYPE_HTML)
		{
			file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".html");
			try
			{
				FileWriter fw = new FileWriter(file);
				writeAllHTML(fw);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (report.getFileType() == Report.FILETYPE_EXCEL)
		{
			file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".xls");
			writeAllExcel(file);
		}
		else if (report.getFileType() == Report.FILETYPE_CSV)
		{
			file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".csv");
			writeAllCSV(file);
		}
		// Mail errors are only printed, so writeAll never throws.
		try
		{
			ArrayList<File> fileList = new ArrayList<File>();
			if (file != null)
				fileList.add(file);
			checkWriteMail(report, fileList);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Writes one file per table, named from the table's getNameForFile plus the timestamp pattern,
	 * and any type other than Excel or CSV falls back to HTML. All files then go to checkWriteMail
	 * together with objectList. An exception stops the loop and skips the mail step.
	 */
	public void executeDir()
	{
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();
		try
		{
			int pos = 0;
			setMax(tableList.size());
			for (MyTable table : tableList)
			{
				pos++;
				reportProgress(pos);
	
				if (report.getFileType() == Report.FILETYPE_EXCEL)
				{
					file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat) + ".xls");
					createFileEXCEL(file, table);
				}
				else if (report.getFileType() == Report.FILETYPE_CSV)
				{
					file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat) + ".csv");
					createFileCSV(file, table);
				}
				else
				{
					file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat) + ".html");
					createFileHTML(file, table);
				}
				if (file != null)
					fileList.add(file);
			}
			checkWriteMail(report, objectList, fileList);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
