package com.melsabex.tangoc;

/**
 * Helpers shared by the drawing screens.
 */
public class AlgLib {
	
	/**
	 * Left-pads to five characters so columns line up. Longer numbers are returned whole.
	 */
	public static String format(int num) {
		String str = "", tmp = Integer.toString(num);
		for(int i = 0; i < 5 - tmp.length(); i ++) {
			str += " ";
		}
		str += tmp;
		return str;
	}
	
	/**
	 * Two bytes of a panel frame, low byte first, as a signed 16-bit value.
	 */
	public static int byteToShort(byte[] buf, int offset) {
		return (short) ((buf[offset] & 0xff) | (buf[offset + 1] << 8));
	}
	
	/**
	 * The exception's message, or its class name when it has none.
	 */
	public static String getMessage(Exception e) {
		String str = e.getMessage();
		return str != null ? str : e.getClass().getName();
	}
}
