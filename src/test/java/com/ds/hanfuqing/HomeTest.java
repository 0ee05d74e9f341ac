/*
 * Robolectric tests for MainActivity's home screen: the bottom tabs and their popup menus, the
 * home topic lists, the version-update dialog and download service, the society topic list, and
 * publishing an article. homeList finds one of the Mainfragment child fragments by its topicType
 * argument and waits for its first page, and the tests then read rows through the adapter. Network
 * failures are simulated with server.answerNext, and advance(2000) is called before waiting on a
 * reload. Counts include the list's one pull-to-refresh header, so a count of 21 means 20 items.
 */
package com.ds.hanfuqing;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ds.Helper.UpdateService;
import com.ds.entity.MainArticle;
import com.ds.fragment.DumFragmentA;
import com.ds.fragment.DumFragmentB;
import com.ds.fragment.Mainfragment;
import com.ds.hanfuqing.Corp.CorpSearchListActivity;
import com.ds.hanfuqing.User.UserCenterActivity;
import com.ds.utils.MainHttpUrls;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaiky.imagespickers.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /** The home tab's list fragment of this TopicType ("1", "4" or "9"), once its first page is in. */
    static DumFragmentB homeList(MainActivity a, String type) {
        // The home tab hosts Mainfragment in main_fragment_container, and its pages are child
        // fragments.
        Mainfragment main = (Mainfragment) a.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        ((RadioButton) main.getView().findViewById(R.id.main_rb_3)).setChecked(true); // makes all three pages
        // One-element array so the waitUntil lambda can store the fragment it finds.
        DumFragmentB[] f = new DumFragmentB[1];
        waitUntil(() -> {
            for (Fragment c : main.getChildFragmentManager().getFragments())
                if (type.equals(c.getArguments().getString("topicType")) && c.getView() != null) f[0] = (DumFragmentB) c;
            // A count above 1 means at least one item has loaded beyond the pull header, so a list
            // with only the header keeps the wait going.
            return f[0] != null && list(f[0]).getCount() > 1;
        });
        return f[0];
    }

    /**
     * Finds the ListView inside the fragment's pull-to-refresh view; the fragment must already
     * have a view.
     */
    static ListView list(DumFragmentB f) {
        return findList(f.getView());
    }

    /**
     * Positions here are raw ListView positions, so position 1 is the first item after the header.
     */
    static String title(ListView l, int position) {
        return ((MainArticle) l.getItemAtPosition(position)).getTitle();
    }

    @Test
    public void startsOnHomeTabsSwitchAndHeadImageGoesToLoginOrUserCentre() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = a.findViewById(R.id.txt_title);
        assertEquals("汉服情", title.getText().toString());
        // The bottom RadioGroup has exactly four children; the rd_publish child is used in another
        // test to open PublishActivity.
        assertEquals(4, ((RadioGroup) a.findViewById(R.id.btm_rd_group)).getChildCount());
        String[][] lists = {{"9", "社团认证流程说明", " 公告 "}, {"4", "古风摄影大赛开始报名", " 头条 "}};
        for (String[] t : lists) {
            ListView l = list(homeList(a, t[0]));
            // The notice (9) and headline (4) lists each hold 3 seeded items plus the header, 4 in
            // all; row 1 is the newest, and its type label has spaces around it.
            assertEquals(4, l.getCount());
            View row = l.getAdapter().getView(1, null, l);
            assertEquals(t[1], ((TextView) row.findViewById(R.id.item_txt_title)).getText().toString());
            assertEquals(t[2], ((TextView) row.findViewById(R.id.lable_topicType)).getText().toString());
        }
        assertEquals("明制袄裙的搭配心得", title(list(homeList(a, "1")), 1));
        assertEquals("个人中心", a.popupMenu.getMenu().getItem(0).getTitle());
        assertNull(ShadowDialog.getLatestDialog()); // the seed's version equals the app's: no update dialog

        // Each tab entry is the radio id as a string, the expected title, and the first popup menu
        // item (null when the menu is empty); 社团 has a trailing space in its title.
        String[][] tabs = {{"" + R.id.rd_game, "同袍", null}, {"" + R.id.rd_people, "学派", "创建学派"}, {"" + R.id.rd_data, "社团 ", "我的社团"}};
        for (String[] t : tabs) {
            ((RadioButton) a.findViewById(Integer.parseInt(t[0]))).performClick();
            assertEquals(t[1], title.getText().toString());
            Menu m = a.popupMenu.getMenu();
            assertEquals(t[2], m.size() == 0 ? null : m.getItem(0).getTitle().toString());
        }
        // The popup menu's main_corp_search item opens CorpSearchListActivity.
        a.popupMenu.getMenu().performIdentifierAction(R.id.main_corp_search, 0);
        assertEquals(CorpSearchListActivity.class.getName(), startedBy(a).getComponent().getClassName());

        // Without login the head image opens LoginActivity; after loginAs a newly built
        // MainActivity sends the same tap to UserCenterActivity.
        a.findViewById(R.id.img_head).performClick();
        assertEquals(LoginActivity.class.getName(), startedBy(a).getComponent().getClassName());
        loginAs(QINGFENG);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.img_head).performClick();
        assertEquals(UserCenterActivity.class.getName(), startedBy(a).getComponent().getClassName());
    }

    @Test
    public void updateDialogStartsTheServiceWhichDownloadsAndInstalls() throws Exception {
        // Setting the server's version to 2.0 makes it differ from the app's version, so the
        // update dialog appears.
        server.setVersion("2.0");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1. 修复已知问题\n2. 优化使用体验", ((TextView) d.findViewById(R.id.versionRmark_text)).getText().toString());
        // The negative button starts no service; the short sleep gives a wrongly started service
        // time to show up before the check.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedService());

        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second MainActivity shows a new dialog; waiting until it differs from the first one
        // keeps the already-dismissed dialog from being clicked.
        waitUntil(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("后台已开始下载");
        Intent[] service = new Intent[1];
        waitUntil(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(UpdateService.class.getName(), service[0].getComponent().getClassName());

        // Runs the started UpdateService by hand with its Intent, so the download happens inside
        // the test.
        Robolectric.buildService(UpdateService.class, service[0]).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install Intent's data is a file path; the downloaded file must match, byte for byte,
        // the APK that the server serves at DownLoad/hanfuqing.apk.
        byte[] apk = Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
        assertTrue(apk.length > 0);
        assertArrayEquals(call("DownLoad/hanfuqing.apk"), apk);
    }

    @Test
    public void homeListsPageUpAndReloadOnPullDown() throws Exception {
        String token = server.tokenOf(ZIJIN);
        // Twenty-one topics of type 1 are published, and the first page shows the newest 20, so
        // 话题21 is at position 1.
        for (int i = 1; i <= 21; i++) call("ApiTopic/AppPublishMainTopic", "token", token, "Title", "话题" + i, "Comtent", "内容");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        DumFragmentB f = homeList(a, "1");
        ListView l = list(f);
        assertEquals(21, l.getCount()); // the pull-to-refresh header and 20 rows
        assertEquals("话题21", title(l, 1));
        PullToRefreshListView view = f.getView().findViewById(R.id.refresh_dum_a);

        // The next page request gets a 500: the toast appears, and the 20 rows and the next page
        // number stay, so the retry fetches the same page.
        server.answerNext("ApiTopic/AppGetTopicByPage", 500, ""); // a failed pull-up keeps the rows and its page
        f.onPullUpToRefresh(view);
        advance(2000);
        waitForToast("网络不佳，请同袍稍后重试");
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(21, l.getCount());
        f.onPullUpToRefresh(view);
        advance(2000);
        // The retried pull-up adds the 21st new topic plus the 3 seeded ones: 1 header + 20 + 4 =
        // 25, and the oldest seeded topic is at position 24.
        waitUntil(() -> l.getCount() == 25);
        assertEquals("宋制褙子穿搭分享", title(l, 24));

        // a failed pull-down leaves the empty list in place, with the text behind it, so it can be pulled again
        server.answerNext("ApiTopic/AppGetTopicByPage", 500, "");
        ShadowToast.reset();
        // A failed pull-down clears the rows and shows txt_null behind the list, while the list
        // itself stays visible so it can be pulled again.
        f.onPullDownToRefresh(view);
        advance(2000);
        waitForToast("网络不佳，请同袍稍后重试");
        assertEquals(View.VISIBLE, view.getVisibility());
        View empty = f.getView().findViewById(R.id.txt_null);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The new title contains null and false, and it must be shown as written.
        call("ApiTopic/AppPublishMainTopic", "token", token, "Title", "新话题null与false", "Comtent", "内容");
        f.onPullDownToRefresh(view);
        advance(2000);
        // After reloading, the count is 1 header + the first 20 of 22 topics, with the new topic
        // first and txt_null hidden again.
        waitUntil(() -> l.getCount() == 21 && "新话题null与false".equals(title(l, 1)));
        assertEquals(View.GONE, empty.getVisibility());

        // Position 2 is 话题21, now second after the new topic; the opened article gets its id in
        // the topicId entry of the Bundle extra id.
        l.performItemClick(null, 2, 0); // 话题21
        Intent open = startedBy(a);
        assertEquals(ArticleViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("话题21", title(l, 2));
        assertNotNull(open.getBundleExtra("id").getString("topicId"));
    }

    @Test
    public void aRecycledSocietyRowShowsOnlyItsOwnActivityLabel() {
        Bundle args = new Bundle();
        // The fragment is set up for the society all-topic URL and added straight to the
        // activity's content view, outside Mainfragment.
        args.putString("url", MainHttpUrls.Crop_allTopic);
        args.putString("topicType", "all");
        DumFragmentA f = new DumFragmentA();
        f.setArguments(args);
        Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, f).commitNow();
        ListView l = list(f);
        // Header + 4 society topics = 5.
        waitUntil(() -> l.getCount() == 5);
        View row = l.getAdapter().getView(1, null, l); // 上巳节踏青雅集, a call-up
        assertEquals("活动召集", ((TextView) row.findViewById(R.id.lable_topicl_actcall)).getText().toString());
        // Passing the row as convertView returns the same view, so the checks below show that
        // binding a report clears the call-up label left from the previous item.
        assertEquals(row, l.getAdapter().getView(2, row, l)); // 苏州园林游园记, a report, in the same row
        assertEquals("", ((TextView) row.findViewById(R.id.lable_topicl_actcall)).getText().toString());
        assertEquals("活动报道", ((TextView) row.findViewById(R.id.lable_topicl_actdisplay)).getText().toString());
    }

    @Test
    public void publishesATopicWithPicturesThatShowsFirstInTheHomeList() throws Exception {
        loginAs(ZIJIN);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.rd_publish).performClick();
        PublishActivity p = Robolectric.buildActivity(PublishActivity.class, startedBy(a)).setup().get();
        // Publishing without a title is refused at once with a toast, so no wait is needed.
        p.findViewById(R.id.publish_ok).performClick();
        assertEquals("请同袍输入文章标题哦", ShadowToast.getTextOfLatestToast());

        ((EditText) p.findViewById(R.id.publish_title)).setText("马面裙初体验");
        ((EditText) p.findViewById(R.id.publish_content)).setText("第一次穿马面裙。");
        p.findViewById(R.id.publish_img_add).performClick();
        Intent pick = startedBy(p);
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File png = new File(p.getCacheDir(), "pick" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // Writes 4×4 PNGs with Android's Bitmap so the selector result has real files to
                // upload.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(png.getPath());
        }
        shadowOf(p).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        p.findViewById(R.id.publish_ok).performClick();
        waitForToast("发表成功！");
        assertTrue(p.isFinishing());

        // A newly built MainActivity loads the type 1 home list, where the new article is first,
        // with the author's nickname and an uploaded image URL.
        ListView l = list(homeList(Robolectric.buildActivity(MainActivity.class).setup().get(), "1"));
        MainArticle first = (MainArticle) l.getItemAtPosition(1);
        assertEquals("马面裙初体验", first.getTitle());
        assertEquals("子衿", first.getnickName());
        assertTrue(first.getImgUrl().contains("upload/"));
    }
}
