/*
 * Reads and changes the maps folder. getLocalMaps lists its subfolders as maps, merging the rows
 * DownloadCacheManager returns with the map states saveMapState keeps in the preferences under a
 * path-based key. The folder path links the two, so a map is recognised only while its folder
 * keeps the exact absolute path it was recorded with. The other methods are standalone helpers for
 * archives, Aria task records, recursive deletion, size text, content hashes, Uri copies and an
 * empty upload file.
 */
package utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.arialyy.aria.core.Aria;
import com.google.gson.Gson;
import com.raltara.gamemap.GameMapApp;
import com.raltara.gamemap.bean.LocalMapBean;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import api.ApiConstants;
import db.DownloadCacheManager;
import event.MapDownloadRecord;
import event.MapStateEvent;

/**
 * Files of the maps folder (ApiConstants.MAP_DIR): one folder per map, "x.zip" archives beside
 * them while they download or upload.
 */
public class FileUtils {
    /** Preference key prefix of an uploaded map's kept state, followed by its folder path. */
    private static final String MAP_STATE_KEY = "map_state_";

    /** Creates the maps folder. */
    public static void initDirs() {
        // mkdirs also creates missing parents and does nothing when the folder exists; its result
        // is not checked.
        new File(ApiConstants.MAP_DIR).mkdirs();
    }

    /** Prepares a new scan of the maps folder. */
    public static void refresh() {
        initDirs();
    }

    /**
     * The maps on disk, one per folder in the maps folder, by name: a folder that tb_local holds
     * is a downloaded map with its row's data; a folder with a kept upload state (saveMapState)
     * is one's own map; any other folder is a new map named by its folder, without an id.
     */
    public static ArrayList<LocalMapBean> getLocalMaps() {
        ArrayList<LocalMapBean> maps = new ArrayList<>();
        File[] dirs = new File(ApiConstants.MAP_DIR).listFiles();
        // listFiles gives null when the folder is missing or unreadable, and the result is then an
        // empty list.
        if (dirs == null) return maps;
        Arrays.sort(dirs, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Case-sensitive String order, so "Zeta" sorts before "alpha".
                return a.getName().compareTo(b.getName());
            }
        });
        Map<String, MapDownloadRecord> downloaded = new HashMap<>();
        for (MapDownloadRecord r : DownloadCacheManager.getInstance().init(GameMapApp.getContext()).queryAll()) {
            // Keyed by the row's path; if two rows share a path, the later one wins.
            downloaded.put(r.getDownPath(), r);
        }
        for (File dir : dirs) {
            // Archives and other plain files beside the folders are skipped.
            if (!dir.isDirectory()) continue;
            String path = dir.getAbsolutePath();
            MapDownloadRecord record = downloaded.get(path);
            String state = (String) PrefUtils.get(MAP_STATE_KEY + path, "");
            LocalMapBean bean;
            if (record != null) {
                bean = new LocalMapBean();
                bean.setMapID(record.getMapID());
                bean.setMapName(record.getMapName());
                bean.setMapCover(record.getMapCover());
                // Downloaded maps are always marked public ("1") and as downloads.
                bean.setIsPublic("1");
                bean.setDownload(true);
            } else if (!TextUtils.isEmpty(state)) {
                // The kept JSON gives back all fields that saveMapState stored.
                bean = new Gson().fromJson(state, LocalMapBean.class);
            } else {
                bean = new LocalMapBean();
                bean.setMapName(dir.getName());
            }
            // The current absolute path overwrites any path stored in the row or the JSON.
            bean.setDownPath(path);
            maps.add(bean);
        }
        return maps;
    }

    /**
     * Keeps an uploaded map's state (id, name, cover, is_open, md5, author email) under
     * "map_state_" + its folder path, so getLocalMaps shows it as one's own map.
     */
    public static void saveMapState(MapStateEvent event) {
        LocalMapBean bean = new LocalMapBean();
        bean.setMapID(event.getMapID());
        bean.setMapName(event.getMapName());
        bean.setMapCover(event.getImgUrl());
        bean.setIsPublic(event.getIsOpen());
        bean.setDownPath(event.getMapPath());
        bean.setDownload(false);
        bean.setZipMd5(event.getMd5());
        bean.setAuthorEmail(event.getEmail());
        // A later save for the same path replaces the earlier one; the key uses getMapPath as
        // given, so it is found only if that equals the folder's absolute path.
        PrefUtils.put(MAP_STATE_KEY + event.getMapPath(), new Gson().toJson(bean));
    }

    /** Deletes a leftover archive; a bare name is taken in the maps folder. */
    public static void cleanupZip(String path, Context context) {
        // E.g. "x.zip" becomes MAP_DIR/x.zip, while "/a/b/x.zip" is used as it is.
        File zip = path.contains(File.separator) ? new File(path) : new File(ApiConstants.MAP_DIR, path);
        // A missing archive is not an error; a failed delete is only logged.
        if (zip.exists() && !zip.delete()) {
            LogUtils.e("cleanupZip", "cannot delete " + zip);
        }
    }

    /** Removes a finished download's task record from Aria (the file stays). */
    public static void cleanTask(MapDownloadRecord record) {
        // The task id must be a decimal long, or NumberFormatException reaches the caller.
        Aria.download(GameMapApp.getContext()).load(Long.parseLong(record.getTaskID())).removeRecord();
    }

    /** Deletes a file or a folder with everything in it; true when it is gone. */
    public static boolean deleteFile(File file) {
        // listFiles is null for a plain file, so a file goes straight to delete; folders are
        // emptied first because delete fails on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
        // Failures below are not reported one by one, but a folder that keeps a child stays and
        // gives false; a file that never existed gives true.
        return !file.exists();
    }

    /** A size in bytes as text, e.g. 1288490189 gives "1.2 GB". */
    public static String formatSize(long size) {
        // Below 1024 the byte count is shown whole, e.g. 1023 gives "1023 B".
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Trace for 1288490189: 1258291.2 KB, 1228.8 MB, 1.2 GB, then stop. Division stops at TB,
        // so 2^50 bytes shows as "1024.0 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot on every device.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * The MD5 of a file as hex of the given length (32 for MD5), "" when it can't be read.
     * For a zip archive it is the MD5 of its entries (name, CRC-32 of the plain data and size,
     * by name), not of its bytes: an encrypted archive's bytes differ on every packing (a random
     * encryption header), its entries only when the packed files change.
     */
    public static String getFileMd5(File file, int length) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            ZipFile zip = new ZipFile(file);
            // A file that is not a zip, or doesn't exist, falls to the byte-reading branch; a
            // missing file then throws there and the result is "".
            if (zip.isValidZipFile()) {
                List<FileHeader> headers = new ArrayList<>(zip.getFileHeaders());
                // Sorting by name makes the hash independent of the entry order inside the
                // archive.
                Collections.sort(headers, new Comparator<FileHeader>() {
                    @Override
                    public int compare(FileHeader a, FileHeader b) {
                        return a.getFileName().compareTo(b.getFileName());
                    }
                });
                for (FileHeader h : headers) {
                    // One line per entry, e.g. "a.png:305419896:1024\n" for name, CRC-32 and
                    // uncompressed size.
                    String line = h.getFileName() + ":" + h.getCrc() + ":" + h.getUncompressedSize() + "\n";
                    md.update(line.getBytes(StandardCharsets.UTF_8));
                }
                zip.close();
            } else {
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        md.update(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            // BigInteger(1, ...) reads the digest as positive, and the width pads leading zeros,
            // so with length 32 a digest starting 0x0a still gives 32 characters; a smaller length
            // doesn't shorten the hex.
            return String.format("%0" + length + "x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            LogUtils.e("getFileMd5", String.valueOf(e.getMessage()));
            return "";
        }
    }

    /**
     * A local path for a Uri: a file Uri's own path; a content Uri (our FileProvider or another
     * provider) is copied to a file in the cache folder, whose path is returned.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // A Uri without a scheme is treated as a plain path too.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Each call makes a new copy, named by the current milliseconds and the last path segment
        // with '/' turned into '_'; a missing segment becomes "null".
        File copy = new File(context.getCacheDir(), System.currentTimeMillis() + "_"
                + String.valueOf(uri.getLastPathSegment()).replace('/', '_'));
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e("getPathFromUri", String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * An empty file in the cache folder ("placeholder"), sent in a multipart upload where no new
     * file is sent.
     */
    public static File createPlaceholderFile() {
        File file = new File(GameMapApp.getContext().getCacheDir(), "placeholder");
        try {
            // createNewFile leaves an existing file untouched, so the same placeholder is reused;
            // an error is logged and the File is returned anyway.
            file.createNewFile();
        } catch (IOException e) {
            LogUtils.e("createPlaceholderFile", String.valueOf(e.getMessage()));
        }
        return file;
    }
}
