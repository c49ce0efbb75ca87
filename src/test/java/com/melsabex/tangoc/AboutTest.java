package com.melsabex.tangoc;

import static com.melsabex.tangoc.Screens.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void showsTheVersionBytesOfThePanel() throws Exception {
		panel(new byte[] { 1, 2, 0x0a, (byte) 0xff, 0x12, 0x34 });
		Touch touch = touch(null).get();
		((ListView) touch.findViewById(R.id.TOOL_LIST)).performItemClick(null, 2, 2);
		About about = follow(touch);
		String text = text(about, R.id.MSG_ABOUT);
		assertTrue(text, text.contains("Bootloader Version: 1 2 a ff \nFirmware Version: 12 34 \n"));
		assertTrue(text, text.startsWith("System requirement: Android 2.1 or later\n"));
	}

	@Test
	public void withoutPanelBothVersionsAreUnknown() throws Exception {
		panel(null);
		touch(null);
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertTrue(text(about, R.id.MSG_ABOUT).contains("Bootloader Version: unknown\nFirmware Version: unknown\n"));
	}
}
