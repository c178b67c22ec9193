package com.melvator.locationonphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class PhotoTest {

	static void shoot(MainActi activity) {
		SystemClock.setCurrentTimeMillis(SystemClock.currentThreadTimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity.takePictureButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static File[] photos(MainActi activity) {
		File root = new File(activity.globals.storageDirectory);
		java.util.List<File> all = new java.util.ArrayList<>();
		java.util.ArrayDeque<File> todo = new java.util.ArrayDeque<>();
		todo.add(root);
		while (!todo.isEmpty()) {
			File[] files = todo.pop().listFiles();
			if (files == null) continue;
			for (File f : files) { if (f.isDirectory()) todo.add(f); else all.add(f); }
		}
		return all.toArray(new File[0]);
	}

	@Test
	public void standardModeOkWritesStampedPhoto() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		MainActi activity = DeviceStandIn.start();
		DeviceStandIn.fix(45.25, 10.25, 120);
		DeviceStandIn.fix(45.25, 10.25, 120);
		shoot(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.Dlg_ButtonOK1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (File f : photos(activity)) System.out.println("FILE " + f + " " + f.length());
		ExifInterface exif = new ExifInterface(activity.globals.lastPhotoPath);
		System.out.println("EXIF " + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
	}
}
