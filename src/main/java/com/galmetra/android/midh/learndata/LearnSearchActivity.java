/*
 * Lets the user search study courses by name and act on a result. Pressing Enter queries
 * ProductDAO, saves the keyword through SearchHistoryDAO and lists matching names in listView.
 * Tapping a name searches again and shows full course rows in learnListView through MyDataAdapter.
 * The clear button switches listView to saved keywords instead, where a tap searches that keyword
 * and a long press deletes it. listMode tells the shared handlers which list listView holds, while
 * studyList, nameList and the name, courseId and fileName fields carry state between handlers,
 * dialogs and the intents they build.
 */
package com.galmetra.android.midh.learndata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galmetra.android.midh.AllActivitys;
import com.galmetra.android.midh.BaseActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.adapter.MyListViewAdapter;
import com.galmetra.android.midh.coursetest.CouseTestActivity;
import com.galmetra.android.midh.dao.DownloadStatus;
import com.galmetra.android.midh.dao.ProductDAO;
import com.galmetra.android.midh.dao.SearchHistoryDAO;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.galmetra.android.midh.dao.impl.SearchHistoryDAOImpl;
import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.testcentrum.TestLookAnserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动学习搜索
 * 
 */
public class LearnSearchActivity extends BaseActivity {
	private ImageView backImageView;
	private TextView searchTextView;
	private TextView clearTextView;
	private TextView promptTextView;
	private EditText editText;
	private ListView learnListView;
	private ListView listView;
	/**
	 * Current query result; both the mode 2 name rows and the result rows in learnListView index
	 * into it.
	 */
	private List<Course> studyList;
	/**
	 * Names from studyList in the same order, shown as listView rows in mode 2.
	 */
	private List<String> nameList;
	private Context context;
	private String name;
	private String courseId;
	private MyListViewAdapter adapter;
	private String fileName;

	private SearchHistoryDAO searchHistoryDAO;
	private List<String> searchHistoryList;
	private String searchText;
	private ProductDAO productDAO;
	/**
	 * Reused as the query template; only its name is set before each searchStudy call.
	 */
	private Course course;
	/**
	 * 1 while listView shows history keywords, 2 while it shows course names; it stays 0 until the
	 * first Enter search or clear, and in 0 a long press does nothing and an item click shows
	 * studyList as it stands.
	 */
	private int listMode = 0;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before init, which hands context to both DAO constructors.
		context = this;
		setContentView(R.layout.activity_learn_search);
		init();
		registerListeners();
		AllActivitys.allActivityList.add(this);
	}

	private void init() {
		backImageView = (ImageView) findViewById(R.id.back);
		searchTextView = (TextView) findViewById(R.id.search_text);
		clearTextView = (TextView) findViewById(R.id.clear_text);
		promptTextView = (TextView) findViewById(R.id.prompt);
		editText = (EditText) findViewById(R.id.product_edit);
		learnListView = (ListView) findViewById(R.id.learn_listview);
		listView = (ListView) findViewById(R.id.listview);
		nameList = new ArrayList<String>();
		searchHistoryList = new ArrayList<String>();
		productDAO = new ProductDAOImpl(context);
		searchHistoryDAO = new SearchHistoryDAOImpl(context);
		// Starts with every study item, so studyList is already filled when the Enter handler
		// checks its size.
		studyList = productDAO.queryAllStudy();
		course = new Course();
		// Rows show produc_cover while an image loads or when a course has no thumbnail URI, and
		// loaded images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().
				showStubImage(R.drawable.produc_cover).
				showImageForEmptyUri(R.drawable.produc_cover).
				cacheInMemory().cacheOnDisc().build();
	}

	private void registerListeners() {
		backImageView.setOnClickListener(mOnClickListener);
		clearTextView.setOnClickListener(mOnClickListener);
		searchTextView.setOnClickListener(mOnClickListener);
		listView.setOnItemClickListener(mOnItemClickListener);
		listView.setOnItemLongClickListener(mOnItemLongClickListener);
		learnListView.setOnItemClickListener(learnListViewListener);
		editText.setOnKeyListener(mOnKeyListener);
	}

	/**
	 * Any Enter key returns true, so the EditText never receives it. A search runs once a press,
	 * on its key-down, and only while the input method is active.
	 */
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (event.getAction() == KeyEvent.ACTION_DOWN && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					searchText = editText.getText().toString();
					listView.setVisibility(View.VISIBLE);
					// Empty text neither queries nor saves history, and the list and its mode stay
					// as they were. studyList keeps its previous contents, so the prompt below
					// reflects the earlier list.
					if (searchText.length() != 0) {
						// Cleared before batchData so that nameList positions match studyList
						// positions, which the mode 2 item click relies on.
						nameList.clear();
						listMode = 2;
						course.setName(searchText);
						studyList = productDAO.searchStudy(course, null);
						batchData();
						searchHistoryDAO.save(searchText);
						listView.setAdapter(new MyListViewAdapter(context, nameList));
					}
					if (studyList.size() == 0) {
						promptTextView.setVisibility(View.VISIBLE);
					} else {
						promptTextView.setVisibility(View.GONE);
					}
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Opens a course tapped in the result list according to its download state and, for finished
	 * study, its exam state. The Course comes from the row's MyDataAdapter holder. Example: a
	 * complete course at 100% with needExam set, submitCount 1 and a failed exam opens the make-up
	 * dialog; with submitCount 2 it opens the answer-review dialog whatever the result.
	 */
	private AdapterView.OnItemClickListener learnListViewListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MyDataAdapter.ViewHoder viewHolder = (MyDataAdapter.ViewHoder) view.getTag();
			Course item = viewHolder.course;
			// Copied into fields because the dialog buttons and toItent run later and read them
			// then.
			fileName = item.getFileName();
			name = item.getName();
			courseId = item.getCourseId();
			if (item.getDownloadStatus().equals(DownloadStatus.DOWNLOADING.name())) {
				Intent intent = new Intent();
				intent.putExtra("tag", 2);
				intent.setClass(context, DownLoadManageActivity.class);
				context.startActivity(intent);
			} else if (item.getDownloadStatus().equals(DownloadStatus.COMPLETE.name())) {
				// Only exactly 100 counts as finished; any lower percentage goes straight to the
				// details screen.
				if (item.getStudyPercent() == 100) {
					if (item.getNeedExam() != null) {
						if (item.getSubmitCount() == 1) {
							if (item.examPassed()) {
								dialogchakan();
							} else {
								dialogbukao();
							}
						} else if (item.getSubmitCount() == 2) {
							dialogchakan();
						} else {
							// No recorded submission: if needExam is "1" or the course was already
							// submitted, details open; otherwise the after-study test is offered.
							if (item.getNeedExam().equals("1") || (item.getDidSubmit() != null && item.getDidSubmit())) {
								toItent();	
							} else {
								dialog();
							}
						}
					} else {
						toItent();
					}
				} else {
					toItent();
				}
			} else {
				// Any status other than DOWNLOADING or COMPLETE resets the stored download percent
				// to 0, then opens the download manager with the same tag 2 as the downloading
				// case.
				String courseId = item.getCourseId();
				productDAO.updateDownloadPercent(courseId, 0f);
				Intent intent = new Intent();
				intent.putExtra("tag", 2);
				intent.setClass(context, DownLoadManageActivity.class);
				context.startActivity(intent);
			}
		}
	};

	/**
	 * Deletes a history keyword only in mode 1, then reloads the keywords and rebuilds the list.
	 * Returning true in every mode consumes the press, so no item click follows it.
	 */
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (listMode == 1) {
				searchHistoryDAO.remove(searchHistoryList.get(position));
				searchHistoryList = searchHistoryDAO.queryAllKeyWords();
				refresh();
			}
			return true;
		}
	};

	/**
	 * Turns a tapped entry in listView into full results: listView is hidden and learnListView is
	 * filled with MyDataAdapter rows.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MyListViewAdapter.ViewHolder vHolder = (MyListViewAdapter.ViewHolder) view.getTag();
			TextView name = vHolder.textView;
			listView.setVisibility(View.GONE);
			learnListView.setVisibility(View.VISIBLE);
			// In mode 1 the tapped text is the keyword. In mode 2 the position indexes studyList,
			// whose names built nameList in the same order. Either way the result replaces
			// studyList.
			if (listMode == 1) {
				course.setName(name.getText().toString());
				studyList = productDAO.searchStudy(course, null);
			} else if (listMode == 2) {
				course.setName(studyList.get(position).getName());
				studyList = productDAO.searchStudy(course, null);
			}
			// With no match the result list is hidden and the prompt is shown.
			if (studyList.size() > 0) {
				learnListView.setAdapter(new MyDataAdapter(context, studyList, options, imageLoader));
			} else {
				learnListView.setVisibility(View.GONE);
				promptTextView.setVisibility(View.VISIBLE);
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			searchText = editText.getText().toString();

			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// Switches listView to mode 1: the input is emptied, results and prompt are hidden,
			// and the saved keywords are listed.
			case R.id.clear_text:
				promptTextView.setVisibility(View.GONE);
				listMode = 1;
				editText.setText("");
				searchHistoryList = searchHistoryDAO.queryAllKeyWords();
				learnListView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				refresh();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Offers the after-study test for the course last tapped: the test screen gets tag 2 with its
	 * id and name, or the details screen opens.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("该资料您已学习完成，请选择是否进入课后测试？");
		builder.setTitle("提示");
		builder.setPositiveButton("课后测试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("tag", 2);
				intent.putExtra("coursesid", courseId);
				intent.putExtra("title", name);
				intent.setClass(context, CouseTestActivity.class);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("浏览详情", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				toItent();
			}
		});
		builder.create().show();
	}

	/**
	 * Same shape as dialog, but the test screen starts with tag 3, the make-up exam offered after
	 * a failed first attempt.
	 */
	private void dialogbukao() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("很抱歉，该资料您未通过测试，请选择是否参加补考？");
		builder.setTitle("提示");
		builder.setPositiveButton("补考", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("tag", 3);
				intent.putExtra("coursesid", courseId);
				intent.putExtra("title", name);
				intent.setClass(context, CouseTestActivity.class);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("浏览详情", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				toItent();
			}
		});
		builder.create().show();
	}

	/**
	 * Offers to review submitted answers; TestLookAnserActivity receives the course id under the
	 * key examid.
	 */
	private void dialogchakan() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("该资料您已完成测试，请选择是否查看答卷？");
		builder.setTitle("提示");
		builder.setPositiveButton("查看答卷", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("title", name);
				intent.putExtra("examid", courseId);
				intent.setClass(context, TestLookAnserActivity.class);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("浏览详情", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				toItent();
			}
		});
		builder.create().show();
	}

	/**
	 * Opens the details screen with the file name, name and id taken from the last tapped result
	 * row.
	 */
	private void toItent() {
		Intent intent = new Intent();
		intent.putExtra("fileName", fileName);
		intent.putExtra("name", name);
		intent.putExtra("courseId", courseId);
		intent.setClass(context, LearnDetailActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Rebuilds listView from searchHistoryList with a new adapter; if the DAO returned null,
	 * listView is hidden instead.
	 */
	private void refresh() {
		if (searchHistoryList != null) {
			listView.setVisibility(View.VISIBLE);
			adapter = new MyListViewAdapter(context, searchHistoryList);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends without clearing, so the caller must empty nameList first to keep positions aligned;
	 * a search returning courses A and B gives nameList [A, B].
	 */
	private void batchData() {
		for (int i = 0; i < studyList.size(); i++) {
			String name = studyList.get(i).getName();
			nameList.add(name);
		}
	}
}
