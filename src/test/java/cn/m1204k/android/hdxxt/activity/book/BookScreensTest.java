/*
 * Robolectric tests that drive the address-book picker and the message-send screen against the
 * test server that HomeTestBase provides, then read back what the server stored. Selected
 * recipients live in Model.getInstance().userids and usernames. BookPhoneActivity fills them, and
 * BookSendMsgActivity reads them when it resumes, so a second picker screen or a direct edit of
 * those lists shows up after pause().resume(). The first test follows one message from picking
 * through sending to the recipient's work-message list. The second seeds the selection itself and
 * checks each refusal.
 */
package cn.m1204k.android.hdxxt.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.activity.msgs.MsgWorkActivity;

public class BookScreensTest extends HomeTestBase {

    @Test
    public void teacherPicksFromRolesAndClassesAddsMoreAndSends() throws Exception {
        BookPhoneActivity book = Robolectric.buildActivity(BookPhoneActivity.class, openCell("13800000001", true, "通讯录")).setup().get();
        ExpandableListView roles = (ExpandableListView) book.findViewById(R.id.elv_book_phone);
        ExpandableListView groups = (ExpandableListView) book.findViewById(R.id.elv_book_group);
        // The role groups load asynchronously, so the clicks below must wait until all four groups
        // exist.
        waitFor(() -> roles.getExpandableListAdapter().getGroupCount() == 4);
        // These positions are flat list positions, which shift as groups open: once the group at
        // position 2 is expanded, its only child is at 3.
        roles.performItemClick(null, 2, 0);   // open 数学组
        roles.performItemClick(null, 3, 0);   // pick 李强
        groups.performItemClick(null, 0, 0);  // open 三年级(1)班
        groups.performItemClick(null, 1, 0);  // pick 张小明
        // Group rows read "name | picked/total" and child rows read "name | phone", so "1/1"
        // confirms the single pick in that group.
        assertEquals(Arrays.asList("校领导 | 0/1", "语文组 | 0/1", "数学组 | 1/1", "李强 | 13800000002", "其他 | 0/1"), rows(roles));
        assertEquals(Arrays.asList("三年级(1)班 | 1/2", "张小明 | 13900000001", "李小红 | 13900000002"), rows(groups));
        book.findViewById(R.id.tv_title_send).performClick();
        // The controller is kept so the send screen can later be paused and resumed after the
        // second picker returns.
        ActivityController<BookSendMsgActivity> c = Robolectric.buildActivity(BookSendMsgActivity.class, shadowOf(book).getNextStartedActivity()).setup();
        BookSendMsgActivity send = c.get();
        TextView names = (TextView) send.findViewById(R.id.tv_book_msg_name);
        assertEquals("李强,张小明", names.getText().toString());

        // + adds 李小红 in a second address book, which goes back to this screen
        send.findViewById(R.id.iv_book_msg_add).performClick();
        // The second picker starts from the intent fired by the + icon and shares the same Model
        // selection. Its flat positions 0 and 2 open the class and take its second student.
        BookPhoneActivity more = Robolectric.buildActivity(BookPhoneActivity.class, shadowOf(send).getNextStartedActivity()).setup().get();
        ((ExpandableListView) more.findViewById(R.id.elv_book_group)).performItemClick(null, 0, 0);
        ((ExpandableListView) more.findViewById(R.id.elv_book_group)).performItemClick(null, 2, 0);
        more.findViewById(R.id.tv_title_send).performClick();
        // Sending from a picker opened by + finishes it instead of starting another send screen.
        assertTrue(more.isFinishing());
        // Resuming makes the send screen reread the selection, so the name added in the second
        // picker appears after the first two.
        c.pause().resume();
        assertEquals("李强,张小明,李小红", names.getText().toString());

        ((EditText) send.findViewById(R.id.et_book_msg)).setText("周六上午家长会，请准时参加。");
        send.findViewById(R.id.tv_title_send).performClick();
        waitForToast("发送成功");
        assertTrue(send.isFinishing());
        // The server records recipients by user id, in the order they were picked.
        assertEquals("[\"1002\",\"2001\",\"2002\"]", last("messages").getJSONArray("to").toString());
        // The recipient parent logs in on the same phone. The first work-message row must end with
        // the sender's name and the text.
        MsgWorkActivity w = Robolectric.buildActivity(MsgWorkActivity.class, openCell("13900000002", false, "短信")).setup().get();
        waitFor(() -> firstRow((ListView) w.findViewById(R.id.lv_msgs_work)).endsWith(" | 王丽 | 周六上午家长会，请准时参加。"));
    }

    /** Empty text, a sensitive word, and blank text the server refuses: each has its toast, nothing is stored. */
    @Test
    public void refusedMessagesAreNotSent() throws Exception {
        openCell("13800000001", true, "通讯录");
        // Seeding the shared selection directly gives the send screen one recipient without going
        // through the picker.
        Model.getInstance().userids = new ArrayList<>(Collections.singletonList("1002"));
        Model.getInstance().usernames = new ArrayList<>(Collections.singletonList("李强"));
        // Built with no intent, so the screen takes its recipients only from Model.
        ActivityController<BookSendMsgActivity> c = Robolectric.buildActivity(BookSendMsgActivity.class).setup();
        BookSendMsgActivity send = c.get();
        EditText msg = (EditText) send.findViewById(R.id.et_book_msg);
        send.findViewById(R.id.tv_title_send).performClick();
        waitForToast("消息内容不能为空");
        msg.setText("别去赌博网站");
        send.findViewById(R.id.tv_title_send).performClick();
        waitForToast("您输入的内容包含敏感词:[赌博网站]，请检查后重新发送！");
        msg.setText("   ");
        send.findViewById(R.id.tv_title_send).performClick();
        waitForToast("发送内容不能为空");
        assertFalse(send.isFinishing());
        // The newest stored message is still m7, the id the server already held, so none of the
        // three refused sends stored anything.
        assertEquals("m7", last("messages").getString("id"));
        Model.getInstance().userids.clear();   // every contact unticked in the address book: nobody to send to
        Model.getInstance().usernames.clear();
        // On resume with an empty selection the screen has no recipient and finishes.
        c.pause().resume();
        assertTrue(send.isFinishing());
    }
}
