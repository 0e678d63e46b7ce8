/*
 * Resolves a path against the app's internal files through Gdx.files.internal.
 */
package app.core2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public abstract class FileUtils {

    /**
     * Just delegating method.
     */
    public static FileHandle internalFile(String file) {
        return Gdx.files.internal(file);
    }

}
