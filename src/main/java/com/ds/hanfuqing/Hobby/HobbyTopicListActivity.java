/*
 * Shows one hobby group's header details and a paged, pull-to-refresh list of its topics, and lets
 * the user follow or unfollow the group. onCreate reads the hobbyId extra and binds the header
 * views. It then wires the click handlers, sends the detail request and sets up the list, which
 * sends the first topic-page request. Topic responses append to HobbyTopicList, which the adapter
 * displays. currentPage and loadRound are shared between the refresh listeners and the response
 * callback: they decide which page is asked for and which answers are kept. Follow state lives
 * only in hobby_fan's text, which picks the follow or unfollow dialog.
 */
package com.ds.hanfuqing.Hobby;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ds.adapter.Hobby.HobbyTopicRefreshAdapter;
import com.ds.entity.Hobby.HobbyTopic;
import com.ds.hanfuqing.R;
import com.ds.utils.MainHttpUrls;
import com.ds.utils.StaticData;
import com.githang.statusbar.StatusBarCompat;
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

public class HobbyTopicListActivity extends AppCompatActivity {

    /**
     * Header views: the back button, the title and the publish button live in the activity layout,
     * and the rest are looked up inside layoutHeader; all are bound in GetTiteView before any
     * request can write to them.
     */
    ImageView hobbyTopicList_back;
    TextView hobbyTopicList_title;
    ImageView hobby_topic_publish;

    ImageView hobby_img;
    TextView hobby_fan;
    TextView hobby_admin;
    TextView hobby_applyadmin;
    TextView hobby_mgr1;
    TextView hobby_mgr2;
    TextView hobby_mgr3;
    TextView hobby_mgr4;
    TextView hobby_applymgr;
    TextView hobby_jianjie;
    TextView hobby_fanCount;
    TextView hobby_topicCount;

    /**
     * Container of the group header; the header's views are found through it rather than through
     * the activity.
     */
    View layoutHeader;

    /**
     * One client, created in onCreate before any request, sends every request on this screen:
     * detail, topic pages, follow and unfollow.
     */
    HttpUtils httpUtils;

    //上拉刷新组件
    private PullToRefreshListView pullToRefresh;
    /**
     * Overwritten in onCreate from the "hobbyId" extra, then sent as the hobbyId parameter of
     * every request and passed on to the publish screen.
     */
    String hobbyId = "";
    /**
     * Created in HobbyTopicHelp after the first page request is already sent; it is given
     * HobbyTopicList.
     */
    HobbyTopicRefreshAdapter adapter;
    /**
     * Cleared on pull-down and appended to by each accepted topic response, so pages pile up in
     * request order.
     */
    private List<HobbyTopic> HobbyTopicList = new ArrayList<>();
    /**
     * 1-based page number sent with each topic request; pull-down resets it to 1 and pull-up
     * raises it.
     */
    int currentPage = 1;
    // Goes up with each pull-down, so an answer to a request sent before it is dropped.
    int loadRound = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hobby_topic_list);
        StatusBarCompat.setStatusBarColor(this, StaticData.barColor);

        // getStringExtra gives null when the extra is absent, and that null is then sent as
        // hobbyId.
        hobbyId = getIntent().getStringExtra("hobbyId");

        httpUtils = new HttpUtils();
        // Views must be bound first, because the listeners and the response callbacks below write
        // to them.
        GetTiteView();
        ListenerEvent();
        GetHobbyData();
        HobbyTopicHelp();
    }
    private void ListenerEvent() {
        hobbyTopicList_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hobby_fan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView txt = (TextView)v;
                // The exact text, spaces included, is the only follow flag; any other text,
                // including both spellings of the unfollow label, opens the unfollow dialog.
                if(txt.getText().toString().equals(" + 关注 ")){
                    showFanDialog();
                }else{
                    showUnFanDialog();
                }
            }
        });
        hobby_topic_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HobbyTopicListActivity.this,HobbyTopicPublishActivity.class);
                // The publish screen gets the same group id so a new topic is posted to this
                // group.
                intent.putExtra("hobbyId",hobbyId);
                startActivity(intent);
            }
        });
    }
    private void GetTiteView() {
        hobbyTopicList_back = (ImageView)findViewById(R.id.hobbyTopicList_back);
        hobbyTopicList_title = (TextView)findViewById(R.id.hobbyTopicList_title);
        hobby_topic_publish = (ImageView)findViewById(R.id.hobby_topic_publish);

        layoutHeader = findViewById(R.id.HobbyListHead_layout);
        hobby_img = (ImageView)layoutHeader.findViewById(R.id.hobby_img);
        hobby_fan = (TextView)layoutHeader.findViewById(R.id.hobby_fan);
        hobby_admin = (TextView)layoutHeader.findViewById(R.id.hobby_admin);
        hobby_mgr1 = (TextView)layoutHeader.findViewById(R.id.hobby_mgr1);
        hobby_mgr2 = (TextView)layoutHeader.findViewById(R.id.hobby_mgr2);
        hobby_mgr3 = (TextView)layoutHeader.findViewById(R.id.hobby_mgr3);
        hobby_mgr4 = (TextView)layoutHeader.findViewById(R.id.hobby_mgr4);
        hobby_jianjie = (TextView)layoutHeader.findViewById(R.id.hobby_jianjie);
        hobby_applyadmin = (TextView)layoutHeader.findViewById(R.id.hobby_applyadmin);
        hobby_applymgr = (TextView)layoutHeader.findViewById(R.id.hobby_applymgr);

        hobby_fanCount = (TextView)layoutHeader.findViewById(R.id.hobby_fanCount);
        hobby_topicCount = (TextView)layoutHeader.findViewById(R.id.hobby_topicCount);
    }
    /****************************************************************************************************
     * 学术派别 主题列表逻辑
     ***********************************************************************************************/
    private void HobbyTopicHelp() {

        // The first page request goes out before pullToRefresh and adapter are assigned a few
        // lines below; its success callback calls adapter.notifyDataSetChanged, so those lines
        // must stay in this method.
        GetHobbyTopicData();
        //实例化上拉刷新组件
        pullToRefresh = (PullToRefreshListView)findViewById(R.id.hobbyTopic_list);
        //设置可以上拉刷新
        pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new HobbyTopicRefreshAdapter(HobbyTopicListActivity.this,HobbyTopicList);

        pullToRefresh.setAdapter(adapter);
        // OnRefreshListener2 gives separate callbacks for the two pull directions enabled by
        // Mode.BOTH.
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1. Bumping loadRound makes an answer still in
                // flight from an older request be ignored: with page 3 pending at round 0, the
                // round becomes 1 and that page-3 answer is dropped. Clearing the list and
                // notifying shows an empty list until the new page 1 arrives.
                currentPage = 1;
                loadRound++;
                HobbyTopicList.clear();
                GetHobbyTopicData();
                adapter.notifyDataSetChanged();
                // The spinner is closed at once, without waiting for the request to answer.
                pullToRefresh.onRefreshComplete();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up only asks for the next page when some rows are already loaded. currentPage
                // goes up before the request is sent; a failed or unreadable answer steps it back.
                if(HobbyTopicList != null && HobbyTopicList.size()>0){
                    currentPage +=1;
                    GetHobbyTopicData();
                }
                // Runs whether or not a request was sent, so pulling up on an empty list just
                // closes the spinner.
                adapter.notifyDataSetChanged();
                pullToRefresh.onRefreshComplete();
            }

        });
        pullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //对应的主题编号
                Intent intent = new Intent(HobbyTopicListActivity.this,HobbyTopicDetailActivity.class);
                if(HobbyTopicList != null && HobbyTopicList.size()>0) {
                    // Positions count one leading row before the first topic, so position 1 maps
                    // to list index 0; the selected topic's ID goes to the detail screen as
                    // "hobTopId".
                    intent.putExtra("hobTopId",HobbyTopicList.get(position-1).ID);
                    startActivity(intent);
                }
            }
        });
    }
    //根据学术派别编号查询明细
    private void GetHobbyData() {
        // Loads the group's header details: name, follow state, admin and managers, abstract,
        // counts and logo.
        String url = MainHttpUrls.Hobby_GetHobbyByID;

        RequestParams params = new RequestParams();
        params.addBodyParameter("hobbyId", hobbyId);
        // The session token is sent so the server can report whether this user already follows the
        // group (IsFan).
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
                        try {
                            JSONObject jsonObject = new JSONObject(info.result);
                            if(jsonObject != null) {
                                // optString gives an empty string for a missing key, so absent
                                // fields blank the view instead of throwing.
                                hobbyTopicList_title.setText(jsonObject.optString("Name").trim());
                                boolean isFan = jsonObject.optBoolean("IsFan");
                                // Sets the same follow label text that the hobby_fan click
                                // listener compares against.
                                if(isFan){
                                    hobby_fan.setText(" 取消关注 ");
                                    hobby_fan.setBackgroundResource(R.drawable.text_view_border_green);
                                }else{
                                    hobby_fan.setText(" + 关注 ");
                                    hobby_fan.setBackgroundResource(R.drawable.text_view_border);
                                }
                                hobby_admin.setText(jsonObject.optString("AdminName").trim());
                                // Each person's ID is kept as the view's tag next to the displayed
                                // name; the four manager rows follow the same pattern.
                                hobby_admin.setTag(jsonObject.optString("AdminID").trim());
                                hobby_mgr1.setText(jsonObject.optString("Mgr1Name").trim());
                                hobby_mgr1.setTag(jsonObject.optString("Mgr1ID").trim());
                                hobby_mgr2.setText(jsonObject.optString("Mgr2Name").trim());
                                hobby_mgr2.setTag(jsonObject.optString("Mgr2ID").trim());
                                hobby_mgr3.setText(jsonObject.optString("Mgr3Name").trim());
                                hobby_mgr3.setTag(jsonObject.optString("Mgr3ID").trim());
                                hobby_mgr4.setText(jsonObject.optString("Mgr4Name").trim());
                                hobby_mgr4.setTag(jsonObject.optString("Mgr4ID").trim());
                                hobby_jianjie.setText(jsonObject.optString("Abstract").trim());

                                hobby_fanCount.setText(jsonObject.optString("HobbyFanCount").trim());
                                hobby_topicCount.setText(jsonObject.optString("HobbyTopicCount").trim());

                                // The logo path from the response is appended to
                                // StaticData.urlPre; with no Logo key, the URL is just the prefix.
                                String logImg = StaticData.urlPre+ jsonObject.optString("Logo");

                                // Scales the logo to fit inside the view, loads it ahead of
                                // normal-priority requests, and caches the decoded result on disk.
                                RequestOptions options = new RequestOptions()
                                        .fitCenter()
                                        .priority(Priority.HIGH)                     // 优先级
                                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

                                // Crossfades the logo into hobby_img, with a thumbnail request for
                                // the same URL as a placeholder while it loads.
                                Glide.with(HobbyTopicListActivity.this)
                                        .load(logImg)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .apply(options)
                                        .thumbnail(Glide.with(HobbyTopicListActivity.this).load(logImg))
                                        .into(hobby_img);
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
                    public void onFailure(HttpException e, String msg) {
                        // On a network failure only a toast is shown, and the header keeps its
                        // layout defaults.
                        Toast.makeText(HobbyTopicListActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    //学术派别 主题列表查询
    private void GetHobbyTopicData() {
        // Requests one page of topics for this group and appends the parsed rows to
        // HobbyTopicList.
        String url = MainHttpUrls.Hobby_TopicList;

        RequestParams params = new RequestParams();
        params.addBodyParameter("hobbyId", hobbyId);
        // Each request asks for 20 rows for the page held in currentPage. After two pull-ups from a
        // fresh load, the request sends page "3".
        params.addBodyParameter("rows", "20");
        params.addBodyParameter("page", currentPage+"");
        // The round at send time is captured so the callback can tell whether a pull-down happened
        // while this request was pending.
        final int round = loadRound;

        httpUtils.send(HttpRequest.HttpMethod.POST,
                url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        // An answer from an earlier round is dropped before parsing, so stale rows
                        // never mix into the refreshed list.
                        if(round != loadRound) return;
                        try {
                            // replaceAll treats StaticData.jsonNull as a regular expression and
                            // turns every match into an empty JSON string, so the optString calls
                            // below read "" for those values.
                            String json = info.result.replaceAll(StaticData.jsonNull, "\"\"");
                            // The body must be a JSON array of topic objects; anything else throws
                            // JSONException and goes to the rollback below.
                            JSONArray jarray = new JSONArray(json);
                            for (int i = 0; i < jarray.length(); i++) {
                                HobbyTopic hobTop = new HobbyTopic();
                                JSONObject obj = (JSONObject) jarray.get(i);
                                hobTop.ID = obj.optString("ID");
                                hobTop.Abstract = obj.optString("Abstract");
                                hobTop.Comtent = obj.optString("Comtent");
                                hobTop.CreateUser = obj.optString("CreateUser");
                                hobTop.HobbyID = obj.optString("HobbyID");
                                // Thumbnail paths get the same server prefix as the group logo.
                                hobTop.Thumb = StaticData.urlPre + obj.optString("Thumb");
                                // optInt yields 0 for a missing or non-numeric count.
                                hobTop.PraiseCount = obj.optInt("PraiseCount");
                                hobTop.ReadCount = obj.optInt("ReadCount");
                                hobTop.ReplyCount = obj.optInt("ReplyCount");
                                hobTop.Title = obj.optString("Title");
                                HobbyTopicList.add(hobTop);
                            }
                            // A single notify after the loop redraws the list once per page, not
                            // once per row.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Undoes the pull-up's page increment so the next pull-up retries the
                            // same page. Example: a pull-up moves page 2 to 3, the parse fails,
                            // page goes back to 2, and the next pull-up asks for 3 again. Page
                            // never drops below 1.
                            if(currentPage > 1) currentPage--;
                            Toast.makeText(HobbyTopicListActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // Same rollback as a parse failure: the page number is stepped back so the
                        // failed page is asked for again.
                        if(currentPage > 1) currentPage--;
                        Toast.makeText(HobbyTopicListActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * 关注学术派别
     */
    private void showFanDialog() {
        // Asks for confirmation before sending the follow request; nothing is sent until the
        // positive button is pressed.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(HobbyTopicListActivity.this);
        normalDialog.setTitle("申请确认");
        normalDialog.setMessage("同袍确定要关注此学术派别?");
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Follow request, sent with the group id and the session token.
                String jsonUrl = MainHttpUrls.Hobby_Focus;
                RequestParams params = new RequestParams();
                params.addBodyParameter("hobbyId", hobbyId);
                params.addBodyParameter("token", StaticData.token);
                httpUtils.send(HttpRequest.HttpMethod.POST,
                        jsonUrl, params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                super.onLoading(total, current, isUploading);
                            }
                            @Override
                            public void onSuccess(ResponseInfo<String> info) {
                                try {
                                    JSONObject jsonObject = new JSONObject(info.result);
                                    if(jsonObject != null) {
                                        String message = jsonObject.optString("message");
                                        String state = jsonObject.optString("state");
                                        // An empty message means no toast and no label change,
                                        // even when state is "success".
                                        if (!message.equals("")) {
                                            Toast.makeText(HobbyTopicListActivity.this, message, Toast.LENGTH_LONG).show();
                                            // Only a "success" state switches the button to the
                                            // unfollow label and the green border; any other state
                                            // leaves it as it was.
                                            if(state.equals("success")){
                                                hobby_fan.setText("  取消关注  ");
                                                hobby_fan.setBackgroundResource(R.drawable.text_view_border_green);
                                            }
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
                            public void onFailure(HttpException e, String msg) {
                                // A network failure leaves the label unchanged, so the user can
                                // try again from the same dialog.
                                Toast.makeText(HobbyTopicListActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
        // The close button has an empty handler; the dialog just dismisses and nothing is sent.
        normalDialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        normalDialog.show();
    }
    /**
     * Mirror of showFanDialog, sending the unfollow request and restoring the follow label on
     * success.
     */
    private void showUnFanDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(HobbyTopicListActivity.this);
        normalDialog.setTitle("申请确认");
        normalDialog.setMessage("确定要取消关注此学术派别?");
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unfollow request, with the same parameters as the follow request.
                String jsonUrl = MainHttpUrls.Hobby_UnFocus;
                RequestParams params = new RequestParams();
                params.addBodyParameter("hobbyId", hobbyId);
                params.addBodyParameter("token", StaticData.token);
                httpUtils.send(HttpRequest.HttpMethod.POST,
                        jsonUrl, params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                super.onLoading(total, current, isUploading);
                            }
                            @Override
                            public void onSuccess(ResponseInfo<String> info) {
                                try {
                                    JSONObject jsonObject = new JSONObject(info.result);
                                    if(jsonObject != null) {
                                        String message = jsonObject.optString("message");
                                        String state = jsonObject.optString("state");
                                        // As with follow, the label only changes when the server
                                        // sends a non-empty message together with a "success"
                                        // state.
                                        if (!message.equals("")) {
                                            Toast.makeText(HobbyTopicListActivity.this, message, Toast.LENGTH_LONG).show();
                                            if(state.equals("success")){
                                                // must match the text checked by the follow button's click listener
                                                hobby_fan.setText(" + 关注 ");
                                                hobby_fan.setBackgroundResource(R.drawable.text_view_border);
                                            }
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
                            public void onFailure(HttpException e, String msg) {
                                // On failure the label keeps the unfollow text, so the next tap
                                // opens this dialog again.
                                Toast.makeText(HobbyTopicListActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
        normalDialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        normalDialog.show();
    }
    /** ListView 完成刷新 ***************************************************/
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupt is swallowed, and onPostExecute still runs and closes the spinner.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            pullToRefresh.onRefreshComplete();
        }
    }

}
