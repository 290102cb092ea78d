/*
 * Gathers the server base URL, the api list's relative path, the preference keys under which the
 * other paths and the tab switches are stored, the title gradient and the maps folder. A request
 * URL is BASE_URL followed by a path read from preferences under one of these keys, as
 * AppsFragment does with APP_LIST_KEY.
 */
package api;

import android.content.Context;

import com.raltara.gamemap.GameMapApp;

import java.io.File;

/**
 * Server address, the preference keys under which the api list's paths are kept, and app-wide
 * constants.
 */
public class ApiConstants {
    /** The server; a setting (system property gamemap.api). */
    public static final String BASE_URL = System.getProperty("gamemap.api", "http://127.0.0.1:8716/");
    /** Relative path of the api list, which hands out every other path. */
    public static final String API_LIST_URL = "api/getapilists";

    // Preference keys of the paths from the api list.
    public static final String REGISTER_KEY = "api_register";
    /**
     * Each constant is only the preference name; the path stored under it comes from the api list,
     * so a key has to match the name the paths are saved under.
     */
    public static final String LOGIN_KEY = "api_login";
    public static final String EMAIL_VERIFY_KEY = "api_email_verify";
    public static final String FORGET_PASSWORD_KEY = "api_forget_password";
    public static final String LOGOUT_KEY = "api_logout";
    public static final String GAME_CATEGORY_KEY = "api_game_category";
    public static final String GAME_INFO_KEY = "api_game_info";
    public static final String GAME_DETAILS_KEY = "api_game_details";
    public static final String MERCHANDISE_LIST_KEY = "api_merchandise_list";
    public static final String APP_LIST_KEY = "api_app_list";
    public static final String ABOUT_KEY = "api_about";
    public static final String NOTICE_LIST_KEY = "api_notice_list";
    public static final String FEEDBACK_KEY = "api_feedback";
    public static final String GIVE_SCORE_KEY = "api_give_score";
    public static final String COMMENT_KEY = "api_comment";
    public static final String COMMENT_LIST_KEY = "api_comment_list";
    public static final String UPLOAD_GAME_KEY = "api_upload_game";
    public static final String UPDATE_GAME_KEY = "api_update_game";
    public static final String UPLOAD_HEAD_KEY = "api_upload_head";
    public static final String COUNT_DOWNLOADS_KEY = "api_count_downloads";
    public static final String UPDATE_USER_INFO_KEY = "api_update_user_info";
    // The server's switches for the Apps and Shop tabs ("1" shows the tab).
    public static final String OPEN_APP_KEY = "open_app";
    public static final String OPEN_SHOP_KEY = "open_shop";

    /** Title bar gradient, left to right. */
    public static final int[] GRADIENT_COLORS = {0xFF3F51B5, 0xFF2196F3};

    /** The maps folder, under the app's external files dir (internal files dir without one). */
    public static final String MAP_DIR = mapDir(GameMapApp.getContext());

    /**
     * Runs while the class initialises, to set MAP_DIR, so GameMapApp.getContext must already
     * return the context when ApiConstants is first used; getExternalFilesDir returns null when
     * shared storage is unavailable, hence the fallback.
     */
    private static String mapDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        // The folder is only named here, not created.
        return new File(base, "maps").getAbsolutePath();
    }
}
