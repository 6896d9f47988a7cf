/*
 * Builds and checks 12-character update codes bound to a licence name and a month.
 * getUpdateLicenceCode turns next month's yyMM into four letters through nrs and turns each
 * character of the name hash into a two-character codes entry. It then moves positions with swap
 * and appends a two-character checksum from getCRC. The checks run this in reverse: clean strips
 * separators, the checksum is recomputed, unswap restores the order, readHash decodes the hash and
 * the letters map back to digits. A code is accepted until one year after its encoded month.
 */
package frontoffice.Database.Licence;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;

public class LicenceUpdateCheck {

	/**
	 * Entry k is the letter that stands for digit k in the date part; getValidTill finds a digit
	 * again by searching for its letter.
	 */
	static String nrs[] = { "A", "X", "4", "9", "K", "S", "H", "W", "P", "B" };

	/**
	 * Indexed by a character value, by a sum mod 255 or by a sum kept below 250. readHash reverses
	 * an index by searching for its entry, and checkNr reports repeated entries.
	 */
	static String[] codes = new String[] { "00", "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "0A", "0B", "0C", "0D", "0E", "0F", "0G",
			"0H", "0I", "0J", "0K", "0L", "0M", "0N", "0P", "0R", "0S", "0T",
			"0U", "0V", "0W", "0X", "0Y", "0Z", "10", "11", "P2", "13", "R4",
			"15", "ZF", "17", "H8", "M9", "1A", "EB", "1C", "KD", "1E", "1F",
			"TG", "UH", "16", "1J", "1K", "1L", "1M", "1N", "1P", "1R", "1S",
			"1T", "1U", "1V", "1W", "1X", "1Y", "1Z", "20", "21", "22", "23",
			"24", "25", "R6", "27", "28", "29", "2A", "2B", "2C", "2D", "2E",
			"2F", "2G", "2H", "26", "2J", "2K", "2L", "2M", "2N", "2P", "2R",
			"2S", "2T", "2U", "2V", "2W", "2X", "2Y", "2Z", "30", "31", "32",
			"33", "34", "35", "U6", "37", "38", "39", "3A", "3B", "3C", "3D",
			"3E", "3F", "3G", "3H", "36", "3J", "3K", "3L", "3M", "3N", "3P",
			"3R", "3S", "3T", "3U", "3V", "3W", "3X", "3Y", "3Z", "X0", "X1",
			"X2", "Y3", "x4", "X5", "Y6", "Z7", "Z8", "Y9", "ZA", "YB", "XC",
			"ZD", "YE", "YF", "XG", "XH", "Z6", "ZJ", "ZK", "YL", "XM", "YN",
			"ZP", "ZR", "YS", "ZT", "ZU", "XV", "XW", "YX", "ZY", "XZ", "40",
			"41", "42", "43", "44", "45", "T6", "47", "48", "49", "4A", "4B",
			"4C", "4D", "4E", "4F", "4G", "4H", "46", "4J", "4K", "4L", "4M",
			"4N", "4P", "4R", "4S", "4T", "4U", "4V", "4W", "4X", "4Y", "4Z",
			"A0", "B1", "A2", "B3", "C4", "C5", "D6", "D7", "C8", "D9", "AA",
			"CB", "BC", "AD", "CE", "DF", "CG", "AH", "B6", "BJ", "DK", "DL",
			"AM", "BN", "CP", "DR", "AS", "BT", "BU", "CV", "AW", "BX", "CY",
			"DZ", "50", "51", "52", "53", "54", "55", "P6", "57", "58", "59",
			"5A", "5B", "5C", "5D", "5E", "5F", "5G", "5H", "56", "5J", "5K",
			"5L", "5M", "5N", "5P", "5R", "5S", "5T", "5U", "5V", "5W", "5X",
			"5Y", "5Z" };

	public static String getHash(String name) {
		String ret = null;

		// adding char values
		int c = 0;
		for (int i = 0; i < name.length(); i++) {
			c += name.charAt(i);
		}
		// The hash is always three characters: two from codes plus one digit from 0 to 8. For
		// example, a sum of 300 gives codes[45] followed by "3".
		ret = codes[c % 255] + "" + (c % 9);
		return ret;
	}

	public static String getUpdateLicenceCode(LicenceObject licenceObject) {

		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(System.currentTimeMillis());

		// Gültigkeitsdatum zum Lizenzcode bestimmen.
		ca.add(Calendar.MONTH, 1);

		// The encoded month is one month after the current time.
		String gdatum = Toolbox.getTimeString("yyMM",
				ca.getTimeInMillis());

		// bestimmten String umwandeln und anfügen

		String base = gdatum + getHash(licenceObject.getName());
		char c = 0;
		int n = 0;
		String ret = "";
		for (int i = 0; i < base.length(); i++) {
			c = base.charAt(i);
			n = c;

			// The first four characters are yyMM digits, each written as nrs[digit]. The last
			// three are hash characters, each written as the codes entry at its char value. That
			// gives 4+6=10 characters, and 12 once the checksum is added.
			if (i > 3) {
				ret = ret + codes[n];
			} else {
				ret = ret + nrs[Integer.parseInt(c + "")];
			}
		}
		// swap needs at least 9 characters, which the 10 here provide. The checksum is taken over
		// the swapped text, matching checkCRC, which sums the code as entered.
		ret = swap(ret);
		ret = ret + getCRC(ret);
		return ret.toUpperCase();
	}

	/**
	 * The running sum is reduced mod 250 after every character, so the index into codes stays
	 * below 250.
	 */
	public static String getCRC(String s) {
		int c = 0;
		for (int i = 0; i < s.length(); i++) {
			c += s.charAt(i);
			c = c % 250; 	
		}
		return codes[c];
	}

	public static boolean checkCRC(String s) {
		// The length test runs before clean, so separators count toward the minimum of 12. The
		// last two characters are left out of the sum, since they are the checksum itself.
		if (s != null && s.length() >= 12) {
			s = clean(s);

			// adding char values
			int c = 0;
			for (int i = 0; i < s.length() - 2; i++) {
				c += s.charAt(i);
				c = c % 250; 
			}
			String crc = codes[c];

			return s.endsWith(crc);
		}
		return false;
	}

	public static String clean(String s) {
		if (s != null && s.length() > 1) {
			// Removes dashes, spaces, underscores and tabs, then upper-cases the result. Input of
			// length 0 or 1 is returned unchanged.
			s = s.trim().replaceAll("-", "").replaceAll(" ", "")
					.replaceAll("_", "").replaceAll("\t", "");
			s = s.toUpperCase();
		}
		return s;
	}

	public static boolean checkCRCAndValidDate(String s) {
		if (s != null && s.length() >= 12) {
			s = clean(s);

			// adding char values
			int c = 0;
			for (int i = 0; i < s.length() - 2; i++) {
				c += s.charAt(i);
				c = c % 250; 
			}
			String crc = codes[c];

			boolean crcOK = s.endsWith(crc);
			// Both the checksum and the expiry must pass; the expiry counts one year from the
			// encoded month.
			boolean v = getValidTill(s)>=System.currentTimeMillis();
			if (crcOK && v)
				return true;
			else
				return false;
		}
		return false;
	}

	public static String swap(String s) {
		// Swaps positions 0↔5, 1↔7 and 3↔8. Each swap undoes itself, so unswap only has to apply
		// them in reverse order.
		byte[] b = s.getBytes();

		byte buffer = 0;
		// swap 2
		buffer = b[0];
		b[0] = b[5];
		b[5] = buffer;
		// swap 3
		buffer = b[1];
		b[1] = b[7];
		b[7] = buffer;
		// swap 4
		buffer = b[3];
		b[3] = b[8];
		b[8] = buffer;
		return new String(b);
	}

	public static String unswap(String s) {
		// reverses swap() in opposite order
		byte[] b = s.getBytes();

		byte buffer = 0;
		// swap 4
		buffer = b[3];
		b[3] = b[8];
		b[8] = buffer;
		// swap 3
		buffer = b[1];
		b[1] = b[7];
		b[7] = buffer;
		// swap 2
		buffer = b[0];
		b[0] = b[5];
		b[5] = buffer;

		return new String(b);
	}

	public static long getValidTill(String code) {
		// eingabe Daten
		code = clean(code);
		String ncode = unswap(code);

		// After unswap, the first four characters are the date letters. Each one is replaced by
		// its index in nrs, so "K" gives 4, and a letter not found there is dropped.
		String cYear = ncode.substring(0, 4);
		
		String c = "";
		String sYear = "";
		for (int i = 0; i < cYear.length(); i++) {
			c = cYear.charAt(i) + "";
			for (int k = 0; k < nrs.length; k++) {
				if (nrs[k].equalsIgnoreCase(c)) {
					sYear += k;
					break;
				}
			}
		}

		long time = Toolbox.getUTC(sYear, "yyMM");

		Calendar cMax = Calendar.getInstance();

		cMax.setTimeInMillis(time);
		cMax.add(Calendar.YEAR, 1);
		return cMax.getTimeInMillis();
	}

	public static String readHash(String code) {
		// Positions 4 to 9 hold three two-character entries; each one maps back to the character
		// whose value is its index. A pair not found in codes is skipped, giving a shorter string
		// that cannot equal a three-character hash.
		String codeHash = code.substring(4, 10);
		String ret = "";
		String s = null;
		for (int k = 0; k < codeHash.length(); k += 2) {
			s = codeHash.substring(k, k + 2);
			for (int i = 0; i < codes.length; i++) {
				if (codes[i].equals(s)) {
					ret = ret + Character.toString((char) i);
					break;
				}
			}
		}
		return ret;
	}

	public static boolean checkLicenceHash(String code, LicenceObject licenceObject) {
		boolean ret = false;

		code = clean(code);
		// Only a code that is exactly 12 characters after cleaning, with a matching checksum, gets
		// its hash compared with the hash of the licence name.
		if (code != null && code.length() == 12 && checkCRC(code)) {
			// licence Hash
			String licenceHash = getHash(licenceObject.getName());
			// licence Hash aus code bestimmen

			String ncode = unswap(code);
			String codeHash = readHash(ncode);
			if (codeHash.equals(licenceHash)) {
				ret = true;
			}
		}

		return ret;
	}

	public static boolean checkUpdateLicenceCode(String code, LicenceObject licenceObject) {

		boolean ret = false;

		code = clean(code);
		if (code != null && code.length() == 12 && checkCRC(code)) {
			// licence Hash
			String licenceHash = getHash(licenceObject.getName());
			// licence Hash aus code bestimmen

			String ncode = unswap(code);
			String codeHash = readHash(ncode);
			if (codeHash.equals(licenceHash)) {

				// eingabe Daten
				String cYear = ncode.substring(0, 4);
				// map the letters back to the yyMM digits
				String c = "";
				String sYear = "";
				for (int i = 0; i < cYear.length(); i++) {
					c = cYear.charAt(i) + "";
					for (int k = 0; k < nrs.length; k++) {
						if (nrs[k].equalsIgnoreCase(c)) {
							sYear += k;
							break;
						}
					}
				}
				long time = Toolbox.getUTC(sYear, "yyMM");

				Calendar cMax = Calendar.getInstance();

				cMax.setTimeInMillis(time);
				cMax.add(Calendar.YEAR, 1);
				// Same date decoding as getValidTill, done inline; the code is valid while one
				// year after its month is still in the future.
				if (cMax.getTimeInMillis() > System.currentTimeMillis()) {
					ret = true;
				}
			}
		}
		return ret;
	}

	public static boolean checkNr() {

		// ret never changes, so this always returns false; duplicates are only reported through
		// Debug.p.
		boolean ret = false;
		// reports duplicate codes
		ArrayList<String> l = new ArrayList<String>();
		for (String s : codes) {
			if (!l.contains(s))
				l.add(s);
			else {
				Debug.p("Error s:" + s);
			}
		}

		return ret;
	}

	public static void main(String args[]) {
		Debug.init();
		try {

			// Lists duplicates in the table, then round-trips a code made for a sample name and
			// checks a fixed sample string for both checksum and date.
			checkNr();

			LicenceObject l = new LicenceObject();
			l.setName("L1456546");

			String code = getUpdateLicenceCode(l);
			Debug.p("Code:" + code);

			boolean ok = checkUpdateLicenceCode(code, l);

			Debug.p("OK:" + ok);


			boolean v = checkCRCAndValidDate("YAAT1X2H9G4K");

			Debug.p("V:" + v);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
