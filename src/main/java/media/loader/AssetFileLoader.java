/*
 * Glide model loader for Uri models that yields ParcelFileDescriptor data. The UriLoader base
 * decides which fetcher a Uri gets; the overrides here supply file-descriptor fetchers for asset
 * paths and local Uris. The Factory wires in a GlideUrl loader for the remaining Uris.
 */
package media.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.FileDescriptorAssetPathFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;

import com.bumptech.glide.load.model.UriLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;

public class AssetFileLoader extends UriLoader implements ModelLoader {
    public AssetFileLoader(Context context, ModelLoader urlLoader) {
        super(context, urlLoader);
    }

    @Override
    protected DataFetcher getAssetPathFetcher(Context context, String model) {
        // Takes the AssetManager from the application context rather than from the context passed
        // in.
        return new FileDescriptorAssetPathFetcher(context.getApplicationContext().getAssets(), model);
    }

    @Override
    protected DataFetcher getLocalUriFetcher(Context context, Uri model) {
        // Opens the local Uri as a file descriptor through the given context.
        return new FileDescriptorLocalUriFetcher(context, model);
    }

    /**
     * Factory class for creating {@code AssetFileLoader} instances
     */
    public static class Factory implements ModelLoaderFactory {
        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader build(Context context, GenericLoaderFactory multiFactory) {
            // The wrapped loader handles GlideUrl models with the same ParcelFileDescriptor
            // output. teardown has nothing to release because the factory keeps no state.
            return new AssetFileLoader(context, multiFactory.buildModelLoader(GlideUrl.class, ParcelFileDescriptor.class));
        }
    }
}
