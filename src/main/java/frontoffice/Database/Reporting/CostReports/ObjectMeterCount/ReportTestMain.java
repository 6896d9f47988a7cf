/*
 * Standalone entry point that fills the compiled StructureSource template and shows it in
 * JasperViewer. It uses the no-argument StructureSource, so create() supplies the fixed sample
 * rows. The helpers map a resource name the way Class.getResourceAsStream does, relative to this
 * class's package unless it starts with a slash.
 */
package frontoffice.Database.Reporting.CostReports.ObjectMeterCount;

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
			URL u = Loader.getDefault().loadResource(
					ReportSource.getJasperURL(StructureSource.class));
			JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);

			params.put("TestV1", "Hallo");

			StructureSource structureSource = new StructureSource();

			// The local params map is used, not structureSource.getParams(), so only TestV1
			// reaches the template.
			JasperPrint jasperPrint = JasperFillManager.fillReport(
					jasperReport, params,
					structureSource.create(jasperReport));

			JasperViewer.viewReport(jasperPrint);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static InputStream getResourceAsStream(String name) {

		name = resolveName(name);

		ClassLoader cl = ReportTestMain.class.getClassLoader();

		// A null class loader falls back to the system loader.
		if (cl == null) {
			return ClassLoader.getSystemResourceAsStream(name);
		}
		return cl.getResourceAsStream(name);
	}

	private static String resolveName(String name) {
		if (name == null) {
			return name;
		}
		// A relative name gets this class's package prepended: "x.jasper" becomes
		// "frontoffice/Database/Reporting/CostReports/ObjectMeterCount/x.jasper". A leading slash
		// is removed instead: "/a/b" becomes "a/b".
		if (!name.startsWith("/")) {
			Class c = ReportTestMain.class;
			while (c.isArray()) {
				c = c.getComponentType();
			}
			String baseName = c.getName();
			int index = baseName.lastIndexOf('.');
			if (index != -1) {
				name = baseName.substring(0, index).replace('.', '/') + "/"
						+ name;
			}
		} else {
			name = name.substring(1);
		}
		return name;
	}
}
