/*
 * Wraps the Firebase Remote Config singleton as the app's ConfigValues source. The constructor
 * applies default fetch settings and registers in-app defaults, so each getter returns its default
 * until fetch has fetched and activated remote values. Each getter reads the currently active
 * value under one fixed key, and numeric values are narrowed to int. isDismissable is a constant
 * and reads no key.
 */
package app.ads2;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.bridge.ConfigValues;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves ConfigValues from remote config. Getter names do not match the keys: getMinCount reads
 * "promoDays", getMaxCount reads "promoSeconds".
 */
public class AdManager implements ConfigValues {

    /**
     * Instance from getInstance, shared by all getters; nothing here keeps its own copy of a
     * value.
     */
    private final FirebaseRemoteConfig remoteConfig;

    public static int DEFAULT_LIMIT = 3;
    public static int DEFAULT_FLAG = 1;

    public AdManager() {
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());


        // Without these defaults, a key with no fetched value would read as the library's static
        // default (false, 0 or an empty string) instead of the values below.
        loadDefaults();
    }

    private void loadDefaults() {

        Map map=new HashMap<>();
        map.put("sale",false);
        map.put("rewarded",true);
        map.put("showSelfPromo",true);
        // Default of -1 is what getUpdateInterval returns when no fetched value replaces it.
        map.put("update_interval",-1);
        map.put("categories_url","http://images.appstudio.example/categoryConfiguration.json");
        map.put("inspiration_url","http://inspire.appstudio.example/");
        map.put("unsubscribe_url","https://support.google.com/googleplay/answer/7018481");
        map.put("promoDays",2);
        // 60*60 = 3600, which getMaxCount returns until a fetched value replaces it.
        map.put("promoSeconds",60*60);
        map.put("enablePromo",false);
        map.put("onlineGaleryPictures",100);
        map.put("promoButtonText","Our apps");
        remoteConfig.setDefaultsAsync(map);

    }



    @Override
    public int getMinCount() {
        // The long is cast to int, so a value outside int range wraps rather than saturating.
        return (int)remoteConfig.getLong("promoDays");
    }

    @Override
    public int getMaxCount() {
        return (int)remoteConfig.getLong("promoSeconds");
    }

    @Override
    public String getInspirationUrl() {
        return remoteConfig.getString("inspiration_url");
    }

    @Override
    public String getCategoriesUrl() {
        return remoteConfig.getString("categories_url");
    }

    @Override
    public boolean isActive() {
        return this.remoteConfig.getBoolean("rewarded");
    }

    @Override
    public boolean isSelfPromoVisible() {
        return this.remoteConfig.getBoolean("showSelfPromo");
    }

    @Override
    public String getUnsubscribeUrl() {
        return remoteConfig.getString("unsubscribe_url");
    }

    @Override
    public int getUpdateInterval() {
        return (int)this.remoteConfig.getLong("update_interval");
    }

    @Override
    public String getPromoButtonText() {
        return this.remoteConfig.getString("promoButtonText");
    }

    @Override
    public boolean isDismissable() {
        // Fixed answer, not backed by any remote key.
        return false;
    }

    @Override
    public boolean isLocked() {
        return this.remoteConfig.getBoolean("sale");
    }

    @Override
    public int getOnlineGalleryPictureCount() {
        return (int)remoteConfig.getLong("onlineGaleryPictures");
    }

    public void fetch()
    {
        try {
            // fetchAndActivate runs asynchronously and its task is not observed, so getters keep
            // returning the previous or default values until activation completes in the
            // background.
            remoteConfig.fetchAndActivate();
        } catch (Exception e) {

        }
    }

}
