/*
 * Shows one image from a URL passed in the arguments, covering it with a loading view until Glide
 * reports the outcome. On success the loading view is hidden. On failure it stays visible, its
 * text is replaced by a failure message and the progress indicator is hidden.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageFragment extends Fragment {

    public static ImageFragment
    newInstance(String imageUrl) {
        ImageFragment fragment = new ImageFragment();

        Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        fragment.setArguments(args);

        return fragment;
    }

    public ImageFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(LayoutResources2.fragment_image, container, false);
        ImageView imageView = (ImageView) view.findViewById(ViewIds.image);

        final View loadingView = view.findViewById(ViewIds.loading_view);
        loadingView.setVisibility(View.VISIBLE);

        // Callbacks run once the request completes; they close over view and loadingView from this
        // method.
        RequestListener<String, GlideDrawable> imageInputStateChange = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model,
                                       Target<GlideDrawable> target, boolean isFirstResource) {

                TextView loading = (TextView) view.findViewById(ViewIds.loading_text);
                loading.setText(getString(StringIds.image_load_failed));

                view.findViewById(ViewIds.loading_progress_dialog).setVisibility(View.INVISIBLE);
                // Returning true tells Glide the failure was handled, so the target's own failure
                // handling is skipped.
                return true;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model,
                                           Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                loadingView.setVisibility(View.INVISIBLE);
                // Returning false lets Glide go on to set the drawable on the image view.
                return false;
            }
        };

        // The URL is read from the arguments so it survives recreation.
        String loadUrl = getArguments().getString("image_url");
        ImageLoader.loadImage(getActivity(), imageView, loadUrl, null, imageInputStateChange);

        return view;
    }
}
