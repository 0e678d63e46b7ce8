package callbacks;

import com.talrarel.coloringforadults.android.model.ProfileListResult;

/**
 * Receives the followed profiles one at a time, each with the paging state.
 */
public interface ProfileListCallback {
    /**
     * Called once per followed profile, so one listing gives many calls.
     */
    void onResult(ProfileListResult result);

    void onError(String message);
}
