/*
 * Drives the social feed activities from the running game. Each test launches AppHost, writes
 * profiles and posts into the in-process Firebase database, opens MainActivity by tapping the home
 * screen, then clicks views and checks lists, counters and database paths. post() and profile()
 * write data. signedUpAs() also gives ProfileManager the profile. read() waits two frames for a
 * single-value event. row() scrolls to a position before taking its view holder. Static singletons
 * and the database outlive a test, so @Before clears them and @After closes the host. Feed order
 * is checked through item ids, which the tests expect to equal the post id's hashCode.
 */
package com.talrarel.coloringforadults.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.model.Post;
import com.talrarel.coloringforadults.host.AppHost;
import com.talrarel.coloringforadults.host.GlRunner;
import com.talrarel.coloringforadults.screens.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.adapters.MainFeedAdapter;
import app.adapters.ProfileListAdapter;
import app.core.ColoringApp;
import app.data.DatabaseHelper;
import app.data.PostService;
import app.data.ProfileManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.talrarel.coloringforadults.android.model.Profile;
import com.talrarel.coloringforadults.android.utils.PostFilter;

import java.lang.reflect.Field;
import java.util.Map;

/** Issue 9: the social feed and its activities, driven from the launcher like the start command. */
@RunWith(GlRunner.class) // the default sandbox, as AndroidLauncherTest: a second GL sandbox would load LWJGL twice
public class SocialFeedTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own host; launching is left
     * to the test.
     */
    private final AppHost host = new AppHost();

    @Before
    public void freshSocialState() throws Exception {
        // the singletons and the in-memory database outlive a test in Robolectric's sandbox
        for (Class<?> c : new Class<?>[]{DatabaseHelper.class, PostService.class, ProfileManager.class, MainFeedAdapter.class, ProfileListAdapter.class})
            setStatic(c, "instance", null);
        // A tab chosen in an earlier test would otherwise stay selected; clearing currentFilter
        // and setting NEWEST makes each feed open newest first.
        setStatic(MainActivity.class, "currentFilter", null);
        PostFilter.setFilter(PostFilter.FILTER.NEWEST);
        // Writing null at the root deletes the whole database tree, so no post, like or follow
        // carries over.
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    @After
    public void closeHost() {
        // Runs even when the test fails, so a live launcher never reaches the next test.
        host.close();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on c itself, and set(null, ...) works only
        // on a static field.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The user id as the app resolves it at its start (Firebase account, type 1); stored here as a later test's start may not see it. */
    private static String me() {
        // Account type 1 is written before the services are asked, and commit() writes
        // synchronously, so the lookup sees it; it is rewritten on each call.
        RuntimeEnvironment.getApplication().getSharedPreferences("AdultPreferences", 0).edit().putInt("FirebaseAuthentication", 1).commit();
        return ColoringApp.getServices().getCurrentUser().getUserId();
    }

    /** The current user gets a profile, in the database and as ProfileManager knows it. */
    private void signedUpAs(String name) {
        Profile profile = new Profile(me());
        profile.setUsername(name);
        // Written at profiles/<id> as the map toMap() builds, the same shape the app reads.
        DatabaseHelper.getInstance(host.activity()).getRootReference().child("profiles/" + me()).setValue(profile.toMap());
        // With the profile set here, tabs that need a profile open directly instead of the login
        // screen, as topBarSwipeAndTabsThatNeedAProfile shows.
        ProfileManager.getInstance(host.activity()).setProfile(profile);
    }

    private void profile(String id, String name) {
        Profile profile = new Profile(id);
        profile.setUsername(name);
        DatabaseHelper.getInstance(host.activity()).getRootReference().child("profiles/" + id).setValue(profile.toMap());
    }

    /** A value in the database, read like the app reads it (events on the main looper). */
    private Object read(String path) {
        // A one-element array lets the listener store its result; "unread" tells a missing event
        // apart from a null value.
        Object[] got = {"unread"};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { got[0] = snapshot.getValue(); }
            // A cancelled read fails the test instead of leaving "unread".
            public void onCancelled(DatabaseError error) { throw new AssertionError(error.getMessage()); }
        });
        // The event is delivered on the main looper, so two frames must pass before the result is
        // set.
        host.frames(2);
        return got[0];
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for an unbound position, so the list is
        // scrolled there and given frames to bind first.
        feed().scrollToPosition(position);
        host.frames(3);
        return feed().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The feed pulled down to reload, and its first row. */
    private View reloaded() {
        // A downward drag from y 250 to 700 pulls the list to refresh.
        host.drag(240, 250, 240, 700);
        // Waiting for the spinner to stop makes row(0) read the reloaded data, not the old row.
        host.waitFor("the spinner to stop", () -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) host.activity().findViewById(R.id.swipeContainer)).isRefreshing());
        return row(0);
    }

    private MainActivity openFeed() {
        host.launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        return tapGetInspired();
    }

    /** Signed in as "Me", the feed opened on the posts p1 and p2. */
    private MainActivity feedOfTwoPostsSignedInAsMe() {
        host.launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        signedUpAs("Me");
        post("p1", 1000);
        post("p2", 2000);
        return tapGetInspired();
    }

    /**
     * Five frames let home finish before the tap; ten frames after MainActivity appears let the
     * first page load.
     */
    private MainActivity tapGetInspired() {
        host.frames(5);
        host.tap(400, 40);
        host.waitFor("MainActivity", () -> host.activity() instanceof MainActivity);
        host.frames(10);
        return (MainActivity) host.activity();
    }

    /**
     * The author id is "author-" plus the post id, so post "p1" belongs to "author-p1". cd sets
     * the created date that orders the feed. Callers change fields on the result and call
     * createOrUpdatePost again to overwrite it.
     */
    private Post post(String id, long cd) {
        Post post = new Post();
        post.setId(id);
        post.setCategory("Animals");
        post.setName("cat");
        post.setImagePath("animals/cat_1");
        post.setAuthorId("author-" + id);
        post.setCreatedDate(cd);
        DatabaseHelper.getInstance(host.activity()).createOrUpdatePost(post);
        return post;
    }

    private RecyclerView feed() {
        return host.activity().findViewById(R.id.recycler_view);
    }

    @Test
    public void feedShowsNewestFirstTenAtATimeAndCountsNewPosts() {
        host.launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        // Created dates run from 1,000,000 to 1,000,024, so p24 is newest and p0 oldest.
        for (int i = 0; i < 25; i++)
            post("p" + i, 1_000_000L + i);
        MainActivity feed = tapGetInspired();
        RecyclerView list = feed();
        // The first page holds ten posts, p24 down to p15.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("p24".hashCode(), list.getAdapter().getItemId(0));
        // Showing the tenth row loads the next ten, so index 10 is p14.
        list.scrollToPosition(9);
        host.frames(10);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("p14".hashCode(), list.getAdapter().getItemId(10));

        // Dates ahead of now make these newer than every post; the feed counts them on the badge
        // before showing them.
        post("late1", System.currentTimeMillis() + 1000);
        post("late2", System.currentTimeMillis() + 2000);
        host.frames(5);
        TextView badge = feed.findViewById(R.id.newPostsCounterTextView);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(badge.getText().toString(), badge.getText().toString().contains("2"));
        // Clicking the badge brings them into the list, newest first, so late2 leads.
        badge.performClick();
        host.frames(10);
        assertEquals("late2".hashCode(), list.getAdapter().getItemId(0));
    }

    @Test
    public void aRowLikesUnlikesAndOpensItsAuthorAndDetails() {
        host.launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        signedUpAs("Me");
        profile("author-p1", "Ann");
        Post p = post("p1", 1000);
        // The like count 3 is written over the stored post before the feed opens.
        p.setLikesCount(3);
        DatabaseHelper.getInstance(host.activity()).createOrUpdatePost(p);
        tapGetInspired();
        View row = row(0);
        TextView likes = row.findViewById(R.id.likesCountTextView);
        assertEquals("3", likes.getText().toString());
        assertEquals("Ann", ((TextView) row.findViewById(R.id.authorNameTextView)).getText().toString());
        row.findViewById(R.id.likeButton).performClick();
        host.frames(2);
        assertEquals("4", likes.getText().toString());
        // The like is stored at post-likes/p1/<me>, read back as a map with one entry.
        assertEquals(1, ((Map<?, ?>) read("post-likes/p1/" + me())).size());
        // the server's like count (FollowFanOut stands in for it) raises the post's lc and its author's
        assertEquals(4L, read("posts/p1/lc"));
        // The author's count goes from nothing to 1 on the first like.
        assertEquals(1L, read("profiles/author-p1/lc"));
        // After a reload the row is rebound from the database, so 4 and the selected button come
        // from stored state.
        row = reloaded();
        likes = row.findViewById(R.id.likesCountTextView);
        assertEquals("4", likes.getText().toString());
        assertTrue(row.findViewById(R.id.likeButton).isSelected());
        row.findViewById(R.id.likeButton).performClick();
        host.frames(2);
        assertEquals("3", likes.getText().toString());
        // Unliking deletes the entry, and both counts go back down.
        assertNull(read("post-likes/p1/" + me()));
        assertEquals(3L, read("posts/p1/lc"));
        assertEquals(0L, read("profiles/author-p1/lc"));
        row = reloaded();
        assertEquals("3", ((TextView) row.findViewById(R.id.likesCountTextView)).getText().toString());

        row.findViewById(R.id.authorNameTextView).performClick();
        host.waitFor("ProfileActivity", () -> host.activity() instanceof ProfileActivity);
        assertEquals("author-p1", host.activity().getIntent().getStringExtra(ProfileActivity.USER_ID_EXTRA_KEY));
        host.back();
        host.waitFor("MainActivity", () -> host.activity() instanceof MainActivity);
        // The row is looked up again after returning, since the earlier view may have been
        // rebound.
        row(0).findViewById(R.id.commentButton).performClick();
        host.waitFor("PostDetailsActivity", () -> host.activity() instanceof PostDetailsActivity);
        assertEquals("p1", host.activity().getIntent().getStringExtra(PostDetailsActivity.POST_ID_EXTRA_KEY));
        assertNotNull("author avatar", ((android.widget.ImageView) host.activity().findViewById(R.id.authorImageView)).getDrawable());
    }

    @Test
    public void detailsAddACommentAndARemovedPostLeavesTheFeed() {
        host.launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        signedUpAs("Me");
        post("p1", 1000);
        post("p2", 2000);
        tapGetInspired();
        // Newest first, row 0 is p2, so the comment lands under post-comments/p2.
        row(0).findViewById(R.id.commentButton).performClick();
        host.waitFor("PostDetailsActivity", () -> host.activity() instanceof PostDetailsActivity);
        host.frames(5);
        android.widget.EditText input = host.activity().findViewById(R.id.commentEditText);
        input.setText("Lovely colours");
        host.activity().findViewById(R.id.sendCommentButton).performClick();
        host.frames(5);
        assertTrue(host.where(), host.activity() instanceof PostDetailsActivity);
        assertEquals("1", ((TextView) host.activity().findViewById(R.id.commentsCountTextView)).getText().toString());
        Map<?, ?> comments = (Map<?, ?>) read("post-comments/p2");
        assertNotNull(comments);
        assertTrue(comments.toString(), comments.toString().contains("Lovely colours"));
        assertEquals(1, ((RecyclerView) host.activity().findViewById(R.id.comments_recycler_view)).getAdapter().getItemCount());

        // Deleting the open post in the database closes its details and drops it from the feed,
        // leaving only p1.
        FirebaseDatabase.getInstance().getReference("posts/p2").removeValue();
        host.waitFor("MainActivity", () -> host.activity() instanceof MainActivity);
        host.frames(5);
        assertEquals(1, feed().getAdapter().getItemCount());
        assertEquals("p1".hashCode(), feed().getAdapter().getItemId(0));
    }

    @Test
    public void topBarSwipeAndTabsThatNeedAProfile() {
        MainActivity feed = openFeed();
        // With no profile yet, the liked tab and the profile tab both lead to LoginActivity.
        feed.findViewById(R.id.liked_btn).performClick();
        host.waitFor("LoginActivity", () -> host.activity() instanceof LoginActivity);
        host.back();
        host.waitFor("MainActivity", () -> host.activity() instanceof MainActivity);
        feed.findViewById(R.id.slideToCategory3).performClick();
        host.waitFor("LoginActivity", () -> host.activity() instanceof LoginActivity);
        host.back();
        host.waitFor("MainActivity", () -> host.activity() instanceof MainActivity);
        signedUpAs("Me");
        // After signing up, the profile tab opens the user's own profile.
        feed.findViewById(R.id.slideToCategory3).performClick();
        host.waitFor("ProfileActivity", () -> host.activity() instanceof ProfileActivity);
        assertEquals(me(), host.activity().getIntent().getStringExtra(ProfileActivity.USER_ID_EXTRA_KEY));
        host.back();
        host.waitFor("MainActivity", () -> host.activity() instanceof MainActivity);

        // These tabs switch back to the game's screens: the gallery, then home.
        feed.findViewById(R.id.slideToCategory2).performClick();
        host.waitFor("GalleryScreen", () -> host.screen() instanceof com.talrarel.coloringforadults.screens.GalleryScreen);
        tapGetInspired().findViewById(R.id.slideToCategory0).performClick();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        tapGetInspired();
        // A right-to-left drag across the feed also returns home.
        host.drag(400, 500, 200, 510);
        host.waitFor("MainScreen after a swipe", () -> host.screen() instanceof MainScreen);
    }

    @Test
    public void profileShowsThePostsAndFollowsAndTheFollowTabShowsFollowedPosts() {
        host.launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        signedUpAs("Me");
        profile("author-p1", "Ann");
        post("p1", 1000);
        Post second = post("p2", 2000);
        // p1 already belongs to author-p1, so reassigning p2 gives Ann two posts. The rows read
        // p3, p2, p1, and row 1 is Ann's p2.
        second.setAuthorId("author-p1");
        DatabaseHelper.getInstance(host.activity()).createOrUpdatePost(second);
        post("p3", 3000);
        tapGetInspired();
        row(1).findViewById(R.id.authorNameTextView).performClick();
        host.waitFor("ProfileActivity", () -> host.activity() instanceof ProfileActivity);
        host.frames(5);
        ProfileActivity profile = (ProfileActivity) host.activity();
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.profileNameTextView)).getText().toString());
        assertEquals("2 posts", ((TextView) profile.findViewById(R.id.postsCountTextView)).getText().toString());
        TextView follow = profile.findViewById(R.id.followButton);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        host.frames(2);
        // the follower's pr lists whom they follow; the server's fan-out (FollowFanOut) lists those posts in their po
        assertNotNull(read("profile-follow/" + me() + "/pr/author-p1"));
        // The fan-out value is the post's created date, 2000 for p2.
        assertEquals(2000L, read("profile-follow/" + me() + "/po/p2"));
        follow.performClick();
        host.frames(2);
        // Unfollowing clears both the pr entry and the whole po list.
        assertNull(read("profile-follow/" + me() + "/pr/author-p1"));
        assertNull(read("profile-follow/" + me() + "/po"));
        // Following again before p4 exists, so p4 reaching po with 4000 shows new posts by a
        // followed author are added.
        follow.performClick();
        host.frames(2);
        Post third = post("p4", 4000);
        third.setAuthorId("author-p1");
        DatabaseHelper.getInstance(host.activity()).createOrUpdatePost(third);
        assertEquals(4000L, read("profile-follow/" + me() + "/po/p4"));
        host.back();
        host.waitFor("MainActivity", () -> host.activity() instanceof MainActivity);

        MainActivity feed = (MainActivity) host.activity();
        // Leaving the feed and opening it again rebuilds it with the follow in place.
        host.back();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        feed = tapGetInspired();
        View tab = feed.findViewById(R.id.follow_btn);
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        host.frames(10);
        assertEquals(3, feed().getAdapter().getItemCount()); // Ann's p1 and p2, and p4 posted after the follow
        assertEquals("p4".hashCode(), feed().getAdapter().getItemId(0));
        assertEquals("p1".hashCode(), feed().getAdapter().getItemId(2));
        RecyclerView strip = feed.findViewById(R.id.profile_recyclerview);
        // The strip shows one profile, Ann, the only one followed.
        assertEquals(1, strip.getAdapter().getItemCount());
    }

    @Test
    public void theLikedTabShowsThePostsLikedUntilUnlikedOrRemoved() {
        MainActivity feed = feedOfTwoPostsSignedInAsMe();
        // Row 1 is p1 and row 0 is p2; both get liked.
        row(1).findViewById(R.id.likeButton).performClick();
        row(0).findViewById(R.id.likeButton).performClick();
        host.frames(2);
        // the server's index (FollowFanOut stands in for it) lists the liked posts by their cd
        assertEquals(1000L, read("profile-likes/" + me() + "/p1"));
        // Deleting p2 removes it from the liked index too.
        FirebaseDatabase.getInstance().getReference("posts/p2").removeValue();
        assertNull(read("profile-likes/" + me() + "/p2"));
        feed.findViewById(R.id.liked_btn).performClick();
        host.frames(10);
        assertEquals(1, feed().getAdapter().getItemCount());
        assertEquals("p1".hashCode(), feed().getAdapter().getItemId(0));
        row(0).findViewById(R.id.likeButton).performClick();
        host.frames(2);
        // Unliking the last liked post leaves profile-likes/<me> empty, so the read gives null.
        assertNull(read("profile-likes/" + me()));
        host.drag(240, 250, 240, 700);
        host.waitFor("the spinner to stop", () -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) feed.findViewById(R.id.swipeContainer)).isRefreshing());
        // After the reload the liked tab has nothing left to show.
        assertEquals(0, feed().getAdapter().getItemCount());
    }

    @Test
    public void postingWithoutAProfileSignsInThenPostsAndTheFeedShowsIt() throws Exception {
        host.launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        // Called for its side effect: the account type is set before the upload asks for a user.
        me();
        // the picture shared: its left half red, its right half blue; 300 px square as the row's image view is 300 px
        // high here, so Glide's fit draws it unscaled (Robolectric's legacy canvas draws no bitmap through a matrix)
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.RED);
        // Paints columns 150 to 299 over all 300 rows; the stride of 150 matches the row width,
        // and blue(150 * 300) supplies 45,000 pixels.
        picture.setPixels(blue(150 * 300), 0, 150, 150, 0, 150, 300);
        // write(false) replaces any earlier file at that local path.
        try (java.io.OutputStream out = com.badlogic.gdx.Gdx.files.local("shared.png").write(false)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ((com.talrarel.coloringforadults.android.AndroidLauncher) host.activity()).uploadPicture(new app.rest.RestPicture("shared.png", "Birds", "birds1"));
        host.waitFor("LoginActivity", () -> host.activity() instanceof LoginActivity);
        ((android.widget.EditText) host.activity().findViewById(R.id.usernameEditText)).setText("Newbie");
        host.activity().findViewById(R.id.createProfileButton).performClick();
        host.waitFor("CreatePostActivity", () -> host.activity() instanceof CreatePostActivity);
        // The chosen username is stored under "un".
        assertEquals("Newbie", ((Map<?, ?>) read("profiles/" + me())).get("un"));
        host.activity().findViewById(R.id.createPostButton).performClick();
        host.waitFor("MainActivity", () -> host.activity() instanceof MainActivity);
        host.frames(10);
        assertEquals("Your picture was posted", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, feed().getAdapter().getItemCount());
        Map<?, ?> posts = (Map<?, ?>) read("posts");
        // The database holds only this post, so the first value is it.
        Map<?, ?> post = (Map<?, ?>) posts.values().iterator().next();
        assertEquals(me(), post.get("aid"));
        assertEquals("birds1", post.get("n"));
        // the row loads the uploaded picture from the post images' host, which serves the storage bucket
        android.widget.ImageView image = row(0).findViewById(R.id.postImageView);
        host.waitFor("the posted picture in its row", () -> image.getDrawable() != null);
        // Glide wraps a square picture (SquaringDrawable); its current drawable holds the bitmap
        android.graphics.Bitmap pixels = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) image.getDrawable().getCurrent()).getBitmap();
        // At x 75 and x 225 of 300, both at y 150, the left half must be red and the right blue,
        // so the picture shows unmirrored.
        assertEquals(android.graphics.Color.RED, pixels.getPixel(pixels.getWidth() / 4, pixels.getHeight() / 2));
        assertEquals(android.graphics.Color.BLUE, pixels.getPixel(pixels.getWidth() * 3 / 4, pixels.getHeight() / 2));
    }

    /**
     * Returns n pixels, all blue, for setPixels.
     */
    private static int[] blue(int n) {
        int[] colors = new int[n];
        java.util.Arrays.fill(colors, android.graphics.Color.BLUE);
        return colors;
    }

    @Test
    public void recolourOpensThePostsPictureOnTheColoringScreen() {
        host.launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        // p2 is newer, so rows read p2 (Birds) then p1 (unknown category).
        Post unknown = post("p1", 1000);
        unknown.setCategory("NoSuchCategory");
        DatabaseHelper.getInstance(host.activity()).createOrUpdatePost(unknown);
        Post birds = post("p2", 2000);
        birds.setCategory("Birds");
        birds.setName("birds2");
        DatabaseHelper.getInstance(host.activity()).createOrUpdatePost(birds);
        tapGetInspired();
        // p1's category does not exist, so recolouring shows a toast and returns to the feed.
        row(1).findViewById(R.id.commentButton).performClick();
        host.waitFor("PostDetailsActivity", () -> host.activity() instanceof PostDetailsActivity);
        host.frames(5);
        host.activity().findViewById(R.id.editPostButton).performClick();
        host.waitFor("a toast", () -> "Cannot find category".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        host.waitFor("MainActivity", () -> host.activity() instanceof MainActivity);
        // p2's category is known, so recolouring opens the coloring screen.
        row(0).findViewById(R.id.commentButton).performClick();
        host.waitFor("PostDetailsActivity", () -> host.activity() instanceof PostDetailsActivity);
        host.frames(5);
        host.activity().findViewById(R.id.editPostButton).performClick();
        host.waitFor("ColoringScreen", () -> host.screen() instanceof app.screens.ColoringScreen);
    }

    @Test
    public void aTabChosenWhileTheSelectedPostIsFetchedAgainOrOfflineStillLoads() {
        MainActivity feed = feedOfTwoPostsSignedInAsMe();
        row(1).findViewById(R.id.commentButton).performClick();
        host.waitFor("PostDetailsActivity", () -> host.activity() instanceof PostDetailsActivity);
        host.frames(5);
        host.activity().findViewById(R.id.likeButton).performClick();
        host.activity().finish(); // as a device's back ends (host.back() skips finish() after a shared-element open)
        // This frame lets the refetch start, so the Best click below races with the reply.
        host.frame(); // the feed fetches the liked post again for its row; Best empties the feed before the reply
        feed.findViewById(R.id.best_btn).performClick();
        host.frames(10);
        assertEquals(2, feed().getAdapter().getItemCount());
        // Best puts the liked p1 before the newer p2.
        assertEquals("p1".hashCode(), feed().getAdapter().getItemId(0));
        assertEquals("p2".hashCode(), feed().getAdapter().getItemId(1));

        android.net.ConnectivityManager network = (android.net.ConnectivityManager) feed.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the New tab is chosen offline; the network is restored before the
        // pull reloads it.
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
        feed.findViewById(R.id.new_btn).performClick();
        host.frames(5);
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(online);
        reloaded();
        // After the reload the New tab lists newest first, with p2 on top.
        assertEquals("p2".hashCode(), feed().getAdapter().getItemId(0));
    }

    @Test
    public void theFollowTabsStripListsEachFollowedProfileOnce() {
        host.launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        signedUpAs("Me");
        // Thirteen follows are written straight into pr, each valued 100 times its index.
        for (int i = 1; i <= 13; i++) {
            profile("u" + i, "User " + i);
            FirebaseDatabase.getInstance().getReference("profile-follow/" + me() + "/pr/u" + i).setValue(100L * i);
        }
        MainActivity feed = tapGetInspired();
        feed.findViewById(R.id.follow_btn).performClick();
        host.frames(10);
        RecyclerView strip = feed.findViewById(R.id.profile_recyclerview);
        strip.scrollToPosition(5); // its last row asks for the next six
        host.frames(10);
        strip.scrollToPosition(9);
        host.frames(5);
        strip.scrollToPosition(0); // the first rows, bound again in one pass, ask for the last one
        host.frames(10);
        // All 13 profiles appear once, with none added twice by the repeated page requests.
        assertEquals(13, strip.getAdapter().getItemCount());
    }

    @Test
    public void aPullDownOnTheListReloadsTheFeedAndStopsTheSpinner() {
        host.launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        post("p1", 1000);
        MainActivity feed = tapGetInspired();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = feed.findViewById(R.id.swipeContainer);
        assertEquals(1, feed().getAdapter().getItemCount());
        assertTrue(!swipe.isRefreshing());
        post("p2", 2000);
        host.drag(240, 250, 240, 700);
        // The spinner turns on at once when the drag ends.
        assertTrue(swipe.isRefreshing());
        host.waitFor("the spinner to stop", () -> !swipe.isRefreshing());
        // The reload picks up p2, written after the feed opened, and places it first.
        assertEquals(2, feed().getAdapter().getItemCount());
        assertEquals("p2".hashCode(), feed().getAdapter().getItemId(0));
    }
}
