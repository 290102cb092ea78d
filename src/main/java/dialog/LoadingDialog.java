/*
 * A title-less dialog with the loading layout that a touch outside does not close. It adds no
 * methods, so callers use show and cancel from Dialog.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.raltara.gamemap.R;

/**
 * A small modal spinner shown while a request runs. Callers use Dialog's own show() and cancel().
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
