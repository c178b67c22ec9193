/*
 * Cancel hook attached to every options dialog. It keeps the menu position, so only the settings
 * dialog at position 2 undoes its camera change.
 */
package com.melvator.locationonphoto;

import android.content.DialogInterface;

final class OptionCancelListener implements DialogInterface.OnCancelListener {
    final OptionItemClickListener owner;
    private final int position;

	OptionCancelListener(OptionItemClickListener optionItemClickListener, int position) {
		this.owner = optionItemClickListener;
        this.position = position;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
        // Cancelling the settings dialog restores the camera that was active before it opened
        if (this.position == 2 && this.owner.owner.globals.cameraId != this.owner.owner.globals.savedCameraIndex) {
            this.owner.owner.globals.cameraId = this.owner.owner.globals.savedCameraIndex;
            this.owner.owner.cameraView.switchCamera();
        }
	}
}
