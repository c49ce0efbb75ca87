package com.melsabex.tangoc;

import static com.melsabex.tangoc.Screens.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CalibrateTest {

	private static String result(Calibrate calibrate) throws Exception {
		run(10000, () -> text(calibrate, R.id.CALI_MSG).matches("(?s).*Calibrate (successfully|failed).*"));
		return text(calibrate, R.id.CALI_MSG);
	}

	@Test
	public void calibratesAfterTheCountdown() throws Exception {
		panel(new byte[0]);
		Touch touch = touch(null).get();
		((ListView) touch.findViewById(R.id.TOOL_LIST)).performItemClick(null, 0, 0);
		Calibrate calibrate = follow(touch);
		assertEquals("Please don't touch screen.\nCountdown 0 s\nCalibrate start.\nCalibrate successfully.", result(calibrate));
		assertEquals(30, ((ProgressBar) calibrate.findViewById(R.id.CALI_PROGRESS)).getProgress());
	}

	@Test
	public void comingBackLetsTheTimelineRunOn() throws Exception {
		panel(new byte[0]);
		touch(null);
		ActivityController<Calibrate> controller = Robolectric.buildActivity(Calibrate.class).setup();
		controller.pause().stop().restart().resume();
		assertTrue(result(controller.get()).endsWith("Calibrate start.\nCalibrate successfully."));
	}

	@Test
	public void aWriteThePanelDoesNotTakeFails() throws Exception {
		panel(new byte[0]);
		Calibrate calibrate = follow(touch("c").get());
		JniI2c.close();
		assertTrue(result(calibrate).endsWith("Calibrate start.\nCalibrate failed.-1"));
	}

	@Test
	public void withoutPanelWarnsAndOkFinishes() throws Exception {
		panel(null);
		touch(null);
		Calibrate calibrate = Robolectric.buildActivity(Calibrate.class).setup().get();
		assertEquals("Warning / Open device failed.", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(100, () -> false);
		assertTrue(calibrate.isFinishing());
	}
}
