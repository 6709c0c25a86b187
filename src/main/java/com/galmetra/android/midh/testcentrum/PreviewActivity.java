/*
 * Shows a preview of an exam's answer sheet. onCreate sets the layout and looks up the views
 * first, because inite and setlistner both use them. inite turns each isreply string into a
 * LookAnserBeen tagged with that string, counts the entries equal to no, and gives the beans to a
 * PreviewAdapter on the grid. setlistner makes the back button finish the screen.
 */
package com.galmetra.android.midh.testcentrum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.galmetra.android.midh.R;

import java.util.ArrayList;

public class PreviewActivity extends Activity{
	
	private Button button_back;
	private GridView gridview;
	private TextView surplustime_text,title_text,noanser_text;
	private String title;
	/**
	 * Count of unanswered entries; only inite adds to it.
	 */
	private int number=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_previewlayout);
		
		findviewbyid();
		
		inite();
		
		setlistner();
	}
	
	public void findviewbyid()
	{
		
		gridview      = (GridView)findViewById(R.id.test_anserlook_gridviewid);
		button_back       = (Button)findViewById(R.id.item05_leftButton);
		surplustime_text  = (TextView)findViewById(R.id.surplustime_textid);
		title_text        = (TextView)findViewById(R.id.title_textid);
		noanser_text      = (TextView)findViewById(R.id.noanser_textid);
	}
	
	public void inite()
	{
		Intent in = getIntent();
		String surplstime = in.getStringExtra("surplstime");
		title= in.getStringExtra("title");
		
		ArrayList<String> arr = in.getStringArrayListExtra("isreply");
		ArrayList<LookAnserBeen> anser_arr = new ArrayList<LookAnserBeen>();
		
		// The isreply extra must be present, or this loop throws.
		for(String st :arr)
		{
			if(st.equals("no"))
			{
				number++;
			}
			
			LookAnserBeen been = new LookAnserBeen();
			been.setTag(st);
			anser_arr.add(been);
		}
		
		gridview.setAdapter(new PreviewAdapter(this, anser_arr));
		System.out.println("surplstime: "+surplstime);
		
		// When the extra equals this fixed label, the time view is hidden; any other value is
		// shown as sent, and a missing extra throws here.
		if(surplstime.equals("剩余时间"))
		{
			surplustime_text.setVisibility(View.INVISIBLE);
		}else{
		surplustime_text.setText(surplstime);
		}
		// For isreply of [a, no, no] the count is 2, giving 尚有2题未回答.
		noanser_text.setText("尚有"+String.valueOf(number)+"题未回答");
		title_text.setText(title);
	}
	
	public void setlistner()
	{
		button_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreviewActivity.this.finish();
			}
		});
		

	}

}
