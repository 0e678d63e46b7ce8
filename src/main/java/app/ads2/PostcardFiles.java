/*
 * Creates an empty file of the given name in an images directory under the app cache, making the
 * directory if needed. An existing file of that name is deleted and recreated, so old content is
 * dropped.
 */
package app.ads2;

import android.app.Activity;

import java.io.File;
import java.io.IOException;

public abstract class PostcardFiles {

    public static File createImageFile(Activity context, String name) throws IOException{
        File directory = new File(context.getCacheDir(), "images");
        directory.mkdir();
        File imageFile = new File(directory, name);
        if (!imageFile.createNewFile()) {
            imageFile.delete();
            imageFile.createNewFile();
        }
        return imageFile;
    }
}
