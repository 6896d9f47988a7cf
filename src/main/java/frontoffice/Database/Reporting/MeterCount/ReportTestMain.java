/*
 * Fills the meter-count template with the sample rows from MeterCountSource's no-argument
 * constructor and shows the result in the JasperReports viewer. getResourceAsStream resolves a
 * name relative to this class's package unless it starts with "/", then loads it through this
 * class's loader, or the system loader if there is none.
 */
package frontoffice.Database.Reporting.MeterCount;

import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.ReportSource;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JasperViewer;

public class ReportTestMain {

  public static void main(String[] args) {

    Map<String,Object> params = new HashMap<String,Object>();

    try{
      URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(MeterCountSource.class));
      JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);

      // This separate map is passed to the fill, so the source's placeholder P_ parameters are not
      // used here.
      params.put("TestV1","Hallo");

      MeterCountSource meterCountSource = new MeterCountSource();
      JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, params, meterCountSource.create(jasperReport));
      JasperViewer.viewReport(jasperPrint);
      
    }catch(Exception ex){
      ex.printStackTrace();
    }

  }

  public static InputStream getResourceAsStream(String name){
    name=resolveName(name);

    ClassLoader cl = ReportTestMain.class.getClassLoader();

    if(cl==null){
      // A system class.
      return ClassLoader.getSystemResourceAsStream(name);
    }
    return cl.getResourceAsStream(name);
  }

  /**
   * Example: "a.jasper" becomes "frontoffice/Database/Reporting/MeterCount/a.jasper" and
   * "/x/a.jasper" becomes "x/a.jasper"; a null name is returned unchanged.
   */
  private static String resolveName(String name){
    if(name==null)return name;
    if(!name.startsWith("/")){

      Class c = ReportTestMain.class;

      while(c.isArray()){
        c=c.getComponentType();
      }
      String baseName = c.getName();

      int index = baseName.lastIndexOf('.');
      if(index!=-1){
        name = baseName.substring(0,index).replace('.','/')+"/"+name;
      }
    }else{
      name=name.substring(1);
    }
    return name;
  }


}
