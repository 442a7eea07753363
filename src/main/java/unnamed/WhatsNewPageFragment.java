/*
 * Shows one What's New entry as a page. newInstance passes the entry as a Parcelable argument,
 * onCreate reads it, and onCreateView renders it. Entries with the appSeparation feature use a
 * layout whose email and docs icon groups are switched by the entry's description resource. All
 * other entries use a generic layout with an optional image. With no entry, the view is null and a
 * warning is logged.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.fragment.model.WhatsNewEntry;

public class WhatsNewPageFragment extends Fragment
{
    private static final String TAG = WhatsNewPageFragment.class.getSimpleName();

    /**
     * Null when no arguments or no "entry" parcelable were supplied.
     */
    private WhatsNewEntry entry;

    /**
     * Passing the entry through arguments lets it survive when the system recreates the fragment
     * with the no-argument constructor.
     */
    public static WhatsNewPageFragment newInstance(WhatsNewEntry e)
    {
        Bundle args = new Bundle();
        args.putParcelable("entry", e);
        WhatsNewPageFragment fragment = new WhatsNewPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            entry = (WhatsNewEntry)args.getParcelable("entry");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The application context is used to resolve the entry's title, description and icon.
        Context context = getActivity().getApplicationContext();
        LinearLayout layout = null;

        if (entry != null)
        {
            // The appSeparation check comes first, so such entries never use the generic image
            // layout.
            if (entry.features.contains("appSeparation"))
            {
                layout = inflateAppSeparation(inflater, container, context);
            }
            else
            {
                layout = (LinearLayout) inflater.inflate(
                        LayoutIds.fragment_whatsnew_page, container, false);
                ((TextView) layout.findViewById(ViewIds3.whatsnew_title))
                        .setText(entry.getTitle(context));
                ((TextView) layout.findViewById(ViewIds3.whatsnew_description))
                        .setText(entry.getDescription(context));

                Drawable image = entry.getIcon(context);
                ImageView imageView = (ImageView) layout
                        .findViewById(ViewIds3.whatsnew_image);
                // A null icon hides the image view completely (GONE), so it takes no space.
                imageView.setVisibility(image == null ? View.GONE
                        : View.VISIBLE);
                imageView.setImageDrawable(image);
            }
        }
        else
        {
            Logger3.warn(TAG,
                    "Tried to show What's New page with no entry");
        }

        // Null when no entry was supplied, leaving the fragment without a view.
        return layout;
    }

    private LinearLayout inflateAppSeparation(LayoutInflater inflater, ViewGroup container, Context context)
    {
        LinearLayout layout = (LinearLayout) inflater.inflate(
                LayoutIds.fragment_whatsnew_app_separation,
                container, false);
        ((TextView) layout.findViewById(ViewIds3.whatsnew_title))
                .setText(entry.getTitle(context));
        ((TextView) layout.findViewById(ViewIds3.whatsnew_description))
                .setText(entry.getDescription(context));

        // Compares the description resource with three ids. Email-and-docs shows both groups,
        // email shows email and hides docs, docs shows docs and hides email. Any other id leaves
        // the visibility the layout defines.
        if (entry.descriptionRes == StringResources4.whatsnew_510_page1_email_docs_separation)
        {
            showEmailIcons(layout);
            showDocsIcons(layout);
        }
        else if (entry.descriptionRes == StringResources4.whatsnew_510_page1_email_separation)
        {
            showEmailIcons(layout);
            hideDocsIcons(layout);
        }
        else if (entry.descriptionRes == StringResources4.whatsnew_510_page1_docs_description)
        {
            hideEmailIcons(layout);
            showDocsIcons(layout);
        }
        return layout;
    }

    /**
     * Each helper toggles a plus sign and its icon together, so a plus sign never shows without
     * its icon.
     */
    private void showDocsIcons(LinearLayout layout)
    {
        layout.findViewById(ViewIds3.plus_icon_docs)
                .setVisibility(View.VISIBLE);
        layout.findViewById(ViewIds3.docs_icon)
                .setVisibility(View.VISIBLE);
    }

    private void hideDocsIcons(LinearLayout layout)
    {
        layout.findViewById(ViewIds3.plus_icon_docs)
                .setVisibility(View.GONE);
        layout.findViewById(ViewIds3.docs_icon)
                .setVisibility(View.GONE);
    }

    private void showEmailIcons(LinearLayout layout)
    {
        layout.findViewById(ViewIds3.plus_icon_email)
                .setVisibility(View.VISIBLE);
        layout.findViewById(ViewIds3.email_icon)
                .setVisibility(View.VISIBLE);
    }

    private void hideEmailIcons(LinearLayout layout)
    {
        layout.findViewById(ViewIds3.plus_icon_email)
                .setVisibility(View.GONE);
        layout.findViewById(ViewIds3.email_icon)
                .setVisibility(View.GONE);
    }
}
