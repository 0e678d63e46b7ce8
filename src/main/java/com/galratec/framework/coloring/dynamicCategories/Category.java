/*
 * Represents one coloring category and makes sure its atlas and page images are on disk. Pages
 * live either in the internal "pictures" directory, when the category is bundled, or under local
 * "Categories/<name>". Bundled status is decided once, at construction, from a directory listing
 * taken when the class loads. load first runs the Zodiac cleanup, then checks the pages, and only
 * if some are missing fetches the atlas and pages over HTTP, reporting through the ActionCallback.
 */
package com.galratec.framework.coloring.dynamicCategories;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.core.ColoringApp;

import network.DownloadQueue;
import network.HttpCallback;
import network.HttpService;
import network.NetUtils;

import app.bridge.ActionCallback;
import util.Logger;

import java.util.HashSet;
import java.util.Set;

public class Category {
    /**
     * Filled once when the class loads; a category is bundled exactly when its name is in this
     * set.
     */
    public static final Set bundledNames = new HashSet();

    static {
        bundledNames.clear();
        for (FileHandle file : Gdx.files.internal("pictures").list()) {
            bundledNames.add(file.name());
        }
    }

    private final String name;
    private boolean bundled = true;

    private FileHandle folder;
    private FileHandle atlasFile;
    private FileHandle thumbnailFile;

    public Category(final String name, final FileHandle thumbnail) {
        this.name = name;
        this.thumbnailFile = thumbnail;

        resolveFolder();
    }

    /**
     * Bundled categories always count as complete. Otherwise a missing atlas or any missing page
     * gives false. An atlas that cannot be parsed deletes the whole folder, so the next fetch
     * finds no atlas and downloads it again.
     */
    private boolean allPagesFetched() {
        if (bundled) {
            return true;
        }

        try {
            if (atlasFile.exists()) {
                TextureAtlas.TextureAtlasData textureAtlasData = new TextureAtlas.TextureAtlasData(atlasFile, Gdx.files.internal(""), false);
                for (TextureAtlas.TextureAtlasData.Page page : textureAtlasData.getPages()) {
                    if (!hasPage(name, page.textureFile.path(), "")) {
                        return false;
                    }
                }

                return true;
            }
        }
        catch (Exception e) {
            if (folder.exists()) {
                Logger.logError("Unable to read fetched folder");
                folder.deleteDirectory();
            }
        }

        return false;
    }

    /**
     * Only pages not yet in the folder are queued, and the queue's callback relays the result. A
     * page path failing isRelativeChildName ends the call with onFailure before the queue is
     * started, so nothing is written outside the category folder.
     */
    private void downloadMissingPages(final String name, final FileHandle atlasFile, final ActionCallback callback) {
        TextureAtlas.TextureAtlasData textureAtlasData = new TextureAtlas.TextureAtlasData(atlasFile, Gdx.files.internal(""), false);
        DownloadQueue downloadQueue = new DownloadQueue(new HttpCallback() {
            @Override
            public void onResponse(Net.HttpResponse httpResponse) {
                callback.onSuccess();
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
        for (TextureAtlas.TextureAtlasData.Page page : textureAtlasData.getPages()) {
            if (!isRelativeChildName(page.textureFile.path())) {
                callback.onFailure();
                return;
            }
            FileHandle fileHandle = folder.child(page.textureFile.path());
            if (!fileHandle.exists()) {
                downloadQueue.add(NetUtils.buildPageUrl(name, page.textureFile.path()), fileHandle);
            }
        }

        downloadQueue.start();
    }

    /**
     * Example: "p/1.png" passes, while "p/../x.png" and "/x.png" fail, since any ".." segment
     * between either kind of separator is rejected.
     */
    private static boolean isRelativeChildName(String childName) {
        if (childName == null || childName.isEmpty() || childName.startsWith("/") || childName.startsWith("\\")) {
            return false;
        }
        for (String part : childName.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bundled names resolve to the read-only internal copy; all others resolve to local storage,
     * where fetched files are written.
     */
    private void resolveFolder() {
        if (bundledNames.contains(name)) {
            folder = Gdx.files.internal("pictures").child(name);
        }
        else {
            folder = Gdx.files.local("Categories").child(name);
            bundled = false;
        }
        atlasFile = folder.child("atlas.pack");
    }

    /**
     * Deletes the Zodiac pages and atlas so they are fetched again. This happens only when cleanup
     * is enabled and the atlas lists exactly 11 regions; any other count leaves the files alone.
     */
    void cleanupZodiacFiles() {
        if (!ColoringApp.getInstance().isAtlasCleanupEnabled()) {
            return;
        }

        if (!name.equals("Zodiac")) {
            return;
        }
        
        if (!atlasFile.exists()) {
            return;
        }

        TextureAtlas.TextureAtlasData textureAtlasData = new TextureAtlas.TextureAtlasData(atlasFile, Gdx.files.internal(""), false);
        if (textureAtlasData.getRegions().size != 11) {
            return;
        }

        for (TextureAtlas.TextureAtlasData.Page page : textureAtlasData.getPages()) {
            if (!isRelativeChildName(page.textureFile.path())) {
                continue;
            }
            FileHandle file = Gdx.files.local("Categories").child(name).child(page.textureFile.path());
            if (file.exists()) {
                file.delete();
            }
        }
        
        atlasFile.delete();
    }

    /**
     * A bundled category succeeds without any network. A non-bundled one fails at once when
     * HttpService is unavailable or the app id is empty. An existing atlas is reused; otherwise it
     * is downloaded and written before the pages.
     */
    public void fetchFromServer(final ActionCallback callback) {
        final String appId = ColoringApp.getAppId();
        if (!HttpService.isAvailable() || appId.isEmpty() || bundled) {
            if (!bundled) {
                callback.onFailure();
            }
            else {
                callback.onSuccess();
            }
            return;
        }

        if (!atlasFile.exists()) {
            HttpService.getInstance().get(NetUtils.buildCategoryUrl(name), new HttpCallback() {
                @Override
                public void onResponse(Net.HttpResponse httpResponse) {
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    String content = httpResponse.getResultAsString();
                    atlasFile.writeString(content, false);

                    downloadMissingPages(name, atlasFile, callback);
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        }
        else {
            downloadMissingPages(name, atlasFile, callback);
        }
    }

    public FileHandle getAtlasFile() {
        return atlasFile;
    }

    public String getName() {
        return name;
    }

    public FileHandle getFolder() {
        if (bundled) {
            return Gdx.files.internal("pictures").child(name);
        }
        
        return Gdx.files.local("Categories").child(name);
    }

    public FileHandle getThumbnailFile() {
        return thumbnailFile;
    }

    public boolean isBundled() {
        return bundled;
    }

    /**
     * Always checks local storage, whatever the category's bundled flag.
     */
    boolean hasPage(String categoryName, String pagePath, String subfolder) {
        return Gdx.files.local("Categories").child(categoryName).child(subfolder).child(pagePath).exists();
    }

    /**
     * Cleanup runs before the check so that files it deletes count as missing and are fetched in
     * the same call.
     */
    public void load(ActionCallback callback) {
        cleanupZodiacFiles();

        if (allPagesFetched()) {
            callback.onSuccess();
        }
        else {
            fetchFromServer(callback);
        }
    }
}
