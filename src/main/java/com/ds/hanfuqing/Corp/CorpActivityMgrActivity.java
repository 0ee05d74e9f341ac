/*
 * Lists a corporation's activities in a paged pull-to-refresh list of 20 per request and opens the
 * publish screen for that corporation. The corporation id comes from the "corpId" intent extra; it
 * is sent with every page request and passed on to CorpPublishActivity. Pull-down clears the
 * shared list, resets currentPage to 1 and bumps loadRound before asking again, while pull-up asks
 * for the next page. Each answer is parsed into CorpActivityItem objects and appended to the list
 * the adapter draws, and a failed or unparsable answer steps the page number back.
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

import com.ds.adapter.Corp.CorpActMgrAdapter;
import com.ds.entity.CorpActivityItem;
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

public class CorpActivityMgrActivity extends AppCompatActivity {
    ImageView corp_actmgr_back, corp_actmgr_publis, corp_member_back;
    String corpId;
    HttpUtils httpUtils;
    int currentPage = 1;
    // Goes up with each pull-down, so an answer to a request sent before it is dropped.
    int loadRound = 0;
    CorpActMgrAdapter adapter;
    private PullToRefreshListView pullToRefreshm;
    /**
     * Shared with the adapter by reference; it is only cleared or appended to, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<CorpActivityItem> actList = new ArrayList<CorpActivityItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideMainStatusbar();
        setContentView(R.layout.activity_corp_activity_mgr);
        corpId = getIntent().getStringExtra("corpId");
        corp_actmgr_back = (ImageView) findViewById(R.id.corp_actmgr_back);
        corp_actmgr_publis = (ImageView) findViewById(R.id.corp_actmgr_publis);
        httpUtils = new HttpUtils();

        SetListener();
        ActivityHelp();
    }

    /**
     * 隐藏掉状态栏
     */
    private void HideMainStatusbar() {
        // setStatusBarColor needs API 21 (Lollipop); below that the status bar is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 设置 点击 监听器
     */
    private void SetListener() {
        corp_actmgr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        corp_actmgr_publis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The publish screen gets the same corpId; this list is not reloaded on return, so
                // a newly published activity appears only after a pull-down.
                Intent intent = new Intent(CorpActivityMgrActivity.this, CorpPublishActivity.class);
                intent.putExtra("corpId", corpId);
                startActivity(intent);
            }
        });
    }

    /**
     * 实例化 下拉刷新 列表
     */
    private void ActivityHelp() {
        getActivityTopic();
        pullToRefreshm = (PullToRefreshListView) findViewById(R.id.corp_activity_pull);
        // BOTH turns on pull-down (reload from page 1) and pull-up (next page).
        pullToRefreshm.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new CorpActMgrAdapter(CorpActivityMgrActivity.this, actList);
        pullToRefreshm.setAdapter(adapter);
        pullToRefreshm.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first means the list shows empty until page 1 answers; raising
                // loadRound makes any older page still in flight be ignored when it lands.
                actList.clear();
                currentPage = 1;
                loadRound++;
                getActivityTopic();
                // Hides the refresh indicator after about a second, whatever the state of the
                // request.
                new FinishRefresh().execute();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with pages 1 and 2 shown, currentPage becomes 3 and page 3 is
                // requested; its items are appended after the existing ones.
                currentPage = currentPage + 1;
                getActivityTopic();
                new FinishRefresh().execute();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A fixed one-second background wait followed by onRefreshComplete on the UI thread; it does
     * not wait for the HTTP answer.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pullToRefreshm.onRefreshComplete(); // Call onRefreshComplete when the list has been refreshed.
        }
    }

    // 获取社团活动列表
    public void getActivityTopic() {
        String jsonUrl = MainHttpUrls.Corp_ActMgrList;
        RequestParams params = new RequestParams();
        params.addBodyParameter("CorpId", corpId);
        // Page size is fixed at 20; the page number is read from currentPage when the request is
        // sent.
        params.addBodyParameter("rows", "20");
        params.addBodyParameter("page", currentPage + "");
        // Captured at send time and compared in onSuccess with the field's value when the answer
        // arrives.
        final int round = loadRound;

        httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // A page sent before the latest pull-down is dropped without touching the list or
                // currentPage.
                if (round != loadRound) return;
                try {
                    // Items go into a local list first and join actList only after the whole array
                    // has parsed, so an error partway leaves no half page.
                    List<CorpActivityItem> list = new ArrayList<CorpActivityItem>();
                    String json = info.result;
                    // Null and false values become strings, done before the body is parsed as a
                    // JSON array.
                    json = json.replaceAll(StaticData.jsonNull, "\"\"").replaceAll(StaticData.jsonFalse, "\"false\"");
                    // A body that is not a top-level JSON array throws JSONException and is
                    // handled like a failed request.
                    JSONArray jarray = new JSONArray(json);
                    for (int i = 0; i < jarray.length(); i++) {
                        CorpActivityItem item = new CorpActivityItem();
                        JSONObject obj = (JSONObject) jarray.get(i);
                        item.Id = obj.optString("ID");
                        item.ActivityName = obj.optString("ActivityName");
                        item.CreateUserNickName = obj.optString("CreateUserNickName");
                        // optInt gives 0 when JionCount is absent or not a number.
                        item.JionCount = obj.optInt("JionCount");
                        item.CreateTime = obj.optString("CreateTime");
                        // IsClose is filled from the ActStatus key, kept as its string form.
                        item.IsClose = obj.optString("ActStatus");
                        item.CorporationID = obj.optString("CorporationID");
                        list.add(item);
                    }
                    actList.addAll(list);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    currentPage--; // this page is asked for again on the next pull-up
                    Toast.makeText(CorpActivityMgrActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            // Example: a pull-up from page 2 sends page 3; if it fails, currentPage drops back to
            // 2, so the next pull-up sends 3 again.
            @Override
            public void onFailure(HttpException e, String s) {
                currentPage--; // this page is asked for again on the next pull-up
                Toast.makeText(CorpActivityMgrActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
