/*
 * Robolectric tests of a society's management screens against the stub server, driven as a head or
 * a manager would use them. They cover editing society data and logo, role-dependent member
 * buttons and actions, paying, deleting and exporting sign-ups, and publishing a call-up followed
 * through every list that shows it. Edge cases include out-of-order replies, failed page loads, a
 * form closed early and odd nicknames. The helpers translate adapter positions past the pull
 * header, tap row buttons and confirm their dialogs, simulate pulls by touch or through the
 * private listener, and read private page counters by reflection.
 */
package com.ds.hanfuqing;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.entity.Corp.ActMember;
import com.ds.entity.CorpActivityItem;
import com.ds.entity.ListData;
import com.ds.entity.TongPaoList;
import com.ds.fragment.DumFragmentA;
import com.ds.hanfuqing.Corp.CorpActMemberMgrActivity;
import com.ds.hanfuqing.Corp.CorpActivityMgrActivity;
import com.ds.hanfuqing.Corp.CorpDataActivity;
import com.ds.hanfuqing.Corp.CorpMemberActivity;
import com.ds.hanfuqing.Corp.CorpPublishActivity;
import com.ds.utils.MainHttpUrls;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lwkandroid.imagepicker.data.ImageBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CorpManageTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    /** Logs in and opens society 2001's home as the list rows do; waits for the role reply. */
    private CorpMainActivity corpMain(String phone) {
        // Logging in first means the screen's requests carry this user's token.
        loginAs(phone);
        Bundle b = new Bundle();
        b.putString("corpid", "2001");
        b.putString("name", "长安汉服社");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CorpMainActivity.class).putExtra("id", b);
        CorpMainActivity a = Robolectric.buildActivity(CorpMainActivity.class, in).setup().get();
        // Both the role reply and the posts reply must be handled before the menu or posts are
        // used.
        waitUntil(() -> a.myRole.length() > 0 && a.adapter.getCount() > 0);
        return a;
    }

    /** Picks a manage-menu item as PopupMenu does and builds the screen it starts. */
    private <T extends Activity> T menu(CorpMainActivity a, int item, Class<T> cls) {
        // Clicking the menu button first is what creates popupMenu, which the next line triggers.
        a.corpmain_menu.performClick();
        // performIdentifierAction runs the item's click handling without the popup ever being
        // shown.
        a.popupMenu.getMenu().performIdentifierAction(item, 0);
        return Robolectric.buildActivity(cls, startedBy(a)).setup().get();
    }

    private static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** Row i's view as the list shows it (position 0 is the pull header). */
    private static View row(ListView lv, int i) {
        // A null convertView makes the adapter build a fresh row, bound to the item as it stands
        // now. Tests keep these views and check them after later replies.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    /**
     * The pull header is subtracted, so an empty list gives 0.
     */
    private static int rows(ListView lv) { return lv.getAdapter().getCount() - 1; }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** Pulls the list down with real touch events, as a finger would. */
    private static void pullDown(Activity a, int id) {
        View v = a.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // A long drag down from near the top, released quickly, so the list reads it as a
        // pull-down refresh.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 60, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted; tests still wait for the reply toast separately.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static File png(String name, int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An 8x8 solid bitmap is enough to produce a real PNG file to hand back as a picked image.
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (OutputStream o = new FileOutputStream(f)) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
        return f;
    }

    /** A request to the stand-in server (POST form when body is non-null), answering the body text. */
    private static String http(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            // setDoOutput switches HttpURLConnection from its GET default to POST, so any non-null
            // body makes this a POST.
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // The "\\A" delimiter reads the whole stream as one token, and an empty body gives "".
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private List<String> roles(CorpMemberActivity m) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rows(list(m, R.id.corp_member_pull)); i++) {
            // getItem(i + 1) skips the header. Each row becomes "nick:role" so whole lists can be
            // compared at once.
            TongPaoList t = (TongPaoList) list(m, R.id.corp_member_pull).getAdapter().getItem(i + 1);
            l.add(t.NickName + ":" + t.CorpRole);
        }
        return l;
    }

    private CorpMemberActivity members(String phone) {
        CorpMemberActivity m = menu(corpMain(phone), R.id.corpmain_mangermember, CorpMemberActivity.class);
        // The seed society has four people, one of them still an applicant.
        waitUntil(() -> rows(list(m, R.id.corp_member_pull)) == 4);
        return m;
    }

    /** Taps a row's button, confirms, and waits for the server's answer. */
    private void act(CorpMemberActivity m, String nick, int button, String toast) {
        ListView lv = list(m, R.id.corp_member_pull);
        // get() throws if no row starts with "nick:". The found string is then located again to
        // get its row index.
        int i = roles(m).indexOf(roles(m).stream().filter(r -> r.startsWith(nick + ":")).findFirst().get());
        row(lv, i).findViewById(button).performClick();
        confirm();
        // The toast follows the server's answer, so roles(m) afterwards reflects the adapter's
        // update.
        waitForToast(toast);
    }

    // ------------------------------------------------------------------ edit the society's data

    @Test
    public void editSocietyDataSavesFieldsAndLogoAndHomeShowsThem() throws Exception {
        CorpDataActivity d = menu(corpMain(QINGFENG), R.id.corpmain_Edit, CorpDataActivity.class);
        assertEquals("修改社团资料", text(d.getWindow().getDecorView(), R.id.corpdata_title));
        // In edit mode the save button is shown and the submit button hidden.
        assertEquals(View.VISIBLE, d.findViewById(R.id.corpdata_save).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.corpdata_btnSubmit).getVisibility());
        TextView name = d.findViewById(R.id.corpdata_name), intro = d.findViewById(R.id.corpdata_jianjie);
        TextView city = d.findViewById(R.id.cropdata_city);
        // The fields are filled only after the society's data arrives.
        waitUntil(() -> name.getText().toString().equals("长安汉服社"));
        assertEquals("以传承汉服文化为己任的长安同袍社团。", intro.getText().toString());

        // a mistake the form checks: the city emptied
        city.setText(" ");
        d.findViewById(R.id.corpdata_save).performClick();
        assertEquals("请输入社团所在城市", ShadowToast.getTextOfLatestToast());

        city.setText("咸阳");
        intro.setText("长安同袍，雅集常开。");
        ((TextView) d.findViewById(R.id.cropdata_wx)).setText("changan_wx");
        d.findViewById(R.id.corpdata_buttonimg).performClick();
        ImageBean pick = new ImageBean();
        pick.setImagePath(png("logo.png", 0xFF3366CC).getPath());
        ArrayList<ImageBean> picked = new ArrayList<>();
        picked.add(pick);
        // The picker's result is handed back under "ImageBeans", as the picker would send it.
        shadowOf(d).receiveResult(startedBy(d), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImageBeans", picked));
        d.findViewById(R.id.corpdata_save).performClick();
        waitForToast("社团资料已保存");

        // A fresh home screen reloads from the server, so these checks see stored values, not the
        // edit form.
        CorpMainActivity home = corpMain(QINGFENG);
        waitUntil(() -> home.corpmain_jianjie.getText().toString().contains("长安同袍，雅集常开。"));
        assertTrue(home.corpmain_location.getText().toString().contains("咸阳"));
        assertEquals("changan_wx", home.corpcontact_WX.getText().toString());
        // Logo is read straight from the server with a POST of Id=2001.
        String logo = new JSONObject(http(MainHttpUrls.Corp_info, "Id=2001")).getString("Logo");
        assertNotEquals("pic/purple.png", logo); // the seed's logo
        // The new logo path serves a non-empty body.
        assertTrue(http(server.baseUrl() + logo, null).length() > 0);
    }

    // ------------------------------------------------------------------ members

    @Test
    public void headSeesEachRolesButtonsAndManagesMembers() {
        CorpMemberActivity m = members(QINGFENG);
        assertEquals(List.of("清风:社团社长", "明月:社团管理", "子衿:社团同袍", "青衿:申请中"), roles(m));
        ListView lv = list(m, R.id.corp_member_pull);
        // per row (社长, 管理, 同袍, applicant): the 同袍 / 管理 / applicant button panels
        int[] panels = {R.id.corpmember_sheyuan_lin, R.id.corpmember_guanli_lin, R.id.corpmember_shenqing_lin};
        // Each string is one row and each character one panel: 'V' means visible, '-' means gone.
        // For example, "-V-" on the manager's row shows only the manager panel, and the head's own
        // row "---" shows none.
        String[] shown = {"---", "-V-", "V--", "--V"};
        for (int i = 0; i < 4; i++)
            for (int p = 0; p < 3; p++)
                assertEquals(i + "/" + p, shown[i].charAt(p) == 'V' ? View.VISIBLE : View.GONE, row(lv, i).findViewById(panels[p]).getVisibility());
        assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.corpmember_btn_addmgr).getVisibility());

        // The order matters: promote, demote, approve, remove, then transfer. After the transfer
        // the former head is a manager.
        act(m, "子衿", R.id.corpmember_btn_addmgr, "已设为社团管理");
        act(m, "明月", R.id.corpmember_btn_jiechu, "已解除管理");
        act(m, "青衿", R.id.corpmember_btn_pass, "已通过申请");
        assertEquals(List.of("清风:社团社长", "明月:社团同袍", "子衿:社团管理", "青衿:社团同袍"), roles(m));
        act(m, "明月", R.id.corpmember_btn_remove, "已移出社团");
        assertEquals(List.of("清风:社团社长", "子衿:社团管理", "青衿:社团同袍"), roles(m));
        act(m, "子衿", R.id.corpmember_btn_giveadmin, "社长已转让");
        // The local list keeps its row order and only swaps the role labels.
        assertEquals(List.of("清风:社团管理", "子衿:社团社长", "青衿:社团同袍"), roles(m));

        // the server's roles, as the list loads them again
        pullDown(m, R.id.corp_member_pull);
        waitUntil(() -> rows(list(m, R.id.corp_member_pull)) == 3);
        // Reloaded from the server, the new head comes first, unlike the locally updated order.
        assertEquals(List.of("子衿:社团社长", "清风:社团管理", "青衿:社团同袍"), roles(m));
    }

    @Test
    public void managerMayOnlyRemoveMembersAndAnswerApplicants() {
        // The same screen, seen by the manager instead of the head.
        CorpMemberActivity m = members(MINGYUE);
        ListView lv = list(m, R.id.corp_member_pull);
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.corpmember_sheyuan_lin).getVisibility());
        View manager = row(lv, 1);
        // A manager's own row shows no panel at all.
        for (int p : new int[]{R.id.corpmember_sheyuan_lin, R.id.corpmember_guanli_lin, R.id.corpmember_shenqing_lin})
            assertEquals(View.GONE, manager.findViewById(p).getVisibility());
        View member = row(lv, 2);
        assertEquals(View.VISIBLE, member.findViewById(R.id.corpmember_btn_remove).getVisibility());
        // A manager may remove a member but not promote one.
        assertEquals(View.GONE, member.findViewById(R.id.corpmember_btn_addmgr).getVisibility());

        act(m, "青衿", R.id.corpmember_btn_reject, "已拒绝申请");
        act(m, "子衿", R.id.corpmember_btn_remove, "已移出社团");
        assertEquals(List.of("清风:社团社长", "明月:社团管理"), roles(m));
        pullDown(m, R.id.corp_member_pull);
        waitUntil(() -> rows(list(m, R.id.corp_member_pull)) == 2);
        // The refresh confirms the server agrees with the local result.
        assertEquals(List.of("清风:社团社长", "明月:社团管理"), roles(m));
    }

    // ------------------------------------------------------------------ activities and sign-ups

    @Test
    public void activitySignUpsArePaidDeletedAndExported() throws Exception {
        CorpActivityMgrActivity acts = menu(corpMain(MINGYUE), R.id.corpmain_mangeractivity, CorpActivityMgrActivity.class);
        ListView al = list(acts, R.id.corp_activity_pull);
        // The seed society has exactly one activity.
        waitUntil(() -> rows(al) == 1);
        View ar = row(al, 0);
        assertEquals("上巳节踏青雅集", text(ar, R.id.corpactmgr_item_name));
        assertEquals("报名人数：2", text(ar, R.id.corpactmgr_item_count));
        assertEquals("进行中", text(ar, R.id.corpactmgr_item_status));
        // Tapping the row's container opens that activity's sign-up list.
        ar.findViewById(R.id.corpactmgr_item_lin).performClick();
        CorpActMemberMgrActivity s = Robolectric.buildActivity(CorpActMemberMgrActivity.class, startedBy(acts)).setup().get();
        assertEquals("报名人数：2", text(s.getWindow().getDecorView(), R.id.corpactmebmgr_count));
        assertEquals("上巳节踏青雅集", text(s.getWindow().getDecorView(), R.id.corpactmebmgr_name));
        ListView sl = list(s, R.id.corpactmebmgr_list);
        waitUntil(() -> rows(sl) == 2);
        // Row 0 is the paid sign-up; row 1 is unpaid with a party of 2.
        View paid = row(sl, 0), unpaid = row(sl, 1);
        assertEquals("同袍：明月", text(paid, R.id.corpactmeb_nickname));
        assertEquals("已支付", text(paid, R.id.corpactmeb_btn_pay));
        assertEquals("人数：2", text(unpaid, R.id.corpactmeb_count));

        unpaid.findViewById(R.id.corpactmeb_btn_pay).performClick();
        confirm();
        waitForToast("已改为已支付");
        // The held view itself now reads 已支付, so the reply updates the bound row view.
        assertEquals("已支付", text(unpaid, R.id.corpactmeb_btn_pay));
        paid.findViewById(R.id.corpactmeb_btn_pay).performClick();
        confirm();
        waitForToast("已改为未支付");

        // Deleting needs no confirmation: the toast follows the tap directly.
        paid.findViewById(R.id.corpactmeb_btn_delete).performClick();
        waitForToast("已删除报名");
        assertEquals(1, rows(sl));
        // deleting it again (a second tap on the stale row) is refused and removes nothing
        paid.findViewById(R.id.corpactmeb_btn_delete).performClick();
        waitForToast("报名记录不存在");
        assertEquals(1, rows(sl));
        pullDown(s, R.id.corpactmebmgr_list);
        waitUntil(() -> rows(sl) == 1);
        ActMember left = (ActMember) sl.getAdapter().getItem(1);
        assertEquals("子衿:已支付", left.NickName + ":" + left.IsPay);

        // Export asks for confirmation, then hands a request to DownloadManager.
        s.findViewById(R.id.corpactmebmgr_export).performClick();
        confirm();
        ShadowDownloadManager dm = shadowOf((DownloadManager) s.getSystemService(Context.DOWNLOAD_SERVICE));
        waitUntil(() -> dm.getRequestCount() == 1);
        DownloadManager.Request req = null;
        // Request ids are not known here, so the first 100 are scanned for the one queued.
        for (long id = 0; req == null && id < 100; id++) req = dm.getRequest(id);
        String uri = shadowOf(req).getUri().toString();
        assertTrue(uri, uri.startsWith(server.baseUrl() + "export/"));
        assertTrue(shadowOf(req).getDestination().getPath().endsWith("/HanFuQing/上巳节踏青雅集报名表.xls"));
        String sheet = http(uri, null);
        // The sheet is tab-separated text listing nickname, then phone. The deleted sign-up must
        // be gone from it.
        assertTrue(sheet, sheet.contains("子衿\t13800000003") && sheet.contains("已支付") && !sheet.contains("明月"));
    }

    // ------------------------------------------------------------------ publish a society topic

    @Test
    public void publishedCallUpShowsInPostsZhaojiListArticleAndActivities() throws Exception {
        CorpActivityMgrActivity acts = menu(corpMain(QINGFENG), R.id.corpmain_mangeractivity, CorpActivityMgrActivity.class);
        waitUntil(() -> rows(list(acts, R.id.corp_activity_pull)) == 1);
        acts.findViewById(R.id.corp_actmgr_publis).performClick();
        CorpPublishActivity p = Robolectric.buildActivity(CorpPublishActivity.class, startedBy(acts)).setup().get();
        confirm(); // kind: 活动召集 (the default choice)
        assertEquals("发表活动召集", text(p.getWindow().getDecorView(), R.id.corp_publish_head));

        // Without a picture, publishing is refused at once, before anything is sent.
        p.findViewById(R.id.corp_publish__ok).performClick();
        assertEquals("请同袍上传一张图片", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.corp_img_publis_add).performClick();
        ArrayList<String> picks = new ArrayList<>();
        picks.add(png("a.png", 0xFFCC0000).getPath());
        picks.add(png("b.png", 0xFF00CC00).getPath());
        // The chosen files come back as a path list under "select_result".
        shadowOf(p).receiveResult(startedBy(p), Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picks));

        // a mistake checked after the pictures are compressed: no title; the wait dialog closes
        ((TextView) p.findViewById(R.id.corp_publish_content)).setText("四月初八，终南山下赏花。");
        p.findViewById(R.id.corp_publish__ok).performClick();
        // The wait dialog is up while pictures compress. The title check runs only after
        // compression, so its toast arrives later.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        waitForToast("请同袍输入文章标题哦");
        assertFalse(wait.isShowing());

        ((TextView) p.findViewById(R.id.corp_publish_title)).setText("终南赏花雅集");
        p.findViewById(R.id.corp_publish__ok).performClick();
        waitForToast("发表成功！");
        // A successful publish finishes the screen.
        assertTrue(p.isFinishing());

        // the society's posts
        CorpMainActivity home = corpMain(QINGFENG);
        // The new post heads the society's list.
        assertEquals("终南赏花雅集", ((ListData) home.adapter.getItem(0)).Title);

        // the society tab's 活动召集 list, and the article it opens, with its pictures and sign-up button
        Bundle args = new Bundle();
        args.putString("url", MainHttpUrls.Crop_allTopic);
        args.putString("topicType", "zhaoji");
        DumFragmentA f = new DumFragmentA();
        f.setArguments(args);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ListView zl = findList(f.getView());
        waitUntil(() -> rows(zl) > 0);
        // Adapter position 1 skips the pull header.
        assertEquals("终南赏花雅集", text(zl.getAdapter().getView(1, null, zl), R.id.item_txt_title));
        // This drains any activities MainActivity started during setup, so startedBy returns only
        // the one the tap opens.
        while (shadowOf(host).getNextStartedActivity() != null) { }
        zl.performItemClick(null, 1, 0);
        Intent open = startedBy(host);
        ArticleViewActivity article = Robolectric.buildActivity(ArticleViewActivity.class, open).setup().get();
        waitUntil(() -> article.findViewById(R.id.article_baoming).getVisibility() == View.VISIBLE);
        // the two pictures, each sent once despite the earlier failed attempt
        JSONObject topic = new JSONObject(http(server.baseUrl() + "ApiTopic/AppGetTopicById", "id=" + open.getBundleExtra("id").getString("topicId")));
        // An empty Image3 with Image2 set means exactly two pictures are stored.
        assertEquals("2 pictures", "", topic.getString("Image3"));
        assertNotEquals("", topic.getString("Image2"));

        // a sign-up through the article's 报名 dialog
        article.findViewById(R.id.article_baoming).performClick();
        // The root of a field in the dialog gives its whole view tree, so other fields can be
        // found from it.
        View form = ShadowDialog.getLatestDialog().findViewById(R.id.baoming_nickname).getRootView();
        ((TextView) form.findViewById(R.id.baoming_nickname)).setText("清风");
        ((TextView) form.findViewById(R.id.baoming_phone)).setText("13800000001");
        ((TextView) form.findViewById(R.id.baoming_ren)).setText("3");
        confirm();
        waitForToast("报名成功");

        // the activity list, pulled down again, with its new activity and that sign-up
        pullDown(acts, R.id.corp_activity_pull);
        waitUntil(() -> rows(list(acts, R.id.corp_activity_pull)) == 2);
        CorpActivityItem made = (CorpActivityItem) list(acts, R.id.corp_activity_pull).getAdapter().getItem(1);
        // getItem(1) is the first row: the new activity, with one sign-up.
        assertEquals("终南赏花雅集:1", made.ActivityName + ":" + made.JionCount);
        // Row 0 is the new activity, so its sign-ups open.
        row(list(acts, R.id.corp_activity_pull), 0).findViewById(R.id.corpactmgr_item_lin).performClick();
        CorpActMemberMgrActivity s = Robolectric.buildActivity(CorpActMemberMgrActivity.class, startedBy(acts)).setup().get();
        ListView sl = list(s, R.id.corpactmebmgr_list);
        waitUntil(() -> rows(sl) == 1);
        assertEquals("人数：3", text(row(sl, 0), R.id.corpactmeb_count));
    }

    // ------------------------------------------------------------------ replies out of order, failed pages, closed forms, odd names

    /** Activity 6001's sign-ups as its row opens them: 明月 (已支付), then 子衿 (未支付). */
    private CorpActMemberMgrActivity signUps() {
        // Signed in as the manager; the extras match what an activity row passes.
        loginAs(MINGYUE);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CorpActMemberMgrActivity.class).putExtra("actid", "6001")
                .putExtra("name", "上巳节踏青雅集").putExtra("count", "2").putExtra("corpId", "2001");
        CorpActMemberMgrActivity s = Robolectric.buildActivity(CorpActMemberMgrActivity.class, in).setup().get();
        waitUntil(() -> rows(list(s, R.id.corpactmebmgr_list)) == 2);
        return s;
    }

    /** Pulls the list up (next page), calling its OnRefreshListener2 as the view does. */
    @SuppressWarnings("unchecked")
    private static void pullUp(Activity a, int id) throws Exception {
        // Reflection reaches PullToRefreshBase's private listener. The cast requires it to be an
        // OnRefreshListener2.
        Field f = PullToRefreshBase.class.getDeclaredField("listener");
        f.setAccessible(true);
        PullToRefreshBase<ListView> v = (PullToRefreshBase<ListView>) a.findViewById(id);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v)).onPullUpToRefresh(v);
    }

    /** Confirms the latest dialog, running the main looper only until it closes: no reply is handled yet. */
    private static void confirmOnly() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        while (d.isShowing()) shadowOf(android.os.Looper.getMainLooper()).runOneTask();
    }

    /** The activity's page counter: the page its list asked for last. */
    private static int page(Activity a, String field) throws Exception {
        // getDeclaredField looks at the activity's own class, so the counter must be declared
        // there rather than in a superclass.
        Field f = a.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.getInt(a);
    }

    @Test
    public void payRepliesChangeOnlyTheSignUpTheyWereSentFor() throws Exception {
        ListView sl = list(signUps(), R.id.corpactmebmgr_list);
        View paid = row(sl, 0), unpaid = row(sl, 1);
        // Adapter items 1 and 2 back rows 0 and 1.
        ActMember mingyue = (ActMember) sl.getAdapter().getItem(1), zijin = (ActMember) sl.getAdapter().getItem(2);

        // 子衿 set paid; before the reply, 明月's switch is tapped (its dialog left open)
        unpaid.findViewById(R.id.corpactmeb_btn_pay).performClick();
        confirmOnly();
        // The second sign-up's dialog opens but is never confirmed, so the only reply handled is
        // the one for the first change.
        paid.findViewById(R.id.corpactmeb_btn_pay).performClick();
        waitForToast("已改为已支付");
        assertEquals("已支付:已支付", zijin.IsPay + ":" + text(unpaid, R.id.corpactmeb_btn_pay));

        // 明月 set unpaid; before the reply, her row's view is recycled for 子衿
        paid.findViewById(R.id.corpactmeb_btn_pay).performClick();
        confirmOnly();
        // Passing the held view as convertView rebinds it to the second sign-up, as ListView
        // recycling would.
        sl.getAdapter().getView(2, paid, sl);
        waitForToast("已改为未支付");
        // The reply updates the first sign-up's item. The recycled view keeps the second sign-up's
        // state.
        assertEquals("未支付:已支付", mingyue.IsPay + ":" + text(paid, R.id.corpactmeb_btn_pay));

        // 子衿's sign-up deleted meanwhile by another manager: the refused change is not shown as made
        call("ApiCorporation/AppDeleteCorpJionMeb", "sigId", zijin.ID);
        unpaid.findViewById(R.id.corpactmeb_btn_pay).performClick();
        confirm();
        waitForToast("报名记录不存在");
        // After the refusal, both the item and its view keep their earlier state.
        assertEquals("已支付:已支付", zijin.IsPay + ":" + text(unpaid, R.id.corpactmeb_btn_pay));
    }

    @Test
    public void aFailedPullUpIsAskedForAgain() throws Exception {
        // the seed has too few rows for a second page of 20, so the counter itself is read
        CorpMemberActivity m = members(QINGFENG);
        // Only the next member-list request fails, with status 500.
        server.answerNext("ApiCorporation/AppGetCorpMemberAll", 500, "");
        pullUp(m, R.id.corp_member_pull);
        waitForToast("网络不佳，请同袍稍后重试");
        // The counter stays at 1, so the next pull asks for the same page again.
        assertEquals(1, page(m, "renCount"));

        CorpActMemberMgrActivity s = signUps();
        // Clearing the toasts stops the earlier toast with the same text from satisfying the next
        // wait.
        ShadowToast.reset();
        server.answerNext("ApiCorporation/AppGetCorpActMebList", 500, "");
        pullUp(s, R.id.corpactmebmgr_list);
        waitForToast("网络不佳，请同袍稍后重试");
        assertEquals(1, page(s, "currentPage"));
    }

    @Test
    public void editFormClosedBeforeItsDataArrivesDoesNotCrash() {
        loginAs(QINGFENG);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CorpDataActivity.class).putExtra("type", "edit").putExtra("corpId", "2001");
        // create() only: the screen is never started or resumed, and its fields are empty before
        // the data arrives.
        ActivityController<CorpDataActivity> c = Robolectric.buildActivity(CorpDataActivity.class, in).create();
        TextView name = c.get().findViewById(R.id.corpdata_name);
        assertEquals("", name.getText().toString());
        c.get().findViewById(R.id.corpdata_back).performClick();
        // The screen is destroyed before the society's data comes back.
        c.pause().stop().destroy();
        // The late reply still fills the detached view; the test passes as long as handling it
        // throws nothing.
        waitUntil(() -> name.getText().toString().equals("长安汉服社"));
    }

    @Test
    public void memberNamesHoldingNullOrFalseShowWhole() throws Exception {
        // The new nickname contains the substrings "null" and "false".
        call("ApiPersonal/ChangePersonalData", "token", server.tokenOf(ZIJIN), "NickName", "nullify falsetto");
        CorpMemberActivity m = members(QINGFENG);
        // Row 2 is that member; the label is the fixed prefix followed by the whole name.
        assertEquals("同袍呢称：nullify falsetto", text(row(list(m, R.id.corp_member_pull), 2), R.id.corpmember_nickname));
    }
}
