/*
 * Shows the exam list, first from the local exam table and, when a mobile or Wi-Fi link is up,
 * after a background sync that uploads the rows from queryAll, stores the server's SyncResult and
 * reloads the table. init must run first: it inflates the layout and looks up the views that
 * setlistner, addData and the handler then fill. Each load maps Exam rows to TestCentralityBeen
 * items and either sets a new TestCentralityAdapter on the list or shows the no-data layout.
 * Errors from background work reach the handler as what==2 messages, which show a toast online or
 * fall back to the local rows offline.
 */
package com.galmetra.android.midh.testcentrum;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.ExamService;
import com.galmetra.android.midh.dao.impl.ExamDAOImpl;
import com.galmetra.android.midh.investigatecentrum.InvestigateCentrumActivty;
import com.galmetra.android.midh.model.Exam;
import com.galmetra.android.midh.model.SyncResult;
import com.galmetra.android.midh.util.BaseView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestCentrumActivity extends BaseView {
	private Button leftButton;
	/**
	 * Filled by the what==1 handler branch, which appends to it and never clears it. The first-load
	 * task builds a list of its own.
	 */
	private ArrayList<TestCentralityBeen> arr = new ArrayList<TestCentralityBeen>();
	/**
	 * The constructor's context, used for inflating, building DAOs and adapters, reading the
	 * connectivity service and showing toasts.
	 */
	private Context context;
	private MyListView mylistview;
	private TestCentralityAdapter adapter;
	private RelativeLayout relativelayout;
	private View loadingView;
	private ProgressBar progressBar;
	public final static String start_test = "PROGRESSING";
	public final static String reviewing = "CALCULATING";
	public final static String complete = "COMPLETE";
	public final static String exceed = "ABSENT";
	public final static String waiteupload = "CLIENT_SUBMIT";
	public final static String waite = "NOT_START";
	/**
	 * Recreated by every setlistner call; the first-load task syncs and reloads through this
	 * instance from its background thread.
	 */
	private ExamDAOImpl examdaoimp;
	/**
	 * Local rows read by setlistner before the network check; addData maps this list, so it
	 * reflects the table as of the last setlistner call, before any sync.
	 */
	private List<Exam> arr_exam;

	public TestCentrumActivity(final Context context) {
		this.context=context;
	}

	/**
	 * Order matters: the view must be inflated before findviewbyid looks up its children, and
	 * those lookups must finish before setlistner, whose tasks and addData write to the list, the
	 * no-data layout and the loading views.
	 */
	public void init() {
		view=LayoutInflater.from(context).inflate(R.layout.testcentrumactivitylayout, null);
		leftButton=(Button)view.findViewById(R.id.item05_leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button only toggles the side menu kept by BaseView.
				myMoveView.showHideLeftMenu();
			}
		});
		findviewbyid();
		setlistner();
	}

    /**
     * Reruns the whole load: rereads the local table, syncs again when online, and registers the
     * pull-to-refresh listener again.
     */
    public void refresh() {
    	setlistner();
    }
    
	public void findviewbyid() {
		// The loading overlay and spinner start visible here and are hidden when a load finishes,
		// in onPostExecute, addData or the what==1 branch.
		loadingView = view.findViewById(R.id.loading_layout);
		loadingView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.VISIBLE);
		mylistview = (MyListView)view.findViewById(R.id.test_listvid);
		relativelayout = (RelativeLayout)view.findViewById(R.id.test_nodatalayoutid);
	}
	public String getTime(Date data)
	{
		   // A new formatter per call keeps the background tasks from sharing one
		   // SimpleDateFormat, which is not thread-safe; seconds are dropped, so two times within
		   // the same minute render identically.
		   SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
		   return df.format(data);
	}
	//如果读取不成功 可以使用 本地数据库数据
	public void setlistner()
	{
		// Local rows are read first so that the offline path, and the what==2 fallback through
		// addData, have data without waiting for the network.
		examdaoimp = new ExamDAOImpl(context);
		arr_exam = examdaoimp.loadExamList();
		if(checkNetworkInfo())
		{
			// Online first load: doInBackground runs off the UI thread and onPostExecute runs back
			// on it, where the views may be touched.
			new AsyncTask<Void, Void, ArrayList< TestCentralityBeen>>() {
				@Override
				protected ArrayList<TestCentralityBeen> doInBackground(Void... params) {
					// A new list on every load, so refresh() does not append to the shown one.
					ArrayList<TestCentralityBeen> arr = new ArrayList<TestCentralityBeen>();
					try {
						 ExamService examservice=ServiceFactory.getService(ExamService.class);
					     // The upload, local sync and reload run in this order, so the list built
					     // below reflects the merged server result rather than the stale local
					     // rows. A failed sync is reported and the local rows are still shown.
					     try {
					     SyncResult<Exam> syncResult=examservice.syncExam(examdaoimp.queryAll());
					    	examdaoimp.sync(syncResult);
					     } catch (Exception e) {
					    	han.sendMessage(han.obtainMessage(2,e.getMessage()));
					     }
					    	List<Exam> arr_exam = examdaoimp.loadExamList();
							for (Exam exam : arr_exam) {
								TestCentralityBeen been = new TestCentralityBeen();
								been.setExamid(exam.getExamId());
								been.setScore(exam.getScore());
								been.setPassrate(exam.getPassRate());
								if (exam.examPassed()) {
									been.setIspass("通过");
								} else {
									been.setIspass("未过");
								}
								been.setTag(exam.getStatusLabel());
								been.setIslookanser(String.valueOf(exam.getViewAnswer()));
								// getSpareTime is given the formatted start text, not the Date
								// itself.
								been.setSparestart_time(InvestigateCentrumActivty.getSpareTime(getTime(exam.getStartTime())));
								// The time column is the start and end joined by "~", each in
								// getTime's minute pattern.
								been.setTime(getTime(exam.getStartTime())+"~"+getTime(exam.getEndTime()));
								been.setTitle(exam.getExamName());
								been.setTimelegth(String.valueOf(exam.getTimeLimit()));
								been.setTotal(String.valueOf(exam.getTotalScore()));
								been.setDescreption(exam.getDescription());
								arr.add(been);
							}
						
					} catch (Exception e) {
						// A failure after the sync ends here and is reported through the handler
						// on its own thread. The rows added before the failure are still returned
						// and shown.
						han.sendMessage(han.obtainMessage(2,e.getMessage()));
					}
					return arr;
				}
				@Override
				protected void onPostExecute(ArrayList<TestCentralityBeen> result) {
					// An empty result shows the no-data layout and leaves the list's adapter as it
					// was; the loading views are hidden in both cases.
					if (result.size() == 0) {
						relativelayout.setVisibility(View.VISIBLE);
					} else {
						mylistview.setAdapter(new TestCentralityAdapter(context, result));
					}
					progressBar.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
				}
			}.execute();
		}
		else
		{
			// Offline, only the local rows read above are shown and no sync is attempted.
			addData();
		}
			// Registered on every setlistner call, whether or not the first load went online.
			mylistview.setonRefreshListener(new MyListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
						new AsyncTask<Void, Void, ArrayList< TestCentralityBeen>>() {
							@Override
							protected ArrayList<TestCentralityBeen> doInBackground(Void... params) {
								// Each refresh builds its own list and DAO, so it shares no state
								// with the first-load task.
								ArrayList< TestCentralityBeen> arr_new = new ArrayList< TestCentralityBeen>();
								try {
									 ExamDAOImpl examdaoimp = new ExamDAOImpl(context);
									List<Exam> arr_exam = examdaoimp.queryAll();
									 ExamService examservice=ServiceFactory.getService(ExamService.class);
								     // Unlike the first load, a failed upload or sync jumps
								     // straight to the catch, so no rows are built and the list
								     // keeps what it showed before.
								     SyncResult<Exam> syncResult=examservice.syncExam(arr_exam);
								     examdaoimp.sync(syncResult);
								     List<Exam> arr_exam2 = examdaoimp.loadExamList();
								     for(Exam exam:arr_exam2)
								     {
								    	 TestCentralityBeen been = new TestCentralityBeen();
								    	  if (exam.examPassed()) {
												been.setIspass("通过");
											} else {
												been.setIspass("未过");
											}
								    	 been.setPassrate(exam.getPassRate());
								    	 been.setExamid(exam.getExamId());
								    	 been.setScore(exam.getScore());
								    	 been.setTag(exam.getStatusLabel());
								    	 been.setIslookanser(String.valueOf(exam.getViewAnswer()));
								    	 been.setSparestart_time(InvestigateCentrumActivty.getSpareTime(getTime(exam.getStartTime())));
								    	 been.setTime(getTime(exam.getStartTime())+"~"+getTime(exam.getEndTime()));
								    	 been.setTitle(exam.getExamName());
								    	 been.setTimelegth(String.valueOf(exam.getTimeLimit()));
								    	 // Only the refresh path fills the credit field, from the
								    	 // study score.
								    	 been.setCredit(String.valueOf(exam.getStudyScore()));
								    	 been.setTotal(String.valueOf(exam.getTotalScore()));
								    	 been.setDescreption(exam.getDescription());
								    	 arr_new.add(been);
								     }
								} catch (Exception e) {
									han.sendMessage(han.obtainMessage(2,e.getMessage()));
								}
								return arr_new;
							}
							@Override
							protected void onPostExecute(
									 ArrayList< TestCentralityBeen> result) {
								if(result.size()==0)
							   {
								    // With no rows the refresh indicator is ended; online users
								    // also get a toast.
								    if(checkNetworkInfo())
								    {
								    	 Toast.makeText(context,"目前没有数据，请稍后再试", Toast.LENGTH_LONG).show();
								    	 mylistview.onRefreshComplete();
								    }else
								    {
								    	mylistview.onRefreshComplete();
								    }
							   }else
							   {
								   // A non-empty result replaces the adapter; the refresh
								   // indicator is ended in every branch.
								   mylistview.setAdapter(new TestCentralityAdapter(context, result));
								   mylistview.onRefreshComplete();
							   }
								
							}
						}.execute();
				}
			});
	}
	public void addData()
	{
		// Builds the same items as the online first load, but from the field arr_exam, and ends
		// the loading state the same way.
		ArrayList<TestCentralityBeen> arr_test = new ArrayList<TestCentralityBeen>();
		for(Exam exam:arr_exam)
		{
			TestCentralityBeen been = new TestCentralityBeen();
			been.setExamid(exam.getExamId());
			been.setScore(exam.getScore());
			been.setPassrate(exam.getPassRate());
			if (exam.examPassed()) {
				been.setIspass("通过");
			} else {
				been.setIspass("未过");
			}
			been.setTag(exam.getStatusLabel());
			been.setIslookanser(String.valueOf(exam.getViewAnswer()));
			been.setSparestart_time(InvestigateCentrumActivty.getSpareTime(getTime(exam.getStartTime())));
			been.setTime(getTime(exam.getStartTime())+"~"+getTime(exam.getEndTime()));
			been.setTitle(exam.getExamName());
			been.setTimelegth(String.valueOf(exam.getTimeLimit()));
			been.setTotal(String.valueOf(exam.getTotalScore()));
			been.setDescreption(exam.getDescription());
			arr_test.add(been);
		}
		if (arr_test.size() == 0) {
			relativelayout.setVisibility(View.VISIBLE);
		} else {
			mylistview.setAdapter(new TestCentralityAdapter(context, arr_test));
		}
		progressBar.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}
	/**
	 * True if either the mobile or the Wi-Fi network is connected or still connecting; for
	 * example, no mobile network (null state) with Wi-Fi CONNECTING gives true, while both
	 * DISCONNECTED gives false.
	 */
	public boolean checkNetworkInfo() {
    	boolean connected = false;
    	ConnectivityManager conMan = (ConnectivityManager) context 
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    // 获取3G网络状态（没有移动网络的设备上为null）
    	NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
//  获取WIFI网络状态
    NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        .getState();
    if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
        connected = true;
    }
    if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
        connected = true;
    }
    return connected;
    }
	//Handler中的消息处理
	Handler han=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// what==1 expects msg.obj to be a List<Exam>; unlike the other builders, this
				// branch sets no pass rate, spare time, answer flag or credit on its items.
				List<Exam> list = (List<Exam>)msg.obj;
				for (Exam exam : list) {
					TestCentralityBeen been = new TestCentralityBeen();
					been.setExamid(exam.getExamId());
					been.setScore(exam.getScore());
					if (exam.examPassed()) {
						been.setIspass("通过");
					} else {
						been.setIspass("未过");
					}
					been.setTag(exam.getStatusLabel());
					been.setTime(getTime(exam.getStartTime())+"~"+getTime(exam.getEndTime()));
					been.setTitle(exam.getExamName());
					been.setTimelegth(String.valueOf(exam.getTimeLimit()));
					been.setTotal(String.valueOf(exam.getTotalScore()));
					been.setDescreption(exam.getDescription());
					arr.add(been);
				}
				if (arr.size() == 0) {
					relativelayout.setVisibility(View.VISIBLE);
				} else {
					mylistview.setAdapter(new TestCentralityAdapter(context, arr));
				}
				progressBar.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			} else if (msg.what == 2) {
				// what==2 carries an exception message; online it is shown as a toast, while
				// offline the local rows are shown through addData, which also hides the loading
				// views.
				if(checkNetworkInfo())
				{
					Toast.makeText(context,(String)msg.obj, Toast.LENGTH_LONG).show();
				}
				else
				{
					addData();
				}
			}
		}
	};
}
