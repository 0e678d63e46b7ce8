/*
 * Shows every post of one user, loaded in a single PostService request rather than paged.
 * loadPosts checks connectivity first. It then replaces the whole list with the result and reports
 * the list's size through the listener. Removing the selected post also reports the new size.
 * Comment clicks record selectedPosition so the base class can later remove or refetch that post.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.activities.BaseActivity;
import com.talrarel.coloringforadults.android.controllers.LikeController;
import com.talrarel.coloringforadults.android.model.Post;

import java.util.List;

import viewholders.PostViewHolder;
import app.data.PostService;
import callbacks.ListCallback;

public class UserPostAdapter extends PostListAdapter {

    public interface UserPostListener {
        void onCommentClick(Post post, View sharedView);
        void onLoadFailed();
        void onCountChanged(int size);
    }

    private String userId;
    private UserPostListener listener;

    /**
     * userId is fixed for each adapter and is sent with every loadUserPosts call.
     */
    public UserPostAdapter(BaseActivity activity, String userId) {
        super(activity);
        this.userId = userId;
    }

    private PostViewHolder.PostActionListener createItemListener() {
        return new PostViewHolder.PostActionListener() {

            @Override
            public void onLikeClick(LikeController likeController, int position) {
                Post post = getPost(position);
                likeController.like(activity, post);
            }

            @Override
            public void onAuthorClick(int position, View sharedView) {
                // author clicks are not handled in this list
            }

            @Override
            public void onCommentClick(int position, View sharedView) {
                if (listener != null) {
                    // Stored so that removeSelectedItem can later take out this row and
                    // fetchSelectedPost can reload it.
                    UserPostAdapter.this.selectedPosition = position;
                    listener.onCommentClick(getPost(position), sharedView);
                }
            }
        };
    }

    public void loadPosts() {

        // When offline, the listener gets onLoadFailed and no request is made, so the listener
        // must already be set.
        if (!activity.isOnline()) {
            activity.showToast(R.string.internet_connection_failed);
            listener.onLoadFailed();
            return;
        }

        ListCallback callback = new ListCallback() {
            @Override
            public void onResult(List userPosts) {
                replacePosts(userPosts);
                listener.onCountChanged(userPosts.size());
            }
        };
        PostService.getInstance(activity).loadUserPosts(callback, userId);
    }

    private void replacePosts(List userPosts) {
        // Items are replaced as a whole, so a reload drops any rows changed locally.
        items.clear();
        items.addAll(userPosts);
        notifyDataSetChanged();
    }

    public void removeSelectedItem() {
        // Uses the index recorded on the last comment click; the count is reported before the
        // removal is announced to the view.
        items.remove(selectedPosition);
        listener.onCountChanged(items.size());
        notifyItemRemoved(selectedPosition);
    }

    public void setListener(UserPostListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ((PostViewHolder) holder).bind((Post) items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Passes false here, where the main feed passes true to PostViewHolder.
        return new PostViewHolder(inflater.inflate(R.layout.post_item_list_view, parent, false), createItemListener(), false);
    }
}
