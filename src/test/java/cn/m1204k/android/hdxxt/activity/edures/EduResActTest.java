/*
 * Tests the education-resource screen, a ViewPager of grid pages listing subscribed categories
 * followed by an add tile. The add tile opens the category list, where 订阅 subscribes. Tapping a
 * tile opens that category's items, and a long press raises a dialog whose first entry
 * unsubscribes. Subscriptions persist in the data-cache table, so pages come back after a resume
 * or recreate. page, subscribe and longPress work only through views and the main looper, the way
 * a user would.
 */
package cn.m1204k.android.hdxxt.activity.edures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.ActWebView;
import cn.m1204k.android.hdxxt.activity.fragment.EduGridViewFgmt;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.ItemData;

public class EduResActTest extends HomeTestBase {

    /** The grid of page {@code pos} as shown now. */
    private static GridView page(EduResAct edu, int pos) {
        // Lets pending main-thread work run first, so the fragment list reflects the latest
        // change.
        waitFor(() -> true);
        for (Fragment f : edu.getSupportFragmentManager().getFragments()) {
            // Several page fragments can exist at once. Only an added fragment with a view whose
            // "pos" argument matches is the one on screen.
            if (f instanceof EduGridViewFgmt && f.isAdded() && f.getView() != null && f.getArguments().getInt("pos") == pos) {
                return f.getView().findViewById(R.id.resmarket_gridView);
            }
        }
        throw new AssertionError("no page " + pos);
    }

    /** Taps 订阅 on the rows with these titles. */
    private static void subscribe(EduCategoryListResAct list, String... titles) {
        ListView rows = list.findViewById(R.id.teacher_list_listview);
        for (String t : titles) {
            // Finds the row by its text while it is still unsubscribed. The row view is built from
            // the adapter so its button can be clicked. A title that is missing or already
            // subscribed gives index -1.
            View row = rows.getAdapter().getView(rows(rows).indexOf(t + " | 订阅"), null, rows);
            row.findViewById(R.id.list_btn_add).performClick();
        }
    }

    /** Holds a finger on a tile past the long-press time, then lifts it. */
    private static void longPress(GridView grid, int tile) {
        View v = grid.getChildAt(tile);
        // Touches the tile at its centre, using coordinates relative to the grid.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper 200 ms past the long-press timeout lets the long-press
        // callback fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }

    @Test
    public void subscribeOpenItemsAndUnsubscribe() {
        ActivityController<EduResAct> c = Robolectric.buildActivity(EduResAct.class).setup();
        EduResAct edu = c.get();
        // With nothing subscribed, the only tile is the add tile, which has no text.
        assertEquals(Arrays.asList(""), rows(page(edu, 0))); // only the add tile
        page(edu, 0).performItemClick(null, 0, 0);
        EduCategoryListResAct list = next(edu, EduCategoryListResAct.class);
        ListView rows = list.findViewById(R.id.teacher_list_listview);
        assertEquals(12, rows.getCount());
        subscribe(list, "育儿心得", "小学教育");
        // A subscribed row drops its " | 订阅" label, and an untouched row keeps it.
        assertEquals(Arrays.asList("育儿心得", "名著点睛 | 订阅"), rows(rows).subList(0, 2));
        c.pause().resume(); // back from the list
        // Resuming rebuilds the page with the subscriptions in list order and the add tile last.
        assertEquals(Arrays.asList("育儿心得", "小学教育", ""), rows(page(edu, 0)));

        page(edu, 0).performItemClick(null, 1, 0);
        Intent items = waitForStarted(edu, EduCategoryXqListAct.class);
        assertEquals("小学教育", items.getStringExtra("title"));
        EduCategoryXqListAct xq = Robolectric.buildActivity(EduCategoryXqListAct.class, items).setup().get();
        ListView news = xq.findViewById(R.id.teacher_list_listview);
        assertEquals("数学竞赛 | 2014-11-22 10:21:30", firstRow(news));
        news.performItemClick(null, 0, 0);
        Robolectric.buildActivity(ActWebView.class, waitForStarted(xq, ActWebView.class)).setup();

        longPress(page(edu, 0), 0);
        assertNull(shadowOf(edu).getNextStartedActivity()); // a long press opens nothing
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The first dialog entry removed the long-pressed first tile.
        assertEquals(Arrays.asList("小学教育", ""), rows(page(edu, 0)));
        List<ItemData> stored = XxtApplication.getInstance().getDataCacheDB().getItemData();
        // The stored subscription flag for the first category is cleared as well.
        assertFalse(stored.get(0).isselected);
    }

    @Test
    public void laterPagesShowAndOpenTheirOwnCategories() {
        ActivityController<EduResAct> c = Robolectric.buildActivity(EduResAct.class).setup();
        EduResAct edu = c.get();
        page(edu, 0).performItemClick(null, 0, 0);
        subscribe(next(edu, EduCategoryListResAct.class), "育儿心得", "名著点睛", "育儿专家", "主题活动", "学前教育", "家教艺术",
                "我们一起", "小学教育", "初中教育", "高中教育", "家长导购", "出游指南");
        c.pause().resume();
        ViewPager pager = edu.findViewById(R.id.edures_viewpager);
        // Six tiles fit on a page: twelve categories plus the add tile make 13 tiles, which need
        // three pages.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(Arrays.asList("我们一起", "小学教育", "初中教育", "高中教育", "家长导购", "出游指南"), rows(page(edu, 1)));
        page(edu, 1).performItemClick(null, 2, 0);
        assertEquals("初中教育", waitForStarted(edu, EduCategoryXqListAct.class).getStringExtra("title"));

        // Long-presses the second tile of page 1, the eighth category.
        longPress(page(edu, 1), 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // One fewer category leaves 12 tiles, which fit on two pages. The add tile now ends page
        // 1.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(Arrays.asList("我们一起", "初中教育", "高中教育", "家长导购", "出游指南", ""), rows(page(edu, 1)));
        // Index 7 in the stored list is the eighth category, the one just removed.
        assertFalse(XxtApplication.getInstance().getDataCacheDB().getItemData().get(7).isselected);
    }

    @Test
    public void pagesComeBackAfterARotation() {
        ActivityController<EduResAct> c = Robolectric.buildActivity(EduResAct.class).setup();
        page(c.get(), 0).performItemClick(null, 0, 0);
        subscribe(next(c.get(), EduCategoryListResAct.class), "育儿心得");
        // recreate destroys and rebuilds the activity as a rotation would. The pages must come
        // back from stored state.
        EduResAct edu = c.recreate().get();
        assertEquals(Arrays.asList("育儿心得", ""), rows(page(edu, 0)));
        page(edu, 0).performItemClick(null, 0, 0);
        assertEquals("育儿心得", waitForStarted(edu, EduCategoryXqListAct.class).getStringExtra("title"));
    }
}
