/*
 * Drives MainActi through the permission checks and requests, the location listeners, the camera
 * screen, the exit and rating dialogs and the ad calls, all on Robolectric shadows. Launch helpers
 * call DeviceStandIn.install before building the activity, optionally denying permissions first.
 * Permission answers are delivered between a pause and a resume, and dialog buttons are clicked
 * with the main looper drained before asserting. Timed behaviour such as the screen-on timeout and
 * the click debounce is reached by advancing the paused main looper's clock, and System.exit is
 * trapped by a temporary SecurityManager so a test can read its status.
 */
package com.melvator.locationonphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.services.banners.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

/** Start and permissions, the camera screen, exit, and ads through the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class StartTest {

	/**
	 * Camera and both location permissions form the set the start sequence asks for, in this
	 * order.
	 */
	static final String CAMERA = Manifest.permission.CAMERA, FINE = Manifest.permission.ACCESS_FINE_LOCATION,
			COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

	/**
	 * Robolectric's paused looper runs nothing on its own; idleFor advances the clock and runs
	 * every task due within d.
	 */
	static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	static ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The device with the given permissions not (yet) granted; the app launched on it. */
	static ActivityController<MainActi> launchWithout(String... denied) {
		DeviceStandIn.install();
		// The denial is set after install and before the build, so the activity's first permission
		// check during setup already sees the permission missing.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(denied);
		return Robolectric.buildActivity(MainActi.class).setup();
	}

	/** The answer to a permission request, delivered as Android does: the request's screen paused the app. */
	static MainActi answer(ActivityController<MainActi> controller, int code, String[] permissions, int... results) {
		// Pausing first matches the real order, so the resume afterwards runs onResume with the
		// answer already handled.
		controller.pause();
		controller.get().onRequestPermissionsResult(code, permissions, results);
		controller.resume();
		return controller.get();
	}

	static AlertDialog shownAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static void press(AlertDialog dialog, int which) {
		// Idling after the click runs the work the click posted, such as the dialog dismissal,
		// before the caller asserts.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the action with System.exit trapped; returns the status asked for, or null. */
	static Integer exitStatus(Runnable action) {
		// A one-element array lets the anonymous manager record the status from inside checkExit.
		Integer[] status = {null};
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other check passes, so installing this manager and later restoring the
			// previous one are not refused.
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkPermission(Permission perm, Object context) {}
			@Override public void checkExit(int code) {
				status[0] = code;
				// Throwing keeps the JVM from exiting and unwinds out of the action.
				throw new SecurityException("System.exit(" + code + ") trapped");
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			// Once an exit was asked for, the runtime exception is expected, since the trap itself
			// throws one; without an exit it is a real failure and is rethrown.
			if (status[0] == null) throw e;
		} finally {
			// Restored in finally, so a failing action does not leave exits trapped for later
			// tests.
			System.setSecurityManager(before);
		}
		return status[0];
	}

	// Granted start
	@Test
	public void grantedStartListensToBothProvidersLoadsSettingsAndShowsCameraScreen() {
		MainActi activity = DeviceStandIn.start();
		assertTrue(activity.permissionsGranted);
		assertTrue(locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).get(0) instanceof LocationUpdateListener);
		// One listener object serves both the GPS and the network provider.
		assertSame(locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).get(0),
				locations().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).get(0));
		// loadPreferences ran: its one-time values are stored
		assertEquals(BuildConfig.VERSION_CODE, activity.getSharedPreferences("UserDefault", 0).getInt("InstallSDKVersion", -1));
		assertTrue(activity.globals.storageDirectory.endsWith("/DCIM/NoteCam"));
		assertNotNull(activity.camera);
		assertTrue(activity.takePictureButton.isShown());
		// a fix reaches the overlay through the registered listener
		DeviceStandIn.fix(45.25, 10.25, 120);
		// The location arrives through the listener registered above, not by a direct call on the
		// activity.
		assertEquals(45.25, activity.previewOverlay.lastLocation.getLatitude(), 1e-9);
	}

	// The app listens only while it is shown; a fix handed to the activity itself reaches the overlay too
	@Test
	public void pauseStopsLocationUpdatesAndResumeRestartsThem() {
		DeviceStandIn.install();
		ActivityController<MainActi> controller = Robolectric.buildActivity(MainActi.class).setup();
		controller.pause();
		// Pause removes every listener; resume registers exactly one per provider again, not a
		// second copy.
		assertTrue(locations().getLocationUpdateListeners().isEmpty());
		controller.resume();
		assertEquals(1, locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, locations().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		DeviceStandIn.fix(45.25, 10.25, 120);
		assertEquals(45.25, controller.get().previewOverlay.lastLocation.getLatitude(), 1e-9);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		controller.get().onLocationChanged(fix);
		// The overlay keeps the very Location passed in, not a copy.
		assertSame(fix, controller.get().previewOverlay.currentLocation);
	}

	// Rationale dialog, its button requests with code 124
	@Test
	public void rationaleDialogListsReasonsAndItsButtonRequestsTheMissingPermissions() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Only CAMERA and FINE report a rationale, so the message joins their two reasons with a
		// comma and COARSE adds no text of its own.
		shadowOf(pm).setShouldShowRequestPermissionRationale(CAMERA, true);
		shadowOf(pm).setShouldShowRequestPermissionRationale(FINE, true);
		MainActi activity = launchWithout(CAMERA, FINE, COARSE).get();
		AlertDialog dialog = shownAlert();
		assertEquals(string(R.string.Msg_Permission_Declare) + string(R.string.Msg_Permission_Camera) + ", "
				+ string(R.string.Msg_Permission_GPS), shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		// Nothing is requested until the dialog's button is pressed.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertFalse(activity.permissionsGranted);
		assertNull(activity.camera);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(124, request.requestCode);
		// All three missing permissions go in one request, COARSE included although it had no
		// rationale.
		assertEquals(Arrays.asList(CAMERA, FINE, COARSE), Arrays.asList(request.requestedPermissions));
	}

	// No rationale, direct request
	@Test
	public void withoutRationaleTheMissingPermissionIsRequestedDirectly() {
		MainActi activity = launchWithout(FINE).get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(124, request.requestCode);
		assertEquals(Arrays.asList(FINE), Arrays.asList(request.requestedPermissions));
		// No location listener is registered while fine location is still missing.
		assertTrue(locations().getLocationUpdateListeners().isEmpty());
	}

	// Granted answer continues the app
	@Test
	public void grantedAnswerStartsLocationUpdatesAndSettings() {
		ActivityController<MainActi> controller = launchWithout(CAMERA, FINE, COARSE);
		String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
		// Granting in the shadow first lets the resume inside answer see the permissions; new
		// int[n] is all zeros, and 0 is PERMISSION_GRANTED.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		MainActi activity = answer(controller, 124, asked, new int[asked.length]);
		assertTrue(activity.permissionsGranted);
		assertEquals(1, locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, locations().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertEquals(BuildConfig.VERSION_CODE, activity.getSharedPreferences("UserDefault", 0).getInt("InstallSDKVersion", -1));
		assertTrue(activity.takePictureButton.isShown());
	}

	// Denied answer, the dialog's Close ends the app
	@Test
	public void deniedAnswerShowsDeniedDialogWhoseCloseEndsTheApp() {
		MainActi activity = answer(launchWithout(CAMERA, FINE, COARSE), 124, new String[] {CAMERA, FINE, COARSE},
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
		assertFalse(activity.permissionsGranted);
		assertTrue(locations().getLocationUpdateListeners().isEmpty());
		AlertDialog dialog = shownAlert();
		assertEquals(string(R.string.Msg_Permission_Denied_Title), shadowOf(dialog).getTitle().toString());
		assertEquals(string(R.string.Msg_Permission_Denied_Description), shadowOf(dialog).getMessage().toString());
		assertEquals(string(R.string.Submit_Close), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		// Close ends the process with exit status 0.
		assertEquals(Integer.valueOf(0), exitStatus(() -> press(dialog, DialogInterface.BUTTON_POSITIVE)));
	}

	// Other request codes go to super; absent permissions count as granted; empty arrays continue
	@Test
	public void permissionAnswerRules() {
		ActivityController<MainActi> controller = launchWithout(CAMERA);
		// With code 7 the start does not continue: there is no grant flag and no camera.
		assertFalse(answer(controller, 7, new String[] {CAMERA}, PackageManager.PERMISSION_GRANTED).permissionsGranted);
		assertNull(controller.get().camera);
		// With code 124 a granted result reaches the camera screen even though the shadow still
		// denies CAMERA, so the answer's results are what count.
		assertTrue(answer(controller, 124, new String[] {CAMERA}, PackageManager.PERMISSION_GRANTED).takePictureButton.isShown());
		assertTrue(answer(launchWithout(CAMERA), 124, new String[0]).takePictureButton.isShown());
		// None of these answers brought up the denied dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// The camera screen
	@Test
	public void cameraScreenShowsControlsAndBannerAndKeepsScreenOnTenMinutes() {
		MainActi activity = DeviceStandIn.start();
		for (View v : new View[] {activity.exitButton, activity.settingsButton, activity.switchCameraButton, activity.flashModeButton,
				activity.takePictureButton, activity.thumbnailButton, activity.zoomText, activity.countdownText, activity.previewOverlay})
			assertTrue(v.isShown());
		assertTrue(activity.focusIndicator.isAttachedToWindow());
		assertEquals(View.INVISIBLE, activity.focusIndicator.getVisibility());
		// The content's first child stacks the camera frame at index 0 and the banner at index 1.
		ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(activity.frameContent, screen.getChildAt(0));
		assertSame(activity.cameraPreview, activity.frameContent.getChildAt(0));
		View banner = screen.getChildAt(1);
		assertTrue(banner instanceof BannerView);
		// The banner has its own height and sits at or below the frame's bottom edge, so it does
		// not cover the preview.
		assertTrue(banner.getHeight() > 0 && banner.getTop() >= activity.frameContent.getBottom() && activity.frameContent.getHeight() > 0);
		// With both providers left on the status is 0; the next test shows -1 when both are off.
		assertEquals(0, activity.globals.locationStatus);
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The flag still holds 5 s before the ten-minute mark and is gone 5 s after it, so the
		// screen stays on for about ten minutes from launch.
		idle(Duration.ofMinutes(10).minusSeconds(5));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		idle(Duration.ofSeconds(10));
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// locationStatus follows the providers at each resume
	@Test
	public void bothProvidersOffGiveStatusMinusOneAndAHint() {
		DeviceStandIn.install();
		locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ActivityController<MainActi> controller = Robolectric.buildActivity(MainActi.class).setup();
		assertEquals(-1, controller.get().globals.locationStatus);
		// With both providers off the app shows the GPS_Unopen1 hint, yet it still registers its
		// GPS listener.
		assertEquals(string(R.string.GPS_Unopen1), ShadowToast.getTextOfLatestToast());
		assertEquals(1, locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The network provider being on by itself is enough for status 0.
		controller.pause().resume();
		assertEquals(0, controller.get().globals.locationStatus);
	}

	// Exit button or Back asks for a rating; Rate marks rated and opens the store; then Back ends
	@Test
	public void exitAsksForRatingRateOpensStoreAndThenExitFinishes() {
		MainActi activity = DeviceStandIn.start();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog byBack = shownAlert();
		assertEquals(string(R.string.Rate_Title), shadowOf(byBack).getTitle().toString());
		// Cancelling dismisses without rating, so the exit button raises a new dialog instance.
		byBack.cancel();
		activity.exitButton.performClick();
		AlertDialog rate = shownAlert();
		assertNotSame(byBack, rate);
		assertFalse(activity.isFinishing());
		press(rate, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.getSharedPreferences("UserDefault", 0).getBoolean("rated", false));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.melvator.locationonphoto", store.getDataString());
		assertFalse(activity.isFinishing());
		// Once rated is stored, Back finishes at once instead of asking again.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// resetIsFinishing clears the shadow's finishing flag so the exit button can be checked
		// the same way.
		shadowOf(activity).resetIsFinishing();
		activity.exitButton.performClick();
		assertTrue(activity.isFinishing());
		// No new dialog appeared: the latest alert is still the Rate dialog.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
	}

	// Close saves the settings and ends the process, but not within 1000 ms of a click
	@Test
	public void rateCloseSavesSettingsAndEndsTheProcessOutsideTheDebounce() {
		MainActi activity = DeviceStandIn.start();
		idle(Duration.ofSeconds(2));
		activity.switchCameraButton.performClick();
		assertEquals(1, activity.globals.cameraId);
		activity.exitButton.performClick();
		// This Close comes less than 1000 ms after the switch click, so it neither exits nor
		// saves; the exit click itself still opened the dialog.
		assertNull(exitStatus(() -> press(shownAlert(), DialogInterface.BUTTON_NEGATIVE)));
		assertFalse(activity.getSharedPreferences("UserDefault", 0).contains("Camera_ID_Spinner1"));
		idle(Duration.ofSeconds(2));
		activity.exitButton.performClick();
		assertEquals(Integer.valueOf(0), exitStatus(() -> press(shownAlert(), DialogInterface.BUTTON_NEGATIVE)));
		// The later Close saves before exiting, so the camera switched to 1 is stored.
		assertEquals(1, activity.getSharedPreferences("UserDefault", 0).getInt("Camera_ID_Spinner1", -1));
		assertEquals(string(R.string.Close_APP), ShadowToast.getTextOfLatestToast());
	}

	// The settings button and the photo dialog's OK / Cancel show ads and go on working
	@Test
	public void adCallsDoNotBreakSettingsButtonOrPhotoDialog() {
		MainActi activity = DeviceStandIn.start();
		DeviceStandIn.fix(45.25, 10.25, 120);
		DeviceStandIn.fix(45.25, 10.25, 120);
		idle(Duration.ofSeconds(2));
		activity.settingsButton.performClick();
		// The settings button opens mainDialog and sets menuOpen; cancelling and then draining the
		// looper clears the flag again.
		assertTrue(activity.menuDialogController.menuOpen && activity.mainDialog.isShowing());
		activity.mainDialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.menuDialogController.menuOpen);
		// Cancel and then OK are each tried after a fresh shutter click, two seconds after the
		// previous click.
		for (int button : new int[] {R.id.Dlg_ButtonCancel1, R.id.Dlg_ButtonOK1}) {
			idle(Duration.ofSeconds(2));
			activity.takePictureButton.performClick();
			// The photo settings dialog has to appear within 500 ms of looper time after the
			// shutter click.
			idle(Duration.ofMillis(500));
			Dialog photo = ShadowDialog.getLatestDialog();
			assertSame(activity.photoSettingsDialog, photo);
			assertTrue(photo.isShowing());
			photo.findViewById(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(photo.isShowing());
		}
		// After both runs a file exists at lastPhotoPath, so taking the picture completed despite
		// the ad calls.
		assertTrue(new java.io.File(activity.globals.lastPhotoPath).isFile());
	}
}
