package frontoffice.Database.Reporting;

import java.net.URL;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * One report is built per object, so callers run execute once for each of the getObjectCount
 * objects.
 */
public interface IJasperReport {

	/**
	 * the number of objects to read
	 * each object will be single set to execute
	 * @return the number of objects for which a report should be build
	 */
	public int getObjectCount();
	/**
	 * execute the report for a given object id
	 * @param objectId the object to use for generating report
	 * @return a JasperPrint object containing the results of the report
	 */
	public JasperPrint execute(int objectId);
	/**
	 * get the URL of JRXML file to be used for printing
	 * @return the URL of JRXML file to be used for printing
	 */
	public URL getJRXML();
	
	
}
