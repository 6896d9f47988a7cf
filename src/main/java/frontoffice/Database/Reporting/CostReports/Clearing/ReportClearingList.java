/*
 * Builds a consumption and cost list with one table per medium of each selected clearing point,
 * and writes the tables as HTML, Excel or CSV, either in one file or one file per table. Tables
 * are generated in the constructor, so execute and writeAllPrint only write what the inherited
 * tableList already holds. Each row is one data source of the medium, showing its summed
 * consumption over the report period, its unit, and a cost based on the contract's HT price at the
 * report end time. A result row holds the totals.
 */
package frontoffice.Database.Reporting.CostReports.Clearing;

import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Clearing.CPDataSource;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.DBObject;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

public class ReportClearingList extends BasicReport
{
	File dir = null;
	String dateFormat = "dd.MM.yyyy HH:mm";
	String fileDateFormat = "ddMMyyyyHHmmss";
	
	public ReportClearingList(Report report) throws Exception
	{
		super(report);
		// month, week or day
		if(report.getPeriod() == 2592000 || 
				report.getPeriod() == 604800 || 
				report.getPeriod() == 86400)
			dateFormat = "dd.MM.yyyy";
		checkDir(report);
		dir = new File(report.getDirName());
		// Tables are built here, once per instance, before any writer is called.
		generateTables();
	}
	
	public void execute()
	{
		if (report.oneFile())
			writeAll();
		else if (dir != null)
			executeDir();
	}
	
	@Override
	public void writeAllPrint(Writer fw)
	{
		// No generation happens here, since the constructor already filled tableList.
		writeAllHTML(fw);
	}
	
	public void generateTables()
	{
		try
		{
			ClearingPoint clearingPoint = null;
			// objectList is set here and later passed to checkWriteMail in executeDir. Every entry
			// is cast to ClearingPoint, so any other object raises a ClassCastException that ends
			// generation.
			objectList = report.userObjects();
			setMax(objectList.size());
			Iterator<DBObject> it = objectList.iterator();
			double price = 0;
			double sum = 0;
			double sumGes = 0;
			double priceGes = 0;
			double p = 0;
			int pos = 0;
			MyTable table = null;
			Contract contract = null;
			while (it.hasNext())
			{
				pos++;
				reportProgress(pos);

				clearingPoint = (ClearingPoint)it.next();
				for (Medium m : clearingPoint.mediums())
				{
					// A fresh table is created per medium, and its file-name object is the point
					// name, an underscore and the medium name.
					table = new MyTable();
					table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
					table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
					table.setShowSum(true);
					table.setShowFromTill(false);
					tableList.add(table);
					table.setNameObject(clearingPoint.getName() + "_" + m.getName());
					table.setHeaderText1(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()) + " - " +
							Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()) + 
								" "+ report.getName() + " f\u00fcr die Kostenstelle: " + clearingPoint.getName());
					table.setHeaderText2("");
					// The column order (name, consumption, unit, cost) matches the four values
					// each row sets below.
					table.addHeader("Name", 20);
					table.addHeader("Verbrauch", 15);
					table.addHeader("Einheit", 15);
					table.addHeader("Kosten", 15);
					MyRow myRow = null;
					int index = 0;
					// Totals and contract are reset per medium, so each table sums only its own
					// sources.
					p = 0;
					price = 0;
					sum = 0;
					sumGes = 0;
					priceGes = 0;
					contract = null;
					for (CPDataSource cp : clearingPoint.cpDataSources(m))
					{
						// The contract is taken at the report end time. A null contract raises an
						// exception at getPrice, and that exception ends generation for all
						// remaining points.
						contract = cp.getContract(report.getTillTime());
						sum = cp.getSum(report.getFromTime(), report.getTillTime());
						// price type 1 is HT
						p = contract.getPrice(1, report.getTillTime());
						if (p <= 0)
							p = contract.getPrice(1, report.getTillTime());
						// Cost is consumption times price: 150 units at 0.20 give 30.00. Both
						// values are also added to the table totals.
						price = sum * p;
						sumGes += sum;
						priceGes += price;
						// Rows are keyed by a running index, one per data source, in the order
						// cpDataSources returns them.
						myRow = table.getRow(index, 4);
						myRow.setValue(0, cp.getName());
						myRow.setValue(1, sum, 2);
						myRow.setValue(2, cp.getUnit());
						myRow.setValue(3, price, 2);
						index++;
					}
					// The result row has its label in column 0 and totals with two decimals in
					// columns 1 and 3, while column 2 stays empty. For example, sources of 100 and
					// 50 units at 0.20 give 150.00 and 30.00.
					table.setResult(0, "Ges.:");
					table.setResult(1, FOFormat.formatNumber(sumGes, 2));
					table.setResult(3, FOFormat.formatNumber(priceGes, 2));

				}
			}
		}
		catch (Exception ex)
		{
			// Errors are recorded through addError, and tables finished before the exception
			// remain.
			addError(this, ex);
			ex.printStackTrace();
		}
	}
	

	/**
	 * Writes all tables into one file whose extension follows the file type. An unknown type
	 * writes nothing and mails an empty list, and every exception is only printed.
	 */
	public void writeAll()
	{
		File file = null;
		if (report.getFileType() == Report.FILETYPE_HTML)
		{
			file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".html");
			try
			{
				OutputStreamWriter fw = Toolbox.getFileWriter(file);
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
	 * Writes one file per table, named after its point and medium. Types other than Excel and CSV
	 * produce HTML.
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
