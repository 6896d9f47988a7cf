/*
 * Imports from the MBConfig server one device at a time. execute fetches the device list, and
 * importDevice then fetches each device's channels, month values and optional history and maps
 * them onto Device, Channel, DataSet and ChannelData records. getDevice and getChannel create or
 * update the target records before any value is written. Changed data sets are collected in an
 * insertion-ordered set and stored together at the end of each device; the newest is also stored
 * as the device's last data. startTime and listener only take effect when set before execute.
 */
package frontoffice.Database.Service.MBConfig;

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
 * Imports the devices, channels and readings of an MBConfig server, which answers JSON over HTTP.
 * The import job row describes the server:
 *   SourceHost     host name or address, or a whole URL "http://host:port/path"
 *   SourcePort     HTTP port, 0 = 80
 *   SourceFolder   path of the service on the server, may be empty
 *   SourceUser / SourcePassword  HTTP basic authentication, only sent when a user is set
 * The server answers
 *   GET &lt;base&gt;/devices                                     {"items":[&lt;MBDevice&gt;,...]}
 *   GET &lt;base&gt;/channels?deviceid=&lt;id&gt;                      {"items":[&lt;MBChannel&gt;,...]}
 *   GET &lt;base&gt;/monthvalues?deviceid=&lt;id&gt;&amp;from=&lt;ms&gt;&amp;till=&lt;ms&gt; {"items":[&lt;MBMonthValue&gt;,...]}
 *   GET &lt;base&gt;/history?deviceid=&lt;id&gt;&amp;from=&lt;ms&gt;&amp;till=&lt;ms&gt;     {"items":[&lt;MBHistoryData&gt;,...]}
 * The history (load profile: channels 1-4 = energy +/-, reactive +/-) is read only for devices
 * with "readhistory". Each MBConfig device becomes a Device with import name
 * "MBConfig_&lt;host&gt;_&lt;deviceid&gt;" (types 38-41, 47, 48), each channel a Channel with the
 * channel number of MBConfig; the values go into DataSets/ChannelData. Existing values are kept
 * unless the import job is set to replace old data.
 */
public class ImportMBConfig {

	ImportJob importJob = null;
	DBFactory factory = null;
	/**
	 * 0 or less lets importDevice take the start from the device's last stored value.
	 */
	long startTime = 0;
	/**
	 * Optional; while null, no progress is reported.
	 */
	ImportJobListener listener = null;

	public ImportMBConfig(ImportJob importJob) {
		this.importJob = importJob;
		factory = importJob.getDBFactory();
	}

	/**
	 * Values are read from startTime on when it is set; otherwise from the last stored value of
	 * the device, at most 24 months back.
	 */
	public void execute() throws Exception {
		// importReady is called in finally, so the listener hears that the import ended even when
		// the device list cannot be read.
		try {
			if (listener != null) {
				listener.importStared();
			}
			ArrayList<MBDevice> list = mbDevices();
			int count = 0;
			for (MBDevice mbDevice : list) {
				count++;
				try {
					importDevice(mbDevice);
				} catch (Exception e) {
					// One faulty device does not stop the others.
					e.printStackTrace();
					importJob.writeLog(JobLog.ERROR, "MBConfig " + mbDevice.getName() + ": " + e.getMessage());
				}
				if (listener != null) {
					// Percent of devices done, computed in double so integer division does not
					// give 0; e.g. device 3 of 8 gives 37.
					listener.importProgress((int) (((double) count / (double) list.size()) * 100));
				}
			}
		} finally {
			if (listener != null) {
				listener.importReady();
			}
		}
	}

	public ArrayList<MBDevice> mbDevices() throws Exception {
		ArrayList<MBDevice> list = new ArrayList<MBDevice>();
		// Unlike the per-device errors below, a failure here is not caught in execute and ends the
		// whole run.
		JSONArray a = importJob.readJSON("devices").getJSONArray("items");
		for (int i = 0; i < a.length(); i++) {
			list.add(new MBDevice(a.getJSONObject(i)));
		}
		return list;
	}

	public void importDevice(MBDevice mbDevice) throws Exception {
		ArrayList<MBChannel> channelList = new ArrayList<MBChannel>();
		JSONArray a = importJob.readJSON("channels?deviceid=" + mbDevice.getDeviceid()).getJSONArray("items");
		for (int i = 0; i < a.length(); i++) {
			channelList.add(new MBChannel(mbDevice, a.getJSONObject(i)));
		}
		mbDevice.setMBChannelList(channelList);

		// The device and its channels are created or updated before any value is read, so
		// device.getChannel below finds them.
		Device device = getDevice(mbDevice);
		for (MBChannel mbChannel : mbDevice.mbChannels()) {
			getChannel(device, mbChannel);
		}

		// E.g. a last stored value at time T resumes reading at T+1 ms so that value is not
		// fetched again, but never earlier than 24 months ago.
		long from = startTime;
		if (from <= 0) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, -24);
			from = Math.max(device.getLastTimeStamp() + 1, c.getTimeInMillis());
		}
		// till lies one hour past now, so values stamped up to an hour after the local clock are
		// still in range.
		long till = System.currentTimeMillis() + 3600000L;
		String range = "deviceid=" + mbDevice.getDeviceid() + "&from=" + from + "&till=" + till;

		ArrayList<MBMonthValue> monthValues = new ArrayList<MBMonthValue>();
		a = importJob.readJSON("monthvalues?" + range).getJSONArray("items");
		for (int i = 0; i < a.length(); i++) {
			monthValues.add(new MBMonthValue(mbDevice, a.getJSONObject(i)));
		}
		mbDevice.setMBMonthValueList(monthValues);

		LinkedHashSet<DataSet> changed = new LinkedHashSet<DataSet>();
		device.clearDataSetMap();
		for (MBMonthValue m : mbDevice.monthValues()) {
			Channel channel = device.getChannel(m.getChannelNr());
			// Values for a channel number the device does not have, or without a time stamp, are
			// skipped.
			if (channel != null && m.getTimestamp() > 0) {
				setValue(device, channel, m.getTimestamp(), m.getValue(), from, till, changed);
			}
		}
		if (mbDevice.isReadHistory()) {
			a = importJob.readJSON("history?" + range).getJSONArray("items");
			MBHistoryData h = null;
			for (int i = 0; i < a.length(); i++) {
				h = new MBHistoryData(mbDevice, a.getJSONObject(i));
				// History entries without a time stamp are skipped instead of being stored at time
				// 0.
				if (h.getTimestamp() <= 0) {
					continue;
				}
				for (MBChannel mbChannel : mbDevice.mbChannels()) {
					// Only channels 1 to 4 take history values; other channels get only month
					// values.
					if (mbChannel.getChannelnr() >= 1 && mbChannel.getChannelnr() <= 4) {
						setValue(device, device.getChannel(mbChannel.getChannelnr()), h.getTimestamp(), h.getValue(mbChannel.getChannelnr()), from, till, changed);
					}
				}
			}
		}
		DataSet last = null;
		// The set holds each changed data set once, so each is stored once; the loop also picks
		// the one with the latest time stamp.
		for (DataSet dataSet : changed) {
			dataSet.store();
			// E.g. stamps 1000, 3000 and 2000 leave the 3000 data set as last.
			if (last == null || dataSet.getTimeStamp() > last.getTimeStamp()) {
				last = dataSet;
			}
		}
		device.clearDataSetMap();
		// When no value changed, the stored last data is left as it was.
		if (last != null) {
			last.storeAsLastData();
		}
		Debug.println("MBConfig " + device.getName() + ": " + changed.size() + " data sets");
	}

	/**
	 * Puts one value into the device's data set of that time; an existing value is only replaced
	 * when the import job is set to replace old data.
	 */
	public void setValue(Device device, Channel channel, long time, double value, long from, long till, LinkedHashSet<DataSet> changed) throws Exception {
		DataSet dataSet = device.findOrCreateDataSet(from, till, time);
		ChannelData channelData = dataSet.getChannelData(channel.getChannelNr());
		// Returning here keeps the data set out of changed, so a run that finds only existing
		// values stores nothing.
		if (channelData != null && !importJob.isReplaceOldData()) {
			return;
		}
		if (channelData == null) {
			channelData = dataSet.createChannelData(channel.getChannelNr());
		}
		channelData.setValue(value);
		// E.g. raw 100 with offset 5 and factor 0.5 gives a corrected value of 52.5.
		channelData.setCorrectedValue((value + channel.getOffset()) * channel.getFactor());
		changed.add(dataSet);
	}

	/**
	 * MBConfig types 1 M-Bus, 2 Modbus, 3 OPC, 5 ZEM and 6 Janitza map to the device types 39, 40,
	 * 41, 47 and 48; any other is taken as 38 (MBConfig).
	 */
	public int getDeviceType(MBDevice mbDevice) {
		switch (mbDevice.getDeviceType()) {
			case MBDevice.TYPE_MBUS:
				return Device.TYPE_MBCONFIG_MBUS;
			case MBDevice.TYPE_MODBUS:
				return Device.TYPE_MBCONFIG_MODBUS;
			case MBDevice.TYPE_OPC:
				return Device.TYPE_MBCONFIG_OPC;
			case MBDevice.TYPE_ZEM:
				return Device.TYPE_MBCONFIG_ZEM;
			case MBDevice.TYPE_JANITZA:
				return Device.TYPE_MBCONFIG_JANITZA;
		}
		return Device.TYPE_MBCONFIG;
	}

	/**
	 * Finds the device by its import name or creates it at the default location. The settings of
	 * MBConfig are taken over each run.
	 */
	public Device getDevice(MBDevice mbDevice) throws Exception {
		// The host is part of the key, so the same device id on two servers gives two devices, and
		// a changed host setting creates new ones.
		String importName = "MBConfig_" + importJob.getSourceHost() + "_" + mbDevice.getDeviceid();
		Device device = Device.findByImportName(factory, importName);
		if (device == null) {
			device = factory.getDefaultDeviceLocation().createDevice();
			device.setImportName(importName);
			// Name and description are set only on creation, so a later rename of the device
			// survives further runs.
			device.setName(mbDevice.getName() != null ? mbDevice.getName() : importName);
			device.setDescription("Import MBConfig\r\n" + importJob.getSourceHost());
		}
		device.setType(getDeviceType(mbDevice));
		// A period of 0 or less falls back to 900 seconds.
		device.setPeriod(mbDevice.getPeriod() > 0 ? mbDevice.getPeriod() : 900);
		device.setSourceHost(importJob.getSourceHost());
		device.setPortName(mbDevice.getPortname());
		device.setPrimaryAddress(mbDevice.getDeviceaddress());
		device.setSecAddress(mbDevice.getDevicesecaddress());
		device.setManufactor(mbDevice.getManufacturer());
		device.setRechenwerk(mbDevice.getRechenwerk());
		device.setMBusMedium(mbDevice.getMBusMedium());
		device.store();
		return device;
	}

	/**
	 * Finds the channel by the MBConfig channel number or creates it; medium, factor and channel
	 * type of a new channel follow the unit, times the MBConfig factor.
	 */
	public Channel getChannel(Device device, MBChannel mbChannel) throws Exception {
		// An existing channel is returned unchanged, so its medium, factor and name are never
		// overwritten by the import.
		Channel channel = device.getChannel(mbChannel.getChannelnr());
		if (channel == null) {
			// The lookup uses the device period, which getDevice has already set and stored.
			MediumAndFactor mf = Medium.findMediumAndFactor(factory, mbChannel.getUnit(), device.getPeriod());
			channel = device.createChannel();
			channel.setChannelNr(mbChannel.getChannelnr());
			channel.setName(mbChannel.getName() != null ? mbChannel.getName() : "Kanal " + mbChannel.getChannelnr());
			// The MBConfig channel id is kept as the import name, while the channel number stays
			// the lookup key.
			channel.setImportName("" + mbChannel.getChannelid());
			channel.setPeriod(device.getPeriod());
			channel.setMedium(mf.getMedium());
			// E.g. a medium factor of 0.001 and an MBConfig factor of 10 give a channel factor of
			// 0.01.
			channel.setFactor(mf.getFactor() * mbChannel.getFactor());
			channel.setOffset(0.0);
			channel.setType(mf.getChannelType());
			channel.store();
		}
		return channel;
	}

	public long getStartTime() {
		return startTime;
	}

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
