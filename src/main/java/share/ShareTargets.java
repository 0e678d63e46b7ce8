/*
 * Builds the list of share destinations once, in the constructor. It asks the PackageManager which
 * activities accept a JPEG ACTION_SEND and keeps only the four package/class pairs it recognises,
 * wrapping each one in its matching target. A system chooser target is always appended at the end.
 * getTargets then hands out that fixed array.
 */
package share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import app.bridge.ShareTargetProvider;

public class ShareTargets implements ShareTargetProvider {
    private final ShareTargetProvider.ShareTarget[] targets;
    private final Activity activity;

    public ShareTargets(Activity activity) {
        this.activity = activity;
        this.targets = buildTargets(activity);
    }

    private ShareTargetProvider.ShareTarget[] buildTargets(Activity activity) {
        PackageManager pm = activity.getApplicationContext().getPackageManager();
        // The probe intent is built with no component, an empty Uri and empty text. It stays
        // implicit, so the query matches every handler for image/jpeg sends rather than one app.
        Intent sendIntent = ComponentShareTarget.createShareIntent(null, Uri.EMPTY, "", false);
        List<ResolveInfo> filteredResInfoList = pm.queryIntentActivities(sendIntent, 0);

        List<ShareTargetProvider.ShareTarget> targets = new ArrayList<>();

        for (ResolveInfo info : filteredResInfoList) {
            addTargetIfKnown(activity, targets, info.activityInfo);
        }

        // Appended unconditionally and last, so the array is never empty and the generic chooser
        // comes after any app-specific targets.
        targets.add(new SystemShareTarget(activity));

        return targets.toArray(new ShareTargetProvider.ShareTarget[0]);
    }

    private void addTargetIfKnown(Activity activity, List<ShareTargetProvider.ShareTarget> targets, ActivityInfo info) {
        // A target is added only when both the package and the exact activity class match. Other
        // activities from the same apps are ignored, and unmatched handlers add nothing.
        if ("com.facebook.katana".equals(info.packageName) && "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias".equals(info.name)) {
            targets.add(new FacebookTarget(activity, info.name));
        } else if ("com.twitter.android".equals(info.packageName) && "com.twitter.composer.ComposerActivity".equals(info.name)) {
            targets.add(new TwitterTarget(activity, info.name));
        } else if ("com.instagram.android".equals(info.packageName) && "com.instagram.share.handleractivity.ShareHandlerActivity".equals(info.name)) {
            targets.add(new InstagramTarget(activity, info.name));
        } else if ("com.google.android.apps.plus".equals(info.packageName) && "com.google.android.libraries.social.gateway.GatewayActivity".equals(info.name)) {
            targets.add(new GplusTarget(activity, info.name));
        }
    }

    @Override
    public ShareTargetProvider.ShareTarget[] getTargets() {
        // The same array instance is returned on every call; it is not rebuilt if apps are
        // installed or removed later.
        return this.targets;
    }
}
