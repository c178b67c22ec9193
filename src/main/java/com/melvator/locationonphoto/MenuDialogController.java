/*
 * Builds the menu list once in the constructor and shows it from openMenu. Row taps go to
 * OptionItemClickListener, which receives this controller and, through it, the preview, overlay
 * and dialogs held in its fields. openMenu must run while the camera is open, because its first
 * step stops cameraView.camera's preview.
 */
package com.melvator.locationonphoto;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The settings menu: a list of nine rows, each opening its options dialog through
 * OptionItemClickListener. The menu stays open under the row's dialog; cancelling the menu runs
 * MainActi's PreviewResumeOnCancelListener, which restarts the preview and clears menuOpen.
 */
public final class MenuDialogController {
    /**
     * Starts false, so the menu counts as closed until the first openMenu.
     */
    boolean menuOpen = false;
    Dialog dialog;
    Context context;
    LocationOverlayView overlayView;
    CameraPreview cameraView;
    MainActi activity;
    GlobalVariable globals;
    /** Handed on unchanged to PreviewModeDialog. */
    Dialog photoSettingsDialog;
    Dialog extraSettingsDialog;
    PhotoLocationDialog photoLocationDialog;
    ExtraSettingsDialogController extraSettingsDialogController;

    public MenuDialogController(Dialog dialog, Context context, LocationOverlayView overlayView,
            CameraPreview cameraView, MainActi activity, Dialog photoSettingsDialog,
            Dialog extraSettingsDialog, PhotoLocationDialog photoLocationDialog,
            ExtraSettingsDialogController extraSettingsDialogController) {
        this.dialog = dialog;
        this.context = context;
        this.overlayView = overlayView;
        this.cameraView = cameraView;
        this.activity = activity;
        // Requires the application to be a GlobalVariable, or the cast throws ClassCastException.
        this.globals = (GlobalVariable) this.context.getApplicationContext();
        this.photoSettingsDialog = photoSettingsDialog;
        this.extraSettingsDialog = extraSettingsDialog;
        this.photoLocationDialog = photoLocationDialog;
        this.extraSettingsDialogController = extraSettingsDialogController;
        this.dialog.setTitle(this.context.getString(R.string.Menu_Title));
        // The list is created in code and becomes the whole dialog content; its row positions
        // follow the order of R.array.Menu_Rows.
        ListView list = new ListView(this.context);
        list.setAdapter(new ArrayAdapter<String>(this.context, R.layout.spinner_itm,
                this.context.getResources().getStringArray(R.array.Menu_Rows)));
        // The listener gets this controller, not the list, so it can reach every field kept here.
        list.setOnItemClickListener(new OptionItemClickListener(this));
        this.dialog.setContentView(list);
    }

    /** Opens the menu (the settings button calls it): the preview stops until the menu is cancelled. */
    final void openMenu() {
        // The preview is stopped before the flag is set and the dialog is shown, so the preview is
        // already still when the menu appears.
        this.cameraView.camera.stopPreview();
        this.menuOpen = true;
        // PreviewResumeOnCancelListener re-applies the orientation if it differs from this.
        this.globals.savedOrientationLock = this.globals.orientationMode;
        // show comes last, after the orientation has been saved for the later comparison.
        this.dialog.show();
    }
}
