package app;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import app.bridge.AnalyticsSink;
import app.bridge.ConfigValues;
import app.core.ColoringApp;
import app.core2.ScreenRefs;
import app.prefs.Analytics;
import app.purchase.BillingService;
import app.purchase.PurchaseManager;
import app.services.GameServices;

/**
 * Test host: libGDX's headless backend, with the internal, local and external roots and the
 * preferences under one temporary folder (not the working directory or the home folder), and a
 * ColoringApp that answers Gdx.app.getApplicationListener() without being run, its purchases
 * initialised. The host's services (GameServices, BillingService, ConfigValues, AnalyticsSink)
 * answer from {@link #answers} by method name, else false/0/null: no network, nothing paid.
 */
public final class HeadlessHost {
    public static File root;
    public static ColoringApp game;
    public static PurchaseManager.PurchaseListener purchaseListener;
    public static final Map<String, Object> answers = new HashMap<>();
    private static HeadlessApplication app;

    /** Starts the host once per JVM; every call empties the folder and the preferences. */
    public static synchronized void start() throws IOException {
        if (app == null) {
            root = java.nio.file.Files.createTempDirectory("gdx-host").toFile();
            // Deletes the folder when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> new FileHandle(root).deleteDirectory()));
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // A negative rate keeps the headless loop from rendering, so the game is never run.
            config.updatesPerSecond = -1;
            // The empty adapter only satisfies the backend; getApplicationListener answers with
            // the game instead.
            app = new HeadlessApplication(new ApplicationAdapter() {}, config) {
                @Override
                public ApplicationListener getApplicationListener() {
                    return game;
                }

                @Override
                public Preferences getPreferences(String name) {
                    // A new object on each call, reading the file under root/prefs.
                    return new HeadlessPreferences(new FileHandle(new File(root, "prefs/" + name)));
                }
            };
            // Set after the application is built, which installs its own Files.
            Gdx.files = new RootedFiles();
        }
        // Called before the folder is emptied, as in reloadPreferences, so no preferences cached
        // by an earlier test survive.
        Analytics.start("-");
        // Keeps the root folder itself and removes all in it.
        new FileHandle(root).emptyDirectory();
        // Answers set by one test do not reach the next.
        answers.clear();
        ScreenRefs.screenshots = service(ConfigValues.class);
        ScreenRefs.analyticsSink = service(AnalyticsSink.class);
        // A new game on each start, built on fresh proxies.
        game = new ColoringApp(service(GameServices.class));
        game.initPurchases(service(BillingService.class));
    }

    /** Drops the cached preferences, so the next read comes from the file the last flush wrote. */
    public static void reloadPreferences() {
        Analytics.start("-");
        Analytics.start("AdultPreferences");
    }

    @SuppressWarnings("unchecked")
    private static <T> T service(Class<T> type) {
        // Answers go by method name only, so overloads share one answer.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Recorded even when answers holds an entry for the call, so tests can always drive
            // purchase results.
            if (method.getName().equals("setListener")) purchaseListener = (PurchaseManager.PurchaseListener) args[0];
            if (answers.containsKey(method.getName())) return answers.get(method.getName());
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            // Other return types get null; a short, byte, char or double return then fails on
            // unboxing.
            return null;
        });
    }

    /** Files whose internal, local and external roots are folders under the host's folder. */
    private static final class RootedFiles implements Files {
        private final HeadlessFiles headless = new HeadlessFiles();

        @Override
        public FileHandle getFileHandle(String path, FileType type) {
            switch (type) {
                case Internal: return internal(path);
                case Local: return local(path);
                case External: return external(path);
                // Classpath and absolute handles stay as the headless backend makes them.
                default: return headless.getFileHandle(path, type);
            }
        }

        @Override public FileHandle classpath(String path) { return headless.classpath(path); }
        @Override public FileHandle absolute(String path) { return headless.absolute(path); }
        @Override public FileHandle internal(String path) { return new Rooted("internal", new File(path), FileType.Internal); }
        @Override public FileHandle local(String path) { return new Rooted("local", new File(path), FileType.Local); }
        @Override public FileHandle external(String path) { return new Rooted("external", new File(path), FileType.External); }
        /**
         * Ends with a slash, so paths can be appended directly.
         */
        @Override public String getExternalStoragePath() { return new File(root, "external").getPath() + "/"; }
        @Override public boolean isExternalStorageAvailable() { return true; }
        @Override public String getLocalStoragePath() { return new File(root, "local").getPath() + "/"; }
        @Override public boolean isLocalStorageAvailable() { return true; }
    }

    /** A handle whose path stays relative, as on the device, and whose file lies under root/base. */
    private static final class Rooted extends FileHandle {
        private final String base;

        Rooted(String base, File file, Files.FileType type) {
            super(file, type);
            this.base = base;
        }

        /**
         * The relative path is resolved under root/base: local "a/b.png" is root/local/a/b.png.
         */
        @Override public File file() { return new File(new File(root, base), file.getPath()); }
        @Override public FileHandle child(String name) {
            // A File with an empty parent would turn name into an absolute path, so the root's
            // children get name alone.
            return new Rooted(base, file.getPath().isEmpty() ? new File(name) : new File(file, name), type);
        }
        /**
         * The sibling keeps the same base folder.
         */
        @Override public FileHandle sibling(String name) { return new Rooted(base, new File(file.getParent(), name), type); }
        @Override public FileHandle parent() {
            File parent = file.getParentFile();
            // A top-level file's parent is the empty path, that is root/base itself.
            return new Rooted(base, parent == null ? new File("") : parent, type);
        }
    }
}
