/*
 * Wraps a Glide request listener so that failed image loads are logged with a context label before
 * the optional delegate sees them. Successful loads go straight to the delegate.
 */
package unnamed;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ImageLoadListener2 implements RequestListener<String, GlideDrawable> {

    /**
     * Appears only in the failure log. ImageLoader builds it from the context's class name and
     * hash code.
     */
    private String contextName;

    private RequestListener<? super String, GlideDrawable> listener;

    ImageLoadListener2(
            String contextName, RequestListener<? super String, GlideDrawable> listener) {
        this.contextName = contextName;
        this.listener = listener;
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                boolean isFirstResource) {

        String errMsg = e != null ? e.toString() : null;

        Logger3.error(ImageLoader.LOG_TAG,
                "Exception downloading image : ", errMsg, " with context ",
                contextName);
        // With no delegate this returns false, the Glide result that leaves the failure to Glide's
        // default handling.
        return (listener != null) && listener.onException(e, model, target,
                isFirstResource);
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                   boolean fromMemoryCache, boolean isFirstResource) {
        return listener != null && listener.onResourceReady(resource,
                model, target, fromMemoryCache, isFirstResource);
    }
}
