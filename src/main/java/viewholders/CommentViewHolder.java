/*
 * Holds the views of one comment row and fills them in bind. Taps on the avatar or the name report
 * the bound author id to the listener, and a long press reports the row's adapter position. The
 * author's name and photo go through PostViewHolder.bindAuthor, which ignores a profile reply that
 * arrives after the row was rebound.
 */
package viewholders;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.model.Comment;

import app.adapters.CommentListAdapter;

/**
 * One comment: author avatar and name, text and date. Author clicks and long clicks go to the
 * listener.
 */
public class CommentViewHolder extends RecyclerView.ViewHolder {

    private final ImageView avatarView;
    private final TextView authorView;
    private final TextView textView;
    private final TextView dateView;
    /**
     * Written by bind and read by the author click listener; while it is null (before the first
     * bind or for a comment without an author) author taps do nothing.
     */
    private String authorId;

    public CommentViewHolder(View itemView, final CommentListAdapter.CommentListener listener) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.commentAuthorImageView);
        authorView = itemView.findViewById(R.id.commentAuthorTextView);
        textView = itemView.findViewById(R.id.commentTextView);
        dateView = itemView.findViewById(R.id.commentDateTextView);
        // Without a listener the row only displays; no click or long-click handlers are installed.
        if (listener == null)
            return;
        View.OnClickListener authorClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authorId != null)
                    listener.onAuthorClick(authorId, avatarView);
            }
        };
        avatarView.setOnClickListener(authorClick);
        authorView.setOnClickListener(authorClick);
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A row that is being removed or is not laid out has no position; returning false
                // leaves the long press unconsumed.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return false;
                listener.onItemLongClick(v, getAdapterPosition());
                return true;
            }
        });
    }

    public void bind(Comment comment) {
        authorId = comment.getAuthorId();
        textView.setText(comment.getText());
        dateView.setText(DateUtils.getRelativeTimeSpanString(comment.getCreatedDate()));
        PostViewHolder.bindAuthor(authorId, authorView, avatarView);
    }
}
