/*
 * Start command of the project (not a test; its name does not end in Test): starts the stand-in for
 * the app's HTTP backend (StubServer), launches MainActivity under Robolectric against it, waits
 * for the home list to arrive and prints what the first screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs.server;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.hanfuqing.MainActivity;
import com.ds.hanfuqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        StubServer server = StubServer.shared();   // first, so StaticData.urlPre points at it
        System.out.println("Stand-in backend: " + server.baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        List<String> rows = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 10_000; rows.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            rows = homeRows(activity);
            if (rows.isEmpty()) Thread.sleep(100);
        }

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.txt_title)).getText());
        ViewGroup tabs = activity.findViewById(R.id.btm_rd_group);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (tabs.getChildAt(i) instanceof TextView) b.append(i > 0 ? " | " : "").append(((TextView) tabs.getChildAt(i)).getText());
        System.out.println("Tabs: " + b);
        System.out.println("Home list (" + rows.size() + " rows):");
        for (String row : rows) System.out.println("  " + row);
    }

    /** "title — nick name" of each row of the list on the Mainfragment's first page (topicType "1"). */
    private static List<String> homeRows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        View page = firstPage(activity.getSupportFragmentManager());
        ListView list = page == null ? null : findList(page);
        if (list == null) list = findList(activity.findViewById(R.id.main_fragment_container));
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = row.findViewById(R.id.item_txt_title), nick = row.findViewById(R.id.item_txt_NickName);
            if (title != null) rows.add(title.getText() + " — " + (nick == null ? "" : nick.getText()));
        }
        return rows;
    }

    private static View firstPage(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f.getArguments() != null && "1".equals(f.getArguments().getString("topicType")) && f.getView() != null) return f.getView();
            View v = f.getHost() == null ? null : firstPage(f.getChildFragmentManager());
            if (v != null) return v;
        }
        return null;
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
