package media.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import loaders.LoaderFactory;
import loaders.LoaderRegistry;
import loaders.ModelLoader;
import loaders.ResourceLoaderBase;

public class ResourceFileLoader extends ResourceLoaderBase implements ModelLoader {
    public ResourceFileLoader(ModelLoader urlLoader) {
        super(urlLoader);
    }

    /**
     * Factory class for creating {@code ResourceFileLoader} instances
     */
    public static class Factory implements LoaderFactory {
        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader build(Context context, LoaderRegistry multiFactory) {
            return new ResourceFileLoader(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
        }
    }
}
