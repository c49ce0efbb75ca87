/*
 * Entry screen of the tool. It saves the system screen-off timeout and sets it to -1, opens the
 * touch device node, and then either acts on a one-letter "cmd" extra or shows a menu list. With a
 * command, the matching do* method starts another activity and finishes this one. Otherwise
 * menuTangoC fills the list, and a click reaches itemTangoC by position, so both methods must keep
 * their entries in the same order. onDestroy restores the saved timeout and closes the device.
 */
package com.melsabex.tangoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class Touch extends Activity {
	
	private int					mTimeout;
	private ListView 			listView  = null;
	/**
	 * Selects the short three-entry menu when true; the shown code only ever leaves it true.
	 */
	private boolean				mForCustomer = true;

	private void runCalibrate() {
		Intent intent = new Intent(this, Calibrate.class);
		startActivity(intent);
	}
	
	private void runNormal() {
		Intent intent = new Intent(this, Normal.class);
		startActivity(intent);		
	}
	
	/**
	 * These mode entries open a MessageBox with the mode constant instead of starting an activity
	 * here.
	 */
	private void runDebug() {
		new MessageBox(this, JniI2c.DEBUG_MODE);
	}
	
	private void runInternal() {
		new MessageBox(this, JniI2c.INTERNAL_MODE);
	}
	
	private void runRaster() {
		new MessageBox(this, JniI2c.RASTER_MODE);
	}
	
	private void runBootloader() {
		new MessageBox(this, JniI2c.BOOTLOADER_MODE);
	}
	
	private void runAbout() {
		Intent intent = new Intent(this, About.class);
		startActivity(intent);		
	}
	
	private void doCalibrate() {
		runCalibrate();
		finish();
	}
	
	private void doNormal() {
		runNormal();
		finish();
	}
	
	/**
	 * Debug and internal modes share the Debug activity and are told apart by the "mode" extra.
	 */
	private void doDebug() {
		Intent intent = new Intent(this, Debug.class);
		intent.putExtra("mode", JniI2c.DEBUG_MODE);
		startActivity(intent);
		finish();
	}
	
	private void doInternal() {
		Intent intent = new Intent(this, Debug.class);
		intent.putExtra("mode", JniI2c.INTERNAL_MODE);
		startActivity(intent);
		finish();
	}
	
	private void doRaster() {
		Intent intent = new Intent(this, Raster.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Passes the "pix" extra on as "fname". Without it nothing is started, and the activity just
	 * finishes.
	 */
	private void doBootloader() {
		String fname = this.getIntent().getStringExtra("pix");
		if (fname != null) {
			Intent intent = new Intent(this, Bootloader.class);
			intent.putExtra("fname", fname);
			startActivity(intent);
		}
		finish();
	}
	
	private void doAbout() {
		runAbout();
		finish();
	}
	
	/**
	 * Dispatches on the first letter: c, n, d, i, r, b or a. Any other letter matches no case, so
	 * nothing starts and this activity stays open with no content view set.
	 */
	private void cmdTangoC(char cmd) {
		switch (cmd) {
			case 'c': doCalibrate();
				break;
			case 'n': doNormal();
				break;
			case 'd': doDebug();
				break;
			case 'i': doInternal();
				break;
			case 'r': doRaster();
				break;
			case 'b': doBootloader();
				break;
			case 'a': doAbout();
				break;
		}
	}
	
	private void menuTangoC(ArrayList<HashMap<String, Object>> list) {

		// Positions here must match the switch in itemTangoC: 0 is Calibrate, 1 is Bootloader and
		// 2 is About.
		if (mForCustomer == true) {
			for(int i = 0; i < 3; i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("image", R.drawable.item);
				switch(i) {
				case 0: 
					item.put("title", "Calibrate");
					item.put("info", "Calibrate for melsabex TP");
					break;
				case 1:
					item.put("title", "Bootloader mode");
					item.put("info", "Update melsabex TP firmware");
					break;
				case 2: 
					item.put("title", "About");
					item.put("info", "Show author and release");
					break;
				}
				list.add(item);
			}
		} else {
			for(int i = 0; i < 7; i++) {
				HashMap<String, Object> item=new HashMap<String, Object>();
				item.put("image", R.drawable.item);
				switch(i) {
				case 0: 
					item.put("title", "Calibrate");
					item.put("info", "Calibrate for melsabex TP");
					break;
				case 1: 
					item.put("title", "Normal mode");
					item.put("info", "Show TP pointer location");
					break;
				case 2: 
					item.put("title", "Debug mode");
					item.put("info", "Show melsabex TP raw data");
					break;
				case 3:
					item.put("title", "Internal mode");
					item.put("info", "Show melsabex TP internal data");
					break;
				case 4: 
					item.put("title", "Raster mode");
					item.put("info", "Show melsabex TP raster data");
					break;
				case 5:
					item.put("title", "Bootloader mode");
					item.put("info", "Update melsabex TP firmware");
					break;
				case 6: 
					item.put("title", "About");
					item.put("info", "Show author and release");
					break;
				}
				list.add(item);
			}
		}
	}
	
	/**
	 * Position is the clicked row of the list built by menuTangoC; a position with no case does
	 * nothing.
	 */
	private void itemTangoC(int position) {
		if (mForCustomer == true) {
			switch(position) {
			case 0: runCalibrate();
				break;
			case 1: runBootloader();
				break;
			case 2: runAbout();
				break;
			}
		} else {
			switch(position) {
			case 0: runCalibrate();
				break;
			case 1: runNormal();
				break;
			case 2: runDebug();
				break;
			case 3: runInternal();
				break;
			case 4: runRaster();
				break;
			case 5: runBootloader();
				break;
			case 6: runAbout();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The current timeout is saved for onDestroy before -1 is written. If the setting is
			// missing, the exception skips both the write and the device open below, and mTimeout
			// stays 0.
			mTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
			String dev = "/dev/melsabex_i2c_ts0";
			// A -1 from open means the device node could not be opened; only a message is shown,
			// and startup continues.
			if (JniI2c.open(dev) == -1) {
				new MessageBox(this, false, "Walling", "Open device failed.");
			}
		} catch (Settings.SettingNotFoundException e) {
		}

		String str = this.getIntent().getStringExtra("cmd");
		if (str != null) {
			char cmd = str.charAt(0);
			cmdTangoC(cmd);
		} else {
			setTitle("melsabex-TangoC");
			setContentView(R.layout.touch);
			ArrayList<HashMap<String, Object>> 	list = new ArrayList<HashMap<String, Object>>();
			menuTangoC(list);
			// Maps each item's image, title and info keys, in that order, to the three views of
			// the list row layout.
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.list,
						new String[] { "image", "title", "info" },
						new int[] { R.id.ITEM_IMAGE, R.id.ITEM_TITLE, R.id.ITEM_INFO });
			listView = (ListView) findViewById(R.id.TOOL_LIST);	
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					itemTangoC(position);
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes back the timeout saved in onCreate; close is called only when JniI2c reports the
		// device exists.
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, mTimeout);
		if (JniI2c.exist())
			JniI2c.close();
    }
}
