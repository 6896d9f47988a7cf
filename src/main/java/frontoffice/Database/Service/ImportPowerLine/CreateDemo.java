/*
 * Builds a structure tree from the test factory's device locations. Each location whose name
 * starts with "Halle" gets a top-level structure of the same name, with two child groups,
 * "Stromschienenabgänge" and "Verteilerschränke". A device whose lowercased name contains
 * "stromschie" links only its first channel straight into the first group. Every other device gets
 * its own child under the second group, with one data source for each of its channels. Each step
 * looks up before it creates, so a rerun adds only what is missing; main first deletes the "Halle"
 * structures and then builds them again.
 */
package frontoffice.Database.Service.ImportPowerLine;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;

public class CreateDemo {
	
	DBFactory factory = null;
	
	public CreateDemo(){
		factory = TestFactory.getFactory();
	}
	
	
	public void create() throws Exception
	{
		
		
		for(DeviceLocation deviceLocation: factory.deviceLocations()){
			if(deviceLocation.getName().startsWith("Halle")){
				createObjects(deviceLocation);
			}
		}
	}
	
	/**
	 * Removes every structure whose name starts with "Halle", not only those built here. Walking
	 * from the end keeps the indexes of entries not yet visited valid if deleting shrinks the
	 * list.
	 */
	public void delete() throws Exception{
		DBObjectList<Structure> list = factory.structures();
		Structure s = null;
		for(int i=list.size()-1;i>=0;i--){
			s = list.get(i);
			if(s.getName().startsWith("Halle")){
				s.forceDelete();
			}
		}
		
	}
	
	public void createObjects(DeviceLocation deviceLocation) throws Exception{
		// The top-level structure is found by location name, so locations that share a name share
		// one structure.
		Structure structure = factory.findStructure(deviceLocation.getName());
		if(structure== null){
			structure = factory.createStructure();
			structure.setName(deviceLocation.getName());
			structure.store();
		}
		
		Structure structureStrom = structure.getChild("Stromschienenabgänge");
		if(structureStrom == null){
			structureStrom = structure.createChild();
			structureStrom.setName("Stromschienenabgänge");
			structureStrom.store();
		}
		
		Structure structureVerteiler = structure.getChild("Verteilerschränke");
		if(structureVerteiler == null){
			structureVerteiler = structure.createChild();
			structureVerteiler.setName("Verteilerschränke");
			structureVerteiler.store();
		}
		
		for(Device device: deviceLocation.devices()){
			if(device.getName().toLowerCase().indexOf("stromschie")>=0){
				addStrom(structureStrom,device);
			}else{
				addVerteiler(structureVerteiler,device);
			}
		}
	}
	
	public void addStrom(Structure structureStrom,Device device) throws Exception{
		Channel channel = null;
		// A device without channels is skipped, and only its first channel is linked, directly
		// under the group.
		if(device.channels().size()>0){
			channel = device.channels().get(0);
			StructureDataSource source = structureStrom.findStructureDataSource(channel);
			
			if(source == null){
				source = structureStrom.createStructureDataSource();
				source.setChannel(channel);
				source.setName(channel.getName());
				// Only a newly created source gets this fixed long validity period; an existing
				// source keeps its own bounds.
				source.setValidFrom(Toolbox.getCalendar(2000, 0, 1).getTimeInMillis());
				source.setValidTill(Toolbox.getCalendar(2100, 0, 1).getTimeInMillis());
				source.store();
			}
		}
	}
	
	public void addVerteiler(Structure structureVerteiler,Device device) throws Exception{
		// The child is looked up by device name, so two devices with the same name share one
		// structure and its sources.
		Structure structureDevice = structureVerteiler.getChild(device.getName());
		if(structureDevice == null){
			structureDevice = structureVerteiler.createChild();
			structureDevice.setName(device.getName());
			structureDevice.store();
		}
		StructureDataSource source = null;
		for(Channel channel: device.channels()){
			source = structureDevice.findStructureDataSource(channel);
			
			if(source == null){
				source = structureDevice.createStructureDataSource();
				source.setChannel(channel);
				source.setName(channel.getName());
				source.setValidFrom(Toolbox.getCalendar(2000, 0, 1).getTimeInMillis());
				source.setValidTill(Toolbox.getCalendar(2100, 0, 1).getTimeInMillis());
				source.store();
			}
		}
	}
	
	public static void main(String[] args) {
		Debug.init();
		CreateDemo createDemo = null;
		
		try {
			createDemo = new CreateDemo();
			createDemo.delete();
			createDemo.create();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
