/*
 * Checks the activity list screen that the third tile on a parent's first home page opens. It
 * checks the three tabs, the rows that each tab's page lists from the server, and that tapping a
 * row opens the detail screen for that entry. withUntitledEntry rewrites the server's replies
 * through an interceptor on the shared HTTP client. The second test uses it to show that a list
 * holding an entry without a title leaves the pages empty.
 */
package cn.m1204k.android.hdxxt.activity;

import static cn.m1204k.android.hdxxt.activity.stu.StuSearchInfoActivityTest.list;
import static cn.m1204k.android.hdxxt.activity.stu.StuSearchInfoActivityTest.pageRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import java.util.Arrays;
import java.util.Collections;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import com.loopj.android.http.AsyncHttpClient;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.util.HttpUtil;

public class ActListActivityTest extends HomeTestBase {

    @Test
    public void threeListsAndATapOpensThatActivity() {
        // Logs in as a parent (false) and taps tile home_meun3 of page 0. The returned intent is
        // then used to build the list screen, so the screen gets the extras the home screen put
        // in.
        Intent open = tile(logInB("13900000001", false), 0, R.id.home_meun3);
        ActListActivity a = Robolectric.buildActivity(ActListActivity.class, open).setup().get();
        assertEquals(Arrays.asList("系统活动", "本校活动", "本班活动"), texts(a.findViewById(R.id.indicator)));
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(Arrays.asList("“书香伴成长”亲子阅读活动", "全国中小学生安全教育日"), pageRows(pager, 0));
        assertEquals(Arrays.asList("春季运动会", "家长开放日"), pageRows(pager, 1));
        assertEquals(Arrays.asList("三年级(1)班主题班会：文明礼仪"), pageRows(pager, 2));

        // Taps position 1 of the page 1 list, which is the second school entry. The detail screen
        // is built from the intent the list screen started, and its title is filled only after a
        // reply, so the test waits for it.
        list(pager, 1).performItemClick(null, 1, 1);
        ActShowActivity show = Robolectric.buildActivity(ActShowActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitFor(() -> !text(show, R.id.title_tv).isEmpty());
        assertEquals("家长开放日", text(show, R.id.title_tv));
        assertTrue(text(show, R.id.time_tv).startsWith("陈校长　"));
        assertEquals("下周三上午为家长开放日，欢迎家长到校听课。", text(show, R.id.content_tv));
    }

    /** Runs {@code r} while the lists that {@code endpoint} answers end in an entry without a title. */
    public static void withUntitledEntry(String endpoint, Runnable r) {
        // The HTTP client held in HttpUtil's static field serves every request of the app, so an
        // interceptor added to it sees all replies until it is removed.
        DefaultHttpClient http = (DefaultHttpClient) ReflectionHelpers.<AsyncHttpClient>getStaticField(HttpUtil.class, "client").getHttpClient();
        HttpResponseInterceptor untitled = (response, context) -> {
            // Only replies to a request whose URI contains endpoint are rewritten; the appended
            // entry has an id and a send time but no title key.
            if (((HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST)).getRequestLine().getUri().contains(endpoint)) {
                try {
                    JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
                    json.getJSONArray("list").put(new JSONObject().put("id", 1).put("sendtime", "2024-01-01 08:00:00"));
                    response.setEntity(new StringEntity(json.toString(), "UTF-8"));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        };
        http.addResponseInterceptor(untitled);
        try {
            r.run();
        } finally {
            // The interceptor is removed by its class, and the finally block removes it even when
            // an assertion inside r fails.
            http.removeResponseInterceptorByClass(untitled.getClass());
        }
    }

    @Test
    public void aListWithAnUntitledEntryLeavesItsPageEmpty() {
        Intent open = tile(logInB("13900000001", false), 0, R.id.home_meun3);
        // All three pages are expected to show no rows at all, not just the rows that came before
        // the added entry.
        withUntitledEntry("getActList.do", () -> {
            ViewPager pager = Robolectric.buildActivity(ActListActivity.class, open).setup().get().findViewById(R.id.pager);
            for (int i = 0; i < 3; i++) {
                assertEquals(Collections.emptyList(), pageRows(pager, i));
            }
        });
    }
}
