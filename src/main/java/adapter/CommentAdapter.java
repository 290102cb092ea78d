/*
 * Fills each comment row from a CommentListBean.DataBean: the head image loads through Glide, and
 * the name, text and formatted creation time go into text views. Rows are recycled with a
 * ViewHolder kept in the view's tag, so findViewById runs only when a row is first inflated.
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
import com.raltara.gamemap.bean.CommentListBean;

import utils.DeviceInfo;

/**
 * Comments of a map: head image, user name, comment and time.
 */
public class CommentAdapter extends BaseListAdapter<CommentListBean.DataBean> {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse; inflating with attachToRoot false
        // lets the list add the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.map_item_comment, parent, false);
            holder = new ViewHolder();
            holder.head = convertView.findViewById(R.id.iv_head);
            holder.username = convertView.findViewById(R.id.tv_username);
            holder.comment = convertView.findViewById(R.id.tv_comment);
            holder.time = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentListBean.DataBean item = data.get(position);
        // The default head image is shown both while loading and when the load fails, so a
        // recycled row does not go on showing the previous user's picture.
        Glide.with(context).load(item.getHead_img()).placeholder(R.mipmap.m_icon_head)
                .error(R.mipmap.m_icon_head).into(holder.head);
        holder.username.setText(item.getUsername());
        holder.comment.setText(item.getComment());
        holder.time.setText(DeviceInfo.formatTime(item.getCreate_time()));
        return convertView;
    }

    private static class ViewHolder {
        ImageView head;
        TextView username;
        TextView comment;
        TextView time;
    }
}
