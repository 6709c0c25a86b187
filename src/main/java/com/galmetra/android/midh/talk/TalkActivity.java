/*
 * Inflates the talk screen's layout into the inherited view field and makes its left button call
 * showHideLeftMenu on the inherited myMoveView; init must run before view is read.
 */
package com.galmetra.android.midh.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.util.BaseView;

public class TalkActivity extends BaseView{
	private Button leftButton;
	private Context context;
	
	/**
	 * Only stores the context; no view exists until init runs.
	 */
	public TalkActivity(Context context)
	{
		this.context = context;
	}
	
	public void init()
	{
		view     = LayoutInflater.from(context).inflate(R.layout.talkactivitylayout, null); 
		leftButton = (Button)view.findViewById(R.id.item07_leftButton);

		leftButton.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myMoveView.showHideLeftMenu();
					}
				}
				);
		
		
	}

}
