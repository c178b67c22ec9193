/*
 * Lists folders, and files when directoryOnly is off, in a chain of AlertDialogs, one per folder.
 * setCurrentDir fills entries, and showDialog builds a dialog from entries and currentDir.
 * EntryClickListener moves between folders, or to a storage overview built by
 * refreshStorageEntries, in which currentDir is null. A chosen file goes to fileChosenHandler, and
 * the Modify button sends currentDir to dirChangedHandler.
 */
package com.melvator.locationonphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileBrowser {
    /**
     * Root used for the SD card entry. EntryClickListener reads it, and nothing in this class
     * assigns it.
     */
    static File sdCardRoot;
    /**
     * Labels shown as dialog items. EntryClickListener indexes it by the tapped position, so it
     * must match the dialog built from it.
     */
    String[] entries;
    public final String tag = getClass().getName();
    /**
     * Null while the storage overview is shown.
     */
    File currentDir;
    public ListenerList fileChosenHandler = new ListenerList();
    /**
     * Receives currentDir when the Modify button is pressed.
     */
    ListenerList dirChangedHandler = new ListenerList();
    /**
     * When true, only folders are listed and the Modify and Cancel buttons appear.
     */
    boolean directoryOnly = true;
    /**
     * Suffix matched against lower-cased file names when directoryOnly is false; null accepts
     * every readable file.
     */
    String filterExtension;
    public final Activity activity;
    /**
     * External storage path, refreshed by every setCurrentDir call. It is used to trim titles and
     * to decide when the parent entry appears.
     */
    public String rootPath;
    Context context;

    public FileBrowser(Activity activity, File fileInitially, Context context) {
        this(activity, fileInitially, context, (byte) 0);
    }

    private FileBrowser(Activity activity, File fileInitially, Context context, byte b) {
        this.activity = activity;
        this.context = context;
        this.filterExtension = null;
        // context is assigned first because setCurrentDir reads it. A missing initial folder falls
        // back to the external storage root.
        setCurrentDir(!fileInitially.exists() ? Environment.getExternalStorageDirectory() : fileInitially);
    }

    // Replaces the listing with the storage device overview and its free space
    static void refreshStorageEntries(FileBrowser browser) {
        int capacity;
        List<CharSequence> entries = new ArrayList();
        browser.currentDir = null;
        StatFs statFs = new StatFs(browser.rootPath);
        
        {
            // Bytes times 100, divided by 1024^3, gives hundredths of a GiB, truncated. For
            // example, 32 GiB of bytes gives 3200, which is 32.0 below, and 8 GiB free then gives
            // 25%.
            long intTotalMemory = (statFs.getBlockCountLong() * statFs.getBlockSizeLong()) * 100 / 1024 / 1024 / 1024;
            long intAvailableMemory = (statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong()) * 100 / 1024 / 1024 / 1024;
            float totalMemory = ((float) intTotalMemory) / 100.0f;
            float availableMemory = ((float) intAvailableMemory) / 100.0f;
            capacity = (int) (availableMemory * 100.0f / totalMemory);
            entries.add(browser.context.getString(R.string.Setting_Storage_Internal) + "\n" + browser.context.getString(R.string.Setting_Storage_Capacity) + ": " + availableMemory + "GB" + "/" + totalMemory + "GB" + " (" + capacity + "%)");
        }
        
        // Only the internal storage entry is listed.
        browser.entries = entries.toArray(new String[0]);
    }

    public void setCurrentDir(File dir) {
        currentDir = dir;
        rootPath = Environment.getExternalStorageDirectory().getPath();
        List<String> dirs = new ArrayList();
        if (currentDir.exists()) {
            File parentPath = currentDir.getParentFile();
            // With rootPath "/storage/emulated/0", currentDir "/storage/emulated/0/DCIM" is longer
            // and gets "../"; the root itself does not.
            if (parentPath != null && currentDir.getPath().length() > rootPath.length()) {
                dirs.add("../");
            } else if (Build.VERSION.SDK_INT >= 21) {
                // A second non-null media directory means a second storage volume exists, so a
                // devices entry is offered.
                File[] roots = context.getExternalMediaDirs();
                if (roots.length > 1 && roots[1] != null) {
                    dirs.add("../ [Devices]");
                }
            }
            String[] entries = currentDir.list(new VisibleEntryFilter(this));
            // A folder that cannot be read lists as null and shows no entries.
            if (entries == null) {
                entries = new String[0];
            }
            for (String entry : entries) {
                dirs.add(entry);
            }
        }
        this.entries = dirs.toArray(new String[0]);
    }

    private static String findMountRoot(File file) {
        if (file == null) {
            return null;
        }
        long size = file.getTotalSpace();
        while (true) {
            File newFile = file.getParentFile();
            if (newFile != null && newFile.getTotalSpace() == size) {
                file = newFile;
            }
        }
    }

    public final void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String fullPath = null;
        if (currentDir == null) {
            builder.setTitle(context.getString(R.string.Setting_Storage_Device));
            if (directoryOnly) {
                builder.setNegativeButton(context.getString(R.string.Cancel), new DismissClickListener(this));
            }
        } else {
            // The title is the path relative to rootPath, or the whole path outside it.
            if (currentDir.getPath().startsWith(rootPath)) {
                // For example, "/storage/emulated/0/DCIM" becomes "/DCIM", shown as "/DCIM/"; the
                // root itself shows "/".
                fullPath = currentDir.getPath().substring(rootPath.length());
            } else {
                fullPath = currentDir.getPath();
            }
            builder.setTitle(fullPath + "/");
            if (directoryOnly) {
                builder.setPositiveButton(context.getString(R.string.Modify), new ModifyClickListener(this));
                builder.setNegativeButton(context.getString(R.string.Cancel), new CancelClickListener(this));
            }
        }
        // Items are attached in both states, so the overview's storage entries are tappable too.
        builder.setItems(entries, new EntryClickListener(this));
        builder.show().show();
    }
}
