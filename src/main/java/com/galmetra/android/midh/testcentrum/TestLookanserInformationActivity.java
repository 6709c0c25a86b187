/*
 * Shows a finished exam for review, one question per page, with the user's answers marked and, for
 * choice and true/false questions, the correct answer shown. onCreate finds the views, reads the
 * exam id, question count, starting question and both answer lists from the launching Intent,
 * builds one page per exam question into the ViewFlipper, then jumps to the requested question.
 * The previous and next buttons move through the pages and keep the progress counter pro and the
 * button styling in step with the flipper. Question and option images are loaded through
 * FinalBitmap from a small AsyncTask.
 */
package com.galmetra.android.midh.testcentrum;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.impl.ExamDAOImpl;
import com.galmetra.android.midh.dao.impl.ResearchDAOImpl;
import com.galmetra.android.midh.model.ExamQuestion;
import com.galmetra.android.midh.model.ResearchQuestion;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.commons.collections.CollectionUtils;

/**
 * 查看考试信息Activity
 * 
 */
public class TestLookanserInformationActivity extends Activity {
	private ViewFlipper viewFlipper;
	/**
	 * Only the value 2 makes initViewFlipper load exam questions; any other value leaves the
	 * flipper with no pages.
	 */
	private int tag;
	private ResearchDAOImpl researchdao;
	private List<ResearchQuestion> arr_serachqustion;
	private List<ExamQuestion> arr_question;
	private Button back_button, next_button, last_button,review_button;
	private TextView title_text, time_text, pro_text;
	/**
	 * sum is the total number of questions, subject_number is the 1-based question to open on, and
	 * pro is the 1-based page now shown, changed together with every showNext or showPrevious
	 * call.
	 */
	private int sum, subject_number, pro = 1;
	private String title, examid, serachid;
	private ExamDAOImpl exam;
	/**
	 * arr_str holds the user's answers and arr_orrect the correct answers, both in question order.
	 */
	private ArrayList<String> arr_str, arr_orrect;
	/**
	 * Option i is labelled and matched with optionLetters[i], so a question can have at most as many options
	 * as this array has entries.
	 */
	private String[] optionLetters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W" };
	/**
	 * Shared by every AsycTaskImg, which reaches it through the enclosing instance.
	 */
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findviewbyid. inite reads the views it finds, and
		// initViewFlipper needs the tag, examid and answer lists that inite loads, so this order
		// is required.
		setContentView(R.layout.cousetestactivitylayout);
		//加载异步图片
		fb = FinalBitmap.create(this);
		//获取控件
		findviewbyid();
		//初始化
		inite();
		//设置监听器
		setlistner();
		//加载题目
		initViewFlipper();

		//初始化界面
		if (subject_number == sum) {
			// When the starting question is also the last one, the next button opens in its
			// finished state, just as it does after stepping onto the last page.
			next_button.setText("完成");
			next_button
					.setBackgroundResource(R.drawable.cousetest_buttonbg_disable);
		}
		// Example: subject_number 3 and sum 5 run the loop twice, so pro goes 1→2→3, the flipper
		// moves two pages forward and the counter reads 3/5; with 0 or 1 the first page stays.
		if (subject_number > 1) {
			last_button
					.setBackgroundResource(R.drawable.cousetest_buttonbg_select);
			for (int i = 1; i < subject_number; i++) {
				pro++;
				pro_text.setText("进度: " + pro + "/" + sum);
				// No in or out animation has been set on the flipper at this point, so these
				// start-up jumps use none of the slide animations the buttons set.
				viewFlipper.showNext();// 在右边则向左
			}

		}

	}

	//加载题目
	public void initViewFlipper() {
		// Exam review is the only case handled here; other tag values add no pages.
		if (tag == 2) {
			int number = 0;
			exam = new ExamDAOImpl(this);
			arr_question = exam.loadExamQuestion(examid);
			for (ExamQuestion cousequestion : arr_question) {
				number++;
				// number is the 1-based label shown before the title, and number - 1 indexes both
				// answer lists, so each list needs at least as many entries as loaded questions,
				// in the same order.
				viewFlipper.addView(addcouseView(cousequestion,
						String.valueOf(number), arr_str.get(number - 1),
						arr_orrect.get(number - 1)));
			}

		}

	}

	//获取控件
	public void findviewbyid() {
		back_button = (Button) findViewById(R.id.learningdata_downloadmanage_buttonbackid);
		review_button=(Button)findViewById(R.id.test_preview_buttonid);
		last_button = (Button) findViewById(R.id.cousetest_up_buttonid);
		next_button = (Button) findViewById(R.id.cousetest_down_buttonid);
		time_text = (TextView) findViewById(R.id.cousetest_time_textid);
		pro_text = (TextView) findViewById(R.id.cousetest_prograss_textid);
		title_text = (TextView) findViewById(R.id.cousetest_title_textid);
		viewFlipper = (ViewFlipper) findViewById(R.id.couse_flipper);
	}

	//初始化
	public void inite() {
		// Timer and preview are hidden because this screen only reviews answers already given.
		review_button.setVisibility(View.INVISIBLE);
		time_text.setVisibility(View.INVISIBLE);
		Intent in = getIntent();
		// Missing int extras default to 0, so without subject_number the screen stays on the first
		// page.
		subject_number = in.getIntExtra("subject_number", 0);
		title = in.getStringExtra("title");
		sum = in.getIntExtra("sum", 0);
		tag = in.getIntExtra("tag", 0);
		examid = in.getStringExtra("examid");
		arr_str = in.getStringArrayListExtra("arr_str");
		arr_orrect = in.getStringArrayListExtra("arr_orrect");
		// The counter always starts at 1; onCreate advances it afterwards when another starting
		// question was requested.
		pro_text.setText("进度: " + "1" + "/" + String.valueOf(sum));
		title_text.setText(title);
		

	}

	public void setlistner() {
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TestLookanserInformationActivity.this.finish();

			}
		});

		last_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// On the first page (pro 1) the click does nothing.
				if (pro != 1) {
					
					// Leaving a page always means the last page is no longer shown, so the next
					// button returns to its normal label and style.
					next_button.setText("下一题");
					next_button
							.setBackgroundResource(R.drawable.cousetest_buttonbg_select);
					// pro 2 before the decrement means the first page is about to show, so the
					// previous button gets the disabled style.
					if (pro == 2) {
						last_button
								.setBackgroundResource(R.drawable.cousetest_buttonbg_disable);
					}
					pro--;
					pro_text.setText("进度: " + pro + "/" + sum);
					viewFlipper
							.setInAnimation(AnimationUtils.loadAnimation(
									TestLookanserInformationActivity.this, R.anim.rightin));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							TestLookanserInformationActivity.this, R.anim.rightout));
					// Stepping back uses the rightin/rightout animations, the mirror of the
					// forward leftin/leftout pair.
					viewFlipper.showPrevious();// 在左边则向右

				}

			}
		});

		next_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The button label itself acts as the end-of-exam flag: once it reads 完成 a click
				// only prints to the console.
				if (next_button.getText().toString().equals("完成")) {
					System.out
							.println("末尾，，，，，，，，，，，，");

				} else {
					// The pro < sum guard keeps the flipper from wrapping past the last page.
					if (pro < sum) {

						last_button
								.setBackgroundResource(R.drawable.cousetest_buttonbg_select);
						pro++;
						// Example: with sum 5, the click that takes pro from 4 to 5 switches the
						// label to 完成 and greys the button.
						if (pro == sum) {
							next_button.setText("完成");
							next_button
									.setBackgroundResource(R.drawable.cousetest_buttonbg_disable);
						} else {
							next_button.setText("下一题");
						}
						pro_text.setText("进度: " + pro + "/" + sum);
						viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
								TestLookanserInformationActivity.this, R.anim.leftin));// 在右边则向左
						viewFlipper.setOutAnimation(AnimationUtils
								.loadAnimation(TestLookanserInformationActivity.this,
										R.anim.leftout));
						viewFlipper.showNext();
					}
				}

			}
		});
	}

	/**
	 * Builds one question page. The type string picks the layout: "1" single choice, "2" multiple
	 * choice, "3" true/false with two buttons, "4" fill-in, "5" and "6" open questions; any other
	 * type gets the placeholder from getView.
	 */
	public View addcouseView(final ExamQuestion cq, final String number,
			final String useranser, String correctanser) {
		View testview, itemview;
		LinearLayout title_imglayout, linerlauout, position_imglinerlayout;
		Button button;
		TextView correct_text, textview, title_text;
		String title = cq.getTitle();
		List<String> arr_titleimg = cq.getTitleImgList();
		String type = cq.getType();
		// Single choice: each option gets its own item row, and the correct-answer row is added
		// after all options.
		if (type.equals("1")) {
			testview = LayoutInflater.from(this).inflate(
					R.layout.cousetest_newsingleselectlayout, null);

			title_imglayout = (LinearLayout) testview
					.findViewById(R.id.linerlayout_titleimgid);
			View relativi_view = LayoutInflater.from(this).inflate(
					R.layout.correctanser_layout, null);
			correct_text = (TextView) relativi_view
					.findViewById(R.id.correct_textid);
			linerlauout = (LinearLayout) testview
					.findViewById(R.id.testsingleselect_linerid);
			title_text = (TextView) testview
					.findViewById(R.id.couse_singlebox_titletextid);

			// 添加题目
			title_text.setText(number + "." + title);
			// 添加题目图片
			if (!CollectionUtils.isEmpty(arr_titleimg)) {
				// Each title image gets its own inflated holder, filled later by AsycTaskImg.
				for (String title_img : arr_titleimg) {
					View img_layout = LayoutInflater.from(this).inflate(
							R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout
							.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(title_img);
					title_imglayout.addView(img_layout);
				}
			}
			// 添加正确答案
			correct_text.setVisibility(View.VISIBLE);
			correct_text.setText("正确答案: " + correctanser);

			// 添加选项
			for (int i = 0; i < cq.getOptions().size(); i++) {

				itemview = LayoutInflater.from(this).inflate(
						R.layout.test_sigleselectitemlayout, null);
				// 选项图片的LinearLayout
				position_imglinerlayout = (LinearLayout) itemview
						.findViewById(R.id.test_position_linerlayoutid);
				button = (Button) itemview.findViewById(R.id.couse_singlebox1id);
				textview = (TextView) itemview
						.findViewById(R.id.couse_singletext1id);
				// Option i is labelled with optionLetters[i], e.g. index 2 shows "C.", and the
				// same letter is later compared with the user's answer.
				textview.setText(optionLetters[i] + "." + cq.getOptions().get(i));
				// Option images are looked up by the option's index i; an absent or empty list
				// adds no images.
				List<String> option_img = cq.getOptionsImgMap().get(i); // 选项图片
				// 添加选项图片
				if (!CollectionUtils.isEmpty(option_img)) {
					for (String positionimg_url : option_img) {
						View img_layout = LayoutInflater.from(this).inflate(
								R.layout.test_img_layout, null);
						ImageView img = (ImageView) img_layout
								.findViewById(R.id.test_position_imgid);
						new AsycTaskImg(img).execute(positionimg_url);
						position_imglinerlayout.addView(img_layout);
					}
				}
				// The user's answer is a single letter, and only the option whose letter matches
				// it is marked.
				if (useranser.equals(optionLetters[i])) {
					button.setBackgroundResource(R.drawable.cousetest_singlebox_select);
				}
				linerlauout.addView(itemview);
			}
			// Added last so the correct answer appears below all options.
			linerlauout.addView(relativi_view);
			return testview;
		} else if (type.equals("2")) {
			// Drops the last character of the stored answer, e.g. "A,C," becomes "A,C" and "B,"
			// becomes "B". An empty answer string makes subSequence(0, -1) throw.
			String s = useranser.subSequence(0, useranser.length() - 1)
					.toString();

			testview = LayoutInflater.from(this).inflate(
					R.layout.cousetest_newmoreselectlayout, null);

			title_imglayout = (LinearLayout) testview
					.findViewById(R.id.linerlayout_titleimgid);
			View relativi_view = LayoutInflater.from(this).inflate(
					R.layout.correctanser_layout, null);
			correct_text = (TextView) relativi_view
					.findViewById(R.id.correct_textid);
			linerlauout = (LinearLayout) testview
					.findViewById(R.id.testmoreselect_linerid);
			title_text = (TextView) testview
					.findViewById(R.id.couse_singlebox_titletextid);

			// 添加题目
			title_text.setText(number + "." + title);
			// 添加题目图片
			if (!CollectionUtils.isEmpty(arr_titleimg)) {
				for (String title_img : arr_titleimg) {
					View img_layout = LayoutInflater.from(this).inflate(
							R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout
							.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(title_img);
					title_imglayout.addView(img_layout);
				}
			}
			// 添加正确答案
			correct_text.setVisibility(View.VISIBLE);
			correct_text.setText("正确答案: " + correctanser);

			// 添加选项
			for (int i = 0; i < cq.getOptions().size(); i++) {

				itemview = LayoutInflater.from(this).inflate(
						R.layout.test_moreselectitemlayout, null);
				// 选项图片的LinearLayout
				position_imglinerlayout = (LinearLayout) itemview
						.findViewById(R.id.test_position_linerlayoutid);
				button = (Button) itemview.findViewById(R.id.couse_singlebox1id);
				textview = (TextView) itemview
						.findViewById(R.id.couse_singletext1id);
				textview.setText(optionLetters[i] + "." + cq.getOptions().get(i));
				List<String> option_img = cq.getOptionsImgMap().get(i); // 选项图片
				// 添加选项图片
				if (!CollectionUtils.isEmpty(option_img)) {
					for (String positionimg_url : option_img) {
						View img_layout = LayoutInflater.from(this).inflate(
								R.layout.test_img_layout, null);
						ImageView img = (ImageView) img_layout
								.findViewById(R.id.test_position_imgid);
						new AsycTaskImg(img).execute(positionimg_url);
						position_imglinerlayout.addView(img_layout);
					}
				}
				// A one-character answer is compared directly; longer ones are split on commas.
				// E.g. "A,C" gives ["A","C"], which marks options 0 and 2.
				if (s.length() == 1) {
					if (s.equals(optionLetters[i])) {
						button.setBackgroundResource(R.drawable.cousetest_morebox_select);
					}
				} else if (!s.equals("noanswe")) {
					// 多选答案以逗号分隔
					String[] str = s.split(",");
					for (int j = 0; j < str.length; j++) {
						if (str[j].equals(optionLetters[i])) {
							button.setBackgroundResource(R.drawable.cousetest_morebox_select);
						}
					}
				}
				
				linerlauout.addView(itemview);
			}
			linerlauout.addView(relativi_view);
			return testview;
		} else if (type.equals("3")) {
			// True/false pages have two fixed buttons, A and B, instead of generated option rows.
			Button A_img, B_img;
			testview = LayoutInflater.from(this).inflate(
					R.layout.cousetest_jugelayout, null);

			title_imglayout = (LinearLayout) testview
					.findViewById(R.id.linerlayout_titleimgid);
			// Here the correct-answer text sits inside the true/false layout itself, not in a
			// separately inflated row appended after the options.
			correct_text = (TextView) testview.findViewById(R.id.correct_textid);
			title_text = (TextView) testview
					.findViewById(R.id.couse_singlebox_titletextid);
			A_img = (Button) testview.findViewById(R.id.couse_singlebox1id);
			B_img = (Button) testview.findViewById(R.id.couse_singlebox2id);
			// 添加题目
			title_text.setText(number + "." + title);
			// 添加图片 题目图片
			if (!CollectionUtils.isEmpty(arr_titleimg)) {
				for (String title_img : arr_titleimg) {
					View img_layout = LayoutInflater.from(this).inflate(
							R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout
							.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(title_img);
					title_imglayout.addView(img_layout);
				}
			}

			// Any answer other than "A" or "B" leaves both buttons unmarked.
			if (useranser.equals("A")) {
				A_img.setBackgroundResource(R.drawable.cousetest_singlebox_select);
			} else if (useranser.equals("B")) {
				B_img.setBackgroundResource(R.drawable.cousetest_singlebox_select);
			}
			// 添加正确答案
			correct_text.setVisibility(View.VISIBLE);
			correct_text.setText("正确答案: " + correctanser);

		} else if (type.equals("4")) {
			EditText edit;
			testview = LayoutInflater.from(this).inflate(
					R.layout.cousetest_filllayout, null);

			title_imglayout = (LinearLayout) testview
					.findViewById(R.id.linerlayout_titleimgid);
			title_text = (TextView) testview
					.findViewById(R.id.couse_singlebox_titletextid);
			edit = (EditText) testview.findViewById(R.id.test_editeid);
			// 添加题目
			title_text.setText(number + "." + title);
			if (!CollectionUtils.isEmpty(arr_titleimg)) {
				for (String title_img : arr_titleimg) {
					View img_layout = LayoutInflater.from(this).inflate(
							R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout
							.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(title_img);
					title_imglayout.addView(img_layout);
				}
			}

			// "noanswer" is the stored marker for an unanswered question and is replaced by a
			// readable message; any other value is shown as entered.
			if (useranser.equals("noanswer")) {
				edit.setText("您没有回答该问题...");
			} else {
				edit.setText(useranser);
			}

		} else if (type.equals("5")) {
			EditText edit;
			testview = LayoutInflater.from(this).inflate(
					R.layout.cousetest_questionlayout, null);

			title_imglayout = (LinearLayout) testview
					.findViewById(R.id.linerlayout_titleimgid);
			title_text = (TextView) testview
					.findViewById(R.id.couse_singlebox_titletextid);
			edit = (EditText) testview.findViewById(R.id.test_editeid);
			// 添加题目
			title_text.setText(number + "." + title);
			if (!CollectionUtils.isEmpty(arr_titleimg)) {
				for (String title_img : arr_titleimg) {
					View img_layout = LayoutInflater.from(this).inflate(
							R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout
							.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(title_img);
					title_imglayout.addView(img_layout);
				}
			}
			if (useranser.equals("noanswer")) {
				edit.setText("您没有回答该问题...");
			} else {
				edit.setText(useranser);
			}

		} else if (type.equals("6")) {
			EditText edit;
			// Uses the same layout as type "5", so the two types look identical here.
			testview = LayoutInflater.from(this).inflate(
					R.layout.cousetest_questionlayout, null);

			title_imglayout = (LinearLayout) testview
					.findViewById(R.id.linerlayout_titleimgid);
			title_text = (TextView) testview
					.findViewById(R.id.couse_singlebox_titletextid);
			edit = (EditText) testview.findViewById(R.id.test_editeid);
			// 添加题目
			title_text.setText(number + "." + title);
			if (!CollectionUtils.isEmpty(arr_titleimg)) {
				for (String title_img : arr_titleimg) {
					View img_layout = LayoutInflater.from(this).inflate(
							R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout
							.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(title_img);
					title_imglayout.addView(img_layout);
				}
			}
			if (useranser.equals("noanswer")) {
				edit.setText("您没有回答该问题...");
			} else {
				edit.setText(useranser);
			}

		} else {
			// Unknown types still yield a page, so the page count stays equal to the number of
			// questions.
			testview = getView();
		}
		// Types 3 to 6 and the fallback return here; types 1 and 2 returned from inside their
		// branches.
		return testview;

	}

	// 异步线程加载图片
	private final class AsycTaskImg extends AsyncTask<String, Integer, String> {
		/** 显示图片的控件 */
		private ImageView img;

		public AsycTaskImg(ImageView img) {
			this.img = img;
		}

		@Override
		protected String doInBackground(String... paths) {
			// The background step only passes the path through unchanged.
			return paths[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && img != null) {
				// Runs on the main thread after doInBackground; FinalBitmap does the actual image
				// loading and sets the image on the view.
				fb.display(img, result);
			}
		}

	}

	/**
	 * Placeholder page for a question type that addcouseView does not handle.
	 */
	public View getView() {
		TextView text = new TextView(this);
		text.setText("无该题目类型............");
		return text;

	}

}
