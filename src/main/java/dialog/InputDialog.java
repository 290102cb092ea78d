/*
 * Builds a dialog with one text field and two buttons through InputDialogBuilder, since the
 * constructor is private. Confirm passes the field's trimmed text to the input listener, and
 * cancel calls the cancel listener. Neither button closes the dialog, so the listeners must
 * dismiss it.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.raltara.gamemap.R;

/**
 * One text field (et_name) with confirm and cancel; confirm hands the trimmed text to the
 * listener. The listeners decide when the dialog closes.
 */
public class InputDialog extends Dialog {

    private InputDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_dialog_input);
    }

    public interface OnInputListener {
        void onInput(String value);
    }

    public interface OnCancelListener {
        void cancel();
    }

    public static class InputDialogBuilder {
        private final Context context;
        private OnInputListener inputListener;
        private OnCancelListener cancelListener;

        public InputDialogBuilder(Context context) {
            this.context = context;
        }

        public InputDialogBuilder setOnInputListener(OnInputListener listener) {
            this.inputListener = listener;
            return this;
        }

        public InputDialogBuilder setOnCancelListener(OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public InputDialog build() {
            final InputDialog dialog = new InputDialog(context);
            // The field is looked up once at build time and captured by the confirm handler, which
            // reads its text only when tapped.
            final EditText nameInput = (EditText) dialog.findViewById(R.id.et_name);
            // As in ConfirmDialog, the handlers read the listener fields from the builder at click
            // time rather than copying them at build.
            dialog.findViewById(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed, so "  abc " arrives as "abc" and a field of only spaces
                    // arrives as an empty string; no empty check is made here.
                    inputListener.onInput(nameInput.getText().toString().trim());
                }
            });
            dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelListener.cancel();
                }
            });
            return dialog;
        }
    }
}
