/*
 * Records a report error as the object it concerns plus a message text. The exception constructor
 * builds the text from the exception message and a short location taken from the top stack frame.
 * getCurrentLine gives the same short form for the code calling it, and getName gives a display
 * name chosen by the object's type.
 */
package frontoffice.Database.Reporting;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;

public class ReportError {

	public ReportError(Object object, String text ){
		this.object = object;
		this.text = text;
	}

	/**
	 * get the error based on an exception
	 * @param object
	 * @param e
	 */
	public ReportError(Object object, Exception e ){
		this.object = object;
		// add information about the point the error occurs
        StackTraceElement[] trace = e.getStackTrace();
        // For a frame printed as "pkg.Cls.run(Cls.java:42)", the text between the parentheses is
        // "Cls.java:42", which becomes "Cls:42". Only its last 26 characters are kept. A frame
        // without parentheses keeps its last 30 characters, and an empty trace leaves the location
        // "".
        String ret = trace.length > 0 ? trace[0].toString() : "";
        int open = ret.indexOf("(");
        int close = ret.indexOf(")");
        // if possible cut unnecessary parts
        if( open > 0 && close > 0 ){
        	ret = ret.substring(open+1,close);
        	ret = ret.replaceAll("\\.java", "");
        	
        	if( ret.length() > 26 ){
        		ret = ret.substring(ret.length()-26);
        	}
        }else if( ret.length() > 30 ){
        	// cut front
        	ret = ret.substring(ret.length()-30);
        }
        
		text = "Error: " + e.getMessage() + " " + ret;
	}
	
	/**
	 * get the basic information for the current program line.
	 */
	public static String getCurrentLine(){
		String ret ="";
		try{
			// Index 0 is this method and index 1 is its caller, so index 2 is the caller's caller.
			// A shorter trace throws; the exception is printed and "" is returned.
			StackTraceElement[] trace = new Throwable().getStackTrace();
	        ret = trace[2].toString();
	        int open = ret.indexOf("(");
	        int close = ret.indexOf(")");
	        // if possible cut unnecessary parts
	        if( open > 0 && close > 0 ){
	        	ret = ret.substring(open+1,close);
	        	ret = ret.replaceAll("\\.java", "");
	        	
	        	if( ret.length() > 26 ){
	        		ret = ret.substring(ret.length()-26);
	        	}
	        }else if( ret.length() > 30 ){
	        	// cut front
	        	ret = ret.substring(ret.length()-30);
	        }
		}catch( Exception e ){
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Channels show as device name and channel name joined by "/", DBObjects by their own name,
	 * reports by their simple class name, and anything else by toString.
	 */
	public String getName(){
		String name = object.toString();
		if( object instanceof Channel ){
			Channel o = (Channel)object;
			name = o.getDevice().getName() + "/" + o.getName();
		}else if( object instanceof DBObject){
			DBObject o = (DBObject)object;
			name = o.getName();
		}else if( object instanceof BasicReport){
			BasicReport o = (BasicReport)object;
			name = o.getClass().getSimpleName();
		}	
		return name;
	}
	
	Object object = null;
	String text = null;
	long timeStamp = 0l;
	// basic information about the line of the error
	String line = "";

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getLine() {
		return line;
	}


}
