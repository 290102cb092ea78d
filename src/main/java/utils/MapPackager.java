/*
 * Runs zip4j work on a new thread per call and reports it to the caller's Handler as Message codes
 * with Bundles. pack and unpack each start a thread that sends a start code, lets zip4j work in
 * its own executor, and calls watch, which polls the progress monitor, sends percentages and turns
 * a failed result into an exception. The outer catch turns any exception into the matching error
 * code, and the done code follows only a final 100.
 */
package utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.io.File;

import event.MapDownloadRecord;

/**
 * Packs a map folder into a password zip for upload and unpacks a downloaded one, in the
 * background, reporting to a Handler.
 * <p>
 * Archive layout: the folder's files at the archive's root (no root folder), ZipCrypto
 * ("standard") encryption, password CipherUtils.encode(no_zuo, "CIPHER_SALT_PLACEHOLDER",
 * "CIPHER_KEY_PLACEHOLDER"). Unpacking "x.zip" fills the folder "x" beside it.
 */
public class MapPackager {
    /**
     * Message.what codes; all eight differ, so one Handler can serve both packing and unpacking.
     */
    public static final int PACK_START = 10000;
    public static final int PACK_PROGRESS = 10001;
    public static final int PACK_DONE = 10002;
    public static final int PACK_ERROR = 10003;
    public static final int UNPACK_START = 10004;
    public static final int UNPACK_PROGRESS = 10005;
    public static final int UNPACK_DONE = 10006;
    public static final int UNPACK_ERROR = 10007;

    /**
     * Zips the folder mapPath into mapPath + ".zip" (replacing an older one) with the password
     * derived from noZuo. Messages: 10000 start, 10001 progress (PACK_ZIP_PATH, PACK_ZIP_PERCENT),
     * 10002 done, 10003 error (PACK_ZIP_ERROR).
     *
     * @return the zip file, at once; it is complete when 10002 arrives
     */
    public File pack(final String mapPath, String noZuo, final Handler handler) {
        // E.g. "/maps/x" packs to "/maps/x.zip" beside the folder.
        final File zip = new File(mapPath + ".zip");
        final String password = CipherUtils.encode(noZuo, "CIPHER_SALT_PLACEHOLDER", "CIPHER_KEY_PLACEHOLDER");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Start is sent before any check, so an error message may follow it directly.
                send(handler, PACK_START, null);
                try {
                    // zip4j adds to an existing archive rather than replacing it, so the old file
                    // goes first.
                    if (zip.exists() && !zip.delete()) {
                        throw new IllegalStateException("cannot replace " + zip);
                    }
                    ZipParameters params = new ZipParameters();
                    params.setEncryptFiles(true);
                    params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                    // Files go to the archive's root, so unpacking x.zip into folder x gives
                    // x/file, not x/x/file.
                    params.setIncludeRootFolder(false);
                    ZipFile zipFile = new ZipFile(zip, password.toCharArray());
                    // zip4j then runs addFolder on its own executor and returns at once; watch
                    // follows its ProgressMonitor, so it must come right after the call.
                    zipFile.setRunInThread(true);
                    zipFile.addFolder(new File(mapPath), params);
                    watch(zipFile, handler, PACK_PROGRESS, "PACK_ZIP_PATH", mapPath, "PACK_ZIP_PERCENT");
                    send(handler, PACK_DONE, null);
                } catch (Exception e) {
                    Bundle b = new Bundle();
                    b.putString("PACK_ZIP_ERROR", String.valueOf(e.getMessage()));
                    send(handler, PACK_ERROR, b);
                }
            }
        }).start();
        return zip;
    }

    /**
     * Unzips record.getDownPath() (a ".zip") with record.getZipPwd() into the folder of the same
     * name without ".zip". Messages: 10004 start, 10005 progress (UN_PACK_ZIP_MAPID,
     * UN_PACK_ZIP_PERCENT), 10006 done (UN_PACK_ZIP_PATH = the record), 10007 error
     * (UN_PACK_ZIP_ERROR).
     */
    public void unpack(final MapDownloadRecord record, final Handler handler) {
        final String zipPath = record.getDownPath();
        // Drops the last four characters: "/maps/x.zip" unpacks into "/maps/x". A path shorter
        // than four characters throws here, on the caller's thread, before any message.
        final String dest = zipPath.substring(0, zipPath.length() - 4);
        final String password = record.getZipPwd();
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(handler, UNPACK_START, null);
                try {
                    // A null password throws here and ends as UNPACK_ERROR.
                    ZipFile zipFile = new ZipFile(zipPath, password.toCharArray());
                    zipFile.setRunInThread(true);
                    zipFile.extractAll(dest);
                    watch(zipFile, handler, UNPACK_PROGRESS, "UN_PACK_ZIP_MAPID", record.getMapID(), "UN_PACK_ZIP_PERCENT");
                    Bundle b = new Bundle();
                    // The whole record goes back with done, so the receiver gets its ids and paths
                    // without a lookup.
                    b.putSerializable("UN_PACK_ZIP_PATH", record);
                    send(handler, UNPACK_DONE, b);
                } catch (Exception e) {
                    Bundle b = new Bundle();
                    b.putString("UN_PACK_ZIP_ERROR", String.valueOf(e.getMessage()));
                    send(handler, UNPACK_ERROR, b);
                }
            }
        }).start();
    }

    /**
     * Reports zip4j's progress every 100 ms until its task ends, then 100; throws the task's
     * error. Stops zip4j's worker thread afterwards.
     */
    private static void watch(ZipFile zipFile, Handler handler, int what, String idKey, String id,
                              String percentKey) throws Exception {
        ProgressMonitor monitor = zipFile.getProgressMonitor();
        try {
            // A task of about 350 ms sends about four percentages; a task already finished before
            // the first check sends none here.
            while (monitor.getState() == ProgressMonitor.State.BUSY) {
                sendPercent(handler, what, idKey, id, percentKey, monitor.getPercentDone());
                Thread.sleep(100);
            }
        } finally {
            // shutdown lets the running task end but keeps the executor's thread from lingering,
            // even when the wait is interrupted.
            zipFile.getExecutorService().shutdown();
        }
        if (monitor.getResult() != ProgressMonitor.Result.SUCCESS) {
            Exception e = monitor.getException();
            // A failure without its own exception is reported by the result's name, e.g.
            // "CANCELLED".
            throw e != null ? e : new IllegalStateException(String.valueOf(monitor.getResult()));
        }
        // A final 100 is always sent on success, so the receiver sees 100 before the done code.
        sendPercent(handler, what, idKey, id, percentKey, 100);
    }

    private static void sendPercent(Handler handler, int what, String idKey, String id,
                                    String percentKey, int percent) {
        Bundle b = new Bundle();
        // pack sends the folder path under the id key, unpack the map id.
        b.putString(idKey, id);
        b.putInt(percentKey, percent);
        send(handler, what, b);
    }

    private static void send(Handler handler, int what, Bundle data) {
        // obtainMessage takes a pooled Message; sendMessage queues it to the Handler's looper, so
        // the receiver runs on that thread, not on the worker.
        Message msg = handler.obtainMessage(what);
        if (data != null) msg.setData(data);
        handler.sendMessage(msg);
    }
}
