/*
 * Adapts BroadcastReceiver so a subclass supplies only doReceiver, which onReceive calls with the
 * same context and intent for every delivered broadcast.
 */
package cn.m1204k.android.hdxxt.activity.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 重写广播，通过doReceiver方法进行一些广播处理
 * 使其只要 实例化本类并注册即可使用
 */

public abstract class AudioPlayReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        doReceiver(context,intent);
    }

    public abstract void doReceiver(Context context,Intent intent);
}
