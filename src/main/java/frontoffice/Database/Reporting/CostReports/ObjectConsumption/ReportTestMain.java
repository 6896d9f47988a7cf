/*
 * Shows the object consumption report in a JasperReports viewer, filled with the sample rows of a
 * ConsumptionSource built without a billing. It also holds helpers that resolve a resource name
 * relative to this class's package and open it through the class loader.
 */
package frontoffice.Database.Reporting.CostReports.ObjectConsumption;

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
    Map<String, Object> params  = new HashMap<String, Object>();
    try{
      URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ConsumptionSource.class));      
      JasperReport jasperReport = (JasperReport)JRLoader.loadObject( u);
      params.put("TestV1", "Hallo");
      // The no-argument source has no list, so create falls back to sample rows; the report is
      // filled with the local params map, not the source's.
      ConsumptionSource source = new ConsumptionSource();
      JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,params,source.create(jasperReport));
      JasperViewer.viewReport(jasperPrint);
    
    }
    catch(Exception ex){
      ex.printStackTrace();
    }

  }
  public static InputStream getResourceAsStream(String name)
  {
     name = resolveName(name);

     ClassLoader cl = ReportTestMain.class.getClassLoader();

     // A null class loader stands for the bootstrap loader, so the system loader is asked instead.
     if (cl == null)
     {
        // A system class.
        return ClassLoader.getSystemResourceAsStream(name);
     }
     return cl.getResourceAsStream(name);
  }
  private static String resolveName(String name)
  {
     if (name == null)
     {
        return name;
     }
     // Relative names get this class's package path prepended, e.g. x.jasper becomes
     // frontoffice/Database/Reporting/CostReports/ObjectConsumption/x.jasper. Absolute names only
     // lose the leading slash, so /a/b becomes a/b.
     if (!name.startsWith("/"))
     {
        Class c = ReportTestMain.class;
        while (c.isArray())
        {
           c = c.getComponentType();
        }
        String baseName = c.getName();
        int index = baseName.lastIndexOf('.');
        if (index != -1)
        {
           name = baseName.substring(0, index).replace('.', '/')
              +"/"+name;
        }
     }
     else
     { name = name.substring(1);
     }
     return name;
  }
}
