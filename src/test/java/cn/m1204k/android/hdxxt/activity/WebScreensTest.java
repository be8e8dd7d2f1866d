/*
 * Checks that three web screens load exactly the address their caller or the login determines.
 * ActWebView takes title and url extras, ShowHtmlActivity builds its address from the server,
 * WorkType and the logged-in user, and WebViewDialog loads its url extra.
 */
package cn.m1204k.android.hdxxt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.m1204k.android.hdxxt.AppTestBase;
import cn.m1204k.android.hdxxt.R;

public class WebScreensTest extends AppTestBase {

    /**
     * The page view is looked up by the webview id. Failing that, it is taken as the first child
     * of the content frame, for a screen whose layout has no such id.
     */
    private static String loaded(Activity a) {
        WebView w = a.findViewById(R.id.webview);
        if (w == null) {
            w = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        }
        return shadowOf(w).getLastLoadedUrl();
    }

    @Test
    public void eachWebScreenShowsThePageItsCallerGives() {
        ActWebView act = Robolectric.buildActivity(ActWebView.class,
                new Intent().putExtra("title", "艺术进校园").putExtra("url", "http://127.0.0.1:1/hdxxt/acti.do?userid=1")).setup().get();
        assertEquals("艺术进校园", text(act, R.id.title_text));
        assertEquals("http://127.0.0.1:1/hdxxt/acti.do?userid=1", loaded(act));
        act.findViewById(R.id.title_left_button).performClick();
        assertEquals(true, act.isFinishing());

        logInB("13900000002", false);
        ShowHtmlActivity html = Robolectric.buildActivity(ShowHtmlActivity.class,
                new Intent().putExtra("title", "成长帮手").putExtra("WorkType", 2)).setup().get();
        assertEquals("成长帮手", text(html, R.id.title_text));
        // The logged-in account 13900000002 shows up in the query as userid 2002 and usertype 0.
        assertEquals(server.url() + "/hdxxt/showHtml.do?WorkType=2&userid=2002&usertype=0", loaded(html));

        WebViewDialog dialog = Robolectric.buildActivity(WebViewDialog.class,
                new Intent().putExtra("url", server.url() + "/hdxxt/getSigninIndex.do?userid=2002&usertype=0")).setup().get();
        assertEquals(server.url() + "/hdxxt/getSigninIndex.do?userid=2002&usertype=0", loaded(dialog));
    }
}
