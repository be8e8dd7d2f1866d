/*
 * Checks the class video grid for a parent and for a teacher. A parent's grid, opened after the
 * audio list of the same class, shows the class video and none of the audio titles. A teacher
 * picks a class from the lqr_video_list dropdown and taps a video's thumbnail, which starts
 * VideoInfoActivity with that item's model. After leaving and reopening, the first class is
 * selected again with an empty grid, and refreshWithoutClasses then covers a refresh when no
 * classes come back.
 */
package cn.m1204k.android.hdxxt.activity.video;

import static cn.m1204k.android.hdxxt.activity.audio.AudioTest.refreshWithoutClasses;
import static cn.m1204k.android.hdxxt.activity.audio.AudioTest.rows;
import static cn.m1204k.android.hdxxt.activity.audio.AudioTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.m1204k.android.hdxxt.AppTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.audio.AudioListActivity;
import cn.m1204k.android.hdxxt.activity.audio.AudioListModel;

public class VideoListActivityTest extends AppTestBase {

    @Test
    public void classVideosAfterTheAudioListAndATapOpensTheVideo() throws Exception {
        logIn("13900000002", false);   // parent, 三年级(1)班: opens 语音 first, then tab 2's 视频
        // The audio list must finish loading before the video grid opens. The grid must then hold
        // the class video but not the audio title.
        AdapterView<?> audio = Robolectric.buildActivity(AudioListActivity.class).setup().get().findViewById(R.id.lv_audio_list);
        waitFor(() -> rows(audio).contains("朗读《春晓》"));
        AdapterView<?> grid = Robolectric.buildActivity(VideoListActivity.class).setup().get().findViewById(R.id.gv_video_list);
        waitFor(() -> rows(grid).contains("运动会开幕式"));
        assertFalse(rows(grid).contains("朗读《春晓》"));

        logIn("13800000002", true);   // 李强 picks 三年级(1)班 and taps its video
        VideoListActivity v = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        AdapterView<?> tgrid = v.findViewById(R.id.gv_video_list);
        View dropdown = v.findViewById(R.id.lqr_video_list);
        waitFor(() -> texts(dropdown).size() > 0);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // the first class's list has loaded
        // The outstanding requests are drained so that no reply for the first class arrives after
        // the switch below.
        idleHttp();
        // The dropdown is opened by tapping its current label, and the class is then picked from
        // it.
        tap(dropdown, texts(dropdown).get(0));
        tap(dropdown, "三年级(1)班");
        waitFor(() -> rows(tgrid).contains("运动会开幕式"));
        // The click goes to the thumbnail view of the first item, built through the adapter, not
        // to the grid row itself.
        tgrid.getAdapter().getView(0, null, tgrid).findViewById(R.id.iv_video_item).performClick();
        Intent info = waitForStarted(v, VideoInfoActivity.class);
        // The started intent carries the tapped item as an AudioListModel, here with id md3.
        assertEquals("md3", ((AudioListModel) info.getSerializableExtra("model")).getId());
        Robolectric.buildActivity(VideoInfoActivity.class, info).setup();
        v.findViewById(R.id.iv_title_back).performClick();   // leaves; opened again, the first class shows its own list
        VideoListActivity again = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        idleHttp();
        assertTrue(texts(again.findViewById(R.id.lqr_video_list)).get(0).startsWith("三年级(2)班"));
        assertEquals(0, ((AdapterView<?>) again.findViewById(R.id.gv_video_list)).getCount());
        refreshWithoutClasses(server, again, R.id.lqr_video_list);
    }
}
