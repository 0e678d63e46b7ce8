/*
 * Keeps one shared AssetManager in static state, queues the textures, atlases and skin the UI
 * draws from, and hands them out through static getters. load creates the manager, records
 * descriptors for five atlases in fields, and queues the descriptors supplied by a TextureAssets
 * instance plus the skin. It also builds two 1x1 textures in memory. Loading then proceeds in
 * steps through updateLoading, which applies the font filter once the manager reports completion,
 * or all at once through ensureLoaded. Atlas and region getters block on finishLoading and need
 * load to have run; getTexture calls ensureLoaded, which runs load again whenever the manager is
 * null, for example after dispose.
 */
package app.core2;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

import app.core.TextureAssets;

public abstract class Assets {
    /**
     * Null before load and after dispose; isLoaded, getLoadPercent, ensureLoaded and dispose test
     * this, so null means "not created" rather than "not finished loading".
     */
    static AssetManager manager;
    
    /**
     * These four are built directly in load, not through the manager, so dispose has to free them
     * one by one besides disposing the manager.
     */
    private static Pixmap whitePixmap;
    private static Texture whiteTexture;
    private static Pixmap greyPixmap;
    private static Texture greyTexture;
    
    /**
     * Each descriptor is kept so the getters fetch the atlas with the same descriptor it was
     * queued under; the loadXAtlas helpers called from load set each one.
     */
    private static AssetDescriptor toolbarAtlas;
    private static AssetDescriptor toolsAtlas;
    private static AssetDescriptor filtersAtlas;
    private static AssetDescriptor topbarAtlas;
    private static AssetDescriptor bonusAtlas;
    /**
     * Set in load and not cleared by dispose; the texture getters read their descriptors from it
     * before calling getTexture, so load must have run at least once.
     */
    public static TextureAssets descriptors;

    public static void load() {
        // The manager is created first because the atlas helpers and every queue call below put
        // their assets on it.
        manager = new AssetManager();
        loadToolbarAtlas();
        loadToolsAtlas();
        loadFiltersAtlas();
        loadTopbarAtlas();
        loadBonusAtlas();
        
        descriptors = new TextureAssets();
        
        // manager.load only queues; nothing is read from disk until update or finishLoading runs.
        manager.load(descriptors.glassAtlasAsset());
        manager.load(descriptors.libraryAsset());
        manager.load(descriptors.toolbarBackgroundAsset());
        manager.load(descriptors.transparentAsset());
        manager.load(descriptors.onlineAsset());
        manager.load(descriptors.lastColorWithBorderAsset());
        manager.load(descriptors.lastColorAsset());
        manager.load(descriptors.openedAsset());
        manager.load(descriptors.scrollAsset());
        manager.load(descriptors.scroll1Asset());
        manager.load(descriptors.fillAsset());
        manager.load(descriptors.paletteBackgroundAsset());
        
        // queueIfPresent skips a null descriptor, so each of these six is queued only when
        // TextureAssets provides one.
        queueIfPresent(descriptors.rateMeAsset());
        queueIfPresent(descriptors.lockedAsset());
        queueIfPresent(descriptors.fLikeItAsset());
        queueIfPresent(descriptors.moreAppsAsset());
        queueIfPresent(descriptors.removeAdsAsset());
        queueIfPresent(descriptors.restorePurchaseAsset());
        
        manager.load(descriptors.wallpaperAsset());
        manager.load(descriptors.scrollKnobAsset());
        manager.load(descriptors.ramkaAsset());
        manager.load(descriptors.ramkaAdAsset());
        manager.load(descriptors.ramkaPressedAsset());
        manager.load(descriptors.ramkaGrayAsset());
        manager.load(descriptors.pasekAsset());
        manager.load(descriptors.pasekGreenAsset());
        manager.load(descriptors.defaultTextureAsset());
        manager.load(descriptors.arrowsRightAsset());
        manager.load(descriptors.crossAsset());
        manager.load(descriptors.arrowsLeftAsset());
        manager.load(descriptors.paletteAsset());
        manager.load(descriptors.brushAsset());
        manager.load(descriptors.closeAsset());
        manager.load(descriptors.titleAsset());
        manager.load(descriptors.galleryAsset());
        manager.load(descriptors.purchaseAsset());
        manager.load(descriptors.saleAsset());
        manager.load(descriptors.workingAsset());
        
        // The SkinParameter names the atlas that holds the skin's regions; getSkin and
        // applyFontFilter later fetch the skin by the same JSON path string.
        manager.load("rest/game_object.json", Skin.class, 
                new SkinLoader.SkinParameter("rest/game_object.pack"));
        
        // White is filled from the packed bits of Color.WHITE in RGB888, grey from an explicit
        // colour in RGB565; both are usable as soon as load returns, unlike the queued assets.
        whitePixmap = new Pixmap(1,1,Pixmap.Format.RGB888);
        whitePixmap.setColor(Color.WHITE.toIntBits());
        whitePixmap.fill();
        whiteTexture = new Texture(whitePixmap);
        greyPixmap = new Pixmap(1,1,Pixmap.Format.RGB565);
        greyPixmap.setColor(new Color(0.66015625f,0.66015625f,0.66015625f,1f));
        greyPixmap.fill();
        greyTexture = new Texture(greyPixmap);
    }

    /**
     * Each loadXAtlas helper resolves an internal file, stores its descriptor in the matching
     * field and queues it, so it must run after the manager exists.
     */
    private static void loadToolbarAtlas() {
        FileHandle fileHandle = FileUtils.internalFile("grafics/bottomToolbar.pack");
        toolbarAtlas = new AssetDescriptor(fileHandle, TextureAtlas.class);
        manager.load(toolbarAtlas);
    }

    private static void loadBonusAtlas() {
        FileHandle fileHandle = FileUtils.internalFile("modern/bonus.pack");
        bonusAtlas = new AssetDescriptor(fileHandle, TextureAtlas.class);
        manager.load(bonusAtlas);
    }

    private static void loadFiltersAtlas() {
        FileHandle fileHandle = FileUtils.internalFile("gfx/filters/filters.pack");
        filtersAtlas = new AssetDescriptor(fileHandle, TextureAtlas.class);
        manager.load(filtersAtlas);
    }

    private static void loadTopbarAtlas() {
        FileHandle fileHandle = FileUtils.internalFile("modern/topbar_icons.atlas");
        topbarAtlas = new AssetDescriptor(fileHandle, TextureAtlas.class);
        manager.load(topbarAtlas);
    }

    private static void loadToolsAtlas() {
        FileHandle fileHandle = FileUtils.internalFile("grafics/tools.pack");
        toolsAtlas = new AssetDescriptor(fileHandle, TextureAtlas.class);
        manager.load(toolsAtlas);
    }

    /**
     * True once load has created the manager, even while assets are still loading; getLoadPercent
     * or updateLoading report completion.
     */
    public static boolean isLoaded() {
        return manager != null;
    }

    /**
     * With manager already null the whole block is skipped, so a second call frees nothing twice;
     * the managed assets go with manager.dispose and the four in-memory objects are freed by hand.
     */
    public static void dispose() {
        if(manager != null) {
            manager.dispose();
            manager = null;
            whiteTexture.dispose();
            whitePixmap.dispose();
            greyPixmap.dispose();
            greyTexture.dispose();
        }
    }

    /**
     * Blocks until every queued asset is loaded, creating and queueing them first if needed; this
     * path does not call applyFontFilter.
     */
    public static void ensureLoaded() {
        if(manager != null) {
            manager.finishLoading();
        } else {
            load();
            manager.finishLoading();
        }
    }

    /**
     * Progress runs from 0 to 1 and the int cast truncates, so 0.427 gives 42; before load the
     * result is 0.
     */
    public static int getLoadPercent() {
        if(manager == null) return 0;
        return (int)(manager.getProgress()*100f);
    }

    /**
     * Meant to be called repeatedly after load, each call loading a further slice; once the queue
     * is done every call returns true and reapplies the font filter.
     */
    public static boolean updateLoading() {
        if(manager.update()) {
            applyFontFilter();
            return true;
        } 
        return false;
    }

    /*
     * Use after load
     */
    private static void applyFontFilter() {
        // setFilter changes the whole texture object behind the default-font region: Linear when
        // shrinking, Nearest when enlarging, so anything else drawn from that texture gets the
        // same filter.
        getSkin().getFont("default-font")
            .getRegion().getTexture()
            .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);
    }

    /*
     * Use after load
     */
    public static Skin getSkin() {
        // Unlike the atlas getters this does not wait through finishLoading; AssetManager.get
        // throws if the skin is not loaded yet.
        return manager.get("rest/game_object.json", Skin.class);
    }

    /**
     * Toolbar region names come from pressedName, so getBackRegion(true) looks up "back_pressed"
     * and getBackRegion(false) looks up "back"; the result is null when no region has that name.
     */
    public static TextureAtlas.AtlasRegion getBackRegion(boolean active) {
        return findInToolbar( pressedName("back", active) );
    }

    public static TextureAtlas.AtlasRegion getHomeRegion(boolean active) {
        return findInToolbar( pressedName("home", active) );
    }

    /**
     * Texture getters resolve their descriptor from descriptors and pass it to getTexture, which
     * loads the whole queue synchronously if it is not done yet.
     */
    public static Texture getGreenBarTexture() {
        return getTexture(descriptors.pasekGreenAsset());
    }

    public static Texture getBarTexture() {
        return getTexture(descriptors.pasekAsset());
    }

    public static Texture getFramePressedTexture() {
        return getTexture(descriptors.ramkaPressedAsset());
    }

    public static Texture getDefaultTexture() {
        return getTexture(descriptors.defaultTextureAsset());
    }

    public static Texture getWallpaperTexture() {
        return getTexture(descriptors.wallpaperAsset());
    }

    public static Texture getScrollKnobTexture() {
        return getTexture(descriptors.scrollKnobAsset());
    }

    /**
     * Returned directly without any loading wait, since load creates it synchronously.
     */
    public static Texture getWhiteTexture() {
        return whiteTexture;
    }

    public static Texture getBackgroundTexture() {
        return getTexture(descriptors.transparentAsset());
    }

    public static Texture getRemoveAdsIcon() {
        return getTexture(descriptors.removeAdsAsset());
    }

    public static Texture getLastColorIcon() {
        return getTexture(descriptors.lastColorAsset());
    }

    public static Texture getLastColorWithBorderIcon() {
        return getTexture(descriptors.lastColorWithBorderAsset());
    }

    /** 
     * Clean All Button Texure
     */
    public static TextureAtlas.AtlasRegion getCleanAllRegion(boolean active) {
        return findInToolbar( pressedName("cleanAll", active) );
    }

    /**
     * Undo Button Texure
     */
    public static TextureAtlas.AtlasRegion getUndoRegion(boolean active) {
        return findInToolbar( pressedName("undo", active) );
    }

    /**
     * A fixed name with no pressed variant; null if the toolbar atlas has no region called
     * "undo_disabled".
     */
    public static TextureAtlas.AtlasRegion getUndoDisabledRegion() {
        return findInToolbar("undo_disabled");
    }

    public static Texture getOnlineTexture() {
        return getTexture(descriptors.onlineAsset());
    }

    public static Texture getLibraryIcon() {
        return getTexture(descriptors.libraryAsset());
    }

    public static TextureAtlas.AtlasRegion getSaveRegion(boolean active) {
        return findInToolbar( pressedName("save", active) );
    }

    public static TextureAtlas.AtlasRegion getShareRegion(boolean active) {
        return findInToolbar( pressedName("share", active) );
    }

    /**
     * finishLoading waits for the whole queue, not just this atlas, before the atlas is read.
     */
    public static TextureAtlas getFiltersAtlas() {
        manager.finishLoading();
        return (TextureAtlas) manager.get(filtersAtlas);
    }

    public static Texture getFallbackTexture() {
        // The grey 1x1 texture built in load, available without waiting on the manager.
        return greyTexture;
    }

    private static String pressedName(String name, boolean active) {
        return active ? name + "_pressed" : name;
    }

    /**
     * findRegions returns every region named "glass", since an atlas can hold several under
     * different indices; the Array is empty when there are none.
     */
    public static Array getGlassRegions() {
        manager.finishLoading();
        TextureAtlas atlas = (TextureAtlas) manager.get(descriptors.glassAtlasAsset());
        return atlas.findRegions("glass");
    }

    /**
     * Linear scan that returns the first region whose name matches exactly, ignoring its index, or
     * null when none matches.
     */
    public static TextureAtlas.AtlasRegion findInToolbar(String name) {
        manager.finishLoading();
        for(TextureAtlas.AtlasRegion region : ((TextureAtlas) manager.get(toolbarAtlas)).getRegions()) {
            if(region.name.equals(name)) return region;
        }
        return null;
    }

    private static void queueIfPresent(AssetDescriptor d) {
        if(d != null)
            manager.load(d);
    }

    /**
     * ensureLoaded finishes the queue before get runs, so a descriptor that was queued is found
     * loaded; get throws for one that was never queued.
     */
    public static Texture getTexture(AssetDescriptor d) {
    	ensureLoaded();
        return (Texture) manager.get(d);
    }

    /**
     * findRegion returns null when the tools atlas has no region of that name.
     */
    public static TextureRegion findToolRegion(String name) {
        manager.finishLoading();
        return ((TextureAtlas) manager.get(toolsAtlas)).findRegion(name);
    }

    /**
     * The same first-match scan as findInToolbar, applied to the topbar atlas.
     */
    public static TextureAtlas.AtlasRegion findInTopbar(String name) {
        manager.finishLoading();
        TextureAtlas atlas = (TextureAtlas) manager.get(topbarAtlas);
        for(TextureAtlas.AtlasRegion region : atlas.getRegions()) {
            if(region.name.equals(name)) return region;
        }
        return null;
    }

    public static String getStoragePath() {
        // Delegates to the TextureAssets instance, so load must have set descriptors.
        return descriptors.getStoragePath();
    }

    public static Texture getArrowsRightIcon() {
        return getTexture(descriptors.arrowsRightAsset());
    }

    public static Texture getCrossIcon() {
        return getTexture(descriptors.crossAsset());
    }

    public static Texture getCloseIcon() {
        return getTexture(descriptors.closeAsset());
    }

    public static Texture getGrayFrameTexture() {
        return getTexture(descriptors.ramkaGrayAsset());
    }

    public static Texture getFrameTexture() {
        return getTexture(descriptors.ramkaAsset());
    }

    public static Texture getAdFrameTexture() {
        return getTexture(descriptors.ramkaAdAsset());
    }

    public static Texture getSliderKnob() {
        return getTexture(descriptors.scroll1Asset());
    }

    public static Texture getArrowsLeftIcon() {
        return getTexture(descriptors.arrowsLeftAsset());
    }

    public static Texture getSliderBackground() {
        return getTexture(descriptors.scrollAsset());
    }

    public static Texture getLikeItIcon() {
        return getTexture(descriptors.fLikeItAsset());
    }

    public static Texture getPaletteIcon() {
        return getTexture(descriptors.paletteAsset());
    }

    public static Texture getSaleIcon() {
        return getTexture(descriptors.saleAsset());
    }

    public static Texture getBrushIcon() {
        return getTexture(descriptors.brushAsset());
    }

    public static Texture getFillIcon() {
        return getTexture(descriptors.fillAsset());
    }

    public static Texture getOpenedIcon() {
        return getTexture(descriptors.openedAsset());
    }

    public static Texture getRateMeIcon() {
        return getTexture(descriptors.rateMeAsset());
    }  

    public static Texture getDialogBackground() {
        return getTexture(descriptors.titleAsset());
    }

    public static Texture getShadowTexture() {
        return getTexture(descriptors.galleryAsset());
    }

    public static Texture getLockIcon() {
        return getTexture(descriptors.lockedAsset());
    }

    public static Texture getWorkingTexture() {
        return getTexture(descriptors.workingAsset());
    }

    /**
     * Returns the same managed texture as getBackgroundTexture, since both read transparentAsset.
     */
    public static Texture getBlurTexture() {
        return getTexture(descriptors.transparentAsset());
    }

    public static Texture getDecorationIcon() {
        return getTexture(descriptors.moreAppsAsset());
    }

    public static TextureAtlas.AtlasRegion getResetRegion(boolean active) {
        return findInToolbar( pressedName("reset", active) );
    }

    public static Texture getPaletteBackground() {
        return getTexture(descriptors.paletteBackgroundAsset());
    }

}
