/*
 * Base adapter for post lists that keeps Post rows in a shared items list, where each row's
 * ItemType decides its view type. Subclasses record selectedPosition on a comment click.
 * fetchSelectedPost then reloads that post from PostService and writes it back into the same slot.
 * Row positions map to list indices through getDataIndex, which here is one to one.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.talrarel.coloringforadults.android.activities.BaseActivity;
import com.talrarel.coloringforadults.android.model.Post;

import util.Logger;

import java.util.LinkedList;
import java.util.List;

import app.data.PostService;
import callbacks.PostActionCallback;

public abstract class PostListAdapter extends RecyclerView.Adapter {

    public static final String TAG = "a";

    protected BaseActivity activity;
    protected List items = new LinkedList();
    protected int offset;

    /**
     * -1 means no row is selected, and fetchSelectedPost does nothing in that case.
     */
    protected int selectedPosition = -1;

    protected boolean loading = false;

    public PostListAdapter(BaseActivity activity) {
        this.activity = activity;
        advanceOffset();
    }

    protected void advanceOffset() {
        // MathUtils.random with ints includes both ends, so each call adds between 5 and 8; after
        // resetOffset the offset is therefore 5 to 8.
        offset += MathUtils.random(5, 8);
    }

    protected void clearSelection() {
        selectedPosition = -1;
    }

    protected void resetOffset() {
        offset = 0;
        advanceOffset();
    }

    protected Post getPost(int position) {
        return (Post) items.get(getDataIndex(position));
    }

    protected int getDataIndex(int position) {
        return position;
    }

    public void removeItem(Post post) {
        int index = items.indexOf(post);
        Gdx.app.log(TAG, "Remove item at position: " + index);
        if (index != -1) {
            items.remove(index);
            notifyItemRemoved(index);
            notifyItemRangeRemoved(index, items.size());
            notifyDataSetChanged();
        }
    }

    public void fetchSelectedPost() {
        if (selectedPosition != -1) {
            Post post = getPost(selectedPosition);

            PostService.getInstance(activity).fetchPost(post.getId(), createActionCallback(selectedPosition));
        }
    }

    /**
     * The position is captured now; if items shift before the reply arrives, no slot is
     * overwritten.
     */
    private PostActionCallback createActionCallback(final int position) {
        return new PostActionCallback() {
            @Override
            public void onPost(Post post) {
                if (position >= items.size() || !((Post) items.get(position)).getId().equals(post.getId())) return;
                // A fetched post that lacks an author id or an id is ignored, and the row keeps
                // its old data.
                if (post.getAuthorId() != null && post.getId() != null) {
                    items.set(position, post);
                    notifyItemChanged(position);
                }
            }

            @Override
            public void onError(String message) {
                Logger.error(TAG, message);
            }
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Placeholders such as LOAD rows carry their own ItemType, so they get a different view
        // type from real posts.
        return ((Post)items.get(getDataIndex(position))).getItemType().getTypeCode();
    }

}
