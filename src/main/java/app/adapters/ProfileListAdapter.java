/*
 * Lists followed profiles through one shared adapter fed from DatabaseHelper.getFollowedList.
 * Binding a row near either end of the list posts a task that calls loadMore. Each result may add
 * one profile and updates the paging cursor lastItemValue and hasMore. loading stays set until a
 * result reports an empty queue. reload resets the paging state, clears the follow queue in
 * DatabaseHelper and starts again from the top.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.Gdx;
import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.activities.BaseActivity;
import com.talrarel.coloringforadults.android.activities.MainActivity;
import com.talrarel.coloringforadults.android.model.Profile;
import com.talrarel.coloringforadults.android.model.ProfileListResult;

import java.util.ArrayList;

import viewholders.ProfileViewHolder;
import app.data.DatabaseHelper;
import callbacks.ProfileListCallback;

public class ProfileListAdapter extends RecyclerView.Adapter{
    private static String TAG = "e";

    private static ProfileListAdapter instance;
    protected BaseActivity activity;

    protected FrameLayout emptyView;

    ArrayList items = new ArrayList<>();

    private boolean loading = false;
    private boolean hasMore = true;
    private long lastItemValue = 0;

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ProfileListAdapter(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Reuses the single adapter across activities by swapping in the new activity; emptyView is
     * replaced on every call.
     */
    public static ProfileListAdapter getInstance(MainActivity activity, FrameLayout emptyView) {
        if (instance == null) {
            instance = new ProfileListAdapter(activity);
        } else {
            instance.activity = activity;
        }
        instance.emptyView = emptyView;
        return instance;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the row layout resource itself, which onCreateViewHolder inflates
        // directly.
        return R.layout.profile_item_list_view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // binding near either end of the list requests more profiles
        if ((position < 5 || position >= getItemCount() - 1) && hasMore && !loading) {
            // Deferred through the window's handler so the list does not change during a bind
            // pass. For example, with 20 rows, binding positions 0 to 4 or position 19 schedules
            // it.
            activity.getWindow().getDecorView().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Rows bound in the same pass each posted this; only the first one loads.
                    if (loading) return;
                    if (activity.isOnline()) {
                        loadMore();
                    }
                }
            });
        }

        ((ProfileViewHolder) holder).bind(activity, (Profile) items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View layout = inflater.inflate(viewType, parent, false);

        return new ProfileViewHolder(layout);
    }

    private void loadMore() {
        // Set before the query so that further bind-triggered tasks return early until the
        // callback clears the flag.
        loading = true;
        ProfileListCallback loadCallback = new ProfileListCallback() {

            @Override
            public void onError(String message) {
                Gdx.app.error(TAG, message);
                loading = false;
            }

            @Override
            public void onResult(ProfileListResult result) {

                // A cursor of 0 or less marks the first page, so previous rows are dropped before
                // new ones are added.
                if (lastItemValue <= 0) {
                    clearItems();
                }

                // Keeps the smallest value seen: with 500 stored, a result of 450 replaces it, but
                // a result of 600 does not.
                if (lastItemValue <= 0 || lastItemValue > result.getLastItemValue()) {
                    lastItemValue = result.getLastItemValue();
                }

                hasMore = result.isMoreDataAvailable();
                loading = !result.isQueueEmpty();

                if (result.getProfile() != null) {
                    // Each result adds at most one profile, which is appended and announced as a
                    // single insertion.
                    items.add(result.getProfile());
                    notifyItemInserted(getItemCount() - 1);
                }

                if (!hasMore && getItemCount() == 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };

        // Requests start below the stored value; right after reload this is 0 - 1 = -1.
        DatabaseHelper.getInstance(activity.getApplicationContext()).getFollowedList(loadCallback, lastItemValue - 1);
    }

    public void reload() {
        lastItemValue = 0;
        // Resetting loading and hasMore lets bind-triggered loads pass their guard again.
        loading = false;
        hasMore = true;
        clearItems();
        DatabaseHelper.getInstance(activity.getApplicationContext()).clearFollowQueue();
        loadMore();
    }

    private void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }
}
