/*
 * Both buttons share one listener that tells them apart by the button constant, so the status
 * stored with the consent SDK and the static flag are set together. The callback runs only after
 * both are set, so it can rely on them.
 */
package app.ads2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * The GDPR consent form: asks whether ads may be personalized, stores the answer with the consent
 * SDK and in ConsentState.personalizedAds, then runs onAnswered (when given).
 */
public abstract class ConsentForm {

    public static void show(final Activity activity, final Runnable onAnswered) {
        // A finishing activity cannot host the dialog, so nothing is shown and onAnswered never
        // runs for this call.
        if (activity.isFinishing())
            return;
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button means personalized; any other button value counts as a
                // refusal and is stored as NON_PERSONALIZED.
                boolean personalized = which == DialogInterface.BUTTON_POSITIVE;
                ConsentInformation.getInstance(activity).setConsentStatus(
                        personalized ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);
                ConsentState.personalizedAds = personalized;
                if (onAnswered != null)
                    onAnswered.run();
            }
        };
        // Not cancelable, so the back key or a tap outside cannot close the dialog without one of
        // the two answers.
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("May we show you ads that match your interests? You can read how your data is used at "
                        + ConsentState.privacyUrl)
                .setPositiveButton("Yes, personalized ads", answer)
                .setNegativeButton("No, less relevant ads", answer)
                .setCancelable(false)
                .show();
    }
}
