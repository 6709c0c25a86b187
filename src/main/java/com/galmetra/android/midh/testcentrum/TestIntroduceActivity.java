/*
 * Shows one exam's introduction screen, built from intent extras, and lets the user start, review
 * or upload the exam depending on the status string in "type". onCreate shows a loading dialog,
 * binds the views, runs inite and then attaches the click listeners. inite reads the questions
 * from the local DAO; if there are none it fetches them on a background thread, saves them, and
 * posts the count to han, which updates the count and closes the dialog. The start button's
 * listener branches on the same status strings, and the question count it relies on is set either
 * by inite or by han.
 */
package com.galmetra.android.midh.testcentrum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.ExamService;
import com.galmetra.android.midh.coursetest.CouseTestActivity;
import com.galmetra.android.midh.dao.impl.ExamDAOImpl;
import com.galmetra.android.midh.model.ExamQuestion;
import com.galmetra.android.midh.widget.LoadingDialog;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class TestIntroduceActivity extends Activity {
	private Button start_button;
	private Button back_button;
	private String type;
	private String examid;
	private String title;
	private String time;
	private ExamDAOImpl exam;
	private TextView starttime_text;
	private TextView title_text;
	private TextView timelegth_text;
	private TextView endtime_text;
	private TextView sparetime_text;
	private TextView upload_text;
	private TextView credit_text;
	private TextView total_text;
	private TextView nature_text;
	private RelativeLayout relativilayout;
	private String timelegth;
	private String islookanser;
	private String credit;
	private String total;
	private String descreption;
	private TextView subjectnumber_text;
	private List<ExamQuestion> arr_question;
	/**
	 * Stays 0 until questions are found, so the start branch refuses the test while a remote fetch
	 * is still running or has failed.
	 */
	private int question_size = 0;
	private LoadingDialog mDialog;
	private int passrate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testintroduceactivitylayout);
		// The dialog is closed by inite when questions are cached locally, and otherwise by han on
		// message 1 or 2.
		mDialog = new LoadingDialog(this, R.style.dialog);
		mDialog.show();
		findviewbyid();
		// Must run after findviewbyid, because inite writes into the bound text views and the
		// button.
		inite();
		setlistner();
	}

	/**
	 * 获取界面控件
	 */
	public void findviewbyid() {
		back_button = (Button) findViewById(R.id.learningdata_downloadmanage_buttonbackid);
		start_button = (Button) findViewById(R.id.cousetest_down_buttonid);
		starttime_text = (TextView) findViewById(R.id.test_time_contenttextid);
		title_text = (TextView) findViewById(R.id.cousetest_title_textid);
		timelegth_text = (TextView) findViewById(R.id.test_timelength_contenttextid);
		endtime_text = (TextView) findViewById(R.id.test_timefinish_contenttextid);
		sparetime_text = (TextView) findViewById(R.id.test_introduce_sparetimecontentid);
		upload_text = (TextView) findViewById(R.id.test_uploadtextid);
		credit_text = (TextView) findViewById(R.id.test_credit_contenttextid);
		total_text = (TextView) findViewById(R.id.test_total_contenttextid);
		subjectnumber_text = (TextView) findViewById(R.id.test_number_contenttextid);
		nature_text = (TextView) findViewById(R.id.test_naturetextid);
	}

	public void inite() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		examid = intent.getStringExtra("examid");
		title = intent.getStringExtra("title");
		passrate = intent.getIntExtra("passrate", 0);
		System.out.println("passrate: " + passrate);
		time = intent.getStringExtra("time");
		timelegth = intent.getStringExtra("timelegth");
		islookanser = intent.getStringExtra("islookanser");
		total = intent.getStringExtra("total");
		descreption = intent.getStringExtra("descreption");
		exam = new ExamDAOImpl(this);
		// Questions are cached per exam id. An empty or null result sends the code to the network
		// fetch below.
		arr_question = exam.loadExamQuestion(examid);

		if (CollectionUtils.isEmpty(arr_question)) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						ExamService examservice = ServiceFactory.getService(ExamService.class);
						// This runs off the UI thread, so it updates only fields and the DAO. The
						// count reaches the views through han, not directly.
						arr_question = examservice.loadExamQuestion(examid);
						exam.saveExamQuestion(arr_question);
						// Message 1 carries the count as a boxed Integer in obj, which han casts
						// back.
						han.sendMessage(han.obtainMessage(1, arr_question.size()));

					} catch (Exception e) {
						System.out.println("e.getMessage()==" + e.getMessage());
						// Message 2 carries the exception text. han also uses it for upload
						// failures.
						han.sendMessage(han.obtainMessage(2, e.getMessage()));
					}
				}

			}).start();

		} else {
			question_size = arr_question.size();
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}

		// 对textview赋值
		String[] str = time.split("~");
		// time must have the form "start~end". Without a "~", str has one element and str[1]
		// throws.
		starttime_text.setText(str[0]);
		title_text.setText(title);
		timelegth_text.setText(timelegth + "分钟");
		endtime_text.setText(str[1]);
		// The pass line is total * passrate / 100, with the ratio rounded half-up to 2 places. For
		// total "100" and passrate 60 the ratio is "0.60" and the result is "60.00".
		String passline = new BigDecimal(total).multiply(new BigDecimal(divide(String.valueOf(passrate), "100", 2, BigDecimal.ROUND_HALF_UP))).toString();
		// Trailing zeros are dropped: "60.00" becomes "60" and "58.50" (total 90, passrate 65)
		// becomes "58.5".
		String pass_line = new BigDecimal(passline).stripTrailingZeros().toPlainString();
		credit_text.setText(pass_line + "分");
		total_text.setText(total + "分");
		nature_text.setText(descreption);
		// This shows 0 while a fetch is pending; han overwrites it when message 1 arrives.
		subjectnumber_text.setText(String.valueOf(question_size));

		// 判断试卷的状态
		if (type.equals("等待")) {
			// Only the waiting state shows the remaining-time block, filled from the "sparetime"
			// extra.
			relativilayout = (RelativeLayout) findViewById(R.id.test_introduce_relativelayoutid);
			relativilayout.setVisibility(View.VISIBLE);
			sparetime_text.setText(intent.getStringExtra("sparetime"));
		}
		if (type.equals("待上传")) {
			upload_text.setVisibility(View.VISIBLE);
			start_button.setText("上传答卷");
		} else {
			if (type.equals("等待") || type.equals("过期") || type.equals("评卷中")) {
				start_button.setBackgroundResource(R.drawable.cousetest_buttonbg_disable);
				start_button.setText(type);
			} else { // 不处于“等待、过期、评卷中”状态
				if (!islookanser.equals("100")) { // islookanser不等于100时按钮文字为“查看答卷”
					// A "0" greys the button and tags it "0", which the click listener checks to
					// refuse the review. Any other value except "100" tags it "1".
					if (islookanser.equals("0")) {
						start_button.setBackgroundResource(R.drawable.cousetest_buttonbg_disable);
						start_button.setTag("0");
						start_button.setText("查看答卷");
					}
					else {
						start_button.setText("查看答卷");
						start_button.setTag("1");
					}
				}
			}
		}
	}

	/**
	 * 设置监听器
	 */
	public void setlistner() {
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		start_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The grey background set in inite does not disable the button, so this early
				// return is what makes these states inert.
				if (type.equals("等待") || type.equals("过期") || type.equals("评卷中")) {
					return;
				}
				if (type.equals("通过") || type.equals("未过")) { // 已通过或者未通过
					// Tag "0", set in inite, blocks the answer view; islookanser "100" sets no tag.
					if (!"0".equals(view.getTag())) {
						Intent in = new Intent();
						in.putExtra("examid", examid);
						in.putExtra("title", title);
						in.setClass(TestIntroduceActivity.this, TestLookAnserActivity.class);
						startActivity(in);
					}
					return;
				}
				if (type.equals("待上传")) {// 上传答卷
					// 判断网络
					if (!checkNetworkInfo()) { // 网络未连接状态
						Toast.makeText(TestIntroduceActivity.this, "网络出现异常，请稍后再试", Toast.LENGTH_LONG).show();
					} else {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									ExamService examService = ServiceFactory.getService(ExamService.class);
									// The server submission comes first. If it throws, exam.submit
									// is skipped, so the exam stays pending locally and the error
									// goes to han as message 2.
									examService.submitExam(exam.loadExamDetail(examid));
									exam.submit(examid);
									han.sendEmptyMessage(3);
								} catch (Exception e) {
									e.printStackTrace();
									han.sendMessage(han.obtainMessage(2, e.getMessage()));
								}

							}
						}).start();
						// The activity closes right after the thread starts, so the upload result
						// toast comes from han after this screen has finished.
						finish();
					}

				} else {
					// With a count of 0 no exam is started, whether the exam has no questions or
					// the fetch has not finished.
					if (question_size > 0) { // 判断题目是否存在
						// The exam is marked as started locally before CouseTestActivity opens.
						// The count goes along as "sum" and the duration as "timelength".
						exam.startExam(examid);
						Intent in = new Intent();
						in.putExtra("timelength", timelegth);
						in.putExtra("examid", examid);
						in.putExtra("title", title);
						in.putExtra("sum", question_size);
						in.setClass(TestIntroduceActivity.this, CouseTestActivity.class);
						startActivity(in);
						finish();
					} else {
						Toast.makeText(TestIntroduceActivity.this, "暂时没有题目，无法进行考试", Toast.LENGTH_LONG).show();
					}
				}
			}

		});
	}

	/**
	 * 根据指定的精确度保留小数点
	 * 
	 * @param v1
	 *            [String] 被除数
	 * @param v2
	 *            [String] 除数
	 * @param scale
	 *            [int] 精确到小数点以后几位
	 * @param round_mode
	 *            [int] 指定小数点如何取舍
	 * @return 商的字符串形式
	 */
	public String divide(String v1, String v2, int scale, int round_mode) {
		// Both strings must parse as BigDecimal, and v2 must not be zero, or BigDecimal throws.
		// For example, divide("60", "100", 2, ROUND_HALF_UP) gives "0.60", and divide("2", "3", 2,
		// ROUND_HALF_UP) gives "0.67".
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}

		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		return (b1.divide(b2, scale, round_mode)).toString();
	}

	/**
	 * 检查当前网络是否可用
	 * 
	 * @return 移动网络或wifi已连接或正在连接时返回true
	 */
	public boolean checkNetworkInfo() {
		boolean is = false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 部分设备没有移动网络或wifi，此时getNetworkInfo返回null
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		// Only mobile and Wi-Fi are checked, and either one being connected or connecting is
		// enough. A null state from a missing interface matches neither case.
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			is = true;
		} else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			is = true;
		}
		return is;
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread. That is why the worker threads send messages here instead of touching views.
	 */
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				question_size = (Integer) msg.obj;
				subjectnumber_text.setText(String.valueOf(question_size));
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} else if (msg.what == 2) { // 上传答卷失败或者获取题目失败
				// The raw exception text is shown only when a network seems available; otherwise a
				// generic network error is shown instead.
				if (checkNetworkInfo()) {
					Toast.makeText(TestIntroduceActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(TestIntroduceActivity.this, "网络出现故障，请稍后再试", Toast.LENGTH_LONG).show();
				}
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} else if (msg.what == 3) {
				// Message 3 is sent only after both the server submit and the local submit have
				// succeeded.
				Toast.makeText(TestIntroduceActivity.this, "上传成功", Toast.LENGTH_LONG).show();
			}
		}

	};

}
