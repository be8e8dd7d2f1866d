package cn.m1204k.android.hdxxt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaPush;
import com.dalvenor.lazy.cache.CacheLoaderManager;
import com.loopj.android.http.AsyncHttpClient;

import cn.m1204k.android.hdxxt.activity.HDHomeAct;
import cn.m1204k.android.hdxxt.activity.NewMainActivityTest;
import cn.m1204k.android.hdxxt.activity.fragment.HomeMeunFgmt;
import cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivity;
import cn.m1204k.android.hdxxt.activity.login.LoginActivityTest;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.HttpUtil;

import schoolserver.SchoolServer;

/** Starts the school-server stand-in for each test (fresh data, same port) and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SchoolServer server;

    @Before
    public void startServer() {
        String url = System.getProperty("hdxxt.server");
        server = SchoolServer.start(url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        System.setProperty("hdxxt.server", server.url());
        CacheLoaderManager.getInstance().clear();
        // the push stand-in keeps the context of the first test's application: start it afresh
        ReflectionHelpers.setStaticField(Frontia.class, "initialized", false);
        ReflectionHelpers.setStaticField(Frontia.class, "push", new FrontiaPush(null, null));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopServer() {
        // requests still running would answer into the next test: let them end and deliver here
        idleHttp();
        server.stop();
        // the next test's server takes the same port: its requests must not reuse this one's kept-alive connections
        ReflectionHelpers.<AsyncHttpClient>getStaticField(HttpUtil.class, "client").getHttpClient()
                .getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
    }

    /** Waits until no request is running and every answer is delivered (twice in a row: a request just handed to a thread shows a moment later). */
    protected static void idleHttp() {
        for (int quiet = 0; quiet < 2; quiet++) {
            waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(AppTestBase::httpBusy));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (Thread.getAllStackTraces().values().stream().anyMatch(AppTestBase::httpBusy)) {
                quiet = -1;
            }
        }
        waitFor(() -> true);
    }

    private static boolean httpBusy(StackTraceElement[] stack) {
        for (StackTraceElement e : stack) {
            if (e.getClassName().startsWith("com.loopj.android.http.")) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (HTTP callbacks arrive on it), at most 30 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 30 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity that {@code from} started last, waiting for it. */
    protected static Intent waitForStarted(Activity from, Class<?> target) {
        waitFor(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(target.getName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** Logs in (password 123456) on a freshly started app: no saved login, no cache, no Model of an earlier test. */
    protected static void logIn(String mobile, boolean teacher) {
        try {
            Field instance = Model.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().clear().commit();
        CacheLoaderManager.getInstance().clear();
        waitForStarted(LoginActivityTest.login(mobile, "123456", teacher), MainFragmentActivity.class);
    }

    /** Version B: logs in on NewMainActivity (password 123456): the home screen it opens. */
    protected static HDHomeAct logInB(String mobile, boolean teacher) {
        return logInB(mobile, "123456", teacher);
    }

    /** Version B: logs in on NewMainActivity with {@code password}: the home screen it opens. */
    protected static HDHomeAct logInB(String mobile, String password, boolean teacher) {
        return next(NewMainActivityTest.login(mobile, password, teacher), HDHomeAct.class);
    }

    /** The tiles of a menu page of the home screen (version B), in order. */
    protected static final int[] TILES = {R.id.home_meun1, R.id.home_meun2, R.id.home_meun3, R.id.home_meun4, R.id.home_meun5,
            R.id.home_meun6, R.id.home_meun7, R.id.home_meun8, R.id.home_meun9};

    /** The view of menu page {@code pos} of the home screen (version B). */
    protected static View page(HDHomeAct home, int pos) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMeunFgmt && f.getArguments().getInt("pos") == pos) {
                return f.getView();
            }
        }
        throw new AssertionError("no menu page " + pos);
    }

    /** Taps tile {@code id} of menu page {@code pos} of the home screen: the screen it starts. */
    protected static Intent tile(HDHomeAct home, int pos, int id) {
        page(home, pos).findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Starts a screen with the intent its caller made. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen {@code from} started (waiting for it), started. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(screen, waitForStarted(from, screen));
    }

    /** The text a view of a screen shows. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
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

    /** Every text shown under a view, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
