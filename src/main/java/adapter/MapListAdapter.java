/*
 * Fills each net map row from a MapListBean.GamelistsBean: the cover loads through Glide, and the
 * name, grade and download count go into text views. A ViewHolder kept in the row's tag spares the
 * findViewById calls on recycled rows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltara.gamemap.R;
import com.raltara.gamemap.bean.MapListBean;

/**
 * The net maps grid: cover, name, score and downloads.
 */
public class MapListAdapter extends BaseListAdapter<MapListBean.GamelistsBean> {

    public MapListAdapter(Context context) {
        super(context);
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
        // The label and grade are joined with a colon and a space, so a label of Score and a grade
        // of 4.5 give Score: 4.5.
        holder.score.setText(context.getString(R.string.score) + ": " + item.getGrade());
        // Unlike the score, no separator is added here, so any space between label and count has
        // to come from the string resource.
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
