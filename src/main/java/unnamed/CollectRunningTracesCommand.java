/*
 * Asks a bound command service to collect its running traces by sending "collectRunningTraces"
 * with an empty Bundle. Binding, retrying and unbinding come from PimServiceCommand, which calls
 * executeOnService only after a connection is made.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.Map;

public class CollectRunningTracesCommand extends PimServiceCommand {
	private static final String TAG = CollectRunningTracesCommand.class.getSimpleName();

	public CollectRunningTracesCommand(Context context, String packageName) {
		super(context, packageName);
	}

	@Override
	protected boolean executeOnService(IPimCommandService service) {
		Bundle data = new Bundle();
		boolean retVal = false;

		try {
			// Execute CollectRunningTracesCommand.
			Map<String, Object> resultMap = service.executeCommand("collectRunningTraces",
					data);
			// The success flag comes back under "commandSucceeded" in the returned map and becomes
			// the result of execute().
			retVal = (Boolean) resultMap.get("commandSucceeded");
		} catch (RemoteException e) {
			// A RemoteException leaves retVal false, so the failure is reported rather than
			// thrown.
			Logger3.error(TAG, e, "Failed executing command");
		}
		return retVal;
	}

	@Override
	protected String getCommandName() {
		return "collectRunningTraces";
	}
}
