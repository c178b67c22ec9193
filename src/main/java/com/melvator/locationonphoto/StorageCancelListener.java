/*
 * Cancel button of the storage dialog. cancel() closes it without saving and fires the dialog's
 * cancel listener.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class StorageCancelListener implements View.OnClickListener {
	final StorageDialog owner;
	
	StorageCancelListener(StorageDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
        this.owner.dialog.cancel();
	}
}
