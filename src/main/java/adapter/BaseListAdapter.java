/*
 * Base of the app's ListView and GridView adapters: subclasses write getView and read the
 * protected data list, and count, item and id all come from that list.
 */
package adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one list of items; setData replaces the list and redraws.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected List<T> data = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        // Keeps the caller's list itself rather than a copy; a null list would make getCount
        // throw.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
