/*
 * Shows a dialog listing libraries and their versions, one row per entry of two parallel
 * string-array resources, closed by an OK button. onCreate captures the activity, onCreateView
 * inflates the layout and sets up the dialog, and onActivityCreated fills the list. Because of
 * that order, rows are added only after the container view exists. Touches outside the dialog are
 * set to leave it open.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LegalNoticesDialog extends DialogFragment {

    private Button okButton;
    /**
     * Captured in onCreate and used later to read the two string arrays.
     */
    private Activity activity;
    private LinearLayout legalNoticesContainer;
    private View view;
    
    /**
     * Default Constructor
     */
    public LegalNoticesDialog() {
       
    }
    
    @Override
    public void onCreate(Bundle savedInstance) {
       super.onCreate(savedInstance);
       activity = getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Inflated with a null parent; the dialog window hosts the returned view.
        view = inflater.inflate(R.layout.legal_notices, null);
        legalNoticesContainer = (LinearLayout)view.findViewById(R.id.legal_notices_lay);
        okButton = (Button)view.findViewById(R.id.legal_notices_ok);
        okButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // Outside touches are ignored, so the dialog closes only through OK or cancel by the back
        // key.
        getDialog().setTitle(getString(R.string.legal_notices_title));
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        populateLibraryList();
    }
    
    private void populateLibraryList() {
        // The arrays are parallel, with index i in both describing the same library. The loop runs
        // over the library array's length, so the versions array must be at least that long.
        String [] legalNoticesLibraries = activity.getResources().getStringArray(R.array.legal_notices_library_items_new);
        String [] legalNoticesVersions = activity.getResources().getStringArray(R.array.legal_notices_library_versions_new);
        LinearLayout legalNoticesItemView;
        TextView libraryNameTextView;
        TextView libraryVersionTextView;
        for(int index = 0; index < legalNoticesLibraries.length; index++) {
            legalNoticesItemView = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.legal_notices_list_item, null);
            libraryNameTextView = (TextView)legalNoticesItemView.findViewById(R.id.list_item_library_textview);
            libraryVersionTextView = (TextView)legalNoticesItemView.findViewById(R.id.list_item_version_textview);
            // LinkMovementMethod makes links in the HTML name respond to taps; without it they
            // would show but not react.
            libraryNameTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // Html.fromHtml turns markup in the resource strings into styled text, which is how
            // names carry their links.
            libraryNameTextView.setText(Html.fromHtml(legalNoticesLibraries[index]));
            libraryVersionTextView.setText(Html.fromHtml(legalNoticesVersions[index]));
            // Rows are appended in array order to the container.
            legalNoticesContainer.addView(legalNoticesItemView);
        }
    }
}
