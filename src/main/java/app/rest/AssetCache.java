package app.rest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import java.util.HashMap;
import java.util.Locale;

import rest.RestQuery;

/**
 * Client of the community picture server and holder of its session: sends the feed, like,
 * delete, report and rename requests, keeps the session user (stored under storagePath) and
 * names the server whose images RestPicture caches under local "cache/".
 */
public class AssetCache {
    /** Server root; picture images are at baseUrl + path + (".png" | "s.png"). */
    public static String baseUrl = "http://inspire.studio.example/";

    private final FileHandle sessionFile;
    /**
     * The session is read by untyped Json, so numbers may arrive as Float; getUserId and
     * getFavoritesCount allow for that.
     */
    private HashMap user;

    public AssetCache(String storagePath, String serverUrl) {
        if (serverUrl != null && !serverUrl.isEmpty()) {
            baseUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        }
        sessionFile = Gdx.files.absolute(storagePath).child("rest_session.json");
        if (sessionFile.exists()) {
            try {
                // An unreadable file is only logged and leaves no session user; it is overwritten
                // on the next save.
                user = new Json().fromJson(HashMap.class, sessionFile);
            } catch (Exception e) {
                Gdx.app.error("AssetCache", "Unreadable session: " + e.getMessage());
            }
        }
    }

    /** Deletes one folder of the picture cache, such as "temporary". */
    public static void clearFolder(String folder) {
        // The "cache/" root under local storage is the same place RestPicture caches into.
        FileHandle dir = Gdx.files.local("cache/" + folder);
        if (dir.exists()) {
            dir.deleteDirectory();
        }
    }

    public void request(String query, RestResponseListener listener) {
        // query goes in as given, so the caller must encode it; only the user id is encoded here.
        // Without a session, user is empty.
        send(Net.HttpMethods.GET, baseUrl + "pictures?" + query + "&user=" + RestQuery.encodeValue(getUserId()), null, listener);
    }

    public void toggleLike(RestPicture picture, RestResponseListener listener) {
        send(Net.HttpMethods.POST, baseUrl + "like", pictureForm(picture), listener);
    }

    public void deletePicture(RestPicture picture, RestResponseListener listener) {
        send(Net.HttpMethods.POST, baseUrl + "delete", pictureForm(picture), listener);
    }

    public void report(RestPicture picture, RestResponseListener listener) {
        send(Net.HttpMethods.POST, baseUrl + "report", pictureForm(picture), listener);
    }

    public void changeName(String name, RestResponseListener listener) {
        send(Net.HttpMethods.POST, baseUrl + "name",
                "user=" + RestQuery.encodeValue(getUserId()) + "&name=" + RestQuery.encodeValue(name), listener);
    }

    /** Keeps the name the server has accepted in the stored session. */
    public void storeName(String name) {
        // A rename before any session creates a session that holds only the name.
        if (user == null) {
            user = new HashMap();
        }
        user.put("name", name);
        saveSession();
    }

    /** Replaces the session user with the record the server sent. */
    public void setUser(HashMap user) {
        this.user = user;
        saveSession();
    }

    /** Likes the user's pictures have received, as the server last reported. */
    public int getFavoritesCount() {
        Object favorites = user == null ? null : user.get("favorites");
        if (favorites instanceof Number) {
            // A Float count is rounded: 12.0 gives 12.
            return Math.round(((Number) favorites).floatValue());
        }
        if (favorites instanceof String) {
            // A string that is not an integer throws NumberFormatException.
            return Integer.parseInt((String) favorites);
        }
        return 0;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The session user's name, as the server or the last accepted rename gave it. */
    public String getUserName() {
        Object name = user == null ? null : user.get("name");
        return name == null ? "" : name.toString();
    }

    private String getUserId() {
        Object id = user == null ? null : user.get("id");
        if (id instanceof Float) {
            // A Float id would print as "123.0"; rounding gives "123".
            return String.valueOf(Math.round((Float) id));
        }
        return id == null ? "" : id.toString();
    }

    private String pictureForm(RestPicture picture) {
        // picture.id is appended as it is, unencoded.
        return "user=" + RestQuery.encodeValue(getUserId()) + "&id=" + picture.id;
    }

    private void saveSession() {
        try {
            // false overwrites the file. A failed write is only logged, and the in-memory session
            // stays.
            sessionFile.writeString(new Json().toJson(user, HashMap.class), false);
        } catch (Exception e) {
            Gdx.app.error("AssetCache", "Session not saved: " + e.getMessage());
        }
    }

    private void send(String method, String url, String form, RestResponseListener listener) {
        Net.HttpRequest request = new Net.HttpRequest(method);
        request.setUrl(url);
        // 30000 ms is a 30 s timeout.
        request.setTimeOut(30000);
        if (form != null) {
            // Only POST forms carry a body; GET requests have none.
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            request.setContent(form);
        }
        Gdx.net.sendHttpRequest(request, listener);
    }
}
