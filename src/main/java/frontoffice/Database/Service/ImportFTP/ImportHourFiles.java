/*
 * Imports hourly measurement files from an FTP server into the database. execute connects, lists
 * the server root and each folder under it, and passes every regular file newer than twelve months
 * to importFTPFile. importFTPFile skips files the job already recorded, downloads the rest to a
 * temp file and hands them to importFile. importFile takes the channel name and date from the file
 * name and finds or creates the device and channel; importData then writes one value per text line
 * into data sets. In test mode the job's object list is cleared before and after the run and no
 * file is recorded, so every run imports the same files again.
 */
package frontoffice.Database.Service.ImportFTP;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobObject;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;
import frontoffice.Util.MyFTP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.net.ftp.FTPFile;

public class ImportHourFiles 
{
    ImportJob importJob = null;
    Job job = null;
    MyFTP myFTP = null;
    DBFactory factory = null;
    /**
     * When true, execute clears the job's object list on entry and in its finally block, and
     * importFTPFile never stores the job object.
     */
    boolean test = false;
    
    public ImportHourFiles(ImportJob importJob)
    {
        this.importJob = importJob;
        this.factory = importJob.getDBFactory();        
    }
    
    public void execute() throws Exception
    {
        try
        {
            // Cutoff of now minus twelve months; files whose timestamp is at or before it are
            // skipped at both levels.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            c.add(Calendar.MONTH, -12);
            myFTP = new MyFTP(importJob.getSourceHost(),importJob.getSourcePort(),importJob.getSourceUser(),importJob.getSourcePassword());
            myFTP.connect();
            FTPFile [] list = myFTP.list();
            FTPFile[] fileList = null;
            job = importJob.getJob();
            if(isTest())
            {
                job.jobObjectListClear();
            }
            if(list != null)
            {
                ArrayList<FTPFile> myList = new ArrayList<FTPFile>();
                for(FTPFile f:list)
                {
                    myList.add(f);
                }
                for(FTPFile f:myList)
                {
                    Debug.println("Name:"+f.getName()+" size."+f.getSize()+" "+Toolbox.getTimeString(f.getTimestamp().getTime()));
                    // Files lying in the root are filed under a device named after the host plus
                    // "_FTP"; files in a subfolder use the folder name as device name.
                    if( (f.getType() == FTPFile.FILE_TYPE) && (f.getTimestamp().getTimeInMillis() >  c.getTimeInMillis()))
                    {
                        importFTPFile(importJob.getSourceHost()+"_FTP",f);
                    }
                    else if(f.getType() == FTPFile.DIRECTORY_TYPE)
                    {
                        Debug.println("f:"+f.getName());
                        fileList = myFTP.list(f);
                        // The folder is set back to empty after listing; importFTPFile sets the
                        // folder again for each download.
                        myFTP.setFolder("");
                        if(fileList != null)
                        {
                            for(FTPFile fl:fileList)
                            {
                                Debug.println(f.getName()+"   Name:"+fl.getName()+" size."+fl.getSize()+" "+Toolbox.getTimeString(fl.getTimestamp().getTime()));
                                if((fl.getType() == FTPFile.FILE_TYPE) && (fl.getTimestamp().getTimeInMillis() >  c.getTimeInMillis()) )
                                {
                                    importFTPFile(f.getName(),fl);
                                }
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            if(isTest())
            {
                job.jobObjectListClear();
            }
            myFTP.close();
        }
    }
    
    public void importFTPFile(String deviceName,FTPFile file) throws Exception
    {
        // The job object built from the FTP file is what marks a file as already imported;
        // containsJobObject compares it against the job's known objects.
        JobObject jobObject = job.createJobObject(file);
        if(!job.containsJobObject(jobObject))
        {
            File tmp = File.createTempFile("ftpimport"+System.currentTimeMillis(), ".txt");
            myFTP.setFolder(deviceName);
            boolean ret = myFTP.download(file, tmp);
            Debug.println("tmp:"+tmp.getAbsolutePath()+" "+ret);
            // A file the server did not send is neither imported nor recorded, so the next run
            // fetches it again.
            if(ret)
            {
                importFile(deviceName,file.getName(),tmp);
                if(!isTest())
                {
                    // Stored only after importFile returned without throwing, so a file whose
                    // import fails is fetched again next run.
                    jobObject.store();
                }
            }
        }
        
    }
    
    public void importFile(String deviceName,String fileName,File file) throws Exception
    {
        BufferedReader f;
        String line = null;
        ArrayList<String> list = null;
        //Channel_2010_02_23_05.txt
        int pos = fileName.indexOf("_2");//Name_yyyy_MM_dd_HH
        if(pos>0)
        {
            // For "Channel_2010_02_23_05.txt" pos is 7, so channelName is "Channel" and date is
            // "2010_02_23_05". indexOf finds the first "_2", so a channel name that itself
            // contains "_2" is cut short there.
            String channelName = fileName.substring(0,pos);
            String date = fileName.substring(pos+1,fileName.lastIndexOf("."));
            long dateTime = Toolbox.getUTC(date,"yyyy_MM_dd_HH");
            Device device = getDevice(deviceName);
            Channel channel = getChannel(device,channelName);
            Debug.println("channelName:"+channelName+" Date:"+date+" "+channel);
            if(channel != null)
            {
                // A parsed time at or below this bound ends the import without reading the file.
                if(dateTime > 99999999)
                {
                    // A new channel also stores its device first, which is how a device created by
                    // getDevice gets saved.
                    if(!channel.exists())
                    {
                        device.store();
                        channel.store();
                    }
                    f = new BufferedReader(new FileReader(file)); 
                    try
                    {
                        line = null;
                        list = new ArrayList<String>();
                        while((line = f.readLine()) != null)
                        {    
                            // Blank lines are dropped and the rest are kept trimmed.
                            if(line.trim().length() > 0)
                                list.add(line.trim());
                        }
                    }
                    finally
                    {
                        f.close();
                    }
                    importData(channel,dateTime,list);
                }
            }
        }
    }
    
    public void importData(Channel channel,long startTime,ArrayList<String> list) throws Exception
    {
        int pos = 0;
        String timeText = null;
        String valueText = null;
        long time = 0;
        double value = 0;
        DataSet dataSet = null;
        ChannelData channelData = null;
        // The device's data set map is emptied before the first line and again after every line at
        // the end of the loop.
        channel.getDevice().clearDataSetMap();
        for(String text:list)
        {
            pos = text.indexOf(";");
            if(pos>0)
            {
                timeText = text.substring(0,pos).trim();
                // Only the day of startTime is used; the hour comes from each line. Start
                // 2010_02_23_05 with line "05:15;12,5" gives 23.02.2010 05:15.
                time = Toolbox.getUTC(Toolbox.getTimeString("dd.MM.yyyy",startTime)+" "+timeText,"dd.MM.yyyy HH:mm");
                // Everything after the first semicolon, with further semicolons removed and
                // decimal comma turned to a point: "12,5;" becomes "12.5".
                valueText = text.substring(pos+1).replace(";", "").trim();
                valueText = valueText.replace(",",".");// Komma durch Punkt ersetzen
                if(valueText.equalsIgnoreCase("true"))
                {
                    value = 1;
                }
                else if(valueText.equalsIgnoreCase("false"))
                {
                    value = 0;
                }
                else
                {
                    try
                    {
                        // An unparseable value is stored as 0 after printing the stack trace.
                        value = Double.parseDouble(valueText);
                    }
                    catch(Exception e)
                    {
                        value = 0;
                        e.printStackTrace();
                    }
                }
                Debug.println("Date:"+Toolbox.getTimeString(time)+" Value:"+value);
                // The data set is looked up with bounds one hour before and one day after the
                // line's time.
                dataSet = channel.getDevice().findOrCreateDataSet(time - 3600000, time+86400000, time);
                // A value already present for this channel is kept, so re-importing a file does
                // not overwrite it; new values store the raw value and value times the channel
                // factor.
                if(dataSet.getChannelData(channel.getChannelNr()) == null)
                {
                    channelData = dataSet.createChannelData(channel.getChannelNr());
                    channelData.setValue(value);
                    channelData.setCorrectedValue(value*channel.getFactor());
                    dataSet.store();
                }
            }
            channel.getDevice().clearDataSetMap();
        }
        
    }
    
    /**
     * Returns the device with this name, or a new one under the default location with a period of
     * 3600; a new device is not stored here.
     */
    public Device getDevice(String name) throws Exception
    {
        Device device = null;
        device = factory.findDevice(name);
        if(device == null)
        {
            device = factory.getDefaultDeviceLocation().createDevice();
            device.setName(name);
            device.setPeriod(3600);
            device.setDescription("Automatisch erstellt");
        }
        return device;
    }
    
    /**
     * Matches names ignoring case; if several match, the last one wins. A new channel gets the
     * highest existing number plus one, for example 4 when channels 1 and 3 exist, or 1 when there
     * are none. It is not stored here.
     */
    public Channel getChannel(Device device,String channelName) throws Exception
    {
        Channel channel = null;
        int maxChannelNr = 0;
        for(Channel c:device.channels())
        {
            if(c.getName().equalsIgnoreCase(channelName))
            {
                channel = c;
            }
            if(c.getChannelNr()> maxChannelNr)
            {
                maxChannelNr = c.getChannelNr(); 
            }
        }
        if(channel == null)
        {
            channel = device.createChannel();
            channel.setChannelNr(maxChannelNr+1);
            channel.setName(channelName);
            channel.setPeriod(300);
            channel.setType(Channel.TYPE_WORK);
            channel.setMedium(Medium.get(factory, 1));
            channel.setFactor(1);
        }
        return channel;
    }
    
    /**
     * Runs the job named "Neuer Job1" from the test factory in test mode, then exits with status 0
     * even when an exception was printed.
     */
    public static void main(String[] args)
    {
        ImportJob importJob = null;
        DBFactory factory = null;
        ImportHourFiles importHourFiles = null;
        try
        {
            factory = TestFactory.getFactory();
            importJob = ImportJob.find(factory, "Neuer Job1");
            importHourFiles = new ImportHourFiles(importJob);
            importHourFiles.setTest(true);
            importHourFiles.execute();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        System.exit(0);
    }

    public boolean isTest() 
    {
        return test;
    }

    public void setTest(boolean test) 
    {
        this.test = test;
    }
}
