/*
 * Checks the home screen for teachers and parents. It covers the user line, the texts of the two
 * tile pages, and which screen, with which extras, each tile opens. It also covers the sign-in
 * page a login can ask for, the update offer, the return to login when the account is bound on
 * another phone, and the second page with push off. tap collects one intent per TILES id of a
 * page, and assertOpens compares them in order with the expected classes.
 */
package cn.m1204k.android.hdxxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.baidu.frontia.Frontia;

import cn.m1204k.android.hdxxt.AppTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.chat.RecentActivity;
import cn.m1204k.android.hdxxt.activity.space.ClassSpaceListActivity;
import cn.m1204k.android.hdxxt.activity.space.SelectTeachVideoClassActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceAlbumActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceSoundActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceVideoActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuSearchInfoActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuSelectGroupActivity;
import cn.m1204k.android.hdxxt.activity.teach.TeachClassListActivity;
import cn.m1204k.android.hdxxt.activity.teach.TeachJXGTAct;
import cn.m1204k.android.hdxxt.activity.teach.TeachSearchInfoActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;

public class HDHomeActTest extends AppTestBase {

    /** Taps each tile of a page: the screen each one opens (null where a tile is hidden). */
    private static List<Intent> tap(HDHomeAct home, int pos) {
        List<Intent> out = new ArrayList<>();
        for (int id : TILES) {
            // A hidden tile is not tapped; null keeps its slot, so later tiles stay at their
            // index. For example, on a parent's second page slots 6 to 9 are null.
            out.add(page(home, pos).findViewById(id).getVisibility() == View.VISIBLE ? tile(home, pos, id) : null);
        }
        return out;
    }

    private static void assertOpens(List<Intent> started, Class<?>... targets) {
        // Only the first targets.length slots are checked. The message numbers tiles from 1, and
        // null on both sides means the tile is hidden.
        for (int i = 0; i < targets.length; i++) {
            Intent it = started.get(i);
            assertEquals("tile " + (i + 1), targets[i] == null ? null : targets[i].getName(),
                    it == null ? null : it.getComponent().getClassName());
        }
    }

    @Test
    public void teacherSeesUserAndTilesThatOpenTheirScreens() {
        HDHomeAct home = logInB("13800000001", true);
        assertTrue(Frontia.getPush().isPushWorking());
        assertEquals("王丽\n和谐实验学校", ((TextView) home.findViewById(R.id.home_tv_userdata)).getText().toString());
        ImageView avatar = home.findViewById(R.id.home_cImgView);
        // The avatar arrives after a later request, so the test waits for a drawable instead of
        // reading it at once.
        waitFor(() -> avatar.getDrawable() != null);

        assertEquals(Arrays.asList("学校通讯录", "信息查询", "家校沟通", "消息", "平安校园", "信息群发", "班级视频", "班级相册", "班级声音"),
                texts(page(home, 0)));
        List<Intent> first = tap(home, 0);
        assertOpens(first, ContactAct.class, TeachSearchInfoActivity.class, TeachJXGTAct.class, RecentActivity.class,
                TeachClassListActivity.class, StuSelectGroupActivity.class, SelectTeachVideoClassActivity.class,
                SpaceAlbumActivity.class, SpaceSoundActivity.class);
        // The seventh tile, at index 6, is expected to carry type 5 for the class video screen.
        assertEquals(5, first.get(6).getIntExtra("type", 0));

        assertEquals(Arrays.asList("班级动态", "校园活动", "资源超市", "艺术进校园", "成长帮手", "E学100", "优惠公告"), texts(page(home, 1)));
        List<Intent> second = tap(home, 1);
        // On a teacher's second page seven tiles show and the last two slots are null. The two web
        // tiles get URLs carrying the user id and usertype=1, and the two HTML tiles differ only
        // by WorkType, 2 and then 1.
        assertOpens(second, ClassSpaceListActivity.class, ActListActivity.class, ResSupermarketAct.class, ActWebView.class,
                ShowHtmlActivity.class, ShowHtmlActivity.class, ActWebView.class, null, null);
        assertEquals(server.url() + "/hdxxt/acti.do?userid=1001&usertype=1", second.get(3).getStringExtra("url"));
        assertEquals(2, second.get(4).getIntExtra("WorkType", 0));
        assertEquals(1, second.get(5).getIntExtra("WorkType", 0));
        assertEquals(server.url() + "/hdxxt/mainlist.do?userid=1001&usertype=1", second.get(6).getStringExtra("url"));
    }

    @Test
    public void parentTilesDiffer() {
        HDHomeAct home = logInB("13900000001", false);
        assertEquals(Arrays.asList("学校通讯录", "信息查询", "校园活动", "消息", "平安校园", "资源超市", "班级视频", "班级相册", "班级声音"),
                texts(page(home, 0)));
        List<Intent> first = tap(home, 0);
        assertOpens(first, ContactAct.class, StuSearchInfoActivity.class, ActListActivity.class, RecentActivity.class,
                SafetyDetailAct.class, ResSupermarketAct.class, SpaceVideoActivity.class, SpaceAlbumActivity.class,
                SpaceSoundActivity.class);
        // The parent's fifth tile passes the user id as a string, not as an int.
        assertEquals("2001", first.get(4).getStringExtra("userid"));
        assertEquals("张伟", first.get(4).getStringExtra("username"));

        assertEquals(Arrays.asList("班级动态", "艺术进校园", "成长帮手", "E学100", "优惠公告"), texts(page(home, 1)));
        List<Intent> second = tap(home, 1);
        assertOpens(second, ClassSpaceListActivity.class, ActWebView.class, ShowHtmlActivity.class, ShowHtmlActivity.class,
                ActWebView.class, null, null, null, null);
        // A parent's URLs carry usertype=0 and the parent's user id 2001.
        assertEquals(server.url() + "/hdxxt/getFreeFlowIndex.do?userid=2001&usertype=0", second.get(4).getStringExtra("url"));
    }

    @Test
    public void signInPageOpensWhenTheLoginAsksForIt() {
        // For these two accounts, the login reply makes the home screen start WebViewDialog:
        // checklogin.do for the teacher and getSigninIndex.do for the parent. The saved login is
        // cleared before the parent logs in.
        Intent check = waitForStarted(logInB("13800000003", true), WebViewDialog.class);
        assertEquals(server.url() + "/hdxxt/checklogin.do?userid=1003&usertype=1", check.getStringExtra("url"));
        XxtApplication.getInstance().getmSpUtil().setLogin(false);
        Intent signIn = waitForStarted(logInB("13900000003", false), WebViewDialog.class);
        assertEquals(server.url() + "/hdxxt/getSigninIndex.do?userid=2003&usertype=0", signIn.getStringExtra("url"));
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        // The version record is changed under the server lock, as the HomeTestBase helpers do
        // around the db, before the login that checks for updates.
        synchronized (server) {
            server.db().getJSONObject("version").put("versioncode", 2).put("versionname", "2.0");
        }
        logInB("13900000002", false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本 2.0，是否下载更新？"));
    }

    @Test
    public void accountBoundOnAnotherPhoneIsSentToTheLogin() throws Exception {
        logInB("13800000001", true);
        // Once the push user id is saved, the account is bound to this phone. A fresh login screen
        // then logs in by itself to the home screen, and after all replies nothing else is
        // started.
        waitFor(() -> !XxtApplication.getInstance().getmSpUtil().getBaiduUserId().isEmpty());
        // the next start logs in by itself and binds the account to this phone: it stays
        HDHomeAct again = next(Robolectric.buildActivity(NewMainActivity.class).setup().get(), HDHomeAct.class);
        idleHttp();
        assertNull(shadowOf(again).getNextStartedActivity());

        synchronized (server) {
            // Giving the teacher record at index 1 another push id makes the next home screen send
            // the user back to the login form with a toast and clear the login flag.
            server.db().getJSONArray("teachers").getJSONObject(1).put("baidu_userid", "another-phone");
        }
        HDHomeAct later = Robolectric.buildActivity(HDHomeAct.class).setup().get();
        waitForStarted(later, NewMainActivity.class);
        waitForToast("帐号在其它设备登录,请重新登录.");
        assertFalse(XxtApplication.getInstance().getmSpUtil().getLogin());
    }

    @Test
    public void withPushOffTheSecondPageOpensWhatItsTilesSay() {
        logInB("13900000001", false);
        // With push off, a parent's second page starts with the same three tiles as a teacher's
        // page, unlike parentTilesDiffer.
        XxtApplication.getInstance().getmSpUtil().setBaiduPush(false);
        HDHomeAct home = Robolectric.buildActivity(HDHomeAct.class).setup().get();
        assertEquals(Arrays.asList("班级动态", "校园活动", "资源超市"), texts(page(home, 1)).subList(0, 3));
        assertOpens(tap(home, 1), ClassSpaceListActivity.class, ActListActivity.class, ResSupermarketAct.class);
    }
}
