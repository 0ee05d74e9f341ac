/*
 * Shows a pull-to-refresh list of a Corp's members, fetched from the server 20 rows per page.
 * onCreate stores corpId and the "myrole" extra, exposes the instance through the static
 * mebinstance beside the public refleshData, and then calls TongPaoHelp. TongPaoHelp loads page 1
 * and wires the list. Pulling down clears the list and starts again at page 1, and pulling up asks
 * for the next page. Replies are appended to memberList, which the adapter shares, so
 * notifyDataSetChanged is what makes new rows appear.
 */
package com.ds.hanfuqing.Corp;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ds.adapter.CorpMemberAdapter;
import com.ds.entity.TongPaoList;
import com.ds.hanfuqing.R;
import com.ds.utils.MainHttpUrls;
import com.ds.utils.StaticData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorpMemberActivity extends AppCompatActivity {
    String corpId="";
    /**
     * Running number stored as each member's Index. It keeps growing across pages and pull-downs.
     */
    int index=0;
    /**
     * Page number sent with each request, starting at 1.
     */
    int renCount=1;
    // Goes up with each pull-down, so an answer to a request sent before it is dropped.
    int loadRound=0;
    ImageView corp_member_back;
    private List<TongPaoList> memberList=new ArrayList<>();
    HttpUtils httpUtils;
    public static  CorpMemberActivity mebinstance;
    /**
     * Role string from the launching intent's "myrole" extra; it is public and not read inside
     * this class.
     */
    public String myRole="";
    /**
     *基础控件
     */
    private PullToRefreshListView pullToRefreshm;

    /**
     * 基本适配器对象
     */
    CorpMemberAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the layout is drawn under the transparent status bar.
        HideMainStatusbar();
        setContentView(R.layout.activity_corp_member);

        Intent intent=getIntent();
        corpId=intent.getStringExtra("corpId");
        myRole=intent.getStringExtra("myrole");
        mebinstance=this;
        corp_member_back=(ImageView)findViewById(R.id.corp_member_back);
        corp_member_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CorpMemberActivity.this.finish();
            }
        });
        httpUtils=new HttpUtils();

        TongPaoHelp();

    }
    /**
     * On Lollipop and later, lays content out behind the status bar and makes the bar transparent;
     * older versions keep the default bar.
     */
    private void HideMainStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
    /**
     * The first request is sent before the adapter exists. onSuccess calls
     * adapter.notifyDataSetChanged, so this relies on the reply arriving after the adapter is set
     * below.
     */
    private void TongPaoHelp(){
        //准备数据
        getMemberData();
        pullToRefreshm=(PullToRefreshListView)findViewById(R.id.corp_member_pull);
        // BOTH enables pull-down as well as pull-up.
        pullToRefreshm.setMode(PullToRefreshBase.Mode.BOTH);

        //实例化数据适配器
        adapter=new CorpMemberAdapter(this,memberList);
        pullToRefreshm.setAdapter(adapter);
        pullToRefreshm.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing the list and bumping loadRound before the new request makes a pending
                // page reply be ignored, so stale rows are not appended to the fresh list.
                memberList.clear();
                renCount=1;
                loadRound++;
                getMemberData();
                // The spinner is dismissed after a fixed one-second delay, not when the reply
                // arrives.
                new CorpMemberActivity.FinishRefresh().execute();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request is sent; an empty page adds no rows, but
                // the counter still moves on. A failed page steps it back.
                renCount++;
                getMemberData();
                new CorpMemberActivity.FinishRefresh().execute();
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Sleeps one second off the UI thread, then calls onRefreshComplete on the UI thread. An
     * interrupt only ends the wait early.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1 * 1000L);
            }
            catch (InterruptedException e) {
            }
            return null;
        }

        /**
         * 完成刷新
         */
        @Override
        protected void onPostExecute(Void result) {
            pullToRefreshm.onRefreshComplete();
        }
    }

    //自定义方法
    private void getMemberData(){
        String jsonUrl = MainHttpUrls.Corp_memberMgr;
        RequestParams params = new RequestParams();
        params.addBodyParameter("CorpId", corpId);
        params.addBodyParameter("token", StaticData.token);
        // rows is fixed at 20 and page is the current renCount. For example, the third pull-up
        // after a refresh sends page 4 if none failed.
        params.addBodyParameter("rows", "20");
        params.addBodyParameter("page", ""+renCount);
        // The round is captured at send time and compared again in onSuccess.
        final int round=loadRound;
        httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl,params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                if(round!=loadRound) return;
                try {
                    List<TongPaoList> nList=new ArrayList<>();
                    // Replaced before parsing, so {"zi":null} becomes {"zi":""} and optString
                    // yields "" instead of "null"; the same words inside string values stay.
                    String json=info.result.replaceAll(StaticData.jsonNull, "\"\"").replaceAll(StaticData.jsonFalse, "\"false\"");
                    // The reply must be a top-level JSON array; anything else ends up in the catch,
                    // is reported like a failed request and adds nothing.
                    JSONArray jarray = new JSONArray(json);
                    for (int i = 0; i < jarray.length(); i++) {
                        TongPaoList member=new TongPaoList();
                        JSONObject obj= (JSONObject) jarray.get(i);
                        member.Index=index;
                        member.Id=obj.optString("UserID");
                        member.NickName=obj.optString("NickName");
                        // HeadImage is a relative path joined onto StaticData.urlPre.
                        member.HeadImg=StaticData.urlPre+ obj.optString("HeadImage");
                        member.Zi=obj.optString("zi");
                        member.Hao=obj.optString("hao");
                        member.jianjie=obj.optString("jianjie");
                        member.CorpRole=obj.optString("CorpRole");

                        nList.add(member);
                        index++;
                    }
                    // Rows are appended only after the whole array parses, so a bad element adds
                    // none of that page.
                    memberList.addAll(nList);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    renCount--; // this page is asked for again on the next pull-up
                    Toast.makeText(CorpMemberActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                renCount--; // this page is asked for again on the next pull-up
                Toast.makeText(CorpMemberActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Redraws the list from memberList without fetching; it is public so code holding mebinstance
     * can trigger it.
     */
    public void refleshData(){
        adapter.notifyDataSetChanged();
    }
}
