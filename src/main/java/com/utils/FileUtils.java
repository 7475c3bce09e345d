package com.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.galvevel.R;

import java.io.File;

/**
 * Folders of downloaded videos: "<external storage>/<dir_name>/" for fullscreen videos and its
 * "<landscape>/" subfolder for all others, the same folders the adapters look in.
 */
public class FileUtils {

    /**
     * Returns the folder for the given video type, creating it when missing.
     */
    public static File getVideoDir(Context context, int videoIdentifyer) {
        String path = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.dir_name) + "/";
        if (videoIdentifyer != Const.IS_FULLSCREEN_VIDEOS) {
            // Every type other than full screen goes here, so the landscape folder is a subfolder
            // of the full-screen one.
            path += context.getString(R.string.landscape) + "/";
        }
        File dir = new File(path);
        // Creates missing parent folders as well; the result is not checked.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * Tells the media scanner the file was added, changed or removed, so galleries follow.
     */
    public static void scanFile(Context context, File file) {
        // Null mime types let the scanner work out the type, and no completion callback is taken.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
