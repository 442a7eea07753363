package unnamed;

import android.content.Context;

import java.io.InputStream;

public class HeaderUrlLoaderFactory implements bcy<String, InputStream> {

    @Override
    public bcx a(Context context, bck factories) {
        // Each call builds a new HeaderUrlLoader, and factories is ignored.
        return buildFetcher(context, factories);
    }

    public bdu<String> buildFetcher(Context context, bck factories) {
        return new HeaderUrlLoader(context);
    }

    @Override
    public void a() { }

}
