/*
 * Lets callers ask, through one boolean query, whether something is dismissed.
 */
package com.amazon.ags.html5.overlay.dismissal;

public interface Dismissible {
    boolean isDismissed();
}
