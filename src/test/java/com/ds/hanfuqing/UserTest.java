/*
 * Robolectric tests for logging in and out, editing the profile with a new head image, changing
 * the phone number with an SMS code and changing the password. The login state is checked both in
 * the "user" SharedPreferences (Token, NickName, HeadImg) and in the StaticData fields. next()
 * asserts which activity was started and builds it with the same intent, so each test walks the
 * screens in order. click() resets recorded toasts, so checks made on the same thread can read
 * getTextOfLatestToast() straight after, while server answers are awaited with waitForToast.
 * logIn() goes through logout and the login screen, and each phone and password test ends by
 * proving which credentials still work.
 */
package com.ds.hanfuqing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ds.hanfuqing.User.UserCenterActivity;
import com.ds.hanfuqing.User.UserEditActivity;
import com.ds.hanfuqing.User.UserEditPhoneActivity;
import com.ds.hanfuqing.User.UserEditPwdActivity;
import com.ds.utils.StaticData;
import com.lwkandroid.imagepicker.data.ImageBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserTest extends AppTestBase {

    private static SharedPreferences prefs() {
        // The login state persists in the private "user" preferences file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = startedBy(from);
        // Checking the component first makes a wrong navigation fail here, before the wrong
        // activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Width of the bitmap an ImageView shows (the test's new head image is 4 px wide), or -1. */
    private static int imageWidth(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // The result is -1 for anything that is not a BitmapDrawable. Since the test's head image
        // is 4 px wide, a result of 4 means that image is now shown.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    private static void click(Activity a, int id) {
        // After the reset, a null latest toast means this click raised none.
        ShadowToast.reset();
        a.findViewById(id).performClick();
    }

    /** Logs out through the home menu, then in on LoginActivity; answers whether MainActivity was started. */
    private boolean logIn(String phone, String pwd) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logout is triggered through the MainActivity's popupMenu field, which opens
        // LoginActivity.
        main.popupMenu.getMenu().performIdentifierAction(R.id.main_loginout, 0);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_pwd, pwd);
        click(login, R.id.login_btn);
        // The wait ends on success, when login finishes, or on any toast. If login is not
        // finishing, the attempt counts as a failure.
        waitUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (!login.isFinishing()) return false;
        // The started MainActivity is built only to check that a successful login leads there.
        next(login, MainActivity.class);
        return true;
    }

    /** From a MainActivity with the saved user, through the head image to the user centre and one of its rows. */
    private <T extends Activity> T userScreen(int row, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a saved user, the head image opens the user centre. Without one, it opens the login
        // screen, as the first test shows.
        main.findViewById(R.id.img_head).performClick();
        UserCenterActivity centre = next(main, UserCenterActivity.class);
        centre.findViewById(row).performClick();
        return next(centre, type);
    }

    @Test
    public void logInKeepsTheUserAlsoAfterARestart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_head).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.login_btn);
        // Empty-field checks happen before any request, so their toast is read at once without
        // waiting.
        assertEquals("请同袍输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone, MINGYUE);
        type(login, R.id.login_pwd, "654321");
        click(login, R.id.login_btn);
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
        // A failed login leaves no token in the preferences.
        assertEquals("", prefs().getString("Token", ""));

        type(login, R.id.login_pwd, "123456");
        click(login, R.id.login_btn);
        waitUntil(login::isFinishing);
        next(login, MainActivity.class);
        assertEquals(server.tokenOf(MINGYUE), prefs().getString("Token", ""));
        assertEquals("明月", prefs().getString("NickName", ""));
        assertEquals("明月", StaticData.nickName);

        // a new start of the app: StaticData empty, the preferences kept
        StaticData.token = "";
        UserEditActivity edit = userScreen(R.id.usercenter_editdata, UserEditActivity.class);
        assertEquals(server.tokenOf(MINGYUE), StaticData.token);
        waitUntil(() -> text(edit, R.id.user_editNickName).equals("明月"));
        assertEquals(MINGYUE, text(edit, R.id.user_editPhone));
    }

    @Test
    public void logOutClearsTheUserAndOpensTheLoginScreen() {
        loginAs(QINGFENG);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.popupMenu.getMenu().performIdentifierAction(R.id.main_loginout, 0);
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // The default "x" would be returned if the key were absent, so "" proves the Token is
        // stored as an empty string.
        assertEquals("", prefs().getString("Token", "x"));
        assertEquals("", StaticData.token);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.img_head).performClick();
        next(again, LoginActivity.class);
    }

    @Test
    public void profileSavesFieldsAndHeadImage() throws Exception {
        loginAs(QINGJIN);
        UserEditActivity edit = userScreen(R.id.usercenter_editdata, UserEditActivity.class);
        waitUntil(() -> text(edit, R.id.user_editNickName).equals("青衿"));
        // The MainActivity built inside userScreen is reached through the static instance field,
        // so its head image can be checked later.
        MainActivity main = MainActivity.instance;

        // a harmless mistake: an empty nickname is refused by the server
        type(edit, R.id.user_editNickName, "");
        click(edit, R.id.user_btnSubmit);
        waitForToast("同袍数据更新失败，请稍后重试");
        advance(8000);
        assertTrue(edit.findViewById(R.id.user_btnSubmit).isEnabled());

        File png = new File(edit.getCacheDir(), "head.png");
        // A 4x4 red PNG is written to the cache and passed back as the picker's result under
        // "ImageBeans", as an ImageBean list.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        ImageBean bean = new ImageBean();
        bean.setImagePath(png.getPath());
        ArrayList<ImageBean> beans = new ArrayList<>();
        beans.add(bean);
        edit.findViewById(R.id.user_btnHeadImg).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImageBeans", beans));
        // HeadImg is read after picking but before submitting, so the later inequality shows that
        // only the submit changes the saved path.
        String oldHead = prefs().getString("HeadImg", "");
        assertEquals(4, imageWidth(edit, R.id.user_imgHead));
        // Picking shows the new image only on the edit screen; the home screen's head image
        // changes after the submit.
        assertNotEquals(4, imageWidth(main, R.id.img_head));

        type(edit, R.id.user_editNickName, "青衿子");
        type(edit, R.id.user_editZi, "清清");
        type(edit, R.id.user_editXian, "上城区");
        ((RadioButton) edit.findViewById(R.id.user_radioNv)).setChecked(true);
        click(edit, R.id.user_btnSubmit);
        waitForToast("同袍数据更新成功");
        // On success the submit button stays disabled, unlike after the failure.
        assertFalse(edit.findViewById(R.id.user_btnSubmit).isEnabled());
        String head = prefs().getString("HeadImg", "");
        assertNotEquals(oldHead, head);
        // The server returns a path under "upload/", and StaticData.headImage is that path with
        // urlPre in front.
        assertTrue(head, head.startsWith("upload/"));
        assertEquals(StaticData.urlPre + head, StaticData.headImage);
        waitUntil(() -> imageWidth(main, R.id.img_head) == 4);

        // A new edit screen, built without an intent, loads the saved values and image back from
        // the server.
        UserEditActivity again = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        waitUntil(() -> text(again, R.id.user_editNickName).equals("青衿子"));
        assertEquals("清清", text(again, R.id.user_editZi));
        assertEquals("上城区", text(again, R.id.user_editXian));
        assertTrue(((RadioButton) again.findViewById(R.id.user_radioNv)).isChecked());
        waitUntil(() -> imageWidth(again, R.id.user_imgHead) == 4);
    }

    @Test
    public void phoneChangesWithTheCodeSentToTheCurrentNumber() {
        loginAs(ZIJIN);
        UserEditPhoneActivity phone = userScreen(R.id.usercenter_editphone, UserEditPhoneActivity.class);
        // The current number is shown masked, as 138****0003.
        waitUntil(() -> text(phone, R.id.phone_old).equals("138****0003"));
        click(phone, R.id.phone_submit);
        assertEquals("请同袍输入验证码", ShadowToast.getTextOfLatestToast());

        Button getCode = phone.findViewById(R.id.phone_getcode_button);
        assertTrue(getCode.isEnabled());
        click(phone, R.id.phone_getcode_button);
        waitForToast("验证码已发送，请注意查收");
        assertFalse(getCode.isEnabled());
        // While the countdown runs, the button reads like "倒计时59秒" and stays disabled.
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("倒计时\\d+秒"));
        // The fake server records the code sent to the current number; the code has six
        // characters.
        String code = server.lastSmsCode(ZIJIN);
        assertEquals(6, code.length());

        type(phone, R.id.phoen_yanzhenma, code);
        type(phone, R.id.phone_num, "13900000003");
        type(phone, R.id.phone_num1, "13900000004");
        click(phone, R.id.phone_submit);
        // The number mismatch is caught before any request, so its toast is read at once.
        assertEquals("两次手机号不一致哦", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.phone_num1, "13900000003");
        // A code other than the real one is always typed: "000000", or "111111" if the real code
        // is "000000".
        type(phone, R.id.phoen_yanzhenma, "000000".equals(code) ? "111111" : "000000");
        click(phone, R.id.phone_submit);
        waitForToast("验证码错误");
        type(phone, R.id.phoen_yanzhenma, code);
        click(phone, R.id.phone_submit);
        waitForToast("手机号修改成功");
        assertEquals("", text(phone, R.id.phone_num));
        // After 60 s of test time the countdown is over: the button is enabled again and its label
        // is restored.
        advance(60_000);
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        // The old number can no longer log in, and the new one works with the unchanged password.
        assertFalse(logIn(ZIJIN, "123456"));
        assertTrue(logIn("13900000003", "123456"));
    }

    @Test
    public void passwordChangeChecksTheFieldsAndTheOldPassword() {
        loginAs(QINGFENG);
        UserEditPwdActivity pwd = userScreen(R.id.usercenter_editpwd, UserEditPwdActivity.class);
        // The fields are checked in order (old, new, confirm, then match), each with its own toast
        // before any request.
        click(pwd, R.id.pwd_submit);
        assertEquals("请同袍输原密码", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.pwd_old, "123456");
        click(pwd, R.id.pwd_submit);
        assertEquals("请同袍输新密码", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.pwd_new, "abcdef");
        click(pwd, R.id.pwd_submit);
        assertEquals("请同袍确认新密码", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.pwd_new1, "abcdeg");
        click(pwd, R.id.pwd_submit);
        assertEquals("两次新密码不一致哦", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.pwd_new1, "abcdef");
        type(pwd, R.id.pwd_old, "111111");
        click(pwd, R.id.pwd_submit);
        // The old password is checked by the server. After the rejection the new password field
        // keeps its text, and on success the old field is cleared.
        waitForToast("原密码错误");
        assertEquals("abcdef", text(pwd, R.id.pwd_new));
        type(pwd, R.id.pwd_old, "123456");
        click(pwd, R.id.pwd_submit);
        waitForToast("密码修改成功");
        assertEquals("", text(pwd, R.id.pwd_old));

        // After the change, only the new password logs in.
        assertFalse(logIn(QINGFENG, "123456"));
        assertTrue(logIn(QINGFENG, "abcdef"));
    }
}
