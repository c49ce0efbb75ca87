package com.melsabex.tangoc;

import static com.melsabex.tangoc.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

	@Test
	public void directionStartsDebugOrRasterWithThePickedDirection() throws Exception {
		panel(new byte[0]);
		Touch touch = touch(null).get();
		int[] modes = { JniI2c.DEBUG_MODE, JniI2c.INTERNAL_MODE, JniI2c.RASTER_MODE };
		for (int mode : modes) {
			new MessageBox(touch, mode);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Direction", shadowOf(dialog).getTitle());
			assertEquals("3> -X +Y", dialog.getListView().getItemAtPosition(2));
			shadowOf(dialog).clickOnItem(2);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			run(100, () -> false);

			Intent started = shadowOf(touch).getNextStartedActivity();
			assertEquals(2, started.getIntExtra("which", -1));
			if (mode == JniI2c.RASTER_MODE) {
				assertEquals(Raster.class.getName(), started.getComponent().getClassName());
				assertFalse(started.hasExtra("mode"));
			} else {
				assertEquals(Debug.class.getName(), started.getComponent().getClassName());
				assertEquals(mode, started.getIntExtra("mode", -1));
			}
		}
	}
}
