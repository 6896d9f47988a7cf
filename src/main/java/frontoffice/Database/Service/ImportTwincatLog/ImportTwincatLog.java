/*
 * Imports new TwincatLog records, fetched for a window from 24 months back to one hour ahead, into
 * the device, channel and data set model. execute passes each record to save and reports progress
 * and completion to the optional listener. save resolves the default location, finds or creates a
 * device keyed by the device ID and a channel keyed by device, terminal and channel IDs, then
 * fills channel data in a data set around the record's timestamp. It marks the record with status
 * 1. Mediums per value ID are cached in a static map that all instances share.
 */
package frontoffice.Database.Service.ImportTwincatLog;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Communication.TwincatLog;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.ImportJobListener;
import frontoffice.Database.Service.Job;
import frontoffice.Database.TestFactory;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

public class ImportTwincatLog{
	ImportJob importJob = null;
	Job job = null;
	DBFactory factory = null;
	boolean test = false;
	ImportJobListener listener = null;
	public ImportTwincatLog(ImportJob importJob){
		this.importJob = importJob;
		factory = importJob.getDBFactory();
	}
	public void execute() throws Exception{
		// The flag is set from whether build.xml exists in the working directory, overwriting any
		// value given to setTest before execute.
		test = new File("build.xml").exists();
		try{
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.add(Calendar.MONTH, -24);
			if(listener != null){
				listener.importStared();
			}
			job = importJob.getJob();
			
			// The upper bound is now plus 3600000 ms, i.e. one hour ahead.
			DBObjectList<TwincatLog> myList = TwincatLog.getAllNew(factory, c.getTimeInMillis(), System.currentTimeMillis()+3600000);
			int maxCount = myList.size();
			int count = 0;
			Debug.println("Start:"+myList.size());
			for(TwincatLog f:myList){
				count ++;
				save(f);
				if(listener != null){
					// Progress is a truncated percentage: record 3 of 8 gives 37.5, reported as
					// 37. When the list is empty the loop never runs, so maxCount is never a zero
					// divisor.
					listener.importProgress((int)(((double)count / maxCount) * 100));
				}
			}
		}finally{
			// importReady runs even when fetching the list throws. Failures inside save are caught
			// there and never reach this block.
			if(listener != null){
				listener.importReady();
			}
		}
	}

	/**
	 * Any exception in these steps is printed and swallowed, so a failing record keeps its
	 * previous status and the loop moves on.
	 */
	public void save(TwincatLog l){
		try{
	    	DeviceLocation deviceLocation = getDeviceLocation(l);
	    	Device device = getDevice(deviceLocation, l);
	    	Channel channel = getChannel(device, l);
	    			
	    	// The data set is looked up in a range from one hour before to one day (86400000 ms)
	    	// after the record's timestamp.
	    	DataSet dataSet = device.findOrCreateDataSet(l.getTimeStamp() - 3600000, l.getTimeStamp() + 86400000L, l.getTimeStamp());
	    	dataSet.setPeriod(channel.getPeriod());
	    	ChannelData channelData = dataSet.getChannelData(channel.getChannelNr());
	    	// Existing channel data is left untouched, so only the first import for this channel
	    	// and data set writes a value.
	    	if(channelData == null){
	    		channelData = dataSet.createChannelData(channel.getChannelNr());
	    		channelData.setType(l.getValueID());
	    		channelData.setValue(l.getValue());
	    		channelData.setCorrectedType(ChannelData.CORRECT_TYPE_NONE);
	    		// The corrected value is (raw + offset) * factor, for example (5 + 0) * 1 = 5. For
	    		// channels created in getChannel, offset 0 and factor 1 make it equal the raw
	    		// value.
	    		channelData.setCorrectedValue((l.getValue() + channel.getOffset()) * channel.getFactor());
	    	}
	    	dataSet.store();
	    	// The status is only set after the data set has been stored.
	    	l.setStatus(1);
	    	l.store();
	    	device.clearDataSetMap();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    /**
     * The record is not used. The factory's default location is returned, or null if the lookup
     * throws.
     */
    public DeviceLocation getDeviceLocation(TwincatLog l){
    	DeviceLocation ret = null;
    	try{
    		ret = factory.getDefaultDeviceLocation();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return ret;
    }
    public Device getDevice(DeviceLocation deviceLocation, TwincatLog l){
    	Device ret = null;
    	try{
    		// The import name is the decimal text of the device ID, e.g. ID 7 gives "7". A new
    		// device also gets that text as its short name.
    		ret = Device.findByImportName(factory, ""+l.getDeviceID());
    		if(ret == null){
    			ret = deviceLocation.createDevice();
    			ret.setName(l.getDeviceName());
    			ret.setImportName(""+l.getDeviceID());
    			ret.setPeriod(900);
    			ret.setShortName(""+l.getDeviceID());
    			ret.store();
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return ret;
    }
    public Channel getChannel(Device device, TwincatLog l){
    	Channel ret = null;
    	try{
       		// The import name joins the three IDs with dashes, e.g. device 7, terminal 2, channel
       		// 5 gives "7-2-5".
       		ret = Channel.findByImportName(device, ""+l.getDeviceID()+"-"+l.getTerminalID()+"-"+l.getChannelID());
        	if(ret == null){
        		ret = device.createChannel();
        		ret.setName(l.getTerminalName()+"/"+l.getChannelName());
        		ret.setImportName(l.getDeviceID()+"-"+l.getTerminalID()+"-"+l.getChannelID());
        		ret.setDescription(l.getDeviceName()+"\r\n"+l.getTerminalName()+"\r\n"+l.getChannelName());
        		ret.setPeriod(900);
        		// Channel number = terminal * 1000 + channel, e.g. terminal 2, channel 5 gives
        		// 2005. Numbers stay distinct per device for channel IDs 0 to 999.
        		ret.setChannelNr(l.getTerminalID() * 1000 + l.getChannelID());
        		ret.setMedium(getMedium(l));
        		ret.setFactor(1.0);
        		ret.setOffset(0.0);
        		ret.setType(Channel.TYPE_WORK);
        		ret.store();
        	}
        	
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return ret;
    }
	
    /**
     * The new type is one above the highest existing type, raised to at least 1001. For example, a
     * highest type of 1004 gives 1005, while a highest of 42 gives 43, which becomes 1001.
     * Exceptions are printed and the result may be null.
     */
    public Medium createMedium(String name, String unit, String powerUnit){
    	Medium medium = null;
    	try{
	    	int type = 0;
	    	for(Medium m: factory.mediums()){
	    		if(m.getType() >= type){
	    			type = m.getType() + 1;
	    		}
	    	}
	    	// user defined mediums start above 1000
	    	if(type <= 1000){
	    		type = 1001;
	    	}
	    	medium = factory.createMedium(type);
	    	medium.setCanSum(false);
	    	medium.setName(name);
	    	medium.setUnit(unit);
	    	medium.setPowerUnit(powerUnit);
	    	medium.store();
	    	return medium;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return medium;
    }
    /**
     * The cache is static, so it is shared by every instance and kept across imports. A null
     * stored for a value ID reads back as a miss and triggers a new lookup.
     */
    static HashMap<Integer, Medium> mediumMap = new HashMap<Integer, Medium>();
    public Medium getMedium(TwincatLog l){
    	Medium medium = null;
    	medium = mediumMap.get(l.getValueID());
    	if(medium != null){
    		return medium;
    	}
    	try{
    		// Value IDs 11, 12 and 142 map to fixed medium IDs, and any unlisted ID falls back to
    		// medium 1. The remaining IDs look up a medium by name and create it with the given
    		// units if it is absent.
    		switch(l.getValueID()){
    			case 11:
    				medium = Medium.get(factory, 10);
    				break;
    			case 12:
    				medium = Medium.get(factory, 9);
    				break;
    			case 13:
    				medium = Medium.find(factory, "Wirkleistung");
    				if(medium == null){
    					medium = createMedium("Wirkleistung", "kW", "kW");
    				}
    				break;
    			case 14:
    				medium = Medium.find(factory, "Wirkleistung_MW");
    				if(medium == null){
    					medium = createMedium("Wirkleistung_MW", "MW", "MW");
    				}
    				break;
    			case 140:
    				medium = Medium.find(factory, "Scheinleistung");
    				if(medium == null){
    					medium = createMedium("Scheinleistung", "VA", "VA");
    				}
    				break;
    			case 141:
    				medium = Medium.find(factory, "Blindleistung");
    				if(medium == null){
    					medium = createMedium("Blindleistung", "Var", "Var");
    				}
    				break;
    			case 142:
    				medium = Medium.get(factory, 1);
    				break;
    			case 143:
    				medium = Medium.find(factory, "CosPhi");
    				if(medium == null){
    					medium = createMedium("CosPhi", "°", "°");
    				}
    				break;
    			case 144:
    				medium = Medium.find(factory, "Frequenz");
    				if(medium == null){
    					medium = createMedium("Frequenz", "Hz", "Hz");
    				}
    				break;
    			default:
    				medium = Medium.get(factory, 1);
    		}
		}catch(Exception e){
			e.printStackTrace();
		}
    	// The result is cached even when a lookup threw and left it null.
    	mediumMap.put(l.getValueID(), medium);
    	return medium;
    	
    }
	public boolean isTest() {
		return test;
	}
	public void setTest(boolean test) {
		this.test = test;
	}
	public ImportJobListener getListener() {
		return listener;
	}
	public void setListener(ImportJobListener listener) {
		this.listener = listener;
	}
	public static void main(String[] args){
		Debug.init();
		ImportJob importJob = null;
		DBFactory factory = null;
		ImportTwincatLog importHourFiles = null;
		try{
    		factory = TestFactory.getFactory();
    		importJob = ImportJob.find(factory, "Neuer Job 1");
    		importHourFiles.execute();
		}catch(Exception e){
    		e.printStackTrace();
    	}
    	// The process exits whether or not the import threw.
    	System.exit(0);		

	}
}
