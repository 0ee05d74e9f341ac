/*
 * Lets the user write a topic with a title, content and up to nine images and post it. The add
 * button opens the image picker seeded with imgPaths, and onActivityResult replaces imgPaths with
 * what was picked. The publish button runs PublishTopic, which checks lengths, shows the wait
 * dialog and either posts at once or goes through zipImages. zipImages compresses each picked file
 * with Luban and calls PulishDo only once all have finished. PulishDo builds the request from
 * ImgFileList, so that list must be set just before it runs.
 */
package com.ds.hanfuqing;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ds.KyLoading.KyLoadingBuilder;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 首页发表主题：标题、内容必填，图片 0 到 9 张，压缩后以 Img0.. 一并提交。
 */
public class PublishActivity extends AppCompatActivity {

    ImageView publish_back, publish_ok, publish_img_add;
    EditText publish_title, publish_content;
    /*定义图片要放入的容器*/
    private LinearLayout llContainer;
    private ImageConfig imageConfig;
    /**
     * Must match the code checked in onActivityResult, or the picked paths are ignored.
     */
    public static final int REQUEST_CODE = 123;
    /**
     * Paths chosen in the picker, in selection order; handed back to the picker so it opens with
     * the current choice.
     */
    private ArrayList<String> imgPaths = new ArrayList<>();
    /**
     * Compressed files to upload, rebuilt on each publish attempt and read only by PulishDo.
     */
    private ArrayList<File> ImgFileList = new ArrayList<>();//提交服务器的文件列表
    HttpUtils httpUtils;
    KyLoadingBuilder waitBuilder;//等待框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        HideMainStatusbar();
        InitWait();
        FindView();
        SetListener();
    }

    private void FindView() {
        publish_back = (ImageView) findViewById(R.id.publish_back);
        publish_ok = (ImageView) findViewById(R.id.publish_ok);
        publish_img_add = (ImageView) findViewById(R.id.publish_img_add);
        publish_title = (EditText) findViewById(R.id.publish_title);
        publish_content = (EditText) findViewById(R.id.publish_content);
        llContainer = (LinearLayout) findViewById(R.id.publish_llContainer);
    }

    private void SetListener() {
        publish_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        publish_img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageConfig = new ImageConfig.Builder(new GlideLoader())
                        .steepToolBarColor(getResources().getColor(R.color.titleBlue))
                        .titleBgColor(getResources().getColor(R.color.titleBlue))
                        .titleSubmitTextColor(getResources().getColor(R.color.white))
                        .titleTextColor(getResources().getColor(R.color.white))
                        .mutiSelect()
                        .mutiSelectMaxSize(9)
                        .setContainer(llContainer, 4, true)
                        .pathList(imgPaths)
                        .filePath("/temp")
                        .showCamera()
                        .requestCode(REQUEST_CODE)
                        .build();
                ImageSelector.open(PublishActivity.this, imageConfig);
            }
        });

        publish_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublishTopic();
            }
        });
    }

    //先验证标题和内容，再压缩图片并发表
    private void PublishTopic() {
        String title = publish_title.getText().toString().trim();
        // Lengths count Java chars after trimming: a title must be 1 to 100 and content 1 to
        // 10000, so a 101-char title is rejected before any request.
        String content = publish_content.getText().toString().trim();
        int titleLength = title.length();
        int contentLength = content.length();
        if (titleLength < 1) {
            Toast.makeText(PublishActivity.this, "请同袍输入文章标题哦", Toast.LENGTH_LONG).show();
        } else if (titleLength > 100) {
            Toast.makeText(PublishActivity.this, "标题超过100字啦", Toast.LENGTH_LONG).show();
        } else if (contentLength < 1) {
            Toast.makeText(PublishActivity.this, "请同袍输入文章内容哦", Toast.LENGTH_LONG).show();
        } else if (contentLength > 10000) {
            Toast.makeText(PublishActivity.this, "内容超过10000字啦", Toast.LENGTH_LONG).show();
        } else {
            // Shown once here; each later path closes it, either in PulishDo's callbacks or in a
            // compression error.
            WaitShow();
            if (imgPaths.size() == 0) {
                // Cleared so files compressed for an earlier attempt are not uploaded with a post
                // that now has no images.
                ImgFileList.clear();
                PulishDo(title, content);
            } else {
                zipImages(title, content);
            }
        }
    }

    private void zipImages(final String title, final String content) {
        //每次压缩前重置计数和已压缩的文件；每轮用自己的数组，按选择顺序放入
        final int total = imgPaths.size();
        // Results are stored by index, not appended, since compressions may finish in any order:
        // with three images, if the second finishes first it still lands in zipped[1].
        final File[] zipped = new File[total];
        // A one-element array so the anonymous listeners can raise a shared count; the post is
        // sent only when it reaches total.
        final int[] done = {0};
        for (int i = 0; i < total; i++) {
            final int index = i;
            File file = new File(imgPaths.get(i));
            Luban.with(this).load(file)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            zipped[index] = file;
                            done[0]++;
                            if (done[0] == total) {
                                ImgFileList.clear();
                                for (File f : zipped) {
                                    ImgFileList.add(f);
                                }
                                PulishDo(title, content);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // This round can no longer reach total, so nothing is published;
                            // close the wait and let the user try again.
                            WaitClose();
                            Toast.makeText(PublishActivity.this, "图片压缩失败，请同袍重新选择", Toast.LENGTH_SHORT).show();
                        }
                    }).launch();
        }
    }

    //发表主题
    public void PulishDo(String title, String content) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", StaticData.token);
        params.addBodyParameter("Title", title);
        // The content goes under the key Comtent.
        params.addBodyParameter("Comtent", content);
        for (int i = 0; i < ImgFileList.size(); i++) {
            // Files become parts Img0, Img1, and so on in ImgFileList order, which is the picker
            // order; each is labelled image/png whatever its real format.
            params.addBodyParameter("Img" + i, ImgFileList.get(i), "image/png");
        }
        // A new HttpUtils per post; httpUtils is set nowhere else in this class.
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, MainHttpUrls.Publish_Topic_Main, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                WaitClose();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.optString("state").equals("success")) {
                        Toast.makeText(PublishActivity.this, "发表成功！", Toast.LENGTH_SHORT).show();
                        // On success the screen finishes; any other state keeps the form filled
                        // and shows the server's message.
                        finish();
                    } else {
                        Toast.makeText(PublishActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PublishActivity.this, "发表失败，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                WaitClose();
                Toast.makeText(PublishActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取选中的图片路径
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker or another request code leaves the previous selection unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && intent != null) {
            List<String> pathList = intent.getStringArrayListExtra("select_result");
            // The list object is kept and refilled, and the next picker launch is built from it.
            imgPaths.clear();
            imgPaths.addAll(pathList);
        }
    }

    //初始化等待框
    private void InitWait() {
        waitBuilder = new KyLoadingBuilder(this);
        waitBuilder.setText("发表中，同袍请稍等...");
        waitBuilder.setTextSize(30);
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

    //隐藏头部状态栏，改成透明色
    private void HideMainStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
