/*
 * Describes the weekly energy/CO2 report type to the reporting framework: its fixed type and panel
 * codes, its display and demo names, the output formats it offers and how a ReportSitechEnergyWeek
 * is started for a Report. executeReport runs the export on the calling thread, and
 * getJasperReport returns an unexecuted instance for filling one object at a time. check() gathers
 * the selected objects that have no contract at the report's start time into an error dialog.
 */
package frontoffice.Database.Reporting.Customer.Sitech.Week;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.ErrorCheck.ErrorDialog;
import frontoffice.Database.Reporting.ErrorCheck.ErrorObject;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;
import frontoffice.Database.Structure.StructureDataSource;

import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeSitechEnergyWeek extends ReportType{
  private static final long serialVersionUID = -4295037929140575185L;

  public ReportTypeSitechEnergyWeek(DBFactory factory) throws Exception{
		super(factory);
	}

  @Override
  public int getType() {
    return 2001;
  }

  @Override
  public int getSelectPanelType() {
    return 0x0002;
  }

  @Override
  public int getParaPanelType() {
    return 0x0;
  }

  @Override
  public String getName() {
	return "Energie Verbrauch Woche/CO2";  
  }

  @Override
  public String getDemoName() {
	return "DemoSitechEnergieVerbrauchWocheCo2";
  }


  @Override
  public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
    ReportSitechEnergyWeek r = null;
    this.checkDir(report);
  	r = new ReportSitechEnergyWeek(report);
  	r.setReportListener(listener);
  	r.execute();
  	return r;
  }

  @Override
  public IJasperReport getJasperReport(Report report) throws Exception {
    // Constructed without execute(), so its object list is built lazily on first use, for example
    // by getObjectCount().
    ReportSitechEnergyWeek r = new ReportSitechEnergyWeek(report);
    return r;
  }

  @Override
  public void printReport(ReportListener listener, Report report, Writer writer) {
    try{
    	ReportSitechEnergyWeek r = new ReportSitechEnergyWeek(report);
    	r.setReportListener(listener);
    	r.print(writer);
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
   
  }

  @Override
  public JTable getJTable(ReportListener listener, Report report) {
    JTable ret = null;
    Thread.dumpStack();
    return ret;
  }

  @Override
  public boolean canHTML() {
    return true;
  }

  @Override
  public boolean canCSV() {
    return false;
  }

  @Override
  public boolean canEXCEL(){
    return true;
  }
  
  @Override
  public boolean canPDF(){
    return true;
  }

  @Override
  public boolean canRTF(){
    return true;
  }
  
  /**
   * execute() writes one file per object.
   */
  @Override
  public boolean enableOneFile(){return false;}
  
  @Override
  public boolean setOneFile(){return false;}
  
  @Override
  public boolean isJasperReport(){return true;}
  
  @Override
  public boolean disablePeriodSelect(){return false;}

  @Override
  public JDialog check(JFrame frame,Report report){
      ArrayList <ErrorObject> objectList = new ArrayList<ErrorObject>();
      JDialog dialog=null;
      try{
          ErrorObject errorObject = null;
          Channel channel = null;
          MeasurePos measurePos = null;
          StructureDataSource structureDataSource = null;
          for(DBObject o:report.userObjects()){
              if(o instanceof Channel){
                  channel = (Channel)o;
                  if(channel.channelContractRels(report.getFromTime()).size()==0){
                      errorObject = new ErrorObject(channel,"Kein Vertrag");
                      objectList.add(errorObject);
                  }
              }else if(o instanceof MeasurePos){
                  measurePos = (MeasurePos)o;
                  if(measurePos.mpContractRels(report.getFromTime()).size()==0){
                      errorObject = new ErrorObject(measurePos,"Kein Vertrag");
                      objectList.add(errorObject);
                  }
              }else if(o instanceof StructureDataSource){
                  structureDataSource = (StructureDataSource)o;
                  if(structureDataSource.getMeasurePos()!=null){
                      if(structureDataSource.getMeasurePos().mpContractRels(report.getFromTime()).size()==0){
                          errorObject = new ErrorObject(structureDataSource.getMeasurePos(),"Kein Vertrag");
                          objectList.add(errorObject);
                      }
                  }else if(structureDataSource.getChannel()!=null){
                      if(structureDataSource.getChannel().channelContractRels(report.getFromTime()).size()==0){
                          errorObject = new ErrorObject(structureDataSource.getChannel(),"Kein Vertrag");
                          objectList.add(errorObject);
                      }                    
                  }
              }
              
          }
          if(objectList.size()>0){
              dialog = new ErrorDialog(frame,objectList);
          }
          return dialog;     
          
      }
      catch(Exception e){
          e.printStackTrace();
          dialog = null;
      }
      return dialog;
  }    
  
}
