/*
 * Binds cursor rows to list items that show the gateway name, and sends taps back to the owning
 * ConnectedGatewaysFragment to confirm disconnection.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

class GatewayCursorAdapter extends CursorAdapter {
    final ConnectedGatewaysFragment fragment;
    
    public GatewayCursorAdapter(ConnectedGatewaysFragment connectedGatewaysFragment, Context context, Cursor cursor) {
        // Flags 0 mean no auto-requery or content observer; new data arrives through changeCursor
        // from the fragment's loader.
        super(context, cursor, 0);
        this.fragment = connectedGatewaysFragment;
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(LayoutIds.fragment_settings_gateway_item, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Each bind parses the current row into a GatewayInfo and the listener captures that
        // instance, so a recycled view disconnects its new row's gateway.
        final GatewayInfo gateway = GatewayInfo.fromCursor(cursor);
        ((TextView) view.findViewById(ViewIds3.gateway_name_text_view)).setText(gateway.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showDisconnectDialog(gateway.getGuid());
            }
        });
    }
}
