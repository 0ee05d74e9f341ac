/*
 * Shows the sign-up members of one corporation activity in a paged pull-to-refresh list and lets
 * the user export the sign-up sheet as a spreadsheet download. The activity id, corporation id,
 * title, creation time and sign-up count arrive as intent extras, fill the header texts, and the
 * first page is requested at once. Pull-down clears the shared list, resets the page to 1 and
 * bumps loadRound before asking again, while pull-up asks for the next page. Each answer is parsed
 * into ActMember objects and appended to the one list the adapter draws. Export asks the server
 * for a file path, turns it into a GB2312-escaped URL and hands it to the system DownloadManager.
 */
package com.ds.hanfuqing.Corp;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.adapter.Corp.CorpActMebMgrAdapter;
import com.ds.entity.Corp.ActMember;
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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorpActMemberMgrActivity extends AppCompatActivity {
    String actId;
    String name;
    String time;
    /**
     * Overwritten in onCreate by the "count" extra, so this default only holds before onCreate
     * runs.
     */
    String singCount = "1";
    TextView corpactmebmgr_count, corpactmebmgr_time, corpactmebmgr_name;
    ImageView corpactmebmgr_back, corpactmebmgr_export;
    HttpUtils httpUtils;
    /**
     * Number of the last page asked for, starting at 1; pull-up raises it before the request, and
     * a failed or unparsable answer lowers it again.
     */
    int currentPage = 1;
    // Goes up with each pull-down, so an answer to a request sent before it is dropped.
    int loadRound = 0;
    String corpId;
    private PullToRefreshListView pullToRefreshm;
    CorpActMebMgrAdapter adapter;

    /**
     * The same list object is handed to the adapter, so it is changed in place (clear, addAll) and
     * each change is followed by notifyDataSetChanged rather than replacing the list.
     */
    private List<ActMember> actmebList = new ArrayList<ActMember>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_act_member_mgr);
        HideMainStatusbar();
        Intent intent = getIntent();
        actId = intent.getStringExtra("actid");
        name = intent.getStringExtra("name");
        time = intent.getStringExtra("time");
        singCount = intent.getStringExtra("count");
        corpId = intent.getStringExtra("corpId");

        corpactmebmgr_count = (TextView) findViewById(R.id.corpactmebmgr_count);
        corpactmebmgr_time = (TextView) findViewById(R.id.corpactmebmgr_time);
        corpactmebmgr_name = (TextView) findViewById(R.id.corpactmebmgr_name);
        corpactmebmgr_back = (ImageView) findViewById(R.id.corpactmebmgr_back);
        corpactmebmgr_export = (ImageView) findViewById(R.id.corpactmebmgr_export);
        corpactmebmgr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        corpactmebmgr_count.setText("报名人数：" + singCount);
        corpactmebmgr_time.setText("创建时间：" + time);
        corpactmebmgr_name.setText(name);

        httpUtils = new HttpUtils();
        TongPaoHelp();
        corpactmebmgr_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNormalDialog();
            }
        });
    }


    /**
     * 实例化 下拉刷新 列表
     */
    private void TongPaoHelp() {
        getMemberData();
        pullToRefreshm = (PullToRefreshListView) findViewById(R.id.corpactmebmgr_list);
        // BOTH turns on both gestures: pull-down reloads from page 1, pull-up fetches the next
        // page.
        pullToRefreshm.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new CorpActMebMgrAdapter(CorpActMemberMgrActivity.this, actmebList);
        pullToRefreshm.setAdapter(adapter);
        pullToRefreshm.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing before the fetch, then notifying, shows an empty list until page 1
                // answers; the loadRound bump makes any older page still in flight be ignored when
                // it lands instead of being appended to the fresh list.
                actmebList.clear();
                currentPage = 1;
                loadRound++;
                getMemberData();
                // The refresh indicator is hidden about a second later, whether or not the request
                // has answered yet.
                new FinishRefresh().execute();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with page 1 shown, currentPage becomes 2 and the request asks for page
                // 2 with 20 rows; loadRound is not raised, so its answer is appended after the
                // existing rows.
                currentPage = currentPage + 1;
                getMemberData();
                new FinishRefresh().execute();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void getMemberData() {
        String jsonUrl = MainHttpUrls.Corp_actmemberList;
        RequestParams params = new RequestParams();
        params.addBodyParameter("CorpID", corpId);
        params.addBodyParameter("ActId", actId);
        // Page size is fixed at 20 rows; the page number is read from currentPage when the request
        // is sent.
        params.addBodyParameter("rows", "20");
        params.addBodyParameter("page", currentPage + "");
        // Captured at send time so the callback can compare it with the field's value when the
        // answer arrives.
        final int round = loadRound;

        httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // A stale answer is dropped here without touching the list or currentPage.
                if (round != loadRound) return;
                try {
                    // Members are gathered in a local list and appended only after every element
                    // has parsed, so an exception partway leaves actmebList without a half page.
                    List<ActMember> list = new ArrayList<ActMember>();
                    String json = info.result;
                    // Each null or false value becomes a quoted string before parsing; the same
                    // letters inside string values are left alone.
                    json = json.replaceAll(StaticData.jsonNull, "\"\"").replaceAll(StaticData.jsonFalse, "\"false\"");
                    // The body must be a top-level JSON array. Anything else throws JSONException,
                    // which is reported like a failed request, and the list stays as it was.
                    JSONArray jarray = new JSONArray(json);
                    for (int i = 0; i < jarray.length(); i++) {
                        ActMember member = new ActMember();
                        JSONObject obj = (JSONObject) jarray.get(i);
                        member.ID = obj.optString("ID");
                        member.UserID = obj.optString("UserID");
                        member.NickName = obj.optString("NickName");
                        // The server's HeadImage value is prefixed with StaticData.urlPre to form
                        // the image address.
                        member.HeadImg = StaticData.urlPre + obj.optString("HeadImage");
                        member.Phone = obj.optString("Phone");
                        member.CreateTime = obj.optString("CreateTime");
                        member.ClothesStyle = obj.optString("ClothesStyle");
                        member.CorpRole = obj.optString("CorpRole");
                        member.IsPay = obj.optString("IsPay");
                        // optInt yields 0 when JionCount is missing or not a number.
                        member.JionCount = obj.optInt("JionCount");
                        // The QQ key fills the QQWX field.
                        member.QQWX = obj.optString("QQ");
                        list.add(member);
                    }
                    actmebList.addAll(list);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    currentPage--; // this page is asked for again on the next pull-up
                    Toast.makeText(CorpActMemberMgrActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(CorpActMemberMgrActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 刷新数据方法
     */
    public void refleshData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Waits about one second on a background thread, then ends the pull-to-refresh indicator on
     * the UI thread; it never looks at the state of the HTTP request.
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


    /**
     * 隐藏掉状态栏
     */
    private void HideMainStatusbar() {
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their normal
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // These flags let the layout extend under the status bar with stable insets; with the
            // transparent colour below, the content shows through it.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Asks for confirmation first; only the positive button sends the export request and starts
     * the download.
     */
    private void showNormalDialog() {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(CorpActMemberMgrActivity.this);
        normalDialog.setTitle("导出报名表");
        normalDialog.setMessage("确定导出报名表吗");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 请求生成报名表，返回其下载路径
                        String jsonUrl = MainHttpUrls.Corp_OutPutSingSheet;
                        RequestParams params = new RequestParams();
                        // Only the activity id is sent; the answer is read as a JSON object whose
                        // data field holds the sheet's path.
                        params.addBodyParameter("ActID", actId);

                        httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl, params, new RequestCallBack<String>() {
                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                super.onLoading(total, current, isUploading);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> info) {
                                try {
                                    JSONObject jobj = new JSONObject(info.result);
                                    String data = jobj.optString("data");
                                    // The path is joined to StaticData.urlPre, then DownloadExcel
                                    // escapes it and queues the download.
                                    data = StaticData.urlPre + data;
                                    DownloadExcel(data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(CorpActMemberMgrActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                Toast.makeText(CorpActMemberMgrActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
        // The close button needs no action because an AlertDialog dismisses itself when any of its
        // buttons is pressed.
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    public String encodeGB(String string) {
        String[] split = string.split("/");
        for (int i = 1; i < split.length; i++) {
            try {
                // If GB2312 is unavailable, the segment is appended unencoded. The scheme's empty
                // segment and the host (which may carry ":port") are left as they are.
                if (i > 2) split[i] = URLEncoder.encode(split[i], "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            split[0] = split[0] + "/" + split[i];
        }
        // URLEncoder writes a space as "+", which a URL path does not read as a space, so each
        // becomes %20; a literal "+" in an escaped segment was already written as %2B and is not
        // affected.
        split[0] = split[0].replaceAll("\\+", "%20");
        return split[0];
    }

    /**
     * Queues the file with the system DownloadManager, which carries on downloading after this
     * activity closes; the returned id is not kept, so nothing here follows the download's
     * progress.
     */
    private void DownloadExcel(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(encodeGB(url)));
        // The notification shows while downloading and stays after the download has finished.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("报名表下载");
        request.setDescription("报名表下载中...");
        // The target is HanFuQing/<activity name>报名表.xls under the external storage root, so the
        // "name" extra becomes part of the file name.
        File saveFile = new File(Environment.getExternalStorageDirectory() + "/HanFuQing/", name + "报名表.xls");
        request.setDestinationUri(Uri.fromFile(saveFile));
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
