/*
 * Builds one monthly table per data source that sets consumption against the previous year,
 * normalises both by GradTag numbers and, where area ratios exist, rates efficiency with a letter
 * class. The constructor reads display flags and the output directory. execute first calls
 * generateTables, which appends one MyTable per data source to the inherited tableList. It then
 * either writes every table into one HTML, Excel or CSV file through writeAll, or writes one file
 * per table through executeDir. Both paths end by passing the written files to checkWriteMail.
 */
package frontoffice.Database.Reporting.GradTag;

import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.GradTag;
import frontoffice.Database.Structure.GradTagData;
import frontoffice.Database.Structure.Ratio;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Structure.StructureRatioRel;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;


public class ReportGradTag extends BasicReport {
	File dir = null;
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * Timestamp pattern appended to every generated file name.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";

	boolean showSum = false;
	boolean showFromTill = false;

	boolean showMinMax = false;

	public ReportGradTag(Report pReport) throws Exception {
		super(pReport);

		showSum = pReport.getParaBoolean("SHOW_SUM");
		showFromTill = pReport.getParaBoolean("SHOW_FROM_TILL");
		// SHOW_MIN_MAX is read with true as its default, unlike the other two flags.
		showMinMax = pReport.getParaBoolean("SHOW_MIN_MAX", true);
		// Monat, Woche, Tag (in Sekunden)
		if ((pReport.getPeriod() == 2592000) || (pReport.getPeriod() == 604800)
				|| (pReport.getPeriod() == 86400)) {
			// For these periods the clock time is dropped from the pattern.
			dateFormat = "dd.MM.yyyy";
		}
		checkDir(report);
		// new File never yields null, so after construction dir is set and execute reaches
		// executeDir whenever oneFile is false.
		dir = new File(report.getDirName());
	}

	public void execute() throws Exception {
		// Both output paths read tableList, so it must be filled first.
		generateTables();
		if (report.oneFile()) {
			writeAll();
		} else if (dir != null) {
			executeDir();
		}
	}

	@Override
	public void writeAllPrint(Writer fw) {
		generateTables();
		writeAllHTML(fw);
	}

	/**
	 * The extension follows the report's file type. For a type none of the three branches matches,
	 * no file is written and checkWriteMail receives an empty list. Errors from writing or mailing
	 * are printed, not thrown.
	 */
	public void writeAll() {
		File file = null;
		if (report.getFileType() == Report.FILETYPE_HTML) {
			file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".html");
			try {
				OutputStreamWriter fw = Toolbox.getFileWriter(file);
				writeAllHTML(fw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (report.getFileType() == Report.FILETYPE_EXCEL) {
			file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".xls");
			writeAllExcel(file);
		} else if (report.getFileType() == Report.FILETYPE_CSV) {
			file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".csv");
			writeAllCSV(file);
		}
		try {
			ArrayList<File> fileList = new ArrayList<File>();
			if(file != null){fileList.add(file);}
			checkWriteMail(report, fileList);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Writes one file per table, named from the table's getNameForFile plus a timestamp. Any file
	 * type other than Excel or CSV falls back to HTML. Progress runs from 1 to the number of
	 * tables.
	 */
	public void executeDir() throws Exception {
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();

		int pos = 0;
		setMax(tableList.size());

		for (MyTable table : tableList) {
			pos++;
			reportProgress(pos);
			if (report.getFileType() == Report.FILETYPE_EXCEL) {
				file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat) + ".xls");
				createFileEXCEL(file, table);
			} else if (report.getFileType() == Report.FILETYPE_CSV) {
				file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat) + ".csv");
				createFileCSV(file, table);
			} else {
				file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat) + ".html");
				createFileHTML(file, table);
			}
			if(file != null){
				fileList.add(file);
			}
		}
		// Unlike writeAll, this call also passes objectList to checkWriteMail.
		checkWriteMail(report, objectList, fileList);
	}

	/**
	 * Each user data source gets a table with one row per monthly value between the report's from
	 * and till times. The first exception stops the remaining sources and is recorded through
	 * addError. tableList is never cleared here, so each call appends another full set of tables.
	 */
	public void generateTables() {
		try {
			StructureDataSource dso = null;

			DBObjectList<StructureDataSource> objectList = report.userStructureDataSourceObjects();
			// Progress here counts data sources, not tables or rows.
			setMax(objectList.size());

			Iterator<StructureDataSource> it = objectList.iterator();
			int pos = 0;
			MyRow myRow = null;
			MyTable table = null;
			
			Structure structure = null;
			
			GradTag gt = null;
			GradTagData gtd = null;
			GradTagData gtdBefore = null;
	    	StructureRatioRel ratioArea = null;
	    	StructureRatioRel ratioQF = null;

			double val = 0.0;
			double valBefore = 0.0;
			double percent = 0.0;
			double area = 0.0;
			double qf = 0.0;
			double w = 0.0;
			
			double sumE = 0.0;
			double sumG = 0.0;
			double qb = 0.0;
			
			Calendar c = Calendar.getInstance();
			Calendar cBefore = Calendar.getInstance();
			int index = 0;
			
			long myFrom = 0;
			long myTill = 0;
			double sum = 0.0;
			
			ArrayList<Effizienz> listEffizienz = new ArrayList<Effizienz>();
			while (it.hasNext()) {
				pos++;
				reportProgress(pos);
				dso = it.next();
				
				structure = dso.getStructure();
            	// Both ratios present adds a typical-consumption column and puts both a configured
            	// and a computed class in the title. Area alone gives only the computed class.
            	ratioArea = structure.getStructureRatioRel(Ratio.TYPE_AREA_SIZE);
            	ratioQF = structure.getStructureRatioRel(Ratio.TYPE_SPEZIFISCHE_FLAECHENLAST);

            	// The list is shared across sources, so it is emptied so each class uses only its
            	// own source's months.
            	listEffizienz.clear();
            	
            	table = new MyTable();
                table.setShowSum(showSum);
                table.setShowFromTill(showFromTill);
                tableList.add(table);
                table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
    			table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm",report.getFromTime()));
    			table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm",report.getTillTime()));
    			table.setNameObject(dso.getName());

				table.setTitle("Gradtagsreport: "+dso.getStructure().getName()+"/"+dso.getName());
    			
				table.addHeader("Monat", "");
				table.addHeader("Verbrauch ["+dso.getUnit()+"]", "");
				table.addHeader("Normiert ["+dso.getUnit()+"]", "");
				table.addHeader("Vorjahr ["+dso.getUnit()+"]", "");
				table.addHeader("Vorjahr Normiert ["+dso.getUnit()+"]", "");
				table.addHeader("Abweichung [%]", "");
				if(ratioArea != null && ratioQF != null){
					table.addHeader("Typischer Verbrauch ["+dso.getUnit()+"]", "");
				}
				table.addHeader("GTZ [Kd]", "");
				table.addHeader("GTZ Vorjahr [Kd]", "");
				table.addHeader("GTZ Mittelwert [Kd]", "");
				
				// Fixed at 9 columns, or 10 with the typical-consumption column. Every row is
				// created with this width.
				int rowSize = table.getHeaderSize();
				
				gt = dso.getStructure().getGradTag();
				// Values are requested in 2592000-second (30-day) steps over the report range.
				for(TimeValue t:dso.timeValues(2592000,report.getFromTime(), report.getTillTime())){
					
					index = 0;
					val = 0.0;
					valBefore = 0.0;
					percent = 0.0;
					gtd = null;
					gtdBefore = null;
                    // Rows are looked up by time stamp.
                    myRow = table.getRow(t.getTime(), rowSize);
                    
                    c.setTimeInMillis(t.getTime());
                    c.add(Calendar.MONTH, -1);
                    // The label is taken from one month before the stamp, so a value stamped at
                    // the start of a month is shown under the month before it.
                    myRow.setValue(index++, Toolbox.getTimeString("yyyy MMMMM",c.getTimeInMillis()));
                    myRow.setValue(index++, t.getValue());
                    
                    // Without GradTag data for this stamp, the row holds only the label and the
                    // consumption.
                    gtd = gt.getGradTagData(t.getTime());
                    if(gtd != null) {
                    	if(gtd.getGradtagzahl() > 0) {
                    		// Scales by average over actual GradTag number. For example, 100 with
                    		// average 300 and actual 250 gives 120. A zero or negative actual
                    		// number leaves the value unscaled.
                    		val = t.getValue()*gtd.getGradtagzahlAVG()/gtd.getGradtagzahl();
                    	}
                    	else {
                    		val = t.getValue();
                    	}
                    	myRow.setValue(index++, val);
                        
                        // The prior-year window is the labelled month one year earlier: it starts
                        // at c minus one year and ends one month later.
                        cBefore.setTimeInMillis(c.getTimeInMillis());
                    	cBefore.add(Calendar.YEAR, -1);
                    	myFrom = cBefore.getTimeInMillis();
                    	
                        cBefore.add(Calendar.MONTH, 1);
                        myTill = cBefore.getTimeInMillis();
                        sum = dso.getSum(myFrom, myTill);
                        
                        // Looked up at the window's end, just as the current month is looked up at
                        // its stamp t.
                        gtdBefore = gt.getGradTagData(myTill);
                        
                        // A missing prior-year GradTag entry or a zero prior-year sum blanks all
                        // three comparison cells.
                        if(gtdBefore != null && sum != 0.0) {
                        	if(gtdBefore.getGradtagzahl() > 0) {
                        		valBefore = sum*gtdBefore.getGradtagzahlAVG()/gtdBefore.getGradtagzahl();
                        		// Deviation of this year's normalised value from last year's. When
                        		// the prior GradTag number is not positive, percent stays 0.
                        		percent = (val-valBefore)/valBefore*100;
                        	}
                        	else {
                        		valBefore = sum;
                        	}
                        	myRow.setValue(index++, sum);
                            myRow.setValue(index++, valBefore);
                            myRow.setValue(index++, percent);
                        }
                        else {
                        	myRow.setValue(index++, "");
                        	myRow.setValue(index++, "");
                        	myRow.setValue(index++, "");
                        }
                        
                        if(ratioArea != null && ratioQF != null) {
                        	area = ratioArea.getValue(report.getTillTime());
                        	qf = ratioQF.getValue(report.getTillTime());
                        	// Typical consumption is area × qf × GradTag number / 1000 × 24. For
                        	// example, area 100, qf 50 and 300 give 36000.
                        	w = area*qf*gtd.getGradtagzahl()/1000*24;
                            myRow.setValue(index++, w);
                            if(val > 0 && gtd.getGradtagzahl() > 0) {
                            	// This inverts the formula for w, using the current consumption, and
                            	// weights it by that consumption.
                            	listEffizienz.add(new Effizienz((t.getValue()/area/gtd.getGradtagzahl()*1000/24),t.getValue()));
                            }
                        }
                        else if(ratioArea != null) {
                        	// Same factor collection as above, but no typical-consumption cell is
                        	// written, keeping this row one column shorter.
                        	area = ratioArea.getValue(report.getTillTime());
                        	if(val > 0 && gtd.getGradtagzahl() > 0) {
                        		listEffizienz.add(new Effizienz((t.getValue()/area/gtd.getGradtagzahl()*1000/24),t.getValue()));
                        	}
                        }
                        // Current and prior-year GradTag numbers, then the average. The prior-year
                        // cell is blank when no prior data was found.
                        myRow.setValue(index++, gtd.getGradtagzahl());
                        if(gtdBefore != null) {
                        	myRow.setValue(index++, gtdBefore.getGradtagzahl());
                        }
                        else {
                        	myRow.setValue(index++, "");
                        }
                        myRow.setValue(index++, gtd.getGradtagzahlAVG());
                    }
                }
				if(ratioArea != null && ratioQF != null) {
					sumE = 0.0;
					sumG = 0.0;
					// Consumption-weighted mean of the monthly factors. For example, 40 with
					// weight 100 and 60 with weight 300 give (4000 + 18000) / 400 = 55.
					for(Effizienz ef:listEffizienz) {
						sumE += ef.getFactor()*ef.getGewichtung();
						sumG += ef.getGewichtung();
					}
					qf = ratioQF.getValue(report.getTillTime());
					qb	= sumE/sumG;
				    
					// The title shows the class of the configured qf beside the class of the
					// computed qb.
					table.setTitle(table.getTitle() +"         Effizienzklasse: "+getEffizienzKlasse(qf)+" berechnet "+getEffizienzKlasse(qb));
				}
				else if(ratioArea != null) {
					sumE = 0.0;
					sumG = 0.0;
					for(Effizienz ef:listEffizienz) {
						sumE += ef.getFactor()*ef.getGewichtung();
						sumG += ef.getGewichtung();
					}
					qb	= sumE/sumG;
					
					table.setTitle(table.getTitle() +"        Effizienzklasse berechnet "+getEffizienzKlasse(qb));
				}
			}
		} catch (Exception ex) {
			addError(this, ex);
			ex.printStackTrace();
		}
	}

	public String getEffizienzKlasse(double factor) {
		Debug.println("Factor:"+factor);
		String ret = "";
		if(factor > 5) {
			ret = "I";
		}
		else if(factor > 4) {
			ret = "H";
		}
		else if(factor > 3) {
			ret = "G";
		}
		else if(factor > 2.5) {
			ret = "F";
		}
		else if(factor > 2) {
			ret = "E";
		}
		else if(factor > 1.5) {
			ret = "D";
		}
		else if(factor > 1) {
			ret = "C";
		}
		else if(factor > 0.75) {
			ret = "B";
		}
		else {
			ret = "A";
		}
		return FOFormat.formatNumber(factor,1) + " ["+ret+"]";
	}

	
}
