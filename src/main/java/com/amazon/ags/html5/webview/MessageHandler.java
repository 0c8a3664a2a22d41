package com.amazon.ags.html5.webview;

import com.amazon.ags.html5.bridge.JsBridge;

import org.json.JSONObject;

/**
 * Handles a message from the page; the library's caller hands these in.
 */
public interface MessageHandler {
    /**
     * Returns true when this handler claims the message.
     */
    boolean handleMessage(JsBridge bridge, JSONObject message);
}
