/*
 * Saves a libGDX Pixmap into the shared image collection as a JPEG. saveScreenshot names the image
 * after the current time, converts the Pixmap to a Bitmap and hands it to insertImage. insertImage
 * creates a MediaStore row from buildImageValues, streams the compressed bitmap into that row, and
 * deletes the row again when there is no bitmap or the write fails.
 */
package app.ads2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.badlogic.gdx.graphics.Pixmap;
import com.talrarel.coloringforadults.android.PixmapBitmapConverter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public abstract class ShareHelper {
    public static void saveScreenshot(Activity activity, Pixmap pixmap, Runnable onSaved)
    {

        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        int seconds = c.get(Calendar.SECOND);
        // For example, day 5 at 14:07:09 gives "5_14_7_9.jpg". Parts are not zero-padded and the
        // month is not included, so the same name recurs across months.
        String name = Integer.toString(day) + "_"+ Integer.toString(hour) +"_"
                + Integer.toString(minutes)
                + "_" + Integer.toString(seconds) + ".jpg";

        Bitmap bitmap= PixmapBitmapConverter.pixmapToBitmap(pixmap);


        ShareHelper.insertImage(activity.getContentResolver(), bitmap,
                name, "");
        // Runs whether or not the insert succeeded, because insertImage's returned uri is not
        // checked.
        onSaved.run();
    }

    /**
     * Keys are MediaStore column names. date_added is in seconds, datetaken in milliseconds.
     */
    public static ContentValues buildImageValues(String title, String
            description) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("_display_name", title);
        values.put("description", description);
        values.put("mime_type", "image/jpeg");
        values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
        values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
        return values;
    }


    public static String insertImage(ContentResolver resolver, Bitmap bitmap, String title, String description) {
        ContentValues values = buildImageValues(title, description);
        Uri uri = null;
        try
        {
            // The row is created first; the image bytes are written into it afterwards through the
            // returned uri.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (bitmap != null)
            {
                OutputStream stream = resolver.openOutputStream(uri);
                try
                {
                    // Quality is 90 out of 100. The finally block closes the stream even if
                    // compress throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                }
                finally
                {
                    stream.close();
                }
            }
            else
            {
                // With no bitmap, the just-created empty row is removed and null is returned.
                resolver.delete(uri, null, null);
                uri = null;
            }
        }
        catch (FileNotFoundException ex)
        {
            // A failed write leaves a row with no image, so it is deleted before returning null.
            if (uri != null)
            {
                resolver.delete(uri, null, null);
                uri = null;
            }
        }
        catch (IOException ex)
        {
            if (uri != null)
            {
                resolver.delete(uri, null, null);
                uri = null;
            }
        }

        // The content uri of the stored image as a string, or null when nothing was stored.
        return (uri != null) ? uri.toString() : null;
    }

}
