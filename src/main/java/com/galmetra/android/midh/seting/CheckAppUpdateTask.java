/*
 * Fetches the latest app version from a service on a background thread, then on the UI thread
 * compares it with the version string stored in resources. If an update is needed, a dialog offers
 * to open the returned update URL in a viewer. Otherwise a "latest version" dialog appears only
 * when warnLastVersion is set. A null result becomes a short toast, whether it comes from a
 * missing service or a caught exception. The one context is used both to read resources and to
 * build dialogs and start activities.
 */
package com.galmetra.android.midh.seting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.AppVertionService;
import com.galmetra.android.midh.model.AppVersion;
import com.galmetra.android.midh.qa.util.ProgressDialogAsyncTask;
import com.galmetra.android.midh.util.AppUpdateUtil;

class CheckAppUpdateTask extends ProgressDialogAsyncTask<Object,Object,AppVersion>{

	private final Context context;
	/**
	 * When false, an up-to-date result shows nothing, which suits a background check; the settings
	 * list passes true for a manual check.
	 */
	private final boolean warnLastVersion;
	
	public CheckAppUpdateTask(Activity activity,
			Context context,boolean warnLastVersion) {
		super(activity);
		this.context = context;
		this.warnLastVersion = warnLastVersion;
	}

	@Override
	protected AppVersion doInBackground(Object... arg0) {
		
		try {
			AppVertionService appVertionService = ServiceFactory.getService(AppVertionService.class);
			if (appVertionService!=null) {
				// Null from a missing service, and any exception caught below, both end as null,
				// which onPostExecute reports as a network or service failure.
				return appVertionService.updateAppversion();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(final AppVersion result) {
		super.onPostExecute(result);
		
		Resources resource = context.getResources();
		if (result==null) {
			String error = resource.getString(R.string.set_network_or_service_notWork);
			Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
		} else {
			String serverVersion = result.getVersion();
			String clientVersion = resource.getString(R.string.app_version);
			// The client version is the app_version string resource, not the installed package
			// version, so that resource must be kept in step with releases.
			if (AppUpdateUtil.isNeedUpdate(clientVersion, serverVersion)) {
				AlertDialog.Builder updateDialog = new AlertDialog.Builder(context);
				updateDialog.setMessage(resource.getString(R.string.set_version_update_hint,serverVersion));
				updateDialog.setNegativeButton(resource.getString(R.string.cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				updateDialog.setPositiveButton(resource.getString(R.string.ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The final result is captured so the listener can read the update URL
						// when the button is pressed.
						Uri uri = Uri.parse(result.getUpdateUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					}
				});
				updateDialog.show();

			} else if(warnLastVersion){
				String lastestVersion = resource.getString(R.string.set_lasetest_version);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(lastestVersion);
				builder.setPositiveButton(resource.getString(R.string.ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				builder.show();
			}

		}
		
	}
}
