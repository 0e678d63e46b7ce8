package com.talrarel.coloringforadults.screens;

import static com.talrarel.coloringforadults.screens.CommunityScreensTest.find;
import static com.talrarel.coloringforadults.screens.CommunityScreensTest.launch;
import static com.talrarel.coloringforadults.screens.CommunityScreensTest.tapActor;
import static com.talrarel.coloringforadults.screens.CommunityScreensTest.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ScreenUtils;
import com.galratec.framework.coloring.dynamicCategories.Category;
import com.galratec.framework.coloring.dynamicCategories.CategoryManager;
import com.talrarel.coloringforadults.android.activities.CreatePostActivity;
import com.talrarel.coloringforadults.android.activities.LoginActivity;
import com.talrarel.coloringforadults.host.AppHost;
import com.talrarel.coloringforadults.host.GlRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.core.ColoringApp;
import app.core2.Texts;
import app.painting.CategoryPicture;
import app.painting.LazyPictureButton;
import app.screens.CategoryScreen;
import app.screens.ColoringScreen;
import app.screens.ShareScreen;
import share.ComponentShareTarget;

/**
 * Issue 7: My pictures (the gallery of saved works) and the share screen. The saved works are
 * written the way ScreenSaver.processSave writes them (a "_b.cim" big image and a ".png.cim"
 * processed image under the storage path), with their times set, so the order is known.
 */
@RunWith(GlRunner.class)
public class MyPicturesShareTest {

    /** Saves a work of the picture as ScreenSaver does, modified at the given second. */
    private static CategoryPicture save(String name, String variant, long second) {
        // Works are filed under the Birds category; paths only supplies the file paths.
        Category birds = CategoryManager.getInstance().getCategory("Birds");
        CategoryPicture paths = new CategoryPicture(birds, name, variant);
        // An 8x8 pixmap of one colour is enough for a valid work file.
        Pixmap work = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
        work.setColor(0x3366ccff);
        work.fill();
        // The big image and the processed image get the same content and the same time.
        for (String path : new String[] {paths.getCimPath(), paths.getPngPath()}) {
            PixmapIO.writeCIM(Gdx.files.local(path), work);
            // setLastModified takes milliseconds: second 3000 becomes 3,000,000 ms.
            Gdx.files.local(path).file().setLastModified(second * 1000);
        }
        work.dispose();
        return new CategoryPicture(birds, name, variant);
    }

    private static List<String> listed() {
        List<String> names = new ArrayList<>();
        // The button's file is private and is read by reflection. The order is the actor tree's,
        // which is the display order.
        for (LazyPictureButton b : find(LazyPictureButton.class)) names.add(((FileHandle) field(b, "file")).name());
        return names;
    }

    private static LazyPictureButton button(String fileName) throws Exception {
        // A name that is not listed gives index -1, and get(-1) throws, so the test fails right
        // here.
        return find(LazyPictureButton.class).get(listed().indexOf(fileName));
    }

    @Test
    public void myPicturesListNewestFirstAndOpenDuplicateDelete() throws Exception {
        AppHost host = launch();
        CategoryPicture older = save("birds1", "", 1000);
        CategoryPicture variant = save("birds1", "111", 2000);
        CategoryPicture newest = save("birds2", "", 3000);
        tapText(host, "My pictures");
        host.waitFor("GalleryScreen", () -> host.screen() instanceof GalleryScreen);
        host.frames(5);
        // Newest first by modification time: 3000, then 2000, then 1000.
        assertEquals(Arrays.asList(newest.getPngFile().name(), variant.getPngFile().name(), older.getPngFile().name()), listed());

        // delete asks first; then the files go and the list is rebuilt without the picture
        tapActor(host, button(newest.getPngFile().name()));
        host.waitFor("the picture menu", () -> host.dump().contains("\"Delete\""));
        tapText(host, "Delete");
        host.waitFor("the confirm dialog", () -> !find(app.colorpicker.QuitDialog.class).isEmpty());
        // The first Delete only opens the confirmation; all three works are still listed.
        assertEquals(3, listed().size());
        // This Delete is the confirm dialog's, the last "Delete" in the dump.
        tapText(host, "Delete");
        host.waitFor("the list to be rebuilt", () -> listed().size() == 2);
        // Both files of the work are removed, not only the listed processed image.
        assertFalse(newest.getPngFile().exists() || newest.getCimFile().exists());

        // duplicate: a timestamped copy of the work is saved, then the copy opens on the coloring screen
        tapActor(host, button(older.getPngFile().name()));
        host.waitFor("the picture menu", () -> host.dump().contains("\"Duplicate\""));
        tapText(host, "Duplicate");
        host.waitFor("ColoringScreen", () -> host.screen() instanceof ColoringScreen);
        // Three processed images in the folder: the original, the variant 111 and the new copy.
        // The deleted birds2 no longer counts.
        assertEquals(3, Gdx.files.local(older.getPngPath()).parent().list(".png.cim").length);
        // Duplicating leaves the original in place.
        assertTrue(older.getPngFile().exists());
    }

    @Test
    public void worksOfBothStoragesFillTwoColumnsAndAGalleryMadeBeforeAnotherScreenTakesTouches() {
        AppHost host = launch();
        save("birds1", "", 1000);
        // Two of the three works move to external storage; birds1 stays local.
        for (CategoryPicture p : new CategoryPicture[] {save("birds2", "", 2000), save("birds2", "111", 3000)})
            for (String path : new String[] {p.getCimPath(), p.getPngPath()}) Gdx.files.local(path).moveTo(Gdx.files.external(path));
        GalleryScreen gallery = new GalleryScreen();
        // Built after the gallery but never shown; the gallery must still take the tap below.
        new ColoringScreen(save("birds1", "", 1000)); // made after the gallery, which is shown next
        CommunityScreensTest.open(host, gallery);
        host.frames(5);
        // one local work, then two external ones: two in the first row, the third below them
        List<LazyPictureButton> works = find(LazyPictureButton.class);
        assertEquals(3, works.size());
        // Equal y: the first two works share a row.
        assertEquals(works.get(0).getY(), works.get(1).getY(), 0);
        assertTrue(works.get(2).getY() < works.get(1).getY());
        // The tap must reach the gallery's top bar even though another screen was built after it.
        tapText(host, Texts.get("MAIN_MENU_TOP_BAR_CATEGORY"));
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
    }

    @Test
    public void showDuplicatesListsThePicturesVariantsAndShareGoesToThePostPath() throws Exception {
        AppHost host = launch();
        // birds1 has two works and birds2 one; only birds1's belong among its duplicates.
        save("birds1", "", 1000);
        save("birds1", "111", 2000);
        save("birds2", "", 3000);
        tapText(host, "Birds");
        host.waitFor("CategoryScreen", () -> host.screen() instanceof CategoryScreen);
        host.frames(10);
        // the first picture of the category is birds1, which has saved work: its menu offers the duplicates
        List<LazyPictureButton> pictures = new ArrayList<>();
        // The stage is private to the screen and is read by reflection.
        Stage stage = (Stage) field(host.screen(), "stage");
        CommunityScreensTest.collect(stage.getRoot(), LazyPictureButton.class, pictures);
        tapActor(host, pictures.get(0));
        host.waitFor("the picture menu", () -> host.dump().contains("\"Show duplicates\""));
        tapText(host, "Show duplicates");
        host.waitFor("GalleryScreen", () -> host.screen() instanceof GalleryScreen);
        host.frames(5);
        // Only birds1 and its variant 111 are listed; birds2's work is left out.
        assertEquals(2, listed().size());
        for (String name : listed()) assertTrue(name, name.endsWith("birds1.png.cim"));

        // share to the community: the launcher's post path asks a user without a profile to log in
        tapActor(host, find(LazyPictureButton.class).get(0));
        host.waitFor("the picture menu", () -> host.dump().contains("\"Share as inspiration\""));
        tapText(host, "Share as inspiration");
        // No profile id is stored yet, so the post path asks for a login.
        host.waitFor("LoginActivity", () -> host.activity() instanceof LoginActivity);
    }

    private static Object field(Object o, String name) {
        // The field may be declared on a superclass, so the lookup walks up the hierarchy.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        // No class in the chain declares the field.
        throw new IllegalArgumentException(name);
    }

    /** A hash of the preview's pixels as drawn on the screen. */
    private static int preview(AppHost host, Image image) {
        // Frames so the preview is drawn with the current filter before its pixels are read.
        host.frames(3);
        // The pixels are read at the image's stage position, so this expects stage and framebuffer
        // units to match.
        Vector2 lo = image.localToStageCoordinates(new Vector2(0, 0));
        // Equal hashes are taken as equal pixels.
        return Arrays.hashCode(ScreenUtils.getFrameBufferPixels((int) lo.x, (int) lo.y, (int) image.getWidth(), (int) image.getHeight(), false));
    }

    @Test
    public void shareScreenFiltersThePreviewAndSharesTheFramedImage() throws Exception {
        // the device has the apps the share row knows
        Intent query = ComponentShareTarget.createShareIntent(null, Uri.EMPTY, "", false);
        // Package and activity pairs; each is registered to resolve for the share query above.
        String[][] apps = {{"com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"},
                {"com.twitter.android", "com.twitter.composer.ComposerActivity"},
                {"com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity"},
                {"com.google.android.apps.plus", "com.google.android.libraries.social.gateway.GatewayActivity"}};
        for (String[] app : apps) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app[0];
            info.activityInfo.name = app[1];
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(query, info);
        }
        // androidx FileProvider caches its paths per process: a new app of this JVM needs its own
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // so do the game's preferences (Analytics keeps the first app's) and the profile state: on a device
        // one process has one application, here each test has a new one with empty preferences
        for (Field f : new Field[] {app.prefs.Analytics.class.getDeclaredField("preferences"), app.data.ProfileManager.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // and the Facebook app's share protocol as the SDK asks for it (its PlatformProvider's versions, its platform
        // activity); a debug build on an emulator ("generic") skips the SDK's check of the app's signature
        android.content.pm.ProviderInfo platform = new android.content.pm.ProviderInfo();
        platform.authority = "com.facebook.katana.provider.PlatformProvider";
        platform.packageName = "com.facebook.katana";
        platform.name = FacebookPlatformProvider.class.getName();
        android.content.pm.PackageInfo katana = new android.content.pm.PackageInfo();
        katana.packageName = platform.packageName;
        katana.providers = new android.content.pm.ProviderInfo[] {platform};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(katana);
        // The provider is created with this info, so queries to its authority reach it.
        org.robolectric.Robolectric.buildContentProvider(FacebookPlatformProvider.class).create(platform);
        ResolveInfo dialog = new ResolveInfo();
        dialog.activityInfo = new ActivityInfo();
        dialog.activityInfo.packageName = platform.packageName;
        dialog.activityInfo.name = "com.facebook.composer.activity.PlatformActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent("com.facebook.platform.PLATFORM_ACTIVITY")
                .setPackage(platform.packageName).addCategory(Intent.CATEGORY_DEFAULT), dialog);
        org.robolectric.shadows.ShadowBuild.setBrand("generic");
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        // a device creates the manifest's providers as the process starts (the Facebook SDK starts there), Robolectric when asked
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.talrarel.coloringforadults.FacebookInitProvider").close();
        AppHost host = launch();
        CategoryPicture picture = save("birds1", "", 1000);
        Pixmap snapshot = new Pixmap(300, 400, Pixmap.Format.RGBA8888);
        // A gradient: red from x, green from y, blue 0x40, alpha 0xff. For x 150 and y 200:
        // 150*255/300 = 127 and 200*255/400 = 127, giving 0x7F7F40FF.
        for (int y = 0; y < 400; y++) for (int x = 0; x < 300; x++) snapshot.drawPixel(x, y, (x * 255 / 300) << 24 | (y * 255 / 400) << 16 | 0x40ff);
        boolean[] closed = {false};
        // The callback records that the share screen was closed; the last assertion checks it.
        ShareScreen share = new ShareScreen(picture, () -> closed[0] = true, snapshot);
        ColoringApp.switchScreen(share);
        host.waitFor("ShareScreen", () -> host.screen() == share);
        Stage stage = (Stage) field(share, "stage");
        // The canvas is private to the share screen.
        Image previewImage = ((app.core2.ColoringCanvas) field(share, "canvas")).getImage();

        // the filter strip: the first icon (no filter) is the default; every filter changes the preview
        com.badlogic.gdx.scenes.scene2d.ui.ScrollPane stripPane = in(stage, com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.class).get(0);
        Table strip = (Table) stripPane.getActor();
        // The hash before any filter is chosen, compared again after returning to the first icon.
        int unfiltered = preview(host, previewImage);
        Set<Integer> seen = new HashSet<>();
        for (Actor icon : strip.getChildren()) {
            // The strip is scrolled to the icon first, and 30 frames let the scroll finish.
            stripPane.scrollTo(icon.getX(), icon.getY(), icon.getWidth(), icon.getHeight());
            host.frames(30);
            tapActor(host, icon);
            // Each hash must be new, so no two icons, the first included, may draw the same
            // preview.
            assertTrue("each filter gives its own preview", seen.add(preview(host, previewImage)));
            // The chosen icon is tinted green.
            assertEquals(com.badlogic.gdx.graphics.Color.GREEN, icon.getColor());
        }
        assertTrue(seen.size() > 1);
        stripPane.scrollTo(0, 0, 1, 1);
        host.frames(30);
        tapActor(host, strip.getChildren().first());
        // Back on the first icon, the preview must match the one from before any filter.
        assertEquals(unfiltered, preview(host, previewImage));

        // the device share targets: each sends an intent with a content URI of the framed image
        String[] packages = {"com.twitter.android", "com.instagram.android", "com.google.android.apps.plus", null};
        // Children 1 to 4 of the share row. Null is the generic share, which names no app.
        for (int i = 0; i < packages.length; i++) {
            int before = host.started().size();
            // Child 0 is left for the SDK path checked below.
            tapActor(host, shareRow(stage).getChildren().get(i + 1));
            host.frames(2);
            assertEquals(before + 1, host.started().size());
            Intent intent = host.started().get(before);
            // A chooser wraps the real intent in EXTRA_INTENT; a direct share is the intent
            // itself.
            Intent target = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            assertEquals(Intent.ACTION_SEND, target.getAction());
            if (packages[i] != null) assertEquals(packages[i], target.getComponent().getPackageName());
            Uri uri = target.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", uri.getScheme());
            assertEquals("com.talrarel.coloringforadults.fileprovider", uri.getAuthority());
            // Reading through the content resolver goes through the file provider, as a receiving
            // app would.
            try (InputStream in = host.activity().getContentResolver().openInputStream(uri)) {
                BufferedImage framed = ImageIO.read(in);
                // framed: larger than the snapshot; square only for Instagram
                assertTrue(framed.getWidth() > 300 && framed.getHeight() > 400);
                // Only index 1, the Instagram package, is framed square.
                assertEquals(packages[i] + " square", i == 1, framed.getWidth() == framed.getHeight());
            }
        }

        // Facebook: the SDK's ShareDialog hands the framed photo (a content URI of the SDK's provider) and #colorish
        // to the Facebook app's share protocol
        int before = host.started().size();
        tapActor(host, shareRow(stage).getChildren().get(0));
        host.frames(2);
        Intent fb = host.started().get(before);
        assertEquals("com.facebook.platform.PLATFORM_ACTIVITY", fb.getAction());
        assertEquals("com.facebook.katana", fb.getPackage());
        android.os.Bundle args = fb.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("#colorish", args.getString("HASHTAG"));
        Uri photo = Uri.parse(args.getStringArrayList("PHOTOS").get(0));
        assertEquals("com.facebook.app.FacebookContentProviderYOUR_FACEBOOK_APP_ID", photo.getAuthority());
        try (InputStream in = host.activity().getContentResolver().openInputStream(photo)) {
            BufferedImage framed = ImageIO.read(in);
            // The SDK path gets the same non-square frame as the other targets.
            assertTrue(framed.getWidth() > 300 && framed.getHeight() > 400 && framed.getWidth() != framed.getHeight());
        }

        // Get inspired: the picture is saved and goes to the launcher's post path (a user with a profile posts)
        String user = ColoringApp.getServices().getCurrentUser().getUserId();
        // With a profile id for the current user, the post path opens CreatePostActivity instead
        // of asking for a login.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.talrarel.coloringforadults.android_PROFILE", Context.MODE_PRIVATE)
                .edit().putString("PROFILE_ID", user).commit();
        // peek gives the last child of the share row, the post path.
        tapActor(host, shareRow(stage).getChildren().peek());
        host.waitFor("CreatePostActivity", () -> host.activity() instanceof CreatePostActivity);
        Intent post = host.activity().getIntent();
        assertEquals("Birds", post.getStringExtra("category"));
        assertEquals("birds1", post.getStringExtra("name"));
        File file = (File) post.getSerializableExtra("file");
        // The file must exist and be non-empty, so the picture was saved before the post screen
        // opened.
        assertTrue(file + " is the saved picture", file.isFile() && file.length() > 0);
        // Posting closes the share screen through its callback.
        assertTrue(closed[0]);
    }

    /** The Facebook app's PlatformProvider: the share protocol versions it speaks. */
    public static class FacebookPlatformProvider extends android.content.ContentProvider {
        /**
         * Creation always succeeds; no state is set up.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the same rows in a single "version" column, whatever the uri,
         * projection or selection.
         */
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor versions = new android.database.MatrixCursor(new String[] {"version"});
            for (int version : new int[] {20130618, 20140204, 20140324, 20160327, 20170417, 20210906}) versions.addRow(new Object[] {version});
            return versions;
        }
        /**
         * Only query is used; the other operations do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    private static com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup shareRow(Stage stage) {
        // The first horizontal group in the tree is the share row; its child 0 is the SDK share
        // button.
        return in(stage, com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup.class).get(0);
    }

    private static <T> List<T> in(Stage stage, Class<T> type) {
        // Collects every actor of the type in depth-first tree order.
        List<T> out = new ArrayList<>();
        CommunityScreensTest.collect(stage.getRoot(), type, out);
        return out;
    }
}
