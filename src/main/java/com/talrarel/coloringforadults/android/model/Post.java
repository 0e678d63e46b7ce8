/*
 * Represents one post and converts it to and from a map with short keys. fromMap accepts a map
 * only if isPostValid finds c, i, n, aid and cd; it then copies the optional counts and ids that
 * are present. toMap writes the stored fields back, but not id or isLoaded. Image URLs are kept
 * relative: setImagePath strips ConsentState.baseUrl, and getImageUrl adds it back with a suffix
 * and extension. Non-post list entries come from the ItemType constructor, which uses the constant
 * name as the id.
 */
package com.talrarel.coloringforadults.android.model;

import androidx.annotation.Keep;

import com.talrarel.coloringforadults.android.enums.ItemType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.ads2.ConsentState;

@Keep
public class Post implements Serializable {
    /**
     * Public and mutable, and toMap does not write it, so it never reaches the map form.
     */
    public boolean isLoaded = false;
    private String id;
    private String category;
    private String name;
    private long createdDate;
    private String imagePath;
    private String authorId;
    private long commentsCount;
    private long likesCount;
    private long watchersCount;
    private int descriptorId;
    private boolean hasComplain;
    private String googleId;
    private ItemType itemType;
    /**
     * Filled from sid, or parsed from id when sid is absent. It stays 0 on a new post if neither
     * works.
     */
    private long serverId;
    private long fancy;

    /**
     * Regular posts get the current time and the ITEM type.
     */
    public Post() {
        createdDate = new Date().getTime();
        itemType = ItemType.ITEM;
    }

    /**
     * Leaves createdDate at 0 and sets the id to the constant name, such as "LOAD". These ids
     * never parse as numbers, so the serverId fallback in fromMap cannot use them.
     */
    public Post(ItemType itemType) {
        this.itemType = itemType;
        setId(itemType.toString());
    }

    /**
     * Joins the base URL, path, an optional "s" suffix and ".png", then strips every underscore,
     * including any in the base URL. For example, path "a_b" with isSmall true gives
     * baseUrl+"abs.png".
     */
    private String getImageUrl(boolean isSmall) {
        String url = ConsentState.baseUrl + imagePath + (isSmall ? "s" : "") + ".png";
        return url.replace("_", "");
    }

    /**
     * Checks only that the required keys exist, not their types or values. A null map is invalid.
     */
    public static boolean isPostValid(Map<String, Object> map) {
        return map != null && map.containsKey("c") && map.containsKey("i") && map.containsKey("n") && map.containsKey("aid") && map.containsKey("cd");
    }

    public boolean fromMap(Map<String, Object> map) {
        if (!isPostValid(map)) {
            return false;
        }
        setCategory((String) map.get("c"));
        setName((String) map.get("n"));
        setImagePath((String) map.get("i"));
        setAuthorId((String) map.get("aid"));

        // A string such as "42" becomes 42 through Long.valueOf, and a non-numeric string throws
        // NumberFormatException. Any other value is cast to Long.
        Object date = map.get("cd");
        if (date instanceof String) {
            setCreatedDate(Long.valueOf((String) date));
        } else {
            setCreatedDate((Long) date);
        }
        // A missing "hc" gives null, which counts as no complaint.
        Object complain = map.get("hc");
        // Only the exact string "true" counts as a complaint, so "True" gives false.
        if (complain instanceof String) {
            setHasComplain(complain.equals("true"));
        } else {
            setHasComplain(Boolean.TRUE.equals(complain));
        }

        // Absent counts keep their current values, which are 0 on a new post. Present ones are
        // cast to Long.
        if (map.containsKey("cc")) {
            setCommentsCount((Long) map.get("cc"));
        }
        if (map.containsKey("lc")) {
            setLikesCount((Long) map.get("lc"));
        }
        if (map.containsKey("wc")) {
            setWatchersCount((Long) map.get("wc"));
        }
        if (map.containsKey("f")) {
            fancy = (Long) map.get("f");
        }
        if (map.containsKey("gid")) {
            setGoogleId((String) map.get("gid"));
        }
        // fromMap never reads id, so this fallback uses whatever id was set beforehand. An id of
        // "57" gives serverId 57. A null or non-numeric id throws NumberFormatException, which is
        // caught here, and serverId stays unchanged.
        if (map.containsKey("sid")) {
            setServerId((Long) map.get("sid"));
        } else {
            try {
                setServerId(Integer.valueOf(getId()));
            } catch (NumberFormatException e) {
                //do nothing
            }
        }
        return true;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getCategory() {
        return category;
    }

    public long getCommentsCount() {
        return commentsCount;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public int getDescriptorId() {
        return descriptorId;
    }

    public long getFancy() {
        return fancy;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getId() {
        return id;
    }

    /**
     * Despite its name, this returns the full URL of the small ("s") image, not the stored path.
     */
    public String getImagePath() {
        return getImageUrl(true);
    }

    public ItemType getItemType() {
        return itemType;
    }

    public long getLikesCount() {
        return likesCount;
    }

    public String getName() {
        return name;
    }

    /**
     * Full URL of the image without the "s" suffix. For example, path "a_b" gives
     * baseUrl+"ab.png".
     */
    public String getOriginalImagePath() {
        return getImageUrl(false);
    }

    public long getServerId() {
        return serverId;
    }

    public long getWatchersCount() {
        return watchersCount;
    }

    public boolean isDownloadable() {
        // Returns false only when the category is exactly "DailyBonus".
        return !getCategory().equals("DailyBonus");
    }

    public boolean isHasComplain() {
        return hasComplain;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCommentsCount(long commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setDescriptorId(int descriptorId) {
        this.descriptorId = descriptorId;
    }

    public void setGoogleId(String gid) {
        this.googleId = gid;
    }

    public void setHasComplain(boolean hasComplain) {
        this.hasComplain = hasComplain;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImagePath(String downloadUrl) {
        // Removes every occurrence of ConsentState.baseUrl, so a full download URL becomes a
        // relative path that getImageUrl can rebuild. A value that lacks the base URL is stored
        // whole.
        this.imagePath = downloadUrl.replace(ConsentState.baseUrl, "");
    }

    public void setItemType(ItemType itemType) {
        //do nothing
    }

    public void setLikesCount(long likesCount) {
        this.likesCount = likesCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setWatchersCount(long watchersCount) {
        this.watchersCount = watchersCount;
    }

    /**
     * Writes the stored relative path under "i", not the full URL that getImagePath returns. It
     * also writes di, which fromMap does not read back.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("c", category);
        map.put("n", name);
        map.put("cd", createdDate);
        map.put("i", imagePath);
        map.put("aid", authorId);
        map.put("cc", commentsCount);
        map.put("lc", likesCount);
        map.put("wc", watchersCount);
        map.put("hc", hasComplain);
        map.put("di", descriptorId);
        map.put("f", fancy);
        map.put("gid", googleId);
        map.put("sid", serverId);
        return map;
    }
}
