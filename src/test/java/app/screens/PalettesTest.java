package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.core.ColoringApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.ScreenUtils;
import com.talrarel.coloringforadults.host.AppHost;
import com.talrarel.coloringforadults.host.GlRunner;
import com.talrarel.coloringforadults.host.ShadowPlayStore;
import com.talrarel.coloringforadults.screens.MainScreen;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Issue 6: the palettes of the coloring screen (the recent strip at the bottom, the full palette it opens), 480x800. */
@RunWith(GlRunner.class)
public class PalettesTest {

    /** The purchases and the hint count live in the app's static preferences, which outlive the test in this process. */
    @After
    public void forget() {
        ShadowPlayStore.reset();
        // The keys are removed and flushed so the next test's launch finds them absent.
        app.prefs.Analytics.getPreferences().remove("purchasesFeatures");
        app.prefs.Analytics.getPreferences().remove("showGradientCount");
        app.prefs.Analytics.flushPreferences();
    }

    private static AppHost home() {
        AppHost host = new AppHost().launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        // Waits for billing so the purchase flow and grant in the custom palette tests have a
        // store to talk to.
        host.waitFor("billing", () -> ColoringApp.getServices().isPurchaseAvailable());
        host.frames(5);
        return host;
    }

    /** The first Mandala picture: a circle in a square. */
    private static AppHost openPicture(AppHost host) {
        host.tapNamed("Mandala");
        host.waitFor("CategoryScreen", () -> host.screen() instanceof CategoryScreen);
        host.frames(5);
        host.tap(123, 185);
        host.waitFor("ColoringScreen", () -> host.screen() instanceof ColoringScreen);
        host.frames(10);
        return host;
    }

    private static int pixel(AppHost host, int x, int y) {
        // The framebuffer's rows run bottom-up while the host's y runs top-down, so the row is
        // flipped; on an 800-high screen y = 0 reads row 799.
        byte[] p = ScreenUtils.getFrameBufferPixels(x, host.height - 1 - y, 1, 1, false);
        // Packs red, green and blue into an RGBA8888 int with alpha forced to 0xff, so results
        // compare directly with Color.rgba8888 of opaque colours.
        return (p[0] & 0xff) << 24 | (p[1] & 0xff) << 16 | (p[2] & 0xff) << 8 | 0xff;
    }

    private static void assertNear(String what, int expected, int actual) {
        // Shifts 8, 16 and 24 check blue, green and red only, leaving alpha out; each channel may
        // differ by 1 to allow for rounding.
        for (int shift = 8; shift < 32; shift += 8)
            assertTrue(what + String.format(": %08x vs %08x", expected, actual), Math.abs((expected >>> shift & 0xff) - (actual >>> shift & 0xff)) <= 1);
    }

    /** Taps the middle of the first text actor showing {@code text}. */
    private static void tapText(AppHost host, String text) {
        // The dump lists text actors as "text" [x,y wxh]; the text goes into the pattern
        // unescaped, and the tap lands on the box's centre.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + text + "\" \\[(-?\\d+),(-?\\d+) (\\d+)x(\\d+)\\]").matcher(host.dump());
        if (!m.find()) throw new AssertionError("no \"" + text + "\" on screen:\n" + host.dump());
        host.tap(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2f, Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2f);
    }

    @Test
    public void theFullPaletteSwitchesPagesWithTheArrowsAndAFling() {
        AppHost host = openPicture(home());
        host.tap(447, 764); // the strip's last button shows the full palette
        assertTrue(host.dump().contains("\"Basic\""));
        host.tap(450, 708); // next
        assertTrue(host.dump().contains("\"Spring\""));
        // Pages wrap around, so going back from the first page shows the last.
        host.tap(300, 708); // previous, twice: past the first page to the last
        host.tap(300, 708);
        assertTrue(host.dump().contains("\"Custom\""));
        host.drag(450, 400, 300, 400); // a fling to the left: the next page
        host.frames(3);
        assertTrue(host.dump().contains("\"Basic\""));
        // From Basic, five taps on next reach the sixth page.
        for (int i = 0; i < 5; i++) host.tap(450, 708); // the sixth page shows its own colours under its name
        assertTrue(host.dump().contains("\"Muddy\""));
        assertNear("the mud palette's first colour", 0xfcccc6ff, pixel(host, 315, 167));
    }

    @Test
    public void aPickedColourLeadsTheRecentStripFillsAndIsStillThereAfterARestart() {
        AppHost host = openPicture(home());
        int newest = pixel(host, 387, 764);
        host.tap(447, 764);
        host.tap(315, 137); // Basic's first colour; the palette hides
        host.frames(3);
        int picked = pixel(host, 387, 764);
        assertNotEquals(newest, picked);
        // A new pick takes the rightmost slot and shifts the previous newest one place left.
        assertEquals("the others move one place left", newest, pixel(host, 327, 764));
        host.tap(30, 180); // fill: inside the square, outside the circle
        host.frames(3);
        assertNear("filled with the picked colour", Color.rgba8888(new Color(1f, 0.37254901960784315f, 0.23921568627450981f, 1)), pixel(host, 30, 180));
        host.close();
        AppHost again = home();
        again.tapNamed("Mandala");
        again.waitFor("CategoryScreen", () -> again.screen() instanceof CategoryScreen);
        again.frames(5);
        again.tap(123, 185);
        again.frames(10);
        // The picture now has saved work, so tapping it shows a menu with Open instead of the
        // coloring screen; that is why nothing waits for ColoringScreen before this tap.
        tapText(again, "Open"); // the saved work (autosaved on leaving)
        again.waitFor("ColoringScreen", () -> again.screen() instanceof ColoringScreen);
        again.frames(10);
        assertEquals("kept across the restart", picked, pixel(again, 387, 764));
        assertEquals(newest, pixel(again, 327, 764));
    }

    @Test
    public void whileTheCustomPaletteIsLockedItsSwatchesShowTheUnlockPromptAndBuyingIsUnpaid() {
        AppHost host = openPicture(home());
        host.tap(447, 764);
        host.tap(300, 708); // back from the first page: the custom palette
        assertFalse(ColoringApp.getEventHandler().isUnlocked());
        assertFalse("no edit while locked", host.dump().contains("\"Edit\""));
        host.tap(315, 160); // one of its slots
        String prompt = host.dump();
        assertTrue(prompt, prompt.contains("OptionMenu") && prompt.contains("\"This palette is locked\""));
        tapText(host, "Buy for a small fee");
        host.frames(5);
        assertEquals(Arrays.asList("coloringforadults.palette.custom1"), ShadowPlayStore.flows());
        assertFalse("an unpaid flow unlocks nothing", ColoringApp.getEventHandler().isUnlocked());
    }

    @Test
    public void onceBoughtTheCustomPaletteIsEditedWithTheHslPickerAndKept() throws Exception {
        AppHost host = openPicture(home());
        host.tap(447, 764);
        host.tap(300, 708); // the custom palette, locked
        // Granted while the locked page is showing, to check that the page unlocks without being
        // reopened.
        ShadowPlayStore.grant("coloringforadults.palette.custom1"); // bought while it shows
        host.frames(5);
        assertTrue(ColoringApp.getEventHandler().isUnlocked());
        int slot = pixel(host, 315, 143);
        tapText(host, "Edit");
        assertTrue(host.dump().contains("\"FINISH\""));
        host.tap(315, 143); // the first slot: the HSL picker opens for it
        assertTrue(host.dump().contains("ColorPickerTable"));
        assertNear("the hue marker under the lightness bar", Color.rgba8888(Color.GRAY), pixel(host, 39, 492));
        host.drag(150, 300, 120, 420); // past the field's bottom edge: its bottom row's green
        int edge = pixel(host, 150, 578);
        // The green byte must exceed the red byte by more than 60.
        assertTrue(Integer.toHexString(edge), (edge >>> 16 & 0xff) - (edge >>> 24) > 60);
        host.tap(100, 350); // a colour in the hue x saturation field
        host.frames(3);
        // This is the same pixel as the edge check above: the picker's preview.
        int chosen = pixel(host, 150, 578); // the picker's preview
        assertNotEquals(slot, chosen);
        tapText(host, "FINISH");
        host.frames(3);
        assertFalse("the picker closed", host.dump().contains("ColorPickerTable"));
        assertEquals("the slot has the colour", chosen, pixel(host, 315, 143));
        assertNear("and it is stored", Color.rgba8888(Color.valueOf(Gdx.app.getPreferences("CustomPalette1").getString("0"))), chosen);
    }

    @Test
    public void aTapOnAnOptionOfTheGradientHintChoosesItAndLeavesTheCanvasUnderItAlone() {
        AppHost host = home();
        // Cleared after launch but before the picture opens, so the gradient hint is shown on this
        // opening.
        app.prefs.Analytics.getPreferences().remove("showGradientCount");
        openPicture(host);
        assertTrue("the fill list opens as a hint", host.dump().contains("VerticalGroup"));
        host.tap(279, 347); // its last option, the circle gradient, over the circle
        assertFalse("the list closed", host.dump().contains("VerticalGroup"));
        // White means the tap went to the option and the canvas under it stayed unfilled.
        assertEquals("nothing filled under the option", 0xffffffff, pixel(host, 279, 347));
        host.tap(150, 400);
        host.frames(3);
        // A circle gradient varies with distance from the finger, so two points at different
        // distances differ.
        assertNotEquals("a circle gradient from the finger", pixel(host, 150, 400), pixel(host, 380, 400));
    }
}
