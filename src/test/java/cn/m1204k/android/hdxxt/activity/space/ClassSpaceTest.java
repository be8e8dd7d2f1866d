/*
 * Exercises the class-space screens (albums, photos, posts, activities, sounds and videos) as a
 * teacher or a parent, through the home screen's tiles or by building a screen directly. Each test
 * opens a screen, waits for loading dialogs to close and HTTP answers to arrive, then checks both
 * what the list shows and what the test server stored. Uploads are fed through a fake gallery
 * answer, deletions through the row's context menu, and server failures are produced by swapping a
 * server list or stopping the server. Several tests reopen a screen after a server error or change
 * to check that no stale state is kept.
 */
package cn.m1204k.android.hdxxt.activity.space;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.ActListActivityTest;
import cn.m1204k.android.hdxxt.activity.ActShowActivity;
import cn.m1204k.android.hdxxt.activity.HDHomeAct;
import cn.m1204k.android.hdxxt.activity.fragment.SpaceRizhiFragment;

public class ClassSpaceTest extends HomeTestBase {

    /** Taps tile {@code tile} (1-9) of menu page {@code pos} of the home screen: the screen it opens, loaded. */
    private static <T extends Activity> T tile(HDHomeAct home, int pos, int tile, Class<T> screen) {
        // Tile numbers are 1-based, so tile 1 reads the first entry of TILES; the screen is opened
        // from the intent the tap produced and then left to finish loading.
        T a = open(screen, tile(home, pos, TILES[tile - 1]));
        loaded();
        return a;
    }

    /** The screen {@code from} started last, started and loaded. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        T a = next(from, screen);
        loaded();
        return a;
    }

    /** Waits until no loading dialog is left (the home screen's own requests may show theirs meanwhile) and every answer is delivered. */
    private static void loaded() {
        // Polls until none of the dialogs shown so far is still showing; only then are pending
        // HTTP answers drained, so the list reflects the finished request.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        idleHttp();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.teacher_list_listview);
    }

    private static void refresh(Activity a) {
        a.findViewById(R.id.title_right_button).performClick();
        loaded();
    }

    private static boolean shows(AdapterView<?> l, String text) {
        // Joins every row's text with newlines so one contains check covers the whole list,
        // including text that spans two rows.
        return String.join("\n", rows(l)).contains(text);
    }

    /** Picks the class named {@code name} in the class picker {@code from} started. */
    private static <T extends Activity> T pickClass(Activity from, String name, Class<T> next) {
        SelectTeachClassActivity pick = open(from, SelectTeachClassActivity.class);
        // The picker fills its list from a request, so the tap waits for at least one row; tapping
        // earlier would find no row for the name.
        waitFor(() -> list(pick).getCount() > 0);
        list(pick).performItemClick(null, row(list(pick), name), 0);
        return open(pick, next);
    }

    /** Long-presses the row showing {@code text} and chooses 删除 in its context menu. */
    private static void delete(AdapterView<?> l, String text) {
        delete(l, row(l, text));
    }

    private static void delete(AdapterView<?> l, int i) {
        // Builds the item views first, since a row has no child view to long-press until the list
        // is laid out.
        shadowOf(l).populateItems();
        // Child views are numbered from the first visible row, so position 5 with row 3 first
        // visible is child 2; the context menu's first item is chosen and the list reload is
        // awaited.
        l.getChildAt(i - l.getFirstVisiblePosition()).showContextMenu();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        loaded();
    }

    private static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    /** Answers the gallery the screen opened with {@code file}, as a media row whose DATA column is its path (null: none). */
    private static void pickFromGallery(Activity a, File file) {
        Uri uri = Uri.parse("content://gallery.test/file/1");
        // The cursor must be registered before the result is delivered, because the screen queries
        // it while handling that result.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            // Every column name maps to index 0 and getString ignores the index, so whichever
            // column the screen asks for it gets the file's path, or null when no file is given.
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return file == null ? null : file.getPath(); }
            // Closing does nothing, so the screen may close the cursor without affecting later
            // reads.
            @Override public void close() { }
        });
        // Takes the intent the screen started for the gallery, checks it asks for content, and
        // answers it as if the user chose the registered uri.
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Uploads {@code file} to an album from the gallery. */
    private static void uploadPhoto(Activity photos, File file) {
        photos.findViewById(R.id.upload_bt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);   // 相册
        pickFromGallery(photos, file);
    }

    /** Uploads {@code file} as a parent's video (to the child's class), titled 校园一角. */
    private static void uploadVideo(Activity videos, File file) {
        videos.findViewById(R.id.fabiao_bt).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.title_et)).setText("校园一角");
        // The title dialog's OK must come before the gallery answer, since the screen asks the
        // gallery only after the title is confirmed.
        ask.findViewById(R.id.ok).performClick();
        pickFromGallery(videos, file);
    }

    /** Makes the server fail (status 500) on adding to its list {@code key}. */
    private void failOnAdding(String key) throws Exception {
        synchronized (server) {
            // The replaced list throws on every put, so any server handler adding an entry to it
            // fails while reads of the list still work.
            server.db().put(key, new JSONArray() {
                @Override public JSONArray put(Object value) { throw new IllegalStateException("disk full"); }
            });
        }
    }

    @Test
    public void classSpaceMenuOpensAlbumsActivitiesAndPosts() {
        ClassSpaceListActivity menu = tile(logInB("13900000001", false), 1, 1, ClassSpaceListActivity.class);
        // Menu row i must start opens[i]: 相册 opens the album list, 活动 the activities, 动态 the
        // posts.
        assertEquals(Arrays.asList("相册", "活动", "动态"), rows(list(menu)));
        Class<?>[] opens = {SpaceAlbumActivity.class, SpaceHuodongActivity.class, SpaceDongtaiActivity.class};
        for (int i = 0; i < opens.length; i++) {
            list(menu).performItemClick(null, i, i);
            waitForStarted(menu, opens[i]);
        }
    }

    @Test
    public void teacherCreatesAnAlbumForAChosenClassAndDeletesIt() throws Exception {
        // A teacher opens tile 8 of the first page; the albums of his classes are listed before
        // anything is created.
        SpaceAlbumActivity albums = tile(logInB("13800000002", true), 0, 8, SpaceAlbumActivity.class);
        assertTrue(shows(list(albums), "春游留影") && shows(list(albums), "课堂风采"));   // his three classes' albums
        albums.findViewById(R.id.chuangjian_bt).performClick();
        AddAlbumActivity add = pickClass(albums, "四年级(1)班", AddAlbumActivity.class);
        // Sending with no album name must be refused before a name is typed.
        add.findViewById(R.id.send_msg).performClick();
        waitForToast("参数错误");
        type(add, R.id.usernames, "科技节");
        add.findViewById(R.id.send_msg).performClick();
        waitForToast("创建成功");
        assertTrue(add.isFinishing());
        // The new album is entry 2 of the server's list and is filed under the class chosen in the
        // picker, stored as c401.
        JSONObject made = db("albums").getJSONObject(2);
        assertEquals("c401", made.getString("classid"));

        refresh(albums);
        assertTrue(shows(list(albums), "科技节"));
        delete(list(albums), "科技节");
        assertFalse(shows(list(albums), "科技节"));
        assertFalse(db("albums").toString().contains("科技节"));
        // 图片上传 (opened by nothing) creates an album too
        AddAlbumPhotoActivity other = Robolectric.buildActivity(AddAlbumPhotoActivity.class,
                new Intent().putExtra("classid", "302")).setup().get();
        type(other, R.id.usernames, "秋游");
        other.findViewById(R.id.send_msg).performClick();
        waitFor(other::isFinishing);
        assertEquals("c302", db("albums").getJSONObject(2).getString("classid"));
        // opened again, the deleted album does not come back
        SpaceAlbumActivity again = Robolectric.buildActivity(SpaceAlbumActivity.class).setup().get();
        loaded();
        assertTrue(shows(list(again), "课堂风采"));
        assertFalse(shows(list(again), "科技节"));
    }

    @Test
    public void anAlbumListEmptiedElsewhereShowsEmptyOnRefresh() throws Exception {
        SpaceAlbumActivity albums = tile(logInB("13900000001", false), 0, 8, SpaceAlbumActivity.class);
        // A parent has no create button and sees one album; after the server's list is emptied, a
        // refresh must show an empty list, not the old row.
        assertEquals(View.GONE, albums.findViewById(R.id.chuangjian_bt).getVisibility());
        assertEquals(1, list(albums).getCount());
        synchronized (server) {
            server.db().put("albums", new JSONArray());   // the teacher deleted the class's only album
        }
        refresh(albums);
        assertEquals(0, list(albums).getCount());
    }

    @Test
    public void photosUploadFromTheGalleryShowFullScreenAndDeleteOnesOwn() throws Exception {
        SpaceAlbumActivity albums = tile(logInB("13900000001", false), 0, 8, SpaceAlbumActivity.class);
        list(albums).performItemClick(null, row(list(albums), "春游留影"), 0);
        SpaceAlbumPhotoListActivity photos = open(albums, SpaceAlbumPhotoListActivity.class);
        AdapterView<?> grid = photos.findViewById(R.id.teacher_list_listview);
        // The album starts with two photos; after the upload the grid must reach three, and entry
        // 3 on the server carries sender 2001 and a non-empty stored file.
        assertEquals(2, grid.getCount());

        File png = File.createTempFile("pick", ".png");
        Files.write(png.toPath(), server.file("photo1.png"));
        uploadPhoto(photos, png);
        waitForToast("图片上传成功！");
        waitFor(() -> grid.getCount() == 3);
        JSONObject mine = db("photos").getJSONObject(3);
        assertEquals("2001", mine.getString("sendid"));
        assertTrue(server.file(mine.getString("file")).length > 0);

        grid.performItemClick(null, 1, 1);
        // The full-screen viewer is built from the intent the grid tap started, so it opens on
        // page 1 of the three photos.
        ActivityController<ImagePagerActivity> full = Robolectric.buildActivity(ImagePagerActivity.class,
                waitForStarted(photos, ImagePagerActivity.class)).setup();
        ViewPager pager = full.get().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);   // swiped on, the phone turned: still the same photo
        // After recreating the viewer, the page chosen before, 2, must still be current.
        full.recreate();
        assertEquals(2, ((ViewPager) full.get().findViewById(R.id.pager)).getCurrentItem());

        // Row 0 is her own newest photo: it is removed from the grid and the server, leaving 3
        // server entries; row 1 belongs to another sender and must stay, with a refusal toast.
        delete(grid, 0);   // hers (newest first)
        waitFor(() -> grid.getCount() == 2);
        assertEquals(3, db("photos").length());
        delete(grid, 1);   // 王丽's
        waitForToast("无权删除的图片");
        assertEquals(2, grid.getCount());
    }

    @Test
    public void failedPhotoUploadsSaySo() throws Exception {
        SpaceAlbumActivity albums = tile(logInB("13900000001", false), 0, 8, SpaceAlbumActivity.class);
        list(albums).performItemClick(null, row(list(albums), "春游留影"), 0);
        SpaceAlbumPhotoListActivity photos = open(albums, SpaceAlbumPhotoListActivity.class);
        // With invalid image data no longer allowed, a missing file yields no bitmap, so the first
        // upload fails on the phone before reaching the server.
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a device: no image there, no bitmap
        uploadPhoto(photos, null);   // the gallery gives no file path
        waitForToast("图片上传失败！");
        File png = File.createTempFile("pick", ".png");
        Files.write(png.toPath(), server.file("photo1.png"));
        // Three failures in turn: no file path, the server failing to add the photo, and the
        // server stopped; each must show its own toast and leave no dialog showing.
        failOnAdding("photos");
        uploadPhoto(photos, png);
        waitForToast("图片上传失败！303");
        server.stop();
        uploadPhoto(photos, png);
        waitForToast("图片上传失败！网络连接错误");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPhotoListErrorIsNotKeptForTheNextOpening() throws Exception {
        SpaceAlbumActivity albums = tile(logInB("13900000001", false), 0, 8, SpaceAlbumActivity.class);
        list(albums).performItemClick(null, row(list(albums), "春游留影"), 0);
        Intent toPhotos = waitForStarted(albums, SpaceAlbumPhotoListActivity.class);
        // The first opening sees the server error; the second opening of the same intent must load
        // the album's two photos.
        without("albums", () -> {   // for a moment the server answers "no such album"
            open(SpaceAlbumPhotoListActivity.class, toPhotos);
            loaded();
        });
        SpaceAlbumPhotoListActivity photos = open(SpaceAlbumPhotoListActivity.class, toPhotos);
        loaded();
        assertEquals(2, ((AdapterView<?>) photos.findViewById(R.id.teacher_list_listview)).getCount());
    }

    @Test
    public void aClassListErrorIsNotKeptForTheNextPick() throws Exception {
        logInB("13800000001", true);
        loaded();
        // The picker is opened as the post type; after a failed first load, a second opening must
        // list his class again.
        Intent toPicker = new Intent().putExtra("type", SelectTeachClassActivity.TYPE_DONGTAI);
        without("teachers", () -> {   // for a moment the server does not know him
            open(SelectTeachClassActivity.class, toPicker);
            loaded();
        });
        SelectTeachClassActivity pick = open(SelectTeachClassActivity.class, toPicker);
        loaded();
        assertTrue(shows(list(pick), "三年级(1)班"));
    }

    @Test
    public void teacherPostsAndDeletesAPostATapShowsIt() throws Exception {
        ClassSpaceListActivity menu = tile(logInB("13800000001", true), 1, 1, ClassSpaceListActivity.class);
        // Row 2 of the class-space menu opens the posts, which start with two entries.
        list(menu).performItemClick(null, 2, 2);
        SpaceDongtaiActivity posts = open(menu, SpaceDongtaiActivity.class);
        assertEquals(2, list(posts).getCount());
        posts.findViewById(R.id.fabiao_bt).performClick();
        AddDongtaiActivity add = pickClass(posts, "三年级(1)班", AddDongtaiActivity.class);
        type(add, R.id.usernames, "植树节");
        type(add, R.id.msg_et, "每人种下一棵树。");
        add.findViewById(R.id.send_msg).performClick();
        waitForToast("发表成功");
        assertTrue(add.isFinishing());

        refresh(posts);
        // The new post is tapped and must show its full text, then deleted from both the list and
        // the server.
        int i = row(list(posts), "植树节");
        list(posts).performItemClick(null, i, i);
        ActShowActivity show = open(posts, ActShowActivity.class);
        assertEquals("每人种下一棵树。", ((TextView) show.findViewById(R.id.content_tv)).getText().toString());

        delete(list(posts), "植树节");
        assertFalse(shows(list(posts), "植树节"));
        assertFalse(db("spacelogs").toString().contains("植树节"));
    }

    @Test
    public void parentPostsToTheChildsClassAndMayNotDeleteTheTeachers() throws Exception {
        ClassSpaceListActivity menu = tile(logInB("13900000001", false), 1, 1, ClassSpaceListActivity.class);
        list(menu).performItemClick(null, 2, 2);
        SpaceDongtaiActivity posts = open(menu, SpaceDongtaiActivity.class);
        posts.findViewById(R.id.fabiao_bt).performClick();
        // A parent's publish button opens the post form directly, without a class picker, and the
        // post is filed under the child's class c301 as server entry 5.
        AddDongtaiActivity add = open(posts, AddDongtaiActivity.class);
        type(add, R.id.usernames, "周末阅读");
        add.findViewById(R.id.send_msg).performClick();
        waitForToast("发表成功");
        assertEquals("c301", db("spacelogs").getJSONObject(5).getString("classid"));

        // Deleting another sender's post must be refused and leave it listed; emptying the
        // server's posts then must give an empty list on refresh.
        delete(list(posts), "春游日记");   // 王丽's
        waitForToast("无权操作");
        assertTrue(shows(list(posts), "春游日记"));
        synchronized (server) {
            server.db().put("spacelogs", new JSONArray());   // every post removed elsewhere
        }
        refresh(posts);
        assertEquals(0, list(posts).getCount());
    }

    @Test
    public void postsFragmentListsAndATapShowsOne() {
        logInB("13900000001", false);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its list view can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SpaceRizhiFragment()).commitNow();
        ListView l = host.findViewById(R.id.info_list);
        // The list fills asynchronously, so the test polls for a known entry before tapping
        // another row.
        waitFor(() -> shows(l, "孩子的读书笔记"));
        l.performItemClick(null, row(l, "春游日记"), 0);
        ActShowActivity show = open(host, ActShowActivity.class);
        assertTrue(((TextView) show.findViewById(R.id.content_tv)).getText().toString().startsWith("今天我们去植物园春游"));
    }

    @Test
    public void postsWithAnUntitledEntryLeaveTheListEmpty() {
        logInB("13900000001", false);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActListActivityTest.withUntitledEntry("getClassSpaceList.do", () -> {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SpaceRizhiFragment()).commitNow();
            loaded();
        });
        ListView l = host.findViewById(R.id.info_list);
        // The list view and its adapter must agree, and both must be empty when the answer holds
        // an untitled entry.
        assertEquals(l.getCount(), l.getAdapter().getCount());
        assertEquals(0, l.getAdapter().getCount());
    }

    @Test
    public void activitiesListAndATapShowsOne() throws Exception {
        ClassSpaceListActivity menu = tile(logInB("13900000001", false), 1, 1, ClassSpaceListActivity.class);
        list(menu).performItemClick(null, 1, 1);
        SpaceHuodongActivity acts = open(menu, SpaceHuodongActivity.class);
        assertEquals(1, list(acts).getCount());
        list(acts).performItemClick(null, 0, 0);
        ActShowActivity show = open(acts, ActShowActivity.class);
        assertEquals("亲子运动会", ((TextView) show.findViewById(R.id.title_tv)).getText().toString());
        // Feeds the screen a reply directly: an entry without a title and a string in place of an
        // object must add no row, leaving the one activity.
        acts.parseJson("{\"resultcode\":0,\"list\":[{\"id\":9},\"x\"]}");   // an entry without a title, one no object
        shadowOf(list(acts)).populateItems();
        assertEquals(1, list(acts).getCount());
        synchronized (server) {
            server.db().put("spacelogs", new JSONArray());   // every activity removed elsewhere
        }
        // After the server's activities are emptied, a refresh must clear the list.
        refresh(acts);
        assertEquals(0, list(acts).getCount());
    }

    @Test
    public void soundsPlayInTheirBubblesAndAreRecordedAndDeleted() throws Exception {
        HDHomeAct home = logInB("13800000001", true);
        ActivityController<SpaceSoundActivity> c = Robolectric.buildActivity(SpaceSoundActivity.class,
                tile(home, 0, R.id.home_meun9)).setup();
        loaded();
        SpaceSoundActivity sounds = c.get();
        ListView l = list(sounds);
        assertEquals(2, l.getCount());
        shadowOf(l).populateItems();
        TextView bubble = l.getChildAt(row(l, "朗读《春晓》")).findViewById(R.id.mplaybubble);
        String url = server.url() + "/files/audio1.wav";
        // Registers a 3000 ms clip with no preparation delay for the sound's url, so the player
        // can start and the bubble shows 停止 while playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        bubble.performClick();
        assertEquals("停止", bubble.getText().toString());

        sounds.findViewById(R.id.fabiao_bt).performClick();
        // Pausing the list stands for it being covered by the picker and form; resuming it later
        // reloads the list.
        c.pause();
        AddSoundActivity add = pickClass(sounds, "三年级(1)班", AddSoundActivity.class);
        type(add, R.id.title_et, "新年快乐");
        add.findViewById(R.id.send_msg).performClick();
        waitForToast("请先录音");
        View record = add.findViewById(R.id.record_bt);
        // Holds the record button down for 1.1 s of real time between the press and release events
        // before sending.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(1100);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        add.findViewById(R.id.send_msg).performClick();
        waitForToast("发表成功");
        assertTrue(add.isFinishing());
        JSONObject made = db("media").getJSONObject(3);
        assertEquals("c301", made.getString("classid"));
        // The new sound is server entry 3, filed under class c301 with media type 0.
        assertEquals(0, made.getInt("mediatype"));

        c.resume();   // back on the list
        loaded();
        assertTrue(shows(l, "新年快乐"));
        delete(l, "新年快乐");
        assertFalse(shows(l, "新年快乐"));
        assertEquals(3, db("media").length());
        // Only created, not resumed, then loaded: the reopened list must already leave out the
        // deleted sound.
        SpaceSoundActivity again = Robolectric.buildActivity(SpaceSoundActivity.class).create().get();   // reopened, before its reload
        loaded();
        assertFalse(shows(list(again), "新年快乐"));
        // An entry without the sender's photo must still be shown.
        sounds.parseJson("{\"resultcode\":0,\"list\":[{\"id\":9,\"audioname\":\"晚安\"}]}");   // no sender's photo
        assertTrue(shows(l, "晚安"));
    }

    @Test
    public void videosOfTheChosenClassAreUploadedWithATitleAndDeleted() throws Exception {
        SelectTeachVideoClassActivity pick = tile(logInB("13800000002", true), 0, 7, SelectTeachVideoClassActivity.class);
        list(pick).performItemClick(null, row(list(pick), "三年级(1)班"), 0);
        SpaceVideoActivity videos = open(pick, SpaceVideoActivity.class);
        ListView l = list(videos);
        // Only the chosen class's video is listed, so the test waits for exactly one row.
        waitFor(() -> l.getCount() == 1);   // 三年级(1)班's, not those of his first class (三年级(2)班)
        assertTrue(shows(l, "运动会开幕式"));

        videos.findViewById(R.id.fabiao_bt).performClick();
        Intent toPicker = waitForStarted(videos, SelectTeachClassActivity.class);
        // The class picker is built from the captured intent, and its result code and intent are
        // handed back to the video screen by hand.
        SelectTeachClassActivity picker = Robolectric.buildActivity(SelectTeachClassActivity.class, toPicker).setup().get();
        loaded();
        list(picker).performItemClick(null, row(list(picker), "四年级(1)班"), 0);
        shadowOf(videos).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.ok).performClick();
        // OK with an empty title must be refused; after a title is typed, OK leads on to the
        // gallery.
        waitForToast("请填写标题");
        ((EditText) ask.findViewById(R.id.title_et)).setText("科技节表演");
        ask.findViewById(R.id.ok).performClick();
        File mp4 = File.createTempFile("pick", ".mp4");
        Files.write(mp4.toPath(), server.file("video1.mp4"));
        pickFromGallery(videos, mp4);
        waitForToast("成功！");
        loaded();
        JSONObject made = db("media").getJSONObject(3);
        assertEquals("c401", made.getString("classid"));
        // The server stores the video under c401 with the same bytes as the file picked.
        assertArrayEquals(server.file("video1.mp4"), server.file(made.getString("file")));
        assertTrue(shows(l, "科技节表演"));

        delete(l, "科技节表演");
        assertEquals(0, l.getCount());
        assertEquals(3, db("media").length());
        SpaceVideoActivity again = Robolectric.buildActivity(SpaceVideoActivity.class,
                new Intent().putExtra("classid", made.getString("classid").substring(1))).setup().get();
        loaded();
        assertEquals(0, list(again).getCount());
    }

    @Test
    public void failedVideoUploadsSaySo() throws Exception {
        logInB("13900000001", false);
        SpaceVideoActivity videos = Robolectric.buildActivity(SpaceVideoActivity.class).setup().get();
        loaded();
        File mp4 = File.createTempFile("pick", ".mp4");
        Files.write(mp4.toPath(), server.file("video1.mp4"));
        failOnAdding("media");
        uploadVideo(videos, mp4);
        // The upload that fails on the server must show its status, 500, and one with the server
        // stopped must show the network error.
        waitFor(() -> ShadowToast.showedToast("失败！500"));
        loaded();
        server.stop();
        uploadVideo(videos, mp4);
        waitFor(() -> ShadowToast.showedToast("失败！网络连接错误"));
    }
}
