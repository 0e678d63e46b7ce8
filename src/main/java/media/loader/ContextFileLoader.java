/*
 * Glide loader for Android resource ids that yields ParcelFileDescriptor data. ResourceLoader
 * turns each id into a Uri and passes it to the Uri loader that the Factory builds from the shared
 * factory.
 */
package media.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.ResourceLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;

public class ContextFileLoader extends ResourceLoader implements ModelLoader {

    public ContextFileLoader(Context context, ModelLoader uriLoader) {
        super(context, uriLoader);
    }

    /**
     * Factory class for creating {@code ContextFileLoader} instances
     */
    public static class Factory implements ModelLoaderFactory {
        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader build(Context context, GenericLoaderFactory multiFactory) {
            // Whatever loader is registered for Uri to ParcelFileDescriptor does the actual
            // loading of resources.
            return new ContextFileLoader(context, multiFactory.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }
    }
}
