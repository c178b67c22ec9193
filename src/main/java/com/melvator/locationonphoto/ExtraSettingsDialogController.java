/*
 * Drives a settings dialog for each capture and then turns the captured JPEG bytes into saved
 * files. showSettingDialog derives every output path from one timestamp, fills the editable fields
 * from the overlay's location, geocodes an address when a network is connected, and then either
 * shows the dialog or, in preview mode 2, saves at once. Saving runs in a fixed order. First come
 * the untouched original and its EXIF tags, then EXIF values from the location when none were
 * read, then the text and CSV logs. Next, renderPhoto stamps the overlay text on the image and
 * writes the photo, a square thumbnail and the EXIF tags; a media scan and a thumbnail button
 * refresh follow. The fields carry the state these steps hand to each other, so each step reads
 * what earlier steps left in them.
 */
package com.melvator.locationonphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Controls the photo settings dialog shown after a capture and saves the
 * photo together with its notes, text/CSV logs, EXIF data and thumbnail.
 */
public final class ExtraSettingsDialogController implements MediaScannerConnection.MediaScannerConnectionClient
{

	/** Registered dialogs. */
	public Dialog	dialog;

	/** Registered views. */
	public			LocationOverlayView		overlay;

	/** Saved photo settings. */
	String			photoFileName;
	/**
	 * Output locations for one capture, all set together by showSettingDialog from the same
	 * timestamp; photoPath receives the stamped JPEG and originalPath the camera's unmodified
	 * bytes.
	 */
	String			photoPath;
	String			originalPath;
	String			noteTextPath;
	String			dailyTextPath;
	String			monthlyTxtPath;
	String			csvPath;
	String			dailyCsvPath;
	String			monthlyCsvPath;
	/**
	 * Pixel size of the decoded, possibly rotated, photo while rendering; renderPhoto overwrites
	 * both with the thumbnail's size once the thumbnail is built.
	 */
	int				imageWidth;
	int				imageHeight;
	/**
	 * Both bitmaps are recycled at the end of renderPhoto, once the photo is written.
	 */
	Bitmap			sourceBitmap;
	Bitmap			outputBitmap;

	/** Context, activity, and dependency references. */
	Context			context;
	Resources		resources;
	/**
	 * Used for the geocoder and for writing the fallback storage directory to shared preferences.
	 */
	private Activity	activity;
	/**
	 * Application-wide settings and recent-comment history; this class reads its settings and
	 * writes storageDirectory, comments and lastPhotoPath back into it.
	 */
	GlobalVariable	globals;
	/**
	 * Camera JPEG bytes handed in by showSettingDialog, read by writeOriginalFile and renderPhoto,
	 * and set to null at the end of a successful render.
	 */
	byte[]			jpegData;
	ImageButton		thumbnailButton;
	/**
	 * Created for each save by connectScanner and disconnected in onScanCompleted.
	 */
	private MediaScannerConnection				scanner;
	/**
	 * Fixed-name PNG in the storage root, rewritten for every photo and read back by
	 * showThumbnail.
	 */
	String			thumbnailPath;

	/** Geocoded address data. */
	List			addresses	= null;
	/**
	 * Number of address rows that updateCommentSpinner put after its address header; the spinner
	 * listener uses it to tell address rows from recent-comment rows.
	 */
	int				addressCount	= 0;

	/** Camera and location services. */
	CameraPreview		cameraPreview;

	/** Cached EXIF and GPS metadata. */
	boolean			hasExif = false;
	/**
	 * A null value means writeExif leaves that tag out and writeNoteText skips its line;
	 * gpsAltitude is kept as decimal metres, with reference "0" above and "1" below sea level.
	 */
	String			exifDateTime = null;
	String			exifFlash = null;
	String			exifFocalLength = null;
	String			gpsDateStamp = null;
	String			gpsLatitude = null;
	String			gpsLatitudeRef = null;
	String			gpsLongitude = null;
	String			gpsLongitudeRef = null;
	String			gpsProcessingMethod = null;
	String			gpsTimeStamp = null;
	String			exifImageLength = null;
	String			exifImageWidth = null;
	String			exifMake = null;
	String			exifModel = null;
	String			exifOrientation = null;
	String			exifWhiteBalance = null;
	String			gpsAltitude = null;
	String			gpsAltitudeRef = null;
	String			exifFNumber = null;
	String			exifExposureTime = null;
	String			exifIsoSpeed = null;
	String			exifDateTimeDigitized = null;
	String			exifSubSecTime = null;
	String			exifSubSecTimeDigitized = null;
	String			exifSubSecTimeOriginal = null;

	/** Dialog widgets. */
	Button			okButton1;
	Button			okButton2;
	Button			cancelButton1;
	Button			cancelButton2;
	CheckBox		commentCheck1;
	CheckBox		commentCheck2;
	EditText		commentEdit;
	Spinner			commentSpinner;
	CheckBox		latitudeCheck;
	EditText		latitudeEdit;
	CheckBox		longitudeCheck;
	EditText		longitudeEdit;
	CheckBox		altitudeCheck;
	EditText		altitudeEdit;
	CheckBox		accuracyCheck;
	EditText		accuracyEdit;
	CheckBox		timeCheck;
	EditText		timeEdit;

	/**
	 * Sets up the window and layout, looks up every widget once and attaches the listeners, so the
	 * widget fields are set for the controller's whole life. The application context must be a
	 * GlobalVariable for the cast below to succeed, and the back key does not close the dialog.
	 */
	public ExtraSettingsDialogController(Dialog dialog, Context context, LocationOverlayView overlay, CameraPreview camera, Activity activity)
	{
		this.dialog = dialog;
		this.context = context;
		this.overlay = overlay;
		this.cameraPreview = camera;
		this.activity = activity;
		resources = context.getResources();
		globals = ((GlobalVariable)context.getApplicationContext());

		this.dialog.setTitle(resources.getString(R.string.Setting_Photo)); 
		this.dialog.setCancelable(false);
		this.dialog.setContentView(R.layout.preview_f);
		this.dialog.getWindow().setTitleColor(Color.rgb(0x36, 0xB6, 0xE5));
		this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		
		okButton1 = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK1);
		okButton2 = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK2);
		cancelButton1 = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel1);
		cancelButton2 = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel2);
		commentCheck1 = (CheckBox) this.dialog.findViewById(R.id.Dlg_Comment_CheckBox1);
		commentCheck2 = (CheckBox) this.dialog.findViewById(R.id.Dlg_Comment_CheckBox2);
		commentEdit = (EditText) this.dialog.findViewById(R.id.Dlg_Comment_EditText); 
		commentSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Comment_Spinner); 
		latitudeCheck = (CheckBox) this.dialog.findViewById(R.id.Dlg_Latitude_CheckBox1);
		latitudeEdit = (EditText) this.dialog.findViewById(R.id.Dlg_Latitude_EditText); 
		longitudeCheck = (CheckBox) this.dialog.findViewById(R.id.Dlg_Longitude_CheckBox1);
		longitudeEdit = (EditText) this.dialog.findViewById(R.id.Dlg_Longitude_EditText); 
		altitudeCheck = (CheckBox) this.dialog.findViewById(R.id.Dlg_Altitude_CheckBox1);
		altitudeEdit = (EditText) this.dialog.findViewById(R.id.Dlg_Altitude_EditText); 
		accuracyCheck = (CheckBox) this.dialog.findViewById(R.id.Dlg_Accuracy_CheckBox1);
		accuracyEdit = (EditText) this.dialog.findViewById(R.id.Dlg_Accuracy_EditText); 
		timeCheck = (CheckBox) this.dialog.findViewById(R.id.Dlg_SaveTime_CheckBox1);
		timeEdit = (EditText) this.dialog.findViewById(R.id.Dlg_SaveTime_EditText); 

		// Both OK buttons share one listener instance and both Cancel buttons another, so each
		// pair behaves identically.
		View.OnClickListener okListener = new SettingsOkClickListener(this);
		View.OnClickListener cancelListener = new SettingsCancelClickListener(this);
		okButton1.setOnClickListener(okListener);
		okButton2.setOnClickListener(okListener);
		cancelButton1.setOnClickListener(cancelListener);
		cancelButton2.setOnClickListener(cancelListener); 
		commentCheck1.setOnClickListener(new SettingsToggleClickListener(this));
		commentSpinner.setOnItemSelectedListener(new SettingsSpinnerListener(this));
		latitudeCheck.setOnClickListener(new Toggle2ClickListener(this));
		longitudeCheck.setOnClickListener(new Toggle3ClickListener(this));
		altitudeCheck.setOnClickListener(new Toggle4ClickListener(this));
		accuracyCheck.setOnClickListener(new Toggle5ClickListener(this));
		timeCheck.setOnClickListener(new Toggle6ClickListener(this));
	}
	
	/**
	 * Fills the comment box from the chosen spinner row. Header rows match neither branch and
	 * change nothing, which matters because updateCommentSpinner selects the recent-comments
	 * header on every rebuild.
	 */
	private AdapterView.OnItemSelectedListener commentSpinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
		{
			// Spinner rows when addresses exist: 0 is the address header, 1..addressCount are
			// address texts, addressCount + 1 is the "last 10" header, and recent comments start
			// at addressCount + 2. For example, with addressCount 3, rows 1–3 are addresses, row 4
			// is the header and comments start at row 5. Without addresses the "last 10" header is
			// row 0 and comments start at row 1.
			if (position >= 1 && position <= addressCount) {
				// An address pick unticks commentCheck2, while a recent-comment pick below ticks
				// it.
				commentEdit.setText(adapterView.getItemAtPosition(position).toString());
				commentCheck2.setChecked(false);
			}
			else if (position >= (addressCount > 0 ? addressCount + 2 : 1)) {
				// The picked comment moves to the top of the history; the move is skipped while
				// slot 0 is still empty.
				if (globals.comments[0] != null)
					pushRecentComment(adapterView.getItemAtPosition(position).toString());
				commentEdit.setText(adapterView.getItemAtPosition(position).toString());
				commentCheck2.setChecked(true);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	// Formats a decimal-degree coordinate for EXIF storage
	// as "degrees/1,minutes/1,seconds*1000/1000".
	private static String toExifCoordinate(double coordinate)
	{
		// The sign is dropped because the caller records the hemisphere in the separate Ref tag.
		if (coordinate <= 0)
			coordinate = -coordinate;
		// Each part is truncated, not rounded. For 12.5078125 degrees, restMinute is 30.46875 and
		// restSecond 28125, giving "12/1,30/1,28125/1000"; 12.5 gives "12/1,30/1,0/1000".
		double restMinute = (coordinate - (int) coordinate) * 60; // Minute
		double restSecond = (restMinute - (int) restMinute) * 60000; // Second (1/1000 s)

		String coordinateString = Integer.toString((int) coordinate) + "/1," + Integer.toString((int) restMinute) + "/1,"
				+ Integer.toString((int) restSecond) + "/1000";
		return coordinateString;
	}

	// Escapes CSV field content by doubling quotes and replacing newlines.
	private static String escapeCsv(String original)
	{
		// Doubled quotes keep a quoted CSV field intact, and newlines become tabs so each photo
		// stays on one CSV row; a"b split over two lines becomes a""b with a tab between the
		// parts.
		String escapedString = original.replace("\"","\"\"");
		escapedString = escapedString.replace('\n', '\t');
		return escapedString;
	}

	// Verifies that the saved photo can be opened as EXIF data, and fills the cached fields from it.
	private boolean checkExifReadable(String path)
	{
		ExifInterface exif;

		// If the file cannot be opened, for instance because writeOriginalFile could not write it,
		// this returns false before any field is touched.
		try {
			exif = new ExifInterface(path);
			// take the original's tags; the altitude as metres, the form writeExif and the notes use
			exifDateTime = exif.getAttribute("DateTime");
			exifFlash = exif.getAttribute("Flash");
			exifFocalLength = exif.getAttribute("FocalLength");
			// A stored rational of 13650/100 becomes "136.5"; an absent tag stays null instead of
			// reading as 0.0.
			gpsAltitude = exif.getAttribute("GPSAltitude") == null ? null : Double.toString(exif.getAttributeDouble("GPSAltitude", 0.0));
			gpsAltitudeRef = exif.getAttribute("GPSAltitudeRef");
			gpsDateStamp = exif.getAttribute("GPSDateStamp");
			gpsLatitude = exif.getAttribute("GPSLatitude");
			gpsLatitudeRef = exif.getAttribute("GPSLatitudeRef");
			gpsLongitude = exif.getAttribute("GPSLongitude");
			gpsLongitudeRef = exif.getAttribute("GPSLongitudeRef");
			gpsProcessingMethod = exif.getAttribute("GPSProcessingMethod");
			gpsTimeStamp = exif.getAttribute("GPSTimeStamp");
			exifImageLength = exif.getAttribute("ImageLength");
			exifImageWidth = exif.getAttribute("ImageWidth");
			exifMake = exif.getAttribute("Make");
			exifModel = exif.getAttribute("Model");
			exifOrientation = exif.getAttribute("Orientation");
			exifWhiteBalance = exif.getAttribute("WhiteBalance");
			exifExposureTime = exif.getAttribute("ExposureTime");
			exifFNumber = exif.getAttribute("FNumber");
			exifIsoSpeed = exif.getAttribute("ISOSpeedRatings");
			exifDateTimeDigitized = exif.getAttribute("DateTimeDigitized");
			exifSubSecTime = exif.getAttribute("SubSecTime");
			exifSubSecTimeDigitized = exif.getAttribute("SubSecTimeDigitized");
			exifSubSecTimeOriginal = exif.getAttribute("SubSecTimeOriginal");
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	// Writes collected EXIF and GPS metadata into the saved JPEG file.
	private boolean writeExif(String path)
	{
		ExifInterface exif;
		try {
			// Opens the already-written JPEG and rewrites its tags in place; saveAttributes must
			// come last, and any exception from opening, parsing gpsAltitude or saving returns
			// false.
			exif = new ExifInterface(path);
			if (exifDateTime != null)
				exif.setAttribute(ExifInterface.TAG_DATETIME, exifDateTime);
			if (exifFlash != null)
				exif.setAttribute(ExifInterface.TAG_FLASH, exifFlash);
			if (exifFocalLength != null)
				exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, exifFocalLength);
			if (gpsAltitude != null)
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Double.valueOf(gpsAltitude) * 100) + "/100");
			if (gpsAltitudeRef != null)
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, gpsAltitudeRef);
			if (gpsDateStamp != null)
				exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsDateStamp);
			if (gpsLatitude != null)
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLatitude);
			if (gpsLatitudeRef != null)
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsLatitudeRef);
			if (gpsLongitude != null)
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLongitude);
			if (gpsLongitudeRef != null)
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsLongitudeRef);
			if (gpsProcessingMethod != null)
				exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, gpsProcessingMethod);
			if (gpsTimeStamp != null)
				exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsTimeStamp);
			if (exifImageLength != null)
				exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, exifImageLength);
			if (exifImageWidth != null)
				exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, exifImageWidth);
			if (exifMake != null)
				exif.setAttribute(ExifInterface.TAG_MAKE, exifMake);
			if (exifModel != null)
				exif.setAttribute(ExifInterface.TAG_MODEL, exifModel);
			// Orientation is left out when renderPhoto has already rotated the pixels for
			// orientationRotationBug, so viewers do not apply the rotation a second time.
			if (exifOrientation != null)
				if (!globals.orientationRotationBug) {
					exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
				}
			if (exifWhiteBalance != null)
				exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, exifWhiteBalance);
			// The tag constants in the two guarded groups were added to ExifInterface in API 11
			// and API 23, so older devices skip them.
			if (Build.VERSION.SDK_INT >= 11) {
				if (exifExposureTime != null)
					exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exifExposureTime);
				if (exifFNumber != null)
					exif.setAttribute(ExifInterface.TAG_F_NUMBER, exifFNumber);
				if (exifIsoSpeed != null)
					exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, exifIsoSpeed);
			}
			if (Build.VERSION.SDK_INT >= 23) {
				if (exifDateTimeDigitized != null)
					exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, exifDateTimeDigitized);
				if (exifSubSecTime != null)
					exif.setAttribute(ExifInterface.TAG_SUBSEC_TIME, exifSubSecTime);
				if (exifSubSecTimeDigitized != null)
					exif.setAttribute(ExifInterface.TAG_SUBSEC_TIME_DIG, exifSubSecTimeDigitized);
				if (exifSubSecTimeOriginal != null)
					exif.setAttribute(ExifInterface.TAG_SUBSEC_TIME_ORIG, exifSubSecTimeOriginal);
			}
			exif.saveAttributes();
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	// Builds EXIF metadata values from the current location and camera state.
	public boolean updateExifFields()
	{
		// The save sequence calls this only when the original's EXIF could not be read, so every
		// tag set here comes from the app rather than the camera; it always returns true, which
		// makes hasExif true for the rest of that save.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		// Both timestamps are the device's local time when saving runs, not the camera's own
		// capture time.
		exifDateTime = sdf.format(Calendar.getInstance().getTime());
		exifDateTimeDigitized = sdf.format(Calendar.getInstance().getTime());

		// Location tags come from the overlay's fix; the hemisphere letters go into the Ref tags
		// because toExifCoordinate drops the sign.
		if (overlay.hasLocation) {
			double position;

			position = overlay.currentLocation.getLatitude();
			gpsLatitude = toExifCoordinate(position);
			if (position >= 0)
				gpsLatitudeRef = "N";
			else
				gpsLatitudeRef = "S";
			position = overlay.currentLocation.getLongitude();
			gpsLongitude = toExifCoordinate(position);
			if (position >= 0)
				gpsLongitudeRef = "E";
			else
				gpsLongitudeRef = "W";
			// EXIF stores altitude as a magnitude plus a reference: -12.3 m becomes "12.3" with
			// reference "1".
			if (overlay.currentLocation.hasAltitude()) {
				position = overlay.currentLocation.getAltitude();
				if (position >= 0) {
					gpsAltitude = Double.toString(position);
					gpsAltitudeRef = "0";
				}
				else {
					gpsAltitude = Double.toString(-position);
					gpsAltitudeRef = "1";
				}
			}
			gpsProcessingMethod = overlay.currentLocation.getProvider();
			// A fix time of 0 is treated as unknown and leaves the GPS date and time tags unset.
			if (overlay.currentLocation.getTime() != 0) {
				// EXIF takes the GPS date and time in UTC
				SimpleDateFormat utc = new SimpleDateFormat("yyyy:MM:dd");
				utc.setTimeZone(TimeZone.getTimeZone("UTC"));
				gpsDateStamp = utc.format(overlay.currentLocation.getTime());
				utc.applyPattern("HH:mm:ss");
				gpsTimeStamp = utc.format(overlay.currentLocation.getTime());
			}
		}

		// Typed values can override the fix only when coordinates are shown in decimal degrees,
		// format 0; text in other display formats is not parsed back.
		if (globals.coordinateFormat == 0) {

			double position;

			if (latitudeCheck.isChecked() && (latitudeEdit.getText().length() > 0)) {
				// -9999 marks "no usable number": it remains when the text does not parse, and
				// checkPosition keeps it when there is no fix. Both sides are rounded to six
				// decimals, the same rounding showSettingDialog used to fill the box, so untouched
				// text compares equal.
				position = -9999;
				try {
					position = Math.round(Double.valueOf(latitudeEdit.getText().toString()) * 1000000);
					position = position / 1000000;
				}
				catch (NumberFormatException e) {
				}
				double checkPosition = -9999;
				if (overlay.hasLocation) {
					checkPosition = Math.round(overlay.currentLocation.getLatitude() * 1000000);
					checkPosition = checkPosition / 1000000;
				}
				// Only an edited value replaces the tags. A fix of 35.1234567 is shown as
				// 35.123457, and leaving that text alone keeps the unrounded coordinate from the
				// fix.
				if ((checkPosition != position) && (position != -9999)) {
					gpsLatitude = toExifCoordinate(position);
					if (position >= 0)
						gpsLatitudeRef = "N";
					else
						gpsLatitudeRef = "S";
				}
			}

			if (longitudeCheck.isChecked() && (longitudeEdit.getText().length() > 0)) {
				position = -9999;
				try {
					position = Math.round(Double.valueOf(longitudeEdit.getText().toString()) * 1000000);
					position = position / 1000000;
				}
				catch (NumberFormatException e) {
				}
				double checkPosition = -9999;
				if (overlay.hasLocation) {
					checkPosition = Math.round(overlay.currentLocation.getLongitude() * 1000000);
					checkPosition = checkPosition / 1000000;
				}
				if ((checkPosition != position) && (position != -9999)) {
					gpsLongitude = toExifCoordinate(position);
					if (position >= 0)
						gpsLongitudeRef = "E";
					else
						gpsLongitudeRef = "W";
				}
			}

			// The box holds elevation above the geoid, so the geoid height is added back before
			// comparing with the fix altitude, after converting feet with 0.3048. Typing 100 m
			// with a geoid height of 36.5 gives 136.5, which equals a fix altitude of 136.5 and so
			// changes nothing.
			if (altitudeCheck.isChecked() && (altitudeEdit.getText().length() > 0)) {
				position = -9999;
				double checkPosition = -9999;
				if (overlay.hasLocation) {
					if (overlay.currentLocation.hasAltitude()) {
						checkPosition = Math.round(overlay.currentLocation.getAltitude() * 100);
						checkPosition = checkPosition / 100;
					}
				}
				try {
					if (globals.distanceUnit == 0) {
						// A geoid height of -200 or less counts as unknown, and the typed value is
						// then used as it is.
						if (overlay.geoidHeight > -200) {
							position = Math.round((
								Double.valueOf(altitudeEdit.getText().toString())
								+ overlay.geoidHeight) * 100);
						}
						else {
							position = Math.round(Double.valueOf(altitudeEdit.getText().toString()) * 100);
						}
					}
					else {
						if (overlay.geoidHeight > -200) {
							position = Math.round((
								Double.valueOf(altitudeEdit.getText().toString()) * 0.3048
								+ overlay.geoidHeight) * 100);
						}
						else {
							position = Math.round(Double.valueOf(altitudeEdit.getText().toString()) * 0.3048 * 100);
						}
					}
					position = position / 100;
				}
				catch (NumberFormatException e) {
				}
				if ((checkPosition != position) && (position != -9999)) {
					if (position >= 0) {
						gpsAltitude = Double.toString(position);
						gpsAltitudeRef = "0";
					}
					else {
						gpsAltitude = Double.toString(-position);
						gpsAltitudeRef = "1";
					}
				}
			}
		}
		// Make and model always come from the running device.
		exifMake = Build.MANUFACTURER;
		exifModel = Build.MODEL;
		return true;
	}
	
	// Writes the original unprocessed JPEG data to its file.
	public final void writeOriginalFile()
	{
		FileOutputStream output;

		try {
			// Write errors are ignored here; checkExifReadable below then cannot open a missing
			// file and reports no EXIF.
			output = new FileOutputStream(originalPath);
			output.write(jpegData);
			output.close();
		}
		catch (Exception e) {
		}
		// hasExif reflects whether the original file opens as EXIF, and its tags fill the cached
		// fields. When saveOriginal is off, this method is not called and hasExif stays as it was.
		hasExif = checkExifReadable(originalPath);
	}
	
	// Appends metadata to a plain text note log.
	// fileType: 0=per-photo, 1=daily, 2=monthly
	public final void writeNoteText(int fileType)
	{
		BufferedWriter writer;

		try {
			// The per-photo file is overwritten, while the daily and monthly files are opened in
			// append mode so each call adds one entry.
			if (fileType == 0) {
				writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(noteTextPath), "UTF-8"));
			}
			else if (fileType == 1) {
				writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(dailyTextPath, true), "UTF-8"));
			}
			else {
				writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(monthlyTxtPath, true), "UTF-8"));
			}
			// An entry starts with a square mark and the file name and ends with a blank line;
			// each value line appears when its text box is non-empty, whether or not its check box
			// is ticked.
			writer.write("\u25A0 " + photoFileName + "\n");
			if (latitudeEdit.getText().length() > 0)
				writer.write(resources.getString(R.string.Latitude) + ": " + latitudeEdit.getText() + "\n");
			if (longitudeEdit.getText().length() > 0)
				writer.write(resources.getString(R.string.Longitude) + ": " + longitudeEdit.getText() + "\n");
			if (altitudeEdit.getText().length() > 0) {
				if (globals.distanceUnit == 0) {
					writer.write(resources.getString(R.string.Elevation) + ": " + altitudeEdit.getText() + " m\n");
					// The WGS line adds the geoid height back to the typed elevation, rounded to
					// hundredths: 100 m with a geoid height of 36.5 reads 136.5 m.
					if (overlay.geoidHeight > -200)
						writer.write(resources.getString(R.string.Altitude_WGS) + ": "
							+ Math.round(
								(Double.valueOf(altitudeEdit.getText().toString())
									+ overlay.geoidHeight) * 100.0) / 100.0
							+ " m\n");
				}
				else {
					writer.write(resources.getString(R.string.Elevation) + ": " + altitudeEdit.getText() + " ft\n");
					// In feet the geoid height, kept in metres, is divided by 0.3048 first: 328.08
					// ft plus 36.5 m gives 447.83 ft.
					if (overlay.geoidHeight > -200)
						writer.write(resources.getString(R.string.Altitude_WGS) + ": "
							+ Math.round(
								(Double.valueOf(altitudeEdit.getText().toString())
									+ overlay.geoidHeight / 0.3048) * 100.0) / 100.0
							+ " ft\n");
				}
			}
			if (accuracyEdit.getText().length() > 0) {
				if (globals.distanceUnit == 0)
					writer.write(resources.getString(R.string.Accuracy) + ": " + accuracyEdit.getText() + " m\n");
				else
					writer.write(resources.getString(R.string.Accuracy) + ": " + accuracyEdit.getText() + " ft\n");
			}
			if (timeEdit.getText().length() > 0)
				writer.write(resources.getString(R.string.Time) + ": " + timeEdit.getText() + "\n");
			// Only the first address line of the first geocoder result goes into the note.
			if (addresses != null) {
				if (!addresses.isEmpty()) {
					String addressText;
					addressText = ((Address) addresses.get(0)).getAddressLine(0);
					if (addressText != null)
						writer.write(resources.getString(R.string.Address) + ": " + addressText + "\n");
				}
			}
			if (commentEdit.getText().length() > 0)
				writer.write(resources.getString(R.string.Note) + ": " + commentEdit.getText() + "\n");

			// After a completed save sequence hasExif is always true, because updateExifFields
			// returns true, so this block runs for every photo saved that way.
			if (hasExif) {
				String exifText = "";
				if (exifFlash != null) {
					exifText = exifText + "Exif(FLASH): ";
					// A flash value that is not an integer throws here, which ends the method
					// through the catch below.
					int flashValue = Integer.valueOf(exifFlash);
					// The numeric EXIF flash code is spelled out; codes not listed are printed as
					// the number.
					switch (flashValue) {
					case 0:
						exifText = exifText + "No Flash";
						break;
					case 1:
						exifText = exifText + "Fired";
						break;
					case 5:
						exifText = exifText + "Fired, Return not detected";
						break;
					case 7:
						exifText = exifText + "Fired, Return detected";
						break;
					case 8:
						exifText = exifText + "On, Did not fire";
						break;
					case 9:
						exifText = exifText + "On, Fired";
						break;
					case 13:
						exifText = exifText + "On, Return not detected";
						break;
					case 15:
						exifText = exifText + "On, Return detected";
						break;
					case 16:
						exifText = exifText + "Off, Did not fire";
						break;
					case 20:
						exifText = exifText + "Off, Did not fire, Return not detected";
						break;
					case 24:
						exifText = exifText + "Auto, Did not fire";
						break;
					case 25:
						exifText = exifText + "Auto, Fired";
						break;
					case 29:
						exifText = exifText + "Auto, Fired, Return not detected";
						break;
					case 31:
						exifText = exifText + "Auto, Fired, Return detected";
						break;
					case 32:
						exifText = exifText + "No flash function";
						break;
					case 48:
						exifText = exifText + "Off, No flash function";
						break;
					case 65:
						exifText = exifText + "Fired, Red-eye reduction";
						break;
					case 69:
						exifText = exifText + "Fired, Red-eye reduction, Return not detected";
						break;
					case 71:
						exifText = exifText + "Fired, Red-eye reduction, Return detected";
						break;
					case 73:
						exifText = exifText + "On, Red-eye reduction";
						break;
					case 77:
						exifText = exifText + "On, Red-eye reduction, Return not detected";
						break;
					case 79:
						exifText = exifText + "On, Red-eye reduction, Return detected";
						break;
					case 80:
						exifText = exifText + "Off, Red-eye reduction";
						break;
					case 88:
						exifText = exifText + "Auto, Did not fire, Red-eye reduction";
						break;
					case 89:
						exifText = exifText + "Auto, Fired, Red-eye reduction";
						break;
					case 93:
						exifText = exifText + "Auto, Fired, Red-eye reduction, Return not detected";
						break;
					case 95:
						exifText = exifText + "Auto, Fired, Red-eye reduction, Return detected";
						break;
					default:
						exifText = exifText + String.valueOf(flashValue);
						break;
					}
					exifText = exifText + "\n";
				}
				if (exifFocalLength != null)
					exifText = exifText + "Exif(FOCAL_LENGTH): " + exifFocalLength + "\n";
				if (gpsProcessingMethod != null)
					exifText = exifText + "Exif(GPS_PROCESSING_METHOD): " + gpsProcessingMethod + "\n";
				if (gpsDateStamp != null)
					exifText = exifText + "Exif(GPS_DATESTAMP): " + gpsDateStamp + "\n";
				if (gpsTimeStamp != null)
					exifText = exifText + "Exif(GPS_TIMESTAMP): " + gpsTimeStamp + "\n";
				if (exifImageLength != null)
					exifText = exifText + "Exif(IMAGE_LENGTH): " + exifImageLength + "\n";
				if (exifImageWidth != null)
					exifText = exifText + "Exif(IMAGE_WIDTH): " + exifImageWidth + "\n";
				if (exifMake != null)
					exifText = exifText + "Exif(MAKE): " + exifMake + "\n";
				if (exifModel != null)
					exifText = exifText + "Exif(MODEL): " + exifModel + "\n";
				if (exifOrientation != null)
					exifText = exifText + "Exif(ORIENTATION): " + exifOrientation + "\n";
				if (exifWhiteBalance != null)
					exifText = exifText + "Exif(WHITE_BALANCE): " + exifWhiteBalance + "\n";
				if (Build.VERSION.SDK_INT >= 11) {
					if (exifExposureTime != null)
						exifText = exifText + "Exif(EXPOSURE_TIME): " + exifExposureTime + "\n";
					if (exifFNumber != null)
						exifText = exifText + "Exif(APERTURE): " + exifFNumber + "\n";
					if (exifIsoSpeed != null)
						exifText = exifText + "Exif(ISO): " + exifIsoSpeed + "\n";
				}
				if (Build.VERSION.SDK_INT >= 23) {
					if (exifDateTimeDigitized != null)
						exifText = exifText + "Exif(DATETIME_DIGITIZED): " + exifDateTimeDigitized + "\n";
					if (exifSubSecTime != null)
						exifText = exifText + "Exif(SUBSEC_TIME): " + exifSubSecTime + "\n";
					if (exifSubSecTimeDigitized != null)
						exifText = exifText + "Exif(SUBSEC_TIME_DIG): " + exifSubSecTimeDigitized + "\n";
					if (exifSubSecTimeOriginal != null)
						exifText = exifText + "Exif(SUBSEC_TIME_ORIG): " + exifSubSecTimeOriginal + "\n";
				}
				// Zoom is not taken from EXIF; it comes from the camera preview and is written
				// only when its ratio is positive.
				if (cameraPreview.currentZoomRatio > 0) {
					exifText = exifText + "Extra Exif(ZOOM_RATIO): " + cameraPreview.currentZoomRatio
						+ "x (" + cameraPreview.currentZoom + ")\n";
				}
				if (exifText != "")
					writer.write(exifText);
			}
			// This blank line separates entries in the appended daily and monthly logs.
			writer.write("\n");
			writer.close();
		}
		catch (Exception e) {
			return;
		}
	}

	/**
	 * Save sequence behind OK; showSettingDialog repeats the same steps for preview mode 2, so the
	 * two copies must stay in step. The dialog is dismissed first, and the steps then run inside
	 * the click on the UI thread.
	 */
	View.OnClickListener okClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			dialog.dismiss();

			// Each photo gathers its own EXIF.
			hasExif = false;
			// Write original JPEG data to the file
			if (globals.saveOriginal) {
				// The original must be written before renderPhoto, which clears jpegData; reading
				// its EXIF fills the cached tags and sets hasExif.
				writeOriginalFile();
			}

			// Update EXIF information
			if (!hasExif) {
				// Without camera EXIF, the tags are built from the location and the edited fields
				// instead.
				hasExif = updateExifFields();
			}

			// Write the photo information to text file
			if (globals.txtFilePerPhoto) {
				// Each log write has its own guard, so one failing file does not skip the others.
				try {
					writeNoteText(0);
				}
				catch (Exception e) {
				}
			}
			if (globals.txtFilePerDay) {
				try {
					writeNoteText(1);
				}
				catch (Exception e) {
				}
			}
			if (globals.txtFilePerMonth) {
				try {
					writeNoteText(2);
				}
				catch (Exception e) {
				}
			}

			// Write the photo information to CSV file
			if (globals.csvFilePerPhoto) {
				try {
					writeCsv(0);
				}
				catch (Exception e) {
				}
			}
			if (globals.csvFilePerDay) {
				try {
					writeCsv(1);
				}
				catch (Exception e) {
				}
			}
			if (globals.csvFilePerMonth) {
				try {
					writeCsv(2);
				}
				catch (Exception e) {
				}
			}

			// Process of final stage
			renderPhoto();
			// These run even when renderPhoto returned early after a failed photo write;
			// showThumbnail then reloads the existing thumbnail file if there is one.
			connectScanner();
			showThumbnail();
		}
	};

	/**
	 * Cancel only closes the dialog; nothing is written.
	 */
	View.OnClickListener cancelClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	/**
	 * The comment box, spinner and commentCheck2 are enabled together with commentCheck1;
	 * renderPhoto also draws the comment only while commentCheck1 is ticked.
	 */
	View.OnClickListener commentCheckListener = new Button.OnClickListener() {
		public void onClick(View v) {
			if (commentCheck1.isChecked()) {
				commentEdit.setEnabled(true);
				commentSpinner.setEnabled(true);
				commentCheck2.setEnabled(true);
			}
			else {
				commentEdit.setEnabled(false);
				commentSpinner.setEnabled(false);
				commentCheck2.setEnabled(false);
			}
		}
	};

	/**
	 * Each tick enables its text box and also decides whether renderPhoto draws that row; for
	 * latitude, longitude and altitude it also decides whether updateExifFields reads the typed
	 * value.
	 */
	View.OnClickListener latitudeCheckListener = new Button.OnClickListener() {
		public void onClick(View v) {
			if (latitudeCheck.isChecked()) {
				latitudeEdit.setEnabled(true);
			}
			else {
				latitudeEdit.setEnabled(false);
			}
		}
	};

	View.OnClickListener longitudeCheckListener = new Button.OnClickListener() {
		public void onClick(View v) {
			if (longitudeCheck.isChecked()) {
				longitudeEdit.setEnabled(true);
			}
			else {
				longitudeEdit.setEnabled(false);
			}
		}
	};

	View.OnClickListener altitudeCheckListener = new Button.OnClickListener() {
		public void onClick(View v) {
			if (altitudeCheck.isChecked()) {
				altitudeEdit.setEnabled(true);
			}
			else {
				altitudeEdit.setEnabled(false);
			}
		}
	};

	/**
	 * Accuracy and time are only drawn on the photo and logged; neither affects EXIF.
	 */
	View.OnClickListener accuracyCheckListener = new Button.OnClickListener() {
		public void onClick(View v) {
			if (accuracyCheck.isChecked()) {
				accuracyEdit.setEnabled(true);
			}
			else {
				accuracyEdit.setEnabled(false);
			}
		}
	};

	View.OnClickListener timeCheckListener = new Button.OnClickListener() {
		public void onClick(View v) {
			if (timeCheck.isChecked()) {
				timeEdit.setEnabled(true);
			}
			else {
				timeEdit.setEnabled(false);
			}
		}
	};

	// Places a new recent comment at the top while preserving existing entries.
	public final void pushRecentComment(String messageText)
	{
		// A text already at the top leaves the history unchanged.
		if (!messageText.equals(globals.comments[0])) {
			// Walking from slot 9 down, each entry moves one slot later, but a slot equal to the
			// new text is closed up by pulling the later entries back, which also undoes their
			// shift. For [A, B, C], pushing B gives [B, A, C], and pushing D gives [D, A, B, C].
			for (int j = 9; j >= 0; j--) {
				if (messageText.equals(globals.comments[j])) {
					for (int k = j; k < 10; k++)
						globals.comments[k] = globals.comments[k + 1];
				}
				else {
					globals.comments[j + 1] = globals.comments[j];
				}
			}
			globals.comments[0] = messageText;
		}
	}

	/**
	 * Prepares one capture: it keeps the JPEG bytes and thumbnail button, derives all file paths,
	 * fills the fields from the overlay and settings, and rebuilds the comment spinner. It then
	 * either shows the dialog or, in preview mode 2, runs the save sequence at once.
	 */
	public final void showSettingDialog(byte[] jpeg_data, ImageButton thumbnail)
	{
		// Get the location information and display it on the screen
		final Calendar c = Calendar.getInstance();
		
		jpegData = jpeg_data;
		thumbnailButton = thumbnail;

		// Create the new JPEG filename
		String p_path = globals.storageDirectory + "/";
		// All names come from the single Calendar read above, so one capture's photo, original,
		// note and CSV files share one timestamp; files go into a yyyyMM subfolder, with the daily
		// and monthly logs named by day and by month inside it.
		SimpleDateFormat df2 = new SimpleDateFormat("yyyyMM");
		p_path = p_path + df2.format(c.getTime()) + "/";
		SimpleDateFormat df3 = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
		SimpleDateFormat monthFmt = new SimpleDateFormat("yyyyMM");
		SimpleDateFormat dayFmt = new SimpleDateFormat("yyyyMMdd");
		photoPath = p_path + df3.format(c.getTime()) + ".jpg";
		photoFileName = df3.format(c.getTime()) + ".jpg";
		originalPath = p_path + df3.format(c.getTime()) + "_Original.jpg";
		noteTextPath = p_path + df3.format(c.getTime()) + ".txt";
		dailyTextPath = p_path + dayFmt.format(c.getTime()) + ".txt";
		monthlyTxtPath = p_path + monthFmt.format(c.getTime()) + ".txt";
		csvPath = p_path + df3.format(c.getTime()) + ".csv";
		dailyCsvPath = p_path + dayFmt.format(c.getTime()) + ".csv";
		monthlyCsvPath = p_path + monthFmt.format(c.getTime()) + ".csv";
		// The thumbnail sits in the storage root, not the month folder, and has a fixed name, so
		// each save replaces it.
		thumbnailPath = globals.storageDirectory + "/" + ".thumbnail.png";

		// Folders are only created while external storage is mounted; otherwise the paths are kept
		// and later writes fail inside their own catch blocks.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Create the directory if the directory does not exist
			File dir = new File(p_path);
			if (!dir.exists()) {
				try {
					dir.mkdirs();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// When the configured folder cannot be created, the same names are rebuilt under a
				// fixed folder in DCIM on external storage, and if that folder can be made it
				// becomes the storage directory.
				if (!dir.exists()) {
					Toast.makeText(context,
						resources.getString(R.string.ErrorMsg_StoragePath) + " (" + p_path + ")", 
						Toast.LENGTH_LONG).show();
					p_path = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam/";
					df2 = new SimpleDateFormat("yyyyMM");
					p_path = p_path + df2.format(c.getTime()) + "/";
					df3 = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
					monthFmt = new SimpleDateFormat("yyyyMM");
					dayFmt = new SimpleDateFormat("yyyyMMdd");
					photoPath = p_path + df3.format(c.getTime()) + ".jpg";
					photoFileName = df3.format(c.getTime()) + ".jpg";
					originalPath = p_path + df3.format(c.getTime()) + "_Original.jpg";
					noteTextPath = p_path + df3.format(c.getTime()) + ".txt";
					dailyTextPath = p_path + dayFmt.format(c.getTime()) + ".txt";
					monthlyTxtPath = p_path + monthFmt.format(c.getTime()) + ".txt";
					csvPath = p_path + df3.format(c.getTime()) + ".csv";
					dailyCsvPath = p_path + dayFmt.format(c.getTime()) + ".csv";
					monthlyCsvPath = p_path + monthFmt.format(c.getTime()) + ".csv";
					thumbnailPath = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam/" + ".thumbnail.png";
					dir = new File(p_path);
					dir.mkdirs();
					if (dir.exists()) {
						Toast.makeText(context,
							resources.getString(R.string.ErrorMsg_StoragePath2), Toast.LENGTH_LONG).show();
						globals.storageDirectory = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam";
						// The fallback directory is stored in the UserDefault preferences; commit
						// writes it synchronously before the method continues.
						SharedPreferences sp = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						ed.putString("UserDefault_StorageDirectory", globals.storageDirectory);
						ed.commit();
					}
				}
			}
		}

		// Format 0 shows six decimals, the rounding updateExifFields compares against; other
		// formats come from LocationOverlayView.formatCoordinate.
		if (overlay.hasLocation) {
			if (globals.coordinateFormat == 0) {
				latitudeEdit.setText(Double.toString(Math.round(
					overlay.currentLocation.getLatitude() * 1000000) / 1000000.0));
				longitudeEdit.setText(Double.toString(Math.round(
					overlay.currentLocation.getLongitude() * 1000000) / 1000000.0));
			}
			else {
				latitudeEdit.setText((
					LocationOverlayView.formatCoordinate(overlay.currentLocation.getLatitude(), 
					globals.coordinateFormat)));
				longitudeEdit.setText((
					LocationOverlayView.formatCoordinate(overlay.currentLocation.getLongitude(), 
					globals.coordinateFormat)));
			}
			// The box shows elevation: the fix altitude minus the geoid height when that is known,
			// in metres or feet, rounded to hundredths. An altitude of 136.5 m with a geoid height
			// of 36.5 shows 100.0, or 328.08 in feet; an altitude of exactly 0 is treated as
			// missing.
			if (overlay.currentLocation.hasAltitude()) {
				if (overlay.currentLocation.getAltitude() != 0) {
					if (globals.distanceUnit == 0) {
						if (overlay.geoidHeight > -200) {
							altitudeEdit.setText(Double.toString(Math.round(
								(overlay.currentLocation.getAltitude() 
								- overlay.geoidHeight) * 100.0) / 100.0));
						}
						else {
							altitudeEdit.setText(Double.toString(Math.round(
								overlay.currentLocation.getAltitude() * 100.0) 
								/ 100.0));
						}
					}
					else {
						if (overlay.geoidHeight > -200) {
							altitudeEdit.setText(Double.toString(Math.round(
								(overlay.currentLocation.getAltitude() 
								- overlay.geoidHeight) * 100.0 / 0.3048 ) / 100.0));
						}
						else {
							altitudeEdit.setText(Double.toString(Math.round(
								overlay.currentLocation.getAltitude() * 100.0 
								/ 0.3048) / 100.0));
						}
					}
				}
				else {
					altitudeEdit.setText("");
				}
			}
			else {
				altitudeEdit.setText("");
			}
			// Accuracy is shown to one decimal: 4.56 m shows 4.6, and in feet 45.6 / 0.3048, about
			// 149.6, rounds to 150 and shows 15.0.
			if (globals.distanceUnit == 0) {
				accuracyEdit.setText(Double.toString(Math.round(
					overlay.currentLocation.getAccuracy() * 10.0f) / 10.0));
			}
			else {
				accuracyEdit.setText(Double.toString(Math.round(
					overlay.currentLocation.getAccuracy() * 10.0f / 0.3048) / 10.0));
			}
			if (overlay.hasLocation) {
				// Geocoding is tried only on a connected network and asks for up to five results;
				// any exception leaves addresses null, so the spinner and logs simply omit
				// addresses.
				ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				boolean networkCanBeUsed = false;
				if (activeNetwork != null) {
					networkCanBeUsed = activeNetwork.isConnected();
				}
				if (networkCanBeUsed) {
					try {
						if (overlay.currentLocation != null)
						{
							double longitude = overlay.currentLocation.getLongitude();
		                    Geocoder geocoder = new Geocoder(activity);
		                    addresses = geocoder.getFromLocation(
		                    	overlay.currentLocation.getLatitude()
		                    	,longitude
		                    	,5
		                    );
						}
						else
						{
							addresses = null;
						}
					}
					catch (Exception e) {
						addresses = null;
					}
				}
				else {
					addresses = null;
				}
			}
			else {
				addresses = null;
			}
		}
		else {
			latitudeEdit.setText("");
			longitudeEdit.setText("");
			altitudeEdit.setText("");
			accuracyEdit.setText("");
			addresses = null;
		}
		// The spinner is rebuilt after addresses is set, since it lists the geocoder results.
		updateCommentSpinner();

		SimpleDateFormat dateFormat;
		// dateFormatIndex picks one of fourteen patterns for the time text, which is drawn on the
		// photo and logged exactly as it stands in the box.
		if (globals.dateFormatIndex == 0)
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		else if (globals.dateFormatIndex == 1)
			dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		else if (globals.dateFormatIndex == 2)
			dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		else if (globals.dateFormatIndex == 3)
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		else if (globals.dateFormatIndex == 4)
			dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
		else if (globals.dateFormatIndex == 5)
			dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		else if (globals.dateFormatIndex == 6)
			dateFormat = new SimpleDateFormat("HH:mm:ss");
		else if (globals.dateFormatIndex == 7)
			dateFormat = new SimpleDateFormat("HH:mm");
		else if (globals.dateFormatIndex == 8)
			dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		else if (globals.dateFormatIndex == 9)
			dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		else if (globals.dateFormatIndex == 10)
			dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		else if (globals.dateFormatIndex == 11)
			dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		else if (globals.dateFormatIndex == 12)
			dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		else if (globals.dateFormatIndex == 13)
			dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		else
			dateFormat = null;
		timeEdit.setText(dateFormat.format(Calendar.getInstance().getTime()));

		// Ticks and enabled states are restored from the global settings on each call; this method
		// does not write the ticks back.
		commentCheck1.setChecked(globals.commentEnabled1);
		commentEdit.setEnabled(globals.commentEnabled1);
		commentCheck2.setEnabled(globals.commentEnabled1);
		commentCheck2.setChecked(globals.commentEnabled2);
		// Capture mode 2 saves without showing the dialog
		if (globals.commentEnabled2 || (globals.previewMode == 2)) {
			commentEdit.setText(globals.comments[0]);
		}
		else {
			commentEdit.setText("");
		}
		commentSpinner.setEnabled(globals.commentEnabled1);
		latitudeCheck.setChecked(globals.showLatitude);
		latitudeEdit.setEnabled(globals.showLatitude);
		longitudeCheck.setChecked(globals.showLongitude);
		longitudeEdit.setEnabled(globals.showLongitude);
		altitudeCheck.setChecked(globals.showAltitude);
		altitudeEdit.setEnabled(globals.showAltitude);
		accuracyCheck.setChecked(globals.showAccuracy);
		accuracyEdit.setEnabled(globals.showAccuracy);
		timeCheck.setChecked(globals.timeEnabled);
		timeEdit.setEnabled(globals.timeEnabled);

		// The save steps of the OK listener run here unchanged; the fields were filled above, so
		// renderPhoto and the logs read the same values as an untouched dialog confirmed with OK.
		if (globals.previewMode == 2) {

			// Each photo gathers its own EXIF.
			hasExif = false;
			// Write original JPEG data to the file
			if (globals.saveOriginal) {
				writeOriginalFile();
			}

			// Update EXIF information
			if (!hasExif) {
				hasExif = updateExifFields();
			}

			// Write the photo information to text file
			if (globals.txtFilePerPhoto) {
				try {
					writeNoteText(0);
				}
				catch (Exception e) {
				}
			}
			if (globals.txtFilePerDay) {
				try {
					writeNoteText(1);
				}
				catch (Exception e) {
				}
			}
			if (globals.txtFilePerMonth) {
				try {
					writeNoteText(2);
				}
				catch (Exception e) {
				}
			}

			// Write the photo information to CSV file
			if (globals.csvFilePerPhoto) {
				try {
					writeCsv(0);
				}
				catch (Exception e) {
				}
			}
			if (globals.csvFilePerDay) {
				try {
					writeCsv(1);
				}
				catch (Exception e) {
				}
			}
			if (globals.csvFilePerMonth) {
				try {
					writeCsv(2);
				}
				catch (Exception e) {
				}
			}

			// Process of final stage
			renderPhoto();
			connectScanner();
			showThumbnail();
		}
		else {
			// Saving then waits for the OK button.
			dialog.show();
		}
	}

	// Renders the final photo and writes it to storage.
	public final void renderPhoto()
	{
		// The overlay text uses a copy of the overlay's primary paint scaled to the save font
		// size, and the backdrop a copy of its secondary paint, so the on-screen paints stay
		// unchanged.
		Paint textPaint = new Paint(overlay.primaryPaint);
		textPaint.setTextSize(globals.saveFontSize * overlay.textScale);
		Paint bgPaint = new Paint(overlay.secondaryPaint);
		
		Paint centerTextPaint = new Paint();
		centerTextPaint.setAntiAlias(true);
		centerTextPaint.setColor(0xFFFF5000);
		centerTextPaint.setTextSize( (int)(globals.saveFontSize * 1.2) );
		centerTextPaint.setTypeface(
			Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		centerTextPaint.setTextSkewX(-0.25f);
		Paint centerRedPaint = new Paint();
		centerRedPaint.setAntiAlias(true);
		centerRedPaint.setColor(0xFFFF0000);
		Paint centerYellowPaint = new Paint();
		centerYellowPaint.setAntiAlias(true);
		centerYellowPaint.setColor(0xFFFFFF00);

		// Decodes the full-resolution capture; this needs jpegData, which is cleared at the end of
		// this method.
		sourceBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
		imageWidth = sourceBitmap.getWidth();
		imageHeight = sourceBitmap.getHeight();
		// With orientationRotationBug the pixels are rotated by the preview's pictureRotation and
		// the size is read again; writeExif then leaves the orientation tag out.
		if (globals.orientationRotationBug) {
			if (cameraPreview.pictureRotation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(cameraPreview.pictureRotation);
				sourceBitmap = Bitmap.createBitmap(
					sourceBitmap, 0, 0, imageWidth, imageHeight, matrix, true);
				imageWidth = sourceBitmap.getWidth();
				imageHeight = sourceBitmap.getHeight();
			}
		}
		// Drawing goes onto a fresh mutable bitmap of the same size, because bitmaps decoded from
		// bytes or built by createBitmap from another bitmap are immutable by default.
		outputBitmap = Bitmap.createBitmap(
			imageWidth, imageHeight, sourceBitmap.getConfig());
		Canvas canvas = new Canvas(outputBitmap);
		canvas.drawBitmap(sourceBitmap, 0, 0, null);

		// centerMark 1 to 3 shrinks the marker to a quarter, half or three quarters of full size;
		// 4 and above keep full size. The marker is 2.5 percent of the scaled long side: a
		// 4000x3000 photo at mark 2 gives longSide 2000, markerSize 50 and markerWidth 40.
		if (globals.centerMark > 0) {
			float scale = 1;
			if (globals.centerMark == 1)
				scale = 0.25f;
			else if (globals.centerMark == 2)
				scale = 0.5f;
			else if (globals.centerMark == 3)
				scale = 0.75f;
			else if (globals.centerMark == 4 || globals.centerMark == 5
				|| globals.centerMark == 6 || globals.centerMark == 7
				|| globals.centerMark == 8 || globals.centerMark == 9)
				scale = 1;
			double longSide = imageWidth > imageHeight ? imageWidth : imageHeight;
			longSide = longSide * scale;
			int markerSize = (int) (longSide * 0.025);
			int markerWidth = (int) (longSide * 0.02);
			// A center.png in the storage directory, when present, replaces the drawn cross and is
			// stretched into a markerSize square at the image centre.
			File file = new File(globals.storageDirectory + "/center.png");
			if (file.exists()) {
				Bitmap bitmapImage = BitmapFactory.decodeFile(file.getAbsolutePath());
				canvas.drawBitmap(
					bitmapImage,
					new Rect(0, 0, bitmapImage.getWidth(), bitmapImage.getHeight()),
					new Rect(
						imageWidth / 2 - markerSize / 2, imageHeight / 2 - markerSize / 2,
						imageWidth / 2 + markerSize / 2, imageHeight / 2 + markerSize / 2),
					null);
			}
			else {
				// Small markers are raised to 24 px with a red width of 16. Yellow bars are a
				// quarter of markerSize thick and red bars a quarter of markerWidth thick and 96
				// percent as long; at 50 and 40 that is 12 px yellow and 10 px red bars, 48 px
				// long.
				if (markerSize < 24) {
					markerSize = 24;
					markerWidth = 16;
				}
				// Yellow cross with a smaller red cross on top
				canvas.drawRect(
					imageWidth / 2 - markerSize / 2, imageHeight / 2 - markerSize / 8,
					imageWidth / 2 + markerSize / 2, imageHeight / 2 + markerSize / 8,
					centerYellowPaint);
				canvas.drawRect(
					imageWidth / 2 - markerSize / 8, imageHeight / 2 - markerSize / 2,
					imageWidth / 2 + markerSize / 8, imageHeight / 2 + markerSize / 2,
					centerYellowPaint);
				canvas.drawRect(
					imageWidth / 2 - (int) (markerSize * 0.48), imageHeight / 2 - markerWidth / 8,
					imageWidth / 2 + (int) (markerSize * 0.48), imageHeight / 2 + markerWidth / 8,
					centerRedPaint);
				canvas.drawRect(
					imageWidth / 2 - markerWidth / 8, imageHeight / 2 - (int) (markerSize * 0.48),
					imageWidth / 2 + markerWidth / 8, imageHeight / 2 + (int) (markerSize * 0.48),
					centerRedPaint);
			}
		}

		// Rows are counted first so the backdrop can be sized before any text is drawn; only
		// ticked boxes holding text count.
		int lines = 0;
		if (latitudeCheck.isChecked() && (latitudeEdit.getText().length() > 0))
			lines++;
		if (longitudeCheck.isChecked() && (longitudeEdit.getText().length() > 0))
			lines++;
		if (altitudeCheck.isChecked() && (altitudeEdit.getText().length() > 0))
			lines++;
		if (accuracyCheck.isChecked() && (accuracyEdit.getText().length() > 0))
			lines++;
		if (timeCheck.isChecked() && (timeEdit.getText().length() > 0))
			lines++;
		// Comment rows are the number of text lines, capped at 5, when backgroundHeight is 0;
		// otherwise they are backgroundHeight whatever the text.
		if (commentCheck1.isChecked() && (commentEdit.getText().length() > 0)) {
			if (globals.backgroundHeight == 0) {
				String comments[] = commentEdit.getText().toString().split("\n");
				if (comments.length >= 5)
					lines += 5;
				else
					lines += comments.length;
			}
			else
				lines += globals.backgroundHeight;
		}
		// Rows are lineHeight apart, counted up from the bottom. With text size 40 and 3 rows,
		// lineHeight is 43, the backdrop top is imageHeight - 142, and the baselines fall at
		// imageHeight - 101, - 58 and - 15. Text size 40 with backgroundWidth 5 gives a right edge
		// of 40*12*10*0.1 + 18 = 498.
		float baseTextSize = globals.saveFontSize * overlay.textScale;
		float lineHeight = baseTextSize + 3.0f;
		float backgroundTop = imageHeight - (lineHeight * lines + 13);
		float backgroundRight = (float) (baseTextSize
			* 12 * (15 - globals.backgroundWidth) * 0.1
			+ 8 + 10);
		canvas.drawRect(
			8, backgroundTop, backgroundRight, imageHeight - 5, bgPaint);
		// Each drawn row decrements lines first, so rows appear top to bottom in the order they
		// were counted and the last one sits at imageHeight - 15.
		if (latitudeCheck.isChecked() && (latitudeEdit.getText().length() > 0)) {
			lines--;
			canvas.drawText(resources.getString(R.string.Latitude_s) + ": " + latitudeEdit.getText(),
				10, imageHeight - (lineHeight * lines + 15), textPaint);
		}
		if (longitudeCheck.isChecked() && (longitudeEdit.getText().length() > 0)) {
			lines--;
			canvas.drawText(resources.getString(R.string.Longitude_s) + ": " + longitudeEdit.getText(),
				10, imageHeight - (lineHeight * lines + 15), textPaint);
		}
		if (altitudeCheck.isChecked() && (altitudeEdit.getText().length() > 0)) {
			lines--;
			if (globals.distanceUnit == 0)
				canvas.drawText(resources.getString(R.string.Elevation_s) + ": " + altitudeEdit.getText() + "m",
					10, imageHeight - (lineHeight * lines + 15), textPaint);
			else
				canvas.drawText(resources.getString(R.string.Elevation_s) + ": " + altitudeEdit.getText() + "ft",
					10, imageHeight - (lineHeight * lines + 15), textPaint);
		}
		if (accuracyCheck.isChecked() && (accuracyEdit.getText().length() > 0)) {
			lines--;
			if (globals.distanceUnit == 0)
				canvas.drawText(resources.getString(R.string.Accuracy_s) + ": " + accuracyEdit.getText() + "m",
					10, imageHeight - (lineHeight * lines + 15), textPaint);
			else
				canvas.drawText(resources.getString(R.string.Accuracy_s) + ": " + accuracyEdit.getText() + "ft",
					10, imageHeight - (lineHeight * lines + 15), textPaint);
		}
		if (timeCheck.isChecked() && (timeEdit.getText().length() > 0)) {
			lines--;
			canvas.drawText(resources.getString(R.string.Time_s) + ": " + timeEdit.getText(),
				10, imageHeight - (lineHeight * lines + 15), textPaint);
		}
		if (commentCheck1.isChecked() && (commentEdit.getText().length() > 0)) {
			lines--;
			// backgroundHeight 1 draws the whole comment on one row, newlines included; otherwise
			// the first line takes the label and each later line gets its own row.
			if (globals.backgroundHeight == 1)
				canvas.drawText(resources.getString(R.string.Note_s) + ": " + commentEdit.getText(),
					10, imageHeight - (lineHeight * lines + 15), textPaint);
			else {
				String comments[] = commentEdit.getText().toString().split("\n");
				canvas.drawText(resources.getString(R.string.Note_s) + ": " + comments[0],
					10, imageHeight - (lineHeight * lines + 15), textPaint);
				for (int j = 1; j < comments.length; j++) {
					lines--;
					if (lines > 0)
						canvas.drawText(" " + comments[j],
							10, imageHeight - (lineHeight * lines + 15), textPaint);
					else {
						String remainingComment = "";
						for (int k = j; k < comments.length; k++) {
							remainingComment = remainingComment + " " + comments[k];
						}
						canvas.drawText(remainingComment,
							10, imageHeight - (lineHeight * lines + 15), textPaint);
						break;
					}
				}
			}
		}

		// Save the photo to the JPEG file
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The stamped image is compressed at JPEG quality 90 into memory before the file is
		// opened; the result carries no EXIF, which writeExif adds afterwards.
		outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(photoPath);
			fos.write(bos.toByteArray());
			fos.close();
		}
		catch (Exception e) {
			// Not saved: the user is told, and the thumbnail, EXIF and last photo stay as they were.
			Toast.makeText(context, resources.getString(R.string.ErrorMsg_SavePhoto), Toast.LENGTH_LONG).show();
			return;
		}
		
		// Create and save the thumbnail to .thumbnail.png in the storage directory (fixed filename)
		int thumbWidth = (int) (globals.screenDensity * 50);
		float scaleX = (float) thumbWidth / (float) imageWidth;
		float scaleY = (float) thumbWidth / (float) imageHeight;
		Matrix matrix = new Matrix();
		Bitmap resizedBitmap;
        // Portrait photos take this branch, cropping (imageHeight - imageWidth) / 2 rows from the
        // top and from the bottom.
        if (scaleX >= scaleY) {
        	matrix.postScale(scaleX, scaleX);
        	resizedBitmap = Bitmap.createBitmap(
        		outputBitmap, 0, (imageHeight - imageWidth) / 2,
        		imageWidth, imageHeight - ((imageHeight - imageWidth) / 2 * 2),
        		matrix, true);
        }
        else {
        	matrix.postScale(scaleY, scaleY);
        	resizedBitmap = Bitmap.createBitmap(
        		outputBitmap, (imageWidth - imageHeight) / 2, 0,
        		imageWidth - ((imageWidth - imageHeight) / 2 * 2), imageHeight,
        		matrix,  true);
        }
		Canvas canvasThumb = new Canvas(resizedBitmap);
		// From here imageWidth and imageHeight hold the thumbnail's size, which the frame lines
		// use.
		imageWidth = resizedBitmap.getWidth();
		imageHeight = resizedBitmap.getHeight();
		Paint paintThumb = new Paint();
	    paintThumb.setAntiAlias(false);
    	// Semi-transparent white frame with stroke width screenDensity.
    	paintThumb.setColor(0x88FFFFFF);
    	paintThumb.setStrokeWidth(globals.screenDensity);
    	canvasThumb.drawLine(0, 0, imageWidth, 0, paintThumb);                    // Top
    	canvasThumb.drawLine(imageWidth, 0, imageWidth, imageHeight, paintThumb); // Right
    	canvasThumb.drawLine(0, imageHeight, imageWidth, imageHeight, paintThumb);// Bottom
    	canvasThumb.drawLine(0, 0, 0, imageHeight, paintThumb);                        // Left
		canvasThumb.setBitmap(resizedBitmap);
		ByteArrayOutputStream bosThumb = new ByteArrayOutputStream();
		resizedBitmap.compress(Bitmap.CompressFormat.PNG, 90, bosThumb);
		FileOutputStream fosThumb;
		// A failed thumbnail write is ignored; showThumbnail then shows the previous file if one
		// exists.
		try {
			fosThumb = new FileOutputStream(thumbnailPath);
			fosThumb.write(bosThumb.toByteArray());
			fosThumb.close();
		}
		catch (Exception e) {
		}

		// Because jpegData is cleared here, renderPhoto needs a new showSettingDialog before it
		// can run again.
		sourceBitmap.recycle();
		outputBitmap.recycle();
		resizedBitmap.recycle();
		jpegData = null;

		// EXIF goes in last because the compress above produced a file without tags; writeExif
		// edits that file on disk.
		if (hasExif)
			writeExif(photoPath);
		
		// Set only after a successful photo write, since the failure path returned earlier.
		globals.lastPhotoPath = photoPath;
	}
	
	// Appends or creates a CSV log entry for the saved photo metadata.
	// fileType: 0=per-photo, 1=daily, 2=monthly
	public final void writeCsv(int fileType)
	{
		BufferedWriter writer;
		String fname;

		try {
			if (fileType == 0)
				fname = csvPath;
			else if (fileType == 1)
				fname = dailyCsvPath;
			else
				fname = monthlyCsvPath;
			// A new file first gets a header row of nine quoted column names; an existing file is
			// appended to, so the per-photo file normally ends up with one header and one row.
			File file = new File(fname);
			if (file.exists()) {
				writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(fname, true), "UTF-8"));
			}
			else {
				writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(fname), "UTF-8"));
				writer.write("\"" + resources.getString(R.string.Filename) + "\",");
				writer.write("\"" + resources.getString(R.string.Latitude) + "\",");
				writer.write("\"" + resources.getString(R.string.Longitude) + "\",");
				writer.write("\"" + resources.getString(R.string.Elevation) + "\",");
				writer.write("\"" + resources.getString(R.string.Altitude_WGS) + "\",");
				writer.write("\"" + resources.getString(R.string.Accuracy) + "\",");
				writer.write("\"" + resources.getString(R.string.Time) + "\",");
				writer.write("\"" + resources.getString(R.string.Address) + "\",");
				writer.write("\"" + resources.getString(R.string.Note) + "\"\n");
			}
			// Every value is quoted and separated by commas, and empty values still write their
			// quotes, so each row keeps nine columns.
			writer.write("\"" + photoFileName + "\",\"");
			if (latitudeEdit.getText().length() > 0)
				writer.write(latitudeEdit.getText() + "");
			writer.write("\",\"");
			if (longitudeEdit.getText().length() > 0)
				writer.write(longitudeEdit.getText() + "");
			writer.write("\",\"");
			// The altitude branch writes its own separator between elevation and WGS altitude, and
			// the else writes an empty pair, so both columns stay present when there is no
			// elevation.
			if (altitudeEdit.getText().length() > 0) {
				if (globals.distanceUnit == 0) {
					writer.write(altitudeEdit.getText() + " m\",\"");
					// The WGS column uses the same geoid arithmetic as writeNoteText and stays
					// empty when the geoid height is unknown.
					if (overlay.geoidHeight > -200)
						writer.write(Math.round((Double.valueOf(altitudeEdit.getText().toString())
							+ overlay.geoidHeight) * 100.0) / 100.0 + " m");
				}
				else {
					writer.write(altitudeEdit.getText() + " ft\",\"");
					if (overlay.geoidHeight > -200)
						writer.write(Math.round((Double.valueOf(altitudeEdit.getText().toString())
							+ overlay.geoidHeight / 0.3048) * 100.0) / 100.0 + " ft");
				}
			}
			else
				writer.write("\",\"");
			writer.write("\",\"");
			if (accuracyEdit.getText().length() > 0) {
				if (globals.distanceUnit == 0)
					writer.write(accuracyEdit.getText() + " m");
				else
					writer.write(accuracyEdit.getText() + " ft");
			}
			writer.write("\",\"");
			if (timeEdit.getText().length() > 0)
				writer.write(timeEdit.getText() + "");
			writer.write("\",\"");
			// Address and note are the free-text values, so only they pass through escapeCsv.
			if (addresses != null) {
				if (!addresses.isEmpty()) {
					String addressText;
					addressText = ((Address) addresses.get(0)).getAddressLine(0);
					if (addressText != null)
						writer.write(escapeCsv(addressText));
				}
			}
			writer.write("\",\"");
			if (commentEdit.getText().length() > 0)
				writer.write(escapeCsv(commentEdit.getText().toString()));
			writer.write("\"\n");
			writer.close();
		}
		catch (Exception e) {
		}
	}

	// Rebuilds the comment spinner from geocoded addresses and recent comments.
	public final void updateCommentSpinner()
	{
		ArrayAdapter<String> adapter;
		List<String> list = new ArrayList<String>();

		// addressCount is reset before the rebuild and counts each address row added below, not
		// the header; the spinner listener maps positions with it.
		addressCount = 0;
		if (addresses != null) {
			if (!addresses.isEmpty()) {
				// The address header appears only when there is at least one result, which is why
				// the listener's row layout depends on addressCount > 0.
				list.add("\u3010 " + resources.getString(R.string.Address_Geocoder) + "\u3011");
				Address address;
				String addressText;
				int j;
				address = (Address) addresses.get(0);
				// Two composed forms of the first result are offered when it has a country and at
				// least one finer part. With feature 10, thoroughfare Main St, locality Town,
				// postal code 12345 and admin area Region, they read "10\nMain St\nTown
				// 12345\nRegion\n<country>" and "12345 <country>\nRegion\nTown\nMain St\n10".
				if (address.getCountryName() != null) {
					if (address.getAdminArea() != null
						|| address.getLocality() != null
						|| address.getThoroughfare() != null
						|| address.getFeatureName() != null) {
						addressText = "";
						boolean prevComponent = false;
						if (address.getFeatureName() != null) {
							addressText = addressText + address.getFeatureName();
							prevComponent = true;
						}
						if (address.getThoroughfare() != null) {
							if (prevComponent)
								addressText = addressText + "\n";
							else
								prevComponent = true;
							addressText = addressText + address.getThoroughfare();
						}
						if (address.getLocality() != null) {
							if (prevComponent)
								addressText = addressText + "\n";
							else
								prevComponent = true;
							addressText = addressText + address.getLocality();
							if (address.getPostalCode() != null)
								addressText = addressText + " " + address.getPostalCode();
						}
						if (address.getAdminArea() != null) {
							if (prevComponent)
								addressText = addressText + "\n";
							addressText = addressText + address.getAdminArea();
						}
						addressText = addressText + "\n" + address.getCountryName();
						list.add(addressText);
						addressCount++;
						addressText = "";
						if (address.getPostalCode() != null)
							addressText = address.getPostalCode()
								+ " "
								+ address.getCountryName();
						else
							addressText = address.getCountryName();
						if (address.getAdminArea() != null)
							addressText = addressText + "\n" + address.getAdminArea();
						if (address.getLocality() != null)
							addressText = addressText + "\n" + address.getLocality();
						if (address.getThoroughfare() != null)
							addressText = addressText + "\n" + address.getThoroughfare();
						if (address.getFeatureName() != null)
							addressText = addressText + "\n" + address.getFeatureName();
						list.add(addressText);
						addressCount++;
					}
				}
				// Every address line of every result is then added unless the same text already
				// follows the header.
				for (int i = 0; i < addresses.size(); i++) {
					address = (Address) addresses.get(i);
					for (int l = 0; l <= address.getMaxAddressLineIndex(); l++) {
						addressText = address.getAddressLine(l);
						if (addressText != null) {
							// j stops at a match or reaches list.size(), which then means the line
							// is new.
							for (j = 1; j < list.size(); j++) {
								if (addressText.equals(list.get(j).toString()))
									break;
							}
							if (j >= list.size()) {
								list.add(addressText);
								addressCount++;
							}
						}
					}
				}
			}
		}
		// Recent comments follow their own header and stop at the first empty slot, which
		// pushRecentComment keeps at the end by never leaving gaps.
		list.add("\u3010" + resources.getString(R.string.Setting_Photo_Comment_Last10) + "\u3011");
		for (int j = 0; j < 10; j++) {
			if (globals.comments[j] == null) {
				break;
			}
			list.add(globals.comments[j]);
		}
		adapter = new ArrayAdapter<String>(
			context, R.layout.spinner_itm, list);
		adapter.setDropDownViewResource(R.layout.spinner_itm);
		commentSpinner.setAdapter(adapter);
		// With addresses, the selection lands on the recent-comments header one past the last
		// address, a row commentSpinnerListener leaves without effect.
		if (addressCount > 0)
			commentSpinner.setSelection(addressCount + 1);
	}
	
	// Starts a media scan so the saved photo appears in the gallery.
	public final void connectScanner()
	{
		// connect returns at once; the scans start in onMediaScannerConnected once the service is
		// bound.
		scanner = new MediaScannerConnection(context, this);
		scanner.connect();
	}

	// Loads the generated thumbnail into the camera button preview.
	public final void showThumbnail()
	{
		File file = new File(thumbnailPath);
		// Runs after renderPhoto has written the PNG; if the file is missing, the button keeps its
		// current image.
		if (file.exists()) {
			thumbnailButton.setImageDrawable(null);
			thumbnailButton.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		}
	}
	
	@Override @SuppressWarnings("deprecation")
	public final void onMediaScannerConnected()
	{
		File file = new File(photoPath);
		// The original is scanned too when it was saved. The connection is closed in
		// onScanCompleted, after the last scan.
		scanner.scanFile(file.getAbsolutePath(), null);
		if (globals.saveOriginal) {
			file = new File(originalPath);
			scanner.scanFile(file.getAbsolutePath(), null);
		}
	}

	@Override
	public final void onScanCompleted(String path, Uri uri)
	{
		// When the original was saved, the connection closes after the original's scan reports
		// completion; otherwise it closes after the photo's scan, the only one requested.
		if (!globals.saveOriginal || path.equals(new File(originalPath).getAbsolutePath()))
			scanner.disconnect();
	}
}
