/*
 * Exposes a shared DEFAULT holder whose get method returns null in place of a NullProvider
 * instance.
 */
package nullable;

public interface NullProvider {
   NullProviderImpl DEFAULT = NullProviderImpl.INSTANCE;

   public static final class NullProviderImpl {
      static final NullProviderImpl INSTANCE = new NullProviderImpl();

      private NullProviderImpl() {

      }

      public final NullProvider get() {
         return null;
      }
   }
}
