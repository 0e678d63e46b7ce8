package callbacks;

import com.talrarel.coloringforadults.android.model.Post;

/**
 * Receives one post; a live listener gets null once the post is deleted.
 */
public interface PostActionCallback {
    /**
     * A live listener gets null for a deleted post, so handlers must check before use.
     */
    void onPost(Post post);

    void onError(String message);
}
