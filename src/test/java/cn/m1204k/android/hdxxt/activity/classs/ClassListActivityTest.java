/*
 * Checks the class address book for a teacher, then sends from it. Expanding a class loads its
 * students from the server, and the add icon on a class row loads and picks all of them. The picks
 * go to MsgSendActivity through the started intent, the server records the recipients, and a
 * recipient parent logged in afterwards finds the message at the top of the work-message list.
 */
package cn.m1204k.android.hdxxt.activity.classs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.msgs.MsgSendActivity;
import cn.m1204k.android.hdxxt.activity.msgs.MsgWorkActivity;

public class ClassListActivityTest extends HomeTestBase {

    @Test
    public void teacherOpensClassesPicksStudentsAndSends() throws Exception {
        ClassListActivity a = Robolectric.buildActivity(ClassListActivity.class, openCell("13800000002", true, "班级通讯录")).setup().get();
        ExpandableListView elv = (ExpandableListView) a.findViewById(R.id.elv_book_phone);
        // Classes arrive asynchronously. This teacher has three.
        waitFor(() -> elv.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals(Arrays.asList("三年级(2)班", "四年级(1)班", "三年级(1)班"), rows(elv));
        elv.performItemClick(null, 0, 0);   // open 三年级(2)班: its students load
        // Four rows means the three classes plus the one loaded student of the opened class.
        waitFor(() -> rows(elv).size() == 4);
        elv.performItemClick(null, 1, 0);   // pick 刘洋
        // the add icon of 四年级(1)班 loads its students and picks them all
        elv.getExpandableListAdapter().getGroupView(1, false, null, elv).findViewById(R.id.iv_book_group_add).performClick();
        waitFor(() -> elv.getExpandableListAdapter().getChildrenCount(1) == 1);
        // The second class shows its student as picked (1/1) but stays collapsed, so that student
        // is not listed as a row.
        assertEquals(Arrays.asList("三年级(2)班 | 1/1", "刘洋 | 13900000003", "四年级(1)班 | 1/1", "三年级(1)班"), rows(elv));

        a.findViewById(R.id.tv_title_send).performClick();
        MsgSendActivity send = Robolectric.buildActivity(MsgSendActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("刘洋,周杰", ((TextView) send.findViewById(R.id.tv_book_msg_name)).getText().toString());
        ((EditText) send.findViewById(R.id.et_book_msg)).setText("下周一开始冬季作息时间。");
        send.findViewById(R.id.tv_title_send).performClick();
        waitForToast("发送成功");
        // Recipients are stored by user id in pick order: first the student picked by hand, then
        // the class picked through its add icon.
        assertEquals("[\"2003\",\"2005\"]", last("messages").getJSONArray("to").toString());
        MsgWorkActivity w = Robolectric.buildActivity(MsgWorkActivity.class, openCell("13900000005", false, "短信")).setup().get();
        waitFor(() -> firstRow((ListView) w.findViewById(R.id.lv_msgs_work)).endsWith(" | 李强 | 下周一开始冬季作息时间。"));
    }
}
