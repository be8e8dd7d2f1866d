/*
 * Checks that each tile on the student and teacher home screens starts the screen it should, with
 * a parent account logged in first. Each home screen goes through Robolectric's full setup.
 * assertTilesOpen then clicks its tiles in order and pairs each view id with the activity class at
 * the same index.
 */
package cn.m1204k.android.hdxxt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.m1204k.android.hdxxt.AppTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.chat.RecentActivity;
import cn.m1204k.android.hdxxt.activity.seting.GuanYuActivity;
import cn.m1204k.android.hdxxt.activity.seting.SetingActivity;
import cn.m1204k.android.hdxxt.activity.space.ClassSpaceListActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceAlbumActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceSoundActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceVideoActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuHomeActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuSearchInfoActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuSelectGroupActivity;
import cn.m1204k.android.hdxxt.activity.teach.TeachClassListActivity;
import cn.m1204k.android.hdxxt.activity.teach.TeachHomeActivity;
import cn.m1204k.android.hdxxt.activity.teach.TeachListActivity;
import cn.m1204k.android.hdxxt.activity.teach.TeachSearchInfoActivity;

/** StuHomeActivity and TeachHomeActivity, started as their code expects: after a login, with no extras. */
public class OlderHomeScreensTest extends AppTestBase {

    /**
     * Only tiles.length drives the loop, so screens must have at least as many entries in matching
     * order, or the lookup throws ArrayIndexOutOfBoundsException. getNextStartedActivity removes
     * the intent it returns, so each click is checked against its own start and not against an
     * earlier one.
     */
    private static void assertTilesOpen(Activity home, int[] tiles, Class<?>[] screens) {
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void eachTileOpensItsScreen() {
        // The false flag logs in a non-teacher account, and the teacher home below is built under
        // this same login.
        logInB("13900000001", false);
        StuHomeActivity stu = Robolectric.buildActivity(StuHomeActivity.class).setup().get();
        assertTilesOpen(stu, new int[]{R.id.jstxl_btn, R.id.xxcx_bt, R.id.stu_home_huodong_layout, R.id.stu_home_bjkj_layout,
                        R.id.stu_home_xiangce_layout, R.id.stu_home_sound_layout, R.id.stu_home_video_layout,
                        R.id.stu_home_xiaoxi_layout, R.id.guanyu_layout, R.id.title_right_button},
                new Class<?>[]{TeachListActivity.class, StuSearchInfoActivity.class, ActListActivity.class, ClassSpaceListActivity.class,
                        SpaceAlbumActivity.class, SpaceSoundActivity.class, SpaceVideoActivity.class, RecentActivity.class,
                        GuanYuActivity.class, SetingActivity.class});

        // The teacher home reuses the student's album, sound and video tile ids and has eleven
        // tiles against the student's ten. It has no about tile.
        TeachHomeActivity teach = Robolectric.buildActivity(TeachHomeActivity.class).setup().get();
        assertTilesOpen(teach, new int[]{R.id.teach_home_teachlist_btn, R.id.home_xxcx_bt, R.id.teach_home_jxgt_layout,
                        R.id.teach_home_xxqf_layout, R.id.teach_home_huodong_layout, R.id.teach_home_bjkj_layout,
                        R.id.stu_home_xiangce_layout, R.id.stu_home_sound_layout, R.id.stu_home_video_layout,
                        R.id.teach_home_xiaoxi_layout, R.id.title_right_button},
                new Class<?>[]{TeachListActivity.class, TeachSearchInfoActivity.class, TeachClassListActivity.class,
                        StuSelectGroupActivity.class, ActListActivity.class, ClassSpaceListActivity.class, SpaceAlbumActivity.class,
                        SpaceSoundActivity.class, SpaceVideoActivity.class, RecentActivity.class, SetingActivity.class});
    }
}
