package com.amazon.ags.html5.callback;

import com.amazon.ags.common.PendingMessage;

import org.json.JSONObject;

/**
 * Hands a reply's JSON payload to its pending message; posted to the registry's handler.
 */
public final class ReplyTask implements Runnable {
    final CallbackRegistry registry;
    final PendingMessage message;
    final JSONObject json;

    /**
     * Stores the three references as given; none are checked for null.
     */
    public ReplyTask(CallbackRegistry registry, PendingMessage message, JSONObject json) {
        this.registry = registry;
        this.message = message;
        this.json = json;
    }

    @Override
    public final void run() {
        // This runs on whichever thread the task is posted to. json is passed unchanged, including
        // null.
        message.onReply(json);
    }
}
