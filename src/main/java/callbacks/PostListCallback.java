package callbacks;

import com.talrarel.coloringforadults.android.model.PostListResult;

/**
 * Receives one page of the feed; fromServer tells a fresh server page from a queued one.
 */
public interface PostListCallback {
    /**
     * fromServer is false for a page taken from the queue that PostService.refresh restarts.
     */
    void onResult(PostListResult result, boolean fromServer);

    void onError(String message);
}
