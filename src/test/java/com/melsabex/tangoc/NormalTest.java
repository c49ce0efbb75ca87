package com.melsabex.tangoc;

import static com.melsabex.tangoc.Screens.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NormalTest {

	@Test
	public void showsTheLastPointOfEachTrack() throws Exception {
		panel(new byte[0]);
		Normal normal = follow(touch("n").get());
		SurfaceView view = surface(normal);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 123, 45, 0));
		surface(normal, true);
		try {
			assertEquals(Arrays.asList("X1:   123Y1:    45"), texts(draw(view, "drawTextShaft")));
		} finally {
			surface(normal, false);
		}
	}
}
