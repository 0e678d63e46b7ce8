/*
 * Shows one post with its image, author, description, like button and a live comment list, and
 * lets the user comment, delete their own comments, delete their own post or open it for coloring.
 * onCreate reads the post id, wires every view, then subscribes to the post and its comments; both
 * subscriptions are closed in onDestroy. postStatus records whether anything changed here, and the
 * overridden finish turns it into the result. Author, like and comment actions check that the post
 * has loaded before acting.
 */
package com.talrarel.coloringforadults.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.Gdx;
import com.bumptech.glide.Glide;
import com.google.firebase.database.ValueEventListener;
import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.AndroidLauncher;
import com.talrarel.coloringforadults.android.controllers.LikeController;
import com.talrarel.coloringforadults.android.enums.PostStatus;
import com.talrarel.coloringforadults.android.enums.ProfileStatus;
import com.talrarel.coloringforadults.android.model.Comment;
import com.talrarel.coloringforadults.android.model.Post;
import com.talrarel.coloringforadults.android.model.Profile;
import com.talrarel.coloringforadults.android.views.ExpandableTextView;

import java.util.List;

import app.adapters.CommentListAdapter;
import app.core.ColoringApp;
import app.data.DatabaseHelper;
import app.data.ProfileManager;
import callbacks.ListCallback;
import callbacks.PostActionCallback;
import callbacks.ProfileCallback;
import callbacks.ResultCallback;

/**
 * One post with its comments. Reads POST_ID_EXTRA_KEY and HIDE_LIBGDX_FEATURES (opened from a
 * notification: no "color it" button); when the post was changed or removed here it ends with
 * RESULT_OK and POST_STATUS_EXTRA_KEY (a PostStatus).
 */
public class PostDetailsActivity extends BaseActivity {

    public static final String POST_ID_EXTRA_KEY = "PostDetailsActivity.POST_ID_EXTRA_KEY";
    public static final String HIDE_LIBGDX_FEATURES = "PostDetailsActivity.HIDE_LIBGDX_FEATURES";
    /**
     * The value stored under this key is a PostStatus, read back with getSerializableExtra.
     */
    public static final String POST_STATUS_EXTRA_KEY = "PostDetailsActivity.POST_STATUS_EXTRA_KEY";

    private String postId;
    /**
     * Null until the first post value arrives; click handlers use this to ignore taps made before
     * loading.
     */
    private Post post;
    /**
     * Null means nothing changed. UPDATED is set by likes and comment changes, REMOVED by
     * deletion; finish sends a result only when it is non-null.
     */
    private PostStatus postStatus;
    private DatabaseHelper helper;
    /**
     * Kept so the subscriptions can be closed; each is null if never opened, and postListener is
     * cleared after the post is deleted here.
     */
    private ValueEventListener postListener;
    private ValueEventListener commentsListener;

    private ImageView postImage;
    private ImageView authorImage;
    private TextView authorName;
    private ExpandableTextView description;
    private TextView commentsCount;
    private LikeController likeController;
    private Button editButton;
    private Button deleteButton;
    private EditText commentInput;
    private CommentListAdapter commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);
        helper = DatabaseHelper.getInstance(this);
        postId = getIntent().getStringExtra(POST_ID_EXTRA_KEY);
        boolean hideLibgdxFeatures = getIntent().getBooleanExtra(HIDE_LIBGDX_FEATURES, false);

        postImage = findViewById(R.id.postImageView);
        authorImage = findViewById(R.id.authorImageView);
        authorName = findViewById(R.id.authorNameTextView);
        description = findViewById(R.id.expand_text_view);
        commentsCount = findViewById(R.id.commentsCountTextView);
        ImageView likeButton = findViewById(R.id.likeButton);
        likeController = new LikeController(likeButton, findViewById(R.id.likesCountTextView));
        editButton = findViewById(R.id.editPostButton);
        deleteButton = findViewById(R.id.deletePostButton);
        commentInput = findViewById(R.id.commentEditText);
        // Hidden for good when the screen was opened with the flag; bindPost can hide it later but
        // never shows it again.
        editButton.setVisibility(hideLibgdxFeatures ? View.GONE : View.VISIBLE);
        // Shown only by bindPost, and only to the post's author.
        deleteButton.setVisibility(View.GONE);

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post != null) {
                    likeController.like(PostDetailsActivity.this, post);
                    // A like marks the post UPDATED so the previous screen can refresh its row.
                    markUpdated();
                }
            }
        });
        View.OnClickListener authorClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post != null && post.getAuthorId() != null)
                    openProfile(post.getAuthorId());
            }
        };
        authorImage.setOnClickListener(authorClick);
        authorName.setOnClickListener(authorClick);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launcher hosts the game; it fetches the picture and opens it for coloring.
                if (post != null && Gdx.app instanceof AndroidLauncher) {
                    ((AndroidLauncher) Gdx.app).openPostEditor(PostDetailsActivity.this, post);
                    // This screen closes only when the launcher took the post; outside the
                    // launcher the tap does nothing.
                    finish();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeletePost();
            }
        });
        findViewById(R.id.sendCommentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        RecyclerView commentsView = findViewById(R.id.comments_recycler_view);
        commentsView.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentListAdapter();
        commentAdapter.setListener(new CommentListAdapter.CommentListener() {
            @Override
            public void onAuthorClick(String authorId, View sharedView) {
                openProfile(authorId);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Every long press reaches the dialog step, but confirmDeleteComment silently
                // ignores comments by other users.
                confirmDeleteComment(commentAdapter.getComment(position));
            }
        });
        commentsView.setAdapter(commentAdapter);

        // The check comes after the views are wired; finishing here leaves postStatus null, so no
        // result is set and no listener needs closing.
        if (postId == null) {
            finish();
            return;
        }
        // The watcher count is raised on each run of onCreate, before the post has loaded.
        helper.incrementWatchersCount(postId);
        postListener = helper.getPost(postId, new PostActionCallback() {
            @Override
            public void onPost(Post loaded) {
                if (loaded == null) {
                    // Deleted while shown.
                    postStatus = PostStatus.REMOVED;
                    showToast(R.string.error_post_was_removed);
                    finish();
                } else {
                    bindPost(loaded);
                }
            }

            @Override
            public void onError(String message) {
                showError(message);
            }
        });
        // The adapter gets the raw list as delivered, unchecked.
        commentsListener = helper.getCommentsList(postId, new ListCallback() {
            @Override
            public void onResult(List list) {
                commentAdapter.setComments(list);
            }
        });
    }

    private String currentUserId() {
        return ColoringApp.getServices().getCurrentUser().getUserId();
    }

    /**
     * Re-binding replaces the post and redraws every field, including the author's profile, which
     * is fetched again each time.
     */
    private void bindPost(Post loaded) {
        post = loaded;
        Glide.with(this).load(post.getOriginalImagePath()).into(postImage);
        // For example, category "Animals" and name "Cat" show as "Animals / Cat".
        description.setText(post.getCategory() + " / " + post.getName());
        commentsCount.setText(String.valueOf(post.getCommentsCount()));
        likeController.bind(post);
        String userId = currentUserId();
        // A signed-out user (null id) or anyone but the author gets no delete button.
        deleteButton.setVisibility(userId != null && userId.equals(post.getAuthorId()) ? View.VISIBLE : View.GONE);
        if (!post.isDownloadable())
            editButton.setVisibility(View.GONE);
        if (post.getAuthorId() != null) {
            helper.getProfileSingleValue(post.getAuthorId(), new ProfileCallback<Profile>() {
                @Override
                public void onResult(Profile profile) {
                    // A missing profile leaves the default author name and image.
                    if (profile == null)
                        return;
                    authorName.setText(profile.getUsername());
                    if (profile.getPhotoUrl() != null)
                        Glide.with(PostDetailsActivity.this).load(profile.getPhotoUrl()).into(authorImage);
                }
            });
        }
    }

    /**
     * REMOVED is never downgraded: a like after nothing gives UPDATED, but a status already set is
     * kept.
     */
    private void markUpdated() {
        if (postStatus == null)
            postStatus = PostStatus.UPDATED;
    }

    private void openProfile(String userId) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra(ProfileActivity.USER_ID_EXTRA_KEY, userId);
        startActivity(intent);
    }

    private void sendComment() {
        final String text = commentInput.getText().toString().trim();
        // Empty input or a post not yet loaded makes the tap a no-op without any message.
        if (text.isEmpty() || post == null)
            return;
        if (!isOnline()) {
            showToast(R.string.internet_connection_failed);
            return;
        }
        ProfileStatus status = ProfileManager.getInstance(this).getStatus();
        // The network is checked first, then the profile; any status but PROFILE_CREATED goes to
        // handleProfileStatus and nothing is sent.
        if (!status.equals(ProfileStatus.PROFILE_CREATED)) {
            handleProfileStatus(status);
            return;
        }
        helper.createComment(text, postId, new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // Input is cleared only on success, so a failed comment keeps its text for a
                    // retry.
                    commentInput.setText("");
                    markUpdated();
                } else {
                    showToast(R.string.error_comment_failed);
                }
            }
        });
    }

    /** Only the comment's author may delete it. */
    private void confirmDeleteComment(final Comment comment) {
        String userId = currentUserId();
        if (userId == null || !userId.equals(comment.getAuthorId()))
            return;
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_delete_comment)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The comment and the post's comment count are changed by two separate calls;
                    // the count call passes no callback, so its outcome is not checked.
                    helper.deleteComment(comment.getId(), postId);
                    helper.decrementCommentsCount(postId, null);
                    markUpdated();
                })
                .show();
    }

    private void confirmDeletePost() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_delete_post)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The post listener is closed before deleting, so the deletion does not come
                    // back through onPost as a removal with its toast; nulling it keeps onDestroy
                    // from closing it a second time.
                    helper.closeListener(postListener);
                    postListener = null;
                    helper.deletePost(post);
                    helper.decrementProfileLikesCount(post);
                    // Set directly, overriding any earlier UPDATED.
                    postStatus = PostStatus.REMOVED;
                    finish();
                })
                .show();
    }

    @Override
    public void finish() {
        // With no change recorded, no result is set here and the caller gets the default.
        if (postStatus != null) {
            Intent data = new Intent();
            data.putExtra(POST_STATUS_EXTRA_KEY, postStatus);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Either listener may be null: the post listener after deletion here, both when the post
        // id was missing.
        if (postListener != null)
            helper.closeListener(postListener);
        if (commentsListener != null)
            helper.closeListener(commentsListener);
        super.onDestroy();
    }
}
