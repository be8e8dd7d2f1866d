/*
 * Tests the main screen's four tabs, and holds helpers other tests reuse: main logs in through
 * LoginActivity and opens the screen it starts, and logout goes through the fourth tab's exit
 * dialog. The tab test checks that taps and swipes move the pager and recolour every icon and
 * label. It then presses back twice: the second press is expected to exit, so System.exit is
 * trapped by a temporary SecurityManager.
 */
package cn.m1204k.android.hdxxt.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.m1204k.android.hdxxt.AppTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.login.LoginActivity;
import cn.m1204k.android.hdxxt.activity.login.LoginActivityTest;

public class MainFragmentActivityTest extends AppTestBase {

    /** Logs in through the login screen and opens the main screen it starts. */
    public static MainFragmentActivity main(String mobile, boolean teacher) {
        // LoginActivityTest.login returns the login screen. The main screen is built from the
        // intent that screen started.
        return Robolectric.buildActivity(MainFragmentActivity.class,
                waitForStarted(LoginActivityTest.login(mobile, "123456", teacher), MainFragmentActivity.class)).setup().get();
    }

    /** Logs out from the fourth tab (个人中心 → 退出 → 确定). */
    public static void logout(MainFragmentActivity a) {
        a.findViewById(R.id.rl_main_four).performClick();
        // The fourth tab's content exists only once that tab has been shown.
        waitFor(() -> a.findViewById(R.id.tv_four_exit) != null);
        a.findViewById(R.id.tv_four_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForStarted(a, LoginActivity.class);
    }

    /**
     * These five arrays are parallel and indexed by tab, 0 to 3.
     */
    private static final int[] TABS = {R.id.rl_main_one, R.id.rl_main_two, R.id.rl_main_three, R.id.rl_main_four};
    private static final int[] ICONS = {R.id.iv_main_one, R.id.iv_main_two, R.id.iv_main_three, R.id.iv_main_four};
    private static final int[] LABELS = {R.id.tv_main_one, R.id.tv_main_two, R.id.tv_main_three, R.id.tv_main_four};
    private static final int[] ON = {R.drawable.main_btn_one, R.drawable.main_btn_two, R.drawable.main_btn_three, R.drawable.main_btn_four};
    private static final int[] OFF = {R.drawable.main_btn_one1, R.drawable.main_btn_two1, R.drawable.main_btn_three1, R.drawable.main_btn_four1};

    private static void assertSelected(MainFragmentActivity a, int tab) {
        assertEquals(tab, ((ViewPager) a.findViewById(R.id.vp_main)).getCurrentItem());
        for (int i = 0; i < 4; i++) {
            ImageView icon = a.findViewById(ICONS[i]);
            // The selected tab must show its ON drawable and every other tab its OFF drawable,
            // checked by the resource each drawable was made from.
            assertEquals(i == tab ? ON[i] : OFF[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Text colours are full ARGB values: the selected label uses 0xFF64B4FF and the rest
            // 0xFFBBBBBB.
            assertEquals(i == tab ? 0xFF64B4FF : 0xFFBBBBBB, ((TextView) a.findViewById(LABELS[i])).getCurrentTextColor());
        }
    }

    private static void swipe(ViewPager vp, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = vp.getHeight() / 2f;
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Ten move events 10 ms apart, then the up event at 110 ms. Going from 0.9 to 0.1 of the
        // width, step 5 lands at 0.5 of the width.
        for (int i = 1; i <= 10; i++) {
            vp.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void tabsSwitchByTapAndSwipeAndBackTwiceExits() {
        MainFragmentActivity a = main("13800000001", true);
        for (int tab : new int[]{2, 1, 3, 0}) {
            a.findViewById(TABS[tab]).performClick();
            assertSelected(a, tab);
        }
        ViewPager vp = a.findViewById(R.id.vp_main);
        // A right-to-left swipe from tab 0 goes to tab 1, and the opposite swipe goes back.
        swipe(vp, vp.getWidth() * 0.9f, vp.getWidth() * 0.1f);
        assertSelected(a, 1);
        swipe(vp, vp.getWidth() * 0.1f, vp.getWidth() * 0.9f);
        assertSelected(a, 0);

        // The first back press only warns with a toast.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForToast("再按一次退出程序");
        assertFalse(a.isFinishing());
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, so installing and restoring the manager work. Only
        // checkExit refuses, and it puts the status in the message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // If the second back press calls System.exit, the exception stops it here and the test
            // checks that the status was 0.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Put back whatever manager was there before, so later tests can exit normally.
            System.setSecurityManager(old);
        }
        assertTrue(a.isFinishing());
    }
}
