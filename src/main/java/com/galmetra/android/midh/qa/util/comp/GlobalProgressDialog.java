/*
 * A non-cancelable progress dialog that shows itself as soon as it is constructed, using the
 * global_progress_dialog layout at a fixed size taken from dimension resources. Back dismisses it
 * and cancels the ProgressDialogAsyncTask attached through setProgressDialogAsyncTask, if one is
 * set.
 */
package com.galmetra.android.midh.qa.util.comp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.qa.util.ProgressDialogAsyncTask;

public class GlobalProgressDialog extends AlertDialog {

	Context context;
	public GlobalProgressDialog(Context context) {
		super(context);
		this.context = context;
		init();
	}
	private void init(){
		// show() comes first because AlertDialog installs its own layout when first shown, and
		// that layout would replace a content view set earlier.
		show();
		View view = MainApplication.INFLATER.inflate(R.layout.global_progress_dialog, null);
		setContentView(view);
		initDialogSize();
		setCancelable(false);
		setOnKeyListener(onKeyListener);
	}
	private OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// setCancelable(false) turns off the default back handling, so this listener is what
			// closes the dialog on back; cancel(true) may interrupt the task's thread. Returning
			// false passes the key on.
			if((keyCode == KeyEvent.KEYCODE_BACK)&&event.getAction()==KeyEvent.ACTION_DOWN){
				dismissDialog();
			}
			return false;
		}
	};
	private void initDialogSize(){
		WindowManager.LayoutParams param=getWindow().getAttributes();
		param.width = (int)context.getResources().getDimension(R.dimen.progress_dialog_width);
		param.height = (int)context.getResources().getDimension(R.dimen.progress_dialog_height);
		this.getWindow().setAttributes(param);
	}
	ProgressDialogAsyncTask<?,?,?> pdat;
	private void dismissDialog(){
		dismiss();
		if(pdat!=null)pdat.cancel(true);
	}
	public void setProgressDialogAsyncTask(ProgressDialogAsyncTask<?,?,?> pdat){
		this.pdat = pdat;
	}
}
