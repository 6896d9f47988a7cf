/*
 * Keeps two lazily built, name-sorted lists of device types (numeric type plus display name) and
 * creates the default channels for a new device. deviceTypes builds a list filtered by the licence
 * flags and Debug.show() on its first call, while allDeviceTypes builds every type without any
 * filter; get looks types up only in the full list. The createChannel overloads first copy channel
 * settings from a database template stored for the device's type, and only when no template exists
 * do they switch on the type to one of the hard-coded per-type builders or to the numbered default
 * layout. Each builder fetches its Medium objects once and shares them across the channels it
 * creates.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.Common.Template;
import frontoffice.Database.Common.TemplateData;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Licence.LicenceCheck;
import frontoffice.Database.Measure.Medium;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/************************************************************************/
/** Die Klasse DEVICETYPE beschreibt einen Gerätetyp mit Typnummer und  */
/** Bezeichnung.																								*/
public class DeviceType
{
  /** Type */
  int type = 0;

  /** Bezeichnung */
  String name = null;

  /** DeviceTypes */
  private static ArrayList<DeviceType> deviceTypeList = null;

  /**
   * Cache for allDeviceTypes, filled on the first call and returned unchanged afterwards; unlike
   * deviceTypeList it does not depend on any licence.
   */
  private static ArrayList<DeviceType> allDeviceTypeList = null;


/************************************************/
/** Konstruktor   */
	public DeviceType(int type, String name)
	{
	  // Plain value holder: nothing is validated, so type may be any int and name may be null,
	  // which the sort comparator only partly tolerates.
	  this.type = type;
	  this.name = name;
	}

	/**** Fragt den typ ab */
   public int getType()
   {
      // Numeric type code; createChannel compares Device.getType() with constants of this kind,
      // and get(int) matches against this value.
      return type;
   }

   /**** Fragt den Namen ab */
   public String getName()
   {
      // Display name, also used as the sort key by sortByName, where the literal "Default" is
      // always moved to the front.
      return name;
   }

	/*****************************************/
	/** liefert die für die Lizenz freigegebenen DeviceTypes				 */
	public static ArrayList<DeviceType> deviceTypes(DBFactory factory)
	{
		// The list is built only once; the factory and licence checks are read on that first call
		// alone, so later calls with another factory get the same cached list.
		if(deviceTypeList == null)
		{
      // Licence flags read here decide which optional groups are added below; the same check
      // object is reused for every condition.
      LicenceCheck check = LicenceCheck.getDefault(factory);
		   // Entries are added in a loose grouping order only, because sortByName reorders the
		   // whole list before it is returned.
		   deviceTypeList = new ArrayList<>();
		   // Type 0 named "Default" is pinned to position 0 by the comparator in sortByName,
		   // whatever the other names are.
		   deviceTypeList.add(new DeviceType(0, "Default"));
		   deviceTypeList.add(new DeviceType(3, "ABB"));

       deviceTypeList.add(new DeviceType(46, "BacNet"));

       deviceTypeList.add(new DeviceType(32, "EHZ-EDL"));
       deviceTypeList.add(new DeviceType(33, "EHZ-SML"));
       deviceTypeList.add(new DeviceType(24, "AD08"));
       deviceTypeList.add(new DeviceType(2, "BSL02"));
       deviceTypeList.add(new DeviceType(7, "EBox"));	
       deviceTypeList.add(new DeviceType(31, "EDL"));
       // The first two operands of the second part repeat the third, so this group is added when
       // Debug.show() is true or isEWE() is true, regardless of isTestLicence().
       if(Debug.show() || (check.isTestLicence() && check.isEWE()) || check.isEWE())
       {
         deviceTypeList.add(new DeviceType(13, "EWE-CFCL"));
         deviceTypeList.add(new DeviceType(14, "EWE-OGP"));
         deviceTypeList.add(new DeviceType(21, "EWE-HEXIS"));
         deviceTypeList.add(new DeviceType(60, "EWE-FC4"));
         deviceTypeList.add(new DeviceType(61, "EWE-SAP"));
       }

       deviceTypeList.add(new DeviceType(22, "EON"));

		   deviceTypeList.add(new DeviceType(6, "8EABox"));	
       deviceTypeList.add(new DeviceType(34, "EABox2"));

		   deviceTypeList.add(new DeviceType(103, "FO-Remote"));		   
		   deviceTypeList.add(new DeviceType(105, "Forecast"));		   		   

		   deviceTypeList.add(new DeviceType(17, "iLON"));   

      deviceTypeList.add(new DeviceType(38, "MBConfig"));
      deviceTypeList.add(new DeviceType(39, "MBConfig - MBus"));
      deviceTypeList.add(new DeviceType(40, "MBConfig - Modbus"));
      deviceTypeList.add(new DeviceType(41, "MBConfig - OPC"));
      deviceTypeList.add(new DeviceType(47, "MBConfig - ZEM"));
      deviceTypeList.add(new DeviceType(48, "MBConfig - JANITZA"));

		   deviceTypeList.add(new DeviceType(43, "MSL4"));
      deviceTypeList.add(new DeviceType(44, "MSL4 - MBus"));
      deviceTypeList.add(new DeviceType(45, "MSL4 - Modbus"));

		   deviceTypeList.add(new DeviceType(27, "MBUS"));	   
		   deviceTypeList.add(new DeviceType(16, "MBUS-CYNOX"));		

		   deviceTypeList.add(new DeviceType(29, "MODBUS"));		

		   deviceTypeList.add(new DeviceType(23, "MSCONS"));		
		   deviceTypeList.add(new DeviceType(5, "MSL"));		
		   deviceTypeList.add(new DeviceType(18, "MSL2"));
		   deviceTypeList.add(new DeviceType(25, "MSL3"));


		   deviceTypeList.add(new DeviceType(35, "OPC"));
		   deviceTypeList.add(new DeviceType(9, "Peak Control"));


       // Customer-specific types 1001 to 1003 are offered only in debug mode or when the licence
       // carries customer ID 57.
       if(Debug.show() || check.getCustomerID()==57)
       {
			deviceTypeList.add(new DeviceType(1001, "Kundenwerk Nord"));
			deviceTypeList.add(new DeviceType(1002, "Kundenwerk Mitte"));
			deviceTypeList.add(new DeviceType(1003, "Kundenwerk S\u00fcd"));
       }

		   deviceTypeList.add(new DeviceType(15, "SV9"));
		   deviceTypeList.add(new DeviceType(26, "SV3"));		   
		   deviceTypeList.add(new DeviceType(28, "SMA"));		   

		   deviceTypeList.add(new DeviceType(102, "ProEnergyDB"));
		   deviceTypeList.add(new DeviceType(12, "U1600"));

		   deviceTypeList.add(new DeviceType(20, "NTC-Modul"));

       // Types 1 and 100001 appear only in debug mode or when the licence's isViterra() flag is
       // set.
       if(Debug.show() || check.isViterra())
       {
		        deviceTypeList.add(new DeviceType(1, "Viterra"));
				deviceTypeList.add(new DeviceType(100001, "Vitera_Ves"));
       }

       // With && binding tighter than ||, this reduces to Debug.show() or isEnvidatec(); the
       // test-licence operand never changes the outcome.
       if(Debug.show() || check.isTestLicence() && check.isEnvidatec() || check.isEnvidatec())
       {
          deviceTypeList.add(new DeviceType(8, "VIDA"));
          deviceTypeList.add(new DeviceType(10, "VIDA84"));
       }

	     deviceTypeList.add(new DeviceType(100, "CEC-ED3000"));
		   deviceTypeList.add(new DeviceType(101, "PCP"));

		   // Sorting mutates the cached list in place; callers receive that same instance, so any
		   // change they make to it is visible to every later caller.
		   sortByName(deviceTypeList);
		}
		// Returns the shared cached list, never a copy.
		return deviceTypeList;
	}

	/*****************************************/
	/** liefert alle DeviceTypes				 */
	public static ArrayList<DeviceType> allDeviceTypes()
	{
		// Unfiltered counterpart of deviceTypes: every group is added unconditionally, and it
		// needs no factory because no licence is consulted.
		if(allDeviceTypeList == null)
		{
			allDeviceTypeList = new ArrayList<>();
			// The full list must contain every type that get(int) should resolve, since get
			// searches only this list.
			allDeviceTypeList.add(new DeviceType(0, "Default"));
			allDeviceTypeList.add(new DeviceType(3, "ABB"));

      allDeviceTypeList.add(new DeviceType(46, "BacNet"));

      allDeviceTypeList.add(new DeviceType(32, "EHZ-EDL"));		
			allDeviceTypeList.add(new DeviceType(33, "EHZ-SML"));		
			allDeviceTypeList.add(new DeviceType(24, "AD08"));
			allDeviceTypeList.add(new DeviceType(2, "BSL02"));
			allDeviceTypeList.add(new DeviceType(7, "EBox"));	
			allDeviceTypeList.add(new DeviceType(31, "EDL"));
			allDeviceTypeList.add(new DeviceType(13, "EWE-CFCL"));
			allDeviceTypeList.add(new DeviceType(14, "EWE-OGP"));
			allDeviceTypeList.add(new DeviceType(21, "EWE-HEXIS"));
			allDeviceTypeList.add(new DeviceType(60, "EWE-FC4"));
			allDeviceTypeList.add(new DeviceType(61, "EWE-SAP"));
			allDeviceTypeList.add(new DeviceType(22, "EON"));

			allDeviceTypeList.add(new DeviceType(6, "8EABox"));	
			allDeviceTypeList.add(new DeviceType(34, "EABox2"));

			allDeviceTypeList.add(new DeviceType(103, "FO-Remote"));		   
	    allDeviceTypeList.add(new DeviceType(105, "Forecast"));		   		   
	   
			allDeviceTypeList.add(new DeviceType(17, "iLON"));		
      allDeviceTypeList.add(new DeviceType(38, "MBConfig"));
      allDeviceTypeList.add(new DeviceType(39, "MBConfig - MBus"));
      allDeviceTypeList.add(new DeviceType(40, "MBConfig - Modbus"));
      allDeviceTypeList.add(new DeviceType(41, "MBConfig - OPC"));
      allDeviceTypeList.add(new DeviceType(47, "MBConfig - ZEM"));
      allDeviceTypeList.add(new DeviceType(48, "MBConfig - JANITZA"));

			allDeviceTypeList.add(new DeviceType(43, "MSL4"));
      allDeviceTypeList.add(new DeviceType(44, "MSL4 - MBus"));
      allDeviceTypeList.add(new DeviceType(45, "MSL4 - Modbus"));


			allDeviceTypeList.add(new DeviceType(27, "MBUS"));		
			allDeviceTypeList.add(new DeviceType(16, "MBUS-CYNOX"));		
			allDeviceTypeList.add(new DeviceType(29, "MODBUS"));
			allDeviceTypeList.add(new DeviceType(23, "MSCONS"));		
			allDeviceTypeList.add(new DeviceType(5, "MSL"));
			allDeviceTypeList.add(new DeviceType(18, "MSL2"));
			allDeviceTypeList.add(new DeviceType(25, "MSL3"));
			allDeviceTypeList.add(new DeviceType(20, "NTC-Modul"));

			allDeviceTypeList.add(new DeviceType(35, "OPC"));
			allDeviceTypeList.add(new DeviceType(9, "OptoLog"));
			// Unlike deviceTypes, type 9 is named "OptoLog" here, so get(9) returns that name even
			// though the licence list shows type 9 under a different label.
			allDeviceTypeList.add(new DeviceType(1001, "Kundenwerk Nord"));
			allDeviceTypeList.add(new DeviceType(1002, "Kundenwerk Mitte"));
			allDeviceTypeList.add(new DeviceType(1003, "Kundenwerk S\u00fcd"));
			allDeviceTypeList.add(new DeviceType(15, "SV9"));
			allDeviceTypeList.add(new DeviceType(26, "SV3"));		
			allDeviceTypeList.add(new DeviceType(28, "SMA"));		
			allDeviceTypeList.add(new DeviceType(12, "U1600"));	
			allDeviceTypeList.add(new DeviceType(1, "Viterra"));
			allDeviceTypeList.add(new DeviceType(100001, "Vitera Ves"));
			allDeviceTypeList.add(new DeviceType(8, "VIDA"));
			allDeviceTypeList.add(new DeviceType(10, "VIDA84"));
			allDeviceTypeList.add(new DeviceType(100, "CEC-ED3000"));
			allDeviceTypeList.add(new DeviceType(101, "PCP"));

			allDeviceTypeList.add(new DeviceType(102, "ProEnergyDB"));

			// Type 104 exists only in the full list, so it can be resolved by get but is never
			// offered through deviceTypes.
			allDeviceTypeList.add(new DeviceType(104, "SMS2-2"));

			
			// Sorted once at build time; the list is cached afterwards and never re-sorted.
			sortByName(allDeviceTypeList);
		}
		// Same shared instance on every call; modifying it changes what get(int) can find.
		return allDeviceTypeList;
	}

	/**************************************************************/
	/** sortiert nach dem Namen					*/
	/** Der Default Wert muss immer an erster Stelle stehen	*/
	/** daher kommt die änderung des myComparators		*/
	public static synchronized void sortByName(ArrayList<DeviceType> list)
	{
		// Anonyme Comperator-Klasse
		Comparator<DeviceType> myComparator = new Comparator<DeviceType>()
		{
			// Anonymous comparator created per call; sortByName is synchronized on the class, so
			// two sorts never run at the same time, although the lazy builders that call it are
			// not themselves synchronized.
			@Override
			public int compare(DeviceType o1, DeviceType o2)
			{
			// result stays 0 when o1 has a null name, so such an entry compares equal to
			// everything.
			int result = 0;
			if(o1.getName()!=null)
			{
				// An entry named "Default" on the left always sorts first, so with
				// Collections.sort's stable merge it ends at index 0.
				if(o1.getName().equals("Default"))
				{
					result = -1;
				}
				else if(o2.getName().equals("Default"))
				{
					result = 1;
				}
				else
				{
					// String.compareTo orders by UTF-16 code units, so digits precede uppercase
					// letters, which precede lowercase: "8EABox" sorts before "ABB", and "iLON"
					// sorts after every name starting with an uppercase letter.
					result=o1.getName().compareTo(o2.getName());
				}
			}
		// Negative means o1 first, positive means o2 first; for example "ABB" vs "BacNet" gives
		// 'A'-'B' = -1, so ABB comes first.
		return result;
			}
		};
		// Die eigentliche Sortierung
		Collections.sort(list, myComparator);
	}

	/**
	 * Looks a type up by number in the full, unfiltered list, so a type hidden by the licence is
	 * still found.
	 */
	public static DeviceType get(int type)
	{
		DeviceType ret=null;

		// allDeviceTypes() is called here, so the first call to get builds and caches the full
		// list as a side effect.
		for(DeviceType p: allDeviceTypes())
		{
		if(p.getType()==type)
		{
		// Type numbers are unique in the full list, so stopping at the first match loses nothing.
		ret=p;
		break;
		}
		}
		// null when the type number is not in the full list; callers must handle that.
		return ret;
	}

	/******************************************************/
	/** Erzeugt die Standard-Kanäle für den angegebenen Typ	*/
	public static synchronized void createChannel(Device device, int count) throws Exception
	{
		// Uses "Kanal" as the base name, so the default layout produces names such as Kanal1,
		// Kanal2 and so on up to count.
		createChannel(device, count, "Kanal");
	}

	/******************************************************/
	/** Erzeugt die Standard-Kanäle für den angegebenen Typ	*/
	public static synchronized void createChannel(Device device) throws Exception
	{
		// Eight channels is the default count, but it matters only for types that fall through to
		// createChannelDefault.
		createChannel(device, 8, "Kanal");
	}

	/******************************************************/
	/** Erzeugt die Standard-Kanäle für den angegebenen Typ	*/
	public static synchronized void createChannel(Device device, int count, String basicName) throws Exception
	{
		//Versuchen die Templatedaten aus der Datenbank zu lesen
		Template template = Template.find(device.getDBFactory(), device.getType());
		// A template stored for the device's type takes priority over every hard-coded layout
		// below, including the types that otherwise get no channels.
		if(template != null)
		{
			Channel channel = null;
			// Each template row addresses one channel by position; rows are applied in template
			// order, so two rows with the same position leave the later row's values on that
			// channel.
			for(TemplateData templateData: template.templateDatas())
			{
				//Channel suchen
				channel = device.getChannel(templateData.getPosition());
				//nicht gefunden neuen Anlegen
				if(channel == null)
				{
					// A channel is created only when the device has none at that position, so
					// rerunning this on a device updates its channels instead of duplicating them.
					channel = device.createChannel();
					// The channel number is set only on new channels; an existing channel already
					// has this number, because it was found by it.
					channel.setChannelNr(templateData.getPosition());
				}
				//Werte übernehmen
				channel.setName(templateData.getName());
				// All five fields are overwritten from the template, even on a channel that
				// already existed, so manual edits to those fields are replaced.
				channel.setDescription(templateData.getDescription());
				channel.setFactor(templateData.getDoubleValue());
				channel.setMedium(templateData.getMedium());
				channel.setFreeUnit(templateData.getFreeUnit());
			}
			// Returning here skips the switch, so a template fully replaces the built-in layout
			// for that type.
			return;
		}
		//Nur wenn kein Template vorhanden ist werden die Channels programmiert angelegt
		switch(device.getType())
		{
			// Only this branch passes basicName on; every other per-type builder uses fixed names
			// and ignores both count and basicName.
			case Device.VITERRA:		createChannelViterra(device, basicName); break;
			case Device.TYPE_ABB: 		createChannelABB(device); break;
			case Device.TYPE_MSL: 		createChannelMSL(device); break;
			case Device.TYPE_EABOX: 		createChannelEABox(device); break;
        case Device.TYPE_EBOX:		createChannelEBox(device); break;
        case Device.TYPE_VIDA:     createChannelVida(device); break;
        case Device.TYPE_OPTOLOG:     createChannelOptolog(device); break;
        case Device.TYPE_VIDA84:    createChannelVida84(device); break;
			case Device.TYPE_SV9:		createChannelSV9(device); break;
			case Device.TYPE_MBUS_CYNOX:		createChannelMBUSCYNOX(device); break;
			case Device.TYPE_MSL2:		createChannelMSL2(device); break;
			case Device.TYPE_NTCMODUL:		createChannelNTC(device); break;
			case Device.TYPE_EON:		createChannelEON(device); break;
			case Device.TYPE_MSCONS:		createChannelMSCONS(device); break;
			case Device.TYPE_AD08:		createChannelAD08(device); break;
			case Device.TYPE_MSL3:		createChannelMSL3(device); break;
			case Device.TYPE_SV3:		createChannelSV3(device); break;
			case Device.TYPE_EDL:		createChannelEDL(device); break;
			case Device.TYPE_MSL4:
           case Device.TYPE_MSL4_MBUS:
           case Device.TYPE_MSL4_MODBUS:
			  case Device.TYPE_MBCONFIG:
           case Device.TYPE_MBCONFIG_MBUS:
           case Device.TYPE_MBCONFIG_MODBUS:
           case Device.TYPE_MBCONFIG_OPC:
			  case Device.TYPE_MBCONFIG_ZEM:
			  case Device.TYPE_MBCONFIG_JANITZA:
			  case Device.TYPE_SMS22:
           case Device.TYPE_SALLER_LEBRONZE:
			  case Device.TYPE_SALLER_LUEDENSCHEID:
			  // These types fall out of the switch with no channels created, so without a template
			  // such a device stays empty.
			  case Device.TYPE_SALLER_FISCHER_HUEBE: break;		// für diese Typen gibt es keine automatischen Channels
			// Any type not listed above, including types absent from both lists, gets count
			// numbered channels.
			default: 	createChannelDefault(device, count, basicName);
		}
	}

	/************************************************************/
	/***** Erzeugt einen oder mehrere Kanäle am Gerät						*/
	public static synchronized void createChannelDefault(Device device, int count, String basicName)
	throws Exception
	{
		// Medium id 1 is fetched once and shared by every channel created in the loop.
		Medium medium = Medium.get(device.getDBFactory(), 1);

		Channel channel = null;
		// count of 0 or less creates no channels; otherwise channel numbers run from 1 to count.
		for(int i=0; i<count; i++)
		{
			channel = device.createChannel();
			// Numbering is 1-based: count 3 with basicName "Kanal" yields Kanal1, Kanal2 and
			// Kanal3 with channel numbers 1, 2 and 3.
			channel.setName(basicName+(i+1));
			channel.setChannelNr(i+1);
			channel.setFactor(1.0);
			channel.setMedium(medium);
		}
	}

	/************************************************************/
	/***** Erzeugt 4 Kanäle, P+, P-, Q+ und Q-						*/
	public static synchronized void createChannelABB(Device device)
	throws Exception
	{
		// Four fixed channels numbered 1 to 4, all with medium id 1 and factor 1.0; each setter
		// call configures the object returned by the immediately preceding createChannel.
		Medium medium = Medium.get(device.getDBFactory(), 1);

		Channel channel = null;
		//Wirkleistung P+
		channel = device.createChannel();
		channel.setName("P+");
		channel.setChannelNr(1);
		channel.setFactor(1.0);
		channel.setMedium(medium);
		//Wirkleistung P-
		channel = device.createChannel();
		channel.setName("P-");
		channel.setChannelNr(2);
		channel.setFactor(1.0);
		channel.setMedium(medium);
		//Blindleistung Q+
		channel = device.createChannel();
		channel.setName("Q+");
		channel.setChannelNr(3);
		channel.setFactor(1.0);
		channel.setMedium(medium);
		//Blindleistung Q-
		channel = device.createChannel();
		channel.setName("Q-");
		channel.setChannelNr(4);
		channel.setFactor(1.0);
		channel.setMedium(medium);
	}

	/************************************************************/
	/***** Erzeugt 2 Kanäle, WP+ und WP-						*/
	public static synchronized void createChannelMSCONS(Device device)
	throws Exception
	{
		// Two channels numbered 1 and 2, both with medium id 1 and factor 1.0.
		Medium medium = Medium.get(device.getDBFactory(), 1);

		Channel channel = null;
		//Wirkleistung P+
		channel = device.createChannel();
		channel.setName("Wirkleistung +");
		channel.setChannelNr(1);
		channel.setFactor(1.0);
		channel.setMedium(medium);
		//Wirkleistung P-
		channel = device.createChannel();
		channel.setName("Wirkleistung -");
		channel.setChannelNr(2);
		channel.setFactor(1.0);
		channel.setMedium(medium);
	}

	/************************************************************/
	/***** Erzeugt 3 Kanäle, WP+, blind1 und blind4						*/
	public static synchronized void createChannelEON(Device device)
	throws Exception
	{
		// Three channels with medium id 1 and factor 1.0; their channel numbers are not
		// consecutive.
		Medium medium = Medium.get(device.getDBFactory(), 1);

		Channel channel = null;
		//Wirkleistung P+
		channel = device.createChannel();
		channel.setName("W+");
		channel.setChannelNr(1);
		channel.setFactor(1.0);
		channel.setMedium(medium);
		//Blindleistung1
		channel = device.createChannel();
		channel.setName("Q1");
		// Channel numbers jump to 3 and then 6, leaving 2, 4 and 5 unused on this device.
		channel.setChannelNr(3);
		channel.setFactor(1.0);
		channel.setMedium(medium);
		//Blindleistung4
		channel = device.createChannel();
		channel.setName("Q4");
		channel.setChannelNr(6);
		channel.setFactor(1.0);
		channel.setMedium(medium);
	}

	/************************************************************/
	public static void createChannelViterra(Device device, String basicName) throws Exception
	{
		// Creates 19 channels numbered 1 to 19, all with medium id 1 and factor 1.0; not
		// synchronized itself, but reached through createChannel it runs under the class lock.
		Medium medium = Medium.get(device.getDBFactory(), 1);

		Channel channel = null;
		// Channels 1 to 8 get basicName with their number and keep the channel's default period,
		// since setPeriod is not called here.
		for(int i=0; i<8; i++)
		{
			channel = device.createChannel();
			channel.setName(basicName+(i+1));
			channel.setChannelNr(i+1);
			channel.setFactor(1.0);
			channel.setMedium(medium);
		}
		//Zähler
		channel = device.createChannel();
		// Channel 9 breaks the basicName pattern and, like every channel after it, is given period
		// 0.
		channel.setName("WMZ");
		channel.setChannelNr(9);
		channel.setFactor(1.0);
		channel.setPeriod(0);
		channel.setMedium(medium);

		// i runs from 9 to 17, so the channel numbers and name suffixes are 10 to 18; with "Kanal"
		// this gives Kanal10 to Kanal18.
		for(int i=9; i<18; i++)
		{
			channel = device.createChannel();
			channel.setName(basicName+(i+1));
			channel.setChannelNr(i+1);
			channel.setFactor(1.0);
			channel.setPeriod(0);
			channel.setMedium(medium);
		}
		channel = device.createChannel();
		// The last channel, number 19, has a fixed name with an escaped umlaut instead of a
		// basicName-based one.
		channel.setName("F\u00fcllstand");
		channel.setChannelNr(19);
		channel.setFactor(1.0);
		channel.setPeriod(0);
		channel.setMedium(medium);
	}

	/************************************************************/
	public static void createChannelEABox(Device device) throws Exception
	{
		// Eight channels K1 to K8 numbered 1 to 8, all sharing medium id 1 and factor 1.0.
		Medium medium = Medium.get(device.getDBFactory(), 1);

		Channel channel = null;
		channel = device.createChannel();
		channel.setName("K1");
		channel.setChannelNr(1);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K2");
		channel.setChannelNr(2);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K3");
		channel.setChannelNr(3);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K4");
		channel.setChannelNr(4);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K5");
		channel.setChannelNr(5);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K6");
		channel.setChannelNr(6);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K7");
		channel.setChannelNr(7);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K8");
		channel.setChannelNr(8);
		channel.setFactor(1.0);
		channel.setMedium(medium);
	}

	/************************************************************/
	public static void createChannelSV9(Device device) throws Exception
	{
		// Two media are fetched up front: id 10 for K1 to K4 and id 4 for K5; the medium variable
		// is later reassigned to id 12.
		Medium mediumA = Medium.get(device.getDBFactory(), 10);
		// medium holds id 4 only for K5, because it is reassigned before the port channels are
		// created.
		Medium medium = Medium.get(device.getDBFactory(), 4);

		Channel channel = null;

		//digitale Eingänge
		channel = device.createChannel();
		channel.setName("K1");
		channel.setChannelNr(1);
		channel.setFactor(1.0);
		channel.setMedium(mediumA);

		channel = device.createChannel();
		channel.setName("K2");
		channel.setChannelNr(2);
		channel.setFactor(1.0);
		channel.setMedium(mediumA);

		channel = device.createChannel();
		channel.setName("K3");
		channel.setChannelNr(3);
		channel.setFactor(1.0);
		channel.setMedium(mediumA);

		channel = device.createChannel();
		channel.setName("K4");
		channel.setChannelNr(4);
		channel.setFactor(1.0);
		channel.setMedium(mediumA);

		channel = device.createChannel();
		channel.setName("K5");
		channel.setChannelNr(5);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		//Ports und R-Kanäle
		medium = Medium.get(device.getDBFactory(), 12);

		// Port1 to Port9 take channel numbers 5+i, so 6 to 14, all with medium id 12.
		for(int i=1; i<=9; i++)
		{
			channel = device.createChannel();
			channel.setName("Port"+i);
			// The offset of 5 places the ports directly after the five K channels.
			channel.setChannelNr(5+i);
			channel.setFactor(1.0);
			channel.setMedium(medium);
		}

		// The R channels continue the numbering: R10 and R11 become channels 15 and 16, for 16
		// channels in total.
		for(int i=10; i<=11; i++)
		{
			channel = device.createChannel();
			channel.setName("R"+i);
			channel.setChannelNr(5+i);
			channel.setFactor(1.0);
			channel.setMedium(medium);
		}

	}

	/************************************************************/
	public static void createChannelSV3(Device device) throws Exception
	{
		// Same shape as the SV9 layout but smaller: K1 to K5 share medium id 1, then 3 ports and 2
		// R channels use medium id 12.
		Medium medium = Medium.get(device.getDBFactory(), 1);

		Channel channel = null;

		//digitale Eingänge
		channel = device.createChannel();
		channel.setName("K1");
		channel.setChannelNr(1);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K2");
		channel.setChannelNr(2);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K3");
		channel.setChannelNr(3);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K4");
		channel.setChannelNr(4);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K5");
		channel.setChannelNr(5);
		channel.setFactor(1.0);
		channel.setMedium(medium);


		//Ports und R-Kanäle
		medium = Medium.get(device.getDBFactory(), 12);

		// Port1 to Port3 become channels 6 to 8.
		for(int i=1; i<=3; i++)
		{
			channel = device.createChannel();
			channel.setName("Port"+i);
			channel.setChannelNr(5+i);
			channel.setFactor(1.0);
			channel.setMedium(medium);
		}

		// The R names continue from the port counter: R4 and R5 become channels 9 and 10, for 10
		// channels in total.
		for(int i=4; i<=5; i++)
		{
			channel = device.createChannel();
			channel.setName("R"+i);
			channel.setChannelNr(5+i);
			channel.setFactor(1.0);
			channel.setMedium(medium);
		}
	}

	/************************************************************/
	public static void createChannelMBUSCYNOX(Device device) throws Exception
	{
		// Four value pairs in channels 1 to 8: each odd channel is the current reading with period
		// 0, and the following even channel is the historic one.
		Medium medium = Medium.get(device.getDBFactory(), 1);

		Channel channel = null;

		channel = device.createChannel();
		channel.setName("Wert 1, aktuell");
		channel.setChannelNr(1);
		channel.setFactor(1.0);
		channel.setType(Channel.TYPE_METERCOUNT);
		// Every channel here is also set to Channel.TYPE_METERCOUNT, which the other builders do
		// not set.
		channel.setPeriod(0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("Wert 1, historisch");
		channel.setChannelNr(2);
		channel.setFactor(1.0);
		channel.setType(Channel.TYPE_METERCOUNT);
		// 30*24*3600 evaluates to 2,592,000, the number of seconds in 30 days; the int product is
		// far below the overflow limit.
		channel.setPeriod(30*24*3600);
		channel.setMedium(medium);


		channel = device.createChannel();
		channel.setName("Wert 2, aktuell");
		channel.setChannelNr(3);
		channel.setFactor(1.0);
		channel.setType(Channel.TYPE_METERCOUNT);
		channel.setPeriod(0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("Wert 2, historisch");
		channel.setChannelNr(4);
		channel.setFactor(1.0);
		channel.setType(Channel.TYPE_METERCOUNT);
		channel.setPeriod(30*24*3600);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("Wert 3, aktuell");
		channel.setChannelNr(5);
		channel.setFactor(1.0);
		channel.setType(Channel.TYPE_METERCOUNT);
		channel.setPeriod(0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("Wert 3, historisch");
		channel.setChannelNr(6);
		channel.setFactor(1.0);
		channel.setType(Channel.TYPE_METERCOUNT);
		channel.setPeriod(30*24*3600);
		channel.setMedium(medium);


		channel = device.createChannel();
		channel.setName("Wert 4, aktuell");
		channel.setChannelNr(7);
		channel.setFactor(1.0);
		channel.setType(Channel.TYPE_METERCOUNT);
		channel.setPeriod(0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("Wert 4, historisch");
		channel.setChannelNr(8);
		channel.setFactor(1.0);
		channel.setType(Channel.TYPE_METERCOUNT);
		channel.setPeriod(30*24*3600);
		channel.setMedium(medium);
	}

	/************************************************************/
	public static void createChannelEBox(Device device) throws Exception
	{
		// K1 to K4 use medium id 2 with factor 1.0; T5 to T8 switch to medium id 4 with factor
		// 0.5.
		Medium medium = Medium.get(device.getDBFactory(), 2);

		Channel channel = null;
		channel = device.createChannel();
		channel.setName("K1");
		channel.setChannelNr(1);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K2");
		channel.setChannelNr(2);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K3");
		channel.setChannelNr(3);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K4");
		channel.setChannelNr(4);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		// Reassigning medium here is what moves channels 5 to 8 onto the second medium; channels
		// already created keep id 2.
		medium = Medium.get(device.getDBFactory(), 4);

		channel = device.createChannel();
		channel.setName("T5");
		channel.setChannelNr(5);
		// The T channels of this layout and of createChannelMSL use factor 0.5, while the MSL2 and
		// MSL3 layouts use 1.0 on the same positions.
		channel.setFactor(0.5);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("T6");
		channel.setChannelNr(6);
		channel.setFactor(0.5);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("T7");
		channel.setChannelNr(7);
		channel.setFactor(0.5);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("T8");
		channel.setChannelNr(8);
		channel.setFactor(0.5);
		channel.setMedium(medium);
	}

	/************************************************************/
	public static void createChannelNTC(Device device) throws Exception
	{
		// Eight channels T1 to T8 numbered 1 to 8, all with medium id 4 and factor 1.0;
		// createChannelAD08 builds an identical layout.
		Medium medium = Medium.get(device.getDBFactory(), 4);

		Channel channel = null;
		for(int i=1; i<=8; i++)
		{
			channel = device.createChannel();
			channel.setName("T"+i);
			channel.setChannelNr(i);
			channel.setFactor(1.0);
			channel.setMedium(medium);
		}
	}

	/************************************************************/
	public static void createChannelAD08(Device device) throws Exception
	{
		// Same eight-channel layout as createChannelNTC: T1 to T8, medium id 4, factor 1.0.
		Medium medium = Medium.get(device.getDBFactory(), 4);

		Channel channel = null;
		for(int i=1; i<=8; i++)
		{
			channel = device.createChannel();
			channel.setName("T"+i);
			channel.setChannelNr(i);
			channel.setFactor(1.0);
			channel.setMedium(medium);
		}
	}

	/************************************************************/
	public static void createChannelMSL(Device device) throws Exception
	{
		// Identical layout to createChannelEBox, including the 0.5 factor on T5 to T8.
		Medium medium = Medium.get(device.getDBFactory(), 2);

		Channel channel = null;
		channel = device.createChannel();
		channel.setName("K1");
		channel.setChannelNr(1);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K2");
		channel.setChannelNr(2);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K3");
		channel.setChannelNr(3);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K4");
		channel.setChannelNr(4);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		// Channels 5 to 8 get medium id 4; K1 to K4 keep medium id 2.
		medium = Medium.get(device.getDBFactory(), 4);

		channel = device.createChannel();
		channel.setName("T5");
		channel.setChannelNr(5);
		// Factor 0.5 here differs from the 1.0 used by createChannelMSL2 and createChannelMSL3 for
		// the same channel names.
		channel.setFactor(0.5);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("T6");
		channel.setChannelNr(6);
		channel.setFactor(0.5);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("T7");
		channel.setChannelNr(7);
		channel.setFactor(0.5);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("T8");
		channel.setChannelNr(8);
		channel.setFactor(0.5);
		channel.setMedium(medium);
	}

	/************************************************************/
	public static void createChannelEDL(Device device) throws Exception
	{
		// Four channels K1 to K4 numbered 1 to 4, all with medium id 1 and factor 1.0.
		Medium medium = Medium.get(device.getDBFactory(), 1);

		Channel channel = null;
		channel = device.createChannel();
		channel.setName("K1");
		channel.setChannelNr(1);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K2");
		channel.setChannelNr(2);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K3");
		channel.setChannelNr(3);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K4");
		channel.setChannelNr(4);
		channel.setFactor(1.0);
		channel.setMedium(medium);
	}

	/************************************************************/
	public static void createChannelMSL2(Device device) throws Exception
	{
		// Same names and media as the MSL layout (K1 to K4 with medium id 2, T5 to T8 with medium
		// id 4), but every factor is 1.0.
		Medium medium = Medium.get(device.getDBFactory(), 2);

		Channel channel = null;
		channel = device.createChannel();
		channel.setName("K1");
		channel.setChannelNr(1);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K2");
		channel.setChannelNr(2);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K3");
		channel.setChannelNr(3);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K4");
		channel.setChannelNr(4);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		// Switches to medium id 4 for channels 5 to 8.
		medium = Medium.get(device.getDBFactory(), 4);

		channel = device.createChannel();
		channel.setName("T5");
		channel.setChannelNr(5);
		// Factor 1.0, unlike the 0.5 used by createChannelMSL and createChannelEBox for T5 to T8.
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("T6");
		channel.setChannelNr(6);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("T7");
		channel.setChannelNr(7);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("T8");
		channel.setChannelNr(8);
		channel.setFactor(1.0);
		channel.setMedium(medium);
	}

	/************************************************************/
	public static void createChannelMSL3(Device device) throws Exception
	{
		// Creates the same channels, media and factors as createChannelMSL2.
		Medium medium = Medium.get(device.getDBFactory(), 2);

		Channel channel = null;
		channel = device.createChannel();
		channel.setName("K1");
		channel.setChannelNr(1);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K2");
		channel.setChannelNr(2);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K3");
		channel.setChannelNr(3);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("K4");
		channel.setChannelNr(4);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		// Channels 5 to 8 use medium id 4 with factor 1.0.
		medium = Medium.get(device.getDBFactory(), 4);

		channel = device.createChannel();
		channel.setName("T5");
		channel.setChannelNr(5);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("T6");
		channel.setChannelNr(6);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("T7");
		channel.setChannelNr(7);
		channel.setFactor(1.0);
		channel.setMedium(medium);

		channel = device.createChannel();
		channel.setName("T8");
		channel.setChannelNr(8);
		channel.setFactor(1.0);
		channel.setMedium(medium);
	}

	/************************************************************/
	public static void createChannelOptolog(Device device) throws Exception
	{
		// The loop bound i<9 gives eight channels K1 to K8 numbered 1 to 8, all with medium id 1.
		Medium medium = Medium.get(device.getDBFactory(), 1);

		Channel channel = null;
		// i starts at 1, so name suffix and channel number match directly, with no +1 adjustment.
		for(int i=1; i<9; i++)
		{
			channel = device.createChannel();
			channel.setName("K"+i);
			channel.setChannelNr(i);
			channel.setFactor(1.0);
			channel.setMedium(medium);
		}
	}

	/************************************************************/
	public static void createChannelVida84(Device device) throws Exception
	{
		// Two media: id 1 for the analog and digital channels and id 4 for the temperature
		// channels.
		Medium mediumStrom = Medium.get(device.getDBFactory(), 1);
		Medium mediumTemp = Medium.get(device.getDBFactory(), 4);
		
		// Unlike most builders, this one also changes the device itself, setting its period to 900
		// before any channel exists.
		device.setPeriod(900);

		Channel channel = null;
		// nr is one running counter shared by the four loops, so channel numbers continue across
		// groups while the name suffixes restart at 1.
		int nr=0;
		for(int i=1; i<=4; i++)
		{
			channel = device.createChannel();
			channel.setName("Temperatur "+i);
			// Pre-increment makes numbering start at 1: the temperature channels get 1 to 4,
			// analog 5 to 8, digital inputs 9 to 12 and digital outputs 13 to 16.
			channel.setChannelNr(++nr);
			channel.setFactor(1.0);
			channel.setMedium(mediumTemp);
		}
		
		for(int i=1; i<=4; i++)
		{
			channel = device.createChannel();
			channel.setName("Analog In "+i);
			channel.setChannelNr(++nr);
			channel.setFactor(1.0);
			channel.setMedium(mediumStrom);
		}
		
		for(int i=1; i<=4; i++)
		{
			channel = device.createChannel();
			channel.setName("Digital In "+i);
			channel.setChannelNr(++nr);
			channel.setFactor(1.0);
			channel.setMedium(mediumStrom);
		}
		
		for(int i=1; i<=4; i++)
		{
			channel = device.createChannel();
			channel.setName("Digital Out "+i);
			channel.setChannelNr(++nr);
			channel.setFactor(1.0);
			channel.setMedium(mediumStrom);
		}
	}
	
	/************************************************************/
	public static void createChannelVida(Device device) throws Exception
	{
		// All eight channels share medium id 2 and factor 1.0, including the last one even though
		// its name starts with T.
		Medium medium = Medium.get(device.getDBFactory(), 2);
		
		// Sets the device's own period to 0 before adding channels; createChannelVida84 uses 900
		// at the same step.
		device.setPeriod(0);

		Channel channel = null;
		channel = device.createChannel();
		channel.setName("K1");
		channel.setChannelNr(1);
		channel.setFactor(1.0);
		channel.setMedium(medium);
	
		channel = device.createChannel();
		channel.setName("K2");
		channel.setChannelNr(2);
		channel.setFactor(1.0);
		channel.setMedium(medium);
	
		channel = device.createChannel();
		channel.setName("K3");
		channel.setChannelNr(3);
		channel.setFactor(1.0);
		channel.setMedium(medium);
	
		channel = device.createChannel();
		channel.setName("K4");
		channel.setChannelNr(4);
		channel.setFactor(1.0);
		channel.setMedium(medium);
		
		channel = device.createChannel();
		channel.setName("K5");
		channel.setChannelNr(5);
		channel.setFactor(1.0);
		channel.setMedium(medium);
	
		channel = device.createChannel();
		channel.setName("K6");
		channel.setChannelNr(6);
		channel.setFactor(1.0);
		channel.setMedium(medium);
	
		channel = device.createChannel();
		channel.setName("K7");
		channel.setChannelNr(7);
		channel.setFactor(1.0);
		channel.setMedium(medium);
		
		// Channel 8 is named T8 instead of K8 but keeps the same medium and factor as K1 to K7.
		channel = device.createChannel();
		channel.setName("T8");
		channel.setChannelNr(8);
		channel.setFactor(1.0);
		channel.setMedium(medium);
	}
}
