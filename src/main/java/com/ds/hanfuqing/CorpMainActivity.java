/*
 * Shows one corp's home screen: a header with counts and roles, plus a ViewPager of posts,
 * members, public profile and contact pages, kept in step with a scrolling row of radio buttons.
 * onCreate reads the corp id from the launching Intent, then builds the views in an order the
 * later steps rely on: pages are inflated before the lists and profile fields look inside them,
 * and both lists exist before their pull texts are set. Every request goes through one shared
 * HttpUtils, and each answer writes straight into views or into the two backing lists. The posts
 * and member lists load ten rows per page, each with a page counter and a round counter; a
 * pull-down raises the round so late answers from before it are dropped. Whether the edit menu
 * icon is made visible depends on the role the server returns for the stored token.
 */
package com.ds.hanfuqing;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ds.adapter.CorpMainActivityAdapter;
import com.ds.adapter.CorpMainMemberAdapter;
import com.ds.entity.ListData;
import com.ds.entity.TongPaoList;
import com.ds.hanfuqing.Corp.CorpActivityMgrActivity;
import com.ds.hanfuqing.Corp.CorpDataActivity;
import com.ds.hanfuqing.Corp.CorpMemberActivity;
import com.ds.hanfuqing.Tongpao.TongpaoShowActivity;
import com.ds.utils.MainHttpUrls;
import com.ds.utils.StaticData;
import com.handmark.pulltorefresh.library.ILoadingLayout;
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

public class CorpMainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener{

    private TextView maincorp_txt_title;
    /**
     * Name is the title shown at the top; corpId is sent with every request of this screen and
     * passed to each screen opened from the menu.
     */
    private String Name, corpId;
    ImageView corpmain_menu;//打开菜单
    private HttpUtils httpUtils;
    /**
     * Points at the live screen from onCreate until that same screen is destroyed; it is static so
     * other classes can reach it without holding a reference.
     */
    public static  CorpMainActivity instance=null;
    private PullToRefreshListView pullToRefresh,renpullToRefresh;//动态列表、人员列表
    private ViewPager viewPager;
    private RadioGroup rg;
    private HorizontalScrollView scrollView;
    /**
     * Pages of the ViewPager in order: posts list, member list, public profile, contact details;
     * all four are inflated once in InitViewPage.
     */
    private View view1,view2,view3,view4;
    PopupMenu popupMenu;//右上角编辑菜单
    Menu menu ;
    MenuInflater menuInflater;
    private List<View> viewList;
    PagerAdapter pagerAdapter;
    CorpMainActivityAdapter adapter;
    TextView corpmain_fanscount,corpmain_maneger,corpmain_membercount,corpmain_activitycount,corpmain_admin,corpmain_join;
    TextView corpmain_jianjie,corpmain_location,corpmain_qqgroup,corpmain_website,corpmain_weibo,corpmain_gongzhonghao;//以下：公共资料
    TextView corpcontact_remark,corpcontact_contrctor,corpcontact_phone,corpcontact_QQ,corpcontact_WX;//以下：联系
    ImageView corpmain_img_log,corpmain_back;
    /**
     * Backing list of the posts adapter; pages are appended in the order their answers arrive, and
     * a pull-down empties it.
     */
    private List<ListData> dataActivity=new ArrayList<>();
    /**
     * Starts at 1; a pull-up raises it before its request and a failed request lowers it again.
     */
    private int currentPage=1;//动态列表的页码
    /**
     * Backing list of the member adapter, filled by getMemberData the same way dataActivity is
     * filled.
     */
    private List<TongPaoList> topaoList=new ArrayList<>();
    CorpMainMemberAdapter renadapter;
    private int renCount=1;//人员列表的页码
    // Go up with each pull-down of their list, so an answer to a request sent before it is dropped.
    private int loadRound=0, renRound=0;
    /**
     * Empty until GetMyRole's answer arrives; then holds the server's "data" field, which is
     * handed to the member management screen.
     */
    public String myRole="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_main);
        HideMainStatusbar();

        // The Intent must carry a Bundle under "id" holding "name" and "corpid"; both are read
        // without a check, so every caller has to supply them.
        Bundle bundle = getIntent().getExtras();
        Bundle b = bundle.getBundle("id");
        Name = b.getString("name");
        corpId = b.getString("corpid");
        // Shared copy of the corp id for other classes that read StaticData.corpID.
        StaticData.corpID=corpId;

        maincorp_txt_title =(TextView)findViewById(R.id.maincorp_txt_title);
        corpmain_menu =(ImageView)findViewById(R.id.corpmain_menu);
        // The popup is anchored to the menu icon; its items come from menu_corpmain_manage and are
        // routed in setLinester.
        popupMenu = new PopupMenu(CorpMainActivity.this, findViewById(R.id.corpmain_menu));
        menuInflater = getMenuInflater();
        menu = popupMenu.getMenu();
        menuInflater.inflate(R.menu.menu_corpmain_manage, menu);

        maincorp_txt_title.setText(Name);
        httpUtils = new HttpUtils();
        instance=CorpMainActivity.this;

        // Order matters: InitViewPage inflates view1 to view4, which activityHelp, memberhelp and
        // initView3View4 then search; init reads both list views that activityHelp and memberhelp
        // assign; InitMainPage runs before getCorpInfo is called so the header views exist when
        // its answer is handled.
        GetMyRole();
        InitMainPage();
        InitViewPage();
        activityHelp();
        setLinester();

        memberhelp();
        initView3View4();
        init();//加载pulltorefresh刷新信息
    }

    /**
     * Asks for the caller's role in this corp using the stored token. An answer of "admin" or
     * "mgr" stores the "message" field as StaticData.MyId and makes the menu icon visible; any
     * other value changes only myRole and leaves the icon as the layout set it.
     */
    private void GetMyRole() {//查看我在本社的身份
        String url= MainHttpUrls.Corp_getMyRole;
        RequestParams params=new RequestParams();
        params.addBodyParameter("corpId",corpId);
        params.addBodyParameter("token",StaticData.token);

        httpUtils.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                JSONObject jsObject= null;
                try {
                    jsObject = new JSONObject(responseInfo.result);

                    if(jsObject!=null  ){
                        myRole=jsObject.optString("data");
                        if(myRole.equals("admin")||myRole.equals("mgr")){
                            StaticData.MyId=jsObject.optString("message");
                            corpmain_menu.setVisibility(View.VISIBLE);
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
            public void onFailure(HttpException e, String s) {
                // Every request here shows this same failure text except the two list loads, which
                // show their own.
                Toast.makeText(CorpMainActivity.this,"获取数据失败",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Ties the menu icon to the popup and sends each item to its screen; every route passes
     * corpId, and the member manager also receives myRole as it stood at the time of the tap.
     */
    private void setLinester() {
        corpmain_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupMenu.show();
            }
        });

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch(menuItem.getItemId()){
                    case R.id.corpmain_Edit:
                        Intent in = new Intent(CorpMainActivity.this, CorpDataActivity.class);//编辑资料
                        in.putExtra("type","edit");
                        in.putExtra("corpId",corpId);
                        startActivity(in);
                        break;
                    case R.id.corpmain_mangermember:
                        Intent intent=new Intent(CorpMainActivity.this, CorpMemberActivity.class);//人员管理
                        intent.putExtra("corpId",corpId);
                        intent.putExtra("myrole",myRole);
                        startActivity(intent);
                        break;
                    case R.id.corpmain_mangeractivity:
                        Intent actMgrIntent=new Intent(CorpMainActivity.this, CorpActivityMgrActivity.class);//活动管理
                        actMgrIntent.putExtra("corpId",corpId);
                        startActivity(actMgrIntent);
                        break;
                }
                // Returning false leaves the click unconsumed; each matched item has already
                // started its screen, and unmatched ids do nothing.
                return false;
            }
        });
    }

    /**
     * Finds the header views that getCorpInfo fills later, and wires the back icon to close the
     * screen and the join text to a confirmation dialog.
     */
    private void InitMainPage() {
        corpmain_img_log=(ImageView)findViewById(R.id.corpmain_img_log);
        corpmain_admin=(TextView)findViewById(R.id.corpmain_admin);
        corpmain_maneger=(TextView)findViewById(R.id.corpmain_maneger);
        corpmain_fanscount=(TextView)findViewById(R.id.corpmain_fanscount);
        corpmain_membercount=(TextView)findViewById(R.id.corpmain_membercount);
        corpmain_activitycount=(TextView)findViewById(R.id.corpmain_activitycount);
        corpmain_join=(TextView)findViewById(R.id.corpmain_join);
        corpmain_back=(ImageView)findViewById(R.id.corpmain_back);

        corpmain_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        corpmain_join.setOnClickListener(new View.OnClickListener() {//加入该社
            @Override
            public void onClick(View v) {
                showNormalDialog();
            }
        });
    }

    /**
     * Only the positive button sends a request; the negative button just lets the dialog close.
     * The join request sends the id under "CorpID", while the other endpoints here take "corpId",
     * "Id", "CorpId" or "TopicId", so each key has to match its own endpoint.
     */
    private void showNormalDialog(){//加入该社
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(CorpMainActivity.this);
        normalDialog.setTitle("加入社团确认");
        normalDialog.setMessage("同袍，确定要加入该社团？");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url= MainHttpUrls.Corp_join;//加入社团
                        RequestParams params =new RequestParams();
                        params.addBodyParameter("CorpID",corpId);
                        params.addBodyParameter("token", StaticData.token);

                        httpUtils.send(HttpRequest.HttpMethod .POST, url,params, new RequestCallBack<String>() {
                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                super.onLoading(total, current, isUploading);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsObject =new JSONObject(responseInfo.result);
                                    if(jsObject!=null ){
                                        String message=jsObject.optString("message");
                                        // A blank message shows nothing; any other text from the
                                        // server is shown as it is, whatever the outcome of the
                                        // join.
                                        if(!message.equals("")){
                                            Toast.makeText(CorpMainActivity.this,message,Toast.LENGTH_LONG).show();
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
                            public void onFailure(HttpException e, String s) {
                                Toast.makeText(CorpMainActivity.this,"获取数据失败",Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Needs view3 and view4 inflated by InitViewPage first, because these fields are looked up
     * inside those pages rather than in the activity layout; it ends by requesting the data they
     * display.
     */
    private void initView3View4() {//社团公共资料、社团联系
        corpmain_jianjie=(TextView)view3.findViewById(R.id.corpmaindata_jianjie);
        corpmain_location=(TextView)view3.findViewById(R.id.corpmain_location);
        corpmain_qqgroup=(TextView)view3.findViewById(R.id.corpmain_qqgroup);
        corpmain_website=(TextView)view3.findViewById(R.id.corpmain_website);
        corpmain_weibo=(TextView)view3.findViewById(R.id.corpmain_weibo);
        corpmain_gongzhonghao=(TextView)view3.findViewById(R.id.corpmain_gongzhonghao);

        corpcontact_remark=(TextView)view4.findViewById(R.id.corpcontact_remark);
        corpcontact_contrctor=(TextView)view4.findViewById(R.id.corpcontact_contrctor);
        corpcontact_phone=(TextView)view4.findViewById(R.id.corpcontact_phone);
        corpcontact_QQ=(TextView)view4.findViewById(R.id.corpcontact_QQ);
        corpcontact_WX=(TextView)view4.findViewById(R.id.corpcontact_WX);

        // Finds the same view InitMainPage already found, so the field is unchanged.
        corpmain_img_log=(ImageView)findViewById(R.id.corpmain_img_log);
        getCorpInfo();
    }

    /**
     * Builds the pager over viewList with one page per radio button and links pager and buttons in
     * both directions.
     */
    private void InitViewPage() {

        viewPager=(ViewPager)findViewById(R.id.corpmain_viewpager);
        LayoutInflater inflater=getLayoutInflater();
        view1=inflater.inflate(R.layout.corpmain_activity_layout,null);
        view2=inflater.inflate(R.layout.corpmain_member_layout,null);
        view3=inflater.inflate(R.layout.corpmain_data_layout,null);
        view4=inflater.inflate(R.layout.corpmain_contact_layout,null);

        viewList = new ArrayList<>();

        pagerAdapter=new PagerAdapter() {
            // instantiateItem returns the page view itself as its key, so a plain identity test is
            // enough to match a key to its view.
            @Override
            public boolean isViewFromObject(View view, Object o) {//判断instantiateItem(ViewGroup, int)函数所返回来的Key与一个页面视图是否是 相同的
                return view==o;
            }

            @Override
            public int getCount() {
                return viewList.size();//总共有几页
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {//移除一个给定位置的页面
                container.removeView(viewList.get(position));
            }

            // Adds the page view for this position and returns it as the key; destroyItem removes
            // the view at the same position, so adding and removing stay paired by index.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {//为给定位置的页面设置数据、加载方式
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

        };


        rg = (RadioGroup)findViewById(R.id.corpmain_rg);
        // Checked before the listener is attached at the end of this method, so marking tab 0
        // causes no page change here.
        RadioButton rb = (RadioButton) rg.getChildAt(0);//默认主页
        rb.setChecked(true);

        scrollView = (HorizontalScrollView) findViewById(R.id.corpMain_scroll);//设置radiobutton是scrollview

        // The first three buttons map to view1, view2 and view3, every later one to view4, so
        // getCount equals the number of buttons in the group.
        int tabCount = rg.getChildCount();
        for (int i=0;i<tabCount;i++){
            if(i==0){
                viewList.add(view1);
            } else if(i==1){
                viewList.add(view2);
            }else if(i==2){
                viewList.add(view3);
            }else {
                viewList.add(view4);
            }
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {//滑动的时候修改Radio的位置

                // Swiping checks the matching button, which fires onCheckedChanged and sets the
                // page that is already shown, so both sides settle without a loop. For example,
                // swiping to page 2 checks button 2, whose id corpmain_rb_3 maps back to page 2.
                // The strip scrolls to one pixel left of the button's edge to bring it into view.
                RadioButton radioButton = (RadioButton) rg.getChildAt(i);
                int left = radioButton.getLeft();
                scrollView.smoothScrollTo(left-1, 0);
                radioButton.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        viewPager.setAdapter(pagerAdapter);
        rg.setOnCheckedChangeListener(this);

    }

    /**
     * The first page request is sent before the adapter and list view are assigned; its answer
     * handler uses both, and they are set in the lines just below during the same onCreate.
     */
    private void activityHelp() {//初始化动态列表pull
        getActivityData();//加载数据
        pullToRefresh=(PullToRefreshListView)view1.findViewById(R.id.corpmain_activity_refresh);
        // BOTH turns on pull-down, which reloads from page 1, and pull-up, which fetches the next
        // page.
        pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        adapter=new CorpMainActivityAdapter(CorpMainActivity.this,dataActivity);
        pullToRefresh.setAdapter(adapter);
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying empties the list on screen at once; the round is raised
                // before getActivityData runs, so the request snapshots the new round and only
                // answers for this reload are appended.
                dataActivity.clear();//清空
                currentPage=1;//重设页码
                loadRound++;
                getActivityData();//重新加载
                // FinishRefresh closes the pull indicator of both lists about a second later even
                // if no answer has come; the answer handler closes it again when it arrives.
                new CorpMainActivity.FinishRefresh().execute();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number rises before the request; the round is left as it is, so this
                // answer is accepted. After a failed pull-up from page 2 to 3, the failure handler
                // lowers it back to 2 and the next pull-up asks page 3 again.
                currentPage++;
                getActivityData();//加载下一页
                new CorpMainActivity.FinishRefresh().execute();
                adapter.notifyDataSetChanged();
            }
        });

        pullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(CorpMainActivity.this,ArticleViewActivity.class);
                // The list position runs one ahead of dataActivity's index, so position 1 opens
                // dataActivity.get(0); nothing opens while the list is empty. The topic id travels
                // in a Bundle stored under "id".
                if(dataActivity!=null&&dataActivity.size()>0){
                    Bundle bundle=new Bundle();
                    bundle.putString("topicId",dataActivity.get(position-1).Id);
                    intent.putExtra("id",bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Mirrors activityHelp for the member list: renCount and renRound take the roles of
     * currentPage and loadRound, and a tapped row opens that member's profile.
     */
    private void memberhelp() {//初始化人员列表
        getMemberData();//加载数据
        renpullToRefresh=(PullToRefreshListView)view2.findViewById(R.id.corpmain_member_refresh);
        renpullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        renadapter=new CorpMainMemberAdapter(CorpMainActivity.this,topaoList);
        renpullToRefresh.setAdapter(renadapter);
        renpullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page reset and round bump come before the request, so getMemberData sends page 1
                // and snapshots the new round.
                renCount=1;//重设页码
                renRound++;
                topaoList.clear();//清空
                getMemberData();//重新加载
                new CorpMainActivity.FinishRefresh().execute();
                renadapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                renCount++;
                getMemberData();//加载下一页
                new CorpMainActivity.FinishRefresh().execute();
                renadapter.notifyDataSetChanged();
            }
        });

        renpullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(CorpMainActivity.this,TongpaoShowActivity.class);
                if(topaoList!=null&&topaoList.size()>0){
                    // Same one-row offset as the posts list; the user id is passed as a plain
                    // extra, not inside a Bundle.
                    intent.putExtra("UserId",topaoList.get(position-1).Id);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static pointer only when it still refers to this screen, so destroying an
        // older screen cannot wipe the pointer of a newer one opened after it.
        if (instance == this) instance = null;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Maps each radio button id to its page index; any other id leaves the pager where it is.
        switch (i) {
            case R.id.corpmain_rb_1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.corpmain_rb_2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.corpmain_rb_3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.corpmain_rb_4:
                viewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the pull-down and pull-up texts of both lists; getLoadingLayoutProxy(true, false)
     * covers the top end and (false, true) the bottom. It must run after activityHelp and
     * memberhelp, which assign the two list views it reads.
     */
    private void init() {//加载pulltorefresh刷新信息
        ILoadingLayout startLabels = pullToRefresh
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

        ILoadingLayout renStartLabels = renpullToRefresh
                .getLoadingLayoutProxy(true, false);
        renStartLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        renStartLabels.setRefreshingLabel("正在载入...");// 刷新时
        renStartLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout renEndLabels = renpullToRefresh.getLoadingLayoutProxy(
                false, true);
        renEndLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        renEndLabels.setRefreshingLabel("正在载入...");// 刷新时
        renEndLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
    }
    /**
     * Loads the corp profile by id, without a token, and fills the header, the profile page and
     * the contact page from one JSON object. optString gives an empty string for a missing key, so
     * a missing field shows as its label alone, e.g. "社长:".
     */
    private void getCorpInfo() {//获取社团信息
        String url= MainHttpUrls.Corp_info;
        RequestParams params=new RequestParams();
        params.addBodyParameter("Id",corpId);//获取社团信息,查询条件为社团id

        httpUtils.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                JSONObject jsObject= null;
                try {
                    jsObject = new JSONObject(responseInfo.result);

                    if(jsObject!=null  ){
                        // The two leading full-width spaces indent the first line of the
                        // introduction.
                        corpmain_jianjie.setText("　　"+jsObject.optString("Introduction"));
                        corpmain_location.setText(jsObject.optString("Location"));
                        corpmain_qqgroup.setText(jsObject.optString("QqGroup"));
                        corpmain_website.setText(jsObject.optString("WebSite"));
                        corpmain_weibo.setText(jsObject.optString("WeiBoAddr"));
                        corpmain_gongzhonghao.setText(jsObject.optString("GongZhongHao"));

                        corpcontact_remark.setText(jsObject.optString("ContactRemark"));
                        corpcontact_contrctor.setText("联系同袍："+jsObject.optString("Contactor"));
                        corpcontact_phone.setText(jsObject.optString("ContactPhone"));
                        corpcontact_QQ.setText(jsObject.optString("ContactQQ"));
                        corpcontact_WX.setText(jsObject.optString("ContactWX"));

                        corpmain_admin.setText("社长:"+jsObject.optString("Admin"));
                        corpmain_maneger.setText("管理:"+jsObject.optString("Manages"));
                        corpmain_membercount.setText("成员:"+jsObject.optString("CorpMemberCount"));
                        corpmain_fanscount.setText("关注:"+jsObject.optString("CorpFansCount"));
                        corpmain_activitycount.setText("活动:"+jsObject.optString("ActivatyCount"));

                        // The logo path from the server is joined onto StaticData.urlPre to form
                        // the full address. Glide caches it fully on disk, crops it to the centre
                        // and loads it at high priority; the thumbnail request loads the same
                        // address.
                        String logImg=StaticData.urlPre +jsObject.optString("Logo");
                        RequestOptions options = new RequestOptions()
                                .centerCrop()
                                .priority(Priority.HIGH)
                                .diskCacheStrategy(DiskCacheStrategy.ALL);//图片缓冲模式
                        Glide.with(CorpMainActivity.this).load(logImg)
                                .apply(options)
                                .thumbnail(Glide.with(CorpMainActivity.this).load(logImg))
                                .into(corpmain_img_log);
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
            public void onFailure(HttpException e, String s) {
                Toast.makeText(CorpMainActivity.this,"获取数据失败",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts the corp id, token, page size 10 and renCount, then appends the parsed members to
     * topaoList and closes the pull indicator.
     */
    private void getMemberData() {//获取人员列表
        String url= MainHttpUrls.Corp_member;
        RequestParams params=new RequestParams();
        params.addBodyParameter("CorpId",corpId);//社团id
        params.addBodyParameter("token",StaticData.token);
        params.addBodyParameter("rows","10");
        params.addBodyParameter("page",renCount+"");
        // Snapshot of renRound taken when the request is sent and compared when the answer
        // arrives.
        final int round=renRound;

        httpUtils.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A pull-down since this request was sent has raised renRound, so this answer
                // belongs to the old list and is dropped before it touches topaoList.
                if(round!=renRound) return;

                try {
                    // Members are parsed into a local list and added in one step, so a
                    // JSONException midway leaves topaoList as it was and only closes the pull
                    // indicator.
                    List<TongPaoList> members=new ArrayList<>();
                    // Before parsing, text matching the pattern StaticData.jsonNull is replaced by
                    // an empty JSON string and text matching StaticData.jsonFalse by the string
                    // "false".
                    String json = responseInfo.result.replaceAll(StaticData.jsonNull, "\"\"").replaceAll(StaticData.jsonFalse, "\"false\"");
                    JSONArray jarray = new JSONArray(json);
                    for(int i =0 ;i<jarray.length();i++){
                        TongPaoList paobean = new TongPaoList();
                        JSONObject obj = (JSONObject) jarray.get(i);
                        paobean.Id = obj.optString("UserID");
                        paobean.NickName = obj.optString("NickName");
                        // The head image path is joined onto StaticData.urlPre, the same prefix
                        // used for the logo and for post images.
                        paobean.HeadImg = StaticData.urlPre + obj.optString("HeadImage");
                        paobean.Zi = obj.optString("zi");
                        paobean.Hao = obj.optString("hao");
                        paobean.jianjie = obj.optString("jianjie");
                        paobean.CorpRole=obj.optString("CorpRole");

                        members.add(paobean);
                    }
                    topaoList.addAll(members);

                    renadapter.notifyDataSetChanged();
                    renpullToRefresh.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    renpullToRefresh.onRefreshComplete();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure the page counter steps back, so the next pull-up asks for
                // the same page again.
                renCount--;
                renpullToRefresh.onRefreshComplete();
                Toast.makeText(CorpMainActivity.this,"网络不佳，请同袍稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Public entry point that loads page currentPage of the corp's posts and appends them to
     * dataActivity.
     */
    public void getActivityData() {//分页获取该社团的动态
        // Posts type "all", the corp id as TopicId, page size 10 and currentPage; the round is
        // captured as in getMemberData.
        String url= MainHttpUrls.CorTopicList_ByType;
        RequestParams params=new RequestParams();
        params.addBodyParameter("TopicType","all");//全部类型的动态
        params.addBodyParameter("TopicId",corpId);//社团id
        params.addBodyParameter("rows","10");
        params.addBodyParameter("page",currentPage+"");
        final int round=loadRound;

        httpUtils.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {//拼json
                // A pull-down since this request was sent has raised loadRound, so this answer is
                // dropped before dataActivity changes.
                if(round!=loadRound) return;

                try {
                    List<ListData> articles=new ArrayList<>();
                    String json = responseInfo.result.replaceAll(StaticData.jsonNull, "\"\"").replaceAll(StaticData.jsonFalse, "\"false\"");
                    JSONArray jarray = new JSONArray(json);
                    for(int i =0 ;i<jarray.length();i++){
                        ListData article = new ListData();
                        JSONObject obj = (JSONObject) jarray.get(i);
                        article.Id= obj.optString("TopicID");
                        article.Title=obj.optString("Title");
                        article.Content=obj.optString("Abstract");
                        // optInt yields 0 when Reply or Praise is missing or not a number.
                        article.replyCount = obj.optInt("Reply");
                        article.praiseCount = obj.optInt("Praise");
                        String image1=obj.optString("Image1");
                        // Img is set only when Image1 has more than 10 characters; an empty or
                        // shorter value leaves Img as a new ListData holds it.
                        if(image1.length()>10){
                            article.Img = StaticData.urlPre +image1;
                        }
                        articles.add(article);
                    }
                    // Added in one step after the whole array is parsed, so a JSONException
                    // partway through appends nothing.
                    dataActivity.addAll(articles);

                    adapter.notifyDataSetChanged();
                    pullToRefresh.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pullToRefresh.onRefreshComplete();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Each failure lowers the page counter by one: a failed pull-up that asked for
                // page 3 leaves currentPage at 2. If the very first load fails, it drops to 0, and
                // the next pull-up asks for page 1.
                currentPage--;
                pullToRefresh.onRefreshComplete();
                Toast.makeText(CorpMainActivity.this,"网络不佳，请同袍稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On API 21 and later, lays the content out under the status bar and makes the bar
     * transparent; earlier versions keep the default bar.
     */
    private void HideMainStatusbar() {//LOLLIPOP及以上：内容延伸到状态栏下方，状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Waits one second off the main thread, then closes the pull indicator on both lists,
     * whichever one was pulled; onPostExecute runs on the main thread, and an interrupt only ends
     * the wait early, after which both indicators still close.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            renpullToRefresh.onRefreshComplete();
            pullToRefresh.onRefreshComplete();
        }

    }



}
