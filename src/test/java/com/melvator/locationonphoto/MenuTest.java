/*
 * Works through the settings menu end to end. openMenu presses the settings button, row taps a
 * list row and returns the dialog it opened, and small helpers tick boxes, pick spinner entries
 * and press dialog buttons. Every step idles the main looper, so dialog listeners have run before
 * results are read from app.globals, the UserDefault preferences or the camera's parameters. Each
 * test then checks the effect outside the menu: the preview, the requested orientation, the next
 * photo, a restart, or a report sent to a loopback HTTP server.
 */
package com.melvator.locationonphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** The settings menu and its nine rows, worked through the app's own buttons and dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class MenuTest {

	static void idle() {
		// Runs everything on the main looper that is already due, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the settings button (past the 1000 ms click debounce) and returns the menu. */
	static Dialog openMenu(MainActi app) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		app.settingsButton.performClick();
		idle();
		// The menu is taken from the controller's field rather than the latest dialog, so it is
		// still the menu after sub-dialogs have opened.
		return app.menuDialogController.dialog;
	}

	/** Presses the shutter button (past the click debounce). */
	static void shoot(MainActi app) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		app.takePictureButton.performClick();
		// Half a second lets the photo be taken and its dialog, if any, be shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static ListView rows(Dialog menu) {
		// The menu's content view holds the ListView as its first child, and the nine rows are the
		// items of its adapter.
		return (ListView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Taps a menu row and returns the dialog it opens. */
	static Dialog row(Dialog menu, int position) {
		ListView list = rows(menu);
		// The row view comes from the adapter, so the item click reaches the list's listener with
		// that position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each row must open a dialog of its own on top of the menu.
		assertNotSame(menu, dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static void press(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
		// Meant only for buttons that close their dialog, such as OK or Cancel; a button that
		// leaves the dialog open fails here.
		assertFalse(dialog.isShowing());
	}

	static boolean checked(Dialog dialog, int id) {
		return ((CompoundButton) dialog.findViewById(id)).isChecked();
	}

	static void check(Dialog dialog, int id, boolean on) {
		((CompoundButton) dialog.findViewById(id)).setChecked(on);
	}

	static Spinner spinner(Dialog dialog, int id) {
		return (Spinner) dialog.findViewById(id);
	}

	static void select(Dialog dialog, int id, int position) {
		// setSelection followed by idle lets the spinner's selection listener run; some rows act
		// on that at once, such as the camera switch and the sample redraw.
		spinner(dialog, id).setSelection(position);
		idle();
	}

	static SharedPreferences prefs(MainActi app) {
		// The same UserDefault file that startInMode writes; 0 is MODE_PRIVATE.
		return app.getSharedPreferences("UserDefault", 0);
	}

	static String pictureSize(MainActi app) {
		// The raw "picture-size" value, in the form WIDTHxHEIGHT.
		return app.cameraPreview.camera.getParameters().get("picture-size");
	}

	@Test
	public void menuStopsPreviewIgnoresKeysAndBackResumesWithOrientation() {
		MainActi app = DeviceStandIn.start();
		// The orientation mode loaded at startup is 2, portrait.
		assertEquals(2, app.globals.orientationMode);
		Dialog menu = openMenu(app);
		assertTrue(menu.isShowing());
		// Nine rows, reached by positions 0 to 8 in the tests below.
		assertEquals(9, rows(menu).getAdapter().getCount());
		assertTrue(app.menuDialogController.menuOpen);
		// Opening the menu stops the camera preview.
		assertFalse(shadowOf(app.cameraPreview.camera).isPreviewing());

		// A volume key would take a photo; with the menu open it is passed on unhandled.
		assertFalse(app.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(app.takePictureButton.isClickable());

		// The orientation changes while the menu is open (as row 5 sets it); Back re-applies it.
		app.globals.orientationMode = 1;
		// Back closes the menu, clears menuOpen, restarts the preview and requests the orientation
		// of the current mode, now landscape. The volume key is then handled again.
		menu.onBackPressed();
		idle();
		assertFalse(menu.isShowing());
		assertFalse(app.menuDialogController.menuOpen);
		assertTrue(shadowOf(app.cameraPreview.camera).isPreviewing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void fieldsRowOpensOnCurrentValuesOkStoresCancelKeeps() {
		MainActi app = DeviceStandIn.start();
		Dialog menu = openMenu(app);
		Dialog fields = row(menu, 0);
		// The LatLon box drives both showLatitude and showLongitude, as the two stored keys below
		// show.
		assertTrue(checked(fields, R.id.Dlg_LatLon_CheckBox));
		assertTrue(checked(fields, R.id.Dlg_Altitude_CheckBox));
		assertEquals(0, spinner(fields, R.id.Dlg_CentralPoint_Spinner).getSelectedItemPosition());
		// The size spinner opens on the index kept per camera in pictureSizeIndex; for camera 0 at
		// start that is 320x240.
		assertEquals(app.globals.pictureSizeIndex[0], spinner(fields, R.id.Dlg_PictureSize_Spinner).getSelectedItemPosition());
		assertEquals("320x240", pictureSize(app));

		check(fields, R.id.Dlg_LatLon_CheckBox, false);
		check(fields, R.id.Dlg_SaveTime_CheckBox, false);
		select(fields, R.id.Dlg_CentralPoint_Spinner, 2);
		// Size position 2 is 800x600. The choice is stored under a key suffixed with the camera
		// id, cid0 here.
		select(fields, R.id.Dlg_PictureSize_Spinner, 2);
		press(fields, R.id.Dlg_ButtonOK);
		GlobalVariable g = app.globals;
		assertFalse(g.showLatitude);
		assertFalse(g.showLongitude);
		assertFalse(g.timeEnabled);
		assertTrue(g.showAltitude);
		assertEquals(2, g.centerMark);
		assertEquals("800x600", pictureSize(app));
		SharedPreferences p = prefs(app);
		assertFalse(p.getBoolean("Latitude_CheckBox1", true));
		assertFalse(p.getBoolean("Longitude_CheckBox1", true));
		assertFalse(p.getBoolean("SaveTime_CheckBox1", true));
		assertEquals(2, p.getInt("CentralPoint_Spinner1", -1));
		// Each ticked or cleared box and the chosen spinner positions reach both the globals and
		// the preferences when OK is pressed.
		assertEquals(2, p.getInt("Camera_SupportedSizes_Spinner1_cid0", -1));

		// Opened again it shows the stored values; Cancel leaves them.
		fields = row(menu, 0);
		assertFalse(checked(fields, R.id.Dlg_LatLon_CheckBox));
		assertEquals(2, spinner(fields, R.id.Dlg_CentralPoint_Spinner).getSelectedItemPosition());
		assertEquals(2, spinner(fields, R.id.Dlg_PictureSize_Spinner).getSelectedItemPosition());
		check(fields, R.id.Dlg_Altitude_CheckBox, false);
		select(fields, R.id.Dlg_CentralPoint_Spinner, 0);
		// Cancel discards both unsaved edits, and the menu stays open beneath.
		press(fields, R.id.Dlg_ButtonCancel);
		assertTrue(g.showAltitude);
		assertEquals(2, g.centerMark);
		assertTrue(menu.isShowing());
	}

	@Test
	public void previewModeChosenInRowOneDecidesWhatTheNextPhotoDoes() {
		MainActi app = DeviceStandIn.start();
		Dialog menu = openMenu(app);
		Dialog mode = row(menu, 1);
		assertTrue(checked(mode, R.id.Dlg_PreviewMode_Standard_RadioButton));
		// Quick maps to previewMode 2; the comment goes to comments[0] and to key Comment0.
		check(mode, R.id.Dlg_PreviewMode_Quick_RadioButton, true);
		((EditText) mode.findViewById(R.id.Dlg_PreviewMode_Comment_EditText)).setText("Bridge 4");
		press(mode, R.id.Dlg_ButtonOK);
		assertEquals(2, app.globals.previewMode);
		assertEquals("Bridge 4", app.globals.comments[0]);
		assertEquals(2, prefs(app).getInt("PreviewMode", -1));
		assertEquals("Bridge 4", prefs(app).getString("Comment0", null));
		menu.cancel();
		idle();

		shoot(app);
		// Quick mode opens no photo dialog: the latest dialog is still the closed mode dialog, yet
		// the photo is already saved under storageDirectory.
		assertSame(mode, ShadowDialog.getLatestDialog());
		assertFalse(mode.isShowing());
		File[] months = new File(app.globals.storageDirectory).listFiles(File::isDirectory);
		assertEquals(1, months.length);
		// The photo lands in a single month folder, named with eight date digits, an underscore,
		// six time digits and .jpg, and it is not empty.
		assertTrue(Arrays.stream(months[0].listFiles()).anyMatch(f -> f.getName().matches("\\d{8}_\\d{6}\\.jpg") && f.length() > 0));

		// Full mode: the next photo opens the full dialog.
		menu = openMenu(app);
		// The row reopens on Quick, the stored choice, before Full is picked.
		mode = row(menu, 1);
		assertTrue(checked(mode, R.id.Dlg_PreviewMode_Quick_RadioButton));
		check(mode, R.id.Dlg_PreviewMode_Full_RadioButton, true);
		press(mode, R.id.Dlg_ButtonOK);
		menu.cancel();
		idle();
		shoot(app);
		// In full mode the shot shows extraSettingsDialog instead.
		assertSame(app.extraSettingsDialog, ShadowDialog.getLatestDialog());
		assertTrue(app.extraSettingsDialog.isShowing());
	}

	@Test
	public void cameraRowStoresCountdownInMsAndCancelPutsBackTheCamera() {
		MainActi app = DeviceStandIn.start();
		Dialog menu = openMenu(app);
		Dialog settings = row(menu, 2);
		// The row opens on camera 0 and countdown position 0, with the picture sound on.
		assertEquals(0, spinner(settings, R.id.Dlg_Camera_ID_Spinner1).getSelectedItemPosition());
		assertEquals(0, spinner(settings, R.id.Dlg_Camera_CountDownTimer_Spinner1).getSelectedItemPosition());
		assertTrue(checked(settings, R.id.Dlg_PictureSound_CheckBox1));
		select(settings, R.id.Dlg_Camera_SupportedSizes_Spinner1, 1);
		select(settings, R.id.Dlg_Camera_SupportedFlashModes_Spinner1, 2);
		// Countdown position 3 stores 3000 ms, position 4 stores 5000 ms (next test) and position
		// 0 stores 0.
		select(settings, R.id.Dlg_Camera_CountDownTimer_Spinner1, 3);
		check(settings, R.id.Dlg_KeepCountDownStatus_CheckBox, true);
		check(settings, R.id.Dlg_PictureSound_CheckBox1, false);
		press(settings, R.id.Dlg_ButtonOK);
		assertEquals(3000, app.globals.countDownMillis);
		assertTrue(app.globals.keepCountDown);
		assertFalse(app.globals.pictureSound);
		// Size position 1 gives 640x480 and flash position 2 gives off on the live camera as soon
		// as OK is pressed.
		assertEquals("640x480", pictureSize(app));
		assertEquals("off", app.cameraPreview.camera.getParameters().getFlashMode());

		// Reopened, it shows 3 s; the camera spinner switches to the front camera at once.
		settings = row(menu, 2);
		assertEquals(3, spinner(settings, R.id.Dlg_Camera_CountDownTimer_Spinner1).getSelectedItemPosition());
		Camera back = app.cameraPreview.camera;
		// Selecting in the camera spinner switches cameras right away, before OK; the front
		// camera's rotation parameter is 270.
		select(settings, R.id.Dlg_Camera_ID_Spinner1, 1);
		assertEquals(1, app.globals.cameraId);
		assertNotSame(back, app.cameraPreview.camera);
		assertEquals(270, app.cameraPreview.camera.getParameters().getInt("rotation"));
		// Cancel brings back camera 0, with its rotation of 90.
		press(settings, R.id.Dlg_ButtonCancel);
		assertEquals(0, app.globals.cameraId);
		assertEquals(90, app.cameraPreview.camera.getParameters().getInt("rotation"));
		// "Keep" means the countdown survives a restart, which reads it back in loadPreferences.
		MainActi restarted = Robolectric.buildActivity(MainActi.class).setup().get();
		assertEquals(3000, restarted.globals.countDownMillis);
		assertFalse(restarted.globals.pictureSound);
		// The size chosen for camera 0 is read back as well after the restart.
		assertEquals("640x480", pictureSize(restarted));
	}

	@Test
	public void cameraRowCountdownOffLetsTheShutterShootAtOnce() {
		MainActi app = DeviceStandIn.start();
		Dialog menu = openMenu(app);
		Dialog settings = row(menu, 2);
		select(settings, R.id.Dlg_Camera_CountDownTimer_Spinner1, 4);
		check(settings, R.id.Dlg_KeepCountDownStatus_CheckBox, true);
		press(settings, R.id.Dlg_ButtonOK);
		// Position 4 with Keep gives 5000 ms; position 0 then turns the countdown off and stores
		// 0.
		assertEquals(5000, app.globals.countDownMillis);
		settings = row(menu, 2);
		select(settings, R.id.Dlg_Camera_CountDownTimer_Spinner1, 0);
		press(settings, R.id.Dlg_ButtonOK);
		assertEquals(0, prefs(app).getInt("CountDownTimer", -1));
		menu.cancel();
		idle();
		shoot(app);
		// With no countdown the counter text stays gone, and the shutter opens the standard photo
		// dialog at once, recognised by its latitude field.
		assertEquals(View.GONE, app.countdownText.getVisibility());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.Dlg_Latitude_TextView2));
	}

	@Test
	public void storageRowPicksFolderWithBrowserAndOkStoresChoices() throws Exception {
		MainActi app = DeviceStandIn.start();
		File root = Environment.getExternalStorageDirectory();
		File pics = new File(root, "Pics");
		assertTrue(new File(pics, "a").mkdirs() && new File(pics, "b").mkdirs() && new File(pics, ".hidden").mkdirs());
		assertTrue(new File(pics, "f.jpg").createNewFile());
		// Block count 2621440 with 655360 free and available; at StatFs's 4096-byte blocks that is
		// 10.0 GB in all and 2.5 GB free, 25 %, the entry expected in the overview.
		ShadowStatFs.registerStats(root.getPath(), 2621440, 655360, 655360);

		Dialog menu = openMenu(app);
		Dialog storage = row(menu, 3);
		TextView pathText = (TextView) storage.findViewById(R.id.Dlg_StoragePath_TextView);
		// The path text shows the directory with a trailing slash.
		assertEquals(app.globals.storageDirectory + "/", pathText.getText().toString());
		check(storage, R.id.Dlg_OriginalFile_CheckBox1, true);
		check(storage, R.id.Dlg_TxtFile_Day_CheckBox, true);
		check(storage, R.id.Dlg_CSVFile_Month_CheckBox, true);

		// The saved folder does not exist yet: the browser opens at the storage root.
		storage.findViewById(R.id.Dlg_StoragePath_Button).performClick();
		idle();
		assertTrue(items().contains("Pics"));
		// The storage root offers no "../" entry.
		assertFalse(items().contains("../"));
		open("Pics");
		// Inside Pics only visible subfolders and "../" are listed; .hidden and f.jpg are left
		// out.
		assertEquals(new HashSet<>(Arrays.asList("../", "a", "b")), items());
		// Going up from Pics opens the storage overview, titled Setting_Storage_Device and listing
		// internal storage with its free space.
		open("../");
		ShadowAlertDialog overview = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.Setting_Storage_Device), overview.getTitle().toString());
		assertEquals(new HashSet<>(Arrays.asList("Internal storage\nFree: 2.5GB/10.0GB (25%)")), items());
		// Picking the storage returns the browser to its root listing.
		overview.clickOnItem(0);
		idle();
		assertTrue(items().contains("Pics"));
		open("Pics");
		open("b");
		// The positive button accepts the folder being browsed, b, and writes it into the path
		// text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		String chosen = new File(pics, "b").getPath();
		assertEquals(chosen + "/", pathText.getText().toString());

		// OK stores the folder and the three ticked boxes in both the globals and the preferences.
		press(storage, R.id.Dlg_ButtonOK);
		GlobalVariable g = app.globals;
		assertEquals(chosen, g.storageDirectory);
		// Only the three ticked options are on; the per-photo text file and the per-day CSV stay
		// off.
		assertTrue(g.saveOriginal && g.txtFilePerDay && g.csvFilePerMonth);
		assertFalse(g.txtFilePerPhoto || g.csvFilePerDay);
		SharedPreferences p = prefs(app);
		assertEquals(chosen, p.getString("UserDefault_StorageDirectory", null));
		assertTrue(p.getBoolean("OrigionalFile_CheckBox1", false));
		assertTrue(p.getBoolean("TxtFile_Day_CheckBox", false));
		assertTrue(p.getBoolean("CSVFile_Month_CheckBox", false));
	}

	static HashSet<String> items() {
		// Labels of the latest AlertDialog's items as a set, so their order does not matter.
		HashSet<String> names = new HashSet<>();
		for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems())
			names.add(item.toString());
		return names;
	}

	static void open(String name) {
		ShadowAlertDialog browser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Looks the label up among the latest AlertDialog's items, clicks that position and idles,
		// so the dialog it leads to is showing.
		browser.clickOnItem(Arrays.asList(browser.getItems()).stream().map(CharSequence::toString).toList().indexOf(name));
		idle();
	}

	@Test
	public void textRowRedrawsSampleOnEachChoiceAndOkRepaintsOverlay() {
		MainActi app = DeviceStandIn.start();
		// The overlay text starts out black.
		assertEquals(Color.BLACK, app.previewOverlay.primaryPaint.getColor());
		Dialog menu = openMenu(app);
		Dialog text = row(menu, 4);
		ImageView sample = (ImageView) text.findViewById(R.id.Dlg_imageView1);
		// the box's left edge takes the chosen background colour; each choice draws a new sample
		assertEquals(Color.WHITE, sampleBitmap(sample).getPixel(30, 12));
		select(text, R.id.Dlg_Background_Color_Spinner, 5);
		Bitmap red = sampleBitmap(sample);
		assertEquals(Color.RED, red.getPixel(30, 12));
		select(text, R.id.Dlg_Background_Transparency_Spinner, 10);
		// A transparency change also yields a new bitmap, so the check is by identity rather than
		// by pixel.
		assertNotSame(red, sampleBitmap(sample));
		select(text, R.id.Dlg_Text_Color_Spinner, 13);
		select(text, R.id.Dlg_Text_Size_Spinner, 0);
		press(text, R.id.Dlg_ButtonOK);
		GlobalVariable g = app.globals;
		assertEquals(13, g.textColor);
		assertEquals(5, g.backgroundColor);
		assertEquals(0, g.textSize);
		assertEquals(13, prefs(app).getInt("Text_Color", -1));
		assertEquals(10, prefs(app).getInt("Background_Transparency", -1));
		// After OK the overlay paints its text in blue (colour 13) on red (background 5), so the
		// preview follows the new choices without a restart.
		assertEquals(Color.BLUE, app.previewOverlay.primaryPaint.getColor());
		assertEquals(Color.RED, app.previewOverlay.secondaryPaint.getColor());
	}

	static Bitmap sampleBitmap(ImageView sample) {
		return ((BitmapDrawable) sample.getDrawable()).getBitmap();
	}

	@Test
	public void orientationRowAppliesModeAndStoresToggles() {
		MainActi app = DeviceStandIn.start();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
		Dialog menu = openMenu(app);
		Dialog toggle = row(menu, 5);
		// Spinner position 2 matches the starting mode 2, portrait; the rotation-bug box starts
		// off and the upload box starts on.
		assertEquals(2, spinner(toggle, R.id.Dlg_Orientation_Spinner).getSelectedItemPosition());
		assertFalse(checked(toggle, R.id.Dlg_Orientation_RotationBug_CheckBox));
		assertTrue(checked(toggle, R.id.Dlg_UploadRotationBug_CheckBox));
		// Position 1 picks landscape mode.
		select(toggle, R.id.Dlg_Orientation_Spinner, 1);
		check(toggle, R.id.Dlg_Orientation_RotationBug_CheckBox, true);
		// No report to the outside host: upload stays off here (ReportTask is tested on loopback).
		check(toggle, R.id.Dlg_UploadRotationBug_CheckBox, false);
		press(toggle, R.id.Dlg_ButtonOK);
		assertEquals(1, app.globals.orientationMode);
		assertTrue(app.globals.orientationRotationBug);
		assertFalse(app.globals.uploadOrientationRotationBug);
		// Mode 1 is applied on OK, and the window requests landscape at once.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
		SharedPreferences p = prefs(app);
		assertEquals(1, p.getInt("Orientation_No_Spinner", -1));
		assertTrue(p.getBoolean("Orientation_RotationBug_CheckBox", false));
		assertFalse(p.getBoolean("UploadOrientationRotationBug_bool", true));
	}

	@Test
	public void deviceReportIsSentByReportTaskAndFailureGivesNull() throws Exception {
		ShadowBuild.setModel("Pixel 9 Pro");
		DeviceReport report = new DeviceReport();
		// prepareReport builds reportUrl from Build.MODEL. The model is form-encoded, with spaces
		// becoming '+', and the flag passed in ends the query as RotationBug=true.
		assertTrue(report.prepareReport(true));
		String prefix = "http://reports.example/AngleCam/OrientationRotationBug.php?";
		assertTrue(report.reportUrl, report.reportUrl.startsWith(prefix));
		String query = report.reportUrl.substring(prefix.length());
		assertTrue(query, query.startsWith("DM=Pixel+9+Pro&DS=") && query.endsWith("&RotationBug=true"));

		// Port 0 lets the system choose a free loopback port, which is read back through
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] seen = new String[1];
		server.createContext("/AngleCam/OrientationRotationBug.php", exchange -> {
			// The raw query is recorded so it can be compared with the one prepareReport built.
			seen[0] = exchange.getRequestURI().getRawQuery();
			byte[] body = "stored".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		server.start();
		try {
			String local = "http://127.0.0.1:" + server.getAddress().getPort() + "/AngleCam/";
			// Only the host part is swapped, so the path and query reach the local handler
			// unchanged.
			String url = report.reportUrl.replace("http://reports.example/AngleCam/", local);
			// doInBackground is called directly on the test thread and returns the response body.
			assertEquals("stored", new ReportTask(report).doInBackground(url));
			assertEquals(query, seen[0]);
			// The server answers a path with no context with 404, and ReportTask then returns
			// null.
			assertNull(new ReportTask(report).doInBackground(local + "missing.php"));
		} finally {
			server.stop(0);
		}
		// Without a model name there is no report to send.
		ShadowBuild.setModel("");
		// An empty model makes prepareReport return false.
		assertFalse(new DeviceReport().prepareReport(false));
	}

	@Test
	public void unitCoordinateAndTimeRowsChangeWhatThePhotoDialogShows() {
		MainActi app = DeviceStandIn.start();
		// Two identical GPS locations are fed in; the photo dialog at the end reads its latitude
		// and accuracy from them.
		DeviceStandIn.fix(45.25, 10.25, 120);
		DeviceStandIn.fix(45.25, 10.25, 120);
		Dialog menu = openMenu(app);
		Dialog units = row(menu, 6);
		assertTrue(checked(units, R.id.Dlg_Radio1));
		check(units, R.id.Dlg_Radio2, true);
		// Cancel leaves distanceUnit at 0, and the row reopens on Radio1.
		press(units, R.id.Dlg_ButtonCancel);
		assertEquals(0, app.globals.distanceUnit);
		units = row(menu, 6);
		assertTrue(checked(units, R.id.Dlg_Radio1));
		check(units, R.id.Dlg_Radio2, true);
		press(units, R.id.Dlg_ButtonOK);
		// In these rows Radio n stores index n - 1: Radio2 gives 1, Radio3 gives 2 and Radio7
		// gives 6. The default Radio5 matches dateFormatIndex 4.
		assertEquals(1, prefs(app).getInt("Unit_Format_Spinner1", -1));

		Dialog coordinates = row(menu, 7);
		assertTrue(checked(coordinates, R.id.Dlg_Radio1));
		check(coordinates, R.id.Dlg_Radio3, true);
		press(coordinates, R.id.Dlg_ButtonOK);
		assertEquals(2, prefs(app).getInt("GPS_Format_Spinner1", -1));

		Dialog time = row(menu, 8);
		// Before the change the time row shows the format loaded at startup.
		assertEquals(4, app.globals.dateFormatIndex);
		assertTrue(checked(time, R.id.Dlg_Radio5));
		check(time, R.id.Dlg_Radio7, true);
		press(time, R.id.Dlg_ButtonOK);
		assertEquals(6, prefs(app).getInt("SaveTime_Format_Spinner1", -1));
		time = row(menu, 8);
		assertTrue(checked(time, R.id.Dlg_Radio7));
		press(time, R.id.Dlg_ButtonCancel);
		// The menu is closed before shooting, since a shot is refused while it is open.
		menu.cancel();
		idle();

		shoot(app);
		Dialog photo = ShadowDialog.getLatestDialog();
		assertTrue(photo.isShowing());
		// Latitude 45.25 in coordinate format 2 reads 45°15′0″. The 5 m accuracy, times 3.2808
		// feet per metre under unit 1, reads 16.4. Time format 6 reads HH:mm:ss.
		assertEquals("45°15′0″", ((TextView) photo.findViewById(R.id.Dlg_Latitude_TextView2)).getText().toString());
		assertEquals("16.4", ((TextView) photo.findViewById(R.id.Dlg_Accuracy_TextView2)).getText().toString());
		assertTrue(((TextView) photo.findViewById(R.id.Dlg_SaveTime_TextView2)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
	}
}
