/*
 * Shows the user's friend list, one row per Friend, with avatar, names, note, an unread-message
 * tip and a status badge. FriendStatus picks which of three button lines a row shows. Tapping the
 * head image opens TongpaoShowActivity, and 留言 opens ChatMainActivity after clearing that friend's
 * MsgCount. Delete, pass and refuse store their request in adapter fields and open a confirmation
 * dialog. Its confirm button posts FriendId and the token, and on a "success" state updateData
 * edits the shared list before notifyDataSetChanged binds the rows again.
 */
package com.ds.adapter.Tongpao;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ds.entity.Tongpao.Friend;
import com.ds.hanfuqing.Chat.ChatMainActivity;
import com.ds.hanfuqing.R;
import com.ds.hanfuqing.Tongpao.TongpaoShowActivity;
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

public class TongPaoFriendAdapter extends BaseAdapter {

	/**
	 * Reassigned on every getView call, so it only refers to the row being bound at that moment.
	 */
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	List<Friend> data;
	HttpUtils httpUtils;
	private Context context;
	/**
	 * url, userId and type are set by the last delete, pass or refuse click and read by the
	 * dialog's confirm button.
	 */
	String url;
	TextView txv;
	String userId;
	String type = "";
	/**
	 * Uses the caller's list directly, so the adapter and its owner share one list.
	 */
	public TongPaoFriendAdapter(Context context, List<Friend> datas) {
		httpUtils = new HttpUtils(); 
		data = datas;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Changes the shared list without notifying, so the caller must call notifyDataSetChanged for
	 * the new row to appear.
	 */
	public void addFirst(Friend bean) {
		data.add(0, bean);
	}

	public void addLast(Friend bean) {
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
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// Inflates only when no recycled view is given; otherwise the holder cached in the view's
		// tag is reused.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.fragment_tongpao_friend, viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Friend friend = data.get(position);
		// The thumbnail request loads the same HeadImg URL, and into replaces any request still
		// pending on a recycled ImageView.
		Glide.with(context)
				.load(friend.HeadImg)
				.apply(StaticData.options)
				.thumbnail(Glide.with(context).load(friend.HeadImg))
				.into(holder.img);
		holder.nickname.setText("同袍呢称："+friend.NickName);
		holder.zi.setText("同袍雅字："+ friend.Zi);
		holder.hao.setText("同袍雅号："+ friend.Hao);
		holder.remark.setText("留言信息："+friend.Remark);
		// The tags carry this row's user id, or the whole Friend for liuyan, so listeners read the
		// data of the row as bound now instead of a captured position.
		holder.relation.setTag(friend.UserID);
		holder.liuyan.setTag(friend);
		holder.delete.setTag(friend.UserID);
		holder.pass.setTag(friend.UserID);
		holder.refuse.setTag(friend.UserID);
		holder.friend_HeadImg_Lin.setTag(friend.UserID);
		// For example, MsgCount 3 shows " 3条消息 ". The GONE branch keeps a recycled row from
		// showing the previous friend's count.
		if(friend.MsgCount>0){
			holder.tip.setVisibility(View.VISIBLE);
			holder.tip.setText(" "+friend.MsgCount+"条消息 ");
		}else{
			holder.tip.setVisibility(View.GONE);
		}
		
		holder.friend_HeadImg_Lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout tx = (LinearLayout) v;
				String Id = (String) tx.getTag();
				Intent intent = new Intent(context, TongpaoShowActivity.class);
				intent.putExtra("UserId", Id);
				context.startActivity(intent);
			}
		});
		
		// Each branch sets all three button lines, so a recycled row keeps nothing of its earlier
		// status. Any value other than 1 or 2 falls into the refused branch.
		if (friend.FriendStatus == 1) {//1待确认，2同意，3拒绝
			holder.relation.setText("申请好友");
			holder.remark.setVisibility(View.VISIBLE);
			holder.relation.setBackgroundResource(R.drawable.text_view_border);
			holder.tongpaofriend_applyLine.setVisibility(View.VISIBLE);
			holder.tongpaofriend_friendLine.setVisibility(View.GONE);
			holder.tongpaofriend_refuseLine.setVisibility(View.GONE);
		}else if(friend.FriendStatus == 2){
			holder.relation.setText("互为好友");
			holder.remark.setVisibility(View.GONE);
			holder.relation.setBackgroundResource(R.drawable.text_view_border_green);
			holder.tongpaofriend_friendLine.setVisibility(View.VISIBLE);
			holder.tongpaofriend_applyLine.setVisibility(View.GONE);
			holder.tongpaofriend_refuseLine.setVisibility(View.GONE);
		}else{
			holder.relation.setText("已拒绝");
			holder.remark.setVisibility(View.VISIBLE);
			holder.relation.setBackgroundResource(R.drawable.text_view_border_gray);
			holder.tongpaofriend_refuseLine.setVisibility(View.VISIBLE);
			holder.tongpaofriend_friendLine.setVisibility(View.GONE);
			holder.tongpaofriend_applyLine.setVisibility(View.GONE);
		}
		
		// The click only records url, userId and type in adapter fields. The dialog's confirm
		// button reads them later, so it acts on the most recently clicked button, and keeps
		// them for that request's answer.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tx = (TextView) v;
				txv = tx;
				userId = (String) tx.getTag();
				url = MainHttpUrls.Tongpao_DeleteFriedn;
				String tips = "确定删除此同袍？";
				type = "delete";
				showNormalDialog(tips);
			}
		});
		holder.pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tx = (TextView) v;
				txv = tx;
				userId = (String) tx.getTag();
				url = MainHttpUrls.Tongpao_AppAccessFriend;
				String tips = "确定通过同袍的好友申请？";
				type = "pass";
				showNormalDialog(tips);
			}
		});
		holder.refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tx = (TextView) v;
				txv = tx;
				userId = (String) tx.getTag();
				url = MainHttpUrls.Tongpao_AppRefuseFriend;
				String tips = "确定拒绝同袍的好友申请？";
				type = "refuse";
				showNormalDialog(tips);
			}
		});
		
		holder.liuyan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tx = (TextView) v;
				Friend friend = (Friend) tx.getTag();
				String Id = friend.UserID;
				Intent intent = new Intent(context, ChatMainActivity.class);
				intent.putExtra("FromUserId", Id);
				intent.putExtra("NickName", friend.NickName);
				intent.putExtra("FromUserHeadImg", friend.HeadImg);
				// Clears the unread count in the shared list before the chat opens; the tip on
				// screen changes only when the row is next bound. The loop stops at the first
				// matching UserID.
				for(int i=0;i<data.size();i++){
					if(data.get(i).UserID.equals(Id)){
						data.get(i).MsgCount = 0;
						break;
					}
				}
				context.startActivity(intent);
			}
		});
		
		return view;
	}

	/**
	 * Builds a confirmation dialog with the given message. Only the positive button sends a
	 * request, to whatever url the last click stored.
	 */
	private void showNormalDialog(String tips){
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setTitle("操作确认");
        normalDialog.setMessage(tips);
        normalDialog.setPositiveButton("确定",

			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	final String friendId = userId, doType = type;
			    	RequestParams params = new RequestParams();
						// The request body carries the friend's id and the global
						// StaticData.token.
						params.addBodyParameter("FriendId", friendId);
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
											// optString returns "" for a missing key, so a toast
											// appears only when the server sends a non-empty
											// message. The list changes only when state is exactly
											// "success".
											if(jsonObject != null) {
												String message = jsonObject.optString("message");
												if (!message.equals("")) {
													Toast.makeText(context, message, Toast.LENGTH_LONG).show();
												}
												if (jsonObject.optString("state").equals("success")) {
													// The type captured at confirm time chooses the
													// updateData action. notifyDataSetChanged then binds
													// the rows again with the changed list.
													if(doType.equals("delete")){
														updateData(friendId,"delete");
													}
													if(doType.equals("pass")){
														updateData(friendId,"pass");
													}
													if(doType.equals("refuse")){
														updateData(friendId,"refuse");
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
										// A network failure only shows a generic toast and leaves
										// the list as it was.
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
	 * Finds rows by UserID: "delete" removes the row, "pass" sets FriendStatus to 2 and "refuse"
	 * sets it to 3. It does not notify, so the caller must call notifyDataSetChanged, as the
	 * confirm handler does.
	 */
	public void updateData(String userid,String type){
		for(int i=0;i<data.size();i++){
			if(data.get(i).UserID.equals(userid)){
				if(type.equals("delete")){
					data.remove(i);
				}
				if(type.equals("pass")){
					data.get(i).FriendStatus = 2;
				}
				if(type.equals("refuse")){
					data.get(i).FriendStatus = 3;
				}
			}
		}
	}
	
	/**
	 * Asks the list view to bind its rows again from the shared list.
	 */
	public void addAll(List<Friend> list){
		notifyDataSetChanged();
	}

	/**
	 * Maps the row's child views once per inflated view. The relation badge is the view with id
	 * corpmember_role.
	 */
	class ViewHolder {
		ImageView img;
		TextView zi;
		TextView nickname;
		TextView hao;
		TextView relation;//关系
		TextView remark;//留言
		TextView tip;//消息提示
		Button liuyan,delete,pass,refuse;
		LinearLayout tongpaofriend_applyLine,tongpaofriend_friendLine,tongpaofriend_refuseLine,friend_HeadImg_Lin;
		public ViewHolder(View view) {
			nickname = (TextView) view.findViewById(R.id.corpmember_nickname);
			tip = (TextView) view.findViewById(R.id.tongpaofriend_msgtip);
			zi = (TextView) view.findViewById(R.id.corpmember_zi);
			img = (ImageView) view.findViewById(R.id.corpMember_img);
			hao = (TextView) view.findViewById(R.id.corpmember_hao);
			relation = (TextView) view.findViewById(R.id.corpmember_role);
			remark = (TextView) view.findViewById(R.id.tongpaofriend_remark);
			tongpaofriend_applyLine = (LinearLayout) view.findViewById(R.id.tongpaofriend_applyLine);
			tongpaofriend_friendLine = (LinearLayout) view.findViewById(R.id.tongpaofriend_friendLine);
			tongpaofriend_refuseLine = (LinearLayout) view.findViewById(R.id.tongpaofriend_refuseLine);
			friend_HeadImg_Lin = (LinearLayout) view.findViewById(R.id.friend_HeadImg_Lin);
			liuyan = (Button) view.findViewById(R.id.tongpaofriend_liuyan);
			delete = (Button) view.findViewById(R.id.tongpaofriend_delete);
			pass = (Button) view.findViewById(R.id.tongpaofriend_pass);
			refuse = (Button) view.findViewById(R.id.tongpaofriend_refuse);
		}
	}
}
