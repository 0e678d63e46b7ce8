/*
 * Holds one process-wide post sort mode in a static field and maps it to a sort key string and to
 * a per-post value used for ordering.
 */
package com.talrarel.coloringforadults.android.utils;

import com.talrarel.coloringforadults.android.model.Post;

public abstract class PostFilter {

    public enum FILTER {
        FANCY, BEST, NEWEST, FOLLOW, LIKE
    }

    private static FILTER currentFilter = FILTER.NEWEST;

    /**
     * FOLLOW and LIKE have no sort field and yield an empty key.
     */
    public static String getSortKey() {
        switch (currentFilter) {
            case FANCY:
                return "f";
            case BEST:
                return "lc";
            case NEWEST:
                return "cd";
            default:
                return "";
        }
    }

    /**
     * Returns the post field that matches getSortKey, for example the like count under BEST;
     * FOLLOW and LIKE give 0.
     */
    public static long getSortValue(Post post) {
        switch (currentFilter) {
            case FANCY:
                return post.getFancy();
            case BEST:
                return post.getLikesCount();
            case NEWEST:
                return post.getCreatedDate();
            default:
                return 0;
        }
    }

    public static FILTER getFilter() {
        return currentFilter;
    }

    public static void setFilter(FILTER currentFilter) {
        PostFilter.currentFilter = currentFilter;
    }

}
