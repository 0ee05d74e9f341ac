/*
 * Shows one row per TongPaoList member, with a head image loaded by Glide, labelled nickname, zi
 * and hao lines, a profile text and a coloured role. Rows are recycled through a ViewHolder kept
 * in each row's tag. The caller's list is held directly, so addFirst and addLast change it, and
 * neither calls notifyDataSetChanged.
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
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ds.entity.TongPaoList;
import com.ds.hanfuqing.R;

import java.util.List;

public class CorpMainMemberAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Reassigned on every getView call, so it only holds the holder of the row being bound.
	 */
	ViewHolder holder = null;
	List<TongPaoList> data;
	private Context context;

	/**
	 * Inserting at index 0 moves every existing item's position up by one.
	 */
	public void addFirst(TongPaoList bean) {
		data.add(0, bean);
	}

	public void addLast(TongPaoList bean) {
		data.add(bean);
	}

	public CorpMainMemberAdapter(Context context, List<TongPaoList> datas) {
		this.data = datas;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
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
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no row is free for reuse, so one is inflated and its holder
		// stored in the tag; otherwise the stored holder is taken back.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.corpmain_member_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TongPaoList bean = data.get(position);
		
		// DiskCacheStrategy.NONE writes nothing to the disk cache, so a head image no longer in
		// memory is loaded again.
		RequestOptions options = new RequestOptions()
				.centerCrop()
				.priority(Priority.HIGH)
				.diskCacheStrategy(DiskCacheStrategy.NONE);

		Glide.with(context).load(bean.HeadImg)
				.apply(options).thumbnail(Glide.with(context).load(bean.HeadImg))
				.into(holder.img);
		holder.nickname.setText("同袍呢称：" + bean.NickName);
		holder.zi.setText("同袍雅字：" + bean.Zi);
		holder.hao.setText("同袍雅号：" + bean.Hao);
		holder.jianjie.setText(bean.jianjie);
		holder.role.setText(bean.CorpRole);
		// A recycled row may still carry a head's or manager's colour; start from the plain one.
		holder.role.setTextColor(holder.nickname.getTextColors());
		// CorpRole must be non-null or equals throws; roles other than these two keep the nickname
		// colour.
		if (bean.CorpRole.equals("社团社长")) {
			holder.role.setTextColor(0xfff4007a);
		}
		if (bean.CorpRole.equals("社团管理")) {
			holder.role.setTextColor(0xffe8fd00);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView nickname, zi, hao, jianjie, role;

		public ViewHolder(View v) {
			nickname = (TextView) v.findViewById(R.id.corpmember_nickname);
			zi = (TextView) v.findViewById(R.id.corpmember_zi);
			img = (ImageView) v.findViewById(R.id.corpMember_img);
			hao = (TextView) v.findViewById(R.id.corpmember_hao);
			role = (TextView) v.findViewById(R.id.corpmember_role);
			jianjie = (TextView) v.findViewById(R.id.corpmember_jianjie);

		}

	}
}
