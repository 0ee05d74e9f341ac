/*
 * Robolectric tests that drive the society (社团) screens end to end against the scripted test
 * server held by the base class: the society tab's four pager pages, a society's home with its
 * data, posts and members, the search list and the apply form. Each test logs in with loginAs,
 * then follows the app's own navigation: a click records the next Intent, and the Intent returned
 * by startedBy is passed to start to build the target activity. The private helpers read the texts
 * of each data row, click rows, and call a pull-to-refresh list's listener by reflection so that
 * paging and reloading run as they would from a real pull. Answers that arrive later are awaited
 * with waitUntil or waitForToast, and server.answerNext makes the next answer of one endpoint fail
 * or come back unreadable.
 */
package com.ds.hanfuqing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ds.fragment.CorpFragment;
import com.ds.hanfuqing.Corp.CorpDataActivity;
import com.ds.hanfuqing.Corp.CorpMyListActivity;
import com.ds.hanfuqing.Corp.CorpSearchListActivity;
import com.ds.hanfuqing.Tongpao.TongpaoShowActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lwkandroid.imagepicker.data.ImageBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CorpTest extends AppTestBase {

    /** MainActivity on the 社团 tab. */
    private MainActivity corpTab() {
        // Checking rd_data is what switches MainActivity to the society tab, and advance(0) is
        // called before returning so that work queued by the switch can run before a test uses the
        // tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rd_data)).setChecked(true);
        advance(0);
        return main;
    }

    /** Chooses a popup item the way the popup does (through its menu callback and the listener). */
    private static void menuItem(android.support.v7.widget.PopupMenu popup, int id) {
        // performIdentifierAction dispatches through the menu itself, so the item's own click
        // handling runs as it would for a tap; the flag argument 0 asks for no extra behaviour.
        popup.getMenu().performIdentifierAction(id, 0);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and first
        // requests already exist when the activity is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible texts of the given view id in each data row (the header row 0 is skipped). */
    private static List<String> rows(ListView list, int textId) {
        List<String> l = new ArrayList<>();
        // Starts at 1 because position 0 is the list's header row, so an adapter count of 4 yields
        // three strings; each row view is built fresh with no view to recycle.
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        return l;
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Clicks data row i (1-based, as the list reports it) of a pull-to-refresh list. */
    private static void clickRow(ListView list, int i) {
        // The row's view is built from the adapter and passed with position and id both set to i,
        // so a click handler that reads either one sees the same row number.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Pulls the list up (next page) or down (reload), calling its OnRefreshListener2 as the view does. */
    @SuppressWarnings("unchecked")
    private static void pull(View ptr, boolean up) throws Exception {
        // The listener is held in a private field of PullToRefreshBase, so it is read by
        // reflection; the cast succeeds only when the list registered an OnRefreshListener2, which
        // has separate pull-up and pull-down callbacks.
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("listener");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<View> l = (PullToRefreshBase.OnRefreshListener2<View>) f.get(ptr);
        if (up) l.onPullUpToRefresh((PullToRefreshBase<View>) ptr); else l.onPullDownToRefresh((PullToRefreshBase<View>) ptr);
    }

    /**
     * Presses the positive button of the newest dialog, so a follow or join click must have shown
     * its confirmation dialog before this is called.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static ListView page(CorpFragment tab, int position) {
        // The pager's adapter tags each page fragment as "android:switcher:<pager id>:<position>",
        // which is how a page is found by its position; later pages are only made once the pager
        // reaches them, so callers wait before reading them.
        Fragment f = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_corp_detail + ":" + position);
        return findList(f.getView());
    }

    /** The 社团 page of the 社团 tab, once its three societies are in. */
    private static ListView allSocieties(MainActivity main) {
        // Checking corp_rb_4 moves the pager to position 3, and the wait is for a count of 4: the
        // header plus three societies.
        CorpFragment tab = (CorpFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        ((RadioButton) main.findViewById(R.id.corp_rb_4)).setChecked(true);
        waitUntil(() -> page(tab, 3) != null && page(tab, 3).getAdapter().getCount() == 4);
        return page(tab, 3);
    }

    private CorpMainActivity openHome(Activity from, ListView societies, int row) {
        // The click on fram_corpall_lay starts CorpMainActivity, which is then built from that
        // Intent. The wait needs the head's label to be longer than 3 characters, so only "社长:" is
        // not enough; "社长:清风" has 5 and passes once the data is in.
        societies.getAdapter().getView(row, null, societies).findViewById(R.id.fram_corpall_lay).performClick();
        CorpMainActivity home = start(CorpMainActivity.class, startedBy(from));
        waitUntil(() -> text(home, R.id.corpmain_admin).length() > 3);
        return home;
    }

    @Test
    public void societyTabListsTopicsAndSocietiesFollowsAndOpensThem() throws Exception {
        loginAs(ZIJIN);
        MainActivity main = corpTab();
        CorpFragment tab = (CorpFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // A count of 5 is the header plus the four topics asserted next.
        waitUntil(() -> page(tab, 0).getAdapter().getCount() == 5);
        assertEquals(List.of("上巳节踏青雅集", "苏州园林游园记", "江南春游（已结束）", "中秋雅集回顾"), rows(page(tab, 0), R.id.item_txt_title));
        ((RadioButton) main.findViewById(R.id.corp_rb_2)).setChecked(true);
        waitUntil(() -> page(tab, 1).getAdapter().getCount() == 3);
        assertEquals(List.of("上巳节踏青雅集", "江南春游（已结束）"), rows(page(tab, 1), R.id.item_txt_title));
        ((RadioButton) main.findViewById(R.id.corp_rb_3)).setChecked(true);
        waitUntil(() -> page(tab, 2) != null && page(tab, 2).getAdapter().getCount() == 3);
        assertEquals(List.of("苏州园林游园记", "中秋雅集回顾"), rows(page(tab, 2), R.id.item_txt_title));
        // Data row 2 of page 2 is 中秋雅集回顾, so the started Intent must carry its topicId 5101 in the
        // bundle under "id".
        clickRow(page(tab, 2), 2);
        assertEquals("5101", startedBy(main).getBundleExtra("id").getString("topicId"));

        ((RadioButton) main.findViewById(R.id.corp_rb_4)).setChecked(true);
        // The pager position follows the radio button at once, before any data for that page has
        // arrived.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager_corp_detail)).getCurrentItem());
        waitUntil(() -> page(tab, 3) != null && page(tab, 3).getAdapter().getCount() == 4);
        ListView all = page(tab, 3);
        View pullAll = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_corp_detail + ":3")
                .getView().findViewById(R.id.refresh_corp_model);
        server.answerNext("ApiCorporation/NewAppGetCorporationList", 500, ""); // a failed pull-down leaves the empty list in place, the text behind it
        ShadowToast.reset();
        // false pulls down, reloading page 1; the next answer was set to fail with status 500.
        pull(pullAll, false);
        advance(1000);
        waitForToast("网络不佳，请同袍稍后重试");
        assertEquals(View.VISIBLE, pullAll.getVisibility());
        assertEquals(View.VISIBLE, ((View) pullAll.getParent()).findViewById(R.id.txt_corp_null).getVisibility());
        pull(pullAll, true);    // page 2 is empty
        advance(1000);
        pull(pullAll, false);   // back to page 1, not added twice
        advance(1000);
        // Back to header plus three rows after the reload, so page 1 replaced the rows instead of
        // being added to them.
        waitUntil(() -> all.getAdapter().getCount() == 4);
        assertEquals(List.of("岭南汉服社", "江南汉服社", "长安汉服社"), rows(all, R.id.txt_corpall_name));
        assertEquals(List.of("子衿", "明月", "清风"), rows(all, R.id.txt_corpall_admin));
        // 子衿 follows 江南汉服社 (row 2); a second follow is refused by the server.
        for (String toast : new String[]{"关注成功", "同袍已关注此社团"}) {
            all.getAdapter().getView(2, null, all).findViewById(R.id.txt_corpall_join).performClick();
            // The toast record is reset before confirming, so waitForToast can only match the
            // toast from this round.
            ShadowToast.reset();
            confirmDialog();
            waitForToast(toast);
        }
        CorpMainActivity home = openHome(main, all, 2);
        assertEquals("江南汉服社", text(home, R.id.maincorp_txt_title));
        assertEquals("关注:2", text(home, R.id.corpmain_fanscount));
    }

    @Test
    public void societyHomeShowsItsDataPostsAndMembersAndTakesApplicants() throws Exception {
        loginAs(ZIJIN);
        MainActivity main = corpTab();
        // Opens the "my societies" screen through the popup menu field of MainActivity.
        menuItem(main.popupMenu, R.id.main_corp_my);
        CorpMyListActivity mine = start(CorpMyListActivity.class, startedBy(main));
        ListView list = findList(mine.findViewById(R.id.corp_mylist));
        // Header plus the two societies 子衿 belongs to.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(List.of("岭南汉服社", "长安汉服社"), rows(list, R.id.txt_corpall_name));
        CorpMainActivity home = openHome(mine, list, 2);
        assertEquals("长安汉服社", text(home, R.id.maincorp_txt_title));
        assertEquals("社长:清风", text(home, R.id.corpmain_admin));
        assertEquals("管理:明月", text(home, R.id.corpmain_maneger));
        assertEquals("成员:3", text(home, R.id.corpmain_membercount));
        assertEquals("关注:2", text(home, R.id.corpmain_fanscount));
        assertEquals("活动:1", text(home, R.id.corpmain_activitycount));
        ((RadioButton) home.findViewById(R.id.corpmain_rb_3)).setChecked(true);
        // advance(0) after each radio change so that the selected detail page is showing before
        // its texts are read.
        advance(0);
        assertEquals("陕西西安雁塔区", text(home, R.id.corpmain_location));
        ((RadioButton) home.findViewById(R.id.corpmain_rb_4)).setChecked(true);
        advance(0);
        assertEquals("联系同袍：清风", text(home, R.id.corpcontact_contrctor));
        assertEquals("13800000001", text(home, R.id.corpcontact_phone));

        // Header plus two posts; data row 2, 中秋雅集回顾, opens topic 5101 just as on the tab page.
        ListView posts = findList(home.findViewById(R.id.corpmain_activity_refresh));
        waitUntil(() -> posts.getAdapter().getCount() == 3);
        assertEquals(List.of("上巳节踏青雅集", "中秋雅集回顾"), rows(posts, R.id.corpact_item_title));
        clickRow(posts, 2);
        assertEquals("5101", startedBy(home).getBundleExtra("id").getString("topicId"));

        View members = home.findViewById(R.id.corpmain_member_refresh);
        ListView people = findList(members);
        waitUntil(() -> people.getAdapter().getCount() == 4);
        assertEquals(List.of("社团社长", "社团管理", "社团同袍"), rows(people, R.id.corpmember_role));
        // the head's row, recycled for an ordinary member, shows that member in the plain colour
        View headRow = people.getAdapter().getView(1, null, people);
        // The plain colour is taken from row 3 built fresh; row 3 is then built again into the
        // head's row view, which must drop the head's colour.
        int plain = ((TextView) people.getAdapter().getView(3, null, people).findViewById(R.id.corpmember_role)).getCurrentTextColor();
        assertEquals(plain, ((TextView) people.getAdapter().getView(3, headRow, people).findViewById(R.id.corpmember_role)).getCurrentTextColor());
        pull(members, true);   // page 2 is empty: the rows stay
        pull(members, false);  // reload from page 1
        waitUntil(() -> people.getAdapter().getCount() == 4);
        // After the empty page 2 and the reload the list still holds header plus three members, in
        // the same order as before.
        assertEquals(List.of("同袍呢称：清风", "同袍呢称：明月", "同袍呢称：子衿"), rows(people, R.id.corpmember_nickname));
        clickRow(people, 2);
        Intent profile = startedBy(home);
        assertEquals(TongpaoShowActivity.class.getName(), profile.getComponent().getClassName());
        // Data row 2 is 明月, so the profile Intent carries her user id "1002" under "UserId", and
        // the profile screen then loads her nickname.
        assertEquals("1002", profile.getStringExtra("UserId"));
        TongpaoShowActivity shown = start(TongpaoShowActivity.class, profile);
        waitUntil(() -> text(shown, R.id.tongpaoshow_nickname).equals("同袍呢称：明月"));

        // A member (同袍) sees no management menu; joining 江南汉服社 makes 子衿 an applicant once.
        assertEquals(View.GONE, home.findViewById(R.id.corpmain_menu).getVisibility());
        // Data row 2 of the society list is 江南汉服社, opened from MainActivity; the same join click
        // twice gives first the success toast and then the refusal.
        CorpMainActivity other = openHome(main, allSocieties(main), 2);
        assertEquals("江南汉服社", text(other, R.id.maincorp_txt_title));
        for (String toast : new String[]{"申请已提交，请等待社团审核", "已提交申请，请等待审核"}) {
            other.findViewById(R.id.corpmain_join).performClick();
            ShadowToast.reset();
            confirmDialog();
            waitForToast(toast);
        }
    }

    @Test
    public void societyTabShownAgainFromTheBackStackHasOnePagePerTab() {
        loginAs(ZIJIN);
        MainActivity main = corpTab();
        ((RadioButton) main.findViewById(R.id.rd_game)).setChecked(true);
        advance(0);
        main.getSupportFragmentManager().popBackStackImmediate();
        ViewPager pager = main.findViewById(R.id.viewpager_corp_detail);
        assertEquals(4, pager.getAdapter().getCount());
        ((RadioButton) main.findViewById(R.id.corp_rb_4)).setChecked(true);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void societyPostWithNullAndFalseInsideItsTextShowsIntact() throws Exception {
        // QINGFENG posts to society 2001 straight through the API, with a title and content that
        // only begin with "null" and "false", so the screen must show them as plain text.
        call("ApiTopic/AppCorpPublishTopic", "token", server.tokenOf(QINGFENG), "CorpID", "2001",
                "Title", "nullify雅集", "Comtent", "falsetto清唱", "corpKind", "活动报道");
        Bundle b = new Bundle();
        b.putString("name", "长安汉服社");
        b.putString("corpid", "2001");
        // The home is built directly with the bundle under "id" holding the society's name and
        // corpid; a count of 4 is the header plus three posts, the new one first.
        CorpMainActivity home = start(CorpMainActivity.class, new Intent().putExtra("id", b));
        ListView posts = findList(home.findViewById(R.id.corpmain_activity_refresh));
        waitUntil(() -> posts.getAdapter().getCount() == 4);
        assertEquals("nullify雅集", rows(posts, R.id.corpact_item_title).get(0));
        assertEquals("falsetto清唱", rows(posts, R.id.corpact_item_content).get(0));
    }

    @Test
    public void managementMenuShowsOnlyToTheHeadAndManagers() {
        // Each case pairs a user with the expected visibility of the menu: 0 is View.VISIBLE and 8
        // is View.GONE. Data row 3 is 长安汉服社, whose head is 清风 and whose manager is 明月.
        for (String[] c : new String[][]{{QINGFENG, "0"}, {MINGYUE, "0"}, {QINGJIN, "8"}}) {
            loginAs(c[0]);
            MainActivity main = corpTab();
            CorpMainActivity home = openHome(main, allSocieties(main), 3);
            // Visibility is only read once myRole is filled, so the check follows the role lookup
            // instead of the screen's first state.
            waitUntil(() -> !home.myRole.isEmpty());
            assertEquals(Integer.parseInt(c[1]), home.findViewById(R.id.corpmain_menu).getVisibility());
        }
    }

    @Test
    public void searchFindsSocietiesByNameAndRefusesAnEmptyName() throws Exception {
        loginAs(QINGJIN);
        MainActivity main = corpTab();
        menuItem(main.popupMenu, R.id.main_corp_search);
        CorpSearchListActivity search = start(CorpSearchListActivity.class, startedBy(main));
        ListView list = findList(search.findViewById(R.id.corp_searchlist));
        EditText name = search.findViewById(R.id.corpsearch_edit_name);
        // Two spaces count as no name, so the search is refused with a toast.
        name.setText("  ");
        search.findViewById(R.id.corpsearch_btn).performClick();
        assertEquals("请输入社团名称", ShadowToast.getTextOfLatestToast());
        name.setText("汉服社");
        search.findViewById(R.id.corpsearch_btn).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 4);
        pull(search.findViewById(R.id.corp_searchlist), true);   // page 2: nothing more
        advance(500);
        name.setText("江南");
        search.findViewById(R.id.corpsearch_btn).performClick();
        // Header plus the one match for 江南.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("江南汉服社"), rows(list, R.id.txt_corpall_name));
        // Following from the results: the dialog shows on this screen, not on the stopped MainActivity.
        list.getAdapter().getView(1, null, list).findViewById(R.id.txt_corpall_join).performClick();
        android.content.Context c = ShadowDialog.getLatestDialog().getContext();
        while (!(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        assertEquals(search, c);
        confirmDialog();
        waitForToast("关注成功");
        // Row 1 of the search results is 江南汉服社; its home shows the follow just made.
        assertEquals("关注:2", text(openHome(search, list, 1), R.id.corpmain_fanscount));
    }

    @Test
    public void searchPullUpAfterAFailedUnreadableOrUnsentPageStillLoadsTheNextPage() throws Exception {
        loginAs(QINGJIN);
        // Nine more societies named 汉服社0 to 汉服社8 give twelve matches; the first answer shows ten
        // of them (count 11 with the header), and the next page the last two.
        for (int i = 0; i < 9; i++) call("ApiCorporation/AppApplyCorporation", "token", server.tokenOf(QINGJIN), "CorpName", "汉服社" + i);
        CorpSearchListActivity search = Robolectric.buildActivity(CorpSearchListActivity.class).setup().get();
        View ptr = search.findViewById(R.id.corp_searchlist);
        ListView list = findList(ptr);
        EditText name = search.findViewById(R.id.corpsearch_edit_name);
        name.setText("汉服社");
        search.findViewById(R.id.corpsearch_btn).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 11);
        for (String body : new String[]{"", "<html>error</html>"}) {
            // An empty body comes with status 500 and the HTML body with status 200; both must
            // give the same network toast.
            server.answerNext("ApiCorporation/NewAppGetCorporationList", body.isEmpty() ? 500 : 200, body);
            ShadowToast.reset();
            pull(ptr, true);
            waitForToast("网络不佳，请同袍稍后重试");
        }
        // With the name emptied the pull runs with no name. After the name is restored, the pull
        // still loads the second page, reaching 13: the header plus all twelve.
        name.setText("");
        pull(ptr, true);
        name.setText("汉服社");
        pull(ptr, true);
        waitUntil(() -> list.getAdapter().getCount() == 13);
        // a new search clears the shown rows at once, even when its answer fails
        server.answerNext("ApiCorporation/NewAppGetCorporationList", 500, "");
        ShadowToast.reset();
        search.findViewById(R.id.corpsearch_btn).performClick();
        // Read before the failed answer arrives: only the header is left.
        assertEquals(1, list.getCount());
        waitForToast("网络不佳，请同袍稍后重试");
    }

    @Test
    public void applyingMakesANewSocietyWithTheApplicantAsHead() throws Exception {
        loginAs(QINGJIN);
        MainActivity main = corpTab();
        menuItem(main.popupMenu, R.id.main_corp_apply);
        Intent in = startedBy(main);
        assertEquals("apply", in.getStringExtra("type"));
        CorpDataActivity form = start(CorpDataActivity.class, in);
        View submit = form.findViewById(R.id.corpdata_btnSubmit);
        // With nothing filled in, the first check is for the society icon.
        submit.performClick();
        assertEquals("上传社团图标", ShadowToast.getTextOfLatestToast());

        // A real 4x4 PNG is written to the cache so the picked image points at a file that exists.
        File logo = new File(form.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageBean bean = new ImageBean();
        bean.setImagePath(logo.getPath());
        ArrayList<ImageBean> picked = new ArrayList<>();
        picked.add(bean);
        form.findViewById(R.id.corpdata_buttonimg).performClick();
        // The picker is started for a result, and receiveResult hands back the ImageBeans list as
        // if that image had been chosen.
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImageBeans", picked));

        ((EditText) form.findViewById(R.id.corpdata_name)).setText("蜀中汉服社");
        // With a name only, the intro is asked for next; with intro and province, the city.
        submit.performClick();
        assertEquals("请输入社团简介", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.corpdata_jianjie)).setText("巴蜀同袍之家");
        ((EditText) form.findViewById(R.id.cropdata_proviece)).setText("四川");
        submit.performClick();
        assertEquals("请输入社团所在城市", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.cropdata_city)).setText("成都");
        submit.performClick();
        waitForToast("社团申请成功");

        menuItem(main.popupMenu, R.id.main_corp_my);
        CorpMyListActivity mine = start(CorpMyListActivity.class, startedBy(main));
        ListView list = findList(mine.findViewById(R.id.corp_mylist));
        // Header plus the new society, with QINGJIN (青衿) as head and the location shown as
        // province then city, "四川成都".
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("蜀中汉服社"), rows(list, R.id.txt_corpall_name));
        assertEquals(List.of("青衿"), rows(list, R.id.txt_corpall_admin));
        assertEquals(List.of("四川成都"), rows(list, R.id.txt_corpall_location));
        CorpMainActivity home = openHome(mine, list, 1);
        // The applicant is the head of the new society, so the management menu becomes visible.
        waitUntil(() -> home.findViewById(R.id.corpmain_menu).getVisibility() == View.VISIBLE);
    }
}
