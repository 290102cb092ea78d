/*
 * Shows each picked screenshot, a Uri string or URL loaded by Glide, with a delete icon whose
 * click goes to the listener together with the row's position and path. The adapter removes
 * nothing itself; the list changes only through setData or through the caller's own list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raltara.gamemap.R;

/**
 * The screenshots picked for an upload (Uri strings or server URLs), each with a delete button.
 */
public class PickedImageAdapter extends BaseListAdapter<String> {

    private OnImageDeleteListener deleteListener;

    public PickedImageAdapter(Context context) {
        super(context);
    }

    /**
     * Has to be set before any delete icon is clicked, because the click handler calls the
     * listener without checking it for null.
     */
    public void setOnDeleteClickListener(OnImageDeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.map_item_picked_image, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.iv_img);
            holder.delete = convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String path = data.get(position);
        Glide.with(context).load(path).placeholder(R.drawable.map_bg_placeholder).into(holder.image);
        // A new click listener is set on every bind, so a recycled row's delete icon reports the
        // position and path it shows now, not the ones it held before.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDeleteClick(position, v, path);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        ImageView delete;
    }

    public interface OnImageDeleteListener {
        void onDeleteClick(int position, View v, String path);
    }
}
