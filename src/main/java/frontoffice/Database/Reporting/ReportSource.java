/*
 * Base class for JasperReports bean data-source providers. Its static helpers turn a class's
 * canonical name into a resource path for a .jasper or .jrxml report, and subclasses supply the
 * report parameters.
 */
package frontoffice.Database.Reporting;

import frontoffice.Database.Debug;

import java.util.Map;

import net.sf.jasperreports.engine.data.JRAbstractBeanDataSourceProvider;

public abstract class ReportSource extends JRAbstractBeanDataSourceProvider
{
	public ReportSource(Class pClass)
	{
		super(pClass);
	}
	
	public static String getJasperURL(Class pClass)
	{
		String s = pClass.getCanonicalName();
		s = s.replace('.', '/');
		s += ".jasper";
		return s;
	}
	
	public static String getJasperURL(Class pClass, String pFile)
	{
		// Replaces the simple class name with pFile; for example, class a.b.Foo with "Bar" gives
		// a/b/Bar.jasper.
		String s = pClass.getCanonicalName();
		int p = s.lastIndexOf("."); 
		s = s.substring(0, p) + "." + pFile;

		s = s.replace('.', '/');
		s += ".jasper";
		return s;
	}
	
	public static String getJrxmlURL(Class pClass)
	{
		String s = pClass.getCanonicalName();
		s = s.replace('.', '/');
		s += ".jrxml";
		
		Debug.println("s:"+s);
		
		return s;
	}
	
	public abstract Map<String,Object> getParams();
}
