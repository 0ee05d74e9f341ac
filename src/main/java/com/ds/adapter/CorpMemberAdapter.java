/*
 * Shows a corp's members as list rows and lets the viewer change their corp roles. Each row shows
 * an avatar, names and a role, plus one of three button panels chosen by the row's role and the
 * viewer's role. A button click stores an operation code, the member's Index and an endpoint in
 * shared fields, then opens a confirmation dialog. On confirm the dialog posts the member, token
 * and corp; on a "success" reply it edits the local list to match and calls
 * CorpMemberActivity.mebinstance.refleshData(). The constructor reads the viewer's role from
 * CorpMemberActivity.mebinstance, so that instance must be set before the adapter is built.
 */
package com.ds.adapter;

import android.content.Context;
import android.content.DialogInterface;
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
import com.ds.entity.TongPaoList;
import com.ds.hanfuqing.Corp.CorpMemberActivity;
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

public class CorpMemberAdapter extends BaseAdapter {

    /**
     * The viewer's role, read once at construction. It is only ever compared with "admin"; any
     * other value gets the reduced panels.
     */
    private String myrole="";
    /**
     * The Context rows are inflated and images loaded with; dialogs and toasts use it too, so it
     * must be able to host a dialog.
     */
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied: addFirst, addLast and the reply handlers change this list in
     * place.
     */
    List<TongPaoList> data;
    HttpUtils httpUtils;
    /**
     * Endpoint of the last clicked action. It is read when the dialog is confirmed, not when the
     * button is clicked.
     */
    String url = "";

    /**
     * Index of the member whose button was clicked last; it is matched against TongPaoList.Index,
     * not the row position.
     */
    int index = 0;
    /**
     * Operation code from the last click: 1 promote to manager, 2 delete, 3 hand over president, 4
     * cancel manager, 5 accept application, 6 reject application.
     */
    int opType = 1;
    /**
     * Member resolved from index at confirm time. If no entry matches, it keeps the member from an
     * earlier confirm, or this empty instance.
     */
    TongPaoList tongpao = new TongPaoList();
    /**
     * One field, reassigned on every getView call, so it only refers to the row currently being
     * bound.
     */
    ViewHolder holder = null;

    public CorpMemberAdapter(Context context, List<TongPaoList> data) {

        this.data = data;
        this.context = context;
        myrole = CorpMemberActivity.mebinstance.myRole;
        mInflater = LayoutInflater.from(context);
        httpUtils = new HttpUtils();
    }


    /**
     * Inserts at position 0 without notifying; the ListView shows the change only after
     * notifyDataSetChanged.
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.corpmember_manger_item, viewGroup, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final TongPaoList item = data.get(i);
        Glide.with(context)
                .load(item.HeadImg)
                .apply(StaticData.options)
                .thumbnail(Glide.with(context).load(item.HeadImg))
                .into(holder.img);

        // Each button carries the member's Index as its tag. The shared listener code can then
        // find the target member without knowing the row position, and rebinding a recycled row
        // overwrites the tag.
        holder.corpmember_btn_addmgr.setTag(item.Index);
        holder.corpmember_btn_remove.setTag(item.Index);
        holder.corpmember_btn_giveadmin.setTag(item.Index);
        holder.corpmember_btn_jiechu.setTag(item.Index);
        holder.corpmember_btn_pass.setTag(item.Index);
        holder.corpmember_btn_reject.setTag(item.Index);
        holder.nickname.setText("同袍呢称："+item.NickName);
        holder.zi.setText("同袍雅字："+item.Zi);
        holder.hao.setText("同袍雅号："+item.Hao);
        holder.role.setText(item.CorpRole);
        // The role string picks the panels. "社团社长" hides all of them. "社团管理" shows the manager
        // panel to an admin viewer only. "社团同袍" shows the member panel, and a non-admin also loses
        // the add-manager button. Any other role shows the application panel with pass and reject.
        if(item.CorpRole.equals("社团社长")){
            holder.corpmember_sheyuan_lin.setVisibility(View.GONE);
            holder.corpmember_guanli_lin.setVisibility(View.GONE);
            holder.corpmember_shenqing_lin.setVisibility(View.GONE);
            holder.role.setTextColor(0xFFF4007A);
        }
        else if(item.CorpRole.equals("社团管理")){
            if(this.myrole.equals("admin")){
                holder.corpmember_sheyuan_lin.setVisibility(View.GONE);
                holder.corpmember_guanli_lin.setVisibility(View.VISIBLE);
                holder.corpmember_shenqing_lin.setVisibility(View.GONE);
            }
            else{
                holder.corpmember_sheyuan_lin.setVisibility(View.GONE);
                holder.corpmember_guanli_lin.setVisibility(View.GONE);
                holder.corpmember_shenqing_lin.setVisibility(View.GONE);
            }
            holder.role.setTextColor(0xFFE8FD00);
        }
        else if(item.CorpRole.equals("社团同袍")){
            if(this.myrole.equals("admin")){
                holder.corpmember_sheyuan_lin.setVisibility(View.VISIBLE);
                holder.corpmember_guanli_lin.setVisibility(View.GONE);
                holder.corpmember_shenqing_lin.setVisibility(View.GONE);

            }
            else{
                holder.corpmember_sheyuan_lin.setVisibility(View.VISIBLE);
                holder.corpmember_btn_addmgr.setVisibility(View.GONE);
                holder.corpmember_guanli_lin.setVisibility(View.GONE);
                holder.corpmember_shenqing_lin.setVisibility(View.GONE);
            }
            // Copies the nickname's colours so a recycled row drops the pink or yellow set for
            // another role.
            holder.role.setTextColor(holder.nickname.getTextColors());
        }
        else{
            holder.corpmember_sheyuan_lin.setVisibility(View.GONE);
            holder.corpmember_guanli_lin.setVisibility(View.GONE);
            holder.corpmember_shenqing_lin.setVisibility(View.VISIBLE);
            holder.role.setTextColor(holder.nickname.getTextColors());
        }

        // A new listener is attached on every bind and replaces the previous one. All six
        // listeners write the same three shared fields.
        holder.corpmember_btn_addmgr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opType = 1;
                Button tx = (Button)v;
                // The tag is the Integer boxed from item.Index, and it is unboxed here by the
                // cast.
                index = (int)tx.getTag();
                url = MainHttpUrls.Corp_giveMgr;
                showNormalDialog("确定要提升此同袍为管理吗？");
            }
        });
        holder.corpmember_btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opType = 2;
                Button tx = (Button)v;
                index = (int)tx.getTag();
                url = MainHttpUrls.Corp_deletemeb;
                showNormalDialog("确定要删除此同袍吗？");
            }
        });
        holder.corpmember_btn_giveadmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opType = 3;
                Button tx = (Button)v;
                index = (int)tx.getTag();
                url = MainHttpUrls.Corp_giveAdmin;
                showNormalDialog("确定要把社长移交给此同袍吗？");
            }
        });
        holder.corpmember_btn_jiechu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opType = 4;
                Button tx = (Button)v;
                index = (int)tx.getTag();
                url = MainHttpUrls.Corp_cancelMgr;
                showNormalDialog("取消此同袍的管理身份吗？");
            }
        });
        holder.corpmember_btn_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opType = 5;
                Button tx = (Button)v;
                index = (int)tx.getTag();
                url = MainHttpUrls.Corp_accessApply;
                showNormalDialog("同过此同袍的入团申请吗？");
            }
        });
        holder.corpmember_btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opType = 6;
                Button tx = (Button)v;
                index = (int)tx.getTag();
                url = MainHttpUrls.Corp_refuseApplyr;
                showNormalDialog("拒绝此同袍的入团申请吗？");
            }
        });




        return v;
    }
    /**
     * Builds and shows a confirmation dialog with the given text. The close button does nothing,
     * so only the positive button sends a request. It reads url and the shared member fields when
     * it is pressed.
     */
    private void showNormalDialog(String tips)
    {

        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setTitle("操作确认");
        normalDialog.setMessage(tips);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This operation's type and target, kept for its reply: another row's
                        // button may set the shared fields before it arrives.
                        final int opType = CorpMemberAdapter.this.opType, index = CorpMemberAdapter.this.index;
                        // Linear scan by Index; if several entries share an Index, the last one
                        // wins.
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).Index == index) {
                                tongpao=data.get(i);
                            }
                        }


                        RequestParams params = new RequestParams();
                        // The server gets the member's Id, not the Index used for matching on the
                        // client.
                        params.addBodyParameter("UserID"  , tongpao.Id);
                        params.addBodyParameter("token"  ,  StaticData.token);
                        params.addBodyParameter("CorpID"   ,  StaticData.corpID);
                        // url is read here, at confirm time, from whichever button was clicked
                        // last.
                        httpUtils.send(HttpRequest.HttpMethod.POST,url,params,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onLoading(long total, long current, boolean isUploading) {

                                        super.onLoading(total, current, isUploading);

                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {

                                        try {
                                            // A body that is not JSON throws JSONException. It is
                                            // caught below and only printed, so the user sees no
                                            // toast.
                                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                                            if(jsonObject!=null){

                                                // optString yields "" for a missing key, so a toast
                                                // appears only when the server sent a message.
                                                String message=jsonObject.optString("message");
                                                if(!message.equals("")){
                                                    Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                                                }
                                                String state = jsonObject.optString("state");
                                                // Only the state "success" changes local data. Any
                                                // other state just shows the message, if there is
                                                // one.
                                                if(state.equals("success")){
                                                    if (opType == 1) {
                                                        for (int i = 0; i < data.size(); i++) {
                                                            if (data.get(i).Index == index) {
                                                                data.get(i).CorpRole = "社团管理";
                                                            }
                                                        }
                                                    } else if (opType == 2) {
                                                        // Deleting a member drops the matching entry from
                                                        // the list.
                                                        for (int i = 0; i < data.size(); i++) {
                                                            if (data.get(i).Index == index) {
                                                                data.remove(i);
                                                            }
                                                        }
                                                    }
                                                    else if (opType == 3) {
                                                        // A handover touches two entries in one pass: the
                                                        // target becomes "社团社长", and the entry whose Id
                                                        // equals StaticData.MyId becomes "社团管理". Example:
                                                        // target Index 5 and own entry Id = MyId give a new
                                                        // president at Index 5 and a manager in your own
                                                        // row.
                                                        for (int i = 0; i < data.size(); i++) {
                                                            if (data.get(i).Index == index) {
                                                                data.get(i).CorpRole = "社团社长";
                                                            }
                                                            if (data.get(i).Id.equals(StaticData.MyId)) {
                                                                data.get(i).CorpRole = "社团管理";

                                                            }
                                                        }

                                                    }
                                                    else if (opType == 4) {
                                                        // Cancelling a manager sets the role back to "社团同袍".
                                                        for (int i = 0; i < data.size(); i++) {
                                                            if (data.get(i).Index == index) {
                                                                data.get(i).CorpRole = "社团同袍";
                                                            }
                                                        }

                                                    }
                                                    else if (opType == 5) {
                                                        // An accepted applicant becomes "社团同袍". On the next
                                                        // bind that row switches from the application panel
                                                        // to the member panel.
                                                        for (int i = 0; i < data.size(); i++) {
                                                            if (data.get(i).Index == index) {
                                                                data.get(i).CorpRole = "社团同袍";
                                                            }
                                                        }

                                                    }
                                                    else if (opType == 6) {
                                                        // A rejected applicant is dropped from the list.
                                                        for (int i = 0; i < data.size(); i++) {
                                                            if (data.get(i).Index == index) {
                                                                data.remove(i);
                                                            }
                                                        }

                                                    }

                                                    // Called only after a successful operation;
                                                    // redrawing is left to the activity.
                                                    CorpMemberActivity.mebinstance.refleshData();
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
                                        // On a network failure the list stays as it was and a
                                        // generic failure toast is shown.
                                        Toast.makeText(context,"获取数据失败",Toast.LENGTH_LONG).show();
                                    }



                                });

                    }
                });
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
     * Caches the row's views once per inflation so rebinding skips findViewById.
     */
    class ViewHolder {
        ImageView img;
        TextView nickname;
        TextView zi;
        TextView hao;
        TextView role;

        LinearLayout corpmember_sheyuan_lin;
        LinearLayout corpmember_guanli_lin;
        LinearLayout corpmember_shenqing_lin;

        Button corpmember_btn_addmgr;
        Button corpmember_btn_remove;
        Button corpmember_btn_giveadmin;
        Button corpmember_btn_jiechu;
        Button corpmember_btn_pass;
        Button corpmember_btn_reject;

        public ViewHolder(View v) {
            nickname = (TextView) v.findViewById(R.id.corpmember_nickname);
            zi = (TextView) v.findViewById(R.id.corpmember_zi);
            img=(ImageView) v.findViewById(R.id.corpMember_img);
            hao = (TextView) v.findViewById(R.id.corpmember_hao);
            role = (TextView) v.findViewById(R.id.corpmember_role);
            corpmember_sheyuan_lin = (LinearLayout)v.findViewById(R.id.corpmember_sheyuan_lin);
            corpmember_guanli_lin = (LinearLayout)v.findViewById(R.id.corpmember_guanli_lin);
            corpmember_shenqing_lin =(LinearLayout)v.findViewById(R.id.corpmember_shenqing_lin);
            corpmember_btn_addmgr = (Button)v.findViewById(R.id.corpmember_btn_addmgr);
            corpmember_btn_remove=(Button)v.findViewById(R.id.corpmember_btn_remove);
            corpmember_btn_giveadmin=(Button)v.findViewById(R.id.corpmember_btn_giveadmin);
            corpmember_btn_jiechu=(Button)v.findViewById(R.id.corpmember_btn_jiechu);
            corpmember_btn_pass=(Button)v.findViewById(R.id.corpmember_btn_pass);
            corpmember_btn_reject=(Button)v.findViewById(R.id.corpmember_btn_reject);

        }
    }
}
