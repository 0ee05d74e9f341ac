/*
 * Lists hobby groups in a pull-to-refresh list and opens a group's topic list when a row is
 * tapped. GetHobbyData posts the token, a row count of ten and the current page, then parses the
 * returned JSON array into Hobby objects and appends them to HobbyList, which the adapter shows. A
 * pull-down resets to page 1, raises loadRound and empties the list before reloading, while a
 * pull-up moves on to the next page. The page number and loadRound are shared by the pull handlers
 * and the asynchronous callbacks, which use them to drop stale answers and to step the page back
 * when a load fails.
 */
package com.ds.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ds.adapter.Hobby.HobbyRefreshAdapter;
import com.ds.entity.Hobby.Hobby;
import com.ds.hanfuqing.Hobby.HobbyTopicListActivity;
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

/**
 * Shows hobby groups in a pull-to-refresh list, fetched from MainHttpUrls.Hobby_get ten rows per
 * page. currentPage is the 1-based page number sent as "page".
 */
public class HobbyFragmennt extends Fragment {
    private PullToRefreshListView pullToRefresh;
    /**
     * Shared with the adapter, so rows are added to this list in place and notifyDataSetChanged is
     * called afterwards; the code only clears it and adds to it, and never replaces it.
     */
    private List<Hobby> HobbyList = new ArrayList<Hobby>();
    HobbyRefreshAdapter adapter;
    HttpUtils httpUtils;
    int currentPage=1;
    // Goes up with each pull-down, so an answer to a request sent before it is dropped.
    int loadRound=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_hobby,container,false);
        pullToRefresh= (PullToRefreshListView) v.findViewById(R.id.hobby_list);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must exist before HobbyHelp runs, because its first step sends a request through it.
        httpUtils=new HttpUtils();
        HobbyHelp();
    }

    private void HobbyHelp() {
        // This only sends the request. Rows are added later in its callback, which uses adapter,
        // created a few lines below.
        GetHobbyData();
        // BOTH turns on pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        adapter=new HobbyRefreshAdapter(getActivity(), HobbyList);
        pullToRefresh.setAdapter(adapter);
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage=1;
                loadRound++;
                // Emptied before the reload so that page 1 replaces the old rows instead of
                // following them. The list stays empty until the answer arrives, since
                // GetHobbyData returns at once.
                HobbyList.clear();
                GetHobbyData();
                adapter.notifyDataSetChanged();
                // Ends the indicator right away, without waiting for the request.
                pullToRefresh.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no rows yet there is nothing to page past, so the page number stays where
                // it is.
                if(HobbyList!=null&&HobbyList.size()>0){
                    currentPage++;
                    GetHobbyData();
                }
                adapter.notifyDataSetChanged();
                pullToRefresh.onRefreshComplete();
            }
        });
        pullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(), HobbyTopicListActivity.class);
                if(HobbyList!=null&&HobbyList.size()>0){
                    // position counts the pull-to-refresh header row ahead of the data, so
                    // position 1 maps to HobbyList index 0.
                    intent.putExtra("hobbyId",HobbyList.get(position-1).Id);
                    HobbyFragmennt.this.startActivity(intent);
                }

            }
        });
    }

    private void GetHobbyData() {
        String url= MainHttpUrls.Hobby_get;
        RequestParams requestParams=new RequestParams();
        requestParams.addBodyParameter("token", StaticData.token);
        requestParams.addBodyParameter("rows","10");
        requestParams.addBodyParameter("page",""+currentPage);
        // Captured when the request is sent. If a pull-down raises loadRound before the answer
        // comes back, for example from 0 to 1, the answer still carries round 0 and is ignored at
        // the check in onSuccess.
        final int round=loadRound;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(round!=loadRound) return;
                try {
                    // Each match of StaticData.jsonNull, read as a regular expression, becomes an
                    // empty JSON string, so the fields below come back as text rather than JSON
                    // null.
                    String json = responseInfo.result.replaceAll(StaticData.jsonNull, "\"\"");
                    JSONArray jarray = new JSONArray(json);
                    for (int i = 0; i < jarray.length(); i++) {
                        Hobby hobby=new Hobby();
                        JSONObject obj = (JSONObject) jarray.get(i);
                        hobby.Id=obj.optString("ID");
                        hobby.Name=obj.optString("Name");
                        hobby.Abstract=obj.optString("Abstract");
                        hobby.CreateUserID=obj.optString("CreateUserID");
                        // urlPre is put in front of the Logo value as the server sent it.
                        hobby.Logo= StaticData.urlPre+obj.optString("Logo");
                        hobby.CreateTime=obj.optString("CreateTime");
                        hobby.LastTime=obj.optString("LastTime");
                        hobby.IsFan=obj.optBoolean("IsFan");
                        hobby.AdminID=obj.optString("AdminID");
                        hobby.Mgr1ID=obj.optString("Mgr1ID");
                        hobby.Mgr2ID=obj.optString("Mgr2ID");
                        hobby.Mgr3ID=obj.optString("Mgr3ID");
                        hobby.Mgr4ID=obj.optString("Mgr4ID");
                        hobby.AdminName=obj.optString("AdminName");
                        hobby.Mgr1Name=obj.optString("Mgr1Name");
                        hobby.Mgr2Name=obj.optString("Mgr2Name");
                        hobby.Mgr3Name=obj.optString("Mgr3Name");
                        hobby.Mgr4Name=obj.optString("Mgr4Name");
                        hobby.HobbyFanCount=obj.optInt("HobbyFanCount");
                        hobby.HobbyTopicCount=obj.optInt("HobbyTopicCount");
                        // A name whose ID has more than one character gets a space on each side,
                        // so a name X becomes " X ". An empty or one-character ID leaves the name
                        // as sent.
                        if(hobby.AdminID.length()>1){
                            hobby.AdminName=" "+hobby.AdminName+" ";
                        }
                        if(hobby.Mgr1ID.length()>1){
                            hobby.Mgr1Name=" "+hobby.Mgr1Name+" ";
                        }
                        if(hobby.Mgr2ID.length()>1){
                            hobby.Mgr2Name=" "+hobby.Mgr2Name+" ";
                        }
                        if(hobby.Mgr3ID.length()>1){
                            hobby.Mgr3Name=" "+hobby.Mgr3Name+" ";
                        }
                        if(hobby.Mgr4ID.length()>1){
                            hobby.Mgr4Name=" "+hobby.Mgr4Name+" ";
                        }
                        HobbyList.add(hobby);
                    }
                    // Rows go on the end of HobbyList, so each pull-up page follows the earlier
                    // ones.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The page did not load: a later pull-up asks for it again.
                    if(currentPage>1) currentPage--;
                    Toast.makeText(getActivity(), "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Shows a short network-error toast and leaves the list as it is; a later pull-up
                // asks for the same page again.
                if(currentPage>1) currentPage--;
                Toast.makeText(getActivity(), "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
