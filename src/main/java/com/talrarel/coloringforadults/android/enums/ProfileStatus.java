package com.talrarel.coloringforadults.android.enums;

/**
 * Where the current user stands: not signed in, signed in without a profile, or with a profile.
 */
public enum ProfileStatus {
    NOT_AUTHORIZED,
    NO_PROFILE,
    /**
     * Only this status lets LikeController change a like.
     */
    PROFILE_CREATED
}
