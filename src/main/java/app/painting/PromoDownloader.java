/*
 * Keeps a promotional banner texture and the package name it advertises. They load from a
 * previously saved banner, or else from a bundled fallback. At most once a day it fetches a
 * package text from a server, and if that differs from the current package it fetches a banner
 * image. HTTP callbacks hand their results to the application thread with postRunnable.
 * pendingPackage and bannerPixmap act as shared state that saveBanner turns into a saved PNG,
 * updated preferences and a new texture.
 */
package app.painting;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Date;

public class PromoDownloader {
    /**
     * Stores the keys "packageName" and "lastChecked" between runs.
     */
    Preferences preferences;
    Texture banner;
    String packageName;
    Net.HttpRequest packageRequest;
    Net.HttpRequest bannerRequest;
    Pixmap bannerPixmap;
    /**
     * Package text received from the server and waiting for its banner to be saved; cleared after
     * a successful save.
     */
    String pendingPackage;

    public class BannerListener implements Net.HttpResponseListener {
        @Override
        public void handleHttpResponse(Net.HttpResponse response) {
            int status = response.getStatus().getStatusCode();

            // A non-200 reply is only logged; lastChecked stays unchanged, so the next
            // construction checks again.
            if (status != HttpStatus.SC_OK) {
                Gdx.app.log("Downloader", "Error while fetching banner: " + Integer.toString(status));
                return;
            }

            final byte[] body = response.getResult();
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The Pixmap is decoded from the encoded image bytes on the application thread
                    // rather than in the network callback.
                    bannerPixmap = new Pixmap(body, 0, body.length);
                    saveBanner();
                }
            });
        }

        @Override
        public void failed(Throwable error) {
            Gdx.app.log("Downloader", error.getMessage());
        }

        @Override
        public void cancelled() {
            Gdx.app.log("Downloader", "Request cancelled");
        }
    }

    public class PackageListener implements Net.HttpResponseListener {
        @Override
        public void handleHttpResponse(Net.HttpResponse response) {
            int status = response.getStatus().getStatusCode();

            if (status != HttpStatus.SC_OK) {
                Gdx.app.log("Downloader", "Error while fetching package: " + Integer.toString(status));
                return;
            }

            final String body = response.getResultAsString();
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    pendingPackage = body;
                    // The whole response body, including any whitespace, is compared. When it
                    // matches, no banner is fetched and lastChecked is not updated.
                    if (!body.equals(packageName)) {
                        bannerRequest = new Net.HttpRequest("GET");
                        bannerRequest.setUrl("http://www.promo-studio.example/selfpromo/adult/banner.png");
                        bannerRequest.setTimeOut(30000);
                        Gdx.net.sendHttpRequest(bannerRequest, new BannerListener());
                    }
                }
            });
        }

        @Override
        public void failed(Throwable error) {
            Gdx.app.log("Downloader", error.getMessage());
        }

        @Override
        public void cancelled() {
            Gdx.app.log("Downloader", "Request cancelled");
        }
    }

    public PromoDownloader() {
        preferences = Gdx.app.getPreferences("Promote");
        FileHandle file = Gdx.files.local("Android/Data/com.promostudio.coloringforadults/promo/banner.png");
        // Without a saved banner the bundled image and a fixed package name are used; if neither
        // file exists, banner and packageName stay null.
        if (!file.exists()) {
            file = Gdx.files.internal("gfx/banner.png");
            if (file.exists()) {
                banner = new Texture(file);
                packageName = "com.promostudio.happyalphabet";
            }
        } else {
            banner = new Texture(file);
            // getString returns an empty string when no package name was stored.
            packageName = preferences.getString("packageName");
        }

        // Check for a new promotion at most once a day
        Date now = new Date();
        // getLong defaults to 0, so the first run always passes the one-day check (86,400,000 ms).
        long lastChecked = preferences.getLong("lastChecked");
        if (now.getTime() - lastChecked > 24*60*60*1000) {
            requestPackageList();
        }
    }

    synchronized void saveBanner() {
        // Both the package text and the decoded image must be present before anything is written.
        if (pendingPackage == null || bannerPixmap == null) return;

        try {
            // The PNG is written first, so a write failure leaves the preferences and the current
            // texture as they were.
            PixmapIO.writePNG(Gdx.files.local("Android/Data/com.promostudio.coloringforadults/promo/banner.png"), bannerPixmap);
            preferences.putString("packageName", pendingPackage);
            // The old texture is disposed before being replaced to free its GPU memory.
            if (banner != null) banner.dispose();
            banner = new Texture(bannerPixmap);
            packageName = pendingPackage;
            pendingPackage = null;
            bannerPixmap.dispose();
            bannerPixmap = null;
            Date now = new Date();
            // lastChecked is only refreshed after a full successful save.
            preferences.putLong("lastChecked", now.getTime());
            preferences.flush();
        } catch (GdxRuntimeException e) {
            Gdx.app.log("Downloader", e.getMessage());
            // On failure the pixmap is released, but pendingPackage is kept.
            if (bannerPixmap != null) bannerPixmap.dispose();
            bannerPixmap = null;
        }
    }

    public void requestPackageList() {
        packageRequest = new Net.HttpRequest("GET");
        packageRequest.setUrl("http://www.promo-studio.example/selfpromo/adult/package.txt");
        packageRequest.setTimeOut(30000);
        Gdx.net.sendHttpRequest(packageRequest, new PackageListener());
    }

    public Texture getBanner() {
        return banner;
    }

    public String getPackageName() {
        return packageName;
    }
}
