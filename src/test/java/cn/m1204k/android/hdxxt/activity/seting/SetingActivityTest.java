/*
 * Drives the settings screen end to end from a logged-in home screen, each test reaching
 * SetingActivity through the title bar's right button. One test walks through the password change,
 * the about screen and the message-sound switch, checking the server's stored data and the app's
 * saved preferences. The other confirms logout and hands the settings screen's result back to the
 * home screen to see it move on to NewMainActivity.
 */
package cn.m1204k.android.hdxxt.activity.seting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.baidu.frontia.Frontia;

import cn.m1204k.android.hdxxt.AppTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.HDHomeAct;
import cn.m1204k.android.hdxxt.activity.NewMainActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;

public class SetingActivityTest extends AppTestBase {

    /**
     * Fills in the old and new password, taps the change button and waits for the given toast, so
     * each call checks one outcome of the same form.
     */
    private static void change(ChangePasswordAct a, String old, String neu, String answer) {
        ((EditText) a.findViewById(R.id.input_userpw)).setText(old);
        ((EditText) a.findViewById(R.id.input_usernewpw)).setText(neu);
        a.findViewById(R.id.changePw_bt).performClick();
        waitForToast(answer);
    }

    @Test
    public void passwordAboutAndMessageSound() throws Exception {
        HDHomeAct home = logInB("13800000002", true);
        home.findViewById(R.id.title_right_button).performClick();
        SetingActivity set = next(home, SetingActivity.class);

        set.findViewById(R.id.seting_pw).performClick();
        ChangePasswordAct pw = next(set, ChangePasswordAct.class);
        // Wrong old password, then empty new one, then a valid change: the first two must be
        // rejected, so the old password 123456 is still the one in force when the valid change is
        // made.
        change(pw, "wrong", "654321", "原密码不正确,请重新输入!");
        change(pw, "123456", "", "新密码不能为空!");
        change(pw, "123456", "654321", "密码修改成功!");
        // The server's data is read under its lock; entry 2 of its teachers list must now hold the
        // new password.
        synchronized (server) {
            assertEquals("654321", server.db().getJSONArray("teachers").getJSONObject(2).getString("password"));
        }
        assertEquals("654321", XxtApplication.getInstance().getmSpUtil().getPassWord());
        // No recorded request may contain the new password as plain text; the message lists them
        // all if one does.
        assertTrue(server.requests.toString(), server.requests.stream().noneMatch(r -> r.contains("654321")));

        set.findViewById(R.id.seting_guanyu).performClick();
        GuanYuActivity about = next(set, GuanYuActivity.class);
        assertEquals("移动校讯通v1.0", ((TextView) about.findViewById(R.id.banbenhao_tv)).getText().toString());

        // The sound box starts ticked, and one click must turn the saved message-sound setting
        // off.
        CheckBox sound = set.findViewById(R.id.seting_sound);
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(XxtApplication.getInstance().getmSpUtil().getMsgSound());
        // A SetingActivity built from scratch must read the unticked state back from the saved
        // preferences, and ticking it there turns the sound on again.
        CheckBox again = Robolectric.buildActivity(SetingActivity.class).setup().get().findViewById(R.id.seting_sound);
        assertFalse(again.isChecked());
        again.performClick();
        assertTrue(XxtApplication.getInstance().getmSpUtil().getMsgSound());
    }

    @Test
    public void logoutReturnsToTheLogin() {
        HDHomeAct home = logInB("13900000002", false);
        home.findViewById(R.id.title_right_button).performClick();
        // The settings screen is built from the captured intent so that the same intent can later
        // be matched when its result is delivered to the home screen.
        Intent toSettings = waitForStarted(home, SetingActivity.class);
        SetingActivity set = Robolectric.buildActivity(SetingActivity.class, toSettings).setup().get();
        set.findViewById(R.id.seting_exit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(set::isFinishing);
        assertFalse(XxtApplication.getInstance().getmSpUtil().getLogin());

        // Hands the settings screen's result code to the home screen, which must then start
        // NewMainActivity and finish itself, with push no longer working.
        shadowOf(home).receiveResult(toSettings, shadowOf(set).getResultCode(), null);
        waitForStarted(home, NewMainActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(Frontia.getPush().isPushWorking());
    }
}
