/*
 * Drives the community screens through AppHost against the app's REST server: likes, favourites
 * paging, the shared list with delete, a retried download, the profile name change, and a
 * picture's report and paint menu. Screens are opened with ColoringApp.switchScreen and then
 * awaited by identity. Actors are found by walking the current scene2d stage. Taps go either to
 * coordinates parsed from host.dump() or to an actor's centre after every enclosing ScrollPane has
 * scrolled it into view. The static helpers are package-visible, and the other screen test in this
 * package imports launch, find, tapActor and tapText.
 */
package com.talrarel.coloringforadults.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.talrarel.coloringforadults.Rest.RestResult;
import com.talrarel.coloringforadults.host.AppHost;
import com.talrarel.coloringforadults.host.GlRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import app.colorpicker.TextInputBox;
import app.core.ColoringApp;
import app.core2.Texts;
import app.picture.DeletePictureToolbar;
import app.picture.PictureToolbar;
import app.rest.RestPicture;
import app.rest.RestResponseListener;
import app.screens.ColoringScreen;

/**
 * Issue 7, the community screens against the REST server stand-in: favourites, shared, profile, a
 * community picture's menu and the like toggle. The stand-in keeps its state for the whole JVM,
 * so every test works on its own session user (a fresh app has none; the server hands one out).
 */
@RunWith(GlRunner.class)
public class CommunityScreensTest {

    /**
     * The five frames after MainScreen appears let its layout settle before a test reads the dump
     * or taps.
     */
    static AppHost launch() {
        AppHost host = new AppHost().launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        host.frames(5);
        return host;
    }

    /** Taps the centre of the last visible actor showing this text (dialogs come last). */
    static void tapText(AppHost host, String text) {
        // The pattern matches the dump's form "text" [x,y wxh]. For "Delete" [40,100 200x60] the
        // tap goes to the centre (40 + 100, 100 + 30) = (140, 130). The loop keeps the last match,
        // so a dialog drawn later wins over the same text behind it.
        Matcher m = Pattern.compile(Pattern.quote("\"" + text + "\"") + " \\[(-?\\d+),(-?\\d+) (\\d+)x(\\d+)]").matcher(host.dump());
        float[] at = null;
        while (m.find()) at = new float[] {Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2f, Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2f};
        // A missing text fails with the whole dump in the message, so the screen's contents show
        // in the failure.
        if (at == null) throw new AssertionError("\"" + text + "\" not on the screen:\n" + host.dump());
        host.tap(at[0], at[1]);
    }

    static void tapActor(AppHost host, Actor a) {
        // Every ScrollPane among the ancestors is scrolled, from the innermost outwards, so nested
        // panes all bring the actor into view.
        for (Actor p = a.getParent(); p != null; p = p.getParent()) // scrolled into view first, as a user would
            if (p instanceof com.badlogic.gdx.scenes.scene2d.ui.ScrollPane) {
                com.badlogic.gdx.scenes.scene2d.ui.ScrollPane pane = (com.badlogic.gdx.scenes.scene2d.ui.ScrollPane) p;
                // scrollTo takes coordinates in the pane's content actor, so the origin of a is
                // converted to that actor and not to the pane.
                Vector2 at = a.localToAscendantCoordinates(pane.getActor(), new Vector2());
                // A fling with zero time stops any scrolling still under way, which would
                // otherwise carry the pane past the target after scrollTo.
                pane.fling(0, 0, 0);
                pane.scrollTo(at.x, at.y, a.getWidth(), a.getHeight(), true, true);
                // This snaps the visual scroll to the target at once, so the tap does not land on
                // a position still being animated.
                pane.updateVisualScroll();
                host.frames(3);
            }
        Vector2 c = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        // stageToScreenCoordinates converts the stage point in place, including the flip of y,
        // into the coordinates host.tap expects.
        a.getStage().stageToScreenCoordinates(c);
        host.tap(c.x, c.y);
    }

    static <T> List<T> find(Class<T> type) {
        List<T> out = new ArrayList<>();
        // The current screen must be a BaseScreen; any other screen fails this cast with a
        // ClassCastException.
        Stage stage = ((BaseScreen) ((ColoringApp) Gdx.app.getApplicationListener()).getScreen()).stage;
        collect(stage.getRoot(), type, out);
        return out;
    }

    static <T> void collect(Actor a, Class<T> type, List<T> out) {
        // The walk is depth-first in child order and includes the starting actor, so the list
        // follows drawing order, parents before children.
        if (type.isInstance(a)) out.add(type.cast(a));
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, type, out);
    }

    static void open(AppHost host, BaseScreen screen) {
        ColoringApp.switchScreen(screen);
        // The wait compares identity, so it ends only for this instance and not for another screen
        // of the same class.
        host.waitFor(screen.getClass().getSimpleName(), () -> host.screen() == screen);
    }

    static String waitForToast(AppHost host, int before) {
        // before must be the toast count taken before the action; the wait then ends on any later
        // toast, and the text of the latest one is returned.
        host.waitFor("a message", () -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sends one picture call through the app's own client and waits for the server's answer. */
    static RestResult call(AppHost host, java.util.function.BiConsumer<RestPicture, RestResponseListener> how, int id) {
        RestPicture picture = new RestPicture();
        picture.id = id;
        // Both callbacks fill the same slot, so the wait ends on a refusal as well as on success,
        // and the caller inspects the result.
        RestResult[] answer = new RestResult[1];
        how.accept(picture, new RestResponseListener(ColoringApp.getAssetCache()) {
            @Override public void onSuccess(RestResult result) { answer[0] = result; }
            @Override public void onFailure(RestResult result) { answer[0] = result; }
        });
        host.waitFor("the server's answer", () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void favouritesListTheLikedPicturesAndUnlikingRemovesTheRow() {
        AppHost host = launch();
        // Each toggle must answer "Like", meaning the picture was not liked before and now is,
        // giving eight favourites.
        for (int id : new int[] {1, 2, 4, 5, 6, 7, 8, 9})
            assertEquals("Like", call(host, ColoringApp.getAssetCache()::toggleLike, id).message);
        LikeScreen likes = new LikeScreen();
        open(host, likes);
        // the first page has six pictures; at the end of the list the rest are loaded
        host.waitFor("the first page", () -> find(PictureToolbar.class).size() >= 6);
        // waitFor runs the lambda again on each check, so the drag repeats until the second page
        // has brought the list to eight.
        host.waitFor("the next page", () -> {
            host.drag(240, 700, 240, 150);
            host.frames(90); // the fling settles at the end of the list
            return find(PictureToolbar.class).size() == 8;
        });
        String screen = host.dump();
        assertTrue(screen, screen.contains("\"100, Mandala\"") && screen.contains("\"101, Floral\""));

        // first keeps pointing to this toolbar after its row is removed, so its button and label
        // can still be checked.
        PictureToolbar first = find(PictureToolbar.class).get(0);
        assertTrue(first.likeButton.isChecked());
        // The count label must hold a plain integer, or parseInt throws.
        int count = Integer.parseInt(first.countLabel.getText().toString());
        tapActor(host, first.likeButton);
        host.waitFor("the row to go", () -> find(PictureToolbar.class).size() == 7);
        // the toggle follows the server's answer ("Unlike") and the count goes down by one
        assertFalse(first.likeButton.isChecked());
        assertEquals(String.valueOf(count - 1), first.countLabel.getText().toString());

        // the server remembers: a new favourites screen lists the seven others
        open(host, new LikeScreen());
        host.waitFor("the first page", () -> find(PictureToolbar.class).size() >= 6);
        host.waitFor("the next page", () -> {
            host.drag(240, 700, 240, 150);
            host.frames(90); // the fling settles at the end of the list
            return find(PictureToolbar.class).size() == 7;
        });
    }

    @Test
    public void sharedListsOwnPicturesAndDeleteRemovesThemOnTheServer() {
        AppHost host = launch();
        // picture 3 of the stand-in's seed belongs to user 1: the session of that returning user
        HashMap<String, Object> user = new HashMap<>();
        user.put("id", "1");
        // Setting the session user's id to "1" makes the shared list load that user's pictures,
        // including picture 3.
        ColoringApp.getAssetCache().setUser(user);
        open(host, new SharedScreen());
        host.waitFor("the own picture", () -> find(DeletePictureToolbar.class).size() == 1);

        int toasts = ShadowToast.shownToastCount();
        DeletePictureToolbar bar = find(DeletePictureToolbar.class).get(0);
        List<com.badlogic.gdx.scenes.scene2d.ui.ImageButton> buttons = new ArrayList<>();
        collect(bar, com.badlogic.gdx.scenes.scene2d.ui.ImageButton.class, buttons);
        // The last ImageButton collected in the toolbar is the one tapped for delete.
        tapActor(host, buttons.get(buttons.size() - 1));
        assertEquals("Picture was deleted", waitForToast(host, toasts));
        host.waitFor("the row to go", () -> find(DeletePictureToolbar.class).isEmpty());
        // gone on the server too: deleting it again is refused
        assertEquals(1, call(host, ColoringApp.getAssetCache()::deletePicture, 3).result);
    }

    @Test
    public void aPictureWhoseDownloadFailedLoadsOnceTheServerAnswers() {
        AppHost host = launch();
        RestPicture picture = new RestPicture("images/1", "Mandala", "mandala1");
        picture.id = 901;
        String server = app.rest.AssetCache.baseUrl;
        // The saved baseUrl is restored below. Port 1 on the loopback address is the target so the
        // first load fails.
        app.rest.AssetCache.baseUrl = "http://127.0.0.1:1/"; // nothing answers there
        picture.load(false);
        // The wait looks for a log line under the tag RestPicture.load that starts with the
        // picture's id 901, which marks the failed attempt.
        host.waitFor("the failed download", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("RestPicture.load").stream().anyMatch(l -> l.msg.startsWith("[#901] Load")));
        app.rest.AssetCache.baseUrl = server;
        // load is called again on each check until a texture appears, so the picture must load
        // after an earlier failure.
        host.waitFor("the picture", () -> { picture.load(false); return picture.getTexture() != null; }); // as its image asks each frame
        picture.dispose();
    }

    @Test
    public void profileSendsTheNameAndShowsTheServersAnswer() throws Exception {
        AppHost host = launch();
        // another user holds the name "Taken"
        HttpURLConnection c = (HttpURLConnection) new URL("http://inspire.studio.example/name").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) { out.write("user=someone&name=Taken".getBytes(StandardCharsets.UTF_8)); }
        assertEquals(200, c.getResponseCode());

        ProfileScreen profile = new ProfileScreen();
        open(host, profile);
        host.frames(5);
        String screen = host.dump();
        assertTrue(screen, screen.contains("\"" + Texts.get("USER_PROFILE_FAVORITES") + "\"")
                && screen.contains("\"" + Texts.get("USER_PROFILE_UNLOCKED") + "\""));

        TextInputBox box = find(TextInputBox.class).get(0);
        // Each pair holds a name to send and the toast expected for it: refused for "Taken",
        // accepted for "Anna".
        for (String[] name : new String[][] {{"Taken", "This name is already taken"}, {"Anna", Texts.get("USER_PROFILE_REST_RESULT_NAME_WAS_CHANGED")}}) {
            int toasts = ShadowToast.shownToastCount();
            tapActor(host, box.getTextField());
            box.getTextField().setText(name[0]);
            // Focus leaves the field here, and the toast is awaited only after that.
            profile.stage.unfocusAll();
            assertEquals(name[1], waitForToast(host, toasts));
        }
        // The accepted name must also be stored as the session user's name.
        assertEquals("Anna", ColoringApp.getAssetCache().getUserName());
    }

    @Test
    public void aCommunityPicturesMenuReportsAndPaints() {
        AppHost host = launch();
        // Liking picture 10 makes the favourites list non-empty, so a PictureToolbar with its menu
        // appears.
        assertEquals("Like", call(host, ColoringApp.getAssetCache()::toggleLike, 10).message);
        open(host, new LikeScreen());
        host.waitFor("the favourite", () -> !find(PictureToolbar.class).isEmpty());

        // The same report is sent twice: the first is thanked, the second refused, so the server
        // keeps each report.
        for (String answer : new String[] {"Thank you, the picture was reported", "You have already reported this picture"}) {
            tapActor(host, find(PictureToolbar.class).get(0).moreButton);
            // Ten frames let the menu dialog open before its text is looked up in the dump.
            host.frames(10);
            tapText(host, Texts.get("REST_SCREEN_CHOOSE_PICTURE_DIALOG_REPORT"));
            host.frames(10);
            int toasts = ShadowToast.shownToastCount();
            tapText(host, Texts.get("REST_SCREEN_REPORT_DIALOG_LEFT_BUTTON"));
            assertEquals(answer, waitForToast(host, toasts));
        }

        tapActor(host, find(PictureToolbar.class).get(0).moreButton);
        host.frames(10);
        tapText(host, Texts.get("REST_SCREEN_CHOOSE_PICTURE_DIALOG_PAINT_IT_YOURSELF"));
        // Choosing to paint it opens the coloring screen on the picture.
        host.waitFor("ColoringScreen", () -> host.screen() instanceof ColoringScreen);
    }
}
