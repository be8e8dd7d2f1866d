/*
 * Walks the learning centre from its tile grid to a subject page, a resource list, a resource's
 * details and the downloaded-files screen. Lists and file bytes come from the test server, while
 * downloads land in the app's user folder and cache database. next() is the shared way to reach
 * the subject page. downloaded() writes files and database rows directly, so the delete tests
 * start without a network download. Other tests cover saved grade and textbook choices, leaving
 * details with back, and a download that fails.
 */
package cn.m1204k.android.hdxxt.activity.learning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.LearnResData;

public class LearningCentreActTest extends HomeTestBase {
    /**
     * Name under which the test server keeps the bytes it serves for the downloaded resource; the
     * saved copy is compared with them.
     */
    private static final String FILE = "4034970a304e251f6fb56a18a586c9177e3e5394.jpg";

    /** The subject page of the centre's first tile. */
    private static LearningNextAct next() {
        LearningCentreAct centre = Robolectric.buildActivity(LearningCentreAct.class).setup().get();
        GridView grid = centre.findViewById(R.id.resmarket_gridView);
        // The tile titles are checked in order, so a renamed or reordered tile fails every test
        // that goes through this helper.
        assertEquals(Arrays.asList("名校题库", "每周一练", "一天一练", "自主学习", "已下载"), rows(grid));
        grid.performItemClick(null, 0, 0);
        return next(centre, LearningNextAct.class);
    }

    @Test
    public void listSearchRefreshDownloadOpenAndDelete() throws Exception {
        LearningNextAct subjects = next();
        subjects.findViewById(R.id.learningnext_btn_shx).performClick();
        LearnListAct list = next(subjects, LearnListAct.class);
        ListView rows = list.findViewById(R.id.learn_list_listview);
        // The unfiltered list must hold 40 rows, each read as name | time.
        waitFor(() -> rows.getCount() == 40);
        assertEquals("0模拟考试试题.pdf | 2014-08-14 10:24:12", firstRow(rows));

        // The title's right button reveals the search box, and searching for 3 must leave 13 rows.
        // That count fits names numbered 0 to 39, where 3, 13, 23 and 30 to 39 contain a 3.
        list.findViewById(R.id.title_right_button).performClick();
        ((EditText) list.findViewById(R.id.learnlist_tv_text)).setText("3");
        list.findViewById(R.id.learnlist_btn_right).performClick();
        waitFor(() -> rows.getCount() == 13);
        // Only the part before the first space, the name, is checked, because the time part can
        // contain a 3 as well.
        for (String r : rows(rows)) assertTrue(r, r.split(" ")[0].contains("3"));

        View pull = list.findViewById(R.id.main_pull_refresh_view);
        // After the pull the spinner text must appear and then clear, and the count must still be
        // 13, not 40, so a refresh keeps the search filter.
        pullDown(pull);
        assertTrue(texts(pull).contains("正在刷新..."));
        waitFor(() -> !texts(pull).contains("正在刷新..."));
        assertEquals(13, rows.getCount());

        rows.performItemClick(null, 0, 0);
        // The first filtered row is the one numbered 3, so the details screen must show that name.
        LearnDetailsAct details = next(list, LearnDetailsAct.class);
        assertEquals("3模拟考试试题.pdf", ((TextView) details.findViewById(R.id.learnxq_tv_name)).getText().toString());
        details.findViewById(R.id.title_right_button).performClick();
        waitForToast("下载完成");
        // The saved name differs from the listed title, and its bytes must equal the server's copy
        // exactly.
        File file = new File(XxtApplication.userFolder, "模拟考试试题.jpg");
        assertArrayEquals(server.file(FILE), Files.readAllBytes(file.toPath()));

        // downloaded: the same button lists the downloaded files
        details.findViewById(R.id.title_right_button).performClick();
        LearnDownedListAct downed = next(details, LearnDownedListAct.class);
        ListView files = downed.findViewById(R.id.learn_list_listview);
        waitFor(() -> files.getCount() == 1);
        assertTrue(firstRow(files).startsWith("3模拟考试试题.pdf | "));
        files.performItemClick(null, 0, 0);
        // A downloaded row starts a view intent on the local file, and the expected MIME type is
        // only the prefix image/.
        Intent view = shadowOf(downed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("image/", view.getType());

        // A fresh row view is built from the adapter and its box is ticked, the same way the box()
        // helper selects files.
        View row = files.getAdapter().getView(0, null, files);
        ((CheckBox) row.findViewById(R.id.list_item_chBox)).setChecked(true);
        downed.findViewById(R.id.title_right_button).performClick();
        waitForToast("删除成功!");
        // One delete must empty the list, remove the file on disk and clear the cache database.
        assertEquals(0, files.getCount());
        assertFalse(file.exists());
        assertTrue(XxtApplication.getInstance().getDataCacheDB().getLearnFiles().isEmpty());
    }

    @Test
    public void gradeAndTextbookAreSaved() {
        LearningNextAct next = next();
        next.findViewById(R.id.title_right_button).performClick();
        LearningNextSetAct set = next(next, LearningNextSetAct.class);
        set.findViewById(R.id.learnset_bj_layout).performClick();
        // Dialog items 8 and 4 must match the grade and textbook labels asserted below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        set.findViewById(R.id.learnset_jc_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);

        // A new instance has to read the choices back, so they must be stored beyond the first
        // activity.
        LearningNextSetAct again = Robolectric.buildActivity(LearningNextSetAct.class).setup().get();
        assertEquals("所在班级 : 初中二年级", ((TextView) again.findViewById(R.id.learnset_tv_bj)).getText().toString());
        assertEquals("教材版本 : 人教版", ((TextView) again.findViewById(R.id.learnset_tv_jc)).getText().toString());
    }

    @Test
    public void backBeforeADownloadLeavesTheDetails() {
        // The resource carries only a name, which is enough to open the details screen with no
        // download started.
        LearnResData lrd = new LearnResData();
        lrd.setResName("试题.pdf");
        LearnDetailsAct details = Robolectric.buildActivity(LearnDetailsAct.class,
                new Intent().putExtra("learnData", (Parcelable) lrd)).setup().get();
        // Back is sent straight to onKeyDown, and the screen must finish.
        details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(details.isFinishing());
    }

    @Test
    public void aFileTheServerDoesNotHaveIsAFailedDownload() {
        LearnResData lrd = new LearnResData();
        lrd.setResName("试题.pdf");
        // A URL the server does not serve, so the download fails.
        lrd.setDownurl(server.url() + "/files/missing.pdf");
        lrd.setFileName("missing.pdf");
        LearnDetailsAct details = Robolectric.buildActivity(LearnDetailsAct.class,
                new Intent().putExtra("learnData", (Parcelable) lrd)).setup().get();
        details.findViewById(R.id.title_right_button).performClick();
        waitForToast("下载失败");
        // After the failure the newest dialog must not remain showing.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    /** The downloaded-files screen over these files, saved as downloads. */
    private static LearnDownedListAct downloaded(String... names) throws Exception {
        // mkdirs covers a fresh user folder that does not exist yet. Each name serves as resource
        // id, title and file name, and each file holds its own name's bytes.
        File folder = new File(XxtApplication.userFolder);
        folder.mkdirs();
        for (String name : names) {
            LearnResData lrd = new LearnResData();
            lrd.setResID(name);
            lrd.setResName(name);
            lrd.setFileName(name);
            XxtApplication.getInstance().getDataCacheDB().insertLearnFiles(lrd);
            Files.write(new File(folder, name).toPath(), name.getBytes());
        }
        LearnDownedListAct downed = Robolectric.buildActivity(LearnDownedListAct.class).setup().get();
        ListView files = downed.findViewById(R.id.learn_list_listview);
        // Waits until the list has one row per seeded name.
        waitFor(() -> files.getCount() == names.length);
        return downed;
    }

    /**
     * Each call builds a new row view for the position and returns its check box.
     */
    private static CheckBox box(ListView files, int row) {
        return files.getAdapter().getView(row, null, files).findViewById(R.id.list_item_chBox);
    }

    @Test
    public void deleteNeedsASelectionAndSelectAllDeletesEveryFile() throws Exception {
        File folder = new File(XxtApplication.userFolder);
        LearnDownedListAct downed = downloaded("a.doc", "b.v2.ppt");
        ListView files = downed.findViewById(R.id.learn_list_listview);
        // Position 1 is b.v2.ppt, and its type must come from the last extension, ppt, not from
        // the text after the first dot.
        files.performItemClick(null, 1, 1);
        assertEquals("application/vnd.ms-powerpoint", shadowOf(downed).getNextStartedActivity().getType());

        // With nothing ticked, delete only warns and both rows stay.
        downed.findViewById(R.id.title_right_button).performClick();
        waitForToast("请选择要删除的文件!");
        assertEquals(2, files.getCount());
        ((CheckBox) downed.findViewById(R.id.learndown_chBox)).setChecked(true);
        downed.findViewById(R.id.title_right_button).performClick();
        waitForToast("全部删除成功!");
        assertEquals(0, files.getCount());
        assertEquals(0, folder.list().length);
        assertTrue(XxtApplication.getInstance().getDataCacheDB().getLearnFiles().isEmpty());
    }

    @Test
    public void untickedFilesAreKept() throws Exception {
        File folder = new File(XxtApplication.userFolder);
        LearnDownedListAct downed = downloaded("a.doc", "b.doc", "c.doc");
        ListView files = downed.findViewById(R.id.learn_list_listview);
        box(files, 0).setChecked(true);
        box(files, 0).setChecked(false);   // the row drawn again, then unticked
        box(files, 1).setChecked(true);
        // After row 0 is unticked only b.doc is ticked, so a.doc and c.doc must survive.
        downed.findViewById(R.id.title_right_button).performClick();
        waitForToast("删除成功!");
        assertEquals(Arrays.asList("a.doc", "c.doc"), Arrays.asList(folder.list()).stream().sorted().collect(Collectors.toList()));

        ((CheckBox) downed.findViewById(R.id.learndown_chBox)).setChecked(true);
        box(files, 0).setChecked(false);
        downed.findViewById(R.id.title_right_button).performClick();
        waitForToast("删除成功!");
        assertEquals(Arrays.asList("a.doc"), Arrays.asList(folder.list()));
    }
}
