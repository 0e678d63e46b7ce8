package media.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import loaders.LoaderFactory;
import loaders.LoaderRegistry;
import loaders.ModelLoader;
import loaders.PlainLoaderBase;

public class PlainFileLoader extends PlainLoaderBase implements ModelLoader {

    public PlainFileLoader(ModelLoader urlLoader) {
        super(urlLoader);
    }

    /**
     * Factory class for creating {@code PlainFileLoader} instances
     */
    public static class Factory implements LoaderFactory {
        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader build(Context context, LoaderRegistry multiFactory) {
            return new PlainFileLoader(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
        }
    }
}
