/*
 * Checks a teacher's home-grid entry screen. The grid has four entries: the first three open
 * StuSendMsgActivity with a title built from the tapped label, and the last opens the class list
 * with boom_layout visible, listing this login's single class.
 */
package cn.m1204k.android.hdxxt.activity.teach;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.ContactsTestBase;
import cn.m1204k.android.hdxxt.activity.stu.StuSendMsgActivity;

public class TeachJXGTActTest extends ContactsTestBase {

    @Test
    public void eachEntryOpensItsScreen() {
        TeachJXGTAct jxgt = open(TeachJXGTAct.class, tile(logInB("13800000001", true), 0, R.id.home_meun3));
        GridView grid = jxgt.findViewById(R.id.resmarket_gridView);
        assertEquals(asList("短信", "作业", "评语", "班级通讯录"), rows(grid));
        for (String kind : new String[]{"短信", "作业", "评语"}) {
            tapRow(grid, kind);
            // The title is the tapped label with 发送 in front, so each entry passes its own kind to
            // the sender.
            assertEquals("发送" + kind, text(next(jxgt, StuSendMsgActivity.class), R.id.title_text));
        }
        tapRow(grid, "班级通讯录");
        TeachClassListActivity classes = next(jxgt, TeachClassListActivity.class);
        ListView list = classes.findViewById(R.id.teacher_list_listview);
        waitFor(() -> list.getCount() > 0);
        assertEquals(asList("三年级(1)班"), rows(list));
        assertEquals(View.VISIBLE, classes.findViewById(R.id.boom_layout).getVisibility());
    }
}
