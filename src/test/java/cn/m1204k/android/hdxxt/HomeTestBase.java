package cn.m1204k.android.hdxxt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.dalvenor.lazy.cache.CacheLoaderManager;

import cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivity;
import cn.m1204k.android.hdxxt.activity.login.LoginActivityTest;

/** Tests that log in and open a screen from a cell of the home tab (FirstFragment), as a user would. */
public abstract class HomeTestBase extends AppTestBase {

    /** Logs in, opens the main screen and taps the home cell named {@code cell}: the intent it starts. */
    protected static Intent openCell(String mobile, String pwd, boolean teacher, String cell) {
        // a user switch logs out first, as FourthFragment does: saved login and cached lists go
        RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().clear().commit();
        CacheLoaderManager.getInstance().clear();
        waitForStarted(LoginActivityTest.login(mobile, pwd, teacher), MainFragmentActivity.class);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        for (int grid : new int[]{R.id.mgv_one_message, R.id.mgv_one_list}) {
            GridView g = (GridView) main.findViewById(grid);
            for (int i = 0; i < g.getAdapter().getCount(); i++) {
                View v = g.getAdapter().getView(i, null, g);
                if (texts(v).contains(cell)) {
                    g.performItemClick(v, i, i);
                    return shadowOf(main).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError("no home cell " + cell);
    }

    /** Drags a PullToRefreshLayout down far enough to refresh it. */
    protected static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {5, 60, 700, 700};
        for (int i = 0; i < actions.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
        }
    }

    /** Clicks the view under {@code root} that shows {@code text}. */
    protected static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The texts of each row of a list, joined by " | ". */
    protected static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(String.join(" | ", texts(a.getView(i, null, list))));
        }
        return out;
    }
}
