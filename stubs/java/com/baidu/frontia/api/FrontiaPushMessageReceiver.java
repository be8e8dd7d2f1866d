// Stand-in for the Baidu push SDK's receiver base class (com.baidu.frontia.api). A plain local
// stand-in: it turns broadcasts into the callbacks below. FrontiaPush sends the ACTION_RECEIVE
// answers; a push message or a notification click is delivered by sending ACTION_MESSAGE /
// ACTION_NOTIFICATION_CLICK to the app's package with the extras defined here, e.g.
//   adb shell am broadcast -a com.baidu.android.pushservice.action.MESSAGE \
//       -p <package> --es message_string "hello"
// The subclass must be declared in the manifest with an intent-filter for the three actions.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

    /** A pass-through message: extras EXTRA_MESSAGE and optional EXTRA_CUSTOM_CONTENT. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    /** The answer to a FrontiaPush call: extra EXTRA_METHOD says which one. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    /** A tapped notification: extras EXTRA_TITLE, EXTRA_DESCRIPTION, EXTRA_CUSTOM_CONTENT. */
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_UNBIND = "method_unbind";
    public static final String METHOD_SET_TAGS = "method_set_tags";
    public static final String METHOD_DEL_TAGS = "method_del_tags";
    public static final String METHOD_LIST_TAGS = "method_list_tags";

    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_TAGS = "tags";
    public static final String EXTRA_SUCCESS_TAGS = "success_tags";
    public static final String EXTRA_FAIL_TAGS = "fail_tags";
    public static final String EXTRA_MESSAGE = "message_string";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_TITLE = "notification_title";
    public static final String EXTRA_DESCRIPTION = "notification_content";

    /** Error code of a tag call in which no tag succeeded. */
    public static final int ERROR_TAGS = 30608;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        } else if (ACTION_RECEIVE.equals(action)) {
            String method = intent.getStringExtra(EXTRA_METHOD);
            int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
            String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
            if (METHOD_BIND.equals(method)) {
                onBind(context, errorCode, intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID),
                        intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
            } else if (METHOD_UNBIND.equals(method)) {
                onUnbind(context, errorCode, requestId);
            } else if (METHOD_SET_TAGS.equals(method)) {
                onSetTags(context, errorCode, list(intent, EXTRA_SUCCESS_TAGS), list(intent, EXTRA_FAIL_TAGS), requestId);
            } else if (METHOD_DEL_TAGS.equals(method)) {
                onDelTags(context, errorCode, list(intent, EXTRA_SUCCESS_TAGS), list(intent, EXTRA_FAIL_TAGS), requestId);
            } else if (METHOD_LIST_TAGS.equals(method)) {
                onListTags(context, errorCode, list(intent, EXTRA_TAGS), requestId);
            }
        }
    }

    private static List<String> list(Intent intent, String name) {
        ArrayList<String> value = intent.getStringArrayListExtra(name);
        return value != null ? value : new ArrayList<String>();
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
                                String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
                                   List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
                                   List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);
}
