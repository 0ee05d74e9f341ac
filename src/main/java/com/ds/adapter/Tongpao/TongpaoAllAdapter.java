/*
 * Lists all tongpao users with avatar, names, an intro and one follow button per row. The button's
 * label comes from each row's Relation, and a click picks the follow or cancel request from the
 * label shown. The click stores the url, user id, type and button in adapter fields and opens a
 * confirmation dialog. Its confirm button posts beFanId and the token, and on a "success" state it
 * updates Relation in the shared list, changes the button text and binds the rows again.
 */
package com.ds.adapter.Tongpao;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ds.entity.TongPaoList;
import com.ds.hanfuqing.R;
import com.ds.utils.MainHttpUrls;
import com.ds.utils.StaticData;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TongpaoAllAdapter extends BaseAdapter {

	ViewHolder holder = null;
	private LayoutInflater mInflater;
	List<TongPaoList> data;
	HttpUtils httpUtils;
	private Context context;
	/**
	 * url and UserId hold the last click's request address and target user until the dialog is
	 * confirmed.
	 */
	String url,UserId;
	/**
	 * The button last clicked; the confirm handler captures it to change its text after a
	 * successful reply.
	 */
	TextView txv;
	String type = "";
	/**
	 * Uses the caller's list directly, so Relation changes made on success are seen by its owner
	 * too.
	 */
	public TongpaoAllAdapter(Context context, List<TongPaoList> datas) {
		httpUtils = new HttpUtils(); 
		data = datas;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Changes the shared list without notifying, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void addFirst(TongPaoList bean) {
		data.add(0, bean);
	}

	public void addLast(TongPaoList bean) {
		data.add(bean);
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
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// Inflates only when no recycled view is given; otherwise the holder cached in the view's
		// tag is reused.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.fragment_tongpao_all, viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		TongPaoList tongpao = data.get(position);
		// The thumbnail request loads the same HeadImg URL, and into replaces any request still
		// pending on a recycled ImageView.
		Glide.with(context)
				.load(tongpao.HeadImg)
				.apply(StaticData.options)
				.thumbnail(Glide.with(context).load(tongpao.HeadImg))
				.into(holder.img);
		holder.nickname.setText("同袍呢称："+tongpao.NickName);
		holder.zi.setText("同袍雅字："+ tongpao.Zi);
		holder.hao.setText("同袍雅号："+ tongpao.Hao);
		holder.jianjie.setText(tongpao.jianjie);
		// The row's Id travels in the button's tag, so the click reads the user of the row as
		// bound now.
		holder.fan.setTag(tongpao.Id);
		// Relation must be non-null here. 互相关注 and 取消关注 (已关注) lead to the cancel request; every
		// other value leaves a label that leads to the follow request.
		if(tongpao.Relation.equals("互相关注")){
			holder.fan.setText("互相关注");
			holder.fan.setBackgroundResource(R.drawable.text_view_border_green);
		}else{
			holder.fan.setBackgroundResource(R.drawable.text_view_border);
			if(tongpao.Relation.equals("已关注")){
				holder.fan.setText("取消关注");
			}else{
				// a recycled row may still show another user's label
				holder.fan.setText("+关  注");
			}
		}
		
		holder.fan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tx = (TextView) v;
				txv = tx;
				UserId = (String) tx.getTag();
				String tips;
				// The request follows the trimmed label, not Relation. For example, "+关  注" leads
				// to focus with Tongpao_FanTP, and "互相关注" leads to "cacel" with
				// Tongpao_CacnelFanTP. The "cacel" string must match the check in the success
				// handler.
				if(tx.getText().toString().trim().equals("取消关注") || tx.getText().toString().trim().equals("互相关注")){
					url = MainHttpUrls.Tongpao_CacnelFanTP;
					tips = "确定放弃关注此同袍？";
					type = "cacel";
				}else{
					type = "focus";
					url = MainHttpUrls.Tongpao_FanTP;
					tips = "确定要关注此同袍吗？";
				}
				showNormalDialog(tips);
			}
		});
		return view;
	}

	private void showNormalDialog(String tips){
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setTitle("操作确认");
        normalDialog.setMessage(tips);
        normalDialog.setPositiveButton("确定",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// url, UserId, type and txv come from the last click, read when the user
                	// confirms and kept for this request's answer.
                	final String userId = UserId, doType = type;
                	final TextView tv = txv;
                	RequestParams params = new RequestParams();
						// The request body carries the target's id as beFanId and the global
						// StaticData.token.
						params.addBodyParameter("beFanId", userId);
						params.addBodyParameter("token", StaticData.token);
						httpUtils.send(HttpRequest.HttpMethod.POST,
								url, params,
								new RequestCallBack<String>() {
									@Override
									public void onLoading(long total, long current, boolean isUploading) {
										super.onLoading(total, current, isUploading);
									}
									@Override
									public void onSuccess(ResponseInfo<String> info) {
										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(info.result);
											if(jsonObject != null) {
												String message = jsonObject.optString("message");
												if (!message.equals("")) {
													Toast.makeText(context, message, Toast.LENGTH_LONG).show();
												}
												// On success the clicked button's text flips and the
												// row's Relation follows; the rows are bound again, as
												// the button may by now show another row.
												if (jsonObject.optString("state").equals("success")) {
													// Relation becomes "已关注" after a follow and "" after
													// a cancel. For example, a "互相关注" row that is
													// cancelled gets "", so the next bind shows "+关  注"
													// with the plain border.
													for (TongPaoList tp : data) if (tp.Id.equals(userId)) tp.Relation = doType.equals("focus") ? "已关注" : "";
													if(doType.equals("focus")){
														tv.setText("取消关注");
													}
													if(doType.equals("cacel")){
														tv.setText("+关  注");
													}
													notifyDataSetChanged();
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									@Override
									public void onStart() {
										super.onStart();
									}
									@Override
									public void onFailure(HttpException e, String s) {
										// A network failure only shows a generic toast, leaving
										// Relation and the button text unchanged.
										Toast.makeText(context, "获取数据失败", Toast.LENGTH_LONG).show();
									}
								});
                }
            });
        // The negative button does nothing beyond the dialog's own dismissal.
        normalDialog.setNegativeButton("关闭",
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
 
			    }
			});
        // 显示
        normalDialog.show();
    }
	
	/**
	 * Asks the list view to bind its rows again from the shared list.
	 */
	public void addAll(List<TongPaoList> list){
		notifyDataSetChanged();
	}

	/**
	 * Maps the row's child views once per inflated view. The follow button is the view with id
	 * corpmember_role.
	 */
	class ViewHolder {
		ImageView img;
		TextView zi,nickname,hao,fan,jianjie;
		public ViewHolder(View view) {
			nickname = (TextView) view.findViewById(R.id.corpmember_nickname);
			zi = (TextView) view.findViewById(R.id.corpmember_zi);
			img = (ImageView) view.findViewById(R.id.corpMember_img);
			hao = (TextView) view.findViewById(R.id.corpmember_hao);
			fan = (TextView) view.findViewById(R.id.corpmember_role);
			jianjie = (TextView) view.findViewById(R.id.corpmember_jianjie);
		}
	}
}
