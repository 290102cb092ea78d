/*
 * Builds a title-less one-button notice from a title and message collected by the builder. build
 * creates a new dialog, fills both texts and wires the button, which runs the confirm listener and
 * then dismisses the dialog; a listener that throws leaves it open.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.raltara.gamemap.R;

/**
 * A notice with a title, a message and one button; the button calls the listener, then closes
 * the dialog.
 */
public class TooManyDialog extends Dialog {

    /**
     * Private, so only the builder makes these; the window feature is requested before
     * setContentView, which Android requires.
     */
    private TooManyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_dialog_too_many);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public static class TooManyDialogBuilder {
        private final Context context;
        private String title;
        private String message;
        private OnConfirmListener confirmListener;

        public TooManyDialogBuilder(Context context) {
            this.context = context;
        }

        public TooManyDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TooManyDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public TooManyDialogBuilder setOnConfirmListener(OnConfirmListener listener) {
            this.confirmListener = listener;
            return this;
        }

        /**
         * The confirm listener must be set before the button is tapped, since it is called without
         * a null check; title and message are read here, so later setter calls don't change this
         * dialog.
         */
        public TooManyDialog build() {
            final TooManyDialog dialog = new TooManyDialog(context);
            ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.tv_content)).setText(message);
            dialog.findViewById(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmListener.onConfirm();
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
