// Stand-in for the device around the app (host runs only): launches AndroidLauncher in Robolectric, drives libGDX
// frames by hand (the GLSurfaceView of Robolectric has no GL thread), sends touches and keys, follows the
// activities the app starts, and tells what is on the screen: the libGDX screen's visible actors, or the current
// activity's view tree, and screenshots as PNG. Used by HostDriver (the README start command) and by tests.
package com.talrarel.coloringforadults.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.talrarel.coloringforadults.android.AndroidLauncher;
import com.talrarel.coloringforadults.server.StubServer;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppHost {
    public final int width = Integer.getInteger("host.width", 480), height = Integer.getInteger("host.height", 800);
    private final GL10 gl = HostGL10.create();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private long lastFrame;

    /** Starts the server stand-in, then the launcher activity and its GL surface. */
    public AppHost launch() {
        if (Boolean.getBoolean("host.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServer.start(System.getProperty("stubserver.files", "stubs/server/files"));
        activities.push(Robolectric.buildActivity(AndroidLauncher.class).setup());
        graphics().onSurfaceCreated(gl, null);
        graphics().onSurfaceChanged(gl, width, height);
        return this;
    }

    public Activity activity() { return activities.peek().get(); }

    private AndroidGraphics graphics() {
        return activity() instanceof AndroidApplication ? (AndroidGraphics) ((AndroidApplication) activity()).getGraphics() : null;
    }

    /** One frame at about 60 per second: the GL frame if a libGDX activity is on top, the main looper, started activities. */
    public void frame() {
        // Frames are paced by wall clock to at least 16 ms apart, and each one moves the main
        // looper exactly 16 ms, not by a display's vsync.
        long sleep = 16 - (System.currentTimeMillis() - lastFrame);
        if (sleep > 0) try { Thread.sleep(sleep); } catch (InterruptedException ignored) { }
        lastFrame = System.currentTimeMillis();
        if (graphics() != null) graphics().onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        if (graphics() == null) drawViews();
        follow();
    }

    public void frames(int n) { for (int i = 0; i < n; i++) frame(); }

    /** Runs frames until the condition holds; fails after the timeout (-Dhost.timeout seconds, default 60). */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("host.timeout", 60);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; on screen: " + where());
            frame();
        }
    }

    private int toasts;

    private void follow() {
        for (; toasts < org.robolectric.shadows.ShadowToast.shownToastCount(); toasts++) System.out.println("toast \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + '"');
        toFront();
        Intent next = shadowOf(activity()).getNextStartedActivity();
        if (next == null) {
            if (activity().isFinishing() && activities.size() > 1) {
                Activity done = activities.pop().pause().stop().destroy().get();
                try { shadowOf(activity()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent()); } catch (RuntimeException notForResult) { }
                activities.peek().resume();
            }
            return;
        }
        started.add(next);
        try {
            if (next.getComponent() == null) { System.out.println("started " + next); return; }
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // An activity of the top one's class always gets onNewIntent instead of a new
            // instance, whatever the flags, unlike a device's standard launch mode.
            if (c.isInstance(activity())) { activities.peek().newIntent(next); return; }
            activities.peek().pause();
            activities.push(Robolectric.buildActivity(c, next).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("started " + next);
        }
    }

    public Screen screen() {
        return graphics() == null || Gdx.app == null ? null : ((app.core.ColoringApp) Gdx.app.getApplicationListener()).getScreen();
    }

    /** The current libGDX screen's class name, or the activity's. */
    public String where() {
        Screen s = screen();
        return s != null ? s.getClass().getSimpleName() : activity().getClass().getSimpleName();
    }

    /** Touch at screen pixels (x right, y down). */
    public void tap(float x, float y) { touch(MotionEvent.ACTION_DOWN, x, y); frame(); touch(MotionEvent.ACTION_UP, x, y); frame(); }

    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1); frame();
        for (int i = 1; i <= 10; i++) { touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10); frame(); }
        touch(MotionEvent.ACTION_UP, x2, y2); frame();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // downTime equals eventTime for every event, so a drag's MOVE and UP do not carry the
        // DOWN's time as a device's would.
        dispatch(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A touch goes to the libGDX view while the game shows, else to the activity. */
    private void dispatch(MotionEvent e) {
        if (graphics() != null) graphics().getView().dispatchTouchEvent(e); else activity().dispatchTouchEvent(e);
        e.recycle();
    }

    /** A key by its Android name without KEYCODE_ (BACK, MENU, A ...), down and up. */
    public void key(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent e = new KeyEvent(action, code);
            if (graphics() != null) graphics().getView().dispatchKeyEvent(e); else activity().dispatchKeyEvent(e);
            frame();
        }
    }

    /** Back: the libGDX view gets the BACK key; an Android activity is asked to go back. */
    public void back() {
        // For an Android activity, onBackPressed is called directly, so dispatchKeyEvent and
        // onKeyDown never see BACK as they would on a device.
        if (graphics() != null) key("BACK"); else { activity().onBackPressed(); frame(); }
    }

    public String dump() {
        StringBuilder sb = new StringBuilder();
        Screen s = screen();
        if (s != null) {
            sb.append("screen ").append(s.getClass().getSimpleName()).append(" (").append(width).append('x').append(height).append(")\n");
            List<Stage> stages = new ArrayList<>();
            stagesOf(s, stages);
            stagesOf(Gdx.app.getApplicationListener(), stages);
            for (Stage st : stages) for (Actor a : st.getActors()) actor(sb, a, "  ");
        } else {
            sb.append("activity ").append(activity().getClass().getName()).append('\n');
            view(sb, activity().getWindow().getDecorView(), "  ");
        }
        return sb.toString();
    }

    private static void stagesOf(Object o, List<Stage> out) {
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (Stage.class.isAssignableFrom(f.getType()) && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) try {
                    f.setAccessible(true);
                    Object st = f.get(o);
                    if (st != null && !out.contains(st)) out.add((Stage) st);
                } catch (IllegalAccessException ignored) { }
    }

    private void actor(StringBuilder sb, Actor a, String indent) {
        if (!a.isVisible()) return;
        Vector2 lo = a.localToStageCoordinates(new Vector2(0, a.getHeight()));
        a.getStage().stageToScreenCoordinates(lo);
        Vector2 hi = a.localToStageCoordinates(new Vector2(a.getWidth(), 0));
        a.getStage().stageToScreenCoordinates(hi);
        sb.append(indent).append(a.getClass().getSimpleName().isEmpty() ? a.getClass().getName() : a.getClass().getSimpleName());
        if (a.getName() != null) sb.append(" #").append(a.getName());
        try { // Label, TextField and the app's own text actors all have getText()
            Object text = a.getClass().getMethod("getText").invoke(a);
            if (text instanceof CharSequence) sb.append(" \"").append(text).append('"');
        } catch (ReflectiveOperationException ignored) { }
        if (a instanceof Image && ((Image) a).getDrawable() instanceof BaseDrawable && ((BaseDrawable) ((Image) a).getDrawable()).getName() != null)
            sb.append(" (").append(((BaseDrawable) ((Image) a).getDrawable()).getName()).append(')');
        sb.append(String.format(" [%.0f,%.0f %.0fx%.0f]%n", lo.x, lo.y, hi.x - lo.x, hi.y - lo.y));
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) actor(sb, c, indent + "  ");
    }

    private static void view(StringBuilder sb, View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (RuntimeException ignored) { }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append(String.format(" [%d,%d %dx%d]%n", at[0], at[1], v.getWidth(), v.getHeight()));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) view(sb, ((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    /** Writes the screen as PNG: the GL frame buffer of the libGDX view, or the activity's decor view drawn into a Bitmap. */
    public void screenshot(String path) throws Exception {
        File file = new File(path).getAbsoluteFile();
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        if (graphics() != null) {
            byte[] px = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true);
            for (int i = 3; i < px.length; i += 4) px[i] = (byte) 255;
            Pixmap pm = new Pixmap(width, height, Pixmap.Format.RGBA8888);
            BufferUtils.copy(px, 0, pm.getPixels(), px.length);
            PixmapIO.writePNG(Gdx.files.absolute(file.getPath()), pm);
            pm.dispose();
        } else {
            View decor = activity().getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream(file)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        }
    }

    /** The first visible actor named {@code name} on the libGDX screen's stages, or null. */
    public Actor find(String name) {
        List<Stage> stages = new ArrayList<>();
        stagesOf(screen(), stages);
        stagesOf(Gdx.app.getApplicationListener(), stages);
        Deque<Actor> todo = new ArrayDeque<>();
        for (Stage st : stages) for (Actor a : st.getActors()) todo.add(a);
        while (!todo.isEmpty()) {
            Actor a = todo.poll();
            if (!a.isVisible()) continue;
            if (name.equals(a.getName())) return a;
            if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) todo.add(c);
        }
        return null;
    }

    /** Taps the middle of the actor named {@code name} (scrolled into view first if it sits in a ScrollPane). */
    public void tapNamed(String name) {
        Actor a = find(name);
        if (a == null) throw new AssertionError("no actor #" + name + " on screen: " + where());
        for (Actor p = a.getParent(); p != null; p = p.getParent())
            if (p instanceof com.badlogic.gdx.scenes.scene2d.ui.ScrollPane) {
                Vector2 at = a.localToActorCoordinates(((com.badlogic.gdx.scenes.scene2d.ui.ScrollPane) p).getActor(), new Vector2());
                ((com.badlogic.gdx.scenes.scene2d.ui.ScrollPane) p).scrollTo(at.x, at.y, a.getWidth(), a.getHeight(), true, true);
                ((com.badlogic.gdx.scenes.scene2d.ui.ScrollPane) p).updateVisualScroll();
                frames(2);
            }
        Vector2 mid = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        a.getStage().stageToScreenCoordinates(mid);
        tap(mid.x, mid.y);
    }

    /** Like launch(), with the launcher started by {@code intent} (a deep link's view intent, say). */
    public AppHost launch(Intent intent) {
        StubServer.start(System.getProperty("stubserver.files", "stubs/server/files"));
        activities.push(Robolectric.buildActivity(AndroidLauncher.class, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), AndroidLauncher.class)).setup());
        graphics().onSurfaceCreated(gl, null);
        graphics().onSurfaceChanged(gl, width, height);
        return this;
    }

    /** Ends the activities this host started, top first (tests that launch again in one sandbox). */
    public void close() {
        while (!activities.isEmpty()) try { activities.pop().pause().stop().destroy(); } catch (RuntimeException ignored) { }
    }

    /** singleTask: the launcher starting itself from below (openPostEditor) comes to the front; the activities above it end. */
    private void toFront() {
        Activity bottom = activities.peekLast().get();
        Intent next = bottom == activity() ? null : shadowOf(bottom).peekNextStartedActivity();
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(bottom.getClass().getName())) return;
        shadowOf(bottom).getNextStartedActivity();
        while (activities.size() > 1) try { activities.pop().pause().stop().destroy(); } catch (RuntimeException ignored) { }
        activities.peek().newIntent(next).resume();
    }

    private final List<Intent> started = new ArrayList<>();

    /** Every intent the app started so far, in order (activities of the app and outside ones). */
    public List<Intent> started() { return started; }

    /**
     * The display draws an Android activity's views each frame, at the frame's time, so view animations run and end
     * (View.onAnimationEnd) as on a device; Robolectric's own animation runner ends them without that call, and a
     * SwipeRefreshLayout pull never reaches its OnRefreshListener.
     */
    private void drawViews() {
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        View decor = activity().getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) return;
        try {
            Field info = View.class.getDeclaredField("mAttachInfo");
            info.setAccessible(true);
            Object attach = info.get(decor);
            if (attach == null) return;
            Field time = attach.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(attach, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (frameBitmap == null) frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(frameBitmap));
    }

    private Bitmap frameBitmap;

    /** Two fingers on the line y through x, from d1 to d2 apart in 10 steps (a spread, d2 > d1, zooms in), then lifted. */
    public void pinch(float x, float y, float d1, float d2) {
        long t = SystemClock.uptimeMillis();
        fingers(t, MotionEvent.ACTION_DOWN, 1, x, y, d1);
        fingers(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, x, y, d1);
        for (int i = 1; i <= 10; i++) fingers(t, MotionEvent.ACTION_MOVE, 2, x, y, d1 + (d2 - d1) * i / 10);
        fingers(t, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, x, y, d2);
        fingers(t, MotionEvent.ACTION_UP, 1, x, y, d2);
    }

    private void fingers(long down, int action, int n, float x, float y, float d) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -d : d) / 2;
            coords[i].y = y;
            coords[i].pressure = coords[i].size = 1;
        }
        dispatch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        frame();
    }
}
