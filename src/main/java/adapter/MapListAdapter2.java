package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltara.gamemap.R;
import com.raltara.gamemap.bean.LocalMapBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The local maps grid: cover, name and the map's state (downloaded, one's own public or private
 * map, or a new map not yet uploaded).
 */
public class MapListAdapter2 extends BaseAdapter {

    private final Context context;
    private List<LocalMapBean> data = new ArrayList<>();

    public MapListAdapter2(Context context) {
        this.context = context;
    }

    public void setData(List<LocalMapBean> data) {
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
