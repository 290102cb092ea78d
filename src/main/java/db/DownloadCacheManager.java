/*
 * Keeps download records in one SQLite database through a single shared instance. init must run
 * before any other call, since every method uses the helper it creates. insert writes rows, with
 * the table name choosing the column list; get and queryAll read them back as MapDownloadRecord
 * objects; remove deletes by task id and delete by map id.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import event.MapDownloadRecord;

/**
 * The download records: tb_download_cache ties an Aria task to its map while it downloads,
 * tb_local holds the maps that were downloaded and unpacked.
 */
public class DownloadCacheManager {
    private static final String DB_NAME = "game_map.db";
    private static final int DB_VERSION = 1;
    private static final String TB_CACHE = "tb_download_cache";
    private static final String TB_LOCAL = "tb_local";
    /**
     * This is the order in which insert expects its values; id is left out because the database
     * assigns it.
     */
    private static final String[] CACHE_COLUMNS = {"map_id", "task_id", "name", "cover", "score",
            "down_path", "zip_pwd", "zip_name", "author_email"};
    private static final String[] LOCAL_COLUMNS = {"map_id", "name", "cover", "score", "down_path",
            "zip_pwd"};

    /**
     * The instance is created when the class loads, but it has no helper until init is called.
     */
    private static final DownloadCacheManager INSTANCE = new DownloadCacheManager();
    private SQLiteOpenHelper helper;

    public static DownloadCacheManager getInstance() {
        return INSTANCE;
    }

    /** Opens the database once (with the application context); returns this manager. */
    public synchronized DownloadCacheManager init(Context context) {
        // Later calls keep the first helper, so the first context wins; synchronized stops two
        // threads from both creating one.
        if (helper == null) {
            // The application context is kept instead of the caller's, so the helper does not hold
            // on to an activity.
            helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TB_CACHE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "map_id TEXT, task_id TEXT, name TEXT, cover TEXT, score TEXT, "
                            + "down_path TEXT, zip_pwd TEXT, zip_name TEXT, author_email TEXT)");
                    db.execSQL("CREATE TABLE " + TB_LOCAL + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "map_id TEXT, name TEXT, cover TEXT, score TEXT, down_path TEXT, zip_pwd TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return this;
    }

    /**
     * Adds a row: for tb_download_cache the values are map_id, task_id, name, cover, score,
     * down_path, zip_pwd, zip_name, author_email; for tb_local map_id, name, cover, score,
     * down_path, zip_pwd.
     */
    public void insert(String table, String... values) {
        // Any table name other than tb_download_cache gets the tb_local columns. values must hold
        // at least as many entries as there are columns, or an ArrayIndexOutOfBoundsException is
        // thrown; extra values are ignored.
        String[] columns = TB_CACHE.equals(table) ? CACHE_COLUMNS : LOCAL_COLUMNS;
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            cv.put(columns[i], values[i]);
        }
        helper.getWritableDatabase().insert(table, null, cv);
    }

    /** The tb_download_cache row of an Aria task, or null. */
    public MapDownloadRecord get(String taskId) {
        // Rows are ordered by id descending with a limit of 1, so if a task id was stored twice,
        // the newest row is returned.
        Cursor c = helper.getReadableDatabase().query(TB_CACHE, null, "task_id = ?",
                new String[]{taskId}, null, null, "id DESC", "1");
        try {
            // The cursor is closed in finally on both the found and the not-found path.
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    /** Removes an Aria task's tb_download_cache row. */
    public void remove(String taskId) {
        helper.getWritableDatabase().delete(TB_CACHE, "task_id = ?", new String[]{taskId});
    }

    /** Removes a map's rows from the given table. */
    public void delete(String table, String mapId) {
        // This works on either table because both have a map_id column; every matching row is
        // deleted.
        helper.getWritableDatabase().delete(table, "map_id = ?", new String[]{mapId});
    }

    /** Every tb_local row. */
    public List<MapDownloadRecord> queryAll() {
        List<MapDownloadRecord> list = new ArrayList<>();
        // Rows are sorted by id, so records come back in the order they were inserted.
        Cursor c = helper.getReadableDatabase().query(TB_LOCAL, null, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static MapDownloadRecord read(Cursor c) {
        MapDownloadRecord r = new MapDownloadRecord();
        // The shared columns use getColumnIndexOrThrow because both tables have them.
        r.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        r.setMapID(c.getString(c.getColumnIndexOrThrow("map_id")));
        r.setMapName(c.getString(c.getColumnIndexOrThrow("name")));
        r.setMapCover(c.getString(c.getColumnIndexOrThrow("cover")));
        r.setMapScore(c.getString(c.getColumnIndexOrThrow("score")));
        r.setDownPath(c.getString(c.getColumnIndexOrThrow("down_path")));
        r.setZipPwd(c.getString(c.getColumnIndexOrThrow("zip_pwd")));
        // getColumnIndex returns -1 for a missing column, so tb_local rows leave the task id, zip
        // name and author email unset, while tb_download_cache rows fill them.
        int i = c.getColumnIndex("task_id");
        if (i >= 0) r.setTaskID(c.getString(i));
        i = c.getColumnIndex("zip_name");
        if (i >= 0) r.setZipName(c.getString(i));
        i = c.getColumnIndex("author_email");
        if (i >= 0) r.setAuthorEmail(c.getString(i));
        return r;
    }
}
