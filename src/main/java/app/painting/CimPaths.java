/*
 * Builds and resolves storage file names for .cim pictures. A slash-separated picture path is
 * flattened into a single file name by turning each '/' into '@' and prefixing the storage path
 * from Assets. Variants differ only by the ending: "_b.cim", "_big.cim" or ".cim". Lookups try
 * local storage first and then external storage, and return null when the file does not exist.
 */
package app.painting;

import app.core2.Assets;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public abstract class CimPaths {
    // Inserts the segment as a new '@'-separated part before the last part of the path
    private static String insertSegment(String segment, String path) {
        // With no '@' present, idx is -1, so the prefix is empty and the result is "segment@path".
        // For example, "a@b" with segment "s" gives "a@s@b".
        int idx = path.lastIndexOf('@');
        String prefix = path.substring(0, idx + 1);
        String suffix = path.substring(idx + 1);
        return prefix + segment + "@" + suffix;
    }

    public static String toBigName(String s) {
        // Only the "_b.cim" ending is swapped; a name without it is returned unchanged.
        return s.replace("_b.cim", "_big.cim");
    }

    private static FileHandle findFileHandle(String path) {
        // External storage is used when it is available; otherwise the path is wrapped directly in
        // a FileHandle.
        FileHandle file;
        if (Gdx.files.isExternalStorageAvailable()) {
            file = Gdx.files.external(path);
        } else {
            file = new FileHandle(path);
        }
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public static String getBinaryPath(String path) {
        return Assets.getStoragePath() + path.replace('/', '@') + "_b.cim";
    }

    public static String getBigPath(String path) {
        return Assets.getStoragePath() + path.replace('/', '@') + "_big.cim";
    }

    public static String getPath(String path) {
        return Assets.getStoragePath() + path.replace('/', '@') + ".cim";
    }

    public static FileHandle getRootFile() {
        return findFileHandle(Assets.getStoragePath());
    }

    public static FileHandle resolveFile(String path) {
        // Local storage is tried before external storage, so a local copy wins when both exist.
        FileHandle file = findInternalFile(path);
        if (file != null) return file;
        return findFileHandle(path);
    }

    public static FileHandle getInternalRoot() {
        return findInternalFile(Assets.getStoragePath());
    }

    private static FileHandle findInternalFile(String path) {
        FileHandle file;
        if (Gdx.files.isLocalStorageAvailable()) {
            file = Gdx.files.local(path);
        } else {
            file = new FileHandle(path);
        }
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public static String getBinaryPathWithSuffix(String path, String suffix) {
        return Assets.getStoragePath() + insertSegment(suffix, path.replace('/', '@')) + "_b.cim";
    }

    public static String getPathWithSuffix(String path, String suffix) {
        return Assets.getStoragePath() + insertSegment(suffix, path.replace('/', '@')) + ".cim";
    }
}
