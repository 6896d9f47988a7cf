/*
 * Builds ISO limit-value chart reports with JasperReports. Each user object that implements
 * TimeValueInterface gets an ISOLimitValueChartSource, which supplies its data and subtitle, and
 * an ISOLimitValueChart, which is drawn to SVG and passed with logos, title, footer and date
 * strings as fill parameters. execute() exports one file per such object in the report's file type
 * and hands the collected files to checkWriteMail. execute(int) returns the filled print for a
 * single object instead. The object list is cached in a field that execute() fills directly and
 * objectList() fills lazily.
 */
package frontoffice.Database.Reporting.ISO.ISOLimitValue;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValueInterface;

import java.awt.Rectangle;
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
import net.sf.jasperreports.renderers.BatikRenderer;

import org.jfree.svg.SVGGraphics2D;

public class ReportISOLimitValueChart extends BasicReport implements IJasperReport{

	File file = null;
	/**
	 * Set only when the report names a non-empty directory, and the constructor throws if that
	 * folder does not exist.
	 */
	File dir  = null;
	/**
	 * Defaults to date plus time; the constructor switches to date only for day, week and month
	 * periods.
	 */
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * Passed to report.getFileName() to build the base output file name.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";
	/**
	 * Cache of report.userObjects(), shared by execute(), objectList() and execute(int).
	 */
	DBObjectList<DBObject> objectList = null; 	
	
	public ReportISOLimitValueChart(Report report) throws Exception {
		super(report);
        // Periods of a month, a week or a day (in seconds) show dates only
        if (report.getPeriod() == 2592000 || 
           (report.getPeriod() == 604800) || 
           (report.getPeriod() == 86400) ){
        	dateFormat = "dd.MM.yyyy";           	
        }
        
        // A null or empty directory name skips the check, leaving dir null; execute() then writes
        // relative to new File(""), whose absolute path is the working directory.
        if ((report.getDirName() != null) && 
            (report.getDirName().length() > 0)) {
           dir = new File( report.getDirName() ); 
           if ( !dir.exists() )
               throw new Exception( "Folder: " + report.getDirName() + " not exists" );   
        }		
	}
	
	/**
	 * Writes nothing to fw; it only prints the current stack trace to standard error.
	 */
	public void writeAll (Writer fw) {
		Thread.dumpStack();
	}

	public void writeAllPrint (Writer fw) {
		Thread.dumpStack(); 
	}

	 
	/**
	 * Draws the chart onto a fixed 620x370 SVG canvas and wraps the SVG text in a BatikRenderer;
	 * on any failure it prints the trace and returns null, which then becomes the pChart
	 * parameter.
	 */
	public BatikRenderer getSVG(ISOLimitValueChart chart) {
	        BatikRenderer ret 		= null;
		try {
            int width  = 620;
            int height = 370;
            SVGGraphics2D g2 = new SVGGraphics2D(width, height);
            Rectangle r = new Rectangle(0, 0, width, height);
            chart.getJFreeChart().draw(g2, r);
            ret 	= BatikRenderer.getInstanceFromText(g2.getSVGDocument());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void execute() {
		File file 						= null;
		String fileName 				= null;
		File folder 					= null;
		int pos							= 0; 
		ArrayList<File> fileList 		= new ArrayList<File>();
		JasperPrint 	jasperPrint 	= null;
		JasperReport 	jasperReport	= null;			
		JRXlsExporter 	exporter 		= null;
		JRRtfExporter 	rtfExporter 	= null;
		Map <String, Object> 			params 			= null;
		ISOLimitValueChartSource 		peakSource 		= null;		
		ISOLimitValueChart 				chart 			= null;
 		TimeValueInterface 				object			= null;
		
		try {

			this.objectList = report.userObjects();
			// The maximum is getObjectCount(), fixed at 1, while pos rises once per list entry and
			// once more per time-value object, so a single qualifying object reports 1 and then 2.
			setMax(this.getObjectCount());
		
			pos = 0;
			// The compiled template is loaded once before the loop and reused for every fill.
			URL u 	= Loader.getDefault().loadResource(ReportSource.getJasperURL( ISOLimitValueChartSource.class) );
			jasperReport = ( JasperReport ) JRLoader.loadObject(u);					
			// Write one report file for each time value object
			for ( DBObject o : this.objectList ) {
				pos++;
				// Report progress
				reportProgress(pos);
					
				// Entries that do not implement TimeValueInterface only advance progress and
				// produce no file.
				if (o instanceof TimeValueInterface){
					object = (TimeValueInterface) o;
												
					pos++;
					reportProgress(pos);
										
					// Created if missing, so a folder removed after construction is recreated
					// here.
					folder 	= new File(report.getDirName() != null ? report.getDirName() : "");
					if (!folder.exists())
						folder.mkdirs();
					
					peakSource = new ISOLimitValueChartSource(report, object);
					params = new HashMap<String, Object>();		
					
					chart	= new ISOLimitValueChart(peakSource);
					
					// Without a report picture, the bundled "report_fo" PNG is used; the footer
					// logo below falls back the same way.
					Picture picture = report.getPicture();
		            if (picture != null){
		            	ImageIcon ico = new ImageIcon( picture.getData() );
		            	params.put("pLogo", ico.getImage());
		            }else
		            	params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));
		            
		            Picture secPicture = report.getSecPicture();
		            if ( secPicture != null){
		            	ImageIcon ico = new ImageIcon( secPicture.getData() );
		            	params.put("pLogoFooter", ico.getImage());
		            }else
		            	params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));
		            
			        
			        params.put("pChart", this.getSVG(chart));
		            params.put("pTitle", report.getTitle());
		            params.put("pSubTitle", peakSource.getSubTitle());
		            params.put("pFooter", report.getFooter());
		            // Both bounds are formatted as dates only, joined by " bis ", regardless of
		            // the dateFormat field.
		            params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()) + " bis " + Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
		            params.put("pDate", "Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy",  System.currentTimeMillis()));	                    
			    
	                // The parameters are stored in the source and read back through getParams(),
	                // while create(jasperReport) supplies the data source for the fill.
	                peakSource.setParams( params );

	                jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create( jasperReport ));
	                // removePage(1) drops only the page at index 1, so any third or later page
	                // stays in the output.
	                if (jasperPrint.getPages().size() > 1) // Remove the second page
	                	jasperPrint.removePage(1);
							                    
							                    
		            // Write to OutputFile
		            fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName(fileDateFormat);
		            // The first file keeps the base name; later ones get "_" plus fileList.size()
		            // + 1, e.g. "_3" once two files exist. Because fileList grows only for files
		            // that exist, a failed export does not use up a suffix.
		            if (!fileList.isEmpty())
		            	fileName = fileName + "_" + (fileList.size() + 1);
		            
		            // Any file type other than PDF, RTF or Excel is exported as HTML.
		            if (report.getFileType() == Report.FILETYPE_PDF) {
		            	file = new File(fileName + ".pdf");
		                JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf");
		            } else if (report.getFileType() == Report.FILETYPE_RTF) {
		                rtfExporter = new JRRtfExporter();
		                rtfExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		                file = new File(fileName + ".rtf");
		                rtfExporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
		                rtfExporter.exportReport();
		            } else if (report.getFileType() == Report.FILETYPE_EXCEL) {
		                exporter = new JRXlsExporter();
		                exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		                file = new File(fileName + ".xls");
		                exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
		                exporter.exportReport();
		            } else {
		            	file = new File(fileName + ".html");
		                JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName + ".html");
		            }
		            // Only files present on disk after export are collected for mailing.
		            if (file != null && file.exists())
		            	fileList.add(file);
		            					
				}
			}
			// Receives the whole object list, including entries that produced no file.
			this.checkWriteMail(report, this.objectList, fileList);

		} catch (final Exception ex) {
			// Any exception ends the loop and skips the mail step, leaving files already written
			// in place.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Loads the list only on first use; if loading fails, the trace is printed and null is
	 * returned.
	 */
	public DBObjectList<DBObject> objectList(){
		if (this.objectList == null){
			try {		
				this.objectList 					= report.userObjects(); 
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.objectList;
	}
	
	/**
	 * Returns 1 whatever the size of the object list.
	 */
	public int getObjectCount(){
		return 1;
	}

	@Override
	public JasperPrint execute(int index) {
		JasperPrint		 		jasperPrint 	= null;
		JasperReport 			jasperReport	= null;			
		Map <String, Object> 	params 			= null;
		ISOLimitValueChartSource 		peakSource 		= null;
		ISOLimitValueChart 		chart 			= null;
		
		try {
			DBObject o = objectList().get(index);
			if ( o instanceof TimeValueInterface){
				TimeValueInterface object = (TimeValueInterface) o;
				peakSource = new ISOLimitValueChartSource(report, object);
				params = new HashMap<String, Object>();				
				chart	= new ISOLimitValueChart(peakSource);
				
				Picture picture = report.getPicture();
	            if (picture != null){
	            	ImageIcon ico = new ImageIcon( picture.getData() );
	            	params.put("pLogo", ico.getImage());
	            }else
	            	params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));
	            Picture secPicture = report.getSecPicture();
	            if ( secPicture != null){
	            	ImageIcon ico = new ImageIcon( secPicture.getData() );
	            	params.put("pLogoFooter", ico.getImage());
	            }else
	            	params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));
		        
		        params.put("pChart", this.getSVG(chart));
	            params.put("pTitle", report.getTitle());
	            params.put("pSubTitle", peakSource.getSubTitle());
	            params.put("pFooter", report.getFooter());
	            params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()) + " bis " + Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
	            params.put("pDate", "Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy",  System.currentTimeMillis()));	                    
		    
                peakSource.setParams( params );

            	URL u 	= Loader.getDefault().loadResource(ReportSource.getJasperURL( ISOLimitValueChartSource.class) );
    			jasperReport = ( JasperReport ) JRLoader.loadObject(u);					

    			jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create( jasperReport ));
    			if (jasperPrint.getPages().size() > 1) // Remove the second page
                	jasperPrint.removePage(1);

			}

		} catch (final Exception ex) {
			ex.printStackTrace();
		}		
		return jasperPrint;
	}

	@Override
	public URL getJRXML() {
		URL u 	= Loader.getDefault().loadResource(ReportSource.getJrxmlURL( ISOLimitValueChartSource.class) );
		return u;
	}
		
}
