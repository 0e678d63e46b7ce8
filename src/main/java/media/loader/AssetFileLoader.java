package media.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import fetchers.AssetPathFetcher;
import fetchers.DataFetcher;
import fetchers.LocalUriFetcher;

import loaders.AssetLoaderBase;
import loaders.AssetModel;
import loaders.LoaderFactory;
import loaders.LoaderRegistry;
import loaders.ModelLoader;

public class AssetFileLoader extends AssetLoaderBase implements ModelLoader {
    public AssetFileLoader(Context context, ModelLoader multiFactory) {
        super(context, multiFactory);
    }

    @Override
    protected DataFetcher fetcherForPath(Context context, String model) {
        return new AssetPathFetcher(context.getApplicationContext().getAssets(), model);
    }

    @Override
    protected DataFetcher fetcherForUri(Context context, Uri model) {
        return new LocalUriFetcher(context, model);
    }

    /**
     * Factory class for creating {@code AssetFileLoader} instances
     */
    public static class Factory implements LoaderFactory {
        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader build(Context context, LoaderRegistry multiFactory) {
            return new AssetFileLoader(context, multiFactory.build(AssetModel.class, ParcelFileDescriptor.class));
        }
    }
}
