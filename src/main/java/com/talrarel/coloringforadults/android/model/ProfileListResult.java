/*
 * Carries a single profile with two paging flags and a long last-item value. Unlike
 * PostListResult, both flags start false, and profile is null until setProfile is called.
 */
package com.talrarel.coloringforadults.android.model;

public class ProfileListResult {
    boolean moreDataAvailable;
    boolean queueEmpty;
    long lastItemValue;
    /**
     * Stored and returned by reference, with no copy made.
     */
    Profile profile;

    public long getLastItemValue() {
        return lastItemValue;
    }

    public Profile getProfile() {
        return profile;
    }

    public boolean isMoreDataAvailable() {
        return moreDataAvailable;
    }

    public boolean isQueueEmpty() {
        return queueEmpty;
    }

    public void setLastItemValue(long lastItemValue) {
        this.lastItemValue = lastItemValue;
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        this.moreDataAvailable = moreDataAvailable;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setQueueEmpty(boolean queueEmpty) {
        this.queueEmpty = queueEmpty;
    }
}
