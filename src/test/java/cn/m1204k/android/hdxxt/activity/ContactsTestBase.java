package cn.m1204k.android.hdxxt.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.HomeMeunFgmt;

/** Steps of the address book and sending screens (issue 9), taken as a user takes them. */
public abstract class ContactsTestBase extends HomeTestBase {

    /** Taps tile {@code id} of the first menu page of the home screen: the screen it starts. */
    protected static Intent tile(HDHomeAct home, int id) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMeunFgmt && f.getArguments().getInt("pos") == 0) {
                f.getView().findViewById(id).performClick();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu page");
    }

    /** Starts a screen with the intent its caller made. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen {@code from} started (waiting for it), started. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(screen, waitForStarted(from, screen));
    }

    /** Taps the row of a list that shows {@code text}, once the list has it. */
    protected static void tapRow(AdapterView<?> list, String text) {
        waitFor(() -> list.getAdapter() != null && rows(list).stream().anyMatch(r -> r.contains(text)));
        int i = 0;
        while (!rows(list).get(i).contains(text)) {
            i++;
        }
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(i, null, list), i, i);
    }

    /** The text a view of a screen shows. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the text into a sending screen and taps 发送. */
    protected static void send(Activity sender, String text) {
        ((EditText) sender.findViewById(R.id.msg_et)).setText(text);
        sender.findViewById(R.id.send_msg).performClick();
    }
}
