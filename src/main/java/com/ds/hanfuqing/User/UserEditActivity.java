/*
 * Loads the signed-in user's profile into a form, lets the user edit it and pick a cropped square
 * avatar, and posts the whole form back with the token. onCreate builds the loading dialog, finds
 * the views, wires the listeners and then requests the current data, so every view exists before
 * the response fills them. The fetch response sets the text fields, the gender radio and the sex
 * string, and the avatar is downloaded on a worker thread and shown through handler. Picking an
 * image stores its path in imgPath, and the save click reads that path to decide whether to encode
 * and upload a new avatar.
 */
package com.ds.hanfuqing.User;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.KyLoading.KyLoadingBuilder;
import com.ds.hanfuqing.MainActivity;
import com.ds.hanfuqing.R;
import com.ds.utils.BaseHelper;
import com.ds.utils.BitmapHelper;
import com.ds.utils.DataUrl;
import com.ds.utils.StaticData;
import com.githang.statusbar.StatusBarCompat;
import com.jaiky.imagespickers.ImageConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人详细信息编辑页面
 */
public class UserEditActivity extends AppCompatActivity {
	/**
	 * Request code passed to the image picker and matched again in onActivityResult to recognise
	 * the picker's result.
	 */
	public final static int REQUEST_CODE = 123;


	// 上边栏
	ImageView user_back; // 返回箭头
	// =============头像选择======
	private Button btnHeadImg; // 选择头像按钮
	private ImageView imgHead; // 头像
	private Button btnSubmit; // 保存提交按钮
	private ImageConfig imageConfig;

	// ========步骤2填写信息===========
	private EditText vIntroduce; // 简介
	private EditText vNickName; // 昵称
	private TextView vTongPaoNo; // 同袍号
	private RadioGroup vRadioGroup; // 性别控制器
	private RadioButton vNan; // 性别 男
	private RadioButton vNv; // 性别 女
	/**
	 * Raw gender code from the server: "1" selects 女, "0" selects 男, and any other value leaves
	 * sex and the radio buttons as they were.
	 */
	private String genderCode = "";// 性别
	/**
	 * Gender text sent as Sex on save; starts as 男 and is replaced by the server's gender or by
	 * the label of the checked radio button.
	 */
	private String sex="男";// 性别
	private EditText vZi;// 字
	private TextView vHao;// 号
	private TextView vS1; // 爱好1
	private TextView vS2; // 爱好2
	private TextView vS3; // 爱好3
	private TextView vS4; // 爱好4
	private TextView vShen; // 省
	private TextView vShi; // 市
	private TextView vXian; // 县

	/**
	 * Full avatar URL, StaticData.urlPre followed by the server's HeadImg path, set on the UI
	 * thread just before the worker thread reads it.
	 */
	private String imgUrl="";//头像url
	private Handler handler = null;
	/**
	 * Local file path of the picked avatar; stays empty until a pick returns at least one image.
	 */
	private String imgPath="";
	private HttpUtils httpUtils = new HttpUtils();
	/**
	 * Carries the downloaded avatar from the worker thread to RunnableImg; it is assigned before
	 * RunnableImg is posted.
	 */
	Bitmap headBitmap;
	/**
	 * Posted through handler, which onCreate creates on the UI thread, so the ImageView is updated
	 * on that thread.
	 */
	Runnable RunnableImg = new Runnable() {

		@Override
		public void run() {
			imgHead.setImageBitmap(headBitmap);
		}
	};

	private LinearLayout llContainer;
	private TextView tv1;
	private TextView vphone; // phone号
	private TextView vqq; // qq号


	public UserEditActivity() {
	}
	/**
	 * Runs after each save click: 8 seconds in 1-second ticks, showing the seconds left on the
	 * button, then re-enabling it. Example: with 5300 ms left, 5300 / 1000 gives 5, so the label
	 * ends with 5秒.
	 */
	private CountDownTimer downTimer = new CountDownTimer(8000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btnSubmit.setText("资料保存成功！" + millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			btnSubmit.setEnabled(true);
			btnSubmit.setText("保存资料");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);

		// 设置状态栏颜色
		StatusBarCompat.setStatusBarColor(this, StaticData.barColor);
		// Must run before any save click, since WaitShow and WaitClose use waitBuilder directly.
		InitWait();//初始化loading组件
		handler = new Handler();
		// 控件获取
		FindView();

		SetListener();

		// Called last because its callback writes into the views that FindView assigns and relies
		// on handler already existing.
		GetDataAndShow();
	}

	// 获取当前资料
	private void GetDataAndShow() {

		String jsonUrl = DataUrl.user_CurrentData;
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", StaticData.token);

		// JSONObject.getString throws JSONException when a key is absent, so a single missing key
		// stops filling the remaining fields and skips the avatar download.
		httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {

							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject != null) {
								vIntroduce.setText(jsonObject
										.getString("Introduction"));
								vTongPaoNo.setText(jsonObject
										.getString("HanFuNum"));
								vNickName.setText(jsonObject
										.getString("NickName"));
								vZi.setText(jsonObject
										.getString("zi"));
								vHao.setText(jsonObject
										.getString("hao"));
								vqq.setText(jsonObject
										.getString("QQ"));
								vphone.setText(jsonObject
										.getString("Telephone"));
								vS1.setText(jsonObject
										.getString("Hobby1"));
								vS2.setText(jsonObject
										.getString("Hobby2"));
								vS3.setText(jsonObject
										.getString("Hobby3"));
								vS4.setText(jsonObject
										.getString("Hobby4"));
								vShen.setText(jsonObject
										.getString("Province"));
								vShi.setText(jsonObject
										.getString("City"));
								vXian.setText(jsonObject
										.getString("County"));
								genderCode =jsonObject
										.getString("Gender");
								if("1".equals(genderCode)){
									vNv.setChecked(true);
									sex="女";
								}
								if("0".equals(genderCode)){
									sex="男";
									vNan.setChecked(true);
								}
								String headImg = jsonObject
										.getString("HeadImg");


								imgUrl=StaticData.urlPre+headImg;
								// The avatar is fetched off the main thread. The bitmap goes
								// through the headBitmap field and is applied on the UI thread by
								// RunnableImg.
								new Thread(){
									@Override
									public void run() {
										headBitmap = BitmapHelper.GetURLImage(imgUrl);
										handler.post(RunnableImg);

									}
								}.start();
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
						// Only a toast is shown; the form keeps whatever the layout shows by
						// default.
						Toast.makeText(UserEditActivity.this, "获取数据失败", Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	// ***************事件********
	private void SetListener() {

		// 选择头像按钮事件
		btnHeadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cachePath = getExternalCacheDir().getPath();
				// Opens the picker for one image with a camera entry, cropped 1:1 to 300x300; the
				// chosen file comes back through onActivityResult with REQUEST_CODE.
				new ImagePicker()
				.pickType(ImagePickType.SINGLE) //设置选取类型(拍照、单选、多选)
				.maxNum(9) //设置最大选择数量(拍照情况下无效)
				.needCamera(true) //是否需要在界面中显示相机入口(类似微信)
				.cachePath(cachePath) //设置自定义缓存文件路径
				.doCrop(1,1,300,300) //裁剪功能需要调用这个方法,多选模式下无效
					.displayer(new GlideImagePickerDisplayer())
					.start(UserEditActivity.this, REQUEST_CODE); //自定义的requestCode
		}
		});

		// 保存提交按钮事件
		btnSubmit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					btnSubmit.setText("保存同袍资料");
				}
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled for the full 8-second countdown whatever the server's
				// reply time; only onFinish enables it again.
				btnSubmit.setEnabled(false);
				downTimer.start();
				String jsonSaveUserUrl = DataUrl.user_SaveCurrentData;
				RequestParams params = new RequestParams();
				params.addBodyParameter("token", StaticData.token);
				// imgPath is non-empty only after the picker returned an image. Otherwise an empty
				// headImg is sent.
				if (imgPath.length() > 0) {
					// 存在图片
					Bitmap imgBitmap = BitmapFactory.decodeFile(imgPath);
					// 刷新头像
					MainActivity.instance.SetNewHeadImg(imgBitmap);

					// The decoded bitmap is sent as a Base64 string in the headImg body field.
					String imgBase64 = BaseHelper.BitmapToStrByBase64(imgBitmap);
					params.addBodyParameter("headImg", imgBase64);
				} else {
					params.addBodyParameter("headImg", "");
				}
				params.addBodyParameter("introduces", vIntroduce.getText().toString().trim());
				params.addBodyParameter("NickName", vNickName.getText().toString().trim());
				// sex holds the radio label text, not the 0/1 code that the fetch returned.
				params.addBodyParameter("Sex", sex);
				params.addBodyParameter("Zi",  vZi.getText().toString().trim());
				params.addBodyParameter("Hao", vHao.getText().toString().trim());
				params.addBodyParameter("QQ", vqq.getText().toString().trim());
				params.addBodyParameter("Phone", vphone.getText().toString().trim());
				params.addBodyParameter("Hobby1", vS1.getText().toString().trim());
				params.addBodyParameter("Hobby2", vS2.getText().toString().trim());
				params.addBodyParameter("Hobby3", vS3.getText().toString().trim());
				params.addBodyParameter("Hobby4", vS4.getText().toString().trim());
				params.addBodyParameter("Province", vShen.getText().toString().trim());
				params.addBodyParameter("City", vShi.getText().toString().trim());
				// The county field is sent under District, though the fetch filled it from County.
				params.addBodyParameter("District", vXian.getText().toString().trim());


				// Each callback branch below closes the dialog: server success, server-side
				// failure, JSON parse error and HTTP failure.
				WaitShow(); // 进度

				httpUtils.send(HttpRequest.HttpMethod.POST, jsonSaveUserUrl, params,
						new RequestCallBack<String>() {

							@Override
							public void onLoading(long total, long current,
												  boolean isUploading) {
								super.onLoading(total, current, isUploading);

							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject jsonObject = new JSONObject(responseInfo.result);
									if (jsonObject != null) {
										// Both keys are read before state is checked, so a reply
										// without HeadImg falls into the JSON error branch even
										// when state is success.
										String state = jsonObject.getString("state");
										String headImg = jsonObject .getString("HeadImg");

                                        // 本地用户缓存更新
                                        SharedPreferences mySharedPreferences = getSharedPreferences(
                                                "user", Activity.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = mySharedPreferences
                                                .edit();
                                        // The returned avatar path is cached and
                                        // StaticData.headImage rebuilt from it for every parsed
                                        // reply, before state is checked.
                                        editor.putString("HeadImg", headImg);
                                        // commit writes the preference file synchronously on the
                                        // UI thread.
                                        editor.commit();

                                        StaticData.headImage=StaticData.urlPre + headImg;
										if (state.equals("success")) {
												Toast.makeText(UserEditActivity.this, "同袍数据更新成功",
													Toast.LENGTH_LONG).show();
                                            WaitClose(); // 进度 关闭
										} else {
                                            WaitClose(); // 进度 关闭
											Toast.makeText(UserEditActivity.this, "同袍数据更新失败，请稍后重试",
													Toast.LENGTH_LONG).show();

										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									WaitClose(); // 进度 关闭
									Toast.makeText(UserEditActivity.this, "同袍数据更新失败，请稍后重试",
											Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onStart() {
								super.onStart();

							}

							@Override
							public void onFailure(HttpException e, String msg) {
								WaitClose(); // 进度 关闭
								Toast.makeText(UserEditActivity.this, "获取数据失败", Toast.LENGTH_LONG)
										.show();
							}
						});

			}
		});

		// 性别事件
		vRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 获取变更后的选中项的ID
						int radioButtonId = group.getCheckedRadioButtonId();
						// 根据ID获取RadioButton的实例
						RadioButton rb = (RadioButton) UserEditActivity.this
								.findViewById(radioButtonId);
						sex=(String) rb.getText();
					}
				});

		// 返回按钮
		user_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the page without saving; edits not yet submitted are dropped.
				finish();
			}
		});

	}

	// *****************获取控件***************************************
	private void FindView() {
		// 返回按钮
		user_back = (ImageView) findViewById(R.id.user_back);

		// Assigns every view field from activity_user; the listeners and the fetch callback use
		// these fields, so this must run before SetListener and GetDataAndShow.
		btnHeadImg = (Button) findViewById(R.id.user_btnHeadImg);
		imgHead = (ImageView) findViewById(R.id.user_imgHead);
		btnSubmit = (Button) findViewById(R.id.user_btnSubmit);
		vIntroduce = (EditText) findViewById(R.id.user_EditJianjie);
		vNickName = (EditText) findViewById(R.id.user_editNickName);
		vTongPaoNo = (TextView) findViewById(R.id.user_txtTonpaoNoShow);
		vNickName = (EditText) findViewById(R.id.user_editNickName);
		vZi = (EditText) findViewById(R.id.user_editZi);
		vHao = (EditText) findViewById(R.id.user_editHao);
		vqq = (EditText) findViewById(R.id.user_editqq);
		vphone = (EditText) findViewById(R.id.user_editPhone);
		vS1 = (EditText) findViewById(R.id.user_editS1);
		vS2 = (EditText) findViewById(R.id.user_editS2);
		vS3 = (EditText) findViewById(R.id.user_editS3);
		vS4 = (EditText) findViewById(R.id.user_editS4);
		vShen = (EditText) findViewById(R.id.user_editShen);
		vShi = (EditText) findViewById(R.id.user_editShi);
		vXian = (EditText) findViewById(R.id.user_editXian);
		vRadioGroup = (RadioGroup) findViewById(R.id.user_radioGroupSex);
		vNan = (RadioButton) findViewById(R.id.user_radioNan);
		vNv = (RadioButton) findViewById(R.id.user_radioNv);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for REQUEST_CODE with RESULT_OK and data are handled. A cancelled pick
		// keeps the previous imgPath.
		if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
			// The picker returns its selection in the ImageBeans extra; only the first entry is
			// used, matching the single pick mode.
			List<ImageBean> resultList = data.getParcelableArrayListExtra("ImageBeans");
			if (resultList.size() > 0) {
				String fileName = resultList.get(0).getImagePath();
				imgPath= fileName;
				// The preview is decoded here, and the same file is decoded again from imgPath
				// when saving.
				Bitmap bm = BitmapFactory.decodeFile(fileName);
				imgHead.setImageBitmap(bm);
			}

		}
	}

	/**
	 * Loading dialog shown while a save request is in flight; built once in InitWait and reused
	 * for every save.
	 */
	KyLoadingBuilder waitBuilder;

	// ***********loading********
	private void InitWait() {
		waitBuilder = new KyLoadingBuilder(this);
		waitBuilder.setText("发表中，同袍请稍等...");
		waitBuilder.setTextSize(30);
		waitBuilder.setOutsideTouchable(false);
		waitBuilder.setBackTouchable(true);
		waitBuilder.setIcon(R.drawable.waiting);
	}

	private void WaitShow() {
		// Shown from the save click after the request parameters are built.
		waitBuilder.show();
	}

	private void WaitClose() {
		// Called from every save callback branch so the dialog does not stay open after the reply.
		waitBuilder.dismiss();
	}
}
