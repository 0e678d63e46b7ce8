/*
 * Parses pendingLink into path segments and, for a link shaped as scheme, then "category", then an
 * id, switches the app to a matching screen. handleLink reads the segments in order through a
 * shared cursor, and reset clears that cursor whether or not a screen was shown.
 */
package app.core2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.talrarel.coloringforadults.screens.MainScreen;
import com.google.common.base.Strings;
import com.galratec.framework.coloring.dynamicCategories.Category;
import com.galratec.framework.coloring.dynamicCategories.CategoryManager;

import app.core.ColoringApp;
import app.screens.CategoryScreen;

public abstract class DeepLinkHandler {
    /**
     * Empty or null means there is nothing to do; handleLink clears it on every path, so each link
     * is tried only once.
     */
    public static String pendingLink = "";
    static String[] segments;
    /**
     * nextSegment increments before reading, so -1 makes the first call return segments[0].
     */
    static int index = -1;

    static void reset() {
        segments = null;
        index = -1;
    }

    /**
     * True on success.
     */
    public static boolean handleLink() {
        if(!Strings.isNullOrEmpty(pendingLink)) {
            splitLink();
            if("colorish:".equals(nextSegment())) {
                if("category".equals(nextSegment())) {
                    String categoryId = nextSegment();
                    if(!Strings.isNullOrEmpty(categoryId)) {
                        if("online".equals(categoryId))
                            return showScreen(new MainScreen());
                        Category category = CategoryManager.getInstance().getCategory(categoryId);
                        Gdx.app.log("DEEP_LINK", "RunScreen");
                        // An id unknown to CategoryManager yields null and falls through to the
                        // failure path below.
                        if(category != null) {
                            return showScreen(new CategoryScreen(category));
                        }
                    }
                }
            }
            reset();
        }
        pendingLink = "";
        return false;
    }

    static String nextSegment() {
        index++;
        // Past the end it returns "" rather than null, so a short link simply fails the equals
        // checks above.
        if(segments.length > index) {
            return segments[index];
        }
        return "";
    }

    private static boolean showScreen(Screen screen) {
        ColoringApp.switchScreen(screen);
        reset();
        pendingLink = "";
        return true;
    }

    static void splitLink() {
        // Splits on runs of forward or back slashes, so "a//b\\c" gives [a, b, c]; a link starting
        // with a slash would give an empty first segment.
        segments = pendingLink.split("[\\\\/]+");
    }
}
