/*
 * Share target for com.twitter.android's composer activity. The inherited share saves the JPEG and
 * starts that activity with "#colorish" as the text. An analytics pair is then recorded.
 */
package share;

import android.app.Activity;

import com.badlogic.gdx.graphics.Pixmap;

import app.core2.ScreenRefs;

public class TwitterTarget extends ComponentShareTarget {
    public TwitterTarget(Activity activity, String activityName) {
        super(activity, activityName);
    }

   @Override
   public void share(Pixmap image) {
       // The base share catches its exceptions, so this pair is recorded even when nothing
       // launched.
       super.share(image);
       ScreenRefs.analyticsSink.recordPair("Twitter", "image");
    }

    @Override
    public String getTargetPackage() {
        return "com.twitter.android";
    }

    @Override
    String getShareText() {
        return "#colorish";
    }

    @Override
    public String getName() {
        return "Twitter";
    }


}
