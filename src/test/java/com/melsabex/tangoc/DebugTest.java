package com.melsabex.tangoc;

import static com.melsabex.tangoc.Screens.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.SurfaceView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {

	/** XN = YN = 3: a frame of five values, two for X, two for Y and one unused. */
	private static final byte[] FRAME = join(new byte[] { 3, 3 }, shorts(1, -2, 3, -4, 99));

	private static Debug debug(int which) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Debug.class)
				.putExtra("which", which).putExtra("mode", JniI2c.DEBUG_MODE);
		return Robolectric.buildActivity(Debug.class, intent).setup().get();
	}

	@Test
	public void debugAndInternalModesShowTheScanLines() throws Exception {
		String[][] modes = { { "d", "melsabex-Debug" }, { "i", "melsabex-Intenal" } };
		for (String[] mode : modes) {
			panel(FRAME);
			Debug debug = follow(touch(mode[0]).get());
			assertEquals(mode[1], debug.getTitle());
			SurfaceView view = read(debug);
			assertEquals(Arrays.asList("X:     1   -2", "Y:     3   -4"), texts(draw(view, "drawText")));
			assertEquals(Arrays.asList("XN=3", "YN=3"), texts(draw(view, "drawXYN")));
		}
	}

	@Test
	public void directionsReverseYXOrBoth() throws Exception {
		panel(FRAME);
		touch(null);
		String[][] expected = { { "X:     1   -2", "Y:    -4    3" }, { "X:    -2    1", "Y:     3   -4" },
				{ "X:    -2    1", "Y:    -4    3" } };
		for (int which = 1; which <= 3; which++) {
			reopen();
			SurfaceView view = read(debug(which));
			assertEquals(Arrays.asList(expected[which - 1]), texts(draw(view, "drawText")));
		}
	}

	@Test
	public void scanLinesAreRetriedThenRejected() throws Exception {
		panel(join(new byte[] { 0, 3, 3, 3 }, shorts(5, 6, 7, 8, 0)));
		touch(null);
		SurfaceView view = read(debug(0));
		assertEquals(Arrays.asList("X:     5    6", "Y:     7    8"), texts(draw(view, "drawText")));

		panel(new byte[] { 0, 3, 49, 3, 3, 0, 3, 3 });
		reopen();
		Debug debug = debug(0);
		surface(debug, true);
		assertEquals("Warning / Read scan lines error.", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(100, () -> false);
		assertTrue(debug.isFinishing());

		panel(null);
		reopen();
		surface(debug(0), true);
		assertEquals("Warning / Open device failed.", dialog());
	}

	@Test
	public void aNewSurfaceReadsAgain() throws Exception {
		panel(FRAME);
		touch(null);
		Debug debug = debug(0);
		read(debug);
		panel(join(new byte[] { 3, 3 }, shorts(5, 6, 7, 8, 0)));
		reopen();
		assertEquals(Arrays.asList("X:     5    6", "Y:     7    8"), texts(draw(read(debug), "drawText")));
	}

	@Test
	public void aPressOnTheDiagonalLeaves() throws Exception {
		panel(join(new byte[] { 3, 3 }, shorts(0, 0, 0, 0, 0), shorts(30, 30, 30, 30, 0)));
		Debug debug = follow(touch("d").get());
		surface(debug, true);
		run(2000, debug::isFinishing);
		assertTrue(debug.isFinishing());
	}
}
