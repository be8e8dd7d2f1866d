package cn.m1204k.android.hdxxt.activity.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.classs.ClassListActivity;

public class MsgWorkActivityTest extends HomeTestBase {

    private static MsgWorkActivity open(String mobile, boolean teacher, String cell, String shown) {
        MsgWorkActivity w = Robolectric.buildActivity(MsgWorkActivity.class, openCell(mobile, "123456", teacher, cell)).setup().get();
        ListView lv = (ListView) w.findViewById(R.id.lv_msgs_work);
        waitFor(() -> rows(lv).toString().contains(shown));
        return w;
    }

    @Test
    public void teacherSendsHomeworkToPickedStudentsAndBothListsShowIt() throws Exception {
        open("13900000002", false, "短信", "明天上午八点在操场集合，参加春季运动会。");
        open("13900000001", false, "评语", "张小明本周上课认真，作业整洁，继续保持！");
        open("13800000001", true, "评语", "张小明本周上课认真，作业整洁，继续保持！");
        MsgWorkActivity w = open("13800000001", true, "作业", "今日作业：语文第三课生字抄写两遍，背诵课文。");

        w.findViewById(R.id.iv_title_send).performClick();
        MsgSendActivity send = Robolectric.buildActivity(MsgSendActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
        assertEquals("发送作业", ((TextView) send.findViewById(R.id.tv_title)).getText().toString());

        // pick 张小明 in the class list
        send.findViewById(R.id.iv_book_msg_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        ClassListActivity classes = Robolectric.buildActivity(ClassListActivity.class, pick.intent).setup().get();
        ExpandableListView elv = (ExpandableListView) classes.findViewById(R.id.elv_book_phone);
        waitFor(() -> elv.getExpandableListAdapter().getGroupCount() == 1);
        elv.performItemClick(null, 0, 0);
        waitFor(() -> elv.getExpandableListAdapter().getChildrenCount(0) == 2);
        elv.performItemClick(null, 1, 0);
        classes.findViewById(R.id.tv_title_send).performClick();
        assertTrue(classes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(classes).getResultCode());
        shadowOf(send).receiveResult(pick.intent, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
        assertEquals("张小明", ((TextView) send.findViewById(R.id.tv_book_msg_name)).getText().toString());

        ((EditText) send.findViewById(R.id.et_book_msg)).setText("明天带好美术课用的彩笔。");
        send.findViewById(R.id.tv_title_send).performClick();
        waitForToast("发送成功");
        synchronized (server) {
            JSONArray all = server.db().getJSONArray("messages");
            JSONObject last = all.getJSONObject(all.length() - 1);
            assertEquals(2, last.getInt("smstype"));
            assertEquals("[\"2001\"]", last.getJSONArray("to").toString());
        }

        pullDown(w.findViewById(R.id.refresh_view));
        ListView lv = (ListView) w.findViewById(R.id.lv_msgs_work);
        waitFor(() -> rows(lv).get(0).contains("明天带好美术课用的彩笔。"));
        open("13900000001", false, "作业", "明天带好美术课用的彩笔。");
    }
}
