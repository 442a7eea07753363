/*
 * Concrete receiver that hands every broadcast to dispatchIntent, which starts the subscriber
 * services registered for its action.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class DefaultSubscriberReceiver extends SubscriberBroadcastReceiver
{

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		dispatchIntent(context, intent);
	}

}
