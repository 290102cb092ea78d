/*
 * Fills each local map row from a LocalMapBean: the cover loads through Glide, the name is set,
 * and a state label is chosen from the bean's flags. Rows are recycled through a ViewHolder in the
 * view's tag, so the three views are looked up only when a row is inflated.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltara.gamemap.R;
import com.raltara.gamemap.bean.LocalMapBean;

/**
 * The local maps grid: cover, name and the map's state (downloaded, one's own public or private
 * map, or a new map not yet uploaded).
 */
public class MapListAdapter2 extends BaseListAdapter<LocalMapBean> {

    public MapListAdapter2(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.map_item_local_map, parent, false);
            holder = new ViewHolder();
            holder.cover = convertView.findViewById(R.id.iv_item_cover);
            holder.name = convertView.findViewById(R.id.tv_map_name);
            holder.state = convertView.findViewById(R.id.tv_map_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocalMapBean item = data.get(position);
        Glide.with(context).load(item.getMapCover()).placeholder(R.drawable.map_bg_placeholder)
                .into(holder.cover);
        holder.name.setText(item.getMapName());
        // The checks run in order and the first match wins: a downloaded map is labelled
        // downloaded whatever its id or visibility; otherwise a null or empty map id marks a map
        // that was never uploaded.
        if (item.isDownload()) {
            holder.state.setText(R.string.downloaded);
        } else if (TextUtils.isEmpty(item.getMapID())) {
            holder.state.setText(R.string.upload);
        } else if ("1".equals(item.getIsPublic())) {
            holder.state.setText(R.string.public_);
        } else {
            holder.state.setText(R.string.private_);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView state;
    }
}
