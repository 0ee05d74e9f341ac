/*
 * Shows a list of corps, each with an image, name, admin, location, creation time, intro and
 * managers. Each row's views carry a TagNameAndId with the corp's Id and name, so click handlers
 * find their corp from the tapped view. Tapping the image frame or the right-hand layout opens
 * CorpMainActivity. Tapping the join text stores the corp Id in CorpID and asks for confirmation
 * before posting a follow request. CorpID is shared, so the confirmed request uses whichever corp
 * was tapped last.
 */
package com.ds.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ds.entity.CorpAll;
import com.ds.entity.TagNameAndId;
import com.ds.hanfuqing.CorpMainActivity;
import com.ds.hanfuqing.MainActivity;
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

public class CorpRefreshAdapter extends BaseAdapter {
    /**
     * Held by reference; the adapter reads this list but never changes it.
     */
    private List<CorpAll> dataRef;
    private AppCompatActivity activity;
    private Context context;
    /**
     * Id of the corp whose join text was tapped last; the follow request reads it when the dialog
     * is confirmed.
     */
    private String CorpID;
    HttpUtils httpUtils;

    public CorpRefreshAdapter(Context context, List<CorpAll> dataRef) {
        this.context=context;
        this.dataRef = dataRef;
        httpUtils=new HttpUtils();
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
        // The position doubles as the id, so ids shift when the list's order changes.
        return i;
    }
    /**
     * A single field reassigned by every getView call.
     */
    ViewHolder holder = null;
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows reuse the holder stored in the view's tag; all text and tags are rebound, so
        // nothing carries over from a recycled row.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_corp_all, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CorpAll corp=dataRef.get(i);
        Glide.with(context)
                .load(corp.corpImg)
                .apply(StaticData.options)
                .thumbnail(Glide.with(context).load(corp.corpImg))
                .into(holder.imgcorp);
        holder.corpName.setText(corp.corpName);
        holder.admin.setText(corp.corpAdmin);
        holder.location.setText(corp.corpLocation);
        holder.time.setText(corp.createTime);
        holder.jianjie.setText(corp.jianjie);
        holder.manger.setText( corp.corpManger);
        // A fresh tag per bind, shared by the three clickable views. Listeners recover the corp
        // from the tapped view rather than from the row position.
        TagNameAndId tai=new TagNameAndId();
        tai.Id=corp.Id;
        tai.Name=corp.corpName;
        holder.fl.setTag(tai);
        holder.corpjoin.setTag(tai);
        holder.LineCorpall.setTag(tai);
        holder.corpjoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast matches the view type of corpjoin; the tag supplies the corp Id.
                TextView tx=(TextView)v;
                TagNameAndId tai=(TagNameAndId)tx.getTag();
                CorpID=tai.Id;
                showNormalDialog();
            }
        });
        holder.fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout tx=(FrameLayout)v;
                TagNameAndId tai=(TagNameAndId)tx.getTag();
                // MainActivity.instance only supplies the package for the Intent, but it must be
                // non-null. The corp id and name go inside a Bundle stored under the extra "id",
                // so the receiver reads them as that bundle extra.
                Intent intent=new Intent(MainActivity.instance, CorpMainActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("corpid",tai.Id);
                bundle.putString("name",tai.Name);
                intent.putExtra("id",bundle);
                context.startActivity(intent);
            }
        });
        // Does the same as the frame's handler, so either part of the row opens the corp.
        holder.LineCorpall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout tx=(LinearLayout)v;
                TagNameAndId tai=(TagNameAndId)tx.getTag();
                Intent intent=new Intent(MainActivity.instance, CorpMainActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("corpid",tai.Id);
                bundle.putString("name",tai.Name);
                intent.putExtra("id",bundle);
                context.startActivity(intent);
            }
        });

        return view;
    }
    /**
     * Follow confirmation. It posts CorpID and token and shows the response's message when it is
     * non-empty; nothing local changes. The dialog is built on context, the screen showing the
     * list (a dialog of the stopped MainActivity would not show over My corps or Search); the
     * toasts use MainActivity.instance, so that instance must be live.
     */
    private void showNormalDialog()
    {

        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setTitle("关注社团确认");
        normalDialog.setMessage("同袍，确定成为此社团粉丝？");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                         // The follow request sends CorpID and the token as a POST.
                         String jsonUrl= MainHttpUrls.Corp_fan;
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("CorpID"  , CorpID);
                        params.addBodyParameter("token"  ,  StaticData.token);
                        httpUtils.send(HttpRequest.HttpMethod.POST,jsonUrl,params,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onLoading(long total, long current, boolean isUploading) {

                                        super.onLoading(total, current, isUploading);

                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {

                                        try {
                                            // A body that is not JSON is caught below and only
                                            // printed; the user gets no feedback.
                                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                                            if(jsonObject!=null){

                                                String message=jsonObject.optString("message");
                                                if(!message.equals("")){
                                                    Toast.makeText(MainActivity.instance,message,Toast.LENGTH_LONG).show();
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
                                        // On a network failure only a generic toast is shown.
                                        Toast.makeText(MainActivity.instance,"获取数据失败",Toast.LENGTH_LONG).show();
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
    public void addAll(List<CorpAll> list) {
        notifyDataSetChanged();
    }
    /**
     * Holds the row's views, found once per inflated row.
     */
    public  class ViewHolder {
        private FrameLayout fl;
        private ImageView imgcorp;
        private TextView corpjoin;
        private TextView corpName;
        private TextView admin;
        private TextView manger;
        private TextView location;
        private TextView time;
        private TextView jianjie;
        private LinearLayout LineCorpall;

        public ViewHolder(View view) {
            fl = (FrameLayout)view.findViewById(R.id.fram_corpall_lay);
            imgcorp =  (ImageView)view. findViewById(R.id.img_corp);
            corpjoin = (TextView) view.findViewById(R.id.txt_corpall_join);
            corpName = (TextView)view. findViewById(R.id.txt_corpall_name);
            admin = (TextView)view. findViewById(R.id.txt_corpall_admin);
            manger = (TextView)view. findViewById(R.id.txt_corpall_manger);
            location = (TextView)view. findViewById(R.id.txt_corpall_location);
            time = (TextView)view. findViewById(R.id.txt_corpall_time);
            jianjie = (TextView)view. findViewById(R.id.txt_corpall_jianjie);
            LineCorpall=(LinearLayout) view.findViewById(R.id.Line_corpall_right);
        }
    }
}
