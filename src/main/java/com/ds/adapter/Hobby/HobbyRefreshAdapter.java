/*
 * Binds a caller-owned list of hobby groups to hobby_list_item rows, recycling them through a
 * ViewHolder held in the view tag. Each bind loads the logo with Glide, then fills the name, the
 * abstract, the joined manager names, and the follower and topic counts.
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
import com.ds.entity.Hobby.Hobby;
import com.ds.hanfuqing.R;
import com.ds.utils.StaticData;

import java.util.List;

/**
 * 学派（兴趣小组）列表。列表由调用者持有，改动后由调用者调用 notifyDataSetChanged。
 */
public class HobbyRefreshAdapter extends BaseAdapter {

	ViewHolder holder = null;
	private Context context;
	private List<Hobby> dataRef;

	public HobbyRefreshAdapter(Context context, List<Hobby> data) {
		this.context = context;
		dataRef = data;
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
		// The position is used as the id, so ids change when items are inserted or removed before
		// a row.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.hobby_list_item, viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Hobby hobby = dataRef.get(i);
		Glide.with(context).load(hobby.Logo).apply(StaticData.options).into(holder.logo);
		holder.name.setText(hobby.Name);
		holder.jianjie.setText(hobby.Abstract);
		// 有管理员的名字两边已带空格（见HobbyFragmennt），直接连在一起
		holder.admin.setText("管理：" + hobby.AdminName + hobby.Mgr1Name + hobby.Mgr2Name
				+ hobby.Mgr3Name + hobby.Mgr4Name);
		// Counts are appended as text, so a follower count of 12 shows as 关注：12; the topic count
		// on the next line works the same way.
		holder.fanCount.setText("关注：" + hobby.HobbyFanCount);
		holder.topicCount.setText("帖子：" + hobby.HobbyTopicCount);
		return view;
	}

	/**
	 * Looks up the six row views once per inflated row, so later binds of that row skip
	 * findViewById.
	 */
	public class ViewHolder {
		private ImageView logo;
		private TextView name;
		private TextView jianjie;
		private TextView admin;
		private TextView fanCount;
		private TextView topicCount;
		public ViewHolder(View view) {
			logo = (ImageView) view.findViewById(R.id.hobby_item_logo);
			name = (TextView) view.findViewById(R.id.hobby_item_name);
			jianjie = (TextView) view.findViewById(R.id.hobby_item_abstract);
			admin = (TextView) view.findViewById(R.id.hobby_item_admin);
			fanCount = (TextView) view.findViewById(R.id.hobby_item_fancount);
			topicCount = (TextView) view.findViewById(R.id.hobby_item_topiccount);
		}
	}
}
