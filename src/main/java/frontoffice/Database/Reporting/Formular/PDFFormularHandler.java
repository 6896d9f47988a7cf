/*
 * Supplies address and label text for PDF form fields from several kinds of database objects, and
 * holds a routine that fills a form with placeholder values. The synchronized entry point
 * lowercases the field key, picks the overload that matches the object's runtime type, and turns a
 * null result into an empty string. Each overload maps fixed keys such as company, city, street,
 * postalcode, telephone, email, description, name, lastname and firstname, and for channels and
 * data sources also unit and powerunit, to getters on the object or on its location, structure or
 * address. Keys an overload does not handle yield an empty string.
 */
package frontoffice.Database.Reporting.Formular;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.AddressBook.AddressDataSource;
import frontoffice.Database.Clearing.CPDataSource;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.DBObject;
import frontoffice.Database.Debug;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class PDFFormularHandler {

	/**
	 * The first matching instanceof branch wins. An object of none of these types, or an unknown
	 * key, gives "", and a null field throws NullPointerException at toLowerCase. Example:
	 * (channel, "City") becomes "city" and returns the city of the channel's device location.
	 */
	public synchronized static String getAddressData(DBObject dbObject, String field) {
		String ret = "";
		field = field.toLowerCase();
		if (dbObject instanceof Device) {
			ret = getAddressData((Device) dbObject, field);
		} else if (dbObject instanceof Channel) {
			ret = getAddressData((Channel) dbObject, field);
		} else if (dbObject instanceof Structure) {
			ret = getAddressData((Structure) dbObject, field);
		} else if (dbObject instanceof StructureDataSource) {
			ret = getAddressData((StructureDataSource) dbObject, field);
		} else if (dbObject instanceof CPDataSource) {
			ret = getAddressData((CPDataSource) dbObject, field);
		} else if (dbObject instanceof AddressDataSource) {
			ret = getAddressData((AddressDataSource) dbObject, field);
		}
		if (ret == null) {
			ret = "";
		}
		return ret;
	}

	/**
	 * Expects a lowercased key, because the switch compares case-sensitively. A null from a getter
	 * is passed straight through; only the DBObject entry point replaces it with "". Location
	 * values come from the device's DeviceLocation, while description and name come from the
	 * device itself.
	 */
	public static String getAddressData(Device device, String field) {
		String ret = "";
		DeviceLocation dl = device.getDeviceLocation();
		switch (field) {
		case "company":
			ret = dl.getName();
			break;
		case "city":
			ret = dl.getCity();
			break;
		case "street":
			ret = dl.getStreet();
			break;
		case "postalcode":
			ret = dl.getPostalCode();
			break;
		case "telephone":
			ret = dl.getTelephone();
			break;
		case "email":
			ret = dl.getEMail();
			break;
		case "description":
			ret = device.getDescription();
			break;
		case "name":
			ret = device.getName();
			break;
		case "lastname":
			ret = dl.getLastName();
			break;
		case "firstname":
			ret = dl.getFirstName();
			break;
		}
		return ret;
	}

	/**
	 * Address keys are resolved through the owning device's location. Description, name, unit and
	 * powerunit come from the channel itself.
	 */
	public static String getAddressData(Channel channel, String field) {
		Device device = channel.getDevice();
		String ret = "";
		DeviceLocation dl = device.getDeviceLocation();
		switch (field) {
		case "company":
			ret = dl.getName();
			break;
		case "city":
			ret = dl.getCity();
			break;
		case "street":
			ret = dl.getStreet();
			break;
		case "postalcode":
			ret = dl.getPostalCode();
			break;
		case "telephone":
			ret = dl.getTelephone();
			break;
		case "email":
			ret = dl.getEMail();
			break;
		case "description":
			ret = channel.getDescription();
			break;
		case "name":
			ret = channel.getName();
			break;
		case "lastname":
			ret = dl.getLastName();
			break;
		case "firstname":
			ret = dl.getFirstName();
			break;
		case "unit":
			ret = channel.getUnit();
			break;
		case "powerunit":
			ret = channel.getPowerUnit();
			break;
		}
		return ret;
	}

	/**
	 * Reads every handled key directly from the structure. Unit and powerunit are not handled, so
	 * they return "".
	 */
	public static String getAddressData(Structure structure, String field) {
		String ret = "";
		switch (field) {
		case "company":
			ret = structure.getFirma();
			break;
		case "city":
			ret = structure.getCity();
			break;
		case "street":
			ret = structure.getStreet();
			break;
		case "postalcode":
			ret = structure.getPostalCode();
			break;
		case "telephone":
			ret = structure.getTelephone();
			break;
		case "email":
			ret = structure.getEMail();
			break;
		case "description":
			ret = structure.getDescription();
			break;
		case "name":
			ret = structure.getName();
			break;
		case "lastname":
			ret = structure.getLastName();
			break;
		case "firstname":
			ret = structure.getFirstName();
			break;
		}
		return ret;
	}

	/**
	 * Address keys come from the linked Structure. The label keys description, name, unit and
	 * powerunit come from the data source itself.
	 */
	public static String getAddressData(StructureDataSource structureDataSource, String field) {
		String ret = "";
		Structure structure = structureDataSource.getStructure();
		switch (field) {
		case "company":
			ret = structure.getFirma();
			break;
		case "city":
			ret = structure.getCity();
			break;
		case "street":
			ret = structure.getStreet();
			break;
		case "postalcode":
			ret = structure.getPostalCode();
			break;
		case "telephone":
			ret = structure.getTelephone();
			break;
		case "email":
			ret = structure.getEMail();
			break;
		case "description":
			ret = structureDataSource.getDescription();
			break;
		case "name":
			ret = structureDataSource.getName();
			break;
		case "lastname":
			ret = structure.getLastName();
			break;
		case "firstname":
			ret = structure.getFirstName();
			break;
		case "unit":
			ret = structureDataSource.getUnit();
			break;
		case "powerunit":
			ret = structureDataSource.getPowerUnit();
			break;
		}
		return ret;
	}

	/**
	 * Works like the StructureDataSource variant, except that address keys come from the linked
	 * Address.
	 */
	public static String getAddressData(AddressDataSource addressDataSource, String field) {
		String ret = "";
		Address structure = addressDataSource.getAddress();
		switch (field) {
		case "company":
			ret = structure.getFirma();
			break;
		case "city":
			ret = structure.getCity();
			break;
		case "street":
			ret = structure.getStreet();
			break;
		case "postalcode":
			ret = structure.getPostalCode();
			break;
		case "telephone":
			ret = structure.getTelephone();
			break;
		case "email":
			ret = structure.getEMail();
			break;
		case "description":
			ret = addressDataSource.getDescription();
			break;
		case "name":
			ret = addressDataSource.getName();
			break;
		case "lastname":
			ret = structure.getLastName();
			break;
		case "firstname":
			ret = structure.getFirstName();
			break;
		case "unit":
			ret = addressDataSource.getUnit();
			break;
		case "powerunit":
			ret = addressDataSource.getPowerUnit();
			break;
		}
		return ret;
	}

	/**
	 * Only the label keys are handled here, so every address key, such as city or street, returns
	 * "".
	 */
	public static String getAddressData(CPDataSource cpDataSource, String field) {
		String ret = "";
		cpDataSource.getClearingPoint();
		switch (field) {
		case "description":
			ret = cpDataSource.getDescription();
			break;
		case "name":
			ret = cpDataSource.getName();
			break;
		case "unit":
			ret = cpDataSource.getUnit();
			break;
		case "powerunit":
			ret = cpDataSource.getPowerUnit();
			break;
		}
		return ret;
	}

	/**
	 * Copies src to des and writes into each AcroForm field its own name followed by "_Text"; for
	 * example, field "city" gets "city_Text", which shows where each field sits. Each field name
	 * is logged first. Closing the stamper writes the output and comes before the reader is
	 * closed. Any exception is printed and not rethrown.
	 */
	public static void fill(File src, File des) {
		try {
			PdfReader reader = new PdfReader(src.getAbsolutePath());
			PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(des));
			AcroFields form = stamper.getAcroFields();
			Map<String, AcroFields.Item> map = form.getFields();
			for (String s : map.keySet()) {
				Debug.p("S:" + s);
				form.setField(s, s + "_Text");
			}
			stamper.close();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initializes Debug before calling fill, which logs each field name through it. Any exception
	 * is printed.
	 */
	public static void main(String[] args) {
		try {
			Debug.init();
			File src = new File("c:\\work\\WS_FOF\\FrontOffice\\BspDaten\\formular1.pdf");
			File des = new File("c:\\work\\WS_FOF\\FrontOffice\\BspDaten\\formular1Out.pdf");
			fill(src, des);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
