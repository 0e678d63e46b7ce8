/*
 * Passes feed, single-post and user-post lookups through to the DatabaseHelper singleton and keeps
 * one live database query that counts posts newer than the last refresh. The count is stored in
 * newPostsCount and pushed to every registered listener. The query starts when a listener is first
 * added, and each refresh replaces it with one starting at the new time.
 */
package app.data;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import app.ads2.AppDataInit;
import callbacks.BooleanCallback;
import callbacks.ListCallback;
import callbacks.PostActionCallback;
import callbacks.PostListCallback;

/**
 * The feed's posts, over DatabaseHelper, plus the count of posts created since the feed was last
 * refreshed (the new-posts badge).
 */
public class PostService {

    public interface NewPostsListener {
        void onNewPostsCountChanged(int newCount);
    }

    private static PostService instance;

    private final Context context;
    private final List<NewPostsListener> listeners = new ArrayList<>();
    private int newPostsCount = 0;
    private Query newPostsQuery;
    private ValueEventListener newPostsListener;

    private PostService(Context context) {
        // Keeps only the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Created on the first call; the context passed on later calls is not used.
     */
    public static PostService getInstance(Context context) {
        if (instance == null)
            instance = new PostService(context);
        return instance;
    }

    private DatabaseHelper helper() {
        return DatabaseHelper.getInstance(context);
    }

    public void addNewPostsListener(NewPostsListener listener) {
        // A listener registered twice is still notified only once per change.
        if (!listeners.contains(listener))
            listeners.add(listener);
        // Only the first registration starts the watch; later listeners share the running query.
        if (newPostsQuery == null)
            watchNewPosts();
    }

    public void removeNewPostsListener(NewPostsListener listener) {
        listeners.remove(listener);
    }

    public int getNewPostsCount() {
        return newPostsCount;
    }

    public void checkPostExists(String postId, BooleanCallback callback) {
        helper().isPostExistSingleValue(postId, callback);
    }

    /** A page of the feed under the current PostFilter, ending at the cursor (0 = first page). */
    public void loadFeed(PostListCallback callback, long cursor) {
        helper().loadFilteredPosts(callback, cursor);
    }

    public void fetchPost(String postId, PostActionCallback callback) {
        helper().getSinglePost(postId, callback);
    }

    public void loadUserPosts(ListCallback callback, String userId) {
        helper().getPostListByUser(callback, userId);
    }

    /**
     * The feed is shown anew: the post queue restarts and posts count as new only from now on.
     */
    public void refresh() {
        helper().resetPostQueue();
        // Restarting the watch moves its start time to now, so posts already present stop counting
        // and the badge falls back to 0.
        watchNewPosts();
    }

    private void setNewPostsCount(int count) {
        newPostsCount = count;
        // Loops over a copy, so a listener may add or remove listeners from inside its callback
        // without breaking the iteration.
        for (NewPostsListener listener : new ArrayList<>(listeners))
            listener.onNewPostsCountChanged(count);
    }

    /** Counts the posts whose creation date is after now, live. */
    private void watchNewPosts() {
        // The old query's listener is detached first, so only one query ever updates the count.
        if (newPostsQuery != null && newPostsListener != null)
            newPostsQuery.removeEventListener(newPostsListener);
        // Reset before the client check, so listeners see 0 even when no query can be made.
        setNewPostsCount(0);
        if (AppDataInit.getClient() == null)
            return;
        // startAt on the cd child matches posts whose cd is at least the current time in
        // milliseconds.
        newPostsQuery = helper().getRootReference().child("posts").orderByChild("cd")
                .startAt(System.currentTimeMillis());
        newPostsListener = newPostsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each change delivers the whole matching set, so the child count is the total of
                // new posts, not an increment.
                setNewPostsCount((int) dataSnapshot.getChildrenCount());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation the count keeps its last value.
                android.util.Log.e("PostService", "new posts count: " + databaseError.getMessage());
            }
        });
    }
}
