/*
 * Builds a bar-chart report from a Jasper template out of the time-value objects the report
 * selects, with series slots for the first five. Both execute() and execute(int) follow the same
 * path. Each picks a sampling period from the report's time type and loads each object's time
 * values into a BarTemplateSource. It then puts a logo, a chart image and per-slot device and
 * channel names into the parameters, and fills a compiled template taken from the report's stored
 * bytes or from a bundled resource. execute() also exports the print to a file in the report
 * directory and passes it to checkWriteMail, while execute(int) returns the print to its caller.
 * The object list is loaded once and cached in a shared field, so execute(int) depends on
 * objectList() having run first, which getObjectCount() does.
 */
package frontoffice.Database.Reporting.BarTemplate;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Debug;
import frontoffice.Database.Loader;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Util.TimeValueInterface;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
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

/**
* ReportBarTemplate ist die Klasse die mit iReport-Vorlagen für Balkendiagramme umgehen kann.
*/
public class ReportBarTemplate extends BasicReport implements IJasperReport {
	File file=null;
	File dir=null;
	String dateFormat="dd.MM.yyyy HH:mm";
	/**
	 * Timestamp pattern handed to report.getFileName() when execute() names the export file.
	 */
	String fileDateFormat="ddMMyyyyHHmmss";
	/**
	 * Cache filled lazily by objectList(); it is null until the first call and stays null if
	 * loading throws.
	 */
	ArrayList<TimeValueInterface> objectList=null;
	
	/**
	 * Konstruktor
	 * @param report auszuführender Report.
	 * @throws Exception
	 */
	public ReportBarTemplate(Report report) throws Exception {
		super(report);
		// Monats-, Wochen- und Tagesperiode (in Sekunden) ohne Uhrzeit anzeigen
		if(report.getPeriod()==2592000 || report.getPeriod()==604800 || report.getPeriod()==86400) dateFormat="dd.MM.yyyy";
		checkDir(report);
		dir=new File(report.getDirName());
	}
	
	/**
	 * Nicht unterstützt, gibt nur den Stack aus.
	 * @param fw Der zu beschreibende Writer.
	 */
	public void writeAll(Writer fw) {
		Thread.dumpStack();
	}
	
	/**
	 * Nicht unterstützt, gibt nur den Stack aus.
	 * @param fw Der zu beschreibende Writer.
	 */
	@Override
	public void writeAllPrint(Writer fw) {
		Thread.dumpStack();
	}
	
	/**
	 * Returns the owning device's name for a Channel. For a MeasurePos it returns the structure
	 * name, or the net name when no structure is set. For a StructureDataSource it returns the
	 * structure name, and for any other type an empty string.
	 */
	public String getDeviceName(TimeValueInterface object){
		String ret="";
		if (object instanceof Channel) {
			ret=((Channel)object).getDevice().getName();
		} else if(object instanceof MeasurePos) {
			MeasurePos measurePos=(MeasurePos)object;
			if(measurePos.getStructure()!=null){
				ret=measurePos.getStructure().getName();
			}else{
				ret=measurePos.getNet().getName();
			}
		} else if(object instanceof StructureDataSource) {
			StructureDataSource structureDataSource=(StructureDataSource)object;
			ret=structureDataSource.getStructure().getName();
		}
		return ret;
	}	
	
	
	/**
	 * Ausführen des Reports.
	 */
	public void execute() {
		File file=null;
		ArrayList<File> fileList = new ArrayList<File>();
		String shortName=null;
		try{
			// Defaults are daily buckets (86400 s) with range code 3; year and last-year reports
			// switch to 2592000-second buckets and range code 4, and getBarChart receives that
			// code.
			int reportRange=3;
			int period=86400;
			if(report.getTimeType()==Report.TIMETYPE_LASTYEAR || report.getTimeType()==Report.TIMETYPE_YEAR){
				reportRange=4;
				period=2592000;
			}  				
		    // Loads or reuses the cached list; its size becomes the progress maximum, and pos
		    // counts toward it one step per object.
		    objectList=objectList();
			setMax(objectList.size());
			int i;
			int pos=0;

	  		JasperReport jasperReport=null;
			
			byte [] jasperBytes=report.getData();
			Debug.println("jasperBytes:"+jasperBytes);
			// A template stored with the report takes precedence; a null or empty byte array falls
			// back to the compiled template resource located through BarTemplateSource.
			if(jasperBytes!=null && jasperBytes.length>0){
				ByteArrayInputStream bi=new ByteArrayInputStream(jasperBytes);
				jasperReport=(JasperReport)JRLoader.loadObject(bi);
			} else {
				URL u=Loader.getDefault().loadResource(ReportSource.getJasperURL(BarTemplateSource.class));
				jasperReport=(JasperReport)JRLoader.loadObject(u);
			}
			
		    JasperPrint jasperPrint = null;            
			File folder=null;
			String fileName=null;			
			Map<String,Object> params=null;
		    BarTemplateSource peakSource=null;
			// Werte holen
		    peakSource=new BarTemplateSource(period,false);
            params = new HashMap<String,Object>();
			// Pre-seeds slots 1 to 5 with null so the template receives every name parameter even
			// when fewer objects are selected.
			for(i=1;i<6;i++){
				params.put("DeviceName"+i,null);
				params.put("ChannelName"+i,null);		  			
			}
            i=0;
			ArrayList<TimeValueInterface> list = new ArrayList<TimeValueInterface>();

			// i is the 1-based slot number, so the first object feeds setList1 and the fifth
			// setList5. Later objects get no series list, but they are still added to list for the
			// chart and still get name parameters keyed by their index, e.g. DeviceName6.
			for(TimeValueInterface object:objectList){
				list.add(object);					
				reportProgress(++pos);
				if(++i==1) {
					peakSource.setList1(object.timeValues(period, report.getFromTime(),report.getTillTime()));
				}
				else if(i==2) {
					peakSource.setList2(object.timeValues(period, report.getFromTime(),report.getTillTime()));
				}
				else if(i==3) {
					peakSource.setList3(object.timeValues(period, report.getFromTime(),report.getTillTime()));
				}
				else if(i==4) {
					peakSource.setList4(object.timeValues(period, report.getFromTime(),report.getTillTime()));
				}
				else if(i==5) {
					peakSource.setList5(object.timeValues(period, report.getFromTime(),report.getTillTime()));
				}
				params.put("DeviceName"+i,getDeviceName(object));
				// Channel labels combine K, the slot number and the unit, e.g. the second object
				// with unit kW gives "K2 [kW]".
				shortName="K"+i;
				params.put("ChannelName"+i,shortName+" ["+object.getUnit()+"]");
				Debug.p("ChannelName"+i);
			}
			
			// Logo                                                                 
			Picture picture=report.getPicture();
			// A picture stored with the report becomes the logo image; otherwise the bundled PNG
			// named report_fo is used.
			if(picture!=null){
				ImageIcon ico=new ImageIcon(picture.getData());
				params.put("Logo",ico.getImage());
			}
			else {
				params.put("Logo",Loader.getDefault().loadPngImage("report_fo"));
			}

			// The chart covers every object in list over the report's time span, not only the five
			// series slots.
			BufferedImage chart=peakSource.getBarChart(list, report.getFromTime(), report.getTillTime(),reportRange);
			params.put("Chart",chart);
			// Parameters are stored on the source and read back for the fill, and
			// create(jasperReport) supplies the data source.
			peakSource.setParams(params);
		    jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));            				

			folder=new File(report.getDirName());
			// Creates the report directory, including missing parents, before export writes into
			// it.
			if(!folder.exists()) folder.mkdirs();
			// Full path without extension; each format branch below appends its own suffix.
			fileName=folder.getAbsolutePath()+System.getProperty("file.separator")+report.getFileName(fileDateFormat);
			// PDF, RTF and Excel each have a branch; any other file type falls through to HTML
			// export.
			if(report.getFileType()==Report.FILETYPE_PDF){
				file=new File(fileName+".pdf");
	            JasperExportManager.exportReportToPdfFile(jasperPrint, fileName+".pdf");
			}
			else if(report.getFileType()==Report.FILETYPE_RTF){
				JRRtfExporter exporter = new JRRtfExporter(); 
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
				file=new File(fileName+".rtf");
				exporter.setParameter(JRExporterParameter.OUTPUT_FILE,file); 
				exporter.exportReport();           
			}
			else if(report.getFileType()==Report.FILETYPE_EXCEL){
				JRXlsExporter exporter = new JRXlsExporter();
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
				file=new File(fileName+".xls");
				exporter.setParameter(JRExporterParameter.OUTPUT_FILE,file); 
				exporter.exportReport();           
			}
			else {
				file=new File(fileName+".html");
	            JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName+".html");
			}
			// Only a file that exists after export is listed, so checkWriteMail can receive an
			// empty list.
			if(file!=null && file.exists())fileList.add(file);
			checkWriteMail(report,report.userObjects(),fileList);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Gibt eine Liste der zu generierenden Objekte zurück.
	 * @return List mit zu betrachtenden Objekten.
	 */
	public ArrayList<TimeValueInterface> objectList(){
		// Queries the report only on the first call; later calls return the same list object. If
		// the query throws, null is returned.
		if(objectList==null){
			try {
				objectList=report.userTimeValueInterfaces();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    return objectList;
	}

	/**
	 * Berechnet die Anzahl der Elemente für SubReports
	 * @return Anzahl der auszuführenden SubReports. 
	 */
	@Override
	public int getObjectCount() {
		// This loads the object list, which execute(int) then reads directly.
		// One print for all objects, as execute() writes one file.
		return Math.min(objectList().size(), 1);
	}

	/**
	 * Berechnet das JasperPrint für den übergebenen Index.
	 * @return JasperPrint für das Element. 
	 */
	@Override
	public JasperPrint execute(int index){
		// index is not read; the print always covers the first objects of the cached list, at most
		// five, which fits getObjectCount() returning at most 1.
		JasperPrint jasperPrint=null;
		Map<String,Object> params=null;

		try{
			int reportRange=3;
			int period=86400;
			if(report.getTimeType()==Report.TIMETYPE_LASTYEAR || report.getTimeType()==Report.TIMETYPE_YEAR){
				reportRange=4;
				period=2592000;
			}  				
			ArrayList<TimeValueInterface> list = new ArrayList<TimeValueInterface>();
		    BarTemplateSource barTemplateSource=new BarTemplateSource(period,false);
            params = new HashMap<String,Object>();
                                                                                                                     
			Picture picture=report.getPicture();
			if(picture!=null){
				ImageIcon ico=new ImageIcon(picture.getData());
				params.put("Logo",ico.getImage());
			}
			else {
				params.put("Logo",Loader.getDefault().loadPngImage("report_fo"));
			}
			TimeValueInterface object=null;
			// Reads the field directly, so objectList() must have loaded it beforehand. An empty
			// list makes get(0) throw; the catch prints it and null is returned.
			object=objectList.get(0);
			list.add(object);
			barTemplateSource.setList1(object.timeValues(period, report.getFromTime(),report.getTillTime()));
			params.put("DeviceName1",getDeviceName(object));
			params.put("ChannelName1","K1 ["+object.getUnit()+"]");
			// Slots 2 to 5 are filled only when that many objects exist; otherwise their series
			// and names are set to null. Objects after the fifth are not used here, either as
			// series or in the chart.
			if(objectList.size()>1) {
				object=objectList.get(1);
				list.add(object);
				barTemplateSource.setList2(object.timeValues(period, report.getFromTime(),report.getTillTime()));
				params.put("DeviceName2",getDeviceName(object));
				params.put("ChannelName2","K2 ["+object.getUnit()+"]");
			} else {
				barTemplateSource.setList2(null);
				params.put("DeviceName2",null);
				params.put("ChannelName2",null);
			}
			if(objectList.size()>2) {
				object=objectList.get(2);
				list.add(object);
				barTemplateSource.setList3(object.timeValues(period, report.getFromTime(),report.getTillTime()));
				params.put("DeviceName3",getDeviceName(object));
				params.put("ChannelName3","K3 ["+object.getUnit()+"]");
			} else {
				barTemplateSource.setList3(null);
				params.put("DeviceName3",null);
				params.put("ChannelName3",null);
			}
			if(objectList.size()>3) {
				object=objectList.get(3);
				list.add(object);
				barTemplateSource.setList4(object.timeValues(period, report.getFromTime(),report.getTillTime()));
				params.put("DeviceName4",getDeviceName(object));
				params.put("ChannelName4","K4 ["+object.getUnit()+"]");
			} else {
				barTemplateSource.setList4(null);
				params.put("DeviceName4",null);
				params.put("ChannelName4",null);
			}
			if(objectList.size()>4) {
				object=objectList.get(4);
				list.add(object);
				barTemplateSource.setList5(object.timeValues(period, report.getFromTime(),report.getTillTime()));
				params.put("DeviceName5",getDeviceName(object));
				params.put("ChannelName5","K5 ["+object.getUnit()+"]");
			} else {
				barTemplateSource.setList5(null);
				params.put("DeviceName5",null);
				params.put("ChannelName5",null);
			}

			BufferedImage chart=barTemplateSource.getBarChart(list, report.getFromTime(), report.getTillTime(),reportRange);
			params.put("Chart",chart);
			barTemplateSource.setParams(params);
			
			// The template is loaded after the chart is built, the reverse of the order in
			// execute(), but by the same rule: stored bytes first, bundled resource otherwise.
			JasperReport jasperReport=null;
			
			byte [] jasperBytes=report.getData();
			Debug.println("jasperBytes:"+jasperBytes);
			if(jasperBytes!=null && jasperBytes.length>0){
				ByteArrayInputStream bi=new ByteArrayInputStream(jasperBytes);
				jasperReport=(JasperReport)JRLoader.loadObject(bi);
			} else {
				URL u=Loader.getDefault().loadResource(ReportSource.getJasperURL(BarTemplateSource.class));
				jasperReport=(JasperReport)JRLoader.loadObject(u);
			}
		    // Any exception up to and including the fill is printed, and the method then returns
		    // null.
		    jasperPrint = JasperFillManager.fillReport(jasperReport, barTemplateSource.getParams(), barTemplateSource.create(jasperReport));            				
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return jasperPrint;
	}

	/**
	 * Bestimme z.B. die URL für das zu benutzende xml-Dokument.
	 * @return URL für benötigte Ressourcen.
	 */
	@Override
	public URL getJRXML(){
		// Resolves the template source (jrxml) belonging to BarTemplateSource through the default
		// Loader, in contrast to the compiled template that both execute methods load.
		URL u=Loader.getDefault().loadResource(ReportSource.getJrxmlURL(BarTemplateSource.class));
		return u;
	}

}
