/*
 * Covers the message screens opened from home cells. It checks a teacher's inbox with month
 * switching, sent history and copying, and the notice, comment and homework lists for both roles.
 * It also checks sending homework to students picked in ClassListActivity and a parent's exam
 * scores. The picked students travel through the shared Model lists, so clearing them changes what
 * the send screen has to send. Expected values come from the test server's seed.
 */
package cn.m1204k.android.hdxxt.activity.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.classs.ClassListActivity;
import cn.m1204k.android.hdxxt.activity.login.Model;

public class MsgScreensTest extends HomeTestBase {

    @Test
    public void teacherReadsThisMonthAnEarlierMonthAndSentHistoryAndCopies() {
        MsgFragmentActivity a = Robolectric.buildActivity(MsgFragmentActivity.class, openCell("13800000001", true, "短信")).setup().get();
        ListView info = (ListView) a.findViewById(R.id.lv_msgs_info);
        // This month's list opens first, and its newest row comes from the seed.
        waitFor(() -> firstRow(info).endsWith(" | 陈校长 | 本周五下午三点召开全体教师会议。"));

        // the month 40 days back (seed m5) comes from the history service
        Calendar now = Calendar.getInstance(), then = Calendar.getInstance();
        // Forty days back always lands one or two months before the current one.
        then.add(Calendar.DAY_OF_MONTH, -40);
        ((Spinner) a.findViewById(R.id.sp_title_date)).setSelection((now.get(Calendar.YEAR) - then.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - then.get(Calendar.MONTH));
        // Exactly one row proves the list was replaced by the earlier month, not appended to.
        waitFor(() -> rows(info).size() == 1 && rows(info).get(0).endsWith(" | 陈校长 | 请各位老师按时提交期中教学总结。"));

        ListView hist = (ListView) a.findViewById(R.id.lv_msgs_hist);
        // The second tab shows sent history, whose rows name the recipients instead of a sender.
        a.findViewById(R.id.rl_email_two).performClick();
        waitFor(() -> firstRow(hist).endsWith(" | 张小明,李小红 | 明天上午八点在操场集合，参加春季运动会。"));

        // long-press a sent message, tap 复制
        hist.getOnItemLongClickListener().onItemLongClick(hist, hist.getAdapter().getView(0, null, hist), 0, 0);
        // The copy action sits in a popup window, reached through Robolectric's latest popup.
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "复制");
        waitForToast("消息已成功复制到剪切板");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The clipboard gets only the message body, without the date or names.
        assertEquals("明天上午八点在操场集合，参加春季运动会。", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Opens the screen behind a home cell for the given account and waits until its top row ends
     * with shown, the part after the date.
     */
    private static MsgWorkActivity open(String mobile, boolean teacher, String cell, String shown) {
        MsgWorkActivity w = Robolectric.buildActivity(MsgWorkActivity.class, openCell(mobile, teacher, cell)).setup().get();
        waitFor(() -> firstRow((ListView) w.findViewById(R.id.lv_msgs_work)).endsWith(shown));
        return w;
    }

    @Test
    public void teacherSendsHomeworkToStudentsPickedInTheClassListAndBothListsShowIt() throws Exception {
        // The same screen class serves notices, comments and homework for parents and teachers,
        // and each account's seeded top row is checked.
        open("13900000002", false, "短信", " | 王丽 | 明天上午八点在操场集合，参加春季运动会。");
        open("13900000001", false, "评语", " | 评语 | 张小明本周上课认真，作业整洁，继续保持！");
        open("13800000001", true, "评语", " | 评语 | 张小明本周上课认真，作业整洁，继续保持！");
        MsgWorkActivity w = open("13800000001", true, "作业", " | 作业 | 今日作业：语文第三课生字抄写两遍，背诵课文。");

        w.findViewById(R.id.iv_title_send).performClick();
        // The controller is kept so the send screen can be paused and resumed later.
        ActivityController<MsgSendActivity> c = Robolectric.buildActivity(MsgSendActivity.class, shadowOf(w).getNextStartedActivity()).setup();
        MsgSendActivity send = c.get();
        assertEquals("发送作业", ((TextView) send.findViewById(R.id.tv_title)).getText().toString());
        send.findViewById(R.id.iv_book_msg_add).performClick();
        // The picker is started for a result, which the test forwards by hand below.
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        ClassListActivity classes = Robolectric.buildActivity(ClassListActivity.class, pick.intent).setup().get();
        ExpandableListView elv = (ExpandableListView) classes.findViewById(R.id.elv_book_phone);
        waitFor(() -> elv.getExpandableListAdapter().getGroupCount() == 1);
        elv.performItemClick(null, 0, 0);   // open 三年级(1)班
        // Two children are expected, and flat position 1 is then the first child under the
        // expanded group.
        waitFor(() -> elv.getExpandableListAdapter().getChildrenCount(0) == 2);
        elv.performItemClick(null, 1, 0);   // pick 张小明
        classes.findViewById(R.id.tv_title_send).performClick();
        assertTrue(classes.isFinishing());   // back to the send screen with the picks
        // Hands the picker's result code and intent to the send screen, as the system would when
        // the picker finishes.
        shadowOf(send).receiveResult(pick.intent, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
        assertEquals("张小明", ((TextView) send.findViewById(R.id.tv_book_msg_name)).getText().toString());

        ((EditText) send.findViewById(R.id.et_book_msg)).setText("明天带好美术课用的彩笔。");
        send.findViewById(R.id.tv_title_send).performClick();
        waitForToast("发送成功");
        // This homework send must store smstype 2, with only the picked student 2001 as recipient.
        assertEquals(2, last("messages").getInt("smstype"));
        assertEquals("[\"2001\"]", last("messages").getJSONArray("to").toString());
        Model.getInstance().userids.clear();   // the shared pick emptied elsewhere: nobody to send to
        Model.getInstance().usernames.clear();
        // Pausing and resuming lets the screen see the emptied pick, so the send is refused.
        c.pause().resume();
        ((EditText) send.findViewById(R.id.et_book_msg)).setText("明天带好美术课用的彩笔。");
        send.findViewById(R.id.tv_title_send).performClick();
        waitForToast("联系人不能为空");
        // A pull refresh must bring the new homework to the top of the teacher's list, and the
        // parent must see it as well.
        pullDown(w.findViewById(R.id.refresh_view));
        waitFor(() -> firstRow((ListView) w.findViewById(R.id.lv_msgs_work)).endsWith(" | 作业 | 明天带好美术课用的彩笔。"));
        open("13900000001", false, "作业", " | 作业 | 明天带好美术课用的彩笔。");
    }

    @Test
    public void parentSeesEachExamsSubjectsAndResults() {
        MsgScoreActivity a = Robolectric.buildActivity(MsgScoreActivity.class, openCell("13900000001", false, "成绩")).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv_msgs_score);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        // Dates are read from the seed's kstime, its first ten characters, so the expected rows do
        // not depend on when the test runs.
        String mid = server.db().optJSONArray("scores").optJSONObject(0).optString("kstime").substring(0, 10);
        String unit = server.db().optJSONArray("scores").optJSONObject(1).optString("kstime").substring(0, 10);
        // Each row is date | exam | subject:score pairs, with a space after each pair.
        assertEquals(Arrays.asList(mid + " | 期中考试 | 语文:95 数学:98 英语:92 ", unit + " | 第一次单元测验 | 语文:90 数学:96 "), rows(lv));
    }
}
