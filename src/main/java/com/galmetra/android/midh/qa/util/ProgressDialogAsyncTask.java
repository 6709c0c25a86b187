package com.galmetra.android.midh.qa.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.galmetra.android.midh.qa.util.comp.GlobalProgressDialog;

/**
 * An AsyncTask that shows GlobalProgressDialog over the activity while it runs. Back closes the
 * dialog and cancels the task. Subclasses that override onPostExecute call super to close the dialog.
 */
public abstract class ProgressDialogAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private Activity activity;
	private GlobalProgressDialog progressDialog;

	public ProgressDialogAsyncTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new GlobalProgressDialog(activity);
		progressDialog.setProgressDialogAsyncTask(this);
	}

	@Override
	protected void onPostExecute(Result result) {
		progressDialog.dismiss();
	}

}
