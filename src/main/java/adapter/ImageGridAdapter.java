/*
 * Shows the image at each URL of the list in a recycled row, loaded by Glide with a placeholder
 * until it arrives.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raltara.gamemap.R;

import java.util.ArrayList;

/**
 * The screenshots of a map's detail, loaded from their URLs.
 */
public class ImageGridAdapter extends BaseListAdapter<String> {

    public ImageGridAdapter(Context context, ArrayList<String> urls) {
        super(context);
        // The given list becomes the adapter's data directly; no redraw is requested, since inside
        // the constructor the adapter cannot yet be attached to a view, and later changes to this
        // list show on the next redraw.
        this.data = urls;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.map_item_image, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.iv_img_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context).load(data.get(position)).placeholder(R.drawable.map_bg_placeholder)
                .into(holder.image);
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
    }
}
