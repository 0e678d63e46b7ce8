package share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.badlogic.gdx.graphics.Pixmap;

import com.talrarel.coloringforadults.android.PixmapBitmapConverter;

import java.io.File;

import app.ads2.PostcardFiles;
import app.bridge.ShareTargetProvider;

/**
 * Shares a saved postcard straight to one resolved activity; subclasses supply the package, and
 * the constructor's activityName is the activity's class name.
 */
public abstract class ComponentShareTarget implements ShareTargetProvider.ShareTarget {
    private final Activity activity;
    private final String activityName;


    public ComponentShareTarget(Activity activity, String activityName) {
        this.activity = activity;
        this.activityName = activityName;
    }
    /**
     * Builds an ACTION_SEND for a JPEG stream; a null component leaves it implicit so the system
     * can resolve or list handlers.
     */
    public static Intent createShareIntent(ComponentName component, Uri uri, String postcardMessage, boolean isNewIntent) {
        Intent intent = new Intent();

        if (component != null) {
            intent.setComponent(component);
        }



        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_TEXT, postcardMessage);
        // setFlags replaces any earlier flags, so the read grant is the only flag; without it the
        // receiver cannot open the FileProvider URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        intent.setType("image/jpeg");
        if (isNewIntent){
            // Only added when isNewIntent is true; every caller shown passes false.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        return intent;

    }


    @Override
    public void share(Pixmap image) {

        try {

            File tempFile = PostcardFiles.createImageFile(activity, "postcard.jpg");
            tempFile = PixmapBitmapConverter.saveAsJpeg(image, tempFile);

            // The authority must match the provider declared by the app, or getUriForFile throws.
            Uri postcardUri = FileProvider.getUriForFile(activity, "com.talrarel.coloringforadults.fileprovider", tempFile);

            // Package comes from the subclass, class name from the stored activityName.
            Intent targetShare = createShareIntent(new ComponentName(getTargetPackage(), getActivityName()), postcardUri, getShareText(), false);


            // Any failure, including a missing app or activity, is swallowed and nothing is shown.
            activity.startActivity(targetShare);
        }catch (Exception e){
        }
    }


    public String getActivityName() {
        return activityName;
    }



    abstract String getShareText();

    public abstract String getTargetPackage();





}
