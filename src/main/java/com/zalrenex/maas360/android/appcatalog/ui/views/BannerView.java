/*
 * Vertical banner that inflates an image and a title. Once bound to a CatalogItem, a tap opens the
 * app's detail screen or a list screen for a bundle. The image comes either from a path handed to
 * ImageLoader or from a ready Bitmap, and the title from a string or a string resource id.
 * setAppDisplayParam ties both the click target and the title's visibility to the item's flags.
 */
package com.zalrenex.maas360.android.appcatalog.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.appcatalog.model.AppDataTypeDescriptor;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppDetailActivity;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppListActivity;

import unnamed.CatalogItem;
import unnamed.ImageLoader;
import unnamed.LayoutResources2;
import unnamed.ViewIds3;

public class BannerView extends LinearLayout {

    private ImageView imageView;
    private TextView titleView;
    private RelativeLayout titleLayout;

    public BannerView(Context context) {
        super(context);
        initViews(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context c) {
        // The orientation is set before inflating so the inflated children stack vertically.
        setOrientation(VERTICAL);
        LayoutInflater.from(c).inflate(LayoutResources2.custom_banner_view, this);
        titleView = (TextView) findViewById(ViewIds3.banner_text);
        imageView = (ImageView) findViewById(ViewIds3.banner_image);
        titleLayout = (RelativeLayout) findViewById(ViewIds3.banner_text_layout);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    /**
     * titleId is a string resource id; TextView.setText(int) resolves it and throws if no such
     * resource exists.
     */
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    /**
     * Passes null for both remaining ImageLoader arguments.
     */
    public void setImage(String path) {
        ImageLoader.loadImage(getContext(), imageView, path, null, null);
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Replaces any earlier click listener on the banner and sets title visibility from
     * isFeaturedNameShown().
     */
    public void setAppDisplayParam(final CatalogItem appData) {
        setBannerOnClickListener(appData);
        boolean isTitleModeEnable = appData.isFeaturedNameShown();
        setTitleMode(isTitleModeEnable);
    }

    /**
     * Both the text and its containing layout are switched together, so with the title off neither
     * one takes space.
     */
    public void setTitleMode(boolean isTitleModeEnabled) {
        titleView.setVisibility(isTitleModeEnabled ? VISIBLE : GONE);
        titleLayout.setVisibility(isTitleModeEnabled ? VISIBLE : GONE);
    }

    private void setBannerOnClickListener(final CatalogItem appData) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apps are checked first, so an item reporting both flags opens the detail screen.
                // An item that is neither app nor bundle makes the tap do nothing.
                if (appData.isApp()) {
                    startDetailActivity(appData);
                } else if(appData.isBundle()){
                    // The list screen is described by the item's name and type code 5, with the
                    // bundle's server id set as the parent id.
                    AppDataTypeDescriptor appDataTypeDescriptor = new AppDataTypeDescriptor(
                            appData.getName(), 5);
                    appDataTypeDescriptor.setParentId(appData.getServerId());
                    Intent intent = AppListActivity.createIntent(getContext(), appDataTypeDescriptor);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * What the intent carries is decided by AppDetailActivity.createIntent from the whole item.
     */
    private void startDetailActivity(CatalogItem appData) {
        Intent intent = AppDetailActivity.createIntent(getContext(), appData);
        getContext().startActivity(intent);
    }

}
