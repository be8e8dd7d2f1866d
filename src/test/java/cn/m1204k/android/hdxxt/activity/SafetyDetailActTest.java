/*
 * Tests the card record detail screen, whose calendar marks the days a child has records and lists
 * the records of a tapped day. Helpers read the calendar's views directly. days collects the
 * tagged cells, marked keeps those painted in the mark color, and seeded works out from SEEDED
 * which day numbers of a given month should be marked. waitMarked waits until those two lists
 * agree after each month change. The tests reach the screen from the safety list or with the
 * extras the home tile passes, change months with the buttons and the title's picker, and check
 * that with no extras the screen finishes.
 */
package cn.m1204k.android.hdxxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.view.HDCalendarView;

public class SafetyDetailActTest extends HomeTestBase {
    /** Days before today with card records of child 2001 (school.json "cardrecords"). */
    private static final int[] SEEDED = {0, 1, 2, 5, 9, 33, 40};

    /** The day cells of the calendar: text → cell. */
    private static List<TextView> days(HDCalendarView cal) {
        List<TextView> out = new ArrayList<>();
        // The first two children are skipped. Among the rest, only cells with a tag count as days,
        // and that tag holds the cell's Date.
        for (int r = 2; r < cal.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) cal.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c).getTag() != null) out.add((TextView) row.getChildAt(c));
            }
        }
        return out;
    }

    /** The marked days of the month shown. */
    private static List<String> marked(HDCalendarView cal) {
        int mark = cal.getResources().getColor(R.color.h12_calendar_mark);
        List<String> out = new ArrayList<>();
        for (TextView d : days(cal)) {
            // A cell is marked only when its background is a plain color equal to
            // h12_calendar_mark. Any other background, or none, leaves it out.
            if (d.getBackground() instanceof ColorDrawable && ((ColorDrawable) d.getBackground()).getColor() == mark) {
                out.add(d.getText().toString());
            }
        }
        return out;
    }

    /** The seeded days that fall in the month {@code back} months before this one. */
    private static List<String> seeded(int back) {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -back);
        List<String> out = new ArrayList<>();
        // SEEDED is walked from the largest offset to the smallest, so the day numbers come out
        // ascending, as the cells do. Example: if today is the 20th and back is 0, offsets 9, 5,
        // 2, 1, 0 give 11, 15, 18, 19, 20, while 33 and 40 fall in an earlier month. The contains
        // check keeps each day number once.
        for (int i = SEEDED.length - 1; i >= 0; i--) {
            Calendar d = Calendar.getInstance();
            d.add(Calendar.DAY_OF_MONTH, -SEEDED[i]);
            if (d.get(Calendar.MONTH) == month.get(Calendar.MONTH) && d.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                    && !out.contains("" + d.get(Calendar.DAY_OF_MONTH))) {
                out.add("" + d.get(Calendar.DAY_OF_MONTH));
            }
        }
        return out;
    }

    private static void waitMarked(HDCalendarView cal, int back) {
        idleHttp();
        waitFor(() -> marked(cal).equals(seeded(back)));
    }

    @Test
    public void childsMonthOfCardRecordsAndADaysRecords() {
        logInB("13900000001", false);
        SafetyListAct list = Robolectric.buildActivity(SafetyListAct.class).setup().get();
        ((ListView) list.findViewById(R.id.teacher_list_listview)).performItemClick(null, 0, 0);
        SafetyDetailAct detail = Robolectric.buildActivity(SafetyDetailAct.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("张伟刷卡详情", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
        HDCalendarView cal = detail.findViewById(R.id.safety_hDCalendarView);
        waitMarked(cal, 0);

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (TextView d : days(cal)) {
            // Today's cell is found through its Date tag, not its text.
            if (today.equals(new SimpleDateFormat("yyyy-MM-dd").format((Date) d.getTag()))) d.performClick();
        }
        ListView records = detail.findViewById(R.id.safety_list_listview);
        // Only today's seeded record, 张伟 arriving at 07:42, is listed for the tapped day.
        assertEquals(Arrays.asList("张伟 到校 | " + today + " 07:42:00"), rows(records));

        clickText(cal, "上月");
        waitMarked(cal, 1);
        // After a month change the record list stays empty until a day of the new month is tapped.
        assertEquals(0, records.getCount());   // that day is not in this month
        clickText(cal, "上月");
        waitMarked(cal, 2);
        clickText(cal, "下月");
        waitMarked(cal, 1);
    }

    @Test
    public void monthsPickedFromTheTitleAndAMonthWithoutRecords() {
        // as the home tile opens it
        SafetyDetailAct detail = Robolectric.buildActivity(SafetyDetailAct.class,
                new Intent().putExtra("userid", "2001").putExtra("username", "张伟")).setup().get();
        HDCalendarView cal = detail.findViewById(R.id.safety_hDCalendarView);
        waitMarked(cal, 0);
        Calendar now = Calendar.getInstance();
        // The title reads year, 年, one-based month, 月. Item 1 of the picker it opens is the
        // previous month, as the marks awaited next show.
        clickText(cal, now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitMarked(cal, 1);
        ((TextView) ((ViewGroup) cal.getChildAt(0)).getChildAt(1)).performClick();
        // Item 3 is three months back. The largest seeded offset, 40 days, never reaches that far,
        // so the month has no records and no marks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        waitForToast("无数据!");
        assertEquals(Arrays.asList(), marked(cal));

        // a 31st tapped, then a shorter month picked from the title: that month is shown
        if (days(cal).size() < 31) clickText(cal, "上月");
        TextView last = days(cal).get(30);
        last.performClick();
        Calendar month = Calendar.getInstance();
        month.setTime((Date) last.getTag());
        int back = 0;
        // back counts the steps from the tapped day's month to the nearest month without a 31st,
        // and that count picks the picker item. Example: from July 31st one step reaches June, so
        // back is 1.
        for (; month.getActualMaximum(Calendar.DAY_OF_MONTH) == 31; back++) month.add(Calendar.MONTH, -1);
        TextView title = (TextView) ((ViewGroup) cal.getChildAt(0)).getChildAt(1);
        title.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(back);
        // The title must name the picked shorter month and not a month derived from the tapped
        // 31st.
        assertEquals(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月", title.getText().toString());
    }

    @Test
    public void withoutAChildItClosesAndAsksNothing() {
        // Built with no extras, the screen is already finishing after setup and has shown no
        // dialog.
        assertTrue(Robolectric.buildActivity(SafetyDetailAct.class).setup().get().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
