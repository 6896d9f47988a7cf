/*
 * Two static helpers on int values.
 */
package frontoffice.Util;

/**
 * Bit and hex helpers.
 */
public class BitTool {

	/**
	 * Two hex digits in capitals for the lowest byte, e.g. 10 gives "0A", 255 gives "FF".
	 */
	public static String getHex(int value) {
		// Masking keeps negative values to two digits: -1 gives "FF", not "FFFFFFFF".
		return String.format("%02X", value & 0xFF);
	}

	/**
	 * True when the bit at index (0 = lowest bit) is set in value, e.g. isSet(5,2) is true.
	 */
	public static boolean isSet(int value,int index) {
		// The range check matters because Java masks shift counts to 5 bits, so index 33 would
		// otherwise test bit 1.
		return index >= 0 && index < 32 && ((value >> index) & 1) == 1;
	}

}
