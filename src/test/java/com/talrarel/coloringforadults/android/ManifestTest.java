/*
 * Uses Robolectric's package manager to check that each listed activity, receiver and service of
 * the app is registered, that exactly one launcher entry exists in the package and is
 * AndroidLauncher, and that BootReceiver answers the boot-completed broadcast. It then creates a
 * picture file through the postcard helper, maps it to a content URI through the file provider and
 * queries that URI for a row with the file's display name.
 */
package com.talrarel.coloringforadults.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.talrarel.coloringforadults.android.activities.CreatePostActivity;
import com.talrarel.coloringforadults.android.activities.LoginActivity;
import com.talrarel.coloringforadults.android.activities.MainActivity;
import com.talrarel.coloringforadults.android.activities.PostDetailsActivity;
import com.talrarel.coloringforadults.android.activities.ProfileActivity;
import com.talrarel.coloringforadults.android.notifications.AlarmReceiver;
import com.talrarel.coloringforadults.android.notifications.BootReceiver;
import com.talrarel.coloringforadults.android.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.ads2.PostcardFiles;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void everyComponentIsRegisteredAndSharedFilesGetContentUris() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        for (Class<?> c : new Class<?>[]{AndroidLauncher.class, MainActivity.class, LoginActivity.class,
                CreatePostActivity.class, PostDetailsActivity.class, ProfileActivity.class})
            assertNotNull(pm.getActivityInfo(new ComponentName(context, c), 0));
        for (Class<?> c : new Class<?>[]{AlarmReceiver.class, BootReceiver.class})
            assertNotNull(pm.getReceiverInfo(new ComponentName(context, c), 0));
        assertNotNull(pm.getServiceInfo(new ComponentName(context, MyFirebaseMessagingService.class), 0));

        // Limiting the query to the app's own package keeps launcher entries of other packages out
        // of the count.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = pm.queryIntentActivities(launcher, 0);
        // Exactly one launcher entry, so the app shows one icon.
        assertEquals(1, launchers.size());
        assertEquals(AndroidLauncher.class.getName(), launchers.get(0).activityInfo.name);
        List<ResolveInfo> boot = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()), 0);
        // get(0) throws if no receiver in the package matched the boot broadcast.
        assertEquals(BootReceiver.class.getName(), boot.get(0).activityInfo.name);

        // the share targets' picture, as they make it and hand it out
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The file name given here must reappear as the URI's last segment, under the provider's
        // images path.
        File picture = PostcardFiles.createImageFile(activity, "postcard.jpg");
        // The authority must match the provider's registered authority, or no URI is produced.
        Uri uri = FileProvider.getUriForFile(activity, "com.talrarel.coloringforadults.fileprovider", picture);
        assertEquals("content://com.talrarel.coloringforadults.fileprovider/images/postcard.jpg", uri.toString());
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The row must name the file as created, and the cursor must also offer a _data
            // column.
            assertEquals("postcard.jpg", cursor.getString(cursor.getColumnIndexOrThrow("_display_name")));
            assertTrue(cursor.getColumnIndex("_data") >= 0);
        }
    }
}
