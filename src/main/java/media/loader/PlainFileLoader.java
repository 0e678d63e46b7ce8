/*
 * Glide loader for File models that yields ParcelFileDescriptor data. FileLoader turns each file
 * into a Uri and delegates to the Uri loader supplied by the Factory.
 */
package media.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.FileLoader;

public class PlainFileLoader extends FileLoader implements ModelLoader {

    public PlainFileLoader(ModelLoader uriLoader) {
        super(uriLoader);
    }

    /**
     * Factory class for creating {@code PlainFileLoader} instances
     */
    public static class Factory implements ModelLoaderFactory {
        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader build(Context context, GenericLoaderFactory multiFactory) {
            // Each build asks multiFactory for the Uri to ParcelFileDescriptor loader, so files
            // take the same path as Uris.
            return new PlainFileLoader(multiFactory.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }
    }
}
