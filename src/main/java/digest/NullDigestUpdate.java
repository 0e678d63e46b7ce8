/*
 * Provides one shared Glide Key whose updateDiskCacheKey writes nothing, adding no bytes to the
 * digest it receives.
 */
package digest;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class NullDigestUpdate implements Key {
   private static final NullDigestUpdate INSTANCE = new NullDigestUpdate();

   private NullDigestUpdate() {

   }

   public static NullDigestUpdate getInstance() {
      return INSTANCE;
   }

   @Override
   public void updateDiskCacheKey(MessageDigest digest) {
   }
}
