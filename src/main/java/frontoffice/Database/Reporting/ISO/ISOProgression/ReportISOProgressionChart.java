/*
 * Turns a report's user objects into ISO progression chart documents. execute() loads the compiled
 * Jasper template once. For each object implementing TimeValueInterface it builds an
 * ISOProgressionChartSource, draws that source's chart as SVG, fills the template with logos,
 * titles and dates, and exports the result to a file in the chosen format. It then passes the
 * collected files to checkWriteMail. execute(int) builds the same filled print for a single object
 * without writing any file; both paths share the lazily loaded objectList.
 */
package frontoffice.Database.Reporting.ISO.ISOProgression;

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

public class ReportISOProgressionChart extends BasicReport implements IJasperReport {
	File file = null;
	File	dir = null;
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * Timestamp pattern handed to report.getFileName, so each run's output name carries its
	 * creation time down to the second.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";
	/**
	 * Cached user objects; execute() refills it on every run, while objectList() loads it only
	 * when still null.
	 */
	DBObjectList<DBObject> objectList = null;
	/**
	 * Taken from the report's SHOW_COST parameter and handed unchanged to every chart source this
	 * class creates.
	 */
	boolean showCost = false; 
/*----------------------------------------------------------------------------------------*/
	public ReportISOProgressionChart(Report report) throws Exception{
		super(report);
		
		this.showCost = report.getParaBoolean("SHOW_COST");
		
		// month, week or day periods show the date without time
		if(this.report.getPeriod() == 2592000 ||
				this.report.getPeriod() == 604800 ||
				this.report.getPeriod() == 86400)
			this.dateFormat = "dd.MM.yyyy";
		
		// A null or empty directory name skips this check; execute() then uses new File(""), which
		// resolves to the current working directory.
		if(this.report.getDirName()!= null && this.report.getDirName().length() > 0){
			this.dir = new File(this.report.getDirName());
			if(this.dir.exists() == false){
				throw new Exception("Folder: " +this.report.getDirName() +" not exists");
			}
		}
	}
	
	public void writeAll(Writer fw){
		Thread.dumpStack();
	}
	
	@Override
	public void writeAllPrint(Writer fw) {
		Thread.dumpStack();
	}
	
	/**
	 * Draws the chart onto a 620 by 370 SVG canvas and wraps the SVG text in a BatikRenderer for
	 * the template's image. On any exception it prints the trace and returns null, so pChart is
	 * then null.
	 */
	public BatikRenderer getSVG(ISOProgressionChart chart){
		BatikRenderer ret = null;
		try {
			int width = 620;
			int height = 370;
			
			//Render an SVG graph
	        SVGGraphics2D g2 = new SVGGraphics2D(width, height);
	        Rectangle r = new Rectangle(0, 0, width, height);
	        chart.getJFreeChart().draw(g2, r);
	        ret = BatikRenderer.getInstanceFromText(g2.getSVGDocument());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void execute(){
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();
		try {
			this.objectList = this.report.userObjects();
			// The progress maximum comes from getObjectCount(), which is fixed at 1 whatever the
			// list size.
			this.setMax(this.getObjectCount());
			 
			int pos = 0;
			// Loaded once before the loop and reused to fill a print for every object.
			URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOProgressionChartSource.class));
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
			
			File folder = null;
			String fileName = null;
			Map<String,Object>params = null;
			ISOProgressionChart chart = null;
			TimeValueInterface object = null;
			// Objects that do not implement TimeValueInterface only advance the progress counter;
			// no file is produced for them.
			for(DBObject o: objectList){
				pos++;
				this.reportProgress(pos);
				if(o instanceof TimeValueInterface){
					object = (TimeValueInterface) o;

					pos++;
					this.reportProgress(pos);
					
					folder = new File(this.report.getDirName() != null ? this.report.getDirName() : "");

					if(folder.exists() == false){
						folder.mkdirs();
					}
					
					ISOProgressionChartSource peakSource = new ISOProgressionChartSource(this.report, object, this.showCost);

					params = new HashMap<String,Object>();
					chart = new ISOProgressionChart(peakSource); 
					
					// The report's own picture is used when set; otherwise the bundled report_fo
					// image stands in. The footer logo below follows the same rule.
					Picture picture = this.report.getPicture();
					if(picture != null){
						ImageIcon ico = new ImageIcon(picture.getData());
						params.put("pLogo", ico.getImage());
					}else{
						params.put("pLogo",Loader.getDefault().loadPngImage("report_fo"));
					}
					
					Picture secPicture = this.report.getSecPicture();
					if(secPicture != null){
						ImageIcon ico = new ImageIcon(secPicture.getData());
						params.put("pLogoFooter", ico.getImage());
					}else{
						params.put("pLogoFooter",Loader.getDefault().loadPngImage("report_fo"));
					}
					
					params.put("pChart", getSVG(chart));
					params.put("pTitle", this.report.getTitle());
					params.put("pSubTitle", peakSource.getSubTitle());
					params.put("pFooter", this.report.getFooter());
					params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy",this.report.getFromTime()) +" bis " + Toolbox.getTimeString("dd.MM.yyyy",this.report.getTillTime()));
					params.put("pDate","Erstellt: " +Toolbox.getTimeString("dd.MM.yyyy",System.currentTimeMillis()));
					
					peakSource.setParams(params);

					// The data source is created from the same template that is filled, and the
					// parameters are read back from the source after setParams.
					JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,peakSource.getParams(), peakSource.create(jasperReport));
					// Only the page at index 1 is removed, so a two-page print ends with one page.
					if(jasperPrint.getPages().size() > 1){
						jasperPrint.removePage(1);
					}
					
					// The first saved file gets the base name, and later ones get a counter. For
					// example, with one file already in the list, the next becomes name_2.pdf. The
					// counter counts only files that exist, so a failed export does not advance
					// it.
					fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + this.report.getFileName(this.fileDateFormat);
					if(!fileList.isEmpty()){
						fileName = fileName + "_" + (fileList.size() + 1);
					}
						
					// Any file type other than PDF, RTF or Excel falls through to HTML export.
					if(this.report.getFileType() == Report.FILETYPE_PDF){
						file = new File(fileName +".pdf");
						JasperExportManager.exportReportToPdfFile(jasperPrint,fileName +".pdf");
						
					}else if(this.report.getFileType() == Report.FILETYPE_RTF){
						JRRtfExporter exporter = new JRRtfExporter();
						exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
						file = new File(fileName +".rtf");
						exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
						exporter.exportReport();
					}
					else if(this.report.getFileType() == Report.FILETYPE_EXCEL){
						JRXlsExporter  exporter = new JRXlsExporter();
						exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
						file = new File(fileName +".xls");
						exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
						exporter.exportReport();
					}
					else{
						file = new File(fileName +".html");
						JasperExportManager.exportReportToHtmlFile(jasperPrint,fileName +".html");
					}
					// Only files present on disk after export are collected for mailing.
					if(file != null && file.exists()){
						fileList.add(file);
					}
				}
			}
			// Reached only if every object succeeded; an exception in the loop skips mailing, but
			// files already written stay on disk.
			checkWriteMail(report, objectList, fileList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	public DBObjectList<DBObject> objectList(){
		if(this.objectList == null){
			try {
				this.objectList = this.report.userObjects();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.objectList;
	}

	@Override
	public int getObjectCount() {
		return 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public JasperPrint execute(int index) {
		JasperPrint jasperPrint = null;
		Map<String,Object> params = null;
		ISOProgressionChart chart = null;
		
		try{
			DBObject o = objectList().get(index);

			if(o instanceof TimeValueInterface){
				
				TimeValueInterface object = (TimeValueInterface) o;
				ISOProgressionChartSource peakSource = new ISOProgressionChartSource(this.report, object, this.showCost);
				 
				params = new HashMap<String,Object>();
				chart = new ISOProgressionChart(peakSource); 
				
				Picture picture = this.report.getPicture();
				if(picture != null){
					ImageIcon ico = new ImageIcon(picture.getData());
					params.put("pLogo", ico.getImage());
				}else{
					params.put("pLogo",Loader.getDefault().loadPngImage("report_fo"));
				}
				
				Picture secPicture = this.report.getSecPicture();
				if(secPicture != null){
					ImageIcon ico = new ImageIcon(secPicture.getData());
					params.put("pLogoFooter", ico.getImage());
				}else{
					params.put("pLogoFooter",Loader.getDefault().loadPngImage("report_fo"));
				}
				
				params.put("pChart", getSVG(chart));
				params.put("pTitle", this.report.getTitle());
				params.put("pSubTitle", peakSource.getSubTitle());
				params.put("pFooter", this.report.getFooter());
				params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy",this.report.getFromTime()) + " bis " + Toolbox.getTimeString("dd.MM.yyyy",this.report.getTillTime()));
				params.put("pDate","Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy",System.currentTimeMillis()));
				
				peakSource.setParams(params);
				
				URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOProgressionChartSource.class));
				JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
				jasperPrint = JasperFillManager.fillReport(jasperReport,peakSource.getParams(), peakSource.create(jasperReport));
				if(jasperPrint.getPages().size() > 1){
					jasperPrint.removePage(1);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return jasperPrint;
	}
	
	@Override
	public URL getJRXML() {
		URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(ISOProgressionChartSource.class));
		return u;
	}
}
