/*
 * Turns a report's selected channels into MSCONS documents, one per device. initMap groups
 * channels by device into deviceMap. createDocument reads the sender, receiver, network owner,
 * message number and delimiter parameters, then fills one document with each channel's time
 * values. executeDir writes every document to its own text file and hands the files to
 * checkWriteMail, while writeAll renders one document to a given writer with HTML line breaks. The
 * delimiter field is set by createDocument, so it must run before a document is written with it.
 */
package frontoffice.Database.Reporting.MSCONS;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ReportMSCONS extends BasicReport
{
 File file = null;
 File dir = null;
 String dateFormat ="dd.MM.yyyy HH:mm:ss";
 String fileDateFormat ="ddMMyyyyHHmmss";
 String delemiter = null;

 HashMap<Device, DeviceChannel> deviceMap = new HashMap<Device, DeviceChannel>();
 DBObjectList<Channel> objectList = null;

 public ReportMSCONS(Report report) throws Exception
 {
  super(report);
  // Only a non-empty folder name sets dir; a missing folder is reported later by execute, not
  // here.
  if((report.getDirName()!=null)&&(report.getDirName().length()>0)) dir = new File(report.getDirName());
 	
 }

 public void execute() throws Exception
 {
	 // Loading the channels here lets initMap skip its own load.
	 objectList = report.userChannelObjects();
	 if(dir != null)
	 {
	  if(!dir.exists()) 
	   throw new Exception("Folder: "+report.getDirName()+" not exists");
          executeDir();
	 }
	 else
	 {
	  throw new Exception("No target folder");
	 }
 }

 public void writeAllPrint(Writer fw)
 {
  writeAll(fw);	 
 }


 public void initMap()
 {
  try
  {
   if(objectList==null)
    objectList = report.userChannelObjects();
   // The progress maximum is the channel count, not the device count.
   setMax(objectList.size());

   Channel channel = null;
   DeviceChannel deviceChannel = null;
   for(Iterator<Channel> it = objectList.iterator(); it.hasNext();)
   {
	channel =  it.next();
    // Channels sharing a Device are kept in one DeviceChannel: the first channel of a device
    // creates the entry and later ones are added to it. For example, channels A and B on device X
    // and C on device Y give two entries.
    deviceChannel = deviceMap.get(channel.getDevice());
    if(deviceChannel == null)
    {
   	 deviceChannel = new DeviceChannel(channel.getDevice(), channel);
   	 deviceMap.put(channel.getDevice(), deviceChannel);
    }
    else
     deviceChannel.addChannel(channel);
   }
  }
  catch(Exception ex)
  {
   // A failure stops grouping but keeps the entries built so far, and callers go on to use them.
   ex.printStackTrace();	  
  }
 }


 public void writeAll(Writer fw)
 {
  try
  {
   initMap();	  

   DeviceChannel d = null;	  
   // only the first device is written
   Iterator<DeviceChannel> it = deviceMap.values().iterator();
   if(it.hasNext())
   {
	 d = it.next();
	 MSConsDocument document = createDocument(d);
	 // Segments are separated by HTML line breaks here, not by the configured delimiter.
	 document.write(fw, "<BR>\r\n");
   }
  }
  catch(Exception ex)
  {
   ex.printStackTrace();	  
  }
 }

 public int lnr = 0;

 public MSConsDocument createDocument(DeviceChannel deviceChannel) throws Exception
 {
  Device device = deviceChannel.device;	 

  String sender = null;
  String empfaenger = null;
  String netzBetreiber = null;
  String lieferant = null;
  String nachrichtenNr = null;
  String meterAddress = device.getShortName();

  int dataType = MSConsSegmentGroup10.TYPE_SIMPLE;

  netzBetreiber = report.getPara("MSCONS_NETOWNER");
  sender = report.getPara("MSCONS_SENDER");
  empfaenger = report.getPara("MSCONS_RECEIVER");
  nachrichtenNr = report.getPara("MSCONS_NACHRICHTENNR");
  delemiter = report.getPara("PARA_MSCONS_DELEMITER");
  // An absent or empty parameter falls back to a single quote; the parameters below fall back to
  // fixed placeholder names the same way.
  if((delemiter==null)||(delemiter.length()==0)) delemiter="'";

  if((netzBetreiber==null)||(netzBetreiber.length()==0))
   netzBetreiber ="MyNetzBetreiber";

  if((sender==null)||(sender.length()==0))
   sender ="MySender";

  if((empfaenger==null)||(empfaenger.length()==0))
   empfaenger ="MyEmpfaenger";

  if((nachrichtenNr==null)||(nachrichtenNr.length()==0))
  {  
   // With no configured message number, one is built from the current time with the per-instance
   // counter lnr placed in the pattern, then prefixed with FO.
   lnr++;
   nachrichtenNr = "FO"+Toolbox.getTimeString("yyyy-MM-dd-HH-mm-ss-"+lnr, System.currentTimeMillis());	  
  }
  MSConsDocument msConsDocument = new MSConsDocument(null, sender, empfaenger, netzBetreiber, meterAddress, dataType, nachrichtenNr);

  int period = 0;
  String obis = "1-1:1.9.0";	  
  Channel channel = null;
  ArrayList<TimeValue> dataList = null;	  
  for(Iterator<Channel> it = deviceChannel.channelList.iterator(); it.hasNext();)
  {
   channel = it.next();
   // Integer division by 60, e.g. 900 gives 15 and 30 gives 0.
   period = channel.getPeriod()/60;
   // An absent OBIS code, or one shorter than five characters, is replaced by one built from the
   // channel number, e.g. channel 3 gives "1-1:3.9.0"; the initial value is never used by any
   // channel.
   if((channel.getOBIS() != null)&&(channel.getOBIS().length()>=5))
    obis = channel.getOBIS();
   else
    obis = "1-1:"+channel.getChannelNr()+".9.0";
   // Values are limited to the report's from and till times.
   dataList = channel.timeValues(report.getFromTime(), report.getTillTime());
   msConsDocument.addChannelData(channel.getName(), obis, period, dataList);
  }
  try
  {
   // A failure here is printed and no document is returned, so no partly built document is written.
   msConsDocument.create();   
  }
  catch(Exception e)
  {
   e.printStackTrace();	  
   return null;
  }
  return msConsDocument;
 }

 public void executeDir()
 {
  File file = null;
  ArrayList<File> fileList = new ArrayList<File>();	 
  try
  { 
   initMap();
   DeviceChannel d = null;	  
   for(Iterator<DeviceChannel> it = deviceMap.values().iterator(); it.hasNext();)
   {
	 d = it.next();
	 MSConsDocument document = createDocument(d);
	 // Devices whose document failed to build are skipped, so no file is created for them.
	 if(document==null) continue;
	 // One .txt file per device, named by report.getFileName from the device name and
	 // fileDateFormat.
	 file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(d.device.getName(), fileDateFormat)+".txt");
	 OutputStreamWriter fw = Toolbox.getFileWriter(file);
	 document.write(fw, delemiter);
	 // Only files that exist after writing are passed to checkWriteMail.
	 if((file!=null)&&(file.exists()))
	  fileList.add(file);
   }
   checkWriteMail(report, objectList, fileList);
  }
  catch(Exception ex)
  {
   ex.printStackTrace();	  
  }
 }
}
