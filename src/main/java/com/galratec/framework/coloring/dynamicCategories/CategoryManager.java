/*
 * Keeps one shared, ordered map of the categories whose thumbnails ship in
 * InternalCategoryThumbnails, and forwards the downloadable ones to CategoryConfigLoader. refresh
 * rebuilds the map, ordered by featured status and purchase state, then refreshes the loader's
 * config. getCategory looks in this map first and falls back to the loader.
 */
package com.galratec.framework.coloring.dynamicCategories;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

import app.core.ColoringApp;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryManager implements Disposable {
    private static CategoryManager instance;
    /**
     * Created with the manager, so the config and cached thumbnails load on the first getInstance.
     */
    CategoryConfigLoader loader = new CategoryConfigLoader();

    List featuredNames = Arrays.asList("Japan", "Faces", "Animals", "Asia", "Music", "ArtPaints", "Patterns", "Floral", "Mandala", "Africa", "Butterflies", "Fairytale", "SeaWorld");

    /**
     * Stays empty until refresh runs reloadCategories.
     */
    Map categoriesByName = new LinkedHashMap(0);

    public static CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager();
        }
        return instance;
    }

    /**
     * Three passes build a deque. First, unpurchased featured names and then purchased featured
     * names are appended, each in featuredNames order. Then every other listed thumbnail is
     * appended if purchased, or pushed to the front if not. Example: unpurchased non-featured X
     * then Y end up as Y, X, followed by the featured categories and the purchased non-featured
     * ones.
     */
    private void reloadCategories() {
        FileHandle thumbsDirInternal = Gdx.files.internal("InternalCategoryThumbnails");
        FileHandle[] thumbnailFiles = thumbsDirInternal.list();
        Deque dequeBundled = new ArrayDeque(thumbnailFiles.length + 1);
        for (Object featuredObj : featuredNames) {
            String category = (String) featuredObj;
            FileHandle thumbFile = thumbsDirInternal.child(category + ".png");
            if (thumbFile != null) {
                Category cat = new Category(category, thumbFile);
                if (!ColoringApp.getEventHandler().isPurchased(category)) {

                    dequeBundled.addLast(cat);
                }
            }
        }

        for (Iterator featuredIter = featuredNames.iterator(); featuredIter.hasNext(); ) {
            Object featuredObj = featuredIter.next();
            String category = (String) featuredObj;
            FileHandle thumbFile = thumbsDirInternal.child(category + ".png");
            if (thumbFile != null) {
                Category cat = new Category(category, thumbFile);
                if (ColoringApp.getEventHandler().isPurchased(category)) {

                    dequeBundled.addLast(cat);
                }
            }
        }

        for (int i = 0; i < thumbnailFiles.length; ++i) {
            FileHandle thumbFile = thumbnailFiles[i];
            String category = thumbFile.nameWithoutExtension();
            if (!featuredNames.contains(category)) {
                Category cat = new Category(category, thumbFile);

                if (ColoringApp.getEventHandler().isPurchased(category)) {

                    dequeBundled.addLast(cat);
                }
                else {

                    dequeBundled.addFirst(cat);
                }
            }
        }

        // The new map replaces the old one and keeps the deque's order.
        categoriesByName = new LinkedHashMap(dequeBundled.size());
        for (Object aDequeBundled : dequeBundled) {
            Category cat = (Category) aDequeBundled;
            categoriesByName.put(cat.getName(), cat);
        }

    }

    @Override
    public void dispose() {
        loader.dispose();
    }

    public Iterable getCategories() {
        return categoriesByName.values();
    }

    public Iterable getCategoryNames() {
        return categoriesByName.keySet();
    }

    public int size() {
        return categoriesByName.size();
    }

    /**
     * DailyBonus is never stored; each call returns a new Category with no thumbnail.
     */
    public Category getCategory(String name) {
        if (name.contentEquals("DailyBonus")) {
            return new Category("DailyBonus", null);
        }
        else {
            Category res = (Category) categoriesByName.get(name);
            return res == null ? loader.getCategory(name) : res;
        }
    }

    public Iterable getLoadedCategories() {
        return loader.getCategories();
    }

    public void refresh() {
        reloadCategories();
        loader.refreshConfig();
    }
}
