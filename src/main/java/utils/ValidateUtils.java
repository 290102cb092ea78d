/*
 * limitLength caps an EditText's length and replaces any input filters it already had.
 */
package utils;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * Input limits.
 */
public class ValidateUtils {

    public static void limitLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
