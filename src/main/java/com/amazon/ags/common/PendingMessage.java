package com.amazon.ags.common;

/**
 * A message waiting for its reply.
 */
public interface PendingMessage {
}
