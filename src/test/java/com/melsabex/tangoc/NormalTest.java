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

	@Test
	public void aNewSurfaceDrawsAgainAndASixthFingerIsLeftOut() throws Exception {
		panel(new byte[0]);
		Normal normal = follow(touch("n").get());
		SurfaceView view = surface(normal);
		surface(normal, true);
		surface(normal, false);
		surface(normal, true);
		try {
			MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[6];
			MotionEvent.PointerCoords[] xys = new MotionEvent.PointerCoords[6];
			for (int i = 0; i < 6; i++) {
				ids[i] = new MotionEvent.PointerProperties();
				ids[i].id = i;
				xys[i] = new MotionEvent.PointerCoords();
				xys[i].x = 10 * i;
			}
			view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 6, ids, xys, 0, 0, 1, 1, 0, 0, 0, 0));
			assertEquals(Arrays.asList("X1:     0Y1:     0X2:    10Y2:     0X3:    20Y3:     0X4:    30Y4:     0X5:    40Y5:     0"),
					texts(draw(view, "drawTextShaft")));
		} finally {
			surface(normal, false);
		}
	}
}
