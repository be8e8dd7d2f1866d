/*
 * Checks a teacher's message-history screen one month at a time. The first pager page lists sender
 * and text rows for the chosen month, and the month button starts on the current month. Picking
 * from the button's seven-item dialog reloads the page. Months are written as the year, a dash and
 * the unpadded month, the same form as the dialog's items.
 */
package cn.m1204k.android.hdxxt.activity.teach;

import static cn.m1204k.android.hdxxt.activity.stu.StuSearchInfoActivityTest.pageRows;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;

public class TeachSearchInfoActivityTest extends HomeTestBase {

    /**
     * Calendar.MONTH is zero-based, hence the +1. The month is not zero-padded, so a date 40 days
     * back in the second month gives year-2, matching the dialog text.
     */
    private static String month(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1);
    }

    /** Opens the month picker and picks {@code month}. */
    private static void pick(Button button, String month) {
        button.performClick();
        // The latest dialog is the one the click just opened, and it must offer exactly seven
        // months.
        ListView items = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        ListAdapter a = items.getAdapter();
        assertEquals(7, a.getCount());
        for (int i = 0; i < a.getCount(); i++) {
            if (month.equals(a.getItem(i))) {
                // The click goes through the dialog's list, so its item listener runs; a month
                // that is not offered fails the test.
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no month " + month);
    }

    @Test
    public void aMonthTheServerRefusesDropsTheRowsOfTheMonthBefore() throws Exception {
        Intent open = tile(logInB("13800000001", true), 0, R.id.home_meun2);
        TeachSearchInfoActivity a = Robolectric.buildActivity(TeachSearchInfoActivity.class, open).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(1, pageRows(pager, 0).size());
        // The second teacher's mobile is changed in the server's data while synchronized on the
        // server. After picking the earlier month, the page must come back empty instead of
        // keeping the one row shown before.
        synchronized (server) {
            server.db().getJSONArray("teachers").getJSONObject(1).put("mobile", "13800009999");
        }
        pick(a.findViewById(R.id.dx_tv_month), month(40));
        assertEquals(Collections.emptyList(), pageRows(pager, 0));
    }

    @Test
    public void teacherSeesThisMonthAndAnEarlierOne() {
        Intent open = tile(logInB("13800000001", true), 0, R.id.home_meun2);
        TeachSearchInfoActivity a = Robolectric.buildActivity(TeachSearchInfoActivity.class, open).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        Button month = a.findViewById(R.id.dx_tv_month);
        assertEquals(month(0), month.getText().toString());
        assertEquals(Arrays.asList("陈校长 | 本周五下午三点召开全体教师会议。"), pageRows(pager, 0));

        pick(month, month(40));
        assertEquals(month(40), month.getText().toString());
        assertEquals(Arrays.asList("陈校长 | 请各位老师按时提交期中教学总结。"), pageRows(pager, 0));
        // a month without messages empties the list
        Calendar c = Calendar.getInstance();
        // This month has no messages. It must still be among the seven offered, or pick throws.
        c.add(Calendar.MONTH, -7);
        pick(month, c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1));
        assertEquals(Collections.emptyList(), pageRows(pager, 0));
    }
}
