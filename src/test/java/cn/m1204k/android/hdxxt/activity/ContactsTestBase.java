package cn.m1204k.android.hdxxt.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.function.Function;

import org.robolectric.android.controller.ActivityController;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;

/** Steps of the address book and sending screens, taken as a user takes them. */
public abstract class ContactsTestBase extends HomeTestBase {

    /** Taps the row of a list that shows {@code text}, once the list has it. */
    protected static void tapRow(AdapterView<?> list, String text) {
        waitFor(() -> list.getAdapter() != null && rows(list).stream().anyMatch(r -> r.contains(text)));
        int i = row(list, text);
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(i, null, list), i, i);
    }

    /** Types the text into a sending screen and taps 发送. */
    protected static void send(Activity sender, String text) {
        ((EditText) sender.findViewById(R.id.msg_et)).setText(text);
        sender.findViewById(R.id.send_msg).performClick();
    }

    /** Taps 添加 on a sending screen, goes with {@code toPicker} to the picker, ticks the rows showing {@code names}, taps ok and comes back. */
    protected static void addRecipients(ActivityController<?> sender, Function<Activity, Activity> toPicker, String... names) {
        sender.get().findViewById(R.id.add_username).performClick();
        sender.pause().stop();
        Activity picker = toPicker.apply(sender.get());
        for (String name : names) {
            tapRow(picker.findViewById(R.id.list), name);
        }
        picker.findViewById(R.id.ok).performClick();
        sender.restart().resume();
    }
}
