/*
 * Declares the bridge to native code. A static initializer loads the JniI2c native library the
 * first time the class is used. Integer constants name command codes for ioctl, and static native
 * methods open, read, write, control and close the device and check whether it exists.
 */
package com.melsabex.tangoc;

public class JniI2c {
	
	static {
		// If the library cannot be found, class initialization fails with UnsatisfiedLinkError, so
		// every member of the class becomes unusable.
		System.loadLibrary("JniI2c");
	}
	
	//io control constant number
	public static final int DEFAULT  = 0;
	public static final int BOOTLOADER_MODE = 7;		
	public static final int VERSION  = 6;
	public static final int DEBUG_MODE    = 3, DEBUG_EXIT = 32;
	public static final int INTERNAL_MODE = 4;
	public static final int RASTER_MODE   = 5;
	public static final int BUTTON_RAW    = 2;
	public static final int CALIBRATE     = 1;
	public static final int ENABLE_IRQ    = 10;
	public static final int DISABLE_IRQ   = 11;
	public static final int RESET_TP      = 9;
	public static final int GET_XYN 	  = 31;
	public static final int NORMAL_MODE   = 8;
	
	public static final int	READ_EEPROM   		= 12;
	public static final int	WRITE_EEPROM  		= 13;
	
	public static native int 		open(String device);						//open
	public static native int 		bootloader(String fname);					//bootloader pix file
	public static native int 		write(String what);							//write
	/**
	 * Debug passes its mode value straight in as the command, so DEBUG_MODE and INTERNAL_MODE also
	 * serve as command codes.
	 */
	public static native void       ioctl(int command, int param);				//io control
	/**
	 * Debug counts a read as good only when the return equals count.
	 */
	public static native int 		read(byte[] src, int count);				//read
	public static native int 		close();									//close
	public static native boolean    exist();									//check if device exists
}
