// Stand-in for Play services' connection callbacks of an API client manager, under the name the
// agent's code gives them.
package unnamed;

import android.os.Bundle;

public interface ConnectionCallbackListener {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
}
