/*
 * Produces the MBus billing report for each user address. The constructor chooses the date
 * pattern, checks the output directory and takes bank and firm from report parameters, falling
 * back to stored InitPara settings when no bank is given. execute loops over the addresses: for
 * each it creates a Billing for the report period, fills the compiled template through an
 * AddressSource, exports one file in the chosen format into a per-address folder, and finally
 * hands the collected files to checkWriteMail. getObjectCount and execute(int) serve the same fill
 * one address at a time through IJasperReport.
 */
package frontoffice.Database.Reporting.CostReports.AddressMBus;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Clearing.BillingCreator;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.InitPara;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;

import java.io.File;
import java.io.Writer;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.util.JRLoader;

public class ReportAddressMBus extends BasicReport implements IJasperReport {
	
	File file = null;
	File dir = null;
	
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * Pattern handed to report.getFileName when naming each output file.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";
	
	String firma = null;
	String bank = null;
	
	/**
	 * Addresses to report on; set by execute or loaded lazily by objectList(), and shared with
	 * execute(int).
	 */
	DBObjectList<Address> objectList = null;

	
	/**
	 * Konstruktor
	 * @throws Exception
	 */
	public ReportAddressMBus(Report report) throws Exception {
		super(report);

		// Monat, Woche oder Tag: Datum ohne Uhrzeit
		if(report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400) dateFormat = "dd.MM.yyyy";
		
		// DIR
		dir = new File(report.getDirName());
		
		// Check Dir
		checkDir(report);
		
		// Bank and firm are read from the report's own parameters first.
		bank = this.report.getPara("ADDRES_BANK");
		firma = this.report.getPara("ADDRESS_FIRMA");
		
		// Only a missing bank triggers init, which then also overwrites firma from InitPara, even
		// if a firm parameter was given.
		if(bank == null) {
			init();
		}
	}
	
	
	
	/**
	 * Init 
	 */
	public void init() {
		try {
			// Stored settings are looked up under this class's package name; when none exist, both
			// strings end up empty.
			InitPara p = InitPara.getInitPara(report.getDBFactory(), getClass().getPackage().getName());
			if(p != null) {
				firma = p.getString("ADDRESS");
				bank = p.getString("BANK");
			}
			
			if(firma == null) firma = "";
			
			if(bank == null) bank = "";
		
		} catch(RemoteException ex) {
			// A remote failure is only printed, and bank and firma keep their earlier values.
			ex.printStackTrace();
		}
		
	}
	

	/**
	 * Report schreiben (Grid)
	 */
	public void writeAll(Writer fw) {
		Thread.dumpStack();
		
		
	}
	
	
	/**
	 * Report schreiben (PDF)
	 */
	@Override
	public void writeAllPrint(Writer fw) {
		Thread.dumpStack();
		
	}

	
	
	
	/**
	 * Execute (PDF, HTML, RTF, Excel)
	 */
	public void execute() {
		
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();
		
		try {

			// Reloaded on each run, replacing any list cached by objectList().
			objectList = report.userAddressObjects();
						
			// Progress runs from 1 up to the number of addresses and is reported before each
			// address is processed.
			setMax(objectList.size());
			
			int pos = 0;
			
			// Report 
			URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(AddressSource.class));
			// The compiled template is loaded once and reused for every address.
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
			
			
			File folder = null;
			String fileName = null;
			Billing billing = null;
			
			for(Address address : objectList) {
				pos++;
				reportProgress(pos);
				
				
				// Each address gets its own subfolder named after it; mkdirs also creates missing
				// parent folders.
				folder = new File(report.getDirName() + System.getProperty("file.separator") + address.getName());
			    if(!folder.exists()) folder.mkdirs();			    
			    
				// Billing erstellen
				billing = BillingCreator.getDefault().create(address, BillingCreator.TYPE_DEFAULT, report.getFromTime(), report.getTillTime());			
				
				//Report erzeugen
				AddressSource addressSource = new AddressSource(billing, bank);
				// The source's parameter map and its rows go into the same fill; bank becomes
				// P_Bank.
				JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, addressSource.getParams(), addressSource.create(jasperReport));
				
				// File
				fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName(address.getName(), fileDateFormat);
				
				// fileName has no extension; each branch appends its own, and any file type not
				// matched here falls back to HTML.
				if(report.getFileType() == Report.FILETYPE_PDF) {
					
					file = new File(fileName+ ".pdf");
					JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf");
				
				} else if(report.getFileType() == Report.FILETYPE_RTF) {
					
					JRRtfExporter exporter = new JRRtfExporter();
					exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
					file = new File( fileName + ".rtf");
					
					exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
					exporter.exportReport();
					
					
				} else if(report.getFileType() == Report.FILETYPE_EXCEL) {
					
					JRXlsExporter exporter = new JRXlsExporter();
					exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
					file = new File( fileName + ".xls");
					
					exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
					exporter.exportReport();
					
				} else {
					
					// Default = HTML
					file = new File(fileName + ".html");
					JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName + ".html");				
				}
				
				// Only files that exist after export are passed to the mail step.
				if(file != null && file.exists()) {
					fileList.add(file);
				}
				
			}
			
			
			// Runs once after all addresses; an exception for any address jumps to the catch, so
			// later addresses are skipped and no mail is sent.
			checkWriteMail(report, objectList, fileList);
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		
	}
	
	
	
	
	
	/**
	 * Loads the addresses on first call; on failure the error is printed, null is returned and the
	 * next call tries again.
	 */
	public DBObjectList<Address> objectList() {
		if(objectList == null) {
			try {
				objectList = report.userAddressObjects();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return objectList;
	}
	
	
	
	
	/**
	 * Anzahl der Objekte (für Print)
	 */
	@Override
	public int getObjectCount() {		
		return objectList().size();		
	}



	/**
	 * Gather Data (execute)
	 */
	@Override
	public JasperPrint execute(int index) {
		// Builds the print for one address by index with the same billing and fill as execute, but
		// loads the template on every call and writes nothing to disk; any exception is printed
		// and null is returned.
		JasperPrint jasperPrint = null;

		try {
			
			// Object
			Address address = objectList().get(index);
			
			// Billing erstellen
			Billing billing = BillingCreator.getDefault().create(address, BillingCreator.TYPE_DEFAULT, report.getFromTime(), report.getTillTime());
			
			//Report erzeugen
			AddressSource addressSource = new AddressSource(billing, bank);
			URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(AddressSource.class));
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
			jasperPrint = JasperFillManager.fillReport(jasperReport, addressSource.getParams(), addressSource.create(jasperReport));
			
						
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return jasperPrint;
	}


	/**
	 * Template (JRXML)
	 */
	@Override
	public URL getJRXML() {
		// Points to the JRXML source of the template whose compiled form execute loads.
		URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(AddressSource.class));
		return u;
	}


	
	
}
