/*
 * Base receiver whose intent filter matches an action equal to the subclass's fully qualified
 * class name.
 */
package com.ev123.broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * 广播的 action 是接收者的类名
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    public IntentFilter getIntentFilter() {
        return new IntentFilter(getClass().getName());
    }
}
