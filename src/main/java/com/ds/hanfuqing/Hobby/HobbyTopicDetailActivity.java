/*
 * Shows one hobby topic: the post (author, title, content, praise count and up to nine images)
 * sits in a non-selectable header above a pull-to-refresh list of replies. onCreate shows a
 * loading dialog, finds the views and requests the topic by the hobTopId from the intent. The
 * header is attached, and the first reply page requested, only from the topic request's success
 * path, so replies always sit below the post. More replies load 20 at a time when the list is
 * pulled from its end. Posting a reply and praising the topic each send a POST with the shared
 * token, then update the list or header in place instead of reloading.
 */
package com.ds.hanfuqing.Hobby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ds.KyLoading.KyLoadingBuilder;
import com.ds.adapter.TopicReplyAdapter;
import com.ds.entity.ArticleHead;
import com.ds.entity.Reply;
import com.ds.hanfuqing.PicViewerActivity;
import com.ds.hanfuqing.R;
import com.ds.hanfuqing.Tongpao.TongpaoShowActivity;
import com.ds.utils.MainHttpUrls;
import com.ds.utils.MyBitmapCache;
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

/**
 * Registered as the click listener only for the back button, and as refresh and item listener for
 * the reply list.
 */
public class HobbyTopicDetailActivity extends AppCompatActivity implements  PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener,View.OnClickListener {
    //组件
    private ImageView btnBack;
    ImageView hobby_topic_publish;
    private TextView  title,textview_MemberName,textview_CreatedAt,textview_Title,textview_Content,textview_ReplyCount;
    private TextView textview_AgreeDetail;
    private EditText edittext_EditComment;
    private Button btn_topic_reply;
    private LinearLayout container_Images;
    private ImageView imageView_avatar;//头像
    /**
     * Nine image slots, filled in initView from the header image container's children in order, so
     * slot i shows ImgUrlArray[i].
     */
    private  ImageView[] imageView_Images=new ImageView[9];//帖子图片
    /**
     * Raw paths Image1 to Image9 from the topic JSON, still without the StaticData.urlPre prefix.
     */
    private String[] ImgUrlArray=new String[9];
    /**
     * Full URLs of the image paths that pass the check in getHobbyTopicData, in slot order;
     * tapping an image sends these to the picture viewer.
     */
    private List<String> allUrl=new ArrayList<>();
    //网络访问相关
    private RequestQueue mQueue;
    private StringRequest stringRequest;
    /**
     * Replaced by a new instance for every request, so it only refers to the latest one.
     */
    private com.lidroid.xutils.HttpUtils httpUtils;
    /**
     * Volley image loader over the shared bitmap cache, used for the post images; the avatar is
     * loaded with Glide instead.
     */
    private ImageLoader mLoader;
    //数据
    private String UserId;
    private String HeadImgUrl;
    /**
     * Read from the image container in initView and passed to the image loader as the maximum
     * width, with five times it as the maximum height.
     */
    private int ImgWidth;
    private View headerView;
    private String hobTopId;
    //上拉刷新相关
    private  PullToRefreshListView listview;
    /**
     * 1-based page number sent with each reply request; it is increased before each pull-up fetch,
     * never reset.
     */
    private int currentPage=1;
    /**
     * Set once a page returns fewer than rows replies. For example, 13 replies on page 1 with rows
     * 20 set it, so later pull-ups only stop the indicator.
     */
    private boolean isEnd=false;
    private int rows=20;
    /**
     * Floor number given to the next reply loaded from the server. It starts at 1, so floor == 1
     * means no server reply has been loaded yet.
     */
    int floor=1;
    //适配器
    private TopicReplyAdapter adapter;
    //评论集
    private List<Reply> totalList;
    private String replyText;
    //获取键盘输入类
    InputMethodManager imm;
    /**
     * Set from the topic's IsAgree value, and set to true after a successful praise; while true,
     * further taps only show a toast.
     */
    boolean IsAgree;
    ImageView topicmain_img_agree;
    TextView topicmain_txt_argee;
    KyLoadingBuilder waitBuilder;
    String CorpName="";
    String TopicType="";
    String IsCorp="";
    boolean IsClose=false;
    String topicUserId="";
    /**
     * Post images are shown only when this is not 1; it stays 1 until the topic loads.
     */
    int dataSource=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hobby_topic_detail);
        StatusBarCompat.setStatusBarColor(this, StaticData.barColor);
        // Restarts reply numbering each time the screen is created.
        floor = 1;
        // The topic id sent with every request on this screen.
        hobTopId = getIntent().getStringExtra("hobTopId");

        //得到输入管理对象
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        InitWait();
        WaitShow();
        // Must run before the requests and listeners below, because their code writes into the
        // views and the list created here.
        initView();
        // Only sends the request. Its callbacks, which use the adapter through getCommentData, run
        // later, after the adapter below has been set.
        getHobbyTopicData();
        SetListener();
        adapter = new TopicReplyAdapter(totalList, HobbyTopicDetailActivity.this,mQueue);
        listview.setAdapter(adapter);
        listview.setOnRefreshListener(this);
        listview.setOnItemClickListener(this);

    }
    /**
     * Depends on initView having found the reply button, the avatar and the praise icon.
     */
    private void  SetListener(){
        btn_topic_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled while a reply is in flight. Each path re-enables it:
                // the two checks below, and the success, failure and parse-error paths of
                // ReplayTopic.
                btn_topic_reply.setText("回复中");
                btn_topic_reply.setEnabled(false);
                String replyTxt = edittext_EditComment.getText().toString().trim();
                // Compares the trimmed text with the last text sent. replyText starts as null, so
                // the first check fails and an empty box falls through to the next branch.
                if (replyTxt.equals(replyText)) {
                    Toast.makeText(HobbyTopicDetailActivity.this, "请不要回复重复内容", Toast.LENGTH_SHORT).show();
                    btn_topic_reply.setText("回复");
                    btn_topic_reply.setEnabled(true);
                }else if(replyTxt.equals("")){
                    Toast.makeText(HobbyTopicDetailActivity.this, "请输入回复内容", Toast.LENGTH_SHORT).show();
                    btn_topic_reply.setText("回复");
                    btn_topic_reply.setEnabled(true);
                }else {
                    ReplayTopic(replyTxt);
                }
            }
        });
        imageView_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's profile screen with the author's UserId.
                Intent intent=new Intent(HobbyTopicDetailActivity.this, TongpaoShowActivity.class);
                intent.putExtra("UserId",UserId);
                startActivity(intent);
            }
        });

        topicmain_img_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IsAgree){
                    Toast.makeText(HobbyTopicDetailActivity.this, "同袍贵人多忘事，您已经赞过啦！", Toast.LENGTH_SHORT).show();
                }else{
                    String jsonUrl= MainHttpUrls.Topic_hobbyTopicPraise;
                    // A praise is sent with the topic id and the user's token.
                    httpUtils = new HttpUtils();
                    // RequestParams就是请求参数封装
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("hobTopId",hobTopId);
                    params.addBodyParameter("token",StaticData.token);
                    httpUtils.send(HttpRequest.HttpMethod.POST,jsonUrl , params, new RequestCallBack<String>() {
                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                        }
                        @Override
                        public void onSuccess(ResponseInfo<String> info) {
                            // Only state "success" marks the topic as praised, so further taps only
                            // show the toast; a refusal shows the server's message.
                            try {
                                JSONObject jsonObject=new JSONObject(info.result);
                                if(!jsonObject.optString("state").equals("success")){
                                    Toast.makeText(HobbyTopicDetailActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            IsAgree=true;
                            topicmain_img_agree.setImageResource(R.drawable.agree);
                            // Adds one to the shown count instead of reading it again from the
                            // server. The text comes from optInt, so it is numeric; for example
                            // "7" becomes "8".
                            String text=topicmain_txt_argee.getText().toString().trim();
                            int praiseCount=Integer.parseInt(text)+1;
                            topicmain_txt_argee.setText(""+praiseCount);
                        }
                        @Override
                        public void onStart() {
                            super.onStart();
                        }
                        @Override
                        public void onFailure(HttpException e, String s) {
                        }
                    });
                }
            }
        });
    }
    /**
     * Requests page currentPage of rows replies, appends them to totalList numbered by floor, and
     * sets isEnd when the page is short.
     */
    private void getCommentData(){
        String jsonUrl= MainHttpUrls.Hobby_GetHobbyTopicReply;
        httpUtils = new com.lidroid.xutils.HttpUtils();
        // RequestParams就是请求参数封装
        RequestParams params = new RequestParams();
        params.addBodyParameter("hobTopId",hobTopId);
        params.addBodyParameter("rows",""+rows);
        params.addBodyParameter("page",""+currentPage);
        httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    ArticleHead head = new ArticleHead();
                    List<ArticleHead> all = new ArrayList<ArticleHead>();
                    JSONArray jsonArray = new JSONArray(info.result);
                    int lenth= jsonArray.length();
                    // A short page means the server has no more replies; for example, 20 on page 1
                    // and 5 on page 2 sets isEnd after page 2.
                    if(lenth<rows){
                        isEnd=true;
                    }
                    // An empty first page (floor still 1: no reply loaded) adds a placeholder row
                    // without advancing floor; ReplayTopic relies on that to know the placeholder
                    // must be removed. An empty later page adds nothing.
                    if(lenth==0&&floor==1){
                        Reply reps = new Reply();
                        reps.nickName = "";
                        reps.content="还没有同袍评论！";
                        reps.floor = "" + floor;
                        reps.headImg = "";
                        reps.time = "";
                        reps.userId="";
                        // The literal "null" here differs from the empty userId on the server rows
                        // and on the locally added reply.
                        reps.userId="null";
                        totalList.add(reps);
                    }
                    for (int i = 0; i < lenth; i++) {
                        JSONObject obj = (JSONObject)jsonArray.get(i);
                        Reply rep = new Reply();
                        rep.nickName = obj.optString("NickName");
                        rep.content=obj.optString("Content");
                        // Each row takes floor before it is increased, so with rows 20 the second
                        // page is numbered from 21.
                        rep.floor = "" + floor;
                        rep.headImg = StaticData.urlPre+obj.optString("HeadImg");
                        // getString throws if CreateTime or UserID is missing. That jumps to the
                        // catch, skipping the remaining rows of the page and the adapter refresh
                        // below.
                        rep.time = obj.getString("CreateTime");
                        rep.userId=obj.getString("UserID");
                        floor++;
                        totalList.add(rep);
                    }
                    adapter.notifyDataSetChanged();
                    // Stops the pull-up indicator that onPullUpToRefresh left running.
                    listview.onRefreshComplete();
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
            }
        });
    }
    /**
     * Loads the topic, fills the header views, then attaches the header and starts the first reply
     * page. The loading dialog is closed on success, parse error and network failure.
     */
    private  void getHobbyTopicData(){
        String url=MainHttpUrls.Hobby_GetHobbyTopicByID;
        httpUtils = new com.lidroid.xutils.HttpUtils();
        // RequestParams就是请求参数封装
        RequestParams params = new RequestParams();
        params.addBodyParameter("hobTopId",hobTopId);
        params.addBodyParameter("token",StaticData.token);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    ArticleHead head = new ArticleHead();
                    List<ArticleHead> all = new ArrayList<ArticleHead>();
                    JSONObject jsonObject=new JSONObject(info.result);
                    UserId=jsonObject.optString("UserID");
                    HeadImgUrl=StaticData.urlPre+jsonObject.optString("HeadImg");
                    textview_MemberName.setText(jsonObject.optString("NickName"));
                    textview_CreatedAt.setText(jsonObject.optString("CreateTime"));
                    textview_Title.setText(jsonObject.optString("Title"));
                    CorpName=jsonObject.optString("CorpName");
                    // The numeric type is kept as a string; a missing key gives "0".
                    TopicType=""+jsonObject.optInt("TopicType");
                    IsClose=jsonObject.optBoolean("IsActClose");
                    IsCorp=jsonObject.optString("IsCorp");
                    dataSource=jsonObject.optInt("DataSource");
                    // Unlike the optX reads, getBoolean throws if IsAgree is missing. The catch
                    // then closes the dialog, and the header and replies are never loaded.
                    IsAgree=jsonObject.getBoolean("IsAgree");
                    topicmain_txt_argee.setText(""+jsonObject.optInt("Praise"));//点赞数量
                    if(IsAgree){//如果已经赞过
                        topicmain_img_agree.setImageResource(R.drawable.agree);
                    }
                    textview_Content.setText(jsonObject.optString("Comtent"));
                    textview_ReplyCount.setText(jsonObject.optString("Reply"));
                    ImgUrlArray[0]=jsonObject.optString("Image1");
                    ImgUrlArray[1]=jsonObject.optString("Image2");
                    ImgUrlArray[2]=jsonObject.optString("Image3");
                    ImgUrlArray[3]=jsonObject.optString("Image4");
                    ImgUrlArray[4]=jsonObject.optString("Image5");
                    ImgUrlArray[5]=jsonObject.optString("Image6");
                    ImgUrlArray[6]=jsonObject.optString("Image7");
                    ImgUrlArray[7]=jsonObject.optString("Image8");
                    ImgUrlArray[8]=jsonObject.optString("Image9");

                    //---------------图像显示处理----------------------------------------------
                    if(ImgUrlArray!=null&&ImgUrlArray.length>0){
                        for(int i=0;i<ImgUrlArray.length;i++){
                            String ImgUrl=ImgUrlArray[i];
                            if(ImgUrl!=null&&!"null".equals(ImgUrl)&&ImgUrl.length()>8){
                                String url=StaticData.urlPre+ImgUrl;
                                allUrl.add(url);
                                // URLs are collected even when images are not shown, so the tap
                                // handler still has the full list.
                                if(dataSource!=1) {
                                    imageView_Images[i].setVisibility(View.VISIBLE);//设置图片可见
                                    mLoader.get(url, ImageLoader.getImageListener(imageView_Images[i], R.drawable.message_pic_bg, R.drawable.blank), ImgWidth, ImgWidth * 5);
                                }
                            }
                        }
                    }
                    // The header is added only now, after its views are filled, with no data and
                    // not selectable, so it never gets item clicks.
                    listview.getRefreshableView().addHeaderView(headerView, "", false);
                    // The first reply page is requested only here, once the header is in place.
                    getCommentData();
                    GetHeadImge(HeadImgUrl);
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
            WaitClose();
            }
        });
    }
    /**
     * Loads the author avatar with a cross-fade and the shared request options, using a thumbnail
     * request for the same URL.
     */
    private void GetHeadImge(String url){
        Glide.with(this).load(url).transition(DrawableTransitionOptions.withCrossFade()).apply(StaticData.options)
                .thumbnail(Glide.with(this).load(url)).into(imageView_avatar);
    }
    private void initView() {
        // This queue is stopped in onDestroy, and the reply adapter receives it in onCreate.
        mQueue = Volley.newRequestQueue(this);
        mLoader = new ImageLoader(mQueue,MyBitmapCache.getInstance());
        //数据
        totalList = new ArrayList<Reply>();
        //获取组件
        btnBack = (ImageView) findViewById(R.id.back_btn);
        hobby_topic_publish=(ImageView) findViewById(R.id.hobby_topic_publish);
        btnBack.setOnClickListener(this);
        listview = (PullToRefreshListView) findViewById(R.id.hobby_topic_listview_content);
        // Only pulling from the end is enabled, so only onPullUpToRefresh is triggered.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        headerView= LayoutInflater.from(this).inflate(R.layout.hobby_head_view_my,null);

        topicmain_txt_argee=(TextView)headerView.findViewById(R.id.topicmain_txt_argee);
        topicmain_img_agree=(ImageView) headerView.findViewById(R.id.topicmain_img_agree);

        edittext_EditComment=(EditText)findViewById(R.id.edit_text_replay);
        btn_topic_reply=(Button)findViewById(R.id.btn_topic_reply);

        imageView_avatar=(ImageView)headerView.findViewById(R.id.topicmain_head_img);
        textview_MemberName=(TextView)headerView.findViewById(R.id.topicmain_txt_NickName);
        textview_CreatedAt=(TextView)headerView.findViewById(R.id.topicmain_txt_time);
        textview_Title=(TextView)headerView.findViewById(R.id.topicmain_txt_title);
        textview_Content=(TextView)headerView.findViewById(R.id.topicmain_txt_comtent);
        textview_ReplyCount=(TextView)headerView.findViewById(R.id.topicmain_txt_reply_count);
        container_Images=(LinearLayout)headerView.findViewById(R.id.topicmain_contain_iamges);
        // Children 0 to 8 of the container are taken as the nine image views; the index of each
        // matches a slot of ImgUrlArray.
        ImgWidth=container_Images.getWidth();
        for(int i=0;i<imageView_Images.length;i++){
            imageView_Images[i]=(ImageView)container_Images.getChildAt(i);
            imageView_Images[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the viewer list with the tapped image first and the others in their
                    // old order. For example, with URLs u0, u1, u2 and tag "1", the list is u1,
                    // u0, u2. If no index matches the tag, an empty string is put first.
                    List<String> urlLst = new ArrayList<String>();
                    String CurrentUrl = "";
                    for(int s=0; s<allUrl.size(); s++){
                        if(v.getTag().equals(""+s)){
                            CurrentUrl = allUrl.get(s);
                        }else{
                            urlLst.add(allUrl.get(s));
                        }
                    }
                    urlLst.add(0,CurrentUrl);
                    ShowPhotoTopic(urlLst);
                }
            });
        }
    }
    /**
     * Sends the reply text with the token and topic id; on success it adds a local row to the top
     * of the list instead of fetching the replies again.
     */
    public void ReplayTopic(String replyTxt){
        String url=MainHttpUrls.Reply_HobbyTopic;
        httpUtils = new HttpUtils();
        // Stored before the request is sent, so the duplicate check compares against the last
        // attempt, and onSuccess reads the text from here. A reply that is not sent clears it, so
        // the same text can be sent again.
        replyText=replyTxt;
        RequestParams params = new RequestParams();
        params.addBodyParameter("token",StaticData.token);
        params.addBodyParameter("replyText",replyTxt);
        params.addBodyParameter("hobTopId",hobTopId);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    ArticleHead head = new ArticleHead();
                    List<ArticleHead> all = new ArrayList<ArticleHead>();
                    JSONObject jsonObject=new JSONObject(info.result);
                    String state=jsonObject.optString("state");
                    if(state.equals("success")){
                        // The local row uses the user's own name and avatar, the text stored in
                        // replyText, and fixed labels for floor and time.
                        Reply reps = new Reply();
                        reps.nickName = StaticData.nickName;
                        reps.content=replyText;
                        reps.floor = "顶";
                        reps.headImg = StaticData.headImage;
                        reps.time = "刚刚";
                        reps.userId="";
                        // With floor still 1, the list holds at most the placeholder row, so it is
                        // cleared before the reply is added. floor is then raised, so later
                        // replies go to index 0 and keep the rows already shown.
                        if(floor==1){
                            totalList.clear();
                            totalList.add(reps);
                            floor=floor+1;
                        }else {
                            totalList.add(0,reps);
                        }
                        Toast.makeText(HobbyTopicDetailActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                        //隐藏键盘
                        if(imm!=null) {
                            // Hides the soft keyboard via the window's token; this is skipped if
                            // the input service was not found.
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                        edittext_EditComment.setText("");//这里清空内容
                        adapter.notifyDataSetChanged();
                        listview.onRefreshComplete();
                    }else{
                        replyText=null;
                        Toast.makeText(HobbyTopicDetailActivity.this, "回复失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    btn_topic_reply.setText("回复");
                    btn_topic_reply.setEnabled(true);
                } catch (JSONException e) {
                    btn_topic_reply.setText("回复");
                    btn_topic_reply.setEnabled(true);
                    e.printStackTrace();
                }
            }
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(HttpException e, String s) {
                replyText=null;
                btn_topic_reply.setText("回复");
                btn_topic_reply.setEnabled(true);
            }
        });
    }
    /**
     * Packs the URLs into a string array under the key "urls" and opens PicViewerActivity; the
     * caller decides the order.
     */
    public void ShowPhotoTopic(List<String> urlLists){
        Intent intent = new Intent();
        String[] urls = urlLists.toArray(new String[urlLists.size()]);
        Bundle b = new Bundle();
        b.putStringArray("urls",urls);
        intent.putExtras(b);
        intent.setClass(this, PicViewerActivity.class);
        startActivity(intent);
    }

    /**
     * Finishes the screen only for the view with id imageView_rightdetailback; other ids do
     * nothing.
     */
    public void clickButton(View view) {
        switch (view.getId()) {
            case R.id.imageView_rightdetailback:
                finish();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Once the last page is reached, a pull-up just stops the refresh indicator; before that
        // it asks for the next page, and getCommentData stops the indicator.
        if(isEnd){
            listview.onRefreshComplete();
            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }else{ currentPage++; getCommentData(); }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue made in initView.
        mQueue.stop();
    }

    /**
     * Starts ShareSDK and opens its one-key share panel with fixed title, text, image path,
     * comment and site values.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(getString(R.string.share));
        // titleUrl标题链接
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本
        oks.setText("我是分享文本");
        // imagePath是图片的本地路径
        oks.setImagePath("/sdcard/test.jpg");
        // url分享链接
        oks.setUrl("http://sharesdk.cn");
        // comment是对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");

// 启动分享GUI
        oks.show(this);
    }
    /**
     * Sets up the loading dialog: touches outside do not dismiss it, the back key does. It is
     * shown in onCreate and closed by the topic request's callbacks.
     */
    private void InitWait() {
        waitBuilder=new KyLoadingBuilder(this);
        waitBuilder.setText("文章加载中...");
        waitBuilder.setTextSize(30);
        waitBuilder.setOutsideTouchable(false);
        waitBuilder.setBackTouchable(true);
        waitBuilder.setIcon(R.drawable.waiting);
    }
    //设置wait显示
    private void WaitShow() {
        waitBuilder.show();
    }
    //设置wait关闭
    private void WaitClose() {
        waitBuilder.dismiss();
    }
}
