/*
 * Exercises the class list a teacher reaches from a home tile: the class rows, one class's
 * students, a parent's info screen and the homework sender. The main test checks that an empty
 * body is refused and stores nothing. It then adds recipients through the class list and
 * StuSelectActivity and checks that the stored message goes only to the student the sender then
 * shows. The other tests show that a failed load of classes, students or picker rows is fetched
 * again on a later opening, and that select-all after a failed load still lets ok close the
 * picker.
 */
package cn.m1204k.android.hdxxt.activity.teach;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.ContactsTestBase;
import cn.m1204k.android.hdxxt.activity.stu.StuInfoActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuListActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuSelectActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuSendMsgActivity;

public class TeachClassListActivityTest extends ContactsTestBase {

    @Test
    public void homeworkToAStudentsParentAndToPickedStudentsAnEmptyOneRefused() throws Exception {
        TeachClassListActivity classes = open(TeachClassListActivity.class, tile(logInB("13800000002", true), 0, R.id.home_meun5));
        ListView list = classes.findViewById(R.id.teacher_list_listview);
        // The classes load asynchronously. This login has three, listed in the order the server
        // returns them.
        waitFor(() -> list.getCount() == 3);
        assertEquals(asList("三年级(2)班", "四年级(1)班", "三年级(1)班"), rows(list));
        tapRow(list, "三年级(1)班");
        StuListActivity students = next(classes, StuListActivity.class);
        tapRow(students.findViewById(R.id.teacher_list_listview), "张小明");
        StuInfoActivity parent = next(students, StuInfoActivity.class);
        assertEquals("13900000001", text(parent, R.id.phone_tv));
        tapRow(parent.findViewById(R.id.type_list), "作业");

        ActivityController<StuSendMsgActivity> work = Robolectric.buildActivity(StuSendMsgActivity.class,
                waitForStarted(parent, StuSendMsgActivity.class)).setup();
        assertEquals("发送作业 张小明", text(work.get(), R.id.title_text) + " " + text(work.get(), R.id.usernames));
        // The stored messages are counted first, so the test can prove that the refused send adds
        // none.
        int stored = server.db().getJSONArray("messages").length();
        // An empty body is rejected with a toast, and the sender screen stays open.
        send(work.get(), "");
        waitForToast("参数错误");
        assertFalse(work.get().isFinishing());
        assertEquals(stored, server.db().getJSONArray("messages").length());

        // Reached from the sender, the class list hides boom_layout; reached from the home grid,
        // it shows it. Select-all ticks every student of the class. After addRecipients runs with
        // the shown name, the sender lists only the other student.
        addRecipients(work, sender -> {
            TeachClassListActivity choose = next(sender, TeachClassListActivity.class);
            assertEquals(View.GONE, choose.findViewById(R.id.boom_layout).getVisibility());
            tapRow(choose.findViewById(R.id.teacher_list_listview), "三年级(1)班");
            StuSelectActivity pick = next(choose, StuSelectActivity.class);
            pick.findViewById(R.id.all_select_bt).performClick();
            return pick;
        }, "张小明");
        assertEquals("李小红", text(work.get(), R.id.usernames));
        send(work.get(), "背诵第三课");
        waitFor(work.get()::isFinishing);
        JSONObject m = last("messages");
        // The stored message has smstype 2 and the one remaining recipient id, with the body as
        // typed.
        assertEquals("2 [\"2002\"] 背诵第三课", m.get("smstype") + " " + m.get("to") + " " + m.get("content"));
    }

    /**
     * Builds an intent that opens a screen directly on one class, by id and name, skipping the
     * class list.
     */
    private static Intent toClass(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("classid", "c301").putExtra("classname", "三年级(1)班");
    }

    @Test
    public void anErrorReplyIsNotKeptTheClassesAndStudentsAreAskedForAgain() throws Exception {
        logInB("13800000002", true);
        // Each screen loads once inside without("teachers", ...). Reopening after idleHttp must
        // show the full 3 classes, 2 students and 2 picker rows, so no screen kept the first
        // reply.
        without("teachers", () -> {
            open(TeachClassListActivity.class, toClass(TeachClassListActivity.class));
            open(StuListActivity.class, toClass(StuListActivity.class));
            open(StuSelectActivity.class, toClass(StuSelectActivity.class));
        });
        ListView classes = open(TeachClassListActivity.class, toClass(TeachClassListActivity.class)).findViewById(R.id.teacher_list_listview);
        ListView students = open(StuListActivity.class, toClass(StuListActivity.class)).findViewById(R.id.teacher_list_listview);
        ListView picker = open(StuSelectActivity.class, toClass(StuSelectActivity.class)).findViewById(R.id.list);
        idleHttp();
        assertEquals("3 2 2", classes.getCount() + " " + students.getCount() + " " + picker.getCount());
    }

    @Test
    public void selectAllAfterAFailedLoadTicksNobody() {
        logInB("13800000002", true);
        // Stopping the server makes the picker's load fail. Select-all then has nothing to tick,
        // and ok must still close the screen.
        server.stop();
        StuSelectActivity pick = open(StuSelectActivity.class, toClass(StuSelectActivity.class));
        waitForToast("网络连接错误");
        pick.findViewById(R.id.all_select_bt).performClick();
        pick.findViewById(R.id.ok).performClick();
        assertTrue(pick.isFinishing());
    }
}
