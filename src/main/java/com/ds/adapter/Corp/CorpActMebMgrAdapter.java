/*
 * Lists the sign-ups of a corp activity and lets an organiser delete a sign-up or flip its payment
 * state, each through an xUtils POST. getView fills a recycled row from an ActMember and tags the
 * row's views so the click handlers can find its data. A pay click records that row in shared
 * fields (member, curButton, curHolder, curStatuTxv) and opens a confirm dialog. The dialog's
 * confirm button then calls DoOperationOK or DoOperationNO, which read those fields. Replies are
 * parsed as JSON with "state" and "message" keys, and only "success" changes the list or a row.
 */
package com.ds.adapter.Corp;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ds.entity.Corp.ActMember;
import com.ds.hanfuqing.R;
import com.ds.utils.MainHttpUrls;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CorpActMebMgrAdapter extends BaseAdapter {


    /**
     * Member chosen by the most recent pay click, and null until one happens. showNormalDialog and
     * both DoOperation methods read it, so they need a pay click first.
     */
    ActMember member;
    /**
     * One holder shared by all getView calls and reassigned on each one, so it only stands for the
     * row being bound right now.
     */
    ViewHolder holder = null;
    HttpUtils httpUtils = new HttpUtils();
    /**
     * The caller's own list, not a copy. addFirst, addLast and a successful delete change it in
     * place.
     */
    List<ActMember> data;
    private LayoutInflater mInflater;
    private Context context;

    public CorpActMebMgrAdapter(Context context, List<ActMember> datas) {
        this.data = datas;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Neither add method calls notifyDataSetChanged, so the caller must do so before the list
     * shows the new item.
     */
    public void addFirst(ActMember bean) {
        data.add(0, bean);
    }

    public void addLast(ActMember bean) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A null view is inflated once and tagged with a new ViewHolder, and a recycled view
        // reuses its holder. Every field below must therefore be set on each call, or the previous
        // row's values would show.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.corpactmember_mgr_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ActMember item = data.get(i);
        // DiskCacheStrategy.ALL keeps both the original and the transformed avatar on disk, and
        // HIGH priority puts these loads ahead of lower-priority requests.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL);


        // The thumbnail is a second request for the same URL without the options, so something
        // appears while the cropped full request loads.
        Glide.with(context)
                .load(item.HeadImg)//正常加载原图
                .apply(options)
                .thumbnail(Glide.with(context)
                        .load(item.HeadImg))//加载缩略图
                .into(holder.img);


        holder.role.setText(item.CorpRole);
        holder.nickname.setText("同袍：" + item.NickName);
        holder.phone.setText("电话：" + item.Phone);
        holder.qqwx.setText("QQ/WX：" + item.QQWX);
        holder.clothes.setText("形制：" + item.ClothesStyle);
        holder.count.setText("人数：" + item.JionCount);
        holder.ispay.setText("支付：" + item.IsPay);
        // Three tags tie the row to its data: ispay holds the ActMember, btn_pay the ViewHolder
        // and btn_delete the member ID. The pay listener walks button, then holder, then ispay,
        // then member, so all three must be set on every bind.
        holder.ispay.setTag(item);

        holder.btn_pay.setText(item.IsPay);
        holder.btn_pay.setTag(holder);
        holder.btn_delete.setTag(item.ID);

        // Only the exact text "已支付" counts as paid, and any other value gets the green style.
        // IsPay must be non-null here. The button is enabled either way, so payment can be flipped
        // in both directions.
        if (item.IsPay.equals("已支付")) {
            holder.btn_pay.setBackgroundResource(R.drawable.buttongrayshape);
            holder.btn_pay.setEnabled(true);
        } else {
            holder.btn_pay.setBackgroundResource(R.drawable.buttongreenshape);
            holder.btn_pay.setEnabled(true);
        }
        holder.time.setTag(item.CreateTime);


        //0、调整支付
        holder.btn_pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // These fields are read later by the dialog and when DoOperation sends. They always
                // refer to the row whose pay button was clicked most recently.
                curButton = (Button) v;
                curHolder = (ViewHolder) curButton.getTag();
                curStatuTxv = curHolder.ispay;

                member = (ActMember) curStatuTxv.getTag();
                // The dialog asks for the opposite of the current state, and nothing is sent until
                // its confirm button is pressed.
                if (member.IsPay.equals("已支付")) {
                    showNormalDialog("支付状态修改确认", "确定要把此同袍改为未支付？");
                } else {
                    showNormalDialog("支付状态修改确认", "确定要把此同袍改为已支付？");
                }


            }
        });


        //1、删除同袍
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Posts the member ID as sigId. Success shows the server message and removes the row,
                // and failure shows a fixed toast.
                final String ID = ((Button) v).getTag().toString();

                String url = MainHttpUrls.Corp_actdeleteMeb;
                RequestParams param = new RequestParams();
                param.addBodyParameter("sigId", ID);


                // The listener captured ID, so the reply removes the row by ID rather than by
                // position i, which may show another member by the time the reply arrives.
                httpUtils.send(HttpRequest.HttpMethod.POST, url, param, new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        try {
                            //解析http信息
                            JSONObject jsonObject = new JSONObject(info.result);

                            if (jsonObject != null) {
                                String message = jsonObject.optString("message");

                                // A successful delete takes the sign-up off the list.
                                if (jsonObject.optString("state").equals("success")) {
                                    // Removes only the first entry with a matching ID. If that
                                    // entry is already gone, nothing is removed but the view is
                                    // still refreshed.
                                    for (int k = 0; k < data.size(); k++) if (data.get(k).ID.equals(ID)) { data.remove(k); break; }
                                    notifyDataSetChanged();
                                }

                                // The server message is toasted whether or not the state was
                                // "success". A missing key gives "" from optString, so nothing is
                                // shown.
                                if (!message.equals("")) {
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (JSONException e) {
                            // A reply that isn't valid JSON only logs the stack trace: no toast
                            // appears and the list is unchanged.
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(context, "获取数据失败", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });


        return view;
    }




     /**
      * Views of the row whose pay button was clicked last, null before the first click. The
      * DoOperation methods copy them into locals before sending.
      */
     Button curButton ;
     TextView  curStatuTxv ;

     ViewHolder  curHolder =null ;

    //2、设置已支付
    public void DoOperationOK(){
        // Sends sigId with pay=yes. The dialog calls this only when the member isn't marked paid,
        // and member must already have been set by a pay click.
        String url = MainHttpUrls.Corp_actsetpay;
        String ID = member.ID;
        // The clicked row's member and views, kept for the reply: the shared fields may point to
        // another row by then.
        final ActMember m = member;
        final Button button = curButton;
        final TextView statuTxv = curStatuTxv;
        RequestParams param = new RequestParams();
        param.addBodyParameter("sigId", ID);
        param.addBodyParameter("pay", "yes");


        httpUtils.send(HttpRequest.HttpMethod.POST, url, param, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);

            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    //解析http信息
                    JSONObject jsonObject = new JSONObject(info.result);

                    if (jsonObject != null) {
                        String message = jsonObject.optString("message");

                        // On success, updates the model and, while they still show that member, the
                        // views captured at click time, so the row shows the new state without a
                        // full refresh.
                        if (jsonObject.optString("state").equals("success")) {
                            // The model changes even if the captured views now show someone else,
                            // so the next getView for this member shows the paid state.
                            m.IsPay = "已支付";
                            // Reference check: getView re-tags ispay with whichever member the
                            // recycled view now shows. For example, if pay is clicked on member A
                            // and the view is later rebound to B, the tag is B, the test fails and
                            // only A.IsPay changes.
                            if (statuTxv.getTag() == m) {
                                button.setBackgroundResource(R.drawable.buttongrayshape);
                                button.setText("已支付");
                                statuTxv.setText("支付：已支付");
                            }
                        }


                        if (!message.equals("")) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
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
                Toast.makeText(context, "获取数据失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    //3、设置未支付
    public void DoOperationNO(){
        // Mirror of DoOperationOK: it posts pay=no and, on success, marks the member "未支付" with
        // the green button style.
        String url = MainHttpUrls.Corp_actsetpay;
        String ID = member.ID;
        // The clicked row's member and views, kept for the reply: the shared fields may point to
        // another row by then.
        final ActMember m = member;
        final Button button = curButton;
        final TextView statuTxv = curStatuTxv;
        RequestParams param = new RequestParams();
        param.addBodyParameter("sigId", ID);
        param.addBodyParameter("pay", "no");


        httpUtils.send(HttpRequest.HttpMethod.POST, url, param, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);

            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    //解析http信息
                    JSONObject jsonObject = new JSONObject(info.result);

                    if (jsonObject != null) {
                        String message = jsonObject.optString("message");

                        if (jsonObject.optString("state").equals("success")) {
                            m.IsPay = "未支付";
                            if (statuTxv.getTag() == m) {
                                button.setBackgroundResource(R.drawable.buttongreenshape);
                                button.setText("未支付");
                                statuTxv.setText("支付：未支付");
                            }
                        }

                        if (!message.equals("")) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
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
                Toast.makeText(context, "获取数据失败", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * "关闭" only dismisses the dialog. "确定" reads member when it is pressed, not when the dialog
     * was opened.
     */
    private void showNormalDialog(String title, String message) {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(context);
        normalDialog.setTitle(title);
        normalDialog.setMessage(message);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A paid member is sent pay=no and any other pay=yes. For example, IsPay
                        // "已支付" leads to DoOperationNO, and the row ends up showing "未支付".
                        if (member.IsPay.equals("已支付"))
                            DoOperationNO();
                        else
                            DoOperationOK();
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
     * Holds a row's child views, found once when the row is inflated so later binds skip the
     * layout search.
     */
    class ViewHolder {

          ImageView  img;
          TextView role;
          TextView nickname;
          TextView phone;
          TextView qqwx;
          TextView count;
          TextView clothes;
          TextView ispay;
          TextView time;
          Button btn_pay;
          Button btn_delete;



        public ViewHolder(View view) {
            img=(ImageView) view.findViewById(R.id.corpactmeb_img);
            role=(TextView) view.findViewById(R.id.corpactmeb_role);
            nickname=(TextView) view.findViewById(R.id.corpactmeb_nickname);
            phone=(TextView) view.findViewById(R.id.corpactmeb_phone);
            qqwx=(TextView) view.findViewById(R.id.corpactmeb_qqwx);
            clothes=(TextView) view.findViewById(R.id.corpactmeb_clothes);
            count=(TextView) view.findViewById(R.id.corpactmeb_count);
            ispay=(TextView) view.findViewById(R.id.corpactmeb_ispay);
            time=(TextView) view.findViewById(R.id.corpactmeb_time);
            btn_pay=(Button)view.findViewById(R.id.corpactmeb_btn_pay);
            btn_delete=(Button) view.findViewById(R.id.corpactmeb_btn_delete);


        }
    }
}
