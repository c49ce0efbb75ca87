/*
 * Stand-in launcher: on a device Android's launcher (or "am start -n com.melsabex.tangoc/.Touch")
 * starts the app; here Robolectric is the host and this plays the launcher's part. It is no test:
 * it asserts nothing, it only starts Touch and prints what each screen shows. Run it with
 *   mvn -q test -Dtest=Launcher [-Dcmd=a] [-Dpix=FILE] [-Dtangoc.panel=FILE] [-Dseconds=6]
 */
package com.melsabex.tangoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	private AlertDialog mShown = null;

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A device has a screen timeout; Touch saves it and opens the panel only when it is there.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		Intent intent = new Intent(context, Touch.class);
		if (System.getProperty("cmd") != null)
			intent.putExtra("cmd", System.getProperty("cmd"));
		if (System.getProperty("pix") != null)
			intent.putExtra("pix", System.getProperty("pix"));
		long millis = (long) (Double.parseDouble(System.getProperty("seconds", "6")) * 1000);

		List<ActivityController<? extends Activity>> started = new ArrayList<>();
		while (intent != null) {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			started.add(controller);
			Activity activity = controller.get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			SurfaceView surface = findSurface(activity.getWindow().getDecorView());
			if (surface != null)
				for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
					callback.surfaceCreated(surface.getHolder());
			for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (surface != null)
				for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
					callback.surfaceDestroyed(surface.getHolder());
			shadowOf(Looper.getMainLooper()).idle();
			show(activity);
			intent = shadowOf(activity).getNextStartedActivity();
		}
		// Touch closes the panel when it is destroyed, so every screen ends together.
		for (int i = started.size() - 1; i >= 0; i--)
			started.get(i).destroy();
	}

	private void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.findViewById(android.R.id.content));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog != mShown) {
			mShown = dialog;
			System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			for (int i = 0; dialog.getListView() != null && i < dialog.getListView().getCount(); i++)
				System.out.println("[item] " + dialog.getListView().getItemAtPosition(i));
		}
	}

	private void print(View view) {
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				List<String> texts = new ArrayList<>();
				collect(list.getAdapter().getView(i, null, list), texts);
				System.out.println("[row] " + String.join(" | ", texts));
			}
		} else if (view instanceof TextView) {
			if (((TextView) view).getText().length() > 0)
				System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}

	private void collect(View view, List<String> texts) {
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	private SurfaceView findSurface(View view) {
		if (view instanceof SurfaceView)
			return (SurfaceView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
