/*
 * Single-method interface for objects that hand out a Dismissible to query.
 */
package com.amazon.ags.html5.overlay.dismissal;

public interface DismissibleProvider {
    Dismissible getDismissible();
}
