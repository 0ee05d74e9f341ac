/*
 * Lets the user enter a hobby category's name and introduction, pick a square cropped image, and
 * submit them to the server. The image button opens a picker. Its result arrives in
 * onActivityResult, which stores the file path in imgPath and shows a preview. The submit button
 * first runs checkData. Then getAllData builds a POST body from the same fields and imgPath, and
 * xUtils sends it. The server's message field is shown as a toast.
 */
package com.ds.hanfuqing.Hobby;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ds.hanfuqing.R;
import com.ds.utils.BaseHelper;
import com.ds.utils.MainHttpUrls;
import com.ds.utils.StaticData;
import com.githang.statusbar.StatusBarCompat;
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

public class HobbyCreateActivity extends AppCompatActivity {
    /**
     * type is read in onCreate from the "type" extra, which MainActivity's 创建学派 always sets to
     * "apply", so checkData asks for the image too. hobbyId has no initialiser and is null unless
     * assigned elsewhere.
     */
    String hobbyId,type ="";
    ImageView  hobbyapply_back;
    ImageView hobbyapply_img;
    EditText hobbyapply_name;
    EditText hobbyapply_jianjie;
    Button hobbyapply_buttonimg,hobbyapply_btnSubmit,hobbyapply_save;
    private HttpUtils httpUtils;
    /**
     * The same code is passed to the picker's start call and checked in onActivityResult, so only
     * this picker's results are handled there.
     */
    public static final int REQUEST_CODE = 123;//定义请求码常量
    /**
     * Stays empty until a picture comes back. checkData and getAllData both use its length to
     * decide whether an image exists.
     */
    private String  imgPath = "";//选择的图片路径数据


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hobby_create);
        StatusBarCompat.setStatusBarColor(this, StaticData.barColor);
        httpUtils = new HttpUtils();
        // Comes from the launching intent. checkData branches on it to decide whether the image is
        // required.
        type = getIntent().getStringExtra("type");
        hobbyapply_back = (ImageView)findViewById(R.id.hobbyapply_back);
        hobbyapply_img = (ImageView)findViewById(R.id.hobbyapply_img);
        hobbyapply_name = (EditText) findViewById(R.id.hobbyapply_name);
        hobbyapply_jianjie = (EditText) findViewById(R.id.hobbyapply_jianjie);
        hobbyapply_buttonimg = (Button) findViewById(R.id.hobbyapply_buttonimg);
        hobbyapply_btnSubmit = (Button) findViewById(R.id.hobbyapply_btnSubmit);
        hobbyapply_save = (Button) findViewById(R.id.hobbyapply_save);
        SetListener();
    }
    private void SetListener(){
        hobbyapply_buttonimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes its cropped output under the app's external cache directory.
                String cachePath = HobbyCreateActivity.this.getExternalCacheDir().getPath();
                // The crop settings give a 1:1 image of 300 by 300 pixels. That file's path is
                // what onActivityResult receives.
                new ImagePicker()
                        .pickType(ImagePickType.SINGLE)//设置选取类型(拍照/单选/多选)
                        .maxNum(9)  //设置最多选择数量
                        .needCamera(true)//是否需要在界面中显示相机入口
                        .cachePath(cachePath)//自定义缓存路径
                        .doCrop(1,1,300,300)  //设置裁剪宽高比例和最终图片的宽高
                        .displayer(new GlideImagePickerDisplayer())//图片加载器
                        .start(HobbyCreateActivity.this,REQUEST_CODE);//请求码，在 onActivityResult 中确认返回
            }
        });
        hobbyapply_btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validation passes. checkData has already toasted the
                // reason when it fails.
                if (HobbyCreateActivity.this.checkData()){
                    String url = MainHttpUrls.Hobby_Create;
                    RequestParams param = HobbyCreateActivity.this.getAllData();//上传到服务器的参数
                    // The request is asynchronous, so the click handler returns at once and the
                    // outcome is reported only through the callbacks below.
                    HobbyCreateActivity.this.httpUtils.send(HttpRequest.HttpMethod.POST,url,param, new RequestCallBack<String>() {
                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                        }
                        @Override
                        public void onSuccess(ResponseInfo<String> info) {
                            try {
                                // info.result is the raw response body. A body that is not JSON
                                // throws JSONException, which is only printed, so the user sees no
                                // toast.
                                JSONObject jsonObject = new JSONObject(info.result);
                                if (jsonObject != null){
                                    String message = jsonObject.optString("message");
                                    // optString returns an empty string when the key is absent, so
                                    // a response without a message shows nothing.
                                    if (!message.equals("")){
                                        Toast.makeText(HobbyCreateActivity.this,message,Toast.LENGTH_LONG).show();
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
                        public void onFailure(HttpException e, String message) {
                            // Any transport failure shows a fixed text, and the library's message
                            // argument is not displayed.
                            Toast.makeText(HobbyCreateActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                        }

                    })  ;

                }

            }
        });

        hobbyapply_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HobbyCreateActivity.this.finish();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel or a different request code, imgPath and the preview keep their previous
        // values.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null){
            List<ImageBean> resultList = data.getParcelableArrayListExtra("ImageBeans");
            // Only the first returned bean is used, matching the single-pick mode.
            if (resultList.size() > 0){
                String  fileName = resultList.get(0).getImagePath();
                imgPath = fileName;
                // The full file is decoded just for the preview. getAllData decodes it again at
                // submit time.
                Bitmap bm = BitmapFactory.decodeFile(fileName);
                hobbyapply_img.setImageBitmap(bm);
            }
        }
    }

    /**
     * Checks run in order, and the first failing check toasts its prompt and leaves valid false.
     * For example, with type "apply", an empty imgPath (length 0 < 2) gives the image prompt even
     * when both text fields are filled.
     */
    private boolean checkData(){
        boolean valid = false;
        String name = hobbyapply_name.getText().toString().trim();
        String jianjie = hobbyapply_jianjie.getText().toString().trim();
        if (type.equals("apply")){
            if (imgPath.length() < 2){
                Toast.makeText(this,"上传分类图标",Toast.LENGTH_LONG).show();
            }else if(name.equals("")) {
                Toast.makeText(this,"请输入分类名称",Toast.LENGTH_LONG).show();
            }else if(jianjie.equals("")){
                Toast.makeText(this,"请输入分类简介",Toast.LENGTH_LONG).show();
            }else{
                valid = true;
            }
        }else{
            // Outside "apply" the image is optional, so only the two text fields are required.
            if(name.equals("")) {
                Toast.makeText(this,"请输入分类名称",Toast.LENGTH_LONG).show();
            }else if(jianjie.equals("")){
                Toast.makeText(this,"请输入分类简介",Toast.LENGTH_LONG).show();
            }else{
                valid = true;
            }
        }
        return valid;
    }
    /**
     * Reads the text fields trimmed, the same way checkData does, so the values sent are the ones
     * that were validated.
     */
    private RequestParams getAllData() {
        RequestParams params = new RequestParams();
        // The session token from StaticData goes in every request alongside the form fields.
        params.addBodyParameter("token", StaticData.token);
        params.addBodyParameter("hobbyId",hobbyId);
        // An empty imgPath means no image was picked. hobbyImg is still sent, as an empty string,
        // so the request always carries the parameter.
        if (imgPath.length() > 2){ //选择过图片
            // The picked file is decoded again from its path and turned into a Base64 string by
            // BaseHelper, which is what the server receives as hobbyImg.
            Bitmap imgBitmap = BitmapFactory.decodeFile(imgPath);
            String imgBase64 = BaseHelper.BitmapToStrByBase64(imgBitmap);
            params.addBodyParameter("hobbyImg",imgBase64);
        }else{
            params.addBodyParameter("hobbyImg","");
        }
        params.addBodyParameter("introduces",hobbyapply_jianjie.getText().toString().trim());
        params.addBodyParameter("hobbyName",hobbyapply_name.getText().toString().trim());
        return params;
    }
}
