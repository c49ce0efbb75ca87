package com.melsabex.tangoc;

import static com.melsabex.tangoc.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {

	@Test
	public void menuOpensThePanelListsThreeJobsAndRestoresTheTimeout() throws Exception {
		panel(new byte[0]);
		ActivityController<Touch> controller = touch(null);
		Touch touch = controller.get();
		assertEquals(-1, Settings.System.getInt(touch.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertTrue(JniI2c.exist());
		assertNull(dialog());

		ListView list = (ListView) touch.findViewById(R.id.TOOL_LIST);
		String[] titles = { "Calibrate", "Bootloader mode", "About" };
		assertEquals(titles.length, list.getCount());
		for (int i = 0; i < titles.length; i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ITEM_TITLE);
			assertEquals(titles[i], title.getText().toString());
		}
		list.performItemClick(null, 0, 0);
		assertEquals(Calibrate.class.getName(), shadowOf(touch).getNextStartedActivity().getComponent().getClassName());

		controller.destroy();
		assertEquals(30000, Settings.System.getInt(touch.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertFalse(JniI2c.exist());
	}

	@Test
	public void failedOpenShowsWalling() throws Exception {
		panel(null);
		touch(null);
		assertEquals("Walling / Open device failed.", dialog());
	}

	@Test
	public void typedCommandsStartTheirScreenAndFinish() throws Exception {
		panel(new byte[0]);
		String[][] jobs = { { "c", "Calibrate" }, { "n", "Normal" }, { "d", "Debug" }, { "i", "Debug" },
				{ "r", "Raster" }, { "a", "About" } };
		for (String[] job : jobs) {
			Touch touch = touch(job[0]).get();
			Intent started = shadowOf(touch).getNextStartedActivity();
			assertEquals(job[0], "com.melsabex.tangoc." + job[1], started.getComponent().getClassName());
			assertTrue(touch.isFinishing());
			if (job[0].equals("d") || job[0].equals("i"))
				assertEquals(job[0].equals("d") ? 3 : 4, started.getIntExtra("mode", 0));
		}

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Touch.class)
				.putExtra("cmd", "b").putExtra("pix", "/tmp/fw.pix");
		Touch boot = org.robolectric.Robolectric.buildActivity(Touch.class, intent).setup().get();
		assertEquals("/tmp/fw.pix", shadowOf(boot).getNextStartedActivity().getStringExtra("fname"));
		assertTrue(boot.isFinishing());

		Touch bare = touch("b").get();
		assertNull(shadowOf(bare).getNextStartedActivity());
		assertTrue(bare.isFinishing());
	}

	@Test
	public void unknownLetterDoesNothing() throws Exception {
		panel(new byte[0]);
		Touch touch = touch("x").get();
		assertNull(shadowOf(touch).getNextStartedActivity());
		assertFalse(touch.isFinishing());
		assertNull(touch.findViewById(R.id.TOOL_LIST));
	}
}
