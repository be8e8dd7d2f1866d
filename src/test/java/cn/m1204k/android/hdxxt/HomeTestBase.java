package cn.m1204k.android.hdxxt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivity;

/** Tests that log in and open a screen from a cell of the home tab (FirstFragment), as a user would. */
public abstract class HomeTestBase extends AppTestBase {

    /** Logs in afresh, taps the home cell named {@code cell}: the intent it starts. */
    protected static Intent openCell(String mobile, boolean teacher, String cell) {
        logIn(mobile, teacher);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        for (int grid : new int[]{R.id.mgv_one_message, R.id.mgv_one_list}) {
            GridView g = (GridView) main.findViewById(grid);
            for (int i = 0; i < g.getAdapter().getCount(); i++) {
                if (texts(g.getAdapter().getView(i, null, g)).contains(cell)) {
                    g.performItemClick(null, i, i);
                    return shadowOf(main).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError("no home cell " + cell);
    }

    /** What the server stored last under {@code key}, or null before any. */
    protected JSONObject last(String key) {
        synchronized (server) {
            JSONArray all = server.db().optJSONArray(key);
            return all == null ? null : all.optJSONObject(all.length() - 1);
        }
    }

    /** A copy of what the server stores under {@code key}. */
    protected JSONArray db(String key) throws Exception {
        synchronized (server) {
            return new JSONArray(server.db().getJSONArray(key).toString());
        }
    }

    /** Runs {@code step} while the stand-in holds nothing under {@code key} (so its lists answer resultcode -10), and waits for the replies. */
    protected void without(String key, Runnable step) throws Exception {
        JSONArray held;
        synchronized (server) {
            held = server.db().getJSONArray(key);
            server.db().put(key, new JSONArray());
        }
        step.run();
        idleHttp();
        synchronized (server) {
            server.db().put(key, held);
        }
    }

    /** Clicks the views under {@code root} that show {@code text}. */
    protected static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** The texts of the first row, or "" while the list is empty. */
    protected static String firstRow(AdapterView<?> list) {
        return list.getAdapter().getCount() == 0 ? "" : rows(list).get(0);
    }

    /** The position of the first row of a list that shows {@code text}. */
    protected static int row(AdapterView<?> list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** The texts of each row of a list, joined by " | ". */
    protected static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }
}
