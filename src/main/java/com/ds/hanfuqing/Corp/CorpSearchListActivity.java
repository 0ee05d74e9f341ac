/*
 * Searches corps by name in pages of 10 and shows the results in a pull-to-refresh list. The
 * search button clears CorpList, resets currentPage to 1, raises loadRound and calls GetCorpData.
 * Pulling up moves currentPage to the next page and fetches it, while pulling down only ends the
 * spinner. GetCorpData posts the name and page and appends the parsed results to CorpList. It
 * drops any success that arrives after a newer search has started, and steps currentPage back when
 * nothing was loaded.
 */
package com.ds.hanfuqing.Corp;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**************
 * 通过名称搜索社团列表，上拉加载下一页。
 ***********************************************/
public class CorpSearchListActivity extends AppCompatActivity {



    ImageView corp_SearchList_back;
    private PullToRefreshListView pullToRefresh;//listview 下拉刷新

    EditText corpsearch_edit_name;
    Button corpsearch_btn;


    /**
     * Shared with the adapter by reference. Only the search button clears it, and each loaded page
     * is appended to the end.
     */
    private List<CorpAll> CorpList = new ArrayList<>();

    CorpRefreshAdapter adapter;

    HttpUtils httpUtils;

    /**
     * The page the last request asked for. It may stay wrong after a stale failure, since the
     * failure path does not check loadRound.
     */
    int currentPage = 1;
    // Goes up with each new search, so an answer to a request sent before it is dropped.
    int loadRound = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideMainStatusbar();
        setContentView(R.layout.activity_corp_search_list);

        httpUtils = new HttpUtils();

        corpsearch_edit_name = (EditText) findViewById(R.id.corpsearch_edit_name);
        corpsearch_btn = (Button) findViewById(R.id.corpsearch_btn);

        corp_SearchList_back = (ImageView) findViewById(R.id.corp_SearchList_back) ;

        corpsearch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is cleared and redrawn before the new request, so results of the old
                // search vanish at once.
                CorpList.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                loadRound++;
                // If the name field is empty, GetCorpData steps currentPage from 1 back to 0. The
                // next pull-up then asks for page 1 again.
                GetCorpData();

            }
        });


        corp_SearchList_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CorpSearchListActivity.this.finish();
            }
        });

        CorpHelp();
    }

    private void HideMainStatusbar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

    }


    private void CorpHelp()
    {

        pullToRefresh = (PullToRefreshListView) findViewById(R.id.corp_searchlist);
        //设置刷新模式：上拉和下拉
        pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new CorpRefreshAdapter(this, CorpList);
        pullToRefresh.setAdapter(adapter);
        //上拉时加载下一页
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down sends no request. It stops the spinner after one second and redraws
                // the current list.
                new FinishRefresh().execute();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Move to the next page before the request, so page n+1 is fetched. A request
                // not sent, failed or unreadable steps it back again.
                currentPage++;
                GetCorpData();//得到社团列表

                // The spinner stops after one second, whether or not the page has arrived by then.
                new FinishRefresh().execute();
                adapter.notifyDataSetChanged();
            }
        });

    }


    //按名称搜索社团

    private void GetCorpData()
    {

        // Checks the trimmed name, so a name of only spaces sends nothing.
        if(corpsearch_edit_name.getText().toString().trim().length() < 1)
        {
            Toast.makeText(CorpSearchListActivity.this, "请输入社团名称", Toast.LENGTH_SHORT).show();
            // Undoes the page step made by the caller. For example, a pull-up that moved the page
            // from 2 to 3 puts it back to 2.
            currentPage--;
        }
        else
        {

            String url = MainHttpUrls.Corp_all;
            RequestParams params = new RequestParams();
            params.addBodyParameter("search", corpsearch_edit_name.getText().toString().trim());
            // Every request asks for 10 rows, and currentPage says which block of 10 to return.
            params.addBodyParameter("rows", "10");

            params.addBodyParameter("page",""+currentPage);
            // Records which search this request belongs to, so the callback can tell whether a
            // newer search has started since.
            final int round = loadRound;
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // A success from an older search is ignored entirely, so its rows never mix
                    // into the newer results.
                    if (round != loadRound) return;


                    try {

                        String json = responseInfo.result.replaceAll(StaticData.jsonNull, "\"\"");
                        // Rows are gathered in a local list first, so a parse error partway leaves
                        // CorpList unchanged.
                        List<CorpAll> list = new ArrayList<>();


                        JSONArray jarray = new JSONArray(json);

                        for (int i = 0; i < jarray.length(); i++)
                        {
                            CorpAll corp = new CorpAll();
                            JSONObject obj = (JSONObject) jarray.get(i);

                            corp.Id = obj.optString("Id");
                            corp.corpImg = StaticData.urlPre+obj.optString("corpImg");
                            corp.createTime = obj.optString("createTime");
                            corp.corpLocation = obj.optString("corpLocation");
                            corp.corpName = obj.optString("corpName");
                            corp.jianjie = obj.optString("jianjie");
                            corp.corpAdmin = obj.optString("corpAdmin");
                            corp.corpAdminID = obj.optString("corpAdminID");
                            corp.corpManger = obj.optString("corpManger");


                            list.add(corp);

                        }


                        // Appends the page after those already shown, so page 2 follows page 1 in
                        // the list.
                        CorpList.addAll(list);

                        adapter.notifyDataSetChanged();


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unreadable page is treated like a failed one, and the page number
                        // steps back so the same page is asked for again.
                        currentPage--;
                        Toast.makeText(CorpSearchListActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                    }


                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed request steps the page number back, so the next pull-up retries the
                    // same page.
                    currentPage--;
                    Toast.makeText(CorpSearchListActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                }



            });


        }

    }


    //延时一秒后结束刷新状态
    private class FinishRefresh extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Waits one second off the UI thread, and onPostExecute then ends the refresh
                // state on the UI thread.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            //手动完成刷新
            pullToRefresh.onRefreshComplete();
        }
    }



}
