/*
 * Logs in as a teacher, opens the third tab and checks that both its activity list and its poster
 * carousel are filled from the test server. Tapping a poster or a list row must start
 * MainWebActivity with a name and a URL. The row's URL carries the user type and id, while the
 * poster's URL does not.
 */
package cn.m1204k.android.hdxxt.activity.fragment.third;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import cn.m1204k.android.hdxxt.AppTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivity;
import cn.m1204k.android.hdxxt.activity.fragment.MainWebActivity;

import static cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivityTest.main;

public class ThirdFragmentTest extends AppTestBase {

    @Test
    public void posterAndOpenActivitiesComeFromTheServerAndOpenWithTheUser() {
        MainFragmentActivity a = main("13800000001", true);
        a.findViewById(R.id.rl_main_three).performClick();
        // The list may not exist until the tab's page is built, so the test waits for it before
        // holding a reference.
        waitFor(() -> a.findViewById(R.id.lv_third) != null);
        ListView lv = a.findViewById(R.id.lv_third);
        ViewGroup poster = a.findViewById(R.id.cb_third_head);
        // Two activity rows and exactly one poster page are expected, and isShown keeps the check
        // from passing on a hidden carousel.
        waitFor(() -> lv.getCount() == 2 && poster.isShown() && ((ViewPager) poster.getChildAt(0)).getAdapter().getCount() == 1);
        assertEquals("[每天阅读二十分钟，坚持打卡赢好礼。, 上传书法作品，参与校园评选。]", texts(lv).toString());

        ((ViewGroup) poster.getChildAt(0)).getChildAt(0).performClick();
        Intent web = waitForStarted(a, MainWebActivity.class);
        assertEquals("亲子阅读月", web.getStringExtra("name"));
        assertEquals(server.url() + "/pages/poster1.html", web.getStringExtra("url"));

        // Position 1 is the second activity, whose URL gains usertype=1 and userid=1001 for this
        // teacher login.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        web = waitForStarted(a, MainWebActivity.class);
        assertEquals("上传书法作品，参与校园评选。", web.getStringExtra("name"));
        assertEquals(server.url() + "/pages/act2.html?usertype=1&userid=1001", web.getStringExtra("url"));
    }
}
