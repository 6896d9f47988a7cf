/*
 * Appends text lines to a PowerCast log in a log folder under the web import root, spreading
 * output over three files that rotate once one passes 10,000,000 bytes. All state is static:
 * getLogFile chooses the current file on first use and checks its size on each later call.
 * writeLog appends one line through it.
 */
package frontoffice.Database.Service.ImportPowerCast;

import frontoffice.Database.Toolbox;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class PCLogWriter
{

    static File logFile=null;
    static PCLogWriter defaultLogWriter=null;
    static String logRoot=null;
    private PCLogWriter()
    {
    }
    public static PCLogWriter getDefault()
    {
        // Lazily creates the shared instance; it holds no state of its own, since writeLog and
        // getLogFile are static.
        if(defaultLogWriter==null) defaultLogWriter=new PCLogWriter();
        return defaultLogWriter;
    }
    
    public static File getLogFile()
    {
        if(logFile==null)
        {
            logRoot=File.separator+"web"+File.separator+"import";
            
            File f=new File(logRoot+File.separator+"log");
            // The log folder is created on first use if it is missing.
            if(f.exists()==false) f.mkdirs();
            
            logFile=new File(logRoot+File.separator+"log"+File.separator+"PowerCast1.log");
            
            // At start, files 1, 2 and 3 are tried in order and the first one within the limit is
            // used; when all three are over it, 3 is used anyway.
            if(logFile.length()>10000000)
            {

                logFile=new File(logRoot+File.separator+"log"+File.separator+"PowerCast2.log");

            }            
            if(logFile.length()>10000000)
            {

                logFile=new File(logRoot+File.separator+"log"+File.separator+"PowerCast3.log");

            }                  
        }
        else
        {
            // Once the current file is over the limit, writing moves from 1 to 2; otherwise 1 is
            // deleted, 2 and 3 move down and a fresh
            // 3 is written to. The size is checked before writing, so a file can exceed the limit
            // by one line.
            if(logFile.length()>10000000 && logFile.getName().equals("PowerCast1.log"))
            {
                logFile=new File(logRoot+File.separator+"log"+File.separator+"PowerCast2.log");
            }
            else if(logFile.length()>10000000)
            {
                try
                {
                    File f=new File(logRoot+File.separator+"log"+File.separator+"PowerCast1.log");
                    f.delete();
                    Thread.sleep(500);
                    Toolbox.rename(new File(logRoot+File.separator+"log"+File.separator+"PowerCast2.log"),logRoot+File.separator+"log"+File.separator+"PowerCast1.log");
                    Toolbox.rename(new File(logRoot+File.separator+"log"+File.separator+"PowerCast3.log"),logRoot+File.separator+"log"+File.separator+"PowerCast2.log");
                    logFile=new File(logRoot+File.separator+"log"+File.separator+"PowerCast3.log");
                }
                catch (Exception e)
                {
                }
            }
            
        }
        return logFile;
    }
    
    public static void writeLog(String text)
    {
        BufferedWriter f;
        try
        {
            File file=getLogFile();
            // Opened in append mode and closed after every line, so each call sees the current
            // file size; write errors are printed, not thrown.
            f = new BufferedWriter(new FileWriter(file,true));
            f.write(text+"\r\n");
            f.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }
    public static void main(String[] args) 
    {
    	try 
    	{
        	PCLogWriter.getDefault();
        	// Writes one test line to the current log file.
        	PCLogWriter.writeLog("Hallo");
        	
        	
		}
    	catch (Exception e) {
    		e.printStackTrace();
		}


	}

}
