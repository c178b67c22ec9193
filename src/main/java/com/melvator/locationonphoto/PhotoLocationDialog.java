/*
 * Saves one captured camera JPEG together with its location notes. savePhoto builds every output
 * path from a single timestamp and fills the dialog's fields from the LocationOverlayView fix, the
 * geocoder and the recent-comments list. It then either shows the dialog or, in preview mode 2,
 * runs the save chain itself: writeOriginal, prepareExifData, the text and CSV writers,
 * drawOverlayAndSave, startMediaScan and loadThumbnail. These steps share state through fields:
 * the paths, jpegData, addresses, hasExif and the EXIF tag strings, which are filled first and
 * later written into the saved JPEG. The dialog's text views are the source for the overlay, notes
 * and CSV rows, so they must be filled before any writer runs.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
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
 * Implements the media-scanner client so that the connection made in startMediaScan reports back
 * to this object, which holds the paths to scan.
 */
public final class PhotoLocationDialog implements MediaScannerConnection.MediaScannerConnectionClient  {
	/**
	 * Dialog passed in by the caller. The constructor sets its layout and title, and savePhoto
	 * shows it unless preview mode 2 saves at once.
	 */
	public  Dialog						dialog;
	Button						okButton1;
	Button						okButton2;
	Button						cancelButton1;
	Button						cancelButton2;
	EditText					commentEditText;
	Spinner						commentSpinner;
	TextView					latitudeView;
	TextView					longitudeView;
	TextView					altitudeView;
	TextView					accuracyView;
	TextView					saveTimeView;
	Context						context;
	GlobalVariable				settings;
	Resources					resources;
	/**
	 * Supplies the current fix (hasLocation, currentLocation), geoidHeight, and the paints and
	 * textScale used when drawing the saved overlay.
	 */
	public LocationOverlayView	locationTracker;
	CameraPreview				cameraPreview;
	public Activity				activity;
	public MediaScannerConnection	mediaScanner;
	ImageButton					thumbnailButton;
	/**
	 * Bitmaps for one save. sourceBitmap holds the decoded, possibly rotated photo, and
	 * overlayBitmap is the copy that receives the mark and text. Both are recycled at the end of
	 * drawOverlayAndSave.
	 */
	Bitmap						sourceBitmap;
	Bitmap						overlayBitmap;
	/**
	 * Output paths set by savePhoto from one Calendar instant. All of them lie in the month folder
	 * except thumbnailPath, which is a single file in the storage root that every save overwrites.
	 */
	String						photoPath;
	String						photoName;
	String						originalPath;
	String						noteTextPath;
	String						dailyTextPath;
	String						monthlyTextPath;
	String						thumbnailPath;
	String						noteCsvPath;
	String						dailyCsvPath;
	String						monthlyCsvPath;
	/**
	 * Camera bytes handed to savePhoto. writeOriginal writes them unchanged, and
	 * drawOverlayAndSave decodes them and then sets this field to null.
	 */
	byte[]						jpegData;
	/**
	 * Size of the bitmap being drawn. After the photo is written, drawOverlayAndSave reuses these
	 * fields for the thumbnail's size.
	 */
	int							bitmapWidth;
	int							bitmapHeight;
	/**
	 * Geocoder results for the current fix. This is null when there is no fix, no connected
	 * network, or the lookup threw. The notes and CSV use only the first line of the first result,
	 * while the spinner lists every result.
	 */
	List<Address>				addresses					= null;
	/**
	 * Number of address entries that populateCommentSpinner placed after its address header.
	 */
	int							addressCount				= 0;
	/**
	 * Set when the camera file carried EXIF tags or when prepareExifData filled the fields.
	 * drawOverlayAndSave writes EXIF only when this is true, and writeNoteFile adds its EXIF block
	 * only then.
	 */
	boolean						hasExif						= false;
	/**
	 * Text stored as the EXIF user comment: the localized "Note" label plus the note, or
	 * defaultComment when the note is empty. writeExif skips it when it is empty.
	 */
	String						userComment					= "";
	String						defaultComment				= "";
	/**
	 * EXIF tag values in the string form that ExifInterface reads and writes, with null meaning
	 * the tag is absent and is not written. gpsAltitude is the exception: it holds a decimal metre
	 * value, which writeExif turns into a rational.
	 */
	String						exifDateTime				= null;
	String						exifFlash					= null;
	String						exifFocalLength				= null;
	String						gpsDateStamp				= null;
	String						gpsLatitude					= null;
	String						gpsLatitudeRef				= null;
	String						gpsLongitude				= null;
	String						gpsLongitudeRef				= null;
	String						gpsProcessingMethod			= null;
	String						gpsTimeStamp				= null;
	String						exifImageLength				= null;
	String						exifImageWidth				= null;
	String						exifMake					= null;
	String						exifModel					= null;
	String						exifOrientation				= null;
	String						exifWhiteBalance			= null;
	String						gpsAltitude					= null;
	String						gpsAltitudeRef				= null;
	String						exifFNumber					= null;
	String						exifExposureTime			= null;
	String						exifIsoSpeed				= null;
	String						exifDateTimeDigitized		= null;
	String						exifSubSecTime				= null;
	String						exifSubSecTimeDigitized		= null;
	String						exifSubSecTimeOriginal		= null;

	/**
	 * Wires the dialog's views and listeners. The application object must be a GlobalVariable,
	 * since the cast below needs it, and that object serves as the shared settings for every
	 * method here.
	 */
	public PhotoLocationDialog(Dialog dlg, Context context, LocationOverlayView locationInfo, CameraPreview cameraPreview, Activity activity) {
		dialog = dlg;
		this.context = context;
		locationTracker = locationInfo;
		this.cameraPreview = cameraPreview;
		this.activity = activity;
		resources = context.getResources();
		settings = (GlobalVariable) context.getApplicationContext();
		// set dialog title
		dialog.setTitle(resources.getString(R.string.Setting_Photo));
		// Not cancelable, so the back key and touches outside the dialog do not dismiss it.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.preview_sta);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// get views
		okButton1 = (Button) dialog.findViewById(R.id.Dlg_ButtonOK1);
		// Each id must exist in the preview_sta layout. A missing one yields null, and the
		// listener calls below would then throw.
		okButton2 = (Button) dialog.findViewById(R.id.Dlg_ButtonOK2);
		cancelButton1 = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel1);
		cancelButton2 = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel2);
		commentEditText = (EditText) dialog.findViewById(R.id.Dlg_Comment_EditText);
		commentSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Comment_Spinner);
		latitudeView = (TextView) dialog.findViewById(R.id.Dlg_Latitude_TextView2);
		longitudeView = (TextView) dialog.findViewById(R.id.Dlg_Longitude_TextView2);
		altitudeView = (TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView2);
		accuracyView = (TextView) dialog.findViewById(R.id.Dlg_Accuracy_TextView2);
		saveTimeView = (TextView) dialog.findViewById(R.id.Dlg_SaveTime_TextView2);
		// set event listeners
		okButton1.setOnClickListener(okClickListener);
		// The listeners already exist at this point, because Java runs the field initializers near
		// the end of the class before this constructor body. The two OK buttons share one
		// listener, and the two Cancel buttons share another.
		okButton2.setOnClickListener(okClickListener);
		cancelButton1.setOnClickListener(cancelClickListener);
		cancelButton2.setOnClickListener(cancelClickListener);
		commentSpinner.setOnItemSelectedListener(itemSelectedListener);
	}

	/**
	 * Formats one coordinate as the EXIF degrees, minutes, seconds triple of rationals, with
	 * seconds in thousandths. The sign is dropped because the N/S or E/W ref tag carries it, and
	 * each part is truncated, not rounded. Example: for 35.681236, minutes = 0.681236 × 60 =
	 * 40.87416 and seconds = 0.87416 × 60000 ≈ 52449, giving "35/1,40/1,52449/1000".
	 */
	private static String toExifRational(double degrees) {
		if(degrees <= 0.0) {
			degrees = -degrees;
		}
		double minutes = (degrees % 1.0) * 60.0;
		return Integer.toString((int)degrees) + "/1," + Integer.toString((int)minutes) + "/1," + Integer.toString((int)((minutes % 1.0) * 60000.0)) + "/1000";
	}

	/**
	 * Prepares text for a double-quoted CSV field. Each quote is doubled and each newline becomes
	 * a tab, so a record stays on one line. Example: a "b", newline, c becomes a ""b"", tab, c.
	 */
	private static String escapeCsv(String str) {
		str = str.replace("\"", "\"\"");
		str = str.replace('\n', '\t');
		return str;
	}

	// check if exist exif data or not, and fill the exif fields from it
	private boolean hasExifData(String path) {
		// Every field below is overwritten, with null where a tag is absent, so values set earlier
		// by prepareExifData or by a previous photo are replaced. Any exception, such as an
		// unreadable or missing file, returns false and leaves the fields assigned before it.
		try {
			ExifInterface exif = new ExifInterface(path);
			// take the original's tags; the altitude as metres, the form writeExif and the notes use
			exifDateTime = exif.getAttribute("DateTime");
			exifFlash = exif.getAttribute("Flash");
			exifFocalLength = exif.getAttribute("FocalLength");
			// getAttributeDouble turns the stored rational into metres, so "12345/100" is kept as
			// "123.45".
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
			// Returns true when any of these base tags is present. The tags gated below count only
			// on API levels 11 and 23 and up, although all of them were read into the fields
			// above.
			if(	(exif.getAttribute("DateTime") != null) ||
				(exif.getAttribute("Flash") != null) ||
				(exif.getAttribute("FocalLength") != null) ||
				(exif.getAttribute("GPSAltitude") != null) ||
				(exif.getAttribute("GPSAltitudeRef") != null) ||
				(exif.getAttribute("GPSDateStamp") != null) ||
				(exif.getAttribute("GPSLatitude") != null) ||
				(exif.getAttribute("GPSLatitudeRef") != null) ||
				(exif.getAttribute("GPSLongitude") != null) ||
				(exif.getAttribute("GPSLongitudeRef") != null) ||
				(exif.getAttribute("GPSProcessingMethod") != null) ||
				(exif.getAttribute("GPSTimeStamp") != null) ||
				(exif.getAttribute("ImageLength") != null) ||
				(exif.getAttribute("ImageWidth") != null) ||
				(exif.getAttribute("Make") != null) ||
				(exif.getAttribute("Model") != null) ||
				(exif.getAttribute("Orientation") != null) ||
				(exif.getAttribute("WhiteBalance") != null)) {
				return true;
			}
			if(Build.VERSION.SDK_INT >= 11) {
				if(	(exif.getAttribute("ExposureTime") != null) ||
					(exif.getAttribute("FNumber") != null) ||
					(exif.getAttribute("ISOSpeedRatings") != null) ) {
					return true;
				}
			}
			if(Build.VERSION.SDK_INT >= 23) {
				if(	(exif.getAttribute("DateTimeDigitized") != null) ||
					(exif.getAttribute("SubSecTime") != null) ||
					(exif.getAttribute("SubSecTimeDigitized") != null) ||
					(exif.getAttribute("SubSecTimeOriginal") != null) ) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	// write user comment & exif data
	private boolean writeExif(String path) {
		// Copies every non-null field into the file at path and saves once at the end. Any
		// exception returns false with nothing saved, including a gpsAltitude that Double.valueOf
		// cannot parse.
		try {
			ExifInterface exif = new ExifInterface(path);
			// An empty userComment leaves whatever comment the file already has.
			if(userComment.length() > 0) {
				exif.setAttribute(ExifInterface.TAG_USER_COMMENT, userComment);
			}
			if(exifDateTime != null) {
				exif.setAttribute(ExifInterface.TAG_DATETIME, exifDateTime);
			}
			if(exifFlash != null) {
				exif.setAttribute(ExifInterface.TAG_FLASH, exifFlash);
			}
			if(exifFocalLength != null) {
				exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, exifFocalLength);
			}
			if(gpsAltitude != null) {
				// Metres become a rational in hundredths: "123.456" gives round(12345.6) = 12346,
				// so the tag is "12346/100".
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Double.valueOf(gpsAltitude) * 100) + "/100");
			}
			if(gpsAltitudeRef != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, gpsAltitudeRef);
			}
			if(gpsDateStamp != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsDateStamp);
			}
			if(gpsLatitude != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLatitude);
			}
			if(gpsLatitudeRef != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsLatitudeRef);
			}
			if(gpsLongitude != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLongitude);
			}
			if(gpsLongitudeRef != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsLongitudeRef);
			}
			if(gpsProcessingMethod != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, gpsProcessingMethod);
			}
			if(gpsTimeStamp != null) {
				exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsTimeStamp);
			}
			if(exifImageLength != null) {
				exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, exifImageLength);
			}
			if(exifImageWidth != null) {
				exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, exifImageWidth);
			}
			if(exifMake != null) {
				exif.setAttribute(ExifInterface.TAG_MAKE, exifMake);
			}
			if(exifModel != null) {
				exif.setAttribute(ExifInterface.TAG_MODEL, exifModel);
			}
			// orientation is written only when the photo is not rotated on save
			if((exifOrientation != null) && (!settings.orientationRotationBug)) {
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
			}
			if(exifWhiteBalance != null) {
				exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, exifWhiteBalance);
			}
			if(Build.VERSION.SDK_INT >= 11) {
				if(exifExposureTime != null) {
					exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exifExposureTime);
				}
				if(exifFNumber != null) {
					exif.setAttribute(ExifInterface.TAG_F_NUMBER, exifFNumber);
				}
				if(exifIsoSpeed != null) {
					exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, exifIsoSpeed);
				}
			}
			if(Build.VERSION.SDK_INT >= 23) {
				if(exifDateTimeDigitized != null) {
					exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, exifDateTimeDigitized);
				}
				if(exifSubSecTime != null) {
					exif.setAttribute("SubSecTime", exifSubSecTime);
				}
				if(exifSubSecTimeDigitized != null) {
					exif.setAttribute("SubSecTimeDigitized", exifSubSecTimeDigitized);
				}
				if(exifSubSecTimeOriginal != null) {
					exif.setAttribute("SubSecTimeOriginal", exifSubSecTimeOriginal);
				}
			}
			// saveAttributes rewrites the file with all the tags set above, so the JPEG at path
			// must already be complete.
			exif.saveAttributes();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Fills the EXIF fields for the saved photo from the note, the clock, the location fix and any
	 * coordinate the user changed in the dialog. It always returns true, and callers store that
	 * result in hasExif.
	 */
	public boolean prepareExifData() {
		double deg;
		// write user comment
		if(commentEditText.getText().length() > 0) {
			userComment = resources.getString(R.string.Note) + ": " + commentEditText.getText();
		} else {
			userComment = defaultComment;
		}
		// write date/time
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		// The formatter uses the default locale and the device's time zone, so DateTime is local
		// time, while the GPS stamps below are UTC.
		exifDateTime = sdf.format(Calendar.getInstance().getTime());
		exifDateTimeDigitized = sdf.format(Calendar.getInstance().getTime());
		// Without a fix, the GPS fields are not touched here and keep whatever they held before
		// this call.
		if(locationTracker.hasLocation) {
			// write lat/lng
			deg = locationTracker.currentLocation.getLatitude();
			gpsLatitude = toExifRational(deg);
			// Zero counts as north. The same rule below gives east for a zero longitude.
			gpsLatitudeRef = deg >= 0.0 ? "N" : "S";
			deg = locationTracker.currentLocation.getLongitude();
			gpsLongitude = toExifRational(deg);
			gpsLongitudeRef = deg >= 0.0 ? "E" : "W";
			// write altitude
			if(locationTracker.currentLocation.hasAltitude()) {
				// write altitude in meters
				double eleM = locationTracker.currentLocation.getAltitude();
				// EXIF stores altitude unsigned with a ref. For example, -12.3 m becomes "12.3"
				// with ref "1", while 0 or more uses ref "0".
				if(eleM >= 0.0) {
					gpsAltitude = Double.toString(eleM);
					gpsAltitudeRef = "0";
				} else {
					gpsAltitude = Double.toString(-eleM);
					gpsAltitudeRef = "1";
				}
			}
			// write provider (gps, network,...)
			gpsProcessingMethod = locationTracker.currentLocation.getProvider();
			// write date & time
			if(locationTracker.currentLocation.getTime() != 0) {
				// EXIF takes the GPS date and time in UTC
				sdf = new SimpleDateFormat("yyyy:MM:dd");
				// Reached only when the fix has a non-zero time. Otherwise the GPS date and time
				// stamps keep their earlier values.
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				gpsDateStamp = sdf.format(locationTracker.currentLocation.getTime());
				sdf = new SimpleDateFormat("HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				gpsTimeStamp = sdf.format(locationTracker.currentLocation.getTime());
			}
		}
		// check values in Dialog
		if(settings.coordinateFormat == 0) {
			// latitude
			if(settings.showLatitude && latitudeView.getText().length() > 0) {
				// Only coordinate format 0 shows plain decimal degrees that Double.valueOf can
				// parse back; other formats keep the fix's values. Both sides are rounded to the
				// six decimals savePhoto displays, so an unedited field matches the fix and the
				// full-precision value is kept. Example: a fix of 35.6812364 rounds to 35.681236,
				// the field shows 35.681236, and nothing changes. A typed 35.7 differs and
				// replaces the latitude. -9999 marks a missing fix or unparsable text, and
				// unparsable text never overrides.
				double currentLat = -9999;
				if(locationTracker.hasLocation) {
					currentLat = Math.round(locationTracker.currentLocation.getLatitude() * 1000000.0) / 1000000.0;
				}
				double dialogLat = -9999;
				try {
					dialogLat = Math.round(Double.valueOf(latitudeView.getText().toString()) * 1000000.0) / 1000000.0;
				} catch (NumberFormatException e) {
				}
				if((currentLat != dialogLat) && (dialogLat != -9999)) {
					// latitude
					deg = dialogLat;
					gpsLatitude = toExifRational(deg);
					gpsLatitudeRef = deg >= 0.0 ? "N" : "S";
				}
			}
			// longitude
			if(settings.showLongitude && longitudeView.getText().length() > 0) {
				// Same comparison for longitude, again at six decimals.
				double currentLng = -9999;
				if(locationTracker.hasLocation) {
					currentLng = Math.round(locationTracker.currentLocation.getLongitude() * 1000000.0) / 1000000.0;
				}
				double dialogLng = -9999;
				try {
					dialogLng = Math.round(Double.valueOf(longitudeView.getText().toString()) * 1000000.0) / 1000000.0;
				} catch (NumberFormatException e) {
				}
				if((currentLng != dialogLng) && (dialogLng != -9999)) {
					// longitude
					deg = dialogLng;
					gpsLongitude = toExifRational(deg);
					gpsLongitudeRef = deg >= 0.0 ? "E" : "W";
				}
			}
			// altitude
			if(settings.showAltitude && altitudeView.getText().length() > 0) {
				// Altitude is compared at two decimals, the precision savePhoto shows. With no fix
				// or no altitude, currentAlt stays -9999, so any parsable entry is taken.
				double currentAlt = -9999;
				if(locationTracker.hasLocation) {
					if(locationTracker.currentLocation.hasAltitude()) {
						currentAlt = Math.round(locationTracker.currentLocation.getAltitude() * 100.0) / 100.0;
					}
				}
				double dialogAlt = -9999;
				try {
					// The dialog shows elevation (location altitude minus geoidHeight), so the
					// offset is added back before comparing with the location altitude. Feet are
					// converted with 0.3048. Example: 100 m with offset 36.5 is shown as 208.33
					// ft. Then 208.33 × 0.3048 + 36.5 rounds to 100.0, so the location value is
					// kept.
					if(settings.distanceUnit == 0) {
						// write altitude in meters
						if(locationTracker.geoidHeight > -200.0f) {
							dialogAlt = Math.round((Double.valueOf(altitudeView.getText().toString()) + locationTracker.geoidHeight) * 100.0) / 100.0;
						} else {
							dialogAlt = Math.round((Double.valueOf(altitudeView.getText().toString())) * 100.0) / 100.0;
						}
					} else {
						// write altitude in feet
						if(locationTracker.geoidHeight > -200.0f) {
							dialogAlt = Math.round((Double.valueOf(altitudeView.getText().toString()) * 0.3048 + locationTracker.geoidHeight) * 100.0) / 100.0;
						} else {
							dialogAlt = Math.round((Double.valueOf(altitudeView.getText().toString()) * 0.3048) * 100.0) / 100.0;
						}
					}
				} catch (NumberFormatException e) {
				}
				// A changed altitude is stored unsigned with its ref, the same way as the fix's
				// altitude above.
				if((currentAlt != dialogAlt) && (dialogAlt != -9999)) {
					// altitude
					if(dialogAlt >= 0.0) {
						gpsAltitude = Double.toString(dialogAlt);
						gpsAltitudeRef = "0";
					} else {
						gpsAltitude = Double.toString(-dialogAlt);
						gpsAltitudeRef = "1";
					}
				}
			}
		}
		// write device information
		exifMake = Build.MANUFACTURER;
		// Make and model always come from the device and replace any values read from the camera
		// file.
		exifModel = Build.MODEL;
		return true;
	}

	/**
	 * Writes the camera's bytes unchanged, so the original keeps the camera's EXIF, and hasExif and
	 * the EXIF fields are then read from this file; the note becomes the user comment, as in
	 * prepareExifData. Must run before drawOverlayAndSave, which nulls jpegData. A failed
	 * write is ignored.
	 */
	public final void writeOriginal() {
		// write original JPEG file
		try {
			// The bytes are written unchanged, so the hasExifData call below reads the camera's
			// own tags. hasExif becomes false when the file has none of the checked tags or cannot
			// be read, and savePhoto then falls back to prepareExifData.
			FileOutputStream os = new FileOutputStream(originalPath);
			os.write(jpegData);
			os.close();
		} catch (Exception e) {
		}
		// get original exif infomation
		hasExif = hasExifData(originalPath);
		userComment = commentEditText.getText().length() > 0 ? resources.getString(R.string.Note) + ": " + commentEditText.getText() : defaultComment;
	}

	/**
	 * Writes one entry describing the photo to a text file. Type 0 creates or overwrites the
	 * per-photo file, type 1 appends to the daily file, and any other value appends to the monthly
	 * file. A line is written only for each non-empty dialog field, followed by an EXIF block when
	 * hasExif is set. Any exception ends the write silently.
	 */
	public final void writeNoteFile(int type) {
		try {
			BufferedWriter bw;
			if(type == 0) {
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(noteTextPath), "UTF-8"));
			} else if(type == 1) {
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dailyTextPath, true), "UTF-8"));
			} else {
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(monthlyTextPath, true), "UTF-8"));
			}
			// write info to text file
			bw.write("■ " + photoName + "\n");
			if(latitudeView.getText().length() > 0) {
				bw.write(resources.getString(R.string.Latitude) + ": " + latitudeView.getText() + "\n");
			}
			if(longitudeView.getText().length() > 0) {
				bw.write(resources.getString(R.string.Longitude) + ": " + longitudeView.getText() + "\n");
			}
			// The elevation line repeats the dialog text in the chosen unit. The WGS line is added
			// only when geoidHeight is above -200.
			if(altitudeView.getText().length() > 0) {
				if(settings.distanceUnit == 0) {		//m
					bw.write(resources.getString(R.string.Elevation) + ": " + altitudeView.getText() + " m" + "\n");
					// WGS altitude is the shown elevation plus geoidHeight. In feet the offset is
					// converted first, e.g. 208.33 + 36.5/0.3048 ≈ 328.08 ft.
					if(locationTracker.geoidHeight > -200.0f) {
						bw.write(resources.getString(R.string.Altitude_WGS) + ": " + (Math.round((Double.valueOf(altitudeView.getText().toString()) + locationTracker.geoidHeight) * 100.0) / 100.0) + " m" + "\n");
					}
				} else {																//ft
					bw.write(resources.getString(R.string.Elevation) + ": " + altitudeView.getText() + " ft" + "\n");
					if(locationTracker.geoidHeight > -200.0f) {
						bw.write(resources.getString(R.string.Altitude_WGS) + ": " + (Math.round((Double.valueOf(altitudeView.getText().toString()) + locationTracker.geoidHeight / 0.3048) * 100.0) / 100.0) + " ft" + "\n");
					}
				}
			}
			if(accuracyView.getText().length() > 0) {
				if(settings.distanceUnit == 0) {	//m
					bw.write(resources.getString(R.string.Accuracy) + ": " + accuracyView.getText() + " m" + "\n");
				} else {														//ft
					bw.write(resources.getString(R.string.Accuracy) + ": " + accuracyView.getText() + " ft" + "\n");
				}
			}
			if(saveTimeView.getText().length() > 0) {
				bw.write(resources.getString(R.string.Time) + ": " + saveTimeView.getText() + "\n");
			}
			// Only the first line of the first geocoder result is written.
			if(addresses  != null) {
				if(!addresses.isEmpty()) {
					String addr = addresses.get(0).getAddressLine(0);
					if(addr != null) {
						bw.write(resources.getString(R.string.Address) + ": " + addr + "\n");
					}
				}
			}
			if(commentEditText.getText().length() > 0) {
				bw.write(resources.getString(R.string.Note) + ": " + commentEditText.getText() + "\n");
			}
			if(hasExif) {
				// text description of flash mode
				String exif = "";
				if(exifFlash != null) {
					String mode = "";
					// exifFlash holds the numeric EXIF flash code. A listed code becomes a phrase,
					// and any other code is printed as the number. A non-numeric value throws
					// NumberFormatException, which the outer catch absorbs, so the rest of the
					// entry is not written.
					switch(Integer.valueOf(exifFlash)) {
					case 0:
						mode = "No Flash";
						break;
					case 1:
						mode = "Fired";
						break;
					case 5:
						mode = "Fired, Return not detected";
						break;
					case 7:
						mode = "Fired, Return detected";
						break;
					case 8:
						mode = "On, Did not fire";
						break;
					case 9:
						mode = "On, Fired";
						break;
					case 13:
						mode = "On, Return not detected";
						break;
					case 15:
						mode = "On, Return detected";
						break;
					case 16:
						mode = "Off, Did not fire";
						break;
					case 20:
						mode = "Off, Did not fire, Return not detected";
						break;
					case 24:
						mode = "Auto, Did not fire";
						break;
					case 25:
						mode = "Auto, Fired";
						break;
					case 29:
						mode = "Auto, Fired, Return not detected";
						break;
					case 31:
						mode = "Auto, Fired, Return detected";
						break;
					case 32:
						mode = "No flash function";
						break;
					case 48:
						mode = "Off, No flash function";
						break;
					case 65:
						mode = "Fired, Red-eye reduction";
						break;
					case 69:
						mode = "Fired, Red-eye reduction, Return not detected";
						break;
					case 71:
						mode = "Fired, Red-eye reduction, Return detected";
						break;
					case 73:
						mode = "On, Red-eye reduction";
						break;
					case 77:
						mode = "On, Red-eye reduction, Return not detected";
						break;
					case 79:
						mode = "On, Red-eye reduction, Return detected";
						break;
					case 80:
						mode = "Off, Red-eye reduction";
						break;
					case 88:
						mode = "Auto, Did not fire, Red-eye reduction";
						break;
					case 89:
						mode = "Auto, Fired, Red-eye reduction";
						break;
					case 93:
						mode = "Auto, Fired, Red-eye reduction, Return not detected";
						break;
					case 95:
						mode = "Auto, Fired, Red-eye reduction, Return detected";
						break;
					default:
						mode = Integer.valueOf(exifFlash).toString();
						break;
					}
					exif = exif + "Exif(FLASH): " + mode + "\n";
				}
				if(exifFocalLength != null) {
					exif = exif + "Exif(FOCAL_LENGTH): " + exifFocalLength + "\n";
				}
				if(gpsProcessingMethod != null) {
					exif = exif + "Exif(GPS_PROCESSING_METHOD): " + gpsProcessingMethod + "\n";
				}
				if(gpsDateStamp != null) {
					exif = exif + "Exif(GPS_DATESTAMP): " + gpsDateStamp + "\n";
				}
				if(gpsTimeStamp != null) {
					exif = exif + "Exif(GPS_TIMESTAMP): " + gpsTimeStamp + "\n";
				}
				if(exifImageLength != null) {
					exif = exif + "Exif(IMAGE_LENGTH): " + exifImageLength + "\n";
				}
				if(exifImageWidth != null) {
					exif = exif + "Exif(IMAGE_WIDTH): " + exifImageWidth + "\n";
				}
				if(exifMake != null) {
					exif = exif + "Exif(MAKE): " + exifMake + "\n";
				}
				if(exifModel != null) {
					exif = exif + "Exif(MODEL): " + exifModel + "\n";
				}
				if(exifOrientation != null) {
					exif = exif + "Exif(ORIENTATION): " + exifOrientation + "\n";
				}
				if(exifWhiteBalance != null) {
					exif = exif + "Exif(WHITE_BALANCE): " + exifWhiteBalance + "\n";
				}
				if(Build.VERSION.SDK_INT >= 11) {
					if(exifExposureTime != null) {
						exif = exif + "Exif(EXPOSURE_TIME): " + exifExposureTime + "\n";
					}
					if(exifFNumber != null) {
						exif = exif + "Exif(APERTURE): " + exifFNumber + "\n";
					}
					if(exifIsoSpeed != null) {
						exif = exif + "Exif(ISO): " + exifIsoSpeed + "\n";
					}
				}
				if(Build.VERSION.SDK_INT >= 23) {
					if(exifDateTimeDigitized != null) {
						exif = exif + "Exif(DATETIME_DIGITIZED): " + exifDateTimeDigitized + "\n";
					}
					if(exifSubSecTime != null) {
						exif = exif + "Exif(SUBSEC_TIME): " + exifSubSecTime + "\n";
					}
					if(exifSubSecTimeDigitized != null) {
						exif = exif + "Exif(SUBSEC_TIME_DIG): " + exifSubSecTimeDigitized + "\n";
					}
					if(exifSubSecTimeOriginal != null) {
						exif = exif + "Exif(SUBSEC_TIME_ORIG): " + exifSubSecTimeOriginal + "\n";
					}
				}
				// The zoom comes from the camera preview and is listed only when the ratio is
				// above 0, printed as the ratio with an x followed by currentZoom in brackets.
				if(cameraPreview.currentZoomRatio > 0) {
					exif = exif + "Extra Exif(ZOOM_RATIO): " + cameraPreview.currentZoomRatio + "x" + " (" + cameraPreview.currentZoom + ")" + "\n";
				}
				// A reference comparison is enough here: exif is the "" literal until the first
				// append, and each append builds a new String.
				if(exif != "") {
					bw.write(exif);
				}
			}
			// write EOL
			bw.write("\n");
			bw.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Moves comment to the front of the recent list and drops any older copy further down. It does
	 * nothing if comment is already first. Example: [A,B,C,D] with C gives [C,A,B,D], and with E
	 * gives [E,A,B,C,D]. comments needs at least 11 slots, because slot 10 receives the
	 * entry pushed off slot 9, while the spinner shows only slots 0 to 9. comment must not be
	 * null.
	 */
	public final void addRecentComment(String comment) {
		// add comment to Recent comments
		if(!comment.equals(settings.comments[0])) {
			// The loop runs from slot 9 down to 0 and moves each entry one slot later, freeing
			// slot 0. At the old copy's index, the inner loop instead moves slots i+1 to 10 one
			// slot earlier. That undoes the shift already done for the later slots and overwrites
			// the copy; the earlier slots then shift as usual into the gap.
			for(int i = 9; i >= 0; i--) {
				if(comment.equals(settings.comments[i])) {
					for(int j = i; j < 10; j++) {
						settings.comments[j] = settings.comments[j + 1];
					}
				} else {
					settings.comments[i + 1] = settings.comments[i];
				}
			}
			settings.comments[0] = comment;
		}
	}

	/**
	 * Built during field initialization with this object, before the constructor body attaches it
	 * to the spinner.
	 */
	public AdapterView.OnItemSelectedListener itemSelectedListener = new LandscapeSpinnerListener(this);

	View.OnClickListener okClickListener = new LandscapeOkClickListener(this);

	View.OnClickListener cancelClickListener = new LandscapeCancelClickListener(this);

	View.OnClickListener extraClickListener = new LandscapeToggleClickListener(this);

	/**
	 * Builds all output paths from one timestamp and fills the dialog from the current location.
	 * It then either saves at once (previewMode 2) or only shows the dialog. data is kept in jpegData
	 * until drawOverlayAndSave consumes it.
	 */
	public final void savePhoto(byte[] data, ImageButton thumbnailBtn) {
		// set photo
		jpegData = data;
		thumbnailButton = thumbnailBtn;
		// get date & time
		Calendar cal = Calendar.getInstance();
		// set save path
		String path = settings.storageDirectory + "/";
		// The month folder is named yyyyMM. Per-photo files use yyyyMMdd_HHmmss, daily files
		// yyyyMMdd and monthly files yyyyMM. All of them come from the same cal, so they agree
		// even when a second or a day rolls over during the call.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMM");
		String monthName = sdf1.format(cal.getTime());
		// set photo file name
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
		photoPath = path + monthName + "/" + sdf2.format(cal.getTime()) + ".jpg";
		photoName = sdf2.format(cal.getTime()) + ".jpg";
		originalPath = path + monthName + "/" + sdf2.format(cal.getTime()) + "_Original" + ".jpg";
		noteTextPath = path + monthName + "/" + sdf2.format(cal.getTime()) + ".txt";
		dailyTextPath = path + monthName + "/" + sdf3.format(cal.getTime()) + ".txt";
		monthlyTextPath = path + monthName + "/" + sdf1.format(cal.getTime()) + ".txt";
		noteCsvPath = path + monthName + "/" + sdf2.format(cal.getTime()) + ".csv";
		dailyCsvPath = path + monthName + "/" + sdf3.format(cal.getTime()) + ".csv";
		monthlyCsvPath = path + monthName + "/" + sdf1.format(cal.getTime()) + ".csv";
		// The thumbnail sits in the storage root, is shared by all photos, and is overwritten by
		// each save.
		thumbnailPath = path + ".thumbnail.png";
		// check to create save folder
		String state = Environment.getExternalStorageState();
		// The folder is checked and created only while external storage is mounted. Otherwise the
		// paths are used unchecked.
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			File pathObj = new File(path + monthName + "/");
			if(!pathObj.exists()) {
				// create folder
				try {
					// mkdirs reports failure through its return value, so the folder's existence
					// is checked again below rather than relying on the catch.
					pathObj.mkdirs();
				} catch (Exception e) {
					Log.e("yt007", "" + e.getMessage());
					e.printStackTrace();
				}
				// check creation
				if(!pathObj.exists()) {
					// error toast...creating folder
					Toast.makeText(context, resources.getString(R.string.ErrorMsg_StoragePath) + " (" + path + monthName + "/" + ")", Toast.LENGTH_LONG).show();
					// retry with default path
					path = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam/";
					// Fallback: the whole path set is rebuilt under the external storage DCIM
					// folder from the same cal, so the names keep the same instant.
					sdf1 = new SimpleDateFormat("yyyyMM");
					monthName = sdf1.format(cal.getTime());
					sdf2 = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
					sdf3 = new SimpleDateFormat("yyyyMMdd");
					photoPath = path + monthName + "/" + sdf2.format(cal.getTime()) + ".jpg";
					photoName = sdf2.format(cal.getTime()) + ".jpg";
					originalPath = path + monthName + "/" + sdf2.format(cal.getTime()) + "_Original" + ".jpg";
					noteTextPath = path + monthName + "/" + sdf2.format(cal.getTime()) + ".txt";
					dailyTextPath = path + monthName + "/" + sdf3.format(cal.getTime()) + ".txt";
					monthlyTextPath = path + monthName + "/" + sdf1.format(cal.getTime()) + ".txt";
					noteCsvPath = path + monthName + "/" + sdf2.format(cal.getTime()) + ".csv";
					dailyCsvPath = path + monthName + "/" + sdf3.format(cal.getTime()) + ".csv";
					monthlyCsvPath = path + monthName + "/" + sdf1.format(cal.getTime()) + ".csv";
					thumbnailPath = path + ".thumbnail.png";
					pathObj = new File(path + monthName + "/");
					// create default folder
					pathObj.mkdirs();
					if(pathObj.exists()) {
						// set as default path for next save
						Toast.makeText(context, resources.getString(R.string.ErrorMsg_StoragePath2), Toast.LENGTH_LONG).show();
						// Stored without a trailing slash, to match the "/" that savePhoto
						// appends. It is committed to preferences so that later saves start from
						// the fallback folder.
						settings.storageDirectory = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam";
						SharedPreferences pref = activity.getSharedPreferences("UserDefault", 0);
						pref.edit().putString("UserDefault_StorageDirectory", settings.storageDirectory).commit();
					}
				}
			}
		}
		// check location infomation
		if(locationTracker.hasLocation) {
			// set latitude/longitude
			if(settings.coordinateFormat == 0) {
				// With a fix, these fields get the values that the overlay, notes and EXIF
				// comparison read later; without a fix they are cleared, which drops those lines
				// from every output. Coordinates show six decimals, so 35.6812364 appears as
				// 35.681236.
				latitudeView.setText(Double.toString(Math.round(locationTracker.currentLocation.getLatitude() * 1000000.0) / 1000000.0));
				longitudeView.setText(Double.toString(Math.round(locationTracker.currentLocation.getLongitude() * 1000000.0) / 1000000.0));
			} else {
				latitudeView.setText(LocationOverlayView.formatCoordinate(locationTracker.currentLocation.getLatitude(), settings.coordinateFormat));
				longitudeView.setText(LocationOverlayView.formatCoordinate(locationTracker.currentLocation.getLongitude(), settings.coordinateFormat));
			}
			// set altitude
			if((locationTracker.currentLocation.hasAltitude()) && (locationTracker.currentLocation.getAltitude() != 0.0)) {
				// Reached only for a non-zero altitude. An altitude of exactly 0.0 goes to the
				// else branch and leaves the field empty.
				if(settings.distanceUnit == 0) {
					// altitude m
					if(locationTracker.geoidHeight > -200.0f) {
						// Shows elevation, which is the fix altitude minus geoidHeight, applied
						// only when geoidHeight is above -200. For example, 100 m with 36.5 gives
						// 63.5.
						altitudeView.setText(Double.toString(Math.round((locationTracker.currentLocation.getAltitude() - locationTracker.geoidHeight) * 100.0) / 100.0));
					} else {
						altitudeView.setText(Double.toString(Math.round((locationTracker.currentLocation.getAltitude()) * 100.0) / 100.0));
					}
				} else {
					// altitude ft
					if(locationTracker.geoidHeight > -200.0f) {
						// In feet, the metre value is divided by 0.3048 before rounding to
						// hundredths, so 63.5 m gives round(20833.33) / 100 = 208.33 ft.
						altitudeView.setText(Double.toString(Math.round(((locationTracker.currentLocation.getAltitude() - locationTracker.geoidHeight) * 100.0 / 0.3048)) / 100.0));
					} else {
						altitudeView.setText(Double.toString(Math.round(((locationTracker.currentLocation.getAltitude()) * 100.0 / 0.3048)) / 100.0));
					}
				}
			} else {
				altitudeView.setText("");
			}
			// Accuracy keeps one decimal: 4.56 m becomes round(45.6) / 10 = 4.6. In feet, 45.6 /
			// 0.3048 ≈ 149.6 rounds to 150, shown as 15.0.
			if(settings.distanceUnit == 0) {
				//m
				accuracyView.setText(Double.toString(Math.round(locationTracker.currentLocation.getAccuracy() * 10.0f) / 10.0));
			} else {
				//ft
				accuracyView.setText(Double.toString(Math.round((locationTracker.currentLocation.getAccuracy() * 10.0f) / 0.3048) / 10.0));
			}
			// reverse geocoding
			if(locationTracker.hasLocation) {
				// The lookup runs only with a connected active network. Otherwise addresses is
				// null, and no address appears in the spinner, notes or CSV.
				ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
				if((activeNetwork != null) && (activeNetwork.isConnected())) {
					try {
						if(locationTracker.currentLocation != null) {
							double lng = locationTracker.currentLocation.getLongitude();
							double lat = locationTracker.currentLocation.getLatitude();
							Geocoder gcode = new Geocoder(activity);
							// Asks for up to five results. The call blocks until the geocoder
							// answers, and any exception leaves addresses null.
							addresses = gcode.getFromLocation(lat, lng, 5);
						}
					} catch (Exception e) {
						addresses = null;
					}
				} else {
					addresses = null;
				}
			} else {
				addresses = null;
			}
		} else {
			// clear location info
			latitudeView.setText("");
			longitudeView.setText("");
			altitudeView.setText("");
			accuracyView.setText("");
			addresses = null;
		}
		// populate comment spinner
		populateCommentSpinner();
		// set save time
		SimpleDateFormat dateFormat = null;
		// dateFormatIndex must be 0 to 13. Any other value leaves dateFormat null, and the format
		// call below then throws NullPointerException.
		if(settings.dateFormatIndex == 0) {			// yyyy-MM-dd HH:mm:ss
			dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		} else if(settings.dateFormatIndex == 1) {	// MM-dd-yyyy HH:mm:ss
			dateFormat = new SimpleDateFormat ("MM-dd-yyyy HH:mm:ss");
		} else if(settings.dateFormatIndex == 2) {	// dd-MM-yyyy HH:mm:ss
			dateFormat = new SimpleDateFormat ("dd-MM-yyyy HH:mm:ss");
		} else if(settings.dateFormatIndex == 3) {	// yyyy-MM-dd HH:mm
			dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
		} else if(settings.dateFormatIndex == 4) {	// MM-dd-yyyy HH:mm
			dateFormat = new SimpleDateFormat ("MM-dd-yyyy HH:mm");
		} else if(settings.dateFormatIndex == 5) {	// dd-MM-yyyy HH:mm
			dateFormat = new SimpleDateFormat ("dd-MM-yyyy HH:mm");
		} else if(settings.dateFormatIndex == 6) {	// HH:mm:ss
			dateFormat = new SimpleDateFormat ("HH:mm:ss");
		} else if(settings.dateFormatIndex == 7) {	// HH:mm
			dateFormat = new SimpleDateFormat ("HH:mm");
		} else if(settings.dateFormatIndex == 8) {	// yyyy/MM/dd HH:mm:ss
			dateFormat = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
		} else if(settings.dateFormatIndex == 9) {	// MM/dd/yyyy HH:mm:ss
			dateFormat = new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss");
		} else if(settings.dateFormatIndex == 10) {	// dd/MM/yyyy HH:mm:ss
			dateFormat = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");
		} else if(settings.dateFormatIndex == 11) {	// yyyy/MM/dd HH:mm
			dateFormat = new SimpleDateFormat ("yyyy/MM/dd HH:mm");
		} else if(settings.dateFormatIndex == 12) {	// MM/dd/yyyy HH:mm
			dateFormat = new SimpleDateFormat ("MM/dd/yyyy HH:mm");
		} else if(settings.dateFormatIndex == 13) {	// dd/MM/yyyy HH:mm
			dateFormat = new SimpleDateFormat ("dd/MM/yyyy HH:mm");
		}
		saveTimeView.setText(dateFormat.format(Calendar.getInstance().getTime()));
		// set comment
		commentEditText.setEnabled(settings.commentEnabled1);
		// The note starts as the most recent comment, which is slot 0 of the list that
		// addRecentComment keeps.
		commentEditText.setText(settings.comments[0]);
		// One setting enables or disables both the edit box and the spinner.
		commentSpinner.setEnabled(settings.commentEnabled1);
		// save immediately without showing the dialog
		if(settings.previewMode == 2) {
			// each photo gathers its own exif, as the OK button does
			hasExif = false;
			// write original JPEG file
			if(settings.saveOriginal) {
				// writeOriginal loads the camera file's EXIF. When it finds tags, hasExif is true
				// and prepareExifData is skipped, so the photo gets the camera's tags rather than
				// the fix and dialog values. The steps that follow keep a fixed order:
				// drawOverlayAndSave nulls jpegData, so it must come after writeOriginal. The scan
				// and the thumbnail load need the files it writes.
				writeOriginal();
			}
			// gather extra information for exif
			if(!hasExif) {
				hasExif = prepareExifData();
			}
			// write text data to file
			if(settings.txtFilePerPhoto) {
				// Each writer also catches its own exceptions; this outer try only guards the
				// call.
				try {
					writeNoteFile(0);
				} catch (Exception e1) {
				}
			}
			if(settings.txtFilePerDay) {
				try {
					writeNoteFile(1);
				} catch (Exception e1) {
				}
			}
			if(settings.txtFilePerMonth) {
				try {
					writeNoteFile(2);
				} catch (Exception e1) {
				}
			}
			if(settings.csvFilePerPhoto) {
				try {
					writeCsv(0);
				} catch (Exception e1) {
				}
			}
			if(settings.csvFilePerDay) {
				try {
					writeCsv(1);
				} catch (Exception e1) {
				}
			}
			if(settings.csvFilePerMonth) {
				try {
					writeCsv(2);
				} catch (Exception e1) {
				}
			}
			// draw bitmap (overlay info)
			drawOverlayAndSave();
			// initialize MediaScanner
			startMediaScan();
			// show thumbnail
			loadThumbnail();
			cameraPreview.settingsOpen = false;
		} else {
			// show dialog
			dialog.show();
		}
	}

	/**
	 * Consumes jpegData and recycles every bitmap it creates once the photo is written, so it can
	 * run only once per savePhoto.
	 */
	public final void drawOverlayAndSave() {
		// create overlay's paints (scale for large photo)
		Paint letterPaint = new Paint(locationTracker.primaryPaint);
		letterPaint.setTextSize(settings.saveFontSize * locationTracker.textScale);
		Paint backgroundPaint = new Paint(locationTracker.secondaryPaint);
		// define paintes
		Paint orangePaint = new Paint();
		orangePaint.setAntiAlias(true);
		orangePaint.setColor(0xFFFF5000);
		orangePaint.setTextSize((int)(settings.saveFontSize * 1.2));
		orangePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		orangePaint.setTextSkewX(-0.25f);
		Paint dotRedPaint = new Paint();
		dotRedPaint.setAntiAlias(true);
		dotRedPaint.setColor(Color.RED);
		Paint dotYellowPaint = new Paint();
		dotYellowPaint.setAntiAlias(true);
		dotYellowPaint.setColor(Color.YELLOW);
		// load photo data
		sourceBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
		// jpegData must hold a decodable image. Otherwise decodeByteArray returns null and
		// getWidth throws.
		bitmapWidth = sourceBitmap.getWidth();
		bitmapHeight = sourceBitmap.getHeight();
		// need to rotate to fix orientation
		if((settings.orientationRotationBug) && (cameraPreview.pictureRotation != 0)) {
			// When orientationRotationBug is set, the pixels are turned by pictureRotation here,
			// and writeExif then leaves out the orientation tag so that viewers do not rotate the
			// image a second time.
			Matrix matrix = new Matrix();
			matrix.postRotate(cameraPreview.pictureRotation);
			// A 90 or 270 degree turn swaps the sides, so the size is read again.
			sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
			bitmapWidth = sourceBitmap.getWidth();
			bitmapHeight = sourceBitmap.getHeight();
		}
		// The overlay is a copy with the same pixel config. The mark and text are drawn onto it,
		// and sourceBitmap stays unchanged.
		overlayBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, sourceBitmap.getConfig());
		Canvas canvas = new Canvas(overlayBitmap);
		// draw photo
		canvas.drawBitmap(sourceBitmap, 0, 0, null);
		// draw center mark
		if(settings.centerMark > 0) {
			// Modes 1 to 3 shrink the mark to a quarter, a half or three quarters. Modes 4 to 9,
			// and any other positive value, keep full size.
			float scale = 1.0f;
			if(settings.centerMark == 1) {
				scale = 0.25f;
			} else if(settings.centerMark == 2){
				scale = 0.5f;
			} else if(settings.centerMark == 3){
				scale = 0.75f;
			} else if(settings.centerMark == 4){
				scale = 1.0f;
			} else if(settings.centerMark == 5){
				scale = 1.0f;
			} else if(settings.centerMark == 6){
				scale = 1.0f;
			} else if(settings.centerMark == 7){
				scale = 1.0f;
			} else if(settings.centerMark == 8){
				scale = 1.0f;
			} else if(settings.centerMark == 9){
				scale = 1.0f;
			}
			// center mark size based on long side pixel length
			int plen = bitmapWidth <= bitmapHeight ? bitmapHeight : bitmapWidth;
			// center mark size (pixel)
			int csizeR = (int)(plen * scale * 0.025);
			// center mark size for rectangle (pixel)
			int csize = (int)(plen * scale * 0.020);
			// user's center.png file exist?
			File f = new File(settings.storageDirectory + "/" + "center.png");
			// The outer size csizeR is 2.5% of the long side times scale, and the inner size csize
			// is 2%. For example, 4000 × 3000 in mode 2 gives csizeR = 4000 × 0.5 × 0.025 = 50 and
			// csize = 40. A center.png in the storage directory replaces the drawn cross and is
			// stretched into a csizeR square around the center.
			if(f.exists()) {
				Bitmap src = BitmapFactory.decodeFile(f.getAbsolutePath());
				canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
										new Rect(bitmapWidth / 2 - csizeR / 2, bitmapHeight / 2 - csizeR / 2, bitmapWidth / 2 + csizeR / 2, bitmapHeight / 2 + csizeR / 2),
										null);
			} else {
				// center mark size minimum 24px
				if(csizeR < 24) {
					csizeR = 24;
					csize = 16;
				}
				// draw horizontal bar
				canvas.drawRect(bitmapWidth / 2 - csizeR / 2, bitmapHeight / 2 - csizeR / 8, bitmapWidth / 2 + csizeR / 2, bitmapHeight / 2 + csizeR / 8, dotYellowPaint);
				// draw vertical bar
				canvas.drawRect(bitmapWidth / 2 - csizeR / 8, bitmapHeight / 2 - csizeR / 2, bitmapWidth / 2 + csizeR / 8, bitmapHeight / 2 + csizeR / 2, dotYellowPaint);
				// draw horizontal line
				canvas.drawRect(bitmapWidth / 2 - (int)(csizeR * 0.48), bitmapHeight / 2 - csize / 8, bitmapWidth / 2 + (int)(csizeR * 0.48), bitmapHeight / 2 + csize / 8, dotRedPaint);
				// draw vertical line
				canvas.drawRect(bitmapWidth / 2 - csize / 8, bitmapHeight / 2 - (int)(csizeR * 0.48), bitmapWidth / 2 + csize / 8, bitmapHeight / 2 + (int)(csizeR * 0.48), dotRedPaint);
			}
		}
		// count overlay lines
		int lines = 0;
		if((settings.showLatitude) && (latitudeView.getText().length() > 0)) {
			lines++;
		}
		if((settings.showLongitude) && (longitudeView.getText().length() > 0)) {
			lines++;
		}
		if((settings.showAltitude) && (altitudeView.getText().length() > 0)) {
			lines++;
		}
		if((settings.showAccuracy) && (accuracyView.getText().length() > 0)) {
			lines++;
		}
		if((settings.timeEnabled) && (saveTimeView.getText().length() > 0)) {
			lines++;
		}
		if((settings.commentEnabled1) && (commentEditText.getText().length() > 0)) {
			// backgroundHeight 0 reserves one row per note line, capped at 5. Any other value
			// reserves exactly that many rows.
			if(settings.backgroundHeight == 0) {
				String[] elines = commentEditText.getText().toString().split("\n");
				if(elines.length >= 5) {
					lines = lines + 5;
				} else {
					lines = lines + elines.length;
				}
			} else {
				lines = lines + settings.backgroundHeight;
			}
		}
		// draw overlay background
		canvas.drawRect(8, bitmapHeight - (lines * (settings.saveFontSize * locationTracker.textScale + 3) + 13),
				(float) (settings.saveFontSize * locationTracker.textScale * 12 * (15 - settings.backgroundWidth) * 0.1 + 8 + 10),
				bitmapHeight - 5, backgroundPaint);
		// draw overlay texts
		if((settings.showLatitude) && (latitudeView.getText().length() > 0)) {
			// Each row decrements lines before drawing, so rows fill from top to bottom and the
			// last baseline sits at bitmapHeight - 15. With 3 rows and a pitch of 43, the
			// baselines are h - 101, h - 58 and h - 15.
			lines--;
			canvas.drawText(resources.getString(R.string.Latitude_s) + ": " + latitudeView.getText(), 10,
					bitmapHeight - (lines * (settings.saveFontSize * locationTracker.textScale + 3) + 15), letterPaint);
		}
		if((settings.showLongitude) && (longitudeView.getText().length() > 0)) {
			lines--;
			canvas.drawText(resources.getString(R.string.Longitude_s) + ": " + longitudeView.getText(), 10,
					bitmapHeight - (lines * (settings.saveFontSize * locationTracker.textScale + 3) + 15), letterPaint);
		}
		if((settings.showAltitude) && (altitudeView.getText().length() > 0)) {
			lines--;
			if(settings.distanceUnit == 0) {
				//m
				canvas.drawText(resources.getString(R.string.Elevation_s) + ": " + altitudeView.getText() + "m", 10,
						bitmapHeight - (lines * (settings.saveFontSize * locationTracker.textScale + 3) + 15), letterPaint);
			} else {
				//ft
				canvas.drawText(resources.getString(R.string.Elevation_s) + ": " + altitudeView.getText() + "ft", 10,
						bitmapHeight - (lines * (settings.saveFontSize * locationTracker.textScale + 3) + 15), letterPaint);
			}
		}
		if((settings.showAccuracy) && (accuracyView.getText().length() > 0)) {
			lines--;
			if(settings.distanceUnit == 0) {
				//m
				canvas.drawText(resources.getString(R.string.Accuracy_s) + ": " + accuracyView.getText() + "m", 10,
						bitmapHeight - (lines * (settings.saveFontSize * locationTracker.textScale + 3) + 15), letterPaint);
			} else {
				//ft
				canvas.drawText(resources.getString(R.string.Accuracy_s) + ": " + accuracyView.getText() + "ft", 10,
						bitmapHeight - (lines * (settings.saveFontSize * locationTracker.textScale + 3) + 15), letterPaint);
			}
		}
		if((settings.timeEnabled) && (saveTimeView.getText().length() > 0)) {
			lines--;
			canvas.drawText(resources.getString(R.string.Time_s) + ": " + saveTimeView.getText(), 10,
					bitmapHeight - (lines * (settings.saveFontSize * locationTracker.textScale + 3) + 15), letterPaint);
		}
		if((settings.commentEnabled1) && (commentEditText.getText().length() > 0)) {
			lines--;
			// With backgroundHeight 1, the whole note is drawn on one row. Otherwise each note
			// line gets its own row.
			if(settings.backgroundHeight == 1) {
				canvas.drawText(resources.getString(R.string.Note_s) + ": " + commentEditText.getText(), 10,
						bitmapHeight - (lines * (settings.saveFontSize * locationTracker.textScale + 3) + 15), letterPaint);
			} else {
				String[] elines = commentEditText.getText().toString().split("\n");
				canvas.drawText(resources.getString(R.string.Note_s) + ": " + elines[0], 10,
						bitmapHeight - (lines * (settings.saveFontSize * locationTracker.textScale + 3) + 15), letterPaint);
				for(int i = 1; i < elines.length; i++) {
					lines--;
					if(lines > 0) {
						canvas.drawText(" " + elines[i], 10,
								bitmapHeight - (lines * (settings.saveFontSize * locationTracker.textScale + 3) + 15), letterPaint);
					} else {
						// join the remaining lines into the last one
						String msg = "";
						for(int j = i; j < elines.length; j++) {
							msg = msg + " " + elines[j];
						}
						canvas.drawText(msg, 10,
								bitmapHeight - (lines * (settings.saveFontSize * locationTracker.textScale + 3) + 15), letterPaint);
						break;
					}
				}
			}
		}
		// write graphics to JPEG photo
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		overlayBitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteOutputStream);
		// write JPEG file
		try {
			FileOutputStream os = new FileOutputStream(photoPath);
			os.write(byteOutputStream.toByteArray());
			os.close();
		} catch (Exception e) {
			// Not saved: the user is told, and the thumbnail, EXIF and last photo stay as they were.
			Toast.makeText(context, resources.getString(R.string.ErrorMsg_SavePhoto), Toast.LENGTH_LONG).show();
			return;
		}
		// write thumbnail
		// thumbnail size based on frame width
		float newSize = (int) (settings.screenDensity * 50.0f);
		// scaleX ≥ scaleY means width ≤ height, so a centered square is cut from the height, and
		// vice versa. Example: 3000 × 4000 with edge 150 gives scale 0.05 and offset 500, so a
		// 3000 × 3000 crop is scaled to 150 × 150.
		float scaleX = newSize / bitmapWidth;
		float scaleY = newSize / bitmapHeight;
		Matrix matrix = new Matrix();
		Bitmap thumbnail;
		// define clip position
		if(scaleX >= scaleY) {
			// clip center of the long side (height)
			matrix.postScale(scaleX, scaleX);
			int offset = (bitmapHeight - bitmapWidth) / 2;
			thumbnail = Bitmap.createBitmap(overlayBitmap, 0, offset, bitmapWidth, bitmapHeight - offset * 2, matrix, true);
		} else {
			// clip center of the long side (width)
			matrix.postScale(scaleY, scaleY);
			int offset = (bitmapWidth - bitmapHeight) / 2;
			thumbnail = Bitmap.createBitmap(overlayBitmap, offset, 0, bitmapWidth - offset * 2, bitmapHeight, matrix, true);
		}
		// draw rectangle to clipped photo
		canvas = new Canvas(thumbnail);
		// From here on, the size fields hold the thumbnail's size, not the photo's.
		bitmapWidth = thumbnail.getWidth();
		bitmapHeight = thumbnail.getHeight();
		// The border is semi-transparent white with stroke screenDensity. Half of each line falls
		// outside the bitmap.
		Paint dotPaint = new Paint();
		dotPaint.setAntiAlias(false);
		dotPaint.setColor(0x88FFFFFF);
		dotPaint.setStrokeWidth(settings.screenDensity);
		canvas.drawLine(0, 0, bitmapWidth, 0, dotPaint);
		canvas.drawLine(bitmapWidth, 0, bitmapWidth, bitmapHeight, dotPaint);
		canvas.drawLine(0, bitmapHeight, bitmapWidth, bitmapHeight, dotPaint);
		canvas.drawLine(0, 0, 0, bitmapHeight, dotPaint);
		canvas.setBitmap(thumbnail);
		// write thumbnail file
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumbnail.compress(Bitmap.CompressFormat.PNG, 90, baos);
		try {
			FileOutputStream fos = new FileOutputStream(thumbnailPath);
			fos.write(baos.toByteArray());
			fos.close();
		} catch (Exception e) {
		}
		// recycle bitmaps
		sourceBitmap.recycle();
		overlayBitmap.recycle();
		thumbnail.recycle();
		jpegData = null;
		// overwrite exif data
		if(hasExif) {
			writeExif(photoPath);
		}
		// save LastSavedPath
		settings.lastPhotoPath = photoPath;
	}

	/**
	 * Appends one quoted row to the per-photo (0), daily (1) or monthly (any other value) CSV
	 * file. Any exception is swallowed.
	 */
	public final void writeCsv(int type) {
		try {
			BufferedWriter bw;
			String path;
			if(type == 0) {
				path = noteCsvPath;
			} else if(type == 1) {
				path = dailyCsvPath;
			} else {
				path = monthlyCsvPath;
			}
			if(new File(path).exists()) {
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8"));
			} else {
				// A file that does not exist yet first gets a header with nine columns: file name,
				// latitude, longitude, elevation, WGS altitude, accuracy, time, address and note.
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
				// write header csv
				bw.write("\"" + resources.getString(R.string.Filename) + "\",");
				bw.write("\"" + resources.getString(R.string.Latitude) + "\",");
				bw.write("\"" + resources.getString(R.string.Longitude) + "\",");
				bw.write("\"" + resources.getString(R.string.Elevation) + "\",");
				bw.write("\"" + resources.getString(R.string.Altitude_WGS) + "\",");
				bw.write("\"" + resources.getString(R.string.Accuracy) + "\",");
				bw.write("\"" + resources.getString(R.string.Time) + "\",");
				bw.write("\"" + resources.getString(R.string.Address) + "\",");
				bw.write("\"" + resources.getString(R.string.Note) + "\"" + "\n");
			}
			// Each field is wrapped in quotes. The writes between fields emit the closing quote,
			// the comma and the next opening quote.
			bw.write("\"" + photoName + "\",\"");
			if(latitudeView.getText().length() > 0) {
				bw.write(latitudeView.getText() + "");
			}
			bw.write("\",\"");
			if(longitudeView.getText().length() > 0) {
				bw.write(longitudeView.getText() + "");
			}
			bw.write("\",\"");
			// The elevation and WGS altitude columns are written together. With no altitude, the
			// else branch still emits one separator, so the row keeps nine columns, e.g.
			// "lng","","","acc".
			if(altitudeView.getText().length() > 0) {
				if(settings.distanceUnit == 0) {		//m
					bw.write(altitudeView.getText() + " m" + "\",\"");
					if(locationTracker.geoidHeight > -200.0f) {
						bw.write((Math.round((Double.valueOf(altitudeView.getText().toString()) + locationTracker.geoidHeight) * 100.0) / 100.0) + " m");
					}
				} else {																//ft
					bw.write(altitudeView.getText() + " ft" + "\",\"");
					if(locationTracker.geoidHeight > -200.0f) {
						bw.write((Math.round((Double.valueOf(altitudeView.getText().toString()) + locationTracker.geoidHeight / 0.3048) * 100.0) / 100.0) + " ft");
					}
				}
			} else {
				bw.write("\",\"");
			}
			bw.write("\",\"");
			if(accuracyView.getText().length() > 0) {
				if(settings.distanceUnit == 0) {	//m
					bw.write(accuracyView.getText() + " m");
				} else {														//ft
					bw.write(accuracyView.getText() + " ft");
				}
			}
			bw.write("\",\"");
			if(saveTimeView.getText().length() > 0) {
				bw.write(saveTimeView.getText() + "");
			}
			bw.write("\",\"");
			if(addresses  != null) {
				if(!addresses.isEmpty()) {
					String addr = addresses.get(0).getAddressLine(0);
					if(addr != null) {
						// The address and note go through escapeCsv because they may contain
						// quotes or newlines. The coordinate, time and accuracy fields are written
						// as shown.
						bw.write(escapeCsv(addr));
					}
				}
			}
			bw.write("\",\"");
			if(commentEditText.getText().length() > 0) {
				bw.write(escapeCsv(commentEditText.getText().toString()));
			}
			bw.write("\"");
			// write EOL
			bw.write("\n");
			bw.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds the spinner list. With addresses, index 0 is an address header and indexes 1 to
	 * addressCount hold the address items. A recent-comments header and up to ten recent comments
	 * follow.
	 */
	public final void populateCommentSpinner() {
		addressCount = 0;
		ArrayList<String> list = new ArrayList<String>();
		// add address
		if(addresses  != null) {
			if(!addresses.isEmpty()) {
				list.add("【 " + resources.getString(R.string.Address_Geocoder) + "】");
				// short address
				Address paddr = addresses.get(0);
				// The two composed forms need a country plus at least one of admin area, locality,
				// thoroughfare or feature name.
				if((paddr.getCountryName() != null) && ((paddr.getAdminArea() != null) || (paddr.getLocality() != null)
						|| (paddr.getThoroughfare() != null) || (paddr.getFeatureName() != null))) {
					// The short form puts the narrowest part first, one part per line. With
					// feature F, thoroughfare T, locality L, postal code P, admin area A and
					// country C, it reads F, T, "L P", A, C.
					String saddr = "";
					boolean flg = false;
					if(paddr.getFeatureName() != null) {
						saddr = "" + paddr.getFeatureName();
						flg = true;
					}
					if(paddr.getThoroughfare() != null) {
						if(flg) {
							saddr = saddr + "\n";
						} else {
							flg = true;
						}
						saddr = saddr + paddr.getThoroughfare();
					}
					if(paddr.getLocality() != null) {
						if(flg) {
							saddr = saddr + "\n";
						} else {
							flg = true;
						}
						saddr = saddr + paddr.getLocality();
						if(paddr.getPostalCode() != null) {
							saddr = saddr + " " + paddr.getPostalCode();
						}
					}
					if(paddr.getAdminArea() != null) {
						if(flg) {
							saddr = saddr + "\n";
						}
						saddr = saddr + paddr.getAdminArea();
					}
					saddr = saddr + "\n" + paddr.getCountryName();
					list.add(saddr);
					addressCount++;
					// nice address
					saddr = "";
					flg = false;
					// The nice form runs the other way and starts with the postal code, giving "P
					// C", A, L, T, F on separate lines. flg is always true here, so every later
					// part is preceded by a newline.
					if(paddr.getPostalCode() != null) {
						saddr = paddr.getPostalCode() + " " + paddr.getCountryName();
						flg = true;
					} else {
						saddr = paddr.getCountryName();
						flg = true;
					}
					if(paddr.getAdminArea() != null) {
						if(flg) {
							saddr = saddr + "\n";
						}
						saddr = saddr + paddr.getAdminArea();
					}
					if(paddr.getLocality() != null) {
						if(flg) {
							saddr = saddr + "\n";
						}
						saddr = saddr + paddr.getLocality();
					}
					if(paddr.getThoroughfare() != null) {
						if(flg) {
							saddr = saddr + "\n";
						}
						saddr = saddr + paddr.getThoroughfare();
					}
					if(paddr.getFeatureName() != null) {
						if(flg) {
							saddr = saddr + "\n";
						}
						saddr = saddr + paddr.getFeatureName();
					}
					list.add(saddr);
					addressCount++;
				}
				// full address
				for(int i = 0; i < addresses.size(); i++) {
					// Every address line of every result is added unless it equals an item already
					// in the list. The check starts at index 1 to skip the header.
					Address addr = addresses.get(i);
					for(int j = 0; j <= addr.getMaxAddressLineIndex(); j++){
						String add = addr.getAddressLine(j);
						if(add != null) {
							// comparison to Geocoder address
							for(int k = 1; k < list.size(); k++) {
								if(add.equals(list.get(k))) {
									add = null;
									break;
								}
							}
							if(add != null) {
								list.add(add);
								addressCount++;
							}
						}
					}
				}
			}
		}
		// add recent
		list.add("【" + resources.getString(R.string.Setting_Photo_Comment_Last10) + "】");
		// Stops at the first empty slot and never shows more than ten comments.
		for(int i = 0; i < 10; i++) {
			if(settings.comments[i] == null) {
				break;
			} else {
				list.add(settings.comments[i]);
			}
		}
		// set spinner items
		ArrayAdapter<String> spinnerItems = new ArrayAdapter<String>(context, R.layout.spinner_itm, list);
		spinnerItems.setDropDownViewResource(R.layout.spinner_itm);
		commentSpinner.setAdapter(spinnerItems);
		if(addressCount > 0) {
			// set default selection (nice address)
			commentSpinner.setSelection(addressCount + 1);
		}
	}

	/**
	 * Each call opens a new connection whose callbacks come back to this object, and
	 * onScanCompleted disconnects it.
	 */
	public final void startMediaScan() {
		mediaScanner = new MediaScannerConnection(context, this);
		mediaScanner.connect();
	}

	/**
	 * Reloads the thumbnail from its file. When no file exists, the button keeps its current
	 * image.
	 */
	public final void loadThumbnail() {
		File file = new File(thumbnailPath);
		if(file.exists()) {
			thumbnailButton.setImageDrawable(null);
			thumbnailButton.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		}
	}

	/**
	 * Runs once connected. It scans the new photo and, when originals are saved, the original too,
	 * using the paths from the latest savePhoto.
	 */
	@Override
	public final void onMediaScannerConnected() {
		File jpeg = new File(photoPath);
		mediaScanner.scanFile(jpeg.getAbsolutePath(), null);
		if(settings.saveOriginal) {
			File jpeg2 = new File(originalPath);
			mediaScanner.scanFile(jpeg2.getAbsolutePath(), null);
		}
	}

	/**
	 * Called once for each scanned file, with that file's path.
	 */
	@Override
	public final void onScanCompleted(String path, Uri uri) {
		// With the original, the connection stays open until its scan, the second one, is done.
		if(!settings.saveOriginal || path.equals(new File(originalPath).getAbsolutePath())) {
			mediaScanner.disconnect();
		}
	}
}
