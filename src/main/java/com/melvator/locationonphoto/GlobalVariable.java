/*
 * A single Application instance holds plain fields that the dialogs and screens read and write
 * directly, with no locking and no persistence of its own. The dialogs shown here commit their own
 * keys right after they change a field.
 */
package com.melvator.locationonphoto;

import android.app.Application;
import android.hardware.Camera;

/**
 * The settings and camera state shared by every screen. MainActi.loadPreferences fills them from
 * the "UserDefault" preferences; the comments name the key of each.
 */
public class GlobalVariable extends Application {

	/** Ad placement used by loadAd and showAd. */
	static String adUnitId = "Interstitial_Android";

	// Mode 0 standard, 1 full, 2 quick (PreviewMode)
	int previewMode;

	// Recent notes, newest first (Comment0..9); the last slot is room for shifting
	String[] comments = new String[11];
	boolean commentEnabled1;	// Comment_CheckBox1
	boolean commentEnabled2;	// Comment_CheckBox2

	// Stamped fields
	boolean showLatitude, showLongitude, showAltitude, showAccuracy;
	boolean timeEnabled;		// SaveTime_CheckBox1
	int dateFormatIndex;		// SaveTime_Format_Spinner1, 0..13

	// Files written beside the photo
	boolean saveOriginal;		// OrigionalFile_CheckBox1
	boolean txtFilePerPhoto, txtFilePerDay, txtFilePerMonth;
	boolean csvFilePerPhoto, csvFilePerDay, csvFilePerMonth;
	String storageDirectory;

	// Center mark 0..9 (CentralPoint_Spinner1) and the older checkbox it replaces
	int centerMark;
	boolean centralPointEnabled;

	boolean pictureSound;		// PictureSound_CheckBox1

	// Cameras; sizes and flash modes are stored per camera id 0..3
	int cameraCount;
	/**
	 * This indexes pictureSizeIndex and flashModeIndexes, so it must stay within 0..3.
	 */
	int cameraId;
	int savedCameraIndex;
	/**
	 * Holds the current camera's sizes; CheckboxOptionsDialog uses its size spinner positions as
	 * indexes into this array.
	 */
	Camera.Size[] pictureSizes;
	String[] flashModes;
	/**
	 * Both arrays have four fixed slots, one per camera id; CheckboxOptionsDialog writes only the
	 * slot for cameraId.
	 */
	int[] pictureSizeIndex = new int[4];
	int[] flashModeIndexes = new int[4];
	/**
	 * Compared against width times height; larger sizes are tagged non recommended in the size
	 * spinner.
	 */
	int pictureProposedLimit;	// largest recommended picture in pixels

	// Orientation 0 sensor, 1 landscape, 2 portrait, and the mode when the menu opened
	int orientationMode;
	/**
	 * MenuDialogController.openMenu copies orientationMode into this each time the menu opens.
	 */
	int savedOrientationLock;
	boolean orientationRotationBug;
	boolean uploadOrientationRotationBug;

	// Text look: spinner positions
	int textColor, textTransparency, textStyle, fontFamily, textSize;
	int backgroundColor, backgroundTransparency, backgroundWidth, backgroundHeight;
	int textOnCameraPreview;	// 0 default, 1 like the photo, 2 hidden

	String lastPhotoPath;

	int displayFontSize;		// screen text size in dp
	int saveFontSize;			// photo text size in px
	float screenDensity;
	float screenSize;

	int distanceUnit;			// 0 m, 1 ft
	int coordinateFormat;		// 0 decimal, 1 degrees and minutes, 2 degrees, minutes, seconds

	int installSdkVersion;

	boolean keepCountDown;
	int countDownMillis;		// countdown in ms (CountDownTimer)

	int locationStatus;			// -1 when both providers are off
}
