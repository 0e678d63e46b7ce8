/*
 * Shows the shared feed of posts in a scrolling list, with tab buttons that pick which PostFilter
 * the feed uses, and links out to the libGDX coloring screens, post details and profiles. onCreate
 * wires the tabs and toolbar, then calls initViews, which builds the list, its adapter, the
 * new-posts counter and the bottom icon bar. Every tab change sets the global PostFilter, re-reads
 * it into the static currentFilter, updates the tab selection and calls initViews(true) to rebuild
 * the feed. A PostService listener drives the new-posts counter, which any scroll hides, and a
 * right-to-left fling closes the screen. Child activities report back through onActivityResult
 * with request codes 1 (post details) and 22 (profile).
 */
package com.talrarel.coloringforadults.android.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.badlogic.gdx.Gdx;
import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.enums.PostStatus;
import com.talrarel.coloringforadults.android.enums.ProfileStatus;
import com.talrarel.coloringforadults.android.model.Post;
import com.talrarel.coloringforadults.android.utils.PostFilter;
import com.talrarel.coloringforadults.screens.GalleryScreen;
import com.talrarel.coloringforadults.screens.MainScreen;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;

import app.adapters.MainFeedAdapter;
import app.adapters.ProfileListAdapter;
import app.ads2.AppDataInit;
import app.ads2.ConsentState;
import app.core.ColoringApp;
import app.core2.ScreenRefs;
import app.core2.Texts;
import app.data.DatabaseHelper;
import app.data.PostService;
import app.data.ProfileManager;

import util.ResultRunnable;
import com.talrarel.coloringforadults.android.utils.CounterAnimator;
import com.talrarel.coloringforadults.android.utils.SessionGuard;

import callbacks.BooleanCallback;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    private MainFeedAdapter postAdapter;
    private FrameLayout profileFrame;
    private Button newButton;
    private Button bestButton;
    private Button followButton;
    private Button fancyButton;
    private RecyclerView recyclerView;
    private Button likedButton;
    private ProgressBar progressBar;
    private ProfileManager profileManager;
    private PostService postsManager;
    /**
     * Kept in a field so onDestroy can unregister the same listener instance that onCreate added.
     */
    private PostService.NewPostsListener postsListener;
    /**
     * Stays null until initViews has run; updateNewPostsCounter checks for that before touching
     * it.
     */
    private TextView newPostsCounter;
    /**
     * True while the hide animation runs, so the many scroll callbacks in that time do not start
     * it again.
     */
    private boolean counterHiding = false;

    private GestureDetector gestureDetector;
    /**
     * Static, so the chosen filter outlives this activity instance and is reused when the feed is
     * opened again; it is null only before the first initFilter call.
     */
    private static PostFilter.FILTER currentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the session check returns true, creation stops before the layout is set, so no
        // field is initialized; the null checks in onResume, onDestroy and dispatchTouchEvent
        // cover that case.
        if (SessionGuard.checkSession(this)) return;

        setContentView(R.layout.activity_main);

        // Must run before updateFilterButtons and initViews, which both read currentFilter.
        initFilter();

        String userId = ColoringApp.getServices().getCurrentUser().getUserId();

        // The callback's result is false when the user is not active; the user then sees an error
        // and is signed out of Firebase.
        if (userId != null) {
            DatabaseHelper.getInstance(this).isUserActive(userId
                    , new ResultRunnable() {
                        @Override
                        public void run() {
                            if (!this.result) {
                                showError("User is blocked");
                                FirebaseAuth.getInstance().signOut();
                            }
                        }
                    });
        }


        newButton = findViewById(R.id.new_btn);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing. Otherwise the global
                // filter is set first, currentFilter is re-read from it, the spinner is shown, and
                // initViews(true) rebuilds the feed, whose data load or onResume hides the spinner
                // again.
                if (currentFilter != PostFilter.FILTER.NEWEST) {
                    PostFilter.setFilter(PostFilter.FILTER.NEWEST);
                    currentFilter = PostFilter.getFilter();
                    progressBar.setVisibility(View.VISIBLE);
                    updateFilterButtons();
                    initViews(true);
                }
            }
        });
        bestButton = findViewById(R.id.best_btn);
        bestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFilter != PostFilter.FILTER.BEST) {
                    PostFilter.setFilter(PostFilter.FILTER.BEST);
                    currentFilter = PostFilter.getFilter();
                    progressBar.setVisibility(View.VISIBLE);
                    updateFilterButtons();
                    initViews(true);
                }
            }
        });
        fancyButton = findViewById(R.id.fancy_btn);
        fancyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFilter != PostFilter.FILTER.FANCY) {
                    PostFilter.setFilter(PostFilter.FILTER.FANCY);
                    currentFilter = PostFilter.getFilter();
                    progressBar.setVisibility(View.VISIBLE);
                    updateFilterButtons();
                    initViews(true);
                }
            }
        });
        followButton = findViewById(R.id.follow_btn);
        Space followSpace = findViewById(R.id.follow_space);
        // The follow tab and its spacer start hidden; only the runnable passed to
        // ifCurrentUserHasFollowers below makes them visible.
        followSpace.setVisibility(View.GONE);
        followButton.setVisibility(View.GONE);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The follow and liked filters need a created profile; any other status is passed
                // to handleProfileStatus. Unlike the other three tabs, these two also reset the
                // post navigation queue before the feed is rebuilt.
                ProfileStatus profileStatus = profileManager.getStatus();
                if (profileStatus.equals(ProfileStatus.PROFILE_CREATED)) {
                    if (currentFilter != PostFilter.FILTER.FOLLOW) {
                        PostFilter.setFilter(PostFilter.FILTER.FOLLOW);
                        // Emty navigation queue
                        DatabaseHelper.getInstance(getApplicationContext()).resetPostQueue();

                        currentFilter = PostFilter.getFilter();
                        progressBar.setVisibility(View.VISIBLE);
                        updateFilterButtons();
                        initViews(true);
                    }
                } else {
                    handleProfileStatus(profileStatus);
                }
            }
        });

        // followSpace is captured by this anonymous class, which compiles because the local is
        // never reassigned.
        DatabaseHelper.getInstance(this).ifCurrentUserHasFollowers(new Runnable() {
            @Override
            public void run() {
                followButton.setVisibility(View.VISIBLE);
                followSpace.setVisibility(View.VISIBLE);
            }
        });

        likedButton = findViewById(R.id.liked_btn);
        likedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ProfileStatus profileStatus = profileManager.getStatus();
                if (profileStatus.equals(ProfileStatus.PROFILE_CREATED)) {
                    if (currentFilter != PostFilter.FILTER.LIKE) {
                        PostFilter.setFilter(PostFilter.FILTER.LIKE);
                        // Emty navigation queue
                        DatabaseHelper.getInstance(getApplicationContext()).resetPostQueue();

                        currentFilter = PostFilter.getFilter();
                        progressBar.setVisibility(View.VISIBLE);
                        updateFilterButtons();
                        initViews(true);
                    }
                } else {
                    handleProfileStatus(profileStatus);
                }
            }
        });

        updateFilterButtons();

        TextView catText = findViewById(R.id.categoryText);
        catText.setText(Texts.get("MAIN_MENU_TOP_BAR_CATEGORY"));

        TextView myPictureText = findViewById(R.id.myPictureText);
        myPictureText.setText(Texts.get("MAIN_MENU_TOP_BAR2_MY_PICTURES"));

        TextView myProfileText = findViewById(R.id.inspireText);
        myProfileText.setText(Texts.get("MAIN_MENU_TOP_BAR2_MY_PROFILE"));

        AdView mAdView = findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);

        // Counted on each creation that gets past the session check, before the client check below
        // can finish the activity.
        ConsentState.incrementLaunchCount();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Both managers must be set before initViews, whose profile icon listener and counter
        // update use them.
        profileManager = ProfileManager.getInstance(this);
        postsManager = PostService.getInstance(this);
        // With forceReinit false the views are still built here, because recyclerView is null on a
        // fresh instance.
        initViews(false);

        // The listener ignores newCount; updateNewPostsCounter reads the count itself on the main
        // thread.
        postsListener = new PostService.NewPostsListener() {
            @Override
            public void onNewPostsCountChanged(int newCount) {
                updateNewPostsCounter();
            }
        };

        postsManager.addNewPostsListener(postsListener);

        gestureDetector = new GestureDetector(new SwipeGestureListener());

        // This check runs after all the setup above, so a failed client still registers the posts
        // listener; onDestroy removes it when the finish completes.
        if (AppDataInit.getClient() == null) {
            finish();
            ScreenRefs.services.log("Could not connect to server");
            return;
        }
    }
    /**
     * Closes the screen on a right-to-left fling. Example: a fling from x=600 to x=450 at
     * velocityX -800 moves 150 px (over 120) at speed 800 (over 200), so the activity finishes;
     * one that drifts more than 250 px vertically is never treated as a swipe.
     */
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // While the profile strip is shown, flings that start above the feed's top edge are
            // ignored, so horizontal scrolling through the profiles does not close the screen.
            if (profileFrame != null && profileFrame.getVisibility() == View.VISIBLE) {

                int[] feedLocation = new int[2];
                recyclerView.getLocationOnScreen(feedLocation);

                Log.d(TAG, String.format("Swipe check  [%f, %d]", e1.getY(), feedLocation[1]));

                if (e1.getY() < feedLocation[1])
                    return false;
            }

            if (Math.abs(e1.getY() - e2.getY()) > 250)
                return false; // Too much vertical movement

            // Right to left
            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                finish();
                return true;
            }
            return false;
        }
    }

    /**
     * The first call adopts PostFilter's global value. Later calls treat the static field as the
     * source of truth and write it back if PostFilter was changed elsewhere in the meantime.
     */
    private void initFilter() {
        if (currentFilter == null) {
            currentFilter = PostFilter.getFilter();
        } else {
            if (currentFilter != PostFilter.getFilter())
                PostFilter.setFilter(currentFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the counter and clears any spinner left visible when a child activity was
        // started.
        updateNewPostsCounter();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops PostService from calling back into this destroyed activity;
        // the null check covers creation that stopped early.
        if (postsManager != null)
            postsManager.removeNewPostsListener(postsListener);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch passes through the detector before the views; when it reports the event
        // handled, the views never get it.
        if (gestureDetector != null && gestureDetector.onTouchEvent(event))
            return true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Touches that no view consumed are also fed to the detector; this assumes onCreate got
        // far enough to create it.
        return gestureDetector.onTouchEvent(me);
    }

    /**
     * Selects the tab that matches currentFilter and deselects the other four.
     */
    public void updateFilterButtons() {
        newButton.setSelected(currentFilter == PostFilter.FILTER.NEWEST);
        bestButton.setSelected(currentFilter == PostFilter.FILTER.BEST);
        fancyButton.setSelected(currentFilter == PostFilter.FILTER.FANCY);
        followButton.setSelected(currentFilter == PostFilter.FILTER.FOLLOW);
        likedButton.setSelected(currentFilter == PostFilter.FILTER.LIKE);
    }

    /**
     * The adapter decides whether a reload is due; the list then jumps to the top if it has any
     * items, so fresh posts are shown first.
     */
    private void refreshPosts() {
        postAdapter.refreshIfDue();

        if (postAdapter.getItemCount() > 0)
            recyclerView.scrollToPosition(0);
    }

    /**
     * Builds the feed and the bottom icons when nothing exists yet or when forceReinit is true.
     * After that, each call refreshes the posts and shows or hides the profile strip to match the
     * current filter.
     */
    private void initViews(boolean forceReinit) {
        if (recyclerView == null || forceReinit) {

            newPostsCounter = findViewById(R.id.newPostsCounterTextView);
            newPostsCounter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshPosts();
                }
            });
            progressBar = findViewById(R.id.progressBar);
            //SwipeRefreshLayout
            final SwipeRefreshLayout swipeLayout = findViewById(R.id.swipeContainer);
            // The swipe container starts in the refreshing state; the adapter receives it below.
            swipeLayout.setRefreshing(true);
            // RecyclerView
            recyclerView = findViewById(R.id.recycler_view);
            // Mainfeed adapter
            postAdapter = MainFeedAdapter.getInstance(this, swipeLayout);

            // The listener is set again on every rebuild, so callbacks always reach this
            // activity's progressBar and methods.
            postAdapter.setListener(new MainFeedAdapter.FeedListener() {
                @Override
                public void onError(String description) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.this, description, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCommentClick(Post post, View view) {
                    // The post's existence is checked first, so a post removed since the feed
                    // loaded shows a message instead of opening empty details.
                    PostService.getInstance(MainActivity.this).checkPostExists(post.getId(), new BooleanCallback() {
                        @Override
                        public void onResult(boolean exists) {
                            if (exists)
                                openPostDetails(post, view);
                            else
                                showMessage(R.string.error_post_was_removed);
                        }
                    });
                }

                @Override
                public void onAuthorClick(String authorUserId, View view) {
                    startProfileActivity(authorUserId, view);
                }

                @Override
                public void onDataLoaded() {
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Layout manager
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Set screen ratio
            final DisplayMetrics displayMetrics = getResources()
                    .getDisplayMetrics();
            // Example: 1080x1920 gives a ratio of 1.78, so no padding; 2000x1600 gives 0.8, so 400
            // px of padding on each side leaves a 1200 px wide column.
            if (displayMetrics != null) {
                float ratio = (float) displayMetrics.heightPixels / displayMetrics.widthPixels;
                if (ratio < 1.4) {
                    // Add side padding for wide screens
                    int sidePadding = displayMetrics.widthPixels / 5;
                    recyclerView.setPadding(sidePadding, 0, sidePadding, 0);
                }
            }
            // Disable change animations
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            // Set adapter
            recyclerView.setAdapter(postAdapter);
            // An empty adapter asks for data right away; refreshPosts at the end of this method
            // asks again, and refreshIfDue decides whether to load.
            if (postAdapter.getItemCount() == 0)
                postAdapter.refreshIfDue();
            updateNewPostsCounter();
            // Any scroll callback hides the counter; hideCounter ignores calls while it is already
            // hidden or hiding.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    hideCounter();
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            // The category and my-pictures icons queue a libGDX screen switch on the game's render
            // thread with postRunnable, then finish this activity so that screen shows.
            AppCompatImageView categories = findViewById(R.id.slideToCategory0);
            categories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            ColoringApp.switchScreen(new MainScreen());
                        }
                    });
                    finish();
                }
            });
            // Filtering and anti-aliasing are turned off so the icon keeps hard pixel edges when
            // scaled; the same is done for the other two icons.
            Bitmap categoriesBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.categories_icon);
            BitmapDrawable categoriesDrawable = new BitmapDrawable(getResources(), categoriesBitmap);
            categoriesDrawable.getPaint().setFilterBitmap(false);
            categoriesDrawable.getPaint().setAntiAlias(false);
            categories.setImageDrawable(categoriesDrawable);

            ImageView myPictures = findViewById(R.id.slideToCategory2);
            myPictures.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            ColoringApp.switchScreen(new GalleryScreen());
                        }
                    });
                    finish();
                }
            });
            Bitmap myPicturesBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_pictures_icon);
            BitmapDrawable myPicturesDrawable = new BitmapDrawable(getResources(), myPicturesBitmap);
            myPicturesDrawable.getPaint().setFilterBitmap(false);
            myPicturesDrawable.getPaint().setAntiAlias(false);
            myPictures.setImageDrawable(myPicturesDrawable);

            ImageView myProfile = findViewById(R.id.slideToCategory3);
            myProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the signed-in user's own profile only once the profile exists;
                    // otherwise the status is passed to handleProfileStatus.
                    ProfileStatus profileStatus = profileManager.getStatus();
                    if (profileStatus.equals(ProfileStatus.PROFILE_CREATED)) {
                        String userId = ColoringApp.getServices().getCurrentUser().getUserId();
                        openProfile(userId);
                    } else {
                        handleProfileStatus(profileStatus);
                    }
                }
            });
            Bitmap myProfileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_profile_icon);
            BitmapDrawable myProfileDrawable = new BitmapDrawable(getResources(), myProfileBitmap);
            myProfileDrawable.getPaint().setFilterBitmap(false);
            myProfileDrawable.getPaint().setAntiAlias(false);
            myProfile.setImageDrawable(myProfileDrawable);

        }

        // Runs on every call, including initViews(false) from onCreate.
        refreshPosts();
        profileFrame = findViewById(R.id.profile_frame);
        // The horizontal profile strip exists only under the follow filter; its visibility also
        // decides whether SwipeGestureListener ignores flings above the feed.
        if (currentFilter == PostFilter.FILTER.FOLLOW) {
            final ProfileListAdapter profileAdapter = ProfileListAdapter.getInstance(this, profileFrame);
            profileAdapter.reload();
            final RecyclerView profilesRecyclerView = findViewById(R.id.profile_recyclerview);
            profileFrame.setVisibility(View.VISIBLE);
            profilesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            profilesRecyclerView.setAdapter(profileAdapter);
        } else
            profileFrame.setVisibility(View.GONE);
    }

    /**
     * Both overloads call the onStartedActivity hook after starting. openPostDetails and
     * startProfileActivity use startActivityForResult, which does not go through these overrides.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        onStartedActivity();
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        onStartedActivity();
    }

    // Hook called after an activity is started
    protected void onStartedActivity() {
    }

    protected void disableTransitionAnimation() {
        overridePendingTransition(0, 0);
    }

    /**
     * Closing uses no transition animation, so going back to the game screen is instant.
     */
    @Override
    public void finish() {
        super.finish();
        disableTransitionAnimation();
    }

    /**
     * Started with request code 1, which onActivityResult handles. The tapped row's post and
     * author images are paired with the transition names from string resources for the
     * shared-element animation.
     */
    private void openPostDetails(Post post, View view) {
        Intent intent = new Intent(MainActivity.this, PostDetailsActivity.class);
        intent.putExtra(PostDetailsActivity.POST_ID_EXTRA_KEY, post.getId());

        View referencedImage = view.findViewById(R.id.postImageView);
        View referencedAuthorImage = view.findViewById(R.id.authorImageView);

        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(
                MainActivity.this, new Pair<View, String>(referencedImage,
                        getString(R.string.post_image_transition_name)), new Pair<View, String>(referencedAuthorImage, getString(R.string.post_author_image_transition_name))
        ).toBundle();
        startActivityForResult(intent, 1, bundle);
    }

    private void openProfile(String userId) {
        startProfileActivity(userId, null);
    }

    /**
     * Started with request code 22, which onActivityResult matches to refresh the feed and, under
     * the follow filter, the profile strip.
     */
    public void startProfileActivity(String userId, View referencedImage) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra(ProfileActivity.USER_ID_EXTRA_KEY, userId);

        startActivityForResult(intent, 22);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A child activity may have changed the global PostFilter, so this screen's own filter is
        // restored first.
        initFilter();

        if (data != null)
            super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, String.format("Return from %d, result %d with data %s", requestCode, resultCode, data != null ? data.toString() : "null"));

        // Results other than RESULT_OK are ignored. Code 11 is handled here even though this class
        // never starts an activity with it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11: // post creation
                    refreshPosts();
                    showMessage(R.string.message_post_was_created);
                    break;
                case 1: // post details
                    if (data != null) {
                        // The details screen returns a PostStatus: REMOVED drops the selected item
                        // from the adapter, and UPDATED fetches it again. The adapter keeps track
                        // of which item was selected.
                        PostStatus postStatus = (PostStatus) data.getSerializableExtra(PostDetailsActivity.POST_STATUS_EXTRA_KEY);

                        if (postStatus.equals(PostStatus.REMOVED)) {
                            postAdapter.removeSelectedItem();
                            showMessage(R.string.message_post_was_removed);
                        } else if (postStatus.equals(PostStatus.UPDATED)) {
                            postAdapter.fetchSelectedPost();
                        }
                    }
                    break;
                case 22: // profile
                    refreshPosts();
                    if (currentFilter == PostFilter.FILTER.FOLLOW && data != null) {
                        // The profile strip is reloaded only under the follow filter, and only
                        // when the profile screen set the followChange extra.
                        if (data.getExtras().getBoolean("followChange", false)) {
                            Log.d(TAG, "Follow changed, reload tables");
                            final ProfileListAdapter profileAdapter = ProfileListAdapter.getInstance(this, profileFrame);
                            profileAdapter.reload();
                        }
                    }
                    break;
            }
        }
    }

    public void showMessage(int resId) {
        showToast(resId);
    }

    /**
     * The work is posted to the main looper, so listener callbacks from any thread touch views
     * only on the main thread. The count is read when the runnable runs. Example: 3 shows the
     * counter with the plural text for 3; 0 hides it.
     */
    private void updateNewPostsCounter() {
        Handler mainHandler = new Handler(getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final int count = postsManager.getNewPostsCount();
                if (newPostsCounter == null)
                    return;

                if (count > 0) {
                    showCounter();
                    String format = getResources().getQuantityString(R.plurals.new_posts_counter_format, count, count);
                    newPostsCounter.setText(String.format(format, count));
                } else {
                    hideCounter();
                }
            }
        });
    }

    private void showCounter() {
        CounterAnimator.show(newPostsCounter);
    }

    /**
     * Starts the hide animation only when the counter is visible and not already hiding. When it
     * ends, the flag is cleared and the view is set to GONE, so the next scroll callback does
     * nothing.
     */
    private void hideCounter() {
        if (!counterHiding && newPostsCounter.getVisibility() == View.VISIBLE) {
            counterHiding = true;

            Animation hideAnimation = CounterAnimator.createHideAnimation(newPostsCounter);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    counterHiding = false;
                    newPostsCounter.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            hideAnimation.start();
        }
    }

}
