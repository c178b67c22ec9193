/*
 * Checks how a saved photo's details are written out: the coordinate formats in the save dialog
 * and the signed EXIF GPS tags, the escaped rows of the daily CSV and the entries of the daily
 * text file, the ten-slot recent-notes list and its two pushers, and the fallback to the default
 * folder. Each test reuses a PhotoTest instance to start the app with a fix, shoot, press dialog
 * buttons and find the last photo. The order is always the same: start, then shoot, then press a
 * button, then inspect files or globals.
 */
package com.melvator.locationonphoto;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** The rules under the saved photo: coordinate formats, EXIF for south/west, CSV rows, recent notes, folders. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class NotesTest {

	/**
	 * JUnit makes a new NotesTest for each test method, so every test gets its own helper and its
	 * own app state from start().
	 */
	final PhotoTest s = new PhotoTest();

	@Test
	public void dialogShowsTheThreeCoordinateFormatsAndExifKeepsSouthWestAndBelowSeaLevel() throws Exception {
		s.start(-33.75, -0.5625, -12);
		// Worked example for format 2: 0.5625° × 60 = 33.75′, and 0.75′ is 45″. The sign stays on
		// the degrees, even when the degrees are 0.
		String[][] shown = { { "-33.75", "-0.5625" }, { "-33°45.0′", "-0°33.75′" }, { "-33°45′0″", "-0°33′45″" } };
		for (int format = 0; format < 3; format++) {
			s.g.coordinateFormat = format;
			Dialog d = s.shoot();
			assertEquals(shown[format][0], PhotoTest.text(d, R.id.Dlg_Latitude_TextView2));
			assertEquals(shown[format][1], PhotoTest.text(d, R.id.Dlg_Longitude_TextView2));
			// Only the last format presses OK, so exactly one photo is saved, and the EXIF check
			// below reads that one.
			PhotoTest.press(d, format < 2 ? R.id.Dlg_ButtonCancel1 : R.id.Dlg_ButtonOK1);
		}
		// EXIF keeps no signs. The magnitudes go into degree, minute and second rationals and the
		// hemisphere into the S and W refs, while the -12 m altitude must read back as negative.
		PhotoTest.exifGps(s.photo().getPath(), "33/1,45/1,0/1000", "S", "0/1,33/1,45000/1000", "W", -12);
	}

	@Test
	public void dailyCsvGetsOneHeaderAndEscapedRowsAndTheDailyTextAppends() throws Exception {
		s.start(45.25, 10.25, 120);
		s.g.csvFilePerDay = s.g.txtFilePerDay = true;
		// The header is written once per daily file, although two photos are saved into it.
		StringBuilder csv = new StringBuilder("\"File name\",\"Latitude\",\"Longitude\",\"Elevation\",\"Altitude (WGS84)\",\"Accuracy\",\"Time\",\"Address\",\"Note\"\n");
		File photo = null;
		List<String> names = new ArrayList<>();
		// Each pair is the typed note and its expected CSV cell. Quotes are doubled and the
		// newline becomes a tab, so each row stays on one line.
		for (String[] note : new String[][] { { "He said \"hi\", then\nleft", "He said \"\"hi\"\", then\tleft" }, { "Plain", "Plain" } }) {
			Dialog d = s.shoot();
			((TextView) d.findViewById(R.id.Dlg_Comment_EditText)).setText(note[0]);
			// The dialog's time text is captured before OK, so the expected row uses the same
			// string the app writes.
			String time = PhotoTest.text(d, R.id.Dlg_SaveTime_TextView2);
			PhotoTest.press(d, R.id.Dlg_ButtonOK1);
			photo = s.photo();
			names.add(photo.getName());
			// The address cell is empty because start() gives the geocoder no results. 79.41 m is
			// 120 m less the 40.59 m geoid height.
			csv.append("\"" + photo.getName() + "\",\"45.25\",\"10.25\",\"79.41 m\",\"120.0 m\",\"5.0 m\",\"" + time + "\",\"\",\"" + note[1] + "\"\n");
		}
		// The first eight characters of a yyyyMMdd_HHmmss name are the day, which names the daily
		// files.
		String day = photo.getName().substring(0, 8);
		assertEquals(csv.toString(), PhotoTest.read(new File(photo.getParent(), day + ".csv")));
		String text = PhotoTest.read(new File(photo.getParent(), day + ".txt"));
		assertTrue(text.startsWith("■ " + names.get(0) + "\nLatitude: 45.25\n"));
		// Unlike the CSV, the text file keeps the note's newline as typed.
		assertTrue(text.contains("\nNote: He said \"hi\", then\nleft\n"));
		assertTrue(text.contains("\n\n■ " + names.get(1) + "\n"));
		assertTrue(text.contains("\nNote: Plain\n"));
		assertTrue(text.endsWith("\n\n"));
		// Splitting on the entry marker gives one more piece than there are markers, so this
		// proves there are exactly two entries.
		assertEquals(2, text.split("■ ").length - 1);
	}

	@Test
	public void recentNotesNewestFirstWithoutDuplicatesTenKept() throws Exception {
		s.start(45.25, 10.25, 120);
		MainActi app = s.app;
		ExtraSettingsDialogController full = new ExtraSettingsDialogController(new Dialog(app), app, app.previewOverlay, app.cameraPreview, app);
		// Twelve pushes of n0..n11 leave n11 first. Pushing n5 again moves it to the front instead
		// of adding a copy, and n1 and n0 fall past the tenth slot.
		List<String> expected = Arrays.asList("n5", "n11", "n10", "n9", "n8", "n7", "n6", "n4", "n3", "n2");
		// Both pushers write to the same comments array and must produce the same order.
		for (Consumer<String> push : List.<Consumer<String>>of(app.settingsDialogController::addRecentComment, full::pushRecentComment)) {
			// Clearing the array between pushers keeps the second run from starting with the first
			// run's notes.
			Arrays.fill(s.g.comments, null);
			for (int i = 0; i < 12; i++)
				push.accept("n" + i);
			push.accept("n5");
			push.accept("n5");
			// Only the first ten slots are compared, so the array may be longer.
			assertEquals(expected, Arrays.asList(s.g.comments).subList(0, 10));
		}
		// the dialog lists them after the recent-notes header, the newest as the note
		Dialog d = s.shoot();
		Spinner spinner = d.findViewById(R.id.Dlg_Comment_Spinner);
		List<Object> listed = new ArrayList<>();
		// Position 0 is the recent-notes header, so the listing starts at 1.
		for (int i = 1; i < spinner.getCount(); i++)
			listed.add(spinner.getItemAtPosition(i));
		assertEquals(expected, listed);
		assertEquals("n5", PhotoTest.text(d, R.id.Dlg_Comment_EditText));
	}

	@Test
	public void photosGoToTheDefaultFolderWhenTheStorageFolderCannotBeMade() throws Exception {
		s.start(45.25, 10.25, 120);
		// A plain file named blocker means blocker/photos can never be created as a folder.
		File blocker = new File(Environment.getExternalStorageDirectory(), "blocker");
		assertTrue(blocker.createNewFile());
		String fallback = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam";
		// Quick mode (2) saves without a dialog and full mode (1) shows one, which the null check
		// below handles.
		for (int mode : new int[] { 2, 1 }) {
			// Reset on each round, because the previous round's fallback rewrote storageDirectory.
			s.g.storageDirectory = blocker + "/photos";
			s.g.previewMode = mode;
			Dialog d = s.shoot();
			if (d != null)
				PhotoTest.press(d, R.id.Dlg_ButtonOK1);
			assertEquals(fallback, s.g.storageDirectory);
			s.photo();
			assertTrue(new File(fallback, ".thumbnail.png").isFile());
			assertEquals(fallback, s.app.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).getString("UserDefault_StorageDirectory", null));
			// The toast names the month folder the app tried to make, read back from the saved
			// photo's parent folder.
			assertTrue(ShadowToast.showedToast("Cannot create the folder (" + blocker + "/photos/" + new File(s.g.lastPhotoPath).getParentFile().getName() + "/)"));
			assertTrue(ShadowToast.showedToast("Saving to the default folder instead."));
			// Clearing the toasts makes the second mode prove that it raised its own messages.
			ShadowToast.reset();
		}
	}
}
