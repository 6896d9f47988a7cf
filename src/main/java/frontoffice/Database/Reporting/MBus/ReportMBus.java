/*
 * Builds HTML reports of M-Bus meter readings for each device location: a header with the
 * location's name and address, then for each device a table with one row per M-Bus device giving
 * its counter number, date, Monatsendwert, Stichtag and Stichtagswert. The constructor chooses the
 * output mode. With oneFile set, execute writes every location into a single timestamped file
 * through writeAll. Otherwise executeDir writes one file per location through createFile. The
 * written files are then handed to checkWriteMail. objectList is filled by execute or
 * getObjectList, and executeDir reads that field without reloading it.
 */
package frontoffice.Database.Reporting.MBus;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Communication.MBusData;
import frontoffice.Database.Communication.MBusDevice;
import frontoffice.Database.Communication.MBusValueType;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

public class ReportMBus extends BasicReport {
	/**
	 * Set only in one-file mode, while dir is set whenever a directory name is given; if both stay
	 * null, execute writes nothing.
	 */
	File file=null;
	File dir=null;
	String dateFormat="dd.MM.yyyy HH:mm:ss";
	String fileDateFormat="ddMMyyyyHHmmss";
	//Liste der Objekte
	DBObjectList<DeviceLocation> objectList=null;

	/**
	 * Throws when a directory name is given but the folder does not exist, so no report is built
	 * for a missing target.
	 */
	public ReportMBus(Report report) throws Exception 
	{
		super(report);
		if (report.getDirName()!=null && report.getDirName().length()>0) {
			dir=new File(report.getDirName());
			if (!dir.exists()) {
				throw new Exception("Folder: "+report.getDirName()+" not exists");
			}
			if (report.oneFile()) {
				initFile();
			}
		} 
	}
	
	private void initFile() {
		// The path is the directory, the platform separator, the report's file name stamped with
		// fileDateFormat (ddMMyyyyHHmmss) and ".html".
		file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".html");
	}
	
	public void execute() {
		OutputStreamWriter fw=null;
		try {
			// On failure the exception is only printed and objectList keeps its old value, which
			// is null on a fresh instance.
			objectList=report.userDeviceLocationObjects();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (file!=null) {
			try {
				// If opening fails, fw stays null; the first write in writeAll then throws, and
				// that exception is caught there and passed to addError.
				fw=Toolbox.getFileWriter(file);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			writeAll(fw);

			try {
				ArrayList<File> fileList=new ArrayList<File>();
				if (file!=null) {
					fileList.add(file);
				}
				checkWriteMail(report, fileList);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (dir!=null) 
		{
			executeDir();
		}
	} 
	
	@Override
	public void writeAllPrint(Writer fw) {
		writeAll(fw);
	}
	
	/**
	 * Reloads the list on every call and overwrites the shared field, so writeAll and executeDir
	 * see the latest load.
	 */
	public DBObjectList<DeviceLocation> getObjectList() {
		try {
			objectList=report.userDeviceLocationObjects();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objectList;
	}
	
	public void writeAll(Writer fw) {
		try {
			// A single reference time is used for every lookup, so all rows describe the same
			// instant.
			long refTime=System.currentTimeMillis();
			MBusData deviceTimeRow=null;
			MBusData stichtagRow=null;
			MBusData stichtagValueRow=null;
			MBusData monatsEndwertRow=null;
			String monatsEndwert=null;
			String stichtag=null;
			String stichtagValue=null;
			fw.write("<HTML><BODY>\r\n");
			fw.write("Datum: "+Toolbox.getCurrentTimeString("dd.MM.yyyy")+"\r\n");
			// Progress runs from 1 to the number of locations; for 3 locations, reportProgress
			// gets 1, 2 and 3.
			setMax(getObjectList().size());
			int pos=0;
			for(DeviceLocation deviceLocation:objectList) {
				pos++;
				reportProgress(pos);
				fw.write("<BR>\r\n");
				fw.write("<FONT size=4>Report für den Messort: "+deviceLocation.getName()+"<BR>\r\n");
				fw.write("<FONT size=4>Stadt: "+deviceLocation.getCity()+"<BR>\r\n");
				fw.write("<FONT size=4>PLZ: "+deviceLocation.getPostalCode()+"<BR>\r\n");
				fw.write("<FONT size=4>Strasse: "+deviceLocation.getStreet()+"<BR>\r\n");
				fw.write("</FONT><BR><BR>\r\n");
// NÄCHSTE TABLE
				for(Device device:deviceLocation.devices()) {
					fw.write("\r\n<FONT size=4>Gerät: "+device.getName()+"<BR>\r\n");
					fw.write("<TABLE BORDER=1>\r\n");
					fw.write("<TR><TD>Rechenwerksnr.</TD><TD>Datum</TD><TD>Monatsendwert</TD><TD>Stichtag</TD><TD>Stichtagswert</TD></TR>\r\n");
					for(MBusDevice mBusDevice:device.mBusDevices()) {
						// Reset for each meter so that values from the previous row cannot appear
						// in a row that lacks them.
						monatsEndwert=null; stichtag=null; stichtagValue=null;
						deviceTimeRow=mBusDevice.getMBusData(refTime, MBusValueType.GERAETE_ZEIT);
						// Falls back to AKTUELLES_DATUM when the device has no GERAETE_ZEIT value.
						if (deviceTimeRow==null) {
							deviceTimeRow=mBusDevice.getMBusData(refTime, MBusValueType.AKTUELLES_DATUM);
						}
						stichtagRow=mBusDevice.getMBusData(refTime, MBusValueType.STICHTAG);
						stichtagValueRow=mBusDevice.getMBusData(refTime, MBusValueType.STICHTAGSWERT);
						monatsEndwertRow=mBusDevice.getMBusData(refTime, MBusValueType.MONATSENDWERT_VERBRAUCH, MBusValueType.MONATSENDWERT_VOLUMEN);
						if (monatsEndwertRow!=null) {
							monatsEndwert=monatsEndwertRow.getValue()+"";
						};
						// A Stichtagswert is shown only when a Stichtag row exists; without one,
						// both cells stay null.
						if (stichtagRow!=null) {
							stichtag=Toolbox.getTimeString("dd.MM.yyyy", stichtagRow.getDataTime());
							stichtagValue=stichtagValueRow!=null ? stichtagValueRow.getValue()+"" : null;
						}; 
						// String concatenation prints missing values as "null" in the cell, while
						// a missing date gives an empty cell.
						fw.write("<TR><TD>"+mBusDevice.getCounterNr()+"</TD>"
								+"<TD>"+(deviceTimeRow!=null ? Toolbox.getTimeString("dd.MM.yyyy", deviceTimeRow.getDataTime()) : "")+"</TD>"
								+"<TD>"+monatsEndwert+"</TD>"
								+"<TD>"+stichtag+"</TD>"
								+"<TD>"+stichtagValue+"</TD></TR>\r\n");
					}
					fw.write("</TABLE>\r\n<BR>\r\n");
				}
			}
			fw.write("</BODY></HTML>\r\n");
			// The writer is closed here, so callers cannot write to it afterwards; if an exception
			// occurs, it is not closed.
			fw.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			addError(this, ex);
		}
	}
	
	/**
	 * Depends on objectList having been loaded by execute; each file name includes the location's
	 * name.
	 */
	public void executeDir() {
		File file=null;
		ArrayList<File> fileList=new ArrayList<File>();
		try {
			for (DeviceLocation deviceLocation:objectList) {
				file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(deviceLocation.getName(),fileDateFormat)+".html");
				createFile(file, deviceLocation);
				// createFile reports its own errors and does not throw, so the existence check
				// decides whether a file goes into the mail list.
				if (file!=null && file.exists()) {
					fileList.add(file);
				} 
			}
			checkWriteMail(report, objectList, fileList);
		} catch (Exception ex) {
			ex.printStackTrace();
			addError(this, ex);
		}
	}
	
	/**
	 * Unlike writeAll, this has no AKTUELLES_DATUM fallback, its table has no border, and it
	 * formats the month-end value with FOFormat.formatNumber(value, 4).
	 */
	public void createFile(File file, DeviceLocation deviceLocation) {
		try {
			OutputStreamWriter fw=Toolbox.getFileWriter(file);
			fw.write("<HTML><BODY>\r\n");
			fw.write("Datum: "+Toolbox.getCurrentTimeString("dd.MM.yyyy")+"<BR>\r\n");
			long refTime=System.currentTimeMillis();
			MBusData deviceTimeRow=null;
			MBusData stichtagRow=null;
			MBusData monatsEndwertRow=null;
			String monatsEndwert=null;
			String stichtag=null;
			String stichtagValue=null;
			MBusData stichtagValueRow=null;
			fw.write("<BR>\r\n");
			fw.write("<FONT size=4>Report für den Messort: "+deviceLocation.getName()+"<BR>\r\n");
			fw.write("<FONT size=4>Stadt: "+deviceLocation.getCity()+"<BR>\r\n");
			fw.write("<FONT size=4>PLZ: "+deviceLocation.getPostalCode()+"<BR>\r\n");
			fw.write("<FONT size=4>Strasse: "+deviceLocation.getStreet()+"<BR>\r\n");
			fw.write("</FONT><BR><BR>\r\n");
			fw.write("</FONT><BR><BR>\r\n");
			for(Device device:deviceLocation.devices()) {
				fw.write("\r\n<FONT size=4>Gerät: "+device.getName()+"\r\n");
				fw.write("<TABLE>\r\n");
				fw.write("<TR><TD>Rechenwerksnr.</TD><TD>Datum</TD><TD>Monatsendwert</TD><TD>Stichtag</TD><TD>Stichtagswert</TD></TR>\r\n");
				for(MBusDevice mBusDevice:device.mBusDevices()) {
					monatsEndwert=null; stichtag=null; stichtagValue=null;
					deviceTimeRow=mBusDevice.getMBusData(refTime, MBusValueType.GERAETE_ZEIT);
					stichtagRow=mBusDevice.getMBusData(refTime, MBusValueType.STICHTAG);
					stichtagValueRow=mBusDevice.getMBusData(refTime, MBusValueType.STICHTAGSWERT);
					monatsEndwertRow=mBusDevice.getMBusData(refTime, MBusValueType.MONATSENDWERT_VERBRAUCH, MBusValueType.MONATSENDWERT_VOLUMEN);
					if (monatsEndwertRow!=null) {
						monatsEndwert=FOFormat.formatNumber(monatsEndwertRow.getValue(), 4);
					}
					if (stichtagRow!=null) {
						stichtag=Toolbox.getTimeString("dd.MM.yyyy", stichtagRow.getDataTime());
						stichtagValue=stichtagValueRow!=null ? stichtagValueRow.getValue()+"" : null;
					}
					fw.write("<TR><TD>"+mBusDevice.getCounterNr()+"</TD>"
							+"<TD>"+(deviceTimeRow!=null ? Toolbox.getTimeString("dd.MM.yyyy", deviceTimeRow.getDataTime()) : "")+"</TD>"
							+"<TD>"+monatsEndwert+"</TD>"
							+"<TD>"+stichtag+"</TD>"
							+"<TD>"+stichtagValue+"</TD></TR>\r\n");
				}
				fw.write("</TABLE>\r\n");
			}
			fw.write("</BODY></HTML>\r\n");
			fw.close();
		} catch (Exception e) {
			// The error is recorded with its message only, so executeDir goes on to the next
			// location.
			addError(this, "Fehler: "+e.getMessage());
			e.printStackTrace();
		}
	}
}
