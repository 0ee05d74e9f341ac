/*
 * Robolectric tests of the article screen against the stub server, each starting from the reset
 * seed. They cover opening a home topic, liking it once, replying with empty and duplicate checks,
 * paging replies twenty at a time, signing up for a society activity from its call-up post, and
 * opening the picture viewer from a thumbnail. The static helpers open the article and read its
 * views and reply rows, and other tests reuse them.
 */
package com.ds.hanfuqing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.entity.Corp.ActMember;
import com.ds.entity.Reply;
import com.ds.hanfuqing.Corp.CorpActMemberMgrActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ArticleTest extends AppTestBase {

    /** Opens seed topic 5003 (宋制褙子穿搭分享, 3 pictures, 2 likes, 2 replies) from the home list, as the user taps it. */
    static ArticleViewActivity openFromHome() {
        // setup() runs the activity through create, start and resume, so the home lists start
        // loading.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = HomeTest.list(HomeTest.homeList(main, "1"));
        // The position is a ListView position and so counts any header rows.
        home.performItemClick(null, 3, 0);
        // Building from the Intent that MainActivity queued gives the article the same extras a
        // real tap would.
        ArticleViewActivity a = Robolectric.buildActivity(ArticleViewActivity.class, startedBy(main)).setup().get();
        // A count above 2 means at least one reply row past the two header rows that reply()
        // skips. The title check also waits for the topic itself.
        waitUntil(() -> replies(a).getCount() > 2 && text(a, R.id.topicmain_txt_title).length() > 0);
        return a;
    }

    static ListView replies(ArticleViewActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.article_listview_content)).getRefreshableView();
    }

    static String text(android.app.Activity a, int id) {
        View v = a.findViewById(id);
        // A missing view yields "" instead of throwing, so waitUntil conditions can poll before
        // the screen is filled.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    static Reply reply(ListView l, int row) {
        return (Reply) l.getItemAtPosition(row + 2); // after the pull-to-refresh header and the topic
    }

    @Test
    public void readsLikesOnceAndRepliesToAHomeArticle() {
        // Liking and replying both need a logged-in user.
        loginAs(QINGJIN);
        ArticleViewActivity a = openFromHome();
        assertEquals("宋制褙子穿搭分享", text(a, R.id.topicmain_txt_title));
        assertEquals("清风", text(a, R.id.topicmain_txt_NickName));
        assertEquals("2024-01-03 10:00", text(a, R.id.topicmain_txt_time));
        assertEquals("今日试穿新做的褙子，配色清雅。", text(a, R.id.topicmain_txt_comtent));
        assertEquals("2", text(a, R.id.topicmain_txt_reply_count));
        assertEquals("2", text(a, R.id.topicmain_txt_argee));
        int shown = 0;
        // Only VISIBLE children count, because the container may hold hidden image slots.
        for (int id : new int[]{R.id.topicmain_contain_iamges}) {
            android.view.ViewGroup g = a.findViewById(id);
            for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        }
        assertEquals(3, shown);
        ListView l = replies(a);
        assertEquals("好看！", reply(l, 0).content);
        assertEquals("求布料链接。", reply(l, 1).content);

        a.findViewById(R.id.topicmain_img_agree).performClick();
        // The count goes to 3 only after the server answers, hence the wait.
        waitUntil(() -> "3".equals(text(a, R.id.topicmain_txt_argee)));
        a.findViewById(R.id.topicmain_img_agree).performClick();
        // The refusal is checked right after the click, so the second like is turned away without
        // waiting for a reply.
        assertEquals("同袍贵人多忘事，您已经赞过啦！", ShadowToast.getTextOfLatestToast());

        EditText box = a.findViewById(R.id.edit_text_replay);
        a.findViewById(R.id.btn_topic_reply).performClick();
        // An empty box is refused at once, before any request is made.
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        box.setText("颜色真好看");
        a.findViewById(R.id.btn_topic_reply).performClick();
        waitForToast("回复成功");
        assertEquals("颜色真好看", reply(l, 0).content);
        assertEquals("顶", reply(l, 0).floor);
        assertEquals("", box.getText().toString());
        box.setText("颜色真好看");
        a.findViewById(R.id.btn_topic_reply).performClick();
        // A repeat of the same text is refused without waiting for the server.
        assertEquals("请不要回复重复内容", ShadowToast.getTextOfLatestToast());

        // The like and the reply are the server's: the article opened again shows them.
        ArticleViewActivity again = openFromHome();
        assertEquals("3", text(again, R.id.topicmain_txt_argee));
        assertEquals("颜色真好看", reply(replies(again), 2).content);
        again.findViewById(R.id.topicmain_img_agree).performClick();
        assertEquals("同袍贵人多忘事，您已经赞过啦！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repliesPageByTwentyOnPullUp() throws Exception {
        String token = server.tokenOf(ZIJIN);
        // Thirty-eight more replies from another user bring the topic to 40. Each is named after
        // its own floor, which starts at 3 because the seed already has two.
        for (int i = 3; i <= 40; i++) call("ApiTopic/AppReplyTopic", "token", token, "TopicId", "5003", "replyText", "回复" + i);
        ArticleViewActivity a = openFromHome();
        ListView l = replies(a);
        assertEquals(22, l.getCount()); // two headers and the first 20 of 40 replies
        // The 20th reply (index 19) is 回复20, because index 2 holds 回复3.
        assertEquals("回复20", reply(l, 19).content);

        // The listener is called directly in place of a pull-up gesture.
        a.onPullUpToRefresh((PullToRefreshListView) a.findViewById(R.id.article_listview_content));
        // 42 is the two header rows plus all 40 replies.
        waitUntil(() -> l.getCount() == 42);
        assertEquals("回复40", reply(l, 39).content);
        assertEquals("40", reply(l, 39).floor);

        a.onPullUpToRefresh((PullToRefreshListView) a.findViewById(R.id.article_listview_content)); // page 3 is empty
        long end = System.currentTimeMillis() + 1500;
        // There is no change to wait for, so this spends 1.5 s of real time pumping the main
        // looper, then checks that nothing was appended or replaced.
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(42, l.getCount());
        assertEquals("回复40", reply(l, 39).content);
    }

    @Test
    public void signsUpForASocietyActivityFromItsCallUpPost() {
        // The logged-in user's nickname and phone are what fill the sign-up form.
        loginAs(QINGFENG);
        Bundle society = new Bundle();
        society.putString("corpid", "2001");
        society.putString("name", "长安汉服社");
        // The society is passed as a Bundle under "id", holding corpid and name.
        CorpMainActivity corp = Robolectric.buildActivity(CorpMainActivity.class,
                new Intent().putExtra("id", society)).setup().get();
        ListView posts = ((PullToRefreshListView) corp.findViewById(R.id.corpmain_activity_refresh)).getRefreshableView();
        waitUntil(() -> posts.getCount() == 3);
        posts.performItemClick(null, 1, 0); // 上巳节踏青雅集 (topic 5104, activity 6001)
        ArticleViewActivity a = Robolectric.buildActivity(ArticleViewActivity.class, startedBy(corp)).setup().get();
        View signUp = a.findViewById(R.id.article_baoming);
        // The sign-up button becomes visible only after the topic loads as an activity call-up.
        waitUntil(() -> signUp.getVisibility() == View.VISIBLE);
        assertEquals("上巳节踏青雅集", text(a, R.id.topicmain_txt_title));
        assertEquals("长安汉服社", text(a, R.id.topicmain_corpName));
        assertEquals("活动召集", text(a, R.id.topicmain_actcall));
        waitUntil(() -> "清风".equals(a.NickName)); // the user's data the form is filled from

        signUp.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText nick = d.findViewById(R.id.baoming_nickname), phone = d.findViewById(R.id.baoming_phone);
        assertEquals("清风", nick.getText().toString());
        assertEquals("13800000001", phone.getText().toString());
        ((EditText) d.findViewById(R.id.baoming_shangyi)).setText("宋制褙子");
        ((EditText) d.findViewById(R.id.baoming_xiachang)).setText("百迭裙");
        // A seven-digit number fails the phone check.
        phone.setText("1380000");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("请输入正确的手机号码");
        // A failed check leaves the dialog attached, and the fields already typed keep their text.
        assertTrue(d.getWindow().getDecorView().isAttachedToWindow());
        assertEquals("宋制褙子", ((EditText) d.findViewById(R.id.baoming_shangyi)).getText().toString());
        nick.setText("");
        phone.setText("13900000001");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("请输入呢称");
        nick.setText("清风君");
        server.answerNext("ApiCorporation/AppJionAct", 500, "");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("报名失败，请稍后重试"); // and the form stays for another try
        assertTrue(d.getWindow().getDecorView().isAttachedToWindow());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("报名成功");
        // The dialog is dismissed only on success.
        assertFalse(d.getWindow().getDecorView().isAttachedToWindow());

        CorpActMemberMgrActivity list = Robolectric.buildActivity(CorpActMemberMgrActivity.class,
                new Intent().putExtra("actid", "6001").putExtra("corpId", "2001")).setup().get();
        ListView members = ((PullToRefreshListView) list.findViewById(R.id.corpactmebmgr_list)).getRefreshableView();
        // These are the pull header, the activity's two existing sign-ups, and the new one at
        // position 3.
        waitUntil(() -> members.getCount() == 4);
        ActMember me = (ActMember) members.getItemAtPosition(3);
        assertEquals("清风君", me.NickName);
        assertEquals("13900000001", me.Phone);
        // The upper and lower garments are joined with "+".
        assertEquals("宋制褙子+百迭裙", me.ClothesStyle);
    }

    @Test
    public void tappedPictureShowsFirstAndSwipesToTheOthers() {
        ArticleViewActivity a = openFromHome();
        android.view.ViewGroup images = a.findViewById(R.id.topicmain_contain_iamges);
        images.getChildAt(1).performClick();
        Intent show = startedBy(a);
        String pre = server.baseUrl();
        assertArrayEquals(new String[]{pre + "pic/orange.png", pre + "pic/red.png", pre + "pic/pink.png"},
                show.getExtras().getStringArray("urls"));
        PicViewerActivity v = Robolectric.buildActivity(PicViewerActivity.class, show).setup().get();
        // The label is the page index plus one, so setCurrentItem(2) moves it to 3/3.
        assertEquals("1/3", text(v, R.id.picviewer_index));
        ((ViewPager) v.findViewById(R.id.picviewer_pager)).setCurrentItem(2);
        assertEquals("3/3", text(v, R.id.picviewer_index));
    }
}
