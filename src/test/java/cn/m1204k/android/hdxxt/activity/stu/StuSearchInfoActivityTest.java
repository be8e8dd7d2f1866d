/*
 * Checks the tabbed student-information screen a parent opens from a home-screen tile: each of its
 * four pages lists its own entries, and a "type" extra chooses the page shown first. The public
 * helpers wait for a page's fragment to finish loading before its rows are read.
 */
package cn.m1204k.android.hdxxt.activity.stu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;

public class StuSearchInfoActivityTest extends HomeTestBase {

    /** The list of page {@code i} of a tabbed screen, shown and loaded. */
    public static ListView list(ViewPager pager, int i) {
        pager.setCurrentItem(i);
        // Asks the adapter for page i's fragment so its view can be polled; it may not exist yet
        // right after the page is selected.
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, i);
        // the progress goes when the request ends, the list fills when its JSON, read on a thread of its own, is handed over
        waitFor(() -> f.getView() != null && f.getView().findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE);
        idleHttp();
        return f.getView().findViewById(R.id.info_list);
    }

    /** The rows of page {@code i}, without their times. */
    public static List<String> pageRows(ViewPager pager, int i) {
        // Removes each " | " followed by a date and a time of day, so rows compare without their
        // times; a row of sender and text keeps just those two parts.
        return rows(list(pager, i)).stream().map(r -> r.replaceAll(" \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "")).collect(Collectors.toList());
    }

    @Test
    public void parentSeesEachTabAndThePushTypePicksOne() {
        Intent open = tile(logInB("13900000001", false), 0, R.id.home_meun2);
        StuSearchInfoActivity a = Robolectric.buildActivity(StuSearchInfoActivity.class, open).setup().get();
        assertEquals(Arrays.asList("短信", "作业", "评语", "成绩"), texts(a.findViewById(R.id.indicator)));
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        // Pages 0 to 3 are read in turn, each selected and loaded before its rows are compared.
        assertEquals(Arrays.asList("王丽 | 明天上午八点在操场集合，参加春季运动会。", "李强 | 数学兴趣小组本周三活动暂停一次。"), pageRows(pager, 0));
        assertEquals(Arrays.asList("王丽 | 今日作业：语文第三课生字抄写两遍，背诵课文。"), pageRows(pager, 1));
        assertEquals(Arrays.asList("王丽 | 张小明本周上课认真，作业整洁，继续保持！"), pageRows(pager, 2));
        assertEquals(Arrays.asList("期中考试 | 　● 语文：95\n　● 数学：98\n　● 英语：92\n", "第一次单元测验 | 　● 语文：90\n　● 数学：96\n"),
                pageRows(pager, 3));

        // The same intent with type "24" must open on page 3, the scores tab.
        StuSearchInfoActivity scores = Robolectric.buildActivity(StuSearchInfoActivity.class,
                new Intent(open).putExtra("type", "24")).setup().get();
        assertEquals(3, ((ViewPager) scores.findViewById(R.id.pager)).getCurrentItem());
    }
}
