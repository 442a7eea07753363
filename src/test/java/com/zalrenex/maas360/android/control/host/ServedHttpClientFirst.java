package com.zalrenex.maas360.android.control.host;

import javax.inject.Inject;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Host fix: android-all carries an old copy of Apache HttpClient, and Robolectric's sandbox loads
 * a class from android-all before the class path, so the agent, built on the served HttpClient,
 * would run on the old one (e.g. no SSLSocketFactory(SSLContext, X509HostnameVerifier)). Here the
 * sandbox leaves org.apache.http to the class path. Registered in
 * META-INF/services/org.robolectric.config.AndroidConfigurer.
 */
public class ServedHttpClientFirst extends AndroidConfigurer {

    @Inject
    public ServedHttpClientFirst(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
