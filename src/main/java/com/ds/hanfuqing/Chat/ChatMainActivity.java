/*
 * Shows the message thread with one other user and lets the current user post to it. onCreate
 * reads the friend's id, nickname and head image from the intent, attaches the adapter over
 * noteList, then calls GetMessage. Pressing send calls SendMessage, which on a success state
 * clears the input and calls GetMessage again, so the list is always rebuilt from the server
 * rather than appended to locally. Both requests carry StaticData.token and open and close the
 * same wait dialog around the call.
 */
package com.ds.hanfuqing.Chat;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ds.KyLoading.KyLoadingBuilder;
import com.ds.hanfuqing.R;
import com.ds.utils.MainHttpUrls;
import com.ds.utils.StaticData;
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
 * 与好友的留言：按 "FromUserId" 取双方留言（旧的在前），下方输入框发送新留言。
 */
public class ChatMainActivity extends AppCompatActivity {

    ImageView chat_back, chat_friend_img;
    TextView chat_head;
    ListView chat_list;
    EditText chat_content;
    Button chat_send;
    /**
     * Id of the other user, from the "FromUserId" extra; it is sent as FromUserId when reading and
     * as ReceiveUserId when sending, so both requests address the same person.
     */
    String fromUserId;
    /**
     * Backing list for ChatAdapter; only GetMessage changes it, and the adapter must be notified
     * after each change.
     */
    private List<ChatNote> noteList = new ArrayList<>();
    ChatAdapter adapter;
    HttpUtils httpUtils;
    KyLoadingBuilder waitBuilder;//等待框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_main);
        HideMainStatusbar();
        // Read before GetMessage runs at the end of onCreate, since both requests use it.
        fromUserId = getIntent().getStringExtra("FromUserId");
        httpUtils = new HttpUtils();
        InitWait();
        FindView();
        chat_head.setText(getIntent().getStringExtra("NickName"));
        // The head image extra is loaded as given, with no StaticData.urlPre added here.
        Glide.with(this).load(getIntent().getStringExtra("FromUserHeadImg")).apply(StaticData.options).into(chat_friend_img);
        // The adapter must be attached before GetMessage, whose callback calls
        // adapter.notifyDataSetChanged.
        adapter = new ChatAdapter();
        chat_list.setAdapter(adapter);
        SetListener();
        GetMessage();
    }

    private void FindView() {
        chat_back = (ImageView) findViewById(R.id.chat_back);
        chat_friend_img = (ImageView) findViewById(R.id.chat_friend_img);
        chat_head = (TextView) findViewById(R.id.chat_head);
        chat_list = (ListView) findViewById(R.id.chat_list);
        chat_content = (EditText) findViewById(R.id.chat_content);
        chat_send = (Button) findViewById(R.id.chat_send);
    }

    private void SetListener() {
        chat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        chat_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means a message made only of spaces counts as empty and is not sent.
                String content = chat_content.getText().toString().trim();
                if (content.length() < 1) {
                    Toast.makeText(ChatMainActivity.this, "请同袍输入留言内容", Toast.LENGTH_SHORT).show();
                } else {
                    SendMessage(content);
                }
            }
        });
    }

    //获取留言记录，旧的在前
    private void GetMessage() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", StaticData.token);
        params.addBodyParameter("FromUserId", fromUserId);
        // Closed in both callbacks; onSuccess closes it before parsing, so a parse error does not
        // leave it open.
        WaitShow();
        httpUtils.send(HttpRequest.HttpMethod.POST, MainHttpUrls.Chat_AppGetMessage, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                WaitClose();
                try {
                    // If the response is not a JSON array, parsing throws before noteList.clear,
                    // so the notes already shown stay on screen.
                    JSONArray jarray = new JSONArray(responseInfo.result);
                    noteList.clear();
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject obj = jarray.getJSONObject(i);
                        ChatNote note = new ChatNote();
                        // optString gives "" for a missing key, so a note never holds null text.
                        note.NickName = obj.optString("NickName");
                        note.Content = obj.optString("Content");
                        note.CreateTime = obj.optString("CreateTime");
                        noteList.add(note);
                    }
                    adapter.notifyDataSetChanged();
                    // Selecting the last index scrolls to the final entry in the order received;
                    // with 5 notes that is position 4.
                    chat_list.setSelection(noteList.size() - 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                WaitClose();
                Toast.makeText(ChatMainActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //发送留言，成功后清空输入框并重新读取
    private void SendMessage(String content) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", StaticData.token);
        params.addBodyParameter("ReceiveUserId", fromUserId);
        params.addBodyParameter("Content", content);
        WaitShow();
        httpUtils.send(HttpRequest.HttpMethod.POST, MainHttpUrls.Chat_AppLeaveMessage, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Closed before GetMessage opens it again for the refresh.
                WaitClose();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.optString("state").equals("success")) {
                        // The input is cleared only on a success state; on any other state the
                        // text stays for a resend and the server's message is shown.
                        chat_content.setText("");
                        GetMessage();
                    } else {
                        Toast.makeText(ChatMainActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                WaitClose();
                Toast.makeText(ChatMainActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //一条留言
    static class ChatNote {
        /**
         * Defaults of "" keep the adapter from ever setting null text.
         */
        public String NickName = "";
        public String Content = "";
        public String CreateTime = "";
    }

    private class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return noteList.size();
        }

        @Override
        public Object getItem(int position) {
            return noteList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since notes carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled row is reused as is and only its three texts are overwritten; a row is
            // inflated only when the ListView offers none.
            if (view == null) {
                view = LayoutInflater.from(ChatMainActivity.this).inflate(R.layout.chat_item, viewGroup, false);
            }
            ChatNote note = noteList.get(position);
            ((TextView) view.findViewById(R.id.chat_item_nickname)).setText(note.NickName);
            ((TextView) view.findViewById(R.id.chat_item_time)).setText(note.CreateTime);
            ((TextView) view.findViewById(R.id.chat_item_content)).setText(note.Content);
            return view;
        }
    }

    //初始化等待框
    private void InitWait() {
        // One dialog built once and shared by both requests through WaitShow and WaitClose.
        waitBuilder = new KyLoadingBuilder(this);
        waitBuilder.setText("同袍请稍等...");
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
        // Runs only from API 21 (Lollipop), where setStatusBarColor exists; older devices keep the
        // default bar. The two flags let content draw behind the status bar while keeping its
        // insets stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
