/*
 * Standalone launcher that fills the compiled billing template with the sample rows of the
 * no-argument AddressSource and shows the result in JasperViewer. The two static helpers load a
 * resource by a name taken relative to this class's package.
 */
package frontoffice.Database.Reporting.CostReports.AddressMBus;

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
		Map<String, Object> params = new HashMap<String, Object>();
		
		try {
			
			URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(AddressSource.class));
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
			
			params.put("TestV1", "Hallo");		
			
			AddressSource addressSource = new AddressSource();			
			// create returns the three sample rows, because the no-argument constructor leaves the
			// list null.
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, params, addressSource.create(jasperReport));
			
			JasperViewer.viewReport(jasperPrint);
		
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}		
		
		
	}

	
	
	public static InputStream getResourceAsStream(String name) {
		name = resolveName(name);

		ClassLoader cl = ReportTestMain.class.getClassLoader();

		// A null class loader means the bootstrap loader, so the system loader is asked instead.
		if (cl == null) {
			// A system class.
			return ClassLoader.getSystemResourceAsStream(name);
		}
		return cl.getResourceAsStream(name);
	}
	
	
	/**
	 * A relative name gets this package's path in front, e.g. a.png becomes
	 * frontoffice/Database/Reporting/CostReports/AddressMBus/a.png; a leading slash is stripped
	 * instead, so /x/a.png becomes x/a.png, and null is returned unchanged.
	 */
	private static String resolveName(String name) {
		if (name == null)
			return name;
		if (!name.startsWith("/")) {
			Class c  =    ReportTestMain.class;
			while (c .isArray()) {
				c   = c  .getComponentType();
			}
			String baseName = c .getName();
			int index = baseName.lastIndexOf('.');
			if (index != -1) {
				name = baseName.substring(0, index).replace('.', '/') +"/"+name;
			}
		} else {
			name = name.substring(1);
		}
		return name;
	}

	
}
