/*
 * Queries StatFs on ApiConstants.MAP_DIR at each call, so the figures reflect the volume at that
 * moment. The two String methods pass the byte counts to FileUtils.formatSize.
 */
package utils;

import android.content.Context;
import android.os.StatFs;

import api.ApiConstants;

/**
 * Free and total space of the volume that holds the maps folder, as FileUtils.formatSize
 * writes sizes.
 */
public class StorageUtils {

    /** Free space, readable (e.g. "1.2 GB"). */
    public static String getFreeSpace(Context context) {
        return FileUtils.formatSize(getAvailableSize());
    }

    /** Total space, readable (e.g. "32 GB"). */
    public static String getTotalSpace(Context context) {
        return FileUtils.formatSize(new StatFs(ApiConstants.MAP_DIR).getTotalBytes());
    }

    /** Bytes free where the maps are stored. */
    public static long getAvailableSize() {
        // Counts only the bytes available to the app.
        return new StatFs(ApiConstants.MAP_DIR).getAvailableBytes();
    }
}
