/*
 * Carries one page of posts, two paging flags and a long last-item value, all set only through
 * setters.
 */
package com.talrarel.coloringforadults.android.model;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class PostListResult {
    boolean isMoreDataAvailable;
    /**
     * Starts true, unlike the queueEmpty flag in ProfileListResult, which starts false.
     */
    boolean isQueueEmpty = true;
    long lastItemValue;
    /**
     * Starts as an empty list, so getPosts returns a list rather than null until setPosts replaces
     * it. The list is returned and stored by reference.
     */
    List<Post> posts = new ArrayList<>();

    public long getLastItemValue() {
        return lastItemValue;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public boolean isMoreDataAvailable() {
        return isMoreDataAvailable;
    }

    public boolean isQueueEmpty() {
        return isQueueEmpty;
    }

    public void setLastItemValue(long lastItemValue) {
        this.lastItemValue = lastItemValue;
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        this.isMoreDataAvailable = moreDataAvailable;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    public void setQueueEmpty(boolean queueEmpty) {
        this.isQueueEmpty = queueEmpty;
    }
}
