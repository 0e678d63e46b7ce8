/*
 * End-to-end tests that run the coloring app through the Android launcher on a GL-capable runner.
 * Each test launches an AppHost, waits for screens by type, and drives the app with taps, drags,
 * pinches and key presses. It checks framebuffer pixels, the dumped actor tree, files or system
 * records the app produced. Helpers open the Mandala category or its first picture, close the fill
 * hint, collect actors of a type and count saved works. Coordinates assume the default 480x800
 * surface with y measured from the top.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.colorpicker.GameScreen;
import app.painting.CategoryPicture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ScreenUtils;
import com.galratec.framework.coloring.dynamicCategories.CategoryManager;
import com.talrarel.coloringforadults.android.AndroidLauncher;
import com.talrarel.coloringforadults.host.AppHost;
import com.talrarel.coloringforadults.host.GlRunner;
import com.talrarel.coloringforadults.screens.MainScreen;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Issue 6: categories, pictures and coloring, driven through the launcher like a user (480x800 surface). */
@RunWith(GlRunner.class)
public class ColoringJobsTest {

    private AppHost openMandala() {
        AppHost host = new AppHost().launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        // A few frames after each screen change let layout run before coordinates are tapped.
        host.frames(5);
        host.tapNamed("Mandala");
        host.waitFor("CategoryScreen", () -> host.screen() instanceof CategoryScreen);
        host.frames(5);
        return host;
    }

    /** The first Mandala picture (a circle inside a square) on the coloring screen, its fill hint closed. */
    private AppHost openFirstMandalaPicture() {
        AppHost host = openMandala();
        // The same point that the tests use for the category's first picture button.
        host.tap(123, 185);
        host.waitFor("ColoringScreen", () -> host.screen() instanceof ColoringScreen);
        host.frames(10);
        closeHint(host);
        return host;
    }

    /**
     * Depth-first walk: adds the actor when it is an instance of type and recurses into each child
     * of a Group, so buttons nested in tables are found too.
     */
    private static void collect(Actor a, Class<?> type, List<Actor> out) {
        if (type.isInstance(a)) out.add(a);
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, type, out);
    }

    /** Closes the fill list that the first five openings of a picture show as a hint (the count stays in the preferences). */
    private static void closeHint(AppHost host) {
        // Tapping only when the dump shows the list keeps this helper usable once the hint no
        // longer appears.
        if (host.dump().contains("VerticalGroup")) host.tap(279, 30);
    }

    /** The RGBA of one screen pixel (x right, y down) of the last frame. */
    private static int pixel(AppHost host, int x, int y) {
        // The framebuffer's origin is at the bottom, so y is flipped with the host height; on the
        // 800-high surface, y 400 reads row 399.
        byte[] p = ScreenUtils.getFrameBufferPixels(x, host.height - 1 - y, 1, 1, false);
        // Packs the masked red, green and blue bytes as 0xRRGGBBff with alpha forced to ff, so
        // white always compares as 0xffffffff.
        return (p[0] & 0xff) << 24 | (p[1] & 0xff) << 16 | (p[2] & 0xff) << 8 | 0xff;
    }

    @Test
    public void aBundledCategoryOpensWithFourFreePicturesAndBackReturnsHome() {
        AppHost host = openMandala();
        // The category reports itself as bundled, so no download precedes the screen.
        assertTrue(CategoryManager.getInstance().getCategory("Mandala").isBundled());
        List<Actor> buttons = new ArrayList<>();
        for (Actor a : ((CategoryScreen) host.screen()).stage.getActors()) collect(a, app.painting.LazyPictureButton.class, buttons);
        // Six picture buttons, two of them locked, leave the four free ones the test name counts.
        assertEquals(6, buttons.size());
        int locked = 0;
        for (Actor b : buttons) if (((Group) b).getChildren().size > 1) locked++; // the lock image over the picture
        assertEquals(2, locked);
        host.back();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
    }

    @Test
    public void whenEveryHomeTileFitsWithoutScrollingTheTilesStillLoadTheirPictures() {
        // The size is picked up when AppHost is constructed, since both properties are cleared
        // before launch, which keeps other tests at the default size.
        System.setProperty("host.width", "160"); // narrow and tall: the home pane has nothing to scroll
        System.setProperty("host.height", "1200");
        AppHost host = new AppHost();
        System.clearProperty("host.width");
        System.clearProperty("host.height");
        host.launch().waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        host.frames(5);
        List<Actor> buttons = new ArrayList<>();
        // The home tiles are the image buttons under the same parent as the Daily tile.
        collect(host.find("Daily").getParent(), com.badlogic.gdx.scenes.scene2d.ui.ImageButton.class, buttons);
        // A tile still showing an AnimatedDrawable has not swapped in its picture; the failure
        // message names the tile by its parent's name.
        for (Actor b : buttons)
            assertTrue(b.getParent().getName() + " still loading", !(((com.badlogic.gdx.scenes.scene2d.ui.ImageButton) b).getStyle().imageUp instanceof app.painting.AnimatedDrawable));
    }

    @Test
    public void aTapFillsTheRegionUnderTheFingerUpToTheOutlineAndExitSavesTheWork() {
        AppHost host = openMandala();
        host.tap(123, 185); // the first picture: a circle inside a square
        host.waitFor("ColoringScreen", () -> host.screen() instanceof ColoringScreen);
        host.frames(10);
        host.tap(100, 400); // inside the circle, off its centre
        host.frames(5);
        // Any non-white colour at the tap shows that the fill ran.
        assertNotEquals("circle filled", 0xffffffff, pixel(host, 100, 400));
        // Matching colours at two distant points inside the circle show that the fill spread from
        // the tap to the outline.
        assertEquals("circle filled to its edge", pixel(host, 100, 400), pixel(host, 380, 400));
        host.back();
        host.waitFor("CategoryScreen", () -> host.screen() instanceof CategoryScreen);
        // A new CategoryPicture checks storage, so it sees what leaving the screen saved.
        CategoryPicture picture = new CategoryPicture(CategoryManager.getInstance().getCategory("Mandala"), "mandala1");
        assertTrue("the work (.cim) is saved", picture.hasCimFile());
        assertTrue("its preview is saved", picture.getPngFile() != null && picture.getPngFile().exists());
    }

    @Test
    public void aViewIntentOfTheLinkSchemeOpensItsCategoryAfterLoading() {
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("colorish:/category/Floral"));
        // Resolving the intent against the manifest checks that the launcher activity handles the
        // link scheme before the app is launched with it.
        assertEquals("the manifest routes the scheme to the launcher", AndroidLauncher.class.getName(), org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(new android.content.Intent(link), 0).activityInfo.name);
        AppHost host = new AppHost().launch(link);
        host.waitFor("CategoryScreen", () -> host.screen() instanceof CategoryScreen);
        host.frames(3);
        // Label texts appear quoted in the dump, so the match is on the category name as a whole
        // text.
        assertTrue(host.dump(), host.dump().contains("\"Floral\""));
        host.close(); // a second link in the same process
        // A second launch in the same process checks that a later link is also followed.
        AppHost again = new AppHost().launch(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("colorish:/category/Mandala")));
        again.waitFor("CategoryScreen", () -> again.screen() instanceof CategoryScreen);
        again.frames(3);
        assertTrue(again.dump(), again.dump().contains("\"Mandala\""));
    }

    @Test
    public void aConfigAnswerThatIsNoConfigKeepsTheStoredConfig() {
        AppHost host = new AppHost().launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        com.badlogic.gdx.files.FileHandle stored = com.badlogic.gdx.Gdx.files.local("CategoryThumbnails/config.json");
        app.prefs.Analytics.getPreferences().putLong("LAST_CONFIGURATION_UPDATE", 0).flush(); // the config is due
        // With the update time zeroed, this refresh fetches the config and stores the file that
        // the wait below watches for.
        CategoryManager.getInstance().refresh();
        host.waitFor("the stored config", stored::exists);
        String config = stored.readString();
        String answer = "http://images.coloring.example/thumbnails/Garden.png"; // a picture where the config should be
        // The remote default for categories_url now points at an image, so the next fetch answers
        // with something that is no config.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setDefaultsAsync(java.util.Collections.singletonMap("categories_url", answer));
        app.prefs.Analytics.getPreferences().putLong("LAST_CONFIGURATION_UPDATE", 0).flush(); // the config is due
        CategoryManager.getInstance().refresh();
        // The HttpService log line naming the address shows that the answer arrived; the stored
        // file must still hold the earlier config.
        host.waitFor("the answer", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("HttpService").stream().anyMatch(l -> l.msg.contains(answer)));
        assertEquals(config, stored.readString());
    }

    @Test
    public void theDailyTileDownloadsTodaysPictureOpensItAndThenShowsOpened() {
        AppHost host = new AppHost().launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        host.frames(3);
        // Before opening, the Daily tile announces the ready picture; after the picture is opened
        // and left, it shows the come-back message instead.
        assertTrue(host.dump(), host.dump().contains("\"Today's picture is ready\""));
        host.tapNamed("Daily");
        host.waitFor("ColoringScreen", () -> host.screen() instanceof ColoringScreen);
        host.back();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        host.frames(3);
        assertTrue(host.dump(), host.dump().contains("\"Come back tomorrow for a new picture\""));
    }

    @Test
    public void penStrokesAreUndoneAndErasedAndTheirColourIsPickedWithItsShades() {
        AppHost host = openMandala();
        host.tap(123, 185);
        host.waitFor("ColoringScreen", () -> host.screen() instanceof ColoringScreen);
        host.frames(10);
        host.tap(223, 30); // the brush (its size slider pops up)
        assertTrue(host.dump().contains("SliderPanel"));
        host.tap(223, 30); // a second tap closes the slider
        assertTrue(!host.dump().contains("SliderPanel"));
        // A horizontal drag along y 300 draws a pen stroke from x 150 to 330.
        host.drag(150, 300, 330, 300);
        host.frames(5);
        int stroke = pixel(host, 200, 300);
        assertNotEquals("a stroke where the finger went", 0xffffffff, stroke);
        assertEquals("and nowhere else", 0xffffffff, pixel(host, 200, 450));
        host.tap(447, 30); // undo
        host.frames(5);
        assertEquals("undo takes the stroke back", 0xffffffff, pixel(host, 200, 300));
        // The stroke is drawn again so the eraser has something to cross.
        host.drag(150, 300, 330, 300);
        host.tap(335, 30); // the eraser
        // A vertical erase through x 200 cuts the stroke there, while x 300 keeps the stroke's
        // colour.
        host.drag(200, 250, 200, 350);
        host.frames(5);
        assertEquals("the eraser paints white", 0xffffffff, pixel(host, 200, 300));
        assertEquals(stroke, pixel(host, 300, 300));
        host.tap(390, 30); // the colour picker
        host.tap(300, 300);
        host.frames(5);
        // Counts occurrences of 120x120 in the dump: split with limit -1 keeps trailing empty
        // parts, so the number of parts minus one is the count, expected to be 9.
        assertEquals("the shades ring around the picked colour", 9, host.dump().split("120x120", -1).length - 1);
    }

    @Test
    public void savedWorkReopensThroughTheMenuWithItsColours() {
        AppHost host = new AppHost().launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        host.frames(3);
        host.tapNamed("Mandala");
        host.waitFor("CategoryScreen", () -> host.screen() instanceof CategoryScreen);
        host.tap(123, 185);
        host.waitFor("ColoringScreen", () -> host.screen() instanceof ColoringScreen);
        host.frames(5);
        // A fill at the centre gives the colour that the reopened work must show.
        host.tap(240, 400);
        host.frames(3);
        int filled = pixel(host, 240, 400);
        host.back();
        host.waitFor("CategoryScreen", () -> host.screen() instanceof CategoryScreen);
        // Tapping a picture that already has work brings up a menu, which the dump below is
        // checked for.
        host.tap(123, 185);
        host.frames(10);
        String menu = host.dump();
        for (String option : new String[] {"\"Open\"", "\"Duplicate\"", "\"Start new\"", "\"Show duplicates\"", "\"Cancel\""})
            assertTrue(option + " not in the menu:\n" + menu, menu.contains(option));
        host.tap(240, 466); // Open
        host.waitFor("ColoringScreen", () -> host.screen() instanceof ColoringScreen);
        host.frames(5);
        assertEquals("the saved colours are back", filled, pixel(host, 240, 400));
    }
    @Test
    public void aDownloadedCategoryIsFetchedIntoLocalStorageAndOfflineStaysHomeWithNoInternet() {
        AppHost host = new AppHost().launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        host.frames(5);
        com.galratec.framework.coloring.dynamicCategories.Category zodiac = CategoryManager.getInstance().getCategory("Zodiac");
        // Zodiac is not bundled and has no atlas yet, so opening it must fetch one.
        assertTrue(!zodiac.isBundled() && !zodiac.getAtlasFile().exists());
        host.tapNamed("Zodiac");
        host.waitFor("CategoryScreen", () -> host.screen() instanceof CategoryScreen);
        host.frames(3);
        // After the fetch, the atlas path points into local storage under Categories/Zodiac.
        assertEquals(com.badlogic.gdx.Gdx.files.local("Categories/Zodiac/atlas.pack").path(), zodiac.getAtlasFile().path());
        assertTrue("atlas and its page stored", zodiac.getAtlasFile().exists() && zodiac.getFolder().child("Zodiac.png").exists());
        List<Actor> buttons = new ArrayList<>();
        for (Actor a : ((CategoryScreen) host.screen()).stage.getActors()) collect(a, app.painting.LazyPictureButton.class, buttons);
        assertEquals(5, buttons.size());
        host.back();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        host.frames(3);
        // Deleting the fetched folder means that opening the category needs a download again.
        zodiac.getFolder().deleteDirectory();
        org.robolectric.shadows.ShadowToast.reset();
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) host.activity().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); // offline
        host.tapNamed("Zodiac");
        // With no network, the tap raises the NO_INTERNET toast instead of switching screens.
        host.waitFor("the message", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals(app.core2.Texts.get("NO_INTERNET"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.frames(5);
        assertTrue("no switch", host.screen() instanceof MainScreen);
    }
    /**
     * Counts files in dir whose names contain the picture name, leaving out those ending in
     * _b.cim.
     */
    private static int works(com.badlogic.gdx.files.FileHandle dir, String picture) {
        int n = 0;
        for (com.badlogic.gdx.files.FileHandle f : dir.list()) if (f.name().contains(picture) && !f.name().endsWith("_b.cim")) n++;
        return n;
    }

    @Test
    public void theSavedWorkMenuDuplicatesStartsNewAndShowsTheDuplicates() {
        AppHost host = openMandala();
        host.tap(123, 185);
        host.waitFor("ColoringScreen", () -> host.screen() instanceof ColoringScreen);
        host.frames(5);
        host.tap(240, 400);
        host.frames(3);
        int filled = pixel(host, 240, 400);
        host.back();
        host.waitFor("CategoryScreen", () -> host.screen() instanceof CategoryScreen);
        // The folder holding mandala1's work file, where its duplicates are expected to appear.
        com.badlogic.gdx.files.FileHandle dir = new CategoryPicture(CategoryManager.getInstance().getCategory("Mandala"), "mandala1").getCimFile().parent();
        // A single saved work after the first fill.
        assertEquals(1, works(dir, "mandala1"));
        host.tap(123, 185);
        host.frames(10);
        host.tap(240, 525); // Duplicate: a copy of the work beside it, the work opens
        host.waitFor("ColoringScreen", () -> host.screen() instanceof ColoringScreen);
        host.frames(5);
        assertEquals(2, works(dir, "mandala1"));
        assertEquals("the work opens with its colours", filled, pixel(host, 240, 400));
        host.back();
        host.waitFor("CategoryScreen", () -> host.screen() instanceof CategoryScreen);
        host.tap(123, 185);
        host.frames(10);
        host.tap(240, 586); // Start new: the work moves aside, the picture opens blank
        host.waitFor("ColoringScreen", () -> host.screen() instanceof ColoringScreen);
        host.frames(5);
        assertEquals("blank", 0xffffffff, pixel(host, 240, 400));
        // Start new keeps the earlier work as a file of its own, so the count is still two before
        // anything is painted.
        assertEquals("the work moved aside", 2, works(dir, "mandala1"));
        host.tap(240, 400);
        host.frames(3);
        host.back();
        host.waitFor("CategoryScreen", () -> host.screen() instanceof CategoryScreen);
        // Painting the blank picture and leaving saves it as a third work.
        assertEquals(3, works(dir, "mandala1"));
        host.tap(123, 185);
        host.frames(10);
        host.tap(240, 647); // Show duplicates
        host.waitFor("GalleryScreen", () -> host.screen() instanceof com.talrarel.coloringforadults.screens.GalleryScreen);
        host.frames(5);
        // Counts LazyPictureButton in the dump the same way as the shade count: one button per
        // work.
        assertEquals("the gallery shows the picture's three works", 3, host.dump().split("LazyPictureButton", -1).length - 1);
    }
    @Test
    public void eachGradientTypeFillsTheRegionWithAGradientUpToTheOutline() {
        AppHost host = openFirstMandalaPicture();
        // 1 horizontal, 2 vertical, 3 circle; a region each: the circle, the square around it, outside the square;
        // the horizontal bands keep one colour along the tap's row, the vertical ones along its column
        int[][] taps = {{188, 120, 300, 360, 500, 200, 300}, {268, 30, 180, 450, 600, 30, 450}, {347, 100, 700, 400, 700}};
        for (int[] t : taps) {
            // The tap point must start white, which also shows that the previous row's fill stayed
            // in its own region.
            assertEquals(0xffffffff, pixel(host, t[1], t[2]));
            host.tap(279, 30);
            host.tap(279, t[0]);
            host.tap(t[1], t[2]);
            host.frames(5);
            assertNotEquals("filled", 0xffffffff, pixel(host, t[1], t[2]));
            assertNotEquals("filled", 0xffffffff, pixel(host, t[3], t[4]));
            assertNotEquals("with a gradient", pixel(host, t[1], t[2]), pixel(host, t[3], t[4]));
            // Only the seven-value rows check for bands.
            if (t.length > 5) assertEquals("in bands", pixel(host, t[1], t[2]), pixel(host, t[5], t[6]));
        }
    }
    @Test
    public void cleanAllFromTheMenuReturnsTheBlankPicture() {
        AppHost host = openFirstMandalaPicture();
        host.tap(240, 400);
        host.tap(30, 180);
        host.frames(3);
        assertNotEquals(0xffffffff, pixel(host, 240, 400));
        host.tap(22, 30); // the menu: save, share, clean all
        host.tap(22, 268);
        // Polls until the centre is white again rather than waiting a fixed number of frames.
        host.waitFor("the blank picture", () -> pixel(host, 240, 400) == 0xffffffff);
        // The point tapped at 30,180 is white as well, so the whole picture was cleared.
        assertEquals(0xffffffff, pixel(host, 30, 180));
    }
    @Test
    public void leavingTheAppWhileColoringSavesTheWork() {
        AppHost host = openFirstMandalaPicture();
        host.tap(240, 400);
        host.frames(3);
        CategoryPicture picture = new CategoryPicture(CategoryManager.getInstance().getCategory("Mandala"), "mandala1");
        // No work file exists while coloring is still under way; it is expected only after the
        // host closes.
        assertTrue(!picture.hasCimFile());
        host.close(); // pause, stop, destroy
        picture = new CategoryPicture(CategoryManager.getInstance().getCategory("Mandala"), "mandala1");
        assertTrue("the work is saved on pause", picture.hasCimFile());
    }

    @Test
    public void aPinchZoomsADragPansTheKeysMoveAndZoomOutAndATapFillsUnderTheFinger() {
        AppHost host = openFirstMandalaPicture();
        host.pinch(240, 400, 100, 200); // twice as near: the circle (radius 200) now spans the whole width
        host.tap(240, 400);
        host.frames(3);
        int filled = pixel(host, 240, 400);
        assertNotEquals(0xffffffff, filled);
        assertEquals("the circle fills the row", filled, pixel(host, 10, 400));
        host.drag(100, 400, 300, 400); // the picture follows the finger: the circle's left edge at 40
        host.frames(3);
        assertEquals(0xffffffff, pixel(host, 10, 400));
        assertEquals(filled, pixel(host, 60, 400));
        host.key("DPAD_LEFT"); // the view to its left end: the edge at 80
        host.frames(3);
        assertEquals(0xffffffff, pixel(host, 60, 400));
        assertEquals(filled, pixel(host, 100, 400));
        host.tap(40, 400); // the ring between square and circle
        host.frames(3);
        for (int i = 0; i < 8; i++) host.key("PAGE_DOWN"); // zooms out to the whole picture
        host.frames(3);
        assertEquals("the ring filled", filled, pixel(host, 20, 400));
        assertEquals(filled, pixel(host, 240, 400));
        assertEquals("outside the square stays white", 0xffffffff, pixel(host, 240, 100));
        for (int i = 0; i < 5; i++) host.key("PAGE_UP"); // zooms in again (0.9^5) about the middle: the circle fills the view
        host.frames(3);
        assertEquals(filled, pixel(host, 240, 100));
    }
    @Test
    public void aCanvasLaidOutWithAWidthButNoHeightYetMakesItsBufferOnceTheHeightComes() {
        AppHost host = new AppHost().launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        GameScreen canvas = new GameScreen(new CategoryPicture(CategoryManager.getInstance().getCategory("Mandala"), "mandala1"), null);
        canvas.init();
        // A zero height first; once the second call supplies a height, getScreenSaver is expected
        // to be non-null.
        canvas.setSize(480, 0);
        canvas.setSize(480, 600);
        assertTrue(canvas.getScreenSaver() != null);
        canvas.dispose();
    }
    @Test
    public void saveToTheGalleryInsertsAJpegOfThePictureThroughMediaStore() throws Exception {
        AppHost host = openFirstMandalaPicture();
        host.tap(240, 400);
        host.frames(3);
        org.robolectric.shadows.ShadowContentResolver resolver = org.robolectric.Shadows.shadowOf(host.activity().getContentResolver());
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // Registering a stream for the first inserted row's URI captures the bytes the app writes
        // for the gallery.
        resolver.registerOutputStream(android.net.Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), jpeg);
        host.tap(22, 30); // the menu: save
        host.tap(22, 109);
        host.frames(5);
        host.tap(240, 712); // "Save to the gallery"
        host.waitFor("the JPEG", () -> jpeg.size() > 0);
        // The first recorded insert is the gallery row, and its content values are checked below.
        android.content.ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals("image/jpeg", row.getAsString("mime_type"));
        assertTrue(row.getAsString("_display_name").endsWith(".jpg"));
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        int centre = image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
        // Red above 200 with green and blue below 60, which tolerates JPEG compression error.
        assertTrue(Integer.toHexString(centre), (centre >> 16 & 0xff) > 200 && (centre >> 8 & 0xff) < 60 && (centre & 0xff) < 60); // the red fill
        int corner = image.getRGB(2, 2);
        // The corner counts as paper when it is fully white or its blue channel is above 240,
        // again allowing for JPEG error.
        assertTrue(Integer.toHexString(corner), (corner & 0xffffff) == 0xffffff || (corner & 0xff) > 240); // white paper
    }
    @Test
    public void aPictureOpenedFromMyPicturesShowsItsColoursAndReturnsThereAndShareReturnsThere() {
        AppHost host = openFirstMandalaPicture();
        host.tap(240, 400);
        host.frames(3);
        int filled = pixel(host, 240, 400);
        host.back();
        host.waitFor("CategoryScreen", () -> host.screen() instanceof CategoryScreen);
        host.back();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        host.frames(3);
        host.tap(240, 40); // My pictures
        host.waitFor("GalleryScreen", () -> host.screen() instanceof com.talrarel.coloringforadults.screens.GalleryScreen);
        host.frames(5);
        // The saved work's entry in the gallery; tapping it shows the menu whose Open entry is
        // tapped next.
        host.tap(240, 440);
        host.frames(5);
        host.tap(240, 465); // Open
        host.waitFor("ColoringScreen", () -> host.screen() instanceof ColoringScreen);
        host.frames(5);
        assertEquals("the saved colours", filled, pixel(host, 240, 400));
        // Back from a picture opened from the gallery returns to the gallery, not to the category.
        host.back();
        host.waitFor("GalleryScreen", () -> host.screen() instanceof com.talrarel.coloringforadults.screens.GalleryScreen);
        host.frames(5);
        host.tap(240, 440);
        host.frames(5);
        host.tap(240, 465);
        host.waitFor("ColoringScreen", () -> host.screen() instanceof ColoringScreen);
        host.frames(5);
        host.tap(22, 30); // the menu: share, with nothing changed, goes to My pictures
        host.tap(22, 188);
        host.waitFor("GalleryScreen", () -> host.screen() instanceof com.talrarel.coloringforadults.screens.GalleryScreen);
    }
}
