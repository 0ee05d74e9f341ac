/*
 * Shows the full club list in a pull-to-refresh ListView, loading ten clubs per POST request.
 * onCreate sends the first request for page 1. Pull-down waits a second, empties the list and asks
 * for page 1 again; pull-up asks for the next page. Each reply is parsed into CorpAll objects and
 * appended to data, the list the adapter reads. loadRound lets a reply tell whether a pull-down
 * happened since it was sent, and a failure undoes the page step.
 */
package com.ds.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.adapter.CorpRefreshAdapter;
import com.ds.entity.CorpAll;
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

/**
 * 全部社团列表，从 "url" 参数地址按页获取，每页10条。下拉重新加载第一页，上拉加载下一页。
 * 点击社团由 CorpRefreshAdapter 处理。
 */
public class CorpAllFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private TextView txtnull;
    private HttpUtils httpUtils;
    private PullToRefreshListView refresh;
    private ListView listView;
    private Handler handler = new Handler();
    private CorpRefreshAdapter adapter;
    private List<CorpAll> data;
    /**
     * The 1-based number of the page most recently requested: pull-up raises it, pull-down resets
     * it and a failure lowers it again.
     */
    private int currentPage = 1;
    // Goes up with each pull-down, so an answer to a request sent before it is dropped.
    private int loadRound = 0;
    /**
     * Read from the arguments once in onCreate and reused for every later page.
     */
    private String url;

    public CorpAllFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpUtils = new HttpUtils();
        data = new ArrayList<CorpAll>();
        // The adapter and list are made in onCreate, not with the view, so loaded rows survive the
        // view being rebuilt.
        adapter = new CorpRefreshAdapter(getActivity(), data);
        // Requires an arguments Bundle, since getArguments() returning null would throw here; a
        // missing url skips the first load.
        url = getArguments().getString("url");
        if (url != null)
            getData(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_corp_model, container, false);
        txtnull = (TextView) v.findViewById(R.id.txt_corp_null);
        txtnull.setVisibility(View.GONE);
        refresh = (PullToRefreshListView) v.findViewById(R.id.refresh_corp_model);

        // BOTH enables pull-down at the top and pull-up at the bottom, and this class handles
        // both.
        refresh.setMode(PullToRefreshBase.Mode.BOTH);
        refresh.setOnRefreshListener(this);

        listView = refresh.getRefreshableView();
        listView.setAdapter(adapter);
        return v;
    }

    /**
     * 获取社团列表，search 为空即全部社团
     */
    public void getData(String jsonUrl) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("search", "");
        params.addBodyParameter("rows", "10");
        // Pages are numbered from 1; for example, the second pull-up after the first load sends
        // page 3.
        params.addBodyParameter("page", "" + currentPage);
        final int round = loadRound;

        httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Example: a request for page 3 is sent in round 0, then a pull-down makes the
                // round 1 and asks for page 1. When the old reply arrives, 0 differs from 1, so it
                // is ignored and page 3's rows do not land after the fresh page 1.
                if (round != loadRound) return;
                try {
                    // Turns every JSON null into an empty string, so optString gives "" instead
                    // of the text "null".
                    String json = responseInfo.result.replaceAll(StaticData.jsonNull, "\"\"");
                    List<CorpAll> list = new ArrayList<>();
                    JSONArray jarray = new JSONArray(json);
                    for (int i = 0; i < jarray.length(); i++) {
                        CorpAll corp = new CorpAll();
                        // Each array element must be a JSON object; optString then gives "" for
                        // any absent key.
                        JSONObject obj = (JSONObject) jarray.get(i);
                        corp.Id = obj.optString("Id");
                        // The image path from the reply is prefixed with StaticData.urlPre, so an
                        // empty path still yields urlPre alone.
                        corp.corpImg = StaticData.urlPre + obj.optString("corpImg");
                        corp.createTime = obj.optString("createTime");
                        corp.corpLocation = obj.optString("corpLocation");
                        corp.corpName = obj.optString("corpName");
                        corp.jianjie = obj.optString("jianjie");
                        corp.corpAdmin = obj.optString("corpAdmin");
                        corp.corpAdminID = obj.optString("corpAdminID");
                        corp.corpManger = obj.optString("corpManger");
                        list.add(corp);
                    }
                    // The whole page is added at once, after every element has parsed.
                    data.addAll(list);
                    adapter.notifyDataSetChanged();
                    txtnull.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // A reply that is not a JSON array leaves data and the screen as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getActivity(), "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                // Only an empty list shows the empty-state text, behind it, so it can still be
                // pulled; rows already shown stay, and a later pull-up asks for the failed page again.
                if (data.size() == 0) {
                    txtnull.setVisibility(View.VISIBLE);
                }
                if (currentPage > 1) currentPage--;
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Waits one second, then reloads from page 1. The indicator closes before the page
        // arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                loadRound++;
                // Clearing and notifying here empties the screen at once, before page 1 comes
                // back.
                data.clear();
                adapter.notifyDataSetChanged();
                getData(url);
                refresh.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Also delayed one second. The page number rises before the request is sent, and a failure
        // brings it back down.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Asks for the next page; its rows are added to the end when they arrive.
                currentPage++;
                getData(url);
                refresh.onRefreshComplete();
            }
        }, 1000);
    }
}
