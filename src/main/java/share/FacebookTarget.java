/*
 * Posts a picture through the Facebook SDK share dialog. share converts the libGDX Pixmap into an
 * Android Bitmap and wraps it as a single SharePhoto tagged with a fixed hashtag. It then shows
 * the dialog from the stored activity and records an analytics pair. No file is written and no
 * content URI is made.
 */
package share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Pixmap;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import app.core2.ScreenRefs;
import com.talrarel.coloringforadults.android.PixmapBitmapConverter;
import app.bridge.ShareTargetProvider;

/**
 * Shares through the Facebook SDK dialog from an in-memory bitmap, not through a send intent;
 * activityName is kept but not used.
 */
public class FacebookTarget implements ShareTargetProvider.ShareTarget {
    private final Activity activity;
    private final String activityName;

    public FacebookTarget(Activity activity, String activityName) {
        this.activity = activity;
        this.activityName = activityName;
    }

    @Override
    public void share(Pixmap image) {
        // The Pixmap is converted again on every call; no Bitmap is kept between shares.
        Bitmap imageBitmap = PixmapBitmapConverter.pixmapToBitmap(image);
        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(imageBitmap).build();
        ShareHashtag hashtag = new ShareHashtag.Builder().setHashtag("#colorish").build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(sharePhoto).setShareHashtag(hashtag).build();
        // AUTOMATIC leaves the choice of presentation to the SDK. Nothing here waits on the post,
        // so the analytics pair below is recorded once show returns.
        new ShareDialog(activity).show(content, ShareDialog.Mode.AUTOMATIC);
        ScreenRefs.analyticsSink.recordPair("facebook", "image");
    }


    @Override
    public String getName() {
        return "Facebook";
    }
}
