/*
 * Shows a read-only preview grid of a questionnaire's answer status, built from a list of
 * per-question flags that the launching intent carries under "isreply". onCreate binds the views
 * first, then inite builds the grid, the unanswered count and the title, then the back button is
 * wired; inite needs the views already found. The adapter also receives the research id and title
 * from the same intent.
 */
package com.galmetra.android.midh.investigatecentrum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.impl.ExamDAOImpl;
import com.galmetra.android.midh.testcentrum.LookAnserBeen;

import java.util.ArrayList;

/****
 * 预览问卷
 * 
 * */
public class InviestagitePreviewActivity extends Activity {
	private GridView gridview;
	private Button button_back;
	private TextView surplustime_text;
	private TextView title_text;
	private String title,researchId;
	/**
	 * One flag per question in grid order; the value "no" marks an unanswered question.
	 */
	private ArrayList<String> arr;
	private int tag;
	private TextView noanser_text;
	/**
	 * Number of "no" flags, counted once in inite; the label is set from it after the loop.
	 */
	private int unansweredCount = 0 ;
	private ExamDAOImpl exam = new ExamDAOImpl(InviestagitePreviewActivity.this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_previewlayout);
		findviewbyid();
		inite();
		setlistner();
	}
	public void findviewbyid() {
		gridview = (GridView) findViewById(R.id.test_anserlook_gridviewid);
		button_back = (Button) findViewById(R.id.item05_leftButton);
		surplustime_text = (TextView) findViewById(R.id.surplustime_textid);		
		title_text = (TextView) findViewById(R.id.title_textid);
		noanser_text = (TextView) findViewById(R.id.noanser_textid);
	}
	public void inite() {
		Intent in = getIntent();
		title = in.getStringExtra("title");
		researchId = in.getStringExtra("serachid");		
		arr = in.getStringArrayListExtra("isreply");
		ArrayList<LookAnserBeen> anser_arr = new ArrayList<LookAnserBeen>();
		// Each flag becomes one grid item tagged with that flag, so grid position matches question
		// position; for example, five flags of which two are "no" give the label 尚有2题未回答.
		for (String st : arr) {
			if(st.equals("no")){
				unansweredCount++;
			}
			LookAnserBeen been = new LookAnserBeen();
			been.setTag(st);
			anser_arr.add(been);
		}
		gridview.setAdapter(new InvestigatePreviewAdapter(InviestagitePreviewActivity.this, anser_arr,researchId,title));
		surplustime_text.setVisibility(View.INVISIBLE);
		noanser_text.setText("尚有"+String.valueOf(unansweredCount)+"题未回答");
		title_text.setText(title);
	}
	public void setlistner() {
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
