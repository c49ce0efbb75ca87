package com.melsabex.tangoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

/** Helpers for the tests: the panel's answers, the screens as the app starts them, their output. */
final class Screens {

	/** Points the panel stand-in at a file of these answers; null means no panel. */
	static void panel(byte... answers) throws Exception {
		if (answers == null) {
			System.clearProperty("tangoc.panel");
			return;
		}
		File file = File.createTempFile("panel", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), answers);
		System.setProperty("tangoc.panel", file.getPath());
	}

	/** Panel bytes for 16-bit values, low byte first. */
	static byte[] shorts(int... values) {
		byte[] bytes = new byte[values.length * 2];
		for (int i = 0; i < values.length; i++) {
			bytes[2 * i] = (byte) values[i];
			bytes[2 * i + 1] = (byte) (values[i] >> 8);
		}
		return bytes;
	}

	static byte[] join(byte[]... parts) {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] part : parts)
			all.writeBytes(part);
		return all.toByteArray();
	}

	/** Starts Touch as the launcher does, on a device that has a screen timeout. */
	static ActivityController<Touch> touch(String cmd) {
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Touch.class);
		if (cmd != null)
			intent.putExtra("cmd", cmd);
		return Robolectric.buildActivity(Touch.class, intent).setup();
	}

	/** Starts the activity that the given one asked for, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets the main looper and the app's threads run until done, or for at most millis. */
	static void run(long millis, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !done.getAsBoolean(); Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The drawing view of a SurfaceView screen. */
	static SurfaceView surface(Activity activity) {
		return (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Opens the panel again from its first answer, as Touch does. */
	static void reopen() {
		JniI2c.open("/dev/melsabex_i2c_ts0");
	}

	/** Creates the screen's surface, lets its thread read, then destroys the surface. */
	static SurfaceView read(Activity activity) throws InterruptedException {
		surface(activity, true);
		run(100, () -> false);
		surface(activity, false);
		run(100, () -> false);
		return surface(activity);
	}

	/** Calls the surface callbacks that Robolectric never calls. */
	static void surface(Activity activity, boolean created) {
		SurfaceView view = surface(activity);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			if (created)
				callback.surfaceCreated(view.getHolder());
			else
				callback.surfaceDestroyed(view.getHolder());
		}
	}

	/** Runs a drawing method of a view on a fresh canvas and returns that canvas. */
	static ShadowCanvas draw(Object view, String method) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		try {
			Method m = view.getClass().getDeclaredMethod(method, Canvas.class);
			m.setAccessible(true);
			m.invoke(view, canvas);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return shadowOf(canvas);
	}

	static List<String> texts(ShadowCanvas canvas) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++)
			texts.add(canvas.getDrawnTextEvent(i).text);
		return texts;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Title and message of the latest dialog. */
	static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage();
	}
}
