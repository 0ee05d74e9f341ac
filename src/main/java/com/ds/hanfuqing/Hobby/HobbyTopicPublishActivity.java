/*
 * Lets the user publish a topic under the hobby whose id arrives in the launching intent, with at
 * least one picture plus a title and body. Picking runs through ImageSelector, whose result
 * replaces imgPaths in onActivityResult. Pressing the confirm button shows the wait dialog and
 * starts one Luban compression per picked path. Each compressed file goes into ImgFileList, and
 * imgeFileCount tracks how many have finished. The callback that brings the count up to the number
 * of paths calls PublishTopic, which checks the text and hands off to PulishDo. PulishDo posts
 * everything as one multipart request and closes the screen when the reply's state is "success".
 */
package com.ds.hanfuqing.Hobby;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.KyLoading.KyLoadingBuilder;
import com.ds.hanfuqing.R;
import com.ds.utils.GlideLoader;
import com.ds.utils.MainHttpUrls;
import com.ds.utils.StaticData;
import com.jaiky.imagespickers.ImageConfig;
import com.jaiky.imagespickers.ImageSelector;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class HobbyTopicPublishActivity extends AppCompatActivity {

    ImageView corp_publish_back,corp_img_publis_add,corp_publish__ok;
    EditText  corp_publish_title,corp_publish_content;
    TextView corp_publish_head;
    /**
     * Not read by any shown code.
     */
    int youchose=-1;
    String hobbyId;
    /**
     * Starts at 1 and is compared with imgPaths.size() inside each compression callback, so the
     * last callback of a batch sees them equal; zipImages and PulishDo both reset it to 1.
     */
    int imgeFileCount=1;
    HttpUtils httpUtils;
    RequestParams params;
    private ImageConfig imageConfig;
    public static final int REQUEST_CODE = 123;
    /**
     * The same list object is handed to the picker through pathList, so the picker opens with the
     * earlier choice; onActivityResult clears and refills it in place rather than replacing it.
     */
    private ArrayList<String> imgPaths = new ArrayList<>();
    private Map<String,File> ImgFiles=new HashMap<>();
    /**
     * Compressed files in the order their callbacks arrive; PulishDo uploads exactly these, so it
     * is cleared at the start of each zipImages run.
     */
    private ArrayList<File> ImgFileList=new ArrayList<File>();
    /*定义图片要放入的容器*/
    private LinearLayout llContainer;
    KyLoadingBuilder waitBuilder;//等待框

    /**
     * Falls back to the fixed "/mnt/sdcard" path when external storage is not in the mounted state
     * at class load.
     */
    private static final String SAVE_PIC_PATH = (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hobby_topic_publish);
        HideMainStatusbar();
        // Null if the launcher passed no "hobbyId" extra; the value is sent to the server as is.
        hobbyId= getIntent().getStringExtra("hobbyId");
        ImgFiles.clear();
        // Must run before any WaitShow or WaitClose, because both use waitBuilder without a null
        // check.
        InitWait();
        // FindView must come before SetListener, which attaches listeners to the views it looks
        // up.
        FindView();
        SetListener();
    }

    private void FindView() {
        corp_publish_back = findViewById(R.id.corp_publish_back);
        corp_img_publis_add = findViewById(R.id.corp_img_publis_add);
        llContainer = findViewById(R.id.corp_llContainer);
        corp_publish_head =findViewById(R.id.corp_publish_head);
        corp_publish__ok = findViewById(R.id.corp_publish__ok);
        corp_publish_title = findViewById(R.id.corp_publish_title);
        corp_publish_content = findViewById(R.id.corp_publish_content);
    }

    private void SetListener() {

        corp_publish_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        corp_img_publis_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Allows up to 9 pictures with the camera offered, previews them in llContainer,
                // and tags the result with REQUEST_CODE so onActivityResult can recognise it.
                imageConfig = new ImageConfig.Builder(new GlideLoader())
                        .steepToolBarColor(getResources().getColor(R.color.titleBlue))
                        .titleBgColor(getResources().getColor(R.color.titleBlue))
                        .titleSubmitTextColor(getResources().getColor(R.color.white))
                        .titleTextColor(getResources().getColor(R.color.white))
                        .mutiSelect()
                        .mutiSelectMaxSize(9)
                        .setContainer(llContainer,4,true)
                        .pathList(imgPaths)
                        .filePath("/temp")
                        .showCamera()
                        .requestCode(REQUEST_CODE)
                        .build();
                ImageSelector.open(HobbyTopicPublishActivity.this, imageConfig);
            }
        });


        corp_publish__ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the picture count is checked here; title and content are checked after
                // compression, in PublishTopic.
                if(imgPaths.size()==0){
                    Toast.makeText(HobbyTopicPublishActivity.this,"请同袍上传一张图片",Toast.LENGTH_LONG).show();
                }else{
                    //压缩图片并发布
                    WaitShow();//显示等待框
                    zipImages();
                }
            }
        });

    }



    //发布主题活动
    private void PublishTopic() {
        // The wait dialog closes here so that a refused title or content does not leave it up;
        // PulishDo shows it again while sending.
        WaitClose();
        String title = corp_publish_title.getText().toString().trim();
        String content = corp_publish_content.getText().toString().trim();
        // Lengths are taken after trim, so a title of only spaces counts as 0 and is refused. A
        // title may have 1 to 100 chars and content 1 to 10000; the first rule broken shows its
        // toast and stops.
        int titleLength = title.length();
        int contentLength = content.length();
        if (titleLength < 1) {
            Toast.makeText(HobbyTopicPublishActivity.this,"请同袍输入知识标题哦",Toast.LENGTH_LONG).show();
            return;
        }
        if (titleLength > 100) {
            Toast.makeText(HobbyTopicPublishActivity.this,"标题超过100字啦",Toast.LENGTH_LONG).show();
            return;
        }
        if (contentLength < 1) {
            Toast.makeText(HobbyTopicPublishActivity.this,"请同袍输入知识（文章）内容哦",Toast.LENGTH_LONG).show();
            return;
        }
        if (contentLength > 10000) {
            Toast.makeText(HobbyTopicPublishActivity.this,"内容超过10000字啦",Toast.LENGTH_LONG).show();
            return;
        }

        PulishDo(title,content);
    }


    public void PulishDo(String title,String content){
        WaitShow();
        // Reset here as well, so a later zipImages batch starts counting from 1.
        imgeFileCount=1;
        params = new RequestParams();
        params.addBodyParameter("token", StaticData.token);
        params.addBodyParameter("Title",title);
        params.addBodyParameter("Comtent",content);
        params.addBodyParameter("hobbyId",hobbyId);
        // Each compressed file becomes its own part named by position, e.g. three files give Img0,
        // Img1 and Img2, each marked "image/png".
        for (int j=0;j<ImgFileList.size();j++)
        {
            params.addBodyParameter("Img"+j,ImgFileList.get(j),"image/png");
        }
        String url= MainHttpUrls.Publish_hobby_Topic;
       // A new HttpUtils is built for every publish attempt.
       httpUtils= new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {


            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only state "success" closes the screen; a refusal shows the server's message and
                // keeps the input.
                WaitClose();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // optString gives "" for a missing key, so a reply without "state" counts as a
                    // refusal, and the toast then shows "message" or an empty string.
                    if (jsonObject.optString("state").equals("success")) {
                        Toast.makeText(HobbyTopicPublishActivity.this, "发表成功！",Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(HobbyTopicPublishActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(HobbyTopicPublishActivity.this, "发表失败，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Transport failure: the dialog closes and the user's input stays for another try.
                WaitClose();
                Toast.makeText(HobbyTopicPublishActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
            }

        });
    }


    //获取选中的图片路径
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker or one without data leaves the earlier selection in place.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && intent != null) {
            List<String> pathList = intent.getStringArrayListExtra("select_result");
            imgPaths.clear();
            imgPaths.addAll(pathList);
        }
    }


    /**
     * Compression runs asynchronously, one job per path, and publishing waits for the last
     * success. With 3 paths, the first success moves the count from 1 to 2 and the second from 2
     * to 3; the third sees 3 == 3 and calls PublishTopic with 3 files.
     */
    private void zipImages() {
        //每次压缩前重置计数和已压缩的文件
        imgeFileCount=1;
        ImgFileList.clear();
        for (int i=0;i<imgPaths.size();i++){
            File file=new File(imgPaths.get(i));
            Luban.with(this).load(file)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            ImgFileList.add(file);
                            if(imgeFileCount==imgPaths.size()){
                                PublishTopic();
                            }else {
                                imgeFileCount++;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The count can no longer reach the image count, so nothing is
                            // published; close the wait and let the user try again.
                            WaitClose();
                            Toast.makeText(HobbyTopicPublishActivity.this, "图片压缩失败，请同袍重新选择", Toast.LENGTH_SHORT).show();
                        }
                    }).launch();
        }
    }



    //初始化等待框
    private void InitWait() {
        // Built once per screen; WaitShow and WaitClose show and dismiss this same dialog.
        waitBuilder=new KyLoadingBuilder(this);
        waitBuilder.setText("发表中，同袍请稍等...");
        waitBuilder.setTextSize(30);
        waitBuilder.setOutsideTouchable(false);
        waitBuilder.setBackTouchable(true);
        waitBuilder.setIcon(R.drawable.waiting);
    }
    //显示等待框
    private void WaitShow() {
        waitBuilder.show();
    }
    //隐藏等待框
    private void WaitClose(){
        waitBuilder.dismiss();
    }


    //隐藏头部状态栏，改成透明色
    private void HideMainStatusbar() {
        // Below API 21 nothing changes. From 21 on, the layout extends under the status bar and
        // the bar is made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) //API不小于21，即5.0及以上版本
        {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置状态栏颜色为透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);


        }
    }
}
