/*
 * Shows a category picker for questions. A background task loads category statistics for the
 * requested type or types, reveals the hidden layout when they arrive, and fills one list with
 * product rows, study rows or both. Tapping a row finishes with the chosen CategoryStatistics as
 * JSON under "CATEGORYSTATISTICS". Tapping a group header finishes with only "PRODUCT" or "STUDY"
 * under "TYPE", unless the "QaNewQuestionActivity" extra is true. The type field is read before
 * the task starts and is checked both by the task and by initWidget, so loading and layout take
 * the same branch.
 */
package com.galmetra.android.midh.qa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.QuestionService;
import com.galmetra.android.midh.model.CategoryStatistics;
import com.galmetra.android.midh.qa.constant.QaCategoryType;
import com.galmetra.android.midh.qa.ctrl.QaCategoryAdapter;
import com.galmetra.android.midh.qa.util.ProgressDialogAsyncTask;
import com.galmetra.android.midh.qa.util.Utility;
import com.galmetra.android.midh.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QaCategoryActivity  extends Activity{
	/**
	 * Category type asked for by the caller. It is compared case-insensitively with the PRODUCT
	 * and STUDY names, and any other value, null included, means both groups.
	 */
	String type;
	/**
	 * Root view, kept hidden until the load task's onPostExecute makes it visible, so the unfilled
	 * layout is never seen.
	 */
	View contentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated here rather than by resource id so the root can be hidden before
		// it becomes the content view.
		LayoutInflater inflater=(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.qa_category, null);
		contentView.setVisibility(View.GONE);
		this.setContentView(contentView);
		initComponent();
	}
	
	private void initComponent(){
		// type must be set before initData, because the task's doInBackground reads it on a worker
		// thread.
		type=this.getIntent().getStringExtra("TYPE");
		// The load starts before the listeners are set up. onPostExecute runs on the main thread
		// only after onCreate returns, so the header listeners already exist when the list is
		// filled.
		initData();
		initBackBtn();
		initLargeCategory();
	}
	private void initLargeCategory(){
		RelativeLayout productParentRl=(RelativeLayout)this.findViewById(R.id.rl_product_parent);
		RelativeLayout studyParentRl=(RelativeLayout)this.findViewById(R.id.rl_study_parent);
		// When true, both header clicks do nothing, so such a caller can only get back a specific
		// category row.
		final boolean isQaNewQuestionActivity = getIntent().getBooleanExtra("QaNewQuestionActivity", false);
		productParentRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isQaNewQuestionActivity){
					Intent intent = new Intent();
					intent.putExtra("TYPE", "PRODUCT");
					// Only "TYPE" is returned here, with no CATEGORYSTATISTICS, so the caller
					// learns which group was picked rather than a category.
					setResult(RESULT_OK, intent); 
					finish();
				}
			}
		});
		
		studyParentRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isQaNewQuestionActivity){
					Intent intent = new Intent();
					intent.putExtra("TYPE", "STUDY");
					setResult(RESULT_OK, intent); 
					finish();
				}
			}
		});	}

	private void initBackBtn() {
		Button backBtn = (Button) this.findViewById(R.id.btn_qa_category_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		new loadCategoryAsyncTask(this).execute();
	}

	public void initWidget(Map<String, List<CategoryStatistics>> map){
			// Example: type "product" matches PRODUCT through equalsIgnoreCase, and only the
			// PRODUCT entry of the map is read. With no recognised type, both lists filled gives
			// the combined layout and one empty list gives a single-group layout. Both empty runs
			// no branch, leaving the inflated layout with no adapter.
			if(QaCategoryType.PRODUCT.name().equalsIgnoreCase(type)){
				List<CategoryStatistics> categoryReplyList = map.get(QaCategoryType.PRODUCT.name());
				// An absent key is treated like an empty list, so a failed load leaves the list
				// view without an adapter.
				if (!CollectionUtils.isEmpty(categoryReplyList)) {
					initLoadProductCategory(categoryReplyList);
				}
				
			} else if(QaCategoryType.STUDY.name().equalsIgnoreCase(type)){
				List<CategoryStatistics> categoryReplyList = map.get(QaCategoryType.STUDY.name());
				if (!CollectionUtils.isEmpty(categoryReplyList)) {
					initLoadStudyCategory(categoryReplyList);
				}
			} else{
				List<CategoryStatistics> studyList = map.get(QaCategoryType.STUDY.name());
				List<CategoryStatistics> productList = map.get(QaCategoryType.PRODUCT.name());
				if (!CollectionUtils.isEmpty(studyList)
						&& !CollectionUtils.isEmpty(productList)) {
					initLoadAllCategory(productList, studyList);
				} else if (!CollectionUtils.isEmpty(studyList)
						&& CollectionUtils.isEmpty(productList)) {
					initLoadStudyCategory(studyList);
				} else if (CollectionUtils.isEmpty(studyList)
						&& !CollectionUtils.isEmpty(productList)) {
					initLoadProductCategory(productList);
				}
			}
	
	}
	/**
	 * Product-only layout. The study header, the second and third dividers and both spacers are
	 * hidden, while the product header and first divider stay.
	 */
	public void initLoadProductCategory(List<CategoryStatistics> categoryReplyList) {
				RelativeLayout productParentRl=(RelativeLayout)this.findViewById(R.id.rl_product_parent);
				View firstLineView=findViewById(R.id.v_first_divider_line);
				LinearLayout blankTopLl=(LinearLayout)this.findViewById(R.id.ll_blank_top);
				View secondLineView=findViewById(R.id.v_second_divider_line);
				RelativeLayout studyParentRl=(RelativeLayout)this.findViewById(R.id.rl_study_parent);
				View thirdLineView=findViewById(R.id.v_third_divider_line);
				LinearLayout blankBottomLl=(LinearLayout)this.findViewById(R.id.ll_blank_bottom);
				ListView categoryList = (ListView) this.findViewById(R.id.lv_category);
				QaCategoryAdapter adapter = new QaCategoryAdapter(categoryReplyList,null,QaCategoryActivity.this);
				categoryList.setAdapter(adapter);
				Utility.setListViewHeightBasedOnChildren(categoryList);
				// This copy is what the click listener indexes by position, so its order must
				// follow the rows given to the adapter.
				List<CategoryStatistics> list = new ArrayList<CategoryStatistics>();
				if (!CollectionUtils.isEmpty(categoryReplyList)) {
					list.addAll(categoryReplyList);
				}
				initListViewItemClick(list);
				
				blankTopLl.setVisibility(View.GONE);
				secondLineView.setVisibility(View.GONE);
				studyParentRl.setVisibility(View.GONE);
				thirdLineView.setVisibility(View.GONE);
				blankBottomLl.setVisibility(View.GONE);
		
	}
	/**
	 * Study-only layout. The product header, the first and second dividers and the top spacer are
	 * hidden, while the study header, third divider and bottom spacer keep their layout sizes.
	 */
	public void initLoadStudyCategory(List<CategoryStatistics> categoryReplyList) {
				RelativeLayout productParentRl=(RelativeLayout)this.findViewById(R.id.rl_product_parent);
				View firstLineView=findViewById(R.id.v_first_divider_line);
				LinearLayout blankTopLl=(LinearLayout)this.findViewById(R.id.ll_blank_top);
				View secondLineView=findViewById(R.id.v_second_divider_line);
				RelativeLayout studyParentRl=(RelativeLayout)this.findViewById(R.id.rl_study_parent);
				View thirdLineView=findViewById(R.id.v_third_divider_line);
				LinearLayout blankBottomLl=(LinearLayout)this.findViewById(R.id.ll_blank_bottom);
				ListView categoryList = (ListView) this.findViewById(R.id.lv_category);
				QaCategoryAdapter adapter = new QaCategoryAdapter(categoryReplyList,null,QaCategoryActivity.this);
				categoryList.setAdapter(adapter);
				Utility.setListViewHeightBasedOnChildren(categoryList);
				List<CategoryStatistics> list = new ArrayList<CategoryStatistics>();
				if (!CollectionUtils.isEmpty(categoryReplyList)) {
					list.addAll(categoryReplyList);
				}
				initListViewItemClick(list);
				productParentRl.setVisibility(View.GONE);
				firstLineView.setVisibility(View.GONE);
				blankTopLl.setVisibility(View.GONE);
				secondLineView.setVisibility(View.GONE);
		}

	/**
	 * Combined layout: one list holding both groups. The top spacer is sized from the product
	 * count and the bottom spacer from the study count.
	 */
	public void initLoadAllCategory(List<CategoryStatistics> productList,List<CategoryStatistics> studyList) {
		RelativeLayout productParentRl=(RelativeLayout)this.findViewById(R.id.rl_product_parent);
		View firstLineView=findViewById(R.id.v_first_divider_line);
		LinearLayout blankTopLl=(LinearLayout)this.findViewById(R.id.ll_blank_top);
		View secondLineView=findViewById(R.id.v_second_divider_line);
		RelativeLayout studyParentRl=(RelativeLayout)this.findViewById(R.id.rl_study_parent);
		View thirdLineView=findViewById(R.id.v_third_divider_line);
		LinearLayout blankBottomLl=(LinearLayout)this.findViewById(R.id.ll_blank_bottom);
		
		ListView categoryList = (ListView) this.findViewById(R.id.lv_category);
		QaCategoryAdapter adapter = new QaCategoryAdapter(productList,studyList,QaCategoryActivity.this);
		categoryList.setAdapter(adapter);
		// Clicks are looked up in products followed by studies. With 3 products, position 3 picks
		// the first study entry.
		List<CategoryStatistics> list = new ArrayList<CategoryStatistics>();
		if (!CollectionUtils.isEmpty(productList)) {
			list.addAll(productList);
			}
		if (!CollectionUtils.isEmpty(studyList)) {
			list.addAll(studyList);
			}
		Utility.setListViewHeightBasedOnChildren(categoryList);
		initListViewItemClick(list);
		int itemHeight = Utility.getItemHeight(categoryList);
		int productListSize = productList.size();
		int studyListSize = studyList.size();
		// A single product row needs no top spacer.
		if(productListSize==1){
				blankTopLl.setVisibility(View.GONE);
			}else{
				blankTopLl.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams blankTopLlparams = (LinearLayout.LayoutParams) blankTopLl.getLayoutParams();
				// Spans productListSize-1 rows plus the dividers between them. Example: 4
				// products, item height 60, divider 2 gives 60*3 + 2*2 = 184.
				int blankTopHeight=itemHeight*(productListSize-1)+(productListSize-2)*categoryList.getDividerHeight();
				blankTopLlparams.height = blankTopHeight;
				blankTopLlparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				blankTopLl.setLayoutParams(blankTopLlparams);
			}
		
			LinearLayout.LayoutParams blankBottomLlparams = (LinearLayout.LayoutParams) blankBottomLl.getLayoutParams();
			// No divider term here. For example, 4 study rows at 60 each give 180. This spacer
			// follows the study rows whatever the number of products.
			int blankBottomHeight=itemHeight*(studyListSize-1);
			blankBottomLlparams.height = blankBottomHeight;
			blankBottomLlparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			blankBottomLl.setLayoutParams(blankBottomLlparams);
		}

		
	
	
	
	/**
	 * Each call replaces the list's item listener. position is passed straight to list.get, so the
	 * list must line up with the adapter's rows.
	 */
	public void initListViewItemClick(final List<CategoryStatistics> list) {
		ListView categoryList = (ListView) this.findViewById(R.id.lv_category);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						CategoryStatistics statistic = list.get(position);
						// The entry is serialised with fastjson so it fits in a string extra, and
						// the caller parses it back from "CATEGORYSTATISTICS".
						String strs = JSON.toJSONString(statistic);   
						Intent intent = new Intent();
						intent.putExtra("CATEGORYSTATISTICS", strs);
						setResult(RESULT_OK, intent); 
						finish();
						
					}
				});
	}
	/**
	 * doInBackground fills a map keyed by enum name on a worker thread. onPostExecute then shows
	 * the root and passes the map to initWidget on the main thread.
	 */
	class loadCategoryAsyncTask extends ProgressDialogAsyncTask<Void, Void, Map<String, List<CategoryStatistics>>> {
		public loadCategoryAsyncTask(Activity context) {
			super(context);
		}

		@Override
		protected Map<String, List<CategoryStatistics>> doInBackground(Void... params) {
			// ConcurrentHashMap throws on a null value. A null list from the service therefore
			// ends in the catch, and that key stays absent.
			Map<String, List<CategoryStatistics>> map = new ConcurrentHashMap<String, List<CategoryStatistics>>();
			QuestionService questionService = ServiceFactory.getService(QuestionService.class);
			List<CategoryStatistics> categoryList = null;
			// Load failures are only printed. The map then lacks that key, which initWidget treats
			// as no rows.
			if(QaCategoryType.PRODUCT.name().equalsIgnoreCase(type)){
				try {
					categoryList = questionService.loadCategoryStatistics(QaCategoryType.PRODUCT.name());
					map.put(QaCategoryType.PRODUCT.name(), categoryList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(QaCategoryType.STUDY.name().equalsIgnoreCase(type)){
				try {
					categoryList = questionService.loadCategoryStatistics(QaCategoryType.STUDY.name());
					map.put(QaCategoryType.STUDY.name(), categoryList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else{
				// Both calls share one try block, so a failure on the product call also skips the
				// study call. A product list that is null (no data) is left out, as in initWidget.
				try {
					categoryList = questionService.loadCategoryStatistics(QaCategoryType.PRODUCT.name());
					if(categoryList != null) map.put(QaCategoryType.PRODUCT.name(), categoryList);
					categoryList = questionService.loadCategoryStatistics(QaCategoryType.STUDY.name());
					map.put(QaCategoryType.STUDY.name(), categoryList);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Never null, but may be empty.
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, List<CategoryStatistics>> result) {
			// Shown whatever came back, so a failed load still shows the headers over an empty
			// list.
			contentView.setVisibility(View.VISIBLE);
			initWidget(result);
			super.onPostExecute(result);
		}
	}
}
