/*
 * Holds one comment and converts it to and from a map with short keys (txt, cd, aid, gid, and id
 * on read). toMap writes no id, so the id has to be set separately, through fromMap or setId.
 */
package com.talrarel.coloringforadults.android.model;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class Comment {
    private String id;
    private String text;
    private long createdDate;
    private String authorId;
    private String googleId;

    public Comment() {
    }

    public Comment(String text) {
        this.text = text;
        // A comment built from text is stamped with the current epoch milliseconds.
        this.createdDate = System.currentTimeMillis();
    }

    /**
     * Always returns true, and no key is checked for presence first. cd may arrive as a decimal
     * string such as "42", which Long.valueOf turns into 42, or as a Long. A non-numeric string
     * makes Long.valueOf throw NumberFormatException.
     */
    public boolean fromMap(Map<String, Object> map) {
        setId((String) map.get("id"));
        setText((String) map.get("txt"));
        Object date = map.get("cd");
        if (date instanceof String) {
            setCreatedDate(Long.valueOf((String) date));
        } else {
            setCreatedDate((Long) date);
        }
        setAuthorId((String) map.get("aid"));
        setGoogleId((String) map.get("gid"));
        return true;
    }

    public String getAuthorId() {
        return authorId;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("txt", text);
        map.put("cd", createdDate);
        map.put("aid", authorId);
        map.put("gid", googleId);
        return map;
    }
}
