/*
 * Shows the corps that belong to the signed-in user in a pull-to-refresh list. onCreate lays out
 * the screen and creates the HttpUtils client, then CorpHelp. CorpHelp sends one POST carrying
 * StaticData.token and wires the shared CorpList into a CorpRefreshAdapter. When the answer
 * arrives, its JSON array is turned into CorpAll entries, appended to CorpList, and the adapter is
 * told to redraw. Pulling the list either way sends no request: FinishRefresh only ends the
 * spinner after one second.
 */
package com.ds.hanfuqing.Corp;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ds.adapter.CorpRefreshAdapter;
import com.ds.entity.CorpAll;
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

/**********
 * 当前用户的社团列表，用 token 向服务器请求。
 * ***************************************************/
public class CorpMyListActivity extends AppCompatActivity {


    /**
     * Owned by the activity and shared with the adapter by reference. GetCorpData only appends to
     * it, and nothing here clears it.
     */
    private List<CorpAll> CorpList = new ArrayList<>();

    CorpRefreshAdapter adapter;

    HttpUtils httpUtils;

    ImageView corp_myList_back;


    private PullToRefreshListView pullToRefresh;//listview 下拉刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_my_list);
        HideMainStatusbar();
        // Must exist before CorpHelp runs, because CorpHelp's first step sends the request through
        // this client.
        httpUtils = new HttpUtils();


        CorpHelp();

        corp_myList_back = (ImageView) findViewById(R.id.corp_myList_back);
        corp_myList_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CorpMyListActivity.this.finish();
            }
        });

    }


    private void CorpHelp()
    {
        // The request is asynchronous, and its callback uses adapter. The adapter is created a few
        // lines below in this same call, before the answer can be handled.
        GetCorpData();//得到社团列表
        pullToRefresh = (PullToRefreshListView) findViewById(R.id.corp_mylist);
        //设置刷新模式：上拉和下拉
        pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new CorpRefreshAdapter(this, CorpList);
        pullToRefresh.setAdapter(adapter);
        //刷新时通过异步任务延时结束刷新状态
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions only schedule the one-second spinner stop and redraw the
                // list from what CorpList already holds.
                new FinishRefresh().execute();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                new FinishRefresh().execute();
                adapter.notifyDataSetChanged();
            }
        });

    }


    //获取我的社团列表

    private void GetCorpData()
    {
        // The form field "token" identifies the user, and the body of the answer is parsed as a
        // JSON array of corp objects.
        String url = MainHttpUrls.Corp_my;
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", StaticData.token);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {

                    // StaticData.jsonNull is used as a regular expression, and every match becomes
                    // an empty JSON string before parsing.
                    String json = responseInfo.result.replaceAll(StaticData.jsonNull, "\"\"");
                    JSONArray jarray = new JSONArray(json);

                    for (int i = 0; i < jarray.length(); i++)
                    {
                        CorpAll corp = new CorpAll();
                        JSONObject obj = (JSONObject) jarray.get(i);

                        // optString yields "" for a missing key. corpImg always gets
                        // StaticData.urlPre in front, so a corp with no image still ends up as
                        // just the prefix.
                        corp.Id = obj.optString("Id");
                        corp.corpImg = StaticData.urlPre+obj.optString("corpImg");
                        corp.createTime = obj.optString("createTime");
                        corp.corpLocation = obj.optString("corpLocation");
                        corp.corpName = obj.optString("corpName");
                        corp.jianjie = obj.optString("jianjie");
                        corp.corpAdmin = obj.optString("corpAdmin");
                        corp.corpAdminID = obj.optString("corpAdminID");
                        corp.corpManger = obj.optString("corpManger");


                        CorpList.add(corp);

                    }

                    // The adapter is notified once after the whole array is read, not once per
                    // entry.
                    adapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    // If parsing fails partway, corps already appended stay in CorpList, but the
                    // adapter is not notified of them here.
                    e.printStackTrace();
                    Toast.makeText(CorpMyListActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure leaves the list as it was and only shows a toast.
                Toast.makeText(CorpMyListActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
            }



        });


    }



    private void InitViewPage()
    {
    }


    private void HideMainStatusbar()
    {
        // setStatusBarColor needs API 21. On older versions the status bar is left alone, and on
        // newer ones the layout draws behind a transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

    }

    //延时一秒后结束刷新状态
    private class FinishRefresh extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Waits one second off the UI thread. An interruption just ends the wait early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        /**
         * Runs on the UI thread, which is where the refresh view's state may be changed.
         */
        @Override
        protected void onPostExecute(Void result) {

            //手动完成刷新
            pullToRefresh.onRefreshComplete();
        }
    }

}
