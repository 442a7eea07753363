/*
 * Lists the gateways that are currently connected, read from a content provider, and lets the user
 * pick one to disconnect. Loader 101 is initialized in onCreateView and restarted on every resume.
 * onCreateLoader builds a CursorLoader filtered on the CONNECTED state, and showGateways either
 * shows the list or the empty view. On first data it creates a GatewayCursorAdapter and after that
 * swaps in each new cursor; tapping a row calls back into showDisconnectDialog.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;

public class ConnectedGatewaysFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    private ListView gatewayList = null;
    private View noGatewaysView;
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_settings_gateway, null, false);
        noGatewaysView = view.findViewById(ViewIds3.no_gateways_text_view);
        gatewayList = (ListView) view.findViewById(ViewIds3.connected_gateways_list_view);
                
        // initLoader reuses an existing loader 101 and its data if there is one; onResume then
        // restarts it to fetch fresh rows.
        getActivity().getLoaderManager().initLoader(101, null, this);
     
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restart the loader to reload the list
        getActivity().getLoaderManager().restartLoader(101, null, this);
    }

    @Override
    public Loader< Cursor > onCreateLoader(int loaderId, Bundle bundle) {
        // Stays null for any loader id other than 101.
        CursorLoader gatewayCursorLoader = null;
        switch (loaderId) {
        case 101:
            // Query the gateways that are currently connected.
            String selection = "STATE="
                    + MaaS360GatewayConnectionInfo.GatewayState.CONNECTED.ordinal();
            gatewayCursorLoader = new CursorLoader(getActivity(), GatewayContract.GATEWAY_URI, null, selection, null, null);
        }
        return gatewayCursorLoader;
    }

    // Called when a loader has finished loading.
    public void showGateways(Loader<Cursor> loader, Cursor cursor) {
        // With zero rows the existing adapter keeps its old cursor; only visibility changes.
        if (cursor.getCount() > 0) {
            gatewayList.setVisibility(View.VISIBLE);
            noGatewaysView.setVisibility(View.GONE);
            if (gatewayList.getAdapter() == null) {
                gatewayList.setAdapter(
                        new GatewayCursorAdapter(this, getActivity(), cursor));
            } else {
                ((GatewayCursorAdapter)gatewayList.getAdapter()).changeCursor(cursor);                
            }
        } else {
            gatewayList.setVisibility(View.GONE);
            noGatewaysView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showGateways(loader, (Cursor)data);        
    }
    
    @Override
    public void onLoaderReset(Loader loader) {
        // The loaded data is no longer valid, so the adapter is set to null.
        gatewayList.setAdapter(null);
    }
    
    void showDisconnectDialog(String gatewayId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Create and show the dialog.
        DialogFragment newFragment = new DisconnectGatewayDialogFragment();
        Bundle args = new Bundle();
        // This key must match the one DisconnectGatewayDialogFragment reads from its arguments.
        args.putString("GATEWAY_GUID", gatewayId);
        newFragment.setArguments(args);
        newFragment.show(ft, "MyDialog");
    }
}
