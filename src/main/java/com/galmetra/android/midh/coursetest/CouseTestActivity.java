/*
 * Runs one answering session with one ViewFlipper page per question: a research survey, a course
 * exam, a course test fetched again from the service, or a plain exam, chosen by the tag extra.
 * inite and initViewFlipper load questions and saved answers from ExamDAOImpl or ResearchDAOImpl
 * and build each page with addcouseView or addinvestigateView. For course modes this can instead
 * happen in handler message 3, after a background fetch. Every page writes into the shared answers
 * map keyed by question id, while pro and sum track the page on screen. onStop and the submit
 * dialog copy answers into the DAO, submit then uploads on a worker thread that reports back
 * through han, and a broadcast receiver shows timer text and closes the screen on a matching stop
 * broadcast.
 */
package com.galmetra.android.midh.coursetest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.ExamService;
import com.galmetra.android.midh.api.ResearchService;
import com.galmetra.android.midh.dao.ExamStatistics;
import com.galmetra.android.midh.dao.impl.ExamDAOImpl;
import com.galmetra.android.midh.dao.impl.ResearchDAOImpl;
import com.galmetra.android.midh.model.ExamQuestion;
import com.galmetra.android.midh.model.ResearchQuestion;
import com.galmetra.android.midh.testcentrum.PreviewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.commons.collections.CollectionUtils;

/**
 * Callers choose the mode with the int extra "tag" and pass "title" in every mode. Mode 1 also
 * needs "seracgid" and "sum", modes 2 and 3 need "coursesid", and any other tag needs "examid",
 * "timelength" and "sum".
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CouseTestActivity extends Activity{
	private TextView time_text,title_text,pro_text;
	private Button last_button,next_button,back_button,preview_button;
	private ViewFlipper viewFlipper;
	/**
	 * Questions of a plain exam (the default mode), loaded in initViewFlipper from examid; onStop,
	 * submit and getIsReplyList walk this list in that mode.
	 */
	private List<ExamQuestion> arr_question;
	/**
	 * Ids read from the launching intent by inite. Only the ones for the current mode are set and
	 * the rest stay null. title is also compared with the timer broadcasts.
	 */
	private String title,timelength,examid,serachid,coursesid;
	/**
	 * Saved answer rows for the default mode; each row's user answer becomes one entry of arr_str.
	 */
	private List<ExamStatistics> arr_resoult;
	/**
	 * Option labels by position: option i is shown as optionLetters[i] followed by ".", so the
	 * first character of its text is its letter. With 23 letters, a question can carry at most 23
	 * options before indexing runs past the array.
	 */
	private String[] optionLetters={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W"};
	private List<ExamQuestion> course_questions;
	/**
	 * pro is the 1-based number of the page on screen and is kept between 1 and sum by the
	 * navigation buttons. sum is the page count, taken from the intent, from the course question
	 * list or from handler message 1.
	 */
	private int pro=1,sum=0;
	private ExamDAOImpl exam=new ExamDAOImpl(this);
	/**
	 * Mode from the "tag" extra, default 0: 1 research, 2 course exam, 3 course test fetched again
	 * from the service, anything else a plain exam. Every method that branches on mode switches on
	 * this value.
	 */
	private int tag;
	/**
	 * The answers being edited, keyed by question id. Single choice and the two-way choice store
	 * one letter, multiple choice stores sorted letters joined by commas such as "A,C", and text
	 * questions store the typed text. A missing key means unanswered: getIsReplyList reports it as
	 * "no", and onStop and submit skip it.
	 */
	HashMap<String, String> answers=new HashMap<String, String>();
	/**
	 * Saved answers of the default mode in statistics order, with "noanswer" standing in for a
	 * null answer; initViewFlipper pairs entry n-1 with question n.
	 */
	private ArrayList<String> arr_str=new ArrayList<String>();
	/**
	 * Same role as arr_str for research mode, filled by inite and read by initViewFlipper.
	 */
	private ArrayList<String> arr_investigateanser=new ArrayList<String>();
	private ResearchDAOImpl researchdao=new ResearchDAOImpl(this);
	/**
	 * Research questions, loaded in initViewFlipper; every mode 1 path iterates them, so they must
	 * be loaded before any stop, submit or preview in that mode.
	 */
	private List<ResearchQuestion> arr_serachqustion;
	/**
	 * Course statistics rows; their question ids and order drive saving, submit and preview in
	 * modes 2 and 3. It stays an empty list until course questions exist.
	 */
	List<ExamStatistics> arr_corseresoult=new ArrayList<ExamStatistics>(); 
	/**
	 * Saved course answers, with "noanswer" for null, paired by index with course_questions when
	 * pages are built.
	 */
	private ArrayList<String> arr_courseanser=new ArrayList<String>();
	AlertDialog.Builder builder;
	private ProgressBar progressBar;
	/**
	 * Image loader created in onCreate; AsycTaskImg uses it in onPostExecute to put each URL into
	 * its ImageView.
	 */
	private FinalBitmap fb;
	private View loadingView;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle arg0) {
		// Order matters here. Views are found only after the layout is set, because inite and the
		// listeners use them. inite runs before initViewFlipper because it fills the ids and
		// saved-answer lists that page building reads. The receiver is registered before inite can
		// start TimeService.
		super.onCreate(arg0);
		this.setContentView(R.layout.cousetestactivitylayout);
		findviewbyid();
		IntentFilter filter = new IntentFilter();   
        filter.addAction("time_start_brodcast");
        filter.addAction("time_stop_brodcast");
        registerReceiver(mReceiver, filter);
        // fb must exist before inite, since course mode can build pages, and with them image
        // tasks, inside inite.
        fb = FinalBitmap.create(this);
        inite();
		setlistner();
		initViewFlipper();
	}
	
	@Override
	protected void onStop() {
		// Each time the screen stops, the answers are written to the local DAO for every question
		// the mode tracks, so leaving by back, preview or home keeps the progress. Only ids
		// present in answers are written, and an unanswered question is left as stored.
		super.onStop();
		if(tag==1){
			for(ResearchQuestion serachqustion:arr_serachqustion){
				String qid=serachqustion.getQuestionId();
				if(answers.containsKey(qid)){
					researchdao.answer(serachqustion.getResearchId(), qid, answers.get(qid));
				}
			}
		}else if(tag==2||tag==3){
			// In course modes arr_corseresoult is filled only once questions exist, so with no
			// questions there is nothing to save.
			if(!CollectionUtils.isEmpty(course_questions)){
				for(ExamStatistics coursequstion:arr_corseresoult){
					String qid=coursequstion.getQuestionId();
					if(answers.containsKey(qid)){
						exam.answerQuestion(coursesid, qid, answers.get(qid));
					}
				}
			}
		}else{
			
			// The default mode saves each answer against that question's own exam id.
			for(ExamQuestion question:arr_question){
				String qid=question.getQuestionId();
				if(answers.containsKey(qid)){
					exam.answerQuestion(question.getExamId(), qid, answers.get(qid));
				}
			}
			
		} 
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Must run after setContentView. Every view field it sets is used elsewhere without a null
	 * check.
	 */
	public void findviewbyid(){
		time_text=(TextView) findViewById(R.id.cousetest_time_textid);
		title_text=(TextView) findViewById(R.id.cousetest_title_textid);
		pro_text=(TextView) findViewById(R.id.cousetest_prograss_textid);
		last_button=(Button) findViewById(R.id.cousetest_up_buttonid);
		next_button=(Button) findViewById(R.id.cousetest_down_buttonid);
		back_button=(Button) findViewById(R.id.learningdata_downloadmanage_buttonbackid);
		preview_button=(Button) findViewById(R.id.test_preview_buttonid);
		viewFlipper=(ViewFlipper) findViewById(R.id.couse_flipper);
	}
	
	/**
	 * Reads the extras for the current mode and prepares the saved answers and the progress text.
	 * Course exams build their pages here or in the handler, while research and plain exams leave
	 * page building to initViewFlipper.
	 */
	public void inite(){
		Intent intent=this.getIntent();
		tag=intent.getIntExtra("tag", 0);//tag:0-为测试，1-为投票；
		title=intent.getStringExtra("title");
		if(tag==1){
			time_text.setVisibility(View.INVISIBLE);
			// The research id comes from the extra key "seracgid", spelled as the caller writes
			// it.
			serachid=intent.getStringExtra("seracgid");
			title_text.setText(title);
			// With sum 1 the only page is also the last, so the next button starts out with the
			// submit label.
			sum=intent.getIntExtra("sum", 0);
			pro_text.setText("进度: "+pro+"/"+sum);
			if(sum==1){
				next_button.setText("提交");
			}
			// Saved answers are kept in list order. initViewFlipper later matches entry n-1 with
			// question n, so this list needs at least as many rows as there are questions. Null
			// answers become "noanswer", the value every page builder treats as unanswered.
			List<ExamStatistics> reseracn_list=researchdao.loadAnswerStatistics(serachid);
			for(ExamStatistics anser:reseracn_list){
				String useranser=anser.getUserAnswer();
				if(useranser==null){
					arr_investigateanser.add("noanswer");
				}else{
					arr_investigateanser.add(useranser);
				}
			}
		}else if(tag==2){//课程考试
			coursesid=intent.getStringExtra("coursesid");
			title_text.setText(title);
			time_text.setVisibility(View.INVISIBLE); 
			// Locally stored questions are used when present, and otherwise they are fetched on a
			// worker thread. The worker stores them, then sends message 3 with the list so han
			// builds the pages on the main thread. On failure, message 2 carries the exception
			// text.
			course_questions=exam.loadExamQuestion(coursesid);
			if(CollectionUtils.isEmpty(course_questions)){
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							ExamService examService=ServiceFactory.getService(ExamService.class);
							List<ExamQuestion> questions=examService.loadCourseExamQuestion(coursesid);
							exam.saveExamQuestion(questions);
							han.sendMessage(han.obtainMessage(3,
									questions));
						} catch (Exception e) {
							han.sendMessage(han.obtainMessage(2,
									e.getMessage()));
						}
					}
					
				}).start();
				
			}else{
				if(!CollectionUtils.isEmpty(course_questions)){
					// Saved answers are read only after questions exist, and entry n-1 of
					// arr_courseanser is given to page n.
					arr_corseresoult=exam.loadExamStatistics(coursesid);
					for(ExamStatistics anser:arr_corseresoult){
						String useranser=anser.getUserAnswer();
						if(useranser==null){
							arr_courseanser.add("noanswer");
						}else{
							arr_courseanser.add(useranser);
						}
					}
					
					// sum becomes the number of cached questions; with three of them the progress
					// reads "进度: 1/3".
					sum=course_questions.size();
					pro_text.setText("进度: "+pro+"/"+sum);
					if(sum==1){
						next_button.setText("提交");
					}
					int number=0 ;
					for(ExamQuestion cq:course_questions){
						number++;
						viewFlipper.addView(addcouseView(cq, String.valueOf(number),arr_courseanser.get(number-1)));
					}
				}else{
					TextView text=(TextView) findViewById(R.id.test_nosubjecttextid);
					text.setVisibility(View.VISIBLE);
					pro_text.setVisibility(View.INVISIBLE);
					preview_button.setVisibility(View.INVISIBLE);
					RelativeLayout bottom_view=(RelativeLayout) findViewById(R.id.test_bottomlayout);
					bottom_view.setVisibility(View.INVISIBLE);
				}
			}
		}else if(tag==3){//课程真实测试
			coursesid=intent.getStringExtra("coursesid");
			title_text.setText(title);
			time_text.setVisibility(View.INVISIBLE);
			
			// Mode 3 resets the course exam locally and always fetches a fresh question set from
			// the service. Its pages appear only once message 3 arrives.
			exam.resetExam(coursesid);
			course_questions=exam.loadExamQuestion(coursesid);
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						
						ExamService examService=ServiceFactory.getService(ExamService.class);
						List<ExamQuestion> questions=examService.loadCourseExamQuestion(coursesid);
						exam.saveExamQuestion(questions);
						han.sendMessage(han.obtainMessage(3,
								questions));
					} catch (Exception e) {
						System.out.println("e.getMessage() "+e.getMessage());
						han.sendMessage(han.obtainMessage(2,
								e.getMessage()));
					}
				}
				
			}).start();
			
		}else{//其他考试
			timelength=intent.getStringExtra("timelength");
			examid=intent.getStringExtra("examid");
			// Navigation is bounded by this sum from the intent, not by the number of pages
			// initViewFlipper actually builds.
			sum=intent.getIntExtra("sum", 0);
			
			title_text.setText(title);
			time_text.setVisibility(View.INVISIBLE);
			pro_text.setText("进度: "+pro+"/"+sum);
			if(sum==1){
				next_button.setText("提交");
			}
			// Saved answers of the plain exam, one entry per statistics row, paired by index with
			// the questions in initViewFlipper.
			arr_resoult=exam.loadExamStatistics(examid);
			for(ExamStatistics anser:arr_resoult){
				String useranser=anser.getUserAnswer();
				if(useranser==null){
					arr_str.add("noanswer");
				}else{
					arr_str.add(useranser);
				}
			}
			
			// A timelength of "0" means untimed: no service is started and the label says so. Any
			// other value must parse as an int, and the service gets one less, so "30" is sent as
			// "29". The timelength extra must be present, since equals is called on it.
			if(timelength.equals("0")){
				time_text.setVisibility(View.VISIBLE);
				time_text.setText("无计时");
			}else{
				time_text.setVisibility(View.VISIBLE);
				Intent intent_service=new Intent();
				intent_service.setAction("test_starttimeservice");
				intent_service.setClass(this, TimeService.class);
				intent_service.putExtra("title", title);
				intent_service.putExtra("time", String.valueOf(Integer.parseInt(timelength)-1));
				startService(intent_service);
			}
			
		}
	
		
	}
	
	public void setlistner(){
		// Going back always restores the next label, because the page left behind means the
		// current page is no longer the last. At page 1 nothing moves, and stepping from page 2 to
		// page 1 also greys the back button. Backward moves slide pages in from the right.
		last_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next_button.setText("下一题"); 
				if(pro==1){
					
				}else if(pro==2){
					last_button.setBackgroundResource(R.drawable.cousetest_buttonbg_disable);
					pro--;
					pro_text.setText("进度: "+pro+"/"+sum);
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							CouseTestActivity.this, R.anim.rightin));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							CouseTestActivity.this, R.anim.rightout));
					viewFlipper.showPrevious();
				}else{
					pro--;
					pro_text.setText("进度: "+pro+"/"+sum);
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							CouseTestActivity.this, R.anim.rightin));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							CouseTestActivity.this, R.anim.rightout));
					viewFlipper.showPrevious();
				}
			}
		});
		
		
		
		// The button's label decides what it does. When it reads "提交" the button asks for
		// confirmation and submits; otherwise it moves one page forward.
		next_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(next_button.getText().toString().equals("提交")){
					System.out.println("提交，，，，，，，，，，，，");
					// Research submit: answers are written to the local DAO on the main thread
					// first, then uploaded on a worker. On success the research is marked
					// submitted. On failure it is marked "CLIENT_SUBMIT", and han gets message 2
					// (error toast) when a network is up or message 0 (offline dialog) when not.
					if(tag==1){
						builder=new AlertDialog.Builder(CouseTestActivity.this);
						builder.setTitle("是否确认提交！");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								for(ResearchQuestion serachqustion:arr_serachqustion){
									String qid=serachqustion.getQuestionId();
									if(answers.containsKey(qid)){
										researchdao.answer(serachqustion.getResearchId(), qid, answers.get(qid));
									}
								}
								new Thread(new Runnable() {
									@Override
									public void run() { 
										try {
											ResearchService searchservice=ServiceFactory.getService(ResearchService.class);
											searchservice.submitResearch(researchdao.loadResearchDetail(serachid));
											researchdao.submit(serachid);
										} catch (Exception e) {
											researchdao.submitResearch(serachid, "CLIENT_SUBMIT");
											if(checkNetworkInfo()){
												han.sendMessage(han.obtainMessage(2,
														e.getMessage()));
											}else{
												han.sendEmptyMessage(0);
											}
										}
									}
								}).start();
								// With a network the screen closes right after the worker starts.
								// Offline it stays open, so the dialog from message 0 can appear,
								// and that dialog's button closes the screen.
								if(checkNetworkInfo()){
									CouseTestActivity.this.finish();
								}
							}
						});
						
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							  
						    }
						});
						
						builder.create().show();
						
					}else if(tag==2 || tag==3){
						builder=new AlertDialog.Builder(CouseTestActivity.this);
						builder.setTitle("是否确认提交！");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								for(ExamStatistics coursequstion:arr_corseresoult){
									String qid=coursequstion.getQuestionId();
									if(answers.containsKey(qid)){
										exam.answerQuestion(coursesid, qid, answers.get(qid));
									}
								}
								// The local write loop finishes before the worker starts, so the
								// detail loaded for upload is read after the latest answers were
								// stored.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											ExamService examService=ServiceFactory.getService(ExamService.class);
											examService.submitCourseExam(exam.loadExamDetail(coursesid));
											exam.submitCourseExam(coursesid);
										} catch (Exception e) {
											if(checkNetworkInfo()){
												han.sendMessage(han.obtainMessage(2,e.getMessage()));
											}else{
												han.sendEmptyMessage(4);
											}
										}
									}
								}).start();
								if(checkNetworkInfo()){
									CouseTestActivity.this.finish();
								}
							}
						});
						
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
						    }
						});
						
						builder.create().show();
					}else{
						// Plain exams follow the research flow: answers are saved under each
						// question's exam id, a failed upload is marked "CLIENT_SUBMIT", and then
						// message 2 or 0 is sent.
						builder=new AlertDialog.Builder(CouseTestActivity.this);
						builder.setTitle("是否确认提交！");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								
								for(ExamQuestion question:arr_question){
									String qid=question.getQuestionId();
									if(answers.containsKey(qid)){
										exam.answerQuestion(question.getExamId(), qid, answers.get(qid));
									}
								}
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											ExamService examService=ServiceFactory.getService(ExamService.class);
											examService.submitExam(exam.loadExamDetail(examid));
											exam.submit(examid);
										} catch (Exception e) {
											e.printStackTrace();
											exam.submitExam(examid, "CLIENT_SUBMIT");
											if(checkNetworkInfo()){
												han.sendMessage(han.obtainMessage(2,
														e.getMessage()));
											}else{
												han.sendEmptyMessage(0);
											}
										}
									}
								}).start();
								if(checkNetworkInfo()){
									CouseTestActivity.this.finish();
								}
							}
						});
						
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
							
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
						    }
						});
						
						builder.create().show();
						
					}
					
				}else{
					// Forward moves stop at sum. For example, with sum 3, a press on page 2 moves
					// to page 3 and relabels the button "提交", so the next press submits. Any
					// forward move re-enables the back button.
					if(pro<sum){
						last_button.setBackgroundResource(R.drawable.cousetest_buttonbg_select);
						pro++;
						if(pro ==sum){
							next_button.setText("提交");
						}else{
							next_button.setText("下一题");
						}
						pro_text.setText("进度: "+pro+"/"+sum);
						viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
								CouseTestActivity.this, R.anim.leftin));
						viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
								CouseTestActivity.this, R.anim.leftout));
						viewFlipper.showNext();
					}
				}
			}
		});
		
		// Back closes without submitting; onStop still writes the answers locally.
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CouseTestActivity.this.finish();
			}
		}); 
		
		// The preview gets the current timer text, the title and one "yes"/"no" flag per question
		// from getIsReplyList.
		preview_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent in=new Intent();
				in.putExtra("surplstime", time_text.getText().toString());
				in.putExtra("title", title);
				in.putStringArrayListExtra("isreply", getIsReplyList());
				in.setClass(CouseTestActivity.this, PreviewActivity.class);
				startActivity(in);
			}
		});
	}
	/**
	 * Returns one "yes" or "no" per question in page order, telling the preview screen which
	 * questions have an entry in answers.
	 */
	public ArrayList<String> getIsReplyList(){
		ArrayList<String> arr=new ArrayList<String>();
		if(tag==1){
			for(ResearchQuestion serachqustion:arr_serachqustion){
				if(answers.containsKey(serachqustion.getQuestionId())){
					arr.add("yes"); 
				}else{
					arr.add("no");
				}
			}
		}else if(tag==2 || tag==3){
			// In course modes the ids and their order come from the statistics rows, not from
			// course_questions.
			for(ExamStatistics coursequstion:arr_corseresoult){
				String qid=coursequstion.getQuestionId();
				
				if(answers.containsKey(qid)){
					arr.add("yes");
				}else{
					arr.add("no");
				}
			
			}
		}else{
			for(ExamQuestion question:arr_question){
					if(answers.containsKey(question.getQuestionId())){
						arr.add("yes");
					}else{
						arr.add("no");
					}
			}
		}
		return arr;
	}
	
	/**
	 * Shows a message with a single button that closes this screen. han uses it for the offline
	 * submit notices, which is why the offline submit path leaves the screen open.
	 */
	public void dilog(String hint){
		AlertDialog.Builder builder = new AlertDialog.Builder(CouseTestActivity.this);
	    builder.setTitle("提示!");
	    builder.setMessage(hint);
	    builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) { 
				  CouseTestActivity.this.finish();
		   }
		});
		builder.create().show();
		
	}
	
	
	/**
	 * Page numbers start at 1 and are passed as text, so page n shows "n." before its title and
	 * gets saved answer n-1. Modes 2 and 3 add nothing here, because their pages come from inite
	 * or from han message 3.
	 */
	public void initViewFlipper(){
		
		if(tag==1){
			// Research questions are loaded only here, so any code that uses arr_serachqustion in
			// mode 1 depends on this having run.
			arr_serachqustion=researchdao.loadQuestions(serachid);
			int number=0 ;
			for(ResearchQuestion ser_been:arr_serachqustion){
				number++;
				viewFlipper.addView(addinvestigateView(ser_been, String.valueOf(number),arr_investigateanser.get(number-1)));
			}
		}else if(tag==2 || tag==3){
			
		}else{
			arr_question=exam.loadExamQuestion(examid);
			int number=0 ;
			for(ExamQuestion cq:arr_question){
				number++;
				viewFlipper.addView(addcouseView(cq, String.valueOf(number),arr_str.get(number-1)));
			}
		}
	}  
	
	
		
	/**
	 * Builds one page for a research question, choosing the layout by type: "1" single choice, "0"
	 * multiple choice, "6" free text, and anything else the getView placeholder. Each page
	 * restores the saved answer into both the view and answers, then keeps answers in step with
	 * clicks or typing.
	 */
	public View addinvestigateView(ResearchQuestion cq,String number,final String useranser){
		
		String type=cq.getType();
		String title=cq.getTitle();
		final String questionid=cq.getQuestionId();
		List<String> arr_titleimg=cq.getTitleImgList();
		if(type.equals("1")){
			LayoutInflater inflater=LayoutInflater.from(CouseTestActivity.this);
			View view=inflater.inflate(R.layout.cousetest_newsingleselectlayout, null);
			LinearLayout  title_imglayout=(LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			LinearLayout linerlauout=(LinearLayout) view.findViewById(R.id.testsingleselect_linerid);
			TextView title_texts=(TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			final
			ArrayList<View> button_view=new ArrayList<View>();
			title_texts.setText(number+"."+title);
			// Each title image goes into its own inflated holder, and AsycTaskImg hands the URL to
			// fb once it runs.
			if(!CollectionUtils.isEmpty(arr_titleimg)){
				for(String title_img:arr_titleimg){
					View img_layout=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_img_layout, null);
					ImageView img=(ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(new String[]{title_img});
					title_imglayout.addView(img_layout);
				}
			}
			
			// One inflated row per option, labelled from optionLetters by index, with that
			// option's images taken from getOptionsImgMap by the same index.
			for(int i=0;i<cq.getOptions().size();i++){
				View liner_itemview=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_sigleselectitemlayout, null);
				LinearLayout position_imglinerlayout=(LinearLayout) liner_itemview.findViewById(R.id.test_position_linerlayoutid);  
				final Button button=(Button) liner_itemview.findViewById(R.id.couse_singlebox1id);	
				final TextView textview=(TextView) liner_itemview.findViewById(R.id.couse_singletext1id);
				
				 
				textview.setText(optionLetters[i]+"."+cq.getOptions().get(i));
				List<String> option_img = cq.getOptionsImgMap().get(i);
				if(!CollectionUtils.isEmpty(option_img)){
					for(String positionimg_url:option_img){
						View img_layout=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_img_layout, null);
						ImageView img=(ImageView) img_layout.findViewById(R.id.test_position_imgid);
						new AsycTaskImg(img).execute(new String[]{positionimg_url});
						position_imglinerlayout.addView(img_layout);
					}
				}
				// A restored answer marks the item selected and seeds answers, so an untouched
				// question is still saved on stop or submit.
				if(useranser.equals(optionLetters[i])){
					button.setBackgroundResource(R.drawable.cousetest_singlebox_select);
					liner_itemview.setTag("1");
					answers.put(questionid, useranser);   
				}
				// button_view collects the marker button of every row of this question, so one
				// click can reset all of them.
				button_view.add(button);
				
				liner_itemview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A row tagged "0" is being selected: every marker is cleared and every
						// row retagged "0" before this row is marked, so only one row stays tagged
						// "1". A row already tagged "1" is being unselected, which removes the
						// answer.
						if(view.getTag().toString().equals("0")){
							for(View button:button_view){
								button.setBackgroundResource(R.drawable.cousetest_singlebox_nomal);
							}
							for(int k=0;k<linerlauout.getChildCount();k++){
								linerlauout.getChildAt(k).setTag("0");
							}
							button.setBackgroundResource(R.drawable.cousetest_singlebox_select);
							view.setTag("1");
							// The first character of the option text is its letter from optionLetters, for
							// example "C" from "C.…".
							answers.put(questionid, String.valueOf(textview.getText().toString().charAt(0)));
						}else{
							view.setTag("0");
							button.setBackgroundResource(R.drawable.cousetest_singlebox_nomal);
							answers.remove(questionid);   
						}
					}
				});
				
				
				linerlauout.addView(liner_itemview);
			}
			return view;
					
		}else if(type.equals("0")){
			// Research multiple choice is type "0". The saved value loses its last character
			// before matching, just as in addcouseView's type "2".
			String savedLetters=useranser.subSequence(0, useranser.length()-1).toString();
			final HashMap<String, String> checkedLetters=new HashMap<String, String>();
			LayoutInflater inflater=LayoutInflater.from(CouseTestActivity.this);
			View view=inflater.inflate(R.layout.cousetest_newmoreselectlayout, null);
			LinearLayout title_imglayout=(LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			LinearLayout linerlauout=(LinearLayout) view.findViewById(R.id.testmoreselect_linerid);
			TextView title_texts=(TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			title_texts.setText(number+"."+title);
			if(!CollectionUtils.isEmpty(arr_titleimg)){
				for(String title_img:arr_titleimg){
					View img_layout=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_img_layout, null);
					ImageView img=(ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(new String[]{title_img});
					title_imglayout.addView(img_layout);
				}
			}
			for(int i=0;i<cq.getOptions().size();i++){
				View liner_itemview=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_moreselectitemlayout, null);
				LinearLayout position_imglinerlayout=(LinearLayout) liner_itemview.findViewById(R.id.test_position_linerlayoutid);
				final Button button=(Button) liner_itemview.findViewById(R.id.couse_singlebox1id);	
				final TextView textview=(TextView) liner_itemview.findViewById(R.id.couse_singletext1id);	
				textview.setText(optionLetters[i]+"."+cq.getOptions().get(i));
				List<String> option_img = cq.getOptionsImgMap().get(i);
				if(!CollectionUtils.isEmpty(option_img)){
					for(String positionimg_url:option_img){
						View img_layout=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_img_layout, null);
						ImageView img=(ImageView) img_layout.findViewById(R.id.test_position_imgid);
						new AsycTaskImg(img).execute(new String[]{positionimg_url});
						position_imglinerlayout.addView(img_layout);
					}
				}
				// A single saved letter marks only its matching row. Longer values are split on
				// commas and every row whose letter appears is marked. The whole value is put
				// again for each option, which leaves the same entry in answers.
				if(savedLetters.length()==1){
					if(savedLetters.equals(optionLetters[i])){
						button.setBackgroundResource(R.drawable.cousetest_morebox_select);
						liner_itemview.setTag("1");
						answers.put(questionid, savedLetters);
						checkedLetters.put(savedLetters,savedLetters);
					}
				}else{
					// "noanswe" is the "noanswer" placeholder with its last character cut off
					if(!savedLetters.equals("noanswe")){
						answers.put(questionid,savedLetters);
						String[] parts=savedLetters.split(",");	
						for(int index=0;index<parts.length;index++){
							if(parts[index].equals(optionLetters[i])){
								checkedLetters.put(parts[index],parts[index]);
								button.setBackgroundResource(R.drawable.cousetest_morebox_select);
								liner_itemview.setTag("1");
							}
						}
						
					}
				}	
				liner_itemview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(view.getTag().toString().equals("0")){
							button.setBackgroundResource(R.drawable.cousetest_morebox_select);								 
							view.setTag("1");
							// checkedLetters is the set of ticked letters for this question. The
							// answer is rebuilt by scanning optionLetters in order, so ticking C
							// and then A stores "A,C". The trailing comma can be cut without a
							// check, because the set has just gained a letter.
							String anser_title=String.valueOf(textview.getText().toString().charAt(0));
							checkedLetters.put(anser_title,anser_title);
							StringBuilder sb=new StringBuilder();
							for(int i=0;i<optionLetters.length;i++){
								if(checkedLetters.containsKey(optionLetters[i])){
									sb.append(optionLetters[i]+",");
								}
							}
							sb.deleteCharAt(sb.length()-1);
							answers.put(questionid, sb.toString());
						}else{
							view.setTag("0");
							button.setBackgroundResource(R.drawable.cousetest_morebox_nomal);
							String anser_title=String.valueOf(textview.getText().toString().charAt(0));
							checkedLetters.remove(anser_title);
							StringBuilder sb=new StringBuilder();
							for(int i=0;i<optionLetters.length;i++){
								if(checkedLetters.containsKey(optionLetters[i])){
									sb.append(optionLetters[i]+",");
								}
							}
							// Unticking can empty the set, so the trailing comma is cut only when
							// something remains; an empty set removes the answer.
							if(sb.length()>0){
								sb.deleteCharAt(sb.length()-1);
								answers.put(questionid, sb.toString());
							}else{
								answers.remove(questionid);
							}
						}
					}
				});
				linerlauout.addView(liner_itemview);
			}
					
			return view;
		}else if(type.equals("6")){
			LayoutInflater inflater=LayoutInflater.from(CouseTestActivity.this);
			View view=inflater.inflate(R.layout.cousetest_questionlayout, null);
			LinearLayout title_imglayout=(LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			TextView title_text=(TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			EditText edit=(EditText) view.findViewById(R.id.test_editeid);
			title_text.setText(number+"."+title);
			if(!CollectionUtils.isEmpty(arr_titleimg)){
				for(String title_img:arr_titleimg){
					View img_layout=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_img_layout, null);
					ImageView img=(ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(new String[]{title_img});
					title_imglayout.addView(img_layout);
				}
			}
			
			// "noanswer" means nothing was saved; any other text is shown in the field and seeded
			// into answers.
			if(!useranser.equals("noanswer")){
				edit.setText(useranser);
				answers.put(questionid, useranser);  
			}
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					
				}
				@Override
				public void afterTextChanged(Editable arg0) {
					// Clearing the field removes the answer, so empty text counts as unanswered in
					// the preview and is not saved.
					if(arg0.toString()!=null && !arg0.toString().equals("")){
						answers.put(questionid, arg0.toString());
					}else{
						answers.remove(questionid);
					}
					
				}
			});
			return view;
		}else {
			// Unknown types get a placeholder text page, so the page still takes its slot in the
			// numbering.
			View view=getView();
			return view;
		}
	}
	 
	/**
	 * Builds one exam page by question type: "1" single choice, "2" multiple choice, "3" a two-way
	 * choice stored as "A" or "B", "4" a fill-in layout, "5" and "6" the free-text layout, and
	 * anything else the placeholder. Like addinvestigateView, it restores the saved answer into
	 * both the view and answers, then keeps answers in step with the user's input.
	 */
	public View addcouseView(ExamQuestion cq,String number,final String useranser){		
		String type=cq.getType();
		String title=cq.getTitle();
		final String questionid=cq.getQuestionId();
		List<String> arr_titleimg=cq.getTitleImgList();
		if(type.equals("1")){
			LayoutInflater inflater=LayoutInflater.from(CouseTestActivity.this);
			View view=inflater.inflate(R.layout.cousetest_newsingleselectlayout, null);
			LinearLayout title_imglayout=(LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			LinearLayout linerlauout=(LinearLayout) view.findViewById(R.id.testsingleselect_linerid);
			TextView title_texts=(TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			final
			ArrayList<View> button_view=new ArrayList<View>();
			title_texts.setText(number+"."+title);
			if(!CollectionUtils.isEmpty(arr_titleimg)){
				for(String title_img:arr_titleimg){
					View img_layout=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_img_layout, null);
					ImageView img=(ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(new String[]{title_img});
					title_imglayout.addView(img_layout);
				}
			}
			
			// Option rows: the label is optionLetters[i] plus the option text, and the images come
			// from getOptionsImgMap at index i.
			for(int i=0;i<cq.getOptions().size();i++){
				View liner_itemview=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_sigleselectitemlayout, null);
				LinearLayout position_imglinerlayout=(LinearLayout) liner_itemview.findViewById(R.id.test_position_linerlayoutid);  
				final Button button=(Button) liner_itemview.findViewById(R.id.couse_singlebox1id);	
				final TextView textview=(TextView) liner_itemview.findViewById(R.id.couse_singletext1id);	
				textview.setText(optionLetters[i]+"."+cq.getOptions().get(i));
				List<String> option_img = cq.getOptionsImgMap().get(i);
				if(!CollectionUtils.isEmpty(option_img)){
					for(String positionimg_url:option_img){
						View img_layout=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_img_layout, null);
						ImageView img=(ImageView) img_layout.findViewById(R.id.test_position_imgid);
						new AsycTaskImg(img).execute(new String[]{positionimg_url});
						position_imglinerlayout.addView(img_layout);
					}
				}
				// A restored answer seeds answers, so it survives even if the user never touches this
				// question.
				if(useranser.equals(optionLetters[i])){
					button.setBackgroundResource(R.drawable.cousetest_singlebox_select);
					liner_itemview.setTag("1");
					answers.put(questionid, useranser);  
				}
				button_view.add(button);
				
				liner_itemview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Selecting resets all buttons of the question, so only one option looks
						// selected and answers holds a single letter.
						if(view.getTag().toString().equals("0")){
							for(View button:button_view){
								button.setBackgroundResource(R.drawable.cousetest_singlebox_nomal);
							}
							// Row tags hold the selected state that the click handler reads, so
							// they are reset along with the markers.
							for(int k=0;k<linerlauout.getChildCount();k++){
								linerlauout.getChildAt(k).setTag("0");
							}
							button.setBackgroundResource(R.drawable.cousetest_singlebox_select);
							view.setTag("1");
							// The option text starts with optionLetters[i] followed by ".", so its first
							// character is the option's letter, and that letter is what gets
							// stored.
							answers.put(questionid, String.valueOf(textview.getText().toString().charAt(0)));
						}else{
						    view.setTag("0"); 
							button.setBackgroundResource(R.drawable.cousetest_singlebox_nomal);
							answers.remove(questionid);   
						}
					}
				});
				
				
				linerlauout.addView(liner_itemview);
			}
			return view;
					
		}else if(type.equals("2")){
			// The stored answer loses its last character before it is matched. A stored "A,C,"
			// gives savedLetters "A,C", which is split into A and C; a stored "B," gives "B", which takes
			// the single-letter branch. The value must be at least one character long.
			String savedLetters=useranser.subSequence(0, useranser.length()-1).toString();
			final HashMap<String, String> checkedLetters=new HashMap<String, String>();
			LayoutInflater inflater=LayoutInflater.from(CouseTestActivity.this);
			View view=inflater.inflate(R.layout.cousetest_newmoreselectlayout, null);
			LinearLayout title_imglayout=(LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			LinearLayout linerlauout=(LinearLayout) view.findViewById(R.id.testmoreselect_linerid);
			TextView title_texts=(TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			
			title_texts.setText(number+"."+title);
			if(!CollectionUtils.isEmpty(arr_titleimg)){
				for(String title_img:arr_titleimg){
					View img_layout=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_img_layout, null);
					ImageView img=(ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(new String[]{title_img});
					title_imglayout.addView(img_layout);
				}
			}
			for(int i=0;i<cq.getOptions().size();i++){
				View liner_itemview=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_moreselectitemlayout, null);
				LinearLayout position_imglinerlayout=(LinearLayout) liner_itemview.findViewById(R.id.test_position_linerlayoutid);
				final Button button=(Button) liner_itemview.findViewById(R.id.couse_singlebox1id);	
				final TextView textview=(TextView) liner_itemview.findViewById(R.id.couse_singletext1id);	
				textview.setText(optionLetters[i]+"."+cq.getOptions().get(i));
				List<String> option_img = cq.getOptionsImgMap().get(i);
				if(!CollectionUtils.isEmpty(option_img)){
					for(String positionimg_url:option_img){
						View img_layout=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_img_layout, null);
						ImageView img=(ImageView) img_layout.findViewById(R.id.test_position_imgid);
						new AsycTaskImg(img).execute(new String[]{positionimg_url});
						position_imglinerlayout.addView(img_layout);
					}
				}
				// Restored letters also go into checkedLetters, so a later click keeps them in the
				// rebuilt answer instead of starting from an empty set.
				if(savedLetters.length()==1){
					if(savedLetters.equals(optionLetters[i])){
						button.setBackgroundResource(R.drawable.cousetest_morebox_select);
						liner_itemview.setTag("1");
						answers.put(questionid, savedLetters);  
						checkedLetters.put(savedLetters,savedLetters);
					}
				}else{
					// "noanswe" is the "noanswer" placeholder with its last character cut off
					if(!savedLetters.equals("noanswe")){
						answers.put(questionid,savedLetters);
						String[] parts=savedLetters.split(",");	 
						for(int index=0;index<parts.length;index++){
							if(parts[index].equals(optionLetters[i])){
								checkedLetters.put(parts[index],parts[index]);
								button.setBackgroundResource(R.drawable.cousetest_morebox_select);
								liner_itemview.setTag("1");
							}
						}
					}   
				}
				 
				liner_itemview.setOnClickListener(new View.OnClickListener() {  
					@Override
					public void onClick(View view) {
						// Ticking a row adds its letter and rebuilds the answer in option order.
						// For example, with A already ticked, ticking D stores "A,D".
						if(view.getTag().toString().equals("0")){
							button.setBackgroundResource(R.drawable.cousetest_morebox_select);								 
							view.setTag("1");
							String anser_title=String.valueOf(textview.getText().toString().charAt(0));
							checkedLetters.put(anser_title,anser_title); 
							StringBuilder sb=new StringBuilder();
							for(int i=0;i<optionLetters.length;i++){
								if(checkedLetters.containsKey(optionLetters[i])){
									sb.append(optionLetters[i]+",");
								}
							}
							sb.deleteCharAt(sb.length()-1);
							answers.put(questionid, sb.toString());
						}else{
							view.setTag("0");
							button.setBackgroundResource(R.drawable.cousetest_morebox_nomal);
							String anser_title=String.valueOf(textview.getText().toString().charAt(0));
							checkedLetters.remove(anser_title);
							StringBuilder sb=new StringBuilder();
							// After an uncheck the set may be empty. In that case the question is
							// removed from answers instead of being stored as an empty string.
							for(int i=0;i<optionLetters.length;i++){
								if(checkedLetters.containsKey(optionLetters[i])){
									sb.append(optionLetters[i]+",");
								}
							}
							if(sb.length()>0){
								sb.deleteCharAt(sb.length()-1);
								answers.put(questionid, sb.toString());
							}else{
								answers.remove(questionid);
							}
						}
					}
				});
				linerlauout.addView(liner_itemview);
			}
			return view;
		}else if(type.equals("3")){
			LayoutInflater inflater=LayoutInflater.from(CouseTestActivity.this);
			View view=inflater.inflate(R.layout.cousetest_jugelayout, null);
			LinearLayout title_imglayout=(LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			final View correct_layout=view.findViewById(R.id.correct_layoutid);
			final View wrong_layout=view.findViewById(R.id.wrong_layoutid);
			TextView title_text=(TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			final Button A_img=(Button) view.findViewById(R.id.couse_singlebox1id);
			final Button B_img=(Button) view.findViewById(R.id.couse_singlebox2id);
			title_text.setText(number+"."+title);
			if(!CollectionUtils.isEmpty(arr_titleimg)){
				for(String title_img:arr_titleimg){
					View img_layout=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_img_layout, null);
					ImageView img=(ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(new String[]{title_img});
					title_imglayout.addView(img_layout);
				}
			}
			// The saved value decides which side starts selected: "A" marks the first button and
			// "B" the second. Any other value, including "noanswer", leaves both unselected and
			// answers untouched.
			if(useranser.equals("A")){
				A_img.setBackgroundResource(R.drawable.cousetest_singlebox_select);
				correct_layout.setTag("1");
				answers.put(questionid, "A");  
			}else if(useranser.equals("B")){
				B_img.setBackgroundResource(R.drawable.cousetest_singlebox_select);
				wrong_layout.setTag("1");
				answers.put(questionid, "B");  
			}
			correct_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Selecting one side resets the other button and replaces the stored value, so
					// answers holds at most one of "A" and "B".
					if(view.getTag().toString().equals("0")){
						A_img.setBackgroundResource(R.drawable.cousetest_singlebox_select);
						view.setTag("1");
						B_img.setBackgroundResource(R.drawable.cousetest_singlebox_nomal);
						wrong_layout.setTag("0");
						answers.put(questionid, "A");   
					}else{
						A_img.setBackgroundResource(R.drawable.cousetest_singlebox_nomal);
						view.setTag("0");
						answers.remove(questionid);   
					}
					
				}
			});
			
			// Mirror of the first side: it stores "B" and clears the first side's marker and tag.
			wrong_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(view.getTag().toString().equals("0")){
						B_img.setBackgroundResource(R.drawable.cousetest_singlebox_select);
						view.setTag("1");
						A_img.setBackgroundResource(R.drawable.cousetest_singlebox_nomal);
						correct_layout.setTag("0");
						answers.put(questionid, "B"); 
					}else{
						B_img.setBackgroundResource(R.drawable.cousetest_singlebox_nomal);
						view.setTag("0");
						answers.remove(questionid);
					}
					
				}
			});
			return view;
		}else if(type.equals("4")){
			LayoutInflater inflater=LayoutInflater.from(CouseTestActivity.this);
			View view=inflater.inflate(R.layout.cousetest_filllayout, null);
			LinearLayout title_imglayout=(LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			TextView title_text=(TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			EditText edit=(EditText) view.findViewById(R.id.test_editeid);
			title_text.setText(number+"."+title);
			if(!CollectionUtils.isEmpty(arr_titleimg)){
				for(String title_img:arr_titleimg){
					View img_layout=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_img_layout, null);
					ImageView img=(ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(new String[]{title_img});
					title_imglayout.addView(img_layout);
				}
			}
			// Fill-in answers are stored as the raw text, and "noanswer" leaves the field empty.
			if(!useranser.equals("noanswer")){
				edit.setText(useranser);
				answers.put(questionid, useranser);  
			}
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					
				}
				@Override
				public void afterTextChanged(Editable arg0) {
					// Each edit replaces the stored text, and an empty field removes the entry.
					if(arg0.toString()!=null && !arg0.toString().equals("")){
						answers.put(questionid, arg0.toString());
					}else{
						answers.remove(questionid);
					}
					
				}
			});
			return view;
		}else if(type.equals("5")){
			// Type "5" uses the same free-text layout as type "6" and stores its text the same
			// way.
			LayoutInflater inflater=LayoutInflater.from(CouseTestActivity.this);
			View view=inflater.inflate(R.layout.cousetest_questionlayout, null);
			LinearLayout title_imglayout=(LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			TextView title_text=(TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			EditText edit=(EditText) view.findViewById(R.id.test_editeid);
			title_text.setText(number+"."+title);
			if(!CollectionUtils.isEmpty(arr_titleimg)){
				for(String title_img:arr_titleimg){
					View img_layout=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_img_layout, null);
					ImageView img=(ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(new String[]{title_img});
					title_imglayout.addView(img_layout);
				}
			}
			if(!useranser.equals("noanswer")){
				edit.setText(useranser);
				answers.put(questionid, useranser);  
			}
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					
				} 
				@Override
				public void afterTextChanged(Editable arg0) {
					if(arg0.toString()!=null && !arg0.toString().equals("")){
						answers.put(questionid, arg0.toString());
					}else{
						answers.remove(questionid);
					}
					
				}
			});
			return view;
		}else if(type.equals("6")){
			LayoutInflater inflater=LayoutInflater.from(CouseTestActivity.this);
			View view=inflater.inflate(R.layout.cousetest_questionlayout, null);
			LinearLayout title_imglayout=(LinearLayout) view.findViewById(R.id.linerlayout_titleimgid);
			TextView title_text=(TextView) view.findViewById(R.id.couse_singlebox_titletextid);
			EditText edit=(EditText) view.findViewById(R.id.test_editeid);
			title_text.setText(number+"."+title);
			if(!CollectionUtils.isEmpty(arr_titleimg)){
				for(String title_img:arr_titleimg){
					View img_layout=LayoutInflater.from(CouseTestActivity.this).inflate(R.layout.test_img_layout, null);
					ImageView img=(ImageView) img_layout.findViewById(R.id.test_position_imgid);
					new AsycTaskImg(img).execute(new String[]{title_img});
					title_imglayout.addView(img_layout);
				}
			}
			if(!useranser.equals("noanswer")){
				edit.setText(useranser);
				answers.put(questionid, useranser);  
			}
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					
				} 
				@Override
				public void afterTextChanged(Editable arg0) {
					if(arg0.toString()!=null && !arg0.toString().equals("")){
						answers.put(questionid, arg0.toString());
					}else{
						answers.remove(questionid);
					}
					
				}  
			});
			return view;
		}else {
			View view=getView();
			return view;
		}
	}
	 
	/**
	 * han is created with the activity, so its messages run on the main thread, and worker threads
	 * post to it instead of touching views. Codes 0 and 4 are offline submit notices that close
	 * the screen on confirm. Code 1 carries a new Integer total, code 2 an error text that is
	 * toasted while the question area is hidden, and code 3 a fetched course question list that
	 * becomes pages.
	 */
	Handler han=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what ==4){
				dilog("您目前处于离线状态，您的答卷已保存至本地，请在连接网络后提交");
			}else if(msg.what==0){
				dilog("您目前处于离线状态，您的答卷已保存至本地，请在连接网络后点击”上传答卷“按钮同步数据");
			}else if(msg.what==1){
				// Message 1 must carry an Integer. sum and the progress text follow it, and a
				// total of 1 turns the next button into submit.
				sum=(Integer) msg.obj;
				pro_text.setText("进度: "+pro+"/"+sum);
				if(sum==1){
					next_button.setText("提交");
				}
			}else if(msg.what==2){
				// Error path: the text is toasted, the no-questions text is shown, and the
				// progress, preview button and bottom bar are hidden, so no navigation is left.
				String meessage=(String) msg.obj;
				Toast.makeText(CouseTestActivity.this, meessage, Toast.LENGTH_LONG).show();
				//加载出错
				TextView text=(TextView) findViewById(R.id.test_nosubjecttextid);
				text.setVisibility(View.VISIBLE);
				pro_text.setVisibility(View.INVISIBLE);
				preview_button.setVisibility(View.INVISIBLE);
				RelativeLayout bottom_view=(RelativeLayout) findViewById(R.id.test_bottomlayout);
				bottom_view.setVisibility(View.INVISIBLE);
			}else if(msg.what==3){
				// The same page building as the cached branch of inite, but run here on the main
				// thread with the list the worker fetched and stored.
				course_questions=(List<ExamQuestion>) msg.obj;
				if(!CollectionUtils.isEmpty(course_questions)){
					arr_corseresoult=exam.loadExamStatistics(coursesid);
					for(ExamStatistics anser:arr_corseresoult){
						String useranser=anser.getUserAnswer();
						if(useranser==null){
							arr_courseanser.add("noanswer");
						}else{
							arr_courseanser.add(useranser);
						}
					}
					sum=course_questions.size();
					pro_text.setText("进度: "+pro+"/"+sum);
					if(sum==1){
						next_button.setText("提交");
					}
					
					int number=0 ;
					for(ExamQuestion cq:course_questions){
						number++;
						viewFlipper.addView(addcouseView(cq, String.valueOf(number),arr_courseanser.get(number-1)));
					}
				}else{
					//这里显示客户端问卷为空
					TextView text=(TextView) findViewById(R.id.test_nosubjecttextid);
					text.setVisibility(View.VISIBLE);
					pro_text.setVisibility(View.INVISIBLE);
					preview_button.setVisibility(View.INVISIBLE);
					RelativeLayout bottom_view=(RelativeLayout) findViewById(R.id.test_bottomlayout);
					bottom_view.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	
	/**
	 * Fallback page for question types no builder handles: a plain TextView with fixed text that
	 * still fills its page slot.
	 */
	public View getView() { 
		TextView text=new TextView(this);
		text.setText("无题目.............");
		return text;
		
	}
	
	/**
	 * 异步加载图片的类
	 */
	private final class AsycTaskImg extends AsyncTask<String, Integer, String> {
		private ImageView img;
		public AsycTaskImg(ImageView img) {
			this.img = img;
		}
		@Override
		protected String doInBackground(String... params) {
			// No background work happens here: the URL passes through unchanged. onPostExecute, on
			// the main thread, hands it to FinalBitmap's display, which fills the ImageView. A
			// null URL or view is skipped.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && img != null) {
				fb.display(img, result);
			}
		}
	}
	
	/**
	 * Listens for timer broadcasts, and each one is acted on only when its "title" extra equals
	 * this screen's title, so timers for other tests are ignored. A start broadcast carries the
	 * text to show in time_text, and a stop broadcast closes the screen unless it is already
	 * closing. title must be non-null for these comparisons.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override 
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("time_start_brodcast")){
                if(title.equals(intent.getStringExtra("title"))){
                    time_text.setText(intent.getStringExtra("time_text"));
                }
            }else if(intent.getAction().equals("time_stop_brodcast")){
                if(title.equals(intent.getStringExtra("title"))&&!isFinishing()){
                    CouseTestActivity.this.finish();
                }
            }
        }
            
    };
    
    
	/**
	 * Returns true when mobile data or Wi-Fi is connected or connecting. For example, no mobile
	 * network (null info) with Wi-Fi connected gives true, and both disconnected gives false. The
	 * submit flows use it to pick between an error toast and an offline notice, and to decide
	 * whether to close at once.
	 */
	public boolean checkNetworkInfo() {
		boolean flag = false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// mobile 3G Data Network, null on a device without it
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		// wifi
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
			flag = true;
		else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
			flag = true;
		else
			flag = false;
		return flag;
	}
	
	
}
