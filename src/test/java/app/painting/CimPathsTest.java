/*
 * Checks how CimPaths names a picture's saved-work files and where it looks for them, under a
 * headless libGDX host. Each name is the storage path followed by the picture path with slashes
 * turned into @. It ends in .cim, with an optional _b or _big marker, and a suffix goes in as an
 * extra segment before the file name. Lookup prefers local storage to external storage and returns
 * null when neither holds the file.
 */
package app.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Before;
import org.junit.Test;

import app.HeadlessHost;
import app.core.TextureAssets;
import app.core2.Assets;

public class CimPathsTest {
    private String build;

    @Before
    public void startHost() throws Exception {
        HeadlessHost.start();
        // Descriptors are set before the storage path is read; build keeps the prefix that each
        // expected name starts with.
        Assets.descriptors = new TextureAssets();
        build = Assets.getStoragePath();
    }

    @Test
    public void namesJoinTheBuildFolderAndTheFlattenedPath() {
        assertEquals(build + "pictures@Floral@rose.png.cim", CimPaths.getPath("pictures/Floral/rose.png"));
        assertEquals(build + "pictures@Floral@rose.png_b.cim", CimPaths.getBinaryPath("pictures/Floral/rose.png"));
        assertEquals(build + "pictures@Floral@rose.png_big.cim", CimPaths.getBigPath("pictures/Floral/rose.png"));
        // toBigName turns a binary name into the big one, so _b.cim becomes _big.cim and the
        // folder part is kept.
        assertEquals(build + "pictures@Floral@rose.png_big.cim", CimPaths.toBigName(CimPaths.getBinaryPath("pictures/Floral/rose.png")));
        assertEquals(build + "pictures@Floral@v2@rose.png.cim", CimPaths.getPathWithSuffix("pictures/Floral/rose.png", "v2"));
        assertEquals(build + "pictures@Floral@v2@rose.png_b.cim", CimPaths.getBinaryPathWithSuffix("pictures/Floral/rose.png", "v2"));
    }

    @Test
    public void filesAreFoundInLocalStorageFirstThenExternal() {
        String name = CimPaths.getPath("pictures/Floral/rose.png");
        assertNull(CimPaths.resolveFile(name));

        // The file is written only to external storage first, so the lookup must fall through to
        // it.
        Gdx.files.external(name).writeString("external", false);
        FileHandle found = CimPaths.resolveFile(name);
        assertEquals(FileType.External, found.type());
        assertEquals("external", found.readString());

        // Once the same name also exists locally, the local copy is preferred over the external
        // one.
        Gdx.files.local(name).writeString("local", false);
        found = CimPaths.resolveFile(name);
        assertEquals(FileType.Local, found.type());
        assertEquals("local", found.readString());
    }

    @Test
    public void aPlainPictureKeepsItsWorkWhenSavedAndLoadsNoVariantWithoutWork() {
        com.galratec.framework.coloring.dynamicCategories.Category floral = new com.galratec.framework.coloring.dynamicCategories.Category("Floral", null);
        // Loading a variant before any work exists must complete without a saved file to read.
        new CategoryPicture(floral, "flower1").loadVariant(); // no saved work yet
        // The work is keyed by the picture file inside the category folder's Big subfolder.
        String path = floral.getFolder().child("Big").child("flower1.png").path();
        Gdx.files.local(CimPaths.getBinaryPath(path)).writeString("work", false);
        Gdx.files.local(CimPaths.getPath(path)).writeString("preview", false);
        CategoryPicture picture = new CategoryPicture(floral, "flower1");
        // Saving a picture that already has work keeps both files' contents, which are read back
        // through getCimFile and getPngFile.
        picture.saveFiles();
        assertEquals("work", picture.getCimFile().readString());
        assertEquals("preview", picture.getPngFile().readString());
    }
}
