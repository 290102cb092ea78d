/*
 * Builds a title-less score dialog whose two buttons only report back: confirm reads the rating
 * bar at tap time and passes it as text, cancel calls the cancel listener, and neither button
 * closes the dialog. The builder collects the title and listeners first, and build wires them into
 * a fresh dialog, so setters called after build don't change that dialog.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.raltara.gamemap.R;

/**
 * Lets the user pick a score on a rating bar; confirm hands the rating as a string
 * (String.valueOf of the float, e.g. "4.0"). The listeners decide when the dialog closes.
 */
public class ScoreDialog extends Dialog {

    /**
     * Private so dialogs come only from the builder; requestWindowFeature has to run before
     * setContentView, since a window feature can't be requested once content is set.
     */
    private ScoreDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_dialog_score);
    }

    public interface OnConfirmListener {
        void onConfirm(String score);
    }

    public interface OnCancelListener {
        void cancel();
    }

    public static class ScoreDialogBuilder {
        private final Context context;
        private String title;
        private OnConfirmListener confirmListener;
        private OnCancelListener cancelListener;

        public ScoreDialogBuilder(Context context) {
            this.context = context;
        }

        public ScoreDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ScoreDialogBuilder setOnConfirmListener(OnConfirmListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public ScoreDialogBuilder setOnCancelListener(OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Both listeners must be set before a button is tapped, as the click handlers call them
         * without a null check.
         */
        public ScoreDialog build() {
            final ScoreDialog dialog = new ScoreDialog(context);
            final SimpleRatingBar ratingBar = (SimpleRatingBar) dialog.findViewById(R.id.rating_bar);
            ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
            dialog.findViewById(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rating is read when confirm is tapped, not at build time; 3.5f becomes
                    // "3.5".
                    confirmListener.onConfirm(String.valueOf(ratingBar.getRating()));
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
