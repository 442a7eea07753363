package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Support-library base for catalog fragments; it adds no code, only the pull-to-refresh listener
 * contract.
 */
public abstract class BaseAppFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

}
