/*
 * Tests the fourth tab, personal settings. It covers avatar upload through the ImgSel picker,
 * cache clearing, the update check, the about page, password changes with each refusal, and
 * logout. openPwd, submit and fourthTab drive the screens the way a user would. Some steps read or
 * edit server.db() inside synchronized (server), so the server does not handle a request while its
 * data changes. A successful password change clears the saved "islogin" and returns to login, and
 * a new login with the new password sets it again.
 */
package cn.m1204k.android.hdxxt.activity.fragment.fourth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.dalvenor.lazy.cache.CacheLoaderManager;
import com.yuyh.library.imgsel.ImgSelActivity;

import cn.m1204k.android.hdxxt.AppTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivity;
import cn.m1204k.android.hdxxt.activity.login.LoginActivity;
import cn.m1204k.android.hdxxt.activity.login.LoginActivityTest;
import cn.m1204k.android.hdxxt.activity.login.Model;

import static cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivityTest.logout;
import static cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivityTest.main;

public class FourthFragmentTest extends AppTestBase {

    private static FourPwdActivity openPwd(Activity from) {
        from.findViewById(R.id.tv_four_pwd).performClick();
        return Robolectric.buildActivity(FourPwdActivity.class, waitForStarted(from, FourPwdActivity.class)).setup().get();
    }

    private static void submit(FourPwdActivity p, String old, String neu, String again) {
        ((EditText) p.findViewById(R.id.et_four_pwd_old)).setText(old);
        ((EditText) p.findViewById(R.id.et_four_pwd_new)).setText(neu);
        ((EditText) p.findViewById(R.id.et_four_pwd_agin)).setText(again);
        p.findViewById(R.id.btn_four_pwd).performClick();
    }

    private static MainFragmentActivity fourthTab(MainFragmentActivity a) {
        a.findViewById(R.id.rl_main_four).performClick();
        // The tab's content is created only when the tab is shown.
        waitFor(() -> a.findViewById(R.id.iv_four_head) != null);
        return a;
    }

    @Test
    public void avatarPasswordCacheUpdateAboutAndLogout() throws Exception {
        MainFragmentActivity a = fourthTab(main("13800000001", true));
        assertTrue(texts(a.findViewById(R.id.vp_main)).containsAll(Arrays.asList("王丽", "和谐实验学校")));

        // avatar: pick a picture in the ImgSel stand-in, upload it, see it
        File pics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pics.mkdirs();
        // A 300x200 PNG in the public pictures folder gives the picker an image to list.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", new File(pics, "me.png"));
        a.findViewById(R.id.iv_four_head).performClick();
        Intent pick = waitForStarted(a, ImgSelActivity.class);
        ImgSelActivity sel = Robolectric.buildActivity(ImgSelActivity.class, pick).setup().get();
        // The picker's grid is the second child of the first view inside the content frame.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) sel.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Waits for the grid's two cells and taps the second.
        waitFor(() -> grid.getCount() == 2);
        grid.performItemClick(null, 1, 1);
        // The picker's result is handed to the main screen explicitly, as returning from it would.
        shadowOf(a).receiveResult(pick, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        waitForToast("上传成功");
        File chosen = new File(shadowOf(sel).getResultIntent().getStringArrayListExtra("result").get(0));
        ImageView head = a.findViewById(R.id.iv_four_head);
        // The shown bitmap is 200 wide, not the written picture's 300.
        assertEquals(200, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        waitFor(() -> Model.getInstance().getHeadimg().endsWith(".jpg"));
        String name = Model.getInstance().getHeadimg().replaceAll(".*/", "");
        // The upload is saved on the server under the file name at the end of the new head-image
        // path, byte for byte the same as the file the picker returned.
        assertTrue(Arrays.equals(Files.readAllBytes(chosen.toPath()), server.file(name)));

        // clear cache, check for updates, about
        CacheLoaderManager.getInstance().saveSerializable("firstimg", "x", -1);
        a.findViewById(R.id.tv_four_clean).performClick();
        waitForToast("清除成功");
        assertEquals(null, CacheLoaderManager.getInstance().loadSerializable("firstimg"));
        a.findViewById(R.id.tv_four_update).performClick();
        waitForToast("当前已是最新版本");
        a.findViewById(R.id.tv_four_about).performClick();
        FourAboutActivity about = Robolectric.buildActivity(FourAboutActivity.class, waitForStarted(a, FourAboutActivity.class)).setup().get();
        assertTrue(texts(about.getWindow().getDecorView()).contains("移动和成长v1.0"));

        // change password: the server takes it, login again with the new one
        FourPwdActivity p = openPwd(a);
        submit(p, "123456", "654321", "654321");
        waitForToast("密码修改成功，请重新登录");
        assertTrue(p.isFinishing());
        waitForStarted(p, LoginActivity.class);
        // The successful change must drop the saved login flag entirely.
        assertFalse(a.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).contains("islogin"));
        // Logging in again with the new password must succeed.
        MainFragmentActivity b = fourthTab(Robolectric.buildActivity(MainFragmentActivity.class,
                waitForStarted(LoginActivityTest.login("13800000001", "654321", true), MainFragmentActivity.class)).setup().get());

        // log out: saved login cleared, login screen again
        assertTrue(b.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getBoolean("islogin", false));
        logout(b);
        assertTrue(b.isFinishing());
        assertFalse(b.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).contains("islogin"));
    }

    @Test
    public void passwordChangeRefusals() throws Exception {
        FourPwdActivity p = openPwd(fourthTab(main("13900000002", false)));
        // A new password of one space counts as empty, so it is refused before any other check.
        submit(p, "123456", " ", "654321");
        waitForToast("密码不能为空");
        // A wrong old password is caught on the phone with its own toast.
        submit(p, "12345", "654321", "654321");
        waitForToast("原密码不正确");
        // A new password equal to the old one is refused.
        submit(p, "123456", "123456", "123456");
        waitForToast("新密码不能与原密码相同");
        submit(p, "123456", "654321", "654322");
        waitForToast("再次输入的密码不一致");
        synchronized (server) {
            // Changing this parent's stored password on the server makes the phone's check pass
            // but the server refuse, which shows a different toast.
            server.db().optJSONArray("parents").optJSONObject(1).put("password", "changed");
        }
        submit(p, "123456", "654321", "654321");
        waitForToast("原密码错误");
        assertFalse(p.isFinishing());
        // No refusal started the login screen.
        assertEquals(null, shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void passwordChangeSendsTheTextItChecked() throws Exception {
        FourPwdActivity p = openPwd(fourthTab(main("13900000002", false)));
        // Spaces around each entry are removed before checking and sending: " 654321" and "654321
        // " match, and the server stores "654321".
        submit(p, "123456 ", " 654321", "654321 ");
        waitForToast("密码修改成功，请重新登录");
        synchronized (server) {
            assertEquals("654321", server.db().optJSONArray("parents").optJSONObject(1).getString("password"));
        }
    }

    @Test
    public void updateCheckOffersANewerVersion() throws Exception {
        MainFragmentActivity a = fourthTab(main("13800000001", true));
        synchronized (server) {
            // Raising the server's version code to 2 makes the app find a newer version.
            server.db().getJSONObject("version").put("versioncode", 2).put("versionname", "1.1");
        }
        a.findViewById(R.id.tv_four_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog offers the server's version name in its question.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本 1.1，是否下载更新？"));
    }
}
