/*
 * Shows a full-width popup at the bottom of a window with two choices and a cancel row, built
 * through PopupMenuBuilder. Each tap goes to onClick, which maps the top button to index 0 and the
 * middle button to index 1, reports the index to the listener and then dismisses the menu; cancel
 * only dismisses.
 */
package dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.raltara.gamemap.R;

/**
 * A bottom menu for picking an image: camera (index 0), gallery (index 1) and cancel. A choice
 * calls the listener, then closes the menu.
 */
public class PopupMenu extends PopupWindow implements View.OnClickListener {

    private OnPopupItemSelectListener listener;

    private PopupMenu(Context context) {
        // The last argument makes the popup focusable, and setOutsideTouchable below lets a tap
        // outside it reach the popup.
        super(LayoutInflater.from(context).inflate(R.layout.map_popup_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // Color 0 is fully transparent, so only the layout's own background shows.
        setBackgroundDrawable(new ColorDrawable(0));
        View root = getContentView();
        root.findViewById(R.id.top_button).setOnClickListener(this);
        root.findViewById(R.id.mid_button).setOnClickListener(this);
        root.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    /**
     * Shows the menu at the bottom of the window that holds root.
     */
    public void show(View root) {
        showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_button) {
            listener.onItemSelect(0);
        } else if (id == R.id.mid_button) {
            listener.onItemSelect(1);
        }
        // This runs after the listener on every tap, so the listener is called while the menu is
        // still showing.
        dismiss();
    }

    public interface OnPopupItemSelectListener {
        void onItemSelect(int index);
    }

    public static class PopupMenuBuilder {
        private final Context context;
        private OnPopupItemSelectListener listener;

        public PopupMenuBuilder(Context context) {
            this.context = context;
        }

        public PopupMenuBuilder setListener(OnPopupItemSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public PopupMenu build() {
            PopupMenu menu = new PopupMenu(context);
            // The listener is set after construction; the constructor only wires the clicks, so
            // the listener is in place before any tap can reach onClick.
            menu.listener = listener;
            return menu;
        }
    }
}
