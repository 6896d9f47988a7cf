/*
 * Defines a fixed catalogue of value kinds, each pairing an int code with a display label and
 * exposed as a public constant. list() builds one shared list of the catalogued constants on its
 * first call. get(int) scans that list to turn a stored code back into its constant, and falls
 * back to NOT_FOUND (code 0) when nothing matches, so callers never receive null. Equality between
 * two instances is decided by the code alone, and the label plays no part. Instances are mutable
 * through setters, and because list() holds these same objects, any change to a constant is seen
 * by every later lookup.
 */
package frontoffice.Database.Communication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MBusValueType implements Serializable {

	/**
	 * Codes run from 1 to 48 without gaps, then from 50 to 56, then from 60 to 93. Codes 49 and 57
	 * to 59 have no constant, so get(49) returns NOT_FOUND. Nothing checks that codes are unique.
	 * If two constants shared a code, get would return whichever comes first in list(), and equals
	 * would treat the two as the same.
	 */
	public static final MBusValueType STICHTAGSWERT = new MBusValueType(1,"STICHTAGSWERT");
	public static final MBusValueType AKTUELLES_VOLUMEN = new MBusValueType(2,"AKTUELLES VOLUMEN");
	public static final MBusValueType AKTUELLER_VERBRAUCH = new MBusValueType(3,"AKTUELLER VERBRAUCH");
	public static final MBusValueType MONATSENDWERT_VOLUMEN = new MBusValueType(4,"MONATSENDWERT_VOLUMEN");
	public static final MBusValueType MONATSENDWERT_VERBRAUCH = new MBusValueType(5,"MONATSENDWERT_VERBRAUCH");
	public static final MBusValueType MAX_DURCHFLUSS = new MBusValueType(6,"MAX DURCHFLUSS");
	public static final MBusValueType MIN_DURCHFLUSS = new MBusValueType(7,"MIN DURCHFLUSS");
	public static final MBusValueType AKTUELLER_DURCHFLUSS = new MBusValueType(8,"AKTUELLER DURCHFLUSS");
	public static final MBusValueType VORLAUFTEMPERATUR = new MBusValueType(9,"VORLAUFTEMPERATUR");
	public static final MBusValueType RUECKLAUFTEMPERATUR = new MBusValueType(10,"RUECKLAUFTEMPERATUR");
	public static final MBusValueType BETRIEBSSTUNDEN = new MBusValueType(11,"BETRIEBSSTUNDEN");
	public static final MBusValueType STICHTAG = new MBusValueType(12,"STICHTAG");
	public static final MBusValueType GERAETE_ZEIT = new MBusValueType(13,"GERAETE ZEIT");
	public static final MBusValueType AKTUELLE_WAERME = new MBusValueType(14,"AKTUELLE WAERME");
	public static final MBusValueType NAECHSTER_STICHTAG = new MBusValueType(15,"NAECHSTER STICHTAG");
	public static final MBusValueType AKTUELLE_LEISTUNG = new MBusValueType(16,"AKTUELLE LEISTUNG");
	public static final MBusValueType MAX_LEISTUNG = new MBusValueType(17,"MAX LEISTUNG");
	public static final MBusValueType RECHENWERK = new MBusValueType(18,"RECHENWERK");
	public static final MBusValueType AKTUELLES_DATUM = new MBusValueType(19,"AKTUELLES DATUM");
	public static final MBusValueType KUNDEN_ID = new MBusValueType(20,"KUNDEN ID");
	public static final MBusValueType TEMP_DIF = new MBusValueType(21,"TEMP. DIFFERENZ");
	public static final MBusValueType HT_1 = new MBusValueType(22,"HT_1");
	public static final MBusValueType HT_2 = new MBusValueType(23,"HT_2");
	public static final MBusValueType NT_1 = new MBusValueType(24,"NT_1");
	public static final MBusValueType NT_2 = new MBusValueType(25,"NT_2");
	public static final MBusValueType EINSCHALTDAUER = new MBusValueType(26,"EINSCHALTDAUER");
	public static final MBusValueType MAX_MENGENDURCHFLUSS = new MBusValueType(27,"MAX_MENGENDURCHFLUSS");
	public static final MBusValueType MIN_MENGENDURCHFLUSS = new MBusValueType(28,"MIN_MENGENDURCHFLUSS");
	public static final MBusValueType MENGENDURCHFLUSS = new MBusValueType(29,"MENGENDURCHFLUSS");
	public static final MBusValueType MIN_VORLAUFTEMPERATUR = new MBusValueType(30,"MIN_VORLAUFTEMPERATUR");
	public static final MBusValueType MAX_VORLAUFTEMPERATUR = new MBusValueType(31,"MAX_VORLAUFTEMPERATUR");
	public static final MBusValueType MIN_RUECKLAUFTEMPERATUR = new MBusValueType(32,"MIN_RUECKLAUFTEMPERATUR");
	public static final MBusValueType MAX_RUECKLAUFTEMPERATUR = new MBusValueType(33,"MAX_RUECKLAUFTEMPERATUR");
	public static final MBusValueType DURCHNITT_DURCHFLUSS = new MBusValueType(34,"DURCHNITT_DURCHFLUSS");
	public static final MBusValueType MONATSENDWERT1 = new MBusValueType(35,"MONATSENDWERT1");
	public static final MBusValueType MONATSENDWERT2 = new MBusValueType(36,"MONATSENDWERT2");
	public static final MBusValueType MONATSENDWERT3 = new MBusValueType(37,"MONATSENDWERT3");
	public static final MBusValueType MONATSENDWERT4 = new MBusValueType(38,"MONATSENDWERT4");
	public static final MBusValueType MONATSENDWERT5 = new MBusValueType(39,"MONATSENDWERT5");
	public static final MBusValueType MONATSENDWERT6 = new MBusValueType(40,"MONATSENDWERT6");
	public static final MBusValueType MONATSENDWERT7 = new MBusValueType(41,"MONATSENDWERT7");
	public static final MBusValueType MONATSENDWERT8 = new MBusValueType(42,"MONATSENDWERT8");
	public static final MBusValueType MONATSENDWERT9 = new MBusValueType(43,"MONATSENDWERT9");
	public static final MBusValueType MONATSENDWERT10 = new MBusValueType(44,"MONATSENDWERT10");
	public static final MBusValueType MONATSENDWERT11 = new MBusValueType(45,"MONATSENDWERT11");
	public static final MBusValueType MONATSENDWERT12 = new MBusValueType(46,"MONATSENDWERT12");
	public static final MBusValueType MONATSENDWERT13 = new MBusValueType(47,"MONATSENDWERT13");
	public static final MBusValueType MONATSENDWERT14 = new MBusValueType(48,"MONATSENDWERT14");
	/**
	 * VOLUMENSTROM jumps from 48 to 50, leaving 49 unassigned.
	 */
	public static final MBusValueType VOLUMENSTROM = new MBusValueType(50,"VOLUMENSTROM");
	public static final MBusValueType FIRMWAREVERSION = new MBusValueType(51,"FIRMWAREVERSION");
	public static final MBusValueType HARDWAREVERSION = new MBusValueType(52,"HARDWAREVERSION");
	public static final MBusValueType AKTUALISIERUNGSDAUER = new MBusValueType(53,"AKTUALISIERUNGSDAUER");
	public static final MBusValueType BERECHNUNGSDAUER = new MBusValueType(54,"BERECHNUNGSDAUER");
	public static final MBusValueType AKTUELLES_VOLUMEN_SUB = new MBusValueType(55,"AKTUELLES_VOLUMEN_SUB");
	public static final MBusValueType STATUS = new MBusValueType(56,"STATUS");
	/**
	 * The electrical readings start at 60, so codes 57 to 59 map to NOT_FOUND.
	 */
	public static final MBusValueType MOMENTANWERT_LEISTUNG_PSUMME = new MBusValueType(60,"MOMENTANWERT_LEISTUNG_PSUMME");
	public static final MBusValueType MOMENTANWERT_LEISTUNG_P1 = new MBusValueType(61,"MOMENTANWERT_LEISTUNG_P1");
	public static final MBusValueType MOMENTANWERT_LEISTUNG_P2 = new MBusValueType(62,"MOMENTANWERT_LEISTUNG_P2");
	public static final MBusValueType MOMENTANWERT_LEISTUNG_P3 = new MBusValueType(63,"MOMENTANWERT_LEISTUNG_P3");
	public static final MBusValueType MOMENTANWERT_SPANNUNG_U1 = new MBusValueType(64,"MOMENTANWERT_SPANNUNG_U1");
	public static final MBusValueType MOMENTANWERT_SPANNUNG_U2 = new MBusValueType(65,"MOMENTANWERT_SPANNUNG_U2");
	public static final MBusValueType MOMENTANWERT_SPANNUNG_U3 = new MBusValueType(66,"MOMENTANWERT_SPANNUNG_U3");
	public static final MBusValueType MOMENTANWERT_STROM_I1 = new MBusValueType(67,"MOMENTANWERT_STROM_I1");
	public static final MBusValueType MOMENTANWERT_STROM_I2 = new MBusValueType(68,"MOMENTANWERT_STROM_I2");
	public static final MBusValueType MOMENTANWERT_STROM_I3 = new MBusValueType(69,"MOMENTANWERT_STROM_I3");
	public static final MBusValueType CUMULATION_COUNTER = new MBusValueType(70,"CUMULATION_COUNTER");
	public static final MBusValueType ENERGIE = new MBusValueType(71,"ENERGIE");
	public static final MBusValueType ENERGIE_2 = new MBusValueType(72,"ENERGIE_2");
	public static final MBusValueType DRUCK = new MBusValueType(73,"DRUCK");
	public static final MBusValueType DRUCK_2 = new MBusValueType(74,"DRUCK_2");
	public static final MBusValueType MASSE = new MBusValueType(75,"MASSE");
	public static final MBusValueType MONATSEND_DATUM = new MBusValueType(76,"MONATSEND_DATUM");
	public static final MBusValueType STICHTAG_VOLUMEN = new MBusValueType(77,"STICHTAG_VOLUMEN");
	public static final MBusValueType MONATSENDWERT_MASSE = new MBusValueType(78,"MONATSENDWERT_MASSE");
	public static final MBusValueType DIFFERENZDRUCK = new MBusValueType(79,"DIFFERENZDRUCK");
	public static final MBusValueType VOLUMEN = new MBusValueType(80,"VOLUMEN");
	public static final MBusValueType VOLUMEN_2 = new MBusValueType(81,"VOLUMEN_2");
	public static final MBusValueType VERBRAUCH = new MBusValueType(82,"VERBRAUCH");
	public static final MBusValueType VERBRAUCH_2 = new MBusValueType(83,"VERBRAUCH_2");
	public static final MBusValueType MASSE_2 = new MBusValueType(84,"MASSE_2");
	public static final MBusValueType DATUM = new MBusValueType(85,"DATUM");
	public static final MBusValueType DATUM_2 = new MBusValueType(86,"DATUM_2");
	public static final MBusValueType WAERME = new MBusValueType(87,"WAERME");
	public static final MBusValueType WAERME_2 = new MBusValueType(88,"WAERME_2");
	public static final MBusValueType VORLAUFTEMPERATUR_FEHLER = new MBusValueType(89,"VORLAUFTEMPERATUR_FEHLER");
	public static final MBusValueType MASSENDURCHFLUSS_FEHLER = new MBusValueType(90,"MASSENDURCHFLUSS_FEHLER");
	public static final MBusValueType LEISTUNG_FEHLER = new MBusValueType(91,"LEISTUNG_FEHLER");
	public static final MBusValueType LEISTUNG = new MBusValueType(92,"LEISTUNG");
	public static final MBusValueType MASSENDURCHFLUSS = new MBusValueType(93,"MASSENDURCHFLUSS");

	/**
	 * NOT_FOUND is never added to list(). get(0) therefore reaches it only through the fallback
	 * branch, just as any other unknown code does.
	 */
	public static final MBusValueType NOT_FOUND = new MBusValueType(0,"NOT FOUND");

	/**
	 * Stays null until the first call to list(). After that, every caller gets this same list
	 * object, so an element a caller adds or removes changes what get finds from then on.
	 */
	private static List<MBusValueType> mBusValueTypeList = null;
	/**
	 * A fixed serialVersionUID keeps the serialized form compatible as long as the field layout
	 * does not change.
	 */
	private static final long serialVersionUID = -4002334081244445454L;

	/**
	 * Both fields are package-private and therefore writable from anywhere in
	 * frontoffice.Database.Communication. The defaults of 0 and null only last until the
	 * constructor assigns the real values.
	 */
	int type = 0;
	String name = null;


	/**
	 * The constructor is public, so callers can create instances with any code. Such an instance
	 * never appears in list(), and get never returns it. It still counts as equal to a catalogued
	 * constant that has the same code.
	 */
	public MBusValueType(int type, String name) {
		super();
		this.type = type;
		this.name = name;
	}


	public int getType() {
		return type;
	}


	/**
	 * This changes the code in place. Called on a shared constant such as HT_1, it moves that
	 * constant to the new code for every later get call and equals comparison across the program.
	 */
	public void setType(int type) {
		this.type = type;
	}


	public String getName() {
		return name;
	}


	/**
	 * The label only affects display. Neither get nor equals reads it, so renaming has no effect
	 * on lookups.
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * The list is filled on the first call and reused on every later call. Its order follows the
	 * declaration order of the constants, and that order is also the order get searches in.
	 */
	public static List<MBusValueType> list(){
		if(mBusValueTypeList == null) {
			mBusValueTypeList = new ArrayList<MBusValueType>();
			// Each catalogued constant needs a matching add call here. A constant that is declared
			// above but left out of this list can never be returned by get.
			mBusValueTypeList.add(STICHTAGSWERT);
			mBusValueTypeList.add(AKTUELLES_VOLUMEN);
			mBusValueTypeList.add(AKTUELLER_VERBRAUCH);
			mBusValueTypeList.add(MONATSENDWERT_VOLUMEN);
			mBusValueTypeList.add(MONATSENDWERT_VERBRAUCH);
			mBusValueTypeList.add(MAX_DURCHFLUSS);
			mBusValueTypeList.add(MIN_DURCHFLUSS);
			mBusValueTypeList.add(AKTUELLER_DURCHFLUSS);
			mBusValueTypeList.add(VORLAUFTEMPERATUR);
			mBusValueTypeList.add(RUECKLAUFTEMPERATUR);
			mBusValueTypeList.add(BETRIEBSSTUNDEN);
			mBusValueTypeList.add(STICHTAG);
			mBusValueTypeList.add(GERAETE_ZEIT);
			mBusValueTypeList.add(AKTUELLE_WAERME);
			mBusValueTypeList.add(NAECHSTER_STICHTAG);
			mBusValueTypeList.add(AKTUELLE_LEISTUNG);
			mBusValueTypeList.add(MAX_LEISTUNG);
			mBusValueTypeList.add(RECHENWERK);
			mBusValueTypeList.add(AKTUELLES_DATUM);
			mBusValueTypeList.add(KUNDEN_ID);
			mBusValueTypeList.add(TEMP_DIF);
			mBusValueTypeList.add(HT_1);
			mBusValueTypeList.add(HT_2);
			mBusValueTypeList.add(NT_1);
			mBusValueTypeList.add(NT_2);
			mBusValueTypeList.add(EINSCHALTDAUER);
			mBusValueTypeList.add(MAX_MENGENDURCHFLUSS); 
			mBusValueTypeList.add(MIN_MENGENDURCHFLUSS); 
			mBusValueTypeList.add(MENGENDURCHFLUSS); 
			mBusValueTypeList.add(MIN_VORLAUFTEMPERATUR); 
			mBusValueTypeList.add(MAX_VORLAUFTEMPERATUR); 
			mBusValueTypeList.add(MIN_RUECKLAUFTEMPERATUR); 
			mBusValueTypeList.add(MAX_RUECKLAUFTEMPERATUR); 
			mBusValueTypeList.add(DURCHNITT_DURCHFLUSS); 
			mBusValueTypeList.add(MONATSENDWERT1); 
			mBusValueTypeList.add(MONATSENDWERT2); 
			mBusValueTypeList.add(MONATSENDWERT3); 
			mBusValueTypeList.add(MONATSENDWERT4); 
			mBusValueTypeList.add(MONATSENDWERT5); 
			mBusValueTypeList.add(MONATSENDWERT6); 
			mBusValueTypeList.add(MONATSENDWERT7); 
			mBusValueTypeList.add(MONATSENDWERT8); 
			mBusValueTypeList.add(MONATSENDWERT9); 
			mBusValueTypeList.add(MONATSENDWERT10); 
			mBusValueTypeList.add(MONATSENDWERT11); 
			mBusValueTypeList.add(MONATSENDWERT12); 
			mBusValueTypeList.add(MONATSENDWERT13); 
			mBusValueTypeList.add(MONATSENDWERT14); 
			// The codes from here on continue after the gap at 49, which the missing list entry
			// mirrors.
			mBusValueTypeList.add(VOLUMENSTROM); 
			mBusValueTypeList.add(FIRMWAREVERSION); 
			mBusValueTypeList.add(HARDWAREVERSION);
			mBusValueTypeList.add(AKTUALISIERUNGSDAUER);
			mBusValueTypeList.add(BERECHNUNGSDAUER);
			mBusValueTypeList.add(AKTUELLES_VOLUMEN_SUB);
			mBusValueTypeList.add(STATUS);
			// The list continues after the unassigned codes 57 to 59, and the search order still
			// matches the declaration order above.
			mBusValueTypeList.add(MOMENTANWERT_LEISTUNG_PSUMME);
			mBusValueTypeList.add(MOMENTANWERT_LEISTUNG_P1);
			mBusValueTypeList.add(MOMENTANWERT_LEISTUNG_P2);
			mBusValueTypeList.add(MOMENTANWERT_LEISTUNG_P3);
			mBusValueTypeList.add(MOMENTANWERT_SPANNUNG_U1);
			mBusValueTypeList.add(MOMENTANWERT_SPANNUNG_U2);
			mBusValueTypeList.add(MOMENTANWERT_SPANNUNG_U3);
			mBusValueTypeList.add(MOMENTANWERT_STROM_I1);
			mBusValueTypeList.add(MOMENTANWERT_STROM_I2);
			mBusValueTypeList.add(MOMENTANWERT_STROM_I3);
			mBusValueTypeList.add(CUMULATION_COUNTER);
			mBusValueTypeList.add(ENERGIE);
			mBusValueTypeList.add(ENERGIE_2);
			mBusValueTypeList.add(DRUCK);
			mBusValueTypeList.add(DRUCK_2);
			mBusValueTypeList.add(MASSE);
			mBusValueTypeList.add(MONATSEND_DATUM);
			mBusValueTypeList.add(STICHTAG_VOLUMEN);
			mBusValueTypeList.add(MONATSENDWERT_MASSE);
			mBusValueTypeList.add(DIFFERENZDRUCK);
			mBusValueTypeList.add(VOLUMEN);
			mBusValueTypeList.add(VOLUMEN_2);
			mBusValueTypeList.add(VERBRAUCH);
			mBusValueTypeList.add(VERBRAUCH_2);
			mBusValueTypeList.add(MASSE_2);
			mBusValueTypeList.add(DATUM);
			mBusValueTypeList.add(DATUM_2);
			mBusValueTypeList.add(WAERME);
			mBusValueTypeList.add(WAERME_2);
			mBusValueTypeList.add(VORLAUFTEMPERATUR_FEHLER);
			mBusValueTypeList.add(MASSENDURCHFLUSS_FEHLER);
			mBusValueTypeList.add(LEISTUNG_FEHLER);
			mBusValueTypeList.add(LEISTUNG);
			// MASSENDURCHFLUSS, code 93, is the last entry, so an unknown code like 94 is compared
			// against every element before the fallback applies.
			mBusValueTypeList.add(MASSENDURCHFLUSS);
		}
		return mBusValueTypeList;
	}


	/**
	 * Performs a linear search of list(), which creates the list first if no earlier call has done
	 * so. For example, get(22) compares codes 1 to 21 against 22, matches HT_1 on the 22nd element
	 * and stops. get(57) matches nothing and returns NOT_FOUND.
	 */
	public static MBusValueType get(int type) {
		MBusValueType ret = null;
		// The break stops at the first match. If the list ever held two entries with the same
		// code, only the earlier one could be returned.
		for (MBusValueType t : list()) {
			if(t.getType() == type) {
				ret = t;
				break;
			}
		}
		// This fallback makes get return NOT_FOUND for every unknown code, including 0 and
		// negative values, so callers can check for NOT_FOUND instead of null.
		if(ret == null) {
			ret = NOT_FOUND;
		}
		return ret;
	}

	/**
	 * Takes an MBusValueType parameter, so it overloads equals(Object) instead of overriding it.
	 * Java only picks this method when the argument's static type is MBusValueType. Calls made
	 * through Object, such as those from collections, use the identity check inherited from
	 * Object. Two instances count as equal here whenever their codes match, whatever their labels.
	 * A null argument throws NullPointerException at m.getType().
	 */
	public boolean equals(MBusValueType m) {
		if(m.getType() == this.getType())
			return true;
		return false;
	}
}
