/*
 * Binds a caller-owned list of club posts to corpmain_activity_item rows, recycling them through a
 * ViewHolder stored in the view tag. Each bind loads the image through Glide with the shared
 * StaticData.options, then fills the title, content, praise count and reply count.
 */
package com.ds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ds.entity.ListData;
import com.ds.hanfuqing.R;
import com.ds.utils.StaticData;

import java.util.List;

/**
 * 社团主页的动态（帖子）列表。列表由调用者持有，改动后由调用者调用 notifyDataSetChanged。
 */
public class CorpMainActivityAdapter extends BaseAdapter {

    private List<ListData> dataRef;
    private Context context;
    ViewHolder holder = null;

    public CorpMainActivityAdapter(Context context, List<ListData> data) {
        this.context = context;
        this.dataRef = data;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.corpmain_activity_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ListData article = dataRef.get(i);
        // Glide ties the request to the ImageView, so loading into a recycled row replaces that
        // row's earlier request and its old picture.
        Glide.with(context).load(article.Img).apply(StaticData.options).into(holder.img);
        holder.title.setText(article.Title);
        holder.content.setText(article.Content);
        // Concatenating with an empty string turns the count into text; an int passed alone to
        // setText would be read as a string resource id.
        holder.praise.setText(article.praiseCount + "");
        holder.reply.setText(article.replyCount + "");
        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView title, content, praise, reply;

        public ViewHolder(View v) {
            img = (ImageView) v.findViewById(R.id.corpact_item_img);
            title = (TextView) v.findViewById(R.id.corpact_item_title);
            content = (TextView) v.findViewById(R.id.corpact_item_content);
            praise = (TextView) v.findViewById(R.id.corpact_item_praise);
            reply = (TextView) v.findViewById(R.id.corpact_item_reply);
        }
    }
}
