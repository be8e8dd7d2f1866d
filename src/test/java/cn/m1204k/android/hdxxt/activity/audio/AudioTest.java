/*
 * Exercises the audio feature end to end against the test server: the class-filtered audio list,
 * recording and upload, and the play screen with its MusicPlayService. Shared helpers read list
 * rows as texts, tap views by their shown text through the view tree, and hold the record button
 * for a real-time interval. The playback tests wire the service binding by hand through
 * Robolectric and give ShadowMediaPlayer media durations. The last one then checks that the
 * service's background thread ends once the screen is destroyed and the service unbound.
 */
package cn.m1204k.android.hdxxt.activity.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.m1204k.android.hdxxt.AppTestBase;
import cn.m1204k.android.hdxxt.R;
import schoolserver.SchoolServer;

public class AudioTest extends AppTestBase {

    /** The texts of every row the list's adapter shows. */
    public static List<String> rows(AdapterView<?> v) {
        List<String> out = new ArrayList<>();
        // Each row is built afresh with getView and a null convertView, so rows that are not on
        // screen are read too. All their texts land in one flat list, so entries need not line up
        // with positions.
        for (int i = 0; i < v.getCount(); i++) out.addAll(texts(v.getAdapter().getView(i, null, v)));
        return out;
    }

    /** Taps the shown text under v (a dropdown header or choice); false when there is none. */
    public static boolean tap(View v, String text) {
        // Only a visible TextView whose whole text equals the target matches. The search goes
        // depth first and stops at the first match, so with repeated texts the earliest in child
        // order wins.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
            // The always-true wait is called only for what waitFor does on its way, after the
            // click.
            waitFor(() -> true);
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** 李强's classes taken away on the server: a pull refresh of his list still ends, and its dropdown offers no class. */
    public static void refreshWithoutClasses(SchoolServer server, Activity list, int dropdown) throws Exception {
        idleHttp();   // a closed dialog is not yet a delivered reply: the list's own reply would end the refresh
        synchronized (server) {
            // The edit is made under the server's lock. The index 2 is fixed, so it depends on the
            // order of the server's teachers array.
            server.db().getJSONArray("teachers").getJSONObject(2).put("classes", new JSONArray());
        }
        View pull = list.findViewById(R.id.refresh_view);
        pullDown(pull);
        waitFor(() -> texts(pull).contains("刷新成功"));
        // With the classes gone, the dropdown's first text no longer begins with a 三年级 class name.
        assertFalse(texts(list.findViewById(dropdown)).get(0).startsWith("三年级"));
    }

    @Test
    public void teacherPicksTheClassAndParentSeesTheirs() throws Exception {
        logIn("13800000002", true);   // 李强: 三年级(2)班, 四年级(1)班, 三年级(1)班
        AudioListActivity a = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        AdapterView<?> lv = a.findViewById(R.id.lv_audio_list);
        View dropdown = a.findViewById(R.id.lqr_audio_list);
        // The dropdown fills only once the class list has arrived.
        waitFor(() -> texts(dropdown).size() > 0);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // the first class's list has loaded
        idleHttp();
        tap(dropdown, texts(dropdown).get(0));   // opens the class dropdown
        // tap returns false when no visible choice has that text, so this asserts the class is
        // offered.
        assertTrue(tap(dropdown, "三年级(1)班"));
        waitFor(() -> rows(lv).contains("朗读《春晓》"));
        assertTrue(rows(lv).contains("英语儿歌"));
        a.findViewById(R.id.iv_title_back).performClick();   // leaves; opened again, the first class shows its own list
        AudioListActivity again = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        idleHttp();
        assertTrue(texts(again.findViewById(R.id.lqr_audio_list)).get(0).startsWith("三年级(2)班"));
        assertEquals(0, ((AdapterView<?>) again.findViewById(R.id.lv_audio_list)).getCount());
        refreshWithoutClasses(server, again, R.id.lqr_audio_list);

        logIn("13900000002", false);   // 李娜, child in 三年级(1)班
        AudioListActivity p = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        AdapterView<?> plv = p.findViewById(R.id.lv_audio_list);
        waitFor(() -> rows(plv).contains("朗读《春晓》"));
        assertTrue(rows(plv).contains("英语儿歌"));
        // A parent gets no class dropdown and sees the list of the child's class.
        assertEquals(View.GONE, p.findViewById(R.id.lqr_audio_list).getVisibility());
    }

    private static void hold(View button, long millis) throws InterruptedException {
        // ACTION_DOWN starts the recording and ACTION_UP ends it. Both events are at point (10,
        // 10) and are dispatched on the test thread.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(millis);   // the recording is timed by a thread ticking in real time
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> true);
    }

    @Test
    public void recordingIsUploadedAndComesBackInTheList() throws Exception {
        logIn("13800000001", true);   // 王丽, 三年级(1)班
        AudioListActivity a = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        AdapterView<?> lv = a.findViewById(R.id.lv_audio_list);
        waitFor(() -> rows(lv).contains("英语儿歌"));
        a.findViewById(R.id.iv_title_send).performClick();
        // The upload screen is built from the intent the list started, which carries the class the
        // upload is stored under, c301 as checked below.
        AudioUpdateActivity u = Robolectric.buildActivity(AudioUpdateActivity.class, waitForStarted(a, AudioUpdateActivity.class)).setup().get();
        // Holding for 1500 ms comes back from the server as an audiolength of 1.
        hold(u.findViewById(R.id.btn_audio_update_lu), 1500);
        ((TextView) u.findViewById(R.id.et_audio_update)).setText("我的朗读");
        u.findViewById(R.id.tv_title_send).performClick();
        waitForToast("上传成功");
        assertTrue(u.isFinishing());
        synchronized (server) {
            // The newest media entry is the last element of the server's media array.
            JSONObject m = server.db().getJSONArray("media").getJSONObject(server.db().getJSONArray("media").length() - 1);
            assertEquals("我的朗读", m.getString("medianame"));
            assertEquals("c301", m.getString("classid"));
            assertEquals(1, m.getInt("audiolength"));
            // The uploaded file starts with a RIFF container header, as WAV files do.
            assertEquals("RIFF", new String(server.file(m.getString("file")), 0, 4, "US-ASCII"));
        }
        // A pull refresh reloads the list from the server, which now includes the upload.
        pullDown(a.findViewById(R.id.refresh_view));
        waitFor(() -> rows(lv).contains("我的朗读"));
    }

    @Test
    public void tooShortRecordingIsRefused() throws Exception {
        logIn("13800000001", true);
        AudioUpdateActivity u = Robolectric.buildActivity(AudioUpdateActivity.class, new Intent().putExtra("classid", "c301")).setup().get();
        // A 0 ms hold gives a recording too short to send, so the send is refused with a prompt.
        hold(u.findViewById(R.id.btn_audio_update_lu), 0);
        ((TextView) u.findViewById(R.id.et_audio_update)).setText("太短了");
        u.findViewById(R.id.tv_title_send).performClick();
        waitForToast("请先录音");
        synchronized (server) {
            // The media array still has 3 entries, so nothing was stored.
            assertEquals(3, server.db().getJSONArray("media").length());
        }

        // a touch the system cancels ends the recording as a release does
        Button record = u.findViewById(R.id.btn_audio_update_lu);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // After the cancel the recording dialog is hidden and the button is back to its idle
        // label.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("按下录音", record.getText().toString());

        // a recorder that cannot start, on a screen's first press: the release is no crash
        new File(Environment.getExternalStorageDirectory(), "test.mp3").mkdirs();   // no file can be written there
        AudioUpdateActivity v = Robolectric.buildActivity(AudioUpdateActivity.class, new Intent().putExtra("classid", "c301")).setup().get();
        hold(v.findViewById(R.id.btn_audio_update_lu), 0);
        assertEquals("按下录音", ((Button) v.findViewById(R.id.btn_audio_update_lu)).getText().toString());
    }

    @Test
    public void theControlsWaitForThePlayerAndTheOnlyItemSkippedToPlays() {
        AudioListModel only = new AudioListModel();
        only.setAudiofile("http://127.0.0.1/only.mp3");
        only.setSendid("1002");
        only.prizeuserid = new ArrayList<>();
        only.prizeusername = new ArrayList<>();
        Intent play = new Intent().putExtra("list", new ArrayList<>(Arrays.asList(only))).putExtra("index", 0);
        ComponentName service = new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayService.class);
        // Robolectric then makes bindService fail for the service. The play screen therefore runs
        // with no service, and its buttons and seek bar are used without one.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(service);
        AudioPlayActivity p = Robolectric.buildActivity(AudioPlayActivity.class, play).setup().get();
        for (int id : new int[]{R.id.iv_audio_play, R.id.iv_audio_next, R.id.iv_audio_prev}) p.findViewById(id).performClick();
        SeekBar sb = p.findViewById(R.id.sb_audio_progress);
        shadowOf(sb).getOnSeekBarChangeListener().onStartTrackingTouch(sb);
        shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);

        // MediaInfo gives a 3000 ms duration and no preparation delay for this address, so the
        // shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(only.getAudiofile()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ServiceController<MusicPlayService> sc = Robolectric.buildService(MusicPlayService.class, play).create();
        sc.get().onBind(play);
        // With one item in the list, next lands on that same item, which then plays.
        sc.get().next();
        assertTrue(sc.get().getPlayingState());
        sc.destroy();
    }

    @Test
    public void playSeekSkipLikeAndDeleteOnesOwn() throws Exception {
        logIn("13800000001", true);   // 王丽: 英语儿歌 is hers, 朗读《春晓》 张伟's
        AudioListActivity a = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        AdapterView<?> lv = a.findViewById(R.id.lv_audio_list);
        waitFor(() -> rows(lv).contains("英语儿歌"));
        for (int i = 0; i < lv.getCount(); i++) {
            String url = ((AudioListModel) lv.getItemAtPosition(i)).getAudiofile();
            // Each listed file gets a 3000 ms duration, which the play screen shows as 00:03.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        // As on a device: a call the player's state does not allow throws IllegalStateException.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        lv.performItemClick(null, 0, 0);
        Intent play = waitForStarted(a, AudioPlayActivity.class);
        // The system's part: bind MusicPlayService with the intent the screen binds with.
        Intent bind = new Intent(a, MusicPlayService.class).putExtras(play);
        ServiceController<MusicPlayService> sc = Robolectric.buildService(MusicPlayService.class, bind).create();
        // The service's binder is handed to the shadow application for this intent, so the
        // screen's bindService gets the service already created here.
        shadowOf(a.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(a, MusicPlayService.class), sc.get().onBind(bind));
        ActivityController<AudioPlayActivity> pc = Robolectric.buildActivity(AudioPlayActivity.class, play).setup();
        AudioPlayActivity p = pc.get();
        MusicPlayService s = sc.get();
        TextView title = p.findViewById(R.id.tv_audio_play_title), length = p.findViewById(R.id.tv_audio_length);
        assertEquals("英语儿歌", title.getText().toString());

        p.findViewById(R.id.iv_audio_play).performClick();
        // Playback starts asynchronously, and the length label reads 00:03 once the 3000 ms
        // duration is known.
        waitFor(() -> s.getPlayingState() && "00:03".equals(length.getText().toString()));
        SeekBar sb = p.findViewById(R.id.sb_audio_progress);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(sb).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(sb);
        sb.setProgress(2000);
        seek.onStopTrackingTouch(sb);
        // A bar position of 2000 must reach the service as a progress of 2000 and show as 00:02.
        waitFor(() -> s.progress == 2000 && ((TextView) p.findViewById(R.id.tv_audio_time)).getText().toString().equals("00:02"));
        p.findViewById(R.id.iv_audio_play).performClick();   // pause
        waitFor(() -> !s.getPlayingState());

        p.findViewById(R.id.iv_audio_next).performClick();
        assertEquals("朗读《春晓》", title.getText().toString());
        assertEquals(View.GONE, p.findViewById(R.id.iv_audio_dele).getVisibility());   // 张伟's
        p.findViewById(R.id.iv_audio_prev).performClick();
        assertEquals("英语儿歌", title.getText().toString());

        p.findViewById(R.id.iv_audio_zan).performClick();
        waitForToast("点赞成功");
        p.findViewById(R.id.iv_audio_zans).performClick();
        waitFor(() -> true);
        View likers = ((DialogFragment) p.getSupportFragmentManager().findFragmentByTag("bottom_dialog")).getView();
        // The likers sheet shows a count header and the one liker, the logged-in teacher herself.
        assertEquals(Arrays.asList("赞(1)", "王丽"), texts(likers));

        p.findViewById(R.id.iv_audio_dele).performClick();   // while it plays
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("声音删除成功");
        // A confirmed delete closes the play screen.
        assertTrue(p.isFinishing());
        pc.destroy();
        // the system drops the progress receiver the destroyed screen leaves registered
        for (BroadcastReceiver r : shadowOf(a.getApplication()).getReceiversForIntent(new Intent("com.android.hdxxt.progress"))) {
            a.getApplication().unregisterReceiver(r);
        }
        sc.unbind().destroy();   // the last client left: the system ends the service, and its progress loop ends
        // Waits until no live thread's stack trace mentions MusicPlayService, that is until the
        // service's loop thread has returned.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(t -> Arrays.toString(t).contains("MusicPlayService")));
        synchronized (server) {
            // The server's media no longer contains md2, the entry just deleted.
            assertFalse(server.db().getJSONArray("media").toString().contains("\"md2\""));
        }
    }
}
