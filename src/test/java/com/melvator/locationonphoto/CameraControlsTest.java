/*
 * Checks the flash and switch-camera buttons, pinch zoom, tap to focus and how the window and
 * camera follow the orientation setting, all driven on the cameras DeviceStandIn provides. Each
 * test installs the devices, starts a fresh MainActi and then acts through the paths a user
 * reaches: button clicks, onTouchEvent and the orientation listener. The main looper stays paused,
 * so time moves only when idle() advances it, and click locks, countdowns and timed hides are
 * stepped through explicitly. Robolectric keeps camera parameters and the MediaPlayer create
 * listener in static state, so both are reset around every test to keep one test's edits out of
 * the next.
 */
package com.melvator.locationonphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Flash and switch-camera buttons, pinch zoom and tap to focus, orientation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class CameraControlsTest {

	/**
	 * Runs before each test, so flash or zoom values a test sets through params() are gone when
	 * the next test starts.
	 */
	@Before
	public void freshCameraParameters() {
		// ShadowCamera keeps each camera's parameters in a static map across tests
		((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowCamera.class, "cameraParameters")).clear();
	}

	/**
	 * tapToFocus points the create listener at its own list, and clearing it after every test
	 * keeps players created later out of that list.
	 */
	@After
	public void noCreateListener() { ShadowMediaPlayer.setCreateListener(null); }

	/** The parameters camera id will have when the app opens it. */
	static Camera.Parameters params(int id) {
		// The camera is opened only to reach its parameters and is released at once, so the id is
		// free when the activity opens it.
		Camera camera = Camera.open(id);
		Camera.Parameters parameters = camera.getParameters();
		camera.release();
		return parameters;
	}

	/**
	 * Advances the paused main looper by ms and runs every posted task that falls due in that
	 * time; tests use it to get past click locks and to let timed hides run.
	 */
	static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

	/**
	 * Reads back which drawable resource the button's image was created from, so an icon can be
	 * compared with R.drawable ids.
	 */
	static int icon(View button) {
		return shadowOf(((android.widget.ImageButton) button).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Asks the preview's live camera for its parameters, so assertions see what the app set last.
	 */
	static Camera.Parameters camera(MainActi activity) { return activity.cameraPreview.camera.getParameters(); }

	/**
	 * The orientation mode is committed synchronously before the activity starts, so startup reads
	 * it; the tests use 0 to follow the sensor, 1 for landscape and 2 for portrait.
	 */
	static MainActi startInMode(int orientationMode) {
		RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
				.putInt("Orientation_No_Spinner", orientationMode).commit();
		return DeviceStandIn.start();
	}

	/**
	 * facing keeps its default 0, which is CAMERA_FACING_BACK, and the mounting is 90 degrees, as
	 * install() gives camera 0.
	 */
	static Camera.CameraInfo back() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.orientation = 90;
		return back;
	}

	/** Seven equal sensor readings, enough for the listener to settle on a band. */
	static int sensor(MainActi activity, int degrees) {
		// ShadowCamera.setDisplayOrientation overwrites the CameraInfo's orientation: put the back camera's mounting back
		ShadowCamera.addCameraInfo(0, back());
		for (int i = 0; i < 7; i++)
			activity.orientationListener.onOrientationChanged(degrees);
		// The result is the orientation requested after the readings, and it is unchanged when the
		// listener ignored them.
		return activity.getRequestedOrientation();
	}

	/** A touch event with one pointer per (x, y) pair. */
	static void touch(MainActi activity, int action, float... xy) {
		// One pointer per (x, y) pair; integer division drops an odd trailing value.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the pair order, so the second pair is pointer index 1, the index
			// that the POINTER_DOWN and POINTER_UP actions in pinchZoom carry.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The event is built with down time and event time both now, no meta or button state,
		// precision 1 and zero device, edge flags, source and flags. It goes straight to
		// onTouchEvent, not through view dispatch.
		activity.onTouchEvent(MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void flashButtonCyclesModes() {
		// Six modes are offered; "fancy" has no icon of its own, so it is expected to show
		// R.drawable.unkn.
		params(0).set("flash-mode-values", "off,auto,on,torch,red-eye,fancy");
		MainActi activity = DeviceStandIn.start();
		View flash = activity.flashModeButton;
		assertEquals(View.VISIBLE, flash.getVisibility());
		assertEquals(R.drawable.flash_auto, icon(flash));	// the second mode is the default
		assertEquals("auto", camera(activity).getFlashMode());
		// The test waits two seconds after launch before the first click, as every test here does
		// before pressing a button.
		idle(2000);
		// Each accepted click steps to the next mode in list order and wraps: from auto it goes
		// through on, torch, red-eye, fancy and off, and is back at auto after six clicks.
		String[] modes = {"on", "torch", "red-eye", "fancy", "off", "auto"};
		int[] icons = {R.drawable.flash_on, R.drawable.flash_torch, R.drawable.flash_redeye, R.drawable.unkn,
				R.drawable.flash_off, R.drawable.flash_auto};
		for (int i = 0; i < modes.length; i++) {
			flash.performClick();
			assertEquals(icons[i], icon(flash));
			assertEquals(modes[i], camera(activity).getFlashMode());
			flash.performClick();	// debounced
			idle(299);
			flash.performClick();	// debounced
			assertEquals(modes[i], camera(activity).getFlashMode());
			// This brings the gap since the accepted click to 300 ms, the earliest point at which
			// the next pass's click is taken. Clicks at 0 and 299 ms changed nothing.
			idle(1);
		}
		// not while the countdown of a photo runs
		activity.globals.countDownMillis = 3000;
		idle(1000);
		activity.takePictureButton.performClick();
		idle(1000);
		flash.performClick();
		assertEquals("auto", camera(activity).getFlashMode());
		assertEquals(R.drawable.flash_auto, icon(flash));
	}

	@Test
	public void switchButtonCyclesCameras() {
		// With no flash-mode-values the front camera offers no flash modes, so the flash button
		// hides after the switch and falls back to the unknown icon.
		params(1).remove("flash-mode-values");	// the front camera has no flash
		MainActi activity = DeviceStandIn.start();
		// The back camera is kept so the test can check that switching released it.
		Camera back = activity.cameraPreview.camera;
		assertEquals(View.VISIBLE, activity.switchCameraButton.getVisibility());
		idle(2000);
		activity.switchCameraButton.performClick();
		assertEquals(1, activity.globals.cameraId);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(back).isReleased());
		assertTrue(shadowOf(activity.cameraPreview.camera).isPreviewing());
		assertEquals(View.INVISIBLE, activity.flashModeButton.getVisibility());
		assertEquals(R.drawable.unkn, icon(activity.flashModeButton));
		// 999 ms after the accepted click the switch button is still locked, and 1 ms more reaches
		// the 1000 ms at which the next click goes through.
		idle(999);
		activity.switchCameraButton.performClick();	// debounced
		assertEquals(1, activity.globals.cameraId);
		idle(1);
		activity.switchCameraButton.performClick();
		assertEquals(0, activity.globals.cameraId);
		// Back on camera 0, whose parameters this test did not edit, the flash button is visible
		// again and the mode reads on.
		assertEquals(View.VISIBLE, activity.flashModeButton.getVisibility());
		assertEquals(R.drawable.flash_on, icon(activity.flashModeButton));
		assertEquals("on", camera(activity).getFlashMode());
	}

	@Test
	public void withFiveCamerasTheFourTheAppKeepsChoicesForAreOffered() {
		// Only the two standard cameras are installed here, so ids 2 to 4 can be added before the
		// activity counts the cameras; start() would launch the activity too early.
		DeviceStandIn.install();
		for (int id = 2; id < 5; id++)
			ShadowCamera.addCameraInfo(id, back());
		MainActi activity = Robolectric.buildActivity(MainActi.class).setup().get();
		// Switching wraps from 3 to 0, so camera 4 is never reached. The camera spinner in menu
		// row 2 likewise holds four entries.
		for (int id : new int[] {1, 2, 3, 0}) {
			idle(1000);
			activity.switchCameraButton.performClick();
			assertEquals(id, activity.globals.cameraId);
		}
		android.widget.Spinner cameras = MenuTest.spinner(MenuTest.row(MenuTest.openMenu(activity), 2), R.id.Dlg_Camera_ID_Spinner1);
		assertEquals(4, cameras.getCount());
		// The label at position 3 ends in 4, so the spinner numbers cameras from one.
		assertEquals(activity.getString(R.string.Camera_No) + 4, cameras.getItemAtPosition(3));
	}

	@Test
	public void oneCameraWithOneFlashModeHidesBothButtons() {
		DeviceStandIn.install();
		// This drops both installed cameras, so only the single back camera added next remains.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, back());
		params(0).set("flash-mode-values", "off");
		MainActi activity = Robolectric.buildActivity(MainActi.class).setup().get();
		assertEquals(View.INVISIBLE, activity.switchCameraButton.getVisibility());
		assertEquals(View.INVISIBLE, activity.flashModeButton.getVisibility());
		assertEquals("off", camera(activity).getFlashMode());
		idle(2000);
		// The clock is already past the click lock, so the click is accepted, yet with one camera
		// it changes nothing.
		activity.switchCameraButton.performClick();
		assertEquals(0, activity.globals.cameraId);
	}

	@Test
	public void pinchZoom() {
		Camera.Parameters parameters = params(0);
		// Ratios run 100, 110, ..., 1100 for zoom levels 0 to 100, so level z reads (100 +
		// 10z)/100. Level 66 is 760, shown as ⊕7.6x; level 100 is 1100, shown as ⊕11.0x; level 0
		// is ⊕1.0x.
		StringBuilder ratios = new StringBuilder("100");
		for (int i = 1; i <= 100; i++)
			ratios.append(',').append(100 + 10 * i);
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", "100");
		parameters.set("zoom-ratios", ratios.toString());
		parameters.set("zoom", "0");
		MainActi activity = DeviceStandIn.start();
		touch(activity, MotionEvent.ACTION_DOWN, 10, 20);
		// The second finger goes down 10 px to the right of the first at the same height, and its
		// action carries pointer index 1 in the index bits.
		touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 20, 20);
		// {distance between the fingers, zoom level, text, red}: 66 of 100 is white, 67 red; fingers held still keep the zoom
		Object[][] steps = {{665, 66, "⊕7.6x", false}, {665, 66, "⊕7.6x", false}, {670, 67, "⊕7.7x", true}, {6700, 100, "⊕11.0x", true},
				{4523, 67, "⊕7.7x", true}, {4487, 66, "⊕7.6x", false}, {1, 0, "⊕1.0x", false}};
		for (Object[] step : steps) {
			// Only the second finger moves, along x, so the distance between the fingers is
			// exactly step[0]. A distance of 6700 asks for more than max-zoom, and the level is
			// expected to stop at 100.
			touch(activity, MotionEvent.ACTION_MOVE, 10, 20, 10 + (int) step[0], 20);
			assertEquals(step[1], camera(activity).getZoom());
			assertEquals(step[2], activity.zoomText.getText().toString());
			assertEquals((boolean) step[3] ? Color.RED : Color.WHITE, activity.zoomText.getCurrentTextColor());
			assertEquals(View.VISIBLE, activity.zoomText.getVisibility());
		}
		// The second finger lifts first and then the first finger, so the gesture ends without a
		// further move.
		touch(activity, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 11, 20);
		touch(activity, MotionEvent.ACTION_UP, 10, 20);
		assertFalse(activity.focusIndicator.getVisibility() == View.VISIBLE);	// a pinch is no tap
		// Two seconds after the fingers lift, the zoom text is expected to be GONE.
		idle(2000);
		assertEquals(View.GONE, activity.zoomText.getVisibility());
	}

	@Test
	public void tapToFocus() {
		List<MediaPlayer> beeps = new ArrayList<>();
		// Collects every MediaPlayer the app creates; each tap is expected to add one beep, three
		// in all.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(player));
		MainActi activity = DeviceStandIn.start();
		// The tap coordinates are derived from the laid-out preview size, so that size must not be
		// zero.
		int w = activity.cameraPreview.getWidth(), h = activity.cameraPreview.getHeight();
		assertTrue(w > 0 && h > 0);
		// {tap x, y, focus area, metering area}; portrait, back camera: x along the height, y from the right
		Object[][] taps = {{w / 2f, h / 4f, new Rect(-650, -150, -350, 150), new Rect(-725, -225, -275, 225)},
				{(float) w, 0f, new Rect(-1000, -1000, -700, -700), new Rect(-1000, -1000, -550, -550)},
				{0f, (float) h, new Rect(850, 850, 1000, 1000), new Rect(775, 775, 1000, 1000)}};
		// First tap worked through: y = h/4 maps to -500 on the -1000..1000 area axis and x = w/2
		// maps to 0. The focus area spans 300 around that centre (-650..-350, -150..150) and the
		// metering area spans 450 (-725..-275, -225..225). For the corner taps the areas are
		// expected within -1000..1000.
		for (Object[] tap : taps) {
			float x = (float) tap[0], y = (float) tap[1];
			touch(activity, MotionEvent.ACTION_DOWN, x, y);
			touch(activity, MotionEvent.ACTION_UP, x, y);
			assertEquals(View.VISIBLE, activity.focusIndicator.getVisibility());
			// The indicator's top-left is expected 24 dp, scaled by screenDensity, above and to
			// the left of the tap.
			assertEquals(x - 24 * activity.globals.screenDensity, activity.focusIndicator.getX(), 0.01);
			assertEquals(y - 24 * activity.globals.screenDensity, activity.focusIndicator.getY(), 0.01);
			assertTrue(beeps.get(beeps.size() - 1).isPlaying());
			Camera.Parameters parameters = camera(activity);
			assertEquals("auto", parameters.getFocusMode());
			assertEquals(tap[2], parameters.getFocusAreas().get(0).rect);
			assertEquals(tap[3], parameters.getMeteringAreas().get(0).rect);
			// Each tap sets focus mode auto and asks the camera for an autofocus run.
			assertTrue(shadowOf(activity.cameraPreview.camera).hasRequestedAutoFocus());
			// After two seconds the indicator is hidden again, before the next tap.
			idle(2000);
			assertEquals(View.INVISIBLE, activity.focusIndicator.getVisibility());
		}
		assertEquals(3, beeps.size());
	}

	@Test
	public void sensorModeFollowsTheBands() {
		// Mode 0 follows the sensor. The request made before any reading is kept as the baseline
		// that out-of-band readings must leave alone.
		MainActi activity = startInMode(0);
		int portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		int reversePortrait = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		int reverseLandscape = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		int start = activity.getRequestedOrientation();
		// {sensor degrees, requested orientation}: bands 341..19, 71..109, 161..199, 251..289
		int[][] steps = {{20, start}, {340, start}, {341, portrait}, {70, portrait}, {110, portrait},
				{71, reverseLandscape}, {19, portrait}, {109, reverseLandscape}, {160, reverseLandscape},
				{200, reverseLandscape}, {161, reversePortrait}, {250, reversePortrait}, {290, reversePortrait},
				{251, landscape}, {199, reversePortrait}, {289, landscape},
				{71, landscape},	// no direct half turn
				{-1, landscape}};
		// A reading inside a band switches to that band's orientation. Readings between bands,
		// such as 70, 110 or 160, keep the last one, and so does -1, the listener's unknown value.
		for (int[] step : steps)
			assertEquals("reading " + step[0], step[1], sensor(activity, step[0]));
		// Landscape was settled last, so the window is at 90, and the back camera mounted at 90
		// gets display orientation (90 - 90 + 360) % 360 = 0.
		assertEquals(90, activity.cameraPreview.windowOrientation);
		assertEquals(0, shadowOf(activity.cameraPreview.camera).getDisplayOrientation());
	}

	@Test
	public void sensorModeSwitchesCameraBeforeAnyReading() {
		MainActi activity = startInMode(0);
		idle(2000);
		activity.switchCameraButton.performClick();
		assertEquals(1, activity.globals.cameraId);
		// the front camera (mounted at 270) in the natural orientation
		assertEquals(90, shadowOf(activity.cameraPreview.camera).getDisplayOrientation());
		// The picture rotation of the front camera in the natural orientation is its mounting,
		// 270, while its display orientation above is (360 - 270) % 360 = 90.
		assertEquals(270, camera(activity).getInt("rotation"));
	}

	@Test
	public void sensorIgnoredWhileMenuOpenOrPhotoPending() {
		MainActi activity = startInMode(0);
		int start = activity.getRequestedOrientation();
		idle(2000);
		// While the menu is open a reading of 0 leaves the request unchanged; 100 ms after the
		// menu is cancelled, the same reading applies.
		activity.settingsButton.performClick();	// settings menu
		assertTrue(activity.mainDialog.isShowing());
		assertEquals(start, sensor(activity, 0));
		activity.mainDialog.cancel();
		idle(100);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, sensor(activity, 0));

		idle(2000);
		// In the standard preview mode the shutter opens the photo dialog. While it shows, 270 is
		// ignored; after Cancel, 270 falls in band 251..289 and turns the window to landscape.
		activity.takePictureButton.performClick();
		idle(500);
		Dialog photo = ShadowDialog.getLatestDialog();
		assertTrue(photo.isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, sensor(activity, 270));
		photo.findViewById(R.id.Dlg_ButtonCancel1).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, sensor(activity, 270));
	}

	@Test
	public void sensorFollowedAgainAfterAQuickPhoto() {
		MainActi activity = startInMode(0);
		// previewMode 2 is the quick mode chosen in MenuTest's row 1: the photo is saved with no
		// dialog, so nothing holds the sensor back afterwards.
		activity.globals.previewMode = 2;
		idle(2000);
		activity.takePictureButton.performClick();
		idle(500);
		assertTrue(new File(activity.globals.lastPhotoPath).isFile());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, sensor(activity, 0));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, sensor(activity, 270));
	}

	@Test
	public void fixedModesLockTheWindow() {
		// Mode 1 requests landscape. With the window at 90 the back camera's display orientation
		// is 0, and a reading of 0 is ignored.
		MainActi activity = startInMode(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(90, activity.cameraPreview.windowOrientation);
		assertEquals(0, shadowOf(activity.cameraPreview.camera).getDisplayOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, sensor(activity, 0));

		// Mode 2 requests portrait: the window is at 0 and the display orientation is (90 - 0) %
		// 360 = 90.
		activity = startInMode(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(0, activity.cameraPreview.windowOrientation);
		assertEquals(90, shadowOf(activity.cameraPreview.camera).getDisplayOrientation());

		// a device whose natural orientation is landscape
		RuntimeEnvironment.setQualifiers("+land");
		// +land makes the natural orientation landscape, so a portrait request puts the window at
		// 270 and the back camera's display orientation at (90 - 270 + 360) % 360 = 180.
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		activity = startInMode(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(270, activity.cameraPreview.windowOrientation);
		assertEquals(180, shadowOf(activity.cameraPreview.camera).getDisplayOrientation());
		// The live activity is switched to sensor mode. On this landscape-natural device a reading
		// of 0 maps to landscape and 270 maps to reverse portrait.
		activity.globals.orientationMode = 0;
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, sensor(activity, 0));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, sensor(activity, 270));
	}
}
