package com.amazon.ags.html5.callback;

import com.amazon.ags.common.PendingMessage;

import org.json.JSONObject;

/**
 * Runnable that pairs a pending message with its JSON payload for the given registry.
 */
public final class CallbackRunnable implements Runnable {
    final CallbackRegistry registry;
    final PendingMessage message;
    final JSONObject json;

    /**
     * Stores the three references as given; none are checked for null.
     */
    public CallbackRunnable(CallbackRegistry registry, PendingMessage message, JSONObject json) {
        this.registry = registry;
        this.message = message;
        this.json = json;
    }

    @Override
    public final void run() {
    }
}
