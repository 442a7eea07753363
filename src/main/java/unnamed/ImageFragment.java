package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Full-size image whose URL arrives in the arguments under "image_url".
 */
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
        // Stays visible until the image is ready. On failure it remains on screen to show the
        // error text.
        loadingView.setVisibility(View.VISIBLE);

        ImageInputStateChange<String, ImageDrawable> imageInputStateChange = new ImageInputStateChange<String, ImageDrawable>() {
            @Override
            public boolean onException(Exception e, String model,
                                       ImageTarget<ImageDrawable> target, boolean isFirstResource) {

                // Only the progress indicator is hidden here, so the failure message stays in
                // place of the image.
                TextView loading = (TextView) view.findViewById(ViewIds.loading_text);
                loading.setText(getString(StringIds.image_load_failed));

                view.findViewById(ViewIds.loading_progress_dialog).setVisibility(View.INVISIBLE);
                return true;
            }

            @Override
            public boolean onResourceReady(ImageDrawable resource, String model,
                                           ImageTarget<ImageDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                // Success removes the whole loading view.
                loadingView.setVisibility(View.INVISIBLE);
                return false;
            }
        };

        String loadUrl = getArguments().getString("image_url");
        ImageLoaderUtils.loadImage(getActivity(), imageView, loadUrl, null, imageInputStateChange);

        return view;
    }
}
