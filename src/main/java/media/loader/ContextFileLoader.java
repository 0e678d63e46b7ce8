package media.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import loaders.ContextLoaderBase;
import loaders.LoaderFactory;
import loaders.LoaderRegistry;
import loaders.ModelLoader;

public class ContextFileLoader extends ContextLoaderBase implements ModelLoader {

    public ContextFileLoader(Context context, ModelLoader multiFactory) {
        super(context, multiFactory);
    }

    /**
     * Factory class for creating {@code ContextFileLoader} instances
     */
    public static class Factory implements LoaderFactory {
        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader build(Context context, LoaderRegistry multiFactory) {
            return new ContextFileLoader(context, multiFactory.build(Uri.class, ParcelFileDescriptor.class));
        }
    }
}
