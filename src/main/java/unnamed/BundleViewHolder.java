/*
 * Shows one bundle section card with its name, app count, header image and install-all button. The
 * constructor finds the views and styles the button once. bind fills them from the BundleRecord in
 * the AppCursorSection. It either wires the button to run a BundleSyncTask for the bundle's server
 * id, or hides the button and shrinks the gradient overlay. The header image loads through
 * ImageLoader, and the progress bar is hidden whether the load succeeds or fails.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalrenex.maas360.android.appcatalog.ui.views.MaterialProgressBar;

public class BundleViewHolder extends BaseViewHolder<AppCursorSection> {
    ImageView bundleImage;
    private Button installAllButton;
    private TextView bundleName;
    private TextView appCountText;
    private ImageView gradientView;
     MaterialProgressBar loadingProgress;

    public BundleViewHolder(View itemView) {
        super(itemView);
        bundleImage=(ImageView)itemView.findViewById(ViewIds.bundle_image);
        installAllButton=(Button)itemView.findViewById(ViewIds.install_all_btn);
        bundleName=(TextView)itemView.findViewById(ViewIds.bundle_name);
        appCountText=(TextView)itemView.findViewById(ViewIds.bundle_app_count);
        gradientView=(ImageView)itemView.findViewById(ViewIds.bundle_gradient);
        // setBackground exists only from API 16 (Jelly Bean); older releases need the deprecated
        // setBackgroundDrawable, and both get the same ripple drawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            installAllButton.setBackground(RippleDrawables.createButtonDrawable(ColorResources.light_blue_600));
        }else{
            installAllButton.setBackgroundDrawable(RippleDrawables.createButtonDrawable(ColorResources.light_blue_600));
        }
        loadingProgress = (MaterialProgressBar) itemView.findViewById(ViewIds.loading_progress_dialog);
    }

    @Override
    public void bind(int position, AppCursorSection item) {
        final BundleRecord bundleRecord = item.getBundle();
        bundleName.setText(bundleRecord.getBundleName());
        // For a section whose count is 5 the label reads "<title_apps text> : 5".
        appCountText.setText(RatingFormatter.getString2(StringIds.title_apps)+" : "+item.getCount());

        if(item.isAllInstalled()) {
            installAllButton.setVisibility(View.VISIBLE);
            installAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = ContainerContext.getInstance().getContext();

                    // The message comes from the bundle_installation_text format with the bundle
                    // name, and it uses the container's context rather than the view's.
                    Toast.makeText(context,
                            String.format(context.getResources().getString(StringIds.bundle_installation_text), bundleRecord.getBundleName()), Toast.LENGTH_SHORT).show();
                    new BundleSyncTask(bundleRecord.getBundleServerId()).execute();
                }
            });
        }else{
            installAllButton.setVisibility(View.GONE);
            // With the button gone, the bundle_overlay_height_min dimension is read through
            // getDimenInDp, converted with dpToPx, and the int result becomes the gradient's
            // layout height.
            RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)gradientView.getLayoutParams();
            int height= (int) RatingFormatter.dpToPx(ContainerContext.getInstance().getContext(),
                    (int) RatingFormatter.getDimenInDp(Dimens.bundle_overlay_height_min));
            lp.height=height;
            gradientView.setLayoutParams(lp);
        }

        ImageLoader.loadImage(bundleImage.getContext(),bundleImage,bundleRecord.getIconUrl()
        ,null,new RequestListener<String,GlideDrawable>(){

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false from either callback lets Glide carry on with its default
                // handling of the target.
                loadingProgress.setVisibility(View.INVISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromCache,
                             boolean isFirstResource) {
                loadingProgress.setVisibility(View.INVISIBLE);
                // The image is made visible only on success; on failure it keeps whatever
                // visibility it already had.
                bundleImage.setVisibility(View.VISIBLE);
                return false;
            }
        });


    }
}
