/*
 * Lists map categories by name and marks the row at the stored selected position; setSelected
 * moves the mark and redraws every row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltara.gamemap.R;
import com.raltara.gamemap.bean.MapTypeBean;

/**
 * Map categories; the selected one is drawn highlighted.
 */
public class MapTypeAdapter extends BaseListAdapter<MapTypeBean.DataBean> {

    /**
     * Starts on the first category; it is never checked against the list size, so a position past
     * the end marks no row.
     */
    private int selected = 0;

    public MapTypeAdapter(Context context) {
        super(context);
    }

    public void setSelected(int position) {
        this.selected = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.map_item_map_type, parent, false);
            name = convertView.findViewById(R.id.tv_type);
            // The row's only view is the text view, so it is kept in the tag itself instead of a
            // holder object.
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        name.setText(data.get(position).getName());
        // The row's background and text colours follow the activated state (ListView and
        // GridView reset a row's selected state when they lay it out).
        name.setActivated(position == selected);
        return convertView;
    }
}
