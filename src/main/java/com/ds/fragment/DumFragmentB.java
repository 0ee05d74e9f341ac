/*
 * Loads a paged list of articles from the URL passed in its arguments and shows it in a
 * pull-to-refresh list; tapping a row opens the article view for its topic. The first page is
 * requested in onCreate, before any view exists. onCreateView then attaches the same adapter,
 * which is backed by the same data list, to the list view. Pulling down starts over at page 1 and
 * drops late answers by bumping loadRound. Pulling up asks for the next page. A successful
 * response is parsed into MainArticle rows and appended to data; a failure shows a toast. Both
 * refresh gestures end after a fixed two-second delay rather than when the response arrives.
 */
package com.ds.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.KyLoading.KyLoadingBuilder;
import com.ds.adapter.MainRefreshAdapter;
import com.ds.entity.ArticleHead;
import com.ds.entity.MainArticle;
import com.ds.hanfuqing.ArticleViewActivity;
import com.ds.hanfuqing.R;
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

public class DumFragmentB extends Fragment implements
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private HttpUtils httpUtils;
    private PullToRefreshListView refresh;
    /**
     * Rows of every page loaded since the last pull-down, in arrival order. onItemClick indexes
     * into it.
     */
    private List<MainArticle> data;
    private MainRefreshAdapter adapter;
    private TextView txtnull;
    private String url; // 数据源地址
    String topicType;
    /**
     * Created with the fragment, so its delayed runnables run on the looper of the thread that
     * built it.
     */
    private Handler handler = new Handler();
    /**
     * One-based. Each pull-up raises it before requesting, each pull-down resets it to 1, and a
     * failure with rows already loaded lowers it again.
     */
    private int currentPage = 1;
    // Goes up with each pull-down, so an answer to a request sent before it is dropped.
    private int loadRound = 0;

    /**
     * Built in onCreate, once getActivity() is available. Success and parse failure both dismiss
     * it.
     */
    KyLoadingBuilder waitBuilder;

    public DumFragmentB() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitWait();
        // 获取数据源地址，在初始化对象的时候在对象内传递过来
        url = getArguments().getString("url");
        // Arguments must be set before the fragment is created, or getArguments() is null here. A
        // missing "url" means no request is ever sent, neither here nor on pull-down.
        topicType = getArguments().getString("topicType");
        httpUtils = new HttpUtils();
        data = new ArrayList<MainArticle>();
        adapter = new MainRefreshAdapter(getActivity(), data);
        if (url != null) {
            getData(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dum_a,
                container, false);

        txtnull = (TextView) view.findViewById(R.id.txt_null);
        txtnull.setVisibility(View.GONE);
        refresh = (PullToRefreshListView) view.findViewById(R.id.refresh_dum_a);
        // BOTH enables both gestures: pull-down calls onPullDownToRefresh and pull-up calls
        // onPullUpToRefresh.
        refresh.setMode(PullToRefreshBase.Mode.BOTH);
        refresh.setOnRefreshListener(this);
        refresh.setAdapter(adapter);
        refresh.setOnItemClickListener(this);

        return view;
    }

    /**
     * 网络请求方法
     */
    public void getData(String jsonUrl) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("TopicType", topicType);
        // Each request asks for 20 rows of the page held in currentPage.
        params.addBodyParameter("rows", "20");
        params.addBodyParameter("page", currentPage + "");
        // The round is captured when the request is sent. Example: a request sent in round 0 is
        // answered after a pull-down has raised loadRound to 1, so its answer is ignored at the
        // first line of onSuccess.
        final int round = loadRound;
        httpUtils.send(HttpRequest.HttpMethod.POST,
                jsonUrl,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        if (round != loadRound) return;
                        ArticleHead articleHead;
                        try {
                            articleHead = new ArticleHead();
                            List<MainArticle> newData = new ArrayList<MainArticle>();
                            MainArticle article;
                            // Every match of the two StaticData patterns is replaced with a quoted
                            // string, empty and "false" respectively, before the text is parsed as
                            // a JSON array.
                            String json = info.result
                                    .replaceAll(StaticData.jsonNull, "\"\"").replaceAll(StaticData.jsonFalse, "\"false\"");
                            JSONArray jarray = new JSONArray(json);
                            for (int i = 0; i < jarray.length(); i++) {
                                article = new MainArticle();
                                article.setNextUrl("");
                                JSONObject obj = (JSONObject) jarray.get(i);
                                // The ID is the row's index within this page only, so it restarts
                                // at 0 on every page. onItemClick uses TopicID, not this value.
                                article.setId(i); // ID
                                article.setTopicId(obj.optString("TopicID")); // 文章主题ID
                                // Title and Image1 are read with getString, which throws
                                // JSONException if the key is missing. That abandons the whole
                                // page, because newData is discarded in the catch below. The other
                                // fields use opt reads, which fall back to an empty string or 0.
                                article.setTitle(obj.getString("Title")); // 标题
                                article.setDescription(obj.optString("Abstract")); // 摘要
                                article.setComments(obj.optInt("Reply")); // 评论数
                                article.setShareUrl(""); // 分享地址
                                article.setPraiseCount(obj.optInt("Praise")); // 点赞数
                                article.setnickName(obj.optString("NickName")); // 昵称
                                article.setPublishTime(""); // 发布时间
                                article.setArticleUrl(""); // 文章地址
                                article.setLabel(""); // 标签无
                                article.setLabelColor(""); // 标签颜色
                                article.setTopicType(obj.optString("TopicType")); // 主题类型
                                article.setIsCorp(obj.optString("IsCorp")); // 是否社团文章
                                article.setCorpName(obj.optString("CorpName")); // 社团名称
                                String imgStr = obj.getString("Image1"); // 头部图片地址
                                // Only a value longer than ten characters is used. A 10-character
                                // value leaves the image URL unset; an 11-character one gets
                                // StaticData.urlPre put in front.
                                if (imgStr.length() > 10) {
                                    article.setImgUrl(StaticData.urlPre
                                            + imgStr);
                                }
                                newData.add(article);
                            }
                            // Rows are appended only after the whole array has parsed, so a page
                            // is added entirely or not at all.
                            data.addAll(newData);
                            adapter.addAll(data);
                            txtnull.setVisibility(View.GONE);
                            WaitClose();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            WaitClose();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(getActivity(), "网络不佳，请同袍稍后重试",
                                Toast.LENGTH_SHORT).show();
                        // An empty list shows the empty-state text behind it and stays, so it can
                        // be pulled again; loaded rows stay, and the next pull-up asks for the
                        // failed page again.
                        if (data.isEmpty()) {
                            txtnull.setVisibility(View.VISIBLE);
                        } else {
                            currentPage--;
                        }
                    }
                });
    }

    /********************************************************************************************************
     * 刷新部分
     */
    /*********************************************************************************
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The two-second delay also sets when the refresh indicator stops, whether or not the
        // request has answered yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (url != null) {
                    // Order matters. The page is reset and the round bumped before getData
                    // captures them, so the new request is not itself discarded. data is cleared
                    // first so the response fills an empty list.
                    currentPage = 1;
                    loadRound++;
                    data.clear();
                    getData(url);
                    // getData only sends the request, so at this point data is still the empty
                    // list just cleared; the rows arrive later in onSuccess.
                    adapter.addAll(data);
                    refresh.onRefreshComplete();
                }
            }
        }, 2000);
    }

    /*********************************************************************************
     * 上拉刷新
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // 刷新加载更多数据
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs only when at least one item is loaded. It requests the next page.
                if (data != null && data.size() > 0) {
                    // Example: with page 1 loaded, this requests page 2. If that request fails,
                    // onFailure lowers the page back to 1.
                    currentPage++;
                    getData(url);
                    adapter.addAll(data);
                }
                // Called even when nothing was requested, so the indicator always stops after the
                // delay.
                refresh.onRefreshComplete();
            }
        }, 2000);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(getActivity(), ArticleViewActivity.class);
        if (data != null && data.size() > 0) {
            Bundle bd = new Bundle();
            // The click position is one greater than the data index, so position 1 opens data item
            // 0. The topic ID is sent inside a Bundle stored under the extra "id".
            bd.putString("topicId", data.get(i - 1).getTopicId());
            intent.putExtra("id", bd);
            startActivity(intent);
        }
    }


    /**
     * 初始化等待对话框
     */
    private void InitWait() {
        waitBuilder = new KyLoadingBuilder(getActivity());
        waitBuilder.setText("同袍请稍等...");
        waitBuilder.setTextSize(30);
        // Touches outside the dialog do not dismiss it, while the back button can.
        waitBuilder.setOutsideTouchable(false);
        waitBuilder.setBackTouchable(true);
        waitBuilder.setIcon(R.drawable.waiting);
    }

    private void WaitShow() {
        waitBuilder.show();
    }

    private void WaitClose() {
        waitBuilder.dismiss();
    }
}
