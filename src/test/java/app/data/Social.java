/*
 * Prepares the social data layer for a Robolectric test. It stubs libGDX's application and the
 * game services with dynamic proxies, clears the cached singletons by reflection and empties the
 * database root. It then initialises the data layer and drains the main looper, so the
 * asynchronous start-up has finished before the helper is returned. The reset must come before
 * init, or init could pick up singletons left by an earlier test.
 */
package app.data;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;

import app.ads2.AppDataInit;
import app.bridge.PlatformApi;
import app.core.ColoringApp;
import app.services.GameServices;

/** Test set-up of the social side: an empty database, a signed-in user "user-1" and fresh singletons. */
public final class Social {

    public static final String USER = "user-1";

    private Social() {
    }

    public static DatabaseHelper start() throws Exception {
        // Gdx.app gets a proxy with no account, so each libGDX call on it answers null, false or
        // zero and no real application is needed.
        Gdx.app = proxy(Application.class, null);
        final PlatformApi account = new PlatformApi() {
            public String getUserId() { return USER; }
            public String getGoogleId() { return "g-1"; }
        };
        // The services proxy returns this account from any method whose return type is
        // PlatformApi, so the data layer sees user-1 as signed in.
        setStatic(ColoringApp.class, "services", proxy(GameServices.class, account));
        // Each cached instance is cleared so the init below does not start from objects built by
        // an earlier test.
        for (Class<?> c : new Class<?>[]{DatabaseHelper.class, PostService.class, ProfileManager.class})
            setStatic(c, "instance", null);
        setStatic(AppDataInit.class, "client", null);
        // setValue(null) on the root reference removes the whole tree, so every test starts from
        // an empty database.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        AppDataInit.init(RuntimeEnvironment.getApplication());
        idle();
        // The client handed back is the DatabaseHelper that init built.
        return AppDataInit.getClient();
    }

    public static void idle() {
        // Runs every task queued on the paused main looper, so callbacks posted by the data layer
        // complete before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers getCurrentUser with the account, anything else with null or zero. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, final PlatformApi account) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            if (m.getReturnType() == PlatformApi.class) return account;
            if (m.getReturnType() == boolean.class) return false;
            // Other non-void primitives get a boxed zero, because a null answer for a primitive
            // return type makes the proxy throw NullPointerException.
            if (m.getReturnType().isPrimitive() && m.getReturnType() != void.class) return 0;
            return null;
        });
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        // setAccessible allows the private field to be written, and the null target in set selects
        // the static field.
        f.setAccessible(true);
        f.set(null, value);
    }
}
