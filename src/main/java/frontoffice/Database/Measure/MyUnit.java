/*
 * Keeps one shared, lazily built catalogue of unit spellings. Each unit is tied to a Medium loaded
 * from the database by a numeric id, and carries a multiplier to that medium's base unit, a power
 * flag and a channel type. Callers resolve a unit text with find. It tries an exact match, then a
 * case-insensitive match, then falls back to the first catalogue entry. The static list is filled
 * only on the first call to list, so the DBFactory passed later has no effect on it.
 */
package frontoffice.Database.Measure;

import frontoffice.Database.DBFactory;

import java.util.ArrayList;

/**
 * Diese Klaasse described the own implemented Werteeinheiten
 *
 */
public class MyUnit {
	
 	/** Name der Einheit z.B. kWh*/
	String name = null;
	/** mediums zu der Einheit z.B. Energie*/
	Medium medium = null;
	/** Faktor für Multiplikation */
	double factor = 0;
	/** ist das Medium "Leistung"*/
	boolean isPower = false;
	/** Liste aller bekannten Einheiten*/
	static ArrayList<MyUnit> list = null;
	
	/** Kanaltyp .z.B. 0=Momentanwert, 1=Zählerstand */
	int channelType = 1;
	
    /**
     * Konstruktor
     * @param name Name der Einheit z.B. kWh
     * @param medium mediums zu der Einheit z.B. Energie
     * @param factor Faktor für Multiplikation
     * @param isPower ist das Medium "Leistung"
     * @param channelType Kanaltyp .z.B. 0=Momentanwert, 1=Zählerstand
     */
 
	public MyUnit(String name, Medium medium, double factor, boolean isPower,int channelType) {
		super();
		this.name = name;
		this.medium = medium;
		this.factor = factor;
		this.isPower = isPower;
		this.channelType = channelType;
	}
	 
	/**
	 * Builds the catalogue only while the static list is null, then returns the same instance on
	 * every later call. Medium.get is queried once per medium block, and any exception it throws
	 * is passed on to the caller.
	 */
	public static ArrayList<MyUnit> list(DBFactory db) throws Exception { 
	 	if (list == null) {
	 		list = new ArrayList<MyUnit>();
	 	 	
	 		// Energie
	 		Medium medium = Medium.get(db, 1); 
	 		// kWh must stay at index 0 because find returns list.get(0) for any unmatched text.
	 		// The factor converts a value to the base unit, for example 5000 Wh × 1/1000 = 5 kWh.
	 		list.add(new MyUnit("kWh", medium, 1d, false,1));
	 		list.add(new MyUnit("mWh", medium, 1d/1000000d, false,1));
	 		list.add(new MyUnit("Wh", medium, 1d/1000d, false,1));
	 		list.add(new MyUnit("MWh", medium, 1000d, false,1));
	 		list.add(new MyUnit("GWh", medium, 1000d*1000d, false,1));
		
	 		// Power units reuse the energy medium (id 1). They differ from the energy units only
	 		// by isPower true and channel type 0 instead of 1.
	 		list.add(new MyUnit("kW", medium, 1d, true,0));
	 		list.add(new MyUnit("mW", medium, 1d/1000000d, true,0));
	 		list.add(new MyUnit("W", medium, 1d/1000d, true,0));
	 		list.add(new MyUnit("MW", medium, 1000d, true,0));
	 		list.add(new MyUnit("GW", medium, 1000d*1000d, true,0));

	 		// Blindenergie
	 		medium = Medium.get(db, 11); 
	 		list.add(new MyUnit("kvarh", medium, 1d, false,1));
	 		list.add(new MyUnit("mvarh", medium, 1d/1000000d, false,1));
	 		list.add(new MyUnit("varh", medium, 1d/1000d, false,1));
	 		list.add(new MyUnit("Mvarh", medium, 1000d, false,1));
	 		list.add(new MyUnit("Gvarh", medium, 1000d*1000d, false,1));

	 		list.add(new MyUnit("kvar", medium, 1d, true,0));
	 		list.add(new MyUnit("mvar", medium, 1d/1000000d, true,0));
	 		list.add(new MyUnit("var", medium, 1d/1000d, true,0));
	 		list.add(new MyUnit("Mvar", medium, 1000d, true,0));
	 		list.add(new MyUnit("Gvar", medium, 1000d*1000d, true,0));
		
	 		// Scheinenergie
	 		medium = Medium.get(db, 21); 
	 		list.add(new MyUnit("kVAh", medium, 1d, false,1));
	 		list.add(new MyUnit("mVAh", medium, 1d/1000000d, false,1));
	 		list.add(new MyUnit("VAh", medium, 1d/1000d, false,1));
	 		list.add(new MyUnit("MVAh", medium, 1000d, false,1));
	 		list.add(new MyUnit("GVAh", medium, 1000d*1000d, false,1));

	 		list.add(new MyUnit("kVA", medium, 1d, true,0));
	 		list.add(new MyUnit("mVA", medium, 1d/1000000d, true,0));
	 		list.add(new MyUnit("VA", medium, 1d/1000d, true,0));
	 		list.add(new MyUnit("MVA", medium, 1000d, true,0));
	 		list.add(new MyUnit("GVA", medium, 1000d*1000d, true,0));
		
	 		// Wasser
	 		medium = Medium.get(db, 3); 
	 		list.add(new MyUnit("m\u00b3", medium, 1d, false,1));
	 		// Several spellings of the same unit map to one medium with factor 1, so input text
	 		// with a superscript, a caret or a plain digit all resolve alike.
	 		list.add(new MyUnit("m^3", medium, 1d, false,1));
	 		list.add(new MyUnit("m3", medium, 1d, false,1));

	 		list.add(new MyUnit("m\u00b3/h", medium, 1d, true,0));
	 		list.add(new MyUnit("m^3/h", medium, 1d, true,0));
	 		list.add(new MyUnit("m3/h", medium, 1d, true,0));
		
	 		// Gas
	 		medium = Medium.get(db, 2); 
	 		list.add(new MyUnit("Nm\u00b3", medium, 1d, false,1));
	 		list.add(new MyUnit("Nm^3", medium, 1d, false,1));
	 		list.add(new MyUnit("Nm3", medium, 1d, false,1));

	 		list.add(new MyUnit("Nm\u00b3/h", medium, 1d, true,0));
	 		list.add(new MyUnit("Nm^3/h", medium, 1d, true,0));
	 		list.add(new MyUnit("Nm3/h", medium, 1d, true,0));
		
	 		// Temperaturen
	 		medium = Medium.get(db, 4); 
	 		// Temperatures use channel type 0 with isPower false, so a unit can be read as an
	 		// instantaneous value without being flagged as power.
	 		list.add(new MyUnit("\u00b0C", medium, 1d, false,0));
	 		list.add(new MyUnit("C", medium, 1d, false,0));

	 		medium = Medium.get(db, 20); 
	 		// Both "K" and "k" are listed. The exact-match pass in find returns the entry whose
	 		// case matches, and the case-insensitive pass only matters for other spellings.
	 		list.add(new MyUnit("K", medium, 1d, false,0));
	 		list.add(new MyUnit("k", medium, 1d, false,0));
		
	 		// Prozent
	 		medium = Medium.get(db, 7); 
	 		list.add(new MyUnit("%", medium, 1d, false,0));

	 		// Strom
	 		medium = Medium.get(db, 10); 
	 		list.add(new MyUnit("A", medium, 1d, false,0));
	 		list.add(new MyUnit("a", medium, 1d, false,0));

	 		// V
	 		medium = Medium.get(db, 9); 
	 		list.add(new MyUnit("V", medium, 1d, false,0));
	 		list.add(new MyUnit("v", medium, 1d, false,0));

	 		// Liter
	 		medium = Medium.get(db, 8); 
	 		list.add(new MyUnit("l", medium, 1d, false,1));
	 		list.add(new MyUnit("L", medium, 1d, false,1));

	 		list.add(new MyUnit("l/h", medium, 1d, true,0));
	 		list.add(new MyUnit("L/h", medium, 1d, true,0));
		
	 		// Stunden
	 		medium = Medium.get(db, 13); 
	 		list.add(new MyUnit("h", medium, 1d, false,1));
	 		list.add(new MyUnit("H", medium, 1d, false,1));
		
	 		// Minuten
	 		medium = Medium.get(db, 25); 
	 		list.add(new MyUnit("min", medium, 1d, false,1));
	 		list.add(new MyUnit("min.", medium, 1d, false,1));
		
	 		// Druck
	 		medium = Medium.get(db, 14); 
	 		list.add(new MyUnit("Bar", medium, 1d, false,0));
	 		list.add(new MyUnit("bar", medium, 1d, false,0));
	 		// Pascal is scaled to bar, for example 200000 Pa × 1/100000 = 2 bar.
	 		list.add(new MyUnit("Pa", medium, 1d/100000d, false,0));
	 		list.add(new MyUnit("pa", medium, 1d/100000d, false,0));
		
	 		// Geschwindigkeit
	 		medium = Medium.get(db, 15); 
	 		// km/h is the base unit for speed, so 10 m/s × 3.6 = 36 km/h.
	 		list.add(new MyUnit("m/s", medium, 3.6d, false,0));
	 		list.add(new MyUnit("km/h", medium, 1d, false,0));

	 		// Winkel
	 		medium = Medium.get(db, 16); 
	 		list.add(new MyUnit("\u00b0", medium, 1d, false,0));

	 		// Schalter
	 		medium = Medium.get(db, 12); 
	 		list.add(new MyUnit("On/Off", medium, 1d, false,0));
	 		list.add(new MyUnit("on/off", medium, 1d, false,0));
	 		list.add(new MyUnit("An/Aus", medium, 1d, false,0));
	 		list.add(new MyUnit("an/aus", medium, 1d, false,0));
		
	 		// Frequenz
	 		medium = Medium.get(db, 19); 
	 		list.add(new MyUnit("Hz", medium, 1d, false,0));
	 		list.add(new MyUnit("hz", medium, 1d, false,0));

	 		// Anzahl
	 		medium = Medium.get(db, 22); 
	 		// Count units carry factor 1 and channel type 0, so the four spellings differ only in
	 		// name.
	 		list.add(new MyUnit("No", medium, 1d, false,0));
	 		list.add(new MyUnit("No.", medium, 1d, false,0));
	 		list.add(new MyUnit("Nr", medium, 1d, false,0));
	 		list.add(new MyUnit("Nr.", medium, 1d, false,0));

	 		}
	 	return list;

	}
	/**
	 * Finde Einheit.
	 * 
	 * @param db Datenbank Interface
	 * @param einheit gesuchte Einheit
	 * @return gesuchte Einheit
	 * @throws Exception
	 */
	public static MyUnit find(DBFactory db, String einheit) throws Exception {
		MyUnit ret = null;
	 	for (MyUnit e:list(db)) {
	 		// The first pass is case-sensitive so that spellings that differ only by case, such as
	 		// "mWh" and "MWh", resolve to their own entries.
	 		if (e.getName().equals(einheit)) {
	 			ret = e;
	 			break;
	 		}
	 	}
	 	if (ret == null) // noch nicht gefunden
	 		for (MyUnit e:list(db)) {
	 			// A null einheit fails both equals and equalsIgnoreCase, so it ends in the
	 			// fallback below.
	 			if (e.getName().equalsIgnoreCase(einheit)) {
	 				ret = e;
	 				break;
	 			}
	 		}
	 	if (ret == null) // noch nicht gefunden
	 		ret =   list(db).get(0);
	 	
	 	return ret;
	}
	public String getName() {
		return name;
	}

	/**
	 * Multiplying a raw value by this factor gives the value in its medium's base unit, for
	 * example kWh, kvarh, bar or km/h.
	 */
	public double getFactor() {
		return factor;
	}

	public boolean isPower() {
		return isPower;
	}
	/**
	 * 0 marks an instantaneous value and 1 a meter reading, as set per unit in list.
	 */
	public int getChannelType() {
		return channelType;
	}
	public Medium getMedium() {
		return medium;
	}
}
