/*
 * Builds a report of the data gaps of each device selected for a report, between the report's from
 * and till times, as CSV or HTML. The constructor picks the display date format and, when the
 * report asks for one file, fixes that file's path. execute loads the device list and either
 * writes everything into that one file through writeAll or, through executeDir, writes one HTML
 * page per device. Either way the written files are then passed to checkWriteMail. The device list
 * in objectList is shared: execute fills it, the writers reload it, and executeDir walks it as it
 * stands, so execute must run first.
 */
package frontoffice.Database.Reporting.Control;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Service.JobException;
import frontoffice.Database.Toolbox;
import frontoffice.Util.DataGap;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

public class ReportDataGap extends BasicReport {

	/**
	 * Set only by initFile, so a non-null value is what makes execute take the single-file path.
	 */
	File file=null;
	File dir=null;
	String dateFormat="dd.MM.yyyy HH:mm";
	/**
	 * Used only to build file names through getFileName, while dateFormat formats the times shown
	 * in the output.
	 */
	String fileDateFormat="ddMMyyyyHHmmss";

	DBObjectList<Device> objectList=null;
	public ReportDataGap(Report report) throws Exception {
		super(report);
		// For these three period values the time of day is dropped, so only the date is shown.
		if(	report.getPeriod()==2592000 ||
				report.getPeriod()==604800 ||
				report.getPeriod()==86400) {
			this.dateFormat="dd.MM.yyyy";
		}
		// dir is always set here, so execute falls back to executeDir whenever no single file was
		// prepared.
		this.dir=new File(this.report.getDirName());
		this.checkDir(report);
		if(this.report.oneFile()) {
			this.initFile();
		}
	}

	/**
	 * The path is the directory, the platform separator and the generated name; CSV gets .csv and
	 * every other file type gets .html.
	 */
	private void initFile() {
		if(this.report.getFileType()==Report.FILETYPE_CSV) {
			this.file=new File(this.report.getDirName()+System.getProperty("file.separator")+this.report.getFileName(this.fileDateFormat)+".csv");
		} else {
			this.file=new File(this.report.getDirName()+System.getProperty("file.separator")+this.report.getFileName(this.fileDateFormat)+".html");
		}
	}

	public void execute() throws Exception {
		OutputStreamWriter fw=null;
		try {
			// Remote, DB and SQL exceptions are printed and passed on to the caller.
			objectList=report.userDeviceObjects();
			// An empty selection stops the report before any file is created.
			if(objectList.size()==0) {
				throw new JobException("no device selected");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw e;
		} catch (DBException e) {
			e.printStackTrace();
			throw e;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}

		if(this.file!=null) {
			// The writer is closed at the end of writeAllCSV or writeAllHTML, so it is not closed
			// here.
			fw=Toolbox.getFileWriter(this.file);
			this.writeAll(fw);
			// Mail failures are only printed, so once the file is written the report does not
			// fail.
			try {
				ArrayList<File> fileList=new ArrayList<File>();
				if(this.file!=null) {
					fileList.add(this.file);
				}
				this.checkWriteMail(report,fileList);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		} else if(this.dir!=null) {
			this.executeDir();
		}
	}

	@Override
	public void writeAllPrint(Writer fw) {
		this.writeAllHTML(fw);
	}


	/**
	 * Reloads the list on every call; on failure the exception is only printed and the previous
	 * list, which may still be null, is returned.
	 */
	public DBObjectList<Device> getObjectList() {
		try {
			objectList=report.userDeviceObjects();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objectList;
	}

	/**
	 * Exceptions are printed here and not passed on; both writers also record their own failures
	 * with addError.
	 */
	public void writeAll(Writer fw) {
		try {
			if(this.report.getFileType()==Report.FILETYPE_CSV) {
				this.writeAllCSV(fw);
			} else {
				this.writeAllHTML(fw);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes a date line and a from;till line, then for each device a header line followed by one
	 * from;till row per gap, or a no-gaps line, with fields split by semicolons and lines ended by
	 * CRLF.
	 */
	public void writeAllCSV(Writer fw) {
		try {

			fw.write("Datum: ;"+Toolbox.getCurrentTimeString("dd.MM.yyyy")+"\r\n");
			fw.write(Toolbox.getTimeString(this.dateFormat, this.report.getFromTime())+" ;"+
					Toolbox.getTimeString(this.dateFormat, this.report.getTillTime())+"\r\n");
			fw.write(";\r\n");

			// The maximum is the device count and each device advances progress by one, so pos
			// runs from 1 to that count.
			this.setMax(this.getObjectList().size());
			int pos=0;

			ArrayList<DataGap> dataGapList=null;
			for(Device device: this.objectList) {
				pos++;
				this.reportProgress(pos);
				// A device period of 900 passes 1300 to dataGaps and a period of 60 passes 90; any
				// other period uses the two-argument call.
				if(device.getPeriod()==900) {
					dataGapList=device.dataGaps(this.report.getFromTime(), this.report.getTillTime(),1300);
				} else if(device.getPeriod()==60) {
					dataGapList=device.dataGaps(this.report.getFromTime(), this.report.getTillTime(),90);
				} else {
					dataGapList=device.dataGaps(this.report.getFromTime(), this.report.getTillTime());
				}

				fw.write(";\r\n");
				fw.write("Gerät: "+device.getDeviceLocation().getName()+"/"+device.getName()+"; \r\n");
				fw.write(";\r\n");

				if(dataGapList.size()>0) {
					for(DataGap datagap: dataGapList) {
						fw.write(Toolbox.getTimeString(this.dateFormat, datagap.getFrom())+
								";"+
								Toolbox.getTimeString(this.dateFormat, datagap.getTill())+"\r\n");
					}
					fw.write(";\r\n");
				} else {
					fw.write("keine Lücken;\r\n");
				}
			}

			// Closing here means the writer passed in cannot be used after this call.
			fw.close();
		} catch (Exception ex) {
			// A failure ends output for the remaining devices; it is recorded through addError and
			// printed.
			this.addError(this, ex);
			ex.printStackTrace();
		}
	}

	@Override
	public void writeAllHTML(Writer fw) {
		try {

			fw.write("<HTML><BODY>\r\n");
			fw.write("Datum: "+Toolbox.getCurrentTimeString("dd.MM.yyyy")+"\r\n");
			fw.write("<TABLE BORDER=1>\r\n");

			this.setMax(this.getObjectList().size());
			int pos=0;


			ArrayList<DataGap> dataGapList=null;
			for(Device device: this.objectList) {
				pos++;
				this.reportProgress(pos);
				if(device.getPeriod()==900) {
					dataGapList=device.dataGaps(this.report.getFromTime(), this.report.getTillTime(),1300);
				} else if(device.getPeriod()==60) {
					dataGapList=device.dataGaps(this.report.getFromTime(), this.report.getTillTime(),90);
				} else {
					dataGapList=device.dataGaps(this.report.getFromTime(), this.report.getTillTime());
				}

				fw.write("<BR><CENTER>\r\n");
				fw.write("<FONT size=4>"
						+ "L&uuml;cken f&uuml;r das Ger&auml;t: "+device.getDeviceLocation().getName()+"/"+device.getName()
						+ " im Zeitbereich von "+Toolbox.getTimeString(this.dateFormat, this.report.getFromTime())
						+ " bis "+Toolbox.getTimeString(this.dateFormat, this.report.getTillTime())+"\r\n");
				fw.write("</FONT></CENTER><BR>\r\n");

				if(dataGapList.size()>0) {
					fw.write("<TABLE BORDER=1>\r\n");
					fw.write("<TR><TD>Von:</TD><TD>Bis:</TD></TR>\r\n");
					for(DataGap datagap: dataGapList) {
						fw.write("<TR><TD>"+Toolbox.getTimeString(this.dateFormat, datagap.getFrom())+
								"</TD><TD>"+
								Toolbox.getTimeString(this.dateFormat, datagap.getTill())+"</TD></TR>\r\n");
					}
					fw.write("</TABLE>\r\n");
				} else {
					fw.write("keine L&uuml;cken.<BR>\r\n");
				}

			}


			fw.write("</BODY></HTML>\r\n");
			fw.close();
		} catch (Exception ex) {
			this.addError(this, ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Writes one HTML file per device, named by getFileName with the device name and
	 * fileDateFormat, then passes the device list and all files to checkWriteMail. An exception
	 * stops the loop, skips the mail step and is only printed.
	 */
	public void executeDir() {
		File reportFile=null;

		ArrayList<File> fileList=new ArrayList<File>();
		try {
			for(Device device: this.objectList) {
				reportFile=new File(this.report.getDirName()+System.getProperty("file.separator")+
						this.report.getFileName(device.getName(),this.fileDateFormat)+".html");
				this.createFile(reportFile,device);
				if(reportFile!=null) {
					fileList.add(reportFile);
				}
			}
			this.checkWriteMail(report, objectList, fileList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes a single device's page; this uses the two-argument dataGaps for every device,
	 * whatever its period, and failures are only printed.
	 */
	public void createFile(File file,Device device) {
		try {
			OutputStreamWriter fw=Toolbox.getFileWriter(file);
			fw.write("<HTML><BODY>\r\n");
			fw.write("Datum: "+Toolbox.getCurrentTimeString("dd.MM.yyyy")+"\r\n");
			fw.write("<BR><CENTER>\r\n");
			fw.write("<FONT size=4>"
					+ "Report f&uuml;r das Ger&auml;t: "+device.getDeviceLocation().getName()+"/"+device.getName()+" "
					+ "im Zeitbereich von "+Toolbox.getTimeString(this.dateFormat, this.report.getFromTime())
					+ " bis "+Toolbox.getTimeString(this.dateFormat, this.report.getTillTime())+"\r\n");
			fw.write("</FONT></CENTER>\r\n");

			ArrayList<DataGap> dataGapList=device.dataGaps(this.report.getFromTime(), this.report.getTillTime());
			if(dataGapList.size()>0) {
				fw.write("<TABLE BORDER=1>\r\n");
				fw.write("<TR><TD>Von:</TD><TD>Bis:</TD></TR>\r\n");
				for(DataGap datagap: dataGapList) {
					fw.write("<TR><TD>"+Toolbox.getTimeString(this.dateFormat, datagap.getFrom())+
							"</TD><TD>"+
							Toolbox.getTimeString(this.dateFormat, datagap.getTill())+"</TD></TR>\r\n");
				}
				fw.write("</TABLE>\r\n");
			} else {
				fw.write("keine L&uuml;cken.<BR>\r\n");
			}

			fw.write("</BODY></HTML>\r\n");
			fw.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
