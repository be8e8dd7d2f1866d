/*
 * Exercises the login screen against the test server. login() fills in and submits the form, and
 * other tests call it too. The tests check that both roles reach the main screen and fill Model,
 * that empty fields and a wrong password are refused with toasts, and that the forgotten-password
 * link checks the number's length. They also check that a saved login passes the form by itself.
 */
package cn.m1204k.android.hdxxt.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import cn.m1204k.android.hdxxt.AppTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivity;

public class LoginActivityTest extends AppTestBase {

    /** Opens the login screen, waits for the update check, types phone and password, picks the role and taps 登录. */
    public static LoginActivity login(String mobile, String pwd, boolean teacher) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> ReflectionHelpers.<Boolean>getField(a, "isUpdate")); // a tap before it starts a second check and login
        ((EditText) a.findViewById(R.id.et_login_username)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_login_password)).setText(pwd);
        ((RadioButton) a.findViewById(teacher ? R.id.rb_login_teacher : R.id.rb_login_parent)).setChecked(true);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void teacherAndParentLogInToTheMainScreen() {
        waitForStarted(login("13800000001", "123456", true), MainFragmentActivity.class);
        // In these runs the teacher login gives usertype 1 and the parent login gives 0.
        assertEquals(1, Model.getInstance().getUsertype());
        assertEquals("王丽", Model.getInstance().getUsername());
        app().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().clear().commit(); // as logout does

        waitForStarted(login("13900000002", "123456", false), MainFragmentActivity.class);
        assertEquals(0, Model.getInstance().getUsertype());
        assertEquals("c301", Model.getInstance().getClassid());
    }

    @Test
    public void wrongPasswordShowsTheServersTips() {
        login("13800000001", "wrong", true);
        waitForToast("用户名或密码错误");
    }

    @Test
    public void emptyPhoneOrPasswordIsRefused() {
        // Each empty field has its own toast, and the phone is checked before the password.
        login("", "123456", true);
        waitForToast("手机号不能为空");
        login("13800000001", "", true);
        waitForToast("密码不能为空");
    }

    @Test
    public void forgottenPasswordNeedsElevenDigits() {
        // Unlike login(), this does not wait for the update check, because only the reset link is
        // tapped.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_login_username)).setText("1380000000");
        a.findViewById(R.id.tv_login_repwd).performClick();
        waitForToast("手机号码位数不正确");
        ((EditText) a.findViewById(R.id.et_login_username)).setText("13800000001");
        a.findViewById(R.id.tv_login_repwd).performClick();
        waitForToast("密码已经通过短信发送至您的手机,请注意查收");
    }

    @Test
    public void savedLoginLogsInByItself() {
        waitForStarted(login("13900000001", "123456", false), MainFragmentActivity.class);
        // The islogin flag is saved after a successful login, and a fresh LoginActivity is then
        // expected to reach the main screen with no input.
        assertTrue(app().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getBoolean("islogin", false));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForStarted(again, MainFragmentActivity.class);
        assertEquals("13900000001", Model.getInstance().getMobile());
    }

    /**
     * Robolectric's application context, used to reach the same SharedPreferences the app writes.
     */
    private static Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
