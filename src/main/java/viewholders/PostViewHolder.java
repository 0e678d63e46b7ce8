/*
 * Binds one post row and routes its taps to a PostActionListener. The like button, the author
 * avatar or name, and the picture or comment button each report the row's current adapter
 * position; a like tap also passes the row's LikeController. bind loads the picture, sets the
 * comment count, hands the post to the LikeController and starts the author lookup. bindAuthor is
 * shared with CommentViewHolder.
 */
package viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.controllers.LikeController;
import com.talrarel.coloringforadults.android.model.Post;
import com.talrarel.coloringforadults.android.model.Profile;

import app.data.DatabaseHelper;
import callbacks.ProfileCallback;

/**
 * One post row: picture, author, like and comment counts. Clicks go to the listener with the
 * row's adapter position.
 */
public class PostViewHolder extends RecyclerView.ViewHolder {

    public interface PostActionListener {
        void onLikeClick(LikeController likeController, int position);

        void onAuthorClick(int position, View sharedView);

        void onCommentClick(int position, View sharedView);
    }

    private final ImageView postImageView;
    private final ImageView authorImageView;
    private final TextView authorNameView;
    private final TextView commentsCountView;
    /**
     * Made once per holder around the like button and its count view; bind hands it each new post
     * as the row is recycled.
     */
    private final LikeController likeController;
    private String authorId;

    /**
     * @param showAuthor false hides the author line (a user's own post list)
     */
    public PostViewHolder(View itemView, final PostActionListener listener, boolean showAuthor) {
        super(itemView);
        postImageView = itemView.findViewById(R.id.postImageView);
        authorImageView = itemView.findViewById(R.id.authorImageView);
        authorNameView = itemView.findViewById(R.id.authorNameTextView);
        commentsCountView = itemView.findViewById(R.id.commentsCountTextView);
        ImageView likeButton = itemView.findViewById(R.id.likeButton);
        likeController = new LikeController(likeButton, itemView.findViewById(R.id.likesCountTextView));
        // GONE rather than INVISIBLE, so the hidden author line takes no space in the row.
        itemView.findViewById(R.id.author_layout).setVisibility(showAuthor ? View.VISIBLE : View.GONE);

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured in bind, so after
                // inserts or removals the listener gets the row's current index; a tap that comes
                // while the position is NO_POSITION is dropped.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onLikeClick(likeController, getAdapterPosition());
            }
        });
        View.OnClickListener authorClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onAuthorClick(getAdapterPosition(), PostViewHolder.this.itemView);
            }
        };
        authorImageView.setOnClickListener(authorClick);
        authorNameView.setOnClickListener(authorClick);
        View.OnClickListener commentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onCommentClick(getAdapterPosition(), PostViewHolder.this.itemView);
            }
        };
        postImageView.setOnClickListener(commentClick);
        itemView.findViewById(R.id.commentButton).setOnClickListener(commentClick);
    }

    public void bind(Post post) {
        // DiskCacheStrategy.SOURCE keeps the downloaded source data in Glide's disk cache instead
        // of resized copies.
        Glide.with(itemView.getContext()).load(post.getImagePath())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(postImageView);
        commentsCountView.setText(String.valueOf(post.getCommentsCount()));
        likeController.bind(post);

        authorId = post.getAuthorId();
        bindAuthor(authorId, authorNameView, authorImageView);
    }

    /**
     * Shows the author's name and photo once their profile arrives, unless the row was bound to
     * another author meanwhile (the name view's tag holds the bound author).
     */
    static void bindAuthor(final String author, final TextView nameView, final ImageView photoView) {
        // Name and photo are reset first, so a recycled row never shows the previous author while
        // the lookup runs.
        nameView.setText("");
        nameView.setTag(author);
        photoView.setImageResource(R.drawable.my_profile_icon);
        // A null author skips the lookup. Because the tag is now null, any older reply still
        // pending for this view also fails the equals check below.
        if (author == null)
            return;
        DatabaseHelper.getInstance(nameView.getContext()).getProfileSingleValue(author, new ProfileCallback<Profile>() {
            @Override
            public void onResult(Profile profile) {
                // Example: the row is bound to author A, then rebound to B before A's reply
                // arrives; the tag is now B, so A's profile is dropped and only B's reply fills
                // the row.
                if (profile == null || !author.equals(nameView.getTag()))
                    return;
                nameView.setText(profile.getUsername());
                // A profile without a photo URL keeps the default icon set above.
                if (profile.getPhotoUrl() != null)
                    Glide.with(nameView.getContext()).load(profile.getPhotoUrl()).into(photoView);
            }
        });
    }
}
