/*
 * Binds ShopListBean.DataBean items into one of two row layouts, chosen once in the constructor:
 * shop rows with a price view, or app rows without one. For both, the image loads through Glide
 * and the name and description are set; the price is set only where the row has that view.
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
import com.raltara.gamemap.bean.ShopListBean;

/**
 * Shop items (image, name, description, price). The Apps tab reuses it with its own row
 * (image, name, description; no price), since apps come in the same bean.
 */
public class ShopAdapter extends BaseListAdapter<ShopListBean.DataBean> {

    /**
     * Fixed for the adapter's whole life, so every recycled row has the same layout and the holder
     * found in its tag always matches that layout.
     */
    private final boolean appRows;

    public ShopAdapter(Context context) {
        // The one-argument constructor gives shop rows.
        this(context, false);
    }

    /**
     * @param appRows true for the Apps tab's rows
     */
    public ShopAdapter(Context context, boolean appRows) {
        super(context);
        this.appRows = appRows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (appRows) {
                convertView = LayoutInflater.from(context).inflate(R.layout.map_item_app, parent, false);
                holder.image = convertView.findViewById(R.id.iv_app);
                holder.name = convertView.findViewById(R.id.tv_app_name);
                holder.desc = convertView.findViewById(R.id.tv_app_desc);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.map_item_shop, parent, false);
                holder.image = convertView.findViewById(R.id.iv_shop);
                holder.name = convertView.findViewById(R.id.tv_shop_name);
                holder.desc = convertView.findViewById(R.id.tv_shop_desc);
                holder.price = convertView.findViewById(R.id.tv_price);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShopListBean.DataBean item = data.get(position);
        Glide.with(context).load(item.getImg_url()).placeholder(R.drawable.map_bg_placeholder)
                .into(holder.image);
        holder.name.setText(item.getName());
        holder.desc.setText(item.getDesc());
        // App rows never assign price, so it stays null in their holders and this check skips it;
        // shop rows always have it.
        if (holder.price != null) {
            holder.price.setText(item.getPrice());
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView desc;
        TextView price;
    }
}
