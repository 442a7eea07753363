/*
 * Asks a bound command service to clear temporary files by sending "clearTempFiles" with an empty
 * Bundle. Binding, retrying and unbinding come from PimServiceCommand, which calls
 * executeOnService once a connection exists.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.Map;

public class ClearTempFilesCommand extends PimServiceCommand {
	private static final String TAG = ClearTempFilesCommand.class.getSimpleName();

	public ClearTempFilesCommand(Context context, String packageName) {
		super(context, packageName);
	}

	@Override
	protected boolean executeOnService(IPimCommandService service) {
		Bundle data = new Bundle();
		boolean retVal = false;

		try {
			// Execute ClearTempFilesCommand.
			Map<String, Object> resultMap = service.executeCommand("clearTempFiles",
					data);
			// The service reports success under "commandSucceeded", and that value becomes the
			// result of execute().
			retVal = (Boolean) resultMap.get("commandSucceeded");
		} catch (RemoteException e) {
			// A RemoteException leaves retVal false, so the command reports failure instead of
			// throwing.
			Logger3.error(TAG, e, "Failed executing command");
		}
		return retVal;
	}

	@Override
	protected String getCommandName() {
		return "clearTempFiles";
	}
}
