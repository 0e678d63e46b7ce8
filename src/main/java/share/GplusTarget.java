/*
 * Share target for the com.google.android.apps.plus package. The base class saves the JPEG and
 * starts the resolved activity with quoted hashtags as EXTRA_TEXT, and this class then records an
 * analytics pair.
 */
package share;

import android.app.Activity;

import com.badlogic.gdx.graphics.Pixmap;

import app.core2.ScreenRefs;

public class GplusTarget extends ComponentShareTarget {
    public GplusTarget(Activity activity, String activityName) {
        super(activity, activityName);
    }

    @Override
    public void share(Pixmap image) {
        // The base share catches its own exceptions, so the pair is recorded whether or not the
        // activity started.
        super.share(image);
        ScreenRefs.analyticsSink.recordPair("GooglePlus", "image");
    }

    @Override
    public String getTargetPackage() {
        return "com.google.android.apps.plus";
    }

    @Override
    String getShareText() {
        return "\"#colorish\" \"#coloringbook\" \"#ExampleStudio\" \"#lovethatgame\"";
    }

    @Override
    public String getName() {
        return "Gplus";
    }
}
