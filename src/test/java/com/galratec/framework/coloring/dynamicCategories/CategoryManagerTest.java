/*
 * Checks two things on a headless libGDX host started before each test: the order in which the
 * category manager lists the categories that have thumbnail files, given which of them are in the
 * purchases preference, and how the config loader behaves with a config that has no categories and
 * with a thumbnail download that fails. The ordering test builds its expected list from the
 * internal directory's own listing, so it holds whatever order that listing returns.
 */
package com.galratec.framework.coloring.dynamicCategories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

import app.HeadlessHost;
import app.core.ColoringApp;
import app.prefs.Analytics;

public class CategoryManagerTest {
    /**
     * The featured names, in the order the expected list keeps for its featured block. The
     * ordering test writes a thumbnail for each one.
     */
    private static final List<String> FEATURED = Arrays.asList("Japan", "Faces", "Animals", "Asia", "Music",
            "ArtPaints", "Patterns", "Floral", "Mandala", "Africa", "Butterflies", "Fairytale", "SeaWorld");

    @Before
    public void startHost() throws Exception {
        // Runs before each test, so every test starts with a host already running.
        HeadlessHost.start();
    }

    @Test
    public void unopenedOthersComeFirstInReverseThenFeaturedThenOpened() {
        // Files written under root/internal are what Gdx.files.internal reads below as
        // InternalCategoryThumbnails.
        File thumbnails = new File(HeadlessHost.root, "internal/InternalCategoryThumbnails");
        List<String> all = new ArrayList<>(FEATURED);
        all.addAll(Arrays.asList("Owls", "Cats", "Gardens", "Cities"));
        // Seventeen empty files: the thirteen featured names plus four others. The expected list
        // uses only their names.
        for (String name : all) new FileHandle(new File(thumbnails, name + ".png")).writeString("", false);
        // Marks Faces, Cities and Music as purchased, in lower case and joined by '|'. The event
        // handler is refreshed before the manager is.
        Analytics.getPreferences().putString("purchases", "faces|cities|music");
        ColoringApp.getEventHandler().refresh();

        List<String> unopenedOthers = new ArrayList<>();
        for (FileHandle file : Gdx.files.internal("InternalCategoryThumbnails").list()) {
            String name = file.nameWithoutExtension();
            // Cities is left out because, being purchased, it goes at the end. With the four extra
            // names this collects Owls, Cats and Gardens in listing order.
            if (!FEATURED.contains(name) && !name.equals("Cities")) unopenedOthers.add(name);
        }
        // If the listing gives Owls, Cats, Gardens, the expected list starts Gardens, Cats, Owls.
        Collections.reverse(unopenedOthers);
        List<String> expected = new ArrayList<>(unopenedOthers);
        for (String name : FEATURED) if (!name.equals("Faces") && !name.equals("Music")) expected.add(name);
        expected.addAll(Arrays.asList("Faces", "Music", "Cities"));

        CategoryManager manager = CategoryManager.getInstance();
        manager.refresh();
        List<String> names = new ArrayList<>();
        // getCategoryNames yields Objects, so each one is cast to String for the comparison.
        for (Object name : manager.getCategoryNames()) names.add((String) name);
        assertEquals(expected, names);
    }

    @Test
    public void aConfigWithoutCategoriesLoadsNoneAndAThumbnailThatFailsIsAskedForOnce() throws Exception {
        FileHandle config = Gdx.files.local("CategoryThumbnails/config.json");
        config.writeString("{\"thumbnailsUrl\":\"http://images.coloring.example/thumbnails/\"}", false);
        // A thumbnailsUrl with no categories key must give an empty iterable.
        assertFalse(new CategoryConfigLoader().getCategories().iterator().hasNext());
        config.writeString("{\"thumbnailsUrl\":\"http://images.coloring.example/none/\",\"categories\":{\"Owls\":{}}}", false);
        Net net = Gdx.net;
        AtomicInteger asked = new AtomicInteger();
        // A dynamic proxy counts sendHttpRequest calls and forwards every call to the real Net.
        Gdx.net = (Net) java.lang.reflect.Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendHttpRequest")) asked.incrementAndGet();
            return method.invoke(net, args);
        });
        try {
            new CategoryConfigLoader(); // no server here, or one without that file: the download fails
            // The request runs asynchronously, so the test waits a second before counting. A count
            // of one means the failure caused no second request.
            Thread.sleep(1000);
            assertEquals(1, asked.get());
        } finally {
            // Gdx.net is static, so it is restored even when the assertion fails, before later
            // tests use it.
            Gdx.net = net;
        }
    }
}
