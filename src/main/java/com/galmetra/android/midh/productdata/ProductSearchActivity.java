/*
 * Searches the locally stored products by name and opens a chosen one according to its download,
 * study and exam state. Pressing Enter in the edit box, or the search button, runs
 * ProductDAO.searchProduct, saves the keyword to history and lists the matching names. The clear
 * button lists saved keywords instead, and a long press removes one. Tapping a list row searches
 * again by that row's name and shows the hits in the grid with cover images. The grid tap fills
 * fileName, name and courseId, which toItent and the three dialogs read afterwards.
 */
package com.galmetra.android.midh.productdata;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galmetra.android.midh.AllActivitys;
import com.galmetra.android.midh.BaseActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.adapter.MyGridViewAdapter;
import com.galmetra.android.midh.adapter.MyListViewAdapter;
import com.galmetra.android.midh.coursetest.CouseTestActivity;
import com.galmetra.android.midh.dao.DownloadStatus;
import com.galmetra.android.midh.dao.ProductDAO;
import com.galmetra.android.midh.dao.SearchHistoryDAO;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.galmetra.android.midh.dao.impl.SearchHistoryDAOImpl;
import com.galmetra.android.midh.learndata.DownLoadManageActivity;
import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.testcentrum.TestLookAnserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 资料搜索
 */
public class ProductSearchActivity extends BaseActivity {

	private Context context;

	private ImageView backImageView;

	private TextView searchTextView;

	private TextView promptTextView;

	private TextView clearTextView;

	private EditText editText;

	private GridView gridView;

	private ListView listView;

	private SearchHistoryDAO searchHistoryDAO;

	private MyListViewAdapter adapter;

	/**
	 * Names of the current results, built by collectNames from productList in the same order.
	 */
	private List<String> nameList;

	/**
	 * Starts as the result of queryAllProduct; each search replaces it, and in result mode its
	 * order matches nameList row for row.
	 */
	private List<Course> productList;

	private List<String> searchHistoryList;

	private ProductDAO productDAO;

	private Course course;

	private String keyword;

	private DisplayImageOptions options;

	/**
	 * 0 until the first search or clear, 1 while history is listed, 2 while results are listed;
	 * long presses act only in 1, and a list tap in 0 leaves productList as it is.
	 */
	private int listMode = 0;

	/**
	 * Set by the grid tap and read later by toItent and the dialog buttons, so they refer to the
	 * last tapped product.
	 */
	private String fileName;

	private String name;

	private String courseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_product_search);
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
		gridView = (GridView) findViewById(R.id.gridview);
		listView = (ListView) findViewById(R.id.listview);
		nameList = new ArrayList<String>();
		searchHistoryList = new ArrayList<String>();
		productDAO = new ProductDAOImpl(context);
		searchHistoryDAO = new SearchHistoryDAOImpl(context);
		productList = productDAO.queryAllProduct();
		course = new Course();
		// Shows the produc_cover drawable while a cover loads or when its URI is empty, and caches
		// covers in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.produc_cover)
				.showImageForEmptyUri(R.drawable.produc_cover).cacheInMemory()
				.cacheOnDisc().build();
	}

	/**
	 * Appends without clearing, so the Enter handler clears nameList first.
	 */
	private void collectNames() {
		for (int i = 0; i < productList.size(); i++) {
			nameList.add(productList.get(i).getName());
		}
	}

	private void registerListeners() {
		backImageView.setOnClickListener(mOnClickListener);
		clearTextView.setOnClickListener(mOnClickListener);
		searchTextView.setOnClickListener(mOnClickListener);
		listView.setOnItemClickListener(mOnItemClickListener);
		listView.setOnItemLongClickListener(mOnItemLongClickListener);
		gridView.setOnItemClickListener(gridViewListener);
		editText.setOnKeyListener(mOnKeyListener);
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			keyword = editText.getText().toString();
			switch (v.getId()) {
			case R.id.back:
				ProductSearchActivity.this.finish();
				break;
			case R.id.clear_text:
				promptTextView.setVisibility(View.GONE);
				// Switches to history mode and reloads the keywords from the DAO, so saves and
				// removals since the last load show up.
				listMode = 1;
				editText.setText("");
				searchHistoryList = searchHistoryDAO.queryAllKeyWords();
				gridView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				refresh();
				break;
			case R.id.search_text:
				// the search button searches as the Enter key does
				mOnKeyListener.onKey(editText, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
				break;
			}

		}
	};

	private OnItemClickListener gridViewListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// the course the grid shows there: a later search may have replaced productList
			Course item = (Course) parent.getItemAtPosition(position);
			fileName = item.getFileName();
			name = item.getName();
			courseId = item.getCourseId();
			// not yet downloaded, or to be downloaded again (UPDATE): queue it, as the lists do
			if (!item.getDownloadStatus().equals(DownloadStatus.DOWNLOADING.name())
					&& !item.getDownloadStatus().equals(DownloadStatus.COMPLETE.name())) {
				// Resets the stored download percent to 0 before the download manager opens with
				// tag 2.
				productDAO.updateDownloadPercent(courseId, Float.valueOf(0));
				Intent intent = new Intent();
				intent.putExtra("tag", 2);
				intent.setClass(context, DownLoadManageActivity.class);
				context.startActivity(intent);
			} else {
				// Here the status is DOWNLOADING or COMPLETE; DOWNLOADING goes to the download
				// manager without the reset.
				if (item.getDownloadStatus()
						.equals(DownloadStatus.COMPLETE.name())) {
					// The exam dialogs apply only when studyPercent is exactly 100 and needExam is
					// set; otherwise the document opens directly.
					if (item.getStudyPercent() == 100.0f) {
						if (item.getNeedExam() != null) {
							// submitCount 1 offers the answer review if the exam was passed and a
							// retake if not, and 2 offers only the review. Any other count opens
							// the document when needExam is "1", offers the test when didSubmit is
							// null or false, and otherwise opens the document.
							if (item.getSubmitCount() == 1) {
								if (item.examPassed()) {
									dialogchakan();
								} else {
									dialogbukao();
								}
							} else if (item.getSubmitCount() == 2) {
								dialogchakan();
							} else if (item.getNeedExam()
									.equals("1")) {
								toItent();

							} else if (item.getDidSubmit() == null
									|| item.getDidSubmit() == false) {
								dialog();
							}
							else{
								toItent();
								}
						} else {
							toItent();
						}
					} else {
						toItent();
					}
				}else{
					Intent intent = new Intent();
					intent.putExtra("tag", 2);
					intent.setClass(context, DownLoadManageActivity.class);
					context.startActivity(intent);
				}
			}
		}
	};

	private OnItemLongClickListener mOnItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (listMode == 1) {
				// position indexes searchHistoryList, which is what refresh puts in the list in
				// this mode.
				searchHistoryDAO.remove(searchHistoryList.get(position));
				searchHistoryList = searchHistoryDAO.queryAllKeyWords();
				refresh();
			}
			// Returning true consumes each long press in any mode, so no item click follows it.
			return true;
		}
	};

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MyListViewAdapter.ViewHolder vh = (MyListViewAdapter.ViewHolder) view
					.getTag();
			TextView textView = vh.textView;
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			if (listMode == 1) {
				// In history mode the row's text is the keyword.
				course.setName(textView.getText().toString());
				productList = productDAO.searchProduct(course, null);
			} else if (listMode == 2) {
				// In result mode the name comes from productList at the tapped position, which
				// matches the row because nameList was built from it in order.
				course.setName(productList.get(position).getName());
				productList = productDAO.searchProduct(course, null);
			}
			// An empty result hides the grid and shows the prompt instead of an empty grid.
			if (productList.size() > 0) {
				gridView.setAdapter(new MyGridViewAdapter(context, productList,
						options, imageLoader));
			} else {
				gridView.setVisibility(View.GONE);
				promptTextView.setVisibility(View.VISIBLE);
			}
		}
	};

	private OnKeyListener mOnKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// once a press, on its key-down
				if (event.getAction() == KeyEvent.ACTION_DOWN && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
					keyword = editText.getText().toString();
					listView.setVisibility(View.VISIBLE);
					// on no text the list and its mode stay as they were
					if (keyword.length() != 0) {
						// Clears the previous names because collectNames only appends.
						nameList.clear();
						listMode = 2;
						course.setName(keyword);
						productList = productDAO.searchProduct(course, null);
						collectNames();
						// Only non-empty keywords reach the history.
						searchHistoryDAO.save(keyword);
						listView.setAdapter(new MyListViewAdapter(context,
								nameList));
					}
					// With empty text this checks the previous productList, which is the full
					// product list before any search.
					if (productList.size() == 0) {
						promptTextView.setVisibility(View.VISIBLE);
					} else {
						promptTextView.setVisibility(View.GONE);
					}
				}
				// Enter is consumed on both key-down and key-up; other keys return false and go on
				// to the edit box.
				return true;
			}
			return false;
		}
	};
	/**
	 * Offers the after-study test (CouseTestActivity with tag 2) or browsing the document through
	 * toItent.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("该资料您已学习完成，请选择是否进行课后测试？");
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
		builder.setNegativeButton("浏览产品资料",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toItent();
					}
				});
		builder.create().show();	}
	
	/**
	 * Built like dialog, but for a failed exam: the test opens with tag 3.
	 */
	private void dialogbukao() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("很抱歉，该资料您未通过测试，请选择是否参加补考？");
		builder.setTitle("提示");
		builder.setPositiveButton("参加补考", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("tag", 3);
						intent.putExtra("coursesid", courseId);
						intent.putExtra("title",name);
						intent.setClass(context, CouseTestActivity.class);
						context.startActivity(intent);
					}
				});
		builder.setNegativeButton("浏览产品资料",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toItent();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Offers TestLookAnserActivity, with courseId sent as examid, or browsing the document.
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
		builder.setNegativeButton("浏览产品资料",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toItent();
					}
				});
		builder.create().show();
	}
	/**
	 * The extra keys match those ProductDetailActivity reads in init.
	 */
	private void toItent(){
		Intent intent = new Intent();
		intent.putExtra("fileName", fileName);
		intent.putExtra("name", name);
		intent.putExtra("courseId", courseId);
		intent.setClass(context, ProductDetailActivity.class);
		context.startActivity(intent);
	}
	

	private void refresh() {
		// A null history hides the list; an empty one still shows an empty list.
		if (searchHistoryList != null) {
			listView.setVisibility(View.VISIBLE);
			adapter = new MyListViewAdapter(context, searchHistoryList);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			listView.setVisibility(View.GONE);
		}
	}
}
