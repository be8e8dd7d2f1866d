/*
 * Tests bulk messages from a teacher. The class, grade and section buttons each open a picker
 * list, and the choice is sent through MassSendActivity. The stored message's recipients and
 * target label are then read back from the test server. The all-teachers button opens the send
 * screen directly, and the sent message is then checked in another teacher's inbox.
 */
package cn.m1204k.android.hdxxt.activity.mass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.msgs.MsgFragmentActivity;

public class MassActivityTest extends HomeTestBase {

    /** Sends text from the MassSendActivity the intent opens: "recipient ids / title" of what the server stored. */
    private String send(Intent intent, String text) throws Exception {
        MassSendActivity s = Robolectric.buildActivity(MassSendActivity.class, intent).setup().get();
        // Old toasts are cleared so the wait below only sees this send's result.
        ShadowToast.reset();
        ((EditText) s.findViewById(R.id.et_mass_send)).setText(text);
        s.findViewById(R.id.tv_title_send).performClick();
        waitForToast("发送成功");
        // The newest stored message gives a summary such as ["2001","2002"] / 三年级(1)班.
        return last("messages").getJSONArray("to") + " / " + last("messages").getString("totype");
    }

    @Test
    public void teacherSendsToAClassAGradeAPartAndAllTeachers() throws Exception {
        MassActivity mass = Robolectric.buildActivity(MassActivity.class, openCell("13800000001", true, "信息群发")).setup().get();
        // The three arrays are indexed together: button t, the single row its list shows, and the
        // expected sent summary.
        int[] buttons = {R.id.new_tv_mass_class, R.id.new_tv_mass_grade, R.id.new_tv_mass_part};
        String[] rows = {"小学部 三年级 三年级(1)班", "小学部 三年级", "小学部"};
        // Wider scopes add recipients: the class sends to 2001 and 2002, the grade adds 2003, and
        // the section adds 2005.
        String[] sent = {"[\"2001\",\"2002\"] / 三年级(1)班", "[\"2001\",\"2002\",\"2003\"] / 三年级", "[\"2001\",\"2002\",\"2003\",\"2005\"] / 小学部"};
        for (int t = 0; t < 3; t++) {
            mass.findViewById(buttons[t]).performClick();
            MassListActivity list = Robolectric.buildActivity(MassListActivity.class, shadowOf(mass).getNextStartedActivity()).setup().get();
            ListView lv = (ListView) list.findViewById(R.id.lv_mass_list);
            waitFor(() -> lv.getAdapter().getCount() > 0);
            assertEquals(Collections.singletonList(rows[t]), rows(lv));
            if (t == 0) {   // a row, else the select-all header
                lv.getAdapter().getView(0, null, lv).findViewById(R.id.prl_mass_list).performClick();
            } else {
                list.findViewById(R.id.rl_mass_list_all).performClick();
            }
            list.findViewById(R.id.tv_title_send).performClick();
            assertEquals(sent[t], send(shadowOf(list).getNextStartedActivity(), "群发" + t));
        }
        mass.findViewById(R.id.new_tv_mass_teacher).performClick();
        assertEquals("[\"1000\",\"1002\",\"1003\"] / 全校教师", send(shadowOf(mass).getNextStartedActivity(), "全体教师下午开会。"));
        // A second teacher's inbox must show the message with the first teacher as sender.
        MsgFragmentActivity li = Robolectric.buildActivity(MsgFragmentActivity.class, openCell("13800000002", true, "短信")).setup().get();
        waitFor(() -> firstRow((ListView) li.findViewById(R.id.lv_msgs_info)).endsWith(" | 王丽 | 全体教师下午开会。"));
    }
}
