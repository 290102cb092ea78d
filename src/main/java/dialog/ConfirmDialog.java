/*
 * Builds a dialog with a message and two buttons through ConfirmDialogBuilder, the only way to
 * create one since the constructor is private. Neither button closes the dialog itself: each calls
 * its listener, which must call dismiss or cancel when it wants the dialog gone.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.raltara.gamemap.R;

/**
 * A message with confirm and cancel buttons. The listeners decide when the dialog closes.
 */
public class ConfirmDialog extends Dialog {

    private ConfirmDialog(Context context) {
        super(context);
        // This must come before setContentView, because Android accepts window features only
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_dialog_confirm);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void cancel();
    }

    public static class ConfirmDialogBuilder {
        private final Context context;
        private String message;
        private OnConfirmListener confirmListener;
        private OnCancelListener cancelListener;

        public ConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        public ConfirmDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ConfirmDialogBuilder setOnConfirmListener(OnConfirmListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setOnCancelListener(OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public ConfirmDialog build() {
            // The message is copied into the view here, but the click handlers read the listener
            // fields from the builder when tapped. A later setter call on the same builder
            // therefore changes what an already built dialog's buttons do.
            final ConfirmDialog dialog = new ConfirmDialog(context);
            ((TextView) dialog.findViewById(R.id.tv_content)).setText(message);
            dialog.findViewById(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmListener.onConfirm();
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
