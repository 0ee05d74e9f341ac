/*
 * Robolectric tests for the 学派 (hobby group) screens: the group list on MainActivity's rd_people
 * tab, a group's topic list, a topic's detail page, topic publishing and group creation. Each test
 * seeds data through call(...) and then drives real activities, starting each next screen with the
 * Intent its predecessor asked for (startedBy). Pull-to-refresh is triggered by reflection on
 * PullToRefreshBase's private fields instead of touch gestures. Rows are read by asking the
 * adapter for fresh views at header-offset positions, so nothing depends on on-screen layout. The
 * seed has three groups, with group 3001 (汉服形制) listed last and holding two topics, one of which
 * (5201) has one reply and one like.
 */
package com.ds.hanfuqing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ds.entity.Hobby.Hobby;
import com.ds.entity.Hobby.HobbyTopic;
import com.ds.hanfuqing.Hobby.HobbyCreateActivity;
import com.ds.hanfuqing.Hobby.HobbyTopicDetailActivity;
import com.ds.hanfuqing.Hobby.HobbyTopicListActivity;
import com.ds.hanfuqing.Hobby.HobbyTopicPublishActivity;
import com.ds.utils.StaticData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jaiky.imagespickers.ImageSelectorActivity;
import com.lwkandroid.imagepicker.ImagePickerActivity;
import com.lwkandroid.imagepicker.data.ImageBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HobbyTest extends AppTestBase {

    /**
     * Looks up a private field of PullToRefreshBase by name and makes it accessible, so pull and
     * refreshing can read and write widget state that has no public setter.
     */
    private static Field field(String name) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Fires a pull as the PullToRefreshListView does when the finger is released past the threshold. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void pull(View ptr, boolean up) throws Exception {
        // Marks the view as refreshing before calling the listener, as a real release would, so
        // that refreshing() can later see the app clear the flag when the load completes.
        field("refreshing").set(ptr, true);
        // The listener is read from the widget itself, so this only works once the screen has
        // registered its OnRefreshListener2; the cast fails if a different listener type is
        // stored.
        PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) field("listener").get(ptr);
        if (up) l.onPullUpToRefresh((PullToRefreshBase) ptr); else l.onPullDownToRefresh((PullToRefreshBase) ptr);
    }

    /**
     * Wraps reflection errors in AssertionError so this unchecked helper can be used inside
     * waitUntil lambdas.
     */
    private static boolean refreshing(View ptr) {
        try { return (Boolean) field("refreshing").get(ptr); } catch (Exception e) { throw new AssertionError(e); }
    }

    /** Rows below the pull header (and any other header). */
    private static int rows(ListView lv) {
        // Before the first load the adapter can be null, which counts as 0 rows; after that the
        // pull header is subtracted, so a list with 10 items and 1 header gives 10.
        return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount();
    }

    /**
     * Builds a new row view from the adapter rather than reading a visible child, so rows that are
     * off screen or not yet laid out can still be checked; row 0 is the first item below the
     * headers.
     */
    private static String text(ListView lv, int row, int id) {
        View v = lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Uses the header-offset position as both the position and the id, and passes a freshly built
     * row view, which is enough for the screen's item-click listener to start its next activity.
     */
    private static void click(ListView lv, int row) {
        int pos = lv.getHeaderViewsCount() + row;
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    /**
     * Builds MainActivity, switches to the 学派 tab, and drains the main looper so the tab's
     * fragment and its first request are started before the caller waits for rows.
     */
    private MainActivity hobbyTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rd_people)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void groupsListLoadsPagesReloadsAndOpensAGroup() throws Exception {
        loginAs(ZIJIN);
        // Nine new groups plus the three seeded ones make 12 in total; the first page shows 10,
        // newest first, so 学派9 is at row 0.
        for (int i = 1; i <= 9; i++) call("ApiHobby/AppCreateHobby", "token", server.tokenOf(QINGFENG), "hobbyName", "学派" + i, "introduces", "简介" + i, "hobbyImg", "");
        MainActivity main = hobbyTab();
        View ptr = main.findViewById(R.id.hobby_list);
        ListView lv = findList(ptr);
        waitUntil(() -> rows(lv) == 10);
        assertEquals("学派9", text(lv, 0, R.id.hobby_item_name));
        // A pull-up loads the next page, adding the remaining 2 groups: 10 + 2 = 12, and the
        // oldest seeded group 汉服形制 ends up at row 11.
        pull(ptr, true);
        waitUntil(() -> rows(lv) == 12);
        assertEquals("汉服形制", text(lv, 11, R.id.hobby_item_name));
        // The admin line is an exact string, including the leading label and the spaces around
        // each manager's name.
        assertEquals("管理： 清风  明月 ", text(lv, 11, R.id.hobby_item_admin));
        // A pull-down reloads from the first page, so the list shrinks back to 10 rather than
        // keeping all 12 rows.
        pull(ptr, false);
        waitUntil(() -> rows(lv) == 10);
        click(lv, 0);
        Intent intent = startedBy(main);
        assertEquals(HobbyTopicListActivity.class.getName(), intent.getComponent().getClassName());
        Activity group = Robolectric.buildActivity(HobbyTopicListActivity.class, intent).setup().get();
        // The group screen fills its title asynchronously from the id carried in the Intent, so
        // the test waits for the text rather than asserting it at once.
        waitUntil(() -> "学派9".equals(((TextView) group.findViewById(R.id.hobbyTopicList_title)).getText().toString()));
    }

    @Test
    public void aGroupNameAndATopicTitleWithNullInsideShowWhole() throws Exception {
        // The group name and the topic title both contain the substring null; the assertions check
        // that they are shown in full rather than being treated as empty.
        call("ApiHobby/AppCreateHobby", "token", server.tokenOf(QINGFENG), "hobbyName", "nullify", "introduces", "简介", "hobbyImg", "");
        call("ApiHobby/AppHobbyTopicPublish", "token", server.tokenOf(MINGYUE), "hobbyId", "3001", "Title", "nullify", "Comtent", "内容");
        MainActivity main = hobbyTab();
        ListView lv = findList(main.findViewById(R.id.hobby_list));
        // One new group plus the three seeded ones gives 4 rows; row 3 is the oldest, 汉服形制, which
        // is where the topic was published.
        waitUntil(() -> rows(lv) == 4);
        assertEquals("nullify", text(lv, 0, R.id.hobby_item_name));
        click(lv, 3);   // 汉服形制
        HobbyTopicListActivity group = Robolectric.buildActivity(HobbyTopicListActivity.class, startedBy(main)).setup().get();
        ListView topics = findList(group.findViewById(R.id.hobbyTopic_list));
        // The group had two seeded topics; the newly published one makes 3 and comes first.
        waitUntil(() -> rows(topics) == 3);
        assertEquals("nullify", text(topics, 0, R.id.item_txt_title));
    }

    /** Opens the seed's group 汉服形制 (3001) from the 学派 tab, as the user taps it. */
    private HobbyTopicListActivity openGroup() {
        // Expects exactly the three seeded groups, so callers must not create groups beforehand;
        // the group at row 2 is 汉服形制 (3001).
        MainActivity main = hobbyTab();
        ListView lv = findList(main.findViewById(R.id.hobby_list));
        waitUntil(() -> rows(lv) == 3);
        click(lv, 2);
        return Robolectric.buildActivity(HobbyTopicListActivity.class, startedBy(main)).setup().get();
    }

    /**
     * Reads the text of a TextView in an activity; the call throws if the id is absent or is not a
     * TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps hobby_fan and confirms the dialog. */
    private static void fan(Activity a) {
        // The follow/unfollow button opens a confirmation AlertDialog; only its positive button
        // sends the request.
        a.findViewById(R.id.hobby_fan).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void groupShowsItsHeaderFollowsUnfollowsPagesTopicsAndOpensATopic() throws Exception {
        loginAs(QINGJIN);
        // Nineteen topics plus the group's two seeded ones make 21, which hobby_topicCount must
        // show.
        for (int i = 1; i <= 19; i++) call("ApiHobby/AppHobbyTopicPublish", "token", server.tokenOf(MINGYUE), "hobbyId", "3001", "Title", "帖" + i, "Comtent", "内容" + i);
        HobbyTopicListActivity group = openGroup();
        waitUntil(() -> "汉服形制".equals(text(group, R.id.hobbyTopicList_title)));
        assertEquals("清风", text(group, R.id.hobby_admin));
        assertEquals("明月", text(group, R.id.hobby_mgr1));
        assertEquals("交流各朝汉服形制与穿搭。", text(group, R.id.hobby_jianjie));
        assertEquals("2", text(group, R.id.hobby_fanCount));
        assertEquals("21", text(group, R.id.hobby_topicCount));
        // The follow label's padding differs by state: " + 关注 " when not following, "  取消关注  "
        // right after following, and " 取消关注 " when the screen loads already following. The asserts
        // compare these strings exactly.
        assertEquals(" + 关注 ", text(group, R.id.hobby_fan));
        fan(group);
        waitForToast("关注成功");
        assertEquals("  取消关注  ", text(group, R.id.hobby_fan));
        // The group is reopened to check that the follow was stored on the server: the fan count
        // goes from 2 to 3, then back to 2 after unfollowing.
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
        // The first page holds 20 topics, newest first (帖19); the pull-up adds the last one, 21 in
        // total, which is the seeded topic 5201.
        waitUntil(() -> rows(lv) == 20);
        assertEquals("帖19", text(lv, 0, R.id.item_txt_title));
        pull(ptr, true);
        waitUntil(() -> rows(lv) == 21);
        assertEquals("宋制与明制的区别", text(lv, 20, R.id.item_txt_title));
        click(lv, 20);
        Intent intent = startedBy(third);
        assertEquals(HobbyTopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen is opened with the topic id passed as the string extra hobTopId.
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

    /** Opens topic 5201 宋制与明制的区别 (2 pictures, 1 reply, liked by 明月) from its group's list. */
    private HobbyTopicDetailActivity openTopic() {
        // Relies on the group's two seeded topics only; row 1 is the older one, 5201.
        HobbyTopicListActivity group = openGroup();
        ListView lv = findList(group.findViewById(R.id.hobbyTopic_list));
        waitUntil(() -> rows(lv) == 2);
        click(lv, 1);
        HobbyTopicDetailActivity d = Robolectric.buildActivity(HobbyTopicDetailActivity.class, startedBy(group)).setup().get();
        // The title view may not exist until the detail layout is inflated, so the null check
        // comes before reading its text.
        waitUntil(() -> d.findViewById(R.id.topicmain_txt_title) != null && "宋制与明制的区别".equals(text(d, R.id.topicmain_txt_title)));
        return d;
    }

    @Test
    public void topicShowsAuthorContentPicturesLikesOnceAndPagesReplies() throws Exception {
        loginAs(ZIJIN);
        // Replies 2 through 40 are added to the one seeded reply, giving 40, which matches the
        // reply count shown.
        for (int i = 2; i <= 40; i++) call("ApiHobby/AppReplyHobbyTopic", "token", server.tokenOf(MINGYUE), "hobTopId", "5201", "replyText", "第" + i + "楼");
        HobbyTopicDetailActivity d = openTopic();
        assertEquals("清风", text(d, R.id.topicmain_txt_NickName));
        assertEquals("宋制清雅，明制端庄，细节见图。", text(d, R.id.topicmain_txt_comtent));
        assertEquals("40", text(d, R.id.topicmain_txt_reply_count));
        ViewGroup pics = d.findViewById(R.id.topicmain_contain_iamges);
        // Only two picture slots are visible for this topic's two pictures, so the slot at index 2
        // stays hidden.
        assertEquals(View.VISIBLE, pics.getChildAt(1).getVisibility());
        assertEquals(View.GONE, pics.getChildAt(2).getVisibility());
        pics.getChildAt(1).performClick();
        Intent viewer = startedBy(d);
        assertEquals(PicViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // Tapping a picture opens PicViewerActivity with the full URLs of all the topic's pictures
        // in order, each built from StaticData.urlPre.
        assertArrayEquals(new String[]{StaticData.urlPre + "pic/green.png", StaticData.urlPre + "pic/red.png"}, viewer.getStringArrayExtra("urls"));

        // The seed has one like; this user's first like raises it to 2, and a second tap is
        // refused locally with a toast and no change.
        assertEquals("1", text(d, R.id.topicmain_txt_argee));
        d.findViewById(R.id.topicmain_img_agree).performClick();
        waitUntil(() -> "2".equals(text(d, R.id.topicmain_txt_argee)));
        d.findViewById(R.id.topicmain_img_agree).performClick();
        waitForToast("同袍贵人多忘事，您已经赞过啦！");

        View ptr = d.findViewById(R.id.hobby_topic_listview_content);
        ListView lv = findList(ptr);
        // Replies load 20 per page in ascending order, so row 19 is 第20楼 and after one pull-up row
        // 39 is 第40楼.
        waitUntil(() -> rows(lv) == 20);
        assertEquals("第20楼", text(lv, 19, R.id.reply_item_content));
        pull(ptr, true);
        waitUntil(() -> rows(lv) == 40);
        assertEquals("第40楼", text(lv, 39, R.id.reply_item_content));
        pull(ptr, true);   // the third page is empty: nothing is added, no "no replies" row
        // After the empty third page the test waits for the refreshing flag that pull set to be
        // cleared, and then checks that the list is unchanged.
        waitUntil(() -> !refreshing(ptr));
        assertEquals(40, rows(lv));
        assertEquals("第40楼", text(lv, 39, R.id.reply_item_content));

        HobbyTopicDetailActivity again = openTopic();
        // Reopening shows 2 likes, so the like was stored and not just added to the label.
        assertEquals("2", text(again, R.id.topicmain_txt_argee));
    }

    @Test
    public void replyRefusesEmptyAndRepeatedTextAndShowsTheNewReply() {
        loginAs(ZIJIN);
        HobbyTopicDetailActivity d = openTopic();
        ListView lv = findList(d.findViewById(R.id.hobby_topic_listview_content));
        // Before replying, the topic shows only its one seeded reply.
        waitUntil(() -> rows(lv) == 1);
        EditText box = d.findViewById(R.id.edit_text_replay);
        Button send = d.findViewById(R.id.btn_topic_reply);
        // Sending an empty box is refused with a toast before any request is made.
        send.performClick();
        waitForToast("请输入回复内容");
        box.setText("细节真好看");
        send.performClick();
        waitForToast("回复成功");
        // The new reply is inserted at the top of the list already shown (row 0) without a reload.
        assertEquals(2, rows(lv));
        assertEquals("细节真好看", text(lv, 0, R.id.reply_item_content));
        box.setText("细节真好看");
        send.performClick();
        // Sending the same text again is refused.
        waitForToast("请不要回复重复内容");
        HobbyTopicDetailActivity again = openTopic();
        ListView lv2 = findList(again.findViewById(R.id.hobby_topic_listview_content));
        waitUntil(() -> rows(lv2) == 2);
        // When the list is loaded again from the server, the new reply comes after the seeded one
        // (row 1), unlike the local insert at row 0.
        assertEquals("细节真好看", text(lv2, 1, R.id.reply_item_content));
    }

    /** Small PNG files in the app's cache dir, as a picker would return them. */
    private static ArrayList<String> pngs(int n) throws Exception {
        // Writes n RGB PNGs named pick0.png, pick1.png and so on; their widths 8, 9, … make each
        // file different, and later calls overwrite files of the same name.
        ArrayList<String> l = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + i + ".png");
            ImageIO.write(new BufferedImage(8 + i, 8, BufferedImage.TYPE_INT_RGB), "png", f);
            l.add(f.getPath());
        }
        return l;
    }

    @Test
    public void publishNeedsPicturesAndTitleThenTheTopicShowsInTheGroup() throws Exception {
        loginAs(ZIJIN);
        HobbyTopicListActivity group = openGroup();
        ListView lv = findList(group.findViewById(R.id.hobbyTopic_list));
        waitUntil(() -> rows(lv) == 2);
        group.findViewById(R.id.hobby_topic_publish).performClick();
        HobbyTopicPublishActivity pub = Robolectric.buildActivity(HobbyTopicPublishActivity.class, startedBy(group)).setup().get();
        // Publishing without a picture is refused first, before the title is checked.
        pub.findViewById(R.id.corp_publish__ok).performClick();
        waitForToast("请同袍上传一张图片");
        pub.findViewById(R.id.corp_img_publis_add).performClick();
        Intent picker = startedBy(pub);
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // Delivers the image selector's result as the list of paths under select_result, the key
        // the publish screen reads.
        shadowOf(pub).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", pngs(2)));
        pub.findViewById(R.id.corp_publish__ok).performClick();
        waitForToast("请同袍输入知识标题哦");
        // The title check fails before any progress dialog is shown, so the latest dialog must not
        // be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) pub.findViewById(R.id.corp_publish_title)).setText("褙子的搭配");
        ((EditText) pub.findViewById(R.id.corp_publish_content)).setText("宋制褙子配百迭裙。");
        // a refused publish says so and keeps the screen
        server.answerNext("ApiHobby/AppHobbyTopicPublish", 200, "{\"state\":\"fail\",\"message\":\"请先登录\"}");
        // The next publish request gets a 200 response whose state is fail; the screen shows the
        // server's message and stays open.
        pub.findViewById(R.id.corp_publish__ok).performClick();
        waitForToast("请先登录");
        assertFalse(pub.isFinishing());
        pub.findViewById(R.id.corp_publish__ok).performClick();
        waitForToast("发表成功！");
        // A successful publish finishes the activity and hides its progress dialog.
        assertTrue(pub.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A pull-down on the group reloads its list, adding the new topic at row 0: 2 seeded + 1 =
        // 3.
        pull(group.findViewById(R.id.hobbyTopic_list), false);
        waitUntil(() -> rows(lv) == 3);
        assertEquals("褙子的搭配", text(lv, 0, R.id.item_txt_title));
        String thumb = ((HobbyTopic) lv.getItemAtPosition(lv.getHeaderViewsCount())).Thumb;
        assertTrue(thumb, thumb.startsWith(StaticData.urlPre + "upload/"));
        // The thumbnail URL points at the upload area and must be served with status 200, which
        // shows that the picture was really uploaded.
        HttpURLConnection c = (HttpURLConnection) new URL(thumb).openConnection();
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void createGroupFromTheMenuNeedsLogoNameAndShowsInTheList() throws Exception {
        loginAs(ZIJIN);
        MainActivity main = hobbyTab();
        View ptr = main.findViewById(R.id.hobby_list);
        ListView lv = findList(ptr);
        waitUntil(() -> rows(lv) == 3);
        // Group creation is reached through the popup menu item main_hobby_apply rather than a
        // button.
        main.popupMenu.getMenu().performIdentifierAction(R.id.main_hobby_apply, 0);
        HobbyCreateActivity create = Robolectric.buildActivity(HobbyCreateActivity.class, startedBy(main)).setup().get();
        ((EditText) create.findViewById(R.id.hobbyapply_jianjie)).setText("点茶与斗茶。");
        create.findViewById(R.id.hobbyapply_btnSubmit).performClick();
        // Checks the logo first: submitting with only the introduction is refused because no logo
        // is set.
        waitForToast("上传分类图标");
        create.findViewById(R.id.hobbyapply_buttonimg).performClick();
        Intent picker = startedBy(create);
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        ImageBean logo = new ImageBean();
        logo.setImagePath(pngs(1).get(0));
        ArrayList<ImageBean> beans = new ArrayList<>();
        beans.add(logo);
        // This picker returns ImageBean parcelables under ImageBeans rather than path strings;
        // only the image path is filled in.
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImageBeans", beans));
        create.findViewById(R.id.hobbyapply_btnSubmit).performClick();
        // With a logo but no name, the name check fails next.
        waitForToast("请输入分类名称");
        ((EditText) create.findViewById(R.id.hobbyapply_name)).setText("茶道");
        create.findViewById(R.id.hobbyapply_btnSubmit).performClick();
        waitForToast("创建成功");

        // A pull-down reloads the first page: 3 seeded groups + 1 new = 4, and the new group, 茶道,
        // is at row 0 with its introduction.
        pull(ptr, false);
        waitUntil(() -> rows(lv) == 4);
        assertEquals("茶道", text(lv, 0, R.id.hobby_item_name));
        assertEquals("点茶与斗茶。", text(lv, 0, R.id.hobby_item_abstract));
        String url = ((Hobby) lv.getItemAtPosition(lv.getHeaderViewsCount())).Logo;
        // The group's logo URL must be under the upload area, which shows that the picked file was
        // sent to the server.
        assertTrue(url, url.startsWith(StaticData.urlPre + "upload/"));
    }
}
