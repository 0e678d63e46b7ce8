package com.talrarel.coloringforadults.android;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Pixmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Converts between {@link Bitmap} and {@link Pixmap}.
 */
public abstract class PixmapBitmapConverter {

  /**
   * Converts from an Android Bitmap to a libgdx Pixmap.
   * @param bitmap The bitmap to convert.
   * @return The pixmap.
   */
  static Pixmap bitmapToPixmap(Bitmap bitmap) {
    // Prepare input
    final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

    // Convert ARGB to RGBA
    for (int i = 0; i < pixels.length; i++) {
      // Takes the top byte (alpha). The & 0xff undoes the sign extension that >> brings in.
      final int a = (pixels[i] >> 24) & 0xff;
      // Moves RGB up one byte and puts alpha in the low byte; the old alpha shifted out of the top
      // is lost. For example, 0x80FF0000 becomes 0xFF000080.
      pixels[i] = (pixels[i] << 8) | a;
    }

    // Initialize output
    final Pixmap pixmap =
      new Pixmap(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
    // The int values are put in the buffer's byte order and depend on that order matching
    // RGBA8888.
    pixmap.getPixels().asIntBuffer().put(pixels);
    return pixmap;
  }
  /**
   * Converts from a libgdx Pixmap to an Android Bitmap.
   * @param pixmap The pixmap to convert.
   * @return The bitmap.
   */
  public static Bitmap pixmapToBitmap(Pixmap pixmap) {
    // Prepare input
    final int[] pixels = new int[pixmap.getWidth() * pixmap.getHeight()];
    pixmap.getPixels().asIntBuffer().get(pixels);

    // Convert RGBA to ARGB
    for (int i = 0; i < pixels.length; i++) {
      // Takes the low byte (alpha) and moves it to the top byte.
      final int a = (pixels[i] & 0xff) << 24;
      pixels[i] = (pixels[i] >>> 8) | a;
    }

    // Initialize output
    return Bitmap.createBitmap(
      pixels, pixmap.getWidth(), pixmap.getHeight(), Bitmap.Config.ARGB_8888);
  }

  public static File saveAsJpeg(Pixmap pixmap,File output) throws IOException {
    Bitmap fullBitmap = pixmapToBitmap(pixmap);
    FileOutputStream fos = new FileOutputStream(output);
    // JPEG quality 90. If compress fails, the partial file is deleted and an IOException is
    // thrown; on success the same File is returned.
    if (!fullBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
      fos.close();
      if (output.exists())
        output.delete();
      throw new IOException();
    } else {
      fos.flush();
      fos.close();
      return output;
    }
  }
}
