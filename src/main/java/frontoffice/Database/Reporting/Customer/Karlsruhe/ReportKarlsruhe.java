/*
 * Builds consumption and meter-reading tables for a report's selected structures, writes them as
 * HTML, Excel or CSV, then passes the files to the mail step. The constructor reads the external
 * and internal unit prices and the report type from the report parameters. generateTables then
 * picks one of three table builders by that type, and each builder adds its tables to the
 * inherited tableList. execute, writeAllPrint and executeDir render that list, so generateTables
 * must run first. The list is never cleared here, so a second run adds further tables.
 */
package frontoffice.Database.Reporting.Customer.Karlsruhe;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ReportKarlsruhe extends BasicReport {

	public static final String SHOW_FROM_TILL = "SHOW_FROM_TILL";

	/**
	 * Parameter keys for the two unit prices that each consumption row multiplies into its
	 * external and internal total cost columns.
	 */
	public static final String PRICE_EXTERN = "PRICE_EXTERN";
	public static final String PRICE_INTERN = "PRICE_INTERN";

	/**
	 * Parameter key whose integer value selects the builder in generateTables; any value other
	 * than the two non-default constants below falls back to the per-structure builder.
	 */
	public static final String REPORT_TYPE = "REPORT_TYPE";

	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_OHNE_TAB = 1;
	public static final int TYPE_ZAEHLER = 2;

	File dir = null;

	
	/**
	 * The constructor shortens this pattern to date only for the three listed periods; the table
	 * builders format the from and till cells with their own literal patterns, not with this
	 * field.
	 */
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * Passed to report.getFileName, so each output file name carries a timestamp down to the
	 * second.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";

	WritableWorkbook workbook = null;
	WritableSheet sheet = null;
	boolean showFromTill = false;
	
	double priceExtern = 0;
	double priceIntern = 0;

	int type = TYPE_DEFAULT;
	
	public ReportKarlsruhe(Report report) throws Exception {
		super(report);
		// Always enabled, so every table built below shows its from and till dates.
		showFromTill = true; // auf true setzen, fuer Datum Von Bis	

		priceExtern = this.report.getParaDouble(PRICE_EXTERN);
		priceIntern = this.report.getParaDouble(PRICE_INTERN);
		type = this.report.getParaInt(REPORT_TYPE);

		// Monat, Woche, Tag
		if ((report.getPeriod() == 2592000)
				|| (report.getPeriod() == 604800)
				|| (report.getPeriod() == 86400)) {
			this.dateFormat = "dd.MM.yyyy";
		}

		checkDir(report);

		dir = new File(report.getDirName());
	}

	public void execute() {
		generateTables();
		writeAll();
	}

	/**
	 * Renders to the caller's writer as HTML whatever the report's file type is, and neither
	 * creates a file nor triggers mail.
	 */
	public void writeAllPrint(Writer fw) {
		generateTables();
		writeAllHTML(fw);
	}

	/**
	 * Writes all tables into one file whose extension follows the report's file type. An
	 * unrecognised file type leaves file null, so the mail step gets an empty list. Exceptions
	 * from writing or mailing are printed, not thrown, so callers see no failure.
	 */
	public void writeAll() {
		File file = null;
		// 0 = HTML, 2 = Excel, 1 = CSV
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
			if (file != null) {
				fileList.add(file);
			}
			checkWriteMail(report, fileList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one file per table instead of one combined file, naming each after
	 * table.getNameForFile. Unlike writeAll, any type other than Excel or CSV falls back to HTML.
	 * It needs tableList filled beforehand; the mail call also receives objectList.
	 */
	public void executeDir() {
		File file = null;
		MyTable table = null;
		ArrayList<File> fileList = new ArrayList<File>();
		try {
			int pos = 0;
			setMax(tableList.size());

			Iterator<MyTable> it = tableList.iterator();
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
				if (file != null) {
					fileList.add(file);
				}
			}
			checkWriteMail(report, objectList, fileList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

		
	/**
	 * TYPE_ZAEHLER yields one meter-reading table, TYPE_OHNE_TAB one consumption table covering
	 * all structures, and any other value one consumption table per structure.
	 */
	public void generateTables() {
		if (type == TYPE_ZAEHLER) {
			generateMeterTables();
		} else if (type == TYPE_OHNE_TAB) {
			generateConsumtionTables();
		} else {
			generateTableOrginal();
		}
	}
		
	
	/**
	 * Creates one table per selected structure, titled and file-named after it, so executeDir
	 * yields one file per structure. Each valid source becomes a row: parent or own name,
	 * structure name, source name, the period sum, and both prices with their totals. Every user
	 * object must be a Structure, or the cast throws. Any exception ends the loop, is recorded
	 * with addError, and leaves the tables built so far in tableList.
	 */
	public void generateTableOrginal() {
		try {
			Structure structure = null;
			objectList = report.userObjects();
			setMax(objectList.size());

			Iterator<DBObject> it = objectList.iterator();
			int pos = 0;

			MyTable table = null;

			double consumption = 0;
			int rowSize = 0;
			double gesExtern = 0;
			double gesIntern = 0;
			
			int index = 0;
			long row = 0;

			MyRow myRow = null;

			while (it.hasNext()) {
				pos++;
				reportProgress(pos);
				structure = (Structure) it.next();

				table = new MyTable();
				table.setShowSum(false);
				table.setShowFromTill(showFromTill);

				// The table is listed before its rows are filled, so a structure with no valid
				// source still yields a table with headers only.
				tableList.add(table);

				// add valid date als string
				table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
				table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report
						.getFromTime()));
				table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report
						.getTillTime()));
				table.setNameObject(structure.getName());
				table.setNameForFile(structure.getName());

				table.setTitle("Report für das Object: " + structure.getName());

				table.addHeader("Objekt", "", 20);
				table.addHeader("Ort", "", 20);
				table.addHeader("Zählernr", "", 10);

				table.addHeader("Verbrauch [kWh]", "");
				table.addHeader("ext. Preis [€]", "");
				table.addHeader("ges. Preis ext. [€]", "");
				table.addHeader("int. Preis [€]", "");
				table.addHeader("ges. Preis int. [€]", "");

				// Row width equals the eight headers above; row indices restart at 0 for each new
				// table.
				rowSize = table.getHeaderSize();
				myRow = null;
				consumption = 0;
				row = 0;
				gesExtern = 0;
				gesIntern = 0;

				Iterator<StructureDataSource> it2 = structure
						.structureDataSources().iterator();
				StructureDataSource source = null;
				while (it2.hasNext()) {
					source = it2
							.next();
					if (isValid(source)) {
						consumption = source.getSum(report
								.getFromTime(), report.getTillTime());
						// A negative sum such as -5 is reported as 0, so both totals are computed
						// from zero; a sum of 120 at priceExtern 0.25 gives an external total of
						// 30.
						if(consumption<0)
							consumption=0;
											
						gesExtern = consumption*priceExtern;
						gesIntern = consumption*priceIntern;
						
						index = 0;
						myRow = table.getRow(row++, rowSize);

						// A top-level structure has no parent, so its own name fills the first
						// column as well as the second.
						if (structure.getParent() != null)
							myRow.setValue(index++, structure.getParent()
									.getName());
						else
							myRow.setValue(index++, structure.getName());

						myRow.setValue(index++, structure.getName());

						if (source.getChannel() != null) {
							myRow.setValue(index++, source.getName());
						} else {
							myRow.setValue(index++, source.getName());
						}

						myRow.setValue(index++, consumption);
						
						myRow.setValue(index++, priceExtern);
						myRow.setValue(index++, gesExtern);
						
						myRow.setValue(index++, priceIntern);
						myRow.setValue(index++, gesIntern);
					}
				}
			}
		} catch (Exception ex) {
			addError(this, ex);
			ex.printStackTrace();
		}
	}


		
	/**
	 * für jeden Zähler einen Eintrag
	 */
		public void generateMeterTables() {
			try {
				Structure structure = null;
				objectList = report.userObjects();
				setMax(objectList.size());

				Iterator<DBObject> it = objectList.iterator();
				int pos = 0;
				Channel channel = null;

				MyTable table = null;
				double consumption = 0;
				int rowSize = 0;
				
				int index = 0;
				long row = 0;

				MyRow myRow = null;
				TimeValue meterCount1 = null;
				TimeValue meterCount2 = null;

				String errorText = null;
				double sum = 0;
				
				long myFrom = 0;
				long myTill = 0;				

				{
					table = new MyTable();
					table.setShowSum(false);
					table.setShowFromTill(showFromTill);

					tableList.add(table);

					// add valid date als string
					table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
					table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report
							.getFromTime()));
					table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report
							.getTillTime()));
					table.setNameObject(report.getName());
					table.setNameForFile(report.getName());

					table.setTitle("Zählerstand: ");

					table.addHeader("Objekt", "", 20);
					table.addHeader("Kanal", "", 30);

					table.addHeader("Zeit 1", "", 20);
					table.addHeader("Zählerstand 1", "", 20);
					table.addHeader("Zeit 2", "", 20);
					table.addHeader("Zählerstand 2", "", 20);
					table.addHeader("Verbrauch", "");
					table.addHeader("Einheit", "");

					rowSize = table.getHeaderSize();
					myRow = null;
					consumption = 0;

					Iterator<StructureDataSource> it2 = null;
					StructureDataSource source = null;
					
					// leere erste Zeile
					myRow = table.getRow(row++, rowSize);
					myRow.setValue(0, "");
					
					
					while (it.hasNext()) {
						pos++;
						reportProgress(pos);
						structure = (Structure) it.next();

						it2 = structure.structureDataSources().iterator();					
						while (it2.hasNext()) {
							source = it2.next();
							errorText = "";
							if (isValid(source)) {
								myFrom = report.getFromTime();
								myTill = report.getTillTime();
								

								channel = source.getChannel();
								
								Debug.p("source:"+source.getName());
								// echter Zähler
								if (channel != null) {
									// Readings are requested for exactly the report's from and
									// till times. The row then shows each reading's own timestamp,
									// not the requested bounds.
									meterCount1 = channel.getMeterCount(myFrom);									
									meterCount2 = channel.getMeterCount(myTill);
									if (meterCount1!=null && meterCount2!=null) {
										Debug.p("channel:"+channel.getName()+" "+source.getName());										
										if (meterCount1.getCorrectedValue()>meterCount2.getCorrectedValue()) {
											// errorText is reset for each source, so the message
											// names only this source; consumption is not
											// recomputed in this case and the cell below shows the
											// text instead.
											errorText += "Fehler: "+source.getName()+" "+Toolbox.getTimeString(myFrom)+" - "+Toolbox.getTimeString(myTill)+" Ungültiger Zählerstand\r\n";
										}
										else {
											consumption = meterCount2.getCorrectedValue() - meterCount1.getCorrectedValue();
										}								
										
										index = 0;
										myRow = table.getRow(row++, rowSize);
								
										myRow.setValue(index++, structure.getName());
										// Source
										myRow.setValue(index++, source.getName());
										
										// Zeit 1
										myRow.setValue(index++, new Date(meterCount1.getTime()));
										// Wert 1
										myRow.setValue(index++, meterCount1.getCorrectedValue());
																					
										// Zeit 2
										myRow.setValue(index++, new Date(meterCount2.getTime()));
										// Wert 2
										myRow.setValue(index++, meterCount2.getCorrectedValue());
										
										// Verbrauch
										if (errorText.length()>0){
											myRow.setValue(index++, errorText);
										}
										else {
											myRow.setValue(index++, consumption);
										}	
										
										// Einheit
										myRow.setValue(index++, source.getUnit());									
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				addError(this, ex);
				ex.printStackTrace();
			}
		}
		
	
	/**
	 * für jeden Zähler einen Eintrag
	 */
	
	public void generateConsumtionTables() {
		try {
			Structure structure = null;
			objectList = report.userObjects();
			setMax(objectList.size());

			Iterator<DBObject> it = objectList.iterator();
			int pos = 0;
			Channel channel = null;

			MyTable table = null;
			double consumption = 0;
			int rowSize = 0;
			
			int index = 0;
			long row = 0;

			MyRow myRow = null;

			String errorText = null;
			double sum = 0;
			
			long myFrom = 0;
			long myTill = 0;				

			{
				table = new MyTable();
				table.setShowSum(false);
				table.setShowFromTill(showFromTill);

				tableList.add(table);

				// add valid date als string
				table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
				table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report
						.getFromTime()));
				table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report
						.getTillTime()));
				table.setNameObject(report.getName());
				table.setNameForFile(report.getName());

				table.setTitle("Verbrauch: ");

				table.addHeader("Objekt", "", 20);
				table.addHeader("Ort", "", 20);
				table.addHeader("Zählernr", "", 20);

				table.addHeader("Verbrauch [kWh]", "");
				table.addHeader("ext. Preis [€]", "");
				table.addHeader("ges. Preis ext. [€]", "");
				table.addHeader("int. Preis [€]", "");
				table.addHeader("ges. Preis int. [€]", "");

				rowSize = table.getHeaderSize();
				myRow = null;
				consumption = 0;

				Iterator<StructureDataSource> it2 = null;
				StructureDataSource source = null;
				
				// leere erste Zeile
				myRow = table.getRow(row++, rowSize);
				myRow.setValue(0, "");
				
				double gesExtern = 0;
				double gesIntern = 0;
				
				while (it.hasNext()) {
					pos++;
					reportProgress(pos);
					structure = (Structure) it.next();

					it2 = structure.structureDataSources().iterator();					
					while (it2.hasNext()) {
						source = it2.next();
						errorText = "";
						if (isValidConsumption(source)) {
							myFrom = report.getFromTime();
							myTill = report.getTillTime();
							

							channel = source.getChannel();
							
							Debug.p("source:"+source.getName());
							
							// echter Zähler
							if (channel != null) {
								Debug.p("channel:"+channel.getName()+" "+source.getName());		
								consumption = source.getSum(myFrom, myTill);
								
								index = 0;
								myRow = table.getRow(row++, rowSize);
						
								if (structure.getParent() != null)
									myRow.setValue(index++, structure.getParent().getName());
								else
									myRow.setValue(index++, structure.getName());
								myRow.setValue(index++, structure.getName());
								// Source
								myRow.setValue(index++, source.getName());
								
								// Verbrauch
								if (errorText.length()>0){
									myRow.setValue(index++, errorText);
									gesExtern = 0;
									gesIntern = 0;
								}
								else {
									myRow.setValue(index++, consumption);
									
									// Totals are consumption times unit price, e.g. 80 kWh at
									// priceIntern 0.2 gives an internal total of 16.
									gesExtern = consumption*priceExtern;
									gesIntern = consumption*priceIntern;
								}	
												
								myRow.setValue(index++, priceExtern);
								myRow.setValue(index++, gesExtern);
								myRow.setValue(index++, priceIntern);
								myRow.setValue(index++, gesIntern);									
							}
							
						}					
					}
				}

			}
		} catch (Exception ex) {
			addError(this, ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Rejects first any source whose name starts with "Zähler" or "Summe", even one with a
	 * channel; the prefix checks are case-sensitive. Otherwise it applies the same test as
	 * isValid.
	 */
	public boolean isValidConsumption(StructureDataSource source){
		boolean ret=false;
		if (source.getName().startsWith("Zähler") || source.getName().startsWith("Summe")){
			ret=false;
		}
		else if (source.getChannel() != null) {
			ret = true;
		} else if (source.getMeasurePos() != null && (! source.getName().startsWith("Differenz"))) {
			ret=true;
		}
		return ret;
	}

	
	/**
	 * Accepts a source that has a channel, or one without a channel that has a measure position
	 * and whose name does not start with "Differenz"; the builders skip every other source.
	 */
	public boolean isValid(StructureDataSource source){
		boolean ret=false;
		if (source.getChannel() != null) {
			ret = true;
		} else if (source.getMeasurePos() != null && (! source.getName().startsWith("Differenz"))) {
			ret=true;
		}
		return ret;
	}
	

	/**
	 * Wraps every element except the last in td cells and appends the last one unwrapped, e.g.
	 * {"a","b","c"} gives "<td>a</td><td>b</td>c". An empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getText(String[] t) {
		String ret = "";

		for (int i = 0; i < t.length - 1; i++) {
			ret += "<td>" + t[i] + "</td>";
		}
		ret += t[t.length - 1];
		return ret;
	}

	/**
	 * Sorts the list in place in ascending order, matching natural Long ordering; a null element
	 * makes compareTo throw. Being static synchronized, calls are serialized on the class object.
	 */
	public static synchronized void sort(ArrayList<Long> list) {
		Comparator<Long> myComparator = new Comparator<Long>() {
			public int compare(Long o1, Long o2) {
				return o1.compareTo(o2);
			}
		};
		Collections.sort(list, myComparator);
	}

}
