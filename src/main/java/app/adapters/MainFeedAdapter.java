/*
 * Drives the main feed as one shared adapter that pages posts in from PostService and appends them
 * to the inherited items list. Binding the last row posts a task that adds a LOAD placeholder row
 * and requests the next page. The page callback drops that placeholder, appends the results and
 * updates lastItemValue and moreDataAvailable. A swipe on the SwipeRefreshLayout clears the feed
 * and, when online, reloads from cursor 0. pageLoading keeps page requests from overlapping, and
 * it stays set while a result reports a non-empty queue.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.badlogic.gdx.Gdx;
import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.activities.MainActivity;
import com.talrarel.coloringforadults.android.controllers.LikeController;
import com.talrarel.coloringforadults.android.enums.ItemType;
import com.talrarel.coloringforadults.android.model.Post;
import com.talrarel.coloringforadults.android.model.PostListResult;

import com.talrarel.coloringforadults.android.utils.NetworkUtils;
import viewholders.LoadingViewHolder;
import viewholders.PostViewHolder;
import app.data.PostService;
import callbacks.PostListCallback;

import java.util.List;

public class MainFeedAdapter extends PostListAdapter {

    public static final String TAG = "c";
    private static MainFeedAdapter instance;

    public interface FeedListener {
        void onCommentClick(Post selectedPost, View sharedView);
        void onAuthorClick(String userId, View sharedView);
        void onDataLoaded();
        void onError(String message);
    }

    private MainActivity mainActivity;
    private SwipeRefreshLayout swipeRefresh;
    private FeedListener listener;

    private long lastItemValue;
    private boolean pageLoading = false;
    private boolean moreDataAvailable = true;

    /**
     * Returns the shared adapter. On reuse it rebinds the new activity and refresh layout,
     * registers the swipe listener on that layout, empties the feed and flags through NetworkUtils
     * that a refresh is needed.
     */
    public static MainFeedAdapter getInstance(MainActivity activity, SwipeRefreshLayout swipeRefresh) {
        if (instance == null) {
            instance = new MainFeedAdapter(activity, swipeRefresh);
        } else {
            instance.activity = activity;
            instance.mainActivity = activity;
            instance.swipeRefresh = swipeRefresh;
            instance.setupRefreshListener();

            instance.clearFeed();
            NetworkUtils.setRefreshNeeded(activity, Boolean.TRUE);
        }
        return instance;
    }

    public MainFeedAdapter(MainActivity activity, SwipeRefreshLayout swipeRefresh) {
        super(activity);
        this.mainActivity = activity;
        this.swipeRefresh = swipeRefresh;
        setupRefreshListener();
        setHasStableIds(true);
        // Starts in the base loading state; paging itself is guarded by pageLoading.
        loading = true;
    }

    long lastRefreshTime = 0;

    private PostViewHolder.PostActionListener createItemListener() {
        return new PostViewHolder.PostActionListener() {

            @Override
            public void onLikeClick(LikeController likeController, int position) {
                Post post = getPost(position);
                likeController.like(activity, post);
            }

            @Override
            public void onAuthorClick(int position, View sharedView) {
                if (listener != null) {
                    String authorId = getPost(position).getAuthorId();

                    if (authorId != null) {
                        listener.onAuthorClick(authorId, sharedView);
                    }
                }
            }

            @Override
            public void onCommentClick(int position, View sharedView) {
                if (listener != null) {
                    // Remembered so that removeSelectedItem and fetchSelectedPost can later act on
                    // the post whose comments were opened.
                    MainFeedAdapter.this.selectedPosition = position;
                    listener.onCommentClick(getPost(position), sharedView);
                }
            }
        };
    }

    private void removeLoadingFooter() {
        // Removes the last row only when it is a LOAD placeholder. For example, with 11 rows the
        // footer at index 10 is removed, and index 10 is reported, which after removal equals
        // getItemCount().
        if (!items.isEmpty() && getItemViewType(getItemCount() - 1) == ItemType.LOAD.getTypeCode()) {
            items.remove(items.size() - 1);
            notifyItemRemoved(getItemCount());
        }
    }

    private void addPosts(List<Post> posts) {
        for (int i = 0; i < posts.size(); i++) {
            items.add(posts.get(i));
        }
        notifyDataSetChanged();
    }

    private void clearFeed() {
        items.clear();
        resetOffset();
        notifyDataSetChanged();
        lastItemValue = 0;
    }

    public void removeSelectedItem() {
        items.remove(selectedPosition);
        notifyItemRemoved(getDataIndex(selectedPosition));
    }

    public void setListener(FeedListener listener) {
        this.listener = listener;
    }

    /**
     * Called with 0 from refreshIfDue and with lastItemValue - 1 when the end of the list is
     * bound; the same cursor is passed on to PostService.loadFeed.
     */
    private void loadNextPage(final long cursor) {
        pageLoading = true;

        // Bails out only when both connectivity checks say offline.
        if (!NetworkUtils.isNetworkAvailable(mainActivity) && !activity.isOnline()) {
            pageLoading = false;
            mainActivity.showMessage(R.string.internet_connection_failed);
            removeLoadingFooter();
            swipeRefresh.setRefreshing(false);
            listener.onDataLoaded();
            return;
        }

        Gdx.app.debug(TAG, "Load Next, is loading: " + pageLoading);

        PostListCallback loadCallback = new PostListCallback() {

            @Override
            public void onError(String message) {
                pageLoading = false;
                removeLoadingFooter();
                listener.onError(message);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onResult(PostListResult result, boolean fromServer) {
                // A server result for the first page replaces whatever is shown, including earlier
                // results for cursor 0 that were not from the server.
                if (cursor == 0 && fromServer) {
                    clearFeed();
                }

                Gdx.app.debug(TAG, String.format("Load next %d posts, last date %d, more data %b", result.getPosts().size(), result.getLastItemValue(), result.isMoreDataAvailable()));

                lastItemValue = result.getLastItemValue();
                moreDataAvailable = result.isMoreDataAvailable();
                List<Post> posts = result.getPosts();

                // The placeholder is removed before appending so it does not end up between the
                // old posts and the new ones.
                removeLoadingFooter();

                if (!posts.isEmpty()) {
                    addPosts(posts);
                    // Posts that arrive while NetworkUtils reports no network get a refresh
                    // flagged for later.
                    if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
                        NetworkUtils.setRefreshNeeded(mainActivity, Boolean.TRUE);
                    }
                }
                // While the result reports a non-empty queue, pageLoading stays true, which blocks
                // new page requests from binding and from refreshIfDue.
                pageLoading = !result.isQueueEmpty();
                listener.onDataLoaded();
                swipeRefresh.setRefreshing(false);
            }
        };

        PostService.getInstance(activity).loadFeed(loadCallback, cursor);
    }

    private void onRefresh() {
        // The feed is cleared before the connectivity check, so an offline swipe leaves an empty
        // list along with the failure message.
        clearFeed();
        if (activity.isOnline()) {
            refreshIfDue();
            clearSelection();
        } else {
            swipeRefresh.setRefreshing(false);
            mainActivity.showMessage(R.string.internet_connection_failed);
        }
    }

    public void setupRefreshListener() {
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    MainFeedAdapter.this.onRefresh();
                }
            });
        }
    }

    public void refreshIfDue() {
        // Runs only when more than 3000 ms have passed since lastRefreshTime and no page is in
        // flight. For example, with lastRefreshTime at 10000, a refresh is allowed only once the
        // clock passes 13000.
        if (System.currentTimeMillis() > lastRefreshTime + 3000 && !pageLoading) {
            swipeRefresh.setRefreshing(true);
            loadNextPage(0);
            PostService.getInstance(mainActivity.getApplicationContext()).refresh();
        }
    }

    @Override
    public long getItemId(int position) {
        // Derived from the hash of the post's id, so the stable ids enabled in the constructor
        // follow a post as it moves.
        return getPost(position).getId().hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // reaching the last item appends a loading footer and requests the next page
        if (position >= getItemCount() - 1 && moreDataAvailable && !pageLoading) {

            // RecyclerView does not allow adapter changes during a bind pass, so adding the footer
            // and notifying are posted to the window's handler to run afterwards. For example,
            // with 10 rows, binding position 9 schedules this.
            activity.getWindow().getDecorView().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (activity.isOnline()) {
                        // The LOAD placeholder becomes the new last row and shows the loading view
                        // until the page callback removes it.
                        items.add(new Post(ItemType.LOAD));
                        notifyItemInserted(getItemCount() - 1);
                        // Paging asks from one below the last item's value; for example, 5000
                        // gives cursor 4999.
                        loadNextPage(lastItemValue - 1);
                    } else {
                        mainActivity.showMessage(R.string.internet_connection_failed);
                    }
                }
            });
        }

        // LOAD and AD rows get a LoadingViewHolder and carry no post data, so only ITEM rows are
        // bound.
        if (!(getItemViewType(position) == ItemType.LOAD.getTypeCode() || getItemViewType(position) == ItemType.AD.getTypeCode())) {
            ((PostViewHolder) holder).bind((Post) items.get(getDataIndex(position)));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Only ITEM rows get a PostViewHolder wired to this adapter's click listener; every other
        // view type falls through to the loading layout.
        if (viewType == ItemType.ITEM.getTypeCode()) {
            return new PostViewHolder(inflater.inflate(R.layout.post_item_list_view, parent, false), createItemListener(), true);
        } else {
            layout = inflater.inflate(R.layout.loading_view, parent, false);
        }

        return new LoadingViewHolder(layout);
    }
}
