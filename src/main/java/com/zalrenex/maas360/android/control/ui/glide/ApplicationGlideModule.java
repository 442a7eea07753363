package com.zalrenex.maas360.android.control.ui.glide;

import android.content.Context;

import java.io.InputStream;

import unnamed.HeaderUrlLoaderFactory;
import unnamed.ayf;
import unnamed.ayg;
import unnamed.bbu;
import unnamed.bbv;
import unnamed.bhm;

public class ApplicationGlideModule implements bhm {

    @Override
    public void applyOptions(Context context, ayg builder) {
        // 50 * 1024 * 1024 = 52,428,800 bytes, under the name "appGlideCache". The next size is 20
        // * 1024 * 1024 = 20,971,520 bytes.
        builder.a(new bbu(context, "appGlideCache",
                50 * 1024 * 1024));
        builder.a(new bbv(
                20 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context,
            ayf registry) {
        // String models are loaded as InputStreams through HeaderUrlLoaderFactory.
        registry.a(String.class, InputStream.class,
                new HeaderUrlLoaderFactory());
    }
}
