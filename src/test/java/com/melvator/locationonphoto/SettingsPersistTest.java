/*
 * Checks that MainActi writes its GlobalVariable settings to the UserDefault preferences when
 * paused, reads them back on a later launch, fills defaults on a fresh install and migrates legacy
 * keys once. Every launch calls DeviceStandIn.install and then runs a full Robolectric setup. The
 * globals object outlives the activity, so a test must overwrite its fields before relaunching to
 * prove the values come from storage. Robolectric gives each test a new application, so each test
 * starts from empty preferences unless it seeds them first.
 */
package com.melvator.locationonphoto;

import static org.junit.Assert.*;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** savePreferences on pause, loadPreferences on the next launch, defaults and one-time migrations. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class SettingsPersistTest {

	/**
	 * Opens the same file name and mode the app uses, so the test sees exactly what the activity
	 * committed.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
	}

	static ActivityController<MainActi> launch() {
		DeviceStandIn.install();
		return Robolectric.buildActivity(MainActi.class).setup();
	}

	/**
	 * Pause is the step that saves; stop and destroy finish the lifecycle so the next launch
	 * builds a new activity.
	 */
	static void close(ActivityController<MainActi> controller) {
		controller.pause().stop().destroy();
	}

	@Test
	public void pauseSavesAndNextLaunchReadsBack() {
		ActivityController<MainActi> first = launch();
		GlobalVariable g = first.get().globals;
		g.commentEnabled1 = false;
		g.commentEnabled2 = false;
		for (int i = 0; i < 10; i++)
			g.comments[i] = "note " + i;
		g.showLatitude = g.showLongitude = g.showAltitude = g.showAccuracy = g.timeEnabled = false;
		g.lastPhotoPath = "/sdcard/DCIM/NoteCam/202401/20240101_120000.jpg";
		g.cameraId = 1;
		g.flashModeIndexes = new int[] {0, 2, -1, -1};
		// The preferences are checked right after pause, before stop and destroy, which shows the
		// save happens at pause.
		first.pause();
		SharedPreferences p = prefs();
		assertEquals("note 9", p.getString("Comment9", null));
		assertFalse(p.getBoolean("Comment_CheckBox2", true) || p.getBoolean("Accuracy_CheckBox1", true) || p.getBoolean("SaveTime_CheckBox1", true));
		assertEquals(1, p.getInt("Camera_ID_Spinner1", 0));
		// Flash choices are stored per camera: index 1 of flashModeIndexes holds 2, and that value
		// goes under the key suffixed cid1.
		assertEquals(2, p.getInt("Camera_SupportedFlashModes_Spinner1_cid1", 0));
		first.stop().destroy();
		// what the app holds in memory is gone; the next launch reads the stored settings
		g.commentEnabled1 = g.commentEnabled2 = g.showLatitude = g.showLongitude = g.showAltitude = g.showAccuracy = g.timeEnabled = true;
		g.comments = new String[11];
		g.lastPhotoPath = null;
		g.cameraId = 0;
		g.flashModeIndexes = new int[4];
		MainActi second = launch().get();
		// The new activity shares the very same globals object, which is why the fields had to be
		// reset by hand.
		assertSame(g, second.globals);
		assertFalse(g.commentEnabled1 || g.commentEnabled2 || g.showLatitude || g.showLongitude || g.showAltitude || g.showAccuracy || g.timeEnabled);
		assertEquals("note 0", g.comments[0]);
		assertEquals("note 9", g.comments[9]);
		assertEquals("/sdcard/DCIM/NoteCam/202401/20240101_120000.jpg", g.lastPhotoPath);
		assertEquals(1, g.cameraId);
		assertEquals(1, g.flashModeIndexes[1]); // stored 2, clamped to 1 on load
		assertEquals(0, g.flashModeIndexes[0]);
	}

	@Test
	public void freshInstallDefaults() {
		MainActi activity = launch().get();
		GlobalVariable g = activity.globals;
		assertEquals(0, g.previewMode);
		assertTrue(g.commentEnabled1 && g.commentEnabled2 && g.showLatitude && g.showLongitude && g.showAltitude && g.showAccuracy
				&& g.timeEnabled && g.pictureSound && g.uploadOrientationRotationBug);
		assertNull(g.comments[0]);
		assertEquals(4, g.dateFormatIndex); // en-US
		assertFalse(g.saveOriginal || g.txtFilePerPhoto || g.txtFilePerDay || g.txtFilePerMonth || g.csvFilePerPhoto
				|| g.csvFilePerDay || g.csvFilePerMonth || g.orientationRotationBug || g.keepCountDown);
		assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/NoteCam", g.storageDirectory);
		assertEquals(0, g.centerMark);
		assertEquals(0, g.cameraId);
		assertEquals(2, g.orientationMode);
		assertArrayEquals(new int[] {0, 10, 0, 0, 5, 4, 5, 5, 0}, new int[] {g.textColor, g.textTransparency, g.textStyle, g.fontFamily,
				g.textSize, g.backgroundColor, g.backgroundTransparency, g.backgroundWidth, g.backgroundHeight});
		assertEquals(0, g.textOnCameraPreview);
		assertEquals("NoPhotoYet", g.lastPhotoPath);
		assertEquals(12, g.displayFontSize);
		assertEquals(activity.getResources().getDisplayMetrics().density, g.screenDensity, 0f);
		assertEquals(0, g.distanceUnit + g.coordinateFormat + g.countDownMillis);
		int heap = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The limit is derived from the device's memory class: a class of 20 would give (int) ((20
		// - 15) * 174762.67) = 873813.
		assertEquals((int) ((heap - 15) * 174762.67), g.pictureProposedLimit);
		// the computed defaults that are stored so they run once
		SharedPreferences p = prefs();
		// Reading with a fallback of -1 proves each key was actually written, since none of the
		// expected values is -1.
		assertEquals(0, p.getInt("CentralPoint_Spinner1", -1));
		assertEquals(0, p.getInt("Text_CameraPreview", -1));
		assertEquals(g.pictureProposedLimit, p.getInt("Picture_Proposed_Limit", -1));
		assertEquals(40, p.getInt("InstallSDKVersion", -1));
	}

	@Test
	public void oneTimeMigrationsAndConsumedFlags() {
		// With this brand and no stored value, the first launch turns orientationRotationBug on
		// and stores it.
		ShadowBuild.setBrand("samsung");
		// Seeds the legacy keys that the migrations read; commit writes synchronously, so the
		// launch below already sees them.
		prefs().edit().putInt("PreviewMode", 1).putBoolean("QuickTakePicture_CheckBox1", true)
				.putBoolean("TxtFile_CheckBox1", true).putBoolean("TxtFile_CheckBox2", true)
				.putBoolean("CentralPoint_CheckBox1", true).putBoolean("Text_UsingFontOnScreen", true)
				.putString("Comment", "old note").putInt("Camera_SupportedFlashModes_Spinner1_cid0", 3)
				.putInt("CountDownTimer", 5000).commit();
		ActivityController<MainActi> first = launch();
		GlobalVariable g = first.get().globals;
		// PreviewMode 1 with QuickTakePicture_CheckBox1 set yields 2; once that flag is consumed,
		// the next launch gives the stored 1.
		assertEquals(2, g.previewMode);
		// TxtFile_CheckBox1 and TxtFile_CheckBox2 turn on per-photo and per-month text files for
		// this launch only, because their keys are then written false.
		assertTrue(g.txtFilePerPhoto && g.txtFilePerMonth);
		// CentralPoint_CheckBox1 maps to centerMark 4, which is stored under CentralPoint_Spinner1
		// and survives the flag being cleared later.
		assertEquals(4, g.centerMark);
		assertEquals(1, g.textOnCameraPreview);
		assertEquals("old note", g.comments[0]);
		// The stored flash index 3 for camera 0 is clamped to 1.
		assertEquals(1, g.flashModeIndexes[0]);
		// The stored 5000 ms countdown is dropped unless KeepCountDownStatus is true, as the
		// second launch shows.
		assertEquals(0, g.countDownMillis);
		assertTrue(g.orientationRotationBug);
		SharedPreferences p = prefs();
		assertFalse(p.getBoolean("QuickTakePicture_CheckBox1", true) || p.getBoolean("TxtFile_CheckBox1", true)
				|| p.getBoolean("TxtFile_CheckBox2", true));
		assertEquals(4, p.getInt("CentralPoint_Spinner1", -1));
		assertEquals(1, p.getInt("Text_CameraPreview", -1));
		assertTrue(p.getBoolean("Orientation_RotationBug_CheckBox", false));
		close(first);
		// the next launch: the flags are consumed, the migrated values stay although the old keys change
		p.edit().putBoolean("CentralPoint_CheckBox1", false).putBoolean("Text_UsingFontOnScreen", false)
				.putBoolean("Orientation_RotationBug_CheckBox", false).putBoolean("KeepCountDownStatus", true).commit();
		launch();
		assertEquals(1, g.previewMode);
		assertFalse(g.txtFilePerPhoto || g.txtFilePerMonth || g.orientationRotationBug);
		assertEquals(4, g.centerMark);
		assertEquals(1, g.textOnCameraPreview);
		assertEquals(5000, g.countDownMillis);
	}

	@Test
	public void dateFormatDefaultFollowsCountryThenLanguage() {
		// Each pair is a locale qualifier and its expected index; ko-rUS gives 4 like English in
		// the US, so the country is decisive before the language.
		String[][] cases = {{"ko-rUS", "4"}, {"en-rBZ", "4"}, {"en-rTW", "3"}, {"zh-rSG", "3"}, {"de-rDE", "5"}};
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers("+" + c[0]);
			ActivityController<MainActi> controller = launch();
			assertEquals(c[0], Integer.parseInt(c[1]), controller.get().globals.dateFormatIndex);
			close(controller);
		}
		// A stored index overrides the locale rule: de-rDE, which alone gives 5, is still in
		// effect here.
		prefs().edit().putInt("SaveTime_Format_Spinner1", 7).commit();
		assertEquals(7, launch().get().globals.dateFormatIndex);
	}
}
