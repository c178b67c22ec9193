/*
 * Shows a live Android Camera preview on a SurfaceView and sets up that camera from per-camera
 * choices kept in the GlobalVariable application object, indexed by globals.cameraId. The
 * constructor and switchCamera run the same order: pick a capture size, apply it, read and apply
 * flash modes, choose a focus mode and read zoom, because each apply step indexes the arrays the
 * step before it fills. The capture methods store the overlay, saver and thumbnail targets in
 * fields and set GPS parameters before takePicture, and PictureSaver reads those fields when the
 * JPEG arrives. applyOrientationLock sets windowOrientation, and updateCameraOrientation derives
 * the display and picture rotations from it.
 */
package com.melvator.locationonphoto;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CameraPreview extends SurfaceView implements Camera.AutoFocusCallback, SurfaceHolder.Callback {
    /**
     * Null after releaseCamera until switchCamera opens another camera; most methods call it
     * without checking.
     */
    protected Camera camera;
    /**
     * Holds a Configuration.ORIENTATION_* value from getDeviceDefaultOrientation, describing the
     * natural orientation rather than the current one.
     */
    public int deviceOrientation;
    /**
     * 0, the natural orientation, until applyOrientationLock sets 0, 90 or 270 (orientationMode 1
     * or 2) or a sensor reading sets it (mode 0).
     */
    public int windowOrientation = 0;
    /**
     * Set to true by both capture methods.
     */
    public boolean settingsOpen = false;
    /**
     * Capture targets, replaced on each capture call and read by PictureSaver from the JPEG
     * callback, so they must be set before takePicture.
     */
    public LocationOverlayView locationInfo;
    PhotoLocationDialog locationSaver;
    ExtraSettingsDialogController plainSaver;
    public Activity activity;
    GlobalVariable globals;
    public SurfaceHolder surfaceHolder;
    /**
     * Degrees in 0..359, recomputed by updateCameraOrientation from the sensor mounting and
     * windowOrientation.
     */
    int pictureRotation, displayOrientation;
    /**
     * Zoom ratios scaled by 100, one per level 0..maxZoom; only filled and read when zoomSupported
     * is true.
     */
    List<Integer> zoomRatios;
    public int maxZoom;
    public boolean zoomSupported = false;
    public int zoomState = 0;
    public int currentZoom = 0;
    /**
     * Stays -1 until setZoomLevel succeeds once.
     */
    public float currentZoomRatio = -1;
    private Context context;
    Resources resources;
    ImageButton thumbnailButton;

    public CameraPreview(final Context context, final Camera camera, final Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.camera = camera;
        this.resources = getResources();

        this.surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The application object must be a GlobalVariable, or this cast throws ClassCastException.
        globals = (GlobalVariable) context.getApplicationContext();
        // deviceOrientation must be set before applyOrientationLock, which branches on it.
        deviceOrientation = getDeviceDefaultOrientation();
        applyOrientationLock();

        // Fills globals.pictureSizes and this camera's pictureSizeIndex, which applyPictureSize
        // and the font size step at the end both read.
        chooseCaptureSize(this.camera);
        applyPictureSize();
        setupFlashModes(this.camera);
        applyFlashMode();
        selectFocusMode();
        initZoom();
        // An IOException here is ignored; surfaceCreated sets the display and starts the preview
        // again once the surface exists.
        try {
            this.camera.setPreviewDisplay(surfaceHolder);
            this.camera.startPreview();
        } catch (IOException e) {
        }
        setSaveFontSize(globals.pictureSizes[globals.pictureSizeIndex[globals.cameraId]]);
    }

    /**
     * Runs when the surface is created and is also called directly by SettingsDialog when the
     * camera changes. On failure a toast shows the preview error text.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(getContext(), this.resources.getString(R.string.ErrorMsg_CameraPreview), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Restarts the preview after a size or format change. Calls without a surface return early,
     * stopPreview errors are ignored because the preview may not be running, and a failed restart
     * gives no message.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (surfaceHolder.getSurface() == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (Exception e) {
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Keeps a coordinate inside the -1000..1000 range that Camera.Area uses.
     */
    private static int clampFocus(int v) {
        if (v > 1000) {
            return 1000;
        }
        if (v < -1000) {
            return -1000;
        }
        return v;
    }

    // Maps a relative touch point (0..1) to a square area in camera coordinates (-1000..1000).
    private static Rect computeFocusRect(float x, float y, float scale) {
        // The side is 300 × scale. For example, x = y = 0.5 and scale = 1 give half = 150 and the
        // rect (-150,-150)-(150,150). Right and bottom are derived from the already clamped left
        // and top. So at x = 0 the rect keeps its full width (-1000..-700), but at x = 1 it shrinks
        // to 850..1000.
        int side = (int) (300.0f * scale);
        int half = side / 2;
        int left = clampFocus(((int) ((2000.0f * x) - 1000.0f)) - half);
        int right = clampFocus(left + side);
        int top = clampFocus(((int) ((2000.0f * y) - 1000.0f)) - half);
        return new Rect(left, top, right, clampFocus(top + side));
    }

    // Picks the largest supported size within the pixel limits unless one was already chosen for this camera.
    private Camera.Size chooseCaptureSize(Camera camera) {
        List<Camera.Size> supportedPictureSizes = camera.getParameters().getSupportedPictureSizes();
        globals.pictureSizes = new Camera.Size[supportedPictureSizes.size()];
        supportedPictureSizes.toArray(globals.pictureSizes);

        // An index stored earlier, by this loop or by the settings dialog, wins over a new search.
        if (globals.pictureSizeIndex[globals.cameraId] != -1) {
            return globals.pictureSizes[globals.pictureSizeIndex[globals.cameraId]];
        }

        int best = -1;
        for (int index = 0; index < globals.pictureSizes.length; index++) {
            // Keeps the largest area up to 3,145,728 pixels (3 × 1024 × 1024) and
            // pictureProposedLimit. The strict > keeps the first of several sizes with equal area.
            if (globals.pictureSizes[index].width * globals.pictureSizes[index].height <= 3145728 &&
                    globals.pictureSizes[index].width * globals.pictureSizes[index].height <= globals.pictureProposedLimit &&
                    (best == -1 || globals.pictureSizes[index].width * globals.pictureSizes[index].height >
                            globals.pictureSizes[best].width * globals.pictureSizes[best].height)) {
                best = index;
            }
        }
        // When every size is over either limit, the first listed size is used.
        if (best == -1) {
            best = 0;
        }
        // Stored per camera id, so switching back to a camera keeps its size.
        globals.pictureSizeIndex[globals.cameraId] = best;
        return globals.pictureSizes[best];
    }

    /**
     * globals.flashModes is rebuilt for the current camera on each call, while flashModeIndexes
     * keeps one choice per camera id. Without flash support the array is null and the index -1, so
     * applyFlashMode skips. A choice already stored for this camera is kept; otherwise the second
     * supported mode is taken when there is more than one, else the first.
     */
    private void setupFlashModes(Camera camera) {
        List<String> supportedFlashModes = camera.getParameters().getSupportedFlashModes();
        if (supportedFlashModes == null) {
            globals.flashModes = null;
            globals.flashModeIndexes[globals.cameraId] = -1;
            return;
        }
        globals.flashModes = new String[supportedFlashModes.size()];
        supportedFlashModes.toArray(globals.flashModes);
        if (globals.flashModeIndexes[globals.cameraId] != -1) {
            return;
        }
        if (supportedFlashModes.size() > 1) {
            globals.flashModeIndexes[globals.cameraId] = 1;
        } else {
            globals.flashModeIndexes[globals.cameraId] = 0;
        }
    }

    /**
     * Tries continuous-picture, then infinity, then auto, and leaves the focus mode untouched if
     * none of them is supported. startTouchFocus later switches to auto, which stays until this
     * runs again.
     */
    private void selectFocusMode() {
        Camera.Parameters parameters = this.camera.getParameters();
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (supportedFocusModes.contains("continuous-picture")) {
            parameters.setFocusMode("continuous-picture");
            this.camera.setParameters(parameters);
        } else if (supportedFocusModes.contains("infinity")) {
            parameters.setFocusMode("infinity");
            this.camera.setParameters(parameters);
        } else if (supportedFocusModes.contains("auto")) {
            parameters.setFocusMode("auto");
            this.camera.setParameters(parameters);
        }
    }

    /**
     * Front camera: the display rotation is negated to undo mirroring. With orientation
     * 270 and window 0, that gives pictureRotation 270 and display (360 − 270) % 360 = 90. Back
     * camera with orientation 90 and window 0 gives 90 for both.
     */
    private void updateCameraOrientation() {
        // Does nothing after releaseCamera.
        if (this.camera != null) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(globals.cameraId, cameraInfo);

            int rotation = cameraInfo.orientation;
            boolean front = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            if (front) {
                this.pictureRotation = ((windowOrientation + 360) + rotation) % 360;
            } else {
                this.pictureRotation = ((rotation + 360) - windowOrientation) % 360;
            }
            if (front) {
                this.displayOrientation = (rotation + windowOrientation) % 360;
                this.displayOrientation = (360 - this.displayOrientation) % 360;
            } else {
                this.displayOrientation = ((rotation - windowOrientation) + 360) % 360;
            }
            // The on-screen rotation is set on the camera directly, while the rotation stored with
            // each JPEG goes through the parameters below.
            this.camera.setDisplayOrientation(this.displayOrientation);

            Camera.Parameters p = this.camera.getParameters();
            p.setRotation(pictureRotation);
            // The raw orientation parameter depends only on whether windowOrientation is a
            // multiple of 180.
            if (windowOrientation % 180 == 0) {
                p.set("orientation", "landscape");
            } else {
                p.set("orientation", "portrait");
            }
            camera.setParameters(p);
        }
    }

    // Returns the zoom ratio, -9 if zoom is unsupported or -10 if the level is out of range.
    public final float setZoomLevel( int level) {
        Camera.Parameters parameters;
        float zoomLevel = -9.0F;
        if (this.zoomSupported) {
            parameters = this.camera.getParameters();
            // Level -1 reads the level the camera already uses, as initZoom does.
            if (level == -1) {
                this.currentZoom = parameters.getZoom();
                level = currentZoom;
            } else {
                this.currentZoom = level;
            }

            if (level >= 0 && level <= this.maxZoom) {
                parameters.setZoom(this.currentZoom);
                this.camera.setParameters(parameters);
                // zoomRatios holds ratios times 100, so an entry of 250 gives 2.5.
                zoomLevel = (float) (this.zoomRatios.get(this.currentZoom) / 100.0);
                this.currentZoomRatio = zoomLevel;
                return this.currentZoomRatio;
            }
            zoomLevel = -10.0F;
        }
        return zoomLevel;
    }

    /**
     * Afterwards camera is null. Only startTouchFocus, restartPreview, isAutoFocusSupported and
     * applyOrientationLock check for that.
     */
    public final void releaseCamera() {
        this.camera.release();
        this.camera = null;
    }

    /**
     * The targets are stored so PictureSaver can use them when the JPEG arrives. GPS tags are
     * written only when a location is present; otherwise those of an earlier photo are removed.
     */
    public final void capturePhoto( LocationOverlayView locationInfo, ExtraSettingsDialogController plainSaver, ImageButton thumbnailButton) {
        this.locationInfo = locationInfo;
        this.plainSaver = plainSaver;
        this.thumbnailButton = thumbnailButton;
        this.settingsOpen = true;
        if (locationInfo.hasLocation) {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setGpsLatitude(this.locationInfo.currentLocation.getLatitude());
            parameters.setGpsLongitude(this.locationInfo.currentLocation.getLongitude());
            parameters.setGpsProcessingMethod(this.locationInfo.currentLocation.getProvider());
            if (this.locationInfo.currentLocation.hasAltitude()) {
                parameters.setGpsAltitude(this.locationInfo.currentLocation.getAltitude());
            } else {
                parameters.setGpsAltitude(0.0d);
            }
            // getTime is in milliseconds and setGpsTimestamp takes seconds, so 1,700,000,000,500
            // becomes 1,700,000,000; a time of 0 sets no timestamp.
            if (this.locationInfo.currentLocation.getTime() != 0) {
                parameters.setGpsTimestamp(this.locationInfo.currentLocation.getTime() / 1000);
            }
            this.camera.setParameters(parameters);
        } else {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.removeGpsData();
            this.camera.setParameters(parameters);
        }
        // The shutter callback is passed only when pictureSound is on; raw data is never
        // requested, and the JPEG goes to pictureCallback.
        if (globals.pictureSound) {
            this.camera.takePicture(this.shutterCallback, null, this.pictureCallback);
        } else {
            this.camera.takePicture(null, null, this.pictureCallback);
        }
    }

    /**
     * Same steps as capturePhoto, but stores locationSaver, which PictureSaver uses in preview
     * modes 0 and 2, instead of plainSaver.
     */
    public final void capturePhotoGeotagged( LocationOverlayView locationInfo, PhotoLocationDialog locationSaver, ImageButton thumbnailButton) {
        this.locationInfo = locationInfo;
        this.locationSaver = locationSaver;
        this.thumbnailButton = thumbnailButton;
        this.settingsOpen = true;
        if (locationInfo.hasLocation) {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setGpsLatitude(this.locationInfo.currentLocation.getLatitude());
            parameters.setGpsLongitude(this.locationInfo.currentLocation.getLongitude());
            parameters.setGpsProcessingMethod(this.locationInfo.currentLocation.getProvider());
            if (this.locationInfo.currentLocation.hasAltitude()) {
                parameters.setGpsAltitude(this.locationInfo.currentLocation.getAltitude());
            } else {
                parameters.setGpsAltitude(0.0d);
            }
            if (this.locationInfo.currentLocation.getTime() != 0) {
                parameters.setGpsTimestamp(this.locationInfo.currentLocation.getTime() / 1000);
            }
            this.camera.setParameters(parameters);
        } else {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.removeGpsData();
            this.camera.setParameters(parameters);
        }
        if (globals.pictureSound) {
            camera.takePicture(this.shutterCallback, null, this.pictureCallback);
        } else {
            camera.takePicture(null, null, this.pictureCallback);
        }
    }

    /**
     * Focuses and meters on a touch point given as fractions 0..1 of the view. Returns false only
     * when the camera is released; any exception during setup is swallowed and the result is still
     * true.
     */
    public final boolean startTouchFocus(float x, float y) {
        try {
            if (this.camera == null) {
                return false;
            }

            // Cancels a focus run in progress before the areas change.
            this.camera.cancelAutoFocus();
            Rect focusRect = CameraPreview.computeFocusRect(x, y, 1.0F);
            // Metering uses a 450-wide square, 1.5 times the 300-wide focus square around the same
            // point.
            Rect meteringRect = CameraPreview.computeFocusRect(x, y, 1.5F);

            Camera.Parameters parameter = this.camera.getParameters();
            // autoFocus below runs in auto mode, and the mode stays auto afterwards.
            parameter.setFocusMode("auto");

            // Areas are set only where the device reports support, each with weight 1000.
            if (parameter.getMaxNumFocusAreas() > 0) {
                ArrayList focusArea = new ArrayList();
                focusArea.add(new Camera.Area(focusRect, 1000));
                parameter.setFocusAreas(focusArea);
            }

            if (parameter.getMaxNumMeteringAreas() > 0) {
                ArrayList meteringArea = new ArrayList();
                meteringArea.add(new Camera.Area(meteringRect, 1000));
                parameter.setMeteringAreas(meteringArea);
            }
            this.camera.setParameters(parameter);
            this.camera.autoFocus(this);
        } catch (Exception ex) {
        }
        return true;
    }


    /**
     * The focus result is ignored.
     */
    public final void onAutoFocus(boolean success, Camera camera) {
    }

    /**
     * Requires chooseCaptureSize to have filled globals.pictureSizes for this camera;
     * SettingsDialog calls it after storing a new index.
     */
    public final void applyPictureSize() {
        Camera.Parameters parameters = this.camera.getParameters();
        Camera.Size size = globals.pictureSizes[globals.pictureSizeIndex[globals.cameraId]];
        parameters.setPictureSize(size.width, size.height);
        camera.setParameters(parameters);
    }

    /**
     * setZoomLevel(-1) reads the camera's current level, so currentZoom and currentZoomRatio match
     * the camera.
     */
    public final void initZoom() {
        Camera.Parameters parameters = this.camera.getParameters();
        this.zoomSupported = parameters.isZoomSupported();
        if (this.zoomSupported) {
            this.maxZoom = parameters.getMaxZoom();
            this.zoomRatios = parameters.getZoomRatios();
            setZoomLevel(-1);
        }
    }

    public final boolean isAutoFocusSupported() {
        return this.camera != null && this.camera.getParameters().getSupportedFocusModes().contains("auto");
    }

    /**
     * Skipped when the camera reports no flash modes.
     */
    public final void applyFlashMode() {
        if (globals.flashModes != null) {
            Camera.Parameters parameter = this.camera.getParameters();
            parameter.setFlashMode(globals.flashModes[globals.flashModeIndexes[globals.cameraId]]);
            this.camera.setParameters(parameter);
        }
    }

    /**
     * The caller sets globals.cameraId first; this releases the current camera, opens that id and
     * repeats the constructor's setup with orientation applied first. It sets the preview display
     * but never calls startPreview.
     */
    public final void switchCamera() {
        this.camera.release();
        this.camera = Camera.open(globals.cameraId);
        updateCameraOrientation();

        chooseCaptureSize(this.camera);
        applyPictureSize();

        setupFlashModes(this.camera);
        applyFlashMode();
        selectFocusMode();
        initZoom();

        setSaveFontSize(globals.pictureSizes[globals.pictureSizeIndex[globals.cameraId]]);
        try {
            this.camera.setPreviewDisplay(this.surfaceHolder);
        } catch (IOException e) {
            Toast.makeText(getContext(), this.resources.getString(R.string.ErrorMsg_CameraPreview), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops the preview so the orientation can be reapplied, then starts it again; does nothing
     * after releaseCamera.
     */
    public final void restartPreview() {
        if (camera != null) {
            camera.stopPreview();
            updateCameraOrientation();
            camera.startPreview();
        }
    }

    // Returns ORIENTATION_LANDSCAPE when the device's natural orientation is landscape, otherwise
    // ORIENTATION_PORTRAIT.
    public final int getDeviceDefaultOrientation() {
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Configuration configuration = getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Rotation 0 or 180 means the device is at its natural orientation or upside down, so a
        // landscape configuration means the natural orientation is landscape. Rotation 90 or 270
        // is turned 90 degrees, so there a portrait configuration means the same.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Locks the activity to landscape for orientationMode 1 or portrait for 2, and sets
     * windowOrientation in degrees relative to the natural orientation. For example, a
     * landscape-natural device locked to portrait gets 270. Any other orientationMode changes
     * nothing.
     */
    public final void applyOrientationLock() {
        if (this.camera != null) {
            if (this.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (globals.orientationMode == 2) {
                    this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    this.windowOrientation = 270;
                    updateCameraOrientation();
                } else if (globals.orientationMode == 1) {
                    this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    this.windowOrientation = 0;
                    updateCameraOrientation();
                }
            } else if (globals.orientationMode == 2) {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.windowOrientation = 0;
                updateCameraOrientation();
            } else if (globals.orientationMode == 1) {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.windowOrientation = 90;
                updateCameraOrientation();
            }
        }
    }

    /**
     * The font size is (shorter side / 4 − 24) / 8 with a floor of 12. For 2048x1536: 1536 / 4 =
     * 384 and (384 − 24) / 8 = 45. For 640x480: 480 / 4 = 120 and (120 − 24) / 8 = 12, so 12.
     */
    protected final void setSaveFontSize(Camera.Size size) {
        int fontSize = (size.width > size.height ? size.height : size.width) / 4;
        fontSize = (fontSize - 24) / 8;

        if (fontSize <= 12) {
            globals.saveFontSize = 12;
        } else {
            globals.saveFontSize = fontSize;
        }
    }

    /**
     * Passed to takePicture only when globals.pictureSound is set.
     */
    Camera.ShutterCallback shutterCallback = new ShutterCallbackImpl(this);


    Camera.PictureCallback rawCallback = new IdlePictureCallback(this);


    /**
     * Receives the JPEG after each capture and hands it to the stored saver.
     */
    Camera.PictureCallback pictureCallback = new PictureSaver(this);

}
