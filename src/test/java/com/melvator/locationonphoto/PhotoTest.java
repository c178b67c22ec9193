/*
 * Exercises the photo-taking paths end to end. In standard mode a dialog's OK writes the JPEG,
 * EXIF, note files and thumbnail; quick mode saves at once; full mode edits which fields are
 * stamped. The tests also cover the countdown, a failed write and the thumbnail viewer. Places and
 * Media fix the answers of the geocoder and the media store. The helpers share app, g and t0:
 * start() must run first, shoot() presses and returns the dialog, press() finishes it, and
 * photo(), files(), boxed() and exifGps() inspect what was written.
 */
package com.melvator.locationonphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.os.BackgroundThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

/** Taking and saving photos: standard, quick and full mode, the countdown and the thumbnail viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceStandIn.class, PhotoTest.Places.class})
public class PhotoTest {

	/** The geocoder answers with the addresses in found (none unless a test sets them). */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Static, so it outlives a test; start() resets it to an empty list.
		 */
		static List<Address> found = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// The same list is returned for every place and max, so every lookup in a test sees
			// the same addresses.
			return found;
		}
	}

	/** The media store: each scan gets content://media/external/images/media/n; scanned keeps the paths. */
	public static class Media extends ContentProvider {
		final List<String> scanned = new ArrayList<>();
		/**
		 * Every call is treated as a scan: arg is recorded as the scanned path, and the returned
		 * URI ends with the scan count, so the first scan gets .../media/1.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			scanned.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		/**
		 * The other operations return nothing; the tests rely only on call().
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	MainActi app;
	GlobalVariable g;
	// Wall-clock time just before the last press; now() uses it as the lower bound for a shown or
	// saved time.
	long t0;

	/** Starts the app with a fix; the overlay looks up the geoid height from the second fix on. */
	void start(double latitude, double longitude, double altitude) {
		Places.found = List.of();
		app = DeviceStandIn.start();
		g = app.globals;
		DeviceStandIn.fix(latitude, longitude, altitude);
		// The first fix only records the location and the second triggers the geoid lookup, so the
		// elevation (79.41 m at 45.25 N 10.25 E) is already known when the test shoots.
		DeviceStandIn.fix(latitude, longitude, altitude);
	}

	/** Waits out the 1000 ms click debounce, presses, lets the countdown end; returns the dialog shown, if any. */
	Dialog shoot(Runnable press) {
		// 2000 ms of idling clears the 1000 ms debounce left by any earlier press.
		idle(2000);
		t0 = System.currentTimeMillis();
		press.run();
		// 500 ms lets the capture and the dialog run. A longer countdown needs more idling, as the
		// countdown test does.
		idle(500);
		return showing();
	}

	Dialog shoot() {
		return shoot(() -> app.takePictureButton.performClick());
	}

	static Dialog showing() {
		// A dismissed dialog reads as null, so a quick-mode shot returns null even after earlier
		// dialogs.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void press(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Runs the work the click posted to the main looper before the caller checks the result.
		idle(0);
	}

	/** Asserts that text is the clock since the shot in the pattern; returns that time. */
	Date now(String pattern, String text) throws Exception {
		Date at = new SimpleDateFormat(pattern, Locale.US).parse(text);
		// Stamps are cut to the second or the minute, so the lower bound allows one unit before
		// t0. A press at 12:00:00.700 stamped 12:00:00 parses to .000, which is still above t0 −
		// 1000.
		long unit = pattern.endsWith("ss") ? 1000 : 60000;
		assertTrue(text, at.getTime() > t0 - unit && at.getTime() <= System.currentTimeMillis());
		return at;
	}

	/** The last photo: storageDirectory/yyyyMM/yyyyMMdd_HHmmss.jpg of the shot. */
	File photo() throws Exception {
		File f = new File(g.lastPhotoPath);
		Date at = now("yyyyMMdd_HHmmss", f.getName().replace(".jpg", ""));
		// The folder must be storageDirectory plus the yyyyMM part of the time in the name.
		assertEquals(new File(g.storageDirectory, new SimpleDateFormat("yyyyMM").format(at)), f.getParentFile());
		assertTrue(f.isFile());
		return f;
	}

	/** Every file below the storage folder, relative to it. */
	TreeSet<String> files() {
		TreeSet<String> all = new TreeSet<>();
		// Walked breadth-first with a queue. listFiles() gives null for a missing folder, which
		// counts as empty.
		List<File> todo = new ArrayList<>(List.of(new File(g.storageDirectory)));
		while (!todo.isEmpty()) {
			File[] in = todo.remove(0).listFiles();
			for (File f : in == null ? new File[0] : in)
				if (f.isDirectory()) todo.add(f); else all.add(f.getPath().substring(g.storageDirectory.length() + 1));
		}
		return all;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static Bitmap pixels(File f) throws Exception {
		byte[] jpeg = Files.readAllBytes(f.toPath());
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/** Whether the pixel is still the stand-in photo's sky blue 110, 160, 220 (JPEG noise allowed). */
	static boolean sky(Bitmap b, int x, int y) {
		int p = b.getPixel(x, y);
		// The three channel differences must total less than 20, which passes JPEG noise but not
		// the box's edges.
		return Math.abs(Color.red(p) - 110) + Math.abs(Color.green(p) - 160) + Math.abs(Color.blue(p) - 220) < 20;
	}

	/** The top edge of a text box of that many rows on the 480 px photo. */
	int top(double rows) {
		// Each row is saveFontSize × textScale + 3 px high, and the box bottom sits 13 px above
		// the 480 px edge. top(rows) is that many rows above it.
		return (int) (480 - rows * (g.saveFontSize * app.previewOverlay.textScale + 3) - 13);
	}

	/**
	 * Whether the photo carries the text box of that many rows: its left and top edges differ from the
	 * sky, half a row above and the right side are sky. Edges, because Robolectric's default (legacy)
	 * canvas leaves the box's inside sky blue; the native one (@GraphicsMode NATIVE) has no Linux Arm build.
	 */
	boolean boxed(File photo, int rows) throws Exception {
		Bitmap b = pixels(photo);
		// (8, 470) falls on the box's left edge and (100, top(rows)) on its top edge. Half a row
		// higher must be sky, so the middle two checks pin the top edge and a different row count
		// fails. (600, 470) being sky bounds the width.
		return !sky(b, 8, 470) && !sky(b, 100, top(rows)) && sky(b, 100, top(rows + 0.5)) && sky(b, 600, 470);
	}

	static void exifGps(String path, String lat, String latRef, String lon, String lonRef, double altitude) throws Exception {
		// Latitude and longitude come back as degree, minute and second rationals, with the sign
		// moved into the N/S and E/W refs.
		ExifInterface exif = new ExifInterface(path);
		assertEquals(lat, exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		assertEquals(latRef, exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
		assertEquals(lon, exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
		assertEquals(lonRef, exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
		// NaN is the default, so a missing altitude fails this check.
		assertEquals(altitude, exif.getAltitude(Double.NaN), 0.001);
	}

	@Test
	public void standardModeDialogShowsTheFixAndOkSavesPhotoExifNotesAndThumbnail() throws Exception {
		start(45.25, 10.25, 120);
		// Every text and CSV output is on, so the file list below must hold all six.
		g.txtFilePerPhoto = g.txtFilePerDay = g.txtFilePerMonth = true;
		g.csvFilePerPhoto = g.csvFilePerDay = g.csvFilePerMonth = true;
		g.comments[0] = "Old note";
		Address address = new Address(Locale.ITALY);
		// The address has quotes and a comma, to exercise CSV escaping.
		address.setAddressLine(0, "Via \"Roma\", 1");
		Places.found = List.of(address);
		Dialog d = shoot();
		assertEquals("45.25", text(d, R.id.Dlg_Latitude_TextView2));
		assertEquals("10.25", text(d, R.id.Dlg_Longitude_TextView2));
		assertEquals("79.41", text(d, R.id.Dlg_Altitude_TextView2)); // 120 m less the geoid's 40.59 m
		assertEquals("5.0", text(d, R.id.Dlg_Accuracy_TextView2));
		String time = text(d, R.id.Dlg_SaveTime_TextView2);
		// now() checks the minute-resolution time against the press.
		now("MM-dd-yyyy HH:mm", time);
		assertEquals("Old note", text(d, R.id.Dlg_Comment_EditText));
		// the spinner: geocoder header, the address, recent header, the recent note; picking the address makes it the note
		Spinner spinner = d.findViewById(R.id.Dlg_Comment_Spinner);
		assertEquals(4, spinner.getCount());
		assertEquals("Old note", spinner.getItemAtPosition(3));
		spinner.setSelection(1);
		// Idling lets the spinner's selection listener run before the note is read.
		idle(100);
		assertEquals("Via \"Roma\", 1", text(d, R.id.Dlg_Comment_EditText));

		press(d, R.id.Dlg_ButtonOK1);
		assertFalse(d.isShowing());
		assertFalse(app.cameraPreview.settingsOpen);
		// The chosen note goes to the front of the recent list, pushing the older one to second
		// place.
		assertEquals(Arrays.asList("Via \"Roma\", 1", "Old note"), Arrays.asList(g.comments).subList(0, 2));
		File photo = photo();
		String month = photo.getParentFile().getName(), name = photo.getName().replace(".jpg", ""), day = name.substring(0, 8);
		// The per-photo, per-day and per-month .txt and .csv files sit in the month folder; the
		// thumbnail sits in the storage root.
		assertEquals(new TreeSet<>(Arrays.asList(".thumbnail.png", month + "/" + name + ".jpg", month + "/" + name + ".txt", month + "/" + day + ".txt", month + "/" + month + ".txt",
				month + "/" + name + ".csv", month + "/" + day + ".csv", month + "/" + month + ".csv")), files());
		// Six rows with the note; the cancel test's photo, which has no note, has five.
		assertTrue(boxed(photo, 6));
		// 45.25° is 45° 15′ 0″, written as the rationals 45/1, 15/1 and 0/1000.
		exifGps(photo.getPath(), "45/1,15/1,0/1000", "N", "10/1,15/1,0/1000", "E", 120);
		assertEquals("Note: Via \"Roma\", 1", new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_USER_COMMENT));
		assertTrue(read(new File(photo.getParent(), name + ".txt")).startsWith("■ " + name + ".jpg\nLatitude: 45.25\nLongitude: 10.25\n"
				+ "Elevation: 79.41 m\nAltitude (WGS84): 120.0 m\nAccuracy: 5.0 m\nTime: " + time + "\nAddress: Via \"Roma\", 1\nNote: Via \"Roma\", 1\n"));
		// The quotes are doubled in both the address cell and the note cell.
		assertTrue(read(new File(photo.getParent(), name + ".csv")).endsWith("\n\"" + name + ".jpg\",\"45.25\",\"10.25\",\"79.41 m\",\"120.0 m\",\"5.0 m\",\""
				+ time + "\",\"Via \"\"Roma\"\", 1\",\"Via \"\"Roma\"\", 1\"\n"));
		// The thumbnail button's bitmap is 50 dp wide, converted with the screen density.
		assertEquals((int) (50 * g.screenDensity), ((BitmapDrawable) app.thumbnailButton.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void standardModeCancelWritesNothingAndTheVolumeKeyShootsAgainKeepingTheOriginal() throws Exception {
		start(45.25, 10.25, 120);
		// saveOriginal and two output files are on, so the test shows that Cancel writes none of
		// them.
		g.saveOriginal = g.txtFilePerPhoto = g.csvFilePerDay = true;
		Dialog d = shoot();
		press(d, R.id.Dlg_ButtonCancel1);
		assertFalse(d.isShowing());
		assertFalse(app.cameraPreview.settingsOpen);
		assertEquals(new TreeSet<>(), files());
		// lastPhotoPath keeps its initial value when nothing is saved.
		assertEquals("NoPhotoYet", g.lastPhotoPath);
		// The volume-up key starts a shot just like the shutter button.
		d = shoot(() -> app.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertNotNull(d);
		press(d, R.id.Dlg_ButtonOK2);
		File photo = photo(), original = new File(photo.getPath().replace(".jpg", "_Original.jpg"));
		assertTrue(boxed(photo, 5)); // no note
		assertTrue(sky(pixels(original), 8, 470)); // the camera's plain photo
		// The original keeps the camera's 640 px width.
		assertEquals(640, pixels(original).getWidth());
	}

	@Test
	public void withTheOriginalTickedPhotosOfEachModeAndNotesCarryTheCameraExifAndTheNote() throws Exception {
		start(45.25, 10.25, 120);
		g.comments[0] = "Original note";
		// The options are ticked through the menu's storage row (3) and its OK, so the dialog's
		// own saving of them is covered.
		Dialog menu = MenuTest.openMenu(app);
		Dialog storage = MenuTest.row(menu, 3);
		MenuTest.check(storage, R.id.Dlg_OriginalFile_CheckBox1, true);
		MenuTest.check(storage, R.id.Dlg_TxtFile_Photo_CheckBox, true);
		MenuTest.press(storage, R.id.Dlg_ButtonOK);
		menu.cancel();
		// Each mode is chosen through the menu's row 1 before shooting; quick mode then returns no
		// dialog.
		for (int mode : new int[] { R.id.Dlg_PreviewMode_Standard_RadioButton, R.id.Dlg_PreviewMode_Full_RadioButton, R.id.Dlg_PreviewMode_Quick_RadioButton }) {
			menu = MenuTest.openMenu(app);
			Dialog modes = MenuTest.row(menu, 1);
			MenuTest.check(modes, mode, true);
			MenuTest.press(modes, R.id.Dlg_ButtonOK);
			menu.cancel();
			Dialog d = shoot();
			if (d != null)
				press(d, R.id.Dlg_ButtonOK1);
			File photo = photo();
			assertTrue(new File(photo.getPath().replace(".jpg", "_Original.jpg")).isFile());
			exifGps(photo.getPath(), "45/1,15/1,0/1000", "N", "10/1,15/1,0/1000", "E", 120);
			// The camera's own EXIF Make tag is carried into the stamped photo.
			assertEquals("DeviceStandIn", new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_MAKE));
			if (mode != R.id.Dlg_PreviewMode_Full_RadioButton) // the full mode writes no user comment
				assertEquals("Note: Original note", new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_USER_COMMENT));
			String note = read(new File(photo.getPath().replace(".jpg", ".txt")));
			// The per-photo note lists the copied EXIF tags as Exif(NAME): value lines.
			assertTrue(note, note.contains("\nExif(GPS_PROCESSING_METHOD): gps\n") && note.contains("\nExif(MAKE): DeviceStandIn\n"));
		}
	}

	@Test
	public void gpsDateAndTimeAreWrittenInUtcInStandardAndFullMode() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// GMT+14 puts local time 14 hours ahead of UTC, so a local stamp could never match. The
		// default zone is restored in finally so other tests are not affected.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
		try {
			start(45.25, 10.25, 120);
			SimpleDateFormat utc = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			for (int mode : new int[] { 0, 1 }) {
				g.previewMode = mode;
				// A new fix for each round, so the stamp must come from this fix's time.
				Location fix = DeviceStandIn.fix(45.25, 10.25, 120);
				press(shoot(), R.id.Dlg_ButtonOK1);
				ExifInterface exif = new ExifInterface(photo().getPath());
				// EXIF keeps the GPS date and time in two tags, joined here to match the
				// yyyy:MM:dd HH:mm:ss pattern.
				assertEquals(utc.format(fix.getTime()), exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) + " " + exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aPhotoThatCannotBeWrittenIsReportedAndNotTakenForTheLastOne() {
		start(45.25, 10.25, 120);
		// With storage unmounted, the write fails in both modes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // no folder is made
		for (int mode : new int[] { 0, 1 }) {
			g.previewMode = mode;
			press(shoot(), R.id.Dlg_ButtonOK1);
			assertEquals(app.getString(R.string.ErrorMsg_SavePhoto), ShadowToast.getTextOfLatestToast());
			assertEquals("NoPhotoYet", g.lastPhotoPath);
			// No thumbnail is set when the save failed.
			assertNull(app.thumbnailButton.getDrawable());
		}
	}

	@Test
	public void countdownShowsThreeTwoOneThenTheDialog() {
		start(45.25, 10.25, 120);
		g.countDownMillis = 3000;
		idle(2000);
		app.takePictureButton.performClick();
		// Runs the click's work so that the first count is on screen.
		idle(0);
		for (String left : new String[] { "3", "2", "1" }) {
			assertEquals(View.VISIBLE, app.countdownText.getVisibility());
			assertEquals(left, app.countdownText.getText().toString());
			assertNull(showing());
			idle(1000);
		}
		// Three seconds on, the dialog is still not shown; it appears within another 200 ms.
		assertNull(showing());
		idle(200);
		assertNotNull(showing());
		// The countdown text is hidden once the dialog is up.
		assertEquals(View.GONE, app.countdownText.getVisibility());
	}

	@Test
	public void quickModeSavesAtOnceWithTheLastNoteAndTheCurrentFix() throws Exception {
		start(45.25, 10.25, 120);
		g.previewMode = 2;
		g.comments[0] = "Quick note";
		assertNull(shoot());
		File photo = photo();
		// Only the photo and the thumbnail, since start() turns on no text or CSV output.
		assertEquals(new TreeSet<>(Arrays.asList(".thumbnail.png", photo.getParentFile().getName() + "/" + photo.getName())), files());
		assertEquals("Note: Quick note", new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_USER_COMMENT));
		assertTrue(boxed(photo, 6)); // the note is stamped
		assertNotNull(app.thumbnailButton.getDrawable());
		// the next quick photo carries the new fix
		DeviceStandIn.fix(-33.75, -70.5, 50);
		assertNull(shoot());
		// -33.75 gives 33°45′ S and -70.5 gives 70°30′ W, together with the new 50 m altitude.
		exifGps(photo().getPath(), "33/1,45/1,0/1000", "S", "70/1,30/1,0/1000", "W", 50);
	}

	@Test
	public void fullModeKeepsTheCheckboxesLeavesUncheckedFieldsOffAndOpensOneDialogPerMode() throws Exception {
		start(45.25, 10.25, 120);
		g.previewMode = 1;
		Dialog d = shoot();
		CheckBox altitude = d.findViewById(R.id.Dlg_Altitude_CheckBox1);
		assertTrue(altitude.isChecked());
		assertEquals("79.41", text(d, R.id.Dlg_Altitude_EditText));
		// Unchecking the altitude box disables its field, and after OK the choice is stored in
		// showAltitude.
		altitude.performClick();
		assertFalse(d.findViewById(R.id.Dlg_Altitude_EditText).isEnabled());
		((TextView) d.findViewById(R.id.Dlg_Comment_EditText)).setText("Full note");
		press(d, R.id.Dlg_ButtonOK1);
		assertFalse(d.isShowing());
		assertFalse(app.cameraPreview.settingsOpen);
		assertFalse(g.showAltitude);
		// The dialog's other checkboxes are written to the globals on OK as well.
		assertTrue(g.showLatitude && g.showLongitude && g.showAccuracy && g.timeEnabled && g.commentEnabled1);
		assertEquals("Full note", g.comments[0]);
		File photo = photo();
		assertTrue(boxed(photo, 5)); // the elevation left off
		exifGps(photo.getPath(), "45/1,15/1,0/1000", "N", "10/1,15/1,0/1000", "E", 120);
		// Kept for comparison after the cancelled second shot.
		TreeSet<String> saved = files();

		d = shoot();
		// The unchecked state carries over into the next dialog.
		assertFalse(((CheckBox) d.findViewById(R.id.Dlg_Altitude_CheckBox1)).isChecked());
		press(d, R.id.Dlg_ButtonCancel2);
		assertFalse(d.isShowing());
		assertFalse(app.cameraPreview.settingsOpen);
		// ButtonCancel2 closes the full dialog without writing, as the unchanged file set shows.
		assertEquals(saved, files());

		g.previewMode = 0;
		// Counting the dialogs shows that mode 0 opens exactly one, the standard dialog with its
		// latitude text view.
		int shown = ShadowDialog.getShownDialogs().size();
		d = shoot();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertNotNull(d.findViewById(R.id.Dlg_Latitude_TextView2));
	}

	@Test
	public void thumbnailButtonOpensTheLastPhotoAfterTheMediaScan() throws Exception {
		start(45.25, 10.25, 120);
		// Registers Media under the authority "media", so the app's scan call reaches it.
		Media media = Robolectric.setupContentProvider(Media.class, "media");
		g.previewMode = 2;
		// With no photo yet, this click starts nothing.
		app.thumbnailButton.performClick(); // no photo yet
		shoot();
		// The scan runs on the shared background thread, so its looper is idled before the check.
		shadowOf(BackgroundThread.getHandler().getLooper()).idle();
		// Still nothing started: a quick photo alone opens no viewer.
		assertNull(shadowOf(app.getApplication()).getNextStartedActivity());

		app.thumbnailButton.performClick();
		shadowOf(BackgroundThread.getHandler().getLooper()).idle();
		// The background looper and then the main looper are idled, so the click's scan and the
		// viewer's start both finish.
		idle(0);
		Intent view = shadowOf(app.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		// The viewer opens the URI of the latest scan, numbered by the scan count.
		assertEquals(Uri.parse("content://media/external/images/media/" + media.scanned.size()), view.getData());
		// The scanned path is the last photo's canonical path.
		assertEquals(new File(g.lastPhotoPath).getCanonicalPath(), media.scanned.get(media.scanned.size() - 1));
		// The view intent carries FLAG_ACTIVITY_NEW_TASK.
		assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
