/*
 * Copies device data from a source database into a target database on its own thread. run first
 * rebuilds the target's device locations, keeping only the names from toCopyList. For each
 * location it copies the devices and then each device's dependent rows; time-ranged rows start at
 * from. It then copies every OPC variable. The inherited active flag is checked before each step
 * and each row, so clearing it stops the copy early. isValid is set true once copyOPCVariable
 * returns, which happens only if active was still set after the locations and no exception was
 * thrown.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.ChannelMBusRel;
import frontoffice.Database.Communication.ChannelMeterRel;
import frontoffice.Database.Communication.ClearingData;
import frontoffice.Database.Communication.ClearingSet;
import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Communication.DevicePara;
import frontoffice.Database.Communication.DeviceState;
import frontoffice.Database.Communication.LastData;
import frontoffice.Database.Communication.MBusData;
import frontoffice.Database.Communication.MBusDevice;
import frontoffice.Database.Communication.OPCVariable;
import frontoffice.Database.Communication.SV9PollData;
import frontoffice.Database.Communication.SV9State;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;

public class DBCopyDevice extends MyThread
	{
		/**
		 * Rows are read through sourceFactory and written through targetFactory; from is the lower
		 * time bound in milliseconds for the state, data set and M-Bus data copies.
		 */
		DBFactory sourceFactory				= null;
		DBFactory targetFactory				= null;
		long from							= 0;
		DBCopyMain dbCopyMain				= null;

		public DBCopyDevice(DBCopyMain dbCopyMain, DBFactory sourceFactory, DBFactory targetFactory, long from)
			{
				super("DBCopyDevice");
				this.dbCopyMain				= dbCopyMain;
				this.from					= from;
				this.sourceFactory			= sourceFactory;
				this.targetFactory			= targetFactory;
			}

		public void write(String text)
			{
				dbCopyMain.write(this, text + "\r\n");
			}

		/**
		 * An exception in either phase is printed and ends the run, and this method then leaves
		 * isValid untouched.
		 */
		public void run()
			{
				try
					{
						if (active) copyDeviceLocation();
						if (active)
							{
								copyOPCVariable();
								isValid				= true;
							}
					}
				catch (Exception e)
					{
						e.printStackTrace();
					}
			}

		/**
		 * deviceCount is summed over the filtered locations before any device is copied, and
		 * devicePos rises once per device started, giving the [pos/count] shown in the log;
		 * neither is reset, so a second copy on the same object keeps counting.
		 */
		int deviceCount						= 0;
		int devicePos						= 0;

		/**
		 * Names of the only device locations that are copied; filter matches them against getName
		 * with equals, so case and spacing must match exactly.
		 */
		public ArrayList<String> toCopyList()
			{
				ArrayList<String> list		= new ArrayList<String>();
				list.add("Sample Market Northtown");
				return list;
			}

		/**
		 * Builds a new list and leaves orgList unchanged; an empty name list gives an empty
		 * result, and then no device is copied.
		 */
		public DBObjectList<DeviceLocation> filter(DBObjectList<DeviceLocation> orgList)
			{
				DBObjectList<DeviceLocation> list= new DBObjectList<DeviceLocation>();
				ArrayList<String> l			= toCopyList();
				for (DeviceLocation d : orgList)
					{
						if (l.contains(d.getName())) list.add(d);
					}
				return list;
			}

		public void copyDeviceLocation() throws Exception
			{
				write("copyDeviceLocation");
				DeviceLocation t			= null;
				// The target's current locations are loaded and passed to removeAll before
				// anything from the source is copied.
				DBObjectList<DeviceLocation> list= DeviceLocation.getAll(targetFactory);
				list.removeAll();
				DBObjectList<DeviceLocation> sourceList= filter(DeviceLocation.getAll(sourceFactory));
				// Counted up front, before copyDevice empties each location's device list.
				for (DeviceLocation s : sourceList)
					deviceCount += s.devices().size();
				for (DeviceLocation s : sourceList)
					{
						if (!active) break;
						// Each location is stored in the target before its devices are copied;
						// copyDevice removes every copied device from the list that s.devices()
						// returned, and reload is called after it.
						t					= s.copy(targetFactory);
						t.store();
						copyDevice(s, t);
						s.reload();
					}
				// These removals also run when the loop stopped early because active was cleared;
				// they take out of dbCopyMain's table list the tables copied by this class,
				// including those of the per-device children.
				dbCopyMain.removeFromTableList(DeviceLocation.mainTable);
				dbCopyMain.removeFromTableList(Device.mainTable);
				dbCopyMain.removeFromTableList(Channel.mainTable);
				dbCopyMain.removeFromTableList(ChannelMBusRel.mainTable);
				dbCopyMain.removeFromTableList(OPCVariable.mainTable);
				dbCopyMain.removeFromTableList(DevicePara.mainTable);
				dbCopyMain.removeFromTableList(DeviceState.mainTable);
				dbCopyMain.removeFromTableList(LastData.mainTable);
				dbCopyMain.removeFromTableList(DataSet.mainTable);
				dbCopyMain.removeFromTableList(ChannelData.mainTable);
				dbCopyMain.removeFromTableList(ClearingData.mainTable);
				dbCopyMain.removeFromTableList(ClearingSet.mainTable);
				dbCopyMain.removeFromTableList(MBusDevice.mainTable);
				dbCopyMain.removeFromTableList(MBusData.mainTable);
				dbCopyMain.removeFromTableList(ChannelMBusRel.mainTable);
				dbCopyMain.removeFromTableList(ChannelMeterRel.mainTable);
				dbCopyMain.removeFromTableList(SV9PollData.mainTable);
				dbCopyMain.removeFromTableList(SV9State.mainTable);
			}

		/**
		 * Copies every OPC variable of the source with no location filter, after the target's
		 * variables are passed to removeAll in the same way as the locations.
		 */
		public void copyOPCVariable() throws Exception
			{
				write("copyOPCVariable");
				OPCVariable t				= null;
				DBObjectList<OPCVariable> list= OPCVariable.getAll(targetFactory);
				list.removeAll();
				for (OPCVariable s : OPCVariable.getAll(sourceFactory))
					{
						if (!active) break;
						t					= s.copy(targetFactory);
						t.store();
					}
			}

		public void copyDevice(DeviceLocation sourceDeviceLocation, DeviceLocation targetDeviceLocation) throws Exception
			{
				write("copyDevice: " + sourceDeviceLocation.getName());
				Device t					= null;
				DBObjectList<Device> list	= sourceDeviceLocation.devices();
				Device s					= null;
				// Devices are taken from the head of the list and removed once their children are
				// copied, so the list shrinks as the copy advances and a finished device is no
				// longer referenced when gc is called; if active is cleared, the loop breaks
				// before the current device is removed.
				while (list.size() > 0)
					{
						s					= list.get(0);
						if (!active) break;
						devicePos++;
						Debug.p("########## Device [" + devicePos + "/" + deviceCount + "]: " + s.getName());
						t					= s.copy(targetFactory);
						t.store();
						// Each child copy checks active separately, so a stop takes effect between
						// them as well as inside their loops.
						if (active) copyMBusDevice(s, t);
						if (active) copyChannel(s, t);
						if (active) copyDevicePara(s, t);
						if (active) copyDeviceState(s, t);
						if (active) copyLastData(s, t);
						if (active) copyDataSet(s, t);
						if (active) copyMBusData(s, t);
						if (active) copyClearingSet(s, t);
						if (active) copySV9PollData(s, t);
						if (active) copySV9State(s, t);
						list.remove(0);
						s					= null;
						t					= null;
						System.gc();
					}
			}

		public void copyDevicePara(Device sourceDevice, Device targetDevice) throws Exception
			{
				write("copyDevicePara: " + sourceDevice.getName());
				DevicePara t				= null;
				for (DevicePara s : sourceDevice.deviceParas())
					{
						if (!active) break;
						t					= s.copy(targetFactory);
						t.store();
					}
			}

		public void copyDeviceState(Device sourceDevice, Device targetDevice) throws Exception
			{
				write("copyDeviceState: " + sourceDevice.getName());
				DeviceState t				= null;
				int i						= 0;
				DBObjectList<DBObject> storeList= new DBObjectList<DBObject>();
				// The upper bound is 9999999999 ms, about 115 days, after now.
				for (DeviceState s : sourceDevice.deviceStates(from, System.currentTimeMillis() + 9999999999L))
					{
						if (!active) break;
						t					= s.copy(targetFactory);
						storeList.add(t);
						i++;
						// Copies are stored in batches: 250 states are written as 100 at the
						// 100th, 100 at the 200th, and the last 50 after the loop, so a batch
						// never exceeds 100 objects.
						if (i % 100 == 0)
							{
								write("STORE DeviceState:" + sourceDevice.getName() + " " + Toolbox.getTimeString(t.getTimeStamp()));
								targetFactory.storeList(storeList);
								storeList.clear();
							}
					}
				// The remainder is stored even when the loop broke because active was cleared.
				if (storeList.size() > 0)
					{
						targetFactory.storeList(storeList);
						storeList.clear();
					}
			}

		public void copyLastData(Device sourceDevice, Device targetDevice) throws Exception
			{
				write("copyLastData: " + sourceDevice.getName());
				LastData t					= null;
				for (LastData s : sourceDevice.lastDatas())
					{
						if (!active) break;
						t					= s.copy(targetFactory);
						t.store();
					}
			}

		/**
		 * Kept as a field and recreated for each month window and after every store inside
		 * copyDataSet.
		 */
		DataPackage dataPackage				= null;
		public void copyDataSet(Device sourceDevice, Device targetDevice) throws Exception
			{
				write("copyDataSet: " + sourceDevice.getName());
				int i						= 0;
				DataPackageRow row			= null;
				DBObjectList<DataSet> list	= null;
				Calendar c					= Calendar.getInstance();
				long till					= 0;
				long myFrom					= from;
				// The copy starts at the later of from and the device's first timestamp. A first
				// timestamp of 0 or less is ignored and from is used. dataSets reads (from, till], so
				// the start is one ms before the first timestamp to take the set at it.
				long first					= sourceDevice.getFirstTimeStamp();
				if (first > 0)
					{
						if (first > myFrom) myFrom = first - 1;
					}
				c.setTimeInMillis(myFrom);
				// Works in one-month windows: each pass reads from myFrom to till, moves myFrom to
				// till, and stops once till reaches one hour past now. Calendar.add clamps the
				// day, so a start on Jan 31 gives windows ending Feb 28 (or 29) and then Mar 28.
				do
					{
						dataPackage			= DataPackage.create(targetDevice);
						c.add(Calendar.MONTH, 1);
						till				= c.getTimeInMillis();
						Debug.p(sourceDevice.getName() + ">> " + Toolbox.getTimeString(myFrom) + " till: " + Toolbox.getTimeString(till));
						list				= sourceDevice.dataSets(myFrom, till);
						if (list.size() > 0)
							{
								for (DataSet s : list)
									{
										if (!active) break;
										// Each data set becomes one package row holding all its
										// channel values; clearChannelDatas then drops the source
										// values once they are copied.
										row	= dataPackage.createRow(s.getTimeStamp());
										for (ChannelData sc : s.channelDatas())
											{
												if (!active) break;
												row.addValue(sc.getChannelNr(), sc.getValue(), sc.getType(), sc.getCorrectedValue(), sc.getCorrectedType());
											}
										s.clearChannelDatas();
										// i counts data sets across all windows of this device and
										// is never reset. With the post-increment, a store happens
										// after set 1, 1001, 2001 and so on: 2500 sets in one
										// window give packages of 1, 1000 and 1000 rows, and the
										// other 499 are stored after the loop. The i == 1 test
										// only repeats the first case.
										if (i++ % 1000 == 0 || i == 1)
											{
												write("STORE Device:" + sourceDevice.getName() + " [" + devicePos + "/" + deviceCount + "] " + Toolbox.getTimeString(s.getTimeStamp()));
												targetDevice.getDBFactory().storeDataPackage(dataPackage);
												dataPackage = null;
												dataPackage	= DataPackage.create(targetDevice);
												System.gc();
											}
									}
								// The leftover rows are stored only while active is still set,
								// unlike the batched stores above.
								if (dataPackage != null && dataPackage.rows().size() > 0 && active) targetDevice.getDBFactory().storeDataPackage(dataPackage);
							}
						myFrom				= till;
					}
				while (till < System.currentTimeMillis() + (3600000L));
				// Both devices are reloaded after the last window, and the field is cleared so the
				// final package is not held on to between devices.
				sourceDevice.reload();
				targetDevice.reload();
				dataPackage					= null;
				System.gc();
			}

		public void copyClearingSet(Device sourceDevice, Device targetDevice) throws Exception
			{
				write("copyClearingSet: " + sourceDevice.getName());
				ClearingSet t				= null;
				// Each clearing set is stored before copyClearingData copies its rows.
				for (ClearingSet s : sourceDevice.clearingSets())
					{
						if (!active) break;
						t					= s.copy(targetFactory);
						t.store();
						copyClearingData(s, t);
					}
			}

		public void copyClearingData(ClearingSet sourceClearingSet, ClearingSet targetClearingSet) throws Exception
			{
				write("copyClearingData");
				ClearingData t				= null;
				for (ClearingData s : sourceClearingSet.clearingDatas())
					{
						if (!active) break;
						t					= s.copy(targetFactory);
						t.store();
					}
			}

		public void copyMBusDevice(Device sourceDevice, Device targetDevice) throws Exception
			{
				write("copyMBusDevice: " + sourceDevice.getName());
				MBusDevice t				= null;
				for (MBusDevice s : sourceDevice.mBusDevices())
					{
						if (!active) break;
						t					= s.copy(targetFactory);
						t.store();
						copyMBusData(s, t);
					}
			}

		public void copyMBusData(MBusDevice sourceDevice, MBusDevice targetDevice) throws Exception
			{
				write("copyMBusData: " + sourceDevice.getName());
				MBusData t					= null;
				int i						= 0;
				DBObjectList<DBObject> storeList= new DBObjectList<DBObject>();
				// Starts at the later of the M-Bus device's first timestamp and from, and then
				// reads one calendar month per pass, with c reset to myFrom each time, until
				// myTill reaches one hour past now.
				long myFrom					= MBusData.getFirstTimeStamp(sourceDevice);
				if (myFrom < from) myFrom	= from;
				Calendar c					= Calendar.getInstance();
				long myTill					= 0;
				do
					{
						c.setTimeInMillis(myFrom);
						c.add(Calendar.MONTH, 1);
						myTill				= c.getTimeInMillis();
						write("STORE MBusDevice:" + sourceDevice.getName() + " " + Toolbox.getTimeString(myFrom) + " - " + Toolbox.getTimeString(myTill));
						i					= 0;
						for (MBusData s : sourceDevice.mBusData(myFrom, myTill))
							{
								if (!active) break;
								t			= s.copy(targetFactory);
								storeList.add(t);
								i++;
								// i restarts at 0 in each window, so 1200 rows in one month are
								// stored as 500, 500 and a remainder of 200 after the loop;
								// storeList is always empty when a new window begins.
								if (i % 500 == 0 )
									{
										write("STORE MBusDevice:" + sourceDevice.getName() + " " + Toolbox.getTimeString(t.getTimeStamp()));
										targetFactory.storeList(storeList);
										storeList.clear();
									}
							}
						if (storeList.size() > 0)
							{
								targetFactory.storeList(storeList);
								storeList.clear();
							}
						myFrom				= myTill;
					}
				while (myTill < System.currentTimeMillis() + (3600000L));
			}

		/**
		 * Same windowed copy in batches of 500 as the MBusDevice overload, but it reads the M-Bus
		 * data through the Device itself.
		 */
		public void copyMBusData(Device sourceDevice, Device targetDevice) throws Exception
			{
				write("copyMBusData");
				MBusData t					= null;
				DBObjectList<DBObject> storeList= new DBObjectList<DBObject>();
				int i						= 0;
				long myFrom					= MBusData.getFirstTimeStamp(sourceDevice);
				if (myFrom < from) myFrom = from;
				Calendar c					= Calendar.getInstance();
				long myTill					= 0;
				do
					{
						c.setTimeInMillis(myFrom);
						c.add(Calendar.MONTH, 1);
						myTill				= c.getTimeInMillis();
						write("STORE MBusDevice:" + sourceDevice.getName() + " " + Toolbox.getTimeString(myFrom) + " - " + Toolbox.getTimeString(myTill));
						i					= 0;
						for (MBusData s : sourceDevice.mBusData(myFrom, myTill))
							{
								if (!active) break;
								t			= s.copy(targetFactory);
								storeList.add(t);
								i++;
								if (i % 500 == 0 )
									{
										write("STORE MBusDevice:" + sourceDevice.getName() + " " + Toolbox.getTimeString(t.getTimeStamp()));
										targetFactory.storeList(storeList);
										storeList.clear();
									}
							}
						if (storeList.size() > 0)
							{
								targetFactory.storeList(storeList);
								storeList.clear();
							}
						myFrom				= myTill;
					}
				while (myTill < System.currentTimeMillis() + (3600000L));
			}

		public void copyChannel(Device sourceDevice, Device targetDevice) throws Exception
			{
				write("copyChannel");
				Channel t					= null;
				// Each channel is stored before its M-Bus and meter relations are copied; those
				// two calls do not check active first, though the loop inside each one does.
				for (Channel s : sourceDevice.channels())
					{
						if (!active) break;
						t					= s.copy(targetFactory);
						t.store();
						copyChannelMBusRel(s, t);
						copyChannelMeterRel(s, t);
					}
			}

		public void copyChannelMBusRel(Channel sourceChannel, Channel targetChannel) throws Exception
			{
				write("copyChannelMBusRel");
				ChannelMBusRel t			= null;
				for (ChannelMBusRel s : sourceChannel.channelMBusRels())
					{
						if (!active) break;
						t					= s.copy(targetFactory);
						t.store();
					}
			}

		public void copyChannelMeterRel(Channel sourceChannel, Channel targetChannel) throws Exception
			{
				write("copyChannelMeterRel");
				ChannelMeterRel t			= null;
				for (ChannelMeterRel s : sourceChannel.channelMeterRels())
					{
						if (!active) break;
						t					= s.copy(targetFactory);
						t.store();
					}
			}

		public void copySV9PollData(Device sourceDevice, Device targetDevice) throws Exception
			{
				write("copySV9PollData");
				SV9PollData t				= null;
				// Poll data is read for the device through SV9PollData.getAll with no time range,
				// so from does not limit it.
				for (SV9PollData s : SV9PollData.getAll(sourceDevice))
					{
						if (!active) break;
						t					= s.copy(targetFactory);
						t.store();
					}
			}

		public void copySV9State(Device sourceDevice, Device targetDevice) throws Exception
			{
				write("copySV9State");
				SV9State t					= null;
				for (SV9State s : SV9State.getAll(sourceDevice))
					{
						if (!active) break;
						t					= s.copy(targetFactory);
						t.store();
					}
			}
	}
