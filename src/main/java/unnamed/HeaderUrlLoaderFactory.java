/*
 * Registers with Glide as the way to turn String models into InputStream data; each build call
 * returns a new HeaderUrlLoader, which adds the fixed request headers.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class HeaderUrlLoaderFactory implements ModelLoaderFactory<String, InputStream> {

    @Override
    public ModelLoader<String, InputStream> build(Context context, GenericLoaderFactory factories) {
        return buildFetcher(context, factories);
    }

    public StreamModelLoader<String> buildFetcher(Context context, GenericLoaderFactory factories) {
        return new HeaderUrlLoader(context);
    }

    /**
     * The factory keeps no state, so there is nothing to release here.
     */
    @Override
    public void teardown() { }

}
