/*
 * Runs one import for a gateway. execute asks for the device list, and for each device
 * importDevice loads its channels, finds or creates the matching Device and Channel rows, and
 * fetches each channel's values for a time window. It then hands them to store, which writes them
 * into data sets. All HTTP requests go through importJob.readJSON and all rows through the
 * DBFactory taken from the job. startTime and listener are set on the instance before execute and
 * apply to every device and channel of the run.
 */
package frontoffice.Database.Service.MSL4;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Measure.MediumAndFactor;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.ImportJobListener;
import frontoffice.Database.Service.JobLog;
import frontoffice.Database.json.JSONArray;
import frontoffice.Database.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;

/**
 * Imports the devices, channels and values of an MSL4 gateway, which answers JSON over HTTP.
 * The import job row describes the gateway:
 *   SourceHost     host name or address of the gateway, or a whole URL "http://host:port/path"
 *   SourcePort     HTTP port, 0 = 80
 *   SourceFolder   path of the service on the gateway, may be empty
 *   SourceUser / SourcePassword  HTTP basic authentication, only sent when a user is set
 * The gateway answers
 *   GET &lt;base&gt;/devices                                   {"items":[&lt;MSL4Device&gt;,...]}
 *   GET &lt;base&gt;/channels?deviceid=&lt;id&gt;                    {"items":[&lt;MSL4Channel&gt;,...]}
 *   GET &lt;base&gt;/data?channelid=&lt;id&gt;&amp;from=&lt;ms&gt;&amp;till=&lt;ms&gt;  {"items":[&lt;MBData&gt;,...]}
 * A channel that carries its values itself ({"dbdata":{"items":[...]}}) needs no data request.
 * Each gateway device becomes a Device with import name "MSL4_&lt;host&gt;_&lt;uniqueid&gt;" (types 43-46)
 * and the job's SourceHost, so ImportJob.findForMSL4 finds the job again; each channel a Channel
 * with the gateway's channel number; the values go into DataSets/ChannelData. Existing values are
 * kept unless the import job is set to replace old data.
 */
public class ImportMSL4 {

	/**
	 * Also decides in store whether values already present are overwritten.
	 */
	ImportJob importJob = null;
	DBFactory factory = null;
	/**
	 * 0 or less lets each channel continue after its own last stored value.
	 */
	long startTime = 0;
	/**
	 * May stay null; every notification is guarded by a null check.
	 */
	ImportJobListener listener = null;

	public ImportMSL4(ImportJob importJob) {
		this.importJob = importJob;
		factory = importJob.getDBFactory();
	}

	/**
	 * Values are read from startTime on when it is set; otherwise from the last stored value of
	 * each channel, at most 24 months back.
	 */
	public void execute() throws Exception {
		// The finally sends importReady even when the device list cannot be read; that exception
		// then leaves execute.
		try {
			if (listener != null) {
				listener.importStared();
			}
			ArrayList<MSL4Device> list = msl4Devices();
			int count = 0;
			for (MSL4Device msl4Device : list) {
				count++;
				try {
					importDevice(msl4Device);
				} catch (Exception e) {
					// One unreachable or faulty device does not stop the others.
					e.printStackTrace();
					importJob.writeLog(JobLog.ERROR, "MSL4 " + msl4Device.getName() + ": " + e.getMessage());
				}
				if (listener != null) {
					// Percent done as an int, truncated: with 3 devices the steps are 33, 66 and
					// 100.
					listener.importProgress((int) (((double) count / (double) list.size()) * 100));
				}
			}
		} finally {
			if (listener != null) {
				listener.importReady();
			}
		}
	}

	public ArrayList<MSL4Device> msl4Devices() throws Exception {
		ArrayList<MSL4Device> list = new ArrayList<MSL4Device>();
		// A reply without an items array throws here, so no device is imported in that run.
		JSONArray a = importJob.readJSON("devices").getJSONArray("items");
		for (int i = 0; i < a.length(); i++) {
			list.add(new MSL4Device(this, a.getJSONObject(i)));
		}
		return list;
	}

	public ArrayList<MSL4Channel> msl4Channels(MSL4Device msl4Device) throws Exception {
		ArrayList<MSL4Channel> list = new ArrayList<MSL4Channel>();
		JSONArray a = importJob.readJSON("channels?deviceid=" + msl4Device.getDeviceid()).getJSONArray("items");
		JSONObject o = null;
		for (int i = 0; i < a.length(); i++) {
			o = a.getJSONObject(i);
			// The flag is whether the raw object has a dbdata key, checked before the channel is
			// built from it.
			list.add(new MSL4Channel(msl4Device, o, o.has("dbdata")));
		}
		return list;
	}

	/**
	 * Values of one channel from the gateway, from and till in epoch milliseconds. A failed request
	 * gives an empty list.
	 */
	public ArrayList<MBData> mbDatas(MSL4Channel msl4Channel, long from, long till) {
		ArrayList<MBData> list = new ArrayList<MBData>();
		try {
			JSONArray a = importJob.readJSON("data?channelid=" + msl4Channel.getChannelid() + "&from=" + from + "&till=" + till).getJSONArray("items");
			for (int i = 0; i < a.length(); i++) {
				list.add(new MBData(a.getJSONObject(i)));
			}
		} catch (Exception e) {
			// Only printed; values parsed before the failing element stay in the returned list.
			e.printStackTrace();
		}
		return list;
	}

	public void importDevice(MSL4Device msl4Device) throws Exception {
		// Must come first, because the loop below iterates msl4Device.mbChannels().
		msl4Device.setMBChannelList(msl4Channels(msl4Device));
		Device device = getDevice(msl4Device);
		Calendar c = Calendar.getInstance();
		// Lower bound for a channel without startTime: the same moment 24 months ago, computed
		// once per device.
		c.add(Calendar.MONTH, -24);
		// The window ends one hour (3 600 000 ms) after now and is the same for all channels of
		// the device.
		long till = System.currentTimeMillis() + 3600000L;
		for (MSL4Channel msl4Channel : msl4Device.mbChannels()) {
			Channel channel = getChannel(device, msl4Channel);
			long from = startTime;
			if (from <= 0) {
				// Example: a last stored value at 1 000 000 ms, with the 24-month bound earlier,
				// gives from = 1 000 001, so that value is not asked for again; a last value older
				// than 24 months gives the bound instead.
				from = Math.max(channel.getLastTimeStamp() + 1, c.getTimeInMillis());
			}
			ArrayList<MBData> data = msl4Channel.mbDatas(from, till);
			DataSet dataSet = store(device, channel, data, from, till);
			// null means store wrote nothing, so the device's last data stays as it was.
			if (dataSet != null) {
				for (ChannelData channelData : dataSet.channelDatas()) {
					// Only this channel's value in the newest written set updates the device, as a
					// number and as text.
					if (channelData.getChannelNr() == channel.getChannelNr()) {
						device.updateLastData(channelData.getChannelNr(), dataSet.getTimeStamp(), channelData.getValue(), channelData.getValue() + "");
					}
				}
			}
		}
	}

	/**
	 * Stores the values into the device's data sets and returns the latest data set written, or
	 * null when nothing was written.
	 */
	public DataSet store(Device device, Channel channel, ArrayList<MBData> data, long from, long till) throws Exception {
		// Keeps each touched data set once, in the order first touched, even when several values
		// fall into the same set.
		LinkedHashSet<DataSet> changed = new LinkedHashSet<DataSet>();
		DataSet last = null;
		// Cleared before the loop and again after storing, so each call starts and ends with an
		// empty data set map on the device.
		device.clearDataSetMap();
		for (MBData d : data) {
			// Records whose time could not be read keep 0 and are skipped.
			if (d.getTime() <= 0) {
				continue;
			}
			DataSet dataSet = device.findOrCreateDataSet(from, till, d.getTime());
			ChannelData channelData = dataSet.getChannelData(channel.getChannelNr());
			// A value kept this way neither marks the set as changed nor counts toward the
			// returned set.
			if (channelData != null && !importJob.isReplaceOldData()) {
				continue;
			}
			if (channelData == null) {
				channelData = dataSet.createChannelData(channel.getChannelNr());
			}
			channelData.setValue(d.getValue());
			// Offset first, then factor: raw 120 with offset 0 and factor 0.01 gives 1.2.
			channelData.setCorrectedValue((d.getValue() + channel.getOffset()) * channel.getFactor());
			changed.add(dataSet);
			// The strict comparison keeps the first of several sets with the same time stamp.
			if (last == null || dataSet.getTimeStamp() > last.getTimeStamp()) {
				last = dataSet;
			}
		}
		for (DataSet dataSet : changed) {
			// Each changed set is written once, after all its values are set.
			dataSet.store();
		}
		device.clearDataSetMap();
		Debug.println("MSL4 " + channel.getName() + ": " + changed.size() + " data sets");
		return last;
	}

	/**
	 * The name is the key getDevice looks devices up by; if it is built differently, existing
	 * devices are no longer found and new ones are created.
	 */
	public String getImportName(MSL4Device msl4Device) {
		String host = msl4Device.getHost();
		if (host == null || host.length() == 0) {
			host = importJob.getSourceHost();
		}
		String id = msl4Device.getUniqueID();
		if (id == null || id.length() == 0) {
			id = "" + msl4Device.getDeviceid();
		}
		// Example: an empty gateway host, job host "gw1", no unique id and device id 7 give
		// "MSL4_gw1_7".
		return "MSL4_" + host + "_" + id;
	}

	/**
	 * Gateway types 1 M-Bus, 2 Modbus, 3 BACnet and 4 MSL4 map to the device types 44, 45, 46 and
	 * 43; any other is taken as 43.
	 */
	public int getDeviceType(MSL4Device msl4Device) {
		switch (msl4Device.getDeviceType()) {
			case MSL4Device.TYPE_MBUS:
				return Device.TYPE_MSL4_MBUS;
			case MSL4Device.TYPE_MODBUS:
				return Device.TYPE_MSL4_MODBUS;
			case MSL4Device.TYPE_BACNET:
				return Device.TYPE_MSL4_BACNET;
		}
		return Device.TYPE_MSL4;
	}

	/**
	 * Finds the device by its import name or creates it at the default location. The settings of
	 * the gateway are taken over each run.
	 */
	public Device getDevice(MSL4Device msl4Device) throws Exception {
		String importName = getImportName(msl4Device);
		Device device = Device.findByImportName(factory, importName);
		// Name and description are only set on creation, so later changes to them are kept across
		// runs.
		if (device == null) {
			device = factory.getDefaultDeviceLocation().createDevice();
			device.setImportName(importName);
			device.setName(msl4Device.getName() != null ? msl4Device.getName() : importName);
			device.setDescription(msl4Device.getDescription() != null ? msl4Device.getDescription() : "Import MSL4\r\n" + importJob.getSourceHost());
		}
		// Everything from here on is overwritten from the gateway on every run, on new and
		// existing devices alike.
		device.setType(getDeviceType(msl4Device));
		// A period of 0 or less from the gateway becomes 900.
		device.setPeriod(msl4Device.getPeriod() > 0 ? msl4Device.getPeriod() : 900);
		device.setSourceHost(importJob.getSourceHost());
		// Unlike the import name, the com line takes the gateway host without falling back to the
		// job's host.
		device.setComLine(msl4Device.getHost());
		device.setPortName(msl4Device.getPortname());
		device.setPrimaryAddress(msl4Device.getDeviceaddress());
		device.setSecAddress(msl4Device.getDevicesecaddress());
		device.setManufactor(msl4Device.getManufacturer());
		device.setRechenwerk(msl4Device.getRechenwerk());
		device.setMBusMedium(msl4Device.getMBusMedium());
		device.setRetryCount(msl4Device.getRetryCount());
		device.store();
		return device;
	}

	/**
	 * Finds the channel by the gateway's channel number or creates it; medium, factor and channel
	 * type of a new channel follow the unit, times the gateway's factor.
	 */
	public Channel getChannel(Device device, MSL4Channel msl4Channel) throws Exception {
		// Looked up by channel number only; an existing channel keeps its name, medium, factor and
		// offset.
		Channel channel = device.getChannel(msl4Channel.getChannelnr());
		if (channel == null) {
			// The unit and the device period select medium, factor and channel type.
			MediumAndFactor mf = Medium.findMediumAndFactor(factory, msl4Channel.getUnit(), device.getPeriod());
			channel = device.createChannel();
			channel.setChannelNr(msl4Channel.getChannelnr());
			channel.setName(msl4Channel.getName() != null ? msl4Channel.getName() : "Kanal " + msl4Channel.getChannelnr());
			channel.setImportName("" + msl4Channel.getChannelid());
			channel.setDescription(msl4Channel.getPath());
			channel.setPeriod(device.getPeriod());
			channel.setMedium(mf.getMedium());
			// Example: a unit factor of 0.001 and a gateway factor of 10 give 0.01.
			channel.setFactor(mf.getFactor() * msl4Channel.getFactor());
			// With offset 0, the corrected value in store is simply value times factor.
			channel.setOffset(0.0);
			channel.setType(mf.getChannelType());
			channel.store();
		}
		return channel;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Set before execute; it applies to every channel of every device.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public ImportJobListener getListener() {
		return listener;
	}

	public void setListener(ImportJobListener listener) {
		this.listener = listener;
	}

}
