/*
 * Builds test data for the library tests: devices with hourly values on a location of their own,
 * and a stack of deletions for every stored object. keep and device push a deletion for each
 * object; delete pops them, so the object stored last goes first and children leave before their
 * parents. time turns a local calendar date and hour into epoch milliseconds, and hourly stores
 * one data set per hour for every channel and then refreshes the channels.
 */
package frontoffice.Database.Library;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Measure.Medium;
import frontoffice.Service.JobTests;

import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.function.IntToDoubleFunction;

/**
 * Test data of the library tests, made as MeasuredDataTest makes it: devices with hourly values on
 * their own location, and every stored object kept to be deleted again, the last first.
 */
class LibraryData {

	/**
	 * A checked-exception version of Runnable, so deletions that throw can be queued as lambdas.
	 */
	interface Delete {
		void run() throws Exception;
	}

	final DBFactory factory;
	final String name;
	/**
	 * Used as a stack: push adds on top and pop takes the latest, which gives delete its
	 * last-first order.
	 */
	private final Deque<Delete> created = new ArrayDeque<>();

	LibraryData(String test) throws Exception {
		factory = JobTests.factory();
		name = test + "-" + System.currentTimeMillis();
	}

	/** Keeps a stored object to be deleted at the end. */
	<T extends DBObject> T keep(T object) {
		// Pushes the deletion whatever state the object is in, so callers can keep an object
		// before or after they store it.
		created.push(object::forceDelete);
		return object;
	}

	static long time(int year, int month, int day, int hour) {
		// clear resets every field, milliseconds included, so the result is the exact local-time
		// hour; month is the zero-based Calendar constant.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, 0, 0);
		return c.getTimeInMillis();
	}

	/** A device of its own with one channel of the medium per name. */
	Device device(int period, long medium, String... channels) throws Exception {
		DeviceLocation location = new DeviceLocation(factory);
		// The stack size changes with every kept object, so locations made by one LibraryData get
		// different names.
		location.setName(name + "-" + created.size());
		location.store();
		keep(location);
		Device device = location.createDevice();
		device.setName(location.getName());
		device.setPeriod(period);
		device.store();
		// Pushed after the location, so it runs before it: channel data and data sets go first,
		// then the device itself.
		created.push(() -> {
			for (Channel channel : device.channels())
				ChannelData.delete(device, channel.getChannelNr());
			DataSet.delete(device);
			device.forceDelete();
			device.deleteFromDatabase();
		});
		// The channels are stored by the second device.store below.
		for (String channelName : channels) {
			Channel channel = device.createChannel();
			channel.setName(channelName);
			channel.setMedium(Medium.get(factory, medium));
		}
		device.store();
		return device;
	}

	/** Stores count hourly values after from: value(i) per channel for the value at from + i hours. */
	static void hourly(Device device, long from, int count, IntToDoubleFunction... values) throws Exception {
		// Counting from 1 puts the first value one hour after from and the last at from + count
		// hours; CurveTest passes START minus an hour so its first value lands on START.
		for (int i = 1; i <= count; i++) {
			DataSet set = device.createDataSet();
			set.setTimeStamp(from + i * 3600000L);
			set.setPeriod(3600);
			// Function c feeds channel c + 1, so the order of the functions matches the order of
			// the channel names given to device.
			for (int c = 0; c < values.length; c++)
				set.addChannelData(c + 1).setValue(values[c].applyAsDouble(i));
			set.store();
		}
		// Runs only once all data sets are stored.
		for (Channel channel : device.channels())
			channel.updateChannelData();
	}

	/** Deletes what was kept, the last first. */
	void delete() {
		// Each deletion runs in its own try, so one failure is printed and the rest still run.
		while (!created.isEmpty()) {
			try {
				created.pop().run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
