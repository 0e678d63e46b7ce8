// Stand-in piece of the host (tests only): Robolectric's asset manager lists a folder of the app's assets (read
// from a directory, not an APK) recursively and as file paths only ("Floral/atlas.pack"); a device lists the
// folder's own entries ("Floral", files and subfolders). This shadow gives the device's answer: the first path
// segment of each entry, once each, in order.
package com.talrarel.coloringforadults.host;

import android.content.res.AssetManager;
import java.io.IOException;
import java.util.LinkedHashSet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.ShadowPicker;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowAssetManager;

@Implements(value = AssetManager.class, shadowPicker = ShadowAssetListHost.Picker.class, isInAndroidSdk = false)
public class ShadowAssetListHost extends ShadowArscAssetManager14 {
    public static class Picker implements ShadowPicker<ShadowAssetManager> {
        @Override public Class<? extends ShadowAssetManager> pickShadowClass() { return ShadowAssetListHost.class; }
    }

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
        if (all == null) return null;
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String entry : all) names.add(entry.split("/")[0]);
        return names.toArray(new String[0]);
    }
}
