/*
 * Presents a title and body with accept and cancel buttons, and reports the choice to the hosting
 * activity through DpcInformationListener. newInstance packs the title, text and an action code
 * into arguments, onCreate unpacks them into fields, and onCreateView binds them to the layout.
 * The listener is set in onAttach and cleared in onDetach, so callbacks reach the activity only
 * while the fragment is attached.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class DpcInformationFragment extends Fragment {

    DpcInformationListener listener;
    private String title;
    private String data;
    /**
     * Action code read from the arguments; only 100, 101 and 102 map to an accept callback.
     */
    private int    itemToAccept;

    public static DpcInformationFragment newInstance(String title, String data, int itemToAccept) {
        DpcInformationFragment fragment = new DpcInformationFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("data", data);
        args.putInt("item_to_accept", itemToAccept);
        fragment.setArguments(args);
        return fragment;
    }

    public DpcInformationFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor; the fields
        // then keep null and 0.
        if (getArguments() != null) {
            title  = getArguments().getString("title");
            data = getArguments().getString("data");
            itemToAccept = getArguments().getInt("item_to_accept");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_dpc_information, container, false);
        ((TextView)view.findViewById(ViewIds3.text_title)).setText(title);
        ((TextView)view.findViewById(ViewIds3.text_data)).setText(data);

        Button accept = (Button) view.findViewById(ViewIds3.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                performAction();
            }
        });

        Button cancel = (Button) view.findViewById(ViewIds3.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onCancel();
            }
        });

        return view;
    }

    /**
     * Maps the code to a callback: 100 to primary, 101 to secondary, 102 to tertiary. Any other
     * code, including the default 0, does nothing, and nothing is called while detached.
     */
    public void performAction() {
        if (listener != null) {
            switch(itemToAccept) {
                case 100:
                    listener.onAcceptPrimary();
                    break;
                case 101:
                    listener.onAcceptSecondary();
                    break;
                case 102 :
                    listener.onAcceptTertiary();
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement DpcInformationListener; otherwise attaching fails
            // with a ClassCastException.
            listener = (DpcInformationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    "OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

    }
}
