/*
 * Checks the address book screen: roles as groups with their teachers as children, the pinned
 * header that names the role of the top rows, the offline fallback to a saved copy, and the select
 * mode that puts the ticked teachers into the application's userids and names. expanded opens
 * every role, flat maps a role and child to a list position, and touch sends a tap at a point. The
 * checks read rows and headers only after these steps.
 */
package cn.m1204k.android.hdxxt.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.teach.TeachInfoActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.view.PTRListTreeView;

public class ContactActTest extends ContactsTestBase {

    /** The address book of a screen, its roles opened. */
    private static PTRListTreeView expanded(ContactAct book) {
        PTRListTreeView tree = book.findViewById(R.id.iphone_tree_view);
        waitFor(() -> tree.getCount() > 0);
        // Runs from the last group to the first. Clicking a group header expands it and pushes
        // later rows down, but while every earlier group is still folded, group g sits at flat
        // position g.
        for (int g = tree.getExpandableListAdapter().getGroupCount() - 1; g >= 0; g--) {
            tree.performItemClick(null, g, g);
        }
        waitFor(() -> true);
        return tree;
    }

    private static int flat(ExpandableListView tree, int group, int child) {
        // With all four roles open and one teacher in each, role 1 child 0 packs to flat position
        // 3: role 0, its teacher, role 1, then this row.
        return tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    }

    @Test
    public void rolesWithTheirTeachersUnderAPinnedHeaderOfflineTheSavedCopy() {
        HDHomeAct home = logInB("13800000001", true);
        Intent toBook = tile(home, 0, R.id.home_meun1);
        ContactAct book = open(ContactAct.class, toBook);
        PTRListTreeView tree = expanded(book);
        assertEquals(asList("校领导", "陈校长 | 138****0000", "语文组", "王丽 | 138****0001", "数学组", "李强 | 138****0002",
                "其他", "赵敏 | 138****0003"), rows(tree));

        // After scrolling to the last role's teacher, the first visible row is expected to be the
        // first role's teacher, so the header above it is shown and names that role.
        tree.setSelectedChild(3, 0, true);
        waitFor(() -> true);
        int first = tree.getFirstVisiblePosition();
        assertEquals("陈校长 | 138****0000", rows(tree).get(first));
        assertTrue((Boolean) ReflectionHelpers.getField(tree, "mHeaderViewVisible"));
        assertEquals(asList("校领导"), texts(ReflectionHelpers.<View>getField(tree, "mHeaderView")));

        // getChildAt counts from the first visible row, hence the flat position minus first. The
        // info screen shows the full number, where the list row shows it masked.
        tree.performItemClick(tree.getChildAt(flat(tree, 1, 0) - first), flat(tree, 1, 0), 0);
        TeachInfoActivity info = next(book, TeachInfoActivity.class);
        assertEquals("王丽", text(info, R.id.username_tv));
        assertEquals("13800000001", text(info, R.id.phone_tv));

        // With the server stopped, the screen falls back to the saved copy, which shows only role
        // rows because nothing is expanded here. Under another user id no copy is found, and the
        // tree stays empty.
        server.stop();
        ContactAct offline = open(ContactAct.class, toBook);
        waitForToast("网络连接错误从本地加载");
        assertEquals(asList("校领导", "语文组", "数学组", "其他"), rows(offline.<PTRListTreeView>findViewById(R.id.iphone_tree_view)));
        XxtApplication.getInstance().setUserid(1002);
        ContactAct nothingSaved = open(ContactAct.class, toBook);
        waitFor(() -> ShadowToast.showedToast("本地无数据!"));
        assertEquals(0, nothingSaved.<PTRListTreeView>findViewById(R.id.iphone_tree_view).getCount());
    }

    @Test
    public void selectModeTicksAllUntickedOnesStayOut() {
        logInB("13800000002", true);
        XxtApplication app = XxtApplication.getInstance();
        // An id added beforehand is expected to be gone after ok, so the pick replaces the list
        // instead of adding to it.
        app.userids.add("9999");
        ContactAct pick = open(ContactAct.class, new Intent(RuntimeEnvironment.getApplication(), ContactAct.class)
                .putExtra("isSelect", true));
        PTRListTreeView tree = expanded(pick);
        // The second text of a role row counts the ticked teachers over all teachers of that role.
        assertEquals("0/1", texts(tree.getChildAt(0)).get(1));
        pick.findViewById(R.id.all_select_bt).performClick();
        waitFor(() -> true);
        assertEquals(asList("校领导", "1/1"), texts(tree.getChildAt(0)));
        // Tapping the teacher of role 2 (flat 5) unticks it, so that role's row at flat 4 drops to
        // 0/1 and id 1002 is left out.
        tree.performItemClick(tree.getChildAt(flat(tree, 2, 0)), flat(tree, 2, 0), 0);
        waitFor(() -> true);
        assertEquals(asList("数学组", "0/1"), texts(tree.getChildAt(4)));
        pick.findViewById(R.id.ok).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(asList("1000", "1001", "1003"), app.userids);
        assertEquals(asList("陈校长", "王丽", "赵敏"), app.names);
    }

    /**
     * A down event and an up event at the same point, 50 ms apart, make one tap for the tree's
     * touch handling.
     */
    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }

    @Test
    public void thePinnedHeadersBoxTicksItsRoleAndATapElsewhereFoldsIt() {
        logInB("13800000001", true);
        ContactAct pick = open(ContactAct.class, new Intent(RuntimeEnvironment.getApplication(), ContactAct.class)
                .putExtra("isSelect", true));
        PTRListTreeView tree = expanded(pick);
        tree.setSelectedChild(3, 0, true);
        waitFor(() -> true);
        // The role shown in the pinned header is the group of the first visible row.
        int role = ExpandableListView.getPackedPositionGroup(tree.getExpandableListPosition(tree.getFirstVisiblePosition()));
        View header = ReflectionHelpers.getField(tree, "mHeaderView");
        String name = texts(header).get(0);
        // A tap 5 px from the right edge near the top lands on the header's check box and ticks
        // its role. A tap near the left edge folds that role.
        touch(tree, tree.getWidth() - 5, 10);
        assertEquals(asList(name, "1/1"), texts(header));
        touch(tree, 20, 10);
        assertFalse(tree.isGroupExpanded(role));
        pick.findViewById(R.id.ok).performClick();
        // Teacher ids follow the role order in the server data, from 1000 for role 0, so only the
        // ticked role's teacher is picked.
        assertEquals(asList("100" + role), XxtApplication.getInstance().userids);
    }

    @Test
    @Config(qualifiers = "h360dp")
    public void aTeacherTickedUnderThePinnedHeaderIsPicked() {
        logInB("13800000001", true);
        ContactAct pick = open(ContactAct.class, new Intent(RuntimeEnvironment.getApplication(), ContactAct.class)
                .putExtra("isSelect", true));
        PTRListTreeView tree = expanded(pick);
        tree.setSelectedChild(1, 0, true);
        waitFor(() -> true);
        assertEquals(flat(tree, 1, 0), tree.getFirstVisiblePosition());
        tree.performItemClick(tree.getChildAt(0), flat(tree, 1, 0), 0);
        waitFor(() -> true);
        View header = ReflectionHelpers.getField(tree, "mHeaderView");
        assertEquals(asList("语文组", "1/1"), texts(header));
        pick.findViewById(R.id.ok).performClick();
        assertEquals(asList("1001"), XxtApplication.getInstance().userids);
        assertTrue(header.<CheckBox>findViewById(R.id.grouptreeitem_cb).isChecked());
    }
}
