package cn.m1204k.android.hdxxt.activity.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;

public class MsgFragmentActivityTest extends HomeTestBase {

    @Test
    public void teacherReadsThisMonthAnEarlierMonthAndSentHistoryAndCopies() {
        MsgFragmentActivity a = Robolectric.buildActivity(MsgFragmentActivity.class,
                openCell("13800000001", "123456", true, "短信")).setup().get();
        ListView info = (ListView) a.findViewById(R.id.lv_msgs_info);
        waitFor(() -> info.getAdapter().getCount() > 0);
        assertTrue(rows(info).toString(), rows(info).get(0).contains("陈校长") && rows(info).get(0).contains("本周五下午三点召开全体教师会议。"));

        // the month 40 days back (seed m5) comes from the history service
        Calendar now = Calendar.getInstance(), then = Calendar.getInstance();
        then.add(Calendar.DAY_OF_MONTH, -40);
        int back = (now.get(Calendar.YEAR) - then.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - then.get(Calendar.MONTH);
        ((Spinner) a.findViewById(R.id.sp_title_date)).setSelection(back);
        waitFor(() -> rows(info).toString().contains("请各位老师按时提交期中教学总结。"));
        assertEquals(1, info.getAdapter().getCount());

        ListView hist = (ListView) a.findViewById(R.id.lv_msgs_hist);
        a.findViewById(R.id.rl_email_two).performClick();
        waitFor(() -> hist.getAdapter().getCount() > 0);
        assertTrue(rows(hist).get(0), rows(hist).get(0).contains("张小明,李小红") && rows(hist).get(0).contains("明天上午八点在操场集合，参加春季运动会。"));

        // long-press a sent message, tap 复制
        hist.getOnItemLongClickListener().onItemLongClick(hist, hist.getAdapter().getView(0, null, hist), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        clickText(popup.getContentView(), "复制");
        waitForToast("消息已成功复制到剪切板");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天上午八点在操场集合，参加春季运动会。", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
