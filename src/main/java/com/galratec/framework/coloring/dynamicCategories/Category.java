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

import util.ActionCallback;
import util.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * One coloring category whose pages are either bundled assets or downloaded files.
 */
public class Category {
    public static final Set bundledNames = new HashSet();

    static {
        bundledNames.clear();
        for (FileHandle file : Gdx.files.a("pictures").p()) {
            bundledNames.add(file.u());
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
     * Bundled categories are always complete. Downloaded ones count as complete only when the
     * atlas exists and every page file it lists is on disk.
     */
    private boolean allPagesFetched() {
        if (bundled) {
            return true;
        }

        try {
            if (atlasFile.j()) {
                TextureAtlas.TextureAtlasData textureAtlasData = new TextureAtlas.TextureAtlasData(atlasFile, Gdx.files.a(""), false);
                for (TextureAtlas.TextureAtlasData.Page page : textureAtlasData.a()) {
                    // Pages are looked up with an empty subfolder, which matches the layout that
                    // downloadMissingPages writes to.
                    if (!hasPage(name, page.a.x(), "")) {
                        return false;
                    }
                }

                return true;
            }
        }
        catch (Exception e) {
            // An atlas that cannot be read makes the whole folder invalid. It is deleted so the
            // next load downloads everything again.
            if (folder.j()) {
                Logger.logError("Unable to read fetched folder");
                folder.f();
            }
        }

        return false;
    }

    /**
     * Starts one queue for all pages that are missing. The callback fires when that queue
     * finishes, or right away if a page name is rejected.
     */
    private void downloadMissingPages(final String name, final FileHandle atlasFile, final ActionCallback callback) {
        TextureAtlas.TextureAtlasData textureAtlasData = new TextureAtlas.TextureAtlasData(atlasFile, Gdx.files.a(""), false);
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
        for (TextureAtlas.TextureAtlasData.Page page : textureAtlasData.a()) {
            // A page name that could leave the category folder stops the whole download, and no
            // part of it is queued.
            if (!isRelativeChildName(page.a.x())) {
                callback.onFailure();
                return;
            }
            FileHandle fileHandle = folder.a(page.a.x());
            if (!fileHandle.j()) {
                downloadQueue.add(NetUtils.buildPageUrl(name, page.a.x()), fileHandle);
            }
        }

        downloadQueue.start();
    }

    /**
     * Accepts only relative names with no ".." segment. For example "a/b.png" passes, while "../x"
     * and "/x" fail.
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
     * A name found in the bundled set points into internal assets. Any other name points into
     * local storage and marks the category as not bundled.
     */
    private void resolveFolder() {
        if (bundledNames.contains(name)) {
            folder = Gdx.files.a("pictures").a(name);
        }
        else {
            folder = Gdx.files.j("Categories").a(name);
            bundled = false;
        }
        atlasFile = folder.a("atlas.pack");
    }

    /**
     * Removes the Zodiac atlas and its pages only when cleanup is turned on and the atlas declares
     * exactly 11 pages. The next load then downloads them again.
     */
    void cleanupZodiacFiles() {
        if (!ColoringApp.getInstance().isAtlasCleanupEnabled()) {
            return;
        }

        if (!name.equals("Zodiac")) {
            return;
        }
        
        if (!atlasFile.j()) {
            return;
        }

        TextureAtlas.TextureAtlasData textureAtlasData = new TextureAtlas.TextureAtlasData(atlasFile, Gdx.files.a(""), false);
        if (textureAtlasData.b().c != 11) {
            return;
        }

        for (TextureAtlas.TextureAtlasData.Page page : textureAtlasData.a()) {
            if (!isRelativeChildName(page.a.x())) {
                continue;
            }
            FileHandle file = Gdx.files.j("Categories").a(name).a(page.a.x());
            if (file.j()) {
                file.e();
            }
        }
        
        // The atlas is deleted after its pages, because the page names can only be read from it.
        atlasFile.e();
    }

    public void fetchFromServer(final ActionCallback callback) {
        final String appId = ColoringApp.getAppId();
        // Bundled categories succeed at once. Non-bundled ones fail when there is no network or
        // the app id is empty.
        if (!HttpService.isAvailable() || appId.isEmpty() || bundled) {
            if (!bundled) {
                callback.onFailure();
            }
            else {
                callback.onSuccess();
            }
            return;
        }

        if (!atlasFile.j()) {
            HttpService.getInstance().get(NetUtils.buildCategoryUrl(name), new HttpCallback() {
                @Override
                public void onResponse(Net.HttpResponse httpResponse) {
                    // The folder is created before the atlas is written, because the write needs
                    // the directory to exist.
                    if (!folder.j()) {
                        folder.s();
                    }
                    String content = httpResponse.getResultAsString();
                    atlasFile.M(content, false);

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

    /**
     * The path is computed fresh each time instead of reading the folder field.
     */
    public FileHandle getFolder() {
        if (bundled) {
            return Gdx.files.a("pictures").a(name);
        }
        
        return Gdx.files.j("Categories").a(name);
    }

    public FileHandle getThumbnailFile() {
        return thumbnailFile;
    }

    public boolean isBundled() {
        return bundled;
    }

    boolean hasPage(String sheetName, String spriteName, String subfolder) {
        return Gdx.files.j("Categories").a(sheetName).a(subfolder).a(spriteName).j();
    }

    /**
     * Cleanup runs first so that a Zodiac atlas it removes is then treated as missing and
     * downloaded again.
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
