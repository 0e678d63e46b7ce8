/*
 * Two post states, UPDATED and REMOVED, with no data or behavior attached.
 */
package com.talrarel.coloringforadults.android.enums;

public enum PostStatus {
    UPDATED, REMOVED
}
