/*
 * Builds the daily peak report for every channel of a report definition using one compiled Jasper
 * template. execute walks the channels, fills the template with that channel's day rows and a
 * rendered chart, and writes the result as PDF, RTF, Excel or, for any other type, HTML. Each file
 * goes into a subfolder named after the channel. The files that exist afterwards are passed to
 * checkWriteMail. execute(index) fills the same template for a single channel and returns the
 * print instead of a file. It uses the channel list that execute, objectList or getObjectCount
 * cached in the objectList field.
 */
package frontoffice.Database.Reporting.Peak;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;

import java.io.File;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.util.JRLoader;

public class ReportPeak extends BasicReport implements IJasperReport {
	
	File file = null;
	File dir = null;
	String dateFormat = "dd.MM.yyyy HH:mm"; // formate des Datums 
	String fileDateFormat = "ddMMyyyyHHmmss";
	DBObjectList<Channel> objectList = null;
	
	public ReportPeak(Report report) throws Exception {
		super( report);
		
		// Perioden in Sekunden: 30 Tage, Woche, Tag
		if( report.getPeriod() == 2592000 || 
		    report.getPeriod() == 604800 || 
			report.getPeriod() == 86400 ){
				// The date-only format applies only when the period is exactly one of these three
				// values, for example 86400 = 24 × 3600. Any other period, such as 3600, keeps the
				// time of day.
				dateFormat = "dd.MM.yyyy";
		}
		
		// With no folder name, dir stays null; new File(null, name) in execute then resolves each
		// channel folder against the working directory.
		if( report.getDirName() != null && report.getDirName().length() > 0 ){
			dir = new File( report.getDirName() );
			if( !dir.exists() ){
				throw new Exception("Folder: " +  report.getDirName() + " not exists" );
			}
		}
	}
	
	public void writeAll(Writer fw) {
		// Prints the current call stack to stderr and writes nothing to fw.
		Thread.dumpStack();
	}
	
	@Override
	public void writeAllPrint(Writer fw) {
		Thread.dumpStack();
	}
	
	public void execute() {
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();
		try {
			// Caching the list in the field lets objectList and execute(index) reuse it without
			// querying again.
			objectList = report.userChannelObjects(); // wandele die Medien in Channels um
			// pos is incremented before reportProgress, so with three channels progress runs 1, 2,
			// 3 against a maximum of 3.
			setMax(objectList.size());
			
			int pos =0;
			// The compiled template is loaded once and shared by all channels in the loop.
			URL u = Loader.getDefault().loadResource( ReportSource.getJasperURL( PeakSource.class ) ); //Finde den kompilierten Report
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u); //Lade das Object
			PeakChartDataSource dataSource = null;
			
			File folder = null;
			String fileName = null;
			Map<String, Object> params = null;
			PeakChart chart = null;
			
			// ********************* pro Channel *************************
			for( Channel channel :  objectList ){
				pos++;
				reportProgress(pos);
				
				folder = new File( dir, channel.getName() ); // Unterordner mit dem Channel-Namen
				if( !folder.exists() ){
					folder.mkdirs();
				}
				
				// Tageswerte des Channels
				dataSource = new PeakChartDataSource( channel, report.getFromTime(), report.getTillTime(), 86400 );
				// The constructor reads its rows from dataSource at once. The chart uses the same
				// dataSource, so table and chart show the same days.
				PeakSource peakSource = new PeakSource(channel.getMedium(), dataSource);
				params = new HashMap<String, Object>();
				chart = new PeakChart(null);				//Diagramm des Channels
				chart.setDataSource(dataSource);
				
				//picture
				Picture picture = report.getPicture();
				if( picture != null ){
					ImageIcon ico = new ImageIcon( picture.getData() );
					params.put("logo", ico.getImage());
				}else{
					params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
				}
				
				params.put("DeviceName", channel.getDevice().getName());
				params.put("ChannelName", channel.getName());
				// The chart is rendered as a 1200 by 800 image for the "bild" parameter.
				params.put("bild", chart.getChart(1200, 800));
				peakSource.setParams(params);
				
				// ******************** Report füllen *****************
				JasperPrint jasperPrint = JasperFillManager.fillReport( jasperReport, peakSource.getParams(), peakSource.create(jasperReport) ); // füllt es
				
				// The base name comes from report.getFileName with the channel name and
				// fileDateFormat; each branch below appends its own extension.
				fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName(channel.getName(), fileDateFormat );
				if( report.getFileType() == Report.FILETYPE_PDF ){ //PDF export
					file = new File( fileName + ".pdf");
					JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf" );
				}else if( report.getFileType() == Report.FILETYPE_RTF ){	//RTF	
					JRRtfExporter exporter = new JRRtfExporter();
					exporter.setParameter( JRExporterParameter.JASPER_PRINT, jasperPrint );		
					file = new File( fileName + ".rtf");
					exporter.setParameter( JRExporterParameter.OUTPUT_FILE, file );
					exporter.exportReport();
				}else if( report.getFileType() == Report.FILETYPE_EXCEL ){ //Excel	
					JRXlsExporter exporter = new JRXlsExporter();
					exporter.setParameter( JRExporterParameter.JASPER_PRINT, jasperPrint );		
					file = new File( fileName + ".xls");
					exporter.setParameter( JRExporterParameter.OUTPUT_FILE, file );
					exporter.exportReport();
				}else{	
					file = new File( fileName + ".html");	// html export
					JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName + ".html" );
				}
				
				// Only files that exist after export are passed on for mailing.
				if( file != null && file.exists() ){
					fileList.add(file);
				}
			} //for( Channel channel :  objectList ){
			
			checkWriteMail( report, objectList, fileList );

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Loads the channel list on the first call and caches it. If loading fails, the error is
	 * printed and null is returned.
	 */
	public DBObjectList<Channel> objectList(){
		if( objectList == null ){
			try {
				objectList = report.userChannelObjects();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return objectList;
	}
	
	@Override
	public int getObjectCount() {
		return objectList().size();
	}
	@Override
	public JasperPrint execute(int index) {
		JasperPrint jasperPrint = null;
		PeakChartDataSource dataSource = null;
		Map<String, Object> params = null;
		PeakChart chart = null;
		
		try{
			// Reads the field directly, so the list must already be cached by objectList,
			// getObjectCount or execute.
			Channel channel = objectList.get(index);
			// Tageswerte des Channels
			dataSource = new PeakChartDataSource( channel, report.getFromTime(), report.getTillTime(), 86400 );
			PeakSource peakSource = new PeakSource(channel.getMedium(), dataSource);
			
			params = new HashMap<String, Object>();
			chart = new PeakChart(null);				//Diagramm des Channels
			chart.setDataSource(dataSource);
			
			params.put("DeviceName", channel.getDevice().getName());
			params.put("ChannelName", channel.getName());
			//picture
			Picture picture = report.getPicture();
			if( picture != null ){
				ImageIcon ico = new ImageIcon( picture.getData() );
				params.put("logo", ico.getImage());
			}else{
				params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
			}

			params.put("bild", chart.getChart(1200, 800));
			peakSource.setParams(params);			
			
			// ******************** Report füllen *****************
			URL u = Loader.getDefault().loadResource( ReportSource.getJasperURL( PeakSource.class) ); //Finde den kompilierten Report
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u); //Lade das Object
			jasperPrint = JasperFillManager.fillReport( jasperReport, peakSource.getParams(), peakSource.create(jasperReport) ); 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Null when any step above failed, since the exception is only printed.
		return jasperPrint;	
	}
	@Override
	public URL getJRXML() {
		// Points to the template source, not the compiled file that the execute methods load.
		URL u = Loader.getDefault().loadResource( ReportSource.getJrxmlURL( PeakSource.class) ); 
		return u;
	}
}
