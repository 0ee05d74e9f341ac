/*
 * Runs the app's main screen. A bottom radio group swaps fragments into one container and, on each
 * switch, refills the shared popup menu and sets the title. The header shows the stored user
 * avatar. onCreate must call FindView before SetListener and initUI, because both use the views
 * and popup menu it creates, and checking the first tab in initUI fires onCheckedChanged at once.
 * Stored login data is copied into StaticData at start. A version request can open an upgrade
 * dialog that starts UpdateService, and the static instance lets other code reach this activity to
 * show photos or swap the avatar.
 */
package com.ds.hanfuqing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ds.Helper.UpdateService;
import com.ds.fragment.CorpFragment;
import com.ds.fragment.HobbyFragmennt;
import com.ds.fragment.Mainfragment;
import com.ds.fragment.Tongpao.TongpaoFragment;
import com.ds.hanfuqing.Corp.CorpDataActivity;
import com.ds.hanfuqing.Corp.CorpMyListActivity;
import com.ds.hanfuqing.Corp.CorpSearchListActivity;
import com.ds.hanfuqing.Hobby.HobbyCreateActivity;
import com.ds.hanfuqing.User.UserCenterActivity;
import com.ds.utils.BitmapHelper;
import com.ds.utils.DBHelper;
import com.ds.utils.MainHttpUrls;
import com.ds.utils.StaticData;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for the bottom tab group, so tab switches arrive in onCheckedChanged.
 */
public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Anchored to the img_menu view; its Menu object is kept in the menu field and refilled per
     * tab.
     */
    PopupMenu popupMenu;
    private RadioGroup btmGroup;
    private ImageView img_menu;
    private ImageView imgHeadBtn;
    private HttpUtils httpUtils;
    /**
     * Set to this activity in onCreate so other classes can call ShowPhotos or SetNewHeadImg on
     * it; it is not cleared anywhere here.
     */
    public static MainActivity instance;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    private Handler handler=null;
    /**
     * Holds the bitmap passed to SetNewHeadImg until RunnableImg applies it to the header image.
     */
    Bitmap headBit;
    android.view.MenuInflater menuInflater;
    TextView  txtTite;
    RadioButton rdbtn_publish;
    /**
     * The popup menu's own Menu, so clearing and inflating into it changes what popupMenu.show()
     * displays.
     */
    Menu menu;
    /**
     * Remark text from the version response, read by showCustomizeDialog when it builds the
     * dialog.
     */
    String remak="";
    /**
     * Installed versionName, kept in a field so the asynchronous version callback can compare
     * against it.
     */
    String thisVersion="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        HideMainStatusbar();
        instance = this;
        handler=new Handler();
        // FindView must come first: SetListener registers on popupMenu and the views, and initUI
        // fires onCheckedChanged, which needs menu and txtTite.
        FindView();
        SetListener();
        DBHelper.initDbUtils(this);
        initUI(this);
        BitmapHelper.initUtils(this);
        SetHeadImg();
        CheckIfUpdate();

    }
    private void CheckIfUpdate(){
         // The installed version is read before the request so it is ready when the response
         // arrives.
         thisVersion = getVersion();
        String jsonUrl = MainHttpUrls.GetVersion;
        httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // POST with an empty parameter set; the response is expected to be a JSON object with
        // Version and Remark fields.
        httpUtils.send( HttpRequest.HttpMethod.POST,jsonUrl,params,new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) { super.onLoading(total, current, isUploading);  }
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                JSONObject jsonObject;
                try {
                    jsonObject=new JSONObject(info.result);
                    String version=jsonObject.optString("Version");
                    if(version!=null){
                        // Remark is stored before the dialog is shown because the dialog reads
                        // remak rather than taking it as an argument.
                        remak =jsonObject.optString("Remark");
                        // Any difference in the version string opens the dialog; there is no
                        // ordering comparison, so an older server version also triggers it.
                        if(!thisVersion.equals(version)){
                            showCustomizeDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStart() { super.onStart();  }
            @Override
            public void onFailure(HttpException e, String s) { }
        });
    }
    public void ShowPhotos(List<String> list) {
        Intent intent = new Intent();
        // Converts the list to an array because the viewer receives the URLs as a String array
        // extra named urls.
        String[] urls=list.toArray(new String[list.size()]);
        Bundle b = new Bundle();
        b.putStringArray("urls", urls);
        intent.putExtras(b);
        intent.setClass(this, PicViewerActivity.class);
        startActivity(intent);
    }
    private void SetHeadImg(){
        SharedPreferences shared = getSharedPreferences("user", MODE_PRIVATE);
        // A missing HeadImg yields an empty string, so the URL becomes urlPre alone.
        String headUrl = shared.getString("HeadImg", "");
        String url=StaticData.urlPre+headUrl;
        // Copies the stored session into StaticData so other screens can read the token, nickname
        // and avatar without reopening preferences.
        StaticData.token = shared.getString("Token", "");
        StaticData.nickName = shared.getString("NickName", "");
        StaticData.headImage = url;
        Glide.with(this).load(url).apply(StaticData.options).into(imgHeadBtn);
    }
    private void initUI(Context context) {
        btmGroup = (RadioGroup)findViewById(R.id.btm_rd_group);
        btmGroup.setOnCheckedChangeListener(this);
        // Checking the first child fires onCheckedChanged, which loads the main fragment and its
        // menu when the screen opens.
        RadioButton RB=(RadioButton)btmGroup.getChildAt(0);
        RB.setChecked(true);
    }
    @Override
    public void onCheckedChanged(RadioGroup radioGroup,int i) {
        if (radioGroup != null) {
            // The shared menu is emptied first so items from the previous tab never remain.
            menu.clear();
            menuInflater = getMenuInflater();
            switch (i) {
                case  R.id.rd_main:
                    txtTite.setText("汉服情");
                    menuInflater.inflate(R.menu.menu_main, menu);
                    Mainfragment mainfragment =  new Mainfragment();
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction= manager.beginTransaction();
                    transaction.replace(R.id.main_fragment_container,mainfragment);
                    transaction.commit();
                    break;
                // No menu is inflated for this tab, so the popup menu stays empty while it is
                // selected.
                case  R.id.rd_game:
                    txtTite.setText("同袍");
                    TongpaoFragment  gameFragment =  new TongpaoFragment();
                    FragmentManager manager1 = getSupportFragmentManager();
                    FragmentTransaction transaction1= manager1.beginTransaction();
                    transaction1.replace(R.id.main_fragment_container,gameFragment);
                    // This tab, like the hobby and corp tabs, adds its transaction to the back
                    // stack, while the main tab's replace does not.
                    transaction1.addToBackStack(null);
                    transaction1.commit();
                    break;
                case  R.id.rd_people:
                    menuInflater.inflate(R.menu.menu_main_hobby, menu);
                    txtTite.setText("学派");
                    HobbyFragmennt fragmennt_Circle = new HobbyFragmennt();
                    getSupportFragmentManager().
                            beginTransaction().
                            replace(R.id.main_fragment_container, fragmennt_Circle).
                            addToBackStack(null).commit();
                    break;
                case  R.id.rd_data:
                    // The title text includes a trailing space.
                    txtTite.setText("社团 ");
                    menuInflater.inflate(R.menu.menu_main_corp, menu);
                    CorpFragment datafragment =  new CorpFragment();
                    FragmentManager manager_data = getSupportFragmentManager();
                    FragmentTransaction transaction_data= manager_data.beginTransaction();
                    transaction_data.replace(R.id.main_fragment_container,datafragment);
                    transaction_data.addToBackStack(null);
                    transaction_data.commit();
                    break;
            }
        }
    }
    private void SetListener(){
        rdbtn_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, PublishActivity.class);
                startActivity(intent);
            }
        });
        imgHeadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is read from preferences on each click rather than from StaticData, so
                // a login saved elsewhere takes effect at once.
                SharedPreferences shared = getSharedPreferences("user", MODE_PRIVATE);
                String token = shared.getString("Token","");
                if("".equals(token)){
                    GoLogin();
                }else{
                    GoUserCenter();
                }
            }
        });
        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the items of the currently inflated menu can arrive here: the settings and
                // logout items come from menu_main, the corp items from menu_main_corp, the hobby
                // item from menu_main_hobby.
                switch (menuItem.getItemId()) {
                    case R.id.main_settings:
                        GoUserCenter();
                        break;
                    case R.id.main_loginout:
                        // The stored session is cleared before opening login, and GoToLogin
                        // finishes this activity.
                        ClearUserData();
                        GoToLogin();
                        break;
                    case R.id.main_corp_my:
                        GoMyCorp();
                        break;
                    case R.id.main_corp_search:
                        GoSearchCorp();
                        break;
                    case R.id.main_corp_apply:
                        Intent intent = new Intent(MainActivity.this, CorpDataActivity.class);
                        // The type extra set to apply tells the target activity to open in apply
                        // mode.
                        intent.putExtra("type","apply");
                        startActivity(intent);
                        break;
                    case R.id.main_hobby_apply:
                        Intent intentApplyHobby = new Intent(MainActivity.this, HobbyCreateActivity.class);
                        intentApplyHobby.putExtra("type","apply");
                        startActivity(intentApplyHobby);
                        break;
                }
                // Returning false leaves the click unconsumed, though each case has already acted.
                return false;
            }
        });
    }
    public void SetNewHeadImg(Bitmap bitmap){
        headBit=bitmap;
        // The worker thread only posts to handler, so the bitmap is set on the UI thread whichever
        // thread calls this method.
        new Thread(){
            public void run(){
                handler.post(RunnableImg);
            }
        }.start();
    }
    Runnable RunnableImg=new Runnable(){
        @Override
        public void run() {
            imgHeadBtn.setImageBitmap(headBit);
        }
    };
    private void ClearUserData(){
        SharedPreferences shared = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // Empty strings mark a logged-out state, which the header click checks for to choose login
        // over the user center.
        editor.putString("Token","");
        editor.putString("NickName","");
        editor.putString("HeadImg","");
        StaticData.token = "";
        StaticData.nickName = "";
        StaticData.headImage = "";
        // commit writes synchronously, so the cleared values are saved before LoginActivity
        // starts.
        editor.commit();
    }
    private void GoUserCenter(){
        Intent intent = new Intent(this,UserCenterActivity.class);
        startActivity(intent);
    }
    private void GoMyCorp(){
        Intent intent = new Intent(this,CorpMyListActivity.class);
        startActivity(intent);
    }
    private void GoSearchCorp(){
        Intent intent = new Intent(this,CorpSearchListActivity.class);
        startActivity(intent);
    }
    private void GoToLogin(){
        Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
        // Finishing removes the main screen, so back from login does not return here.
        finish();
    }
    private void FindView(){
        popupMenu = new PopupMenu(this,findViewById(R.id.img_menu));
        menu = popupMenu.getMenu();
        txtTite=(TextView)findViewById(R.id.txt_title);
        rdbtn_publish=(RadioButton)findViewById(R.id.rd_publish);
        imgHeadBtn=(ImageView)findViewById(R.id.img_head);
        img_menu=(ImageView)findViewById(R.id.img_menu);
    }
    private void GoLogin(){
        Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        boolean result=false;
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
            // Example: a press at t=10000 ms gives 10000 − 0 > 2000, so the toast shows and
            // exitTime becomes 10000; a press at 11500 gives 1500 ≤ 2000, so the app exits.
            if((System.currentTimeMillis()-exitTime)>2000){
                Toast.makeText(getApplicationContext(),"再按一次退出汉服情",Toast.LENGTH_SHORT).show();
                exitTime=System.currentTimeMillis();
            }else{
                finish();
                // After finish, System.exit ends the whole process, not just this activity.
                System.exit(0);
            }
            // The back key is always consumed here, so the default back handling and fragment back
            // stack popping do not run for it.
            result=true;
        }else{
            result=super.onKeyDown(keyCode, event);
        }
        return result;
    }
    /**
     * Posts the current StaticData token to the user-data endpoint. A response without prev or
     * articles makes getString or getJSONArray throw JSONException, which is only printed.
     */
    public void getTestData() {
        String jsonUrl = StaticData.urlPre + "ApiPersonal/GetUserData";
        httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", StaticData.token);
        httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(info.result);
                    String previous_page = jsonObject.getString("prev");
                    JSONArray Array = jsonObject.getJSONArray("articles");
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
     * Returns the versionName of this package; on any exception it prints the trace and returns
     * the fallback text, which then differs from the server version in CheckIfUpdate.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "未取到";
        }
    }
    private void showCustomizeDialog() {
        AlertDialog.Builder customizeDialog =
                new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.version_remark, null);
        TextView remark_text =(TextView)  dialogView.findViewById(R.id.versionRmark_text);
        remark_text.setText(remak);

        customizeDialog.setTitle("有新的汉服情版本可升级！");
        customizeDialog.setView(dialogView);
        // Confirming shows a toast and then calls update, which starts UpdateService.
        customizeDialog.setPositiveButton("确定升级",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(MainActivity.this,
                                "后台已开始下载", Toast.LENGTH_SHORT).show();
                        update();
                    }
                });
        customizeDialog.setNegativeButton("下次再说",
                new DialogInterface.OnClickListener() {
                    // The negative button only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // Not cancelable, so back or an outside tap cannot close it; only the two buttons dismiss
        // it.
        customizeDialog.setCancelable(false);
        customizeDialog.show();
    }
    public void update( ) {
        // startService is called from a new background thread, which returns as soon as the
        // service start is requested.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
                startService(updateIntent);
            }
        }).start();
    }
    private void HideMainStatusbar(){
        // Status bar color and these layout flags are applied only on API 21 (Lollipop) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // These flags lay content out under the status bar, which is then made transparent so
            // the layout shows through it.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
