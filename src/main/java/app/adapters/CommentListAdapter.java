/*
 * Shows a list of comments in a RecyclerView, each row inflated from comment_list_item and given a
 * CommentViewHolder. setComments swaps the backing list and redraws all rows. When a row is bound,
 * it looks up the comment at that position and marks the row long-clickable before handing the
 * comment to the holder.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.model.Comment;

import java.util.ArrayList;
import java.util.List;

import viewholders.CommentViewHolder;

public class CommentListAdapter extends RecyclerView.Adapter {

    public Comment getComment(int position) {
        return (Comment) comments.get(position);
    }

    public interface CommentListener {
        void onAuthorClick(String authorId, View sharedView);
        void onItemLongClick(View view, int position);
    }

    /**
     * Raw list; getComment casts each element to Comment, so it must hold only Comment objects.
     */
    private List comments = new ArrayList<>();
    private CommentListener listener;

    public void bindComment(CommentViewHolder holder, int position) {
        holder.itemView.setLongClickable(true);
        holder.bind(getComment(position));
    }


    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View commentView = inflater.inflate(R.layout.comment_list_item, parent, false);
        // The listener is handed over when each holder is created, so setListener must run before
        // rows are created for those rows to see it.
        return new CommentViewHolder(commentView, listener);
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    public void setComments(List comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentViewHolder) holder, position);
    }
}
