package network;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;

import app.core.ColoringApp;

/**
 * URLs on the category host and saving of downloaded files.
 */
public abstract class NetUtils {

    /** The category's atlas description. */
    public static String buildCategoryUrl(String categoryName) {
        // The base URL is joined as is and must end with a slash: base "<base>/" and "animals"
        // give "<base>/animals/atlas.pack".
        return ColoringApp.getServices().getCategoryBaseUrl() + categoryName + "/atlas.pack";
    }

    /** One page image of the category's atlas. */
    public static String buildPageUrl(String categoryName, String pageName) {
        // Names are joined without URL encoding.
        return ColoringApp.getServices().getCategoryBaseUrl() + categoryName + "/" + pageName;
    }

    /** A picture of the category. */
    public static String buildUrl(String categoryName, String fileName) {
        return ColoringApp.getServices().getCategoryBaseUrl() + categoryName + "/" + fileName;
    }

    /**
     * Writes the response body to the file, through a temporary sibling so that a broken download
     * leaves no partial file under the target name.
     */
    public static void saveResponse(Net.HttpResponse response, FileHandle file) {
        FileHandle parent = file.parent();
        // Creates missing folders first, so the temporary file can be written.
        if (!parent.exists())
            parent.mkdirs();
        FileHandle temp = file.sibling(file.name() + ".part");
        // false: overwrites a leftover .part from an earlier broken download.
        temp.write(response.getResultAsStream(), false);
        // The move replaces the target only after the whole body was written.
        temp.moveTo(file);
    }
}
