/*
 * Fills each notice row from a NoticeBean.DataBean with its title, content and creation time, the
 * time formatted by DeviceInfo.formatTime. Rows are reused through a ViewHolder stored in the
 * view's tag, so the three text views are looked up only when a row is inflated.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltara.gamemap.R;
import com.raltara.gamemap.bean.NoticeBean;

import utils.DeviceInfo;

/**
 * Notices: title, content and time.
 */
public class NoticeAdapter extends BaseListAdapter<NoticeBean.DataBean> {

    public NoticeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.map_item_notice, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.content = convertView.findViewById(R.id.tv_content);
            holder.time = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NoticeBean.DataBean item = data.get(position);
        // All three texts are set on every call, because a recycled row still shows the notice it
        // held before.
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
        holder.time.setText(DeviceInfo.formatTime(item.getCreate_time()));
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
    }
}
