/*
 * Runs a full-screen camera screen that hands location fixes to an overlay above the camera
 * preview. Start-up sets window flags, loads an ad, finds the device's natural orientation and
 * gathers camera, location and, below API 30, storage permissions. Once all are held, it registers
 * GPS and network updates and copies saved settings into the shared GlobalVariable application
 * object. Each onResume opens the camera and rebuilds the view tree in code. onPause stops
 * updates, releases the camera and saves part of the settings. Touch, key and button handlers
 * share lastClickTime as a debounce and treat an unclickable shutter button as a capture in
 * progress.
 */
package com.melvator.locationonphoto;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Also serves as a LocationListener through the four overrides below, and onLocationChanged hands
 * each fix to the overlay view. The static context fields are pointed at the newest instance in
 * continueApp.
 */
public class MainActi extends Activity implements LocationListener {

	/**
	 * Elapsed-realtime milliseconds of the last accepted click. cycleFlashMode rejects clicks
	 * within 300 ms of it; takePictureWithCountdown, switchCamera and saveAndExit reject clicks
	 * within 1000 ms. Because all four share this one value, an accepted flash click also blocks a
	 * shutter press for the next second.
	 */
	public long lastClickTime = 0;
	
	/**
	 * Set only when every tracked permission is held, either directly in continueApp or in
	 * onRequestPermissionsResult. onPause and onResume skip all camera and location work while it
	 * is false, because locationManager, locationListener and the views are created only on the
	 * granted path.
	 */
	public boolean permissionsGranted = false;
	/**
	 * Request code of the permission request; onRequestPermissionsResult handles only this code.
	 */
	public final int requestCode = 124;
	
	/**
	 * Tag used by the log call in showAd.
	 */
	private static final String TAG = "MainActi";
	/**
	 * Name of a preferences file separate from the "UserDefault" file that loadPreferences and
	 * savePreferences use.
	 */
	private static final String SHARED_PREF_NAME = "sdcardformatter";

	/**
	 * Both statics are assigned this activity in continueApp, so they refer to the most recently
	 * started instance.
	 */
	public static Context context;
	public static MainActi contextMainActi;
	/**
	 * Opens the SHARED_PREF_NAME preferences but reads no key from them and returns 0 for every
	 * context, so adsfree, which tests for 1, returns false.
	 */
	public static int getAdsFreeValue(Context mcon) {

		SharedPreferences sp = mcon.getSharedPreferences(SHARED_PREF_NAME,
				Context.MODE_PRIVATE);
	return 0;
	}
	/**
	 * Switches to the application context before the lookup; the result is true only when
	 * getAdsFreeValue yields exactly 1.
	 */
	public static boolean adsfree(Context mcon) {
		Context context = mcon.getApplicationContext();
		return MainActi.getAdsFreeValue(context) == 1 ? true : false;
	}

	/**
	 * Written at the end of onPause (true) and at the end of the granted branch of onResume
	 * (false).
	 */
	boolean paused;

	/**
	 * Opened in onResume for globals.cameraId and handed to a new CameraPreview; onPause releases
	 * it through cameraPreview.releaseCamera.
	 */
	Camera camera;
	CameraPreview cameraPreview;
	/**
	 * Application object cast to GlobalVariable in continueApp; settings loaded here are read back
	 * by this class and by the preview, overlay and dialogs built in onResume.
	 */
	GlobalVariable globals;
	/**
	 * Created in continueApp and enabled in onResume only when globals.orientationMode is 0 and
	 * the device can report orientation; disabled again in onPause under the same test.
	 */
	OrientationEventListener orientationListener;

	/**
	 * Assigned only in startLocationUpdates, which runs only after permissions are granted;
	 * onPause and onResume use it under the same permissionsGranted check.
	 */
	private LocationManager locationManager;
	/**
	 * A LocationUpdateListener, not this activity, is the object registered with both providers;
	 * onPause removes it and onResume registers it again.
	 */
	private LocationListener locationListener;
	private Location lastLocation;

	/**
	 * Holds the camera preview and, on top of it, the vertical column containing overlayFrame; it
	 * is given weight 1.0 inside layoutMain.
	 */
	FrameLayout frameContent;
	/**
	 * Parent of the overlay view and all buttons and texts, which are placed by FrameLayout
	 * gravity and density-scaled margins.
	 */
	FrameLayout overlayFrame;

	/**
	 * Device rotation in degrees as compared in updateScreenOrientation (0, 90, 180 or 270); -1
	 * means no reading yet, and onResume resets it to -1 so updateScreenOrientation does nothing
	 * until a new reading arrives.
	 */
	int lastDeviceOrientation = -1;
	int pendingDeviceOrientation = -1;

	int sameOrientationReadings = 0;

	/**
	 * updateScreenOrientation acts only while this is true and clears it after applying, so each
	 * detected change is applied at most once.
	 */
	boolean orientationChanged = false;

	// Number of fingers on the screen
	int pointerCount = 0;

	// Is no finger moved yet?
	boolean tapPending = true;

	// Start position of finger, used for determining a tap or drag event
	float touchDownX, touchDownY;

	/**
	 * Pointer distance from the previous ACTION_POINTER_DOWN or ACTION_MOVE; each move compares
	 * the new distance with it to choose zoom in or out, then overwrites it.
	 */
	float lastPinchDistance;
	/**
	 * These views are recreated on every successful onResume, by the add helpers and the onResume
	 * body, and replace the ones from the previous resume.
	 */
	ImageButton exitButton;
	ImageButton settingsButton;
	LocationOverlayView previewOverlay;
	ImageView focusIndicator;
	ImageButton switchCameraButton;
	ImageButton takePictureButton;
	ImageButton thumbnailButton;
	ImageButton flashModeButton;
	TextView zoomText;
	TextView countdownText;
	/**
	 * Touch point mapped into camera-image axes as fractions of the preview size, set on a tap in
	 * onTouchEvent and passed to cameraPreview.startTouchFocus.
	 */
	float focusXRatio, focusYRatio;
	
	/**
	 * After onResume exactly one of photoSettingsDialog and extraSettingsDialog is non-null,
	 * chosen by globals.previewMode; mainDialog is always created and gets a cancel listener.
	 */
	public Dialog photoSettingsDialog;
	public Dialog extraSettingsDialog;
	public Dialog mainDialog;
	
	/**
	 * Device's natural orientation as computed in continueApp; it selects which
	 * degree-to-orientation table updateScreenOrientation uses.
	 */
	private int defaultOrientation;
	
	/**
	 * Receives both settings dialogs and both settings controllers, one pair of which is null;
	 * onKeyDown reads its menuOpen flag.
	 */
	MenuDialogController menuDialogController;
	PhotoLocationDialog settingsDialogController;
	ExtraSettingsDialogController extraSettingsDialogController;
	
	/**
	 * Returns the straight-line distance between pointers 0 and 1. For example, fingers at
	 * (100,200) and (400,600) give dx -300, dy -400 and a distance of 500. With a single pointer
	 * it returns that pointer's distance from the view origin instead.
	 */
	private static float getPinchDistance(MotionEvent event) {

		float pinchX, pinchY;

		// At least 2 pointers?
		if (event.getPointerCount() >= 2) {

			// Get distance between 2 pointers
			pinchX = event.getX(0) - event.getX(1);
			pinchY = event.getY(0) - event.getY(1);

		} else {

			// Single pointer: use its own position
			pinchX = event.getX(0);
			pinchY = event.getY(0);

		}

		return (float) Math.sqrt(pinchX * pinchX + pinchY * pinchY);

	}

	/**
	 * Adds the permission to the list unless API is 23+ and it is already granted; below API 23 it
	 * is always added and false is returned. The result is shouldShowRequestPermissionRationale,
	 * which continueApp uses to decide whether the permission also gets a description line in the
	 * explanation dialog.
	 */
	private boolean addPermissionIfNeeded(List permissions, String permission) {

		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
			return false;

		permissions.add(permission);

		// Check for Rationale Option
		if (Build.VERSION.SDK_INT >= 23)
			return shouldShowRequestPermissionRationale(permission);

		return false;
	}

	/**
	 * Static and takes the activity as an argument. Ignores clicks within 300 ms of the last
	 * accepted one, and clicks while a capture is running (shutter unclickable). The current
	 * camera's flash index advances and wraps: with 3 modes it goes 0, 1, 2, 0.
	 */
	static void cycleFlashMode(MainActi mainActivity) {

		if (SystemClock.elapsedRealtime() - mainActivity.lastClickTime < 300)
			return;

		if (!mainActivity.takePictureButton.isClickable())
			return;

		mainActivity.lastClickTime = SystemClock.elapsedRealtime();

		// With no flash mode list the index and icon are left unchanged.
		if (mainActivity.globals.flashModes != null) {

			if (mainActivity.globals.flashModeIndexes[mainActivity.globals.cameraId] >= mainActivity.globals.flashModes.length - 1)
				mainActivity.globals.flashModeIndexes[mainActivity.globals.cameraId] = 0;
			else
				mainActivity.globals.flashModeIndexes[mainActivity.globals.cameraId]++;

			// Refreshes the icon, and setFlashModeIcon also makes the preview apply the new mode
			// to the camera.
			mainActivity.setFlashModeIcon();
		}
	}

	/**
	 * Requests updates from both providers with 0 ms and 0 m thresholds, so fixes arrive as often
	 * as each provider delivers them. If both providers are off it only shows a warning toast and
	 * still goes on to register.
	 */
	private void startLocationUpdates() {

		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		// Check whether the GPS or network location service is turned on
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!gps && !network) {
			// Informs the user to turn on GPS
			Toast.makeText(this, R.string.GPS_Unopen1, Toast.LENGTH_LONG).show();
		}

		// The listener is created before the permission check, so it exists even when the method
		// returns early.
		locationListener = new LocationUpdateListener(this);

		// requestLocationUpdates needs a location permission; when neither fine nor coarse is held
		// the method returns here and nothing is registered.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			return;
		}

		// Use GPS positioning, update as fast as possible
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

		// Use network positioning, update as fast as possible
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	}

	// Opening the camera may throw, so it is guarded
	private Camera openCamera() {

		// Returns null when Camera.open throws, for example when the camera is in use or cameraId
		// does not exist; onResume treats null as no camera, shows a toast and finishes.
		Camera camera = null;

		try {

			camera = Camera.open(globals.cameraId);

		} catch (Exception e) {

			Toast.makeText(this, getResources().getString(R.string.ErrorMsg_OpenCamera), Toast.LENGTH_LONG).show();

		}

		return camera;
	}

	/**
	 * Copies the "UserDefault" preferences into globals. Some keys are one-shot flags that force a
	 * value and are committed back to false, so they affect a single load. Others migrate older
	 * keys: when a new key is missing (-1), its value is derived from an old key or from the
	 * device and committed, so the derivation runs once.
	 */
	private void loadPreferences() {

		SharedPreferences savedPreferences = getSharedPreferences("UserDefault", Context.MODE_PRIVATE);

		// Preview mode
		if (savedPreferences.getBoolean("QuickTakePicture_CheckBox1", false)) {
			globals.previewMode = 2;
			// commit writes synchronously; clearing the flag means later loads fall back to the
			// saved PreviewMode.
			savedPreferences.edit().putBoolean("QuickTakePicture_CheckBox1", false).commit();
		} else {
			globals.previewMode = savedPreferences.getInt("PreviewMode", 0);
		}

		// Comments
		globals.commentEnabled1 = savedPreferences.getBoolean("Comment_CheckBox1", true);
		globals.commentEnabled2 = savedPreferences.getBoolean("Comment_CheckBox2", true);
		// Comment0 falls back to the older single "Comment" key, so a value saved only under that
		// key still appears as the first comment.
		globals.comments[0] = savedPreferences.getString("Comment0", savedPreferences.getString("Comment", null));
		globals.comments[1] = savedPreferences.getString("Comment1", null);
		globals.comments[2] = savedPreferences.getString("Comment2", null);
		globals.comments[3] = savedPreferences.getString("Comment3", null);
		globals.comments[4] = savedPreferences.getString("Comment4", null);
		globals.comments[5] = savedPreferences.getString("Comment5", null);
		globals.comments[6] = savedPreferences.getString("Comment6", null);
		globals.comments[7] = savedPreferences.getString("Comment7", null);
		globals.comments[8] = savedPreferences.getString("Comment8", null);
		globals.comments[9] = savedPreferences.getString("Comment9", null);

		// Preferences
		globals.showLatitude = savedPreferences.getBoolean("Latitude_CheckBox1", true);
		globals.showLongitude = savedPreferences.getBoolean("Longitude_CheckBox1", true);
		globals.showAltitude = savedPreferences.getBoolean("Altitude_CheckBox1", true);
		globals.showAccuracy = savedPreferences.getBoolean("Accuracy_CheckBox1", true);
		globals.timeEnabled = savedPreferences.getBoolean("SaveTime_CheckBox1", true);
		globals.dateFormatIndex = savedPreferences.getInt("SaveTime_Format_Spinner1", -1);
		// -1 means no stored format. The country of the resources locale is checked first, then
		// the default locale's language: country JP gives 3, country US gives 4, and a device in
		// France with French gives 5. The derived index is not committed here, so it is recomputed
		// on each load while the key stays absent.
		if (globals.dateFormatIndex == -1) {

			String country = getResources().getConfiguration().locale.getCountry();
			String language = Locale.getDefault().getLanguage();

			if (country.equals("US") || country.equals("BZ")) // US, Belize
				globals.dateFormatIndex = 4;
			else if (country.equals("CN") || country.equals("TW") || country.equals("HK") || country.equals("JP")
					|| country.equals("KR") || country.equals("KP") || country.equals("HU") || country.equals("IR")
					|| country.equals("LT") || country.equals("MN"))
				globals.dateFormatIndex = 3;
			else if (language.equals("zh") || language.equals("ja") || language.equals("ko") || language.equals("hu")
					|| language.equals("lt") || language.equals("mn"))
				globals.dateFormatIndex = 3;
			else
				globals.dateFormatIndex = 5;
		}

		// TXT and CSV files
		globals.saveOriginal = savedPreferences.getBoolean("OrigionalFile_CheckBox1", false);
		// One-shot flag: when set it turns on per-photo text files for this load and is committed
		// as false; otherwise the newer TxtFile_Photo_CheckBox key decides.
		if (savedPreferences.getBoolean("TxtFile_CheckBox1", false)) {
			globals.txtFilePerPhoto = true;
			savedPreferences.edit().putBoolean("TxtFile_CheckBox1", false).commit();
		} else {
			globals.txtFilePerPhoto = savedPreferences.getBoolean("TxtFile_Photo_CheckBox", false);
		}
		globals.txtFilePerDay = savedPreferences.getBoolean("TxtFile_Day_CheckBox", false);
		// Same one-shot pattern as above, for the per-month text file.
		if (savedPreferences.getBoolean("TxtFile_CheckBox2", false)) {
			globals.txtFilePerMonth = true;
			savedPreferences.edit().putBoolean("TxtFile_CheckBox2", false).commit();
		} else {
			globals.txtFilePerMonth = savedPreferences.getBoolean("TxtFile_Month_CheckBox", false);
		}
		globals.csvFilePerPhoto = savedPreferences.getBoolean("CSVFile_Photo_CheckBox", false);
		globals.csvFilePerDay = savedPreferences.getBoolean("CSVFile_Day_CheckBox", false);
		globals.csvFilePerMonth = savedPreferences.getBoolean("CSVFile_Month_CheckBox", false);
		// Used when no directory was saved; onResume also reads the thumbnail from this directory.
		globals.storageDirectory = savedPreferences.getString("UserDefault_StorageDirectory",
				Environment.getExternalStorageDirectory() + "/DCIM/NoteCam");

		// Central point
		globals.centerMark = savedPreferences.getInt("CentralPoint_Spinner1", -1);
		// Migration from the old boolean: a true CentralPoint_CheckBox1 becomes mark 4 and false
		// becomes 0, and the result is committed so this branch does not run again.
		if (globals.centerMark == -1) {
			globals.centralPointEnabled = savedPreferences.getBoolean("CentralPoint_CheckBox1", false);
			if (globals.centralPointEnabled)
				globals.centerMark = 4;
			else
				globals.centerMark = 0;

			savedPreferences.edit().putInt("CentralPoint_Spinner1", globals.centerMark).commit();
		}

		// Shutter effects
		globals.pictureSound = savedPreferences.getBoolean("PictureSound_CheckBox1", true);

		// Camera
		globals.cameraCount = Camera.getNumberOfCameras();
		globals.cameraId = savedPreferences.getInt("Camera_ID_Spinner1", 0);
		// Four slots hold per-camera choices for camera ids 0 to 3; -1 is read when nothing was
		// stored.
		globals.pictureSizeIndex[0] = savedPreferences.getInt("Camera_SupportedSizes_Spinner1_cid0", -1);
		globals.pictureSizeIndex[1] = savedPreferences.getInt("Camera_SupportedSizes_Spinner1_cid1", -1);
		globals.pictureSizeIndex[2] = savedPreferences.getInt("Camera_SupportedSizes_Spinner1_cid2", -1);
		globals.pictureSizeIndex[3] = savedPreferences.getInt("Camera_SupportedSizes_Spinner1_cid3", -1);

		globals.flashModeIndexes[0] = savedPreferences.getInt("Camera_SupportedFlashModes_Spinner1_cid0", -1);
		globals.flashModeIndexes[1] = savedPreferences.getInt("Camera_SupportedFlashModes_Spinner1_cid1", -1);
		globals.flashModeIndexes[2] = savedPreferences.getInt("Camera_SupportedFlashModes_Spinner1_cid2", -1);
		globals.flashModeIndexes[3] = savedPreferences.getInt("Camera_SupportedFlashModes_Spinner1_cid3", -1);

		// Clamp the saved flash mode index to at most 1
		for (int i = 0; i < 4; i++) {
			// A stored -1 or 0 passes unchanged; a stored 3, for example, becomes 1.
			if (globals.flashModeIndexes[i] > 1)
				globals.flashModeIndexes[i] = 1;
		}

		// Orientation
		globals.orientationMode = savedPreferences.getInt("Orientation_No_Spinner", 2);
		globals.orientationRotationBug = savedPreferences.getBoolean("Orientation_RotationBug_CheckBox", false);
		globals.uploadOrientationRotationBug = savedPreferences.getBoolean("UploadOrientationRotationBug_bool", true);

		// Photo text appearance settings
		globals.textColor = savedPreferences.getInt("Text_Color", 0);
		globals.textTransparency = savedPreferences.getInt("Text_Transparency", 10);
		globals.textStyle = savedPreferences.getInt("Text_Style", 0);
		globals.fontFamily = savedPreferences.getInt("Text_FontFamily", 0);
		globals.textSize = savedPreferences.getInt("Text_Size", 5);
		globals.backgroundColor = savedPreferences.getInt("Background_Color", 4);
		globals.backgroundTransparency = savedPreferences.getInt("Background_Transparency", 5);
		globals.backgroundWidth = savedPreferences.getInt("Background_Width", 5);
		globals.backgroundHeight = savedPreferences.getInt("Background_Height", 0);

		// Preview Auto Display
		globals.textOnCameraPreview = savedPreferences.getInt("Text_CameraPreview", -1);
		// Migration like the central point: the old Text_UsingFontOnScreen boolean maps to 1 or 0,
		// and the result is committed.
		if (globals.textOnCameraPreview == -1) {
			boolean textUsingFontOnScreen = savedPreferences.getBoolean("Text_UsingFontOnScreen", false);
			if (textUsingFontOnScreen)
				globals.textOnCameraPreview = 1;
			else
				globals.textOnCameraPreview = 0;

			savedPreferences.edit().putInt("Text_CameraPreview", globals.textOnCameraPreview).commit();
		}

		// Last saved photo
		globals.lastPhotoPath = savedPreferences.getString("LastPhotoPath", "NoPhotoYet");

		// Display settings
		globals.displayFontSize = savedPreferences.getInt("Display_FontSize", 12);
		globals.screenDensity = savedPreferences.getFloat("Screen_Density", 0);
		// A stored 0, which is also the default, means no saved density, so the live display
		// density is used; it is not committed. All dp-based sizes in onResume multiply by this
		// value.
		if (globals.screenDensity == 0) {
			// Get the screen metrics
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Get density value
			globals.screenDensity = dm.density;
		}

		globals.screenSize = savedPreferences.getFloat("Screen_Size", 0);
		// Diagonal in inches from pixel size over densityDpi. For example, 1080 by 1920 pixels at
		// 480 dpi give 2.25 by 4.0 inches and a diagonal of about 4.59.
		if (globals.screenSize == 0) {
			// Get the screen metrics
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Calculate size in inches
			int x = dm.widthPixels;
			int y = dm.heightPixels;
			double density = dm.densityDpi;
			double wi = x / density;
			double hi = y / density;
			double screenInches = Math.sqrt(Math.pow(wi, 2) + Math.pow(hi, 2));
			globals.screenSize = (float) screenInches;
		}

		// Unit settings
		globals.distanceUnit = savedPreferences.getInt("Unit_Format_Spinner1", 0);
		globals.coordinateFormat = savedPreferences.getInt("GPS_Format_Spinner1", 0);

		// Size limit proposed for saving a photo
		globals.pictureProposedLimit = savedPreferences.getInt("Picture_Proposed_Limit", -1);
		// Computed once from the app's memory class and committed. A memory class of 64 gives (64
		// - 15) * 174762.67 = 8563370.83, truncated to 8563370.
		if (globals.pictureProposedLimit == -1) {
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			int heapsize = activityManager.getMemoryClass();
			// Roughly a sixth of the spare heap, in bytes
			globals.pictureProposedLimit = (int) ((heapsize - 15) * 174762.67);
			savedPreferences.edit().putInt("Picture_Proposed_Limit", globals.pictureProposedLimit).commit();
		}

		// Get the installed version of the program
		globals.installSdkVersion = savedPreferences.getInt("InstallSDKVersion", -1);
		// First-run block, entered while InstallSDKVersion is missing. It records the installed
		// versionCode and, for some brands, turns on orientationRotationBug and commits it. If
		// getPackageInfo throws, the version stays -1, so the block runs again on the next load.
		if (globals.installSdkVersion == -1) {
			try {
				// Get the package manager
				PackageManager packageManager = getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
				globals.installSdkVersion = packageInfo.versionCode;
				// Save the installation version
				savedPreferences.edit().putInt("InstallSDKVersion", globals.installSdkVersion).commit();
			} catch (PackageManager.NameNotFoundException e) {
			}

			// Get brand
			String brand = android.os.Build.BRAND;

			// "samsung" and "Sony" are whole-string matches ignoring case; "P02" and "ASUS_T00"
			// are case-sensitive substring matches.
			if (brand.equalsIgnoreCase("samsung") || brand.equalsIgnoreCase("Sony") || brand.indexOf("P02") != -1
					|| brand.indexOf("ASUS_T00") != -1) {
				globals.orientationRotationBug = true;
				savedPreferences.edit().putBoolean("Orientation_RotationBug_CheckBox", globals.orientationRotationBug)
						.commit(); // Save the BUG
			}
		}

		// Countdown
		globals.keepCountDown = savedPreferences.getBoolean("KeepCountDownStatus", false);
		// With KeepCountDownStatus off, the countdown starts at 0 on every load whatever
		// CountDownTimer holds.
		if (globals.keepCountDown) {
			globals.countDownMillis = savedPreferences.getInt("CountDownTimer", 0);
		} else {
			globals.countDownMillis = 0;
		}
	}

	/**
	 * Writes only the comments, field toggles, last photo path, camera id and flash indexes. The
	 * other values read by loadPreferences are not written here. commit is synchronous, which
	 * saveAndExit relies on before exiting.
	 */
	private void savePreferences() {
		
		// Writes to the same "UserDefault" file that loadPreferences reads; on Android, passing a
		// null comment to putString removes that key, so the next load reads null again.
		getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
		       
				.putBoolean("Comment_CheckBox1", globals.commentEnabled1)
				.putBoolean("Comment_CheckBox2", globals.commentEnabled2)
		
				.putString("Comment0", globals.comments[0])
				.putString("Comment1", globals.comments[1])
				.putString("Comment2", globals.comments[2])
				.putString("Comment3", globals.comments[3])
				.putString("Comment4", globals.comments[4])
				.putString("Comment5", globals.comments[5])
				.putString("Comment6", globals.comments[6])
				.putString("Comment7", globals.comments[7])
				.putString("Comment8", globals.comments[8])
				.putString("Comment9", globals.comments[9])
		        
				.putBoolean("Latitude_CheckBox1", globals.showLatitude)
				.putBoolean("Longitude_CheckBox1", globals.showLongitude)
				.putBoolean("Altitude_CheckBox1", globals.showAltitude)
				.putBoolean("Accuracy_CheckBox1", globals.showAccuracy)
				.putBoolean("SaveTime_CheckBox1", globals.timeEnabled)
				.putString("LastPhotoPath", globals.lastPhotoPath)
				.putInt("Camera_ID_Spinner1", globals.cameraId)
				.putInt("Camera_SupportedFlashModes_Spinner1_cid0", globals.flashModeIndexes[0])
				.putInt("Camera_SupportedFlashModes_Spinner1_cid1", globals.flashModeIndexes[1])
				.putInt("Camera_SupportedFlashModes_Spinner1_cid2", globals.flashModeIndexes[2])
				.putInt("Camera_SupportedFlashModes_Spinner1_cid3", globals.flashModeIndexes[3])
		        
				.commit();
	}

	/**
	 * Called both when a countdown of at least one second starts and when a tap-to-focus begins,
	 * so the single pictureSound setting silences both.
	 */
	private void playShutterSound() {
		if (globals.pictureSound) {
			MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.be);
			// Each tone gets its own player, released once it has played.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		}
	}

	/**
	 * Shows the button only when the camera reports two or more flash modes, because with none or
	 * one there is nothing to cycle. Otherwise it shows the placeholder icon and hides the button.
	 * In the visible case, setFlashModeIcon also applies the mode.
	 */
	public void updateFlashButton() {
		if (globals.flashModes == null) {
			flashModeButton.setVisibility(View.INVISIBLE);
			flashModeButton.setImageResource(R.drawable.unkn);
		} else {
			if (globals.flashModes.length <= 1) {
				flashModeButton.setVisibility(View.INVISIBLE);
				flashModeButton.setImageResource(R.drawable.unkn);
			} else {
				flashModeButton.setVisibility(View.VISIBLE);
				setFlashModeIcon();
			}
		}
	}

	/**
	 * Needs a non-null flashModes and a current index inside it. Compares the mode string at the
	 * current camera's index with the five standard Camera.Parameters flash values; any other
	 * string gets the placeholder icon. The last step makes the preview apply the mode, so every
	 * icon refresh also sets the camera.
	 */
	private void setFlashModeIcon() {
		if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]].equals(Camera.Parameters.FLASH_MODE_OFF)) {
			flashModeButton.setImageResource(R.drawable.flash_off);
		} else if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]]
				.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
			flashModeButton.setImageResource(R.drawable.flash_auto);
		} else if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]]
				.equals(Camera.Parameters.FLASH_MODE_ON)) {
			flashModeButton.setImageResource(R.drawable.flash_on);
		} else if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]]
				.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
			flashModeButton.setImageResource(R.drawable.flash_torch);
		} else if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]]
				.equals(Camera.Parameters.FLASH_MODE_RED_EYE)) {
			flashModeButton.setImageResource(R.drawable.flash_redeye);
		} else {
			flashModeButton.setImageResource(R.drawable.unkn);
		}
		cameraPreview.applyFlashMode();
	}
	
	public final void updateScreenOrientation() {
		// Acts only with an open camera, orientation mode 0, a real reading and a pending change.
		// The degrees go to the preview, which restarts before the activity is locked to the
		// matching orientation.
		if (camera != null && globals.orientationMode == 0 && lastDeviceOrientation != -1 && orientationChanged) {
			
			cameraPreview.windowOrientation = lastDeviceOrientation;
			
			cameraPreview.restartPreview();
			
			// The same degrees map differently by natural orientation: 90 becomes reverse portrait
			// on a naturally landscape device but landscape on a naturally portrait one.
			if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (lastDeviceOrientation == 0)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else if (lastDeviceOrientation == 90)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				else if (lastDeviceOrientation == 180)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				else if (lastDeviceOrientation == 270)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				if (lastDeviceOrientation == 0)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else if (lastDeviceOrientation == 90)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else if (lastDeviceOrientation == 180)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				else if (lastDeviceOrientation == 270)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			
			// Cleared even for a reading outside 0, 90, 180 and 270, in which case no orientation
			// is requested.
			orientationChanged = false;
		}
	}

	/**
	 * Returns false only when debounced within 1000 ms; a press while a capture runs is ignored
	 * but still returns true. The shutter button is made unclickable here and this method never
	 * re-enables it. The timer runs 100 ms longer than the countdown: 3000 ms gives a 3100 ms
	 * timer, and 0 gives 100 ms.
	 */
	public final boolean takePictureWithCountdown() {

		// Prevent frequent clicks
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
			return false;

		// Otherwise, remember the click time
		lastClickTime = SystemClock.elapsedRealtime();

		// Photo button is clickable?
		if (takePictureButton.isClickable()) {
			takePictureButton.setClickable(false);

			// Is there a countdown?
			if (globals.countDownMillis >= 1000) {
				// Display number
				countdownText.setVisibility(View.VISIBLE);
				playShutterSound();
			}

			// Start counting down
			new PreviewCountdownTimer(this, globals.countDownMillis + 100).start();
		}

		return true;
	}

	/**
	 * Cycles the camera id up to min(cameraCount, 4) - 1, so 5 cameras give 0, 1, 2, 3, 0 and 2
	 * cameras give 0, 1, 0. With one camera the id stays the same, but the preview is still
	 * switched and restarted. Returns false when debounced or while a capture runs.
	 */
	public final boolean switchCamera() {

		// Prevent frequent clicks; only while the photo button is clickable
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000 || !takePictureButton.isClickable())
			return false;

		// Otherwise, remember the click time
		lastClickTime = SystemClock.elapsedRealtime();

		// Camera switch button is enabled?
		if (switchCameraButton.isClickable() && takePictureButton.isClickable()) {
			
			// Kept unclickable until the switch, preview restart and flash refresh below have
			// finished.
			switchCameraButton.setClickable(false);

			// 2 or more cameras to switch
			if (globals.cameraCount >= 2) {
				// Cycle to the next camera; choices are kept for camera ids 0 to 3 only
				if (globals.cameraId >= Math.min(globals.cameraCount, 4) - 1)
					globals.cameraId = 0;
				else
					globals.cameraId++;
			}
			
			// The preview reopens on globals.cameraId, so the id must be updated before this call;
			// the flash button then reflects the new camera's modes.
			cameraPreview.switchCamera();
			
			cameraPreview.camera.startPreview();
			
			updateFlashButton();
			
			switchCameraButton.setClickable(true);
		}

		return true;
	}

	/**
	 * Same rule as the back key in onKeyDown: finishes when the "rated" flag is stored, otherwise
	 * shows CustumDialog_Rate. Returns true in both cases.
	 */
	public final boolean showRateOrExit() {

		// Already rated: exit
		if (getSharedPreferences("UserDefault", Context.MODE_PRIVATE).getBoolean("rated", false))
			finish(); // Logout
		else {
			// Pop-rate
			CustumDialog_Rate customDialog = new CustumDialog_Rate(this);
			customDialog.show();
		}

		return true;
	}

	/**
	 * Same 1000 ms debounce and capture check as the shutter. Settings are saved synchronously
	 * first because System.exit(0) ends the process at once, without the lifecycle callbacks that
	 * would otherwise save in onPause.
	 */
	public void saveAndExit() {
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
			return;
		if (!takePictureButton.isClickable())
			return;

		// Prompt the user
		Toast.makeText(getApplicationContext(), R.string.Close_APP, Toast.LENGTH_LONG).show();
		savePreferences();
		System.exit(0);
	}

	/**
	 * Goes straight to continueApp. Its requestWindowFeature call must come before any content
	 * view is set, and content is set only later, in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Log.e("yas", "onCreate: "+Build.VERSION.SDK_INT);

		continueApp();
	}
	/**
	 * Continues only below API 30; on API 30 and above this method does nothing itself.
	 */
	private void checkPermissionForAndroid11() {
		// Below Android 11 the app continues directly
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			continueApp();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode ==2296){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (Environment.isExternalStorageManager()) {
					// perform action when allow permission success
					continueApp();
				} else {
					Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Window features and flags come first. Then come the ad, globals, natural orientation, the
	 * orientation listener and screen-on handling. Permission handling ends in one of three ways:
	 * an explanation dialog whose button makes the request, a direct request with requestCode, or,
	 * when everything is already held, immediate location updates and preference loading.
	 */
	private void continueApp() {
		// Remove the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Turn on full screen mode
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Log.e("yas", "onCreate: "+Build.VERSION.SDK_INT);
		MainActi.context = MainActi.this;
		MainActi.contextMainActi = MainActi.this;
		
		// Runs before globals is assigned; the ad calls use only the static
		// GlobalVariable.adUnitId.
		loadAd();
		// Initialize the global variable
		globals = (GlobalVariable) getApplicationContext();

		// Natural orientation of the device: landscape or portrait
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		Configuration config = this.getResources().getConfiguration();
		// The natural orientation is landscape when the display is at rotation 0 or 180 with a
		// landscape configuration, or at 90 or 270 with a portrait one. For example, a tablet held
		// landscape at rotation 0 counts as landscape, and a phone turned sideways (rotation 90,
		// landscape configuration) counts as portrait.
		defaultOrientation = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
				&& config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? Configuration.ORIENTATION_LANDSCAPE
				: ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
						&& config.orientation == Configuration.ORIENTATION_PORTRAIT)
								? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

		orientationListener = new ActivityOrientationListener(this, this);

		// Keep the screen from dimming
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		new KeepScreenOnTimer(this).start();

		// From Android 6.0 permissions must be requested at runtime
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			List<String> permissions = new ArrayList<String>();
			List<String> descriptions = new ArrayList<String>();

			// Storage permission is requested only below API 30, matching the cutoff in
			// onRequestPermissionsResult.
			if (android.os.Build.VERSION.SDK_INT < 30) {
				if (addPermissionIfNeeded(permissions, "android.permission.WRITE_EXTERNAL_STORAGE"))
					descriptions.add(getString(R.string.Msg_Permission_Storage));
			}
			if (addPermissionIfNeeded(permissions, Manifest.permission.CAMERA))
				descriptions.add(getString(R.string.Msg_Permission_Camera));
			if (addPermissionIfNeeded(permissions, Manifest.permission.ACCESS_FINE_LOCATION))
				descriptions.add(getString(R.string.Msg_Permission_GPS));
			if (addPermissionIfNeeded(permissions, Manifest.permission.ACCESS_COARSE_LOCATION))
				descriptions.add(getString(R.string.Msg_Permission_AGPS));

			if (permissions.size() > 0) {
				// descriptions holds only permissions for which the system advises a rationale.
				// Two entries A and B produce the Declare text followed by "A, B" in a dialog that
				// cannot be cancelled. Its button hands the full permissions list to
				// PermissionRequestClickListener.
				if (descriptions.size() > 0) {
					// Compose dialog box
					String dialogMessage = getString(R.string.Msg_Permission_Declare) + descriptions.get(0);
					for (int index = 1; index < descriptions.size(); index++)
						dialogMessage += ", " + descriptions.get(index);

					new AlertDialog.Builder(this).setMessage(dialogMessage)
							.setPositiveButton(R.string.Submit_Close,
									new PermissionRequestClickListener(this, permissions))
							.setCancelable(false).create().show();
				} else {
					// Request the missing permissions
					requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
				}
			} else {
				// All permissions agreed
				permissionsGranted = true;
				startLocationUpdates();
				loadPreferences();
			}
		} else {
			// All permissions agreed
			permissionsGranted = true;
			startLocationUpdates();
			loadPreferences();
		}
	}

	/**
	 * Calls load for GlobalVariable.adUnitId and calls show right after, not from
	 * onUnityAdsAdLoaded, whose body is empty. Load failures are only logged.
	 */
	private void loadAd() {
		Log.e("yash", " loadAd");
			UnityAds.load(GlobalVariable.adUnitId,  new IUnityAdsLoadListener() {
				@Override
				public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

					// Unity Ads ad failed to load
					Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
				}
				@Override
				public void onUnityAdsAdLoaded(String placementId) {

				}

			});

			UnityAds.show(this,  GlobalVariable.adUnitId, new UnityAdsShowOptions(), null);

	}
	
	/**
	 * Returns false without handling while the menu is open. Volume, media next and previous,
	 * headset hook and camera keys all start a capture and are consumed. Back finishes or shows
	 * the rating dialog, as showRateOrExit does. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.e("yas", "onKey: ");
		if (menuDialogController.menuOpen)
			return false;

		switch (keyCode) {

		case KeyEvent.KEYCODE_VOLUME_UP: {

			takePictureWithCountdown();
			return true;
		}

		case KeyEvent.KEYCODE_VOLUME_DOWN: {

			takePictureWithCountdown();
			return true;
		}

		case KeyEvent.KEYCODE_MEDIA_NEXT: {

			takePictureWithCountdown();
			return true;
		}

		case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {

			takePictureWithCountdown();
			return true;
		}

		case KeyEvent.KEYCODE_HEADSETHOOK: {

			takePictureWithCountdown();
			return true;
		}

		case KeyEvent.KEYCODE_CAMERA: {

			takePictureWithCountdown();
			return true;
		}

		case KeyEvent.KEYCODE_BACK: {

			if (getSharedPreferences("UserDefault", Context.MODE_PRIVATE).getBoolean("rated", false))
				finish(); // Logout
			else {
				// Pop-rate
				CustumDialog_Rate customDialog = new CustumDialog_Rate(this);
				customDialog.show();
			}

			return true;
		}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Defers to the superclass for every key.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * Passes each fix as-is to the overlay view.
	 */
	@Override
	public void onLocationChanged(Location location) {
		previewOverlay.setLocation(location);
	}

	/**
	 * Provider changes are not tracked here; onResume re-reads provider state into
	 * globals.locationStatus instead.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Runs only after permissions were granted, because the overlay and preview exist only then.
	 * The camera is released and the preview dropped so that onResume opens a fresh one, and the
	 * location updates stop until onResume requests them again.
	 */
	@Override
	protected void onPause() {

		super.onPause();

		if (permissionsGranted) {

			
			// The overlay's running flag goes false here, the counterpart of addOverlayView
			// setting it true.
			previewOverlay.running = false;
			locationManager.removeUpdates(locationListener);
			
			// Same test that onResume used to enable the listener.
			if (orientationListener.canDetectOrientation() && globals.orientationMode == 0)
				orientationListener.disable();

			if (cameraPreview != null) {
				// Nulling the field leaves cameraPreview null until the next successful onResume,
				// which creates a new preview around a freshly opened camera.
				cameraPreview.releaseCamera();
				cameraPreview = null;
			}

			savePreferences();
		}

		paused = true;
	}

	/**
	 * loadAd itself also calls show, so one showAd call issues two show requests and one load.
	 */
	public void showAd() {

		UnityAds.show(this,  GlobalVariable.adUnitId, new UnityAdsShowOptions(), null);
		loadAd();
		Log.e(TAG, "showAd: adclick ");
	}

	/**
	 * Codes other than this.requestCode go to the superclass. If only CAMERA was requested and
	 * granted, the other tracked entries keep their preset granted value, so every check passes.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (requestCode != this.requestCode) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Permission codes; permissions not in the request count as granted
		Map<String, Integer> permissionCodes = new HashMap<String, Integer>();
		if (android.os.Build.VERSION.SDK_INT < 30) {
			permissionCodes.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
		}
		permissionCodes.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
		permissionCodes.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
		permissionCodes.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);

		// Store the request results in permissionCodes
		for (int index = 0; index < permissions.length; index++)
			permissionCodes.put(permissions[index], grantResults[index]);

		// Are all requested permissions granted?
		boolean allGranted = true;
		// Same API 30 cutoff as in continueApp, so storage is checked only where it was requested.
		if (android.os.Build.VERSION.SDK_INT < 30) allGranted = allGranted && (permissionCodes.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
		allGranted = allGranted && (permissionCodes.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
		allGranted = allGranted && (permissionCodes.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
		allGranted = allGranted && (permissionCodes.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

		if (allGranted) {
			// All permissions are agreed, enable the program
			this.permissionsGranted = true;
			
			// Same start sequence as the already-granted path in continueApp.
			startLocationUpdates();
			loadPreferences();
		} else {
			// The program can only run after the user grants the
			// permissions again
			this.permissionsGranted = false;

			// Built on the application context; its context field supplies the dialog's strings,
			// and PermissionDeniedOkListener receives it for the button.
			PermissionDeniedDialogBuilder permissionDeniedDialog = new PermissionDeniedDialogBuilder(
					getApplicationContext());

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setCancelable(false);
			dialog.setTitle(permissionDeniedDialog.context.getString(R.string.Msg_Permission_Denied_Title));
			dialog.setMessage(permissionDeniedDialog.context.getString(R.string.Msg_Permission_Denied_Description));
			dialog.setPositiveButton(permissionDeniedDialog.context.getString(R.string.Submit_Close),
					new PermissionDeniedOkListener(permissionDeniedDialog));
			dialog.create().show();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		lastDeviceOrientation = -1;
		
		if (permissionsGranted) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			// Orientation monitoring begins
			if (orientationListener.canDetectOrientation()) {
				if (globals.orientationMode == 0)
					orientationListener.enable();
				else
					orientationListener.disable();
			}

			// Open the camera
			camera = openCamera();
			if (camera != null) {
				// frameContent stacks the preview under a vertical column whose first child is
				// overlayFrame.
				frameContent = new FrameLayout(this);
				RelativeLayout mainLayout = new RelativeLayout(this);
				RelativeLayout.LayoutParams relativeLayoutParameters = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				frameContent.setLayoutParams(relativeLayoutParameters);
				mainLayout.setLayoutParams(
						new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				//Show preview camera
				cameraPreview = new CameraPreview(this, camera, this);
				frameContent.addView(cameraPreview);
				
				overlayFrame = new FrameLayout(this);
				RelativeLayout.LayoutParams framelayoutPara = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				overlayFrame.setLayoutParams(framelayoutPara);

				LinearLayout layout1 = new LinearLayout(this);
				
				layout1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				layout1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				layout1.setOrientation(LinearLayout.VERTICAL);
				
				View refView = new View(this);
				// Spacer of 200 raw pixels high with a 322 px bottom margin; unlike the buttons
				// below, these values are not multiplied by screenDensity.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
				lp.bottomMargin = 322;
				lp.gravity = Gravity.BOTTOM;
				refView.setLayoutParams(lp);
				refView.setBackgroundColor(0xFF0FF000);
				
				// These helpers add to overlayFrame, so it must exist first. The overlay view is
				// added before the buttons, so later children are drawn above it.
				addOverlayView();
				addExitBtn();
				addSettingsButton();

				layout1.addView(overlayFrame);
				layout1.addView(refView);
				frameContent.addView(layout1);
				
				switchCameraButton = new ImageButton(this);
				switchCameraButton.setImageResource(R.drawable.switch_camera);
				// With fewer than two cameras the switch button is hidden, since switchCamera
				// would not change the id.
				if (globals.cameraCount < 2)
					switchCameraButton.setVisibility(View.INVISIBLE);
				else
					switchCameraButton.setVisibility(View.VISIBLE);

				// Sizes and margins are in dp times screenDensity: at density 2.0 this button is
				// 110 by 110 px, 20 px from the right and 140 px from the bottom.
				FrameLayout.LayoutParams switchCameraButtonParas = new FrameLayout.LayoutParams(
						(int) (55f * globals.screenDensity), (int) (55f * globals.screenDensity));
				switchCameraButtonParas.gravity = Gravity.BOTTOM | Gravity.RIGHT; // = 85;
				switchCameraButtonParas.setMargins(0, 0, (int) (10f * globals.screenDensity), (int) (70f * globals.screenDensity));
				overlayFrame.addView(switchCameraButton, switchCameraButtonParas);

				flashModeButton = new ImageButton(this);
				updateFlashButton();
				FrameLayout.LayoutParams flashModeButtonParas = new FrameLayout.LayoutParams(
						(int) (55f * globals.screenDensity), (int) (55f * globals.screenDensity));
				flashModeButtonParas.gravity = Gravity.BOTTOM | Gravity.RIGHT; // = 85;
				// At 70 dp from the right, the flash button sits left of the switch button in the
				// same row.
				flashModeButtonParas.setMargins(0, 0, (int) (70f * globals.screenDensity), (int) (70f * globals.screenDensity));
				overlayFrame.addView(flashModeButton, flashModeButtonParas);

				// Take a picture button
				takePictureButton = new ImageButton(this);
				takePictureButton.setBackgroundColor(Color.argb(0xa0, 0xff, 0xff, 0xff));
				takePictureButton.setImageResource(R.drawable.takepic);
				FrameLayout.LayoutParams takePictureButtonParas = new FrameLayout.LayoutParams(
						(int) (105f * globals.screenDensity), (int) (55f * globals.screenDensity));
				// The shutter is 105 by 55 dp and sits above the switch and flash row, 130 dp from
				// the bottom; the exit and settings buttons fill the bottom row.
				takePictureButtonParas.gravity = Gravity.BOTTOM | Gravity.RIGHT; // =
																					// 85
				takePictureButtonParas.setMargins(0, 0, (int) (15f * globals.screenDensity), (int) (130f * globals.screenDensity));
				overlayFrame.addView(takePictureButton, takePictureButtonParas);

				// Thumbnail of the last photo
				thumbnailButton = new ImageButton(this);
				// Reads the hidden .thumbnail.png in the storage directory when present; otherwise
				// the button has no image. Its margins are raw pixels except for the
				// density-scaled bottom one.
				File thumbnail = new File(globals.storageDirectory + "/" + ".thumbnail.png"); // File path
				if(thumbnail.exists()) {
					thumbnailButton.setImageBitmap(BitmapFactory.decodeFile(thumbnail.getAbsolutePath()));
				}
				FrameLayout.LayoutParams thumbnailParams = new FrameLayout.LayoutParams(
						(int) (50f * globals.screenDensity), (int) (50f * globals.screenDensity));
				thumbnailParams.gravity = Gravity.RIGHT | Gravity.TOP; // = 53
				thumbnailParams.setMargins(10, 10, 10, (int) (10f * globals.screenDensity));
				overlayFrame.addView(thumbnailButton, thumbnailParams);

				// Zoom text
				zoomText = new TextView(this);
				zoomText.setTextColor(Color.WHITE);
				zoomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				zoomText.setGravity(Gravity.RIGHT);
				FrameLayout.LayoutParams zoomTextParams = new FrameLayout.LayoutParams(
						(int) (70f * globals.screenDensity), (int) (100f * globals.screenDensity));
				zoomTextParams.gravity = Gravity.RIGHT | Gravity.TOP; // = 53
				zoomTextParams.setMargins(0, (int) (60f * globals.screenDensity), (int) (10f * globals.screenDensity), 0);
				overlayFrame.addView(zoomText, zoomTextParams);

				// focusIndicator
				focusIndicator = new ImageView(this);
				focusIndicator.setImageResource(R.drawable.target);
				FrameLayout.LayoutParams focusIndicatorParams = new FrameLayout.LayoutParams(
						(int) (50f * globals.screenDensity), (int) (50f * globals.screenDensity));
				focusIndicatorParams.gravity = Gravity.CENTER; // = 17
				// Starts hidden; a tap on a camera that supports autofocus moves it under the
				// finger and shows it for 2 seconds.
				focusIndicator.setVisibility(View.INVISIBLE);
				overlayFrame.addView(focusIndicator, focusIndicatorParams);

				// Countdown display numbers
				countdownText = new TextView(this);
				countdownText.setTextColor(0x80ffffff);
				countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 120);
				countdownText.setGravity(Gravity.CENTER);
				FrameLayout.LayoutParams countdownParams = new FrameLayout.LayoutParams(
						(int) (250f * globals.screenDensity), (int) (250f * globals.screenDensity));
				countdownParams.gravity = Gravity.CENTER;
				countdownParams.setMargins(0, 0, 0, (int) (70f * globals.screenDensity));
				overlayFrame.addView(countdownText, countdownParams);

				FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
						Gravity.BOTTOM);

				// A 320 by 50 banner for the "Banner_Android" placement, created and loaded on
				// every resume and placed below frameContent.
				BannerView unityBannerView = new BannerView(this, "Banner_Android", new  UnityBannerSize(320, 50));
				unityBannerView.load();

				LinearLayout layoutMain = new LinearLayout(this);
				layoutMain.setOrientation(LinearLayout.VERTICAL);
				layoutMain.setLayoutParams(
						new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				LinearLayout.LayoutParams paramchild = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
						1.0f);
				frameContent.setLayoutParams(paramchild);

				layoutMain.addView(frameContent);

				layoutMain.addView(unityBannerView);
				setContentView(layoutMain, layoutparams);

				// Preview modes 0 and 2 get the photo settings dialog and any other mode gets the
				// extra settings dialog. The unused pair is set to null so MenuDialogController
				// receives one live dialog and controller.
				if (globals.previewMode == 0 || globals.previewMode == 2) {
					photoSettingsDialog = new Dialog(this);
					settingsDialogController = new PhotoLocationDialog(photoSettingsDialog,
							getApplicationContext(), previewOverlay, cameraPreview, this);
					extraSettingsDialog = null;
					extraSettingsDialogController = null;
				} else {
					photoSettingsDialog = null;
					settingsDialogController = null;
					extraSettingsDialog = new Dialog(this);
					extraSettingsDialogController = new ExtraSettingsDialogController(extraSettingsDialog,
							getApplicationContext(), previewOverlay, cameraPreview, this);
				}
				
				mainDialog = new Dialog(this);
				menuDialogController = new MenuDialogController(mainDialog, getApplicationContext(),
						previewOverlay, cameraPreview, this, photoSettingsDialog,
						extraSettingsDialog, settingsDialogController, extraSettingsDialogController);
				
				// The four buttons built in onResume get their handlers here; the exit and
				// settings buttons get theirs in addExitBtn and addSettingsButton.
				switchCameraButton.setOnClickListener(new FirstButtonClickListener(this));
				flashModeButton.setOnClickListener(new StaticActionClickListener(this));
				takePictureButton.setOnClickListener(new SecondButtonClickListener(this));
				thumbnailButton.setOnClickListener(new OpenFileClickListener(this));
				
				mainDialog.setOnCancelListener(new PreviewResumeOnCancelListener(this));
			} else {
				Toast.makeText(this, R.string.ErrorMsg_NoCamera, Toast.LENGTH_LONG).show();
				finish();
			}

			// Check whether the GPS or network location service is turned on
			boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// Status 0 when either provider is on and -1 when both are off; this also runs after
			// finish() in the no-camera branch.
			if (gps || network)
				globals.locationStatus = 0;
			else
				globals.locationStatus = -1;

			paused = false;
		}
	}

	/**
	 * Sits in the bottom row at 70 dp from the right, left of the exit button at 10 dp, both 10 dp
	 * above the bottom.
	 */
	private void addSettingsButton() {
		settingsButton = new ImageButton(this);
		settingsButton.setImageResource(R.drawable.setting);
		FrameLayout.LayoutParams frame3 = new FrameLayout.LayoutParams(
				(int) (55f * globals.screenDensity), (int) (55f * globals.screenDensity));
		frame3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		frame3.setMargins(0, 0, (int) (70f * globals.screenDensity), (int) (10f * globals.screenDensity));
		overlayFrame.addView(settingsButton, frame3);

		settingsButton.setOnClickListener(new AddClickListener(this));
	}

	/**
	 * Bottom-right corner, 10 dp in from the right and bottom edges; MainButtonClickListener
	 * handles its clicks.
	 */
	private void addExitBtn() {
		exitButton = new ImageButton(this);
		exitButton.setImageResource(R.drawable.exit);
		FrameLayout.LayoutParams frame3 = new FrameLayout.LayoutParams(
				(int) (55f * globals.screenDensity), (int) (55f * globals.screenDensity));
		frame3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		frame3.setMargins(0, 0, (int) (10f * globals.screenDensity), (int) (10f * globals.screenDensity));
		overlayFrame.addView(exitButton, frame3);

		exitButton.setOnClickListener(new MainButtonClickListener(this));

	}

	/**
	 * running is set true here and false in onPause. setZOrderOnTop places the overlay's surface
	 * above the camera preview's surface.
	 */
	private void addOverlayView() {
		previewOverlay = new LocationOverlayView(this, this);
		previewOverlay.setZOrderOnTop(true);
		previewOverlay.running = true;
		overlayFrame.addView(previewOverlay);
	}

	/**
	 * One finger that lifts after moving at most 5 px is a tap and starts touch focus. A larger
	 * move, or a second finger, cancels the tap. Later moves run the zoom code, which with one
	 * pointer measures that pointer's distance from the origin. Every event returns true, so the
	 * whole gesture keeps arriving here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Log.e("yas", "onTouch: ");
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {

			pointerCount = 1;

			touchDownX = event.getX();
			touchDownY = event.getY();

			break;
		}

		case MotionEvent.ACTION_POINTER_DOWN: {

			// Increase number of pressed screen {fingers, stylus}
			pointerCount++;

			// A second finger cancels the tap, and the pinch distance is measured from now on.
			tapPending = false;

			// Restart measuring
			lastPinchDistance = getPinchDistance(event);

			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {

			// Decrease number of pressed screen {fingers, stylus}
			pointerCount--;

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			try {

				// No pinch zoom possible and no drag yet: check for a drag
				if ((pointerCount < 2 || !cameraPreview.zoomSupported) && tapPending) {

					float curX = event.getX();
					float curY = event.getY();

					// Distance is the sum of the x and y moves: 3 px right plus 4 px down gives 7,
					// which exceeds 5 and counts as a drag.
					float d = Math.abs(curX - touchDownX) + Math.abs(curY - touchDownY);

					// If the finger moved more than 5 pixels, it is a drag
					// event, otherwise a single click
					if (d > 5f) {

						// The drag position becomes the new start point, and the return skips
						// zooming for this event.
						touchDownX = curX;
						touchDownY = curY;

						tapPending = false;

						return true;
					}
				}

				if (zoomText.getVisibility() != View.VISIBLE)
					zoomText.setVisibility(View.VISIBLE);

				float dist = getPinchDistance(event);

				// Only a shrink of more than 1 pixel zooms out and only a spread of more than 1
				// pixel zooms in, so fingers held still (small jitter) leave the zoom alone.
				if (dist <= lastPinchDistance + 1 && dist < lastPinchDistance - 1) {

					// The ratio scales the current zoom: going from 300 to 290 px gives 0.967, so
					// zoom 30 becomes (int) 29.0 = 29, and it cannot drop below zoomState.
					float mag = dist / lastPinchDistance;

					// doZoom Zoom OUT
					if (cameraPreview.currentZoom > cameraPreview.zoomState) {

						cameraPreview.currentZoom = (int) (mag * cameraPreview.currentZoom);

						if (cameraPreview.currentZoom < cameraPreview.zoomState)
							cameraPreview.currentZoom = cameraPreview.zoomState;

						// The label turns red from two thirds of the maximum: with maxZoom 60 the
						// limit is 40.2, so zoom 40 stays white and 41 is red.
						if (cameraPreview.currentZoom < cameraPreview.maxZoom * 0.67)
							zoomText.setTextColor(Color.WHITE); // Set to white.
						else
							zoomText.setTextColor(Color.RED); // Set to red.

						float zoomratio = cameraPreview.setZoomLevel(cameraPreview.currentZoom);
						if (zoomratio >= 0) {
							// Rounds to one decimal: a ratio of 2.345 becomes round(23.45) = 23,
							// then 2.3, shown as a circled plus sign followed by 2.3x; a negative
							// ratio leaves the label unchanged.
							float roundedRatio = (float) Math.round(zoomratio * 10) / 10;
							zoomText.setText("\u2295" + roundedRatio + "x");
						}
					}

				} else if (dist > lastPinchDistance + 1) {

					float mag = dist / lastPinchDistance;

					// doZoom Zoom IN
					if (cameraPreview.currentZoom < cameraPreview.maxZoom) {

						// Adding 1 lets zoom grow from 0, which a plain product would keep at 0.
						// Spreading from 300 to 330 px (ratio 1.1) turns 0 into (int) 1.1 = 1 and
						// 20 into (int) 23.1 = 23, capped at maxZoom.
						cameraPreview.currentZoom = (int) (mag * (cameraPreview.currentZoom + 1));

						if (cameraPreview.currentZoom > cameraPreview.maxZoom)
							cameraPreview.currentZoom = cameraPreview.maxZoom;

						if (cameraPreview.currentZoom < cameraPreview.maxZoom * 0.67)
							zoomText.setTextColor(Color.WHITE); // Set to white.
						else
							zoomText.setTextColor(Color.RED); // Set to red.

						float zoomratio = cameraPreview.setZoomLevel(cameraPreview.currentZoom);
						if (zoomratio >= 0) {
							float roundedRatio = (float) Math.round(zoomratio * 10) / 10;
							zoomText.setText("\u2295" + roundedRatio + "x");
						}
					}
				}

				// Updated after every move that reaches the zoom code, including moves where zoom
				// was already at a limit.
				lastPinchDistance = dist;

			} catch (Exception e) {

			}

			break;
		}

		case MotionEvent.ACTION_UP: {

			if (tapPending) {
				
				if (cameraPreview.isAutoFocusSupported()) {

					playShutterSound();

					// Shifts by 24 dp so the 50 dp indicator sits roughly centred on the touch
					// point.
					focusIndicator.setX(touchDownX - (24f * globals.screenDensity));
					focusIndicator.setY(touchDownY - (24f * globals.screenDensity));
					focusIndicator.setVisibility(View.VISIBLE);
					// The focus indicator is hidden 2 seconds later
					// ActivityInfo.SCREEN_ORIENTATION_PORTRAIT = 1;
					// ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE = 0;
					// ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT = 9;
					// ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8;

					new Handler().postDelayed(new SetInvisibleRunnable(this), 2000);

					// Window orientation decides how the touch maps to the
					// camera image
					int windowOrientation = getRequestedOrientation();

					int width = cameraPreview.getWidth();
					int height = cameraPreview.getHeight();
					
					Camera.CameraInfo info = new Camera.CameraInfo();
				    Camera.getCameraInfo(globals.cameraId, info);

					// Calculate the focus ratios from the window orientation
					// and the touch position; front and back cameras differ
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						if (windowOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
							focusXRatio = (height - touchDownY) / height;
							focusYRatio = (width - touchDownX) / width;
						} else if (windowOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							focusXRatio = (width - touchDownX) / width;
							focusYRatio = touchDownY / height;
						} else if (windowOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
							focusXRatio = touchDownY / height;
							focusYRatio = touchDownX / width;
						} else if (windowOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
							focusXRatio = touchDownX / width;
							focusYRatio = (height - touchDownY) / height;
						}
					} else {
						// Back camera in portrait, with a 1080 by 1920 preview and a touch at
						// (270, 480): the x ratio is 480 / 1920 = 0.25 and the y ratio is (1080 -
						// 270) / 1080 = 0.75.
						if (windowOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
							focusXRatio = touchDownY / height;
							focusYRatio = (width - touchDownX) / width;
						} else if (windowOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							focusXRatio = touchDownX / width;
							focusYRatio = touchDownY / height;
						} else if (windowOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
							focusXRatio = (height - touchDownY) / height;
							focusYRatio = touchDownX / width;
						} else if (windowOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
							focusXRatio = (width - touchDownX) / width;
							focusYRatio = (height - touchDownY) / height;
						}
					}

					cameraPreview.startTouchFocus(focusXRatio, focusYRatio);
				}
				
			} else if (zoomText.getVisibility() == View.VISIBLE) {

				// Hidden after 2 seconds
				new Handler().postDelayed(new SetGoneRunnable(this), 2000);
			}

			// Reset so that the next ACTION_DOWN starts a fresh tap candidate.
			pointerCount = 0;
			tapPending = true;

			break;
		}
		// End of switch statement using event.getAction()
		}

		return true;
	}

	/**
	 * Only calls the superclass; onKeyDown consumes the back key itself whenever the menu is
	 * closed.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void addBanner() {
	}
}
