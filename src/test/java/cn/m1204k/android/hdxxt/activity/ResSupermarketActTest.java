/*
 * Drives the resource market screen against the test server. It opens the grid the way the home
 * tile does, taps entries by their shown names and checks where each tap leads. The first test
 * covers a web page, a description screen, starting the tutoring app with a server-issued token,
 * and the download offer when that app is missing. That offer is taken twice: a download cancelled
 * at once, then one handed to the package installer. The second test empties the server's app list
 * and expects the no-data toast.
 */
package cn.m1204k.android.hdxxt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;

public class ResSupermarketActTest extends HomeTestBase {
    /**
     * This is the tutoring app's launchable activity. The test adds it to or removes it from the
     * shadow package manager, so with activity checks on the app counts as installed only while it
     * is registered.
     */
    private static final ComponentName EFD = new ComponentName("com.efudao", "com.efudao.MainActivity");

    /** The market as the home tile opens it (no extras), its grid loaded. */
    private static ResSupermarketAct open(String mobile, boolean teacher) {
        HDHomeAct home = logInB(mobile, teacher);
        ResSupermarketAct market = Robolectric.buildActivity(ResSupermarketAct.class,
                new Intent(home, ResSupermarketAct.class)).setup().get();
        GridView grid = market.findViewById(R.id.resmarket_gridView);
        // The grid fills from a network reply, so waiting for a non-empty adapter lets a later tap
        // find its row.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return market;
    }

    private static Intent tap(ResSupermarketAct market, String name) {
        GridView grid = market.findViewById(R.id.resmarket_gridView);
        // The position comes from the shown names through indexOf, which gives -1 for a name that
        // is not in the grid.
        grid.performItemClick(null, rows(grid).indexOf(name), 0);
        return shadowOf(market).getNextStartedActivity();
    }

    @Test
    public void appsOpenTheirPageTheirDescriptionOrTheTutoringAppWithAToken() throws Exception {
        // With activity checks on, Robolectric throws when a started intent resolves to no
        // registered activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(EFD);
        ResSupermarketAct market = open("13900000001", false);
        assertEquals(Arrays.asList("E辅导", "每日英语", "安全教育"), rows(market.findViewById(R.id.resmarket_gridView)));

        Intent web = tap(market, "每日英语");
        assertEquals(ActWebView.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "/pages/app_english.html", web.getStringExtra("url"));

        Intent dt = tap(market, "安全教育");
        ResMarketDtAct desc = Robolectric.buildActivity(ResMarketDtAct.class, dt).setup().get();
        assertEquals("安全教育\n\n交通安全、防溺水、消防演练等专题课程，家校共同学习。",
                ((TextView) desc.findViewById(R.id.resmarket_tv_dt)).getText().toString().trim());

        // the tutoring app is installed: it gets the token the stand-in gave this user
        tap(market, "E辅导");
        // The launch follows a token request to the server, so it is awaited and not read at once.
        waitFor(() -> shadowOf(market).peekNextStartedActivity() != null);
        Intent efd = shadowOf(market).getNextStartedActivity();
        assertEquals(EFD, efd.getComponent());
        // The server's data is read under its lock, the same lock used wherever this class touches
        // the server's data.
        synchronized (server) {
            JSONObject token = server.db().getJSONArray("apptokens").getJSONObject(0);
            assertEquals("2001", token.getString("userid"));
            assertEquals(token.getString("appToken"), efd.getStringExtra("appToken"));
        }
        // it is not: its download is offered
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(EFD);
        tap(market, "E辅导");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有下载【E辅导】应用,亲快下载吧~!", shadowOf(offer).getMessage().toString());
        assertEquals("下载", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // a download cancelled at once, then 下载 again: it saves the stand-in's package and hands it to the installer
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !progress.isShowing());
        // Waits until the cancelled download's thread has ended before the second download begins.
        // The always-true wait and the clear then drop whatever that ending left behind.
        ReflectionHelpers.<Thread>getField(market, "downLoadThread").join();
        waitFor(() -> true);
        shadowOf(market).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(market, "E辅导");
        // The new offer dialog is recognised only by being newer than the cancelled progress
        // dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(market).peekNextStartedActivity() != null);
        Intent install = shadowOf(market).getNextStartedActivity();
        File apk = new File(Environment.getExternalStorageDirectory(), "Downloads/efudao.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk, new File(install.getData().getPath()));
        // The saved file must equal the server's app.apk byte for byte.
        assertArrayEquals(server.file("app.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void noAppsIsSaid() throws Exception {
        synchronized (server) {
            // An empty apps array makes the market's load end in the no-data toast and not in a
            // grid.
            server.db().put("apps", new JSONArray());
        }
        HDHomeAct home = logInB("13800000001", true);
        Robolectric.buildActivity(ResSupermarketAct.class, new Intent(home, ResSupermarketAct.class)).setup();
        waitForToast("无数据!");
    }
}
