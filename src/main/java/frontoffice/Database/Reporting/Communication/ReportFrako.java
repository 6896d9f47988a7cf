/*
 * Builds a sectioned, semicolon-separated export of device channel readings for the report's time
 * window. The sections are a description block with the window bounds, the device list, the
 * channel list, a single value type, and one data row per reading. The constructor resolves the
 * output directory, creating it if needed, and fixes the target file name. execute loads the
 * user's devices, throws when none are selected, opens a writer on that file and hands it to
 * writeAll, which writes the sections and closes the writer. writeAllPrint sends any other writer
 * through the same writeAll path.
 */
package frontoffice.Database.Reporting.Communication;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Service.JobException;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ReportFrako extends BasicReport
{

   /**
    * Both stay null when the report has no directory name, in which case execute loads the devices
    * but writes nothing.
    */
   File file = null;
   File dir = null;

   String dateFormat = "dd.MM.yyyy HH:mm";
   /**
    * Pattern handed to report.getFileName when the output file name is built.
    */
   String fileDateFormat = "ddMMyyyyHHmmss";
   /**
    * Cached device list, reloaded by execute and again by getObjectList at the start of writeAll.
    */
   DBObjectList<Device> objectList = null;

   public ReportFrako(Report report) throws Exception
   {
      super(report);
      dateFormat="dd.MM.yyyy";
      if (report.getDirName() != null && report.getDirName().length() > 0) 
      {
         dir = new File(report.getDirName());
         // mkdirs failures are only logged; the second exists check decides whether construction
         // fails.
         if (!dir.exists()) 
         {
            try
            {
               dir.mkdirs();
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
         }
         if (!dir.exists()) 
         {
            throw new Exception("Folder: " + report.getDirName() + " not exists");
         }
         else 
         {
            initFile();
         }
      }
   }

   private void initFile()
   {
      // The path is the report directory, the platform separator, the name produced from
      // fileDateFormat, and a ".csv" suffix.
      String fileName = report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".csv";
      file = new File(fileName);
   }

   public void execute() throws Exception
   {
      OutputStreamWriter fw = null;

      try
      {
         objectList = report.userDeviceObjects();
         // An empty selection aborts before the file is opened, so no export file is created.
         if(objectList.size()==0)
         {
             throw new JobException("no device selected");
         }
      }
      catch (RemoteException re)
      {
         re.printStackTrace();
         throw re;
      }
      catch (DBException de)
      {
         de.printStackTrace();
         throw de;
      }
      catch (SQLException sqe)
      {
         sqe.printStackTrace();
         throw sqe;
      }

      // file is set whenever the directory check in the constructor succeeded; writeAll takes over
      // the writer and closes it.
      if (file != null)
      {
         try
         {
            fw = Toolbox.getFileWriter(file);
         }
         catch (IOException ex)
         {
            ex.printStackTrace();
            throw ex;
         }
         writeAll(fw);
      }
      else if (dir != null)
      {
         executeDir();
      }
   }

   @Override
   public void writeAllPrint(Writer fw)
   {
      writeAll(fw);
   }

   /**
    * Exceptions are logged and swallowed, so the caller gets the previous list, which is null if
    * no load has succeeded yet.
    */
   public DBObjectList<Device> getObjectList()
   {
      try
      {
         objectList = report.userDeviceObjects();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return objectList;
   }

   public void writeAll(Writer fw)
   {

      try
      {
         SimpleDateFormat dateformat1 = new SimpleDateFormat("dd.MM.yyyy");
         SimpleDateFormat dateformat2 = new SimpleDateFormat("HH.mm.ss");

         // Both formatters use a GMT+00:00 calendar, so the UTC date and time columns ignore the
         // JVM's zone.
         Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"), Locale.GERMANY);
         dateformat1.setCalendar(cal);
         dateformat2.setCalendar(cal);

         // The progress maximum is the device count; this call also refreshes objectList, which
         // the loops below iterate.
         setMax(getObjectList().size());
         int pos = 0;

         Date date = null;

         long from = report.getFromTime();
         long till = report.getTillTime();
         reportProgress(++pos);
         fw.write("[DESCRIPTION]\r\n");
         fw.write("Export begin; " + Toolbox.getTimeString("dd.MM.yyyy",from) + "; " + Toolbox.getTimeString("HH:mm:ss",from) + "\r\n");
         fw.write("Export end; " + Toolbox.getTimeString("dd.MM.yyyy",till) + "; " + Toolbox.getTimeString("HH:mm:ss",till) + "\r\n");
         fw.write("\r\n");
         fw.write("[DEVICE]\r\n");
         fw.write("Device No; Serial No.; Device name\r\n");
         Iterator itD = objectList.iterator();
         while(itD.hasNext())
         {
            Device device =  (Device)itD.next();
            fw.write(  device.getShortName() + ";" + device.getDescription() + "; " + device.getName() + "\r\n");
         }
         fw.write("\r\n");
         fw.write("[CHANNEL]\r\n");
         fw.write("Device No; Serial No.; Channel No.; Channel name; MulA; AddA; MulB; AddB\r\n");
         itD = objectList.iterator();
         while(itD.hasNext())
         {
            Device device =  (Device)itD.next();
            for (Channel channel : device.channels())
            {
               // MulA and MulB both carry the channel factor, and AddA and AddB are always 0; for
               // example, factor 2.5 gives "2.5; 0; 2.5; 0".
               fw.write(  device.getShortName() + ";" + device.getDescription() + "; " + channel.getChannelNr() + "; " + channel.getName() + ";" + channel.getFactor() + "; 0; " + channel.getFactor() + "; 0" + "\r\n");
            }
         }
         fw.write("\r\n");
         fw.write("[TYPE]\r\n");
         fw.write("Type No; Type name\r\n");
         fw.write("01; Arbeitswert\r\n");
         fw.write("\r\n");
         fw.write("[DATA]\r\n");
         fw.write("Device No; Serial No.; Channel No.; Type No.; Local date; Local time; DLT; UTC date; UTC time; value; unit\r\n");
         // The JVM default zone decides the DLT flag, "s" when a reading's instant falls in
         // daylight time there and "w" otherwise.
         TimeZone tz = SimpleTimeZone.getDefault();

         itD = objectList.iterator();
         while(itD.hasNext())
         {
            Device device =  (Device)itD.next();
            for (Channel channel : device.channels())
            {
               // Writes one data row per TimeValue that the channel returns for the report period
               // within the from–till window.
               for (TimeValue t : channel.timeValues(report.getPeriod(), report.getFromTime(), report.getTillTime()))
               {
                  date = new Date(t.getTime());
                  fw.write(  device.getShortName() + ";" + device.getDescription() + "; ");
                  fw.write(channel.getChannelNr() + ";01;");
                  fw.write(Toolbox.getGMTTimeString("dd.MM.yyy",date) + ";");
                  fw.write(Toolbox.getGMTTimeString("HH:mm:ss",date) + ";");
                  // "s" = summer (daylight saving) time, "w" = winter time
                  if (tz.inDaylightTime(date))
                  {
                     fw.write("s;");
                  }
                  else
                  {
                     fw.write("w;");
                  }
                  fw.write(dateformat1.format(date) + ";");
                  fw.write(dateformat2.format(date) + ";");
                  // The corrected value goes through the inherited format method, and the channel
                  // unit follows after "; ".
                  fw.write(format(t.getCorrectedValue()) + "; " + channel.getUnit());
                  fw.write("\r\n");
               }
            }
         }
      }
      catch (Exception e)
      {
         // Any failure is only logged, so a partly written file can remain and callers see no
         // exception.
         e.printStackTrace();
      }
      finally
      {
         try
         {
            // The writer is closed on every path, including writers passed in through
            // writeAllPrint.
            fw.close();
         }
         catch (IOException ex1)
         {
            ex1.printStackTrace();
         }
      }
   }

   public void executeDir()
   {
   }

}
