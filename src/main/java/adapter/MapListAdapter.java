package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltara.gamemap.R;
import com.raltara.gamemap.bean.MapListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The net maps grid: cover, name, score and downloads.
 */
public class MapListAdapter extends BaseAdapter {

    private final Context context;
    private List<MapListBean.GamelistsBean> data = new ArrayList<>();

    public MapListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MapListBean.GamelistsBean> data) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.map_item_map, parent, false);
            holder = new ViewHolder();
            holder.cover = convertView.findViewById(R.id.iv_item_cover);
            holder.name = convertView.findViewById(R.id.tv_map_name);
            holder.score = convertView.findViewById(R.id.tv_score);
            holder.downloads = convertView.findViewById(R.id.tv_download_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MapListBean.GamelistsBean item = data.get(position);
        Glide.with(context).load(item.getImg_url()).placeholder(R.drawable.map_bg_placeholder)
                .into(holder.cover);
        holder.name.setText(item.getName());
        holder.score.setText(context.getString(R.string.score) + ": " + item.getGrade());
        holder.downloads.setText(context.getString(R.string.downloads) + item.getDownloads());
        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView score;
        TextView downloads;
    }
}
