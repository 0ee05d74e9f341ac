/*
 * Shows a paged, pull-to-refresh list of users fetched from the URL in the fragment's arguments,
 * and opens a user's page when a row is tapped. onCreate shows a waiting dialog and starts the
 * first load before the view exists. getData posts the token, ten rows and the current page, and
 * its callback appends TongPaoList rows to data and closes the dialog. The pull handlers run after
 * a one-second delay and either reset to page 1 or move to the next page. The fragment also
 * implements pager and radio-group listeners, plus a Runnable that rotates headViewpager.
 */
package com.ds.fragment.Tongpao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.KyLoading.KyLoadingBuilder;
import com.ds.adapter.Tongpao.TongpaoAllAdapter;
import com.ds.entity.ArticleHead;
import com.ds.entity.TongPaoList;
import com.ds.hanfuqing.R;
import com.ds.hanfuqing.Tongpao.TongpaoShowActivity;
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

public class TongpaoAllFragment extends Fragment  implements  PullToRefreshBase.OnRefreshListener2<ListView>, ViewPager.OnPageChangeListener,  RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener {
    private View v;



    private TextView txtnull;
    private HttpUtils httpUtils;
    private PullToRefreshListView refresh;
    private ListView listView;
    /**
     * Bound to the looper of the thread that creates the fragment; the delayed pull work and
     * MyRunnable both run there.
     */
    private Handler handler = new Handler();
    private TongpaoAllAdapter adapter;
    private ViewPager headViewpager;
    private RadioGroup group;
    private List<Fragment> fragments;
    /**
     * Page index for MyRunnable's rotation, kept between 0 and 3.
     */
    private int index;
    /**
     * MyRunnable reposts itself only while this is true.
     */
    private boolean mark=true;
    private MyRunnable myRunnable=new MyRunnable();
    /**
     * Rows shown by the list. Created in onCreate and handed to the adapter there; after that the
     * code only clears it and appends to it.
     */
    private List<TongPaoList> data;
    private int currentPage = 1;
    // Goes up with each pull-down, so an answer to a request sent before it is dropped.
    private int loadRound = 0;
    /**
     * Read from the arguments in onCreate.
     */
    String tongpaoType;
    private String url;
    KyLoadingBuilder waitBuilder;
    public TongpaoAllFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // InitWait must come before WaitShow, which uses the builder it sets up. The dialog stays
        // up until a load callback closes it.
        InitWait();
        WaitShow();
        httpUtils = new HttpUtils();
        data = new ArrayList<TongPaoList>();
        fragments = new ArrayList<Fragment>();
        adapter = new TongpaoAllAdapter(getActivity(), data);
        
        // getArguments must return a Bundle here. If url is null, no load is started.
        url=getArguments().getString("url");
        tongpaoType=getArguments().getString("tongpaoType");
        if(url!=null)
            getData(url);
    }

    /**
     * Sets the waiting dialog's text, size, icon and touch options; WaitShow and WaitClose both
     * use the builder created here.
     */
    private void InitWait() {
        waitBuilder=new KyLoadingBuilder(getActivity());
        waitBuilder.setText("同袍请稍等...");
        waitBuilder.setTextSize(30);
        waitBuilder.setOutsideTouchable(false);
        waitBuilder.setBackTouchable(true);
        waitBuilder.setIcon(R.drawable.waiting);
    }

    private void WaitShow(){
        waitBuilder.show();
    }
    private void WaitClose(){
        waitBuilder.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.fragment_corp_model, container, false);
        txtnull = (TextView) v.findViewById(R.id.txt_corp_null);
        txtnull.setVisibility(View.GONE);
        refresh = (PullToRefreshListView) v.findViewById(R.id.refresh_corp_model);

        // BOTH turns on both pull directions, and this fragment receives them through its
        // OnRefreshListener2 methods.
        refresh.setMode(PullToRefreshBase.Mode.BOTH);
        refresh.setOnRefreshListener(this);

        // The adapter and click listener are set on the inner ListView, so click positions include
        // the refresh header row, which onItemClick allows for.
        listView = refresh.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return v;
    }


    public void getData(final  String jsonUrl) {

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("token", StaticData.token);
        requestParams.addBodyParameter("rows","10");
        // currentPage is the 1-based page. With rows 10, page 2 covers rows 11 to 20.
        requestParams.addBodyParameter("page",""+currentPage);
        // Captured so the callback can tell whether a pull-down happened after this request was
        // sent. For example, a request sent at round 2 and answered after a pull-down made it 3 is
        // dropped.
        final int round = loadRound;

        httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl,requestParams, new RequestCallBack<String>() {

            @SuppressWarnings("unused")
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current,boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (round != loadRound) return;
                try {
                    new ArticleHead();
                    List<TongPaoList> list=new ArrayList<TongPaoList>();

                    // Each regex match of StaticData.jsonNull becomes an empty JSON string, so the
                    // optString reads below get text.
                    String json = responseInfo.result.replaceAll(StaticData.jsonNull, "\"\"");


                    JSONArray jarray = new JSONArray(json);
                    for (int i = 0; i < jarray.length(); i++) {

                        TongPaoList tp=new TongPaoList();

                        JSONObject obj = (JSONObject) jarray.get(i);
                        tp.Id=obj.optString("UserID");
                        tp.NickName=obj.optString("NickName");
                        // urlPre is put in front of the HeadImg value as the server sent it.
                        tp.HeadImg=StaticData.urlPre+obj.optString("HeadImg");
                        tp.Zi=obj.optString("zi");
                        tp.Hao=obj.optString("hao");
                        tp.jianjie=obj.optString("Introduction");
                        tp.Relation=obj.optString("Relation");
                        list.add(tp);
                    }

                    // New rows are appended to data so pages build up in order, and then the whole
                    // of data is passed to adapter.addAll.
                    data.addAll(list);
                    adapter.addAll(data);
                    txtnull.setVisibility(View.GONE);
                    // The dialog closes on success, on a parse error and on a network failure, so
                    // every answer ends it (for an answer dropped above, the newer request's does).
                    WaitClose();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The page did not load: a later pull-up asks for it again.
                    if (currentPage > 1) currentPage--;
                    Toast.makeText(getActivity(),"网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                    WaitClose();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getActivity(),"网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                // Touches views set in onCreateView, so the view must exist before a failure
                // arrives. An empty list shows the text behind it and can still be pulled; loaded
                // rows stay, and a later pull-up asks for the failed page again.
                if (data.isEmpty()) txtnull.setVisibility(View.VISIBLE);
                if (currentPage > 1) currentPage--;
                WaitClose();
            }

        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the radio group in step with the pager; the group's child at each page index must be a
     * RadioButton.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton)group.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // The checked button's id is compared with the case values. Ids 0 to 4 select the pager
        // page of the same number, and any other id leaves the pager alone.
        switch (id) {
            case 0:
                headViewpager.setCurrentItem(0);
                break;
            case 1:
                headViewpager.setCurrentItem(1);
                break;
            case 2:
                headViewpager.setCurrentItem(2);
                break;
            case 3:
                headViewpager.setCurrentItem(3);
                break;
            case 4:
                headViewpager.setCurrentItem(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent=new Intent(getActivity(), TongpaoShowActivity.class);
        if(data!=null&&data.size()>0) {
            // position-1 skips the refresh header row at position 0, so position 1 opens data
            // index 0.
            intent.putExtra("UserId",data.get(position-1).Id);

            startActivity(intent);
        }

    }

    @Override
    public void onPause() {
       super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Runs after a one-second delay on handler. The reset, the new request and the end of the
        // indicator all happen in that single delayed step.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                currentPage = 1;
                loadRound++;
                // Cleared before the request so that page 1 starts a fresh list. Rows come back
                // later in the callback, because getData returns at once.
                data.clear();
                getData(url);
                adapter.addAll(data);
                refresh.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Delayed by one second, the same as pull-down.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Loads the next page only when data is non-empty. The indicator closes either way,
                // or the list would take no further pulls.
                if (data!=null && data.size()>0) {
                    currentPage++;
                    getData(url);
                }
                refresh.onRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Moves headViewpager on one page every three seconds while mark is true. index goes 0, 1, 2,
     * 3 and then wraps to 0, because 4 % 4 is 0. Each run posts itself again, so a single post
     * starts an ongoing loop.
     */
    class MyRunnable implements Runnable{

        @Override
        public void run() {
            if (mark) {
                index++;
                index%=4;
                headViewpager.setCurrentItem(index, true);
                handler.postDelayed(myRunnable, 3000);
            }
        }
    }


}
