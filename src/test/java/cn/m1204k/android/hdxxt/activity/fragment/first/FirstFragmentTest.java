/*
 * Tests the first tab: its banner comes from the server and opens a web page, and its two grids
 * hold different screens for a teacher and a parent. tapAll taps each grid cell, checks that the
 * started intent resolves to a declared activity, and records "label>ShortClassName" followed by
 * any int "type" extra. For example, "作业>MsgWorkActivity2" means MsgWorkActivity with type 2. One
 * more test destroys the screen while banner requests are still waiting, then stops the server,
 * and the requests must end without error.
 */
package cn.m1204k.android.hdxxt.activity.fragment.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.m1204k.android.hdxxt.AppTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivity;
import cn.m1204k.android.hdxxt.activity.fragment.MainWebActivity;

import static cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivityTest.logout;
import static cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivityTest.main;

public class FirstFragmentTest extends AppTestBase {

    /** Taps every cell of a grid: "label>Screen[type]" for each screen it opens. */
    private static List<String> tapAll(MainFragmentActivity a, int grid) {
        GridView gv = a.findViewById(grid);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < gv.getCount(); i++) {
            // Passing the cell's own view lets the grid's click listener read the tapped child.
            gv.performItemClick(gv.getChildAt(i), i, i);
            Intent it = shadowOf(a).getNextStartedActivity();
            // A null resolve means the grid starts an activity the manifest does not declare.
            assertNotNull("declared: " + it, a.getPackageManager().resolveActivity(it, 0));
            // The label is the cell's first text, and the class name is cut after its last dot.
            out.add(texts(gv.getChildAt(i)).get(0) + ">" + it.getComponent().getShortClassName().replaceAll(".*\\.", "")
                    + (it.hasExtra("type") ? it.getIntExtra("type", 0) : ""));
        }
        return out;
    }

    @Test
    public void bannerRequestsThatFailAfterTheScreenIsGoneEndQuietly() {
        logIn("13800000001", true);
        synchronized (server) { // the requests wait for the server, which then stops without answering
            // Clicking the third tab while the lock is held starts more requests, which also stay
            // blocked.
            ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            c.get().findViewById(R.id.rl_main_three).performClick();
            c.pause().stop().destroy();
            // The server stops before the lock is released, so the waiting requests fail only
            // after the activity is destroyed.
            server.stop();
        }
        // Lets the failed requests finish. The test passes if nothing throws.
        idleHttp();
    }

    @Test
    public void bannerFromServerOpensItsLinkAndGridsDifferByRole() {
        MainFragmentActivity t = main("13800000001", true);
        ViewGroup banner = t.findViewById(R.id.cb_first_head);
        // The banner's first child is a ViewPager, which holds three pages once the server's
        // banner list arrives.
        waitFor(() -> banner.isShown() && ((ViewPager) banner.getChildAt(0)).getAdapter().getCount() == 3);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent web = waitForStarted(t, MainWebActivity.class);
        assertEquals("欢迎使用和校园", web.getStringExtra("name"));
        assertEquals(server.url() + "/pages/banner1.html", web.getStringExtra("url"));
        MainWebActivity page = Robolectric.buildActivity(MainWebActivity.class, web).setup().get();
        assertEquals("欢迎使用和校园", texts(page.findViewById(R.id.new_tv_web_title)).get(0));

        // A teacher's message grid opens MsgFragmentActivity for 短信.
        assertEquals("[通讯录>BookPhoneActivity, 短信>MsgFragmentActivity, 作业>MsgWorkActivity2, 评语>MsgWorkActivity3]",
                tapAll(t, R.id.mgv_one_message).toString());
        assertEquals("[班级通讯录>ClassListActivity, 信息群发>MassActivity, 相册>PhotoAlbumActivity, 语音>AudioListActivity]",
                tapAll(t, R.id.mgv_one_list).toString());

        // Logs out and back in as a parent on the same phone, so both grids are rebuilt for that
        // role.
        logout(t);
        MainFragmentActivity p = main("13900000002", false);
        // A parent's 短信 opens MsgWorkActivity with type 1 instead, and the list grid has 成绩 but no
        // class book or mass send.
        assertEquals("[通讯录>BookPhoneActivity, 短信>MsgWorkActivity1, 作业>MsgWorkActivity2, 评语>MsgWorkActivity3]",
                tapAll(p, R.id.mgv_one_message).toString());
        assertEquals("[成绩>MsgScoreActivity4, 相册>PhotoAlbumActivity, 语音>AudioListActivity]",
                tapAll(p, R.id.mgv_one_list).toString());
    }
}
