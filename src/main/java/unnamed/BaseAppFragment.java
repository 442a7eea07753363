package unnamed;

import android.support.v4.app.Fragment;

/**
 * Support-library base for catalog fragments; it adds no code, only the AppFragmentListener
 * contract.
 */
public abstract class BaseAppFragment extends Fragment implements AppFragmentListener {

}
