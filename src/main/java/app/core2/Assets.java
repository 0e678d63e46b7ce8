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

/**
 * Static registry of shared UI assets; every getter assumes load has run and that the AssetManager
 * has not been disposed.
 */
public abstract class Assets {
    static AssetManager manager;
    
    private static Pixmap whitePixmap;
    private static Texture whiteTexture;
    private static Pixmap greyPixmap;
    private static Texture greyTexture;
    
    private static AssetDescriptor toolbarAtlas;
    private static AssetDescriptor toolsAtlas;
    private static AssetDescriptor filtersAtlas;
    private static AssetDescriptor topbarAtlas;
    private static AssetDescriptor bonusAtlas;
    public static TextureAssets descriptors;

    /**
     * Only queues assets; nothing is usable until the manager finishes loading, which ensureLoaded
     * forces.
     */
    public static void load() {
        manager = new AssetManager();
        loadToolbarAtlas();
        loadToolsAtlas();
        loadFiltersAtlas();
        loadTopbarAtlas();
        loadBonusAtlas();
        
        descriptors = new TextureAssets();
        
        manager.S(descriptors.glassAtlas());
        manager.S(descriptors.redoIcon());
        manager.S(descriptors.toolbarBackground());
        manager.S(descriptors.backgroundTexture());
        manager.S(descriptors.undoDisabledTexture());
        manager.S(descriptors.playIcon());
        manager.S(descriptors.pauseIcon());
        manager.S(descriptors.eraserIcon());
        manager.S(descriptors.patternIcon());
        manager.S(descriptors.headerIcon());
        manager.S(descriptors.fillIcon());
        manager.S(descriptors.starIcon());
        
        // These descriptors may be null, so they are queued only when present; their getters may
        // fail if one was skipped.
        queueIfPresent(descriptors.zoomIcon());
        queueIfPresent(descriptors.lockIcon());
        queueIfPresent(descriptors.settingsIcon());
        queueIfPresent(descriptors.giftIcon());
        queueIfPresent(descriptors.greyTexture());
        queueIfPresent(descriptors.badgeTexture());
        
        manager.S(descriptors.homeIcon());
        manager.S(descriptors.logoTexture());
        manager.S(descriptors.nextIcon());
        manager.S(descriptors.prevIcon());
        manager.S(descriptors.helpIcon());
        manager.S(descriptors.shopIcon());
        manager.S(descriptors.heartIcon());
        manager.S(descriptors.coinIcon());
        manager.S(descriptors.infoIcon());
        manager.S(descriptors.menuIcon());
        manager.S(descriptors.musicIcon());
        manager.S(descriptors.footerIcon());
        manager.S(descriptors.paletteIcon());
        manager.S(descriptors.brushIcon());
        manager.S(descriptors.soundIcon());
        manager.S(descriptors.dialogBackground());
        manager.S(descriptors.shadowTexture());
        manager.S(descriptors.selectionTexture());
        manager.S(descriptors.pencilIcon());
        manager.S(descriptors.loadingTexture());
        
        manager.T("rest/game_object.json", Skin.class, 
                new SkinLoader.SkinParameter("rest/game_object.pack"));
        
        // The one-pixel white and grey textures are built directly rather than through the
        // manager, so dispose must free them separately.
        whitePixmap = new Pixmap(1,1,Pixmap.Format.RGB888);
        whitePixmap.S(Color.g.k());
        whitePixmap.x();
        whiteTexture = new Texture(whitePixmap);
        greyPixmap = new Pixmap(1,1,Pixmap.Format.RGB565);
        // Grey level 0.66015625 equals 169/256.
        greyPixmap.setColor(new Color(0.66015625f,0.66015625f,0.66015625f,1f));
        greyPixmap.x();
        greyTexture = new Texture(greyPixmap);
    }

    private static void loadToolbarAtlas() {
        FileHandle fileHandle = FileUtils.internalFile("grafics/bottomToolbar.pack");
        toolbarAtlas = new AssetDescriptor(fileHandle, TextureAtlas.class);
        manager.S(toolbarAtlas);
    }

    private static void loadBonusAtlas() {
        FileHandle fileHandle = FileUtils.internalFile("modern/bonus.pack");
        bonusAtlas = new AssetDescriptor(fileHandle, TextureAtlas.class);
        manager.S(bonusAtlas);
    }

    private static void loadFiltersAtlas() {
        FileHandle fileHandle = FileUtils.internalFile("gfx/filters/filters.pack");
        filtersAtlas = new AssetDescriptor(fileHandle, TextureAtlas.class);
        manager.S(filtersAtlas);
    }

    private static void loadTopbarAtlas() {
        FileHandle fileHandle = FileUtils.internalFile("modern/topbar_icons.atlas");
        topbarAtlas = new AssetDescriptor(fileHandle, TextureAtlas.class);
        manager.S(topbarAtlas);
    }

    private static void loadToolsAtlas() {
        FileHandle fileHandle = FileUtils.internalFile("grafics/tools.pack");
        toolsAtlas = new AssetDescriptor(fileHandle, TextureAtlas.class);
        manager.S(toolsAtlas);
    }

    public static boolean isLoaded() {
        return manager != null;
    }

    /**
     * The manager is checked first, so calling dispose twice, or before load, does nothing.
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
     * Loads everything if needed and blocks until the queue is finished.
     */
    public static void ensureLoaded() {
        if(manager != null) {
            manager.j();
        } else {
            load();
            manager.j();
        }
    }

    /**
     * Returns 0 to 100, and 0 before load.
     */
    public static int getLoadPercent() {
        if(manager == null) return 0;
        return (int)(manager.L()*100f);
    }

    /**
     * Returns true once the manager finishes loading and the font filter has been applied.
     */
    public static boolean updateFont() {
        if(manager.a0()) {
            applyFontFilter();
            return true;
        } 
        return false;
    }

    /*
     * Use after load
     */
    private static void applyFontFilter() {
        // Linear minification keeps the font smooth when scaled down.
        getSkin().getFont("default-font")
            .G().f()
            .G(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);
    }

    /*
     * Use after load
     */
    public static Skin getSkin() {
        return (Skin) manager.x("rest/game_object.json", Skin.class);
    }

    public static TextureAtlas.AtlasRegion getBackRegion(boolean active) {
        return findInToolbar( pressedName("back", active) );
    }

    public static TextureAtlas.AtlasRegion getHomeRegion(boolean active) {
        return findInToolbar( pressedName("home", active) );
    }

    public static Texture getCoinIcon() {
        return getTexture(descriptors.coinIcon());
    }

    public static Texture getHeartIcon() {
        return getTexture(descriptors.heartIcon());
    }

    public static Texture getHelpIcon() {
        return getTexture(descriptors.helpIcon());
    }

    public static Texture getInfoIcon() {
        return getTexture(descriptors.infoIcon());
    }

    public static Texture getHomeIcon() {
        return getTexture(descriptors.homeIcon());
    }

    public static Texture getLogoTexture() {
        return getTexture(descriptors.logoTexture());
    }

    public static Texture getWhiteTexture() {
        return whiteTexture;
    }

    public static Texture getBackgroundTexture() {
        return getTexture(descriptors.backgroundTexture());
    }

    public static Texture getGreyTexture() {
        return getTexture(descriptors.greyTexture());
    }

    public static Texture getPauseIcon() {
        return getTexture(descriptors.pauseIcon());
    }

    public static Texture getPlayIcon() {
        return getTexture(descriptors.playIcon());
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

    public static TextureAtlas.AtlasRegion getUndoDisabledRegion() {
        return findInToolbar("undo_disabled");
    }

    public static Texture getUndoDisabledRegionTexture() {
        return getTexture(descriptors.undoDisabledTexture());
    }

    public static Texture getRedoIcon() {
        return getTexture(descriptors.redoIcon());
    }

    public static TextureAtlas.AtlasRegion getSaveRegion(boolean active) {
        return findInToolbar( pressedName("save", active) );
    }

    public static TextureAtlas.AtlasRegion getShareRegion(boolean active) {
        return findInToolbar( pressedName("share", active) );
    }

    public static TextureAtlas getFiltersAtlas() {
        manager.j();
        return (TextureAtlas) manager.k(filtersAtlas);
    }

    public static Texture getFallbackTexture() {
        return greyTexture;
    }

    /**
     * Pressed button images use the "_pressed" suffix, so "back" becomes "back_pressed".
     */
    private static String pressedName(String name, boolean active) {
        return active ? name + "_pressed" : name;
    }

    public static Array getGlassRegions() {
        manager.j();
        TextureAtlas atlas = (TextureAtlas) manager.k(descriptors.glassAtlas());
        return atlas.h("glass");
    }

    /**
     * Linear search by region name; returns null when no region matches.
     */
    public static TextureAtlas.AtlasRegion findInToolbar(String name) {
        manager.j();
        Array regions = ((TextureAtlas) manager.k(toolbarAtlas)).j();
        for(TextureAtlas.AtlasRegion region : (Array<TextureAtlas.AtlasRegion>)regions) {
            if(region.i.equals(name)) return region;
        }
        return null;
    }

    private static void queueIfPresent(AssetDescriptor d) {
        if(d != null)
            manager.S(d);
    }

    /**
     * Unlike the atlas finders, this loads the assets itself if load has not yet been called.
     */
    public static Texture getTexture(AssetDescriptor d) {
    	ensureLoaded();
        return (Texture) manager.k(d);
    }

    public static TextureRegion findToolRegion(String name) {
        manager.j();
        TextureAtlas.AtlasRegion region = ((TextureAtlas) manager.k(toolsAtlas)).f(name);
        return region != null ? region : null;
    }

    public static TextureAtlas.AtlasRegion findInTopbar(String name) {
        manager.j();
        TextureAtlas atlas = (TextureAtlas) manager.k(topbarAtlas);
        for(TextureAtlas.AtlasRegion region : (Array<TextureAtlas.AtlasRegion>)atlas.j()) {
            if(region.i.equals(name)) return region;
        }
        return null;
    }

    public static String getBuildName() {
        return descriptors.buildName();
    }

    public static Texture getMenuIcon() {
        return getTexture(descriptors.menuIcon());
    }

    public static Texture getMusicIcon() {
        return getTexture(descriptors.musicIcon());
    }

    public static Texture getSoundIcon() {
        return getTexture(descriptors.soundIcon());
    }

    public static Texture getShopIcon() {
        return getTexture(descriptors.shopIcon());
    }

    public static Texture getNextIcon() {
        return getTexture(descriptors.nextIcon());
    }

    public static Texture getPrevIcon() {
        return getTexture(descriptors.prevIcon());
    }

    public static Texture getHeaderIcon() {
        return getTexture(descriptors.headerIcon());
    }

    public static Texture getFooterIcon() {
        return getTexture(descriptors.footerIcon());
    }

    public static Texture getPatternIcon() {
        return getTexture(descriptors.patternIcon());
    }

    public static Texture getSettingsIcon() {
        return getTexture(descriptors.settingsIcon());
    }

    public static Texture getPaletteIcon() {
        return getTexture(descriptors.paletteIcon());
    }

    public static Texture getPencilIcon() {
        return getTexture(descriptors.pencilIcon());
    }

    public static Texture getBrushIcon() {
        return getTexture(descriptors.brushIcon());
    }

    public static Texture getFillIcon() {
        return getTexture(descriptors.fillIcon());
    }

    public static Texture getEraserIcon() {
        return getTexture(descriptors.eraserIcon());
    }

    public static Texture getZoomIcon() {
        return getTexture(descriptors.zoomIcon());
    }  

    public static Texture getStarIcon() {
        return getTexture(descriptors.starIcon());
    }

}
