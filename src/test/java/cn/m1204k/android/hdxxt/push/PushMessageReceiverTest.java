/*
 * Tests push handling end to end. push broadcasts a text with the push library's message action,
 * notifications collects what NotificationManager shows keyed by body text, and opens reads the
 * intent each notification would launch. One test sends one push of each type from 20 to 30 and
 * checks every title and target screen, including the search screen's starting tab, and that type
 * 30 reaches the conversations and the system messages. The others check that a teacher's search
 * screen opens on the pushed tab with the sound off, that binding copies the push ids into the
 * app's preferences and sets three tags, and that the next login replaces those tags.
 */
package cn.m1204k.android.hdxxt.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.ActListActivity;
import cn.m1204k.android.hdxxt.activity.chat.RecentActivity;
import cn.m1204k.android.hdxxt.activity.chat.SystemMessageActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceAlbumActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceDongtaiActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceHuodongActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceSoundActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceVideoActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuSearchInfoActivity;
import cn.m1204k.android.hdxxt.activity.teach.TeachSearchInfoActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.util.SharePreferenceUtil;

public class PushMessageReceiverTest extends HomeTestBase {

    /**
     * TITLES and SCREENS are indexed by push type minus 20, so type 20 is the first entry and type
     * 30 the eleventh.
     */
    private static final String[] TITLES = {"系统活动", "短信", "作业", "评语", "成绩", "班级相册", "班级活动", "班级动态", "声音", "视频", "系统消息"};
    private static final Class<?>[] SCREENS = {ActListActivity.class, StuSearchInfoActivity.class, StuSearchInfoActivity.class,
            StuSearchInfoActivity.class, StuSearchInfoActivity.class, SpaceAlbumActivity.class, SpaceHuodongActivity.class,
            SpaceDongtaiActivity.class, SpaceSoundActivity.class, SpaceVideoActivity.class, RecentActivity.class};

    /** The device's message sound (the default notification sound), which a push plays while the sound is on. */
    public static void sound() {
        // ShadowMediaPlayer only accepts data sources it has media info for, so the default
        // notification URI is registered before a push plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo());
    }

    /** Delivers a push text to the app as the push service does. */
    public static void push(String message) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, message));
        waitFor(() -> true);
        Thread.sleep(2); // a notification's id is the time it is shown at
    }

    /** The notifications shown, by their text. */
    public static Map<String, Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications with the same text fall into one entry, the later one winning, so each
        // push in a test needs distinct text.
        Map<String, Notification> out = new HashMap<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            out.put(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), n);
        }
        return out;
    }

    public static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static Set<String> tags() {
        // The push client's private tags field is read by reflection and copied, so later changes
        // to the field do not alter the returned set.
        return new HashSet<>(ReflectionHelpers.<Set<String>>getField(Frontia.getPush(), "tags"));
    }

    @Test
    public void eachKindShowsItsNotificationAndOpensItsScreen() throws Exception {
        sound();
        logInB("13900000001", false);
        // Each push is stamped t0 plus t minutes, so the type-30 message carries t0 plus 30
        // minutes, which the system-message row shows to the minute.
        long t0 = 1700000000000L;
        for (int t = 20; t <= 30; t++) {
            push("{msgtype:0,type:\"" + t + "\",msg:\"通知" + t + "\",time:" + (t0 + t * 60000L) + "}");
        }
        Map<String, Notification> shown = notifications();
        // Eleven distinct entries show that no notification replaced another.
        assertEquals(11, shown.size());
        Activity recent = null;
        for (int t = 20; t <= 30; t++) {
            Notification n = shown.get("通知" + t);
            assertEquals(TITLES[t - 20], n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            Intent i = opens(n);
            assertEquals(SCREENS[t - 20].getName(), i.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(SCREENS[t - 20].asSubclass(Activity.class), i).setup().get();
            // Types 21 to 24 open the search screen on tab type minus 21, so type 21 opens tab 0
            // and type 24 opens tab 3.
            if (t >= 21 && t <= 24) {
                assertEquals(t - 21, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
            }
            // After the loop this holds the screen for type 30, the conversations screen.
            recent = screen;
        }
        // the system message: the conversations' first row, and kept in the system messages
        ListView rows = recent.findViewById(R.id.recont_list_listview);
        assertEquals("系统消息 | 通知30", firstRow(rows));
        shadowOf(rows).performItemClick(0);
        Activity sys = Robolectric.buildActivity(SystemMessageActivity.class, waitForStarted(recent, SystemMessageActivity.class)).setup().get();
        // The expected row's time uses the same pattern, formatted in the default time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t0 + 30 * 60000L));
        assertEquals(Arrays.asList(time + " | 通知30"), rows(sys.findViewById(R.id.msg_listView)));
    }

    @Test
    public void teachersSearchOpensOnThePushedTabWithTheSoundOff() throws Exception {
        logInB("13800000001", true);
        // With the message sound off, sound() is not called here, and the notification must still
        // be shown.
        XxtApplication.getInstance().getmSpUtil().setMsgSound(false);
        push("{msgtype:0,type:\"22\",msg:\"新作业\",time:1700000000000}");
        Intent i = opens(notifications().get("新作业"));
        TeachSearchInfoActivity a = Robolectric.buildActivity(TeachSearchInfoActivity.class, i).setup().get();
        // Type 22 opens tab 1 on the teacher's search screen, the same offset as on the parent's
        // screen.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void bindStoresThePushIdsAndTheUsersTagsAreSet() {
        logInB("13900000001", false);
        SharePreferenceUtil sp = XxtApplication.getInstance().getmSpUtil();
        SharedPreferences frontia = RuntimeEnvironment.getApplication().getSharedPreferences("frontia_push", Context.MODE_PRIVATE);
        // Binding finishes asynchronously. The ids stored in the app's preferences must then equal
        // those the push library keeps in frontia_push.
        waitFor(() -> !sp.getBaiduUserId().isEmpty());
        assertEquals(frontia.getString("user_id", null), sp.getBaiduUserId());
        assertEquals(frontia.getString("channel_id", null), sp.getChannelId());
        waitFor(() -> tags().size() == 3);
        // The three tags are built from the user type and id, the class id, and the user type
        // alone.
        assertEquals(new HashSet<>(Arrays.asList("userid_0_2001", "classid_c301", "usertype_0")), tags());
    }

    @Test
    public void theNextUserOnThePhoneReplacesTheTags() {
        logInB("13900000001", false);
        waitFor(() -> tags().size() == 3);
        // as HDHomeAct does after the settings' logout
        XxtApplication.getInstance().getmSpUtil().setLogin(false);
        // The push client is stopped before the next login, so that user's bind sets a fresh tag
        // set. All three of the previous user's tags must be gone.
        Frontia.getPush().stop();
        logInB("13800000002", true);
        waitFor(() -> tags().contains("userid_1_1002"));
        assertEquals(new HashSet<>(Arrays.asList("userid_1_1002", "classid_c302", "usertype_1")), tags());
    }
}
