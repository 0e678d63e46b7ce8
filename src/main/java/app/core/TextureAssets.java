/*
 * Supplies asset descriptors for the app's textures and one texture atlas. Each method builds a
 * new descriptor and loads nothing. Some descriptors wrap a file handle from
 * FileUtils.internalFile and others give a plain path. Those that pass the shared textureParams
 * get per-platform filtering set up in the static blocks. On iOS the min filter is plain linear
 * and the audio extension is .mp3. Elsewhere the min filter is mipmap linear-nearest and the
 * extension is .ogg. The mag filter is nearest and mipmap generation is on everywhere. Both static
 * blocks read Gdx.app, so this class must not be initialized before the application exists.
 */
package app.core;

import app.core2.FileUtils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class TextureAssets {

    /**
     * Changed to .mp3 on iOS by the block below. If Gdx.app is still null at that point, class
     * initialization fails.
     */
    static String audioExtension = ".ogg";

    static {
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            audioExtension = ".mp3";
        }
    }

    /**
     * One parameter object is shared by every descriptor that passes it. The static block below
     * runs after this field in textual order, so it is configured before any method can be called.
     */
    static TextureLoader.TextureParameter textureParams = new TextureLoader.TextureParameter();

    static {
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            // A plain linear min filter samples only the base level, so when textures shrink the
            // generated mipmaps go unused.
            textureParams.minFilter = Texture.TextureFilter.Linear;
            textureParams.magFilter = Texture.TextureFilter.Nearest;
        } else {
            // Filters linearly within the nearest mipmap level when a texture is drawn smaller
            // than its size.
            textureParams.minFilter = Texture.TextureFilter.MipMapLinearNearest;
            textureParams.magFilter = Texture.TextureFilter.Nearest;
        }
        textureParams.genMipMaps = true;
    }

    public AssetDescriptor paletteBackgroundAsset() {
        // Passes a FileHandle from FileUtils.internalFile instead of a path string, together with
        // the shared filtering parameters.
        return new AssetDescriptor(FileUtils.internalFile("gfx/paletteBackground.png"), Texture.class, textureParams);
    }

    public AssetDescriptor purchaseAsset() {
        return new AssetDescriptor(FileUtils.internalFile("gfx/purchase.png"), Texture.class, textureParams);
    }

    public AssetDescriptor rateMeAsset() {
        // A plain path string, left for the loading asset manager's resolver to turn into a file.
        return new AssetDescriptor("gfx/rateMe.png", Texture.class, textureParams);
    }

    public AssetDescriptor removeAdsAsset() {
        return new AssetDescriptor("gfx/removeAds.png", Texture.class, textureParams);
    }

    public AssetDescriptor restorePurchaseAsset() {
        return new AssetDescriptor(FileUtils.internalFile("gfx/restorePurchase.png"), Texture.class, textureParams);
    }

    public AssetDescriptor saleAsset() {
        return new AssetDescriptor(FileUtils.internalFile("gfx/sale.png"), Texture.class, textureParams);
    }

    public AssetDescriptor scrollAsset() {
        // Without a parameter object this texture gets the loader's defaults: nearest filtering
        // and no generated mipmaps.
        return new AssetDescriptor("grafics/scroll.png", Texture.class);
    }

    public AssetDescriptor toolbarBackgroundAsset() {
        return new AssetDescriptor("gfx/toolbarBackground.png", Texture.class);
    }

    public AssetDescriptor pasekAsset() {
        return new AssetDescriptor("grafics/pasek.png", Texture.class);
    }

    public AssetDescriptor pasekGreenAsset() {
        return new AssetDescriptor("grafics/pasekGreen.png", Texture.class);
    }

    public AssetDescriptor transparentAsset() {
        return new AssetDescriptor("gfx/transparent.png", Texture.class, textureParams);
    }

    public AssetDescriptor glassAtlasAsset() {
        // The only TextureAtlas descriptor. Its page textures are loaded by the atlas loader, so
        // the shared parameters do not apply.
        return new AssetDescriptor("gfx/glass.atlas", TextureAtlas.class);
    }

    public AssetDescriptor workingAsset() {
        return new AssetDescriptor("gfx/working.png", Texture.class, textureParams);
    }

    public AssetDescriptor scroll1Asset() {
        return new AssetDescriptor(FileUtils.internalFile("grafics/scroll1.png"), Texture.class, textureParams);
    }

    public AssetDescriptor scrollKnobAsset() {
        return new AssetDescriptor(FileUtils.internalFile("grafics/scrollKnob.png"), Texture.class, textureParams);
    }

    public AssetDescriptor arrowsLeftAsset() {
        return new AssetDescriptor(FileUtils.internalFile("grafics/arrowsLeft.png"), Texture.class, textureParams);
    }

    public AssetDescriptor arrowsRightAsset() {
        return new AssetDescriptor(FileUtils.internalFile("grafics/arrowsRight.png"), Texture.class, textureParams);
    }

    public AssetDescriptor brushAsset() {
        return new AssetDescriptor(FileUtils.internalFile("gfx/brush.png"), Texture.class, textureParams);
    }

    public AssetDescriptor ramkaAsset() {
        return new AssetDescriptor("grafics/ramka.png", Texture.class);
    }

    public AssetDescriptor ramkaAdAsset() {
        return new AssetDescriptor("grafics/ramkaAd.png", Texture.class);
    }

    public AssetDescriptor ramkaPressedAsset() {
        return new AssetDescriptor("grafics/ramkaPressed.png", Texture.class);
    }

    public AssetDescriptor titleAsset() {
        return new AssetDescriptor("grafics/title.png", Texture.class);
    }

    public AssetDescriptor closeAsset() {
        return new AssetDescriptor("gfx/close.png", Texture.class, textureParams);
    }

    public AssetDescriptor crossAsset() {
        return new AssetDescriptor(FileUtils.internalFile("gfx/cross.png"), Texture.class, textureParams);
    }

    public AssetDescriptor defaultTextureAsset() {
        return new AssetDescriptor(FileUtils.internalFile("rest/default.png"), Texture.class, textureParams);
    }

    public AssetDescriptor fillAsset() {
        return new AssetDescriptor(FileUtils.internalFile("gfx/fill.png"), Texture.class, textureParams);
    }

    public AssetDescriptor galleryAsset() {
        return new AssetDescriptor("grafics/gallery.png", Texture.class);
    }

    public String getStoragePath() {
        // Returns a fixed relative storage path rather than a descriptor, and it is the same on
        // every platform.
        return "Android/data/com.example.MandalasColoring/";
    }

    public AssetDescriptor ramkaGrayAsset() {
        return new AssetDescriptor("grafics/ramkaGray.png", Texture.class);
    }

    public AssetDescriptor lastColorAsset() {
        return new AssetDescriptor(FileUtils.internalFile("gfx/lastColor.png"), Texture.class, textureParams);
    }

    public AssetDescriptor lastColorWithBorderAsset() {
        return new AssetDescriptor(FileUtils.internalFile("gfx/lastColorWithBorder.png"), Texture.class, textureParams);
    }

    public AssetDescriptor libraryAsset() {
        return new AssetDescriptor("grafics/library.png", Texture.class);
    }

    public AssetDescriptor fLikeItAsset() {
        return new AssetDescriptor("gfx/fLikeIt.png", Texture.class, textureParams);
    }

    public AssetDescriptor lockedAsset() {
        return new AssetDescriptor("gfx/locked.png", Texture.class, textureParams);
    }

    public AssetDescriptor wallpaperAsset() {
        // A JPEG loaded with default texture settings, like the other descriptors that omit
        // textureParams.
        return new AssetDescriptor("gfx/tapeta_16X9_1-01.jpg", Texture.class);
    }

    public AssetDescriptor moreAppsAsset() {
        return new AssetDescriptor("gfx/moreApps.png", Texture.class, textureParams);
    }

    public AssetDescriptor onlineAsset() {
        return new AssetDescriptor("grafics/online.png", Texture.class);
    }

    public AssetDescriptor openedAsset() {
        return new AssetDescriptor("gfx/opened.png", Texture.class, textureParams);
    }

    public AssetDescriptor paletteAsset() {
        return new AssetDescriptor(FileUtils.internalFile("gfx/palette.png"), Texture.class, textureParams);
    }


}
