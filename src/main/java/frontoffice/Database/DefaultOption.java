/*
 * Keeps user options in a map and stores them by serializing the whole object to option.cfg in a
 * frontoffice folder under the user's home. getDefault loads the file once and caches the result;
 * an unreadable file is deleted and replaced by an empty instance. setValue stores strings in
 * crypt form and getValue decodes them; other types are stored unchanged.
 */
package frontoffice.Database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Befehlsstelle kann persistent gespeicherte Option speichern. Die Optionen
 * werden in der Datei "option.cfg" in einem Benutzerverzeichnis abgespeichert
 * 
 * Beim Lesen der Optionen wird eine nicht lesbare Config gelöscht
 * 
 */

public final class DefaultOption implements Serializable {

	/**
	 * UID
	 */
	private static final long serialVersionUID = 3814692550980094549L;

	
	/**
	 * Pfad und Dateiname
	 */
	static File optionFile = null;
	
	/**
	 * Default Option Objekt
	 */
	protected static DefaultOption DefaultOption = null; 
	
	/**
	 * Map mit den Werten
	 */
	protected HashMap<String, Object> map = new HashMap<String, Object>();
	
	public static String HOST = "HOST";
	public static String INSTANCE = "INSTANCE";
	public static String USER = "USER";
	public static String PASSWORD = "PASSWORD";
	public static String COUNT = "COUNT";

	public static String THEME = "THEME";
	
	/**
	 * After the first call, the cached instance is returned even if the file changes later.
	 */
	public static DefaultOption getDefault() {
		if (DefaultOption==null) {
			DefaultOption = readDefaultOption();
			if (DefaultOption==null) {
				DefaultOption = new DefaultOption();
			}
		}
		return DefaultOption;
	}
	
	/**
	 * Liefert ein File Objekt mit dem Namen option.cfg zurück
	 * @return File
	 */
	public static File getOptionFile() {
		if (optionFile==null) {
			try {
				// Creates the folder when it is missing; the fallback to the working directory is
				// used only if building this path throws. The result is cached.
				File f = new File(System.getProperty("user.home")+System.getProperty("file.separator")+"frontoffice");
				if (!f.exists()) {
					f.mkdir();
				}
				optionFile=new File(System.getProperty("user.home")+System.getProperty("file.separator")+"frontoffice"+System.getProperty("file.separator")+"option.cfg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (optionFile==null) {
				optionFile=new File("option.cfg");
			}
		}
		return optionFile;
	}
	
	
	/**
	 * Speichert die Optionen
	 */
	public  void write() {
		
		try {
			// Serializes the whole object, map included; failures are only printed.
			ObjectOutputStream out = new ObjectOutputStream (new FileOutputStream(getOptionFile()));
			out.writeObject(this);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	
	/**
	 * Liest die Optionen aus dem Cfg File und Initialisiert das Objekt
	 *
	 */
	protected static DefaultOption readDefaultOption() {
		
		DefaultOption DefaultOption1=null;
		
		ObjectInputStream in =null;
		try {
			if (getOptionFile().exists()) {
				in = new ObjectInputStream (new FileInputStream(getOptionFile()));
				DefaultOption1 = (DefaultOption) in.readObject();
			}

		} catch	(Exception e) {
			// Any read failure, including a class mismatch, deletes the file and returns null, so
			// all stored options are dropped.
			if (getOptionFile().exists()) {
				getOptionFile().delete();
			}
		} finally {
			try {
				if (in!=null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		return DefaultOption1;
	}

	
	public void setValue(String name, Object value) {
		// Null removes the key; strings are kept in crypt form.
		if (value!=null) {
			if (value instanceof String) {
				value = crypt((String) value);
			}
			map.put(name, value);
		} else {
			map.remove(name);
		}
	}

	
	public String getValue(String name) {
		// A non-String value under the key throws ClassCastException; a stored string without the
		// PWD_ prefix comes back unchanged from decrypt.
		String ret = (String) map.get(name);
		if (ret!=null) {
			ret = decrypt(ret);
		}
		return ret;
	}

	public Integer getValueInt(String name) {
		// Only values stored as Integer can be read here; a string under the key throws
		// ClassCastException.
		Integer ret = (Integer) map.get(name);
		return ret;
	}
	
	
	public static synchronized String crypt(String text) {
		char c = 0;
		String s = "";
		String d = "";
		String ret = "";
		// Each character becomes six digits, c^133 followed by c^(111+i), each padded to three.
		// The prefix PWD_ is followed by the length XOR 0xCA, so length 5 gives 207.
		for (int i = 0; i < text.length(); i++) {
			c = text.charAt(i);
			d = addN((c ^ (111+i)) + "");
			s = addN((c ^ 133) + "");
			ret += (s+d);
		}
		for (int i=text.length();i<20;i++) {
			// Pads texts shorter than 20 characters with random triplets, so the output changes
			// between calls; i below 20 XOR r from 0 to 99 stays under 128, so each triplet is
			// exactly three digits.
			s=addN(""+(i^(int)(Math.random()*100)));
			ret += s;
		}
		
		ret = "PWD_"+addN(""+(text.length()^0xCA))+ret;

		return ret;
	}

	
	public static synchronized String decrypt(String text) {
		String ret = text;
		if (text.startsWith("PWD_")) {
			ret = "";
			
			// Länge steht nach dem Präfix PWD_
			String l = text.substring(4,7);
			// 207 ^ 0xCA gives back 5. The loop reads only the first triplet of each six-digit
			// group, skipping the second triplet and the random filler.
			int length = Integer.parseInt(l);
			length = length ^ 0xCA;
			
			String s = null;
			char c = (char) 0;

			// je Zeichen 6 Stellen, davon die ersten 3 für den Wert
			for (int i = 0; i < length; i++) {
				s = text.substring(7 + i * 6, 10 + i * 6);
				
				c = (char) (Integer.parseInt(s) ^ 133);
				ret+=c;
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Left-pads to three digits, the same as the helper in DBTool.
	 */
	private static String addN(String t) {
		String ret = t;
		if (t.length() == 1)
			ret = "00" + t;
		else if (t.length() == 2)
			ret = "0" + t;
		return ret;
	}


}
