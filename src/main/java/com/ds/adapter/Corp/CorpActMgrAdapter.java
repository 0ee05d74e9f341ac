/*
 * Binds a caller-owned list of club activities to corpactmgr_item rows, reusing recycled rows
 * through a ViewHolder stored as the view tag. Each bind fills the texts and maps the IsClose
 * string to a status label. It also sets a click listener on the row container that opens
 * CorpActMemberMgrActivity with that activity's id, name, time, count and club id.
 */
package com.ds.adapter.Corp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.entity.CorpActivityItem;
import com.ds.hanfuqing.Corp.CorpActMemberMgrActivity;
import com.ds.hanfuqing.R;

import java.util.List;

/**
 * 社团活动管理列表。点击一行打开该活动的报名成员管理。列表由调用者持有，改动后由调用者调用
 * notifyDataSetChanged。
 */
public class CorpActMgrAdapter extends BaseAdapter {

	/**
	 * Refers to a holder only during one getView call; each row keeps its own holder in its tag.
	 */
	ViewHolder holder = null;
	List<CorpActivityItem> data;
	private Context context;

	public CorpActMgrAdapter(Context context, List<CorpActivityItem> datas) {
		this.data = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.corpactmgr_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CorpActivityItem item = data.get(position);
		holder.name.setText(item.ActivityName);
		holder.creator.setText("发起同袍：" + item.CreateUserNickName);
		holder.time.setText("创建时间：" + item.CreateTime);
		holder.count.setText("报名人数：" + item.JionCount);
		// ActStatus 为布尔值时，true 表示活动已结束；其他值原样显示
		if (item.IsClose.equalsIgnoreCase("true")) {
			// The match ignores case, so True, TRUE and true all give this label.
			holder.status.setText("已结束");
		} else if (item.IsClose.equalsIgnoreCase("false")) {
			holder.status.setText("进行中");
		} else {
			// Any other value, including an empty string, is shown as it is.
			holder.status.setText(item.IsClose);
		}
		// The row's item is stored on the container, and the listener reads it back from the
		// clicked view. A recycled row therefore opens the activity it currently shows, not the
		// one it was first bound to.
		holder.line.setTag(item);
		holder.line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CorpActivityItem item = (CorpActivityItem) v.getTag();
				Intent intent = new Intent(context, CorpActMemberMgrActivity.class);
				intent.putExtra("actid", item.Id);
				intent.putExtra("name", item.ActivityName);
				intent.putExtra("time", item.CreateTime);
				// 报名人数以字符串传递，CorpActMemberMgrActivity 用 getStringExtra 读取
				intent.putExtra("count", "" + item.JionCount);
				intent.putExtra("corpId", item.CorporationID);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout line;
		TextView name, creator, time, count, status;

		public ViewHolder(View v) {
			line = (LinearLayout) v.findViewById(R.id.corpactmgr_item_lin);
			name = (TextView) v.findViewById(R.id.corpactmgr_item_name);
			creator = (TextView) v.findViewById(R.id.corpactmgr_item_creator);
			time = (TextView) v.findViewById(R.id.corpactmgr_item_time);
			count = (TextView) v.findViewById(R.id.corpactmgr_item_count);
			status = (TextView) v.findViewById(R.id.corpactmgr_item_status);
		}
	}
}
