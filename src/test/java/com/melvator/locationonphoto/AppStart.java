/*
 * Runs one Robolectric test. It starts MainActi through DeviceStandIn, passes it a position, and
 * draws the decor view into an ARGB_8888 bitmap. It then writes that bitmap as a PNG and prints
 * the camera, preview mode and storage globals.
 */
package com.melvator.locationonphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example: launches MainActi as Android would, on the device stand-in, and writes a
 * picture of the camera screen to target/camera-screen.png. The picture shows the real pixels in
 * Robolectric's NATIVE graphics mode, which the README's command picks where Robolectric has it
 * (x86-64).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActi activity = DeviceStandIn.start();
		// Runs before the screen is drawn, so the picture shows the state after this call.
		DeviceStandIn.fix(45.25, 10.25, 120);
		View screen = activity.getWindow().getDecorView();
		// Uses the decor view's laid out size; a width or height of zero would make createBitmap
		// throw IllegalArgumentException.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/camera-screen.png");
		// The target directory must already exist, or FileOutputStream throws
		// FileNotFoundException. try with resources closes the stream even if compress fails.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so quality 100 does not change the output.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getClass().getName() + " with " + activity.getApplication().getClass().getSimpleName()
				+ ": camera " + activity.globals.cameraId + " of " + activity.globals.cameraCount
				+ ", preview mode " + activity.globals.previewMode
				+ ", photos in " + activity.globals.storageDirectory
				+ "; camera screen " + screen.getWidth() + "x" + screen.getHeight() + " written to " + file.getAbsolutePath());
	}
}
