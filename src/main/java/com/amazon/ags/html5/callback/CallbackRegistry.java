/*
 * Holds a public Handler and a map from string keys to pending messages; neither is set here.
 */
package com.amazon.ags.html5.callback;

import android.os.Handler;

import com.amazon.ags.common.PendingMessage;

import java.util.Map;

public class CallbackRegistry {
    public static final String LOG_TAG = "GC_" + CallbackRegistry.class.getSimpleName();
    public Handler handler;
    public Map<String, PendingMessage> pendingMessages;
}
