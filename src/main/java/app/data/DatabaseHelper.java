/*
 * Wraps the Firebase Realtime Database, Storage and Messaging calls for posts, likes, comments,
 * profiles, follows, blocks and notification tokens, behind a lazily created shared instance.
 * init() has to run before any database method, because the database field is only assigned there,
 * and storage is also set there. Reads either fire once or stay attached as listeners recorded in
 * activeListeners, which closeListener and closeAllListeners later detach. Post and follow feeds
 * page through index nodes: a page of id-to-value entries is queued, then each queued entry's full
 * record is fetched one by one, and the values give the cursor for the next page. Results return
 * asynchronously through callback interfaces, and several cancel paths only log.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import app.core.ColoringApp;

import com.badlogic.gdx.Gdx;
import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.model.Comment;
import com.talrarel.coloringforadults.android.model.Like;
import com.talrarel.coloringforadults.android.model.Post;
import com.talrarel.coloringforadults.android.model.PostListResult;
import com.talrarel.coloringforadults.android.model.ProfileListResult;
import com.talrarel.coloringforadults.android.model.Profile;
import com.talrarel.coloringforadults.android.utils.PostFilter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.UploadTask;

import app.ads2.AppDataInit;
import app.ads2.GameServices;

import util.ResultRunnable;
import util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import callbacks.BooleanCallback;
import callbacks.ListCallback;
import callbacks.PostActionCallback;
import callbacks.PostListCallback;
import callbacks.ProfileListCallback;
import callbacks.ProfileCallback;
import callbacks.ProfileUpdateCallback;
import callbacks.ResultCallback;

/**
 * Provide instance of FirebaseDatabase, FirebaseStorage, FirebaseAuth
 */

public class DatabaseHelper {

    /**
     * Tag passed to every logging call in this class.
     */
    public static final String TAG = "c";

    /**
     * Stays null until init() runs, so every query method here depends on init() having been
     * called first.
     */
    private FirebaseDatabase database;
    /**
     * Set by init(), and read by uploadImage.
     */
    FirebaseStorage storage;
    /**
     * Left null when FirebaseAuth.getInstance() throws IllegalStateException in the constructor.
     */
    FirebaseAuth auth;

    /**
     * Context from construction; it supplies string resources, the SharedPreferences used after a
     * like, and the GameServices built in updateRegistrationToken.
     */
    private Context context;

    /**
     * Shared instance created by the first getInstance call.
     */
    private static DatabaseHelper instance;

    /**
     * Queue of index entries (post id to index value) for the feed being loaded; getPostList fills
     * it sorted by value, highest first, and loadNextPost drains it one post at a time.
     */
    private ConcurrentLinkedQueue pendingPosts = new ConcurrentLinkedQueue<>();
    /**
     * Set when an index page brings the queue to fewer than 10 entries or returns nothing; while
     * set, getPostList runs no query until resetPostQueue clears it.
     */
    private boolean postsExhausted = false;
    /**
     * True from resetPostQueue until the first post fetch of the sequence completes; it is the
     * second argument of onResult for that first post only.
     */
    private boolean queueActive = true;

    /**
     * Maps each persistent listener to the reference it was added on. Detaching has to use that
     * same reference, and the stored value must be a DatabaseReference because of the casts in
     * closeAllListeners and closeListener.
     */
    private Map activeListeners = new HashMap<>();  // here we store all active listeners

    /**
     * Queue of follow entries (profile id to follow time) waiting for loadNextProfile, filled
     * newest first by getFollowedList.
     */
    private ConcurrentLinkedQueue pendingFollows = new ConcurrentLinkedQueue<>();
    /**
     * Set when a follow page brings the queue to fewer than 6 entries; only clearFollowQueue
     * resets it, a cursor of 0 in getFollowedList does not.
     */
    private boolean followsExhausted = false;

    /**
     * Creates the shared instance on the first call; later calls return it unchanged and ignore
     * their context argument. The constructor is public, so separate instances can still be built
     * directly.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context);

        return instance;
    }

    /**
     * Only stores the context and fetches FirebaseAuth; database and storage stay unset until
     * init().
     */
    public DatabaseHelper(Context context) {
        this.context = context;
        // If FirebaseAuth.getInstance() throws IllegalStateException the exception is swallowed
        // and auth stays null.
        try {
            auth = FirebaseAuth.getInstance();
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Reference to the root of JSON tree for Firebase.
     */
    public DatabaseReference getRootReference() {
        // Root of the default database; with database still null this throws a
        // NullPointerException.
        return database.getReference();
    }

    /**
     * Generate Id for the new post
     */
    public String generatePostId() {
        // push().getKey() builds a new unique, time-ordered child key on the client without
        // writing anything; nothing is stored under it until a write such as createOrUpdatePost
        // uses the id.
        return database.getReference().child("posts").push().getKey();
    }

    /**
     * Create or update post
     */
    public void createOrUpdatePost(final Post post) {
        // Exceptions thrown while building or sending the update, for example from post.toMap(),
        // are logged and dropped; the write's own result is not observed because updateChildren is
        // called without a listener.
        try {
            DatabaseReference rootRef = database.getReference();

            Map<String, Object> postValues = post.toMap();
            Map<String, Object> childUpdates = new HashMap<>();

            // Logs through the libGDX application logger, so Gdx.app must already exist when this
            // runs.
            Gdx.app.debug(TAG, String.format("Put post %s", post.getId()));
            // The update holds one path, so the whole value at /posts/<id> is replaced with the
            // map and fields missing from toMap() are removed from that node.
            childUpdates.put("/posts/" + post.getId(), postValues);

            rootRef.updateChildren(childUpdates);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Register needed changes in Db when user creates a like for the post
     *
     * @param postId   Id of the post
     * @param currentUserId id of the current user
     */
    public void createOrUpdateLike(final String postId, String currentUserId) {
        // Likes live at post-likes/<postId>/<userId>/<pushKey>, so one user can hold several like
        // entries for the same post; hasCurrentUserLike only checks that the user's node exists.
        try {
            DatabaseReference rootRef = database.getReference();

            final String userId = ColoringApp.getServices().getCurrentUser().getUserId();
            final String googleId = ColoringApp.getServices().getCurrentUser().getGoogleId();

            DatabaseReference userPostLikesRef = rootRef.child("post-likes").child(postId).child(userId);
            // push() here only reserves a key; the like is written below with setValue on that
            // same key.
            DatabaseReference pushRef = userPostLikesRef.push();

            // The like records the current user's id and Google id, and its id is the push key so
            // it matches the path it is stored at.
            Like like = new Like(userId);
            like.setGid(googleId);
            like.setId(pushRef.getKey());

            Gdx.app.debug(TAG, String.format("Write like %s/%s/%s", postId, userId, pushRef.getKey()));

            // On success the WALL_GIVEN_LIKES counter in the coins preferences file goes up by
            // one, so it counts confirmed writes only; a failed write is only logged. commit()
            // writes synchronously on the thread that runs this listener.
            DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        Context context = DatabaseHelper.this.context;
                        // Without a context the counter update is skipped.
                        if (context != null) {
                            SharedPreferences preferences = context.getSharedPreferences("com.talrarel.coloringforadults.android_COINS", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            int wallGivenLikes = preferences.getInt("WALL_GIVEN_LIKES", 0);
                            wallGivenLikes++;
                            editor.putInt("WALL_GIVEN_LIKES", wallGivenLikes);
                            editor.commit();
                        }
                    } else
                        Logger.error(TAG, databaseError.getMessage(), databaseError.toException());
                }
            };
            // The child of userPostLikesRef named by the push key is the same location as pushRef,
            // so the stored id and path agree.
            userPostLikesRef.child(pushRef.getKey())
                    .setValue(like, completionListener);
        } catch (Exception e) {
            Logger.error(TAG, "createOrUpdateLike()", e);
        }
    }

    /**
     * Removes the current user's whole node under the post, so every like entry that user pushed
     * for it goes at once. Failures are only logged.
     */
    public void deleteLike(String postId, String authorId) {
        final String userId = ColoringApp.getServices().getCurrentUser().getUserId();
        DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null)
                    Logger.error(TAG, databaseError.getMessage(), databaseError.toException());
            }
        };
        database.getReference().child("post-likes").child(postId).child(userId).removeValue(completionListener);
    }

    /**
     * Removes only posts/<id>; likes and comments stored under post-likes and post-comments for
     * the same id stay. The returned Task lets the caller react to the outcome.
     */
    public Task deletePost(Post post) {
        DatabaseReference databaseReference = database.getReference();
        return databaseReference.child("posts").child(post.getId()).removeValue();
    }

    /**
     * Turns one raw page from the posts node into a PostListResult: entries that fail Post.fromMap
     * are skipped, reported posts are dropped after counting toward the cursor, and the rest are
     * sorted newest first. Example: a page of 10 posts with sort values 100 to 109 gives lastKey
     * 100 and more data available, so the next request ends at 99. A null map returns the new
     * PostListResult without setting any of its fields.
     */
    private PostListResult toPostListResult(Map map) {
        PostListResult result = new PostListResult();

        ArrayList<Post> posts = new ArrayList<>();
        long lastKey = 0;

        if (map != null) {
            final int loadCount = 10;
            // A full page of 10 raw entries, counted before invalid or reported posts are removed,
            // is taken as a sign that older data may exist; fewer means the start of the ordering
            // was reached.
            boolean dataAvailable = loadCount == map.size();

            for (String key : (Set<String>) map.keySet()) {
                Object obj = map.get(key);
                if (obj instanceof Map) {
                    Post post = new Post();
                    post.setId(key);
                    boolean success = post.fromMap((Map<String, Object>) obj);
                    if (!success) {
                        Logger.debug(TAG, "Invalid post " + obj);
                        continue;
                    }

                    Gdx.app.debug(TAG, String.format("Load post with id: %s and cd %d", key, post.getCreatedDate()));

                    long value = PostFilter.getSortValue(post);
                    // The cursor is updated before the complaint check, so a page whose posts are
                    // all reported still advances; loadFilteredPosts relies on that to move on to
                    // the next page.
                    if (0 == lastKey || lastKey > value)
                        lastKey = value;

                    if (!post.isHasComplain())
                        posts.add(post);
                }
            }

            // The map from the snapshot has no useful key order, so order comes only from this
            // sort by PostFilter.getSortValue, which depends on the current global filter.
            Collections.sort(posts, new Comparator<Post>() {
                @Override
                public int compare(final Post o1, final Post o2) {
                    //sorts in descending order to show new records first
                    return Long.valueOf(PostFilter.getSortValue(o2)).compareTo(PostFilter.getSortValue(o1));
                }
            });

            result.setPosts(posts);
            result.setLastItemValue(lastKey);
            // A page ending at 1 or 0 has no next page: its cursor (lastKey - 1) would ask for
            // the first page again.
            result.setMoreDataAvailable(dataAvailable && lastKey > 1);
        }

        return result;
    }

    /**
     * FOLLOW and LIKE feeds read a per-user index node and go through the queued getPostList path;
     * every other filter reads posts directly, 10 at a time, ordered by PostFilter.getSortKey(). A
     * lastItemValue of 0 or less loads the newest page, a positive value loads the 10 entries at
     * or below it.
     */
    public void loadFilteredPosts(final PostListCallback callback, final long lastItemValue) {
        if (PostFilter.getFilter() == PostFilter.FILTER.FOLLOW || PostFilter.getFilter() == PostFilter.FILTER.LIKE) {
            String filterKey;

            String userId = ColoringApp.getServices().getCurrentUser().getUserId();
            // Both index paths are keyed by the current user's id; the follow index uses the po
            // child under it.
            if (PostFilter.getFilter() == PostFilter.FILTER.FOLLOW)
                filterKey = String.format("profile-follow/%s/po", userId);
            else
                filterKey = String.format("profile-likes/%s", userId);

            getPostList(callback, lastItemValue, filterKey);
        } else {
            Query query = database.getReference("posts");

            Gdx.app.debug(TAG, String.format("Get images from date %d", lastItemValue));
            // The builder calls may come in any order; limitToLast keeps the highest sort values,
            // the newest end of the ordering, and endAt includes entries equal to the cursor.
            if (lastItemValue <= 0)
                query = query.limitToLast(10).orderByChild(PostFilter.getSortKey());
            else
                query = query.limitToLast(10).endAt(lastItemValue).orderByChild(PostFilter.getSortKey());

            // keepSynced keeps this query's data cached and updated locally, working with the
            // persistence that init() turns on.
            query.keepSynced(true);

            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Any cancellation is reported with the permission-denied message, whatever
                    // its cause.
                    Logger.error(TAG, "getPostList(), onCancelled", new Exception(databaseError.getMessage()));
                    callback.onError(context.getString(R.string.permission_denied_error));
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        Map map = (Map) dataSnapshot.getValue();
                        if (map != null)
                            Gdx.app.debug(TAG, String.format("Load another %d images", map.size()));
                        else
                            Gdx.app.debug(TAG, String.format("No more images"));

                        PostListResult result = toPostListResult(map);

                        // all loaded posts were filtered out, continue with the next page
                        if (result.getPosts().isEmpty() && result.isMoreDataAvailable()) {
                            // Subtracting 1 keeps endAt from returning the oldest post of this
                            // page again. Example: the page ended at sort value 100, so the next
                            // query ends at 99. This can recurse over several pages until one has
                            // a visible post or no more data remains.
                            loadFilteredPosts(callback, result.getLastItemValue() - 1);
                        } else
                            callback.onResult(toPostListResult(map), true);
                    } catch (Exception e) {
                        // A parsing exception ends the load with an empty result, none of its
                        // fields set, and false as second argument.
                        Gdx.app.log(TAG, e.getMessage());
                        callback.onResult(new PostListResult(), false);
                    }
                }
            });
        }
    }

    /**
     * Loads every post whose aid equals userId in one query, with no page limit, and hands back
     * only the post list; the paging fields of the result are not passed on. Cancellation is only
     * logged and the callback is not called.
     */
    public void getPostListByUser(final ListCallback callback, String userId) {
        Query query = database.getReference("posts");
        // The global filter is switched to NEWEST before the query, so toPostListResult sorts
        // these posts by the NEWEST sort value; this also changes the filter seen by later
        // loadFilteredPosts calls.
        PostFilter.setFilter(PostFilter.FILTER.NEWEST);
        query = query.orderByChild("aid").equalTo(userId);

        query.keepSynced(true);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.error(TAG, "getPostListByUser(), onCancelled", new Exception(databaseError.getMessage()));
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                PostListResult result = toPostListResult((Map) dataSnapshot.getValue());

                callback.onResult(result.getPosts());
            }
        });
    }

    /**
     * Pages through an index node whose children map post ids to numeric values, 10 entries per
     * query. Each page is sorted by value, highest first, and appended to pendingPosts, then
     * loadNextPost fetches the full posts one after another. While postsExhausted is set, no query
     * runs and the callback is not called.
     */
    public void getPostList(final PostListCallback callback, final long lastItemValue, String filterKey) {
        // A cursor of 0 starts a new feed, so the queue, the exhaustion flag and queueActive are
        // reset first.
        if (0 == lastItemValue)
            resetPostQueue();

        Query query = database.getReference(filterKey);

        if (!postsExhausted) {
            // orderByValue sorts by the stored number; limitToLast keeps the 10 largest, and endAt
            // includes entries equal to the cursor.
            if (lastItemValue == 0) query = query.limitToLast(10).orderByValue();
            else query = query.limitToLast(10).endAt(lastItemValue).orderByValue();

            query.keepSynced(true);

            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Logger.error(TAG, "getPostList(), onCancelled", new Exception(databaseError.getMessage()));
                    callback.onError(context.getString(R.string.permission_denied_error));
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Map map = (Map) dataSnapshot.getValue();
                    if (map != null) {
                        // Values are treated as Long through the raw Map; entries are sorted
                        // descending so the highest value is fetched first.
                        List<Map.Entry<String, Long>> list =
                                new ArrayList<>(map.entrySet());

                        Collections.sort(list, new Comparator<Map.Entry<String, Long>>() {
                            @Override
                            public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                                //sorts in descending order to show new records first
                                return o2.getValue().compareTo(o1.getValue());
                            }
                        });
                        for (Map.Entry<String, Long> entry : list) {
                            pendingPosts.add(entry);
                        }
                        // The size is checked after appending, so entries still left over from an
                        // earlier page count toward the 10 as well.
                        if (pendingPosts.size() < 10) postsExhausted = true;
                        // Only the first entry is polled here; loadNextPost polls the rest as each
                        // fetch finishes.
                        loadNextPost(callback, (Map.Entry) pendingPosts.poll());
                    } else {
                        // An empty or missing index node ends paging and reports an empty list
                        // with the incoming cursor; moreDataAvailable is true only while entries
                        // are still queued.
                        postsExhausted = true;
                        PostListResult result = new PostListResult();
                        result.setPosts(new ArrayList<Post>());
                        result.setLastItemValue(lastItemValue);
                        result.setMoreDataAvailable(!pendingPosts.isEmpty() || !postsExhausted);
                        callback.onResult(result, false);
                    }
                }
            });
        }
    }

    /**
     * Fetches one full post for a queued index entry, delivers it as a one-post result, then polls
     * and fetches the next entry, so a queued page arrives as a series of callbacks. Posts that
     * fail to parse or carry a complaint are skipped without a callback but still advance the
     * queue. A null entry, which poll returns on an empty queue, ends the chain, and a cancelled
     * fetch is logged and stops it.
     */
    public void loadNextPost(final PostListCallback callback, Map.Entry<String, Long> entry) {
        if (entry == null) return;
        Query query = database.getReference("posts/" + entry.getKey());
        query.keepSynced(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Gdx.app.error(TAG, "getOnePost():onCancelled", databaseError.toException());
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Post post = new Post();
                post.setId(dataSnapshot.getKey());
                if (post.fromMap((Map) dataSnapshot.getValue()) && !post.isHasComplain()) {
                    PostListResult result = new PostListResult();
                    List<Post> list = new ArrayList<>();
                    list.add(post);
                    result.setPosts(list);

                    // The index value of this entry becomes the paging cursor for the next
                    // getPostList call.
                    result.setLastItemValue(entry.getValue());
                    result.setMoreDataAvailable(!pendingPosts.isEmpty() || !postsExhausted);
                    // queueEmpty tells the caller this was the last queued post of the page.
                    result.setQueueEmpty(pendingPosts.isEmpty());
                    // queueActive is true here only for the first fetch after resetPostQueue, and
                    // only if that first entry gave a visible post.
                    callback.onResult(result, queueActive);
                }
                // Cleared after every fetch, skipped ones included, so no later fetch of the
                // sequence can pass true.
                queueActive = false;
                if (!pendingPosts.isEmpty()) {
                    loadNextPost(callback, (Map.Entry) pendingPosts.poll());
                } else Gdx.app.log(TAG, "Relation queue is empty");
            }
        });
    }

    /**
     * Starts a new feed by dropping queued index entries and re-enabling queries. A fetch already
     * in flight still delivers its callback and then polls the cleared queue.
     */
    public void resetPostQueue() {
        pendingPosts.clear();
        postsExhausted = false;
        queueActive = true;
    }

    /**
     * Get all comments related to specific post
     */
    public ValueEventListener getCommentsList(String postId, final ListCallback callback) {
        // Each child that passes Comment.fromMap is kept, the others are dropped silently, and the
        // list is sorted newest first by creation date before every delivery.
        Query query = database.getReference("post-comments").child(postId);

        // The listener fires again on every change under the post's comments. It is stored so
        // closeListener or closeAllListeners can detach it.
        ValueEventListener listener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.error(TAG, "getCommentsList(), onCancelled", new Exception(databaseError.getMessage()));
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Comment> comments = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Comment comment = new Comment();
                    if (comment.fromMap((Map) child.getValue()))
                        comments.add(comment);
                }

                Collections.sort(comments, new Comparator<Comment>() {
                    @Override
                    public int compare(final Comment o1, final Comment o2) {
                        //sorts in descending order to show new records first
                        return Long.valueOf(o2.getCreatedDate()).compareTo(o1.getCreatedDate());
                    }
                });
                callback.onResult(comments);
            }
        });

        // database.getReference(...).child(...) returns a DatabaseReference, so storing it under
        // the Query type still satisfies the casts used when detaching.
        activeListeners.put(listener, query);

        return listener;
    }

    /**
     * Remove existing comment from the Db
     */
    public Task deleteComment(String commentId, String postId) {
        // Removes only the comment node; the post's cc counter is not touched here, so
        // decrementCommentsCount is a separate call.
        DatabaseReference databaseReference = database.getReference();
        return databaseReference.child("post-comments").child(postId).child(commentId).removeValue();
    }

    /**
     * Update existing comments in the db, we update the field text only
     */
    public void updateComment(String commentId, String comment, String postId, ResultCallback callback) {
        // Writing only the txt child leaves the author, ids and creation date of the comment
        // unchanged. The callback, if given, gets true on success and false on failure; failures
        // are also logged.
        DatabaseReference databaseReference = database.getReference();
        databaseReference.child("post-comments").child(postId).child(commentId).child("txt").setValue(comment)
                .addOnSuccessListener(aVoid -> {
                                                  if (null != callback)
                                                      callback.onResult(true);
                                              })
                .addOnFailureListener(e -> {
                                              if (null != callback)
                                                  callback.onResult(false);
                                              Logger.error(TAG, "updateComment", e);
                                          })
        ;
    }

    /**
     * Create new comments and increment total comment count for the specific post
     */
    public void createComment(final String commentText, final String postId, final ResultCallback callback) {
        // The comment is written first; the cc counter on the post is incremented only after that
        // write succeeds, and the callback is called from the counter transaction's completion. If
        // the comment write fails, the error is logged and the callback is not called.
        try {
            final String userId = ColoringApp.getServices().getCurrentUser().getUserId();
            final String googleId = ColoringApp.getServices().getCurrentUser().getGoogleId();

            final DatabaseReference commentsRef = database.getReference().child("post-comments/" + postId);
            // push() reserves the key client-side so the comment id can be stored inside the
            // comment before it is written under that key.
            final DatabaseReference pushRef = commentsRef.push();
            final String commentKey = pushRef.getKey();

            Comment comment = new Comment(commentText);
            comment.setId(commentKey);
            comment.setAuthorId(userId);
            comment.setGoogleId(googleId);

            DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        incrementCommentsCount(postId);
                    } else
                        Logger.error(TAG, databaseError.getMessage(), databaseError.toException());
                }

                // A transaction reads and writes cc atomically, so comments added by several
                // clients at once are all counted. Example: cc 4 becomes 5.
                private void incrementCommentsCount(String postId) {
                    DatabaseReference postRef = database.getReference("posts/" + postId + "/cc");
                    // Transaction handles the case when cc value is missing
                    postRef.runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {
                            Integer commentsCount = mutableData.getValue(Integer.class);
                            if (commentsCount == null) {
                                mutableData.setValue(1);
                            } else {
                                commentsCount = commentsCount + 1;
                                mutableData.setValue(commentsCount);
                            }
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                            // Transaction completed
                            Logger.info(TAG, "Updating comments count transaction is completed.");
                            // The callback gets true whatever databaseError and committed hold.
                            if (null != callback)
                                callback.onResult(true);
                        }
                    });
                }
            };

            commentsRef.child(commentKey).setValue(comment.toMap(), completionListener);
        } catch (Exception e) {
            Logger.error(TAG, "createComment()", e);
        }
    }

    /**
     * Decrement total comments count for the specific post, should be called when user delete the comment
     */
    public void decrementCommentsCount(final String postId, final ResultCallback callback) {
        // Decrements cc but never below 0. When cc is missing, the decrement goes to the
        // commentsCount field in its own transaction and cc stays unset. Example: cc 3 becomes 2,
        // cc 0 stays 0.
        DatabaseReference postRef = database.getReference("posts/" + postId + "/cc");
        // Transaction falls back to the commentsCount field when cc value is missing
        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Integer commentsCount = mutableData.getValue(Integer.class);
                if (commentsCount == null) {
                    // The nested transaction is only started here and runs on its own; the outer
                    // transaction does not wait for it, and the callback below does not reflect
                    // its outcome.
                    database.getReference("posts/" + postId + "/commentsCount").runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {
                            Integer commentsCount = mutableData.getValue(Integer.class);
                            // A missing or zero commentsCount is left as it is.
                            if ((commentsCount != null) && (commentsCount >= 1)) {
                                commentsCount = commentsCount - 1;
                                mutableData.setValue(commentsCount);
                            }
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                            // Transaction completed
                            Logger.info(TAG, "Updating comments count transaction is completed.");
                        }
                    });
                } else {
                    //cc field can't go below zero
                    if (commentsCount >= 1) {
                        commentsCount = commentsCount - 1;
                        mutableData.setValue(commentsCount);
                    }
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Transaction completed
                Logger.info(TAG, "Updating comments count transaction is completed.");

                // As in createComment, the callback gets true regardless of the transaction's
                // result.
                if (null != callback)
                    callback.onResult(true);
            }
        });
    }

    /**
     * Determine if user has given like earlier for the post
     */
    public ValueEventListener hasCurrentUserLike(String postId, String userId, final BooleanCallback callback) {
        // Stays attached and reports true whenever the user's node under the post holds any like
        // entry, and false once it is removed, for example by deleteLike. Cancellation is only
        // logged.
        Query query = database.getReference("post-likes").child(postId).child(userId);

        ValueEventListener listener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.error(TAG, "hasCurrentUserLike(), onCancelled", new Exception(databaseError.getMessage()));
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                callback.onResult(dataSnapshot.exists());
            }
        });

        activeListeners.put(listener, query);

        return listener;
    }

    /**
     * One-time form of hasCurrentUserLike; nothing is recorded in activeListeners because a
     * single-value listener detaches itself after one event.
     */
    public void hasCurrentUserLikeSingleValue(String postId, String userId, final BooleanCallback callback) {
        database.getReference("post-likes").child(postId).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.error(TAG, "hasCurrentUserLikeSingleValue(), onCancelled", new Exception(databaseError.getMessage()));
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                callback.onResult(dataSnapshot.exists());
            }
        });
    }

    /**
     * Listener that will listen to changes in users table for specified user id
     */
    public ValueEventListener getProfile(String userId, final ProfileCallback callback) {
        // Re-delivers the profile on every change to profiles/<userId>; null is delivered whenever
        // Profile.fromMap returns false. The id is set from the snapshot key only after parsing
        // succeeds.
        Query query = getRootReference().child("profiles").child(userId);
        ValueEventListener listener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.error(TAG, "getProfile(), onCancelled", new Exception(databaseError.getMessage()));
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Profile profile = new Profile();
                if (dataSnapshot != null && profile.fromMap((Map<String, Object>) dataSnapshot.getValue())) {
                    profile.setId(dataSnapshot.getKey());
                    callback.onResult(profile);
                } else
                    callback.onResult(null);
            }
        });

        activeListeners.put(listener, query);

        return listener;
    }

    /**
     * Read profile for specified user id once
     */
    public void getProfileSingleValue(String userId, final ProfileCallback callback) {
        // Same parsing as getProfile, read once. The callback gets the profile or null;
        // updateRegistrationToken uses that null to detect a missing profile. Cancellation is only
        // logged.
        getRootReference().child("profiles").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.error(TAG, "getProfileSingleValue(), onCancelled", new Exception(databaseError.getMessage()));
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    Profile profile = new Profile();
                    if (profile.fromMap((Map<String, Object>) dataSnapshot.getValue())) {
                        profile.setId(dataSnapshot.getKey());
                        callback.onResult(profile);
                    } else
                        callback.onResult(null);
                }
            }
        });
    }

    /**
     * Get detailed info regarding particular Post by Id
     */
    public ValueEventListener getPost(final String postId, final PostActionCallback callback) {
        // Each change has three outcomes: a missing node gives onPost(null), a node that fails
        // Post.fromMap gives onError with the post id in the error_general_post message, and a
        // valid node gives the post with its id set.
        Query query = getRootReference().child("posts").child(postId);

        ValueEventListener listener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.error(TAG, "getPost(), onCancelled", new Exception(databaseError.getMessage()));
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Post post = new Post();
                    boolean success = post.fromMap((Map<String, Object>) dataSnapshot.getValue());
                    if (success) {
                        post.setId(postId);
                        callback.onPost(post);
                    } else
                        callback.onError(String.format(context.getString(R.string.error_general_post), postId));
                } else {
                    callback.onPost(null);
                }
            }
        });

        activeListeners.put(listener, query);

        return listener;
    }

    /**
     * Get detailed info regarding particular Post by Id, as SingleValue event
     */
    public void getSinglePost(String postId, final PostActionCallback callback) {
        DatabaseReference databaseReference = database.getReference();

        databaseReference.child("posts").child(postId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.error(TAG, "getSinglePost(), onCancelled", new Exception(databaseError.getMessage()));
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cancellation is only logged, so neither callback method runs in that case.
                Post post = new Post();
                // There is no separate branch for a missing node here, unlike getPost.
                boolean success = post.fromMap((Map<String, Object>) dataSnapshot.getValue());
                if (success) {
                    post.setId(postId);
                    callback.onPost(post);
                } else
                    callback.onError(String.format(context.getString(R.string.error_general_post), postId));
            }
        });
    }

    /**
     * Update profile in Db
     *
     * @param profile data to be updated
     */
    public void createOrUpdateProfile(Profile profile, final ProfileUpdateCallback callback) {
        // setValue replaces the whole profiles/<id> node with toMap(), so any child not in that
        // map is removed. Once the write finishes, successful or not, the device's messaging token
        // is requested.
        Task<Void> task = AppDataInit.getClient().getRootReference().child("profiles").child(profile.getId()).setValue(profile.toMap());
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // The callback runs only after the token request finishes, so a slow token request
                // also delays the profile result.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(regTask -> handleProfileCreated(callback, task, profile, regTask));
            }

            private void handleProfileCreated(ProfileUpdateCallback callback,
                                              Task<Void> task,
                                              Profile profile,
                                              Task<String> regTask) {
                // If the token request fails, the callback is still called, whether or not the profile
                // write succeeded.
                if (!regTask.isSuccessful()) {
                    callback.onResult(task.isSuccessful());
                    return;
                }

                String token = regTask.getResult();
                // The callback reports the profile write; the token is then stored under the
                // profile whatever that result was.
                callback.onResult(task.isSuccessful());
                addRegistrationToken(token, profile.getId());
                Logger.debug(TAG, "createOrUpdateProfile, success: " + task.isSuccessful());
            }
        });
    }

    /**
     * Update registration token for the current device
     */
    public void updateRegistrationToken(final String token) {
        // The user id comes from ColoringApp services or, when they are not set up, from a new
        // GameServices built on the helper's context. The token is written only after
        // getProfileSingleValue returns a parsed profile, so it is not attached to a missing or
        // unreadable profile.
        String uuid;
        if (null == ColoringApp.getServices())
            uuid = new GameServices(context).getUserId();
        else
            uuid = ColoringApp.getServices().getCurrentUser().getUserId();

        if (uuid == null)
            return;

        final String currentUserId = uuid;

        getProfileSingleValue(uuid, new ProfileCallback<Profile>() {
            @Override
            public void onResult(Profile profile) {
                if (profile != null)
                    addRegistrationToken(token, currentUserId);
                else
                    Logger.error(TAG, "updateRegistrationToken", new RuntimeException("Profile is not found"));
            }
        });
    }

    /**
     * Deletes one token key under the profile's notificationTokens; the outcome is only logged.
     */
    public void removeRegistrationToken(String token, String userId) {
         AppDataInit
                 .getClient()
                 .getRootReference()
                 .child("profiles")
                 .child(userId)
                 .child("notificationTokens")
                 .child(token)
                 .removeValue()
                 .addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Logger.debug(TAG, "removeRegistrationToken, success: " + task.isSuccessful());
            }
        });
    }

    /**
     * Reports whether posts/<postId> exists, read once; cancellation is only logged and the
     * callback is not called.
     */
    public void isPostExistSingleValue(String postId, final BooleanCallback callback) {
        database.getReference("posts").child(postId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.error(TAG, "isPostExistSingleValue(), onCancelled", new Exception(databaseError.getMessage()));
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                callback.onResult(dataSnapshot.exists());
            }
        });
    }

    /**
     * Tokens are stored as keys under notificationTokens with value true, so adding the same token
     * twice leaves one entry. A null id or token returns without writing.
     */
    public void addRegistrationToken(String token, String userId) {
        if (null == userId || null == token)
            return;
            AppDataInit
                    .getClient()
                    .getRootReference().child("profiles")
                    .child(userId)
                    .child("notificationTokens")
                    .child(token)
                    .setValue(true)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Logger.debug(TAG, "addRegistrationToken, success: " + task.isSuccessful());
                        }
                    });
    }

    public void updateNotificationSetting(String userId, final String settingName, final boolean value) {
        // settingName is used as a path segment under the profile, so a name containing a slash
        // writes deeper in the tree. The completion only logs; errors are not checked.
        DatabaseReference ref = database.getReference("profiles/" + userId + "/" + settingName);
        Logger.info(TAG, "Updating " + settingName + " notification for " + userId + " for value: " + value);

        ref.setValue(value, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                Logger.info(TAG, "Updating " + settingName + " notification transaction is completed, new value: " + value);
            }
        });
    }

    /**
     * Initialize database with persistence enabled and storage
     */
    public void init() {
        // The database is created only once: setPersistenceEnabled has to be called before the
        // FirebaseDatabase instance is used for anything else, and calling it after use throws.
        // Storage is fetched and configured on every call.
        if (database == null) {
            database = FirebaseDatabase.getInstance();
            database.setPersistenceEnabled(true);
            // Drops any recorded listeners when the database is first set up.
            closeAllListeners();
        }
        storage = FirebaseStorage.getInstance();
        // Upload retries for uploadImage give up after 60000 milliseconds.
        storage.setMaxUploadRetryTimeMillis(60000L);
    }

    /**
     * Atomically adds 1 to posts/<id>/wc, starting at 1 when the field is missing; the outcome is
     * only logged. Example: wc 7 becomes 8.
     */
    public void incrementWatchersCount(String id) {
        DatabaseReference postRef = database.getReference("posts/" + id + "/wc");
        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Integer watchersCount = mutableData.getValue(Integer.class);
                if (watchersCount == null) {
                    mutableData.setValue(1);
                } else {
                    watchersCount = watchersCount + 1;
                    mutableData.setValue(watchersCount);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Transaction completed
                Logger.info(TAG, "Updating Watchers count transaction is completed.");
            }
        });
    }

    /**
     * Subtract likes of the post from the likes count of its author
     */
    public void decrementProfileLikesCount(Post post) {
        // Takes the post's likes count off the author's lc total in a transaction, but only when
        // lc is at least that count. Example: lc 5 and a post with 3 likes gives 2; lc 2 with 3
        // likes stays 2; a missing lc stays missing.
        DatabaseReference profileRef = database.getReference("profiles/" + post.getAuthorId() + "/lc");
        final long likesCount = post.getLikesCount();
        profileRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Integer profileLikes = mutableData.getValue(Integer.class);
                if (profileLikes != null && profileLikes >= likesCount) {
                    // Integer minus long is a long, so the new total is written as a long.
                    mutableData.setValue(profileLikes - likesCount);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Transaction completed
                Logger.info(TAG, "Updating likes count transaction is completed.");
            }
        });
    }

    /**
     * Sets the post's hc flag to true; nothing is removed and the write result is not observed.
     */
    public void reportPost(Post post) {
        DatabaseReference databaseReference = getRootReference().child("posts").child(post.getId()).child("hc");
        databaseReference.setValue(true);
    }

    /**
     * Subscribe to posts topic
     */
    public void subscribeToPostsTopic() {
        // Subscribes this device to the postsTopic messaging topic; the returned Task is not
        // observed.
        FirebaseMessaging.getInstance().subscribeToTopic("postsTopic");
    }

    public UploadTask uploadImage(Uri uri, String name) {
        // The bucket comes from the storage_link string resource, the file goes to images/<name>,
        // and the Cache-Control metadata is sent with the upload. The returned UploadTask lets the
        // caller follow progress and the result.
        return storage.getReferenceFromUrl(context.getResources().getString(R.string.storage_link)).child("images/" + name).putFile(uri,
                                                                                                                        new StorageMetadata.Builder()
                                                                                                                               .setCacheControl("max-age=7776000, Expires=7776000, public, must-revalidate").build());
    }

    public void setUserBlocked(String senderId, String receiverId, boolean value) {
        DatabaseReference db = database.getReference("profile-block");

        // A block is stored at profile-block/<receiverId>/<senderId> with the current time;
        // isUserBlocked only checks that this node exists.
        if (value)
            db.child(receiverId).child(senderId).setValue(System.currentTimeMillis());
        else
            //delete profile from the list of blocked
            db.child(receiverId).child(senderId).removeValue();
    }

    public void setFollowing(String senderId, String receiverId, boolean value) {
        DatabaseReference db = database.getReference("profile-follow");

        // Follows are stored under the receiver's pr node with the time as value. getFollowedList
        // sorts these values as Long, and isFollowing reads the same path.
        if (value) {
            db.child(receiverId).child("pr").child(senderId).setValue(System.currentTimeMillis());
        } else {
            //cancel follow operation
            db.child(receiverId).child("pr").child(senderId).removeValue();
        }
    }

    /**
     * A null id returns without running the callback. The answer goes through the ResultRunnable's
     * result field, set just before run(); on cancellation the error is logged and run() is not
     * called.
     */
    public void isUserBlocked(String senderId, String receiverId, final ResultRunnable callback) {
        if (null == senderId || null == receiverId)
            return;

        DatabaseReference db = database.getReference("profile-block").child(receiverId).child(senderId);
        db.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Gdx.app.log(TAG, databaseError.getMessage());
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                callback.result = dataSnapshot.exists();

                callback.run();
            }
        });
    }

    /**
     * Reads the profile's a flag once; a missing flag counts as active. A null id, or a cancelled
     * read, leaves the callback unrun.
     */
    public void isUserActive(final String userId, final ResultRunnable callback) {
        if (null == userId)
            return;

        DatabaseReference db = database.getReference("profiles").child(userId).child("a");
        db.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Gdx.app.log(TAG, databaseError.getMessage());
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // result is true when dataSnapshot.exists() is false. Otherwise the stored value is
                // cast to Boolean, so a stored non-boolean value throws here.
                callback.result = !dataSnapshot.exists() || (Boolean) dataSnapshot.getValue();
                Gdx.app.log(TAG, String.format("User %s is active: %b", userId, callback.result));

                callback.run();
            }
        });
    }

    /**
     * Runs the runnable only when profile-follow/<currentUserId>/pr has at least one child;
     * limitToFirst(1) fetches a single entry to check that. With no entries, or a cancelled read,
     * nothing runs.
     */
    public void ifCurrentUserHasFollowers(final Runnable runnable) {
        String currentUserId = ColoringApp.getServices().getCurrentUser().getUserId();
        if (null == currentUserId)
            return;
        // Ordering by key with a limit of 1 keeps the download to one child however many followers
        // exist.
        Query query = getRootReference().child("profile-follow").child(currentUserId).child("pr").orderByKey().limitToFirst(1);

        query.keepSynced(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Gdx.app.error(TAG, databaseError.getMessage());
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.getChildrenCount() > 0)
                        runnable.run();
                }
            }
        });
    }

    /**
     * Checks the node setFollowing writes, profile-follow/<receiverId>/pr/<senderId>. A null id
     * returns early, and on cancellation the callback is never run.
     */
    public void isFollowing(String senderId, String receiverId, final ResultRunnable callback) {
        if (null == senderId || null == receiverId)
            return;

        DatabaseReference db = database.getReference("profile-follow").child(receiverId).child("pr").child(senderId);
        db.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                callback.result = dataSnapshot.exists();

                callback.run();
            }
        });
    }

    /**
     * Pages through the current user's profile-follow/<id>/pr entries, which map a profile id to
     * the follow time, 6 at a time. Each page is queued newest first and loadNextProfile delivers
     * the profiles one by one. A query starts only when the queue is empty and followsExhausted is
     * not set; otherwise this call does nothing.
     */
    public void getFollowedList(final ProfileListCallback callback, final long lastItemValue) {
        String userId = ColoringApp.getServices().getCurrentUser().getUserId();

        Query query = getRootReference().child("profile-follow").child(userId).child("pr");

        // A cursor of 0 or less drops queued entries to restart from the newest follow;
        // followsExhausted is left as is, so paging again after the end needs clearFollowQueue
        // first.
        if (lastItemValue <= 0)
            pendingFollows.clear();

        if (!followsExhausted && pendingFollows.isEmpty()) {
            // endAt includes the cursor value, so an entry whose time equals the cursor can be
            // returned again on the next page.
            if (lastItemValue <= 0)
                query = query.limitToLast(6).orderByValue();
            else
                query = query.limitToLast(6).endAt(lastItemValue).orderByValue();
            query.keepSynced(true);

            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Logger.error(TAG, "getFollowedList(), onCancelled", new Exception(databaseError.getMessage()));
                    callback.onError(context.getString(R.string.permission_denied_error));
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Map map = (Map) dataSnapshot.getValue();
                    if (map != null) {

                        List<Map.Entry<String, Long>> list =
                                new ArrayList<>(map.entrySet());

                        Collections.sort(list, new Comparator<Map.Entry<String, Long>>() {
                            @Override
                            public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                                //sorts in descending order to show new records first
                                return o2.getValue().compareTo(o1.getValue());
                            }
                        });
                        for (Map.Entry<String, Long> entry : list) {
                            pendingFollows.add(entry);
                        }
                        // Fewer than 6 entries queued after appending means the oldest follow was
                        // reached.
                        if (pendingFollows.size() < 6) followsExhausted = true;
                        Map.Entry<String, Long> entry = (Map.Entry) pendingFollows.poll();
                        // At least one entry was just added to an empty queue, so poll returns an
                        // entry here.
                        loadNextProfile(callback, entry.getKey(), entry.getValue());
                    } else {
                        // An empty node reports no more data and an empty queue, with no profile
                        // set.
                        ProfileListResult result = new ProfileListResult();
                        result.setMoreDataAvailable(false);
                        result.setQueueEmpty(true);
                        callback.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Unlike loadNextPost, every fetched entry produces a callback: a profile that fails
     * Profile.fromMap gives a result with no profile but with the paging fields. The follow time
     * becomes the result's cursor. The chain continues while entries remain queued; a cancelled
     * fetch is logged and stops it.
     */
    private void loadNextProfile(final ProfileListCallback callback, String profileId, final long lastItemValue) {
        if (profileId == null) return;
        Query query = database.getReference("profiles/" + profileId);

        query.keepSynced(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Gdx.app.error(TAG, "getOneProfile():onCancelled", databaseError.toException());
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Profile profile = new Profile();
                ProfileListResult result = new ProfileListResult();

                if (profile.fromMap((Map<String, Object>) dataSnapshot.getValue())) {
                    profile.setId(dataSnapshot.getKey());
                    // Logs through the libGDX application logger with the parsed username.
                    Gdx.app.debug(TAG, "getOneProfile() Load next profile " + dataSnapshot.getKey() + " with name " + profile.getUsername());
                    result.setProfile(profile);
                }

                result.setLastItemValue(lastItemValue);
                result.setMoreDataAvailable(!pendingFollows.isEmpty() || !followsExhausted);
                result.setQueueEmpty(pendingFollows.isEmpty());
                callback.onResult(result);

                if (!pendingFollows.isEmpty()) {
                    Map.Entry<String, Long> entry = (Map.Entry) pendingFollows.poll();
                    loadNextProfile(callback, entry.getKey(), entry.getValue());
                }
            }
        });
    }

    /**
     * Detaches every recorded listener from the reference it was attached to, then empties the
     * map. Listeners attached elsewhere and never recorded here stay attached.
     */
    public void closeAllListeners() {
        for (ValueEventListener listener : (Set<ValueEventListener>) activeListeners.keySet()) {
            ((DatabaseReference) activeListeners.get(listener)).removeEventListener(listener);
        }
        activeListeners.clear();
    }

    public void closeListener(ValueEventListener listener) {
        // A listener not in the map, including one already closed, is only logged, so a second
        // close does nothing else.
        if (activeListeners.containsKey(listener)) {
            ((DatabaseReference) activeListeners.get(listener)).removeEventListener(listener);
            activeListeners.remove(listener);
            Logger.debug(TAG, "closeListener(), listener was removed: " + listener);
        } else
            Logger.debug(TAG, "closeListener(), listener not found :" + listener);
    }

    /**
     * Resets follow paging completely: unlike a cursor of 0 in getFollowedList, this also clears
     * followsExhausted.
     */
    public void clearFollowQueue() {
        pendingFollows.clear();
        followsExhausted = false;
    }
}
