/*
 * Lets the user fill in a Corp profile form and POST it to the server, either as a new application
 * or as an edit of an existing record. onCreate reads the "type" extra. In "edit" mode it also
 * reads "corpId", calls getCorpData to prefill the fields and logo, and swaps the submit button
 * for the save button. The icon button opens an image picker whose result comes back through
 * onActivityResult and is kept in imgPath. Submit and save both run checkData, build the same body
 * with getAllData and post it to different endpoints, showing the server's "message" text as a
 * toast.
 */
package com.ds.hanfuqing.Corp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ds.hanfuqing.R;
import com.ds.utils.BaseHelper;
import com.ds.utils.MainHttpUrls;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CorpDataActivity extends AppCompatActivity {
    /**
     * Mode taken from the launching intent. "edit" prefills the form and shows the save button,
     * and "apply" makes a picked icon mandatory in checkData. Any other value leaves the layout's
     * default buttons and skips the icon check.
     */
    String type="";
    /**
     * Set only in edit mode; getCorpData sends it under the key "Id" and getAllData under
     * "corpId".
     */
    String corpId;

    ImageView corpdata_back;
    TextView corpdata_title;
    ImageView corpdata_img;
    Button  corpdata_buttonimg;
    EditText corpdata_name;
    EditText corpdata_jianjie;
    EditText corpdata_qq;
    EditText cropdata_weibo;
    EditText cropdata_website;
    EditText cropdata_gongzhonghao;
    EditText cropdata_create;
    EditText cropdata_guo;
    EditText cropdata_proviece;
    EditText cropdata_city;
    EditText cropdata_xian;
    EditText cropdata_shenming;
    EditText cropdata_tongpao;
    EditText cropdata_phone;
    EditText cropdata_qq;
    EditText cropdata_wx;
    Button corpdata_btnSubmit;
    Button corpdata_save;

    private HttpUtils httpUtils;
    /**
     * Tags the picker launch so onActivityResult can tell its result apart from any other activity
     * result.
     */
    public static final int REQUEST_CODE = 123;
    private ImageConfig imageConfig;
    /**
     * Local file path of the last picked image, starting empty. getAllData encodes the file only
     * when this is longer than two characters, so an edit that never picks an image sends an empty
     * CorpImg.
     */
    private String imgPath = "";
    private ArrayList<String> path = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_data);

        StatusBarCompat.setStatusBarColor(this, StaticData.barColor);
        httpUtils=new HttpUtils();
        Intent intent=getIntent();
        type=intent.getStringExtra("type");
        // Views must be bound before listeners are attached to them and before getCorpData's
        // callback writes into them.
        FindView();
        SetListener();
        // In edit mode the fields are filled asynchronously. Anything the user types before the
        // reply arrives is overwritten when the reply lands.
        if(type.equals("edit")){
            corpId=intent.getStringExtra("corpId");
            getCorpData();

            corpdata_title.setText("修改社团资料");
            corpdata_save.setVisibility(View.VISIBLE);
            corpdata_btnSubmit.setVisibility(View.GONE);
        }
    }

    private void SetListener(){
        corpdata_buttonimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picked and cropped images are cached under the app's external cache directory.
                String cachPath = CorpDataActivity.this.getExternalCacheDir().getPath();
                // The chosen image comes back in onActivityResult under REQUEST_CODE.
                new ImagePicker()
                        .pickType(ImagePickType.SINGLE)     //设置选取类型(拍照、单选、多选)
                        .maxNum(9)                          //设置最大选择数量(拍照的不算)
                        .needCamera(true)                   //是否需要在界面中显示相机入口
                        .cachePath(cachPath)            //自定义缓存路径
                        .doCrop(1, 1, 300, 300)
                        .displayer(new GlideImagePickerDisplayer())   //自定义图片加载器
                        .start(CorpDataActivity.this, REQUEST_CODE);    //REQUEST_CODE为Activity返回码
            }
        });

        corpdata_btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkData shows its own toast for the first missing field, so a failed check
                // just stops here without sending anything.
                if(checkData()){
                    // A new application goes to Corp_apply, while the save button sends the same
                    // body to Corp_edit.
                    String jsonUrl = MainHttpUrls.Corp_apply;
                    RequestParams params = getAllData();
                    httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl,params, new RequestCallBack<String>() {

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> info) {
                            try {
                                // The server's message is shown exactly as returned, and an empty
                                // or missing "message" shows nothing. No success flag is read, so
                                // the screen stays open whatever the outcome.
                                JSONObject jsonObject = new JSONObject(info.result);
                                if(jsonObject!=null){
                                    String message=jsonObject.optString("message");
                                    if(!message.equals("")){
                                        Toast.makeText(CorpDataActivity.this, message, Toast.LENGTH_LONG).show();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply body that is not a JSON object is reported with the same
                                // text as a network failure.
                                Toast.makeText(CorpDataActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Network or HTTP errors only show a toast; the form keeps its
                            // contents, so the user can press submit again.
                            Toast.makeText(CorpDataActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        corpdata_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as submit, but it posts to Corp_edit and uses a save-specific failure
                // text.
                if(checkData()){
                    String jsonUrl = MainHttpUrls.Corp_edit;
                    RequestParams params = getAllData();
                    httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl,params, new RequestCallBack<String>() {

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> info) {
                            try {
                                JSONObject jsonObject = new JSONObject(info.result);
                                if(jsonObject!=null){
                                    String message=jsonObject.optString("message");
                                    if(!message.equals("")){
                                        Toast.makeText(CorpDataActivity.this, message, Toast.LENGTH_LONG).show();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(CorpDataActivity.this, "保存失败，稍后重试", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            Toast.makeText(CorpDataActivity.this, "保存失败，稍后重试", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        corpdata_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards unsaved input; nothing is returned to the caller.
                CorpDataActivity.this.finish();
            }
        });
    }

    private void FindView(){
        corpdata_back=(ImageView)findViewById(R.id.corpdata_back);
        corpdata_title=(TextView)findViewById(R.id.corpdata_title);
        corpdata_img=(ImageView)findViewById(R.id.corpdata_img);
        corpdata_buttonimg=(Button)findViewById(R.id.corpdata_buttonimg);
        corpdata_name=(EditText)findViewById(R.id.corpdata_name);
        corpdata_jianjie=(EditText)findViewById(R.id.corpdata_jianjie);
        corpdata_qq=(EditText)findViewById(R.id.corpdata_qq);
        cropdata_weibo=(EditText)findViewById(R.id.cropdata_weibo);
        cropdata_website=(EditText)findViewById(R.id.cropdata_website);
        cropdata_gongzhonghao=(EditText)findViewById(R.id.cropdata_gongzhonghao);
        cropdata_create=(EditText)findViewById(R.id.cropdata_create);
        cropdata_guo=(EditText)findViewById(R.id.cropdata_guo);
        cropdata_proviece=(EditText)findViewById(R.id.cropdata_proviece);
        cropdata_city=(EditText)findViewById(R.id.cropdata_city);
        cropdata_xian=(EditText)findViewById(R.id.cropdata_xian);
        cropdata_shenming=(EditText)findViewById(R.id.cropdata_shenming);
        cropdata_tongpao=(EditText)findViewById(R.id.cropdata_tongpao);
        cropdata_phone=(EditText)findViewById(R.id.cropdata_phone);
        cropdata_qq=(EditText)findViewById(R.id.cropdata_qq);
        cropdata_wx=(EditText)findViewById(R.id.cropdata_wx);
        corpdata_btnSubmit=(Button)findViewById(R.id.corpdata_btnSubmit);
        corpdata_save=(Button)findViewById(R.id.corpdata_save);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a different request code leaves the previous imgPath and preview
        // untouched.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            //返回的是ImageBean数据集合
            List<ImageBean> resultList = data.getParcelableArrayListExtra("ImageBeans");
            // Only the first bean is used, matching the single-pick mode. Its path is kept for
            // getAllData, and the preview is decoded at full size from that file.
            if(resultList.size()>0) {
                String fileName = resultList.get(0).getImagePath();
                imgPath=fileName;
                Bitmap bm = BitmapFactory.decodeFile(fileName);
                corpdata_img.setImageBitmap(bm);
            }
        }
    }
    /**
     * Checks the required inputs in a fixed order and toasts only the first one missing: icon
     * (apply mode only), name, the corpdata_jianjie field, province, then city. Inputs are
     * trimmed, so whitespace-only counts as empty. Example: in apply mode with an icon and a name
     * but a blank corpdata_jianjie, only that prompt shows and false is returned.
     */
    private boolean checkData(){
        boolean result=false;
        String name=corpdata_name.getText().toString().trim();
        String jianjie=corpdata_jianjie.getText().toString().trim();
        String sheng=cropdata_proviece.getText().toString().trim();
        String shi=cropdata_city.getText().toString().trim();
        // In edit mode no new icon is required.
        if(type.equals("apply")&&imgPath.length()<2){
            Toast.makeText(CorpDataActivity.this, "上传社团图标", Toast.LENGTH_LONG).show();
        }else if(name.equals("")){
            Toast.makeText(CorpDataActivity.this, "请输入社团名称", Toast.LENGTH_LONG).show();
        }else if(jianjie.equals("")){
            Toast.makeText(CorpDataActivity.this, "请输入社团简介", Toast.LENGTH_LONG).show();
        }else if(sheng.equals("")){
            Toast.makeText(CorpDataActivity.this, "请输入社团所在省份", Toast.LENGTH_LONG).show();
        }else if(shi.equals("")){
            Toast.makeText(CorpDataActivity.this, "请输入社团所在城市", Toast.LENGTH_LONG).show();
        }else{
            result=true;
        }
       return result;
    }

    /**
     * Builds the POST body shared by apply and edit from the current form, the stored token and
     * corpId. Each text field is trimmed. Body keys do not follow the view names; for example,
     * cropdata_shenming goes out as ContactRemark and cropdata_tongpao as Contactor.
     */
    private RequestParams getAllData(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", StaticData.token);
        params.addBodyParameter("corpId", corpId);
        // The picked file is decoded and turned into a string by BaseHelper, then sent as an
        // ordinary body field rather than a file part.
        if(imgPath.length()>2) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            String imgbase64 = BaseHelper.BitmapToStrByBase64(bitmap);
            params.addBodyParameter("CorpImg", imgbase64);

        }else{
            params.addBodyParameter("CorpImg", "");
        }
        params.addBodyParameter("introduces", corpdata_jianjie.getText().toString().trim());
        params.addBodyParameter("CorpName",  corpdata_name.getText().toString().trim());
        params.addBodyParameter("CorpQQ", corpdata_qq.getText().toString().trim());
        params.addBodyParameter("CorpWeiBo", cropdata_weibo.getText().toString().trim());
        params.addBodyParameter("CorpMainWeb",  cropdata_website.getText().toString().trim());
        params.addBodyParameter("GongZhongHao",  cropdata_gongzhonghao.getText().toString().trim());
        params.addBodyParameter("CropDate",  cropdata_create.getText().toString().trim());
        params.addBodyParameter("Country",  cropdata_guo.getText().toString().trim());
        params.addBodyParameter("Province",  cropdata_proviece.getText().toString().trim());
        params.addBodyParameter("City",  cropdata_city.getText().toString().trim());
        params.addBodyParameter("District",  cropdata_xian.getText().toString().trim());
        params.addBodyParameter("Contactor",  cropdata_tongpao.getText().toString().trim());
        params.addBodyParameter("ContactPhone",  cropdata_phone.getText().toString().trim());
        params.addBodyParameter("ContactQQ",  cropdata_qq.getText().toString().trim());
        params.addBodyParameter("ContactWX",  cropdata_wx.getText().toString().trim());
        params.addBodyParameter("ContactRemark",  cropdata_shenming.getText().toString().trim());
        return params;
    }

    /**
     * Fetches the record for corpId from Corp_info, copies each reply field into its view and then
     * loads the logo. Missing keys become empty text because optString defaults to an empty
     * string.
     */
    public void getCorpData(){
        String jsonUrl = MainHttpUrls.Corp_info;
        RequestParams params = new RequestParams();
        params.addBodyParameter("Id", corpId);
        httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl,params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    if(jsonObject!=null){
                        // Several reply keys differ from the keys getAllData sends: Introduction
                        // vs introduces, Name vs CorpName, QqGroup vs CorpQQ, CopCreateDate vs
                        // CropDate. A rename on either side has to be made both here and in
                        // getAllData.
                        corpdata_jianjie.setText(jsonObject.optString("Introduction").trim());
                        corpdata_name.setText(jsonObject.optString("Name").trim());
                        corpdata_qq.setText(jsonObject.optString("QqGroup").trim());
                        cropdata_website.setText(jsonObject.optString("WebSite").trim());
                        cropdata_weibo.setText(jsonObject.optString("WeiBoAddr").trim());
                        cropdata_gongzhonghao.setText(jsonObject.optString("GongZhongHao").trim());
                        cropdata_create.setText(jsonObject.optString("CopCreateDate").trim());
                        cropdata_guo.setText(jsonObject.optString("Country").trim());
                        cropdata_proviece.setText(jsonObject.optString("Province").trim());
                        cropdata_city.setText(jsonObject.optString("City").trim());
                        cropdata_xian.setText(jsonObject.optString("District").trim());
                        cropdata_shenming.setText(jsonObject.optString("ContactRemark").trim());
                        cropdata_tongpao.setText(jsonObject.optString("Contactor").trim());
                        cropdata_phone.setText(jsonObject.optString("ContactPhone").trim());
                        cropdata_qq.setText(jsonObject.optString("ContactQQ").trim());
                        cropdata_wx.setText(jsonObject.optString("ContactWX").trim());
                        // Logo is a relative path joined onto StaticData.urlPre; if the key is
                        // absent, the address is just the prefix.
                        String logImg = StaticData.urlPre + jsonObject.optString("Logo");
                        // The logo is center-cropped into the image view and loaded at high
                        // priority.
                        RequestOptions options = new RequestOptions()
                                .centerCrop()
                                .priority(Priority.HIGH)
                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                        // The same URL also serves as the thumbnail request, and the result fades
                        // in; the disk cache keeps both source and resized copies. A screen already
                        // closed (back pressed before the reply) loads nothing.
                        if(!isFinishing()) Glide.with(CorpDataActivity.this).load(logImg).transition(DrawableTransitionOptions.withCrossFade()).apply(options).thumbnail(Glide.with(CorpDataActivity.this).load(logImg)).into(corpdata_img);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not a JSON object leaves the form empty and only shows a
                    // toast.
                    Toast.makeText(CorpDataActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a failed fetch, edit mode keeps an empty form that can still be saved.
                Toast.makeText(CorpDataActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
