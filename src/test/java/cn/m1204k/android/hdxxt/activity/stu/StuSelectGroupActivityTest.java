/*
 * Drives the group-message menu through its three picker screens and the all-teachers screen. It
 * checks which menu rows each login sees, and the grouptype, groupids and recipient list of the
 * message the server ends up storing. Every flow opens StuSelectGroupActivity and taps a row. It
 * then takes the picker that started, ticks rows or presses all_select_bt, presses ok and sends
 * from StuSendGroupMsgActivity, so each expected result depends on the server's seeded parts,
 * grades, classes and teachers. The last two tests cover failed loads: a failed reply must not be
 * reused, and select-all after a failed load must still let ok close the picker.
 */
package cn.m1204k.android.hdxxt.activity.stu;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.ContactsTestBase;
import cn.m1204k.android.hdxxt.activity.teach.TeachSendMsgAllActivity;

public class StuSelectGroupActivityTest extends ContactsTestBase {

    /** Picks a group kind on the menu, ticks the rows (null: 全选) and sends: the message the stand-in stored. */
    private JSONObject sendTo(Intent toMenu, String kind, Class<? extends Activity> picker, String names, String... ticked)
            throws Exception {
        StuSelectGroupActivity menu = open(StuSelectGroupActivity.class, toMenu);
        tapRow(menu.findViewById(R.id.teacher_list_listview), kind);
        Activity pick = next(menu, picker);
        ListView list = pick.findViewById(R.id.list);
        // The picker loads its rows asynchronously; pressing select-all or tapping rows before
        // they arrive would tick nothing.
        waitFor(() -> list.getCount() > 0);
        if (ticked.length == 0) {
            pick.findViewById(R.id.all_select_bt).performClick();
        }
        for (String row : ticked) {
            tapRow(list, row);
        }
        pick.findViewById(R.id.ok).performClick();
        StuSendGroupMsgActivity sender = next(pick, StuSendGroupMsgActivity.class);
        assertEquals(names, text(sender, R.id.usernames));
        send(sender, kind);
        // The test waits until the sender closes, so the message read next is the one this send
        // stored.
        waitFor(sender::isFinishing);
        return last("messages");
    }

    @Test
    public void schoolLevelSendsByDepartmentGradeClassAndToAllTeachers() throws Exception {
        // The menu intent comes from home tile R.id.home_meun6 after an admin login, which sees
        // all four rows. The same intent opens a fresh menu for every flow below.
        Intent toMenu = tile(logInB("13800000000", "admin123", true), 0, R.id.home_meun6);
        assertEquals(asList("按部系群发", "按年级群发", "按班级群发", "全校教师群发"),
                rows(open(StuSelectGroupActivity.class, toMenu).findViewById(R.id.teacher_list_listview)));

        // With no ticked rows, select-all picks both parts. The stored message has grouptype
        // partid, both part ids, and the students of both parts, five ids in all.
        JSONObject m = sendTo(toMenu, "按部系群发", StuSelectByBuxiActivity.class, "小学部,初中部");
        assertEquals("partid [\"p1\",\"p2\"] [\"2001\",\"2002\",\"2003\",\"2004\",\"2005\"]",
                m.get("grouptype") + " " + m.get("groupids") + " " + m.get("to"));
        // Ticking one grade gives a single groupid and only that grade's students, here one id.
        m = sendTo(toMenu, "按年级群发", StuSelectByNianjiActivity.class, "小学部四年级", "小学部四年级");
        assertEquals("gradeid [\"g4\"] [\"2005\"]", m.get("grouptype") + " " + m.get("groupids") + " " + m.get("to"));
        // Two classes give two groupids, and the recipients are the students of both classes,
        // three ids in this data.
        m = sendTo(toMenu, "按班级群发", StuSelectByBanjiActivity.class, "三年级(1)班,初一(1)班", "三年级(1)班", "初一(1)班");
        assertEquals("classid [\"c301\",\"c701\"] [\"2001\",\"2002\",\"2004\"]",
                m.get("grouptype") + " " + m.get("groupids") + " " + m.get("to"));

        // The all-teachers row opens TeachSendMsgAllActivity directly, with no picker, and the
        // message goes to every teacher id.
        StuSelectGroupActivity menu = open(StuSelectGroupActivity.class, toMenu);
        tapRow(menu.findViewById(R.id.teacher_list_listview), "全校教师群发");
        TeachSendMsgAllActivity all = next(menu, TeachSendMsgAllActivity.class);
        assertEquals("全校教师", text(all, R.id.usernames));
        send(all, "全体教师会议");
        waitFor(all::isFinishing);
        m = last("messages");
        assertEquals("[\"1001\",\"1002\",\"1003\"] 全体教师会议", m.get("to") + " " + m.get("content"));
    }

    @Test
    public void aClassTeacherGetsClassesAndAllTeachersAnUntickedClassStaysOut() {
        // This login sees only the class row and the all-teachers row.
        Intent toMenu = tile(logInB("13800000002", true), 0, R.id.home_meun6);
        StuSelectGroupActivity menu = open(StuSelectGroupActivity.class, toMenu);
        assertEquals(asList("按班级群发", "全校教师群发"), rows(menu.findViewById(R.id.teacher_list_listview)));
        tapRow(menu.findViewById(R.id.teacher_list_listview), "全校教师群发");
        waitForStarted(menu, TeachSendMsgAllActivity.class);

        menu = open(StuSelectGroupActivity.class, toMenu);
        tapRow(menu.findViewById(R.id.teacher_list_listview), "按班级群发");
        StuSelectByBanjiActivity pick = next(menu, StuSelectByBanjiActivity.class);
        ListView list = pick.findViewById(R.id.list);
        // Tapping the same class twice unticks it, so only the other class reaches the sender. Its
        // intent carries type 3, that class's name and its id.
        tapRow(list, "三年级(2)班");
        tapRow(list, "四年级(1)班");
        tapRow(list, "三年级(2)班");
        pick.findViewById(R.id.ok).performClick();
        Intent toSender = waitForStarted(pick, StuSendGroupMsgActivity.class);
        assertEquals("3 四年级(1)班 401", toSender.getIntExtra("type", 0) + " " + toSender.getStringExtra("names") + " "
                + toSender.getStringExtra("ids"));
    }

    /**
     * Opens a picker with an intent that has no extras and returns its list view. The caller reads
     * the rows only after the load has finished.
     */
    private static <T extends Activity> ListView openList(Class<T> picker) {
        return open(picker, new Intent(RuntimeEnvironment.getApplication(), picker)).findViewById(R.id.list);
    }

    @Test
    public void anErrorReplyIsNotKeptThePickersAskAgain() throws Exception {
        logInB("13800000000", "admin123", true);
        // Each picker loads once inside without("teachers", ...). The later openings must fetch
        // again instead of reusing that reply, so after idleHttp the counts are the full 2 parts,
        // 3 grades and 4 classes.
        without("teachers", () -> {
            openList(StuSelectByBuxiActivity.class);
            openList(StuSelectByNianjiActivity.class);
            openList(StuSelectByBanjiActivity.class);
        });
        ListView parts = openList(StuSelectByBuxiActivity.class);
        ListView grades = openList(StuSelectByNianjiActivity.class);
        ListView classes = openList(StuSelectByBanjiActivity.class);
        idleHttp();
        assertEquals("2 3 4", parts.getCount() + " " + grades.getCount() + " " + classes.getCount());
    }

    @Test
    public void selectAllAfterAFailedLoadTicksNothing() {
        logInB("13800000000", "admin123", true);
        // With the server stopped, each picker's load fails and shows a toast. Pressing select-all
        // and then ok on the empty list must still close the picker.
        server.stop();
        for (Class<? extends Activity> picker : asList(StuSelectByBuxiActivity.class, StuSelectByNianjiActivity.class,
                StuSelectByBanjiActivity.class)) {
            Activity pick = open(picker, new Intent(RuntimeEnvironment.getApplication(), picker));
            waitForToast("网络连接错误");
            pick.findViewById(R.id.all_select_bt).performClick();
            pick.findViewById(R.id.ok).performClick();
            assertTrue(pick.isFinishing());
        }
    }
}
