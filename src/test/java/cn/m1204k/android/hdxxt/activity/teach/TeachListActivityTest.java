/*
 * Covers the teacher directory. From TeachHomeActivity a teacher opens TeachListActivity and then
 * one teacher's info screen, whose action rows dial, open a chat and open TeachSendMsgActivity. In
 * the sender, recipients are added through TeachSelectActivity and the stored message is checked.
 * Further tests show that the list is reused across openings until the title's refresh button is
 * pressed, and that a load made during without("teachers", ...) is fetched again. They also show
 * that select-all after a failed load still closes the picker, and that an earlier pick does not
 * replace a recipient passed in the sender's extras when it restarts.
 */
package cn.m1204k.android.hdxxt.activity.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.ContactsTestBase;
import cn.m1204k.android.hdxxt.activity.chat.ChatActivity;
import cn.m1204k.android.hdxxt.beans.RecentBean;

public class TeachListActivityTest extends ContactsTestBase {

    @Test
    public void aTeacherIsCalledTextedWithAddedRecipientsAndChattedWith() throws Exception {
        logInB("13800000001", true);
        TeachHomeActivity home = Robolectric.buildActivity(TeachHomeActivity.class).setup().get();
        home.findViewById(R.id.teach_home_teachlist_btn).performClick();
        TeachListActivity list = next(home, TeachListActivity.class);
        tapRow(list.findViewById(R.id.teacher_list_listview), "李强");
        TeachInfoActivity info = next(list, TeachInfoActivity.class);
        ListView actions = info.findViewById(R.id.type_list);

        tapRow(actions, "电话");
        // The phone row starts an intent whose data is a tel: URI holding the teacher's mobile
        // number.
        assertEquals("tel:13800000002", shadowOf(info).getNextStartedActivity().getDataString());
        tapRow(actions, "即时通讯");
        // The chat receives a RecentBean holding the peer's id, name and user type 1, plus the
        // logged-in user's own id as myid.
        RecentBean peer = (RecentBean) waitForStarted(info, ChatActivity.class).getSerializableExtra("recent");
        assertEquals("1002 李强 1 1001", peer.getId() + " " + peer.getName() + " " + peer.getUsertype() + " " + peer.getMyid());

        tapRow(actions, "短信");
        ActivityController<TeachSendMsgActivity> sms = Robolectric.buildActivity(TeachSendMsgActivity.class,
                waitForStarted(info, TeachSendMsgActivity.class)).setup();
        assertEquals("李强", text(sms.get(), R.id.usernames));
        // The two picked names replace the single recipient the sender opened with.
        addRecipients(sms, sender -> next(sender, TeachSelectActivity.class), "陈校长", "赵敏");
        assertEquals("陈校长,赵敏", text(sms.get(), R.id.usernames));
        send(sms.get(), "周五教研");
        waitFor(sms.get()::isFinishing);
        JSONObject m = last("messages");
        // The sendid is the logged-in teacher. The to field holds only the picked ids, not the id
        // the screen opened with.
        assertEquals("1001 [\"1000\",\"1003\"] 周五教研", m.get("sendid") + " " + m.get("to") + " " + m.get("content"));
    }

    @Test
    public void theSavedListIsShownUntilRefreshed() throws Exception {
        logInB("13800000002", true);
        Intent toList = new Intent(RuntimeEnvironment.getApplication(), TeachListActivity.class);
        ListView first = open(TeachListActivity.class, toList).findViewById(R.id.teacher_list_listview);
        // The first opening loads four teachers from the server.
        waitFor(() -> first.getCount() == 4);
        // A fifth teacher is added straight to the server's data while synchronized on the server
        // object.
        synchronized (server) {
            server.db().getJSONArray("teachers").put(new JSONObject().put("userid", "1009").put("username", "孙新"));
        }
        TeachListActivity again = open(TeachListActivity.class, toList);
        ListView list = again.findViewById(R.id.teacher_list_listview);
        // A second opening shows the four saved rows at once, without waiting for the server.
        assertEquals(4, list.getCount());
        // The title's right button reloads the list, and the new teacher then appears as the fifth
        // row.
        again.findViewById(R.id.title_right_button).performClick();
        waitFor(() -> list.getCount() == 5);
        assertEquals("孙新", rows(list).get(4));
    }

    @Test
    public void anErrorReplyIsNotKeptTheTeachersAreAskedForAgain() throws Exception {
        logInB("13800000002", true);
        Intent toList = new Intent(RuntimeEnvironment.getApplication(), TeachListActivity.class);
        Intent toPicker = new Intent(RuntimeEnvironment.getApplication(), TeachSelectActivity.class);
        // Both screens load once inside without("teachers", ...). Reopening after idleHttp must
        // show all four teachers on each.
        without("teachers", () -> {
            open(TeachListActivity.class, toList);
            open(TeachSelectActivity.class, toPicker);
        });
        ListView list = open(TeachListActivity.class, toList).findViewById(R.id.teacher_list_listview);
        ListView picker = open(TeachSelectActivity.class, toPicker).findViewById(R.id.list);
        idleHttp();
        assertEquals("4 4", list.getCount() + " " + picker.getCount());
    }

    @Test
    public void selectAllAfterAFailedLoadTicksNobody() {
        logInB("13800000002", true);
        // With the server stopped, the picker's load fails, select-all ticks nobody, and ok must
        // still close it.
        server.stop();
        TeachSelectActivity pick = open(TeachSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeachSelectActivity.class));
        waitForToast("网络连接错误");
        pick.findViewById(R.id.all_select_bt).performClick();
        pick.findViewById(R.id.ok).performClick();
        assertTrue(pick.isFinishing());
    }

    @Test
    public void anEarlierPickDoesNotReplaceTheRecipientWhenTheUserComesBack() throws Exception {
        logInB("13800000001", true);
        // A pick is made and confirmed in a separate picker before the sender screen exists.
        TeachSelectActivity pick = open(TeachSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeachSelectActivity.class));
        tapRow(pick.findViewById(R.id.list), "赵敏");
        pick.findViewById(R.id.ok).performClick();
        ActivityController<TeachSendMsgActivity> sms = Robolectric.buildActivity(TeachSendMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeachSendMsgActivity.class)
                        .putExtra("userid", "1002").putExtra("username", "李强")).setup();
        // The sender is cycled through pause, stop, restart and resume. It must keep the recipient
        // from its own extras rather than take up the earlier pick, so the message goes only to id
        // 1002.
        sms.pause().stop().restart().resume();
        assertEquals("李强", text(sms.get(), R.id.usernames));
        send(sms.get(), "明天听课");
        waitFor(sms.get()::isFinishing);
        assertEquals("[\"1002\"]", last("messages").get("to").toString());
    }
}
