/*
 * Holds a user profile and converts it to and from a map with short keys. fromMap rejects a null
 * map, or one that lacks cn, cpn, fc, id, ln or un, and logs the id when one is present. Otherwise
 * it copies the required fields and any optional fn, gid, ph and a. Flags may arrive as
 * "true"/"false" strings or as Booleans, and getBooleanFromMap handles both. email,
 * registrationToken and likesCount appear in neither map and change only through setters.
 */
package com.talrarel.coloringforadults.android.model;

import androidx.annotation.Keep;

import com.badlogic.gdx.Gdx;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Tells Firebase to skip stored properties that have no matching member when it maps data onto
 * this class.
 */
@IgnoreExtraProperties
@Keep
public class Profile implements Serializable {
    private static final String TAG = "Profile";
    private String id;
    private String username;
    private String email;
    private long fc = 0;
    private long likesCount;
    /**
     * These defaults apply to profiles built by the constructors. fromMap always overwrites
     * commentN, commentPostN and likeN, but keeps followPostN and active when fn or a is absent.
     */
    private boolean commentN = true;
    private boolean commentPostN = true;
    private boolean followPostN = false;
    private String registrationToken;
    private String googleID;
    private String photoUrl;
    private boolean likeN = true;
    private boolean active = true;

    public Profile() {
    }

    public Profile(String uid) {
        id = uid;
    }

    private boolean isProfileValid(Map<String, Object> map) {
        return map.containsKey("cn") && map.containsKey("cpn") && map.containsKey("fc") && map.containsKey("fc") && map.containsKey("id") && map.containsKey("ln") && map.containsKey("un");
    }

    public boolean fromMap(Map<String, Object> map) {
        if (map == null || !isProfileValid(map)) {
            // Logs the id only if the map exists and contains one; otherwise it logs "no id".
            // Nothing is copied, so the profile keeps its earlier values.
            Gdx.app.log(TAG, "Invalid profile: " + (map != null && (map.containsKey("id")) ? (String) map.get("id") : "no id"));
            return false;
        }
        setCommentN(getBooleanFromMap(map.get("cn")));
        setCommentPostN(getBooleanFromMap(map.get("cpn")));
        // fc has to be a Long here, because any other type makes the cast throw
        // ClassCastException.
        setFc((Long) map.get("fc"));
        setId((String) map.get("id"));
        setLikeN(getBooleanFromMap(map.get("ln")));
        setUsername((String) map.get("un"));

        // The optional keys overwrite a field only when they are present.
        if (map.containsKey("fn")) {
            setFollowPostN(getBooleanFromMap(map.get("fn")));
        }

        if (map.containsKey("gid")) {
            setGoogleID((String) map.get("gid"));
        }
        if (map.containsKey("ph")) {
            setPhotoUrl((String) map.get("ph"));
        }
        if (map.containsKey("a")){
            setActive(getBooleanFromMap(map.get("a")));
        }

        return true;
    }

    /*
     * Values may be stored either as a "true"/"false" string or as a Boolean
     * */
    public boolean getBooleanFromMap(Object object) {
        if (object instanceof String) {
            return (object).equals("true");
        } else {
            return (Boolean) object;
        }
    }

    public String getEmail() {
        return email;
    }

    public long getFc() {
        return fc;
    }

    public String getGoogleID() {
        return googleID;
    }

    public String getId() {
        return id;
    }

    public long getLikesCount() {
        return likesCount;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getRegistrationToken() {
        return registrationToken;
    }

    public String getUsername() {
        return username;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCommentN() {
        return commentN;
    }

    public boolean isCommentPostN() {
        return commentPostN;
    }

    public boolean isFollowPostN() {
        return followPostN;
    }

    public boolean isLikeN() {
        return likeN;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCommentN(boolean commentN) {
        this.commentN = commentN;
    }

    public void setCommentPostN(boolean commentPostN) {
        this.commentPostN = commentPostN;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFc(long fc) {
        this.fc = fc;
    }

    public void setFollowPostN(boolean followPostN) {
        this.followPostN = followPostN;
    }

    public void setGoogleID(String googleID) {
        this.googleID = googleID;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLikeN(boolean likeN) {
        this.likeN = likeN;
    }

    public void setLikesCount(long likesCount) {
        this.likesCount = likesCount;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRegistrationToken(String registrationToken) {
        this.registrationToken = registrationToken;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Writes every key fromMap reads, including the optional ones. A null googleID or photoUrl is
     * therefore written as a null value under gid or ph.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("un", username);
        map.put("fc", fc);
        map.put("cn", commentN);
        map.put("cpn", commentPostN);
        map.put("fn", followPostN);
        map.put("ln", likeN);
        map.put("gid", googleID);
        map.put("ph", photoUrl);
        map.put("a", active);
        return map;
    }
}
