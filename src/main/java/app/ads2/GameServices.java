/*
 * Picks the id that identifies the current user: either the Firebase user uid or a device id built
 * from ANDROID_ID. The choice comes from an integer stored under "FirebaseAuthentication".
 * resolveAuthType records that type once, by looking up a stored profile under the device id.
 * getUserId returns null unless there is both a signed-in Firebase user and a stored type.
 */
package app.ads2;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.talrarel.coloringforadults.android.model.Profile;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.bridge.PlatformApi;

import app.data.DatabaseHelper;

import app.prefs.Analytics;

import callbacks.ProfileCallback;

public class GameServices implements PlatformApi {
    private static final String TAG = "r";

    private Context context;

    public GameServices(Context context)
    {
        this.context = context;
    }

    @Override
    public String getUserId() {
        String result=getGoogleId();

        // -1 means no type has been stored yet.
        int firebaseType=context.getSharedPreferences("AdultPreferences", Context.MODE_PRIVATE).getInt("FirebaseAuthentication", -1);

        // A signed-in Firebase user is required even for the device-id type; without one the
        // result is null whatever the stored type.
        if (result==null||firebaseType==-1)
        {
            Log.d(TAG, "Firebase auth is null");
            result=null;
        }else {
            Log.d(TAG, "Firebase authentication type is "+firebaseType);

            // type 1 keeps the Firebase user id, any other type uses the device based id
            if (firebaseType!=1)
            {
                result=getAndroidAuthId();
            }
        }


        return result;
    }

    @Override
    public String getGoogleId() {


        String firebaseId=null;
        FirebaseUser currentUser= FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser!=null)
        {
            firebaseId=currentUser.getUid();


        }
        return firebaseId;
    }

    public void resolveAuthType()
    {

        int authType= Analytics.getPreferences().getInteger("FirebaseAuthentication",-1);

        // The lookup only runs while no type is stored, so once the type is written it is kept.
        if (authType==-1)
        {
            Log.d(TAG, "Check firebase authentication method, search for id "+getAndroidAuthId());
            DatabaseHelper.getInstance(context).getProfileSingleValue(getAndroidAuthId(), new ProfileCallback<Profile>() {
                @Override
                public void onResult(Profile p) {
                    int type=0;
                    // A profile found under the device id gives type 0, so the device id is used;
                    // no profile gives type 1, so the Firebase uid is used.
                    if (p==null)
                    {
                        type=1;
                    }

                    Log.d(TAG, "Set firebase authentication type to "+type);

                    // The type is written only inside the callback, so it exists only after the
                    // profile lookup reports back.
                    Analytics.getPreferences().putInteger("FirebaseAuthentication", type).flush();

                }
            });
        }


    }



    public String getAndroidAuthId()
    {
        String result=Settings.Secure.getString(context.getContentResolver(),

                Settings.Secure.ANDROID_ID);
        // String concatenation turns a null ANDROID_ID into "and_null" rather than failing.
        result="and_"+result;

        return result;
    }
}
