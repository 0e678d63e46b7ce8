/*
 * Holds one like. The constructor stores its argument in aid and stamps cd with the current epoch
 * milliseconds. id and gid are set afterwards through setters, and cd and aid have no setters.
 */
package com.talrarel.coloringforadults.android.model;

import androidx.annotation.Keep;

import java.util.Calendar;

@Keep
public class Like {
    private String id, gid;
    private long cd;
    private String aid;

    public Like() {
    }

    public Like(String authorId) {
        this.aid = authorId;
        this.cd = Calendar.getInstance().getTimeInMillis();
    }

    public long getCd() {
        return cd;
    }

    public String getAid() {
        return aid;
    }

    public String getGid() {
        return gid;
    }

    public String getId() {
        return id;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setId(String id) {
        this.id = id;
    }
}
