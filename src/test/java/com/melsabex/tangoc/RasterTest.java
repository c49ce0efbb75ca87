package com.melsabex.tangoc;

import static com.melsabex.tangoc.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class RasterTest {

	/** XN = YN = 2: rows (100, -50) and (0, 15), whose dots have radius 7.2, 0.2, 0 and 0.4. */
	private static final byte[] FRAME = join(new byte[] { 2, 2 }, shorts(100, -50, 0, 15));

	private static float[] radii(Raster raster) throws Exception {
		ShadowCanvas canvas = draw(read(raster), "drawRaster");
		float[] radii = new float[canvas.getCirclePaintHistoryCount()];
		for (int i = 0; i < radii.length; i++)
			radii[i] = canvas.getDrawnCircle(i).radius;
		return radii;
	}

	@Test
	public void drawsTheFrameAsAGridOfDots() throws Exception {
		panel(FRAME);
		Raster raster = follow(touch("r").get());
		assertArrayEquals(new float[] { 7.2f, 0.2f, 0f, 0.4f }, radii(raster), 0.01f);
	}

	@Test
	public void aNewSurfaceReadsAgain() throws Exception {
		panel(FRAME);
		touch(null);
		Raster raster = Robolectric.buildActivity(Raster.class).setup().get();
		radii(raster);
		panel(join(new byte[] { 2, 2 }, shorts(0, 15, 100, -50)));
		reopen();
		assertArrayEquals(new float[] { 0f, 0.4f, 7.2f, 0.2f }, radii(raster), 0.01f);
	}

	@Test
	public void directionsReverseRowsColumnsOrBoth() throws Exception {
		panel(FRAME);
		touch(null);
		float[][] expected = { { 0f, 0.4f, 7.2f, 0.2f }, { 0.2f, 7.2f, 0.4f, 0f }, { 0.4f, 0f, 0.2f, 7.2f } };
		for (int which = 1; which <= 3; which++) {
			reopen();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Raster.class).putExtra("which", which);
			assertArrayEquals(expected[which - 1], radii(Robolectric.buildActivity(Raster.class, intent).setup().get()), 0.01f);
		}
	}

	@Test
	public void colourFollowsTheValueBeyondTen() throws Exception {
		panel(new byte[0]);
		touch(null);
		Raster.RasterView view = (Raster.RasterView) surface(Robolectric.buildActivity(Raster.class).setup().get());
		assertEquals(Color.BLACK, view.getColor(10));
		assertEquals(Color.BLACK, view.getColor(-10));
		assertEquals(Color.argb(0xFF, 8, 1, 0), view.getColor(20));
		assertEquals(Color.argb(0xFF, 0, 1, 7), view.getColor(-30));
		assertEquals(Color.argb(0xFF, 0xFF, 0xFF, 0), view.getColor(300));
	}

	@Test
	public void badScanLinesOrNoPanelWarn() throws Exception {
		panel(new byte[] { 0, 2, 2, 49, 0, 0 });
		touch(null);
		surface(Robolectric.buildActivity(Raster.class).setup().get(), true);
		assertEquals("Warning / Read scan lines error.", dialog());

		panel(null);
		reopen();
		surface(Robolectric.buildActivity(Raster.class).setup().get(), true);
		assertEquals("Warning / Open device fail.", dialog());
	}
}
