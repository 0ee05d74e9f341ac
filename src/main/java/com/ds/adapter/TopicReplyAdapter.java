/*
 * Binds a caller-owned list of replies to topic_reply_item rows. Each bind loads the avatar
 * through Glide, then sets the nickname, floor label, time and content as given. Rows are recycled
 * through a ViewHolder kept in the view tag, and the constructor keeps only the list and the
 * context.
 */
package com.ds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.ds.entity.Reply;
import com.ds.hanfuqing.R;
import com.ds.utils.StaticData;

import java.util.List;

/**
 * 评论列表（文章和学派帖子共用）。列表由调用者持有，改动后由调用者调用 notifyDataSetChanged。
 */
public class TopicReplyAdapter extends BaseAdapter {

    private List<Reply> dataRef;
    private Context context;
    /**
     * Reassigned on every getView call; each row's own holder lives in its tag.
     */
    ViewHolder holder = null;

    /**
     * 头像用Glide加载（复用的行不会显示别人的头像），不使用传入的Volley请求队列。
     */
    public TopicReplyAdapter(List<Reply> data, Context context, RequestQueue queue) {
        this.dataRef = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataRef.size();
    }

    @Override
    public Object getItem(int i) {
        return dataRef.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so a reply gets a new id if replies are inserted before
        // it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflating against the parent without attaching keeps the row's XML layout parameters
            // and leaves adding the row to the ListView.
            view = LayoutInflater.from(context).inflate(R.layout.topic_reply_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Reply reply = dataRef.get(i);
        Glide.with(context).load(reply.headImg).apply(StaticData.options).into(holder.headImg);
        holder.nickName.setText(reply.nickName);
        // 楼层：加载的评论为"1楼""2楼"…，刚发表的为"顶楼"
        holder.floor.setText(reply.floor + "楼");
        // The time and content strings are shown exactly as stored in Reply, with no formatting
        // here.
        holder.time.setText(reply.time);
        holder.content.setText(reply.content);
        return view;
    }

    class ViewHolder {
        ImageView headImg;
        TextView nickName, floor, time, content;

        public ViewHolder(View v) {
            headImg = (ImageView) v.findViewById(R.id.reply_item_head_img);
            nickName = (TextView) v.findViewById(R.id.reply_item_nickname);
            floor = (TextView) v.findViewById(R.id.reply_item_floor);
            time = (TextView) v.findViewById(R.id.reply_item_time);
            content = (TextView) v.findViewById(R.id.reply_item_content);
        }
    }
}
