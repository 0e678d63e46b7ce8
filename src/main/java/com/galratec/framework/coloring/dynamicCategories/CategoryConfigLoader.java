/*
 * Builds the list of downloadable categories from a JSON config and the thumbnail PNGs on disk,
 * and keeps both current over HTTP. The config comes from local CategoryThumbnails/config.json,
 * falling back to the internal copy. Each configured name with a thumbnail available becomes a
 * Category. refreshConfig reuses the current config or downloads a new one once the refresh
 * interval has passed, then queues missing thumbnails. The queue's callback calls loadConfig
 * again, which clears and rebuilds the categories map.
 */
package com.galratec.framework.coloring.dynamicCategories;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.TimeUtils;

import app.core2.ScreenRefs;

import network.DownloadQueue;
import network.HttpCallback;
import network.HttpService;

import timing.RefreshIntervals;

import app.prefs.Analytics;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class CategoryConfigLoader implements Disposable {
    private Json json;
    /**
     * Category name to Category, in config order; emptied and refilled by each loadConfig.
     */
    private Map categories;

    private final FileHandle externalThumbnailDir;

    private FileHandle internalThumbnailDir;
    private CategoryConfig config;

    private static final FilenameFilter PNG_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File directory, String name) {
            return name.endsWith(".png");
        }
    };

    /**
     * Names here are neither downloaded nor checked for a file again.
     */
    final Set cachedThumbnailNames = new HashSet();

    /**
     * Set to 1 while the config request is pending, 0 after the thumbnail queue succeeds, 2 after
     * a failure, and 3 when HttpService is unavailable.
     */
    private int status = -1;
    /**
     * A single queue shared by all thumbnail downloads. Success and failure both reload the
     * config, so newly written thumbnails become categories.
     */
    private DownloadQueue downloader = new DownloadQueue(new HttpCallback() {
        @Override
        public void onResponse(Net.HttpResponse httpResponse) {
            status = 0;
            loadConfig();
        }

        @Override
        public void onFailure() {
            status = 2;
            loadConfig();
        }
    });

    CategoryConfigLoader() {
        json = new Json();
        categories = new LinkedHashMap(0);

        Analytics.getPreferences().remove("CATEGORY_VERSION");

        json.setIgnoreUnknownFields(true);

        externalThumbnailDir = Gdx.files.local("CategoryThumbnails");
        if (!externalThumbnailDir.exists()) {
            externalThumbnailDir.mkdirs();
        }

        internalThumbnailDir = Gdx.files.internal("CategoryThumbnails");

        // Lists the PNGs at the same path through an internal handle and records their base names.
        FileHandle external = Gdx.files.internal(externalThumbnailDir.path());
        FileHandle[] files = external.list(PNG_FILTER);
        
        for (int i = 0; i < files.length; ++i) {
            cachedThumbnailNames.add(files[i].nameWithoutExtension());
        }

        loadConfig();
    }

    /**
     * Example: an update interval of -1 and a config value of -1 give 1.
     */
    private int getRefreshInterval() {
        int refreshInterval = ScreenRefs.screenshots.getUpdateInterval();
        if (refreshInterval >= 0) return refreshInterval;

        return config != null && config.refreshInterval >= 0 ? config.refreshInterval : 1;
    }

    /**
     * Skips names that fail isRelativeChildName or are already present. A cached name gets an
     * internal handle; otherwise a local file is used if it exists. Example: A cached, B on disk
     * and C nowhere adds A and B and returns false. A config with no categories counts as
     * complete.
     */
    private boolean loadCachedCategories() {
        boolean allThumbnailsAreReadable = true;
        if (config.categories == null) return true;

        Iterator catIter = config.categories.keySet().iterator();

        while (true) {
            String name;
            do {
                while (catIter.hasNext()) {
                    name = (String) catIter.next();
                    if (!isRelativeChildName(name)) {
                        continue;
                    }
                    if (!categories.containsKey(name)) {
                        FileHandle thumbnail;

                        if (cachedThumbnailNames.contains(name)) {
                            thumbnail = Gdx.files.internal(externalThumbnailDir.child(name + ".png").path());
                            categories.put(name, new Category(name, thumbnail));
                        }
                        else {
                            thumbnail = Gdx.files.local(externalThumbnailDir.child(name + ".png").path());
                            if (thumbnail.exists()) {
                                categories.put(name, new Category(name, thumbnail));
                            }
                            else {
                                allThumbnailsAreReadable = false;
                            }
                        }
                    }
                }

                return allThumbnailsAreReadable;
            } while (!cachedThumbnailNames.contains(name));
        }
    }

    /**
     * Shares its lock with the config response handler in refreshConfig, so the two never set
     * config at the same time.
     */
    private synchronized void loadConfig() {
        try {
            FileHandle configFile = getConfigFile();
            // A missing file leaves the previous config in place.
            if (configFile.exists()) {
                config = json.fromJson(CategoryConfig.class, configFile);
            }
        }
        catch (SerializationException e) {
            FileHandle configFile = getConfigFile();
            if (configFile.type() == Files.FileType.Local) {
                configFile.delete();
            }
        }

        // Clearing first makes each load rebuild the map from scratch.
        dispose();
        if (config != null) {
            // After a failed thumbnail download (status 2) nothing is asked for again until the
            // next refresh, so a thumbnail that fails is not requested without end.
            if (!loadCachedCategories() && status != 2) {
                status = 2;
                downloadThumbnails();
            }
        }
        else {
            // With no config at all, every local PNG becomes a category.
            addCategoriesFromFiles(externalThumbnailDir.list(PNG_FILTER));
        }
    }

    /**
     * Example: thumbnailsUrl "T/" and name "Cats" queue "T/Cats.png", saved as Cats.png. Cached
     * names and names failing isRelativeChildName are skipped. The queue is started even when
     * nothing was added.
     */
    private void downloadThumbnails() {
        if (config != null && config.categories != null) {
            Iterator catIter = config.categories.keySet().iterator();
            String baseUrl = config.thumbnailsUrl;

            while (true) {
                String name;
                String url;
                FileHandle thumbnail;
                do {
                    if (!catIter.hasNext()) {
                        downloader.start();
                        return;
                    }

                    name = (String) catIter.next();
                    url = baseUrl + name + ".png";
                    thumbnail = externalThumbnailDir.child(name + ".png");
                } while (cachedThumbnailNames.contains(name) || !isRelativeChildName(name));

                if (!thumbnail.exists()) {
                    downloader.add(url, thumbnail);
                }
            }
        }
    }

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

    private void addCategoriesFromFiles(FileHandle[] thumbnailFiles) {
        for (FileHandle th : thumbnailFiles) {
            String name = th.nameWithoutExtension();
            if (!categories.containsKey(name)) {
                categories.put(name, new Category(name, th));
            }
        }
    }

    FileHandle getConfigFile() {
        FileHandle configFile = externalThumbnailDir.child("config.json");
        if (configFile.exists()) {
            return configFile;
        }
        else {
            return internalThumbnailDir.child("config.json");
        }
    }

    Iterable getCategories() {
        return categories.values();
    }

    /**
     * Within the refresh interval the stored config is kept and only thumbnails are fetched. With
     * no timestamp stored, the default 0 makes the elapsed time count from the epoch.
     */
    void refreshConfig() {
        try {
            if (!HttpService.isAvailable()) {
                status = 3;
                return;
            }

            if (TimeUtils.timeSinceMillis(Analytics.getPreferences().getLong("LAST_CONFIGURATION_UPDATE", 0L)) <= RefreshIntervals.toMillis(getRefreshInterval())) {
                downloadThumbnails();
            }
            else {
                status = 1;
                HttpService.getInstance().get(ScreenRefs.screenshots.getCategoriesUrl(), new HttpCallback() {
                    // The full body goes to a temp file first and is moved onto config.json only
                    // once that file exists.
                    private void writeConfig(FileHandle configFile, String jsonString) {
                        FileHandle jsonFileTmp = FileHandle.tempFile("tmp");
                        jsonFileTmp.writeString(jsonString, false);
                        if (jsonFileTmp.exists()) {
                            jsonFileTmp.moveTo(configFile);
                        }
                    }

                    @Override
                    public void onResponse(Net.HttpResponse httpResponse) {
                        FileHandle configFile = externalThumbnailDir.child("config.json");
                        String jsonString = httpResponse.getResultAsString();
                        // Parsed under the lock that loadConfig holds, and stored only once it has
                        // parsed, so a body that is no config leaves config.json as it was.
                        synchronized (CategoryConfigLoader.this) {
                            config = json.fromJson(CategoryConfig.class, jsonString);
                        }
                        writeConfig(configFile, jsonString);
                        // The timestamp is stored only after a successful parse, so a failed
                        // request is tried again on the next refresh.
                        Analytics.getPreferences().putLong("LAST_CONFIGURATION_UPDATE", TimeUtils.millis());
                        Analytics.flushPreferences();
                        downloadThumbnails();
                    }

                    @Override
                    public void onFailure() {
                        status = 2;
                    }
                });
            }
        }
        catch (Exception e) {
            status = 2;
        }
    }

    @Override
    public void dispose() {
        try {
            categories.clear();
        }
        catch (GdxRuntimeException ignored) {
        }
    }

    /**
     * Null when the loader has no category of that name.
     */
    Category getCategory(String categoryName) {
        return (Category) categories.get(categoryName);
    }
}
