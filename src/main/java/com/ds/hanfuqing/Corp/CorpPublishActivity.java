/*
 * Lets a user publish a topic with pictures to one corp, whose id comes from the intent extra
 * "corpId". On start, a single-choice dialog sets corpKind to one of two kinds. The add button
 * opens ImageSelector, and onActivityResult replaces imgPaths with the picked paths. The ok button
 * starts a round: it clears ImgFileList, resets imgeFileCount, shows the wait dialog and calls
 * zipImages. Luban compresses each picture asynchronously, and the success callback whose count
 * reaches imgPaths.size() calls PublishTopic. PublishTopic checks the title and text, then
 * PulishDo sends a multipart POST and finishes the activity on success.
 */
package com.ds.hanfuqing.Corp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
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

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CorpPublishActivity extends AppCompatActivity {


    ImageView corp_publish_back;

    ImageView corp_img_publis_add;

    TextView corp_publish_head;

    EditText corp_publish_title;
    EditText corp_publish_content;

    ImageView corp_publish__ok;

    //得到社团的ID

    String corpId;

    //SD卡可用时为其根目录，否则为 /mnt/sdcard
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase("mounted")
            ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";


   //显示弹出窗口
    AlertDialog.Builder listDialog ;
    /**
     * Index of the kind picked in the dialog. ShowChoise sets it to 0 so the first item starts out
     * chosen.
     */
    int youchose = -1;


    /**
     * The dialog shows these labels in this order, and the label at youchose is copied into
     * corpKind. "活动召集" is the default if the dialog is never confirmed.
     */
    String [] items={"活动召集","活动报道"};
    String corpKind = "活动召集";


    /**
     * Shown when a publish round starts and dismissed on every path that ends it: a failed check,
     * a compression error, or the request's answer.
     */
    KyLoadingBuilder waitBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_publish);
        HideMainStatusbar();
        corpId = getIntent().getStringExtra("corpId");

        listDialog =new AlertDialog.Builder(this);
        // ImgFiles is emptied here, and the rest of this class does not read or fill it.
        ImgFiles.clear();

        InitWait();//初始化等待
        FindView();
        SetListener();

        // The dialog shows over the form as soon as the activity opens, so the kind is picked
        // before anything else.
        ShowChoise();//显示选择框，先选择是召集还是活动简报

    }

    private void FindView()
    {
        corp_publish_back = (ImageView) findViewById(R.id.corp_publish_back);
        corp_img_publis_add = (ImageView) findViewById(R.id.corp_img_publis_add);
        llContainer = (LinearLayout) findViewById(R.id.corp_llContainer);
        corp_publish_head = (TextView) findViewById(R.id.corp_publish_head);
        corp_publish__ok = (ImageView) findViewById(R.id.corp_publish__ok);
        corp_publish_title = (EditText) findViewById(R.id.corp_publish_title);
        corp_publish_content = (EditText) findViewById(R.id.corp_publish_content);

    }

    private void SetListener()
    {
        corp_publish_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CorpPublishActivity.this.finish();
            }
        });


        corp_img_publis_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new config is built on every tap. It passes the current imgPaths as already
                // chosen, allows up to 9 pictures, and uses REQUEST_CODE so onActivityResult can
                // recognise the answer.
                imageConfig =
                        new ImageConfig.Builder(new GlideLoader())
                                // 状态栏颜色
                                .steepToolBarColor(getResources().getColor(R.color.titleBlue))
                                // 标题的背景颜色
                                .titleBgColor(getResources().getColor(R.color.titleBlue))
                                // 提交按钮字体的颜色
                                .titleSubmitTextColor(getResources().getColor(R.color.white))
                                // 标题颜色
                                .titleTextColor(getResources().getColor(R.color.white))
                                //开启多选
                                .mutiSelect()
                                //多选时的最大数量
                                .mutiSelectMaxSize(9)
                                .setContainer(llContainer,4,true)
                                //已选择的图片路径
                                .pathList(imgPaths)
                                //保存文件的路径
                                .filePath("/temp")
                                //开启拍照功能
                                .showCamera()
                                .requestCode(REQUEST_CODE)
                                .build();
                 // The picker reports back through onActivityResult with the paths under
                 // "select_result".
                 ImageSelector.open(CorpPublishActivity.this, imageConfig);   // 开启图片选择器


            };
        });


        corp_publish__ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //发表！先判断是否选了图片


                if (imgPaths.size() == 0) {


                    // With no pictures the round never starts: no wait dialog, no compression, no
                    // request.
                    Toast.makeText(CorpPublishActivity.this, "请同袍上传一张图片", Toast.LENGTH_LONG).show();

                } else {
                   //压缩
                    // Each attempt starts a fresh round: no files or count left from an earlier one.
                    ImgFileList.clear();
                    imgeFileCount = 1;
                    WaitShow();
                    // Publishing continues from the compression callbacks, not from this handler.
                    zipImages();

                }

            }
        });


    }


    int imgeFileCount = 1;
    RequestParams params;

    /**
     * Called only after PublishTopic has accepted the title and content, and only once every
     * picture has compressed. It reads ImgFileList as that round filled it.
     */
    public void PulishDo(String title,String content)
    {
        // Resets the counter so a later round counts from 1 again.
        imgeFileCount = 1;
        params = new RequestParams();
        params.addBodyParameter("token", StaticData.token);
        params.addBodyParameter("Title", title);
        // The server field names are used exactly as written here.
        params.addBodyParameter("Comtent", content);
        params.addBodyParameter("CorpID",corpId);
        params.addBodyParameter("corpKind",corpKind);


        for (int i = 0; i <ImgFileList.size(); i++){
            // Each compressed file is sent as its own field, Img0, Img1 and so on, in the order
            // compression finished. For example, three files give Img0, Img1 and Img2.
            params.addBodyParameter("Img"+ i, ImgFileList.get(i), "image/png");
        }

        String url = MainHttpUrls.Publish_Corp_Topic;
        // A new client is created for each publish.
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {



                // The answer body is not inspected: any answer that reaches onSuccess is treated
                // as a successful publish.
                WaitClose();

                Toast.makeText(CorpPublishActivity.this, "发表成功！", Toast.LENGTH_SHORT).show();

                // Finishing returns the user to the previous screen once the publish succeeds.
                CorpPublishActivity.this.finish();

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                // On failure the activity stays open with its text and pictures, so the user can
                // tap ok again.
                WaitClose();
            }
        });

    }


    //获取标题 和文章

    private void PublishTopic()
    {
        // Surrounding spaces are trimmed before the checks, so a title of only spaces counts as
        // empty.
        String title = corp_publish_title.getText().toString().trim();
        String content = corp_publish_content.getText().toString().trim();


        // Lengths are counted in Java chars. The title must be 1 to 100 long and the content 1 to
        // 10000. For example, a 120-char title gets the "over 100" toast.
        int titleLength = title.length();
        int contentLength = content.length();
        // The wait dialog stays up only while publishing; a failed check closes it with its toast.
        if (titleLength < 1 || titleLength > 100 || contentLength < 1 || contentLength > 10000) WaitClose();

        if(titleLength < 1)
        {
            Toast.makeText(CorpPublishActivity.this, "请同袍输入文章标题哦", Toast.LENGTH_LONG).show();

        }
        else
            if(titleLength > 100)
        {
            Toast.makeText(CorpPublishActivity.this, "标题超过100字啦", Toast.LENGTH_LONG).show();
        }
        else
            if(contentLength < 1)
        {Toast.makeText(CorpPublishActivity.this, "请同袍输入文章内容哦", Toast.LENGTH_LONG).show();}
            else
             if(contentLength > 10000)
        {Toast.makeText(CorpPublishActivity.this, "内容超过10000字啦", Toast.LENGTH_LONG).show();}
                else
                {
                    // Only this branch keeps the wait dialog showing, because the request that
                    // follows closes it.
                    PulishDo(title, content);//验证成功！可以发表啦
                }


    }



    //图片选择
    private LinearLayout llContainer;
    private ImageConfig imageConfig;

    /**
     * Shared by the picker config and onActivityResult, so results from other activities are
     * ignored.
     */
    public static final int REQUEST_CODE = 123;
    /**
     * Paths picked in the last selector session. They are replaced as a whole on every result, not
     * merged.
     */
    private ArrayList<String> imgPaths = new ArrayList<>();

    HttpUtils httpUtils;

    private Map<String,File> ImgFiles = new HashMap<>();
    /**
     * Filled by the compression callbacks and read by PulishDo. It is emptied at the start of each
     * ok-button round.
     */
    private ArrayList<File> ImgFileList = new ArrayList<>();//提交服务器的文件列表


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker or a missing intent leaves the earlier selection as it was.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && intent != null) {
            List<String> pathList = intent.getStringArrayListExtra("select_result");
            imgPaths.clear();
            imgPaths.addAll(pathList);
        }
    }

    private void zipImages(){
        // Starts one Luban compression per picked path. They all run at the same time and report
        // back separately.
        for(int i = 0;i < imgPaths.size();i++) {
            File file = new File(imgPaths.get(i));

            Luban.with(this)
                    .load(file)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // 压缩开始前调用
                        }

                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后调用，返回压缩后的图片文件
                            ImgFileList.add(file);



                            // imgeFileCount counts successes. With 3 pictures, the 1st and 2nd
                            // successes raise it from 1 to 2 and then to 3. The 3rd finds 3 == 3
                            // and moves on to PublishTopic.
                            if(imgeFileCount == imgPaths.size()){
                                PublishTopic();

                            }else
                            {
                                imgeFileCount++;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 压缩出错时调用
                            // This round can no longer reach the total, so nothing is published;
                            // close the wait and let the user try again.
                            WaitClose();
                            // The error callback leaves imgeFileCount as it is, and the next tap
                            // on ok resets it before compressing again.
                            Toast.makeText(CorpPublishActivity.this, "图片压缩失败，请同袍重新选择", Toast.LENGTH_SHORT).show();
                        }
                    }).launch();//启动压缩


        }

    }


    //显示选择框 显示后，在确认后，显示标题


    private void ShowChoise()
    {

        //设置为默认值
        youchose =0;

        listDialog.setTitle("请选择发表类型：");
        // Preselects index 0, matching the default set in youchose above. Tapping an item only
        // records it, and nothing changes until "确定" is pressed.
        listDialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                youchose = which;
            }
        });


        listDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if(youchose != -1)
                {
                    // Maps the chosen index to its label. It then sets corpKind and the header
                    // text, such as "发表活动报道" for index 1.
                    String publisKind = items[youchose];

                    if( publisKind.equals("活动召集"))
                    {
                        corpKind = "活动召集";
                    }
                    else
                    {corpKind ="活动报道";}



                    Toast.makeText(CorpPublishActivity.this, "同袍选择发表："+items[youchose],Toast.LENGTH_SHORT).show();
                    corp_publish_head.setText("发表"+publisKind);
                }
                else
                {
                    //如果没有选择类型，就结束页面
                    CorpPublishActivity.this.finish();
                }

            }




        });


        // The builder is set up each time ShowChoise runs, and here it is shown once from
        // onCreate.
        listDialog.show();

    }


    private void HideMainStatusbar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

    }
    private void InitWait()
    {
        // The wait dialog is configured once here, and WaitShow and WaitClose reuse it.
        waitBuilder = new KyLoadingBuilder(this);
        waitBuilder.setText("发表中，同袍请稍等...");
        waitBuilder.setTextSize(30);
        waitBuilder.setOutsideTouchable(false);
        // Touches outside the dialog are ignored, while the back key is accepted.
        waitBuilder.setBackTouchable(true);
        waitBuilder.setIcon(R.drawable.waiting);


    }

    private  void WaitShow()
    {
        waitBuilder.show();
    }

    private  void WaitClose()
    {
        waitBuilder.dismiss();
    }

}
