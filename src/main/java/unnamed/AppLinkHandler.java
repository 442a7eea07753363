/*
 * Turns messages posted during app-link resolution into UI steps on the looper it was built with.
 * Code 99 creates and shows a progress dialog, code 1 records the link's app id, and codes 2, 101
 * and 100 dismiss that dialog and end the activity, 100 first opening the app's details. The
 * dialog and the stored link both live in the activity and are reached through its static
 * accessors. Code 1 must arrive before code 100 for the lookup to use the recorded id.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zalrenex.maas360.android.appcatalog.ui.activities.AppDetailActivity;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppLinkActivity;

//Handler for messages posted while AppLinkActivity resolves an app link
public class AppLinkHandler extends Handler 
{
	/**
	 * Activity whose dialog, stored link and lifecycle every message acts on.
	 */
	final AppLinkActivity activity;
  
	public AppLinkHandler(AppLinkActivity activity,Looper mainLooper)
	{
		// Messages run on the given looper's thread; dialogs and toasts are UI work, so callers
		// pass the main looper.
		super(mainLooper);
		this.activity=activity;
	}
    
	@Override
	public void handleMessage(Message msg) 
	{
		Context context = ContainerContext.getInstance().getContext();
		switch (msg.what) 
		{
		// link could not be parsed
		case 2:
			// The dialog is null if code 99 never arrived, so it is checked before being
			// dismissed.
			if (AppLinkActivity.getProgressDialog(activity) != null)
				AppLinkActivity.getProgressDialog(activity).dismiss();
			Toast.makeText(context, activity.getResources().getString(StringIds.link_parsing_failure), Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		// sync request failed, arg1 holds the response code
		case 101:
			if (AppLinkActivity.getProgressDialog(activity) != null)
				AppLinkActivity.getProgressDialog(activity).dismiss();

			// Response code 400 gets its own message; every other code shows the generic sync
			// failure text.
			if (msg.arg1 == 400)
				Toast.makeText(context, activity.getResources().getString(StringIds.app_distribution_stopped), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, activity.getResources().getString(StringIds.sync_webservice_failure), Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		// no network
		case 102:
			// Unlike the other failure codes, this one leaves the activity open and any dialog
			// showing.
			Toast.makeText(context, activity.getResources().getString(StringIds.network_not_available), Toast.LENGTH_SHORT).show();
			break;
		// show progress
		case 99:
			// Each time this code arrives a new dialog replaces the stored reference; later codes
			// dismiss whichever one is stored then.
			AppLinkActivity.setProgressDialog(activity, new ProgressDialog(activity));
			AppLinkActivity.getProgressDialog(activity).setMessage(activity.getResources().getString(StringIds.loading_text));
			AppLinkActivity.getProgressDialog(activity).setCanceledOnTouchOutside(false);
			AppLinkActivity.getProgressDialog(activity).show();
			break;

		// hide progress and open the app details
		case 100:
			if (AppLinkActivity.getProgressDialog(activity) != null)
				AppLinkActivity.getProgressDialog(activity).dismiss();
			// Looks up the summary for the id stored by code 1; if none is found, the activity
			// closes without opening details.
			CatalogItem app = AppCatalogRepository.getInstance().getAppSummary(AppLinkActivity.getLink(activity));
			if(app != null)
			{
				Intent appDetailIntent = AppDetailActivity.createIntent(context, app);
				// setFlags replaces any flags the intent already had, and NEW_TASK is then added
				// because CLEAR_TASK only works with it.
				appDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(appDetailIntent);
			}
			activity.finish();
			break;
		// store the app id of the link
		case 1:
		    // Bundle.getString returns null for a missing "appId" key, and that null is stored as
		    // the link.
		    AppLinkActivity.setLink(activity, msg.getData().getString("appId"));
		    break;
		default:
		    break;
		}
	}
}
