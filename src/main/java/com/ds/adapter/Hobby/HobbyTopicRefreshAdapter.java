/*
 * Binds hobby topics to rows of R.layout.hobby_topic_item, showing a thumbnail, the title, the
 * abstract and three counters for each topic. getView inflates a row only when no recycled view is
 * given, caches its six child views in a ViewHolder stored as the view's tag, and takes the holder
 * back from the tag on reuse. The adapter reads the caller's list directly, so changes to it show
 * once the caller notifies the adapter.
 */
package com.ds.adapter.Hobby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ds.entity.Hobby.HobbyTopic;
import com.ds.hanfuqing.R;
import com.ds.utils.StaticData;
import com.lidroid.xutils.HttpUtils;

import java.util.List;

public class HobbyTopicRefreshAdapter extends BaseAdapter {

	HttpUtils httpUtils;
	String hobbyTopicId = "";
	ViewHolder holder = null;
	TextView textview;
	private Context context;
	private List<HobbyTopic> dataRef;
	
	public HobbyTopicRefreshAdapter(Context context, List<HobbyTopic> data) {
		this.context = context;
		// Keeps the caller's list rather than a copy, so getCount and getView always see its
		// current contents.
		dataRef = data;
		httpUtils = new HttpUtils();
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
		// The row position doubles as the item id.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.hobby_topic_item, viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		HobbyTopic topic = dataRef.get(i);
		// Glide loads the thumbnail into the cached ImageView with the shared StaticData.options,
		// replacing any load still pending on a recycled view.
		Glide.with(context).load(topic.Thumb).apply(StaticData.options).into(holder.item_img);
		holder.item_txt_title.setText(topic.Title);
		holder.item_txt_abstract.setText(topic.Abstract);
		// Appending "" turns each counter into text; if the counts are ints, passing them straight
		// to setText would be read as a string resource id.
		holder.btm_txt_argee.setText(topic.PraiseCount + "");
		holder.btm_txt_replay.setText(topic.ReplyCount + "");
		holder.btm_txt_read.setText(topic.ReadCount + "");
		return view;
	}

	public class ViewHolder {
		private ImageView item_img;
		private TextView item_txt_title;
		private TextView item_txt_abstract;
		private TextView btm_txt_argee;
		private TextView btm_txt_replay;
		private TextView btm_txt_read;
		public ViewHolder(View view) {
			item_img = (ImageView) view.findViewById(R.id.item_img);
			item_txt_title = (TextView) view.findViewById(R.id.item_txt_title);
			item_txt_abstract = (TextView) view.findViewById(R.id.item_txt_abstract);
			btm_txt_argee = (TextView) view.findViewById(R.id.btm_txt_argee);
			btm_txt_replay = (TextView) view.findViewById(R.id.btm_txt_replay);
			btm_txt_read = (TextView) view.findViewById(R.id.btm_txt_read);
		}
	}
}
