/*
 * Builds and shows alert dialogs from its constructors. One constructor shows a plain message, and
 * pressing Ok can finish the caller. The other picks a dialog by mode: the debug, internal and
 * raster modes ask for one of four directions and start Debug or Raster. Bootloader mode lists
 * .pix files found on storage and starts Bootloader with the chosen path. ListFile gathers those
 * paths, and mWhich carries the chosen index from the list listener to the confirm listener.
 */
package com.melsabex.tangoc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class MessageBox {
	
	/**
	 * The dialog is shown during construction, so callers only create the object. When commit is
	 * true, Ok finishes the given activity, as Debug does after a device error.
	 */
	MessageBox(final Activity activity, final boolean commit, String title, String message) {
		new AlertDialog.Builder(activity)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				//exit, finish
				if(commit) {
					activity.finish();
				}
			}
		})
		.show();
	}
	
	/**
	 * Collects full paths of files whose names end with the suffix. It searches the external
	 * storage root and then three fixed mount paths, in that order.
	 */
	public class ListFile {
		
		private String 		mSuffix;
		private List<String> mList = new ArrayList<String>();
		
		class Filter implements FilenameFilter {
			@Override
			public boolean accept(File dir, String filename) {	
				// The match is case-sensitive and applies to the name's end only: with ".pix",
				// "fw.pix" matches but "FW.PIX" does not.
				return filename.endsWith(mSuffix);
			}
		}
		
		ListFile(String s) {
			mSuffix = s;
			
			File sdDir 		= Environment.getExternalStorageDirectory();
			// The trailing slash lets the fixed paths, which also end in "/", compare equal to the
			// root. For example, a root of /mnt/sdcard becomes "/mnt/sdcard/" and equals
			// strNewPath.
			String strPath 	= sdDir.getPath() + "/";
			//check if exist this root directory
			File tmp = new File(strPath);
			if (tmp.exists() && tmp.canRead()) {
				//get file array
				File[] filearray = tmp.listFiles(new Filter());
				//copy to lists
				if (filearray.length > 0) {
					for (File file : filearray) {
						mList.add(strPath + file.getName());
					}
				}
			}
			
			//also check other path if it exists
			String strNewPath = "/mnt/sdcard/";
			// The fixed path is skipped when it is the same string as the root, so those files are
			// not added twice.
			if(!strNewPath.equals(strPath)) {
				tmp = new File(strNewPath);
				if(tmp.exists() && tmp.canRead()) {
					//get file array
					File[] filearray = tmp.listFiles(new Filter());
					//copy to lists
					if (filearray.length > 0) {
						for (File file : filearray) {
							mList.add(strNewPath + file.getName());
						}
					}
				}
			}
			
			//also check other path if it exists
			String strNewPath2 = "/mnt/sdcard2/";
			if(!strNewPath2.equals(strPath)) {
				tmp = new File(strNewPath2);
				if(tmp.exists() && tmp.canRead()) {
					//get file array
					File[] filearray = tmp.listFiles(new Filter());
					//copy to lists
					if (filearray.length > 0) {
						for (File file : filearray) {
							mList.add(strNewPath2 + file.getName());
						}
					}
				}
			}
			
			String strNewPath3 = "/mnt/flash/";
			if(!strNewPath3.equals(strPath)) {
				tmp = new File(strNewPath3);
				if(tmp.exists() && tmp.canRead()) {
					//get file array
					File[] filearray = tmp.listFiles(new Filter());
					//copy to lists
					if (filearray.length > 0) {
						for (File file : filearray) {
							mList.add(strNewPath3 + file.getName());
						}
					}
				}
			}
		}
		
		/**
		 * The array keeps insertion order, so index i here is the same entry that getName(i)
		 * returns.
		 */
		public final String[] getArray() {
			String[] array = new String[mList.size()];
			mList.toArray(array);
			return array;
		}
		
		public final String getName(int position) {
			// Returns null when the list is empty. Otherwise position must lie in range, or get
			// throws IndexOutOfBoundsException.
			return mList.size() == 0 ? null : mList.get(position);
		}
	}
	/*
	 * Message Box.
	 */
	private int mWhich = 0;
	/**
	 * mWhich starts at 0, which matches the preselected item 0, so confirming without a tap picks
	 * the first entry. Modes with no case here show nothing.
	 */
	MessageBox(final Activity activity, final int mode) {
		
		switch(mode) {
		case JniI2c.DEBUG_MODE: case JniI2c.INTERNAL_MODE: case JniI2c.RASTER_MODE:
			//base list
			final String[] array = new String[] {  
										"1> +X +Y",
										"2> +X -Y",
										"3> -X +Y",
										"4> -X -Y",
			};
			
			new AlertDialog.Builder(activity)
			.setTitle("Direction")
			.setSingleChoiceItems(array, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is zero-based; Debug adds 1, so "1> +X +Y" arrives there as 1.
					mWhich = which;
				}
			})
			.setPositiveButton("confirm", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = null;
					// Debug receives both "which" and "mode", while Raster receives only "which".
					if(mode != JniI2c.RASTER_MODE) {
						intent = new Intent(activity, Debug.class);
					}
					else {
						intent = new Intent(activity, Raster.class);
					}
					
					intent.putExtra("which", mWhich);
					if(mode != JniI2c.RASTER_MODE) {
						intent.putExtra("mode", mode);
					}
					activity.startActivity(intent);
				}
			})
			.setNegativeButton("cancel", null)
			.show();
			break;
		
		case JniI2c.BOOTLOADER_MODE:
			final ListFile  list = new ListFile(".pix");						//list
			// With no matching files the array is empty and getName returns null, so the "fname"
			// extra is null.
			final String[]  array1 = list.getArray();
			
			new AlertDialog.Builder(activity)
			.setTitle("Options")
			.setSingleChoiceItems(array1, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mWhich = which;
				}
			})
			.setPositiveButton("confirm", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(activity, Bootloader.class);
					intent.putExtra("fname", list.getName(mWhich));
					
					activity.startActivity(intent);
				}
			})
			.setNegativeButton("cancel", null)
			.show();
			break;
		}
	}
}
