package com.melsabex.tangoc;

import static com.melsabex.tangoc.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BootloaderTest {

	/** A firmware line: "$", the command byte and 142 data bytes, all in hex. */
	private static String line(String command) {
		return "$" + command + "5A".repeat(142);
	}

	private static File pix(File dir, String... lines) throws Exception {
		dir.mkdirs();
		File file = new File(dir, "fw.pix");
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	/** Downloads the file with the panel opened afresh; returns the screen once it is done or warns. */
	private static Bootloader download(File file) throws Exception {
		reopen();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Bootloader.class);
		if (file != null)
			intent.putExtra("fname", file.getPath());
		Bootloader boot = Robolectric.buildActivity(Bootloader.class, intent).setup().get();
		run(10000, () -> text(boot, R.id.BOOTLOADER_MSG).contains("Download") || dialog() != null);
		return boot;
	}

	@Test
	public void downloadsTheChosenFileThenCalibrates() throws Exception {
		File file = pix(Environment.getExternalStorageDirectory(), line("03"), line("02"));
		panel(new byte[8]);
		Touch touch = touch(null).get();
		((ListView) touch.findViewById(R.id.TOOL_LIST)).performItemClick(null, 1, 1);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Options", shadowOf(options).getTitle());
		assertEquals(file.getPath(), options.getListView().getItemAtPosition(0));
		options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(100, () -> false);

		Bootloader boot = follow(touch);
		run(10000, () -> text(boot, R.id.BOOTLOADER_MSG).contains("Download"));
		assertEquals("Download successfully.", text(boot, R.id.BOOTLOADER_MSG));
		assertEquals(Calibrate.class.getName(), shadowOf(boot).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBadOrShortCheckReplyFailsTheDownload() throws Exception {
		File file = pix(RuntimeEnvironment.getApplication().getCacheDir(), line("00"), line("02"));
		panel(new byte[] { 0, 0, 1, 0 });
		touch(null);
		Bootloader boot = download(file);
		assertEquals(line("02") + "\nCheck Data Error: 0 0 1 0 \nDownload failed. line:2\n", text(boot, R.id.BOOTLOADER_MSG));
		assertNull(shadowOf(boot).getNextStartedActivity());

		panel(new byte[] { 0, 0 });
		assertTrue(text(download(file), R.id.BOOTLOADER_MSG).contains("\nRead Check Error.2\nDownload failed. line:2\n"));
	}

	@Test
	public void delaysAndNotesCountAsLinesAndAShortWriteFails() throws Exception {
		File file = pix(RuntimeEnvironment.getApplication().getCacheDir(), "!delay", "note", line("01"), "$02AB");
		panel(new byte[0]);
		touch(null);
		Bootloader boot = download(file);
		assertEquals("$02AB\nWrite Data Error.\nDownload failed. line:4\n", text(boot, R.id.BOOTLOADER_MSG));
	}

	@Test
	public void comingBackDuringADownloadGoesOn() throws Exception {
		File file = pix(RuntimeEnvironment.getApplication().getCacheDir(), line("02"), "!delay", "!delay", "!delay");
		panel(new byte[4]);
		touch(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Bootloader.class).putExtra("fname", file.getPath());
		ActivityController<Bootloader> controller = Robolectric.buildActivity(Bootloader.class, intent).setup();
		Bootloader boot = controller.get();
		run(5000, () -> ((ProgressBar) boot.findViewById(R.id.BOOTLOADER_PROGRESS)).getProgress() > 0);
		controller.pause().stop().restart().resume();
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof Bootloader.MyThread).count());
		run(10000, () -> text(boot, R.id.BOOTLOADER_MSG).contains("Download"));
		assertEquals("Download successfully.", text(boot, R.id.BOOTLOADER_MSG));
	}

	@Test
	public void withoutFileOrPanelWarns() throws Exception {
		panel(new byte[0]);
		touch(null);
		download(null);
		assertEquals("Warning / Updated files can't for empty.", dialog());

		panel(null);
		download(pix(RuntimeEnvironment.getApplication().getCacheDir(), line("02")));
		assertEquals("Warning / Open device failed.", dialog());
	}
}
