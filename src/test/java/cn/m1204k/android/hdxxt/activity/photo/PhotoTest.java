/*
 * Tests class photo albums against the test server. It covers creating an album for a picked class
 * and deleting it, and the server refusing to delete another teacher's album. It also covers
 * uploading a photo, viewing, liking and deleting it, then removing the last album. Small helpers
 * read the newest dialog, press its positive button and find a grid or dialog row by its shown
 * text. Activity controllers are paused and resumed so lists reload as they do when the user
 * returns to a screen.
 */
package cn.m1204k.android.hdxxt.activity.photo;

import static cn.m1204k.android.hdxxt.activity.audio.AudioTest.rows;
import static cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivityTest.logout;
import static cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivityTest.main;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.m1204k.android.hdxxt.AppTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivity;

public class PhotoTest extends AppTestBase {

    /**
     * Casts the newest dialog, so callers must have a support AlertDialog open.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Albums are matched by album name and other rows by their string form. When nothing matches
     * it throws, so the failure names the missing row.
     */
    private static int indexOf(AdapterView<?> v, String row) {
        for (int i = 0; i < v.getCount(); i++) {
            Object o = v.getItemAtPosition(i);
            if (row.equals(o instanceof PhotoAlbumModel ? ((PhotoAlbumModel) o).getAlbumname() : String.valueOf(o))) return i;
        }
        throw new AssertionError("no row " + row);
    }

    @Test
    public void createAnAlbumForAChosenClassAndDeleteItByLongPress() {
        logIn("13900000002", false);   // 李娜 (三年级(1)班) logs out, then 李强 logs in in the same app
        logout(Robolectric.buildActivity(MainFragmentActivity.class).setup().get());
        main("13800000002", true);   // 李强: albums of 三年级(2)班 and 三年级(1)班
        PhotoAlbumActivity a = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        AdapterView<?> grid = a.findViewById(R.id.gv_photo_album);
        waitFor(() -> rows(grid).contains("课堂风采") && rows(grid).contains("春游留影"));
        a.findViewById(R.id.tv_title_send).performClick();   // 创建
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);   // the class picker
        AdapterView<?> classes = dialog().getListView();
        // The class is chosen by its label, not by its position, so the list order does not
        // matter.
        classes.performItemClick(null, indexOf(classes, "四年级(1)班"), 0);
        EditText name = dialog().findViewById(R.id.et_photo_album);
        // A name of only spaces is refused like an empty one, and the same dialog stays usable for
        // the next confirm.
        name.setText("  ");
        confirm();
        waitForToast("请输入相册名称");
        name.setText("科技节");
        confirm();
        waitForToast("相册创建成功");
        waitFor(() -> rows(grid).contains("科技节"));
        // The grid must also show the class of the new album.
        assertTrue(rows(grid).contains("四年级(1)班"));

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, indexOf(grid, "科技节"), 0);   // a long press
        confirm();
        waitForToast("相册删除成功");
        waitFor(() -> !rows(grid).contains("科技节"));
        assertTrue(rows(grid).contains("春游留影"));
    }

    @Test
    public void serverRefusesDeletingAnotherTeachersAlbum() {
        logIn("13800000002", true);   // 春游留影 was made by 王丽, head teacher of 三年级(1)班
        PhotoAlbumActivity a = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        AdapterView<?> grid = a.findViewById(R.id.gv_photo_album);
        waitFor(() -> rows(grid).contains("春游留影"));
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, indexOf(grid, "春游留影"), 0);   // a long press
        confirm();
        // The refusal comes from the server, and the album must stay in the grid.
        waitForToast("没有权限删除该相册");
        assertTrue(rows(grid).contains("春游留影"));
    }

    @Test
    public void uploadAPhotoViewItLikeItAndDeleteIt() throws Exception {
        logIn("13800000001", true);   // 王丽
        PhotoAlbumActivity a = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        AdapterView<?> albums = a.findViewById(R.id.gv_photo_album);
        waitFor(() -> rows(albums).contains("春游留影"));
        albums.performItemClick(null, indexOf(albums, "春游留影"), 0);
        ActivityController<PhotoListActivity> lc = Robolectric.buildActivity(PhotoListActivity.class, waitForStarted(a, PhotoListActivity.class)).setup();
        PhotoListActivity l = lc.get();
        AdapterView<?> photos = l.findViewById(R.id.new_gv_photo_list);
        // Two seeded photos are present before the upload.
        waitFor(() -> photos.getCount() == 2);

        // The picked image is written to a temp file so its uri can be returned as the picker's
        // result.
        File png = File.createTempFile("pick", ".png");
        byte[] picked = server.file("photo1.png");
        Files.write(png.toPath(), picked);
        l.findViewById(R.id.new_tv_photo_list_upload).performClick();
        // The upload button starts a picker, and the test answers it with RESULT_OK and the file's
        // uri.
        shadowOf(l).receiveResult(shadowOf(l).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitForToast("上传成功");
        waitFor(() -> photos.getCount() == 3);
        PhotoListModel mine = (PhotoListModel) photos.getItemAtPosition(0);   // newest first
        synchronized (server) {
            // Stored entry 3 must be the upload: its id matches the grid's newest tile, and its
            // file holds the picked bytes.
            JSONObject stored = server.db().getJSONArray("photos").getJSONObject(3);
            assertEquals(mine.getId(), stored.getString("id"));
            assertArrayEquals(picked, server.file(stored.getString("file")));
        }

        photos.performItemClick(null, 0, 0);
        // The list is paused while the viewer is in front and resumed later so it reloads.
        lc.pause();
        PhotoShowActivity s = Robolectric.buildActivity(PhotoShowActivity.class, waitForStarted(l, PhotoShowActivity.class)).setup().get();
        assertEquals(3, ((ViewPager) s.findViewById(R.id.vp_photo_view)).getAdapter().getCount());
        assertEquals("王丽", ((TextView) s.findViewById(R.id.tv_photo_view_name)).getText().toString());
        s.findViewById(R.id.rl_photo_view_zan).performClick();
        ViewPager pager = s.findViewById(R.id.vp_photo_view);
        pager.setCurrentItem(1);   // paged on before the answer: the like stays with the photo liked
        waitForToast("点赞成功");
        // The photo now shown still has 0 likes, while the first one has 1, and its liker's name
        // is shown.
        assertEquals("0", ((TextView) s.findViewById(R.id.tv_photo_view_zan)).getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1", ((TextView) s.findViewById(R.id.tv_photo_view_zan)).getText().toString());
        assertEquals("王丽", ((TextView) s.findViewById(R.id.tv_photo_view_names)).getText().toString());
        s.findViewById(R.id.rl_photo_view_delete).performClick();
        confirm();
        waitForToast("照片删除成功");
        // Deleting the shown photo closes the viewer.
        assertTrue(s.isFinishing());
        lc.resume();   // back on the album's grid
        waitFor(() -> photos.getCount() == 2);
        synchronized (server) {
            // The id is searched with a closing quote, so an id that is only a prefix of a longer
            // one does not count.
            assertFalse(server.db().getJSONArray("photos").toString().contains(mine.getId() + "\""));
        }

        // her last album: deleted, it stays deleted when the album list is opened again
        albums.getOnItemLongClickListener().onItemLongClick(albums, null, indexOf(albums, "春游留影"), 0);
        confirm();
        waitForToast("相册删除成功");
        waitFor(() -> albums.getCount() == 0);
        // Back closes this screen, and a new album screen then loads from the server again.
        a.findViewById(R.id.iv_title_back).performClick();
        PhotoAlbumActivity again = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        // Its loading dialog must close and pending requests must finish before the grid is
        // counted.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        idleHttp();
        assertEquals(0, ((AdapterView<?>) again.findViewById(R.id.gv_photo_album)).getCount());
    }
}
