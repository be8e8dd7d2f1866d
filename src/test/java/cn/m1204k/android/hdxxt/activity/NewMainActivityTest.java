/*
 * Checks the login screen. It covers logging in as a teacher and as a parent, the ids and role
 * that get saved, and the refusal of a wrong or empty password. It also covers the reset of a
 * forgotten password and a saved login that logs in by itself or, when offline, opens home from
 * saved data. login fills the form and taps login, and each test then waits for the next screen or
 * a toast.
 */
package cn.m1204k.android.hdxxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.m1204k.android.hdxxt.AppTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;

public class NewMainActivityTest extends AppTestBase {

    /** Opens version B's login, types phone and password, picks the role and taps 登录. */
    public static NewMainActivity login(String mobile, String pwd, boolean teacher) {
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.input_username)).setText(mobile);
        ((EditText) a.findViewById(R.id.input_password)).setText(pwd);
        ((RadioButton) a.findViewById(teacher ? R.id.remeber_password_checkbox : R.id.remeber_auto_login)).setChecked(true);
        a.findViewById(R.id.login).performClick();
        return a;
    }

    private static XxtApplication app() {
        return XxtApplication.getInstance();
    }

    @Test
    public void teacherAndParentLogInToTheHomeScreen() {
        // The user id is checked both in the application and in its saved preferences; usertype is
        // 1 for a teacher and 0 for a parent.
        waitForStarted(login("13800000001", "123456", true), HDHomeAct.class);
        assertEquals(1001, app().getUserid());
        assertEquals(1001, app().getmSpUtil().getUserid());
        assertEquals(1, app().getUsertype());
        assertEquals("王丽", app().getmSpUtil().getRealname());
        app().getmSpUtil().setLogin(false); // as the settings' logout does

        waitForStarted(login("13900000002", "123456", false), HDHomeAct.class);
        assertEquals(2002, app().getUserid());
        assertEquals(0, app().getUsertype());
        assertEquals("c301", app().getmSpUtil().getClassid());
        assertEquals(2002, app().getmSpUtil().getUserid());
        // None of the requests the server recorded during these logins may contain a pwd=
        // parameter; the assertion message lists all of them when one does.
        assertTrue(server.requests.toString(), server.requests.stream().noneMatch(r -> r.contains("pwd=")));
    }

    @Test
    public void wrongOrMissingInputIsRefused() {
        login("13800000001", "wrong", true);
        waitForToast("用户名或密码错误");
        login("13800000001", "", true);
        waitForToast("请输入手机号密码");
    }

    @Test
    public void forgottenPasswordIsSentToThePhone() throws Exception {
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ((RadioButton) a.findViewById(R.id.remeber_auto_login)).setChecked(true);
        ((EditText) a.findViewById(R.id.input_username)).setText("1390000000");
        a.findViewById(R.id.reset_password_link).performClick();
        waitForToast("手机号位数不正确");
        ((EditText) a.findViewById(R.id.input_username)).setText("13900000002");
        a.findViewById(R.id.reset_password_link).performClick();
        waitForToast("密码已经短信发送,请等待!");
        synchronized (server) {
            assertEquals("13900000002", server.db().getJSONArray("outbox").getJSONObject(0).getString("mobile"));
        }
    }

    @Test
    public void savedLoginLogsInByItselfAndOfflineOpensHome() {
        waitForStarted(login("13800000002", "123456", true), HDHomeAct.class);
        NewMainActivity again = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The reopened form shows the saved number with the teacher role ticked, and then logs in
        // again by itself.
        assertEquals("13800000002", ((EditText) again.findViewById(R.id.input_username)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.remeber_password_checkbox)).isChecked());
        waitForStarted(again, HDHomeAct.class);

        // With user id 0 and no active network, the login screen finishes at once and opens home,
        // and user id 1002 from the saved login is set again.
        app().setUserid(0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        NewMainActivity offline = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertTrue(offline.isFinishing());
        assertEquals(HDHomeAct.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1002, app().getUserid());
    }
}
