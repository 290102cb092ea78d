package utils;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class RegexUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
