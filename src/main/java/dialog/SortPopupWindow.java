/*
 * Shows four sort choices in a focusable popup, turns the tapped view into a number, hands it to
 * the listener, then closes. The popup registers itself as the click listener of all four views,
 * so one onClick maps view ids to types.
 */
package dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.raltara.gamemap.R;

/**
 * The sort choices under the title bar's sort icon: latest (0), grade (1), downloads (2) and the
 * default order (3). A tap hands its type to the listener and closes the popup.
 */
public class SortPopupWindow extends PopupWindow implements View.OnClickListener {

    private final OnSortListener listener;

    public SortPopupWindow(Context context, OnSortListener listener) {
        // Inflated without a parent, so the popup's own wrap_content sizes apply; the last
        // argument makes the popup focusable.
        super(LayoutInflater.from(context).inflate(R.layout.map_popup_sort, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        View root = getContentView();
        root.findViewById(R.id.tv_lastest).setOnClickListener(this);
        root.findViewById(R.id.tv_grade).setOnClickListener(this);
        root.findViewById(R.id.tv_downloads).setOnClickListener(this);
        root.findViewById(R.id.tv_recommend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any view other than the first three, here tv_recommend, keeps the default type 3.
        int type = 3;
        if (id == R.id.tv_lastest) {
            type = 0;
        } else if (id == R.id.tv_grade) {
            type = 1;
        } else if (id == R.id.tv_downloads) {
            type = 2;
        }
        // The listener runs before dismiss, while the popup is still showing.
        listener.postSortEvent(type);
        dismiss();
    }

    public interface OnSortListener {
        void postSortEvent(int type);
    }
}
