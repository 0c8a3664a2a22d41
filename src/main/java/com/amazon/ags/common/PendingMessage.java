package com.amazon.ags.common;

import org.json.JSONObject;

/**
 * A message waiting for its reply.
 */
public interface PendingMessage {
    /**
     * Called once, on the registry's handler, with the page's reply.
     */
    void onReply(JSONObject reply);
}
