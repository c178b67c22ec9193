/*
 * Replaces Camera behaviour under Robolectric through ShadowCamera and sets up the rest of the
 * device the app expects when it starts. takePicture turns the camera's current parameters into a
 * real JPEG through jpeg() and exif(). install() registers the two cameras, mounted storage, the
 * shutter tone's media info and the permissions; start() adds launching MainActi; fix() feeds a
 * GPS location to the location manager. install() or start() must run before the activity is
 * built, because the camera infos and permissions have to be in place when it opens a camera.
 */
package com.melvator.locationonphoto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Device stand-in for the host (Robolectric), not part of the app: a back and a front camera whose
 * takePicture hands over a real JPEG with the EXIF a camera writes, mounted storage, the shutter tone, granted permissions and a location fix.
 */
@Implements(Camera.class)
public class DeviceStandIn extends ShadowCamera {

	/**
	 * The Camera this shadow belongs to, read for the parameters the app set before shooting.
	 */
	@RealObject Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// The shutter callback runs first and may be null. The raw callback is never called, and
		// the JPEG callback gets the photo before takePicture returns, so the app's save path runs
		// within the click.
		if (shutter != null)
			shutter.onShutter();
		jpeg.onPictureTaken(exif(jpeg(640, 480), camera.getParameters()), camera);
	}

	/** The photo with what a camera writes into it: its make and model, and the GPS values set on its parameters. */
	static byte[] exif(byte[] jpeg, Camera.Parameters parameters) {
		try {
			// ExifInterface here edits a file path, so the bytes go through a temporary file and
			// are read back after saveAttributes.
			File file = File.createTempFile("shot", ".jpg");
			Files.write(file.toPath(), jpeg);
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_MAKE, "DeviceStandIn");
			exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
			// GPS tags are written only when the app set gps-latitude; longitude, altitude,
			// timestamp and processing method are then expected to be set as well.
			if (parameters.get("gps-latitude") != null) {
				double latitude = Double.parseDouble(parameters.get("gps-latitude")), longitude = Double.parseDouble(parameters.get("gps-longitude"));
				double altitude = Double.parseDouble(parameters.get("gps-altitude"));
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, degrees(latitude));
				// degrees() drops the sign and the hemisphere goes into the REF tag; for example,
				// -33.5 gives "33/1,30/1,0/1000" with S.
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, degrees(longitude));
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
				// Altitude is a rational in hundredths of its magnitude: 120 m gives "12000/100"
				// with ref "0", and -3.456 gives "346/100" with ref "1".
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(altitude) * 100) + "/100");
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, altitude < 0 ? "1" : "0");
				exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, parameters.get("gps-processing-method"));
				SimpleDateFormat utc = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
				utc.setTimeZone(TimeZone.getTimeZone("UTC"));
				// gps-timestamp is in seconds, hence the × 1000 for the formatter. The formatted
				// UTC "date time" splits into the EXIF date stamp and time stamp.
				String[] at = utc.format(Long.parseLong(parameters.get("gps-timestamp")) * 1000).split(" ");
				exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, at[0]);
				exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, at[1]);
			}
			exif.saveAttributes();
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			// takePicture cannot declare a checked exception, so an I/O failure surfaces as an
			// UncheckedIOException.
			throw new UncheckedIOException(e);
		}
	}

	/** deg/1,min/1,sec*1000/1000 of the magnitude. */
	static String degrees(double value) {
		// The fraction of a degree × 60 gives minutes, and what is left of the minutes × 60000
		// gives seconds in thousandths: 45.25 yields 45/1,15/1,0/1000.
		double minutes = Math.abs(value) % 1 * 60;
		return (int) Math.abs(value) + "/1," + (int) minutes + "/1," + Math.round(minutes % 1 * 60000) + "/1000";
	}

	/** A plain sky-blue photo of the given size. */
	static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// eraseColor fills the whole bitmap with one colour, which is then compressed to JPEG at
		// quality 90.
		bitmap.eraseColor(Color.rgb(110, 160, 220));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Two cameras, the shutter tone and the permissions the user grants. */
	static void install() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		// The back camera is id 0 mounted at 90 and the front camera is id 1 mounted at 270; the
		// orientation arithmetic in the tests depends on these ids and angles.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// R.raw.be is registered with a 100 ms duration and no preparation delay, so the app's
		// MediaPlayer can take it as a data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.be),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		// Granted up front so the app's permission checks pass when it starts.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Installs the device and starts the app as the launcher does. */
	static MainActi start() {
		install();
		return Robolectric.buildActivity(MainActi.class).setup().get();
	}

	/** Hands the app a GPS fix at the given place and height above the ellipsoid. */
	static Location fix(double latitude, double longitude, double altitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		// An accuracy of 5 m and the current wall-clock time.
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		// Idling runs whatever the delivery posted to the main looper, so listeners have the
		// location before fix returns.
		shadowOf(Looper.getMainLooper()).idle();
		return location;
	}
}
