/*
 * Shows one user's profile with a two-column grid of their posts, and lets another signed-in user
 * follow or unfollow them. The name and avatar come from a profile lookup, the follow state from a
 * separate query that also reveals the button. Opening a post's details returns a PostStatus that
 * updates or removes that grid item. Finishing always returns RESULT_OK with whether the follow
 * state was toggled.
 */
package com.talrarel.coloringforadults.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.enums.PostStatus;
import com.talrarel.coloringforadults.android.enums.ProfileStatus;
import com.talrarel.coloringforadults.android.model.Post;
import com.talrarel.coloringforadults.android.model.Profile;

import app.adapters.UserPostAdapter;
import app.core.ColoringApp;
import app.data.DatabaseHelper;
import app.data.ProfileManager;
import callbacks.ProfileCallback;
import util.ResultRunnable;

/**
 * A user's profile and posts, with the follow button for other users. Reads USER_ID_EXTRA_KEY;
 * ends with RESULT_OK and "followChange" (true when the follow state was changed here).
 */
public class ProfileActivity extends BaseActivity {

    public static final String USER_ID_EXTRA_KEY = "ProfileActivity.USER_ID_EXTRA_KEY";

    private String userId;
    /**
     * Mirrors the stored follow state; it is flipped locally on each tap, without waiting for the
     * write.
     */
    private boolean following = false;
    /**
     * Set on the first toggle and never reset, so following and then unfollowing still reports a
     * change.
     */
    private boolean followChange = false;
    private Button followButton;
    private TextView postsCount;
    private UserPostAdapter postAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        userId = getIntent().getStringExtra(USER_ID_EXTRA_KEY);

        final ImageView avatar = findViewById(R.id.profileImageView);
        final TextView name = findViewById(R.id.profileNameTextView);
        postsCount = findViewById(R.id.postsCountTextView);
        followButton = findViewById(R.id.followButton);
        final TextView emptyView = findViewById(R.id.emptyPostsTextView);
        // The button stays hidden until the follow state is known, and stays hidden for one's own
        // profile or when signed out.
        followButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Finishing here still runs the overridden finish, returning RESULT_OK with followChange
        // false.
        if (userId == null) {
            finish();
            return;
        }

        DatabaseHelper helper = DatabaseHelper.getInstance(this);
        helper.getProfileSingleValue(userId, new ProfileCallback<Profile>() {
            @Override
            public void onResult(Profile profile) {
                // A missing profile leaves the default name and avatar.
                if (profile == null)
                    return;
                name.setText(profile.getUsername());
                if (profile.getPhotoUrl() != null)
                    Glide.with(ProfileActivity.this).load(profile.getPhotoUrl()).into(avatar);
            }
        });

        final String currentUserId = ColoringApp.getServices().getCurrentUser().getUserId();
        // Only another user's profile, viewed while signed in, gets a follow state; a null id
        // means signed out.
        if (currentUserId != null && !currentUserId.equals(userId)) {
            // profile-follow/<follower>/pr/<followed>: the viewed profile sends its posts, the current user receives them
            helper.isFollowing(userId, currentUserId, new ResultRunnable() {
                @Override
                public void run() {
                    // The query's answer is read from the runnable's result field.
                    following = this.result;
                    updateFollowButton();
                    followButton.setVisibility(View.VISIBLE);
                }
            });
        }
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileStatus status = ProfileManager.getInstance(ProfileActivity.this).getStatus();
                // The profile status is checked before the network; without a created profile
                // nothing is toggled.
                if (!status.equals(ProfileStatus.PROFILE_CREATED)) {
                    handleProfileStatus(status);
                    return;
                }
                if (!isOnline()) {
                    showToast(R.string.internet_connection_failed);
                    return;
                }
                following = !following;
                followChange = true;
                // The button becomes visible only in the follow-state callback above, which runs
                // only when currentUserId is non-null and differs from userId, so both ids are
                // valid here.
                DatabaseHelper.getInstance(ProfileActivity.this).setFollowing(userId, currentUserId, following);
                updateFollowButton();
            }
        });

        RecyclerView postsView = findViewById(R.id.user_posts_recycler_view);
        postsView.setLayoutManager(new GridLayoutManager(this, 2));
        postAdapter = new UserPostAdapter(this, userId);
        postAdapter.setListener(new UserPostAdapter.UserPostListener() {
            @Override
            public void onCommentClick(Post post, View sharedView) {
                Intent intent = new Intent(ProfileActivity.this, PostDetailsActivity.class);
                intent.putExtra(PostDetailsActivity.POST_ID_EXTRA_KEY, post.getId());
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1);
            }

            @Override
            public void onLoadFailed() {
                emptyView.setText(R.string.internet_connection_failed);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCountChanged(int size) {
                // The count is both the plural selector and the format argument, so 3 picks the
                // plural form and prints 3.
                postsCount.setText(getResources().getQuantityString(R.plurals.posts_count_format, size, size));
                // The text is reset here because onLoadFailed may have left the connection error
                // in the same view.
                emptyView.setText(R.string.no_posts_yet);
                emptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
            }
        });
        postsView.setAdapter(postAdapter);
        postAdapter.loadPosts();
    }

    private void updateFollowButton() {
        followButton.setText(following ? R.string.unfollow : R.string.follow);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data carries a status; any other status, or none, leaves the grid as
        // it is.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            PostStatus status = (PostStatus) data.getSerializableExtra(PostDetailsActivity.POST_STATUS_EXTRA_KEY);
            if (PostStatus.REMOVED.equals(status))
                postAdapter.removeSelectedItem();
            else if (PostStatus.UPDATED.equals(status))
                postAdapter.fetchSelectedPost();
        }
    }

    @Override
    public void finish() {
        // The result is set on every exit, including the early finish when no user id was given.
        Intent data = new Intent();
        data.putExtra("followChange", followChange);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
