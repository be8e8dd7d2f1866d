// Stand-in for the Baidu push service (com.baidu.frontia.api.FrontiaPush). A plain local stand-in:
// nothing is sent to or received from a server. start() "binds" with a user id and channel id
// generated once and kept in SharedPreferences; tags are kept in memory. Every call answers, as
// the real service does, asynchronously through a broadcast to the app's own
// FrontiaPushMessageReceiver (action FrontiaPushMessageReceiver.ACTION_RECEIVE, extra "method").
// Push messages can be delivered to that receiver by sending it an ACTION_MESSAGE broadcast.
package com.baidu.frontia.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class FrontiaPush {

    private static final String PREFS = "frontia_push";

    private final Context context;
    private final String appId;
    private final Set<String> tags = new LinkedHashSet<String>();
    private boolean working;
    private String userId;
    private String channelId;
    private int requestCount;

    public FrontiaPush(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** Starts the service and answers with onBind (user id, channel id). */
    public synchronized void start() {
        if (context == null) {
            return;
        }
        if (userId == null) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            userId = sp.getString("user_id", null);
            channelId = sp.getString("channel_id", null);
            if (userId == null || channelId == null) {
                Random random = new Random();
                userId = String.valueOf(1000000000000000000L + (random.nextLong() >>> 1) % 8000000000000000000L);
                channelId = String.valueOf(1000000000000000000L + (random.nextLong() >>> 1) % 8000000000000000000L);
                sp.edit().putString("user_id", userId).putString("channel_id", channelId).apply();
            }
        }
        working = true;
        Intent intent = answer(FrontiaPushMessageReceiver.METHOD_BIND, 0);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, appId);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, userId);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        context.sendBroadcast(intent);
    }

    /** Stops the service and answers with onUnbind. */
    public synchronized void stop() {
        if (context == null || !working) {
            return;
        }
        working = false;
        context.sendBroadcast(answer(FrontiaPushMessageReceiver.METHOD_UNBIND, 0));
    }

    public synchronized boolean isPushWorking() {
        return working;
    }

    /** Answers with onListTags and the tags set so far. */
    public synchronized void listTags() {
        if (context == null) {
            return;
        }
        Intent intent = answer(FrontiaPushMessageReceiver.METHOD_LIST_TAGS, 0);
        intent.putStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_TAGS, new ArrayList<String>(tags));
        context.sendBroadcast(intent);
    }

    /** Adds the tags; answers with onSetTags (empty or blank tags fail). */
    public synchronized void setTags(List<String> newTags) {
        if (context == null) {
            return;
        }
        ArrayList<String> ok = new ArrayList<String>();
        ArrayList<String> failed = new ArrayList<String>();
        if (newTags != null) {
            for (String tag : newTags) {
                if (tag == null || tag.trim().length() == 0) {
                    failed.add(tag);
                } else {
                    tags.add(tag);
                    ok.add(tag);
                }
            }
        }
        sendTagAnswer(FrontiaPushMessageReceiver.METHOD_SET_TAGS, ok, failed);
    }

    /** Removes the tags; answers with onDelTags (tags that were not set fail). */
    public synchronized void deleteTags(List<String> oldTags) {
        if (context == null) {
            return;
        }
        ArrayList<String> ok = new ArrayList<String>();
        ArrayList<String> failed = new ArrayList<String>();
        if (oldTags != null) {
            for (String tag : oldTags) {
                if (tags.remove(tag)) {
                    ok.add(tag);
                } else {
                    failed.add(tag);
                }
            }
        }
        sendTagAnswer(FrontiaPushMessageReceiver.METHOD_DEL_TAGS, ok, failed);
    }

    private void sendTagAnswer(String method, ArrayList<String> ok, ArrayList<String> failed) {
        Intent intent = answer(method, ok.isEmpty() && !failed.isEmpty() ? FrontiaPushMessageReceiver.ERROR_TAGS : 0);
        intent.putStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_SUCCESS_TAGS, ok);
        intent.putStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_FAIL_TAGS, failed);
        context.sendBroadcast(intent);
    }

    private Intent answer(String method, int errorCode) {
        Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, method);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID,
                System.currentTimeMillis() + "_" + (++requestCount));
        return intent;
    }
}
