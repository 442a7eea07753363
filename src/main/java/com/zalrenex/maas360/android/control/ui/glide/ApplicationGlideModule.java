/*
 * Configures Glide for the app: a disk cache in the app's internal cache directory under the name
 * appGlideCache, a separate in-memory LRU cache, and HeaderUrlLoaderFactory registered so String
 * models are loaded as InputStreams through it.
 */
package com.zalrenex.maas360.android.control.ui.glide;

import android.content.Context;

import java.io.InputStream;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

import unnamed.HeaderUrlLoaderFactory;

public class ApplicationGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "appGlideCache",
                50 * 1024 * 1024));
        // 20 * 1024 * 1024 = 20,971,520 bytes held in memory.
        builder.setMemoryCache(new LruResourceCache(
                20 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context,
            Glide registry) {
        // Glide sends every String model it loads as an InputStream through this factory.
        registry.register(String.class, InputStream.class,
                new HeaderUrlLoaderFactory());
    }
}
