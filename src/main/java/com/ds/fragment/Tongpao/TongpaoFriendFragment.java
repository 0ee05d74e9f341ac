/*
 * Shows the friend list in a pull-to-refresh ListView, ten entries per POST request carrying the
 * stored token. The first request comes from onResume through reloadData, and pull-down does the
 * same after a second; pull-up raises currentPage and requests that page. Each reply is parsed
 * into Friend objects. A page-1 reply replaces data, later pages are appended, and the whole list
 * is then handed to the adapter. A wait dialog opened in onCreate is closed by whichever outcome
 * the request has.
 */
package com.ds.fragment.Tongpao;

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

import com.ds.KyLoading.KyLoadingBuilder;
import com.ds.adapter.Tongpao.TongPaoFriendAdapter;
import com.ds.entity.Tongpao.Friend;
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
 * 好友列表，从 "url" 参数地址按页获取，每页10条。下拉重新加载，上拉加载下一页。行内的按钮
 * （查看、留言、删除、通过、拒绝）由 TongPaoFriendAdapter 处理。每次回到本页（onResume）重新加载
 * 第一页，留言页面看过的未读条数随之更新。
 */
public class TongpaoFriendFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private View v;

    private TextView txtnull;
    private HttpUtils httpUtils;
    private PullToRefreshListView refresh;
    private ListView listView;
    private Handler handler = new Handler();
    private TongPaoFriendAdapter adapter;
    private List<Friend> data;
    private int currentPage = 1;
    private String url;
    /**
     * Created once per fragment instance. Only the first load shows it, since WaitShow is called
     * only from onCreate.
     */
    KyLoadingBuilder waitBuilder;

    public TongpaoFriendFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wait dialog opens here and the first request's callbacks close it. The first
        // request is sent from onResume.
        InitWait();
        WaitShow();
        httpUtils = new HttpUtils();
        data = new ArrayList<Friend>();
        // getActivity is non-null here because onCreate runs after the fragment is attached.
        adapter = new TongPaoFriendAdapter(getActivity(), data);
        url = getArguments().getString("url");
    }

    private void InitWait() {
        waitBuilder = new KyLoadingBuilder(getActivity());
        waitBuilder.setText("同袍请稍等...");
        // Raw pixels, since setTextSize uses COMPLEX_UNIT_PX, so 30 px looks smaller on denser
        // screens.
        waitBuilder.setTextSize(30);
        waitBuilder.setOutsideTouchable(false);
        // Outside taps do not close the dialog, but the back key does.
        waitBuilder.setBackTouchable(true);
        waitBuilder.setIcon(R.drawable.waiting);
    }

    private void WaitShow() {
        waitBuilder.show();
    }

    private void WaitClose() {
        // Called on every reply. dismiss does nothing once the dialog is closed, so replies after
        // the first have no effect here.
        waitBuilder.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_corp_model, container, false);
        txtnull = (TextView) v.findViewById(R.id.txt_corp_null);
        txtnull.setVisibility(View.GONE);
        refresh = (PullToRefreshListView) v.findViewById(R.id.refresh_corp_model);

        refresh.setMode(PullToRefreshBase.Mode.BOTH);
        refresh.setOnRefreshListener(this);

        listView = refresh.getRefreshableView();
        listView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first show and on every return to this page, so each resume asks for page 1
        // again.
        reloadData();
    }

    /**
     * 从第一页重新加载。旧的行在第一页返回时才清掉，所以列表不会先变空。
     */
    private void reloadData() {
        currentPage = 1;
        if (url != null)
            getData(url);
    }

    public void getData(final String jsonUrl) {
        // The page this request asks for. Page 1 replaces the rows shown so far.
        final int page = currentPage;
        RequestParams requestParams = new RequestParams();
        // StaticData.token is read when the request is built, so the value at that moment is sent.
        requestParams.addBodyParameter("token", StaticData.token);
        requestParams.addBodyParameter("rows", "10");
        requestParams.addBodyParameter("page", "" + page);

        httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl, requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    List<Friend> list = new ArrayList<Friend>();
                    // JSON null becomes "", so optString gives "" rather than "null" for missing
                    // values.
                    String json = responseInfo.result.replaceAll(StaticData.jsonNull, "\"\"");
                    JSONArray jarray = new JSONArray(json);
                    for (int i = 0; i < jarray.length(); i++) {
                        Friend friend = new Friend();
                        JSONObject obj = (JSONObject) jarray.get(i);
                        friend.UserID = obj.optString("UserID");
                        friend.NickName = obj.optString("NickName");
                        // The head image path is prefixed with StaticData.urlPre, so even an empty
                        // path yields urlPre alone.
                        friend.HeadImg = StaticData.urlPre + obj.optString("HeadImg");
                        friend.CreateTime = obj.optString("CreateTime");
                        // FriendStatus and MsgCount use optInt. After the null-to-"" step, a
                        // missing or null value cannot be parsed as a number and becomes 0.
                        friend.FriendStatus = obj.optInt("FriendStatus");
                        friend.Zi = obj.optString("zi");
                        friend.Hao = obj.optString("hao");
                        friend.Remark = obj.optString("Remark");
                        friend.MsgCount = obj.optInt("MsgCount");
                        list.add(friend);
                    }
                    // Example: on resume with pages 1 and 2 shown, the page-1 reply clears all 20
                    // rows and puts in its 10. A later pull-up's page 2 then appends after them.
                    if (page == 1) {
                        data.clear();
                    }
                    data.addAll(list);
                    // The adapter receives the whole list, not only the new page.
                    adapter.addAll(data);
                    txtnull.setVisibility(View.GONE);
                    WaitClose();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The page did not load: a later pull-up asks for it again.
                    if (currentPage > 1) currentPage--;
                    Toast.makeText(getActivity(), "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                    WaitClose();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getActivity(), "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                // An empty list shows the text behind it and can still be pulled; loaded rows stay,
                // and a later pull-up asks for the failed page again.
                if (data.isEmpty()) txtnull.setVisibility(View.VISIBLE);
                // Example: a pull-up from page 2 to page 3 that fails sets currentPage back to 2;
                // page 1 is never lowered.
                if (currentPage > 1) currentPage--;
                // Success, parse error and failure each close the wait dialog, so the first load's
                // dialog closes whatever the result.
                WaitClose();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Waits one second on the main thread, then reloads from page 1. The indicator closes
        // before the new page arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadData();
                refresh.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: with page 1 shown, this asks for page 2 and its rows are appended.
                currentPage++;
                getData(url);
                // The indicator closes as soon as the request is sent, not when its rows arrive.
                refresh.onRefreshComplete();
            }
        }, 1000);
    }
}
