/*
 * Drives LocationOverlayView.run() frame by frame on a recording canvas. It checks the texts,
 * colours and box sizes drawn for a fix, while waiting, with GPS off and for a stale fix. It also
 * checks the geoid lookup that turns altitude into elevation. frames() swaps in a surface holder
 * whose getSurface() counts frames down and clears running, so run() returns after a set number of
 * frames and the last Frame holds what was drawn. geoid() and node() compare the overlay's
 * interpolated heights with values read directly from the raw grid.
 */
package com.melvator.locationonphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** The live overlay: what one frame of LocationOverlayView.run() draws, and the geoid lookup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class OverlayTest {

	/** A 480x800 canvas that records the texts and boxes drawn on it. */
	static final class Frame extends Canvas {
		/**
		 * Texts and their paint colours are kept in parallel lists, index for index; boxes and
		 * their colours are kept the same way.
		 */
		final List<String> texts = new ArrayList<>();
		final List<Integer> textColors = new ArrayList<>();
		final List<float[]> boxes = new ArrayList<>();
		final List<Integer> boxColors = new ArrayList<>();

		Frame() { super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)); }

		/**
		 * Records instead of drawing, so a frame's content can be compared as a list of strings in
		 * draw order.
		 */
		@Override public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			textColors.add(paint.getColor());
		}

		@Override public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			boxes.add(new float[] {left, top, right, bottom});
			boxColors.add(paint.getColor());
		}

		/**
		 * Returns the colour of the first drawing of that text. For a text never drawn, indexOf
		 * gives -1 and get throws.
		 */
		int color(String text) { return textColors.get(texts.indexOf(text)); }
	}

	/**
	 * Runs the overlay's drawing loop for the given number of frames on a holder whose surface is
	 * valid and whose canvas records; the holder ends the loop after the last frame. Returns the last frame.
	 */
	static Frame frames(LocationOverlayView overlay, int count) {
		// One-element arrays let the anonymous holder below change values that this method reads
		// afterwards.
		Frame[] last = new Frame[1];
		int[] left = {count};
		Surface surface = new Surface() { @Override public boolean isValid() { return true; } };
		ReflectionHelpers.setField(overlay, "surfaceHolder", new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override public Surface getSurface() {
				// Each call counts one frame. When the count reaches zero, running is cleared, so
				// the loop stops after this frame; with a count of 1, the first call already
				// clears it.
				overlay.running = --left[0] > 0;
				return surface;
			}
			// A new Frame is made for each lock, so the returned one holds only the last frame's
			// drawing.
			@Override public Canvas lockCanvas() { return last[0] = new Frame(); }
			@Override public void unlockCanvasAndPost(Canvas canvas) {}
		});
		// Set after the holder is swapped in; left false, run() would draw no frame.
		overlay.running = true;
		overlay.run();
		return last[0];
	}

	static Frame frame(MainActi activity) { return frames(activity.previewOverlay, 1); }

	static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(120);
		return location;
	}

	/** Geoid height the overlay looks up for the given place (the lookup runs once per overlay, so it is re-armed). */
	static float geoid(LocationOverlayView overlay, double latitude, double longitude) {
		// Resetting to -9999 re-arms the lookup, so setLocation() computes the height for the new
		// place.
		overlay.geoidHeight = -9999;
		overlay.setLocation(at(latitude, longitude));
		return overlay.geoidHeight;
	}

	/**
	 * Loaded once and shared by every test in this class.
	 */
	static byte[] table;

	/** The EGM96 value in metres at grid row (0 = 90 N) and column (0 = 0 E), read straight from res/raw/elev. */
	static double node(int row, int column) throws Exception {
		if (table == null)
			table = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.elev).readAllBytes();
		// The grid has 1440 columns per row and two bytes per node. Row 179, column 41 starts at
		// byte (179 × 1440 + 41) × 2 = 515602.
		int i = (row * 1440 + column) * 2;
		// The two bytes form a big-endian signed 16-bit value. Masking the low byte keeps it from
		// sign-extending, and dividing by 100 gives metres.
		return (short) ((table[i] << 8) | (table[i + 1] & 0xff)) / 100.0;
	}

	@Test
	public void overlayShowsFixInChosenFormatAndUnits() {
		MainActi activity = DeviceStandIn.start();
		DeviceStandIn.fix(45.25, 10.25, 120);
		// the first fix only records the location: plain altitude, no geoid yet
		assertTrue(frame(activity).texts.contains("Alt: 120.0m"));
		Location fix = DeviceStandIn.fix(45.25, 10.25, 120);
		// The second fix runs the lookup, which gives 40.59 m at 45.25 N 10.25 E.
		assertEquals(40.59, activity.previewOverlay.geoidHeight, 0.01);
		Frame frame = frame(activity);
		String time = new SimpleDateFormat("HH:mm:ss").format(fix.getTime());
		// With a geoid height, the Alt line becomes Elev: 120 − 40.59 = 79.41 m. The time is the
		// fix time in HH:mm:ss.
		assertEquals(List.of("Lat: 45.25", "Lon: 10.25", "Elev: 79.41m", "Acc: 5.0m", "Time: " + time), frame.texts);
		assertEquals(Color.BLACK, frame.color("Lat: 45.25"));
		// The default box spans x 8 to 143, and from 82 px to 8 px above the bottom of the 800 px
		// canvas.
		assertArrayEquals(new float[] {8, 800 - 82, 8 + 135, 800 - 8}, frame.boxes.get(0), 0.01f);
		// OR-ing in full alpha compares only the colour, whatever the box's transparency.
		assertEquals(Color.WHITE, frame.boxColors.get(0) | 0xFF000000);

		activity.globals.distanceUnit = 1;
		activity.globals.coordinateFormat = 1;
		// The geoid height stays 40.59 m because the lookup runs once per overlay, so 79.41 m ×
		// 3.28084 ≈ 260.53 ft and 5.0 m ≈ 16.4 ft. The minutes are 0.8568 × 60 = 51.408′ and
		// 0.2153 × 60 = 12.918′.
		DeviceStandIn.fix(-33.8568, 151.2153, 120);
		frame = frame(activity);
		assertEquals(List.of("Lat: -33°51.408′", "Lon: 151°12.918′", "Elev: 260.53ft", "Acc: 16.4ft"), frame.texts.subList(0, 4));
		activity.globals.coordinateFormat = 2;
		DeviceStandIn.fix(-0.5, 151.2153, 120);
		// 0.918′ is 55.08″, shown as 55″. -0.5 gives -0°30′0″, with the sign on the zero degrees.
		assertEquals(List.of("Lat: -0°30′0″", "Lon: 151°12′55″"), frame(activity).texts.subList(0, 2));
		activity.globals.coordinateFormat = 0;
		// Changing the format needs no new fix; the next frame redraws the stored one.
		assertEquals("Lat: -0.5", frame(activity).texts.get(0));
	}

	@Test
	public void waitingGpsOffAndStaleFix() {
		MainActi activity = DeviceStandIn.start();
		Frame frame = frame(activity);
		// Before any fix only the waiting line is drawn, in red, in a 200 px wide box.
		assertEquals(List.of("Waiting for location…"), frame.texts);
		assertEquals(Color.RED, frame.color("Waiting for location…"));
		assertEquals(8 + 200, frame.boxes.get(0)[2], 0.01f);

		// the same fix time frame after frame: the red * comes after more than 100 frames
		DeviceStandIn.fix(45.25, 10.25, 120);
		assertFalse(frames(activity.previewOverlay, 101).texts.contains("*"));
		// The overlay's frame count carries over between calls, so this single frame after the 101
		// shows the mark.
		frame = frame(activity);
		assertEquals(Color.RED, frame.color("*"));
		DeviceStandIn.fix(45.25, 10.25, 120);	// a new fix starts the count again
		assertFalse(frames(activity.previewOverlay, 101).texts.contains("*"));

		// style 2 hides the box and the fix
		activity.globals.textOnCameraPreview = 2;
		// The style change reaches the drawing through updatePaints().
		activity.previewOverlay.updatePaints();
		frame = frame(activity);
		assertEquals(List.of(), frame.texts);
		assertEquals(List.of(), frame.boxes);

		// both providers off: "GPS off", shown by style 2 as well
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Committed before the new start, so the new activity starts in style 2.
		activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putInt("Text_CameraPreview", 2).commit();
		MainActi off = DeviceStandIn.start();
		// A fresh start with both providers off sets locationStatus to -1.
		assertEquals(-1, off.globals.locationStatus);
		assertEquals(List.of("GPS off"), frame(off).texts);
		off.globals.textOnCameraPreview = 0;
		off.previewOverlay.updatePaints();
		assertEquals(List.of("GPS off"), frame(off).texts);
		// In style 0 the same message is drawn inside one box.
		assertEquals(1, frame(off).boxes.size());
	}

	@Test
	public void style1UsesThePhotoLook() {
		MainActi activity = DeviceStandIn.start();
		DeviceStandIn.fix(45.25, 10.25, 120);
		activity.globals.textOnCameraPreview = 1;
		activity.globals.textColor = 5;			// red
		activity.globals.textSize = 10;			// scale 0.5
		activity.globals.backgroundColor = 13;	// blue
		activity.globals.backgroundTransparency = 10;
		activity.globals.backgroundWidth = 5;	// width factor 1
		activity.previewOverlay.updatePaints();
		Frame frame = frame(activity);
		assertEquals(Color.RED, frame.color("Lat: 45.25"));
		assertEquals(Color.BLUE, (int) frame.boxColors.get(0));
		// With scale 0.5 the box is 67.5 px wide, half the default 135, and 33 px high instead of
		// 74.
		assertArrayEquals(new float[] {8, 800 - 41, 8 + 67.5f, 800 - 8}, frame.boxes.get(0), 0.01f);
	}

	@Test
	public void geoidLookupInterpolatesTheGrid() throws Exception {
		MainActi activity = DeviceStandIn.start();
		LocationOverlayView overlay = activity.previewOverlay;
		DeviceStandIn.fix(10, 10, 120);
		// 17.16 m at 0 N 0 E, the grid's first column.
		assertEquals(17.16, geoid(overlay, 0, 0), 0.01);
		// A place exactly on a node returns that node's value. In the next check the four weights
		// are 0.4 × 0.8 = 0.32, 0.4 × 0.2 = 0.08, 0.6 × 0.8 = 0.48 and 0.6 × 0.2 = 0.12, which sum
		// to 1.
		assertEquals(node(179, 41), geoid(overlay, 45.25, 10.25), 1e-4);
		// 45.1 N 10.3 E: row 179 (45.25 N), column 41 (10.25 E); 0.6 of a cell south, 0.2 east
		assertEquals(0.32 * node(179, 41) + 0.08 * node(179, 42) + 0.48 * node(180, 41) + 0.12 * node(180, 42),
				geoid(overlay, 45.1, 10.3), 1e-3);
		// from 359.75 E the east neighbour is column 0; west longitudes count from 360
		double wrap = 0.24 * node(240, 1439) + 0.36 * node(240, 0) + 0.16 * node(241, 1439) + 0.24 * node(241, 0);
		assertEquals(wrap, geoid(overlay, 29.9, 359.9), 1e-3);
		// -0.1 plus 360 is 359.9, so both longitudes must give the same value.
		assertEquals(wrap, geoid(overlay, 29.9, -0.1), 1e-3);
		// the poles: row 0 and the last row, 720
		assertEquals(node(0, 40), geoid(overlay, 90, 10), 1e-3);
		assertEquals(node(720, 41), geoid(overlay, -90, 10.25), 1e-3);
		// out of range: no table value, plain altitude
		for (double[] place : new double[][] {{91, 0}, {-91, 0}, {0, 360}, {0, -361}}) {
			// For these four places only "below -200" is asserted. The overlay then falls back to
			// the plain altitude as its third line.
			assertTrue(geoid(overlay, place[0], place[1]) < -200);
			assertEquals("Alt: 120.0m", frame(activity).texts.get(2));
		}
	}
}
