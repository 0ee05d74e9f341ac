/*
 * Shows one topic fetched by the id in the launching intent. getTopicData fills a header view with
 * the author, title, text, up to nine images and the like and event state, adds it to a pull-up
 * list, and only then starts getCommentData, which pages replies into totalList behind
 * TopicReplyAdapter. The user can post a reply, which ReplayTopic puts at the top of the list,
 * like the topic once, open the author's profile, and open images in PicViewerActivity. For open
 * company event topics there is a sign-up dialog, prefilled by getUserData and sent by
 * SaveBaoMingInfo. The requests share the httpUtils field, and a loading spinner covers the first
 * topic fetch.
 */
package com.ds.hanfuqing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.ds.hanfuqing.Tongpao.TongpaoShowActivity;
import com.ds.utils.DataUrl;
import com.ds.utils.MainHttpUrls;
import com.ds.utils.MyBitmapCache;
import com.ds.utils.StaticData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's pull-to-refresh and item-click listener and as the back button's click
 * listener.
 */
public class ArticleViewActivity extends AppCompatActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * initView sets this list to pull only from the end, so only onPullUpToRefresh loads more
	 * replies.
	 */
	private PullToRefreshListView listview;
	/**
	 * 1-based page number sent to the reply service; onPullUpToRefresh raises it before each
	 * further page.
	 */
	private int currentPage = 1;

	/**
	 * Becomes true once a page returns fewer than rows replies; after that, pulling up only stops
	 * the spinner.
	 */
	private boolean isEnd = false;
	private EditText edittext_EditComment;
	private Button btn_topic_reply;
	/**
	 * Page size sent to the server and also the limit for isEnd: with 20, a page of 7 replies
	 * marks the end.
	 */
	private int rows = 20;
	/**
	 * Volley image loader on mQueue with the shared bitmap cache; used for the topic images when
	 * dataSource is not 1.
	 */
	private ImageLoader mLoader;
	// 点赞
	private TextView topicmain_txt_argee;
	private ImageView topicmain_img_agree;
	// 商行名称
	private TextView topicmain_corpName;
	private TextView topicmain_actcall;
	private TextView topicmain_actdisplay;
	private TextView topicmain_tip;

	private View headerView;
	private ImageView imageView_avatar;
	private TextView textview_MemberName, textview_CreatedAt, textview_Title,
			textview_Content, textview_ReplyCount, textview_AgreeDetail;
	private LinearLayout container_Images;
	/**
	 * Read from the image container in initView and passed as the maximum width, with five times
	 * it as the maximum height, when topic images are loaded.
	 */
	private int ImgWidth;

	/**
	 * Slot i shows the image from ImgUrlArray[i], which holds the raw Image1 to Image9 values of
	 * the topic.
	 */
	private ImageView[] imageView_Images = new ImageView[9];
	private String[] ImgUrlArray = new String[9];
	private String TopicId;
	/**
	 * Id of the topic's author, set by getTopicData and passed to TongpaoShowActivity when the
	 * avatar is tapped.
	 */
	private String UserId;
	private String CorpId;
	private String HeadImgUrl;
	private StringRequest stringRequest;
	private ImageView btnBack;
	private ImageView article_baoming;// 报名按钮
	/**
	 * Topic id from the launching intent; sent with the topic, reply, like and sign-up requests.
	 */
	private String id;
	private TextView title;
	/**
	 * Rows shown by the adapter: getCommentData appends, and ReplayTopic either inserts at index 0
	 * or replaces the placeholder row.
	 */
	private List<Reply> totalList;
	private TopicReplyAdapter adapter;
	/**
	 * Next floor number to hand out. It keeps counting across pages, so with rows 20 the first
	 * reply of page 2 gets floor 21. It stays 1 while only the placeholder or nothing is shown,
	 * and ReplayTopic relies on that.
	 */
	int floor = 1;
	KyLoadingBuilder waitBuilder;
	/**
	 * URLs of the usable images in slot order with no gaps; each image view's tag is its index in
	 * this list.
	 */
	private List<String> allUrl = new ArrayList<String>();
	/**
	 * Shared by the requests. Most of them create a new instance here, while getUserData and
	 * SaveBaoMingInfo reuse whatever instance is already stored.
	 */
	private HttpUtils httpUtils;
	private RequestQueue mQueue;
	/**
	 * Last reply text sent; the reply button refuses the same text again.
	 */
	private String replyText;
	/**
	 * Sign-up form values. Phone, NickName and QQ are prefilled by getUserData, and accepted
	 * dialog input is stored back, so reopening the form shows the last entries. Ren starts at
	 * "1".
	 */
	String Phone = "";
	String NickName = "";
	String Ren = "1";
	String ShangYi = "";
	String XiaChang = "";
	String CorpName = "";
	String TopicType = "";
	String IsCorp = "";
	boolean IsClose = false;
	InputMethodManager imm;
	String topicUserId = "";
	/**
	 * Also decides whether topic images are shown: they are made visible only when this is not 1.
	 */
	int dataSource = 1;// 为1时内容按HTML显示
	// 报名对话框
	View dialogView;
	AlertDialog dialog;
	EditText baoming_nickname;
	EditText baoming_phone;
	EditText baoming_ren;
	EditText baoming_shangyi;
	EditText baoming_xiachang;
	EditText baoming_qq;
	String QQ;
	/**
	 * True once the server reports that the user liked the topic, or after a successful like tap.
	 */
	boolean IsAgree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_view);
		HideMainStatusbar();
		floor = 1;
		// The launching intent must carry a Bundle under "id" that holds "topicId"; both are read
		// without checks.
		Bundle extras = getIntent().getExtras();
		Bundle bundle = extras.getBundle("id");
		id = bundle.getString("topicId");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// InitWait must come before WaitShow, which uses waitBuilder; the callbacks of
		// getTopicData close the spinner.
		InitWait();
		WaitShow();
		// initView must run before getTopicData, because the topic callback writes into the header
		// views and uses the mLoader created there.
		initView();
		getTopicData();
		SetListener();
		adapter = new TopicReplyAdapter(totalList, ArticleViewActivity.this,
				mQueue);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
		// getUserData reuses httpUtils, which getTopicData has just assigned; run first, it would
		// find the field still null.
		getUserData();
	}

	@Override
	protected void onDestroy() {
		// Stops the Volley queue used by mLoader and the adapter, so pending image requests end
		// with the activity.
		mQueue.stop();
		super.onDestroy();
	}

	// 状态栏透明，布局延伸到状态栏下
	private void HideMainStatusbar() {
		// From Lollipop on, LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the layout draw under a
		// transparent status bar; older versions keep their default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	private void SetListener() {
		// The button is disabled and relabelled before any check, so a second tap cannot start
		// another send. Each refusal path re-enables it, and after a send ReplayTopic's callbacks
		// re-enable it.
		btn_topic_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btn_topic_reply.setText("回复中");
				btn_topic_reply.setEnabled(false);
				String replyTxt = edittext_EditComment.getText().toString()
						.trim();
				// replyText is null before the first send and after a failed one, so this check
				// then lets the text through.
				if (replyTxt.equals(replyText)) {
					Toast.makeText(ArticleViewActivity.this, "请不要回复重复内容",
							Toast.LENGTH_SHORT).show();
					btn_topic_reply.setText("回复");
					btn_topic_reply.setEnabled(true);
				} else if (replyTxt.equals("")) {
					Toast.makeText(ArticleViewActivity.this, "请输入回复内容",
							Toast.LENGTH_SHORT).show();
					btn_topic_reply.setText("回复");
					btn_topic_reply.setEnabled(true);
				} else {
					ReplayTopic(replyTxt);
				}
			}
		});
		// 活动报名
		article_baoming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCustomizeDialog();
			}
		});

		// The avatar lives in the header, which is added to the list only after getTopicData has
		// set UserId.
		imageView_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArticleViewActivity.this,
						TongpaoShowActivity.class);
				intent.putExtra("UserId", UserId);
				startActivity(intent);
			}
		});
		// 点赞
		topicmain_img_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The server flag from getTopicData, or a successful tap, blocks a second like in
				// this session. A failed or refused request changes nothing.
				if (IsAgree) {
					Toast.makeText(ArticleViewActivity.this,
							"同袍贵人多忘事，您已经赞过啦！", Toast.LENGTH_SHORT).show();
				} else {
					String jsonUrl = MainHttpUrls.Topic_AgreeReadCountAdd;
					httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("TopicId", id);
					params.addBodyParameter("token", StaticData.token);
					httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl,
							params, new RequestCallBack<String>() {
								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									super.onLoading(total, current, isUploading);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> info) {
									try {
										JSONObject jsonObject = new JSONObject(info.result);
										if (!jsonObject.optString("state").equals("success")) {
											Toast.makeText(ArticleViewActivity.this, jsonObject.optString("message"),
													Toast.LENGTH_SHORT).show();
											return;
										}
									} catch (JSONException e) {
										e.printStackTrace();
										return;
									}
									IsAgree = true;
									topicmain_img_agree
											.setImageResource(R.drawable.agree);
									String text = topicmain_txt_argee
											.getText().toString().trim();
									// The count text was written from optInt in getTopicData, so
									// it parses as a number; "5" becomes "6" locally, without a
									// refetch.
									int praiseCount = Integer.parseInt(text) + 1;
									topicmain_txt_argee.setText("" + praiseCount);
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
	 * 得到评论列表
	 */
	private void getCommentData() {
		// Each call fetches one page of `rows` replies for page `currentPage` and appends them to
		// totalList.
		String jsonUrl = MainHttpUrls.Topic_Reply;
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("TopicId", id);
		params.addBodyParameter("rows", "" + rows);
		params.addBodyParameter("page", "" + currentPage);
		httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							ArticleHead person;
							List<ArticleHead> personLists;
							person = new ArticleHead();
							personLists = new ArrayList<ArticleHead>();
							JSONArray jsonArray = new JSONArray(info.result);
							int lenth = jsonArray.length();
							if (lenth < rows) {
								isEnd = true;
							}
							// With no replies, one placeholder row is shown (not for an empty later
							// page). It carries the current floor number and a userId of "null".
							if (lenth == 0 && currentPage == 1) {
								Reply reps = new Reply();
								reps.nickName = "";
								reps.content = "还没有同袍评论！";
								reps.floor = "" + floor;
								reps.headImg = "";
								reps.time = "";
								reps.userId = "";
								reps.userId = "null";
								totalList.add(reps);
							}
							// Each reply takes the shared floor counter, and its avatar path gets
							// StaticData.urlPre in front. CreateTime and UserID are read with
							// getString, so a missing key throws and ends the page: rows already
							// added stay, but the adapter is not notified and the spinner is not
							// stopped.
							for (int i = 0; i < lenth; i++) {
								JSONObject obj = (JSONObject) jsonArray.get(i);
								Reply rep = new Reply();
								rep.nickName = obj.optString("NickName");
								rep.content = obj.optString("Content");
								rep.floor = "" + floor;
								rep.headImg = StaticData.urlPre
										+ obj.optString("HeadImg");
								rep.time = obj.getString("CreateTime");
								rep.userId = obj.getString("UserID");
								floor++;
								totalList.add(rep);
							}
							// Notifies the adapter of the appended rows, then stops the pull-up
							// spinner that started this page.
							adapter.notifyDataSetChanged();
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
						// A network failure only shows a toast and stops the spinner; the list is
						// left as it was.
						Toast.makeText(ArticleViewActivity.this, "网络不佳，请稍后重试",
								Toast.LENGTH_SHORT).show();
						listview.onRefreshComplete();
					}
				});
	}

	/**
	 * 得到一条文章数据
	 */
	private void getTopicData() {
		String url = MainHttpUrls.Topic_URL;
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("token", StaticData.token);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							ArticleHead person;
							List<ArticleHead> personLists;
							person = new ArticleHead();
							personLists = new ArrayList<ArticleHead>();
							JSONObject jsonObject = new JSONObject(info.result);
							// optString gives "" for missing keys, so absent fields show as empty
							// text. IsAgree is read with getBoolean, so a missing key throws into
							// the catch: then no header is added and no comments are loaded.
							TopicId = jsonObject.optString("TopicID");
							UserId = jsonObject.optString("UserID");
							HeadImgUrl = StaticData.urlPre
									+ jsonObject.optString("HeadImg");
							textview_MemberName.setText(jsonObject
									.optString("NickName"));
							textview_CreatedAt.setText(jsonObject
									.optString("CreateTime"));
							textview_Title.setText(jsonObject
									.optString("Title"));

							CorpName = jsonObject.optString("CorpName");
							// Stored as the text of optInt, so the checks below compare with "2"
							// and "3"; a missing value gives "0".
							TopicType = "" + jsonObject.optInt("TopicType");
							IsClose = jsonObject.optBoolean("IsActClose");
							IsCorp = jsonObject.optString("IsCorp");
							dataSource = jsonObject.optInt("DataSource");
							// 点赞
							IsAgree = jsonObject.getBoolean("IsAgree");
							topicmain_txt_argee.setText(""
									+ jsonObject.optInt("Praise"));
							if (IsAgree) {
								topicmain_img_agree
										.setImageResource(R.drawable.agree);
							}
							// 判断数据来源
							if (dataSource == 1) {
								textview_Content.setText(Html
										.fromHtml(jsonObject
												.optString("Comtent")));
							} else {
								textview_Content.setText(jsonObject
										.optString("Comtent"));
							}
							textview_ReplyCount.setText(jsonObject
									.optString("Reply"));
							ImgUrlArray[0] = jsonObject.optString("Image1");
							ImgUrlArray[1] = jsonObject.optString("Image2");
							ImgUrlArray[2] = jsonObject.optString("Image3");
							ImgUrlArray[3] = jsonObject.optString("Image4");
							ImgUrlArray[4] = jsonObject.optString("Image5");
							ImgUrlArray[5] = jsonObject.optString("Image6");
							ImgUrlArray[6] = jsonObject.optString("Image7");
							ImgUrlArray[7] = jsonObject.optString("Image8");
							ImgUrlArray[8] = jsonObject.optString("Image9");
							// Needs the exact string "True"; any other value leaves the company
							// name, event labels, tip and sign-up button untouched.
							if (IsCorp.equals("True")) {
								// 企业发布的文章显示商行名称
								topicmain_corpName.setText(CorpName);
								// 判断是否报名
								if (TopicType.equals("2")) {
									if (IsClose) {
										topicmain_tip.setText("活动已结束  ");
									} else {
										article_baoming
												.setVisibility(View.VISIBLE);
										topicmain_tip.setText("点击右上角报名 ↑  ");
									}
									topicmain_actcall.setText("活动召集");
								}
								// 活动报道
								if (TopicType.equals("3")) {
									topicmain_actdisplay.setText("活动报道");
								}
							}
							if (ImgUrlArray != null && ImgUrlArray.length > 0) {
								for (int i = 0; i < ImgUrlArray.length; i++) {
									String ImgUrl = ImgUrlArray[i];
									// A value counts only if it is non-null, is not the text
									// "null" and is longer than 8 characters. If only Image1 and
									// Image3 count, slot 0 gets tag "0" and slot 2 gets tag "1",
									// so allUrl stays dense while the slots keep their positions.
									if (ImgUrl != null && !"null".equals(ImgUrl)
											&& ImgUrl.length() > 8) {
										String url = StaticData.urlPre + ImgUrl;
										allUrl.add(url);
										imageView_Images[i].setTag("" + (allUrl.size() - 1));
										// Only for dataSource other than 1 are slots made visible
										// and loaded, with one drawable while loading and another
										// on error. With 1 the URLs are still collected for the
										// viewer.
										if (dataSource != 1) {
											imageView_Images[i]
													.setVisibility(View.VISIBLE);
											mLoader.get(
													url,
													ImageLoader
															.getImageListener(
																	imageView_Images[i],
																	R.drawable.message_pic_bg,
																	R.drawable.blank),
													ImgWidth, ImgWidth * 5);
										}
									}
								}
							}
							// The header is added without being selectable, and only after the
							// topic parsed. Comments are requested only now, so replies never
							// appear before the header.
							listview.getRefreshableView().addHeaderView(headerView, "", false);
							getCommentData();
							GetHeadImge(HeadImgUrl);
							// The spinner is closed on success, on a parse error and on a network
							// failure.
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

	private void GetHeadImge(String url) {
		// Loads the author's avatar with a cross-fade and the shared options; the thumbnail is a
		// second request for the same URL.
		Glide.with(this).load(url)
				.transition(DrawableTransitionOptions.withCrossFade())
				.apply(StaticData.options)
				.thumbnail(Glide.with(this).load(url)).into(imageView_avatar);
	}

	private void initView() {
		// 创建请求队列
		mQueue = Volley.newRequestQueue(this);
		mLoader = new ImageLoader(mQueue, MyBitmapCache.getInstance());
		totalList = new ArrayList<Reply>();
		btnBack = (ImageView) findViewById(R.id.back_btn);
		article_baoming = (ImageView) findViewById(R.id.article_baoming);
		btnBack.setOnClickListener(this);
		listview = (PullToRefreshListView) findViewById(R.id.article_listview_content);
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Inflated with no parent; its views are therefore looked up on headerView, not on the
		// activity.
		headerView = LayoutInflater.from(ArticleViewActivity.this).inflate(
				R.layout.article_head_view_my, null);
		// 点赞
		topicmain_txt_argee = (TextView) headerView
				.findViewById(R.id.topicmain_txt_argee);
		topicmain_img_agree = (ImageView) headerView
				.findViewById(R.id.topicmain_img_agree);
		topicmain_corpName = (TextView) headerView
				.findViewById(R.id.topicmain_corpName);
		topicmain_actcall = (TextView) headerView.findViewById(R.id.topicmain_actcall);
		topicmain_actdisplay = (TextView) headerView.findViewById(R.id.topicmain_actdisplay);
		topicmain_tip = (TextView) headerView.findViewById(R.id.topicmain_tip);
		edittext_EditComment = (EditText) findViewById(R.id.edit_text_replay);
		btn_topic_reply = (Button) findViewById(R.id.btn_topic_reply);
		imageView_avatar = (ImageView) headerView.findViewById(R.id.topicmain_head_img);
		textview_MemberName = (TextView) headerView.findViewById(R.id.topicmain_txt_NickName);
		textview_CreatedAt = (TextView) headerView.findViewById(R.id.topicmain_txt_time);
		textview_Title = (TextView) headerView.findViewById(R.id.topicmain_txt_title);
		textview_Content = (TextView) headerView.findViewById(R.id.topicmain_txt_comtent);
		textview_ReplyCount = (TextView) headerView.findViewById(R.id.topicmain_txt_reply_count);
		container_Images = (LinearLayout) headerView
				.findViewById(R.id.topicmain_contain_iamges);
		ImgWidth = container_Images.getWidth();
		// The container's first nine children, in order, become the nine image slots.
		for (int i = 0; i < imageView_Images.length; i++) {
			imageView_Images[i] = (ImageView) container_Images.getChildAt(i);
			imageView_Images[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> urlLst = new ArrayList<String>();
					String CurrentUrl = "";
					// This puts the image whose tag (set to its allUrl index when loaded) matches
					// first and keeps the others in order. With three URLs and tag "1", the list
					// becomes [u1, u0, u2].
					for (int s = 0; s < allUrl.size(); s++) {
						if (v.getTag().equals("" + s)) {
							CurrentUrl = allUrl.get(s);
						} else {
							urlLst.add(allUrl.get(s));
						}
					}
					urlLst.add(0, CurrentUrl);
					ShowPhotoTopic(urlLst);
				}
			});
		}
	}

	// 回复主贴
	public void ReplayTopic(String replyTxt) {
		String url = MainHttpUrls.Reply_Topic;
		httpUtils = new HttpUtils();
		// This is stored before the request is sent, so the same text is refused as a duplicate;
		// a reply that is not sent clears it, so the same text can be sent again.
		replyText = replyTxt;

		RequestParams params = new RequestParams();
		params.addBodyParameter("token", StaticData.token);
		params.addBodyParameter("replyText", replyTxt);
		params.addBodyParameter("TopicId", id);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							ArticleHead person;
							List<ArticleHead> personLists;
							person = new ArticleHead();
							personLists = new ArrayList<ArticleHead>();
							JSONObject jsonObject = new JSONObject(info.result);
							String state = jsonObject.optString("state");
							// On success a local row is built from the current user's name and
							// avatar, labelled "顶" and "刚刚", instead of reloading the list.
							if (state.equals("success")) {
								Reply reps = new Reply();
								reps.nickName = StaticData.nickName;
								reps.content = replyText;
								reps.floor = "顶";
								reps.headImg = StaticData.headImage;
								reps.time = "刚刚";
								reps.userId = "";
								// floor 1 means the list holds only the placeholder or nothing, so
								// it is cleared before the new row. Raising floor sends later
								// replies from this screen to index 0 instead.
								if (floor == 1) {
									totalList.clear();
									totalList.add(reps);
									floor++;
								} else {
									totalList.add(0, reps);
								}
								Toast.makeText(ArticleViewActivity.this, "回复成功",
										Toast.LENGTH_SHORT).show();
								if (imm != null) {
									imm.hideSoftInputFromWindow(
											ArticleViewActivity.this
													.getWindow().getDecorView()
													.getWindowToken(), 0); // 强制隐藏键盘
								}

								// The input is cleared, while replyText keeps the text, so sending
								// the same words again is still refused.
								edittext_EditComment.setText("");
								adapter.notifyDataSetChanged();
								listview.onRefreshComplete();
							} else {
								// A refused reply clears the stored text, so the same text can be
								// sent again.
								replyText = null;
								Toast.makeText(ArticleViewActivity.this,
										"回复失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}
							// The button is re-enabled whether the server accepted or refused the
							// reply.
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
						replyText = null;
						btn_topic_reply.setText("回复");
						btn_topic_reply.setEnabled(true);
					}
				});
	}

	public void ShowPhotoTopic(List<String> urlLists) {
		Intent intent = new Intent();
		// The list becomes the "urls" string array extra; its first entry is the tapped image, as
		// built in initView.
		String[] urls = urlLists.toArray(new String[urlLists.size()]);
		Bundle b = new Bundle();
		b.putStringArray("urls", urls); // urls是图片地址字符串数组

		intent.putExtras(b);

		intent.setClass(ArticleViewActivity.this, PicViewerActivity.class);
		startActivity(intent);
	}

	public void clickButton(View view) {
		// Finishes only for the view with id imageView_rightdetailback; other ids do nothing.
		switch (view.getId()) {
		case R.id.imageView_rightdetailback:
			finish();
			break;
		}
	}

	/**
	 * Left empty: the list mode is PULL_FROM_END, so a pull-down does not reach this method.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// At the end the refresh spinner is stopped and pulling from the end stays the only mode;
		// otherwise the next page is requested, and getCommentData stops the spinner.
		if (isEnd) {
			listview.onRefreshComplete();
			listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			currentPage++;
			getCommentData();
		}
	}

	/**
	 * Tapping a reply row does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	}

	/**
	 * Only btnBack registers the activity as its click listener in initView, so any click here
	 * closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	private void showShare() {
		// Starts ShareSDK, sets up a one-key share panel with fixed title, text, links and image
		// path, and shows it.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText("我是分享文本");
		// imagePath是图片的本地路径
		oks.setImagePath("/sdcard/test.jpg");
		// 分享链接
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(this);
	}

	// 初始化加载图标
	private void InitWait() {
		// The spinner ignores taps outside it, but the back key can dismiss it.
		waitBuilder = new KyLoadingBuilder(ArticleViewActivity.this);
		waitBuilder.setText("文章加载中...");
		waitBuilder.setTextSize(30);
		waitBuilder.setOutsideTouchable(false);
		waitBuilder.setBackTouchable(true);
		waitBuilder.setIcon(R.drawable.waiting);
	}

	// 显示加载
	private void WaitShow() {
		waitBuilder.show();
	}

	// 关闭加载
	private void WaitClose() {
		waitBuilder.dismiss();
	}

	// 报名对话框
	private void showCustomizeDialog() {
		// Each call inflates a new form and rebinds the form fields, prefilled from the last
		// stored values.
		AlertDialog.Builder customizeDialog = new AlertDialog.Builder(
				ArticleViewActivity.this);
		dialogView = LayoutInflater.from(ArticleViewActivity.this).inflate(
				R.layout.dialog_baoming, null);
		baoming_nickname = (EditText) dialogView
				.findViewById(R.id.baoming_nickname);
		baoming_phone = (EditText) dialogView.findViewById(R.id.baoming_phone);
		baoming_ren = (EditText) dialogView.findViewById(R.id.baoming_ren);
		baoming_shangyi = (EditText) dialogView
				.findViewById(R.id.baoming_shangyi);
		baoming_xiachang = (EditText) dialogView
				.findViewById(R.id.baoming_xiachang);
		baoming_qq = (EditText) dialogView.findViewById(R.id.baoming_qq);
		baoming_nickname.setText(NickName);
		baoming_phone.setText(Phone);
		baoming_ren.setText(Ren);
		baoming_shangyi.setText(ShangYi);
		baoming_xiachang.setText(XiaChang);
		baoming_qq.setText(QQ);
		customizeDialog.setTitle("活动报名");
		customizeDialog.setView(dialogView);
		customizeDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String nickname = baoming_nickname.getText().toString()
								.trim();
						String phone = baoming_phone.getText().toString()
								.trim();
						String ren = baoming_ren.getText().toString().trim();
						String shangyi = baoming_shangyi.getText().toString()
								.trim();
						String xiachang = baoming_xiachang.getText()
								.toString().trim();
						// Keeps the form open (with what was typed) after this click, whether it
						// is refused below or sent; dismissDialog closes it.
						preventDismissDialog();
						// Only two checks apply: the nickname must not be empty and the phone must
						// be exactly 11 characters; the other fields go through as typed.
						if (nickname.length() < 1) {
							Toast.makeText(ArticleViewActivity.this, "请输入呢称",
									Toast.LENGTH_SHORT).show();
						} else if (phone.length() != 11) {
							Toast.makeText(ArticleViewActivity.this, "请输入正确的手机号码",
									Toast.LENGTH_SHORT).show();
						} else {
							// 提交对话框中填写的内容
							NickName = nickname;
							Phone = phone;
							Ren = ren;
							ShangYi = shangyi;
							XiaChang = xiachang;
							QQ = baoming_qq.getText().toString().trim();
							// 向服务器提交信息
							SaveBaoMingInfo();
						}
					}
				});
		customizeDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog();
					}
				});
		// Back and outside taps do not close the form; only the cancel button or a reply handled
		// in SaveBaoMingInfo closes it.
		customizeDialog.setCancelable(false);
		// Holds the shown dialog, which the reflection helpers below change.
		dialog = customizeDialog.show();
	}

	// 关闭对话框
	private void dismissDialog() {
		// Reverses preventDismissDialog by setting mShowing to true, so the dismiss below really
		// closes the dialog. Errors from the field lookup are ignored, and dismiss is still
		// called.
		try {
			Field field = android.app.Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception exception) {
		}
		dialog.dismiss();
	}

	// 阻止对话框在点击按钮后关闭
	private void preventDismissDialog() {
		// Clearing mShowing (declared in android.app.Dialog) makes the dismiss that the
		// positive button triggers find the dialog not showing, so the form stays open while the
		// sign-up is sent or the form is refused. If the field lookup fails, the error is only
		// printed and the dialog closes as usual.
		try {
			Field field = android.app.Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	// 得到本人资料信息
	private void getUserData() {
		// Uses a DataUrl address and fills only Phone, NickName and QQ for the sign-up form; on
		// failure the defaults stay.
		String jsonUrl = DataUrl.user_CurrentData;
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", StaticData.token);
		httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject jsonObject = new JSONObject(info.result);
							if (jsonObject != null) {
								Phone = jsonObject.optString("Telephone");
								NickName = jsonObject.optString("NickName");
								QQ = jsonObject.optString("QQ");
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
					}
				});
	}

	// 保存报名信息
	private void SaveBaoMingInfo() {
		// Builds the clothing text from the two fields. For example, "交领" and "马面裙" become
		// "交领+马面裙". A bottom of one character or less is left out, and an empty top with a bottom
		// "ab" gives "+ab".
		String hanfu = ShangYi;
		if (ShangYi.length() > 1) {
			hanfu = ShangYi;
		}
		if (XiaChang.length() > 1) {
			hanfu = hanfu + "+" + XiaChang;
		}
		String jsonUrl = MainHttpUrls.Corp_actjion;
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", StaticData.token);

		params.addBodyParameter("topicId", id);
		params.addBodyParameter("NickName", NickName);
		params.addBodyParameter("Phone", Phone);
		params.addBodyParameter("hanfu", hanfu);
		params.addBodyParameter("QQ", QQ);
		params.addBodyParameter("RenShu", Ren);
		// Reuses the shared httpUtils instance from the last request that set it.
		httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject jsonObject = new JSONObject(info.result);
							if (jsonObject != null) {
								String message = jsonObject
										.optString("message");
								// The form closes only when the server sends a non-empty message,
								// which is shown as a toast. An empty message leaves the form
								// open, a parse error closes it, and a network failure keeps it
								// open and shows a toast.
								if (!message.equals("")) {
									Toast.makeText(ArticleViewActivity.this,
											message, Toast.LENGTH_LONG).show();
									dismissDialog();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dismissDialog();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Toast.makeText(ArticleViewActivity.this, "报名失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
