/*
 * Fallback share target that lets the system resolve any handler for the image. share saves the
 * Pixmap as a JPEG file, turns it into a FileProvider content URI and fires an implicit
 * ACTION_SEND with empty text. An analytics pair is recorded only if nothing before it threw.
 */
package share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.badlogic.gdx.graphics.Pixmap;

import java.io.File;

import app.core2.ScreenRefs;
import com.talrarel.coloringforadults.android.PixmapBitmapConverter;
import app.ads2.PostcardFiles;
import app.bridge.ShareTargetProvider;

public class SystemShareTarget implements ShareTargetProvider.ShareTarget {
    private final Activity activity;

    public SystemShareTarget(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the same ACTION_SEND as ComponentShareTarget.createShareIntent: a JPEG stream extra,
     * a text extra and a read-URI grant. The LAUNCHER category is added only when isNewIntent is
     * true.
     */
    public static Intent createShareIntent(ComponentName component, Uri uri, String postcardMessage, boolean isNewIntent) {
        Intent intent = new Intent();

        if (component != null) {
            intent.setComponent(component);
        }



        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_TEXT, postcardMessage);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        intent.setType("image/jpeg");
        if (isNewIntent){
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        return intent;

    }

    @Override
    public void share(Pixmap image) {
        try {
            File tempFile = PostcardFiles.createImageFile(this.activity,"postcard.jpg");
            tempFile = PixmapBitmapConverter.saveAsJpeg(image, tempFile);
            Uri postcardUri = FileProvider.getUriForFile(this.activity, "com.talrarel.coloringforadults.fileprovider", tempFile);

            // A null component keeps the intent implicit, so the platform resolves it or lists
            // matching apps.
            Intent systemShareIntent = createShareIntent(null, postcardUri, getShareText(), false);


            activity.startActivity(systemShareIntent);
            // Runs only after startActivity returns. Any exception from file creation, JPEG
            // saving, URI lookup or launch ends the method silently before this line.
            ScreenRefs.analyticsSink.recordPair("SystemShare", "image");
        } catch (Exception e) {
        }
    }

    /**
     * Empty, so no EXTRA_TEXT content accompanies the image.
     */
    String getShareText() {
        return "";
    }

    @Override
    public String getName() {
        return "systemShare";
    }
}
