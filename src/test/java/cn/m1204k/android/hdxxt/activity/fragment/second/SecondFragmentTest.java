/*
 * Logs in as a parent, moves the main pager to its second tab, taps the video entry and waits
 * until the started video list shows a title seeded on the test server.
 */
package cn.m1204k.android.hdxxt.activity.fragment.second;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.m1204k.android.hdxxt.AppTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivity;
import cn.m1204k.android.hdxxt.activity.video.VideoListActivity;

import static cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivityTest.main;

public class SecondFragmentTest extends AppTestBase {

    @Test
    public void videoTabOpensTheClassVideoList() {
        MainFragmentActivity a = main("13900000002", false);
        a.findViewById(R.id.rl_main_two).performClick();
        // Tapping the second tab must move the pager to index 1, because pages count from zero.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_main)).getCurrentItem());
        a.findViewById(R.id.new_ll_second_video).performClick();
        // The intent captured from the main screen is used to build the list, so it starts with
        // whatever extras the tap put in.
        VideoListActivity v = Robolectric.buildActivity(VideoListActivity.class, waitForStarted(a, VideoListActivity.class)).setup().get();
        waitFor(() -> texts(v.getWindow().getDecorView()).contains("运动会开幕式"));
    }
}
