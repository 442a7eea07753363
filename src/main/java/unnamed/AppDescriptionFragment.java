/*
 * Shows an app's full description, what's-new text and long custom attributes. The loaded
 * AppDetailsSection is kept in a field, so a recreated view is drawn again at once. Otherwise a
 * DescriptionLoadTask fetches the section off the main thread, toggles the loading and content
 * views, stores the result here and calls populateViews. The toolbar's close action hands control
 * back to the host AppDetailActivity.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrenex.maas360.android.appcatalog.ui.activities.AppDetailActivity;
import com.zalrenex.maas360.android.appcatalog.ui.views.DynamicTableLayout;

import java.util.ArrayList;
import java.util.List;

public class AppDescriptionFragment extends Fragment {
    /**
     * Set by DescriptionLoadTask and null until the first load finishes; the package-private views
     * are also driven by that task.
     */
    AppDetailsSection description;
    View loadingView;
    View contentView;

    private View rootView;

    /**
     * The app id travels in the arguments so it survives fragment recreation.
     */
    public static AppDescriptionFragment
    newInstance(String appId) {
        AppDescriptionFragment fragment = new AppDescriptionFragment();

        Bundle args = new Bundle();
        args.putString("app_id", appId);
        fragment.setArguments(args);

        return fragment;
    }

    public AppDescriptionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutResources2.fragment_app_description, container, false);

        contentView = rootView.findViewById(ViewIds.content_view);
        loadingView = rootView.findViewById(ViewIds.loading_view);

        // Reuses data already loaded by this instance instead of querying again.
        if (description != null) {

            populateViews();

        } else {

            DescriptionLoadTask appDetailsTask = new DescriptionLoadTask(this);
            // The task reads only its first argument, the app id.
            appDetailsTask.execute(getArguments().getString("app_id"));
        }

        return rootView;
    }

    /**
     * Requires description and rootView to be set; everything shown is read from description, with
     * no database access.
     */
    void populateViews() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(ViewIds.toolbar);

        TextView descriptionTextView = (TextView) rootView.findViewById(ViewIds.app_description_text);
        TextView changeLogTextView = (TextView) rootView.findViewById(ViewIds.app_changelog_text);
        DynamicTableLayout customAttrDynamicTableLayout = (DynamicTableLayout) rootView.findViewById(ViewIds.long_custom_attr_parent);
        customAttrDynamicTableLayout.setColumns(1);

        toolbar.setTitle(description.getApp().getName());

        toolbar.setNavigationIcon(DrawableResources.ac_close_black_24dp);

        // Tapping the close icon calls loadData on the host, so the host must be an
        // AppDetailActivity for the cast to succeed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppDetailActivity) getActivity()).loadData();
            }
        });

        //Populate app description
        if (description.getDescription() != null) {
            // A top-level description in the section takes precedence over the one in the detail
            // record.
            descriptionTextView.setText(description.getDescription());
        } else {
            descriptionTextView.setText(description.getDetails().getDescription());
        }

        //Add what's new if provided
        if (!description.getDetails().getWhatsNew().isEmpty()) {

            // Whether the block shows depends on the detail record's what's-new text being
            // non-empty, but the text shown prefers the section's own what's-new when present.
            if (description.getWhatsNew() != null) {
                changeLogTextView.setText(description.getWhatsNew());
            } else {
                changeLogTextView.setText(description.getDetails().getWhatsNew());
            }

            rootView.findViewById(ViewIds.app_changelog_parent).setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden block takes no space.
            rootView.findViewById(ViewIds.app_changelog_parent).setVisibility(View.GONE);
        }

        //Add custom attribute views
        List<CustomAttributeView> attrViews = new ArrayList<>();
        // getReviews supplies the attribute list, and entries whose value is null or empty get no
        // view.
        List<AppAttribute> reviewAttributes = description.getReviews();
        if (reviewAttributes != null) {
            for (final AppAttribute appAttribute : reviewAttributes) {
                if (!TextUtils.isEmpty(appAttribute.getValue())) {
                    CustomAttributeView customAttributeView = new CustomAttributeView(getActivity());
                    customAttributeView.setCustomAttribute(appAttribute);
                    attrViews.add(customAttributeView);
                }
            }

            // The table is filled only when at least one attribute passes the filter, with one
            // column and spacing 8, 0.
            if (!attrViews.isEmpty()) {
                customAttrDynamicTableLayout.setColumns(1);
                customAttrDynamicTableLayout.setSpacing(8, 0);
                customAttrDynamicTableLayout.populate(attrViews);
            }
        }
    }
}
