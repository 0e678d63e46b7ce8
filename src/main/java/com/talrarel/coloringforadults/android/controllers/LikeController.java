package com.talrarel.coloringforadults.android.controllers;

import android.widget.ImageView;
import android.widget.TextView;

import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.activities.BaseActivity;
import com.talrarel.coloringforadults.android.enums.ProfileStatus;
import com.talrarel.coloringforadults.android.model.Post;

import app.core.ColoringApp;
import app.data.DatabaseHelper;
import app.data.ProfileManager;
import callbacks.BooleanCallback;

/**
 * The like button of one post row: shows whether the current user likes the post and toggles it.
 */
public class LikeController {

    private final ImageView likeButton;
    private final TextView likesCountView;
    private String postId;
    private boolean liked = false;

    public LikeController(ImageView likeButton, TextView likesCountView) {
        this.likeButton = likeButton;
        this.likesCountView = likesCountView;
    }

    private static String currentUserId() {
        return ColoringApp.getServices().getCurrentUser().getUserId();
    }

    /** Shows the post's count and asks the database whether the current user likes it. */
    public void bind(Post post) {
        postId = post.getId();
        // Clears the like state before the lookup, so a recycled row does not show the previous
        // post's like while the answer is pending.
        setLiked(false);
        likesCountView.setText(String.valueOf(post.getLikesCount()));
        final String userId = currentUserId();
        // Without a signed-in user or a post id there is no lookup and the button stays off.
        if (userId == null || postId == null)
            return;
        // The post id at bind time; the callback compares it with the id bound when the answer
        // arrives.
        final String boundId = postId;
        DatabaseHelper.getInstance(likeButton.getContext()).hasCurrentUserLikeSingleValue(postId, userId, new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                // A row rebound to another post meanwhile ignores this answer.
                if (boundId.equals(postId))
                    setLiked(result);
            }
        });
    }

    private void setLiked(boolean liked) {
        this.liked = liked;
        likeButton.setSelected(liked);
        likeButton.setImageResource(liked ? R.drawable.ic_like_on : R.drawable.ic_like_off);
    }

    /**
     * Likes the post, or takes the like back. Needs a network and a profile; otherwise the user is
     * told, or sent to create one.
     */
    public void like(BaseActivity activity, Post post) {
        // Checks the network before the profile, so an offline user gets the toast and not the
        // profile flow.
        if (!activity.isOnline()) {
            activity.showToast(R.string.internet_connection_failed);
            return;
        }
        ProfileStatus status = ProfileManager.getInstance(activity).getStatus();
        if (!status.equals(ProfileStatus.PROFILE_CREATED)) {
            activity.handleProfileStatus(status);
            return;
        }
        DatabaseHelper helper = DatabaseHelper.getInstance(activity);
        if (liked) {
            helper.deleteLike(post.getId(), post.getAuthorId());
            // Keeps the shown count from going below zero.
            post.setLikesCount(Math.max(0, post.getLikesCount() - 1));
        } else {
            helper.createOrUpdateLike(post.getId(), currentUserId());
            post.setLikesCount(post.getLikesCount() + 1);
        }
        // Flips only after the branch, which reads the old state.
        setLiked(!liked);
        likesCountView.setText(String.valueOf(post.getLikesCount()));
    }
}
