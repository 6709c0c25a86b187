/*
 * Shows one exam's per-question results in a grid. inite reads the exam id and title, loads the
 * answer statistics from the local DAO, and builds three lists in the same order: a LookAnserBeen
 * tagged with each question's status, the user's answer, and the correct answer. These lists, the
 * exam id and the title are handed to LookAnserAdapter.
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
import com.galmetra.android.midh.dao.ExamStatistics;
import com.galmetra.android.midh.dao.impl.ExamDAOImpl;

import java.util.ArrayList;
import java.util.List;

public class TestLookAnserActivity extends Activity {
	private GridView gridview;
	private Button button_back;
	private TextView title_text;
	private String title;
	private String examid;
	private List<ExamStatistics> arr_resoult;
	private ArrayList<LookAnserBeen> arr;
	public static final String CORRECT = "CORRECT";
	public static final String WRONG = "WRONG";
	public static final String OTHER = "OTHER";
	private ArrayList<String> arr_str = new ArrayList<String>();
	private ArrayList<String> arr_orrect = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_lookanserlayout);
		findviewbyid();
		inite();
		setlistener();
	}

	/**
	 * 获取界面控件
	 */
	public void findviewbyid() {
		gridview = (GridView) findViewById(R.id.test_anserlook_gridviewid);
		button_back = (Button) findViewById(R.id.item05_leftButton);
		title_text = (TextView) findViewById(R.id.title_textid);
	}

	public void inite() {
		Intent in = getIntent();
		examid = in.getStringExtra("examid");
		title = in.getStringExtra("title");
		title_text.setText(title);
		arr = new ArrayList<LookAnserBeen>();
		ExamDAOImpl examdaoimp = new ExamDAOImpl(this);
		arr_resoult = examdaoimp.loadExamStatistics(examid);
		for (ExamStatistics statistic : arr_resoult) {
			LookAnserBeen been = new LookAnserBeen();
			String useranser = statistic.getUserAnswer();
			// A null answer is stored as "noanswer" instead of being skipped. This keeps arr_str
			// the same length as arr and arr_orrect, so index i means the same question in all
			// three lists.
			if (useranser == null) {
				arr_str.add("noanswer");
			} else {

				arr_str.add(useranser);
			}
			arr_orrect.add(statistic.getCorrectAnswer());
			been.setTag(statistic.getStatus());
			arr.add(been);
		}
		// The adapter relies on the three lists lining up index by index, as built in the loop
		// above.
		gridview.setAdapter(new LookAnserAdapter(this, arr, examid, arr_str, arr_orrect, title));

	}

	/**
	 * 设置监听器
	 */
	public void setlistener() {
		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
