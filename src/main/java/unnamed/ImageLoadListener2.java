package unnamed;

/**
 * Logs failures with the caller's context name and forwards both callbacks to the wrapped
 * listener, which may be null.
 */
class ImageLoadListener2 implements ImageLoadListener<String, ImageDrawable> {

    private String contextName;

    private ImageLoadListener<? super String, ImageDrawable> listener;

    ImageLoadListener2(
            String contextName, ImageLoadListener<? super String, ImageDrawable> listener) {
        this.contextName = contextName;
        this.listener = listener;
    }

    @Override
    public boolean onLoadFailed(Exception e, String model, ImageTarget<ImageDrawable> target,
                                boolean isFirstResource) {

        // The exception may be null, so only its text is logged.
        String errMsg = e != null ? e.toString() : null;

        Logger2.error(ImageLoader.LOG_TAG,
                "Exception downloading image : ", errMsg, " with context ",
                contextName);
        return (listener != null) && listener.onLoadFailed(e, model, target,
                isFirstResource);
    }

    @Override
    public boolean onResourceReady(ImageDrawable resource, String model, ImageTarget<ImageDrawable> target,
                                   boolean fromMemoryCache, boolean isFirstResource) {
        // With no delegate both callbacks return false; otherwise the delegate's answer is
        // returned.
        return listener != null && listener.onResourceReady(resource,
                model, target, fromMemoryCache, isFirstResource);
    }
}
