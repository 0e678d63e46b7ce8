package viewholders;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.model.Comment;
import com.talrarel.coloringforadults.android.model.Profile;

import app.adapters.CommentListAdapter;
import app.data.NavigationHelper;
import callbacks.ProfileCallback2;

/**
 * One comment: author avatar and name, text and date. Author clicks and long clicks go to the
 * listener.
 */
public class CommentViewHolder extends RecyclerView.ViewHolder {

    private final ImageView avatarView;
    private final TextView authorView;
    private final TextView textView;
    private final TextView dateView;
    private String authorId;

    public CommentViewHolder(View itemView, final CommentListAdapter.CommentListener listener) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.commentAuthorImageView);
        authorView = itemView.findViewById(R.id.commentAuthorTextView);
        textView = itemView.findViewById(R.id.commentTextView);
        dateView = itemView.findViewById(R.id.commentDateTextView);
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
        authorView.setText("");
        avatarView.setImageResource(R.drawable.my_profile_icon);
        if (authorId == null)
            return;
        final String boundAuthor = authorId;
        NavigationHelper.getInstance(itemView.getContext()).getProfileSingleValue2(authorId, new ProfileCallback2<Profile>() {
            @Override
            public void onResult(Profile profile) {
                if (profile == null || !boundAuthor.equals(authorId))
                    return;
                authorView.setText(profile.getUsername());
                if (profile.getPhotoUrl() != null)
                    Glide.with(itemView.getContext()).load(profile.getPhotoUrl()).into(avatarView);
            }
        });
    }
}
