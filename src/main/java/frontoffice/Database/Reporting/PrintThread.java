/*
 * Runs the report's writeAllPrint on a separate thread, using the writer passed to the
 * constructor.
 */
package frontoffice.Database.Reporting;

import java.io.Writer;

public class PrintThread extends Thread {

	public  PrintThread( BasicReport report, Writer writer ){
		this.report = report;
		this.writer  = writer;
	}
	
	@Override
	public void run() {
		report.writeAllPrint(writer);
	}
	
	BasicReport report=null;
	Writer writer = null;
	
}
