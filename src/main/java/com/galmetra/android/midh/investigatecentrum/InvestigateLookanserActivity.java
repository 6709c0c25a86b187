/*
 * Shows a survey's questions one per page in a ViewFlipper, with the user's stored answer marked
 * on each page and, when the data comes from the server, each option's percent text. The "tag"
 * extra picks the source: 1 builds the pages from locally stored questions directly in onCreate,
 * and any other value fetches the survey on a worker thread and builds the pages when the handler
 * receives message 1. Both paths call findviewbyid, init and setlistner in that order, because
 * init fills views that findviewbyid looks up and the listeners read fields that init sets. Stored
 * answers are paired with questions by position. The previous and next buttons move one page at a
 * time, while pro tracks the 1-based page shown against sum.
 */
package com.galmetra.android.midh.investigatecentrum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.ResearchService;
import com.galmetra.android.midh.dao.ExamStatistics;
import com.galmetra.android.midh.dao.impl.ResearchDAOImpl;
import com.galmetra.android.midh.model.Research;
import com.galmetra.android.midh.model.ResearchQuestion;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.commons.collections.CollectionUtils;

public class InvestigateLookanserActivity extends Activity {

	private Button back_button, review_button, last_button, next_button;
	private TextView title_text, pro_text, time_text;
	private ViewFlipper viewFlipper;
	/**
	 * 1-based index of the page currently shown. The buttons keep it between 1 and sum, and it is
	 * moved in step with every showNext or showPrevious call on the flipper.
	 */
	private int pro = 1;
	/**
	 * Option i is labelled optionLetters[i], so only the first 23 options of a question have a letter. The
	 * same letters are what stored answers are compared against.
	 */
	private String[] optionLetters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T","U","V","W" };
	private FinalBitmap fb;
	/**
	 * Page count used for the progress text and the last-page check, read from the "sum" intent
	 * extra rather than counted from the questions.
	 */
	private int sum;
	/**
	 * Stored answers in the DAO's order, with null stored as "noanswer". Entry k - 1 belongs to
	 * question k.
	 */
	private ArrayList<String> arr_str = new ArrayList<String>();
	private ArrayList<String> arr_orrect = new ArrayList<String>();
	/**
	 * 1 selects the local-question path. Any other value, including the default 0, selects the
	 * server path.
	 */
	private int tag;
	private Intent intent;
	/**
	 * Read from the "serachid" extra in onCreate. Used for the server fetch and by the preview
	 * button.
	 */
	private String researchId;
	private String title;
	private ResearchDAOImpl reserachdao;
	/**
	 * Same extra as researchId, read again in init. Used for the local DAO queries.
	 */
	private String serachid;
	/**
	 * Running question counter shared by init's loops. It is never reset, so it assumes init runs
	 * once per activity.
	 */
	private int number;
	private List<ResearchQuestion> serach_arr;
	private String attendCount;
	/**
	 * Set by the worker thread in getResearch and read on the main thread only after message 1
	 * arrives.
	 */
	private List<ResearchQuestion> questionList;
	/**
	 * 1-based question to open first in the tag == 1 path, from the "subjectnumber" extra.
	 */
	private int subjectnumber = 0;
	/**
	 * Created without a Looper argument, so it runs handleMessage on the thread that constructs
	 * the activity. That lets the worker in getResearch pass its results back to the thread that
	 * owns the views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 means questionList and attendCount are filled, so the server-path screen
			// can be built.
			case 1:
				TextView attendCountText = (TextView) findViewById(R.id.attendCount);
				attendCountText.setVisibility(View.VISIBLE);
				attendCountText.setText("参与回答人数:  " + attendCount);
				Button previewButton = (Button) findViewById(R.id.preview);
				previewButton.setVisibility(View.VISIBLE);
				// The listener calls getIsreplyList, which needs the DAO that init creates below.
				// That is already done by the time a click is dispatched, because this method
				// finishes first.
				previewButton.setOnClickListener(previewClickListener);
				// Same order as the tag == 1 path in onCreate: views first, then init fills them,
				// then the listeners.
				findviewbyid();
				init();
				setlistner();
				 // With one question the first page is also the last, so next starts in its
				 // finished state. Here the count comes from the list size, not from sum.
				 if(questionList.size() == 1){
					 next_button.setText("完成");
						next_button.setBackgroundResource(R.drawable.cousetest_buttonbg_disable);
				 }
			// case 1 has no break, so control falls into default, which only breaks.
			// super.handleMessage runs for every message.
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.investigatelookanserlayout);
		intent = getIntent();
		tag = intent.getIntExtra("tag", 0);

		researchId = intent.getStringExtra("serachid");
		fb = FinalBitmap.create(this);
		if (tag == 1) {
			findviewbyid();
			init();
			setlistner();
			// subjectnumber and sum are only set inside init, so these checks must come after it.
			if (subjectnumber == sum) {
				
				next_button.setText("完成");
				next_button.setBackgroundResource(R.drawable.cousetest_buttonbg_disable);
			}
			// Advances to the starting page without animation. For example, subjectnumber 3 with
			// sum 5 runs the loop for i = 1 and 2, leaving pro at 3 and the flipper on its third
			// child.
			if (subjectnumber > 1) {
				last_button.setBackgroundResource(R.drawable.cousetest_buttonbg_select);
				for (int i = 1; i < subjectnumber; i++) {
					pro = pro + 1;
					pro_text.setText("进度: " + pro + "/" + sum);
					viewFlipper.showNext();
				}
			}
		} else {
			getResearch();
		}

	}

	/**
	 * Binds the widget fields. It must run before init and setlistner, which dereference them.
	 */
	public void findviewbyid() {
		back_button = (Button) findViewById(R.id.learningdata_downloadmanage_buttonbackid);
		review_button = (Button) findViewById(R.id.test_preview_buttonid);
		last_button = (Button) findViewById(R.id.cousetest_up_buttonid);
		next_button = (Button) findViewById(R.id.cousetest_down_buttonid);
		time_text = (TextView) findViewById(R.id.cousetest_time_textid);
		pro_text = (TextView) findViewById(R.id.cousetest_prograss_textid);
		title_text = (TextView) findViewById(R.id.cousetest_title_textid);
		viewFlipper = (ViewFlipper) findViewById(R.id.couse_flipper);

	}

	/**
	 * Reads serachid, title, subjectnumber and sum from the intent, loads the stored answers for
	 * serachid, and adds one flipper page per question. Question k takes arr_str.get(k - 1), so
	 * there must be at least as many answer rows as questions or get throws
	 * IndexOutOfBoundsException. On the server path questionList must already be set, which the
	 * handler guarantees by calling init only after the fetch.
	 */
	public void init() {
		Intent in = getIntent();
		serachid = in.getStringExtra("serachid");
		title = in.getStringExtra("title");
		subjectnumber = in.getIntExtra("subjectnumber", 0);
		sum = in.getIntExtra("sum", 0);
		title_text.setText(title);
		pro_text.setText("进度: " + pro + "/" + sum);
		reserachdao = new ResearchDAOImpl(this);
		List<ExamStatistics> arr_serachanser = reserachdao.loadAnswerStatistics(serachid);
		for (ExamStatistics serach : arr_serachanser) {

			String useranser = serach.getUserAnswer();

			// "noanswer" is the sentinel the page builders test for, either as it stands or as
			// "noanswe" after the multi-choice trimming.
			if (useranser == null) {
				arr_str.add("noanswer");
			} else {
				arr_str.add(useranser);
			}
		}
		// Locally stored questions are drawn without percent figures. Server questions go through
		// addView, which shows them.
		if (tag == 1) {

			serach_arr = reserachdao.loadQuestions(serachid);

			for (ResearchQuestion q : serach_arr) {
				number = number + 1;

				// The page label is the 1-based counter. For example, the third question is
				// labelled "3" and takes answer index 2.
				viewFlipper.addView(addinvestigateView(q, String.valueOf(number), arr_str.get(number - 1)));
			}
		} else {

			for (ResearchQuestion q : questionList) {
				number = number + 1;
				viewFlipper.addView(addView(q, String.valueOf(number), arr_str.get(number - 1)));
			}
		}
	}

	/**
	 * Wires back, previous and next. Next reads its own label to tell whether it is on the last
	 * page, so the "完成" text doubles as state.
	 */
	public void setlistner() {
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InvestigateLookanserActivity.this.finish();

			}
		});

		last_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the first page previous does nothing.
				if (pro == 1) {

				} else {
					next_button.setText("下一题");
					next_button.setBackgroundResource(R.drawable.cousetest_buttonbg_select);
					// Leaving page 2 lands on page 1, so the previous button is shown as disabled
					// ahead of the decrement.
					if (pro == 2) {
						last_button.setBackgroundResource(R.drawable.cousetest_buttonbg_disable);

					}
					pro = pro - 1;
					pro_text.setText("进度: " + pro + "/" + sum);
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(InvestigateLookanserActivity.this, R.anim.rightin));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(InvestigateLookanserActivity.this, R.anim.rightout));
					viewFlipper.showPrevious();
				}

			}
		});

		next_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = next_button.getText().toString();
				// On the last page the button only prints a log line and the page stays put.
				if (str.equals("完成")) {
					System.out.println("末尾，，，，，，，，，，，，");
					
				} else {

					// Never goes past sum. For example, with sum 3 and pro 2 the click sets pro to
					// 3, which equals sum, so the label becomes "完成".
					if (pro < sum) {
						last_button.setBackgroundResource(R.drawable.cousetest_buttonbg_select);
						pro = pro + 1;
						if (pro == sum) {
							next_button.setText("完成");
							next_button.setBackgroundResource(R.drawable.cousetest_buttonbg_disable);
						} else {
							next_button.setText("下一题");
						}
						pro_text.setText("进度: " + pro + "/" + sum);
						viewFlipper.setInAnimation(AnimationUtils.loadAnimation(InvestigateLookanserActivity.this, R.anim.leftin));
						viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(InvestigateLookanserActivity.this, R.anim.leftout));
						viewFlipper.showNext();
					}
				}

			}
		});
	}

	/**
	 * Builds a server-path page from a ResearchQuestion, showing each option's percent text. A
	 * single-choice page marks no answer, a multi-choice page marks the options in the stored
	 * answer, and a short-answer page fills its text field.
	 */
	public View addView(ResearchQuestion cq, String number, String useranser) {
		LinearLayout linerlauout;
		LinearLayout position_imglinerlayout;
		LinearLayout title_imglayout;
		String type = cq.getType();
		String title = cq.getTitle();
		String optionPercent = cq.getOptionPercent();
		// Split before the type check, so a null percent string throws NullPointerException for
		// every question type. For example, "40%,60%" gives ["40%", "60%"].
		String[] optionPercents = optionPercent.split(",");
		List<String> arr_titleimg = cq.getTitleImgList();
		View view;
		TextView title_texts, textview;

		Button button;
		EditText edit;

		List<String> option_img;
		// Any type string other than "1", "0" or "6" falls to the placeholder from getView.
		if (type.equals("1")) {
			/****************************** 单选题 ***************************/
			view = LayoutInflater.from(this).inflate(R.layout.cousetest_newsingleselectlayout, null);
			title_imglayout = (LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			linerlauout = (LinearLayout) view.findViewById(R.id.testsingleselect_linerid);
			title_texts = (TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			title_texts.setText(String.valueOf(number) + "." + title);
			TextView optionPercentTextView;
			

			if (!CollectionUtils.isEmpty(arr_titleimg)) {
				for (String title_img : arr_titleimg) {
					View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
					// Title images go through AsycTaskImg, which hands the URL to FinalBitmap on
					// the main thread.
					new AsycTaskImg(img).execute(title_img);
					title_imglayout.addView(img_layout);
				}
			}
			for (int i = 0; i < cq.getOptions().size(); i++) {

				View liner_itemview = LayoutInflater.from(this).inflate(R.layout.test_sigleselectitemlayout, null);
				position_imglinerlayout = (LinearLayout) liner_itemview.findViewById(R.id.test_position_linerlayoutid);
				button = (Button) liner_itemview.findViewById(R.id.couse_singlebox1id);
				textview = (TextView) liner_itemview.findViewById(R.id.couse_singletext1id);
				optionPercentTextView = (TextView) liner_itemview.findViewById(R.id.optionPercent);
				optionPercentTextView.setVisibility(View.VISIBLE);
				// optionPercents[i] holds no comma after the split above, so split(",")[0] returns
				// it unchanged. Option i shows field i, and the string needs at least as many
				// fields as there are options or the index throws.
				optionPercentTextView.setText(optionPercents[i].split(",")[0]);
				textview.setText(optionLetters[i] + "." + cq.getOptions().get(i));
				// Images are looked up by option index. A null or empty list adds no image rows,
				// since CollectionUtils.isEmpty treats null as empty.
				option_img = cq.getOptionsImgMap().get(i);
				if (!CollectionUtils.isEmpty(option_img)) {
					for (String positionimg_url : option_img) {
						View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
						ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
						new AsycTaskImg(img).execute(positionimg_url);
						position_imglinerlayout.addView(img_layout);
					}

				}

				linerlauout.addView(liner_itemview);
			}

		} else if (type.equals("0")) {
			/****************************** 多选题 ***************************/
			String chosenLetters = useranser.subSequence(0, useranser.length() - 1).toString();
			view = LayoutInflater.from(this).inflate(R.layout.cousetest_newmoreselectlayout, null);
			title_imglayout = (LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			linerlauout = (LinearLayout) view.findViewById(R.id.testmoreselect_linerid);
			title_texts = (TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			title_texts.setText(String.valueOf(number) + "." + title);
			TextView optionPercentTextView;

			if (!CollectionUtils.isEmpty(arr_titleimg)) {
				for (String title_img : arr_titleimg) {
					View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(title_img);
					title_imglayout.addView(img_layout);
				}
			}
			for (int i = 0; i < cq.getOptions().size(); i++) {

				View liner_itemview = LayoutInflater.from(this).inflate(R.layout.test_moreselectitemlayout, null);
				position_imglinerlayout = (LinearLayout) liner_itemview.findViewById(R.id.test_position_linerlayoutid);
				button = (Button) liner_itemview.findViewById(R.id.couse_singlebox1id);
				textview = (TextView) liner_itemview.findViewById(R.id.couse_singletext1id);
				textview.setText(optionLetters[i] + "." + cq.getOptions().get(i));
				option_img = cq.getOptionsImgMap().get(i);
				optionPercentTextView = (TextView) liner_itemview.findViewById(R.id.optionPercent);
				optionPercentTextView.setVisibility(View.VISIBLE);
				optionPercentTextView.setText(optionPercents[i].split(",")[0]);
				if (!CollectionUtils.isEmpty(option_img)) {
					for (String positionimg_url : option_img) {
						View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
						ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
						new AsycTaskImg(img).execute(positionimg_url);
						position_imglinerlayout.addView(img_layout);
					}

				}

				// chosenLetters is the stored answer without its last character, so "A,C," becomes
				// "A,C" and the "noanswer" sentinel becomes "noanswe", which this check skips. An
				// empty stored answer makes the end index -1 and throws
				// StringIndexOutOfBoundsException before this point.
				if (chosenLetters.equals("noanswe")) {
				} else {
					// Marks every option whose letter appears in the list. For example, "A,C"
					// marks options 0 and 2, and "B" marks option 1.
					String[] chosen = chosenLetters.split(",");
					for (int a = 0; a < chosen.length; a++) {
						if (chosen[a].equals(optionLetters[i])) {
							button.setBackgroundResource(R.drawable.cousetest_morebox_select);
						}
					}
				}

				linerlauout.addView(liner_itemview);
			}

		} else if (type.equals("6")) {
			/****************************** 简答题 ***************************/
			view = LayoutInflater.from(this).inflate(R.layout.cousetest_questionlayout, null);
			title_imglayout = (LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			TextView title_text = (TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			edit = (EditText) view.findViewById(R.id.test_editeid);
			edit.setVisibility(View.GONE);

			title_text.setText(String.valueOf(number) + "." + title);

			if (!CollectionUtils.isEmpty(arr_titleimg)) {
				for (String title_img : arr_titleimg) {
					View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(title_img);
					title_imglayout.addView(img_layout);
				}
			}

			// The field was set to GONE above, so this text is held in the view but takes no space
			// on screen unless that visibility changes.
			if (useranser.equals("noanswer")) {
				edit.setText("您没有回答该问题...");
			} else {
				edit.setText(useranser);
			}

		} else {
			// Unknown types still get a page, which keeps the flipper's child count equal to the
			// number of questions.
			view = getView();
		}
		return view;
	}

	/**
	 * Builds a page from flat strings instead of a ResearchQuestion. Splitting title on the first
	 * delimiter gives the question part at index 0 and one part per option after it. Splitting a
	 * part on the second delimiter gives its text first and image URLs after. Option buttons are
	 * hidden, and a row from correctanser_layout is appended with its text invisible.
	 */
	@SuppressLint("NewApi")
	public View addReView(String optionPercent, String type, String title, String unmber, String questionid, String useranser) {// 添加题目
		LinearLayout linerlauout, position_imglinerlayout, title_imglayout;
		View view;
		TextView title_texts, textview, optionPercentTextView;

		Button button;

		if (type.equals("1")) {
			/****************************** 单选题 ***************************/
			view = LayoutInflater.from(this).inflate(R.layout.cousetest_newsingleselectlayout, null);
			title_imglayout = (LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			View relativi_view = LayoutInflater.from(this).inflate(R.layout.correctanser_layout, null);
			TextView correct_text = (TextView) relativi_view.findViewById(R.id.correct_textid);
			linerlauout = (LinearLayout) view.findViewById(R.id.testsingleselect_linerid);
			title_texts = (TextView) view.findViewById(R.id.couse_singlebox_titletextid);

			// For example, a title with two options splits into three parts: the question and
			// options A and B.
			String[] strs = title.split("\u7540");
			// The leading dummy field shifts the percents so that optionPercents[i] lines up with
			// option part strs[i], which starts at 1. For example, "40%,60%" becomes ["sd", "40%",
			// "60%"], so option A at i = 1 shows "40%".
			optionPercent = "sd," + optionPercent;
			String[] optionPercents = optionPercent.split(",");
			String[] str_1 = strs[0].split("\u60a5");
			if (str_1.length == 1) {
				title_texts.setText(String.valueOf(unmber) + "." + str_1[0]);
			} else {
				title_texts.setText(String.valueOf(unmber) + "." + str_1[0]);
				for (int i = 1; i < str_1.length; i++) {
					View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(str_1[i]);
					title_imglayout.addView(img_layout);
				}
			}

			// INVISIBLE, unlike GONE, keeps the row's space in the layout.
			correct_text.setVisibility(View.INVISIBLE);

			for (int i = 1; i < strs.length; i++) {
				View liner_itemview = LayoutInflater.from(this).inflate(R.layout.test_sigleselectitemlayout, null);
				position_imglinerlayout = (LinearLayout) liner_itemview.findViewById(R.id.test_position_linerlayoutid);
				button = (Button) liner_itemview.findViewById(R.id.couse_singlebox1id);
				button.setVisibility(View.GONE);
				optionPercentTextView = (TextView) liner_itemview.findViewById(R.id.optionPercent);
				optionPercentTextView.setVisibility(View.VISIBLE);
				textview = (TextView) liner_itemview.findViewById(R.id.couse_singletext1id);

				String[] position_img = strs[i].split("\u60a5");
				String[] optionPer = optionPercents[i].split(",");

				if (position_img.length == 1) {
					// The option part at index i takes letter i - 1, because index 0 is the
					// question.
					textview.setText(optionLetters[i - 1] + "." + position_img[0]);
					optionPercentTextView.setText(optionPer[0]);
				} else {
					textview.setText(optionLetters[i - 1] + "." + position_img[0]);
					optionPercentTextView.setText(optionPer[0]);
					for (int a = 1; a < position_img.length; a++) {

						View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
						ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
						new AsycTaskImg(img).execute(position_img[a]);
						position_imglinerlayout.addView(img_layout);
					}
				}
				// A single-choice answer is one letter that matches optionLetters[i - 1] exactly.
				if (useranser.equals(optionLetters[i - 1])) {
					button.setBackgroundResource(R.drawable.cousetest_singlebox_select);
				} else {

				}

				linerlauout.addView(liner_itemview);
			}

			// Added after the loop, so the row always sits below the last option.
			linerlauout.addView(relativi_view);
		} else if (type.equals("0")) {
			// Drops the trailing character of the stored answer, for example "A,C," to "A,C". An
			// empty answer throws here for this type.
			String chosenLetters = useranser.subSequence(0, useranser.length() - 1).toString();
			/****************************** 多选题 ***************************/
			view = LayoutInflater.from(this).inflate(R.layout.cousetest_newmoreselectlayout, null);
			title_imglayout = (LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			View relativi_view = LayoutInflater.from(this).inflate(R.layout.correctanser_layout, null);
			TextView correct_text = (TextView) relativi_view.findViewById(R.id.correct_textid);
			linerlauout = (LinearLayout) view.findViewById(R.id.testmoreselect_linerid);
			title_texts = (TextView) view.findViewById(R.id.couse_singlebox_titletextid);

			String[] strs = title.split("\u7540");
			optionPercent = "sd," + optionPercent;
			String[] optionPercents = optionPercent.split(",");
			String[] str_1 = strs[0].split("\u60a5");
			if (str_1.length == 1) {
				title_texts.setText(String.valueOf(unmber) + "." + str_1[0]);
			} else {
				title_texts.setText(String.valueOf(unmber) + "." + str_1[0]);
				for (int i = 1; i < str_1.length; i++) {
					View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(str_1[i]);
					title_imglayout.addView(img_layout);
				}
			}
			correct_text.setVisibility(View.INVISIBLE);

			for (int i = 1; i < strs.length; i++) {
				View liner_itemview = LayoutInflater.from(this).inflate(R.layout.test_moreselectitemlayout, null);
				position_imglinerlayout = (LinearLayout) liner_itemview.findViewById(R.id.test_position_linerlayoutid);
				button = (Button) liner_itemview.findViewById(R.id.couse_singlebox1id);
				button.setVisibility(View.GONE);

				optionPercentTextView = (TextView) liner_itemview.findViewById(R.id.optionPercent);
				optionPercentTextView.setVisibility(View.VISIBLE);
				optionPercentTextView.setText(optionPercent);

				textview = (TextView) liner_itemview.findViewById(R.id.couse_singletext1id);

				String[] position_img = strs[i].split("\u60a5");
				String[] optionPer = optionPercents[i].split(",");

				if (position_img.length == 1) {
					textview.setText(optionLetters[i - 1] + "." + position_img[0]);
					optionPercentTextView.setText(optionPer[0]);
				} else {
					textview.setText(optionLetters[i - 1] + "." + position_img[0]);
					optionPercentTextView.setText(optionPer[0]);
					for (int a = 1; a < position_img.length; a++) {

						View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
						ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
						new AsycTaskImg(img).execute(position_img[a]);
						position_imglinerlayout.addView(img_layout);
					}
				}

				// A one-letter answer such as "B," trimmed to "B" is compared whole, without
				// splitting.
				if (chosenLetters.length() == 1) {
					if (chosenLetters.equals(optionLetters[i - 1])) {
						button.setBackgroundResource(R.drawable.cousetest_morebox_select);
					}
				} else {
					// A trimmed "noanswer" is "noanswe", which does not equal this string. It then
					// splits into the single piece "noanswe", which matches no letter, so no
					// option is marked either way.
					if (chosenLetters.equals("noanse")) {
					} else {
						String[] chosen = chosenLetters.split(",");
						for (int a = 0; a < chosen.length; a++) {
							if (chosen[a].equals(optionLetters[i - 1])) {
								button.setBackgroundResource(R.drawable.cousetest_morebox_select);
							}
						}
					}
				}
				linerlauout.addView(liner_itemview);
			}
			// Same trailing row as the single-choice branch.
			linerlauout.addView(relativi_view);

		} else if (type.equals("6")) {
			/****************************** 简答题 ***************************/
			view = LayoutInflater.from(this).inflate(R.layout.cousetest_questionlayout, null);
			title_imglayout = (LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			TextView title_text = (TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			EditText edit = (EditText) view.findViewById(R.id.test_editeid);
			edit.setVisibility(View.GONE);

			// Only the question part at index 0 is used here. Any option parts are ignored for a
			// short answer.
			String[] str = title.split("\u7540");
			String[] str_1 = str[0].split("\u60a5");
			if (str_1.length == 1) {
				title_text.setText(String.valueOf(unmber) + "." + str_1[0]);
			} else {
				title_text.setText(String.valueOf(unmber) + "." + str_1[0]);
				for (int i = 1; i < str_1.length; i++) {
					View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(str_1[i]);
					title_imglayout.addView(img_layout);
				}
			}

			// This branch's sentinel is "noanser", and a match leaves the hidden field empty.
			if (useranser.equals("noanser")) {

				edit.setText("");
			} else {
				edit.setText(useranser);
			}
		} else {

			view = getView();
		}
		return view;
	}

	/**
	 * Builds a local-path page, like addView but without percent text, and marks the stored answer
	 * by changing the option button's background. A single-choice answer is a bare letter compared
	 * with optionLetters[i]. A multi-choice answer has its last character dropped first. The
	 * short-answer field stays visible.
	 */
	public View addinvestigateView(ResearchQuestion cq, String number, String useranser) {// 添加题目
		List<String> option_img;
		LinearLayout linerlauout;
		LinearLayout position_imglinerlayout;
		LinearLayout title_imglayout;
		String type = cq.getType();
		String title = cq.getTitle();
		List<String> arr_titleimg = cq.getTitleImgList();
		View view;
		TextView title_texts, textview;
		Button button;
		EditText edit;
		if (type.equals("1")) {
			/****************************** 单选题 ***************************/

			view = LayoutInflater.from(this).inflate(R.layout.cousetest_newsingleselectlayout, null);
			title_imglayout = (LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			linerlauout = (LinearLayout) view.findViewById(R.id.testsingleselect_linerid);
			title_texts = (TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			title_texts.setText(String.valueOf(number) + "." + title);

			if (!CollectionUtils.isEmpty(arr_titleimg)) {
				for (String title_img : arr_titleimg) {
					View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(title_img);
					title_imglayout.addView(img_layout);
				}
			}

			for (int i = 0; i < cq.getOptions().size(); i++) {

				View liner_itemview = LayoutInflater.from(this).inflate(R.layout.test_sigleselectitemlayout, null);
				position_imglinerlayout = (LinearLayout) liner_itemview.findViewById(R.id.test_position_linerlayoutid);
				button = (Button) liner_itemview.findViewById(R.id.couse_singlebox1id);
				textview = (TextView) liner_itemview.findViewById(R.id.couse_singletext1id);
				textview.setText(optionLetters[i] + "." + cq.getOptions().get(i));
				option_img = cq.getOptionsImgMap().get(i);
				if (!CollectionUtils.isEmpty(option_img)) {
					for (String positionimg_url : option_img) {
						View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
						ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
						new AsycTaskImg(img).execute(positionimg_url);
						position_imglinerlayout.addView(img_layout);
					}

				}

				// "noanswer" equals no letter, so an unanswered question shows nothing selected.
				if (useranser.equals(optionLetters[i])) {

					button.setBackgroundResource(R.drawable.cousetest_singlebox_select);

				} else {

				}

				linerlauout.addView(liner_itemview);
			}

		} else if (type.equals("0")) {
			// Drops the trailing character, for example "A,C," to "A,C" or "noanswer" to
			// "noanswe". An empty stored answer throws StringIndexOutOfBoundsException here.
			String chosenLetters = useranser.subSequence(0, useranser.length() - 1).toString();
			/****************************** 多选题 ***************************/
			view = LayoutInflater.from(this).inflate(R.layout.cousetest_newmoreselectlayout, null);
			title_imglayout = (LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			linerlauout = (LinearLayout) view.findViewById(R.id.testmoreselect_linerid);
			title_texts = (TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			title_texts.setText(String.valueOf(number) + "." + title);

			if (!CollectionUtils.isEmpty(arr_titleimg)) {
				for (String title_img : arr_titleimg) {
					View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(title_img);
					title_imglayout.addView(img_layout);
				}
			}

			for (int i = 0; i < cq.getOptions().size(); i++) {

				View liner_itemview = LayoutInflater.from(this).inflate(R.layout.test_moreselectitemlayout, null);
				position_imglinerlayout = (LinearLayout) liner_itemview.findViewById(R.id.test_position_linerlayoutid);
				button = (Button) liner_itemview.findViewById(R.id.couse_singlebox1id);

				textview = (TextView) liner_itemview.findViewById(R.id.couse_singletext1id);
				textview.setText(optionLetters[i] + "." + cq.getOptions().get(i));

				option_img = cq.getOptionsImgMap().get(i);

				if (!CollectionUtils.isEmpty(option_img)) {
					for (String positionimg_url : option_img) {
						View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
						ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
						new AsycTaskImg(img).execute(positionimg_url);
						position_imglinerlayout.addView(img_layout);
					}

				}

				// A single letter such as "A" is compared whole. Longer answers are split on
				// commas, so "A,C" marks options 0 and 2.
				if (chosenLetters.length() == 1) {
					if (chosenLetters.equals(optionLetters[i])) {
						button.setBackgroundResource(R.drawable.cousetest_morebox_select);
					}
				} else {
					// Skips the trimmed sentinel of an unanswered question.
					if (chosenLetters.equals("noanswe")) {
					} else {
						String[] chosen = chosenLetters.split(",");
						for (int a = 0; a < chosen.length; a++) {
							if (chosen[a].equals(optionLetters[i])) {
								button.setBackgroundResource(R.drawable.cousetest_morebox_select);
							}
						}
					}
				}

				linerlauout.addView(liner_itemview);
			}

		} else if (type.equals("6")) {
			/****************************** 简答题 ***************************/
			view = LayoutInflater.from(this).inflate(R.layout.cousetest_questionlayout, null);
			title_imglayout = (LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			TextView title_text = (TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			edit = (EditText) view.findViewById(R.id.test_editeid);
			// Unlike the other builders, this one leaves the text field visible, so the stored
			// answer or the no-answer message is shown.
			title_text.setText(String.valueOf(number) + "." + title);

			if (!CollectionUtils.isEmpty(arr_titleimg)) {
				for (String title_img : arr_titleimg) {
					View img_layout = LayoutInflater.from(this).inflate(R.layout.test_img_layout, null);
					ImageView img = (ImageView) img_layout.findViewById(R.id.test_position_imgid);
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
			
			view = getView();
		}
		return view;
	}

	/**
	 * Placeholder page for unknown question types. It is a bare TextView, so it has no title or
	 * options.
	 */
	public View getView() {

		TextView text = new TextView(this);
		text.setText("无该题目类型............");
		return text;

	}

	/**
	 * doInBackground only passes the URL through, so the task's effect is to defer the display
	 * call. onPostExecute runs on the main thread and passes the view and URL to fb.display. A
	 * null URL or null view is skipped.
	 */
	private final class AsycTaskImg extends AsyncTask<String, Integer, String> {
		private ImageView img;

		public AsycTaskImg(ImageView img) {
			this.img = img;
		}

		@Override
		protected String doInBackground(String... params) {

			// Only the first parameter is used. Passing no parameters would throw
			// ArrayIndexOutOfBoundsException.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if ((result != null) && (img != null)) {
				fb.display(img, result);
			}
		}
	}

	/**
	 * Fetches the statistics for researchId off the main thread and stores the question list and
	 * attend count in fields. It then sends message 1 so the handler builds the pages on the view
	 * thread.
	 */
	private void getResearch() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Any exception, including a NullPointerException from a null result, is caught
				// and dropped. No message is then sent, so no pages are built and the preview
				// button stays as the layout left it.
				try {
					ResearchService searchservice = ServiceFactory.getService(ResearchService.class);
					Research search = searchservice.loadResearchStatistics(researchId);
					questionList = search.getQuestionList();
					attendCount = String.valueOf(search.getAttendCount());
					// Sent after both fields are assigned, so the handler reads complete values.
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
				}
			}
		}).start();

	}

	/**
	 * Opens InviestagitePreviewActivity with the survey id, the title that init read, and one
	 * yes/no flag per stored answer.
	 */
	private View.OnClickListener previewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("serachid", researchId);
			intent.putExtra("title", title);
			// Built on each click, so the flags reflect the DAO at that moment.
			intent.putStringArrayListExtra("isreply", getIsreplyList());
			intent.setClass(InvestigateLookanserActivity.this, InviestagitePreviewActivity.class);
			startActivity(intent);
		}

	};// 监听代码

	/**
	 * Reloads the answer statistics for researchId and maps each row to "yes" when an answer is
	 * stored and "no" when it is null, in the DAO's order. It uses reserachdao, so init must have
	 * run first.
	 */
	public ArrayList<String> getIsreplyList() {
		// This local list shadows the field of the same name, so the field's "noanswer" entries
		// are left untouched.
		ArrayList<String> arr_str = new ArrayList<String>();
		List<ExamStatistics> arr_serachanserstatics = reserachdao.loadAnswerStatistics(researchId);
		for (ExamStatistics anser_static : arr_serachanserstatics) {

			String useranser = anser_static.getUserAnswer();

			if (useranser == null) {
				arr_str.add("no");
			} else {
				arr_str.add("yes");
			}

		}

		return arr_str;

	}

}
