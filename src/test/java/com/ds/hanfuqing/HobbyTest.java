package com.ds.hanfuqing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ds.hanfuqing.Hobby.HobbyTopicDetailActivity;
import com.ds.hanfuqing.Hobby.HobbyTopicListActivity;
import com.ds.utils.StaticData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HobbyTest extends AppTestBase {

    /** Posts a form to the stand-in server as another client would (to set up more rows than the seed has). */
    private static void post(String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(StaticData.urlPre + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(b.toString().getBytes("UTF-8")); }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** Fires a pull as the PullToRefreshListView does when the finger is released past the threshold. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void pull(View ptr, boolean up) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("listener");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(ptr);
        if (up) l.onPullUpToRefresh((PullToRefreshBase) ptr); else l.onPullDownToRefresh((PullToRefreshBase) ptr);
    }

    /** Rows below the pull header (and any other header). */
    private static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount();
    }

    private static String text(ListView lv, int row, int id) {
        View v = lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(ListView lv, int row) {
        int pos = lv.getHeaderViewsCount() + row;
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    private MainActivity hobbyTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rd_people)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void groupsListLoadsPagesReloadsAndOpensAGroup() throws Exception {
        loginAs(ZIJIN);
        for (int i = 1; i <= 9; i++) post("ApiHobby/AppCreateHobby", "token", server.tokenOf(QINGFENG), "hobbyName", "学派" + i, "introduces", "简介" + i, "hobbyImg", "");
        MainActivity main = hobbyTab();
        View ptr = main.findViewById(R.id.hobby_list);
        ListView lv = findList(ptr);
        waitUntil(() -> rows(lv) == 10);
        assertEquals("学派9", text(lv, 0, R.id.hobby_item_name));
        pull(ptr, true);
        waitUntil(() -> rows(lv) == 12);
        assertEquals("汉服形制", text(lv, 11, R.id.hobby_item_name));
        assertEquals("管理： 清风  明月 ", text(lv, 11, R.id.hobby_item_admin));
        pull(ptr, false);
        waitUntil(() -> rows(lv) == 10);
        click(lv, 0);
        Intent intent = startedBy(main);
        assertEquals(HobbyTopicListActivity.class.getName(), intent.getComponent().getClassName());
        Activity group = Robolectric.buildActivity(HobbyTopicListActivity.class, intent).setup().get();
        waitUntil(() -> "学派9".equals(((TextView) group.findViewById(R.id.hobbyTopicList_title)).getText().toString()));
    }

    /** Opens the seed's group 汉服形制 (3001) from the 学派 tab, as the user taps it. */
    private HobbyTopicListActivity openGroup() {
        MainActivity main = hobbyTab();
        ListView lv = findList(main.findViewById(R.id.hobby_list));
        waitUntil(() -> rows(lv) == 3);
        click(lv, 2);
        return Robolectric.buildActivity(HobbyTopicListActivity.class, startedBy(main)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps hobby_fan and confirms the dialog. */
    private static void fan(Activity a) {
        a.findViewById(R.id.hobby_fan).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void groupShowsItsHeaderFollowsUnfollowsPagesTopicsAndOpensATopic() throws Exception {
        loginAs(QINGJIN);
        for (int i = 1; i <= 19; i++) post("ApiHobby/AppHobbyTopicPublish", "token", server.tokenOf(MINGYUE), "hobbyId", "3001", "Title", "帖" + i, "Comtent", "内容" + i);
        HobbyTopicListActivity group = openGroup();
        waitUntil(() -> "汉服形制".equals(text(group, R.id.hobbyTopicList_title)));
        assertEquals("清风", text(group, R.id.hobby_admin));
        assertEquals("明月", text(group, R.id.hobby_mgr1));
        assertEquals("交流各朝汉服形制与穿搭。", text(group, R.id.hobby_jianjie));
        assertEquals("2", text(group, R.id.hobby_fanCount));
        assertEquals("21", text(group, R.id.hobby_topicCount));
        assertEquals(" + 关注 ", text(group, R.id.hobby_fan));
        fan(group);
        waitForToast("关注成功");
        assertEquals("  取消关注  ", text(group, R.id.hobby_fan));
        HobbyTopicListActivity again = openGroup();
        waitUntil(() -> "3".equals(text(again, R.id.hobby_fanCount)));
        assertEquals(" 取消关注 ", text(again, R.id.hobby_fan));
        fan(again);
        waitForToast("已取消关注");
        assertEquals(" + 关注 ", text(again, R.id.hobby_fan));
        HobbyTopicListActivity third = openGroup();
        waitUntil(() -> "2".equals(text(third, R.id.hobby_fanCount)));

        View ptr = third.findViewById(R.id.hobbyTopic_list);
        ListView lv = findList(ptr);
        waitUntil(() -> rows(lv) == 20);
        assertEquals("帖19", text(lv, 0, R.id.item_txt_title));
        pull(ptr, true);
        waitUntil(() -> rows(lv) == 21);
        assertEquals("宋制与明制的区别", text(lv, 20, R.id.item_txt_title));
        click(lv, 20);
        Intent intent = startedBy(third);
        assertEquals(HobbyTopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5201", intent.getStringExtra("hobTopId"));
    }

    @Test
    public void followWithoutLoginIsRefusedAndTheLabelStays() {
        HobbyTopicListActivity group = openGroup();
        waitUntil(() -> " + 关注 ".equals(text(group, R.id.hobby_fan)));
        fan(group);
        waitForToast("请先登录");
        assertEquals(" + 关注 ", text(group, R.id.hobby_fan));
    }
}
