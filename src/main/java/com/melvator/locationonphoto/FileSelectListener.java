/*
 * Callback that receives the folder or file picked in a FileBrowser.
 */
package com.melvator.locationonphoto;

import java.io.File;

public interface FileSelectListener {
    void onFileSelected(File file);
}
