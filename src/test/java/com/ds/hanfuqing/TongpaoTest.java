/*
 * Robolectric tests for the 同袍 tab of MainActivity, whose ViewPager holds the friends list (page
 * 0), two follow lists (pages 1 and 2) and the list of all users (page 3), plus the profile and
 * notes screens reached from it. page() builds one MainActivity, keeps it in main, and finds each
 * page's fragment by the suffix of its "url" argument. rows() binds each list row afresh through
 * the adapter, and summary() reduces the rows to a "nickname|role;" string that is compared with
 * the expected server state. act() clicks a button in a row, confirms the AlertDialog that appears
 * and waits for the answering toast. relogin() clears main, so the next page() call builds a new
 * activity as the new user, and the tests use this to check what the other side of each action now
 * sees.
 */
package com.ds.hanfuqing;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ds.hanfuqing.Chat.ChatMainActivity;
import com.ds.hanfuqing.Tongpao.TongpaoShowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TongpaoTest extends AppTestBase {

    /**
     * Shared by every page() call in a test; null means the next page() builds a new MainActivity
     * and opens the tab again.
     */
    MainActivity main;

    /** Opens MainActivity's 同袍 tab and shows page i of its ViewPager; answers that page's fragment. */
    Fragment page(int i) {
        if (main == null) {
            // setup() takes the activity through create, start and resume; clicking rd_game only
            // asks for the tab, so the wait holds until its view with the top radio group is
            // inflated.
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((RadioButton) main.findViewById(R.id.rd_game)).performClick();
            waitUntil(() -> main.findViewById(R.id.tongpao_rg_top) != null);
        }
        ((RadioButton) ((android.widget.RadioGroup) main.findViewById(R.id.tongpao_rg_top)).getChildAt(i)).performClick();
        ViewPager vp = main.findViewById(R.id.viewpager_tongpao_detail);
        // The click only asks for the switch; the page's fragment and its view can appear later,
        // so all three conditions are polled before returning.
        waitUntil(() -> vp.getCurrentItem() == i && pageFragment(i) != null && pageFragment(i).getView() != null);
        return pageFragment(i);
    }

    Fragment pageFragment(int i) {
        String[] urls = {"AppGetAllFriends", "AppGetMyFocusUserData", "AppGetBeFocusUserData", "AppGetAllUserData"};
        // The page fragments are children of the tab fragment in main_fragment_container, so they
        // are found through its child fragment manager.
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        for (Fragment f : tab.getChildFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getString("url").endsWith(urls[i])) return f;
        return null;
    }

    static ListView list(Fragment f) { return findList(f.getView()); }

    /** The list's rows (headers left out), each bound afresh by the list's adapter. */
    static List<View> rows(Fragment f) {
        ListView l = list(f);
        ListAdapter a = l.getAdapter();
        List<View> rows = new ArrayList<>();
        // The ListView's adapter counts header views in its positions, so the loop starts at
        // getHeaderViewsCount(). A null convertView makes getView build each row new, so what is
        // read reflects the adapter's current data and not a recycled view.
        for (int i = l.getHeaderViewsCount(); i < a.getCount(); i++) rows.add(a.getView(i, null, l));
        return rows;
    }

    static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    /** "nickname|role" per row, e.g. "同袍呢称：明月|互为好友". */
    static String summary(Fragment f) {
        StringBuilder sb = new StringBuilder();
        // Each row adds nickname, '|', role and ';'. For example, 明月 as a friend gives
        // "同袍呢称：明月|互为好友;". An empty list gives "".
        for (View r : rows(f)) sb.append(text(r, R.id.corpmember_nickname)).append('|').append(text(r, R.id.corpmember_role)).append(';');
        return sb.toString();
    }

    static View row(Fragment f, String nick) {
        // Rows show the nickname with the "同袍呢称：" prefix, so the prefix is added before comparing.
        // If no row matches, the failure message carries the whole summary.
        for (View r : rows(f)) if (text(r, R.id.corpmember_nickname).equals("同袍呢称：" + nick)) return r;
        throw new AssertionError("no row " + nick + " in " + summary(f));
    }

    /** Confirms the latest dialog and waits for the answer's toast. */
    static void confirm(String toast) {
        // The reset comes before the click, so only toasts raised by this confirmation are
        // recorded.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(toast);
    }

    /** Clicks the button in the row, confirms the dialog and waits for the toast. */
    static void act(Fragment f, String nick, int button, String toast) {
        // The row was bound by rows() and is not attached to the list, so the click relies on the
        // listener that getView set on the button.
        row(f, nick).findViewById(button).performClick();
        confirm(toast);
    }

    /** Drags the fragment's pull-to-refresh list by dy (down > 0, up < 0) with real touch events. */
    static void drag(Fragment f, float dy) {
        View v = f.getView().findViewById(R.id.refresh_corp_model);
        // The gesture is four events 50 ms apart at x = 100, all at one horizontal position. With
        // dy = 300 the y values are 400, 550, 700 and 700. With the PullToRefreshBase shown here,
        // the first move of 150 starts the pull if it passes the touch slop, and the up event
        // refreshes if 300 reaches the release threshold.
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {400, 400 + dy / 2, 400 + dy, 400 + dy};
        for (int i = 0; i < 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        advance(1000);
    }

    /** Pulls the list down and waits until it has reloaded to the expected rows. */
    static void pullDown(Fragment f, String expected) {
        // A one-element array lets the observer lambda set the flag.
        boolean[] changed = {false};
        // The observer is registered before the drag so a reload is noticed even when it yields
        // the same rows as before. Without the flag, the wait would pass at once whenever the
        // expected summary already matches.
        list(f).getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override public void onChanged() { changed[0] = true; }
        });
        drag(f, 300);
        waitUntil(() -> changed[0] && summary(f).equals(expected));
    }

    void relogin(String phone) {
        // Clearing main makes the next page() build a new MainActivity that loads the lists as the
        // newly logged-in user.
        main = null;
        loginAs(phone);
    }

    @Test
    public void friendsPassRefuseDeleteChangeTheRowsAndTheServer() {
        loginAs(QINGFENG);
        Fragment f = page(0);
        waitUntil(() -> rows(f).size() == 2);
        // newest link first: 子衿's request, then the friend 明月 with two unread notes
        assertEquals("同袍呢称：子衿|申请好友;同袍呢称：明月|互为好友;", summary(f));
        View mingyue = row(f, "明月");
        assertEquals(View.VISIBLE, mingyue.findViewById(R.id.tongpaofriend_msgtip).getVisibility());
        assertEquals(" 2条消息 ", text(mingyue, R.id.tongpaofriend_msgtip));
        assertEquals("留言信息：久仰大名，求加好友", text(row(f, "子衿"), R.id.tongpaofriend_remark));

        // Passing the request turns 子衿's row into 互为好友 in place; deleting 明月 then removes that
        // row.
        act(f, "子衿", R.id.tongpaofriend_pass, "已通过好友申请");
        assertEquals("同袍呢称：子衿|互为好友;同袍呢称：明月|互为好友;", summary(f));
        act(f, "明月", R.id.tongpaofriend_delete, "已删除");
        assertEquals("同袍呢称：子衿|互为好友;", summary(f));
        pullDown(f, "同袍呢称：子衿|互为好友;");
        // a failed pull-up keeps the rows in view
        server.answerNext("ApiPersonal/AppGetAllFriends", 500, "");
        drag(f, -300);
        waitForToast("网络不佳，请同袍稍后重试");
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.refresh_corp_model).getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.txt_corp_null).getVisibility());

        // the other side sees it: 子衿 now has 清风 as a friend, 明月 lost him
        relogin(ZIJIN);
        Fragment z = page(0);
        waitUntil(() -> summary(z).equals("同袍呢称：清风|互为好友;"));
        relogin(MINGYUE);
        Fragment m = page(0);
        // 明月's list now holds only 青衿's refused link, and the refused row shows its refuseLine.
        waitUntil(() -> summary(m).equals("同袍呢称：青衿|已拒绝;"));
        assertEquals(View.VISIBLE, row(m, "青衿").findViewById(R.id.tongpaofriend_refuseLine).getVisibility());
    }

    @Test
    public void refusingARequestAndAnsweringItTwice() {
        loginAs(QINGFENG);
        Fragment f = page(0);
        waitUntil(() -> rows(f).size() == 2);
        View zijin = row(f, "子衿");
        // zijin is bound once and kept, so the later pass click goes to the same row view after it
        // was refused.
        zijin.findViewById(R.id.tongpaofriend_refuse).performClick();
        confirm("已拒绝好友申请");
        assertEquals("同袍呢称：子衿|已拒绝;同袍呢称：明月|互为好友;", summary(f));
        // the stale row's pass button: the server refuses, the row stays refused
        zijin.findViewById(R.id.tongpaofriend_pass).performClick();
        // The request was already answered, so the server rejects the pass; the pull-down then
        // shows that the server still has the row as refused.
        confirm("没有该好友申请");
        pullDown(f, "同袍呢称：子衿|已拒绝;同袍呢称：明月|互为好友;");
    }

    @Test
    public void followListsFollowUnfollowAndPaging() {
        loginAs(ZIJIN);
        Fragment fans = page(2);
        // This waits on the raw adapter count, which includes any headers, unlike rows(). The fans
        // fragment belongs to this first activity and is used again at the end of the test.
        waitUntil(() -> list(fans).getAdapter().getCount() == 1);
        drag(fans, -300);

        relogin(QINGFENG);
        Fragment mine = page(1);
        waitUntil(() -> rows(mine).size() == 2);
        assertEquals("同袍呢称：青衿|取消关注;同袍呢称：明月|互相关注;", summary(mine));
        Fragment all = page(3);
        waitUntil(() -> rows(all).size() == 3);
        assertEquals("同袍呢称：青衿|取消关注;同袍呢称：子衿|+关  注;同袍呢称：明月|互相关注;", summary(all));

        // Following 子衿 and unfollowing 青衿 each go through the confirm dialog and the server's
        // toast.
        act(all, "子衿", R.id.corpmember_role, "关注成功");
        act(all, "青衿", R.id.corpmember_role, "已取消关注");
        // a mutual follow offers the unfollow
        View mingyue = row(all, "明月");
        mingyue.findViewById(R.id.corpmember_role).performClick();
        // A mutual follow shows a dialog whose message offers 放弃关注 before unfollowing.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("放弃关注"));
        confirm("已取消关注");
        // The held row view itself now shows the new label, so the click handler updates the bound
        // view, not only the data.
        assertEquals("+关  注", text(mingyue, R.id.corpmember_role));
        // rows bound again keep what was done
        assertEquals("同袍呢称：青衿|+关  注;同袍呢称：子衿|取消关注;同袍呢称：明月|+关  注;", summary(all));
        // After the reload, the server reports 子衿 as a mutual follow, which the local change alone
        // had shown as 取消关注.
        pullDown(all, "同袍呢称：青衿|+关  注;同袍呢称：子衿|互相关注;同袍呢称：明月|+关  注;");
        // pull up asks for page 2, which is empty: no row is added
        drag(all, -300);
        // An empty second page brings no data change to wait for, so a fixed 1.5 s of wall-clock
        // time passes before checking that no row was added.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(3, rows(all).size());
        // a failed pull-down leaves the empty list in place, the text behind it, and it can be pulled again
        server.answerNext("ApiAccount/AppGetAllUserData", 500, "");
        drag(all, 300);
        waitForToast("网络不佳，请同袍稍后重试");
        View empty = all.getView().findViewById(R.id.txt_corp_null);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.VISIBLE, all.getView().findViewById(R.id.refresh_corp_model).getVisibility());
        pullDown(all, "同袍呢称：青衿|+关  注;同袍呢称：子衿|互相关注;同袍呢称：明月|+关  注;");
        assertEquals(View.GONE, empty.getVisibility());

        // 子衿's fans list, pulled up while empty, still reloads and now has 清风; 明月's fans lost him
        loginAs(ZIJIN);
        pullDown(fans, "同袍呢称：清风|互相关注;");
        relogin(MINGYUE);
        Fragment fans2 = page(2);
        waitUntil(() -> summary(fans2).equals("同袍呢称：青衿|+关  注;"));
    }

    @Test
    public void profileFromARowAndAddFriend() {
        loginAs(ZIJIN);
        Fragment all = page(3);
        waitUntil(() -> rows(all).size() == 3);
        ListView l = list(all);
        // The position is the header count plus 1, which is the second data row; its view is the
        // freshly bound 明月 row.
        l.performItemClick(rows(all).get(1), l.getHeaderViewsCount() + 1, 0);   // 明月
        Intent i = startedBy(main);
        assertEquals("1002", i.getStringExtra("UserId"));
        TongpaoShowActivity show = Robolectric.buildActivity(TongpaoShowActivity.class, i).setup().get();
        waitUntil(() -> ((TextView) show.findViewById(R.id.tongpaoshow_nickname)).getText().toString().equals("同袍呢称：明月"));
        assertEquals("同袍雅字：婉清", ((TextView) show.findViewById(R.id.tongpaoshow_zi)).getText().toString());
        assertEquals("所在地：江苏 苏州", ((TextView) show.findViewById(R.id.tongpaoshow_place)).getText().toString());
        ((TextView) show.findViewById(R.id.tongpaoshow_remark)).setText("同社求加");
        show.findViewById(R.id.tongpaoshow_addfriend).performClick();
        waitForToast("好友申请已发送");
        show.findViewById(R.id.tongpaoshow_addfriend).performClick();
        waitForToast("已有待处理的好友申请");

        // an article's author opens the same profile
        android.os.Bundle b = new android.os.Bundle();
        // ArticleViewActivity reads its arguments from a Bundle under the "id" extra; topicId 5002
        // is an article written by 明月.
        b.putString("topicId", "5002");
        ArticleViewActivity article = Robolectric.buildActivity(ArticleViewActivity.class, new Intent().putExtra("id", b)).setup().get();
        waitUntil(() -> ((TextView) article.findViewById(R.id.topicmain_txt_NickName)).getText().toString().contains("明月"));
        article.findViewById(R.id.topicmain_head_img).performClick();
        assertEquals("1002", startedBy(article).getStringExtra("UserId"));

        // so does a society member's row
        android.os.Bundle c = new android.os.Bundle();
        c.putString("name", "长安汉服社");
        c.putString("corpid", "2001");
        CorpMainActivity corp = Robolectric.buildActivity(CorpMainActivity.class, new Intent().putExtra("id", c)).setup().get();
        ListView members = ((com.handmark.pulltorefresh.library.PullToRefreshListView) corp.findViewById(R.id.corpmain_member_refresh)).getRefreshableView();
        waitUntil(() -> members.getAdapter().getCount() > 1);
        // This clicks position 1 with a null view; the test expects it to be 清风 (UserId 1001),
        // listed first as 社长.
        members.performItemClick(null, 1, 0);
        assertEquals("1001", startedBy(corp).getStringExtra("UserId"));   // 社长 清风 first

        relogin(MINGYUE);
        Fragment f = page(0);
        waitUntil(() -> rows(f).size() == 3);
        // 明月 now sees 子衿's pending request with the remark sent from the profile screen.
        assertEquals("同袍呢称：子衿|申请好友;同袍呢称：青衿|已拒绝;同袍呢称：清风|互为好友;", summary(f));
        assertEquals("留言信息：同社求加", text(row(f, "子衿"), R.id.tongpaofriend_remark));
    }

    @Test
    public void aNicknameWithNullInsideShowsWholeAndTheTabMadeAgainKeepsFourPages() throws Exception {
        // The nickname is changed to "nullify" through the API before logging in, to check that a
        // name containing "null" is shown whole.
        call("ApiPersonal/ChangePersonalData", "token", server.tokenOf(MINGYUE), "NickName", "nullify");
        loginAs(QINGFENG);
        Fragment all = page(3);
        waitUntil(() -> rows(all).size() == 3);
        assertEquals("同袍呢称：青衿|取消关注;同袍呢称：子衿|+关  注;同袍呢称：nullify|互相关注;", summary(all));

        // the tab's view is made again (as back from the back stack): still one page per button
        android.support.v4.app.FragmentManager fm = main.getSupportFragmentManager();
        Fragment tab = fm.findFragmentById(R.id.main_fragment_container);
        // Detaching and reattaching the tab rebuilds its view. The pager must then still count
        // exactly one page per button, and page 3 must load again.
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager_tongpao_detail)).getAdapter().getCount());
        waitUntil(() -> rows(page(3)).size() == 3);
    }

    /** Taps 留言 on the friend's row and opens the notes screen it starts, once they have loaded. */
    ChatMainActivity openNotes(Fragment f, String nick) {
        // The 留言 button starts ChatMainActivity with the friend's nickname as the "NickName"
        // extra.
        row(f, nick).findViewById(R.id.tongpaofriend_liuyan).performClick();
        Intent i = startedBy(main);
        assertEquals(nick, i.getStringExtra("NickName"));
        ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class, i).setup().get();
        waitUntil(() -> notes(chat).length() > 0);
        return chat;
    }

    static String notes(ChatMainActivity chat) {
        ListView l = chat.findViewById(R.id.chat_list);
        StringBuilder sb = new StringBuilder();
        // The chat list has no header handling here, so every adapter position is read as a note.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View r = l.getAdapter().getView(i, null, l);
            sb.append(text(r, R.id.chat_item_nickname)).append(':').append(text(r, R.id.chat_item_content)).append(';');
        }
        return sb.toString();
    }

    @Test
    public void notesWithAFriend() {
        loginAs(QINGFENG);
        Fragment f = page(0);
        waitUntil(() -> rows(f).size() == 2);
        ChatMainActivity chat = openNotes(f, "明月");
        String seed = "明月:明日雅集可来？;清风:一定到。;明月:好，不见不散。;明月:记得带上团扇。;";
        assertEquals(seed, notes(chat));
        assertEquals("明月", ((TextView) chat.findViewById(R.id.chat_head)).getText().toString());
        TextView input = chat.findViewById(R.id.chat_content);
        // A blank message is refused with a toast; a real one is appended and clears the input.
        input.setText("  ");
        chat.findViewById(R.id.chat_send).performClick();
        waitForToast("请同袍输入留言内容");
        input.setText("收到，明日见。");
        chat.findViewById(R.id.chat_send).performClick();
        waitUntil(() -> notes(chat).equals(seed + "清风:收到，明日见。;"));
        assertEquals("", input.getText().toString());

        relogin(MINGYUE);
        Fragment m = page(0);
        waitUntil(() -> rows(m).size() == 2);
        // 明月 sees one unread note from 清风.
        assertEquals(" 1条消息 ", text(row(m, "清风"), R.id.tongpaofriend_msgtip));
        assertEquals(seed + "清风:收到，明日见。;", notes(openNotes(m, "清风")));
        // opening the notes read it: a fresh list shows no count
        relogin(MINGYUE);
        Fragment again = page(0);
        waitUntil(() -> rows(again).size() == 2);
        assertEquals(View.GONE, row(again, "清风").findViewById(R.id.tongpaofriend_msgtip).getVisibility());
    }
}
