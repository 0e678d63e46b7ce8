/*
 * Glide loader for String models that yields ParcelFileDescriptor data. StringLoader parses each
 * string into a Uri and delegates to the Uri loader obtained by the Factory.
 */
package media.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.StringLoader;

public class ResourceFileLoader extends StringLoader implements ModelLoader {
    public ResourceFileLoader(ModelLoader uriLoader) {
        super(uriLoader);
    }

    /**
     * Factory class for creating {@code ResourceFileLoader} instances
     */
    public static class Factory implements ModelLoaderFactory {
        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader build(Context context, GenericLoaderFactory multiFactory) {
            // String models therefore take the same route as the Uri loader registered in
            // multiFactory.
            return new ResourceFileLoader(multiFactory.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }
    }
}
