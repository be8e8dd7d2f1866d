// Stand-in for the Baidu Frontia SDK (com.baidu.frontia), reduced to its push service, which is
// itself a plain local stand-in (see api.FrontiaPush): no server is contacted.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPush;

public final class Frontia {

    /** Before init() this push object has no context, so it cannot start or answer. */
    private static FrontiaPush push = new FrontiaPush(null, null);
    private static boolean initialized;

    private Frontia() {
    }

    /** Sets the SDK up for this app; false when the context or API key is missing. */
    public static synchronized boolean init(Context context, String apiKey) {
        if (context == null || apiKey == null || apiKey.length() == 0) {
            return false;
        }
        if (!initialized) {
            push = new FrontiaPush(context.getApplicationContext(), apiKey);
            initialized = true;
        }
        return true;
    }

    public static synchronized FrontiaPush getPush() {
        return push;
    }
}
